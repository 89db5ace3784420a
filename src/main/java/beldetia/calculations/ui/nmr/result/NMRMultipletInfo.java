/*
 * Shows one row per multiplet in a sortable, single-selection table and keeps one recorded
 * Multiplet in step with the row selection. Clicking a row converts the view row to the model row
 * and passes the Multiplet stored in column 3 to select. select records it, selects the row
 * holding that object and fires a "selection" property change with the old and new values. A
 * shared renderer paints every cell, using selection colours only while a multiplet is recorded
 * and tinting the quality column by its classification.
 */
package beldetia.calculations.ui.nmr.result;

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

/**
 * This class displays information about multiplets.
 */
public class NMRMultipletInfo extends JTable {
    
    /**
     * Property change key for multiplet selection.
     */
  
    public static final String PROPERTY_KEY_SELECTION = "selection";
    
    /**
     * The renderer paints selection colours only while this is non-null, and clearSelection resets
     * it.
     */
    private Multiplet selectedMultiplet;
    
    private final ColoredCellRenderer cellRenderer = new ColoredCellRenderer();
    
    
    public NMRMultipletInfo() {
        super();
        setAutoCreateRowSorter(true);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent event) {
                // getSelectedRow gives a view index, or -1 after a clear; -1 is skipped, so
                // clearing never calls select. The index is converted because sorting reorders
                // rows, and column 3 of the model holds the Multiplet itself.
                if (getSelectedRow() >= 0) {
                    select((Multiplet)getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 3));
                }
            }
        });
        // Sorting moves rows, so select(null) followed by select(selected) gets past select's
        // equality check and finds the row again. Because select(null) fires nothing, listeners
        // see a single change from null to the kept multiplet.
        getRowSorter().addRowSorterListener(new RowSorterListener() {
            
            public void sorterChanged(RowSorterEvent event) {
                // select(null) clears the field, so the selection is kept aside first.
                Multiplet selected = selectedMultiplet;
                NMRMultipletInfo.this.select(null);
                NMRMultipletInfo.this.select(selected);
            }
        });
    }

    /**
     * Set the spectrum displayed in the table.
     * 
     * @param spectrum
     *      The {@link NMRSpectrum} to be displayed.
     *      
     * @param multiplets 
     *      The multiplets listed in the table, one per row.
     */
    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
        setModel(new SpectrumUtility.NotEditableModel(new String[]{"Atom numbers", "Chemical shift", "Net intensity",
                "Multiplet information", "Quality"}, spectrum.getMultiplets().length, new Class[]{
                NMRMultipletInfo.AtomIndexArray.class, SpectrumUtility.Shift.class, Integer.class,
                Multiplet.class, NMRCoefficient.ErrorClassification.class}));
        // Setting a model rebuilds the table columns, so the renderer has to be installed again
        // after each setModel.
        for (int i = 0; i < getModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }
        
        for (int i = 0; i < multiplets.length; i++) {
            getModel().setValueAt(new AtomIndexArray(multiplets[i].getAtomIndices()), i, 0);
            getModel().setValueAt(new SpectrumUtility.Shift(spectrum.getUnit(), multiplets[i].getShift()), i, 1);
            getModel().setValueAt(multiplets[i].getNetIntensity(), i, 2);
            // Column 3 keeps the Multiplet object itself: both the selection listener and select
            // read it back, and its toString is the text shown.
            getModel().setValueAt(multiplets[i], i, 3);
            getModel().setValueAt(multiplets[i].getShiftErrorClassification(), i, 4);
        }
    }
    
    

    /**
     * Select the given multiplet.
     * 
     * @param multiplet
     *      The multiplet to be selected. If null, the current selection
     * will be cleared.
     */
    public void select(Multiplet multiplet) {
        if (multiplet == null) {
            clearSelection();
        } else if (selectedMultiplet == null || !selectedMultiplet.equals(multiplet)) {
            // The field is set before any row is selected. Selecting a row re-enters select
            // through the selection listener with the same multiplet, and the equality check then
            // stops the recursion.
            Multiplet oldSelection = selectedMultiplet;
            this.selectedMultiplet = multiplet;
            for (int i = 0; i < getModel().getRowCount(); i++) {                
                // Rows are matched by identity, not equals, and the view index i is the one
                // selected.
                if (getModel().getValueAt(getRowSorter().convertRowIndexToModel(i), 3) == multiplet) {
                    getSelectionModel().setSelectionInterval(i, i);
                }
            }
            firePropertyChange(PROPERTY_KEY_SELECTION, oldSelection, selectedMultiplet);
        }
        // Repaint runs in every branch because the renderer's colours depend on selectedMultiplet,
        // not only on the selection model.
        repaint();
    }
    
    @Override
    public void clearSelection() {
        selectedMultiplet = null;
        getSelectionModel().clearSelection();
    }
    
    private class ColoredCellRenderer extends DefaultTableCellRenderer {
        
        private final Color goodColor = new Color(0, 150, 50);
        private final Color mediumColor = new Color(200, 150, 50);
        private final Color poorColor = new Color(200, 50, 50);
        private final Color selectionBackgroundColor;
        private final Color cellBackground;
        private final Color selectionForegroundColor;
        private final Color cellForeground;
            
        public ColoredCellRenderer() {
            super();
            setFont(getFont().deriveFont(Font.PLAIN));
            // getSelectionBackground and getSelectionForeground are not label methods, so they
            // resolve to the enclosing table's selection colours. getBackground and getForeground
            // are the renderer's own starting colours.
            selectionBackgroundColor = getSelectionBackground();
            selectionForegroundColor = getSelectionForeground();
            cellBackground = getBackground();
            cellForeground = getForeground();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // Selection colours need both a recorded multiplet and a selected or focused cell, so
            // after clearSelection a focused cell is painted plainly.
            if (selectedMultiplet != null && (isSelected || hasFocus)) {
                setBackground(selectionBackgroundColor);
                setForeground(selectionForegroundColor);
            } else {
                setBackground(cellBackground);
                setForeground(cellForeground);
            }
            // Only good, medium and poor recolour the text; any other value keeps the foreground
            // chosen above.
            if (column == 4 && value != null) {
                switch ((NMRCoefficient.ErrorClassification)value) {
                    case good:
                        setForeground(goodColor);
                        break;
                    case medium:
                        setForeground(mediumColor);
                        break;
                    case poor:
                        setForeground(poorColor);
                        break;
                }
            }
            setText(value != null ? value.toString() : "");
            return this;
        }
    }
    
    private class AtomIndexArray implements Comparable{

        private final int[] indices;
        
        public AtomIndexArray(int[] indices){
            this.indices = indices;
        }
        
        @Override
        public String toString() {
            return SpectrumUtility.arrayToString(indices);
        }
        
        /**
         * Compares only the first index. [3, 5] against [7] gives 3 - 7 = -4, so it sorts first,
         * and [2, 9] against [2, 4] gives 0. A null or empty array on this side gives -1, even
         * against another empty one, and one on the other side gives 1.
         */
        public int compareIndices(AtomIndexArray other){
            if (indices == null || indices.length == 0){
                return -1;
            }
            if (other.indices == null || other.indices.length == 0)  {
                return 1;
            }
            return indices[0] - other.indices[0];
        }

        /**
         * The argument is cast, so anything other than an AtomIndexArray throws
         * ClassCastException.
         */
        public int compareTo(Object other) {
            return compareIndices((AtomIndexArray)other);
        }

    }

}
