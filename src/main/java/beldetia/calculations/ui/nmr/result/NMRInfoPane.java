/*
 * Shows spectrum results in tabs placed at the bottom: a multiplet table and an atom table that
 * are always present, and a coupling table at tab index 2 only when coupling is requested.
 * Selection events from the multiplet and atom tables go through select, which keeps both tables
 * on the same multiplet and re-fires the change as "selection". The coupling table's pair events
 * are passed on as "atomSelection". setSpectrum stores the data and calls update, which refills
 * the tables and rebuilds the coupling tab. A right-click on any table offers to copy the whole
 * table to the clipboard as tab-separated text.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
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

public class NMRInfoPane extends JTabbedPane {

	/**
	 * The event's old and new values are the previously and newly selected Multiplet.
	 */
	public final static String PROPERTY_KEY_SELECTION = "selection";
	/**
	 * Carries the coupling table's int[] pair of 1-based atom numbers.
	 */
	public final static String PROPERTY_KEY_ATOM_SELECTION = "atomSelection";
	
	/**
	 * These three tables are created on first use by their getters and stay null until then, so
	 * read them only through the getters.
	 */
	private NMRAtomInfo atomInfo;
	private NMRMultipletInfo multipletInfo;
	private NMRCouplingInfo couplingInfo;
	
	private Multiplet[] multiplets;
	
	/**
	 * Kept across update() so the same multiplet can be selected again once the tables are
	 * refilled.
	 */
	private Multiplet selectedMultiplet;
	
	private NMRSpectrum spectrum;
	private boolean showCoupling;
	
	public NMRInfoPane() {
		super();		
		setTabPlacement(JTabbedPane.BOTTOM);		
		addTab("Multiplet information", new JScrollPane(getMultipletInfo()));
		addTab("Atom information", new JScrollPane(getAtomInfo()));
	}
	
	/**
	 * The table's listeners are attached only once, on creation, because later calls return the
	 * existing instance.
	 */
	private NMRAtomInfo getAtomInfo() {
		if (atomInfo == null) {
			atomInfo = new NMRAtomInfo();
			atomInfo.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (NMRAtomInfo.PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
						select((Multiplet) evt.getNewValue());
					}					
				}				
			});
			atomInfo.setDropMode(DropMode.ON);
			atomInfo.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e){
					// BUTTON3 is normally the right mouse button; the menu opens at the click
					// point.
					if(e.getButton() == MouseEvent.BUTTON3){						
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
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (NMRMultipletInfo.PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
						select((Multiplet) evt.getNewValue());
					}					
				}				
			});
			multipletInfo.addMouseListener(new MouseAdapter() {												
				public void mousePressed(MouseEvent e){
					if(e.getButton() == MouseEvent.BUTTON3){						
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
			couplingInfo.addMouseListener(new MouseAdapter() {												
				public void mousePressed(MouseEvent e){
					if(e.getButton() == MouseEvent.BUTTON3){						
						createPopupMenu(couplingInfo).show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			couplingInfo.addPropertyChangeListener(new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if(NMRCouplingInfo.PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())){
						// The old and new values are forwarded unchanged, so the old value is null
						// and the new value is the int[] pair.
						firePropertyChange(PROPERTY_KEY_ATOM_SELECTION, evt.getOldValue(), evt.getNewValue());
					}				
				}				
			});
		}
		return couplingInfo;	
	}
	
	public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets, boolean showCoupling) {
		this.multiplets = multiplets;
		this.showCoupling = showCoupling;		
		this.spectrum = spectrum;
		update();
	}
	
	/**
	 * Example: if the coupling tab is showing and update runs with showCoupling true, the tab is
	 * removed, added again and re-selected. With showCoupling false it is removed and the
	 * selection moves to another tab.
	 */
	public void update() {
		getAtomInfo().setSpectrum(spectrum, multiplets);
		getMultipletInfo().setSpectrum(spectrum, multiplets);		
		boolean selected = false;
		// only the coupling tab can be added after the first two tabs
		if (getTabCount() > 2 &&  getSelectedIndex() == 2) {
			selected = true;
		}
		if (getTabCount() > 2 ) {
			removeTabAt(2);
		}		
		if (showCoupling) {
			// Each rebuild wraps the same table in a new scroll pane. Swing moves the table out of
			// its previous parent when it is added to the new one.
			addTab("Coupling information", new JScrollPane(getCouplingInfo()));	
			getCouplingInfo().setSpectrum(spectrum, multiplets);
		}		
		if (getTabCount() > 2 && selected) {
			setSelectedIndex(2);
		}			
		// Applies the remembered multiplet to the refreshed tables; a null value clears their
		// selection.
		select(selectedMultiplet);		
	}
	
	public void highlight(Multiplet multiplet) {
		// Clearing makes the coupling table's listener reset its stored pair to -1, so choosing
		// the same row again later fires a new event.
		getCouplingInfo().getSelectionModel().clearSelection();		
	}
	
	/**
	 * For a non-null multiplet, the coupling selection is cleared first, then both tables are
	 * synced and the change is fired. Choosing the same object again fires nothing, because
	 * property changes with equal non-null values are dropped. A null multiplet clears the tables
	 * without firing.
	 */
	public void select(Multiplet multiplet) {
		if (multiplet == null) {
			clearSelection();
		} else {
			getCouplingInfo().getSelectionModel().clearSelection();
			Multiplet oldMultiplet = selectedMultiplet;			
			getAtomInfo().select(multiplet);
			getMultipletInfo().select(multiplet);
			selectedMultiplet = multiplet;
			firePropertyChange(PROPERTY_KEY_SELECTION, oldMultiplet, multiplet);
		}	
	}	
	
	/**
	 * Leaves the coupling table as it is and fires no event.
	 */
	private void clearSelection() {
		selectedMultiplet = null;
		getAtomInfo().clearSelection();
		getMultipletInfo().clearSelection();
	}
	
	/**
	 * Prints the table of the selected tab, which sits in that tab's scroll pane.
	 */
	@Override
	public void print(Graphics g) {
		// Each tab's component is a JScrollPane holding one table in its viewport. The comparison
		// calls getCouplingInfo(), which creates that table if it does not exist yet.
		Component shown = ((JScrollPane) getSelectedComponent()).getViewport().getView();
		if (shown.equals(getAtomInfo())) {
			getAtomInfo().print(g);
		} else if (shown.equals(getCouplingInfo())) {
			getCouplingInfo().print(g);
		} else {
			getMultipletInfo().print(g);
		}		
	}
	
	/**
	 * A new menu is built for each right-click and bound to the table that was clicked.
	 */
	private JPopupMenu createPopupMenu(final JTable table) {
		JPopupMenu pop = new JPopupMenu("Menu");
		Action copyAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {				
				copyTableToClipboard(table);				
			}
		};		
		copyAction.putValue(Action.NAME, "Copy to clipboard");		
		pop.add(new JMenuItem(copyAction));				
		return pop;
	}
	
	private void copyTableToClipboard(JTable table) {
		(new FullTableTransferHandler()).exportToClipboard(table,Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
	}
	
	public void copyAtomInfoToClipBoard() {
		copyTableToClipboard(getAtomInfo());
	}
	
	public void copyCouplingInfoToClipBoard() {
		copyTableToClipboard(getCouplingInfo());
	}
	
	public void copyMultipletInfoToClipBoard() {
		copyTableToClipboard(getMultipletInfo());
	}	
	
	/**
	 * Exports every row, not just the selection, as tab-separated text. Rows and columns follow
	 * view (sorted, dragged) order, the header too. Two columns and one row give
	 * "A\tB\n1\t2".
	 */
	static class FullTableTransferHandler extends TransferHandler {		
		@Override
		protected Transferable createTransferable(JComponent c) {
			if (c instanceof JTable) {				
				final JTable table = (JTable) c;
				final StringBuffer res = new StringBuffer();				
				for (int i = 0; i < table.getColumnCount(); i++) {
					Object o = table.getColumnName(i);
					res.append( (o == null ? "" : o.toString()) + '\t');
				}
				// Replaces the tab after the last header cell with a line break; the same is done
				// at the end of each data row.
				res.deleteCharAt(res.length()-1).append("\n");
				for (int i = 0; i < table.getRowCount(); i++) {
					for (int j = 0; j < table.getColumnCount(); j++) {
						Object o = table.getValueAt(i,j);					
						res.append((o == null ? "" : o.toString()) + '\t');
					}				
					res.deleteCharAt(res.length()-1).append("\n");
				}
				// Drops the final line break, so the text ends right after the last cell.
				res.deleteCharAt(res.length()-1);
				return new StringSelection(res.toString());
			}
			// A component that is not a table yields null, so nothing goes to the clipboard.
			return null;
		}

		@Override
		public int getSourceActions(JComponent c) {			
			// Only copying is offered, never moving.
			return TransferHandler.COPY;
		}
		
	}
	
}
