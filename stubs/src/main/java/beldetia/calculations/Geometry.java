package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for the toolkit's geometry calculation (outside code): bond angle and signed dihedral
 * from the atom coordinates, and a conformational energy.
 * <p>
 * The energy is NOT the Dreiding force field: no served package has it. It is a plain stand-in in
 * kcal/mol with only two Dreiding-style terms, enough to rank conformers of one molecule:
 * torsions about every bond, {@code V/2 [1 - cos(n (phi - phi0))]} with V shared by the torsions
 * of the bond (sp3-sp3: V 2, n 3, phi0 180; sp2-sp3: V 1, n 6, phi0 0; sp2-sp2 single: V 5;
 * aromatic: V 25; double: V 45, all three n 2, phi0 180; sp: none), and a 12-6 Lennard-Jones van
 * der Waals term between all atoms three or more bonds apart. Bond stretching, angle bending and
 * electrostatics are left out: they change little when a molecule turns about a single bond.
 */
public class Geometry {

  private Molecule mol;
  private double energy;
  // topology cache: reused while the molecule and its atom and bond counts stay the same
  private Molecule topoMol;
  private int topoAtoms = -1, topoBonds = -1;
  private int[][] neighbours;
  private int[][] bondAtoms;
  private int[] bondTypes;
  private int[] hybrid;
  private boolean[][] near;

  public Geometry() {
  }

  public void setMolecule(Molecule mol) {
    this.mol = mol;
  }

  /** Bond angle i-j-k at atom j, in degrees. */
  public double angle(int i, int j, int k) {
    double[] u = sub(point(i), point(j)), v = sub(point(k), point(j));
    double c = dot(u, v) / Math.sqrt(dot(u, u) * dot(v, v));
    return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c))));
  }

  /** Signed dihedral i-j-k-l in degrees, in (-180, 180]: positive when i turns clockwise onto l
   * looking from j to k. */
  public double dihedral(int i, int j, int k, int l) {
    return dihedral(point(i), point(j), point(k), point(l));
  }

  /** Computes the conformational energy of the current coordinates (see the class comment). */
  public void calculateDreidingEnergy() {
    topology();
    int n = neighbours.length;
    double[][] p = new double[n][];
    int[] atno = new int[n];
    for (int i = 0; i < n; i++) {
      p[i] = point(i);
      atno[i] = mol.getAtom(i).getAtno();
    }
    double e = 0;
    for (int b = 0; b < bondAtoms.length; b++) {
      int j = bondAtoms[b][0], k = bondAtoms[b][1];
      int torsions = (neighbours[j].length - 1) * (neighbours[k].length - 1);
      if (torsions <= 0) {
        continue;
      }
      double[] t = torsionTerm(bondTypes[b], hybrid[j], hybrid[k]);
      if (t == null) {
        continue;
      }
      double v = t[0] / torsions;
      for (int i : neighbours[j]) {
        for (int l : neighbours[k]) {
          if (i == k || l == j || i == l) {
            continue;
          }
          double phi = Math.toRadians(dihedral(p[i], p[j], p[k], p[l]));
          e += v / 2 * (1 - Math.cos(t[1] * (phi - Math.toRadians(t[2]))));
        }
      }
    }
    for (int i = 0; i < n; i++) {
      double[] pi = vdw(atno[i]);
      for (int j = i + 1; j < n; j++) {
        if (near[i][j]) {
          continue;
        }
        double[] pj = vdw(atno[j]);
        double r0 = Math.sqrt(pi[0] * pj[0]), d0 = Math.sqrt(pi[1] * pj[1]);
        double dx = p[i][0] - p[j][0], dy = p[i][1] - p[j][1], dz = p[i][2] - p[j][2];
        double r = Math.max(Math.sqrt(dx * dx + dy * dy + dz * dz), 0.5);
        double s6 = Math.pow(r0 / r, 6);
        e += d0 * (s6 * s6 - 2 * s6);
      }
    }
    energy = e;
  }

  /** The energy from the last {@link #calculateDreidingEnergy()}, in kcal/mol. */
  public double dreidingEnergy() {
    return energy;
  }

  // V, n, phi0 (degrees) of a torsion about a bond, or null for none
  private static double[] torsionTerm(int type, int hj, int hk) {
    if (hj == 1 || hk == 1 || type == 3) {
      return null;
    }
    if (type == MolBond.DOUBLE) {
      return new double[] {45, 2, 180};
    }
    if (type == MolBond.AROMATIC) {
      return new double[] {25, 2, 180};
    }
    if (hj == 3 && hk == 3) {
      return new double[] {2, 3, 180};
    }
    if (hj == 2 && hk == 2) {
      return new double[] {5, 2, 180};
    }
    return new double[] {1, 6, 0};
  }

  // Lennard-Jones R0 (Angstrom) and D0 (kcal/mol) per element, Dreiding-style values
  private static double[] vdw(int atno) {
    switch (atno) {
      case 1: return new double[] {3.195, 0.0152};
      case 5: return new double[] {4.02, 0.095};
      case 6: return new double[] {3.898, 0.0951};
      case 7: return new double[] {3.662, 0.0774};
      case 8: return new double[] {3.405, 0.0957};
      case 9: return new double[] {3.472, 0.0725};
      case 14: return new double[] {4.27, 0.31};
      case 15: return new double[] {4.15, 0.32};
      case 16: return new double[] {4.03, 0.344};
      case 17: return new double[] {3.95, 0.283};
      case 35: return new double[] {3.95, 0.37};
      case 53: return new double[] {4.15, 0.51};
      default: return new double[] {4.0, 0.1};
    }
  }

  private void topology() {
    if (topoMol == mol && topoAtoms == mol.getAtomCount() && topoBonds == mol.getBondCount()) {
      return;
    }
    int n = mol.getAtomCount();
    Map<MolAtom, Integer> index = new IdentityHashMap<>();
    for (int i = 0; i < n; i++) {
      index.put(mol.getAtom(i), i);
    }
    MolBond[] bonds = mol.getBondArray();
    bondAtoms = new int[bonds.length][];
    bondTypes = new int[bonds.length];
    int[] degree = new int[n];
    int[] doubles = new int[n];
    hybrid = new int[n];
    Arrays.fill(hybrid, 3);
    for (int b = 0; b < bonds.length; b++) {
      bondAtoms[b] = new int[] {index.get(bonds[b].getAtom1()), index.get(bonds[b].getAtom2())};
      bondTypes[b] = bonds[b].getType();
      for (int a : bondAtoms[b]) {
        degree[a]++;
        // 1 sp (a triple or two double bonds), 2 sp2 (a double or aromatic bond), 3 sp3
        if (bondTypes[b] == 3 || (bondTypes[b] == MolBond.DOUBLE && ++doubles[a] > 1)) {
          hybrid[a] = 1;
        } else if ((bondTypes[b] == MolBond.DOUBLE || bondTypes[b] == MolBond.AROMATIC) && hybrid[a] == 3) {
          hybrid[a] = 2;
        }
      }
    }
    neighbours = new int[n][];
    for (int i = 0; i < n; i++) {
      neighbours[i] = new int[degree[i]];
      degree[i] = 0;
    }
    for (int[] ba : bondAtoms) {
      neighbours[ba[0]][degree[ba[0]]++] = ba[1];
      neighbours[ba[1]][degree[ba[1]]++] = ba[0];
    }
    // 1-2 and 1-3 pairs have no van der Waals term
    near = new boolean[n][n];
    for (int i = 0; i < n; i++) {
      for (int j : neighbours[i]) {
        near[i][j] = true;
        for (int k : neighbours[j]) {
          near[i][k] = true;
        }
      }
    }
    topoMol = mol;
    topoAtoms = n;
    topoBonds = mol.getBondCount();
  }

  private static double dihedral(double[] pi, double[] pj, double[] pk, double[] pl) {
    double[] b1 = sub(pj, pi), b2 = sub(pk, pj), b3 = sub(pl, pk);
    double[] n1 = cross(b1, b2), n2 = cross(b2, b3);
    return Math.toDegrees(Math.atan2(Math.sqrt(dot(b2, b2)) * dot(b1, n2), dot(n1, n2)));
  }

  private double[] point(int i) {
    MolAtom a = mol.getAtom(i);
    return new double[] {a.getX(), a.getY(), a.getZ()};
  }

  private static double[] sub(double[] b, double[] a) {
    return new double[] {b[0] - a[0], b[1] - a[1], b[2] - a[2]};
  }

  private static double dot(double[] a, double[] b) {
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
  }

  private static double[] cross(double[] a, double[] b) {
    return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
  }
}
