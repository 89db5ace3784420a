package beldetia.calculations.nmr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The class MultiNMRSpectrum represents simulated NMR spectra where
 * multiple molecule structures are taken into account. The class is derived
 * from  NMRSpectrum.
 *
 */
public class MultiNMRSpectrum extends NMRSpectrum {
    
    /**
     * Holds WeightedSpectrum entries. The base spectrum is not in this list and always contributes
     * with weight 1.
     */
    List addedSpectra = new ArrayList();

    /**
     * Generates a MultiNMRSpectrum from an NMRSpectrum.
     *
     * @param nmrSpectrum an NMRSpectrum
     */
    public MultiNMRSpectrum(NMRSpectrum nmrSpectrum) {
        // Field initializers run before this body, so the setters below see an empty list and only
        // affect the base spectrum.
        super(nmrSpectrum.getStrictMolecule(), nmrSpectrum.getNucleusType());
        setCouplingNeeded(nmrSpectrum.isCouplingNeeded());
        setImplicitHydrogenMode(nmrSpectrum.isImplicitHydrogenMode());
        setUnit(nmrSpectrum.getUnit());
        setFrequency(nmrSpectrum.getFrequency());
        setCouplingConstants(nmrSpectrum.getCouplingConstants());
        setDomainMax(nmrSpectrum.getDomainMax());
        setDomainMin(nmrSpectrum.getDomainMin());
        setHalfWidth(nmrSpectrum.getHalfWidth());
        setName(nmrSpectrum.getName());
        setNumberOfNMRActiveNuclei(nmrSpectrum.getNumberOfNMRActiveNuclei());
        setShifts(nmrSpectrum.getShifts());
        setMultiplets(nmrSpectrum.getMultiplets());
        // Computed last so the scale reflects every copied setting.
        computeFunctionScale();
    }

    /**
     * Adds a specified NMRSpectrum with a given weight.
     * If the nucleus type of the added NMRSpectrum does not equal to
     * the initial then do nothing, and return false;
     * otherwise add, and return true.
     *
     * @param nmrSpectrum an NMRSpectrum
     * @param weight the weight of the added NMRSpectrum
     * @return boolean
     */
    public boolean addSpectrum(NMRSpectrum nmrSpectrum, double weight) {
        if (!getNucleusType().equals(nmrSpectrum.getNucleusType())) {
            return false;
        }
        // The passed spectrum itself is changed to this unit and frequency, so the caller's object
        // is modified.
        nmrSpectrum.setUnit(getUnit());
        nmrSpectrum.setFrequency(getFrequency());
        addedSpectra.add(new WeightedSpectrum(nmrSpectrum, weight));
        // Every change to the list recomputes the scale, because it depends on all spectra.
        computeFunctionScale();
        return true;
    }

    /**
     * Removes the element at the specified position in the MultiNMRSpectrum.
     *
     * @param index the (0 based) position
     * @return the removed NMRSpectrum
     */
    public NMRSpectrum removeSpectrum(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= addedSpectra.size()) {
            return null;
        }
        NMRSpectrum spectrum = ((WeightedSpectrum) addedSpectra.remove(index)).getSpectrum();
        computeFunctionScale();
        return spectrum;
    }

    /**
     * Returns the element at the specified position in the MultiNMRSpectrum.
     *
     * @param index the (0 based) position
     * @return the NMRSpectrum at the specified position
     */
    public NMRSpectrum getAddedSpectrum(int index) {
        // Only the upper bound is checked. A negative index makes ArrayList throw
        // IndexOutOfBoundsException.
        if (index < addedSpectra.size()) {
            return ((WeightedSpectrum) addedSpectra.get(index)).getSpectrum();
        }
        return null;
    }

    /**
     * Returns the scaled function value (scaled by functionScale) corresponding to a fixed x value.
     *
     * @param x the x value
     * @return the function value
     */
    @Override
    public double getValueAt(double x) {
        // The scale applies to the weighted sum, not to each spectrum separately.
        return functionScale *getRawValueAt(x);
    }

    /**
     * Returns the function value corresponding to an x value.
     *
     * @param x the x value
     * @return the function value
     */
    @Override
    public double getRawValueAt(double x) {
        double y = super.getRawValueAt(x);
        for (int i = 0; i < addedSpectra.size(); i++) {
            // Weighted sum example: base value 0.5 plus an added spectrum giving 0.3 with weight 2
            // yields 1.1.
            y += ((WeightedSpectrum) addedSpectra.get(i)).getSpectrum().getRawValueAt(x) * ((WeightedSpectrum) addedSpectra.get(i)).getWeight();
        }
        return y;
    }

    /**
     * Returns the integral value at a point.
     *
     * @param x the x value
     * @return the integral value
     */
    @Override
    public double getIntegralValueAt(double x) {
        double y = super.getIntegralValueAt(x);
        for (int i = 0; i < addedSpectra.size(); i++) {
            // Integrals are combined with the same weights as the raw values.
            y += ((WeightedSpectrum) addedSpectra.get(i)).getSpectrum().getIntegralValueAt(x) * ((WeightedSpectrum) addedSpectra.get(i)).getWeight();
        }
        return y;
    }

    /**
     * Returns with the local maxima places of the function.
     *
     * @return an array of the local maxima places (x values)
     */
    @Override
    public double[] getLocalMaximumPlaces() {
        // Merges the peak places of all spectra. Duplicates are kept and the result is sorted
        // ascending, e.g. {2.0, 7.1} and {2.0} give {2.0, 2.0, 7.1}.
        double[] localMaximumPlaces = super.getLocalMaximumPlaces();
        int n = localMaximumPlaces.length;
        List localMaximumPlacesArrayList = new ArrayList();
        localMaximumPlacesArrayList.add(localMaximumPlaces);
        for (int i = 0; i < addedSpectra.size(); i++) {
            double[] fraction = ((WeightedSpectrum) addedSpectra.get(i)).getSpectrum().getLocalMaximumPlaces();
            localMaximumPlacesArrayList.add(fraction);
            n += fraction.length;
        }

        double[] allPlaces = new double[n];
        int k = 0;
        for (int i = 0; i < localMaximumPlacesArrayList.size(); i++) {
            double[] fraction = (double[]) localMaximumPlacesArrayList.get(i);
            System.arraycopy(fraction, 0, allPlaces, k, fraction.length);
            k += fraction.length;
        }
        Arrays.sort(allPlaces);
        return allPlaces;
    }

    /**
     * Clears added spectra.
     */
    public void clear() {
        addedSpectra.clear();
        computeFunctionScale();
    }

    /**
     * Returns with the number of the added spectra.
     *
     * @return the number of the added spectra
     */
    public int getAddedSpectrumCount() {
        return addedSpectra.size();
    }

    /**
     * Sets the unit of the MultiNMRSpectrum and its added spectra.
     *
     * @param unit NMRSpectrum.Unit.ppm or NMRSpectrum.Unit.Hz
     */
    @Override
    public void setUnit(Unit unit) {
        // Propagated so every added spectrum keeps the same unit as this one.
        super.setUnit(unit);
        for (int i = 0; i < addedSpectra.size(); i++) {
            ((WeightedSpectrum) addedSpectra.get(i)).getSpectrum().setUnit(unit);
        }
    }

    /**
     * Sets the frequency of the MultiNMRSpectrum and its added spectra.
     *
     * @param frequency the required frequency in Hz
     */
    @Override
    public void setFrequency(double frequency) {
        super.setFrequency(frequency);
        for (int i = 0; i < addedSpectra.size(); i++) {
            ((WeightedSpectrum) addedSpectra.get(i)).getSpectrum().setFrequency(frequency);
        }
    }

    /**
     * Sets the domainMax of the MultiNMRSpectrum and its added spectra.
     *
     * @param domainMax the max value of x
     */
    @Override
    public void setDomainMax(double domainMax) {
        // The same bound is pushed to every added spectrum, so afterwards the common maximum
        // equals the value set.
        super.setDomainMax(domainMax);
        for (int i = 0; i < addedSpectra.size(); i++) {
            ((WeightedSpectrum) addedSpectra.get(i)).getSpectrum().setDomainMax(domainMax);
        }
    }

    /**
     * Sets the domainMin of the MultiNMRSpectrum and its added spectra.
     *
     * @param domainMin the min value of x
     */
    @Override
    public void setDomainMin(double domainMin) {
        super.setDomainMin(domainMin);
        for (int i = 0; i < addedSpectra.size(); i++) {
            ((WeightedSpectrum) addedSpectra.get(i)).getSpectrum().setDomainMin(domainMin);
        }
    }

    /**
     * Computes the functionScale based on the current x range.
     */
    @Override
    public void computeFunctionScale() {
        // Uses the integral at the common domain minimum, which is the smallest across all
        // spectra, together with the merged peak places.
        computeFunctionScale(getIntegralValueAt(getDomainMin()), getLocalMaximumPlaces());
    }

    /**
     * Set implicit hydrogen mode.
     *
     * @param implicitHydrogenMode true is for implicit hydrogen mode
     */
    @Override
    public void setImplicitHydrogenMode(boolean implicitHydrogenMode) {
        super.setImplicitHydrogenMode(implicitHydrogenMode);
        for(Iterator i = addedSpectra.iterator(); i.hasNext();)
            ((WeightedSpectrum)i.next()).getSpectrum().setImplicitHydrogenMode(implicitHydrogenMode);
    }

    /**
     * Sets couplingNeeded false/true.
     *
     * @param couplingNeeded true or false
     */
    @Override
    public void setCouplingNeeded(boolean couplingNeeded) {
        super.setCouplingNeeded(couplingNeeded);
        for(Iterator i = addedSpectra.iterator(); i.hasNext();)
            ((WeightedSpectrum)i.next()).getSpectrum().setCouplingNeeded(couplingNeeded);
    }

    /**
     * Sets HalfWidth.
     *
     * @param halfWidth the value of HalfWidth
     */
    @Override
    public void setHalfWidth(double halfWidth) {
        super.setHalfWidth(halfWidth);
        for(Iterator i = addedSpectra.iterator(); i.hasNext();)
            ((WeightedSpectrum)i.next()).getSpectrum().setHalfWidth(halfWidth);
    }

    /**
     * Returns with the common domain minimum.
     *
     * @return the minimum of domainMin
     */
    @Override
    public double getDomainMin() {
        // The common domain is the union of all domains. With no added spectra it equals the base
        // domain.
        double min = super.getDomainMin();
        for(Iterator i = addedSpectra.iterator(); i.hasNext();){
            WeightedSpectrum ws = (WeightedSpectrum) i.next();
            double d = ws.getSpectrum().getDomainMin();
            if(d<min)
                min = d;
        }
        return min;
    }

    /**
     * Returns with the common domain maximum.
     *
     * @return the maximum of domainMax
     */
    @Override
    public double getDomainMax() {
        double max = super.getDomainMax();
        for(Iterator i = addedSpectra.iterator(); i.hasNext();){
            WeightedSpectrum ws = (WeightedSpectrum) i.next();
            double d = ws.getSpectrum().getDomainMax();
            if(d>max)
                max = d;
        }
        return max;
    }

    /**
     * The spectrum and its weight are fixed once added. Changing a weight requires removing the
     * entry and adding it again.
     */
    private static class WeightedSpectrum {
        private final NMRSpectrum spectrum;
        private final double weight;

        WeightedSpectrum(NMRSpectrum spectrum, double weight) {
            this.spectrum = spectrum;
            this.weight = weight;
        }

        NMRSpectrum getSpectrum() {
            return spectrum;
        }

        double getWeight() {
            return weight;
        }
    }
}
