/*
 * Checks that PropertyTree.load turns lines into dotted keys with values, and that get returns a
 * value only for a key that was set exactly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PropertyTreeTest {
	private static PropertyTree load(String text) throws Exception {
		PropertyTree tree = new PropertyTree();
		tree.load(new ByteArrayInputStream(text.getBytes()));
		return tree;
	}

	@Test
	public void loadReadsNamesLeadingDotsAndEscapes() throws Exception {
		// A colon or a space ends the name. n leading dots reuse the first n parts of the previous
		// name, so ..step becomes main.dhand.step and .bet becomes main.bet.
		PropertyTree tree = load("main.dhand.pos:2,18\n..step 22,0\n.bet:Up/Down bet, Fire deal\ntext:a\\\\nb\\t\nblank:\nlast:z\n");
		assertEquals("2,18", tree.get("main.dhand.pos"));
		assertEquals("22,0", tree.get("main.dhand.step"));
		assertEquals("Up/Down bet, Fire deal", tree.get("main.bet"));
		assertEquals("a\nb\\t", tree.get("text"));
		assertEquals("", tree.get("blank"));
		assertEquals("z", tree.get("last"));
	}

	@Test
	public void getTellsKeysApartAndGivesNullForWhatIsNotSet() throws Exception {
		PropertyTree tree = new PropertyTree();
		tree.put("main.betval", "10");
		tree.put("main.bet.pos", "2,138");
		assertEquals("10", tree.get("main.betval"));
		// Prefixes and parent paths of stored keys are not keys themselves.
		assertNull(tree.get("main.bet"));
		assertNull(tree.get("main.be"));
		assertNull(tree.get("main"));
		assertNull(tree.get(""));
		assertNull(tree.get(null));
	}
}
