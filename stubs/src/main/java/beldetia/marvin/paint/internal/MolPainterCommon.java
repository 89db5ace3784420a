package beldetia.marvin.paint.internal;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host's molecule painter (outside code). The project uses it as the holder of
 * the display options (atom numbers, atom-property labels) that it hands to the molecule view.
 * As an internal of the view and printer stand-ins it also draws a molecule in 2D: bonds as
 * lines, atoms other than carbon as element labels, coloured atom marks, 1-based atom numbers and
 * the labels of atom property "shift".
 */
public class MolPainterCommon {

  /** Bit of the first option word: atom numbers are drawn. */
  private static final int ATOM_NUMBERS = 1;
  /** Bit of the second option word: atom-property labels are drawn. */
  private static final int ATOM_PROPERTIES = 1;
  /** The atom property drawn as label (the model lists no property keys; the project sets this one). */
  private static final String LABEL_PROPERTY = "shift";

  private static final Color NUMBER_COLOR = new Color(0, 0, 170);
  private static final Color PROPERTY_COLOR = new Color(140, 0, 140);

  private int dispopts;
  private int dispoptsExt;

  private Molecule mol;
  private double[][] xy;
  private int[][] bonds;
  private double bondLength;
  private double centerX, centerY, width, height;

  public MolPainterCommon() {
  }

  public void setAtomNumbersVisible(boolean visible) {
    dispopts = visible ? dispopts | ATOM_NUMBERS : dispopts & ~ATOM_NUMBERS;
  }

  public void setAtomPropertiesVisible(boolean visible) {
    dispoptsExt = visible ? dispoptsExt | ATOM_PROPERTIES : dispoptsExt & ~ATOM_PROPERTIES;
  }

  public int getDispopts() {
    return dispopts;
  }

  public int getDispoptsExt() {
    return dispoptsExt;
  }

  // stand-in internals, used by the view and printer stand-ins

  public void setDispopts(int dispopts, int dispoptsExt) {
    this.dispopts = dispopts;
    this.dispoptsExt = dispoptsExt;
  }

  /**
   * Takes the molecule to draw and lays it out: its own 2D coordinates, or those of a cleaned
   * copy when it has none. Atom properties are read from the molecule itself at each paint.
   */
  public void setMolecule(Molecule molecule) {
    mol = molecule;
    if (mol == null) {
      xy = null;
      return;
    }
    Molecule src = mol;
    if (mol.getDim() != 2) {
      // no 2D coordinates: a copy is cleaned, the molecule itself stays as it is
      Molecule copy = mol.cloneMolecule();
      if (Cleaner.clean(copy, 2, null)) {
        src = copy;
      }
    }
    MolAtom[] atoms = src.getAtomArray();
    xy = new double[atoms.length][];
    Map<MolAtom, Integer> index = new IdentityHashMap<>();
    for (int i = 0; i < atoms.length; i++) {
      xy[i] = new double[] {atoms[i].getX(), atoms[i].getY()};
      index.put(atoms[i], i);
    }
    MolBond[] b = src.getBondArray();
    bonds = new int[b.length][];
    double sum = 0;
    for (int i = 0; i < b.length; i++) {
      int i1 = index.get(b[i].getAtom1());
      int i2 = index.get(b[i].getAtom2());
      bonds[i] = new int[] {i1, i2, b[i].getType()};
      sum += Math.hypot(xy[i1][0] - xy[i2][0], xy[i1][1] - xy[i2][1]);
    }
    bondLength = b.length > 0 && sum > 1e-6 ? sum / b.length : 1.5;
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (double[] p : xy) {
      minX = Math.min(minX, p[0]);
      maxX = Math.max(maxX, p[0]);
      minY = Math.min(minY, p[1]);
      maxY = Math.max(maxY, p[1]);
    }
    if (xy.length == 0) {
      minX = maxX = minY = maxY = 0;
    }
    // room for the labels and numbers around the outer atoms
    double pad = 0.6 * bondLength;
    centerX = (minX + maxX) / 2;
    centerY = (minY + maxY) / 2;
    width = maxX - minX + 2 * pad;
    height = maxY - minY + 2 * pad;
  }

  /** The largest scale (pixels per coordinate unit) at which the molecule fits into the box. */
  public double fitScale(double boxWidth, double boxHeight) {
    if (xy == null) {
      return 1;
    }
    return Math.min(boxWidth / width, boxHeight / height);
  }

  /** Index of the atom drawn at (x, y), or -1; the molecule centre is drawn at (cx, cy). */
  public int atomAt(double x, double y, double scale, double cx, double cy) {
    if (xy == null) {
      return -1;
    }
    double best = Math.max(6, 0.35 * bondLength * scale);
    int found = -1;
    for (int i = 0; i < xy.length; i++) {
      double d = Math.hypot(x - (cx + scale * (xy[i][0] - centerX)), y - (cy - scale * (xy[i][1] - centerY)));
      if (d <= best) {
        best = d;
        found = i;
      }
    }
    return found;
  }

  /**
   * Draws the molecule at this scale with its centre at (cx, cy). The marks (colour to 0-based
   * atom indices, drawn in map order) are discs behind the atoms; an atom with several marks
   * gets smaller discs on top of the larger ones.
   */
  public void paint(Graphics2D g, double scale, double cx, double cy, Map<Color, Set<Integer>> marks, Color foreground) {
    if (xy == null) {
      return;
    }
    int n = Math.min(xy.length, mol.getAtomCount());
    double[] sx = new double[xy.length];
    double[] sy = new double[xy.length];
    for (int i = 0; i < xy.length; i++) {
      sx[i] = cx + scale * (xy[i][0] - centerX);
      sy[i] = cy - scale * (xy[i][1] - centerY);
    }
    double bond = bondLength * scale;
    float fontSize = (float) Math.max(6, Math.min(48, 0.45 * bond));
    Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(fontSize);
    Font small = font.deriveFont(0.7f * fontSize);

    if (marks != null) {
      int[] count = new int[n];
      double r = Math.max(5, 0.4 * bond);
      for (Map.Entry<Color, Set<Integer>> e : marks.entrySet()) {
        g.setColor(e.getKey());
        for (Integer i : e.getValue()) {
          if (i != null && i >= 0 && i < n) {
            double ri = r * (1 - 0.25 * Math.min(count[i]++, 3));
            g.fill(new Ellipse2D.Double(sx[i] - ri, sy[i] - ri, 2 * ri, 2 * ri));
          }
        }
      }
    }

    String[] labels = new String[n];
    for (int i = 0; i < n; i++) {
      labels[i] = label(mol.getAtom(i));
    }

    Stroke oldStroke = g.getStroke();
    float lineWidth = (float) Math.max(1, bond / 25);
    Stroke solid = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    Stroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1,
        new float[] {3 * lineWidth, 3 * lineWidth}, 0);
    g.setColor(foreground);
    double cut = 0.6 * fontSize;
    for (int k = 0; k < bonds.length; k++) {
      int[] b = bonds[k];
      int a1 = b[0], a2 = b[1];
      double dx = sx[a2] - sx[a1], dy = sy[a2] - sy[a1];
      double len = Math.hypot(dx, dy);
      if (len < 1e-6) {
        continue;
      }
      double ux = dx / len, uy = dy / len;
      double s1 = a1 < n && labels[a1] != null ? Math.min(cut, len / 3) : 0;
      double s2 = a2 < n && labels[a2] != null ? Math.min(cut, len / 3) : 0;
      double x1 = sx[a1] + ux * s1, y1 = sy[a1] + uy * s1;
      double x2 = sx[a2] - ux * s2, y2 = sy[a2] - uy * s2;
      double nx = -uy, ny = ux;
      double d = 0.18 * bond;
      g.setStroke(solid);
      if (b[2] == 3) {
        g.draw(new Line2D.Double(x1, y1, x2, y2));
        g.draw(new Line2D.Double(x1 + nx * d, y1 + ny * d, x2 + nx * d, y2 + ny * d));
        g.draw(new Line2D.Double(x1 - nx * d, y1 - ny * d, x2 - nx * d, y2 - ny * d));
      } else if (b[2] == MolBond.DOUBLE || b[2] == MolBond.AROMATIC) {
        g.draw(new Line2D.Double(x1 + nx * d / 2, y1 + ny * d / 2, x2 + nx * d / 2, y2 + ny * d / 2));
        if (b[2] == MolBond.AROMATIC) {
          g.setStroke(dashed);
        }
        g.draw(new Line2D.Double(x1 - nx * d / 2, y1 - ny * d / 2, x2 - nx * d / 2, y2 - ny * d / 2));
      } else {
        g.draw(new Line2D.Double(x1, y1, x2, y2));
      }
    }
    g.setStroke(oldStroke);

    boolean numbers = (dispopts & ATOM_NUMBERS) != 0;
    boolean properties = (dispoptsExt & ATOM_PROPERTIES) != 0;
    for (int i = 0; i < n; i++) {
      MolAtom atom = mol.getAtom(i);
      if (labels[i] != null) {
        g.setFont(font);
        g.setColor(foreground);
        drawCentered(g, labels[i], sx[i], sy[i]);
      }
      if (numbers) {
        g.setFont(small);
        g.setColor(NUMBER_COLOR);
        drawCentered(g, String.valueOf(i + 1), sx[i] + 0.3 * bond, sy[i] - 0.3 * bond);
      }
      Object property = properties ? atom.getProperty(LABEL_PROPERTY) : null;
      if (property != null) {
        g.setFont(small);
        g.setColor(PROPERTY_COLOR);
        drawCentered(g, property.toString(), sx[i] + 0.3 * bond, sy[i] + 0.35 * bond);
      }
    }
  }

  /** The atom label: element, hydrogens and charge; null for a plain carbon with bonds. */
  private static String label(MolAtom atom) {
    int charge = atom.getCharge();
    if (atom.getAtno() == 6 && atom.getBondCount() > 0 && charge == 0) {
      return null;
    }
    StringBuilder s = new StringBuilder(atom.getSymbol());
    int h = atom.getImplicitHcount();
    if (h > 0) {
      s.append('H');
      if (h > 1) {
        s.append(h);
      }
    }
    if (charge != 0) {
      if (Math.abs(charge) > 1) {
        s.append(Math.abs(charge));
      }
      s.append(charge > 0 ? '+' : '-');
    }
    return s.toString();
  }

  private static void drawCentered(Graphics2D g, String text, double x, double y) {
    FontMetrics fm = g.getFontMetrics();
    g.drawString(text, (float) (x - fm.stringWidth(text) / 2.0), (float) (y + (fm.getAscent() - fm.getDescent()) / 2.0));
  }
}
