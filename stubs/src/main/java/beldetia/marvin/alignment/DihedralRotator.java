package beldetia.marvin.alignment;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for the toolkit's dihedral rotation helper (outside code): turns one side of a bond
 * about the bond axis, changing the coordinates of the molecule in place.
 */
public class DihedralRotator {

  private final Molecule mol;

  public DihedralRotator(Molecule mol) {
    this.mol = mol;
  }

  /**
   * Adds {@code rad} to the dihedral a-b-c-d by turning c and every atom on its side of the b-c
   * bond about the b-c axis. Nothing moves when b and c are in one ring.
   */
  public void rotateBy(double rad, int a, int b, int c, int d) {
    MolAtom ab = mol.getAtom(b), ac = mol.getAtom(c);
    // the side beyond c: all atoms reached from c without passing b
    Map<MolAtom, Boolean> side = new IdentityHashMap<>();
    Deque<MolAtom> queue = new ArrayDeque<>();
    side.put(ac, Boolean.TRUE);
    queue.add(ac);
    while (!queue.isEmpty()) {
      MolAtom x = queue.poll();
      for (MolAtom y : x.getLigands()) {
        if (y == ab) {
          if (x != ac) {
            return;
          }
        } else if (side.put(y, Boolean.TRUE) == null) {
          queue.add(y);
        }
      }
    }
    double ox = ab.getX(), oy = ab.getY(), oz = ab.getZ();
    double kx = ac.getX() - ox, ky = ac.getY() - oy, kz = ac.getZ() - oz;
    double len = Math.sqrt(kx * kx + ky * ky + kz * kz);
    kx /= len;
    ky /= len;
    kz /= len;
    // Rodrigues' rotation about the b->c axis: the dihedral grows by rad
    double cos = Math.cos(rad), sin = Math.sin(rad);
    for (MolAtom x : side.keySet()) {
      double vx = x.getX() - ox, vy = x.getY() - oy, vz = x.getZ() - oz;
      double kv = kx * vx + ky * vy + kz * vz;
      double cx = ky * vz - kz * vy, cy = kz * vx - kx * vz, cz = kx * vy - ky * vx;
      x.setXYZ(ox + vx * cos + cx * sin + kx * kv * (1 - cos),
          oy + vy * cos + cy * sin + ky * kv * (1 - cos),
          oz + vz * cos + cz * sin + kz * kv * (1 - cos));
    }
  }
}
