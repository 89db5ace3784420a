package beldetia.struc;

/**
 * Stand-in for the toolkit's molecule graph (outside code): a list of atoms and bonds.
 * SKELETON: signatures only, bodies to be written.
 */
public class MoleculeGraph {

  public int getAtomCount() { throw new UnsupportedOperationException(); }
  public MolAtom getAtom(int i) { throw new UnsupportedOperationException(); }
  public int getBondCount() { throw new UnsupportedOperationException(); }
  public MolBond getBond(int i) { throw new UnsupportedOperationException(); }
  public int indexOf(MolAtom a) { throw new UnsupportedOperationException(); }
  public MolAtom[] getAtomArray() { throw new UnsupportedOperationException(); }
  public MolBond[] getBondArray() { throw new UnsupportedOperationException(); }
  public int[][] getCtab() { throw new UnsupportedOperationException(); }
  public int[][] getCSSR() { throw new UnsupportedOperationException(); }
  public void getGrinv(int[] out) { throw new UnsupportedOperationException(); }
  public void aromatize() { throw new UnsupportedOperationException(); }
  public void aromatize(int method) { throw new UnsupportedOperationException(); }
  public void calcHybridization() { throw new UnsupportedOperationException(); }
  public int getDim() { throw new UnsupportedOperationException(); }
  public void setDim(int dim) { throw new UnsupportedOperationException(); }
  public void removeAtom(MolAtom a) { throw new UnsupportedOperationException(); }
  public double getMass() { throw new UnsupportedOperationException(); }
  public int getFormalCharge() { throw new UnsupportedOperationException(); }
  public boolean isQuery() { throw new UnsupportedOperationException(); }
  public void valenceCheck() { throw new UnsupportedOperationException(); }
  public boolean hasValenceError() { throw new UnsupportedOperationException(); }

  // stand-in internals, used by the other stand-ins
  /** Appends an atom (a Molecule takes it over; a selection only refers to it). */
  public void add(MolAtom a) { throw new UnsupportedOperationException(); }
  /** Appends a bond between two atoms of this graph. */
  public void add(MolBond b) { throw new UnsupportedOperationException(); }
}
