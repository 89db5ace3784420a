package beldetia.marvin.sketch.swing;

import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Stand-in for the sketcher's drawing panel (outside code): a plain panel that holds the molecule
 * being drawn and shows it through the molecule view stand-in. It does not edit the molecule.
 */
public class SketchPanel extends JPanel {

  private Molecule mol = new Molecule();
  private final MoleculeViewComponent view = new MoleculeViewComponent();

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
    view.setMolecule(mol);
  }
}
