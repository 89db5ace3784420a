package beldetia.calculations.nmr.hose;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Index of a HOSE code data file. The data file holds lines <code>CODE SHIFT SHIFT ...</code> in
 * ASCII, the lines of codes with the same {@link String#hashCode()} next to each other. The index
 * is plain ASCII text with one line per hash:
 * <pre>hash offset lineCount</pre>
 * three decimal numbers separated by a space: the hash, the byte offset of the first line of
 * that hash in the uncompressed data text, and the number of its lines.
 */
class HoseCodeIndex {

    private static final Range EMPTY = new Range(0, 0);

    private final Map<Integer, Range> ranges = new HashMap<Integer, Range>();

    /**
     * Reads an index. An absent index (null stream) gives an empty index, where every code is
     * missing.
     */
    static HoseCodeIndex read(InputStream inputStream) throws IOException {
        HoseCodeIndex index = new HoseCodeIndex();
        if (inputStream == null) {
            return index;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.US_ASCII));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                String[] fields = line.split(" ");
                index.ranges.put(Integer.valueOf(fields[0]), new Range(Long.parseLong(fields[1]), Integer.parseInt(fields[2])));
            }
        } finally {
            in.close();
        }
        return index;
    }

    /**
     * Returns the lines of the codes with the given hash; an unknown hash gives an empty range.
     */
    Range findRange(int hash) {
        Range range = ranges.get(Integer.valueOf(hash));
        return range == null ? EMPTY : range;
    }

    /**
     * A block of lines in the uncompressed data text.
     */
    static class Range {
        final long offset;
        final int lineCount;

        Range(long offset, int lineCount) {
            this.offset = offset;
            this.lineCount = lineCount;
        }
    }
}
