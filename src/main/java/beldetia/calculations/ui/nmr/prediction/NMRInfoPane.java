/*
 * Shows three tables about a predicted NMR spectrum as tabs at the bottom: multiplets first, then
 * atoms, then couplings. It keeps one selected multiplet among them. setSpectrum hands the same
 * spectrum and multiplet array to all three tables and keeps the array for select(int), so it must
 * run before an atom index of zero or more is selected. A pick made in a table arrives here as a
 * "selection" property event, is passed through select(Multiplet) to the atom and multiplet
 * tables, and is announced again as a "selection" event carrying the old and new atom index. A
 * right-click on a table, or one of the public copy methods, puts that table's full contents on
 * the system clipboard as tab-separated text.
 */
package beldetia.calculations.ui.nmr.prediction;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * <p>This is a visual component, which stores the detailed information
 * about the NMR multiplets, atoms and couplings. The corresponding spectrum
 * and multiplet has to be set manually.
 * </p>
 * <p>
 * Example code:
 * <code>
 *   NMRInfoPane infoPane = new NMRInfoPane();<br>
 *   infoPane.setSpectrum(spectrum, multiplets);<br>
 * </code>
 * </p>
 */
public class NMRInfoPane extends JTabbedPane {
    
    /**
     * Property key for multiplet selection event.
     */
    public static final String PROPERTY_KEY_SELECTION = "selection";
    
    /**
     * The three tables are created lazily by the getters below, whose null check also makes sure
     * each listener is attached only once.
     */
    private NMRAtomInfo atomInfo;
    private NMRMultipletInfo multipletInfo;
    private NMRCouplingInfo couplingInfo;
    private Multiplet[] multiplets;
    private Multiplet selectedMultiplet;
    /**
     * First atom index of the selected multiplet, -1 until one is selected; this is the value
     * carried by this pane's own selection events.
     */
    private int selectedAtomIndex = -1;
    
    /**
     * Creates a new instance of NMRInfoPane.
     */
    public NMRInfoPane() {
        super();
        setTabPlacement(BOTTOM);
        // Each table sits inside a scroll pane, which print relies on to find the table shown in
        // the current tab.
        addTab("Multiplet information", new JScrollPane(getMultipletInfo()));
        addTab("Atom information", new JScrollPane(getAtomInfo()));
        addTab("Coupling information", new JScrollPane(getCouplingInfo()));
    }

    private NMRAtomInfo getAtomInfo() {
        if (atomInfo == null) {
            atomInfo = new NMRAtomInfo();
            atomInfo.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // The table's own selection is routed through this pane, so the other tables
                    // follow it.
                    if (PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
                        select((Multiplet) evt.getNewValue());
                    }
                }
            });
            atomInfo.setDropMode(DropMode.ON);
            atomInfo.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    // Only a press of the third mouse button opens the menu, and a new menu bound
                    // to this table is built for each press.
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        createPopupMenu(atomInfo).show(e.getComponent(), e.getX(), e.getY());
                    }
                }
                
            });
        }
        return atomInfo;
    }
    
    private NMRMultipletInfo getMultipletInfo() {
        if (multipletInfo == null) {
            multipletInfo = new NMRMultipletInfo();
            multipletInfo.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
                        select((Multiplet) evt.getNewValue());
                    }
                }
            });
            multipletInfo.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        createPopupMenu(multipletInfo).show(e.getComponent(), e.getX(), e.getY());
                    }
                }
                
            });
        }
        return multipletInfo;
    }

    private NMRCouplingInfo getCouplingInfo() {
        if (couplingInfo == null) {
            couplingInfo = new NMRCouplingInfo();
            couplingInfo.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
                        select((Multiplet) evt.getNewValue());
                    }
                }
            });
            couplingInfo.addMouseListener(new MouseAdapter() {
                
                public void mousePressed(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        createPopupMenu(couplingInfo).show(e.getComponent(), e.getX(), e.getY());
                    }
                }
                
            });
        }
        return couplingInfo;
    }
    
    /**
     * Sets the predicted NMR spectrum from which the information
     * of each of the multiplets and atoms are displayed.
     * @param spectrum the predicted spectrum
     * @param multiplets the multiplets to display
     */
    public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
        // Kept for select(int), which searches these multiplets for an atom index.
        this.multiplets = multiplets;
        getAtomInfo().setSpectrum(spectrum, multiplets);
        getMultipletInfo().setSpectrum(spectrum, multiplets);
        getCouplingInfo().setSpectrum(spectrum, multiplets);
    }
    
    /**
     * Selects a specified multiplet and displays its atom description/contributions.
     */
    public void select(Multiplet multiplet) {
        if (multiplet == null) {
            clearSelection();
        } else if (selectedMultiplet == null || !selectedMultiplet.equals(multiplet)) {
            // This branch runs only when the multiplet differs by equals from the current one. The
            // multiplet table records its selection before firing its own event, so its echo of
            // this call back through the listener does not fire again.
            int oldAtomIndex = selectedAtomIndex;
            getAtomInfo().select(multiplet);
            getMultipletInfo().select(multiplet);
            selectedMultiplet = multiplet;
            selectedAtomIndex = multiplet.getAtomIndex(0);
            // java.awt fires nothing when the old and new ints are equal, so moving between two
            // multiplets that begin with the same atom raises no event.
            firePropertyChange(PROPERTY_KEY_SELECTION, oldAtomIndex, selectedAtomIndex);
        }
    }

    /**
     * Selects the multiplet of a specified atom and displays its or its contributions' atom description/contribution.
     */
    public void select(int atomIndex) {
        if (atomIndex < 0) {
            clearSelection();
        } else {
            // Every multiplet that contains the atom is selected in turn, so when the atom sits in
            // several of them, the last one in array order stays selected; multiplets is null
            // until setSpectrum has run.
            for (Multiplet multiplet : multiplets) {
                int[] indices = multiplet.getAtomIndices();
                for (int i = 0; i < indices.length; i++) {
                    if (indices[i] == atomIndex) {
                        select(multiplet);
                    }
                }
            }
        }
    }

    private void clearSelection() {
        selectedMultiplet = null;
        getAtomInfo().clearSelection();
        getMultipletInfo().clearSelection();
    }

    public void print(Graphics g) {
        // The tab holds the table's scroll pane, so the shown table is the viewport's view.
        Component table = ((JScrollPane) getSelectedComponent()).getViewport().getView();
        // Compared against the tab's view; any content other than the atom or coupling table falls
        // back to the multiplet table.
        if (table.equals(getAtomInfo())) {
            getAtomInfo().print(g);
        } else if (table.equals(getCouplingInfo())){
            getCouplingInfo().print(g);
        } else {
            getMultipletInfo().print(g);
        }
    }
    
    private JPopupMenu createPopupMenu(final JTable table) {
        JPopupMenu popupMenu = new JPopupMenu("Menu");
        
        Action copyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                copyToClipboard(table);
            }
        };
        copyAction.putValue(Action.NAME, "Copy to clipboard");
        popupMenu.add(new JMenuItem(copyAction));
        
        return popupMenu;
    }
    
    private void copyToClipboard(JTable info) {
        // exportToClipboard copies only because the handler's getSourceActions reports COPY; the
        // text itself is built by createTransferable below.
        new FullTableTransferHandler().exportToClipboard(info, Toolkit.getDefaultToolkit().getSystemClipboard(), DnDConstants.ACTION_COPY);
    }
    
    public void copyAtomInfoToClipBoard() {
        copyToClipboard(getAtomInfo());
    }
    
    public void copyCouplingInfoToClipBoard() {
        copyToClipboard(getCouplingInfo());
    }
    
    public void copyMultipletInfoToClipBoard() {
        copyToClipboard(getMultipletInfo());
    }
    
    /**
     * Turns the whole table, not just its selected rows, into tab-separated text with a header
     * line. For columns A and B and one row holding 1 and 2, the result is A, tab, B, newline, 1,
     * tab, 2, with no newline at the end.
     */
    static class FullTableTransferHandler extends TransferHandler {
        
        protected Transferable createTransferable(JComponent c) {

            if (c instanceof JTable) {
                JTable table = (JTable) c;
                StringBuffer sb = new StringBuffer();

                // Header text and cell values below both come through the table's view, so they
                // stay in the shown column order.
                for (int j = 0; j < table.getColumnCount(); j++) {
                    String columnName = table.getColumnName(j);
                    sb.append((columnName == null ? "" : columnName) + "\t");
                }
                // Replaces the trailing tab with a line break; each row below is closed the same
                // way.
                sb.deleteCharAt(sb.length() - 1).append("\n");

                for (int i = 0; i < table.getRowCount(); i++) {
                    for (int j = 0; j < table.getColumnCount(); j++) {
                        Object value = table.getValueAt(i, j);
                        sb.append((value == null ? "" : value.toString()) + "\t");
                    }
                    sb.deleteCharAt(sb.length() - 1).append("\n");
                }
                // Drops the final line break, so a table with no rows yields only the header line.
                sb.deleteCharAt(sb.length() - 1);
                return new StringSelection(sb.toString());
            }
            // Anything other than a JTable yields no transferable, so nothing is copied.
            return null;
        }
        
        public int getSourceActions(JComponent c) {
            return COPY;
        }
    }

}
