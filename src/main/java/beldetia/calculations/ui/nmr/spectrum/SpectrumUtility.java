package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.MultiNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.Spectrum;
import beldetia.calculations.nmr.io.NMRExporter;
import beldetia.calculations.nmr.io.NMRImporter;
import beldetia.calculations.ui.nmr.solvents.NMRSolventDictionary;
import beldetia.chart.dataset.AbstractFunction;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.DataSourceFactory;
import beldetia.chart.dataset.DefaultDataSet;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.ChartEntry;
import beldetia.chart.model.SelectionModel;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.DataSetRenderer;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * This class contains utility methods for the NMR spectrum UI.
 * Contains <code>static</code> methods only so no instantiations are allowed.
 */
public final class SpectrumUtility {

    /**
     * <code>DecimalFormat</code> used to format shift values for the doubles.
     */
    public static DecimalFormat formatter = new DecimalFormat("#,##0.00");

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
        Multiplet[] multiplets = spectrum.getMultiplets();
        double[] localMaximas = spectrum.getLocalMaximumPlaces();
        Arrays.sort(localMaximas);

        ArrayList<Interval> droplineLocations = new ArrayList<>();
        double[] droplineHeights = new double[multiplets.length];
        String[] droplineTexts = new String[multiplets.length];

        // k is shared across all multiplets and never moves back. Each maximum is counted once, so
        // this relies on the multiplets being in ascending domain order.
        int k = 0;
        while (k < localMaximas.length && multiplets.length > 0 && multiplets[0].getDomainMin() > localMaximas[k]) {
            k++;
        }
        for (int i = 0; i < multiplets.length; i++) {
            double height = 0.0;
            // The height is the tallest maximum in [domainMin, domainMax). It stays 0 when the
            // next unused maximum is not inside this multiplet.
            if (k < localMaximas.length && multiplets[i].getDomainMin() <= localMaximas[k] && multiplets[i].getDomainMax() > localMaximas[k]) {
                height = spectrum.getValueAt(localMaximas[k]);
                while (k < localMaximas.length && multiplets[i].getDomainMax() > localMaximas[k]) {
                    if (height < spectrum.getValueAt(localMaximas[k])) {
                        height = spectrum.getValueAt(localMaximas[k]);
                    }

                    k++;
                }
            }
            droplineLocations.add(new Interval(multiplets[i].getDomainMin(), multiplets[i].getDomainMax()));
            droplineHeights[i] = height;
            // Labels list one-based atom numbers.
            droplineTexts[i] = arrayToString(multiplets[i].getAtomIndices());
        }
        return DataSourceFactory.createInfoSource(droplineLocations, droplineHeights, droplineTexts);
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
        double[] droplineHeights = new double[multiplets.length];
        String[] droplineTexts = new String[multiplets.length];

        // Unlike the atom index chart, k restarts for every multiplet. Order and overlap of
        // multiplets do not matter, at the cost of one scan per multiplet. An empty multiplet
        // array gives an empty chart.
        for (int i = 0; i < multiplets.length; i++) {
            double height = 0.0;
            int k = 0;
            while (k < localMaximas.length && multiplets[i].getDomainMin() > localMaximas[k]) {
                k++;
            }
            // Height is the tallest maximum in [domainMin, domainMax), or 0 if none lies there.
            if (k < localMaximas.length && multiplets[i].getDomainMin() <= localMaximas[k] && multiplets[i].getDomainMax() > localMaximas[k]) {
                height = spectrum.getValueAt(localMaximas[k]);
                while (k < localMaximas.length && multiplets[i].getDomainMax() > localMaximas[k]) {
                    if (height < spectrum.getValueAt(localMaximas[k])) {
                        height = spectrum.getValueAt(localMaximas[k]);
                    }

                    k++;
                }
            }
            droplineLocations.add(new Interval(multiplets[i].getDomainMin(), multiplets[i].getDomainMax()));
            droplineHeights[i] = height;
            // Uses the current formatter, so setFormatter changes these labels.
            droplineTexts[i] = formatter.format(multiplets[i].getShift());
        }

        return DataSourceFactory.createInfoSource(droplineLocations, droplineHeights, droplineTexts);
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
        // Lines are separated by "\n\r". The shift uses the current formatter.
        StringBuilder sb = new StringBuilder("Multiplet information:\n\r");
        sb.append("\n\r Chemical shift: ");
        sb.append(formatter.format(m.getShift()));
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
     * Replaces {@link #formatter} with a <code>DecimalFormat</code> that uses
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
        formatter = new DecimalFormat(pattern.toString());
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
        return null;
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
     * @param atomIndex the atom index for the atom
     * @param spectrum the spectrum
     * @return {@code null} value if the atom cannot be found and the
     * {@code Multiplet} object if the atom can be found
     */
    public static Multiplet getMultipletFor(int atomIndex, Spectrum spectrum) {
        Multiplet[] multiplets = spectrum.getMultiplets();
        if (multiplets != null) {
            // Returns the first multiplet listing the atom, even if later ones list it too.
            for (int j = 0; j < multiplets.length; j++) {
                if (containsAtomIndex(multiplets[j], atomIndex)) {
                    return multiplets[j];
                }
            }
        }
        return null;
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
        MolExporter exporter = new MolExporter(path, format);
        try {
            exporter.write(molecule);
        } finally {
            exporter.close();
        }
    }

    /**
     * Exports the spectrum to JCAMP-DX file.
     *
     * @param spectrum the {@code NMRSpectrum} to export
     * @param filePath for the exported file
     * @throws java.io.IOException thrown when writing or creating the file
     * fails
     */
    public static void exportJCAMP(NMRSpectrum spectrum, String filePath) throws IOException {

        String jcampdx = NMRExporter.exportToJcampDX(spectrum);

        // FileOutputStream creates the file or truncates an existing one. PrintStream encodes with
        // the platform default charset and keeps its write errors for checkError.
        PrintStream ps = new PrintStream(new FileOutputStream(new File(filePath)));
        ps.print(jcampdx);
        ps.close();
        if (ps.checkError()) {
            throw new IOException("Writing " + filePath + " failed");
        }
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
        try (FileReader reader = new FileReader(filePath)) {
            return NMRImporter.importFromJcampDX(reader);
        }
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
        try (FileReader reader = new FileReader(filePath)) {
            return NMRImporter.importFromJcampDX(reader, dist);
        }
    }

    /**
     * Creates a {@code ChartEntry} using the local maxima of the spectrum.
     *
     * @param spectrum for the local maximas
     * @return the {@code ChartEntry} that contains the datasource having the
     * local maximas of the spectrum
     */
    public static ChartEntry createLocalMaxChart(MeasuredNMRSpectrum spectrum) {
        return createLocalMaxChart(spectrum, 0);
    }

    /**
     * Creates a {@code ChartEntry} using the local maxima of the spectrum,
     * with the given text orientation.
     *
     * @param spectrum for the local maximas
     * @param verticalTextIndex 1 for vertical labels, 0 for horizontal ones
     * @return the {@code ChartEntry} that contains the datasource having the
     * local maximas of the spectrum
     */
    public static ChartEntry createLocalMaxChart(MeasuredNMRSpectrum spectrum, int verticalTextIndex) {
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
            localMaximaTexts[i] = formatter.format(localMaximas[i]);
            if (spectrum.getLocalMaximumValues() == null) {
                // Without stored values, the value is interpolated linearly between the first sample
                // whose x lies beyond the maximum and the sample before it. The value stays 0 if no
                // sample lies beyond.
                for (int j = 0; j < spectrum.getNumberOfPoints(); j++) {
                    if (spectrum.getXValues()[j] > localMaximas[i]) {
                        localMaximaValues[i] = spectrum.getYValues()[j - 1]
                                + (localMaximas[i] - spectrum.getXValues()[j - 1])
                                / (spectrum.getXValues()[j] - spectrum.getXValues()[j - 1])
                                * (spectrum.getYValues()[j] - spectrum.getYValues()[j - 1]);
                        break;
                    }
                }
            } else {
                localMaximaValues[i] = spectrum.getLocalMaximumValues()[i];
            }
        }
        return new ChartEntry(orient(DataSourceFactory.createInfoSource(localMaximas, localMaximaValues, localMaximaTexts),
                verticalTextIndex), false, Color.black);
    }

    /**
     * Creates the atom number labels of the multiplets, as {@link #createAtomIndexChart(NMRSpectrum)}
     * does, with the given text orientation.
     *
     * @param spectrum the spectrum
     * @param verticalTextIndex 1 for vertical labels, 0 for horizontal ones
     * @param showSolventNames whether the multiplets of added solvent spectra are labelled with the
     * solvent name
     * @return the {@code DataSource} object that contains the labels
     */
    public static DataSource createAtomIndexChart(NMRSpectrum spectrum, int verticalTextIndex, boolean showSolventNames) {
        Multiplet[] multiplets = spectrum.getMultiplets();
        String[] texts = new String[multiplets.length];
        for (int i = 0; i < multiplets.length; i++) {
            texts[i] = arrayToString(multiplets[i].getAtomIndices());
        }
        return createLabelChart(spectrum, multiplets, texts, verticalTextIndex, showSolventNames);
    }

    /**
     * Creates the shift labels of the multiplets, as {@link #createShiftChart(NMRSpectrum)} does,
     * with the given text orientation.
     *
     * @param spectrum the spectrum
     * @param verticalTextIndex 1 for vertical labels, 0 for horizontal ones
     * @param showSolventNames whether the multiplets of added solvent spectra are labelled with the
     * solvent name
     * @return the {@code DataSource} object that contains the labels
     */
    public static DataSource createShiftChart(NMRSpectrum spectrum, int verticalTextIndex, boolean showSolventNames) {
        Multiplet[] multiplets = spectrum.getMultiplets();
        String[] texts = new String[multiplets.length];
        for (int i = 0; i < multiplets.length; i++) {
            texts[i] = formatter.format(multiplets[i].getShift());
        }
        return createLabelChart(spectrum, multiplets, texts, verticalTextIndex, showSolventNames);
    }

    /**
     * Puts the texts above the multiplets, at the tallest maximum of the spectrum inside each
     * multiplet. Solvent spectra added to a {@code MultiNMRSpectrum} get their name above each of
     * their multiplets.
     */
    private static DataSource createLabelChart(NMRSpectrum spectrum, Multiplet[] multiplets, String[] texts,
            int verticalTextIndex, boolean showSolventNames) {
        double[] localMaximas = spectrum.getLocalMaximumPlaces();
        List<Interval> locations = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < multiplets.length; i++) {
            locations.add(new Interval(multiplets[i].getDomainMin(), multiplets[i].getDomainMax()));
            labels.add(texts[i]);
        }
        if (showSolventNames && spectrum instanceof MultiNMRSpectrum) {
            MultiNMRSpectrum multiSpectrum = (MultiNMRSpectrum) spectrum;
            for (int i = 0; i < multiSpectrum.getAddedSpectrumCount(); i++) {
                NMRSpectrum added = multiSpectrum.getAddedSpectrum(i);
                if (NMRSolventDictionary.getSolvent(added.getName()) != null) {
                    for (Multiplet m : added.getMultiplets()) {
                        locations.add(new Interval(m.getDomainMin(), m.getDomainMax()));
                        labels.add(added.getName());
                    }
                }
            }
        }
        double[] heights = new double[locations.size()];
        for (int i = 0; i < heights.length; i++) {
            // The tallest maximum in [min, max), or 0 if none lies there.
            for (double x : localMaximas) {
                if ((Double) locations.get(i).getMin() <= x && (Double) locations.get(i).getMax() > x) {
                    heights[i] = Math.max(heights[i], spectrum.getValueAt(x));
                }
            }
        }
        return orient(DataSourceFactory.createInfoSource(locations, heights, labels.toArray(new String[0])),
                verticalTextIndex);
    }

    /**
     * Creates the labels of the integral: above each multiplet, at the top of its step of the
     * integral curve, the integral of the spectrum over the multiplet's range (about its number of
     * nuclei where it overlaps no other multiplet).
     *
     * @param dataSource the spectrum data source
     * @param color the colour of the integral; the chart entry of the labels carries it
     * @param verticalTextIndex 1 for vertical labels, 0 for horizontal ones
     * @return the {@code DataSource} object that contains the labels
     */
    public static DataSource createIntegralInfoSource(NMRDataSource dataSource, Color color, int verticalTextIndex) {
        NMRSpectrum spectrum = dataSource.getSpectrum();
        Multiplet[] multiplets = spectrum.getMultiplets();
        List<Interval> locations = new ArrayList<>();
        double[] heights = new double[multiplets.length];
        String[] texts = new String[multiplets.length];
        DecimalFormat integralFormat = new DecimalFormat("#,##0.00");
        for (int i = 0; i < multiplets.length; i++) {
            double top = spectrum.getIntegralValueAt(multiplets[i].getDomainMin());
            double bottom = spectrum.getIntegralValueAt(multiplets[i].getDomainMax());
            locations.add(new Interval(multiplets[i].getDomainMin(), multiplets[i].getDomainMax()));
            heights[i] = Math.max(top, bottom);
            texts[i] = integralFormat.format(Math.abs(top - bottom));
        }
        return orient(DataSourceFactory.createInfoSource(locations, heights, texts), verticalTextIndex);
    }

    /**
     * Turns the labels of an info source vertical when the index is 1: each
     * label then reads upwards from its point.
     */
    private static DataSource orient(final DataSource labels, int verticalTextIndex) {
        if (verticalTextIndex != 1) {
            return labels;
        }
        return new DataSource() {

            public Interval getDomain() {
                return labels.getDomain();
            }

            public Interval getRange() {
                return labels.getRange();
            }

            public void setRange(Interval range) {
                labels.setRange(range);
            }

            public DataSet getDataSet(double resolution, Area area) {
                DefaultDataSet vertical = new DefaultDataSet() {

                    @Override
                    public DataSetRenderer getRenderer() {
                        return VERTICAL_LABELS;
                    }
                };
                vertical.addAll(labels.getDataSet(resolution, area));
                return vertical;
            }

            public SelectionModel getSelectionModel() {
                return null;
            }
        };
    }

    private static final DataSetRenderer VERTICAL_LABELS = new DataSetRenderer() {

        public void render(Graphics g, DataSet dataSet, Transformer transformer) {
            Graphics2D g2 = (Graphics2D) g;
            int ascent = g2.getFontMetrics().getAscent();
            for (DataSetEntry entry : dataSet) {
                AffineTransform old = g2.getTransform();
                g2.translate(transformer.getHorizontalPixel(entry.getLocation()) + ascent / 2,
                        transformer.getVerticalPixel(entry.getValue()) - 4);
                g2.rotate(-Math.PI / 2);
                g2.drawString(String.valueOf(entry.getObject()), 0, 0);
                g2.setTransform(old);
            }
        }
    };

    /**
     * Gets the multiplet of the given array that contains the atom given by
     * the given atom index.
     *
     * @param atomIndex the atom index for the atom
     * @param multiplets the multiplets
     * @return {@code null} value if the atom cannot be found and the
     * {@code Multiplet} object if the atom can be found
     */
    public static Multiplet getMultipletFor(int atomIndex, Multiplet[] multiplets) {
        if (multiplets != null) {
            for (Multiplet m : multiplets) {
                if (containsAtomIndex(m, atomIndex)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Table model whose cells cannot be edited and whose columns have the given classes, so the
     * tables sort and render by type.
     */
    public static class NotEditableModel extends DefaultTableModel {

        private final Class[] columnClasses;

        public NotEditableModel(String[] columnNames, int rowCount, Class[] columnClasses) {
            super(columnNames, rowCount);
            this.columnClasses = columnClasses;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class getColumnClass(int column) {
            return columnClasses[column];
        }
    }

    /**
     * A shift or coupling value with its unit, as shown in the tables. It sorts by value.
     */
    public static class Shift implements Comparable<Shift> {

        private final NMRSpectrum.Unit unit;
        private final double value;
        /**
         * {@code null} means the current {@link #formatter}.
         */
        private DecimalFormat format;

        public Shift(NMRSpectrum.Unit unit, double value) {
            this.unit = unit;
            this.value = value;
        }

        public void setFormatter(DecimalFormat format) {
            this.format = format;
        }

        @Override
        public int compareTo(Shift other) {
            return Double.compare(value, other.value);
        }

        @Override
        public String toString() {
            return (format == null ? formatter : format).format(value) + " " + unit;
        }
    }
}
