package beldetia.calculations.nmr;

/**
 * A spectrum made of multiplets.
 */
public interface Spectrum {

    /**
     * @return the places of the local maxima, ascending
     */
    public double[] getLocalMaximumPlaces();

    /**
     * @return the multiplets of the spectrum
     */
    public Multiplet[] getMultiplets();

    /**
     * @return the value of the spectrum where no line contributes
     */
    public double getDefaultValue();
}
