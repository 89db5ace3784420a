package beldetia.marvin.sketch.swing;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Stand-in for the sketcher's drawing panel (outside code): a plain panel that holds the molecule
 * being drawn and shows it as a SMILES label. It does not edit the molecule.
 */
public class SketchPanel extends JPanel {

  private Molecule mol = new Molecule();
  private final JLabel view = new JLabel("", SwingConstants.CENTER);

  public SketchPanel() {
    super(new BorderLayout());
    add(view, BorderLayout.CENTER);
  }

  /** The molecule being drawn: the live object, not a copy. */
  public Molecule getMol() {
    return mol;
  }

  /** Puts a molecule into the panel (what the sketcher does when a file is opened). */
  public void setMol(Molecule mol) {
    this.mol = mol;
    String text;
    try {
      text = MolExporter.exportToFormat(mol, "smiles").trim();
    } catch (IOException | RuntimeException e) {
      text = mol.getAtomCount() + " atoms";
    }
    view.setText(text);
  }
}
