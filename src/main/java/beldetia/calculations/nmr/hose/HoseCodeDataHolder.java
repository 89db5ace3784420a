/*
 * Looks up NMR chemical shifts for HOSE code strings stored in zipped text resources. Entries are
 * created lazily, one per nucleus list, radius and mode. getShifts picks or creates the entry,
 * which answers from a bounded LRU cache. On a cache miss it opens the zip resource, loads the
 * matching index once, jumps to the byte range the index gives for the code's hash, and scans
 * those lines for an exact match. Entries live in two static lists, one for C13 and one for all
 * other nuclei, and are never removed.
 */
package beldetia.calculations.nmr.hose;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.NMRSpectrum.Nucleus;
import beldetia.calculations.nmr.hose.HoseShiftPredictor.HoseMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipInputStream;

class HoseCodeDataHolder {
    private static final List<HoseCodeEntry> c13Entries = new Vector<HoseCodeEntry>();
    private static final List<HoseCodeEntry> otherEntries = new Vector<HoseCodeEntry>();

    /**
     * Returns null when the code is not found or reading fails; otherwise a newly built list of
     * the shifts stored for that code.
     */
    public static List<Double> getShifts(NMRSpectrum.Nucleus nucleus, int radius, String hoseCode, HoseMode mode) {
        return HoseCodeDataHolder.getOrCreateEntry(nucleus, radius, mode).getShifts(hoseCode);
    }


    /**
     * Static and synchronized, so two callers asking for the same key cannot both miss and add two
     * entries.
     */
    private static synchronized HoseCodeDataHolder.HoseCodeEntry getOrCreateEntry(final NMRSpectrum.Nucleus nucleus,
            final int radius,
            HoseMode mode) {
        // Within the chosen list, an entry is matched by radius and mode only.
        List<HoseCodeEntry> entries = NMRSpectrum.Nucleus.C13.equals(nucleus) ? HoseCodeDataHolder.c13Entries : HoseCodeDataHolder.otherEntries;
        for (HoseCodeEntry entry : entries) {
            if (entry.getRadius() == radius && entry.getHoseMode().equals(mode)) {
                return entry;
            }
        }

        final HoseCodeDataHolder.HoseCodeEntry entry = new HoseCodeDataHolder.HoseCodeEntry(nucleus, radius, mode);
        entries.add(entry);
        return entry;
    }


    // Same result as String.hashCode(); used as the key into the index.
    static int stringHash(String string) {
        // Arithmetic wraps on int overflow, as String.hashCode does. Example: "ab" gives 31*97+98
        // = 3105.
        int hash = 0;
        int roff = 0;
        int len = string.length();
        if (len > 0) {

            char val[] = string.toCharArray();
            for (int i = 0; i < len; i++) {
                hash = 31 * hash + val[roff++];
            }
        }
        return hash;
    }
    


    public static class HoseCodeEntry {
        private final Nucleus nucleus;
        private final int radius;
        private final HoseMode hoseMode;

        private final int cacheSize = 1000;
        private HoseCodeIndex index;

        /**
         * Access-ordered (third argument true), so each get moves the key to the end, and
         * removeEldestEntry drops the least recently used code once more than cacheSize are held.
         */
        protected final Map cache = Collections.synchronizedMap(new LinkedHashMap(100, 0.75f, true) {
            private static final long serialVersionUID = -5723411572258119171L;

            protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
                return size() > cacheSize;
            }
        });

        public HoseCodeEntry(Nucleus nucleus, int radius, HoseMode hoseMode) {
            this.nucleus = nucleus;
            this.radius = radius;
            this.hoseMode = hoseMode;
        }

        private synchronized ZipInputStream openZipStream() throws IOException {
            String baseName = "hose_";
            // Any nucleus other than H1 uses the "C" resources. Example: H1, radius 3, shift mode
            // opens "data/hose_3_H.txt.zip" and index "data/indexes/index_3_H_stereo". The paths
            // have no leading slash, so they resolve relative to this class's package.
            String nucleusResourceName = (Nucleus.H1.equals(nucleus)) ? "H" : "C";
            String postfix = "_" + nucleusResourceName + ".txt";
            if (HoseMode.DIASTEREOTOPIC_DIFFERENCE_MODE.equals(hoseMode)) {
                postfix = "_H_dia_diff.txt";
            }
            // The index is loaded on the first call only; later calls reuse it but still open a
            // new zip stream.
            if (this.index == null) {
                String indexName;
                if (HoseMode.SHIFT_MODE.equals(hoseMode)) {
                    indexName = "data/indexes/index_" + radius + "_" + nucleusResourceName
                            + (nucleusResourceName.equals("H") ? "_stereo" : "");
                } else {
                    indexName = "data/indexes/index_" + radius + "_H_dia_diff_full";
                }
                loadIndex(this.getClass().getResourceAsStream(indexName));
            }

            ZipInputStream inputStream = new ZipInputStream(this.getClass().getResourceAsStream(
                    "data/" + baseName + radius + postfix + ".zip"));
            // Positions the stream at the start of the first entry's data, which the later skip
            // counts from.
            inputStream.getNextEntry();
            return inputStream;
        }


        public Nucleus getNucleus() {
            return nucleus;
        }

        public int getRadius() {
            return radius;
        }


        public synchronized List getShifts(String hoseCode) {
            // Only hits are cached; a miss returns null and reads the resource again on the next
            // request for that code.
            if (this.cache.containsKey(hoseCode))
                return toDoubleList((double[]) this.cache.get(hoseCode));

            double[] shifts = readShifts(hoseCode);
            if (shifts != null) {
                this.cache.put(hoseCode, shifts);
                return toDoubleList(shifts);
            }
            return null;
        }


        private double[] readShifts(String hoseCode) {
            BufferedReader in = null;
            InputStream inputStream = null;
            try {

                inputStream = openZipStream();
                // The index maps the code's hash to a byte offset and a line count, so only that
                // block is scanned. Different codes can share a hash, so each line's first field
                // is still compared with the full code.
                HoseCodeIndex.Range range = index.findRange(HoseCodeDataHolder.stringHash(hoseCode));
                inputStream.skip(range.offset);
                in = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                // Lines are space separated, with the code first and its shifts after. Example:
                // the line "X 1.5 2.0", looked up for X, yields [1.5, 2.0].
                for (int i = 0; i < range.lineCount && (line = in.readLine()) != null; i++) {
                    String[] fields = line.split(" ");
                    if (fields[0].equals(hoseCode)) {
                        double[] shiftValues = new double[fields.length - 1];
                        for (int j = 1; j < fields.length; j++) {
                            shiftValues[j - 1] = Double.parseDouble(fields[j]);
                        }
                        return shiftValues;
                    }
                }

            } catch (IOException ex) {
                // I/O errors are printed and end in a null result, just like a code that is not
                // found.
                System.out.println(ex.getMessage());
            } finally {
                try {
                    // Closing the reader also closes the zip stream under it; without a reader
                    // the zip stream is closed itself.
                    if (in != null)
                        in.close();
                    else if (inputStream != null)
                        inputStream.close();
                } catch (IOException ef) {
                    ef.printStackTrace();
                }
            }

            return null;
        }

        private static List toDoubleList(double[] shifts) {
            List lst = new ArrayList();
            for (int i = 0; i < shifts.length; i++)
                lst.add(Double.valueOf(shifts[i]));
            return lst;
        }

        private void loadIndex(InputStream inputStream) throws IOException {
            // The guard keeps the index from being read a second time if this is called again.
            if (index == null)
                index = HoseCodeIndex.read(inputStream);
        }

        public HoseMode getHoseMode() {
            return hoseMode;
        }
    }
}
