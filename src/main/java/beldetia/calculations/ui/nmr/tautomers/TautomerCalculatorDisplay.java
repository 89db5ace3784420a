/*
 * Runs the tautomerization plugin for a molecule on a background thread and hands the resulting
 * tautomers to the NMR prediction. A modal progress dialog is shown only when the run lasts longer
 * than PROGRESS_CHECK_DELAY. start launches two threads: one runs calculate, the other waits and
 * then shows the dialog if the progress monitor is still running. The plugin reports progress
 * through TautomerProgressMonitor, whose values feed the progress bar and call stop to hide the
 * dialog once the value reaches the maximum or the run is canceled. The canceled flag, set by the
 * close button or the window, decides whether displayTautomers gets the list or null.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.ui.nmr.NMRPrediction;
import beldetia.common.util.MProgressMonitor;
import beldetia.license.LicenseException;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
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

public class TautomerCalculatorDisplay {
	
	private static final String DEFAULT_DIALOG_TITLE = "Tautomer calculation";
	
	/** Panel containing {@link #getProgressBar()} and {@link #getCloseButton()} */
	protected JPanel mainPanel = null;
	
	protected JProgressBar progressBar = null;
	
	protected JButton closeButton = null;
	
	/** Progress dialog comprising {@link #mainPanel} */
	protected ProgressDialog dialog = null;
	
	protected final SketchPanel sketch;
	
	/** flag indicating whether a calculation is running. */
	protected boolean runMode = true;
	
	protected volatile boolean canceled = false;
	
	/** Progress dialog will be hidden if calculation takes less ms than this value. */
	protected static final int PROGRESS_CHECK_DELAY = 2000;
	
	protected static final int PROGRESS_CHECK_INTERVAL = 500;

	/** Runnable to show progress dialog only if calculation is taking longer than {@link #PROGRESS_CHECK_DELAY} ms. */
	protected Runnable dialogDisplayerRunnable = null;
	
	private volatile TautomerizationPlugin plugin;
	
	private volatile TautomerProgressMonitor progressMonitor;
	
	private final NMRPrediction prediction;
	
	private boolean dialogHidden = false;
	
	/**
	 * The plugin is configured once here and reused for every start; the monitor created here is
	 * replaced by a fresh one in each calculate call.
	 */
	public TautomerCalculatorDisplay(final SketchPanel sketch, final NMRPrediction prediction) {
		this.sketch = sketch;
		this.prediction = prediction;
		plugin = new TautomerizationPlugin();
		progressMonitor = new TautomerProgressMonitor(0, 100);
		plugin.setProgressMonitor(progressMonitor);
		plugin.setDominantTautomerDistributionCalculation(true);
		plugin.setTakeDominantTautomers(true);
		plugin.setCleanResultStructures(true);
	}
	
	/**
	 * The progress bar is reset to 0 and the button reads Cancel before either thread begins; the
	 * two threads then run independently of each other.
	 */
	public synchronized void start(Molecule molecule) {
		canceled = false;
		setRunMode(true);
		getProgressBar().setValue(0);
		Thread dialogDisplayer   = new Thread(getDialogDisplayerRunnable());
		dialogDisplayer.start();
		Thread calculatorRunner = new Thread(createCalculationRunnable(molecule));
		calculatorRunner.start();
	}
	
	private Runnable createCalculationRunnable(final Molecule molecule) {
		
		class CalculationRunnable implements Runnable {

			public void run() {
				calculate(molecule);
			}
		}
		return new CalculationRunnable();
	}

	/**
	 * Switches the close button text and the progress bar visibility between running and stopped mode.
	 * @param runMode indicates a computing is running.
	 */
	protected void setRunMode(boolean runMode) {
		this.runMode = runMode;
		getCloseButton().setText(runMode ? "Cancel" : "Close");
		getProgressBar().setVisible(runMode);
	}
	
	protected synchronized void stop() {
		if(progressMonitor != null && progressMonitor.isRunning()) {
			progressMonitor.setCanceled(true);
		}
		hideDialog();
	}
	
	protected Runnable getDialogDisplayerRunnable() {
		if (dialogDisplayerRunnable == null) {
			dialogDisplayerRunnable = new Runnable() {
				public void run() {
					JDialog shown = null;
					// The two second sleep happens while holding this object's lock, so stop,
					// start and the other synchronized methods wait until it ends.
					synchronized (TautomerCalculatorDisplay.this) {
						try {
							Thread.sleep(PROGRESS_CHECK_DELAY);
						} catch (InterruptedException e) {
						} finally {
							// The finally block runs even when the sleep is interrupted. The
							// dialog is created only if the run is still going, was not canceled
							// and hideDialog was not called meanwhile. A run that finishes within
							// two seconds sets dialogHidden through hideDialog and never shows it.
							if (progressMonitor != null && progressMonitor.isRunning() && !isCanceled() && !dialogHidden) {
								shown = getDialog();
							}
						}
					}
					// Shown after the lock is released: for a modal dialog, setVisible(true) blocks
					// this thread until the dialog is hidden, which stop() does under the lock.
					if (shown != null) {
						shown.setVisible(true);
					}
				}
			};
		}
		return dialogDisplayerRunnable;
	}

	protected void hideDialog() {
		// Set even when no dialog exists yet, which keeps the delayed displayer from showing one
		// afterwards.
		dialogHidden = true;
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
		}
	}
	
	/**
	 * @return The title of the dialog.
	 */
	protected String getDialogTitle() {
		return DEFAULT_DIALOG_TITLE;
	}
	
	protected JDialog getDialog() {
		if (dialog == null) {
			// Created lazily, owned by the window that holds the sketch panel and centered on that
			// window.
			dialog = new ProgressDialog(SwingUtilities.getWindowAncestor(sketch), getDialogTitle());
			dialog.setContentPane(getMainPanel());
			dialog.packDialog();
			dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(sketch));
			dialog.setModal(true);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// Closing the dialog while runMode is set counts as a cancel; stop then marks
					// the monitor canceled.
					if (runMode) {
						canceled = true;
					}
					stop();
				}
			});
		}
		return dialog;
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
			progressBar = new JProgressBar(0,100);
			progressBar.setValue(0);
			progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
			progressBar.setStringPainted(true);
		}
		return progressBar;
	}
	
	protected JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Cancel during a run sets canceled, which makes calculate pass null to
					// displayTautomers; stop cancels the monitor and hides the dialog.
					if (runMode) {
						canceled = true;
					}
					stop();
					hideDialog();
				}
			});
			closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		return closeButton;
	}
	
	/**
	 * Called from the monitor on the calculation thread for each progress value. With maximum 100,
	 * a value of 40 moves the bar to 40, while 100 makes isRunning false and calls stop.
	 */
	protected void progressResult(int currentValue) {
		if (progressMonitor != null) {
			if(progressMonitor.isRunning()) {
				getProgressBar().setValue(currentValue);
			} else {
				stop();
			}
		}
	}
	
	/**
	 * @return boolean indicating whether the canceling has been occured.
	 */
	public boolean isCanceled() {
		return canceled;
	}
	
	private boolean calculate(final Molecule molecule) {
		try {
			// Cleared at the start of the run so that the delayed displayer may show the dialog
			// for this run.
			dialogHidden = false;
			final List tautomerInfos = new ArrayList();
			progressMonitor = new TautomerProgressMonitor(0, 100);
			plugin.setProgressMonitor(progressMonitor);
			plugin.setMolecule(molecule);
			plugin.run();
			// Each result structure becomes a TautomerInfo with index i and name T(i+1), not
			// needed, and with its dominant distribution, which also sets the multiplier;
			// structure 0 is named T1.
			for (int i = 0; i < plugin.getStructureCount(); i++) {
				final TautomerInfo tautomerInfo = new TautomerInfo();
				tautomerInfo.setIndex(i);
				tautomerInfo.setTautomer(plugin.getStructure(i));
				tautomerInfo.setNeeded(false);
				tautomerInfo.setDistribution(plugin.getDominantTautomerDistribution(i));
				tautomerInfo.setName("T" + (i + 1));
				tautomerInfos.add(tautomerInfo);
			}
			// The dialog is closed before any result is shown. A canceled run produces nothing, but
			// the window is undimmed all the same.
			hideDialog();
			prediction.displayTautomers(canceled ? null : tautomerInfos);
			return true;
		} catch (LicenseException e) {
			// An exception closes the dialog, reports null to the prediction as a cancel does, and
			// shows the exception message in an error dialog over the sketch.
			hideDialog();
			prediction.displayTautomers(null);
			JOptionPane.showMessageDialog(sketch, e.getLocalizedMessage(), "License error", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (PluginException e) {
			hideDialog();
			prediction.displayTautomers(null);
			JOptionPane.showMessageDialog(sketch, e.getLocalizedMessage(), "License error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Returns the plugin's message when checkMolecule rejects the molecule and null when it
	 * accepts it, without running the calculation.
	 */
	public String check(final Molecule molecule) {
		try {
			plugin.checkMolecule(molecule);
		} catch (PluginException e) {
			return e.getMessage();
		}
		return null;
	}
	
	static class ProgressDialog extends JDialog {

		public ProgressDialog(final Window owner, final String title) {
			super(owner);
			setTitle(title);
		}
		
		public void packDialog() {
			super.pack();
		}
	}
	
	/**
	 * Monitor handed to the plugin. It keeps only the current value, the range and a cancel flag,
	 * and forwards every value to progressResult.
	 */
	private class TautomerProgressMonitor implements MProgressMonitor {

		int maximum = 100;
		int minimum = 0;
		/**
		 * Starts at 0 through the field initializer; the constructor changes only minimum and
		 * maximum.
		 */
		int value = minimum;
		
		boolean canceled;
		
		public TautomerProgressMonitor(final int minimum, final int maximum) {
			initProgressMonitor("", minimum, maximum);
		}
		
		public boolean setProgressValue(final int value) {
			this.value = value;
			progressResult(value);
			return true;
		}

		public void setMaximum(final int maximum) {
			this.maximum = maximum;
		}

		/**
		 * A new monitor copies the range but starts with value 0 and not canceled.
		 */
		public MProgressMonitor newInstance() {
			return new TautomerProgressMonitor(minimum, maximum);
		}

		public boolean isDialogVisible() {
			return false;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void setCanceled(final boolean canceled) {
			this.canceled = canceled;
		}

		public void initProgressMonitor(String msg, int min, int max) {
			maximum = max;
			minimum = min;
		}

		public int getMaximum() {
			return maximum;
		}

		public int getLevel() {
			return 0;
		}

		public MProgressMonitor getChild() {
			return null;
		}

		/**
		 * True while value is below maximum and no cancel was requested; in the 0 to 100 range a
		 * value of 99 is running and 100 is not.
		 */
		public boolean isRunning() {
			return (value < maximum) && !isCanceled();
		}
	}
}
