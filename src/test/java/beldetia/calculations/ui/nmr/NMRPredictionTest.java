/*
 * Drives NMRPrediction on a real display in the way the host does, through its refusals and
 * through a spectrum it shows. The helpers start actions with invokeLater, so a modal dialog
 * cannot block the test thread. awaitDialogWith polls until the dialog appears, and
 * closeOptionDialog disposes it. Window lookups, menu clicks and glass-pane reads run on the event
 * thread through invokeAndWait. Two tests check that a refused update, tautomer request or
 * unconfirmed warning leaves the window's glass pane hidden. The third drives the unit and
 * default-setting menus against the multiplet table.
 */
package beldetia.calculations.ui.nmr;

import static beldetia.calculations.ui.nmr.Components.awaitDialogWith;
import static beldetia.calculations.ui.nmr.Components.closeOptionDialog;
import static beldetia.calculations.ui.nmr.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.PredictedSpectra;
import beldetia.calculations.ui.nmr.result.NMRMultipletInfo;
import beldetia.calculations.ui.nmr.tautomers.TautomerCalculatorDisplay;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The prediction window as the host starts it, up to the licence check, and as it shows a
 * spectrum built from the prediction parts (showSpectrum runs after the check). Runs under a
 * display (Xvfb).
 */
class NMRPredictionTest {

    /** The item of the menu bar reached through the given menu texts. */
    private static AbstractButton item(JMenuBar bar, String... path) {
        // Starts at the menu bar's top-level items; after each text the search goes one level down
        // into the matched menu.
        Component[] items = bar.getComponents();
        AbstractButton found = null;
        for (String text : path) {
            for (Component c : items) {
                // When several items share the text, the last one wins.
                if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                    found = (AbstractButton) c;
                }
            }
            // A match that is not a JMenu has no children, so any later texts in the path find
            // nothing below it.
            items = found instanceof JMenu ? ((JMenu) found).getMenuComponents() : new Component[0];
        }
        return found;
    }

    /** The host's update of the sketch's molecule: the title and message of the dialog it ends in. */
    private static String[] update(NMRPrediction prediction, SketchPanel panel, String smiles) throws Exception {
        panel.setMol(MolImporter.importMol(smiles));
        // Runs on the event thread later, so the dialog it opens does not block this thread.
        SwingUtilities.invokeLater(prediction::updateMolecule);
        // Reads the title before closeOptionDialog, because that call disposes the dialog.
        String title = ((JDialog) SwingUtilities.getWindowAncestor(awaitDialogWith(JOptionPane.class))).getTitle();
        return new String[] {title, closeOptionDialog().getMessage().toString()};
    }

    /** The prediction window built since the given frames were listed. */
    private static JFrame newWindow(List<Frame> before) throws Exception {
        AtomicReference<JFrame> window = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                // Takes only frames that did not exist before, so windows left by earlier tests
                // are ignored; it returns null if none matches.
                if (!before.contains(f) && f.getTitle().endsWith("NMR Prediction")) {
                    window.set((JFrame) f);
                }
            }
        });
        return window.get();
    }

    /** Whether the window's glass pane dims it, read on the event thread. */
    private static boolean dimmed(JFrame window) throws Exception {
        AtomicReference<Boolean> dimmed = new AtomicReference<>();
        // The glass pane being visible is what dims the window.
        SwingUtilities.invokeAndWait(() -> dimmed.set(window.getRootPane().getGlassPane().isVisible()));
        return dimmed.get();
    }

    @Test
    void theWindowIsNotLeftDimmedWhenNoPredictionOrTautomerRunFollows() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        SketchPanel panel = new SketchPanel();
        NMRPrediction prediction = new NMRPrediction(panel, NMRSpectrum.Nucleus.C13);
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // showSpectrum skips the licence check, so the window opens without a licence.
        prediction.showSpectrum(PredictedSpectra.carbon("Fc1ccccc1"));
        JFrame window = newWindow(before);
        // the tautomer check refuses the target, which has no molecule yet
        SwingUtilities.invokeLater(prediction::displayTautomerSelector);
        String title = ((JDialog) SwingUtilities.getWindowAncestor(awaitDialogWith(JOptionPane.class))).getTitle();
        closeOptionDialog();
        assertEquals("Tautomer generation error", title);
        assertFalse(dimmed(window));
        // a molecule the validation refuses
        assertEquals("Prediction Error", update(prediction, panel, "O")[0]);
        assertFalse(dimmed(window));
        // the tautomer plug-in refuses at its licence
        SwingUtilities.invokeLater(prediction::displayTautomerSelector);
        title = ((JDialog) SwingUtilities.getWindowAncestor(awaitDialogWith(JOptionPane.class))).getTitle();
        closeOptionDialog();
        assertEquals("License error", title);
        assertFalse(dimmed(window));
        SwingUtilities.invokeAndWait(window::dispose);

        // a 1H prediction of more than 300 heavy atoms, whose warning is not confirmed
        SketchPanel large = new SketchPanel();
        NMRPrediction hydrogen = new NMRPrediction(large, NMRSpectrum.Nucleus.H1);
        before = Arrays.asList(Frame.getFrames());
        // 301 heavy atoms is over the 300 limit for 1H, so a warning is shown; closeOptionDialog
        // disposes it without confirming.
        assertEquals("Warning", update(hydrogen, large, "C".repeat(301))[0]);
        // The window is listed after the warning appears.
        JFrame hydrogenWindow = newWindow(before);
        assertFalse(dimmed(hydrogenWindow));
        SwingUtilities.invokeAndWait(hydrogenWindow::dispose);
    }

    @Test
    void theHostsUpdateStopsAtTheLicenceOrAtAnInvalidMolecule() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        SketchPanel panel = new SketchPanel();
        NMRPrediction prediction = new NMRPrediction(panel, NMRSpectrum.Nucleus.C13);
        // Ethanol passes validation, so the update stops at the missing licence.
        String[] licence = update(prediction, panel, "CCO");
        assertEquals("License error", licence[0]);
        assertEquals("No valid license found for NMR Predictor.", licence[1]);
        String[] invalid = update(prediction, panel, "O");
        assertEquals("Prediction Error", invalid[0]);
        // The validation message lists each problem as an HTML list item.
        assertTrue(invalid[1].contains("<li>Molecule contains no carbon.</li>"));
    }

    @Test
    void showsTheSpectrumInItsWindowWhoseMenusDriveTheView() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        NMRPrediction prediction = new NMRPrediction(new SketchPanel(), NMRSpectrum.Nucleus.C13);
        // The spectrum is shown before the frame is searched for on the event thread.
        prediction.showSpectrum(PredictedSpectra.carbon("Fc1ccccc1"));
        // the tautomer selector's check gives the plug-in's reason for an empty molecule
        assertEquals("No molecule.", new TautomerCalculatorDisplay(new SketchPanel(), prediction).check(new Molecule()));
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = null;
            for (Frame f : Frame.getFrames()) {
                // Takes the visible 13C window by its exact title.
                if ("CNMR Prediction".equals(f.getTitle()) && f.isVisible()) {
                    frame = (JFrame) f;
                }
            }
            NMRMultipletInfo table = find(frame.getContentPane(), NMRMultipletInfo.class);
            // Column 1 holds shifts with their unit; ppm is the default.
            assertTrue(table.getValueAt(0, 1).toString().endsWith(" ppm"));
            item(frame.getJMenuBar(), "View", "Measurement Unit", "Hz").doClick();
            assertTrue(table.getValueAt(0, 1).toString().endsWith(" Hz"));
            // Restoring the defaults brings the unit back to ppm.
            item(frame.getJMenuBar(), "Options", "Restore Default Settings").doClick();
            assertTrue(table.getValueAt(0, 1).toString().endsWith(" ppm"));
            // Fluorobenzene's symmetry leaves four distinct carbons, one row each.
            assertEquals(4, table.getRowCount());
            item(frame.getJMenuBar(), "File", "Exit").doClick();
            // Exit hides the frame; the test then disposes it itself.
            assertFalse(frame.isVisible());
            frame.dispose();
        });
    }
}
