/*
 * Maps a chart location to the domain of the multiplet around it, so that whole multiplet can be
 * highlighted.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.Spectrum;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.HighlightModel;

/**
 * HighlightModel implementation that can highlight the multiplets on the NMR
 * spectra.
 */
public class SpectrumHighlightModel implements HighlightModel {

    private final transient Spectrum spectrum;

    public SpectrumHighlightModel(Spectrum s) {
        this.spectrum = s;
    }

    @Override
    public Interval getHighlight(double location) {
        Interval interval = null;
        if (spectrum.getMultiplets() != null) {
            for (Multiplet multiplet : spectrum.getMultiplets()) {
                // Both bounds are inclusive, and the first matching multiplet in array order wins.
                // Null is returned when there are no multiplets or none matches.
                if (multiplet.getDomainMin() <= location && multiplet.getDomainMax() >= location) {
                    return new Interval(multiplet.getDomainMin(), multiplet.getDomainMax());
                }
            }
        }
        return interval;
    }
}
