package beldetia.calculations.nmr.hose;

import beldetia.calculations.nmr.Shift;

/**
 * The result of a HOSE code lookup: the shift, the radius of the code that matched (0 when no code
 * matched), and the number, minimum and maximum of the shifts found for it.
 */
public class HoseShiftPredictionResult {

    private final Shift shift;
    private final int radius;
    private final int numberOfHits;
    private final double minimalHit;
    private final double maximalHit;

    public HoseShiftPredictionResult(Shift shift, int radius, int numberOfHits, double minimalHit, double maximalHit) {
        this.shift = shift;
        this.radius = radius;
        this.numberOfHits = numberOfHits;
        this.minimalHit = minimalHit;
        this.maximalHit = maximalHit;
    }

    public Shift getShift() {
        return shift;
    }

    public int getRadius() {
        return radius;
    }

    public int getNumberOfHits() {
        return numberOfHits;
    }

    public double getMinimalHit() {
        return minimalHit;
    }

    public double getMaximalHit() {
        return maximalHit;
    }
}
