/*
 * Checks the tautomer selector's Swing parts on tautomers built from SMILES. A display card with
 * no tautomer must stay empty. A table must swap its cards when given new tautomers and copy a
 * selection onto the matching tautomer. Cancel in the progress dialog must end the displayer
 * thread. Only the dialog test needs a display.
 */
package beldetia.calculations.ui.nmr.tautomers;

import static beldetia.calculations.ui.nmr.Components.awaitDialogWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tautomer selector's parts on tautomers built here, as the calculation would hand them over
 * behind the plug-in's licence check.
 */
class TautomerSelectionTest {

    /** Tautomers T1, T2, ... of the given SMILES, with index, name and distribution set. */
    private static List<TautomerInfo> tautomers(String... smiles) throws Exception {
        // Each entry gets its list position as index, the name "T" plus position + 1, and a
        // distribution of 50.
        List<TautomerInfo> list = new ArrayList<>();
        for (int i = 0; i < smiles.length; i++) {
            TautomerInfo info = new TautomerInfo();
            info.setIndex(i);
            info.setTautomer(MolImporter.importMol(smiles[i]));
            info.setDistribution(50);
            info.setName("T" + (i + 1));
            list.add(info);
        }
        return list;
    }

    @Test
    void aCardWithoutTautomerIsEmpty() {
        // A null tautomer leaves the card with no value and no child components.
        TautomerInfoDisplay card = new TautomerInfoDisplay(null);
        assertNull(card.getValue());
        assertEquals(0, card.getComponentCount());
    }

    @Test
    void newTautomersReplaceTheCardsAndTheSelectionGoesToThem() throws Exception {
        // The second setTautomers call must replace the two cards from the first call with three
        // new ones.
        TautomerTable table = new TautomerTable();
        table.setTautomers(tautomers("CC(C)=O", "CC(O)=C"));
        List<TautomerInfo> second = tautomers("O=C1CCCCC1", "OC1=CCCCC1", "C1CCCC=C1O");
        table.setTautomers(second);
        assertEquals(3, table.getComponentCount());
        assertSame(second.get(0), ((TautomerInfoDisplay) table.getComponent(0)).getValue());
        // The selection is matched by index 2 only. Its needed flag and multiplier must be copied
        // onto the table's third tautomer.
        TautomerInfo selection = new TautomerInfo();
        selection.setIndex(2);
        selection.setNeeded(true);
        selection.setMultiplier(5);
        table.setSelectedTautomers(Arrays.asList(selection));
        assertTrue(second.get(2).isNeeded());
        assertEquals(5, second.get(2).getMultiplier());
    }

    @Test
    void cancelInTheProgressDialogClosesItWithoutHangingTheUi() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // The display gets a fresh sketch panel and null as its second argument.
        TautomerCalculatorDisplay display = new TautomerCalculatorDisplay(new SketchPanel(), null);
        // a calculation still running after the delay: the displayer shows the modal dialog
        Thread displayer = new Thread(display.getDialogDisplayerRunnable());
        displayer.start();
        // Blocks until a dialog containing a progress bar is showing.
        awaitDialogWith(JProgressBar.class);
        CountDownLatch pressed = new CountDownLatch(1);
        // The click runs on the event dispatch thread. The latch counts down only after doClick
        // returns, so a hang inside Cancel makes the await below time out.
        SwingUtilities.invokeLater(() -> {
            display.getCloseButton().doClick();
            pressed.countDown();
        });
        assertTrue(pressed.await(10, TimeUnit.SECONDS), "Cancel does not return");
        // The displayer thread must end within 10 seconds of the cancel, and the display must
        // report itself cancelled.
        displayer.join(10000);
        assertFalse(displayer.isAlive());
        assertTrue(display.isCanceled());
    }
}
