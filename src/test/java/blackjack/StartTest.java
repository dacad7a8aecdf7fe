/*
 * Checks the first boot: the splash screens that move on by themselves, the start menu with
 * nothing saved, and that Exit saves the balance and ends the MIDlet.
 */
package blackjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void startShowsTheSplashesThenTheStartMenuWithNothingSaved() throws Exception {
		final BJack game = Host.start("memory");
		final Vector seen = new Vector();
		// Records each context name in order of first sight, so the chain of timed screens
		// compares as a list.
		Host.waitFor(() -> {
			String shown = String.valueOf(game.getContext());
			if (!seen.contains(shown))
				seen.addElement(shown);
			return shown.equals("start");
		}, 5000);
		assertEquals("[splash1, splash2, start]", seen.toString());
		assertArrayEquals(new String[] { "Play", "Account", "Options", "Exit" },
				(String[]) Host.field(Host.field(Host.field(game.getContext(), "menu"), "definition"), "labels"));
		assertEquals(0, BJack.getBalance(game));
		// The account text is already in props before the account screen is built.
		assertEquals("Balance: 0", game.props.get("account.text"));
	}

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception {
		BJack game = Host.boot("memory");
		Host.deposit(game, 3);
		Host.choose(game, 3);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
		assertEquals("100", Host.record(1));
	}
}
