package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.CDKConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Stand-in for the toolkit's coordinate cleaner (outside code). 2D coordinates come from CDK's
 * structure diagram generator, 3D coordinates from CDK's 3D model builder (templates and the MM2
 * force field), run per connected part with the implicit hydrogens made explicit for the build,
 * so every explicit H gets its place. CDK places a ring system from the first of its ring
 * templates that matches, and these are poorly shaped (benzene with bonds of 1.3 to 1.9 Angstrom,
 * not planar), so the rings are then relaxed (relaxRings). Only coordinates and the dimension
 * change: atom order, bond types and atom properties stay. The options string is not read.
 */
public class Cleaner {

  /** Cleans in {@code dim} (2 or 3) without a progress monitor. */
  public static boolean clean(Molecule mol, int dim, String opts) {
    return clean(mol, dim, opts, null);
  }

  /**
   * Gives the molecule coordinates in {@code dim} (2 or 3), in place, and sets its dimension.
   * Returns false, leaving the molecule as it was, when they cannot be built or the monitor is
   * cancelled.
   */
  public static boolean clean(Molecule mol, int dim, String opts, MProgressMonitor monitor) {
    if (dim == 2) {
      IAtomContainer c = CDKConverter.toCDK(mol);
      try {
        new StructureDiagramGenerator().generateCoordinates(c);
      } catch (CDKException | RuntimeException e) {
        return false;
      }
      for (int i = 0; i < mol.getAtomCount(); i++) {
        IAtom a = c.getAtom(i);
        mol.getAtom(i).setXYZ(a.getPoint2d().x, a.getPoint2d().y, 0);
      }
      mol.setDim(2);
      return true;
    }
    if (dim != 3) {
      return false;
    }
    double[][] xyz = build3D(mol, monitor);
    if (xyz == null) {
      return false;
    }
    for (int i = 0; i < mol.getAtomCount(); i++) {
      mol.getAtom(i).setXYZ(xyz[i][0], xyz[i][1], xyz[i][2]);
    }
    mol.setDim(3);
    return true;
  }

  // 3D coordinates of every atom, the parts side by side along x, or null
  private static double[][] build3D(Molecule mol, MProgressMonitor monitor) {
    IAtomContainer c = CDKConverter.toCDK(mol);
    int n = c.getAtomCount();
    List<List<Integer>> parts = parts(c);
    double[][] xyz = new double[n][];
    double offset = 0;
    for (int k = 0; k < parts.size(); k++) {
      if (cancelled(monitor)) {
        return null;
      }
      List<Integer> part = parts.get(k);
      double[][] p = heavyAtoms(c, part) <= 1 ? star(c, part) : buildPart(c, part, monitor);
      if (p == null) {
        return null;
      }
      double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
      for (double[] q : p) {
        min = Math.min(min, q[0]);
        max = Math.max(max, q[0]);
      }
      for (int i = 0; i < part.size(); i++) {
        xyz[part.get(i)] = new double[] {p[i][0] - min + offset, p[i][1], p[i][2]};
      }
      offset += max - min + 5;
      if (monitor != null) {
        monitor.setProgressValue(100 * (k + 1) / parts.size());
      }
    }
    return xyz;
  }

  // builds one connected part in a container of its own; the builder runs in a thread of its
  // own so that the monitor can be polled for a cancel meanwhile
  private static double[][] buildPart(IAtomContainer c, List<Integer> part, MProgressMonitor monitor) {
    boolean[] inPart = new boolean[c.getAtomCount()];
    for (int i : part) {
      inPart[i] = true;
    }
    IAtomContainer m;
    try {
      m = c.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
    for (int i = inPart.length - 1; i >= 0; i--) {
      if (!inPart[i]) {
        m.removeAtom(i);
      }
    }
    for (IAtom a : m.atoms()) {
      a.setPoint3d(null);
    }
    FutureTask<IAtomContainer> task = new FutureTask<>(() -> {
      AtomContainerManipulator.convertImplicitToExplicitHydrogens(m);
      ModelBuilder3D mb = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), "mm2", m.getBuilder());
      return relaxRings(mb.generate3DCoordinates(m, false));
    });
    Thread t = new Thread(task, "3D clean");
    t.setDaemon(true);
    t.start();
    IAtomContainer r;
    try {
      while (true) {
        try {
          r = task.get(100, TimeUnit.MILLISECONDS);
          break;
        } catch (TimeoutException e) {
          if (cancelled(monitor)) {
            task.cancel(true);
            return null;
          }
        }
      }
    } catch (ExecutionException e) {
      return null;
    } catch (InterruptedException e) {
      task.cancel(true);
      Thread.currentThread().interrupt();
      return null;
    }
    double[][] p = new double[part.size()][];
    for (int i = 0; i < part.size(); i++) {
      IAtom a = r.getAtom(i);
      if (a.getPoint3d() == null) {
        return null;
      }
      p[i] = new double[] {a.getPoint3d().x, a.getPoint3d().y, a.getPoint3d().z};
    }
    return p;
  }

  /**
   * Puts the ring atoms right: first the ring atoms alone are relaxed (ring bonds to their ideal
   * length, the angles between ring bonds to the ideal angle of the atom's hybridization, aromatic
   * rings into their mean plane), then every other atom moves with the ring atom it hangs on (its
   * place kept in the frame of that atom and two of its ring neighbours), then all atoms are
   * relaxed together, the angles at ring atoms ideal and all other bonds and angles as the builder
   * made them.
   */
  private static IAtomContainer relaxRings(IAtomContainer r) {
    if (Cycles.markRingAtomsAndBonds(r) == 0) {
      return r;
    }
    int n = r.getAtomCount();
    Point3d[] old = new Point3d[n];
    IAtom[] anchor = new IAtom[n];
    for (int i = 0; i < n; i++) {
      old[i] = new Point3d(r.getAtom(i).getPoint3d());
      anchor[i] = r.getAtom(i).isInRing() ? r.getAtom(i) : null;
    }
    relax(r, old, true, aromaticSystems(r));
    for (int pass = 0; pass < n; pass++) {
      for (IBond b : r.bonds()) {
        int i = r.indexOf(b.getBegin()), j = r.indexOf(b.getEnd());
        if (anchor[i] == null || anchor[j] == null) {
          anchor[i] = anchor[i] == null ? anchor[j] : anchor[i];
          anchor[j] = anchor[j] == null ? anchor[i] : anchor[j];
        }
      }
    }
    for (int i = 0; i < n; i++) {
      if (anchor[i] != null && !r.getAtom(i).isInRing()) {
        List<IAtom> inRing = new ArrayList<>();
        for (IBond b : r.getConnectedBondsList(anchor[i])) {
          if (b.isInRing()) {
            inRing.add(b.getOther(anchor[i]));
          }
        }
        int a = r.indexOf(anchor[i]), n1 = r.indexOf(inRing.get(0)), n2 = r.indexOf(inRing.get(1));
        Vector3d[] from = frame(old[a], old[n1], old[n2]);
        Vector3d[] to = frame(anchor[i].getPoint3d(), inRing.get(0).getPoint3d(), inRing.get(1).getPoint3d());
        Vector3d w = new Vector3d();
        w.sub(old[i], old[a]);
        Point3d p = r.getAtom(i).getPoint3d();
        p.set(anchor[i].getPoint3d());
        for (int k = 0; k < 3; k++) {
          p.scaleAdd(from[k].dot(w), to[k], p);
        }
      }
    }
    relax(r, old, false, new ArrayList<>());
    return r;
  }

  // the unit vectors along the bisector of the ring bonds from a to n1 and n2, in their plane
  // across it, and normal to it
  private static Vector3d[] frame(Point3d a, Point3d n1, Point3d n2) {
    Vector3d u = new Vector3d(), v = new Vector3d(), e1 = new Vector3d(), e2 = new Vector3d(), e3 = new Vector3d();
    u.sub(n1, a);
    v.sub(n2, a);
    u.normalize();
    v.normalize();
    e1.add(u, v);
    e1.normalize();
    e3.cross(u, v);
    e3.normalize();
    e2.cross(e3, e1);
    return new Vector3d[] {e1, e2, e3};
  }

  /**
   * Relaxes the ring atoms alone (ring bonds and the angles between them) or all atoms; bonds and
   * angles outside rings keep their length and size in the builder's coordinates {@code old}. Each
   * pass puts the atoms of every system of fused rings given into their mean plane, then every 1-3
   * and bonded pair at its distance in turn, the bonds last.
   */
  private static void relax(IAtomContainer r, Point3d[] old, boolean ringsOnly, List<List<IAtomContainer>> systems) {
    List<IAtom[]> pairs = new ArrayList<>();
    List<Double> targets = new ArrayList<>();
    for (IAtom a : r.atoms()) {
      List<IBond> bonds = new ArrayList<>();
      for (IBond b : r.getConnectedBondsList(a)) {
        if (b.isInRing() || !ringsOnly) {
          bonds.add(b);
        }
      }
      double angle = a.isInRing() ? idealAngle(r.getConnectedBondsList(a)) : 0;
      for (int x = 0; x < bonds.size(); x++) {
        for (int y = x + 1; y < bonds.size(); y++) {
          IAtom i = bonds.get(x).getOther(a), k = bonds.get(y).getOther(a);
          if (r.getBond(i, k) == null) {
            double d1 = length(r, old, bonds.get(x)), d2 = length(r, old, bonds.get(y));
            pairs.add(new IAtom[] {i, k});
            targets.add(angle > 0 ? Math.sqrt(d1 * d1 + d2 * d2 - 2 * d1 * d2 * Math.cos(angle))
                : old[r.indexOf(i)].distance(old[r.indexOf(k)]));
          }
        }
      }
    }
    for (IBond b : r.bonds()) {
      if (b.isInRing() || !ringsOnly) {
        pairs.add(new IAtom[] {b.getBegin(), b.getEnd()});
        targets.add(length(r, old, b));
      }
    }
    for (int pass = 0; pass < 500; pass++) {
      for (List<IAtomContainer> system : systems) {
        toPlane(system);
      }
      for (int p = 0; p < pairs.size(); p++) {
        Point3d p1 = pairs.get(p)[0].getPoint3d(), p2 = pairs.get(p)[1].getPoint3d();
        Vector3d v = new Vector3d();
        v.sub(p2, p1);
        v.scale((1 - targets.get(p) / v.length()) / 2);
        p1.add(v);
        p2.sub(v);
      }
    }
  }

  // the aromatic rings, fused ones joined in one system
  private static List<List<IAtomContainer>> aromaticSystems(IAtomContainer r) {
    List<List<IAtomContainer>> systems = new ArrayList<>();
    for (IAtomContainer ring : Cycles.sssr(r).toRingSet().atomContainers()) {
      boolean aromatic = true;
      for (IBond b : ring.bonds()) {
        aromatic &= b.isAromatic();
      }
      List<IAtomContainer> system = new ArrayList<>(List.of(ring));
      for (int k = systems.size() - 1; k >= 0 && aromatic; k--) {
        for (IAtomContainer other : systems.get(k)) {
          if (shares(ring, other)) {
            system.addAll(systems.remove(k));
            break;
          }
        }
      }
      if (aromatic) {
        systems.add(system);
      }
    }
    return systems;
  }

  private static boolean shares(IAtomContainer ring, IAtomContainer other) {
    for (IAtom a : ring.atoms()) {
      if (other.contains(a)) {
        return true;
      }
    }
    return false;
  }

  // moves the atoms of fused rings onto their mean plane: through the centre of their atoms, its
  // normal the sum of the rings' normals, each the sum of the cross products of neighbouring
  // positions
  private static void toPlane(List<IAtomContainer> system) {
    Vector3d centre = new Vector3d(), normal = new Vector3d(), w = new Vector3d();
    int count = 0;
    for (IAtomContainer ring : system) {
      Vector3d ringNormal = new Vector3d();
      int n = ring.getAtomCount();
      for (int i = 0; i < n; i++) {
        centre.add(ring.getAtom(i).getPoint3d());
        w.cross(new Vector3d(ring.getAtom(i).getPoint3d()), new Vector3d(ring.getAtom((i + 1) % n).getPoint3d()));
        ringNormal.add(w);
      }
      count += n;
      ringNormal.normalize();
      ringNormal.scale(ringNormal.dot(normal) < 0 ? -1 : 1);
      normal.add(ringNormal);
    }
    centre.scale(1.0 / count);
    normal.normalize();
    for (IAtomContainer ring : system) {
      for (IAtom a : ring.atoms()) {
        w.sub(a.getPoint3d(), centre);
        w.scale(normal.dot(w), normal);
        a.getPoint3d().sub(w);
      }
    }
  }

  // the ideal length of a ring bond, the builder's length of another
  private static double length(IAtomContainer r, Point3d[] old, IBond b) {
    if (!b.isInRing()) {
      return old[r.indexOf(b.getBegin())].distance(old[r.indexOf(b.getEnd())]);
    }
    double order = b.isAromatic() ? 1.5 : b.getOrder().numeric();
    return Elements.ofNumber(b.getBegin().getAtomicNumber()).covalentRadius()
        + Elements.ofNumber(b.getEnd().getAtomicNumber()).covalentRadius() - 0.71 * Math.log10(order);
  }

  // 180 degrees at an atom with two neighbours and a triple bond or two double bonds, 120 at one
  // with three neighbours at most and a double or aromatic bond, else 109.47 at one with four
  // neighbours at most; 0 (the builder's angles kept) at one with more
  private static double idealAngle(List<IBond> bonds) {
    int multiple = 0;
    for (IBond b : bonds) {
      multiple += b.isAromatic() ? 1 : b.getOrder().numeric() - 1;
    }
    if (bonds.size() == 2 && multiple == 2) {
      return Math.PI;
    }
    if (bonds.size() <= 3 && multiple > 0) {
      return Math.toRadians(120);
    }
    return bonds.size() <= 4 ? Math.acos(-1.0 / 3) : 0;
  }

  private static int heavyAtoms(IAtomContainer c, List<Integer> part) {
    int n = 0;
    for (int i : part) {
      if (c.getAtom(i).getAtomicNumber() == null || c.getAtom(i).getAtomicNumber() != 1) {
        n++;
      }
    }
    return n;
  }

  // a part the 3D builder does not take (one heavy atom at most, such as water or an ion): the
  // heavy atom at the origin, its H atoms along tetrahedral directions 1.1 Angstrom away
  private static double[][] star(IAtomContainer c, List<Integer> part) {
    double s = 1.1 / Math.sqrt(3);
    double[][] dirs = {{s, s, s}, {s, -s, -s}, {-s, s, -s}, {-s, -s, s}, {1.1, 0, 0}, {-1.1, 0, 0}};
    int centre = 0;
    for (int i = 0; i < part.size(); i++) {
      if (c.getAtom(part.get(i)).getAtomicNumber() == null || c.getAtom(part.get(i)).getAtomicNumber() != 1) {
        centre = i;
      }
    }
    double[][] p = new double[part.size()][];
    int k = 0;
    for (int i = 0; i < part.size(); i++) {
      p[i] = i == centre ? new double[3] : dirs[k++ % dirs.length].clone();
    }
    return p;
  }

  // connected parts, each as ascending atom indices
  private static List<List<Integer>> parts(IAtomContainer c) {
    List<List<Integer>> parts = new ArrayList<>();
    boolean[] seen = new boolean[c.getAtomCount()];
    for (int s = 0; s < seen.length; s++) {
      if (seen[s]) {
        continue;
      }
      List<Integer> part = new ArrayList<>();
      Deque<Integer> queue = new ArrayDeque<>();
      queue.add(s);
      seen[s] = true;
      while (!queue.isEmpty()) {
        int i = queue.poll();
        part.add(i);
        for (IAtom nb : c.getConnectedAtomsList(c.getAtom(i))) {
          int j = c.indexOf(nb);
          if (!seen[j]) {
            seen[j] = true;
            queue.add(j);
          }
        }
      }
      part.sort(null);
      parts.add(part);
    }
    return parts;
  }

  private static boolean cancelled(MProgressMonitor monitor) {
    return monitor != null && monitor.isCanceled();
  }
}
