/*
 * Horizontal status bar of text labels with spacers between them, taking one more section width
 * than there are labels: widths {5, -1, 10} give a 5-pixel gap, label 0, flexible glue, label 1
 * and a 10-pixel gap.
 */
package beldetia.calculations.ui.nmr.result;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public  class TextStatusBar extends JPanel {
    private final JLabel[] labels;
    private final int[] sectionWidths;


    public TextStatusBar( int[] sections) {
        sectionWidths = sections;
        labels = new JLabel[sections.length - 1];
        super.setPreferredSize(new Dimension(100, 25));
        setLayout(new BoxLayout( this, BoxLayout.X_AXIS));
        for (int i = 0; i < sections.length - 1; i++) {
            labels[i] = new JLabel();
        }
        rebuildLayout();
        setComponentAt(0, "Ready");
    }

    private void rebuildLayout() {
        removeAll();
        for (int i = 0; i < labels.length; i++) {
            addSpacer(sectionWidths[i]);
            add(labels[i]);
        }
        addSpacer(sectionWidths[sectionWidths.length-1]);
        revalidate();
    }

    /**
     * A positive width adds a fixed gap, a negative one adds stretchable glue, and zero adds
     * nothing.
     */
    private void addSpacer( int width) {
        if (width > 0) {
            add(Box.createRigidArea(new Dimension(width, 0)));
        }
        if (width < 0) {
            add(Box.createHorizontalGlue());
        }
    }

    public final void setComponentAt( int i, String text) {
        if (i < labels.length) {
            labels[i].setText(text);
        }
    }

    /**
     * Replaces the label with a new one and rebuilds the whole row, whereas the two-argument form
     * only changes the text of the existing label; an index at or past the label count is ignored.
     */
    public final void setComponentAt( int i, String text, boolean update) {
        if (i < labels.length) {
            labels[i] = new JLabel(text);
            rebuildLayout();
        }
    }
}
