package beldetia.calculations.hydrogenize;

import beldetia.struc.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.layout.HydrogenPlacer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the toolkit's hydrogen conversion (outside code): implicit hydrogens to explicit H
 * atoms and back. New H atoms are appended after all other atoms, the atoms taken in index order,
 * so existing indices stay and the order is the same each time. When the molecule has 2D or 3D
 * coordinates the new atoms get positions: in 2D by CDK's HydrogenPlacer, in 3D along the ideal
 * directions of the parent's geometry (tetrahedral, trigonal or linear, from its bond types).
 */
public class Hydrogenize {

  /** Makes every implicit hydrogen an explicit H atom. */
  public static void convertImplicitHToExplicit(Molecule mol) {
    convertImplicitHToExplicit(mol, mol.getAtomArray());
  }

  /** Makes the implicit hydrogens of the given atoms explicit H atoms. */
  public static void convertImplicitHToExplicit(Molecule mol, MolAtom[] atoms) {
    MolAtom[] sorted = atoms.clone();
    Arrays.sort(sorted, Comparator.comparingInt(mol::indexOf));
    int first = mol.getAtomCount();
    List<MolAtom> parents = new ArrayList<>();
    for (MolAtom a : sorted) {
      int h = a.getImplicitHcount();
      for (int i = 0; i < h; i++) {
        MolAtom ha = new MolAtom(1);
        mol.add(ha);
        mol.add(new MolBond(a, ha, MolBond.SINGLE));
      }
      if (h > 0) {
        a.setImplicitHcount(0);
        parents.add(a);
      }
    }
    if (parents.isEmpty()) {
      return;
    }
    if (mol.getDim() == 2) {
      place2D(mol, parents, first);
    } else if (mol.getDim() == 3) {
      for (MolAtom p : parents) {
        place3D(mol, p, first);
      }
    }
  }

  /** Same as {@link #convertImplicitHToExplicit(Molecule)}. */
  public static void addHAtoms(Molecule mol) {
    convertImplicitHToExplicit(mol);
  }

  /**
   * Removes the plain explicit H atoms (no isotope, no charge, one single bond to a heavy atom)
   * and adds them to their parent's implicit hydrogen count.
   */
  public static void convertExplicitHToImplicit(Molecule mol) {
    for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
      MolAtom h = mol.getAtom(i);
      if (h.getAtno() != 1 || h.getMassno() > 1 || h.getCharge() != 0 || h.getBondCount() != 1
          || h.getBond(0).getType() != MolBond.SINGLE || h.getLigand(0).getAtno() == 1) {
        continue;
      }
      MolAtom parent = h.getLigand(0);
      int count = parent.getImplicitHcount();
      mol.removeAtom(h);
      parent.setImplicitHcount(count + 1);
    }
  }

  private static void place2D(Molecule mol, List<MolAtom> parents, int first) {
    IAtomContainer c = CDKConverter.toCDK(mol);
    for (int i = first; i < c.getAtomCount(); i++) {
      c.getAtom(i).setPoint2d(null);
    }
    // the new bonds as long as the others (mean length of the bonds drawn so far)
    double sum = 0;
    int n = 0;
    for (MolBond b : mol.getBondArray()) {
      if (mol.indexOf(b.getAtom1()) < first && mol.indexOf(b.getAtom2()) < first) {
        sum += Math.hypot(b.getAtom1().getX() - b.getAtom2().getX(), b.getAtom1().getY() - b.getAtom2().getY());
        n++;
      }
    }
    double length = n > 0 && sum > 0 ? sum / n : 1.5;
    HydrogenPlacer placer = new HydrogenPlacer();
    for (MolAtom p : parents) {
      placer.placeHydrogens2D(c, c.getAtom(mol.indexOf(p)), length);
    }
    for (int i = first; i < c.getAtomCount(); i++) {
      IAtom a = c.getAtom(i);
      if (a.getPoint2d() != null) {
        mol.getAtom(i).setXYZ(a.getPoint2d().x, a.getPoint2d().y, 0);
      }
    }
  }

  // places the new H atoms (index >= first) of parent p from its other neighbours
  private static void place3D(Molecule mol, MolAtom p, int first) {
    List<double[]> placed = new ArrayList<>();
    List<MolAtom> fresh = new ArrayList<>();
    MolAtom other = null;
    for (MolAtom l : p.getLigands()) {
      if (mol.indexOf(l) >= first) {
        fresh.add(l);
      } else {
        placed.add(unit(sub(xyz(l), xyz(p))));
        other = l;
      }
    }
    int hyb = 3;
    int doubles = 0;
    for (int i = 0; i < p.getBondCount(); i++) {
      int t = p.getBond(i).getType();
      if (t == 3 || (t == MolBond.DOUBLE && ++doubles > 1)) {
        hyb = 1;
      } else if ((t == MolBond.DOUBLE || t == MolBond.AROMATIC) && hyb == 3) {
        hyb = 2;
      }
    }
    double[][] dirs = directions(hyb, placed, placed.size() == 1 ? reference(mol, p, other, first) : null);
    double len = hLength(p.getAtno());
    double[] o = xyz(p);
    for (int i = 0; i < fresh.size(); i++) {
      double[] d = dirs[i % dirs.length];
      fresh.get(i).setXYZ(o[0] + len * d[0], o[1] + len * d[1], o[2] + len * d[2]);
    }
  }

  // unit directions for the new atoms, given the unit vectors to the placed neighbours
  private static double[][] directions(int hyb, List<double[]> u, double[] ref) {
    double tet = Math.toRadians(109.47);
    if (u.isEmpty()) {
      if (hyb == 1) {
        return new double[][] {{1, 0, 0}, {-1, 0, 0}};
      }
      if (hyb == 2) {
        return new double[][] {{1, 0, 0}, {-0.5, Math.sqrt(0.75), 0}, {-0.5, -Math.sqrt(0.75), 0}};
      }
      double s = 1 / Math.sqrt(3);
      return new double[][] {{s, s, s}, {s, -s, -s}, {-s, s, -s}, {-s, -s, s}};
    }
    double[] sum = new double[3];
    for (double[] v : u) {
      sum = add(sum, v, 1);
    }
    if (u.size() == 1) {
      double[] a = u.get(0);
      if (hyb == 1) {
        return new double[][] {scale(a, -1)};
      }
      double[] pp = perpendicular(a, ref);
      double[] q = cross(a, pp);
      if (hyb == 2) {
        double t = Math.toRadians(120);
        return new double[][] {add(scale(a, Math.cos(t)), pp, Math.sin(t)), add(scale(a, Math.cos(t)), pp, -Math.sin(t))};
      }
      double[][] r = new double[3][];
      for (int k = 0; k < 3; k++) {
        // the first one anti to the reference neighbour, the others at +-120 degrees
        double phi = Math.toRadians(180 + 120 * k);
        double[] side = add(scale(pp, Math.cos(phi)), q, Math.sin(phi));
        r[k] = add(scale(a, Math.cos(tet)), side, Math.sin(tet));
      }
      return r;
    }
    double[] back = scale(sum, -1);
    if (u.size() == 2 && hyb == 3) {
      double[] b = unit(norm(back) < 1e-6 ? perpendicular(u.get(0), null) : back);
      double[] n = unit(norm(cross(u.get(0), u.get(1))) < 1e-6 ? perpendicular(b, null) : cross(u.get(0), u.get(1)));
      double h = tet / 2;
      return new double[][] {add(scale(b, Math.cos(h)), n, Math.sin(h)), add(scale(b, Math.cos(h)), n, -Math.sin(h))};
    }
    if (norm(back) < 1e-6) {
      double[] n = u.size() > 1 ? cross(u.get(0), u.get(1)) : new double[3];
      return new double[][] {unit(norm(n) < 1e-6 ? perpendicular(u.get(0), null) : n)};
    }
    return new double[][] {unit(back)};
  }

  // a point that fixes the turn of the new atoms about the single placed bond: a further
  // neighbour of that neighbour, so the new atoms stand staggered (sp3) or in plane (sp2)
  private static double[] reference(Molecule mol, MolAtom p, MolAtom other, int first) {
    for (MolAtom l : other.getLigands()) {
      if (l != p && mol.indexOf(l) < first) {
        return sub(xyz(l), xyz(other));
      }
    }
    return null;
  }

  // unit vector perpendicular to a, in the direction of ref where it has a perpendicular part
  private static double[] perpendicular(double[] a, double[] ref) {
    if (ref != null) {
      double[] p = add(ref, a, -dot(ref, a));
      if (norm(p) > 1e-6) {
        return unit(p);
      }
    }
    double[] p = cross(a, Math.abs(a[0]) < 0.9 ? new double[] {1, 0, 0} : new double[] {0, 1, 0});
    return unit(p);
  }

  private static double hLength(int atno) {
    switch (atno) {
      case 5: return 1.19;
      case 6: return 1.09;
      case 7: return 1.01;
      case 8: return 0.96;
      case 14: return 1.48;
      case 15: return 1.42;
      case 16: return 1.34;
      default: return 1.1;
    }
  }

  private static double[] xyz(MolAtom a) {
    return new double[] {a.getX(), a.getY(), a.getZ()};
  }

  private static double[] sub(double[] a, double[] b) {
    return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
  }

  private static double[] add(double[] a, double[] b, double f) {
    return new double[] {a[0] + f * b[0], a[1] + f * b[1], a[2] + f * b[2]};
  }

  private static double[] scale(double[] a, double f) {
    return new double[] {a[0] * f, a[1] * f, a[2] * f};
  }

  private static double dot(double[] a, double[] b) {
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
  }

  private static double norm(double[] a) {
    return Math.sqrt(dot(a, a));
  }

  private static double[] unit(double[] a) {
    double n = norm(a);
    return n < 1e-12 ? new double[] {1, 0, 0} : scale(a, 1 / n);
  }

  private static double[] cross(double[] a, double[] b) {
    return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
  }
}
