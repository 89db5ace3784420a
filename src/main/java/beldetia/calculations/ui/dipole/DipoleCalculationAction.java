/*
 * Swing action labelled "Dipole Moment Calculation" with mnemonic D that, when fired, runs a
 * DipolePrediction on the molecule held by its sketch panel.
 */
package beldetia.calculations.ui.dipole;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.SketchPanelAware;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class DipoleCalculationAction extends AbstractAction implements SketchPanelAware {

	private SketchPanel sketchPanel;
	
	
	public DipoleCalculationAction(SketchPanel sketchPanel) {
		super("Dipole Moment Calculation");
		this.sketchPanel = sketchPanel;
		putValue(MNEMONIC_KEY, KeyEvent.VK_D);
	}
	
	/**
	 * Leaves the panel null, so setSketchPanel has to be called before the action fires.
	 */
	public DipoleCalculationAction(){
		this(null);
	}

    public void actionPerformed(ActionEvent e) {
    	new DipolePrediction(sketchPanel).predict(sketchPanel.getMol());
    }


    
	public void setSketchPanel(SketchPanel sketchPanel) {
		this.sketchPanel = sketchPanel; 
	}
	
}
