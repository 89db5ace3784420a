package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.Intractable;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Stand-in for the toolkit's molecule graph (outside code): atoms and bonds in lists, with a
 * coordinate dimension. Ring perception, aromaticity, graph invariants and mass are handed to CDK
 * through {@link CDKConverter}.
 */
public class MoleculeGraph {

  final List<MolAtom> atoms = new ArrayList<>();
  final List<MolBond> bonds = new ArrayList<>();
  int dim;

  public int getAtomCount() { return atoms.size(); }

  /** Atom i; throws ArrayIndexOutOfBoundsException out of range. */
  public MolAtom getAtom(int i) {
    if (i < 0 || i >= atoms.size()) {
      throw new ArrayIndexOutOfBoundsException(i);
    }
    return atoms.get(i);
  }

  public int getBondCount() { return bonds.size(); }
  public MolBond getBond(int i) { return bonds.get(i); }
  public int indexOf(MolAtom a) { return atoms.indexOf(a); }
  public MolAtom[] getAtomArray() { return atoms.toArray(new MolAtom[0]); }
  public MolBond[] getBondArray() { return bonds.toArray(new MolBond[0]); }

  /** ctab[i]: the indices of the atoms bonded to atom i (bonds of this graph only). */
  public int[][] getCtab() {
    List<List<Integer>> adj = new ArrayList<>();
    for (int i = 0; i < atoms.size(); i++) {
      adj.add(new ArrayList<>());
    }
    for (MolBond b : bonds) {
      int i1 = indexOf(b.getAtom1()), i2 = indexOf(b.getAtom2());
      if (i1 >= 0 && i2 >= 0) {
        adj.get(i1).add(i2);
        adj.get(i2).add(i1);
      }
    }
    int[][] ctab = new int[atoms.size()][];
    for (int i = 0; i < ctab.length; i++) {
      ctab[i] = adj.get(i).stream().mapToInt(Integer::intValue).toArray();
    }
    return ctab;
  }

  /** The smallest rings (CDK's relevant cycles), each as its atom indices without a repeated closing atom. */
  public int[][] getCSSR() {
    IAtomContainer c = CDKConverter.toCDK(this);
    int[][] paths;
    try {
      paths = Cycles.relevant().find(c).paths();
    } catch (Intractable e) {
      paths = Cycles.sssr(c).paths();
    }
    int[][] rings = new int[paths.length][];
    for (int i = 0; i < paths.length; i++) {
      rings[i] = java.util.Arrays.copyOf(paths[i], paths[i].length - 1);
    }
    return rings;
  }

  /** Graph invariant classes of the atoms of this graph (on its own atoms and bonds), as dense ranks from 0. */
  public void getGrinv(int[] out) {
    IAtomContainer c = CDKConverter.toCDK(this);
    long[] sym = Canon.symmetry(c, GraphUtil.toAdjList(c));
    List<Long> sorted = new ArrayList<>(new TreeSet<Long>(toList(sym)));
    for (int i = 0; i < sym.length && i < out.length; i++) {
      out[i] = sorted.indexOf(sym[i]);
    }
  }

  private static List<Long> toList(long[] v) {
    List<Long> l = new ArrayList<>();
    for (long x : v) {
      l.add(x);
    }
    return l;
  }

  /** Perceives aromaticity (CDK, Daylight model) and sets aromatic bonds to type 4, keeping their Kekule order. */
  public void aromatize() {
    IAtomContainer c = CDKConverter.toCDK(this);
    for (IAtom a : c.atoms()) {
      a.setIsAromatic(false);
    }
    for (IBond b : c.bonds()) {
      b.setIsAromatic(false);
    }
    try {
      new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(c);
    } catch (CDKException e) {
      return;
    }
    for (MolBond b : bonds) {
      int i1 = indexOf(b.getAtom1()), i2 = indexOf(b.getAtom2());
      if (i1 < 0 || i2 < 0) {
        continue;
      }
      IBond ib = c.getBond(c.getAtom(i1), c.getAtom(i2));
      int order = ib.getOrder() == null || ib.getOrder() == IBond.Order.UNSET ? 0 : ib.getOrder().numeric();
      if (ib.isAromatic()) {
        b.setType(MolBond.AROMATIC);
        if (order > 0) {
          b.kekule = order;
        }
      } else if (b.getType() == MolBond.AROMATIC && order > 0) {
        b.setType(order);
      }
    }
  }

  /** The same as {@link #aromatize()}: the stand-in has one aromaticity model. */
  public void aromatize(int method) {
    aromatize();
  }

  /** From the pi bonds: a triple bond or two double bonds 2 (sp), a double or aromatic bond 3 (sp2),
   * otherwise 4 (sp3); hydrogen 1. */
  public void calcHybridization() {
    for (MolAtom a : atoms) {
      int doubles = 0, triples = 0, aromatic = 0;
      for (MolBond b : a.bonds) {
        switch (b.getType()) {
          case MolBond.DOUBLE: doubles++; break;
          case 3: triples++; break;
          case MolBond.AROMATIC: aromatic++; break;
          default: break;
        }
      }
      if (a.atno == 1) {
        a.hybridization = 1;
      } else if (triples > 0 || doubles > 1) {
        a.hybridization = 2;
      } else if (doubles > 0 || aromatic > 0) {
        a.hybridization = 3;
      } else {
        a.hybridization = 4;
      }
    }
  }

  public int getDim() { return dim; }
  public void setDim(int dim) { this.dim = dim; }

  /** Removes the atom and its bonds; a removed H raises the implicit H count of its neighbours. */
  public void removeAtom(MolAtom a) {
    for (MolBond b : new ArrayList<>(a.bonds)) {
      MolAtom other = b.getOtherAtom(a);
      other.bonds.remove(b);
      if (a.atno == 1 && b.getType() != MolBond.COORDINATE) {
        other.implicitH++;
      }
      bonds.remove(b);
    }
    a.bonds.clear();
    atoms.remove(a);
  }

  /** Molecular mass (average atomic masses, implicit H included). */
  public double getMass() {
    IAtomContainer c = CDKConverter.toCDK(this);
    for (int i = c.getAtomCount() - 1; i >= 0; i--) {
      if (c.getAtom(i) instanceof IPseudoAtom) {
        c.removeAtom(i);
      }
    }
    return AtomContainerManipulator.getMass(c);
  }

  public int getFormalCharge() {
    int q = 0;
    for (MolAtom a : atoms) {
      q += a.charge;
    }
    return q;
  }

  /** Query atoms or query bonds present. */
  public boolean isQuery() {
    for (MolAtom a : atoms) {
      if (a.query) {
        return true;
      }
    }
    for (MolBond b : bonds) {
      if (b.query) {
        return true;
      }
    }
    return false;
  }

  /** Flags the atoms whose valence is not allowed for their element and charge (aromatic bonds
   * count as single or double). */
  public void valenceCheck() {
    for (MolAtom a : atoms) {
      int v = a.implicitH, arom = 0;
      for (MolBond b : a.bonds) {
        if (b.getType() == MolBond.AROMATIC) {
          arom++;
        } else if (b.getType() != MolBond.COORDINATE) {
          v += b.calcOrderFromValence();
        }
      }
      boolean ok = PeriodicSystem.isValenceAllowed(a.atno, a.charge, v + arom);
      if (!ok && arom > 1) {
        ok = PeriodicSystem.isValenceAllowed(a.atno, a.charge, v + arom + 1);
      }
      a.valenceError = !ok;
    }
  }

  public boolean hasValenceError() {
    for (MolAtom a : atoms) {
      if (a.valenceError) {
        return true;
      }
    }
    return false;
  }

  // stand-in internals, used by the other stand-ins
  /** Appends an atom (a Molecule takes it over; a selection only refers to it). */
  public void add(MolAtom a) {
    atoms.add(a);
  }

  /** Appends a bond between two atoms of this graph. */
  public void add(MolBond b) {
    bonds.add(b);
  }
}
