package beldetia.struc;

/**
 * Stand-in for the toolkit's bond (outside code). Identity equals and hashCode.
 * Types: 1 single, 2 double, 3 triple, 4 aromatic, 9 coordinate; an aromatic bond keeps its
 * Kekule order (0 while unknown).
 */
public class MolBond {

  public static final int SINGLE = 1;
  public static final int DOUBLE = 2;
  public static final int AROMATIC = 4;
  public static final int COORDINATE = 9;

  private final MolAtom a1, a2;
  private int type;
  /** Kekule order of an aromatic bond, 0 while unknown. */
  int kekule;
  /** A query bond (any, single or double, ...). */
  boolean query;

  /** Stand-in internal: a new bond of the given type (1, 2, 3, 4 aromatic, 9 coordinate). */
  public MolBond(MolAtom a1, MolAtom a2, int type) {
    this.a1 = a1;
    this.a2 = a2;
    this.type = type;
  }

  public int getType() { return type; }
  public MolAtom getAtom1() { return a1; }
  public MolAtom getAtom2() { return a2; }

  /** The bond order: 1 for every aromatic bond, whatever its Kekule order, and for coordinate bonds. */
  public int calcOrderFromValence() {
    return type >= 1 && type <= 3 ? type : 1;
  }

  // stand-in internals
  /** The Kekule order of an aromatic bond (1 if none is known), else the bond order. */
  int kekuleOrder() {
    return type == AROMATIC && kekule > 0 ? kekule : calcOrderFromValence();
  }

  public void setType(int type) {
    if (type == AROMATIC && this.type >= 1 && this.type <= 3) {
      kekule = this.type;
    }
    this.type = type;
  }

  MolAtom getOtherAtom(MolAtom a) {
    return a == a1 ? a2 : a1;
  }
}
