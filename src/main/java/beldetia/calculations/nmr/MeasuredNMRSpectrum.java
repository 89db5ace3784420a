/*
 * Holds a measured spectrum as parallel x and y sample arrays, together with its peak maxima,
 * shifts, domain, range and axis labels. setUnit converts every x-side quantity between ppm and Hz
 * by multiplying with the frequency or its inverse through scaleAll. scaleYValues rescales the
 * intensity side on its own. Setters store the given arrays without copying, and both scaling
 * methods change those arrays in place, so a caller that passed an array in also sees the new
 * values.
 */
package beldetia.calculations.nmr;

public class MeasuredNMRSpectrum {
    
    private double frequency;   // Hz
    private NMRSpectrum.Nucleus nucleus;
    private String title;
    private String owner;
    private NMRSpectrum.Unit unit;         // ppm, Hz
    private double domainMin;
    private double domainMax;
    private double[] xValues;   // discrete x values
    private double[] yValues;   // discrete y values   
    private int numberOfPoints = 0;
    private double[] localMaximumPlaces;
    private double[] localMaximumValues;
    private Shift[] shifts;
    private String xLabel;
    private String yLabel;
    private double rangeMin;
    private double rangeMax;

    /**
     * Starts with empty arrays so the length reads and loops in scaleAll and scaleYValues work
     * before any data is set. The unit starts as ppm, so a first setUnit(Hz) rescales; nucleus
     * stays null and frequency stays zero until set.
     */
    public MeasuredNMRSpectrum() {
        xValues = new double[0];
        yValues = new double[0];
        localMaximumPlaces = new double[0];
        localMaximumValues = new double[0];
        shifts = new Shift[0];
        unit = NMRSpectrum.Unit.ppm;
        title = "";
        owner = "";
        xLabel = "";
        yLabel = "";
        rangeMin = 0;
    }

    public double[] getLocalMaximumPlaces() {
        return localMaximumPlaces;
    }

    public void setLocalMaximumPlaces(double[] localMaximumPlaces) {
        this.localMaximumPlaces = localMaximumPlaces;
    }

    public double[] getLocalMaximumValues() {
        return localMaximumValues;
    }

    public void setLocalMaximumValues(double[] localMaximumValues) {
        this.localMaximumValues = localMaximumValues;
    }

    public double getDomainMin() {
        return domainMin;
    }

    public void setDomainMin(double domainMin) {
        this.domainMin = domainMin;
    }

    public double getDomainMax() {
        return domainMax;
    }

    public void setDomainMax(double domainMax) {
        this.domainMax = domainMax;
    }

    public double getFrequency() {
        return frequency;
    }

    public void setFrequency(double frequency) {
        this.frequency = frequency;
    }

    public NMRSpectrum.Nucleus getNucleus() {
        return nucleus;
    }

    public void setNucleus(NMRSpectrum.Nucleus nucleus) {
        this.nucleus = nucleus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public double[] getXValues() {
        return xValues;
    }

    public void setXValues(double[] xValues) {
        // The point count follows whichever of setXValues or setYValues ran last, so it matches
        // both arrays only when they have the same length.
        this.numberOfPoints = xValues.length;
        this.xValues = xValues;
    }

    public double[] getYValues() {
        return yValues;
    }

    public void setYValues(double[] yValues) {
        this.numberOfPoints = yValues.length;
        this.yValues = yValues;
    }

    public int getNumberOfPoints() {
        return numberOfPoints;
    }

    public NMRSpectrum.Unit getUnit() {
        return unit;
    }

    public void setUnit(NMRSpectrum.Unit unit) {
        // Only a real change between ppm and Hz rescales: with frequency 400, an x of 2.0 becomes
        // 800.0 going to Hz, and 800.0 goes back to 2.0 going to ppm. Setting the current unit
        // again changes nothing but the field.
        if(this.unit.equals(NMRSpectrum.Unit.ppm) && unit.equals(NMRSpectrum.Unit.Hz)){
            scaleAll(this.getFrequency());
            xLabel = NMRSpectrum.Unit.Hz.toString();
        }
        else if(this.unit.equals(NMRSpectrum.Unit.Hz) && unit.equals(NMRSpectrum.Unit.ppm)){
            scaleAll(1.0/this.getFrequency());
            xLabel = NMRSpectrum.Unit.ppm.toString();
        }
        this.unit = unit;
    }

    /**
     * Scales the x-axis side only: sample x values, both domain bounds, peak places and each
     * Shift; y values, peak heights and the range are left to scaleYValues.
     */
    private void scaleAll(double factor) {
        if(xValues!=null){
            for(int i=0;i<xValues.length;++i){
                xValues[i]*=factor;
            }
        }
        domainMin *= factor;
        domainMax *= factor;
        if(localMaximumPlaces!=null){
            for(int i=0;i<localMaximumPlaces.length;++i){
                localMaximumPlaces[i]*=factor;
            }
        }
        if(shifts!=null){
            for(Shift s : shifts){
                s.scaleShift(factor);
            }
        }
    }

    public Shift[] getShifts() {
        return shifts;
    }

    public void setShifts(Shift[] shifts) {
        this.shifts = shifts;
    }

    public String getXLabel() {
        return xLabel;
    }

    public void setXLabel(String xLabel) {
        this.xLabel = xLabel;
    }

    public String getYLabel() {
        return yLabel;
    }

    public void setYLabel(String yLabel) {
        this.yLabel = yLabel;
    }

    public double getRangeMin() {
        return rangeMin;
    }

    public double getRangeMax() {
        return rangeMax;
    }

    public void setRangeMax(double rangeMax) {
        this.rangeMax = rangeMax;
    }
    
    /**
     * Scales the intensity side, multiplying rangeMax, each y value and each peak height by the
     * same factor; for example, a factor of 0.5 turns a peak of 120 into 60. The x values and
     * rangeMin are not changed.
     */
    public void scaleYValues(double scaleFactor) {
        this.rangeMax *= scaleFactor;
        for (int i=0;i<yValues.length;i++) {
            yValues[i] *= scaleFactor;
        }

        for (int i=0;i<localMaximumValues.length;i++) {
            localMaximumValues[i] *= scaleFactor;
        }
    }
}
