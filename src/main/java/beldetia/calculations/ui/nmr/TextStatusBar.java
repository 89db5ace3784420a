package beldetia.calculations.ui.nmr;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Simple multi-section status bar made with Swing components.
 */
public class TextStatusBar extends JPanel {
    private JLabel[] labels;
    /**
     * Constructor.
     *
     * @param sections Sizes of the spacers around the sections. A negative
     * value means indeterminate size.
     */
    public TextStatusBar(int[] sections) {
        // n sections give n - 1 labels, with a spacer before, between and after them. For example,
        // {5, -1, 5} lays out 5 px, label, glue, label, 5 px. With a single entry there is no
        // label and "Ready" is dropped.
        labels = new JLabel[sections.length - 1];
        super.setPreferredSize(new Dimension(100, 25));
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        for (int i = 0; i < sections.length - 1; i++) {
            addSpacer(sections[i]);
            labels[i] = new JLabel();
            add(labels[i]);
        }
        addSpacer(sections[sections.length - 1]);
        setComponentAt(0, "Ready");
    }
    private void addSpacer(int width) {
        // Zero adds no spacer.
        if (width > 0) {
            add(Box.createRigidArea(new Dimension(width, 0)));
        }
        if (width < 0) {
            add(Box.createHorizontalGlue());
        }
    }
    /**
     * Indices past the last label are ignored.
     */
    public final void setComponentAt(int i, String text) {
        if (i < labels.length) {
            labels[i].setText(text);
        }
    }
}
