package beldetia.calculations.ui.dipole;

import static beldetia.calculations.ui.nmr.Components.closeOptionDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dipole moment action as the sketcher runs it, read from its dialog. Runs under a display
 * (Xvfb).
 */
class DipolePredictionTest {

  /** Triggers the action on the sketch's molecule and reads the moment (D) its dialog shows. */
  private static double shown(DipoleCalculationAction action, SketchPanel panel, String smiles) throws Exception {
    panel.setMol(MolImporter.importMol(smiles));
    SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null)));
    String message = (String) closeOptionDialog().getMessage();
    return new DecimalFormat().parse(message.substring("Dipole moment: ".length())).doubleValue();
  }

  @Test
  void polarMoleculeHasADipoleSymmetricOneNone() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
    DipoleCalculationAction action = new DipoleCalculationAction();
    SketchPanel panel = new SketchPanel();
    action.setSketchPanel(panel);
    // chloromethane: 1.87 D measured; Gasteiger-Marsili charges give about 1.8 D
    double polar = shown(action, panel, "CCl");
    assertTrue(polar >= 1.5 && polar <= 2.2, "chloromethane " + polar);
    // the sketch's molecule keeps its atoms: hydrogens and 3D coordinates go to a copy
    assertEquals(2, panel.getMol().getAtomCount());
    // carbon tetrachloride: the four bond dipoles cancel
    assertEquals(0, shown(action, panel, "ClC(Cl)(Cl)Cl"), 0.2);
  }
}
