package beldetia.marvin.swing.moleculeview;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host's molecule view component (outside code): a Swing component that shows a
 * molecule in 2D, fitted to a fraction of its size and centred, with optional mouse zoom (wheel)
 * and pan (drag with any button but the right one).
 */
public class MoleculeViewComponent extends JComponent {

  final MolPainterCommon painter = new MolPainterCommon();
  Molecule molecule;
  private double relativeScaleFactor = 0.9;
  private boolean zoomEnabled;
  private boolean translateEnabled;
  /** user zoom and pan on top of the fitted view */
  double zoom = 1;
  double translateX;
  double translateY;
  private Point dragStart;

  public MoleculeViewComponent() {
    setOpaque(true);
    setBackground(Color.white);
    MouseAdapter navigation = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        dragStart = translateEnabled && isEnabled() && !SwingUtilities.isRightMouseButton(e) ? e.getPoint() : null;
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        if (dragStart != null) {
          translateX += e.getX() - dragStart.x;
          translateY += e.getY() - dragStart.y;
          dragStart = e.getPoint();
          repaint();
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        dragStart = null;
      }

      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        if (zoomEnabled && isEnabled()) {
          // zoom about the pointer: the point under it stays in place
          double f = Math.pow(1.1, -e.getPreciseWheelRotation());
          double cx = getWidth() / 2.0 + translateX;
          double cy = getHeight() / 2.0 + translateY;
          translateX = e.getX() + (cx - e.getX()) * f - getWidth() / 2.0;
          translateY = e.getY() + (cy - e.getY()) * f - getHeight() / 2.0;
          zoom *= f;
          repaint();
        }
      }
    };
    addMouseListener(navigation);
    addMouseMotionListener(navigation);
    addMouseWheelListener(navigation);
  }

  public void setZoomEnabled(boolean enabled) {
    zoomEnabled = enabled;
  }

  public void setTranslateEnabled(boolean enabled) {
    translateEnabled = enabled;
  }

  public void setRelativeScaleFactor(double factor) {
    relativeScaleFactor = factor;
    repaint();
  }

  /** Shows the molecule, fitted and centred (user zoom and pan are reset). */
  public void setMolecule(Molecule mol) {
    molecule = mol;
    painter.setMolecule(mol);
    resetView();
  }

  // stand-in internals, used by the subclass and the mark controller

  void resetView() {
    zoom = 1;
    translateX = 0;
    translateY = 0;
    repaint();
  }

  /** Marks to draw (colour to atom indices); none here. */
  Map<Color, Set<Integer>> marks() {
    return null;
  }

  private double scale() {
    return painter.fitScale(getWidth(), getHeight()) * relativeScaleFactor * zoom;
  }

  /** Index of the atom under the point, or -1. */
  int atomAt(int x, int y) {
    return painter.atomAt(x, y, scale(), getWidth() / 2.0 + translateX, getHeight() / 2.0 + translateY);
  }

  void fireAtomEvent(String name, Object oldValue, Object newValue) {
    firePropertyChange(name, oldValue, newValue);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    if (molecule == null) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    painter.paint(g2, scale(), getWidth() / 2.0 + translateX, getHeight() / 2.0 + translateY, marks(),
        isEnabled() ? Color.black : Color.gray);
    g2.dispose();
  }
}
