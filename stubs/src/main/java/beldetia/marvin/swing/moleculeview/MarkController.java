package beldetia.marvin.swing.moleculeview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Stand-in for the host's mouse mark controller of the molecule view (outside code). Installed on
 * a {@link MarkableMoleculeViewComponent}, it fires the view's property events: "atomHovered" with
 * the 0-based index of the atom under the pointer (-1 when it leaves the atoms) and "atomClicked"
 * with the index of the atom clicked with the given mouse button.
 */
public class MarkController {

  private final boolean hover;
  private final int button;
  private final boolean click;
  private MouseAdapter listener;
  private int hovered = -1;

  /**
   * @param hover fire "atomHovered" as the pointer moves over the atoms
   * @param button the mouse button (MouseEvent.BUTTON1...) whose clicks are reported
   * @param click fire "atomClicked" when an atom is clicked
   */
  public MarkController(boolean hover, int button, boolean click) {
    this.hover = hover;
    this.button = button;
    this.click = click;
  }

  // stand-in internals, used by the view

  void install(final MoleculeViewComponent view) {
    listener = new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        hover(view, view.isEnabled() ? view.atomAt(e.getX(), e.getY()) : -1);
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        hover(view, -1);
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        if (click && view.isEnabled() && e.getButton() == button) {
          int atom = view.atomAt(e.getX(), e.getY());
          if (atom >= 0) {
            view.fireAtomEvent("atomClicked", null, atom);
          }
        }
      }
    };
    view.addMouseListener(listener);
    view.addMouseMotionListener(listener);
  }

  void uninstall(MoleculeViewComponent view) {
    view.removeMouseListener(listener);
    view.removeMouseMotionListener(listener);
    listener = null;
    hovered = -1;
  }

  private void hover(MoleculeViewComponent view, int atom) {
    if (hover && atom != hovered) {
      int old = hovered;
      hovered = atom;
      view.fireAtomEvent("atomHovered", old, atom);
    }
  }
}
