/*
 * A panel meant to sit beside a file chooser offers a fixed list of named page sizes and a "Keep
 * view settings" checkbox. Each change to either control is announced as a property change fired
 * by the panel itself: the page size under PROPERTY_KEY_PAGE_SIZE with the selected PageInfo as
 * the new value, and the checkbox under PROPERTY_KEY_KEEP_VIEW with its boolean state. A listener
 * gets the actual Rectangle through PageInfo.getSize.
 */
package beldetia.calculations.ui.nmr.report;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A file chooser accessory for selecting the page size of a report
 */
public class ReportPageFormatAccessory extends JPanel {

    /**
     * Property specifying page size selected by the user
     */
    public static final String PROPERTY_KEY_PAGE_SIZE = "pageSize";
    /**
     * Property specifying whether view settings should be kept
     */
    public static final String PROPERTY_KEY_KEEP_VIEW = "keepView";
    private final JComboBox pageSizeCombo;
    private final JCheckBox keepViewCheckBox;
    /**
     * The combo box lists these entries in this order; index 5 is A4, the entry layoutComponents
     * selects as the default.
     */
    private static final PageInfo[] PAGE_INFOS =
            {new PageInfo("11 X 17", PageSize._11X17),
                new PageInfo("A0", PageSize.A0),
                new PageInfo("A1", PageSize.A1),
                new PageInfo("A2", PageSize.A2),
                new PageInfo("A3", PageSize.A3),
                new PageInfo("A4", PageSize.A4),
                new PageInfo("A5", PageSize.A5),
                new PageInfo("B0", PageSize.B0),
                new PageInfo("B1", PageSize.B1),
                new PageInfo("B2", PageSize.B2),
                new PageInfo("B3", PageSize.B3),
                new PageInfo("B4", PageSize.B4),
                new PageInfo("B5", PageSize.B5),
                new PageInfo("B6", PageSize.B6),
                new PageInfo("Executive", PageSize.EXECUTIVE),
                new PageInfo("Half letter", PageSize.HALFLETTER),
                new PageInfo("Ledger", PageSize.LEDGER),
                new PageInfo("Legal", PageSize.LEGAL),
                new PageInfo("Letter", PageSize.LETTER),
                new PageInfo("Postcard", PageSize.POSTCARD),
                new PageInfo("Tabloid", PageSize.TABLOID)};

    /**
     * The constructor
     * @param chooser The file chooser.
     */
    public ReportPageFormatAccessory(JFileChooser chooser) {
        DefaultComboBoxModel model = new DefaultComboBoxModel(PAGE_INFOS);
        pageSizeCombo = new JComboBox(model);
        pageSizeCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A null old value means the event is never dropped as an unchanged value. The new
                // value is the PageInfo entry, not a Rectangle.
                firePropertyChange(PROPERTY_KEY_PAGE_SIZE, null, pageSizeCombo.getSelectedItem());
            }
        });
        keepViewCheckBox = new JCheckBox("Keep view settings");
        keepViewCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // The old value is always the negation of the new one, so the two never match and
                // every toggle reaches listeners.
                firePropertyChange(PROPERTY_KEY_KEEP_VIEW, !keepViewCheckBox.isSelected(), keepViewCheckBox.isSelected());
            }
        });
        layoutComponents();
    }

    private void layoutComponents() {
        // This runs after the item listener is attached, so selecting A4 here fires a page-size
        // property change during construction. No outside listener can be registered on the new
        // panel yet.
        pageSizeCombo.setSelectedItem(PAGE_INFOS[5]);
        setLayout(new BorderLayout());
        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel sizeLabel = new JLabel("Page Size:");
        sizeLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        borderPanel.add(sizeLabel, BorderLayout.NORTH);
        borderPanel.add(pageSizeCombo, BorderLayout.CENTER);
        borderPanel.add(keepViewCheckBox, BorderLayout.SOUTH);
        // Putting the inner panel at NORTH keeps the controls at their preferred height at the top
        // when the chooser gives the accessory extra room.
        add(borderPanel, BorderLayout.NORTH);
    }

    /**
     * The page size info.
     */
    public static class PageInfo {

        private final String name;
        private final Rectangle size;

        /**
         * Constructs the page info.
         * @param name The page text.
         * @param size The page size.
         */
        public PageInfo(String name, Rectangle size) {
            this.name = name;
            this.size = size;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            // The combo box shows each entry by this name.
            return name;
        }

        /**
         * Returns the page size.
         * @return The page size.
         */
        public Rectangle getSize() {
            return size;
        }
    }
}
