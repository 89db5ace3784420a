package beldetia.marvin;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Stand-in for the host's molecule printer (outside code): draws a molecule in 2D into a rectangle
 * of a Graphics, at a given scale, centred.
 */
public class MolPrinter {

  private final MolPainterCommon painter = new MolPainterCommon();
  private Color background = Color.white;
  private int displayQuality = 1;
  private double scale = 1;
  private boolean transparent;

  public MolPrinter() {
  }

  public void setBackgroundColor(Color color) {
    background = color;
  }

  /** 1 draws antialiased (high quality), 0 plain. */
  public void setDisplayQuality(int quality) {
    displayQuality = quality;
  }

  public void setAtomNumbersVisible(boolean visible) {
    painter.setAtomNumbersVisible(visible);
  }

  public void setMol(Molecule mol) {
    painter.setMolecule(mol);
  }

  /** The largest scale at which the whole molecule fits into the box. */
  public double maxScale(Dimension box) {
    return painter.fitScale(box.width, box.height);
  }

  public void setScale(double scale) {
    this.scale = scale;
  }

  /** Transparent: the background is not filled. */
  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public void paint(Graphics g, Rectangle r) {
    Graphics2D g2 = (Graphics2D) g.create();
    if (!transparent) {
      g2.setColor(background);
      g2.fill(r);
    }
    if (displayQuality >= 1) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
    g2.clip(r);
    painter.paint(g2, scale, r.getCenterX(), r.getCenterY(), null, Color.black);
    g2.dispose();
  }
}
