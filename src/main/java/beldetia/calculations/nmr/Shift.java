package beldetia.calculations.nmr;

/**
 * A Shift class describes the physical properties of a shift of a single atom.
 */

public class Shift {
    private int atomIndex;
    private double shift;
    private double shiftError;
    private NMRCoefficient.ErrorClassification classification;

    /**
     * The error starts at 0 and the classification at null until they are set.
     */
    public Shift(int atomIndex, double shift) {
        this.atomIndex = atomIndex;
        this.shift = shift;
    }

    public void setAtomIndex(int atomIndex) {
        this.atomIndex = atomIndex;
    }

    public int getAtomIndex() {
        return atomIndex;
    }

    public void setShift(double shift) {
        this.shift = shift;
    }

    public double getShift() {
        return shift;
    }

    /*
     * This makes sense to work physically, because both shift and width are
     * in magnitudes of the corresponding multiplet index (either Hz or ppm).
     */
    public void scaleShift(double multIndScale) {
        // The error is scaled with the shift so both stay in the same unit.
        this.shift *= multIndScale;
        this.shiftError *= multIndScale;
    }

    public double getShiftError() {
        return shiftError;
    }

    public void setShiftError(double shiftError) {
        this.shiftError = shiftError;
    }

    public NMRCoefficient.ErrorClassification getShiftErrorClassification(){
        return classification;
    }

    public void setClassification(NMRCoefficient.ErrorClassification classification) {
        this.classification = classification;
    }

    @Override
    public String toString() {
        // Atom index and shift value separated by a space, for example "3 7.26".
        return getAtomIndex() + " " + getShift();
    }
}
