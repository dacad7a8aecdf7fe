/*
 * Checks that DelimitedTokenizer splits only on its given delimiter, reports a run of delimiters
 * as one whole delimiter, and yields no token after a trailing one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DelimitedTokenizerTest {
	@Test
	public void splitsOnItsOwnDelimiterAndTakesRunsWhole() {
		DelimitedTokenizer tokenizer = new DelimitedTokenizer("a;;b,c;", ';');
		assertEquals("a", tokenizer.nextToken());
		assertEquals(";;", tokenizer.getLastDelimiter());
		assertEquals("b,c", tokenizer.nextToken());
		assertFalse(tokenizer.hasMoreTokens());
	}
}
