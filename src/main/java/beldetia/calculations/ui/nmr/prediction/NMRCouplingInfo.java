/*
 * Lists the nonzero coupling constants of a predicted spectrum in a single-selection, sortable,
 * read-only table. setSpectrum counts the nonzero constants in one pass so it can size the model,
 * then fills the rows in a second pass with the same loops and tests, so the counts agree. Each
 * row holds the two 1-based atom numbers, the value formatted with the spectrum's unit, and the
 * multiplet's shift error classification. The last column is coloured by classification.
 */
package beldetia.calculations.ui.nmr.prediction;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class NMRCouplingInfo extends JTable {

    private QualityCellRenderer cellRenderer = new QualityCellRenderer();

    /**
     * Always four decimals with grouping, so 7.25 becomes "7.2500" and 1234.5 becomes
     * "1,234.5000".
     */
    private final static DecimalFormat decimalFormat = new DecimalFormat("#,##0.0000");

    public NMRCouplingInfo() {
        super();
        setAutoCreateRowSorter(true);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
        int couplingCount = 0;

        // Each coupling array is indexed by every atom of the molecule, so it must hold at least
        // the molecule's atom count of entries.
        for (int i = 0; i < multiplets.length; i++) {
            for (int j = 0; j < multiplets[i].getAtomCount(); j++) {

                for (int l = 0; l < spectrum.getMolecule().getAtomCount(); l++) {
                    if(multiplets[i].getCouplingConstants(j)[l] != 0) {
                        couplingCount++;
                    }
                }
            }
        }

        setModel(new NotEditableModel(new String[]{"Atom 1", "Atom 2", "Value", "Quality"}, couplingCount));
        getColumnModel().getColumn(3).setCellRenderer(cellRenderer);

        int row = 0;

        for (int i = 0; i < multiplets.length; i++) {
            for (int j = 0; j < multiplets[i].getAtomCount(); j++) {

                for (int l = 0; l < spectrum.getMolecule().getAtomCount(); l++) {
                    if (multiplets[i].getCouplingConstants(j)[l] != 0) {
                        // The multiplet's atom index and the partner index l are both shown
                        // starting from 1.
                        getModel().setValueAt(multiplets[i].getAtomIndex(j) + 1, row, 0);
                        getModel().setValueAt(l + 1, row, 1);
                        getModel().setValueAt(decimalFormat.format(multiplets[i].getCouplingConstants(j)[l]) + " " + spectrum.getUnit().toString(), row, 2);
                        // The Quality column holds the classification of the whole multiplet, so
                        // every coupling row of one multiplet shows the same value.
                        getModel().setValueAt(multiplets[i].getShiftErrorClassification(), row, 3);
                        row++;
                    }
                }
            }
        }
    }

    /**
     * Colours the Quality text green, amber or red by classification, with black for any other
     * constant, on a white background or the table's selection colour.
     */
    private class QualityCellRenderer extends DefaultTableCellRenderer {

        private final Color black = Color.black;
        private final Color white = Color.white;
        private final Color good = new Color(0, 150, 50);
        private final Color medium = new Color(200, 150, 50);
        private final Color poor = new Color(200, 50, 50);


        public QualityCellRenderer() {
            super();
            setFont(getFont().deriveFont(Font.PLAIN));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (isSelected) {
                setBackground(NMRCouplingInfo.this.getSelectionBackground());
            } else {
                setBackground(white);
            }
            // For a null cell the foreground is left as set by the previous cell, and the text
            // becomes empty; non-null values must be ErrorClassification constants, or the cast
            // throws.
            if (value != null) {
                switch ((NMRCoefficient.ErrorClassification) value) {
                    case good: {
                        setForeground(good);
                        break;
                    }
                    case medium: {
                        setForeground(medium);
                        break;
                    }
                    case poor: {
                        setForeground(poor);
                        break;
                    }
                    default: {
                        setForeground(black);
                        break;
                    }
                }
            }
            this.setText(value != null ? value.toString() : "");
            return this;
        }
    }

    /**
     * Blocks editing of every cell so the values written by setSpectrum cannot be changed in the
     * table.
     */
    private class NotEditableModel extends DefaultTableModel {

        public NotEditableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
