package beldetia.struc;

/**
 * Stand-in for the toolkit's bond (outside code). Identity equals.
 * SKELETON: signatures only, bodies to be written.
 */
public class MolBond {

  public static final int SINGLE = 1;
  public static final int DOUBLE = 2;
  public static final int AROMATIC = 4;

  /** Stand-in internal: a new bond of the given type (1, 2, 3, 4 aromatic, 9 coordinate). */
  public MolBond(MolAtom a1, MolAtom a2, int type) { }

  public int getType() { throw new UnsupportedOperationException(); }
  public MolAtom getAtom1() { throw new UnsupportedOperationException(); }
  public MolAtom getAtom2() { throw new UnsupportedOperationException(); }
  public int calcOrderFromValence() { throw new UnsupportedOperationException(); }

  // stand-in internals
  public void setType(int type) { throw new UnsupportedOperationException(); }
}
