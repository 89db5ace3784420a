package beldetia.marvin.sketch.swing;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.dipole.DipoleCalculationAction;
import beldetia.calculations.ui.nmr.NMRPrediction;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.actions.SketchPanelAware;
import beldetia.struc.Molecule;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the sketcher program that hosts the plug-ins (outside code), its part only: loads a
 * molecule file or a SMILES string into a {@link SketchPanel}, shows it in a frame and offers the
 * plug-ins in a Tools menu, calling them as the sketcher does: the NMR prediction of 13C and 1H
 * ({@code NMRPrediction}) and the dipole moment action.
 * <p>
 * Usage: {@code SketchHost <molecule file or SMILES>}
 */
public class SketchHost {

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("Usage: SketchHost <molecule file or SMILES>");
      System.exit(1);
    }
    Molecule mol;
    if (new File(args[0]).isFile()) {
      try (InputStream in = new FileInputStream(args[0])) {
        mol = new MolImporter(in).read();
      }
    } else {
      mol = MolImporter.importMol(args[0]);
    }
    SwingUtilities.invokeLater(() -> show(mol));
  }

  private static void show(Molecule mol) {
    SketchPanel panel = new SketchPanel();
    panel.setMol(mol);
    JMenu tools = new JMenu("Tools");
    tools.add(nmr(panel, "13C NMR Prediction", NMRSpectrum.Nucleus.C13));
    tools.add(nmr(panel, "1H NMR Prediction", NMRSpectrum.Nucleus.H1));
    // plug-in actions are created without arguments and then given the panel
    Action dipole = new DipoleCalculationAction();
    ((SketchPanelAware) dipole).setSketchPanel(panel);
    tools.add(dipole);
    JMenuBar bar = new JMenuBar();
    bar.add(tools);
    JFrame frame = new JFrame("Sketch");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setJMenuBar(bar);
    frame.add(panel);
    frame.setSize(480, 320);
    frame.setVisible(true);
  }

  /** The NMR plug-in of one nucleus: made on first use, then given the current molecule each time. */
  private static Action nmr(SketchPanel panel, String name, NMRSpectrum.Nucleus nucleus) {
    return new AbstractAction(name) {
      private NMRPrediction prediction;

      @Override
      public void actionPerformed(ActionEvent e) {
        if (prediction == null) {
          prediction = new NMRPrediction(panel, nucleus);
        }
        prediction.updateMolecule();
      }
    };
  }
}
