package beldetia.calculations.nmr.io;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.NMRSpectrum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a 1D NMR spectrum from JCAMP-DX: the title, owner, observe frequency (MHz) and nucleus,
 * the x units (PPM or HZ), FIRSTX, LASTX, NPOINTS, XFACTOR, YFACTOR, the XYDATA table
 * <code>(X++(Y..Y))</code> in plain (AFFN, PAC) or compressed (SQZ, DIF, DUP) form, and an
 * optional PEAK TABLE <code>(XY..XY)</code> or <code>(XYW..XYW)</code>. Only the first block, up
 * to the first END, is read. The points and the peaks come out ascending in x.
 */
public class NMRImporter {

    /**
     * Reads a spectrum; its local maxima are the peaks of the peak table, none without one.
     * @param reader the JCAMP-DX text
     * @return the spectrum
     * @throws IOException if the text cannot be read or holds no spectrum
     */
    public static MeasuredNMRSpectrum importFromJcampDX(Reader reader) throws IOException {
        return importFromJcampDX(reader, -1);
    }

    /**
     * Reads a spectrum. Its local maxima are the peaks of the peak table; without one they are
     * found in the points: a point is a local maximum when no point within <code>dist</code>
     * points on either side is higher, and on each side some point there is lower.
     * @param reader the JCAMP-DX text
     * @param dist the distance between points, counted in points, used to find the maxima
     * @return the spectrum
     * @throws IOException if the text cannot be read or holds no spectrum
     */
    public static MeasuredNMRSpectrum importFromJcampDX(Reader reader, double dist) throws IOException {
        Map<String, String> ldrs = readLabeledDataRecords(reader);
        if (!ldrs.containsKey("XYDATA") && !ldrs.containsKey("PEAKTABLE")) {
            throw new IOException("No JCAMP-DX spectrum found");
        }
        try {
            MeasuredNMRSpectrum spectrum = new MeasuredNMRSpectrum();
            spectrum.setTitle(text(ldrs, "TITLE").isEmpty() ? null : text(ldrs, "TITLE"));
            spectrum.setOwner(text(ldrs, "OWNER"));
            spectrum.setFrequency(number(ldrs, ".OBSERVEFREQUENCY", 0));
            String nucleus = text(ldrs, ".OBSERVENUCLEUS").replace("^", "").toUpperCase();
            if (nucleus.equals("13C")) {
                spectrum.setNucleus(NMRSpectrum.Nucleus.C13);
            } else if (nucleus.equals("1H")) {
                spectrum.setNucleus(NMRSpectrum.Nucleus.H1);
            }
            // The unit is set while the spectrum is still empty, so nothing is converted.
            if (text(ldrs, "XUNITS").equalsIgnoreCase("HZ")) {
                spectrum.setUnit(NMRSpectrum.Unit.Hz);
            }
            double xFactor = number(ldrs, "XFACTOR", 1);
            double yFactor = number(ldrs, "YFACTOR", 1);

            double[] x = new double[0];
            double[] y = new double[0];
            if (ldrs.containsKey("XYDATA")) {
                y = decodeXYData(ldrs.get("XYDATA"), yFactor);
                int n = y.length;
                double firstX = number(ldrs, "FIRSTX", 0);
                double lastX = number(ldrs, "LASTX", n - 1);
                x = new double[n];
                for (int i = 0; i < n; i++) {
                    x[i] = n > 1 ? firstX + i * (lastX - firstX) / (n - 1) : firstX;
                }
                if (n > 1 && firstX > lastX) {
                    reverse(x);
                    reverse(y);
                }
            }
            double[][] peaks;
            if (ldrs.containsKey("PEAKTABLE")) {
                peaks = decodePeakTable(ldrs.get("PEAKTABLE"), xFactor, yFactor);
            } else if (dist >= 0) {
                peaks = findLocalMaxima(x, y, (int) Math.round(dist));
            } else {
                peaks = new double[2][0];
            }
            spectrum.setXValues(x);
            spectrum.setYValues(y);
            spectrum.setLocalMaximumPlaces(peaks[0]);
            spectrum.setLocalMaximumValues(peaks[1]);

            double domainMin = x.length > 0 ? x[0] : Double.MAX_VALUE;
            double domainMax = x.length > 0 ? x[x.length - 1] : -Double.MAX_VALUE;
            double rangeMax = 0;
            for (double v : y) {
                rangeMax = Math.max(rangeMax, v);
            }
            for (int i = 0; i < peaks[0].length; i++) {
                domainMin = Math.min(domainMin, peaks[0][i]);
                domainMax = Math.max(domainMax, peaks[0][i]);
                rangeMax = Math.max(rangeMax, peaks[1][i]);
            }
            spectrum.setDomainMin(domainMin);
            spectrum.setDomainMax(domainMax);
            spectrum.setRangeMax(rangeMax);
            return spectrum;
        } catch (RuntimeException e) {
            throw new IOException("Invalid JCAMP-DX spectrum: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the records of the first block by their labels, which are upper case without
     * spaces, dashes, slashes and underscores. A record's text runs to the next label; comments
     * ($$) are removed.
     */
    private static Map<String, String> readLabeledDataRecords(Reader reader) throws IOException {
        Map<String, String> ldrs = new HashMap<String, String>();
        BufferedReader in = new BufferedReader(reader);
        String label = null;
        StringBuilder value = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            int comment = line.indexOf("$$");
            if (comment >= 0) {
                line = line.substring(0, comment);
            }
            if (line.trim().startsWith("##")) {
                if (label != null && !ldrs.containsKey(label)) {
                    ldrs.put(label, value.toString());
                }
                line = line.trim();
                int eq = line.indexOf('=');
                label = (eq < 0 ? line.substring(2) : line.substring(2, eq)).replaceAll("[\\s\\-/_]", "").toUpperCase();
                if (label.equals("END")) {
                    label = null;
                    break;
                }
                value = new StringBuilder(eq < 0 ? "" : line.substring(eq + 1));
            } else if (label != null) {
                value.append('\n').append(line);
            }
        }
        if (label != null && !ldrs.containsKey(label)) {
            ldrs.put(label, value.toString());
        }
        return ldrs;
    }

    private static String text(Map<String, String> ldrs, String label) {
        String value = ldrs.get(label);
        return value == null ? "" : value.trim();
    }

    private static double number(Map<String, String> ldrs, String label, double defaultValue) {
        String value = text(ldrs, label);
        return value.length() == 0 ? defaultValue : Double.parseDouble(value);
    }

    /**
     * Decodes the ordinates of an (X++(Y..Y)) table. Each line starts with its abscissa, which is
     * skipped. When a line ends in difference form, the first ordinate of the next line repeats
     * the last one (the y check) and is dropped.
     */
    private static double[] decodeXYData(String table, double yFactor) throws IOException {
        String[] lines = table.split("\n");
        if (!lines[0].replaceAll("\\s", "").equalsIgnoreCase("(X++(Y..Y))")) {
            throw new IOException("Unsupported XYDATA form: " + lines[0].trim());
        }
        List<Double> ys = new ArrayList<Double>();
        boolean endedInDif = false;
        double last = 0;
        for (int l = 1; l < lines.length; l++) {
            String line = lines[l];
            List<Double> lineYs = new ArrayList<Double>();
            boolean dif = false;
            double delta = 0;
            boolean abscissa = true;
            int i = 0;
            while (i < line.length()) {
                char c = line.charAt(i);
                if (Character.isWhitespace(c) || c == ',' || c == ';') {
                    i++;
                    continue;
                }
                int end = tokenEnd(line, i);
                String token = line.substring(i, end);
                i = end;
                if (abscissa) {
                    Double.parseDouble(token);
                    abscissa = false;
                } else if (c == '?') {
                    lineYs.add(Double.NaN);
                    dif = false;
                } else if (isSqz(c) || isAffnStart(c)) {
                    last = isSqz(c) ? digitValue(c, token) : Double.parseDouble(token);
                    lineYs.add(last);
                    dif = false;
                } else if (isDif(c)) {
                    delta = digitValue(c, token);
                    last += delta;
                    lineYs.add(last);
                    dif = true;
                } else if (isDup(c)) {
                    int count = (int) digitValue(c, token);
                    for (int k = 1; k < count; k++) {
                        if (dif) {
                            last += delta;
                        }
                        lineYs.add(last);
                    }
                } else {
                    throw new IOException("Invalid character '" + c + "' in XYDATA");
                }
            }
            if (lineYs.isEmpty() && abscissa) {
                continue;
            }
            if (endedInDif && !lineYs.isEmpty()) {
                lineYs.remove(0);
            }
            ys.addAll(lineYs);
            endedInDif = dif;
        }
        double[] y = new double[ys.size()];
        for (int i = 0; i < y.length; i++) {
            y[i] = ys.get(i) * yFactor;
        }
        return y;
    }

    /**
     * A token is a start character followed by digits and decimal points; a plain number may also
     * have an exponent.
     */
    private static int tokenEnd(String line, int start) {
        boolean plain = isAffnStart(line.charAt(start));
        int i = start + 1;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isDigit(c) || c == '.') {
                i++;
            } else if (plain && (c == 'E' || c == 'e') && i + 1 < line.length()
                    && (Character.isDigit(line.charAt(i + 1)) || line.charAt(i + 1) == '+' || line.charAt(i + 1) == '-')) {
                i += 2;
            } else {
                break;
            }
        }
        return i;
    }

    private static boolean isAffnStart(char c) {
        return Character.isDigit(c) || c == '+' || c == '-' || c == '.';
    }

    private static boolean isSqz(char c) {
        return c == '@' || (c >= 'A' && c <= 'I') || (c >= 'a' && c <= 'i');
    }

    private static boolean isDif(char c) {
        return c == '%' || (c >= 'J' && c <= 'R') || (c >= 'j' && c <= 'r');
    }

    private static boolean isDup(char c) {
        return (c >= 'S' && c <= 'Z') || c == 's';
    }

    /**
     * The value of a SQZ, DIF or DUP token: its first character stands for a signed digit.
     */
    private static double digitValue(char c, String token) {
        int digit;
        if (c == '@' || c == '%') {
            digit = 0;
        } else if (c >= 'A' && c <= 'I') {
            digit = c - 'A' + 1;
        } else if (c >= 'a' && c <= 'i') {
            digit = -(c - 'a' + 1);
        } else if (c >= 'J' && c <= 'R') {
            digit = c - 'J' + 1;
        } else if (c >= 'j' && c <= 'r') {
            digit = -(c - 'j' + 1);
        } else if (c >= 'S' && c <= 'Z') {
            digit = c - 'S' + 1;
        } else {
            digit = 9;
        }
        String number = Math.abs(digit) + token.substring(1);
        return digit < 0 ? -Double.parseDouble(number) : Double.parseDouble(number);
    }

    /**
     * Decodes a peak table into its places and values, ascending in x.
     */
    private static double[][] decodePeakTable(String table, double xFactor, double yFactor) {
        String[] lines = table.split("\n", 2);
        int width = lines[0].toUpperCase().contains("XYW") ? 3 : 2;
        List<double[]> peaks = new ArrayList<double[]>();
        if (lines.length > 1) {
            String[] numbers = lines[1].trim().split("[\\s,;]+");
            for (int i = 0; i + 1 < numbers.length; i += width) {
                peaks.add(new double[]{Double.parseDouble(numbers[i]) * xFactor, Double.parseDouble(numbers[i + 1]) * yFactor});
            }
        }
        Collections.sort(peaks, new Comparator<double[]>() {
            @Override
            public int compare(double[] p1, double[] p2) {
                return Double.compare(p1[0], p2[0]);
            }
        });
        double[][] result = new double[2][peaks.size()];
        for (int i = 0; i < peaks.size(); i++) {
            result[0][i] = peaks.get(i)[0];
            result[1][i] = peaks.get(i)[1];
        }
        return result;
    }

    /**
     * Finds the points that are the highest within dist points on either side (the first one of
     * a flat top) and higher than some point on each side.
     */
    private static double[][] findLocalMaxima(double[] x, double[] y, int dist) {
        int window = Math.max(1, dist);
        List<Integer> maxima = new ArrayList<Integer>();
        for (int i = 0; i < y.length; i++) {
            boolean isMax = true;
            boolean lowerLeft = false;
            boolean lowerRight = false;
            for (int j = Math.max(0, i - window); j <= Math.min(y.length - 1, i + window) && isMax; j++) {
                isMax = y[j] < y[i] || (y[j] == y[i] && j >= i);
                lowerLeft |= j < i && y[j] < y[i];
                lowerRight |= j > i && y[j] < y[i];
            }
            if (isMax && lowerLeft && lowerRight) {
                maxima.add(Integer.valueOf(i));
            }
        }
        double[][] result = new double[2][maxima.size()];
        for (int k = 0; k < maxima.size(); k++) {
            result[0][k] = x[maxima.get(k)];
            result[1][k] = y[maxima.get(k)];
        }
        return result;
    }

    private static void reverse(double[] a) {
        for (int i = 0, j = a.length - 1; i < j; i++, j--) {
            double t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }
}
