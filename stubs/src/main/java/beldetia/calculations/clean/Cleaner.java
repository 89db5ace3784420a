package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.CDKConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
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

/**
 * Stand-in for the toolkit's coordinate cleaner (outside code). 2D coordinates come from CDK's
 * structure diagram generator, 3D coordinates from CDK's 3D model builder (templates and the MM2
 * force field), run per connected part with the implicit hydrogens made explicit for the build,
 * so every explicit H gets its place. Only coordinates and the dimension change: atom order, bond
 * types and atom properties stay. The options string is not read.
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
    IAtomContainer built = m;
    for (int i = inPart.length - 1; i >= 0; i--) {
      if (!inPart[i]) {
        m.removeAtom(i);
      }
    }
    for (IAtom a : m.atoms()) {
      a.setPoint3d(null);
    }
    FutureTask<IAtomContainer> task = new FutureTask<>(() -> {
      AtomContainerManipulator.convertImplicitToExplicitHydrogens(built);
      ModelBuilder3D mb = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), "mm2", built.getBuilder());
      return mb.generate3DCoordinates(built, false);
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
