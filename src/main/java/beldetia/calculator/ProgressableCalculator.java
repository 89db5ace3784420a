package beldetia.calculator;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * This is a convenient abstract class for PropertyChange compatible calculators. The main features are:
 * <strong>Cancellation.</strong> The running calculations can be cancelled by calling the cancel method.
 *   The usual pattern for this to work is:
 *   <ul>
 *   <li> Call the {@link #startCalculation()} to start the operation.</li>
 *   <li> In the main loop (or somewhere else), check the {@link #isCancelled()}. If cancelled, call the
 *   {@link #cancelCalculation()} and return the partial results.</li>
 *   <li> Call {@link #finishCalculation} at the end of the operation. In case of exception, call it
 *   in the <tt>finally</tt> block.</li>
 *   </ul>
 * <strong>Progress.</strong> Using the {@link #sendProgress(float)} method, the calculator can send the
 *   current progress, but only when required (e.g. the call is affordable, and there are some listeners).
 * <strong>Licensing</strong> This class makes easy to implement licensing. The product name
 *   has to be returned by {@link #getProductName()}, and you can call {@link #checkLicense()} to throw
 *   an exception if the license is invalid.
 */
public abstract class ProgressableCalculator<T> implements Calculator<T>, Licensable {

    public static final String PROGRESS = "Progress";
    public static final String RUNNING = "Running";

    protected String licenseEnvironment;
    /**
     * Volatile because cancel() is usually called from a different thread than the one polling
     * isCancelled() in its loop.
     */
    protected volatile boolean cancelled = false;
    protected volatile boolean running = false;
    private long lastProgressTime;
    private float lastProgress;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Sends a PropertyChangeEvent of progress every 0.5 sec.
     * @param progress new progress value (between 0 and 1.0)
     */
    protected void sendProgress(float progress) {
        if (changeSupport.hasListeners(PROGRESS)) {
            // The first call always fires, since lastProgressTime starts at 0. A value of exactly
            // 1.0 bypasses the throttle, so completion is never dropped.
            if (progress == 1.f || System.currentTimeMillis() > lastProgressTime + 500) { // only every 0.5 sec
                // PropertyChangeSupport skips the event when the old and new boxed values are
                // equal, so repeating the same progress sends nothing.
                changeSupport.firePropertyChange(PROGRESS, lastProgress, progress);
                lastProgressTime = System.currentTimeMillis();
                lastProgress = progress;
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return running;
    }

    protected void startCalculation() {
        // Clears a cancel left over from an earlier run; otherwise a new calculation would stop at
        // once.
        cancelled = false;
        running = true;
        if (changeSupport.hasListeners(RUNNING)) {
            changeSupport.firePropertyChange(RUNNING, false, true);
        }
    }
    protected void cancelCalculation() {
        cancelled = true;
    }

    protected void finishCalculation() {
        running = false;
        if (changeSupport.hasListeners(RUNNING)) {
            changeSupport.firePropertyChange(RUNNING, true, false);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    protected void checkData(Object data, String command, CalculatorLogger logger)
		    throws IllegalArgumentException {
	    List errorList = null;
	    // An exception from check() is only printed, and the data then counts as having no errors.
	    try {
		    errorList = check((T) data);
	    } catch(Exception e) {
		    e.printStackTrace();
	    }
	    if ((errorList != null) && (!errorList.isEmpty())) {
			// The error is logged only for Molecule data with a logger, but the exception is
			// thrown in every case.
			if ((logger != null) && (data instanceof Molecule)) {
				logger.log((Molecule) data, command, new IllegalArgumentException(getErrorMessage(errorList)));
			}
			throw new IllegalArgumentException(getErrorMessage(errorList));
		}
    }

    protected String getErrorMessage(List errorList) {
		StringBuilder sb = new StringBuilder();
	    // Every element must be a CalculatorInputValidator.CalculatorError. Each message ends with
	    // a newline, the last one too.
	    for (int i=0; i<errorList.size(); i++) {
			sb.append(((CalculatorInputValidator.CalculatorError) errorList.get(i)).getMessage()).append('\n');
		}
		return sb.toString();
	}

    public final boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }

    public final void setLicenseEnvironment(String s) {
        licenseEnvironment = s;
    }

    public abstract String getProductName();

    protected final void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense(getProductName(), licenseEnvironment);
    }

    /**
     * A simple MProgressMonitor forwarding its progress to the enclosing calculator.
     */
    public class CalculatorMProgressMonitor implements MProgressMonitor {

        final int maxValue;
        final int minValue;

        int maximum = 100;
        int baseValue = 0;

        public CalculatorMProgressMonitor(int baseValue, int maximum, int minValue, int maxValue) {
            initProgressMonitor("", baseValue, maximum);
            this.maxValue = maxValue;
            this.minValue = minValue;
        }

        public CalculatorMProgressMonitor(int baseValue, int maximum) {
            // minValue is at most 0 and maxValue at least 100. Example: baseValue 50 and maximum
            // 100 give bounds 0 and 100, and setProgressValue(30) sends (30 + 50) / 100 = 0.8.
            this(baseValue, maximum, Math.min(0, baseValue), Math.max(100, maximum));
        }

        private float toFraction(int currentProgress) {
            return currentProgress / (float)(maxValue - minValue);
        }

        public boolean setProgressValue(int currentValue) {
            // The value is shifted by baseValue and capped at maximum before scaling.
            sendProgress(toFraction(Math.min(currentValue + baseValue, maximum)));
            return true;
        }

        public void setMaximum(int max) {
            // The argument is relative to baseValue, and the absolute maximum is capped at
            // maxValue. getMaximum() returns it relative again.
            maximum = Math.min(max + baseValue, maxValue);
        }

        public MProgressMonitor newInstance() {
            // The new monitor keeps the same bounds and reports to the same enclosing calculator.
            return new CalculatorMProgressMonitor(baseValue, maximum, minValue, maxValue);
        }

        public boolean isDialogVisible() {
            return false;
        }

        public boolean isCanceled() {
            return isCancelled();
        }

        public void initProgressMonitor(String msg, int min, int max) {
            maximum = max;
            baseValue = min;
        }

        public int getMaximum() {
            return maximum - baseValue;
        }

        public int getLevel() {
            return 0;
        }

        public MProgressMonitor getChild() {
            return null;
        }
    }

}
