package beldetia.struc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.openscience.cdk.config.Elements;

/**
 * Stand-in for the toolkit's atom (outside code): element, isotope, charge, implicit H count,
 * coordinates, bonds and a property map. Identity equals and hashCode.
 * Atomic number 0 is a pseudo atom (or, with a query label, a query atom); 134 is an R-group atom.
 */
public class MolAtom {

  /** Atomic number of an R-group atom. */
  public static final int RGROUP = 134;

  int atno;
  int massno;
  int charge;
  int implicitH;
  double x, y, z;
  /** Label of a pseudo, query or R-group atom (R-group: its number as text). */
  String label;
  boolean query;
  int hybridization;
  boolean valenceError;
  final List<MolBond> bonds = new ArrayList<>();
  private final Map<String, Object> props = new LinkedHashMap<>();

  /** Stand-in internal: a new atom of the given atomic number, not yet in a molecule. */
  public MolAtom(int atno) {
    this.atno = atno;
  }

  public int getAtno() { return atno; }
  public void setMassno(int massno) { this.massno = massno; }
  public int getBondCount() { return bonds.size(); }
  public MolBond getBond(int i) { return bonds.get(i); }
  public MolAtom getLigand(int i) { return bonds.get(i).getOtherAtom(this); }

  public MolAtom[] getLigands() {
    MolAtom[] l = new MolAtom[bonds.size()];
    for (int i = 0; i < l.length; i++) {
      l[i] = getLigand(i);
    }
    return l;
  }

  public MolBond getBondTo(MolAtom other) {
    for (MolBond b : bonds) {
      if (b.getOtherAtom(this) == other) {
        return b;
      }
    }
    return null;
  }

  /** Number of bonded explicit H atoms. */
  public int getExplicitHcount() {
    int n = 0;
    for (MolBond b : bonds) {
      if (b.getOtherAtom(this).atno == 1) {
        n++;
      }
    }
    return n;
  }

  public int getImplicitHcount() { return implicitH; }

  /** 2 = sp, 3 = sp2, 4 = sp3 (1 for H), as set by {@link MoleculeGraph#calcHybridization()}. */
  public int getHybridizationState() { return hybridization; }

  public boolean hasAromaticBond() {
    for (MolBond b : bonds) {
      if (b.getType() == MolBond.AROMATIC) {
        return true;
      }
    }
    return false;
  }

  /** Sum of the bond orders (Kekule order for aromatic bonds, coordinate bonds not counted)
   * plus the implicit H count. */
  public int getValence() {
    int v = implicitH;
    for (MolBond b : bonds) {
      if (b.getType() != MolBond.COORDINATE) {
        v += b.kekuleOrder();
      }
    }
    return v;
  }

  /** Period of the element, 0 for unknown atomic numbers. */
  public static int getRow(int atno) {
    Elements e = Elements.ofNumber(atno);
    return e == Elements.Unknown ? 0 : e.period();
  }

  /** Pauling electronegativity times 10, 0 where none is known. */
  public static double electronegOf(int atno) {
    Double en = Elements.ofNumber(atno).electronegativity();
    return en == null ? 0 : en * 10;
  }

  public Object getProperty(String key) { return props.get(key); }
  public void putProperty(String key, Object value) { props.put(key, value); }
  public void removeProperty(String key) { props.remove(key); }
  public void clearProperties() { props.clear(); }

  public String getSymbol() {
    if (atno == 0) {
      return label == null ? "*" : label;
    }
    if (atno == RGROUP) {
      return "R";
    }
    return Elements.ofNumber(atno).symbol();
  }

  public int getCharge() { return charge; }

  /** A pseudo atom: atomic number 0 and no query meaning. */
  public boolean isPseudo() { return atno == 0 && !query; }

  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }

  // stand-in internals, used by the other stand-ins
  public int getMassno() { return massno; }
  public void setCharge(int charge) { this.charge = charge; }
  public void setImplicitHcount(int count) { this.implicitH = count; }
  public void setXYZ(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** A copy without bonds, with the same properties. */
  MolAtom copy() {
    MolAtom a = new MolAtom(atno);
    a.massno = massno;
    a.charge = charge;
    a.implicitH = implicitH;
    a.x = x;
    a.y = y;
    a.z = z;
    a.label = label;
    a.query = query;
    a.hybridization = hybridization;
    a.valenceError = valenceError;
    a.props.putAll(props);
    return a;
  }
}
