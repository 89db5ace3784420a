/*
 * Lists each NMR-active atom of a spectrum in a sortable table, one row per atom with its 1-based
 * number, shift, net intensity, multiplet text and quality, and turns a row choice into a choice
 * of that atom's whole multiplet. setSpectrum builds the model and the atom-to-multiplet map.
 * Picking a row looks up its multiplet and hands it to select, which marks all of that multiplet's
 * rows in the shared renderer and fires the "selection" property change. Highlighted rows are kept
 * as model indices, and the renderer converts each painted view row back before checking them.
 */
package beldetia.calculations.ui.nmr.result;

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
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableCellRenderer;

public class NMRAtomInfo extends JTable {

	public static final String PROPERTY_KEY_SELECTION = "selection";

	/**
	 * Keyed by 0-based atom index, while column 0 shows the index plus one: atom index 4 appears
	 * as 5, and lookups subtract 1 to get 4 back. An atom in two multiplets maps to whichever was
	 * put last.
	 */
	private final Map multipletsByAtom;
	private Multiplet selectedMultiplet;
	private final AtomTableCellRenderer cellRenderer;

	public NMRAtomInfo() {
		this.multipletsByAtom = new HashMap();
		setAutoCreateRowSorter(true);
		// One renderer serves every column and keeps the table's background colors as they are at
		// this point.
		this.cellRenderer = new AtomTableCellRenderer(getBackground(), getSelectionBackground());
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Table row numbers are view indices, so each is converted through the sorter
				// before the model is read; an empty selection or an empty atom cell clears the
				// highlight.
				if (getSelectedRow() >= 0 && getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 0) != null) {
					Multiplet multiplet = (Multiplet) multipletsByAtom.get(((Integer)getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()), 0)).intValue() - 1);
					select(multiplet);
				}
				else {
					select(null);
				}
			}
		});
		// The highlighted rows are model indices, so a new sort order leaves them right. This
		// listener hears only the first row sorter, which setModel replaces.
		getRowSorter().addRowSorterListener(new RowSorterListener() {
			public void sorterChanged(RowSorterEvent e) {
				// select(null) clears the field, so the selection is kept aside first.
				Multiplet selected = selectedMultiplet;
				// Without clearing first, select would see the same multiplet and return early,
				// keeping the old row indices; this fires two property changes, to null and back.
				select(null);
				select(selected);
			}
		});
	}

	/**
	 * Passing null clears the highlight and fires; passing the multiplet already selected does
	 * nothing. Otherwise every row is scanned for each of the multiplet's atoms, so the work grows
	 * with atoms times rows.
	 */
	public void select(Multiplet m) {
		Multiplet oldSelected = selectedMultiplet;
		if (m == null) {
			selectedMultiplet = null;
			cellRenderer.setHighlightedRows(null);
			firePropertyChange(PROPERTY_KEY_SELECTION, oldSelected, selectedMultiplet);
			repaint();
			return;
		}
		else if (selectedMultiplet == null || !selectedMultiplet.equals(m)) {
			selectedMultiplet = m;
			List highlightedRows = new ArrayList();
			for (int atomIndex : m.getAtomIndices()) {
				for (int i = 0; i < getRowCount(); i++) {
					// Subtracting 1 undoes the 1-based numbering of column 0, and storing the
					// model index keeps the highlight right after a re-sort.
					if (atomIndex == ((Integer)getModel().getValueAt(getRowSorter().convertRowIndexToModel(i), 0)).intValue() - 1) {
						highlightedRows.add(getRowSorter().convertRowIndexToModel(i));
					}
				}
			}
			cellRenderer.setHighlightedRows(highlightedRows);
			firePropertyChange(PROPERTY_KEY_SELECTION, oldSelected, selectedMultiplet);
			repaint();
		}
	}

	public void setSpectrum(NMRSpectrum spectrum, Multiplet[] multiplets) {
		setModel(new SpectrumUtility.NotEditableModel(new String[] {"Atom number", "Chemical shift", "Net intensity", "Multiplet information", "Quality"}, spectrum.getNumberOfNMRActiveNuclei(),
			new Class[] {Integer.class, SpectrumUtility.Shift.class, Integer.class, Multiplet.class, NMRCoefficient.ErrorClassification.class}));
		// setModel rebuilds the columns from the new model, so the renderer has to be set on each
		// one again.
		for (int i = 0; i < getColumnCount(); i++) {
			getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}

		for (Multiplet m : multiplets) {
			for (int i = 0; i < m.getAtomCount(); i++) {
				multipletsByAtom.put(m.getAtomIndex(i), m);
			}
		}

		List atomIndexes = spectrum.getAtomIndexes();
		for (int i = 0; i < atomIndexes.size(); i++) {
			// Rows follow the order of getAtomIndexes; the other four cells come from that atom's
			// multiplet.
			getModel().setValueAt(((Integer)atomIndexes.get(i)) + 1, i, 0);
			Multiplet m = (Multiplet) multipletsByAtom.get(atomIndexes.get(i));
			getModel().setValueAt(new SpectrumUtility.Shift(spectrum.getUnit(), m.getShift()), i, 1);
			getModel().setValueAt(m.getNetIntensity(), i, 2);
			getModel().setValueAt(m.toString(), i, 3);
			getModel().setValueAt(m.getShiftErrorClassification(), i, 4);
		}
	}

	/**
	 * Clears the multiplet highlight and the table's row selection without firing the selection
	 * property change. The null check covers calls made while the superclass constructor runs,
	 * before the renderer is assigned.
	 */
	@Override
	public void clearSelection() {
		selectedMultiplet = null;
		if (cellRenderer != null) {
			cellRenderer.setHighlightedRows(null);
		}
		super.clearSelection();
		repaint();
	}

	/**
	 * Colors rows from highlightedRows and ignores the isSelected flag, so the whole chosen
	 * multiplet shows, not just the clicked row. As an inner class, its constructor's
	 * getSelectionForeground reads the table's value, while getForeground reads the renderer's
	 * own.
	 */
	private class AtomTableCellRenderer extends DefaultTableCellRenderer {

		private List highlightedRows;
		private final Color goodColor = new Color(0, 150, 50);
		private final Color mediumColor = new Color(200, 150, 50);
		private final Color poorColor = new Color(200, 50, 50);
		private final Color selectionBackground;
		private final Color defaultBackground;
		private final Color selectionForeground;
		private final Color defaultForeground;

		public AtomTableCellRenderer(Color defaultBackground, Color selectionBackground) {
			this.selectionBackground = selectionBackground;
			this.selectionForeground = getSelectionForeground();
			this.defaultBackground = defaultBackground;
			this.defaultForeground = getForeground();
			setFont(getFont().deriveFont(Font.PLAIN));
		}

		public void setHighlightedRows(List list) {
			highlightedRows = list;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (highlightedRows != null && highlightedRows.contains(table.convertRowIndexToModel(row))) {
				setBackground(selectionBackground);
				setForeground(selectionForeground);
			}
			else {
				setBackground(defaultBackground);
				setForeground(defaultForeground);
			}
			// Column 4 holds the quality; its text color overrides the foreground set above, even
			// on highlighted rows, with black for any other value.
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
					default:
						setForeground(Color.black);
				}
			}
			setText(value != null ? value.toString() : "");
			return this;
		}
	}
}
