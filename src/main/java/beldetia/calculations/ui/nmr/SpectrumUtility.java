package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.Spectrum;
import beldetia.calculations.nmr.io.NMRExporter;
import beldetia.calculations.nmr.io.NMRImporter;
import beldetia.chart.dataset.AbstractFunction;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.DataSourceFactory;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.ChartEntry;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class contains utility methods for the NMR spectrum UI.
 * Contains <code>static</code> methods only so no instantiations are allowed.
 */
public final class SpectrumUtility {

    /**
     * <code>DecimalFormat</code> used to format shift values for the doubles.
     */
    public static DecimalFormat FORMATTER = new DecimalFormat("#,##0.00");

    private SpectrumUtility() {
    }

    /**
     * Creates the chart that presents the relation between the atom indexes and
     * the multiplets of the spectrum.
     *
     * @param spectrum the spectrum
     * @return the {@code DataSource} object that contains the atom index and
     * multiplet relation
     */
    public static DataSource createAtomIndexChart(NMRSpectrum spectrum) {
        // multiplets must not be empty, because multiplets[0] is read before the loop.
        Multiplet[] multiplets = spectrum.getMultiplets();
        double[] localMaximas = spectrum.getLocalMaximumPlaces();
        Arrays.sort(localMaximas);

        ArrayList<Interval> droplineLocations = new ArrayList<>();
        double[] droplineLocations2 = new double[multiplets.length];
        String[] droplineTexts = new String[multiplets.length];

        // k is shared across all multiplets and never moves back. Each maximum is counted once, so
        // this relies on the multiplets being in ascending domain order.
        int k = 0;
        while (k < localMaximas.length && multiplets[0].getDomainMin() > localMaximas[k]) {
            k++;
        }
        for (int i = 0; i < multiplets.length; i++) {
            double v = 0.0;
            // The height is the tallest maximum in [domainMin, domainMax). It stays 0 when the
            // next unused maximum is not inside this multiplet.
            if (k < localMaximas.length && multiplets[i].getDomainMin() <= localMaximas[k] && multiplets[i].getDomainMax() > localMaximas[k]) {
                v = spectrum.getValueAt(localMaximas[k]);
                while (k < localMaximas.length && multiplets[i].getDomainMax() > localMaximas[k]) {
                    if (v < spectrum.getValueAt(localMaximas[k])) {
                        v = spectrum.getValueAt(localMaximas[k]);
                    }

                    k++;
                }
            }
            droplineLocations.add(new Interval(multiplets[i].getDomainMin(), multiplets[i].getDomainMax()));
            droplineLocations2[i] = v;
            // Labels list one-based atom numbers.
            droplineTexts[i] = arrayToString(multiplets[i].getAtomIndices());
        }
        return DataSourceFactory.createInfoSource(droplineLocations, droplineLocations2, droplineTexts);
    }

    /**
     * Creates the chart that presents the relation between the shift values and
     * the multiplets of the spectrum.
     *
     * @param spectrum the spectrum
     * @return the {@code DataSource} object that contains the shift values and
     * multiplet relation
     */
    public static DataSource createShiftChart(NMRSpectrum spectrum) {
        Multiplet[] multiplets = spectrum.getMultiplets();
        double[] localMaximas = spectrum.getLocalMaximumPlaces();
        Arrays.sort(localMaximas);

        ArrayList<Interval> droplineLocations = new ArrayList<>();
        double[] droplineLocations2 = new double[multiplets.length];
        String[] droplineTexts = new String[multiplets.length];

        // Unlike the atom index chart, k restarts for every multiplet. Order and overlap of
        // multiplets do not matter, at the cost of one scan per multiplet. An empty multiplet
        // array gives an empty chart.
        for (int i = 0; i < multiplets.length; i++) {
            double v = 0.0;
            int k = 0;
            while (k < localMaximas.length && multiplets[i].getDomainMin() > localMaximas[k]) {
                k++;
            }
            // Height is the tallest maximum in [domainMin, domainMax), or 0 if none lies there.
            if (k < localMaximas.length && multiplets[i].getDomainMin() <= localMaximas[k] && multiplets[i].getDomainMax() > localMaximas[k]) {
                v = spectrum.getValueAt(localMaximas[k]);
                while (k < localMaximas.length && multiplets[i].getDomainMax() > localMaximas[k]) {
                    if (v < spectrum.getValueAt(localMaximas[k])) {
                        v = spectrum.getValueAt(localMaximas[k]);
                    }

                    k++;
                }
            }
            droplineLocations.add(new Interval(multiplets[i].getDomainMin(), multiplets[i].getDomainMax()));
            droplineLocations2[i] = v;
            // Uses the current FORMATTER, so setFormatter changes these labels.
            droplineTexts[i] = FORMATTER.format(multiplets[i].getShift());
        }

        return DataSourceFactory.createInfoSource(droplineLocations, droplineLocations2, droplineTexts);
    }

    /**
     * Converts the given zero-based index array to a comma-separated string of
     * one-based numbers.
     *
     * @param numbers the zero-based indexes
     * @return the comma-separated one-based numbers
     */
    public static String arrayToString(int[] numbers) {
        // Example: {0, 4} becomes "1, 5". An empty array gives an empty string.
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < numbers.length; i++) {
            sb.append(numbers[i] + 1);
            if (i + 1 < numbers.length) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Creates string representation of the arrays that contains integer values.
     *
     * @param numbers the array with the integer values
     * @return the string representation of the array
     */
    public static String intensityArrayToString(int[] numbers) {
        // Values are written unchanged. Example: {1, 2, 1} becomes "1, 2, 1".
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < numbers.length; i++) {
            sb.append(numbers[i]);
            if (i + 1 < numbers.length) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Creates a readable string from the given multiplet.
     *
     * @param m the multiplet information will be retrieved from
     * @param molecule the molecule
     * @param unit the unit of the multiplet
     * @return the string containing information of multiplet
     */
    public static String createMultipletInformation(Multiplet m, Molecule molecule, String unit) {
        // Lines are separated by "\n\r". The shift uses the current FORMATTER.
        StringBuilder sb = new StringBuilder("Multiplet information:\n\r");
        sb.append("\n\r Chemical shift: ");
        sb.append(FORMATTER.format(m.getShift()));
        sb.append(" ");
        sb.append(unit);
        sb.append("\n\r Net intensity: ");
        sb.append(m.getNetIntensity());
        sb.append("\n\r Intensity pattern: ");
        sb.append(intensityArrayToString(m.getIntesityPattern()));
        sb.append("\n\r NMR line numbers: ");
        sb.append(m.getNumberOfLines());
        return sb.toString();
    }

    /**
     * Replaces {@link #FORMATTER} with a <code>DecimalFormat</code> that uses
     * the given number of fraction digits.
     *
     * @param length the rounding length
     */
    public static void setFormatter(int length) {
        // Example: length 3 gives "#,##0.000". Zero or a negative length gives "#,##0", with no
        // decimal point.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (length > 0) {
            pattern.append(".");
        }
        for (int i = 0; i < length; i++) {
            pattern.append("0");
        }
        // Replaces the shared formatter for every later caller, including already created sources
        // that format labels lazily.
        FORMATTER = new DecimalFormat(pattern.toString());
    }

    /**
     * Finds and returns the multiplet in the given array specified by the given
     * {@code Interval}.
     *
     * @param interval the {@code Interval} that specifies the datapoints that
     * belongs to the multiplet
     * @param multiplets the array looks for the multiplet
     * @return the {@code null} value if the requested multiplet is absent and
     * the multiplet object if there is a multiplet specified by the given
     * {@code Interval}
     */
    public static Multiplet getMultipletAt(Interval interval, Multiplet[] multiplets) {
        Multiplet multiplet = null;
        if (multiplets != null) {
            for (Multiplet m : multiplets) {
                // Exact Double.equals comparison. A match on either bound is enough, and the first
                // matching multiplet wins.
                if (((Double) interval.getMin()).equals(m.getDomainMin())
                        || ((Double) interval.getMax()).equals(m.getDomainMax())) {
                    return m;
                }
            }
        }
        return multiplet;
    }

    /**
     * Checks if the given multiplet contains the given atom.
     *
     * @param m the multiplet
     * @param atomIndex the index of the atom
     * @return {@code true} if the multiplet contains the atom and {@code false}
     * otherwise
     */
    public static boolean containsAtomIndex(Multiplet m, int atomIndex) {
        boolean contains = false;
        int[] atomIndices = m.getAtomIndices();
        // Linear scan that stops at the first hit.
        for (int i = 0; i < atomIndices.length; i++) {
            if (atomIndices[i] == atomIndex) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Gets the multiplet from the given spectrum that contains the atom given
     * by the given atom index.
     *
     * @param i the atom index for the atom
     * @param spectrum the spectrum
     * @return {@code null} value if the atom cannot be found and the
     * {@code Multiplet} object if the atom can be found
     */
    public static Multiplet getMultipletFor(int i, Spectrum spectrum) {
        Multiplet multiplet = null;
        Multiplet[] multiplets = spectrum.getMultiplets();
        if (multiplets != null) {
            // Returns the first multiplet listing the atom, even if later ones list it too.
            for (int j = 0; j < multiplets.length; j++) {
                if (containsAtomIndex(multiplets[j], i)) {
                    return multiplets[j];
                }
            }
        }
        return multiplet;
    }

    /**
     * Creates a data source that plots the integral curve of the spectrum of
     * the given data source over the same domain and range.
     *
     * @param dataSource the spectrum data source
     * @return the integral data source
     */
    public static DataSource createIntegralDatasource(final NMRDataSource dataSource) {
        return new AbstractFunction() {

            @Override
            public Interval getRange() {
                // Shares domain and range with the spectrum source, so the integral is drawn on
                // the same axes.
                return dataSource.getRange();
            }

            @Override
            public Interval getDomain() {
                return dataSource.getDomain();
            }

            @Override
            public double getValueAt(double d) {
                // Read from the spectrum on every call, not precomputed.
                return dataSource.getSpectrum().getIntegralValueAt(d);
            }
        };
    }

    /**
     * Exports the given spectrum to the specified format file using
     * {@code NMRExporter} and {@code MolExporter}.
     *
     * @param spectrum to export
     * @param path for the file
     * @param format of the output file
     * @param molFormat of the molecule
     * @throws java.io.IOException thrown when writing or creating the file
     * fails
     */
    public static void export(NMRSpectrum spectrum, String path, String format, String molFormat) throws IOException {
        Molecule molecule = NMRExporter.exportToMol(spectrum, molFormat);
        // Writes a single molecule built from the spectrum in molFormat into a file of the given
        // format.
        MolExporter exp = new MolExporter(path, format);
        exp.write(molecule);
        exp.close();
    }

    /**
     * Exports the spectrum to JCAMP-DX file.
     *
     * @param sp the {@code NMRSpectrum} to export
     * @param filePath for the exported file
     * @throws java.io.IOException thrown when writing or creating the file
     * fails
     */
    public static void exportJCAMP(NMRSpectrum sp, String filePath) throws IOException {

        String jcampdx = NMRExporter.exportToJcampDX(sp);

        // FileOutputStream creates the file or truncates an existing one. PrintStream encodes with
        // the platform default charset.
        PrintStream ps = new PrintStream(new FileOutputStream(new File(filePath)));
        ps.print(jcampdx);
        ps.close();
    }

    /**
     * Instantiate a {@code MeasuredNMRSpectrum} from the JCAMP-DX file at the
     * given path.
     *
     * @param filePath to import
     * @return the {@code MeasuredNMRSpectrum} created from the JCAMP-DX file
     * @throws java.io.IOException thrown when reading the file fails
     */
    public static MeasuredNMRSpectrum importJCAMP(String filePath) throws IOException {
        // FileReader decodes with the platform default charset.
        FileReader reader = new FileReader(filePath);
        MeasuredNMRSpectrum spectrum = NMRImporter.importFromJcampDX(reader);
        reader.close();
        return spectrum;
    }

    /**
     * Instantiate a {@code MeasuredNMRSpectrum} from the JCAMP-DX file at the
     * given path.
     *
     * @param filePath to import
     * @param dist the distance between points used to automatically find the
     * maximas
     * @return the {@code MeasuredNMRSpectrum} created from the JCAMP-DX file
     * @throws java.io.IOException thrown when reading the file fails
     */
    public static MeasuredNMRSpectrum importJCAMP(String filePath, double dist) throws IOException {
        FileReader reader = new FileReader(filePath);
        MeasuredNMRSpectrum spectrum = NMRImporter.importFromJcampDX(reader, dist);
        reader.close();
        return spectrum;
    }

    /**
     * Creates a {@code ChartEntry} using the local maxima of the spectrum.
     *
     * @param spectrum for the local maximas
     * @return the {@code ChartEntry} that contains the datasource having the
     * local maximas of the spectrum
     */
    public static ChartEntry createLocalMaxChart(MeasuredNMRSpectrum spectrum) {
        // Not sorted here. getLocalMaximumValues is read by the same index i, so the two arrays
        // must stay aligned.
        double[] localMaximas = spectrum.getLocalMaximumPlaces();
        // Callers must handle null when the spectrum has no maxima.
        if (localMaximas == null || localMaximas.length == 0) {
            return null;
        }
        double localMaximaValues[] = new double[localMaximas.length];
        String localMaximaTexts[] = new String[localMaximas.length];
        for (int i = 0; i < localMaximas.length; i++) {
            localMaximaTexts[i] = FORMATTER.format(localMaximas[i]);
            if (spectrum.getLocalMaximumValues() == null) {
                // Without stored values, a value is derived from the first sample whose x lies
                // beyond the maximum and the sample before it. The value stays 0 if no sample lies
                // beyond.
                for (int j = 0; j < spectrum.getNumberOfPoints(); j++) {
                    if (spectrum.getXValues()[j] > localMaximas[i]) {
                        localMaximaValues[i] = (((spectrum.getXValues()[j] - spectrum.getXValues()[j - 1])
                                / (localMaximas[i] - spectrum.getXValues()[j - 1]))
                                * (spectrum.getYValues()[j] - spectrum.getYValues()[j - 1]));
                        break;
                    }
                }
            } else {
                localMaximaValues[i] = spectrum.getLocalMaximumValues()[i];
            }
        }
        DataSource ds = DataSourceFactory.createInfoSource(localMaximas, localMaximaValues, localMaximaTexts);
        return new ChartEntry(ds, false, Color.black);
    }
}
