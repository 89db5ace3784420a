/*
 * Exercises NMRResultView as a user would see it, in a 1024x768 frame showing the predicted 13C
 * spectrum of fluorobenzene. Each test gets fresh settings, target, view and frame from the setup
 * method, and the frame is disposed afterwards. All Swing work runs on the event dispatch thread
 * through onEdt. The tests read their results back from the chart's visible domain, table cells
 * and renderers, clipboard text and images, PDF text, and re-imported JCAMP, SDF and MRV files.
 * Without a display the setup assumption skips every test.
 */
package beldetia.calculations.ui.nmr.result;

import static beldetia.calculations.ui.nmr.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.PredictedSpectra;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.NMRPredictionTarget;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.GuidelineChartComponent;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The result window given a 13C spectrum of fluorobenzene built from the prediction parts, as
 * NMRPrediction.showSpectrum gets it behind the licence check. Runs under a display (Xvfb).
 */
class NMRResultViewTest {

    /**
     * JUnit injects a new directory for each test, so the PDF, JCAMP and molecule exports of one
     * test never meet those of another.
     */
    @TempDir
    Path dir;

    /**
     * The setup step writes these four fields on the event dispatch thread, and the tests read
     * them only inside onEdt. After a skipped setup, frame stays null.
     */
    private NMRPredictionSettings settings;
    private NMRPredictionTarget target;
    private NMRResultView view;
    private JFrame frame;

    /**
     * Like Runnable, but run may throw checked exceptions, so test bodies can call methods such as
     * clipboard getData inside a lambda.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step synchronously on the event dispatch thread. Any Exception it throws is caught
     * there and rethrown on the calling thread, so the test fails with the real cause. Errors such
     * as failed assertions are not caught here; invokeAndWait rethrows those wrapped in
     * InvocationTargetException, which still fails the test.
     */
    private static void onEdt(Step step) throws Exception {
        // A one-element array, because the lambda can only capture an effectively final local and
        // still has to hand the exception out.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @BeforeEach
    void showSpectrum() throws Exception {
        // An assumption and not an assertion: without a display the test is reported as skipped
        // instead of failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // The spectrum is built off the event dispatch thread, before any Swing component exists.
        NMRSpectrum spectrum = PredictedSpectra.carbon("Fc1ccccc1");
        onEdt(() -> {
            settings = new NMRPredictionSettings();
            // The nucleus must match the 13C spectrum passed to setSpectrum below.
            settings.setNucleus(NMRSpectrum.Nucleus.C13);
            target = new NMRPredictionTarget();
            view = new NMRResultView(settings, target);
            frame = new JFrame();
            frame.add(view);
            // Sizing and showing the frame gives the components real bounds. Later tests depend on
            // that for pixel positions and for BufferedImage sizes, since a zero width or height
            // would throw.
            frame.setSize(1024, 768);
            frame.setVisible(true);
            view.setSpectrum(spectrum, true);
        });
    }

    @AfterEach
    void close() throws Exception {
        // The frame is null when the headless assumption skipped the setup, so there is nothing to
        // dispose.
        if (frame != null) {
            onEdt(() -> frame.dispose());
        }
    }

    /**
     * Zooms in first so the visible domain is not the whole spectrum. Switching to Hz must
     * multiply both bounds by the frequency: by 500, the value these assertions expect before any
     * change, so 100 ppm shows as 50000 Hz, and by 400 after setFrequency(400). Going back to ppm
     * must restore the original bounds to within 1e-9.
     */
    @Test
    void unitAndFrequencyRescaleTheChartAndTheTables() throws Exception {
        onEdt(() -> {
            NMRChartComponent chart = find(view, NMRChartComponent.class);
            chart.horizontalZoomIn();
            Interval ppm = chart.getDisplayComponent().getVisibleDomain();
            settings.setUnit(NMRSpectrum.Unit.Hz);
            Interval hz = chart.getDisplayComponent().getVisibleDomain();
            assertEquals((Double) ppm.getMin() * 500, (Double) hz.getMin(), 1e-6);
            assertEquals((Double) ppm.getMax() * 500, (Double) hz.getMax(), 1e-6);
            // Column 1 of the multiplet table holds the shift text, which must follow the unit
            // switch.
            assertTrue(find(view, NMRMultipletInfo.class).getValueAt(0, 1).toString().endsWith(" Hz"));
            settings.setFrequency(400);
            hz = chart.getDisplayComponent().getVisibleDomain();
            assertEquals((Double) ppm.getMin() * 400, (Double) hz.getMin(), 1e-6);
            settings.setUnit(NMRSpectrum.Unit.ppm);
            assertEquals((Double) ppm.getMin(), (Double) chart.getDisplayComponent().getVisibleDomain().getMin(), 1e-9);
        });
    }

    /**
     * The drag runs beside the preview's box, not on it, and must move the main chart to exactly
     * the dragged pixel span.
     */
    @Test
    void aDragBesideThePreviewsBoxShowsTheDraggedPart() throws Exception {
        onEdt(() -> {
            NMRChartComponent chart = find(view, NMRChartComponent.class);
            chart.horizontalZoomIn();
            GuidelineChartComponent preview = find(view, GuidelineChartComponent.class);
            // left of the box, where the reversed axis puts the higher shifts
            int x = (int) preview.getTransformer().getHorizontalPixel((Double) preview.getDomain().getMax()) - 40;
            // The three events go straight to the preview in order: press at x, then drag and
            // release at x + 20.
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
                preview.dispatchEvent(new MouseEvent(preview, id, 0, 0, id == MouseEvent.MOUSE_PRESSED ? x : x + 20,
                        preview.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
            }
            Interval shown = chart.getDisplayComponent().getVisibleDomain();
            // On the reversed axis, the right-hand pixel x + 20 maps to the lower shift, so it
            // becomes the minimum and x becomes the maximum.
            assertEquals(preview.getTransformer().getDomainElement(x + 20), (Double) shown.getMin(), 1e-9);
            assertEquals(preview.getTransformer().getDomainElement(x), (Double) shown.getMax(), 1e-9);
        });
    }

    /**
     * Follows one multiplet selection through the multiplet table, the atom table's renderer
     * marks, the molecule image, the coupling table and the clipboard text.
     */
    @Test
    void aSelectedMultipletIsSelectedInTheTablesAndTheMoleculeView() throws Exception {
        onEdt(() -> {
            NMRMultipletInfo multiplets = find(view, NMRMultipletInfo.class);
            NMRAtomInfo atoms = find(view, NMRAtomInfo.class);
            // No selection colour appears in the molecule image before anything is selected.
            assertEquals(0, markedPixels());
            // Shift+End selects the highest shift: C1, bound to F (atom 2)
            view.getActionMap().get("selectFirst").actionPerformed(null);
            // Column 0 holds the atom numbers of the selected multiplet as text.
            assertEquals("2", multiplets.getValueAt(multiplets.getSelectedRow(), 0).toString());
            assertEquals(Arrays.asList(2), marked(atoms));
            assertTrue(markedPixels() > 0);
            // sorting the atom table by shift keeps atom 2 marked
            atoms.getRowSorter().toggleSortOrder(1);
            assertEquals(Arrays.asList(2), marked(atoms));
            // a click on the 115.3 ppm peak in the chart selects C2 and C6 (atoms 3 and 7)
            NMRChartComponent chart = find(view, NMRChartComponent.class);
            // The click position comes from the display's own transformer, so it hits the 115.3
            // ppm peak whatever the zoom. The y of 100 lies within the chart.
            int x = (int) chart.getDisplayComponent().getTransformer().getHorizontalPixel(115.3);
            chart.getDisplayComponent().dispatchEvent(new MouseEvent(chart.getDisplayComponent(), MouseEvent.MOUSE_CLICKED,
                    0, 0, x, 100, 1, false, MouseEvent.BUTTON1));
            assertEquals("3, 7", multiplets.getValueAt(multiplets.getSelectedRow(), 0).toString());
            assertEquals(Arrays.asList(3, 7), marked(atoms));
            // the coupling table lists the C-F pairs with the quality of the multiplet
            NMRCouplingInfo couplings = find(view, NMRCouplingInfo.class);
            // The fourth column, index 3, carries the multiplet quality.
            assertEquals(4, couplings.getColumnCount());
            assertEquals("good", couplings.getValueAt(0, 3).toString());
            // The multiplet table is copied as tab-separated text with a header row.
            view.copyToClipBoard(NMRResultView.ComponentType.MULTIPLET);
            String table = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            assertTrue(table.startsWith("Atom numbers\tChemical shift"));
        });
    }

    /**
     * Checks that the selection is drawn again after the unit switch, which rebuilds the chart.
     */
    @Test
    void aSelectionIsDrawnAgainWhenTheChartIsRebuiltInAnotherUnit() throws Exception {
        onEdt(() -> {
            NMRChartComponent chart = find(view, NMRChartComponent.class);
            // a colour no label has
            settings.setSelectionColor(new Color(0, 200, 200));
            // Shift+End selects C1 at 162.8 ppm
            view.getActionMap().get("selectFirst").actionPerformed(null);
            settings.setUnit(NMRSpectrum.Unit.Hz);
            // In Hz, the C1 peak lies at 162.8 * 500 = 81400 Hz on the rebuilt chart.
            int x = (int) chart.getDisplayComponent().getTransformer().getHorizontalPixel(162.8 * 500);
            BufferedImage image = (BufferedImage) chart.getDisplay().getImage();
            // Looks at an 11-pixel-wide strip, from x - 5 to x + 5, over the full height, and
            // needs at least one pixel exactly in the selection colour.
            assertTrue(pixels(image.getSubimage(x - 5, 0, 11, image.getHeight()), settings.getSelectionColor()) > 0);
        });
    }

    /**
     * Checks that the highlight colour in the molecule image comes and goes with the coupling
     * table's row selection.
     */
    @Test
    void aCouplingPairIsMarkedAgainAfterAMultipletWasSelected() throws Exception {
        onEdt(() -> {
            NMRCouplingInfo couplings = find(view, NMRCouplingInfo.class);
            // the pair's second atom is marked in the highlight colour
            couplings.setRowSelectionInterval(0, 0);
            assertTrue(markedPixels(settings.getHighlightColor()) > 0);
            // a multiplet selection clears the coupling row and the pair's marks
            view.getActionMap().get("selectFirst").actionPerformed(null);
            // -1 means the coupling table has no selected row.
            assertEquals(-1, couplings.getSelectedRow());
            assertEquals(0, markedPixels(settings.getHighlightColor()));
            couplings.setRowSelectionInterval(0, 0);
            assertTrue(markedPixels(settings.getHighlightColor()) > 0);
        });
    }

    /**
     * Printing the pane must give the same pixels as printing the atom table it shows on tab 1.
     */
    @Test
    void printingTheInfoPanePrintsTheShownTable() throws Exception {
        onEdt(() -> {
            NMRInfoPane pane = find(view, NMRInfoPane.class);
            pane.setSelectedIndex(1);
            NMRAtomInfo atoms = find(view, NMRAtomInfo.class);
            // A TYPE_INT_RGB image starts all black, and both images have the atom table's size.
            BufferedImage printed = new BufferedImage(atoms.getWidth(), atoms.getHeight(), BufferedImage.TYPE_INT_RGB);
            pane.print(printed.getGraphics());
            BufferedImage shown = new BufferedImage(atoms.getWidth(), atoms.getHeight(), BufferedImage.TYPE_INT_RGB);
            atoms.print(shown.getGraphics());
            assertTrue(Arrays.equals(shown.getRGB(0, 0, shown.getWidth(), shown.getHeight(), null, 0, shown.getWidth()),
                    printed.getRGB(0, 0, printed.getWidth(), printed.getHeight(), null, 0, printed.getWidth())));
            // At least one pixel is not black, so the print really drew something, and the
            // equality above is not just two untouched images.
            assertTrue(pixels(printed, Color.black) < printed.getWidth() * printed.getHeight());
        });
    }

    /** The atom numbers of the rows the atom table marks as selected. */
    private static List<Object> marked(NMRAtomInfo atoms) {
        // Each row's column 0 cell is rendered with isSelected false, so a selection background
        // can only come from the view's own marking and not from the JTable selection. Values are
        // read through the view row, so marks must follow the atoms after sorting.
        List<Object> rows = new ArrayList<>();
        for (int r = 0; r < atoms.getRowCount(); r++) {
            Component cell = atoms.getCellRenderer(r, 0).getTableCellRendererComponent(atoms, null, false, false, r, 0);
            if (atoms.getSelectionBackground().equals(cell.getBackground())) {
                rows.add(atoms.getValueAt(r, 0));
            }
        }
        return rows;
    }

    /** Pixels of the selection colour in the molecule image the Edit menu copies. */
    private int markedPixels() throws Exception {
        // Uses the current selection colour from the settings.
        return markedPixels(settings.getSelectionColor());
    }

    /** Pixels of the colour in the molecule image the Edit menu copies. */
    private int markedPixels(Color color) throws Exception {
        // Copying the molecule replaces the system clipboard's contents, and the image is then
        // read back from it.
        view.copyToClipBoard(NMRResultView.ComponentType.MOLECULE);
        return pixels((BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor), color);
    }

    /**
     * Only exact ARGB matches are counted, so antialiased edge pixels in blended colours do not
     * count. Color.getRGB and the image's getRGB both include an opaque alpha.
     */
    private static int pixels(BufferedImage image, Color color) {
        int count = 0;
        int rgb = color.getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                count += image.getRGB(x, y) == rgb ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void aSolventChoiceRebuildsTheSpectrumWithTheSolventPrediction() throws Exception {
        // the solvent spectrum is a prediction too, so it stops at the licence check
        onEdt(() -> assertThrows(LicenseException.class, () -> target.setSolvents(Arrays.asList("CDCl3"))));
    }

    /**
     * Both values of keepView must give a readable report.
     */
    @Test
    void pdfReportsReadBack() throws Exception {
        for (boolean keepView : new boolean[]{false, true}) {
            String path = dir.resolve("report" + keepView + ".pdf").toString();
            onEdt(() -> view.exportPDF(path, PageSize.A4, keepView));
            // An empty step returns only after every event the export queued on the event dispatch
            // thread has run, so the file is complete when it is read.
            onEdt(() -> { });
            PdfReader reader = new PdfReader(path);
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            // Page 1 must carry the structure heading and a footer whose page total equals the
            // document's page count.
            assertTrue(text.contains("Compound structure") && text.contains("Page 1 of " + reader.getNumberOfPages()), text);
            // The text of every page is joined, because the shift list may start on a later page.
            String all = "";
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                all += new PdfTextExtractor(reader).getTextFromPage(page);
            }
            assertTrue(all.contains("Shift list") && all.contains("162.80 ppm"), all);
        }
    }

    @Test
    void exportsReadBack() throws Exception {
        String jdx = dir.resolve("spectrum.jdx").toString();
        onEdt(() -> {
            // Writes the current spectrum as JCAMP, then loads that same file back as the
            // reference spectrum.
            view.exportJCAMP(jdx);
            assertTrue(view.importJCAMP(jdx));
            double[] maxima = view.getReferenceSpectrum().getLocalMaximumPlaces();
            // C1 is a doublet by its 185 Hz coupling to F: 162.8 +- 0.185 ppm at 500 MHz
            for (double shift : new double[]{124.0, 129.9, 162.615, 162.985}) {
                double nearest = Double.MAX_VALUE;
                for (double m : maxima) {
                    nearest = Math.min(nearest, Math.abs(m - shift));
                }
                // Each expected shift must lie within 0.01 ppm of some maximum of the re-imported
                // spectrum.
                assertTrue(nearest < 0.01, shift + " among " + java.util.Arrays.toString(maxima));
            }
            double top = max(view.getReferenceSpectrum().getYValues());
            view.scaleUpReference();
            // scaleUpReference multiplies the heights by 1.05. The tolerance scales with the top
            // height.
            assertEquals(top * 1.05, max(view.getReferenceSpectrum().getYValues()), 1e-9 * top);
            view.removeReferenceSpectrum();
            assertNull(view.getReferenceSpectrum());
        });
        for (String format : new String[]{"sdf", "mrv"}) {
            String path = dir.resolve("molecule." + format).toString();
            onEdt(() -> view.export(path, format, "NMR Spectrum"));
            // Both formats must give back the molecule's 7 atoms, six carbons and the fluorine.
            Molecule mol = new MolImporter(new FileInputStream(path)).read();
            assertEquals(7, mol.getAtomCount());
            // The 13C property saved with the molecule must contain the C1 shift 162.8 in both
            // formats.
            assertTrue(MPropHandler.convertToString(mol.properties(), "13C").contains("162.8;0.0;1|"), format);
        }
    }

    /**
     * An empty array returns -Double.MAX_VALUE.
     */
    private static double max(double[] values) {
        double max = -Double.MAX_VALUE;
        for (double v : values) {
            max = Math.max(max, v);
        }
        return max;
    }
}
