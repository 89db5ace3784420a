/*
 * Drives the spectrum viewer through its Swing menu from the test thread. The frame is built and
 * shown on the event thread, and importFile clicks the first item of the first menu and answers
 * the file chooser. The test then polls the frame title until the import shows. It checks one good
 * import, by its title, the enabled reset-zoom action and the peak places of the chart's reference
 * spectrum. It then checks one unreadable file, whose error dialog must leave the earlier title in
 * place.
 */
package beldetia.calculations.ui.nmr.viewer;

import static beldetia.calculations.ui.nmr.Components.awaitDialogWith;
import static beldetia.calculations.ui.nmr.Components.closeOptionDialog;
import static beldetia.calculations.ui.nmr.Components.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.calculations.ui.nmr.result.NMRChartComponent;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer as a user drives it: File > Import, a file chosen in the dialog. Runs under a
 * display (Xvfb).
 */
class NMRSpectrumViewTest {

    /** Chooses File > Import and the given file in the file dialog. */
    private static void importFile(JFrame frame, File file) throws Exception {
        // invokeLater and not invokeAndWait, because the click opens the chooser dialog; the test
        // thread has to stay free to find and answer that dialog rather than wait for the click to
        // return.
        SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
        JFileChooser chooser = awaitDialogWith(JFileChooser.class);
        // Selecting and approving touch a Swing component, so they run on the event thread;
        // approveSelection ends the dialog as if the user had pressed the approve button.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    void showsTheImportedSpectrumWithItsTitleAndReportsAnUnreadableFile(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // a file the NMR exporter wrote: 13C of ethanol, peaks at 18.4 and 58.3 ppm
        File jdx = new File(getClass().getResource("ethanol_13C.jdx").toURI());
        NMRSpectrumView view = new NMRSpectrumView();
        // The lambda can capture only effectively final locals, so the frame created on the event
        // thread is handed out through this reference.
        AtomicReference<JFrame> frame = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            frame.set(view.getFrame());
            frame.get().setVisible(true);
        });
        // Before any import there is nothing to reset, so the reset-zoom action starts disabled.
        assertFalse(view.getResetZoom().isEnabled());

        importFile(frame.get(), jdx);
        // Waits at most 100 × 50 ms = 5 s for the import to show in the title; if it never does,
        // the loop just ends and the assertion below reports the wrong title.
        for (int i = 0; i < 100 && !frame.get().getTitle().startsWith("ethanol"); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("ethanol - NMR Spectrum Viewer", frame.get().getTitle());
            assertTrue(view.getResetZoom().isEnabled());
            NMRChartComponent chart = find(frame.get().getContentPane(), NMRChartComponent.class);
            // The chart's reference spectrum must hold exactly the two exported peak places,
            // compared within 1e-9.
            assertArrayEquals(new double[] {18.4, 58.3}, chart.getReferenceSpectrum().getLocalMaximumPlaces(), 1e-9);
        });

        // A file in the JUnit temporary directory whose only line is no spectrum at all, so the
        // import has to fail.
        File bad = dir.resolve("bad.jdx").toFile();
        Files.writeString(bad.toPath(), "not a spectrum\n");
        importFile(frame.get(), bad);
        // The failure must come as an option dialog with this message; the title check below then
        // shows that the earlier spectrum is kept.
        assertEquals("The selected file could not be imported!", closeOptionDialog().getMessage());
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("ethanol - NMR Spectrum Viewer", frame.get().getTitle());
            // Disposing the frame keeps its window from outliving the test.
            frame.get().dispose();
        });
    }
}
