/*
 * Runs an NMR spectrum prediction on a background thread, and opens a modal progress dialog with a
 * bar and a Cancel/Close button only if the work outlasts a short delay. start launches two
 * threads. One builds an NMRCalculator from the shared settings, runs it, and hands a spectrum
 * from a run that was not cancelled to the NMRPrediction. The other waits, then opens the dialog
 * only while the calculator is still running. The instance monitor serialises start, stop and the
 * displayer's wait, while the volatile canceled and calculator fields carry state between the
 * threads and the Swing controls.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.license.LicenseException;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class NMRCalculatorDisplay {

	private static final String DIALOG_TITLE = "NMR Prediction";
	
	
	protected JPanel mainPanel = null;
	protected JProgressBar progressBar = null;
	protected JButton closeButton = null;
	/**
	 * Built lazily by getDialog and nulled by hideDialog, so each run that outlasts the delay gets
	 * a new dialog.
	 */
	protected ProgressDialog dialog = null;
	
    protected final SketchPanel sketch;
	protected boolean runMode = true;
	/**
	 * Set by the Cancel button or by the dialog's close event, and read by the calculation thread
	 * before it shows a result; start clears it.
	 */
	protected volatile boolean canceled = false;
	
	/**
	 * Milliseconds the displayer thread waits before deciding whether to show the dialog; a
	 * calculator that has stopped running by then never gets one.
	 */
	protected static final int PROGRESS_CHECK_DELAY = 2000;
	protected static final int PROGRESS_CHECK_INTERVAL = 500;
    
    

    // fields needed for monitoring the calculation
    protected Runnable dialogDisplayerRunnable = null;

    private final NMRPredictionSettings settings;

    /**
     * Written by the calculation thread and by check, and read by the displayer thread and the
     * progress and cancel handlers, hence volatile.
     */
    private volatile NMRCalculator calculator;
    private final NMRPrediction prediction;
    
    
    public NMRCalculatorDisplay(final SketchPanel sketch, final NMRPredictionSettings settings,
    		NMRPrediction prediction) {
    	this.sketch = sketch;
    	this.settings = settings;
    	this.prediction = prediction;
    }

    /**
     * Executes the calculation.
     *
     * @param molecule the molecule to analyze
     * @param nucleus the nucleus to predict the spectrum for
     */
    public synchronized void start(final Molecule molecule, final NMRSpectrum.Nucleus nucleus) {
        // Reset first, so a cancel from an earlier run does not suppress this run's result.
        canceled = false;
        setRunMode(true);
        getProgressBar().setValue(0);
        // The calculation runs on its own thread without holding this object's lock, while the
        // displayer thread sleeps under that lock.
        new Thread(getDialogDisplayerRunnable()).start();
        new Thread(createCalculationTask(molecule, nucleus)).start();
    }

    private Runnable createCalculationTask(final Molecule molecule, final NMRSpectrum.Nucleus nucleus) {
        return new Runnable() {
            public void run(){
                calculate(molecule, nucleus);
            }
        };
    }

    /**
     * true labels the button "Cancel" and shows the bar; false labels it "Close" and hides the
     * bar. The button handler counts a click as a cancel only in run mode.
     */
    protected void setRunMode(boolean mode){
        runMode = mode;
        getCloseButton().setText((mode) ? "Cancel" : "Close");
        getProgressBar().setVisible(mode);
    }

    

    /**
     * Synchronized, so a Cancel click during the displayer's initial wait blocks until that wait
     * ends. It cancels only a calculator that is still running, then hides the dialog in every
     * case.
     */
    protected synchronized void stop() {
        if (getCalculator() != null && getCalculator().isRunning()) {
            getCalculator().cancel();
        }
        
        hideDialog();
    }

    protected Runnable getDialogDisplayerRunnable() {
        if (dialogDisplayerRunnable == null) {
            dialogDisplayerRunnable = new Runnable() {
                public void run() {
                	JDialog shown = null;
                	synchronized (NMRCalculatorDisplay.this) {
                		try {
                			// Holding the lock through the sleep keeps start and stop from running
                			// until the show-or-skip decision is made.
                			Thread.sleep(PROGRESS_CHECK_DELAY);
                		}
                		catch(InterruptedException e ) {
                		}
                		finally {
                			// if worker has NOT finished, nor it has been cancelled
                			if (calculator.isRunning() && !isCanceled()) {
                				// The dialog is built inside the lock, so stop cannot hide or
                				// dispose it while it is being created.
                				shown = getDialog();
                			}
                		}
                	}
                	// Shown after the lock is released: the dialog is modal, so this call blocks the
                	// displayer thread until the dialog is hidden, which stop() does under the lock.
                	if (shown != null) {
                		shown.setVisible(true);
                	}
                }
            };
        }
    	return dialogDisplayerRunnable;
    }

    

    /**
     * Does nothing when no dialog exists, so the calculation thread, the Cancel button and stop
     * can each call it in turn. Nulling the field makes the next getDialog build a new dialog.
     */
    protected void hideDialog() {
        if (dialog != null){
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }

    protected String getDialogTitle(){
        return DIALOG_TITLE;
    }

    protected JDialog getDialog() {
        if (dialog == null) {
            // The owner is the window that contains the sketch panel; the dialog is centred on it
            // and made modal.
            dialog = new ProgressDialog(SwingUtilities.getWindowAncestor(sketch), getDialogTitle());
            dialog.setContentPane(getMainPanel());
            dialog.packDialog();
            dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(sketch));
            dialog.setModal(true);
            // Closing the dialog window marks the run as cancelled.
            dialog.addWindowListener(new WindowAdapter(){
                public void windowClosed(final WindowEvent e){
                    canceled = true;
                }
            });
        }
        return dialog;
    }

    private NMRCalculator getCalculator() {
        return calculator;
    }

    protected JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(getProgressBar());
            mainPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(getCloseButton());
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        return mainPanel;
    }

    protected JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setAlignmentX(0.5f);
            progressBar.setStringPainted(true);
        }
        return progressBar;
    }

    protected JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton(
                new AbstractAction(){
                    public void actionPerformed(final ActionEvent e) {
                        // In close mode the button only dismisses the dialog and does not mark a
                        // cancel.
                        if (runMode) {
                            canceled = true;
                        }
                        stop();
                        hideDialog();
                    }
                }
            );
            closeButton.setAlignmentX(0.5f);
        }
        return closeButton;
    }

	protected void progressResult(Float value) {
        if (getCalculator() != null) {
        	if (getCalculator().isRunning()){
        		// The progress value is scaled onto the 0–100 bar: 0.42 becomes 42, and the int
        		// cast truncates 0.999 to 99.
        		getProgressBar().setValue((int)(value * 100));
        	} else {
        		// A progress event that arrives after the calculator has stopped running closes
        		// the dialog.
        		stop();
        	}
        }
	}

	
	public boolean isCanceled() {
		return canceled;
	}


	private boolean calculate(Molecule molecule, final NMRSpectrum.Nucleus nucleus) {
		// Must run before applySettings, because that copies only the nucleus into the builder.
		settings.setNucleus(nucleus);
			
		try {
			final NMRCalculator.Builder builder = new NMRCalculator.Builder();
			settings.applySettings(builder);
			calculator = builder.build();
			
			calculator.addPropertyChangeListener("Progress",
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
	                        progressResult((Float)evt.getNewValue());
	                    }
	                }
	        );

	        // Blocks this worker thread until the calculator returns a spectrum.
	        NMRSpectrum spectrum = calculator.calculate(molecule);
	        
	        hideDialog();
	        
	        // A spectrum from a cancelled run is dropped, not shown.
	        if (!isCanceled()) {
	        	prediction.showSpectrum(spectrum);
	        }
	    	
			return true;
		}
		catch (LicenseException e) {
    		JOptionPane.showMessageDialog(sketch, e.getLocalizedMessage(), "License error", JOptionPane.ERROR_MESSAGE);
			return false;
    	}
    }
	
	
	/**
	 * Builds a new calculator from the current settings, replacing the stored one, and returns
	 * whatever its check reports for the molecule; nothing runs on another thread.
	 */
	public List check(Molecule molecule) {
		final NMRCalculator.Builder builder = new NMRCalculator.Builder();
		settings.applySettings(builder);
		calculator = builder.build();
		
		return calculator.check(molecule);
	}

	
	
	 /**
     * Special dialog class to display for the calculation.
     */
    static class ProgressDialog extends JDialog {

        public ProgressDialog(final Window owner, final String title){
            super(owner);
            setTitle(title);
        }

        public void packDialog() {
        	pack();
        }
    	
    }

}
