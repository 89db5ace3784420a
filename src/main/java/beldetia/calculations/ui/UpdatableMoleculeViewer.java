/*
 * A molecule view with an Update button below it. A click disables the button and fires a property
 * change so listeners can refresh, and setMolecule shows the new structure and enables the button
 * again.
 */
package beldetia.calculations.ui;

import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class UpdatableMoleculeViewer extends JComponent implements Drawable {

	/**
	 * Name of the property change fired on an Update click; it always goes from false to true.
	 */
	public static final String PROPERTY_KEY_MOLECULE_UPDATE="moleculeUpdatePropertyKey";

	private JPanel controlPanel;
	private JButton updateButton;
	
	/**
	 * getMoleculeViewer is called here, during construction, and again in setMolecule, so a
	 * subclass must return the same component every time without relying on its own fields.
	 */
	public UpdatableMoleculeViewer() {
		setLayout(new BorderLayout());
		add(getMoleculeViewer(), BorderLayout.CENTER);
		add(getControlPanel(), BorderLayout.SOUTH);
	}
	
	private JPanel getControlPanel() {
		if(controlPanel==null) {
			controlPanel=new JPanel();
			controlPanel.setBackground(Color.white);
			controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.LINE_AXIS));
			controlPanel.add(Box.createHorizontalGlue());
			controlPanel.add(getUpdateButton());
			controlPanel.add(Box.createHorizontalGlue());
		}
		return controlPanel;
	}
	
	private JButton getUpdateButton() {
		if(updateButton==null) {
			updateButton=new JButton("Update");
			updateButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The button stays disabled until setMolecule is called, which blocks repeated
					// requests before the new molecule arrives.
					updateButton.setEnabled(false);
					firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true);
				}
			});
		}
		return updateButton;
	}
	
	protected abstract MoleculeViewComponent getMoleculeViewer();
	
	/**
	 * Called on the thread that sets the molecule; re-enables Update and redraws.
	 */
	public void setMolecule(Molecule mol) {
		getUpdateButton().setEnabled(true);
		getMoleculeViewer().setMolecule(mol);
		repaint();
	}

}
