package beldetia.marvin.swing.moleculeview;

import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host's molecule view with coloured atom marks (outside code): a
 * {@link MoleculeViewComponent} whose atoms can be marked in several colours at once, with the
 * painter's display options, a double click that fits the molecule again, and a
 * {@link MarkController} that reports the atom under the mouse.
 */
public class MarkableMoleculeViewComponent extends MoleculeViewComponent {

  private final Map<Color, Set<Integer>> marks = new LinkedHashMap<>();
  private boolean resizeOnDoubleClick;
  private MarkController markController;

  public MarkableMoleculeViewComponent() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (resizeOnDoubleClick && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
          resetView();
        }
      }
    });
  }

  public void setResizeOnDoubleClick(boolean resize) {
    resizeOnDoubleClick = resize;
  }

  public void setMarkController(MarkController controller) {
    if (markController != null) {
      markController.uninstall(this);
    }
    markController = controller;
    if (controller != null) {
      controller.install(this);
    }
  }

  /** Marks the atoms with these 0-based indices in this colour (added to its earlier marks). */
  public void markAtoms(Set<Integer> atoms, Color color) {
    marks.computeIfAbsent(color, c -> new LinkedHashSet<>()).addAll(atoms);
    repaint();
  }

  public void removeColorMark(Color color) {
    marks.remove(color);
    repaint();
  }

  public void removeColorMarks() {
    marks.clear();
    repaint();
  }

  /** Takes the option words of {@code MolPainterCommon.getDispopts()} and {@code getDispoptsExt()}. */
  public void setDisplayOptions(int dispopts, int dispoptsExt) {
    painter.setDispopts(dispopts, dispoptsExt);
    repaint();
  }

  public Molecule getMolecule() {
    return molecule;
  }

  /** Centres the molecule in the view. */
  public void centerize() {
    translateX = 0;
    translateY = 0;
    repaint();
  }

  @Override
  Map<Color, Set<Integer>> marks() {
    return marks;
  }
}
