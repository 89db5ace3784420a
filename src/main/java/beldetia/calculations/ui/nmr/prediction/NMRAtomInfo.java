/*
 * Shows one row per NMR-active nucleus with its atom number, chemical shift with unit, net
 * intensity, multiplet text and quality class. setSpectrum fills the rows and a map from atom
 * index to multiplet. Selecting a row maps it through the row sorter and that map to a multiplet.
 * select then marks every row whose atom belongs to that multiplet and fires the "selection"
 * property change. A shared cell renderer paints the marked rows and colors the quality column.
 * Sorting reruns select, because marks are kept as view rows.
 */
package beldetia.calculations.ui.nmr.prediction;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Information table of the NMR spectrum result<br>
 * It displays information about the multiplets.
 */
@SuppressWarnings("serial")
public class NMRAtomInfo extends JTable {
    
    public static final String PROPERTY_KEY_SELECTION = "selection";
    /**
     * Keys are 0-based atom indices; an atom listed in several multiplets maps to the last one
     * put.
     */
    private HashMap multipletsByAtom = new HashMap();
    private Multiplet selectedMultiplet;
    /**
     * One renderer instance serves every column and holds the marked rows.
     */
    private AtomTableCellRenderer renderer;
    private RowSorterListener sorterListener;

    public NMRAtomInfo(){
        // With sorting enabled, view rows differ from model rows, so every lookup converts through
        // the row sorter.
        setAutoCreateRowSorter(true);
        renderer = new AtomTableCellRenderer(this.getBackground(), this.getSelectionBackground());
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(new ListSelectionListener(){

            public void valueChanged(ListSelectionEvent e) {
                if(getSelectedRow() >= 0){
                    // Column 0 holds the atom number plus one, so subtracting one gives the map
                    // key; e.g. a selected row showing atom 7 looks up key 6.
                    select((Multiplet)multipletsByAtom.get(((Integer)getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 0)) - 1));
                }else{
                    select(null);
                }
            }
        });
        // Marked rows are stored as view indices, so they go stale when the sort order changes.
        // setModel replaces the row sorter, so setSpectrum adds this listener to the new one.
        sorterListener = new RowSorterListener(){

            public void sorterChanged(RowSorterEvent evt) {
                // select ignores a multiplet equal to the current one, so clearing first forces
                // the marked rows to be recomputed for the new order.
                Multiplet multiplet = selectedMultiplet;
                select(null);
                select(multiplet);
            }
        };
        getRowSorter().addRowSorterListener(sorterListener);
    }

    /**
     * Selects the given multiplet in the spectrum info table. If null is given as a parameter
     * the selection is cleared. The PROPERTY_KEY_SELECTION property change is fired as well.
     * @param multiplet
     */
    public void select(Multiplet multiplet){
        Multiplet oldMultiplet = selectedMultiplet;
        if(multiplet == null){
            selectedMultiplet = null;
            renderer.setMarkedRows(null);
            firePropertyChange(PROPERTY_KEY_SELECTION, oldMultiplet, selectedMultiplet);
            repaint();
        }else if(selectedMultiplet == null || !selectedMultiplet.equals(multiplet)){
            selectedMultiplet = multiplet;

            List rows = new ArrayList();
            // For each atom, every view row is scanned; e.g. atoms {0, 1} in a table showing atom
            // numbers 2, 1, 3 give rows [1, 0].
            for(int index : multiplet.getAtomIndices()){
                for(int j = 0; j < getRowCount(); ++j){
                    if(index == ((Integer)getModel().getValueAt(getRowSorter().convertRowIndexToModel(j), 0)) - 1){
                        rows.add(j);
                    }
                }
            }
            renderer.setMarkedRows(rows);

            firePropertyChange(PROPERTY_KEY_SELECTION, oldMultiplet, selectedMultiplet);
            repaint();
        }

    }

    /**
     * Sets information about the given spectrum and multiplets to the table.<br>
     * If there is any multiplet selected it clears the selection.
     * @param spectrum
     * @param multiplets
     */
    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets){
        // The row count is the number of NMR-active nuclei.
        setModel(new NotEditableModel(new String[]{"Atom number", "Chemical shift", "Net intensity", "Multiplet information", "Quality"}, spectrum.getNumberOfNMRActiveNuclei()));
        getRowSorter().addRowSorterListener(sorterListener);
        for(int i = 0; i < getColumnCount(); i++){
           // The same renderer on every column makes marking cover whole rows.
           getColumnModel().getColumn(i).setCellRenderer(renderer);
        }
        
        for(Multiplet mult : multiplets) {
            for(int i = 0; i < mult.getAtomCount(); i++){
              // Multiplets are looked up later by the 0-based index that getAtomIndex returns.
              multipletsByAtom.put(mult.getAtomIndex(i), mult);
            }
        }
        List atomIndexes = spectrum.getAtomIndexes();
        for(int i = 0; i < atomIndexes.size(); i++){
            // Stored 1-based; the selection code subtracts one to get back the key.
            getModel().setValueAt(((Integer)atomIndexes.get(i)) + 1, i, 0);
            // Every atom index in the spectrum needs a multiplet here, since the next lines call
            // its methods.
            Multiplet multiplet = (Multiplet)multipletsByAtom.get(atomIndexes.get(i));
            getModel().setValueAt(SpectrumUtility.formatter.format(multiplet.getShift()) + " " + spectrum.getUnit().toString(), i, 1);
            getModel().setValueAt(multiplet.getNetIntensity(), i, 2);
            getModel().setValueAt(multiplet.toString(), i, 3);
            getModel().setValueAt(multiplet.getShiftErrorClassification(), i, 4);
        }
    }

    @Override
    public void clearSelection() {
        // Unlike select(null), this fires no selection property change.
        selectedMultiplet = null;
        // The renderer is assigned in this class's constructor, after the JTable constructor has
        // run, so a call made before then finds it null.
        if(renderer != null){
            renderer.setMarkedRows(null);
        }
        repaint();
    }
    

    /**
     * A table model where each cell is not editable
     */
    private class NotEditableModel extends DefaultTableModel {

        public NotEditableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell is read-only, so column 0 always keeps the atom numbers that selection
            // relies on.
            return false;
        }
    }

    /**
     * Cell renderer for the spectrum information table.<br>
     * It marks rows with special background color.
     */
    private class AtomTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * View row indices as Integers; null means no row is marked.
         */
        private List markedRows;
        private Color selectionBackground = Color.red;
        private Color background = Color.white;
        private final Color goodColor = new Color(0, 150, 50);
        private final Color mediumColor = new Color(200, 150, 50);
        private final Color poorColor = new Color(200, 50, 50);
        
        public AtomTableCellRenderer(Color backgroundColor, Color selectionColor){
            background = backgroundColor;
            selectionBackground = selectionColor;
            // A plain font is used so that marked rows differ only by background color.
            setFont(getFont().deriveFont(Font.PLAIN));
        }
        
        public void setMarkedRows(List markedRows){
            this.markedRows = markedRows;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The int row is autoboxed to Integer, matching the Integer entries that select
            // stores.
            if(markedRows != null && markedRows.contains(row)){
                setBackground(selectionBackground);
            }else{
                setBackground(background);
            }
            if(column == 4 && value != null){
                // Column 4 must hold an ErrorClassification or null (rendered black); any other
                // type throws ClassCastException.
                switch((NMRCoefficient.ErrorClassification)value){
                    case good:
                        setForeground(goodColor);
                        break;
                    case medium:
                        setForeground(mediumColor);
                        break;
                    case poor:
                        setForeground(poorColor);
                        break;
                    default:
                        setForeground(Color.black);
                }
            }else{
                // Every column except quality, and a null quality, is drawn in black.
                setForeground(Color.black);
            }
            setText((value == null) ? "" : value.toString());
            // The same label is reused for every cell, so background, foreground and text are all
            // set on every call.
            return this;
        }
    }
}
