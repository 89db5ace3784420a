/*
 * Holds one tautomer from the tautomerization result together with its name, its position in the
 * result list, its computed distribution, a user-editable multiplier and a needed flag. The
 * setters of tautomer, distribution, multiplier and needed fire property changes through the
 * shared PropertyChangeSupport, while name and index change silently. setDistribution also resets
 * the multiplier to the same value. isValid accepts an entry that is not needed or whose
 * multiplier exceeds 0.001. getSpectrum turns the stored structure into a predicted NMR spectrum
 * named after the entry.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TautomerInfo {

    private int index;
    private Molecule tautomer;
    private double distribution;
    /**
     * Weight used for the entry; it starts equal to the distribution and may later be replaced
     * through setMultiplier.
     */
    private double multiplier;
    private boolean needed;
    private String name;
    
    /**
     * English symbols keep the point as decimal separator in every locale, so Double.parseDouble
     * reads the text back. There is no grouping and up to three fraction digits, so 1234.5678 is
     * shown as "1234.568".
     */
    public static final DecimalFormat FORMATTER
            = new DecimalFormat("0.###",DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    
    public static final String PROPERTY_KEY_DISTRIBUTION = "distributionChanged";
    public static final String PROPERTY_KEY_NEEDED = "neededChanged";
    public static final String PROPERTY_KEY_MULTIPLIER = "multiplierChanged";
    public static final String PROPERTY_KEY_TAUTOMER = "tautomerChanged";

    /**
     * PropertyChangeSupport fires only when old and new values differ, so setting the same value
     * again notifies nobody.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public Molecule getTautomer() {
        return tautomer;
    }

    public void setTautomer(final Molecule tautomer) {
        final Molecule oldTautomer = this.tautomer;
        this.tautomer = tautomer;
        changeSupport.firePropertyChange(PROPERTY_KEY_TAUTOMER, oldTautomer, tautomer);
    }

    public double getDistribution() {
        return distribution;
    }

    public void setDistribution(final double distribution) {
        final double oldDistribution = this.distribution;
        this.distribution = distribution;
        // The multiplier follows the distribution here without a multiplier change event, so
        // listeners of PROPERTY_KEY_MULTIPLIER are not told.
        this.multiplier = distribution;
        changeSupport.firePropertyChange(PROPERTY_KEY_DISTRIBUTION, oldDistribution, distribution);
    }

    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(final double multiplier) {
        final double oldMultiplier = this.multiplier;
        this.multiplier = multiplier;
        changeSupport.firePropertyChange(PROPERTY_KEY_MULTIPLIER, oldMultiplier, multiplier);
    }

    public boolean isNeeded() {
        return needed;
    }

    public void setNeeded(final boolean needed) {
        final boolean oldNeeded = this.needed;
        this.needed = needed;
        changeSupport.firePropertyChange(PROPERTY_KEY_NEEDED, oldNeeded, needed);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public static NMRSpectrum getSpectrum(final TautomerInfo tinfo, final NMRSpectrum.Nucleus nucleus) {
        // A missing structure returns null instead of a spectrum; otherwise a new NMRCalculator is
        // built for the requested nucleus on every call.
        Molecule molecule = tinfo.getTautomer();
        if(molecule == null) {
            return null;
        }
        final NMRCalculator.Builder builder = new NMRCalculator.Builder();
        builder.setNucleus(nucleus);
        final NMRCalculator predictor = builder.build();
        NMRSpectrum spectrum = predictor.calculate(molecule);
        spectrum.setName(tinfo.getName());
        return spectrum;
    }

    @Override
    public String toString() {
        return name;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public boolean isValid() {
        // A needed entry with multiplier 0.001 is invalid and one with 0.002 is valid; an entry
        // that is not needed is valid whatever its multiplier.
        return !needed || multiplier > 0.001;
    }

    // DEBUG
    
    public String getDebugText() {
        // Lists name, flags and numbers, ending in a newline; index and structure are left out.
        final StringBuilder buffer = new StringBuilder();
        buffer.append("Tautomer Info[");
        buffer.append("name=");
        buffer.append(getName());
        buffer.append(", needed=");
        buffer.append(isNeeded());
        buffer.append(", distribution=");
        buffer.append(getDistribution());
        buffer.append(", multiplier=");
        buffer.append(getMultiplier());
        buffer.append(", valid=");
        buffer.append(isValid());
        buffer.append("\n");
        return buffer.toString();
    }
    
    
    public PropertyChangeSupport getPropertyChangeSupport() {
        // Listeners registered here receive the four PROPERTY_KEY events fired by the setters.
        return changeSupport;
    }
}
