/*
 * A sortable, single-selection table of coupling constants, with one row for each atom and
 * mapped-atom pair whose constant in Hz is neither zero nor NaN. setSpectrum counts the qualifying
 * pairs in a first pass, builds a fixed-size read-only model of exactly that many rows, and fills
 * it in a second pass using the same test. Every column is drawn by one shared renderer, which
 * colours the quality column by its classification. The selection listener reads the 1-based atom
 * numbers of the chosen model row and fires a "selection" property change whenever that pair
 * differs from the last one reported.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCoefficient;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class NMRCouplingInfo extends JTable {

	private final QualityCellRenderer cellRenderer; 
	/**
	 * Four decimals with grouping, so a coupling of 1234.5 Hz shows as "1,234.5000"; the instance
	 * is static and shared by every table.
	 */
	private static final DecimalFormat formatter = new DecimalFormat("#,##0.0000");
	
	/**
	 * Fired with a null old value and an int[2] new value holding the two 1-based atom numbers.
	 * The null old value means the event is never dropped as "unchanged".
	 */
	public final static String PROPERTY_KEY_SELECTION = "selection";
	
	/**
	 * The pair last reported, with -1 before any selection and after a cleared one. Events for an
	 * unchanged pair are not fired again.
	 */
	private int firstAtom = -1;
	private int secondAtom = -1;
	
	/**
	 * One label instance paints every cell, so each call must set both colours again; otherwise
	 * the colours of the previous cell would carry over.
	 */
	private class QualityCellRenderer extends DefaultTableCellRenderer {    
		
		private final Color selectedBackground;
		private final Color normalBackground;
		private final Color selectedForeground;
		private final Color normalForeground;
		
	    private final Color blackColor = Color.black; 
	    private final Color goodColor = new Color(0,150,50);
	    private final Color mediumColor = new Color(200,150,50);
	    private final Color poorColor = new Color(200,50,50);

	    // the given backgrounds are used, the foregrounds are the table's and the label's own
	    public QualityCellRenderer(Color normalBackground, Color selectedBackground) {
	    	this.selectedBackground = selectedBackground;
	    	this.selectedForeground = NMRCouplingInfo.this.getSelectionForeground();
	    	this.normalBackground = normalBackground;
	    	// This is the label's own default foreground, read once when the renderer is built.
	    	this.normalForeground = getForeground();
	        setFont(getFont().deriveFont(Font.PLAIN));
	    }

	    @Override
	    public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {

	        if (isSelected) {
	        	setBackground(selectedBackground);
	        	setForeground(selectedForeground);
	        } else {
	        	setBackground(normalBackground);
	        	setForeground(normalForeground);
	        }
	        
	        // The model built by setSpectrum puts the quality at index 3. Its colour replaces the
	        // foreground even in selected rows, while the selection background stays.
	        if (vColIndex == 3 && value != null) {	        		
	            switch ( (NMRCoefficient.ErrorClassification) value) {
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
	                    setForeground(blackColor);
	                    break;
	            }
	        }
	        
            // A null cell gets empty text and the plain colours chosen above.
            setText( (value != null) ? value.toString() : "");	        	        		        
	        return this;
	    }
	}
	
	public NMRCouplingInfo() {
		super();
		// The backgrounds are captured once, at construction, from the table's current look.
		cellRenderer = new QualityCellRenderer(getBackground(), getSelectionBackground());
		// Installing a sorter means getRowSorter() is not null when the selection listener below
		// converts view rows.
		setAutoCreateRowSorter(true);
		// With single selection, getSelectedRow() is the one chosen row.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {				
				// A cleared selection forgets the remembered pair, so picking that same row again
				// afterwards fires it anew.
				if (getSelectedRow() < 0) {
					firstAtom = secondAtom = -1;
					return;
				}
				// The view row goes through the row sorter because sorting reorders rows.
				int[] pair = {
					(Integer) getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()),0),
					(Integer) getModel().getValueAt(getRowSorter().convertRowIndexToModel(getSelectedRow()),1)
				};
				// One click can call valueChanged more than once, for example while the selection
				// is adjusting and again at the end. Comparing against the stored pair keeps it to
				// one event for each distinct pair.
				if (firstAtom != pair[0] || secondAtom != pair[1]) {
					firstAtom = pair[0];
					secondAtom = pair[1];
					firePropertyChange(PROPERTY_KEY_SELECTION, null, pair);
				}				
			}			
		});		
	}

	/**
	 * Both passes must apply the identical filter and loop order. The second pass writes into a
	 * model sized by the first, so any extra row written would fall outside it.
	 */
	public void setSpectrum(NMRSpectrum spectrum, final Multiplet[] multiplets) {
		int rows = 0;
		for (int m=0;m < multiplets.length; m++) {
			for (int a = 0; a < multiplets[m].getAtomCount(); a ++) {
				for (int aa = 0; aa < multiplets[m].getAtomMap().length; aa++) {
					// The returned array is indexed by atom-map position, so aa selects both the
					// partner atom and its constant.
					double f = multiplets[m].getCouplingConstants(a, NMRSpectrum.Unit.Hz)[aa];
					if (f != 0 && !Double.isNaN(f)) {
						rows ++;
					}											
				}			
			}
		}
		setModel(new SpectrumUtility.NotEditableModel( new String [] {
			"Atom 1", "Atom 2", "Value", "Quality"
		}, rows,
			new Class [] {
					Integer.class, Integer.class, SpectrumUtility.Shift.class, NMRCoefficient.ErrorClassification.class
				}));
		
		// setModel rebuilds the table's columns from the new model, so the renderer has to be
		// attached again after each call.
		for (int i = 0; i < getModel().getColumnCount(); i ++) {
			getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}
		
		int row = 0;
		for (int m=0;m < multiplets.length; m++) {
			for (int a = 0; a < multiplets[m].getAtomCount(); a ++) {
				for (int aa = 0; aa < multiplets[m].getAtomMap().length; aa++) {
					double f = multiplets[m].getCouplingConstants(a, NMRSpectrum.Unit.Hz)[aa];
					if (f != 0 && !Double.isNaN(f)) {
						// Stored indices are 0-based and shown 1-based, so atom index 0 appears as
						// 1. NMRMoleculeViewer.selectAtomPair subtracts the 1 again.
						getModel().setValueAt(multiplets[m].getAtomIndex(a)+1, row, 0);
						getModel().setValueAt(multiplets[m].getAtomMap()[aa]+1, row, 1);
						SpectrumUtility.Shift shift = new SpectrumUtility.Shift(NMRSpectrum.Unit.Hz, multiplets[m].getCouplingConstants(a, NMRSpectrum.Unit.Hz)[aa]);
						shift.setFormatter(formatter);
						getModel().setValueAt(shift, row, 2);
						// The quality comes from the multiplet's shift classification, so every
						// row taken from one multiplet shows the same quality.
						getModel().setValueAt(multiplets[m].getShiftErrorClassification(), row, 3);
						row++;
					}											
				}			
			}
		}
	}
	
}
