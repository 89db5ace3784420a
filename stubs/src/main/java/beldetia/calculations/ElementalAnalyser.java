package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Stand-in for the toolkit's elemental analysis calculation (outside code): atom counts of a
 * molecule, implicit hydrogens included.
 */
public class ElementalAnalyser {

  private Molecule mol;

  public ElementalAnalyser() {
  }

  public void setMolecule(Molecule mol) {
    this.mol = mol;
  }

  /** All atoms, each implicit hydrogen counted as an atom. */
  public int atomCount() {
    int n = 0;
    for (int i = 0; i < mol.getAtomCount(); i++) {
      n += 1 + mol.getAtom(i).getImplicitHcount();
    }
    return n;
  }

  /** Atoms of the given atomic number; for 1 the implicit hydrogens too. */
  public int atomCount(int atno) {
    int n = 0;
    for (int i = 0; i < mol.getAtomCount(); i++) {
      MolAtom a = mol.getAtom(i);
      if (a.getAtno() == atno) {
        n++;
      }
      if (atno == 1) {
        n += a.getImplicitHcount();
      }
    }
    return n;
  }
}
