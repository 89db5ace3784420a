/*
 * Checks that FullTableTransferHandler copies a whole JTable as tab-separated text, with the
 * header first and rows split by newlines.
 */
package beldetia.calculations.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The copy of a whole table as tab-separated text.
 */
class FullTableTransferHandlerTest {

    @Test
    void copiesTheHeaderInTheOrderTheColumnsAreShown() throws Exception {
        JTable table = new JTable(new Object[][] {{"1", "C", "12.0"}, {"2", "O", null}},
                new Object[] {"Atom", "Element", "Shift"});
        // Moves the view's first column to the end, so the copy must follow view order, not model
        // order.
        table.moveColumn(0, 2);
        String text = (String) new FullTableTransferHandler().createTransferable(table)
                .getTransferData(DataFlavor.stringFlavor);
        // The null cell becomes an empty field between two tabs, and the last row has no trailing
        // newline.
        assertEquals("Element\tShift\tAtom\nC\t12.0\t1\nO\t\t2", text);
    }
}
