/*
 * A transfer handler that copies the whole table, header and every row, as tab-separated text,
 * whatever is selected.
 */
package beldetia.calculations.ui;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Table transfer handler which copies all table rows instead of just
 * the selected ones (default is JTable.TransferHandler).
 * 
 */
public class FullTableTransferHandler extends TransferHandler {
    
    /**
     * Each cell is followed by a tab, and the last tab of each line is swapped for a newline; the
     * final newline is then dropped, so columns A,B with one row 1,2 give "A\tB\n1\t2". Null names
     * and values become empty cells. Components that are not tables yield null.
     */
    protected Transferable createTransferable(JComponent c) {
        if(c instanceof JTable) {
            JTable table=(JTable)c;
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<table.getColumnCount();i++) {
                String name = table.getColumnName(i);
                sb.append((name == null ? "" : name) + '\t');
            }
            sb.deleteCharAt(sb.length()-1).append("\n");
            for(int i=0;i<table.getRowCount();i++) {
                for(int j=0;j<table.getColumnCount();j++) {
                    Object value=table.getValueAt(i, j);
                    sb.append((value == null ? "" : value.toString()) + '\t');
                }
                sb.deleteCharAt(sb.length()-1).append("\n");
            }
            sb.deleteCharAt(sb.length()-1);
            return new StringSelection(sb.toString());
        }
        return null;
    }

    /**
     * Only copying is offered, so the table never takes part in a move or a paste.
     */
    public int getSourceActions(JComponent c) {
        return COPY;
    }
    
}
