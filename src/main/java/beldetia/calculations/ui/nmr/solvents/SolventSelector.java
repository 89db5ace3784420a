/*
 * Panel of check boxes, one per solvent name from the dictionary, with a Clear All link below. The
 * constructor builds the boxes once and keeps them in checkBoxes. setSelectedSolvents and
 * getSelectedSolvents scan that list to match and report selections by label text. Building the
 * panel reads the dictionary, so the solvent file is loaded by the time the selector exists.
 */
package beldetia.calculations.ui.nmr.solvents;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SolventSelector {
    /**
     * Check boxes in the order they are added to the grid, row by row, which is also the order
     * that getSelectedSolvents reports.
     */
    private final List checkBoxes = new ArrayList();
    private JPanel checkBoxPanel;
    private final JPanel rootPanel = new JPanel(new BorderLayout());
    private JPanel buttonPanel;

    public SolventSelector() {
        rootPanel.add(getCheckBoxPanel(), BorderLayout.CENTER);
        rootPanel.add(getButtonPanel(), BorderLayout.SOUTH);
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(createClearAllLabel());
            buttonPanel.add(Box.createHorizontalGlue());
        }
        return buttonPanel;
    }

    private JComponent createClearAllLabel() {
        JLabel label = new JLabel("<HTML><FONT color=\"#000099\"><U>Clear All</U></HTML>", SwingConstants.RIGHT);
        label.setOpaque(false);
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                for(Object chb : checkBoxes) {
                    final JCheckBox checkBox = (JCheckBox) chb;
                    checkBox.setSelected(false);
                }
            }
        });

        return label;
    }

    private JPanel getCheckBoxPanel() {
        if (checkBoxPanel == null) {
            final List solventNames = NMRSolventDictionary.getSolventNames();
            // Names fill the left column first and then the right, so the left column takes the
            // extra name when the count is odd: five names a to e give rows a d, b e and c.
            int optimalRows = (solventNames.size() + 1) / 2;
            checkBoxPanel = new JPanel(new GridLayout(optimalRows, 2));
            for (int i=0; i<solventNames.size() / 2; i++) {
                JCheckBox chb = new JCheckBox((String)solventNames.get(i));
                checkBoxes.add(chb);
                checkBoxPanel.add(chb);
                // The right-hand box of row i takes the name that comes optimalRows places later.
                JCheckBox chb2 = new JCheckBox((String)solventNames.get(optimalRows + i));
                checkBoxes.add(chb2);
                checkBoxPanel.add(chb2);
            }
            if (solventNames.size() % 2 == 1) {
                // With an odd count the middle name, which ends the left column, sits alone in the
                // last row.
                JCheckBox chb = new JCheckBox((String)solventNames.get(solventNames.size() / 2));
                checkBoxes.add(chb);
                checkBoxPanel.add(chb);
            }
        }
        return checkBoxPanel;
    }


    public JPanel getComponent() {
        return rootPanel;
    }

    public void setSelectedSolvents(List solvents) {
        // Clearing every box first makes the result match the given list exactly. Names with no
        // box are ignored, and a name matching several boxes ticks all of them.
        for (Object chb : checkBoxes) {
            final JCheckBox checkBox = (JCheckBox) chb;
            checkBox.setSelected(false);
        }
        for(Object solventName : solvents) {
            for (Object chb : checkBoxes) {
                final JCheckBox checkBox = (JCheckBox) chb;
                if (checkBox.getText().equals(solventName))
                    checkBox.setSelected(true);
            }
        }
    }

    public List getSelectedSolvents() {
        final List selected = new ArrayList();
        for (Object chb : checkBoxes) {
            final JCheckBox checkBox = (JCheckBox) chb;
            if (checkBox.isSelected())
                selected.add(checkBox.getText());
        }
        return selected;
    }
}
