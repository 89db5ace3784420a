/*
 * Builds the card for one TautomerInfo: a header with the name and a check box, a zoomable view of
 * the structure in 2D, and a text field for its distribution. Ticking the check box sets the
 * info's needed flag and makes this card fire PROPERTY_KEY_SELECTED. Every key release in the
 * field and every selection change reparses the field, stores the number as the info's multiplier,
 * recolors the card and fires PROPERTY_KEY_VALIDITY. setSelectable enables or disables the check
 * box, the view and the field together.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TautomerInfoDisplay extends JComponent {

    private final TautomerInfo info;
    private SelectableMoleculeView moleculeView;
    private JPanel distributionPanel;
    private JFormattedTextField distributionField;

    /**
     * Result of the last validateInput call; it starts true, so the first invalid input fires a
     * change.
     */
    private boolean valid = true;

    public static final String PROPERTY_KEY_SELECTED = "selectionChanged";
    
    private static final Color validBackground = Color.white;

    private static final Color invalidBackground = new Color(255,190,190);
    protected static final String PROPERTY_KEY_VALIDITY = "validity";

    public TautomerInfoDisplay(final TautomerInfo info) {
        setLayout(new BorderLayout());
        this.info = info;
        setBackground(validBackground);
        // With a null info the card stays empty, since both parts read from the info.
        if(info != null) {
            add(getMoleculeView(), BorderLayout.CENTER);
            add(getDistributionPanel(), BorderLayout.SOUTH);
        }
    }

    private SelectableMoleculeView getMoleculeView() {
        if(moleculeView == null) {
            moleculeView = new SelectableMoleculeView(info);
            moleculeView.setBackground(validBackground);
            moleculeView.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    // A selection change alters the validity rule, so the field is rechecked
                    // without any typing.
                    if(evt.getPropertyName().equals(SelectableMoleculeView.SELECTION_CHANGE)) {
                        firePropertyChange(PROPERTY_KEY_SELECTED, evt.getOldValue(), evt.getNewValue());
                        validateInput();
                    }
                }
            });
        }
        return moleculeView;
    }

    private JPanel getDistributionPanel() {
        if (distributionPanel == null) {
            distributionPanel = new JPanel();
            distributionPanel.setLayout(new BorderLayout());
            distributionPanel.setBackground(getBackground());
            final JLabel label = new JLabel("Distribution:");
            label.setBackground(getBackground());
            distributionPanel.add(label, BorderLayout.CENTER);
            // The formatter keeps three fraction digits, so a multiplier of 0.4 is shown as "0.4".
            distributionField = new JFormattedTextField(TautomerInfo.FORMATTER);
            distributionField.setPreferredSize(new Dimension(40, distributionField.getPreferredSize().height));
            distributionField.setText(TautomerInfo.FORMATTER.format(info.getMultiplier()));
            distributionField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(final KeyEvent e) {
                    // Each key release reparses the whole text, so the multiplier and the colors
                    // follow the text as it is typed.
                    validateInput();
                }
            });
            distributionPanel.add(distributionField, BorderLayout.EAST);
            distributionField.setBackground(getBackground());
        }
        return distributionPanel;
    }

    private boolean validateInput() {
        final boolean oldValue = valid;
        try {
            // Parsed with Double.parseDouble rather than the formatter, so text the user types
            // grouped, such as "1,000", does not parse and the input counts as invalid.
            final double multiplier = Double.parseDouble(distributionField.getText());
            // The parsed value is stored even when it is then judged invalid, so a needed entry
            // may hold 0.0005 while its card shows red.
            info.setMultiplier(multiplier);
            // Only a selected entry at or below 0.001 is rejected, as in TautomerInfo.isValid. An
            // unselected entry accepts any number, including negative ones.
            valid = !(moleculeView.isSelected() && multiplier <= 0.001);
        } catch (NumberFormatException e) {
            valid = false;
        }

        // Both the structure view and the field take the pink background while the input is
        // invalid, and white otherwise.
        if(!valid) {
            moleculeView.setBackground(invalidBackground);
            distributionField.setBackground(invalidBackground);
        } else {
            moleculeView.setBackground(validBackground);
            distributionField.setBackground(validBackground);
        }
        
        // Component.firePropertyChange drops events whose old and new booleans are equal, so
        // listeners hear of validity only when it flips.
        firePropertyChange(PROPERTY_KEY_VALIDITY,oldValue,valid);
        return valid;
    }

    public TautomerInfo getValue() {
        return info;
    }

    /**
     * The table calls this to stop further selections once its limit is reached; the check box,
     * the view and the field change together.
     */
    public void setSelectable(final boolean selectable) {
        getMoleculeView().setSelectable(selectable);
        distributionField.setEnabled(selectable);
    }
    // ---- nested classes ----

    private static final class SelectableMoleculeView extends JComponent {

        protected static final String SELECTION_CHANGE = "selectionChange";

        private MoleculeViewComponent viewComponent;
        private JCheckBox checkBox;
        private JPanel headerPanel;
        private JLabel nameLabel;
        private final TautomerInfo info;
        
        private static final Color disabledBackground = new Color(245,245,245);

        public SelectableMoleculeView(final TautomerInfo tinfo) {
            setLayout(new BorderLayout());
            info = tinfo;
            add(getHeaderPanel(), BorderLayout.NORTH);
            add(getViewComponent(), BorderLayout.CENTER);
        }


        private JCheckBox getCheckBox() {
            if(checkBox == null) {
                checkBox = new JCheckBox();
                // Starts in the info's needed state, so an entry marked needed before the card is
                // built appears ticked.
                checkBox.setSelected(info.isNeeded());
                checkBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(final ItemEvent e) {
                        // The info is updated before the event, so listeners that count needed
                        // entries already see the new state.
                        info.setNeeded(checkBox.isSelected());
                        // The old value is the inverse of the new one, so the event is never
                        // dropped as unchanged.
                        firePropertyChange(SELECTION_CHANGE, !checkBox.isSelected(), checkBox.isSelected());
                    }
                });
            }
            return checkBox;
        }

        private JPanel getHeaderPanel() {
            if(headerPanel == null) {
                headerPanel = new JPanel(new BorderLayout());
                // Calling getViewComponent here creates the view before the constructor adds it,
                // and the header copies that view's background.
                headerPanel.setBackground(getViewComponent().getBackground());
                headerPanel.add(getCheckBox(),BorderLayout.EAST);
                getCheckBox().setBackground(headerPanel.getBackground());
                nameLabel = new JLabel(info.getName());
                nameLabel.setBackground(headerPanel.getBackground());
                headerPanel.add(nameLabel,BorderLayout.CENTER);
            }
            return headerPanel;
        }

        private MoleculeViewComponent getViewComponent() {
            if(viewComponent == null) {
                 viewComponent = new MoleculeViewComponent();
                 viewComponent.setZoomEnabled(true);
                 viewComponent.setTranslateEnabled(true);
                 viewComponent.setRelativeScaleFactor(0.95);
                 viewComponent.setPreferredSize(new Dimension(200, 180));
                // A structure whose getDim is not 2 is passed, as the info's own molecule, to
                // Cleaner.clean with dimension 2 before being shown.
                if(info.getTautomer().getDim() != 2) {
                    Cleaner.clean(info.getTautomer(), 2, null);
                }
                 viewComponent.setMolecule(info.getTautomer());
            }
            return viewComponent;
        }

        public void setSelectable(final boolean selectable) {
            getCheckBox().setEnabled(selectable);
            getViewComponent().setEnabled(selectable);
            // When disabled, the view turns a light grey; when enabled, it takes this component's
            // background, which may be the invalid color.
            getViewComponent().setBackground(selectable ? getBackground() : disabledBackground);
        }

        public boolean isSelected() {
            return getCheckBox().isSelected();
        }

        @Override
        public void setBackground(final Color bg) {
            super.setBackground(bg);
            // Passing the color on to the inner view lets the validity coloring reach the drawing
            // area as well.
            getViewComponent().setBackground(bg);  
        }
    }
}
