/*
 * Lists one multiplet per table row in six read-only columns and keeps the selected row and a
 * selected multiplet in step. The fifth column holds the Multiplet object itself, which the
 * selection listener and select use, through the row sorter, to map between view rows and
 * multiplets. A user's row pick and a direct call both end in select(Multiplet), which fires a
 * "selection" property event with the old and new multiplet. Resorting clears and restores the
 * selection, so the highlight follows the multiplet to its new row.
 */
package beldetia.calculations.ui.nmr.prediction;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * <p>
 * This is a visual component, which stores the detailed information
 * of NMR multiplets. The corresponding spectrum has to be set manually.
 * </p>
 * <p>
 * Example code:
 * <code>
 *   NMRMultipletInfo multipletInfo = new NMRMultipletInfo();<br>
 *   multipletInfo.setSpectrum(spectrum, multiplets);<br>
 * </code>
 * </p>
 * 
 */
public class NMRMultipletInfo extends JTable {
    
    /**
     * Property key for multiplet selection event.
     */
    public static final String PROPERTY_KEY_SELECTION = "selection";
    
    private Multiplet selectedMultiplet;
    
    private ColoredCellRenderer renderer = new ColoredCellRenderer();
    
    /**
     * Creates a new instance of NMRMultipletInfo.
     */
    public NMRMultipletInfo() {
        super();
        // With a row sorter, view and model row numbers differ after sorting, so every lookup
        // below converts between them.
        setAutoCreateRowSorter(true);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (getSelectedRow() >= 0) {
                    // getSelectedRow is a view index; if sorting puts model row 3 at view row 0,
                    // picking view row 0 reads the multiplet from model row 3.
                    select((Multiplet) getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 4));
                }
            }
        });
        getRowSorter().addRowSorterListener(new RowSorterListener() {
            public void sorterChanged(RowSorterEvent e) {
                Multiplet multiplet = selectedMultiplet;
                // Clearing first empties selectedMultiplet, so the next call passes the equality
                // guard and marks the multiplet's row at its new view position; it also fires a
                // selection event from null to that multiplet.
                select(null);
                select(multiplet);
            }
        });
    }
    
    /**
     * Sets the predicted NMR spectra from which the information
     * of each of the multiplets (and their atoms) are displayed.
     * @param spectrum the predicted spectrum
     * @param multiplets the multiplets to display
     */
    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
        // The row count comes from the spectrum's own multiplet list, while the cells are filled
        // from the given array; rows with no entry in the array keep null cells, which the
        // renderer shows as empty text.
        setModel(new NotEditableModel(new String[]{"Atom numbers", "Chemical shift", "Net intensity", "Intensity pattern", "Multiplet information", "Quality"}, spectrum.getMultiplets().length));
        // setModel rebuilds the columns, so the renderer has to be set again for each new model.
        for (int i = 0; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        for (int i = 0; i < multiplets.length; i++) {
            getModel().setValueAt(SpectrumUtility.arrayToString(multiplets[i].getAtomIndices()), i, 0);
            getModel().setValueAt(SpectrumUtility.formatter.format(multiplets[i].getShift()) + " " + spectrum.getUnit().toString(), i, 1);
            getModel().setValueAt(multiplets[i].getNetIntensity(), i, 2);
            getModel().setValueAt(SpectrumUtility.intensityArrayToString(multiplets[i].getIntesityPattern()), i, 3);
            getModel().setValueAt(multiplets[i], i, 4);
            getModel().setValueAt(multiplets[i].getShiftErrorClassification(), i, 5);
        }
    }
    
    public void select(Multiplet multiplet) {
        if (multiplet == null) {
            clearSelection();
        } else if (selectedMultiplet == null || !selectedMultiplet.equals(multiplet)) {
            Multiplet oldMultiplet = selectedMultiplet;
            // This is set before any row is selected, because setSelectionInterval triggers the
            // selection listener, which calls select with the same multiplet and is then stopped
            // by the guard.
            selectedMultiplet = multiplet;
            for (int i = 0; i < getModel().getRowCount(); i++) {
                // Rows are matched by identity with the stored Multiplet, not by equals.
                if (getModel().getValueAt(getRowSorter().convertRowIndexToModel(i), 4) == multiplet) {
                    getSelectionModel().setSelectionInterval(i, i);
                }
            }
            firePropertyChange(PROPERTY_KEY_SELECTION, oldMultiplet, selectedMultiplet);
        }
        // Repaints in every case, also after clearing, so the renderer's background rule is
        // applied again to all cells.
        repaint();
    }
       
    public void clearSelection() {
        selectedMultiplet = null;
        getSelectionModel().clearSelection();
    }
        
    private class NotEditableModel extends DefaultTableModel {

        public NotEditableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }
        
        public boolean isCellEditable(int row, int column) {
            return false;
        }

    }
    
    private class ColoredCellRenderer extends DefaultTableCellRenderer {
        
        private final Color black = Color.black;
        private final Color good = new Color(0, 150, 50);
        private final Color medium = new Color(200, 150, 50);
        private final Color poor = new Color(200, 50, 50);
        private final Color selectionBackground;
        private final Color defaultBackground;
                
        public ColoredCellRenderer() {
            setFont(getFont().deriveFont(Font.PLAIN));
            // The renderer label has no getSelectionBackground, so this reads the enclosing
            // table's selection colour, while getBackground is the label's own.
            selectionBackground = getSelectionBackground();
            defaultBackground = getBackground();
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Cells keep the normal background while no multiplet is selected, even if the table
            // still marks them selected or focused.
            if (selectedMultiplet != null && (isSelected || hasFocus)) {
                setBackground(selectionBackground);
            } else {
                setBackground(defaultBackground);
            }
            // The Quality column holds an ErrorClassification, and the text colour follows its
            // class. An empty cell is black.
            if (column == 5 && value != null) {
                switch((NMRCoefficient.ErrorClassification) value) {
                case good : setForeground(good); break;
                case medium : setForeground(medium); break;
                case poor : setForeground(poor); break;
                default : setForeground(black);
                }
            } else {
                setForeground(black);
            }
            setText(value != null ? value.toString() : "");
            return this;
        }
        
    }

}
