package beldetia.calculations.nmr.io;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.Shift;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Writes a predicted spectrum as JCAMP-DX, and as a molecule carrying the shifts.
 */
public class NMRExporter {

    private static final int MIN_POINTS = 1024;
    private static final int MAX_POINTS = 131072;
    private static final double MAX_ORDINATE = 1.0e7;
    private static final int LINE_LENGTH = 75;

    /**
     * Returns the spectrum as JCAMP-DX 5.01: the curve sampled over the spectrum's domain in the
     * spectrum's unit, a quarter of the line width apart (at most 131072 points), as
     * (X++(Y..Y)) in DIFDUP form, and the local maxima as a peak table.
     * @param spectrum the spectrum
     * @return the JCAMP-DX text
     * @throws IOException if the spectrum cannot be written
     */
    public static String exportToJcampDX(NMRSpectrum spectrum) throws IOException {
        double min = spectrum.getDomainMin();
        double max = spectrum.getDomainMax();
        double halfWidth = spectrum.getHalfWidth();
        int n = halfWidth > 0 ? (int) Math.min(MAX_POINTS, Math.ceil((max - min) / (halfWidth / 4)) + 1) : MAX_POINTS;
        n = Math.max(n, MIN_POINTS);
        double step = (max - min) / (n - 1);
        double[] y = new double[n];
        double maxY = 0;
        for (int i = 0; i < n; i++) {
            y[i] = spectrum.getValueAt(min + i * step);
            maxY = Math.max(maxY, Math.abs(y[i]));
        }
        double yFactor = maxY > 0 ? maxY / MAX_ORDINATE : 1;
        long[] ordinates = new long[n];
        for (int i = 0; i < n; i++) {
            ordinates[i] = Math.round(y[i] / yFactor);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("##TITLE=").append(spectrum.getName()).append('\n');
        sb.append("##JCAMP-DX=5.01\n");
        sb.append("##DATA TYPE=NMR SPECTRUM\n");
        sb.append("##DATA CLASS=XYDATA\n");
        sb.append("##ORIGIN=predicted\n");
        sb.append("##OWNER=\n");
        sb.append("##.OBSERVE FREQUENCY=").append(spectrum.getFrequency()).append('\n');
        sb.append("##.OBSERVE NUCLEUS=^").append(spectrum.getNucleusString()).append('\n');
        sb.append("##XUNITS=").append(spectrum.getUnit() == NMRSpectrum.Unit.Hz ? "HZ" : "PPM").append('\n');
        sb.append("##YUNITS=ARBITRARY UNITS\n");
        sb.append("##XFACTOR=1.0\n");
        sb.append("##YFACTOR=").append(yFactor).append('\n');
        sb.append("##FIRSTX=").append(min).append('\n');
        sb.append("##LASTX=").append(max).append('\n');
        sb.append("##NPOINTS=").append(n).append('\n');
        sb.append("##FIRSTY=").append(ordinates[0] * yFactor).append('\n');
        sb.append("##XYDATA=(X++(Y..Y))\n");
        // Each line starts with the abscissa and the first ordinate in SQZ form, followed by the
        // differences in DIF form, runs of equal differences in DUP form. The last ordinate of a
        // line starts the next one again, as its y check.
        int i = 0;
        while (true) {
            StringBuilder line = new StringBuilder(plain(min + i * step)).append(encode(ordinates[i], "@ABCDEFGHI", "@abcdefghi"));
            int j = i + 1;
            while (j < n && line.length() < LINE_LENGTH) {
                long diff = ordinates[j] - ordinates[j - 1];
                int run = 1;
                while (j + run < n && ordinates[j + run] - ordinates[j + run - 1] == diff) {
                    run++;
                }
                line.append(encode(diff, "%JKLMNOPQR", "%jklmnopqr"));
                if (run > 1) {
                    line.append(encode(run, "0STUVWXYZs", "0STUVWXYZs"));
                }
                j += run;
            }
            sb.append(line).append('\n');
            if (j >= n) {
                break;
            }
            i = j - 1;
        }
        sb.append("##PEAK TABLE=(XY..XY)\n");
        for (double place : spectrum.getLocalMaximumPlaces()) {
            sb.append(plain(place)).append(", ").append(plain(spectrum.getValueAt(place) / yFactor)).append('\n');
        }
        sb.append("##END=\n");
        return sb.toString();
    }

    /**
     * The number with its leading digit replaced by the character of that digit.
     */
    private static String encode(long value, String positive, String negative) {
        String digits = Long.toString(Math.abs(value));
        String chars = value < 0 ? negative : positive;
        return chars.charAt(digits.charAt(0) - '0') + digits.substring(1);
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }

    /**
     * Returns a copy of the spectrum's molecule with the shifts, named after the spectrum.
     * @see #exportToMol(NMRSpectrum, String)
     */
    public static Molecule exportToMol(NMRSpectrum spectrum) {
        return exportToMol(spectrum, spectrum.getName());
    }

    /**
     * Returns a copy of the spectrum's molecule. Each atom with a shift carries it in ppm as the
     * string property "13C" or "1H" (the property NMRCalculator takes as a given shift). The
     * molecule carries the shift list under the same name, as "shift;0.0;atom index|..." entries
     * (the form of reader.Util), and the name under "Name" when it is not empty.
     * @param spectrum the spectrum
     * @param name the name of the molecule
     * @return the molecule
     */
    public static Molecule exportToMol(NMRSpectrum spectrum, String name) {
        Molecule mol = spectrum.getMolecule().cloneMolecule();
        String property = spectrum.getNucleusString();
        StringBuilder list = new StringBuilder();
        Shift[] shifts = spectrum.getShifts();
        if (shifts != null) {
            for (Shift shift : shifts) {
                int index = shift.getAtomIndex();
                if (index < 0 || index >= mol.getAtomCount()) {
                    continue;
                }
                double ppm = spectrum.getUnit() == NMRSpectrum.Unit.Hz ? shift.getShift() / spectrum.getFrequency() : shift.getShift();
                mol.getAtom(index).putProperty(property, Double.toString(ppm));
                list.append(ppm).append(";0.0;").append(index).append('|');
            }
        }
        mol.setProperty(property, list.toString());
        if (name != null && name.length() > 0) {
            mol.setProperty("Name", name);
        }
        return mol;
    }
}
