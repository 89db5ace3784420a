/*
 * Shows a molecule with coloured atom marks for a selected and a highlighted multiplet, atom
 * labels chosen by the prediction settings, and an Update button that only fires an event. Hover
 * and click events from the inner view reach this class's own listener because
 * addPropertyChangeListener registers on both components; they are mapped to a multiplet through
 * SpectrumUtility.getMultipletFor and passed to highlight or select. select wipes every mark,
 * while highlight wipes only the highlight colour unless an atom pair from selectAtomPair is
 * shown. For that reason, code that restores both calls select before highlight. Changes to the
 * settings reapply the labels and marks.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.swing.moleculeview.MarkController;
import beldetia.marvin.swing.moleculeview.MarkableMoleculeViewComponent;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class NMRMoleculeViewer extends JComponent implements Drawable {

	/**
	 * Fired with false then true, which always differ, so every click reaches the listeners; the
	 * viewer does not reload anything itself.
	 */
	public final static String PROPERTY_KEY_MOLECULE_UPDATE = "moleculeUpdatePropertyKey";
	/**
	 * The old and new values are the previous and new selected Multiplet; the highlight event
	 * below works the same way.
	 */
	public final static String PROPERTY_KEY_SELECTION = "selectionIsModified";
	public final static String PROPERTY_KEY_HIGHLIGHT = "highlightIsModified";
	
	private MarkableMoleculeViewComponent markableView;
	/**
	 * The painter only holds label options; applyDisplayOptions copies them into the view.
	 */
	private final MolPainterCommon painter;
	
	private Molecule molecule;
	
	private JPanel buttonPanel;
	private JButton updateButton;
	
	/**
	 * Multiplets to be visualized
	 */
	private Multiplet[] multiplets;
	/**
	 * Currently selected Multiplet by a user
	 */
	private Multiplet selectedMultiplet;
	/**
	 * Currently highlighted Multiplet
	 */
	private Multiplet highlightedMultiplet;	
	
	/**
	 * The 1-based atom numbers last marked by selectAtomPair, or -1 when no pair is marked;
	 * highlight reads them to decide how much to wipe.
	 */
	private int pairAtom1 = -1;
	private int pairAtom2 = -1;
			
	private final NMRPredictionSettings settings;
		
	public NMRMoleculeViewer(final NMRPredictionSettings settings) {
		super();
		this.settings = settings;
		painter = new MolPainterCommon();
		setLayout(new BorderLayout());		
		add(getMarkableView() , BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);		
		
		addPropertyChangeListener(new PropertyChangeListener() {			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("atomHovered")){
					// The view reports an atom index here, and -1 when the pointer is over no
					// atom.
					final int atomIndex = ((Integer)evt.getNewValue()).intValue();
					if(atomIndex == -1){
						highlight(null);
					}else{
						highlight(SpectrumUtility.getMultipletFor(atomIndex, multiplets));
					}
				}else if(evt.getPropertyName().equals("atomClicked")){
					final int atomIndex = ((Integer)evt.getNewValue()).intValue();
					select(SpectrumUtility.getMultipletFor(atomIndex, multiplets));
				}
			}
		});
		
		settings.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A null property name is treated as "everything changed". Labels, selection and
				// highlight are all reapplied, the selection first, since select wipes all marks.
				if (evt.getPropertyName() == null) {
					applyInfoType(NMRMoleculeViewer.this.settings.getInfoType());
					select(selectedMultiplet);										
					highlight(highlightedMultiplet);
					repaint();
				} else if (NMRPredictionSettings.PROPERTY_KEY_HIGHLIGHT_COLOR.equals(evt.getPropertyName())) {
					// highlight removes only the marks in the new colour
					removeMarkColor((Color) evt.getOldValue());
					highlight(highlightedMultiplet);
					repaint();
				} else if (NMRPredictionSettings.PROPERTY_KEY_SELECTION_COLOR.equals(evt.getPropertyName())) {
					// select wipes every mark and redraws the selection in the current selection
					// colour.
					select(selectedMultiplet);
					repaint();
				} else if (NMRPredictionSettings.PROPERTY_KEY_INFO_TYPE.equals(evt.getPropertyName())) {
					applyInfoType((NMRChartComponent.InformationType) evt.getNewValue());
				}
			}			
		});
		// Sets the labels for the initial settings; afterwards only setting changes update them.
		applyInfoType(settings.getInfoType());
	}
	
	private JPanel getButtonPanel() {
		if(buttonPanel == null){
			buttonPanel = new JPanel();
			buttonPanel.setBackground(Color.white);
			buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
			buttonPanel.add(Box.createHorizontalGlue());			
			buttonPanel.add(getUpdateButton());
			buttonPanel.add(Box.createHorizontalGlue());
		}
		return buttonPanel;
	}
	
	private JButton getUpdateButton() {
		if (updateButton == null) {
			updateButton = new JButton("Update");
			updateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE,false,true);
				}
			});
		}
		return updateButton;
	}
	
	private MarkableMoleculeViewComponent getMarkableView() {
		if(markableView == null){
			markableView = new MarkableMoleculeViewComponent();
			// The same factor is applied again in applyDisplayOptions and setMolecule.
			markableView.setRelativeScaleFactor(0.7);
			markableView.setResizeOnDoubleClick(true);
			markableView.setZoomEnabled(true);
			markableView.setTranslateEnabled(true);
			markableView.setMarkController(new MarkController(true, MouseEvent.BUTTON1, true));
			
			markableView.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e){
					if(e.getButton() == MouseEvent.BUTTON3){
						createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
		}
		return markableView;
	}
	
	private void clearColorMarks() {
		getMarkableView().removeColorMarks();
	}
	
	/**
	 * Atom indices are 0-based and collected into one set, so the whole multiplet is marked in a
	 * single call; a null multiplet marks nothing.
	 */
	private void markMultiplet(Multiplet multiplet, Color color) {
		if (multiplet != null) {
			Set set = new HashSet();
			for (int i : multiplet.getAtomIndices()) {
				set.add(i);
			}
			getMarkableView().markAtoms(set, color);
		}
	}
	
	private void applyInfoType(NMRChartComponent.InformationType type) {
		// ATOM_NUMBER shows numbers only, SHIFT shows atom properties (including the "shift"
		// values written by updateAtomLabels), and any other type shows neither.
		switch (type) {
			case ATOM_NUMBER: 
				painter.setAtomPropertiesVisible(false);
				painter.setAtomNumbersVisible(true);
				break;
			case SHIFT:
				painter.setAtomNumbersVisible(false);
				painter.setAtomPropertiesVisible(true);
				break;
			default:
				painter.setAtomPropertiesVisible(false);
				painter.setAtomNumbersVisible(false);
			break;
		}
		applyDisplayOptions();
	}
	
	private void applyDisplayOptions() {		
		getMarkableView().setRelativeScaleFactor(0.7);		
		getMarkableView().setDisplayOptions(painter.getDispopts(), painter.getDispoptsExt());
	}
	
	/**
	 * Every old mark is dropped and the view is re-centred. With reselect, the stored selection
	 * and highlight are marked again, selection first because select wipes everything.
	 */
	public void setMolecule(Molecule molecule, Multiplet[] multiplets, boolean reselect) {
		this.molecule = molecule;		
		this.multiplets = multiplets;

		getMarkableView().removeColorMarks();
		getMarkableView().setMolecule(molecule);
		getMarkableView().centerize();		
		getMarkableView().setRelativeScaleFactor(0.7);
			
		// Labels are written after setMolecule, since updateAtomLabels works on the molecule the
		// view now holds.
		updateAtomLabels();

		if (reselect) {
			select(selectedMultiplet);
			highlight(highlightedMultiplet);
		}
		repaint();
	}
	
	private void removeMarkColor(Color color) {
		getMarkableView().removeColorMark(color);		
	}
	
	public Molecule getMolecule() {		
		return getMarkableView().getMolecule();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl){
		super.addPropertyChangeListener(pcl);
		getMarkableView().addPropertyChangeListener(pcl);
	}
	
	@Override
	public void setToolTipText(String s){
		super.setToolTipText(s);
		getMarkableView().setToolTipText(s);
	}
	
	@Override
	public BufferedImage getImage(){
		// The image is the size of the inner view, not of this component, so the button panel is
		// left out.
		BufferedImage image = new BufferedImage(getMarkableView().getWidth(), getMarkableView().getHeight(),BufferedImage.TYPE_INT_RGB);
		getMarkableView().paint(image.getGraphics());
		return image;		
	}
	
	private JPopupMenu createPopupMenu() {			
		JPopupMenu pop = new JPopupMenu("Menu");		
		Action copyAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				ClipboardHandler.putImageToClipboard(NMRMoleculeViewer.this.getImage());
			}
		};		
		copyAction.putValue(Action.NAME, "Copy to clipboard");
		pop.add(new JMenuItem(copyAction));				
		return pop;
	}
	
	/**
	 * Marks of every colour are wiped, including the highlight and any atom pair, and only the
	 * selection is drawn again.
	 */
	public void select(Multiplet multiplet) {		
		Multiplet oldSel = selectedMultiplet;
		selectedMultiplet = multiplet;
		clearColorMarks();
		pairAtom1 = -1;
		pairAtom2 = -1;
		markMultiplet(selectedMultiplet, settings.getSelectionColor());
		firePropertyChange(PROPERTY_KEY_SELECTION, oldSel, selectedMultiplet);
	}

	public void highlight(Multiplet multiplet) {		
		final Multiplet oldHigh = highlightedMultiplet;
		highlightedMultiplet = multiplet;
		// a marked atom pair is wiped together with all other marks
		if (pairAtom1 == -1 && pairAtom2 == -1) {
			removeMarkColor(settings.getHighlightColor());
		} else {
			clearColorMarks();
		}
		markMultiplet(highlightedMultiplet, settings.getHighlightColor());
		pairAtom1 = -1;
		pairAtom2 = -1;
		firePropertyChange(PROPERTY_KEY_HIGHLIGHT, oldHigh, highlightedMultiplet);
	}
	
	/**
	 * The numbers are 1-based, as in the coupling table, so selectAtomPair(1, 4) marks atom
	 * indices 0 and 3. The first atom gets the selection colour and the second the highlight
	 * colour. The stored selection does not change and no event is fired.
	 */
	public void selectAtomPair(int atomNumber1, int atomNumber2) {
		clearColorMarks();
		Set set = new HashSet();
		set.add(atomNumber1 -1);
		getMarkableView().markAtoms(set, settings.getSelectionColor());
		set = new HashSet();
		set.add(atomNumber2 -1);
		getMarkableView().markAtoms(set, settings.getHighlightColor());
		pairAtom1 = atomNumber1;
		pairAtom2 = atomNumber2;
	}
	
	public void updateAtomLabels() {
		// update labels of the atoms
		
		if (multiplets == null || molecule == null) {
			return;
		}
		
		Molecule mol = getMolecule();
		if (mol == null) {
			return;
		}
		// remove all properties
		for (MolAtom atom : mol.getAtomArray()) {
			// Clearing first means an atom that no longer belongs to any multiplet loses its old
			// label.
			atom.removeProperty("shift");
		}
				
		for (Multiplet m : multiplets) {
			for (int atomIndex : m.getAtomIndices()) {
				// Indices outside the view's molecule are skipped, so an index of 12 on a 10-atom
				// molecule gets no label.
				if (atomIndex < mol.getAtomCount()) {
					// Each atom gets its multiplet's shift; an atom listed in two multiplets keeps
					// the value from the later one.
					mol.getAtom(atomIndex).putProperty("shift", SpectrumUtility.formatter.format(m.getShift()));
				}
			}
		}
		getMarkableView().repaint();
	}
	
	public void setUpdateEnabled(boolean enabled){
		// Only the button state changes; a click still just fires PROPERTY_KEY_MOLECULE_UPDATE.
		getUpdateButton().setEnabled(enabled);
	}
	
}
