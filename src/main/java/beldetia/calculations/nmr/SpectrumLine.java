/*
 * Keeps a line's position and intensity as two mutable doubles that the setters can replace after
 * construction.
 */
package beldetia.calculations.nmr;

/**
 * One line of a multiplet: its position and intensity.
 */
public class SpectrumLine {

    private double position;
    private double intensity;

    /**
     * Stores both values as given, with no range check, so negative, zero or NaN values are kept
     * unchanged.
     */
    public SpectrumLine(double position, double intensity) {
        this.position = position;
        this.intensity = intensity;
    }

    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public double getIntensity() {
        return intensity;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }
}
