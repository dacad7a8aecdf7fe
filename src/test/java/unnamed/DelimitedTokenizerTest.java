package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DelimitedTokenizerTest {
	private static String tokens(DelimitedTokenizer tokenizer) {
		StringBuffer result = new StringBuffer();
		while (tokenizer.hasMoreTokens())
			result.append('[').append(tokenizer.nextToken()).append(']');
		return result.toString();
	}

	@Test
	public void splitsOnItsOwnDelimiterAndTakesRunsWhole() {
		DelimitedTokenizer tokenizer = new DelimitedTokenizer("a;;b,c;", ';');
		assertEquals("a", tokenizer.nextToken());
		assertEquals(";;", tokenizer.getLastDelimiter());
		assertEquals("b,c", tokenizer.nextToken());
		assertFalse(tokenizer.hasMoreTokens());
	}

	@Test
	public void leadingDelimiterGivesAnEmptyTokenAndWhitespaceIsTheDefault() {
		assertEquals("[][x][y]", tokens(new DelimitedTokenizer(",x,y", ',')));
		assertEquals("[a][b][c]", tokens(new DelimitedTokenizer("a \t b\nc")));
		assertEquals("[a][b]", tokens(new DelimitedTokenizer("a:b|", new char[] { ':', '|' })));
	}
}
