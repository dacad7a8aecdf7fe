/*
 * Splits a string into tokens separated by runs of delimiter characters: either a caller-given set
 * or, by default, space, tab, CR and LF. Each nextToken call takes the characters up to the next
 * delimiter, then consumes the whole delimiter run and keeps it for getLastDelimiter.
 */
package unnamed;

public final class DelimitedTokenizer {
    private String input;
    private int position = 0;
    private char[] delimiters = null;
    private String lastDelimiter = null;


    public DelimitedTokenizer(String input) {
        this.input = input;
    }

    public DelimitedTokenizer(String input, char delimiter) {
        this.input = input;
        delimiters = new char[1];
        delimiters[0] = delimiter;
    }

    public DelimitedTokenizer(String input, char[] delimiters) {
        this.input = input;
        this.delimiters = delimiters;
    }

    /**
     * Turns false once the trailing delimiter run has been consumed, so "a " yields exactly one
     * token.
     */
    public final boolean hasMoreTokens() {
        return position < input.length();
    }

    /**
     * With delimiters ',' and ' ' on "a, b", the first call returns "a" with last delimiter ", ",
     * and the second returns "b" with "". Input that starts with a delimiter gives an empty first
     * token.
     */
    public final String nextToken() {
        int start = position;
        while (position < input.length() && !isDelimiter(input.charAt(position))) position++;
        String s = input.substring(start, position);
        start = position;
        while (position < input.length() && isDelimiter(input.charAt(position))) position++;
        lastDelimiter = input.substring(start, position);
        return s;
    }

    public final String getLastDelimiter() {
        return lastDelimiter;
    }

    private boolean isDelimiter(char c) {
        if (delimiters != null) {
            for (int i = 0; i < delimiters.length; i++)
                if (delimiters[i] == c)
                    return true;
            return false;
        } else {
            return c == ' ' || c == '\t' || c == '\r' || c == '\n';
        }
    }

    public final String toString() {
        return input;
    }
}
