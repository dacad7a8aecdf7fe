/*
 * Stores dotted keys such as "a.b.c" as a tree with one node per segment, under an unnamed root
 * whose segment is empty. lookup and lookupOrCreate walk the tree by matching each node's segment
 * at a fixed offset in the key. put, get and load route keys through the shared static keyBuffer.
 * toString writes entries in a compact form whose leading dots load expands against the previous
 * key.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PropertyTree {
    /**
     * Index in any full key at which this node's segment begins. Ancestor segments and the dots
     * between them fix this index, so it holds for every key through this node: in "a.b" the "b"
     * node has start 2.
     */
    private int start = 0;
    private char[] segment;
    private String value = null;
    private PropertyTree[] children = null;
    private int childCount = 0;

    public PropertyTree() {
        segment = new char[0];
    }

    private PropertyTree(char[] source, int from, int to) {
        start = from;
        segment = new char[to - from];
        System.arraycopy(source, from, segment, 0, segment.length);
    }

    /**
     * Matches the segment against the query from start, then descends only at a '.' boundary or
     * from the root's empty segment, so segment "ab" does not match key "abc". Returns the node
     * where the key ends exactly, or null.
     */
    private PropertyTree lookup(char[] query, int limit) {
        int queryIndex = start, i;
        for (i = 0; i < segment.length && queryIndex < limit; queryIndex++, i++)
            if (segment[i] != query[queryIndex])
                return null;
        if (i == segment.length) {
            if (queryIndex == limit) return this;
            if (query[queryIndex] == '.' || segment.length == 0)
                for (i = 0; i < childCount; i++) {
                    PropertyTree result;
                    if ((result = children[i].lookup(query, limit)) != null)
                        return result;
                }
        }
        return null;
    }

    /**
     * Same walk as lookup, but when no child continues the key it adds a child holding the next
     * dot-free segment and recurses into it, building any remaining levels. On an empty tree,
     * "a.b.c" creates three nodes. Returns null only on a segment mismatch.
     */
    private PropertyTree lookupOrCreate(char[] query, int limit) {
        int queryIndex = start, i;
        for (i = 0; i < segment.length && queryIndex < limit; queryIndex++, i++)
            if (segment[i] != query[queryIndex])
                return null;
        if (i == segment.length) {
            if (queryIndex == limit) return this;
            if (query[queryIndex] == '.' || segment.length == 0) {
                for (i = 0; i < childCount; i++) {
                    PropertyTree result;
                    if ((result = children[i].lookupOrCreate(query, limit)) != null)
                        return result;
                }

                // At the root queryIndex is 0 and no dot precedes the first segment; deeper down,
                // the '.' at queryIndex is skipped.
                int nextStart = queryIndex == 0 ? queryIndex : queryIndex + 1, nextEnd = nextStart;
                while (nextEnd < limit && query[nextEnd] != '.') nextEnd++;
                PropertyTree child = new PropertyTree(query, nextStart, nextEnd);
                if (children == null) {
                    // Child storage starts with three slots and grows by three whenever it is
                    // full.
                    children = new PropertyTree[3];
                    children[0] = child;
                    childCount = 1;
                } else {
                    if (childCount < children.length) {
                        children[childCount++] = child;
                    } else {
                        PropertyTree[] newArray = new PropertyTree[childCount + 3];
                        System.arraycopy(children, 0, newArray, 0, childCount);
                        children = newArray;
                        children[childCount++] = child;
                    }
                }
                return child.lookupOrCreate(query, limit);
            }
        }
        return null;
    }

    /**
     * Parses lines of the form name:value, creating nodes through lookupOrCreate and setting their
     * values. Whitespace before a name, including blank lines, is skipped, and keyBuffer keeps the
     * previous key between lines.
     */
    public final void load(InputStream is) throws IOException {
        int limit = 0;
        int key, chain;
        char[] query;
        StringBuffer nameBuffer, valueBuffer;
        for (key = is.read(); key != -1; ) {
            nameBuffer = new StringBuffer();
            for (; ;) {
                while (isWhitespace((char) key))
                    if ((key = is.read()) == -1) return;
                while(key != ':' && !isWhitespace((char)key)) {
                    nameBuffer.append((char) key);
                    if ((key = is.read()) == -1) return;
                }
                if (nameBuffer.length() > 0) break;
            }
            // each leading dot keeps one more segment of the previous key
            query = keyBuffer;
            // After "a.b.c", the name "..y" passes two segments: chain ends at 4, and the key
            // becomes "a.b.y" with limit 5.
            for (chain = 0, key = 0; nameBuffer.charAt(key) == '.'; key++) {
                while (chain < limit && query[chain] != '.') chain++;
                chain++;
            }
            nameBuffer.getChars(key, nameBuffer.length(), query, chain);
            PropertyTree current = lookupOrCreate(query, limit = chain + nameBuffer.length() - key);
            valueBuffer = new StringBuffer();

            // Drops the character that ended the name, ':' or whitespace. A stream that ends right
            // after a name leaves that node without a value.
            if ((key = is.read()) == -1) break;
            while (key == ' ' || key == '\t')
                if ((key = is.read()) == -1) return;
            for (; ; ) {
                if (key == '\r' || key == '\n') break;
                // Only two backslashes followed by n become a newline; any other backslash
                // sequence is kept exactly as read.
                if (key == '\\') {
                    if ((chain = is.read()) == '\\') {
                        if ((chain = is.read()) == 'n') {
                            valueBuffer.append('\n');
                        } else {
                            valueBuffer.append((char) key);
                            valueBuffer.append('\\');
                            valueBuffer.append((char) chain);
                        }
                    } else {
                        valueBuffer.append((char) key);
                        valueBuffer.append((char) chain);
                    }
                } else {
                    valueBuffer.append((char) key);
                }
                if ((key = is.read()) == -1) break;
            }

            // A repeated name overwrites the earlier value.
            current.value = valueBuffer.toString();
        }
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /**
     * Creates any missing nodes and returns the given value. The key must fit keyBuffer's 100
     * chars, and an empty key sets the root's value, which toString never writes.
     */
    public final String put(String s, String value) {
        synchronized (keyBuffer) {
            s.getChars(0, s.length(), keyBuffer, 0);
            lookupOrCreate(keyBuffer, s.length()).value = value;
        }
        return value;
    }

    public final String get(String s) {
        synchronized (keyBuffer) {
            // A key whose node exists only as part of a longer path returns that node's null
            // value.
            if (s == null || s.length() == 0) return null;
            s.getChars(0, s.length(), keyBuffer, 0);
            PropertyTree result;
            if ((result = lookup(keyBuffer, s.length())) == null) return null;
            return result.value;
        }
    }

    /**
     * Writes this node's full name and value, then its subtree in order. For a second child "c"
     * under "a", selfName has become "", so it is written as ".c", which load reads back as "a.c".
     */
    private void appendEntries(String prevName, String prevPrefix, StringBuffer resultBuffer) {
        String selfName, selfPrefix;
        if (prevName == null) {
            selfName = new String(segment);
            selfPrefix = "";
        } else {
            selfName = prevName + "." + new String(segment);
            selfPrefix = prevPrefix + ".";
        }
        if (value != null)
            resultBuffer.append(selfName).append(':').append(value).append('\n');
        // siblings after the first are written relative to it, with leading dots
        for (int i = 0; i < childCount; i++) {
            children[i].appendEntries(selfName, selfPrefix, resultBuffer);
            selfName = selfPrefix;
        }
    }

    /**
     * Only the root's children start with full names.
     */
    public final String toString() {
        StringBuffer resultBuffer = new StringBuffer();
        for (int i = 0; i < childCount; i++)
            children[i].appendEntries(null, null, resultBuffer);
        return resultBuffer.toString();
    }

    /**
     * Shared by every tree: it holds the key being resolved and, during load, the previous key
     * that leading dots refer to. put and get lock on it.
     */
    private static final char[] keyBuffer = new char[100];
}
