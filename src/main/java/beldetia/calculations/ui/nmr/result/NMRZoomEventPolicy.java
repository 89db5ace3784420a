/*
 * Mouse handling for an NMR chart: dragging pans the visible horizontal span, the wheel zooms the
 * horizontal axis, and the wheel with Ctrl or Meta held zooms the vertical axis. A press stores
 * the pointer in lastPoint. Each drag pans by the pixel distance since the stored point and then
 * stores the new one, and a release clears it. Panning and zooming both go through setVisibleArea
 * on the wrapped chart component and stay within the chart's full domain or range.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.DefaultZoomEventPolicy;
import beldetia.chart.gui.ZoomableChartComponent;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Customized zoom event policy for NMR which enables
 * the simultaneous panning of the horizontal axis of
 * the plot area and zooming on the vertical axis
 */
public class NMRZoomEventPolicy extends DefaultZoomEventPolicy {

    private final ZoomableChartComponent chartComponent;
    /**
     * Pointer position of the previous press or drag event, or null after a release.
     */
    private Point lastPoint;

    public NMRZoomEventPolicy(ZoomableChartComponent chartComponent) {
        super(chartComponent);
        this.chartComponent = chartComponent;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        lastPoint = null;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        lastPoint = e.getPoint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // panVisibleDomain reads the options, so a drag without valid options pans nothing.
        if (chartComponent.getOptions() == null || !chartComponent.getOptions().isValid())
            return;
        // On a reversed domain the same mouse movement must pan the other way, so the pixel
        // difference is negated.
        int factor = chartComponent.getTransformer().isReverseDomain() ? -1 : 1;
        if (lastPoint != null)
            panVisibleDomain((lastPoint.x - e.getX()) * factor);
        lastPoint = e.getPoint();
    }

    private void panVisibleDomain(int amount) {
        RenderOptions options = chartComponent.getOptions();
        // Pixels become data units by dividing by the transformer's horizontal ratio: 10 pixels at
        // a ratio of 20 give a delta of 0.5.
        double delta = amount / chartComponent.getTransformer().getHorizontalRatio();
        Interval newDomain = new Interval(
                (Double)options.getDomain().getMin() + delta,
                (Double)options.getDomain().getMax() + delta
        );
        // A shift that would leave the chart's full domain is dropped rather than clipped, so the
        // view stops at the edge with its width unchanged.
        if (!chartComponent.getChart().getDomain().contains(newDomain))
            newDomain = options.getDomain();
        chartComponent.setVisibleArea(newDomain, chartComponent.getOptions().getRange());
        chartComponent.repaint();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Null options pass this check, and only options that exist but are not valid stop the
        // wheel.
        if (chartComponent.getOptions() != null &&  !chartComponent.getOptions().isValid())
            return;
        // Each wheel notch applies one zoom step: positive rotation zooms out and negative
        // rotation zooms in.
        if (e.isMetaDown() || e.isControlDown()) {
            // zoom on range axis
            if (e.getWheelRotation() > 0)
                for (int i=0; i<e.getWheelRotation(); i++)
                    zoomOutRange();
            else
                for (int i=0; i>e.getWheelRotation(); i--)
                    zoomInRange();
        } else {
            // zoom on domain axis
            if (e.getWheelRotation() > 0)
                for (int i = 0; i < e.getWheelRotation(); i++)
                    zoomOutDomain();
            else
                for (int i = 0; i > e.getWheelRotation(); i--)
                    zoomInDomain();
        }
    }

    private void zoomInDomain() {
        Interval domain = chartComponent.getVisibleDomain();
        double width = ((Double)domain.getMax()) - (Double)domain.getMin();
        // Each step trims one twentieth of the visible width from each side: a view of 0 to 10
        // zoomed in becomes 0.5 to 9.5.
        double step = width / 20.0;
        Interval newDomain = new Interval(
                Math.max((Double)chartComponent.getChart().getDomain().getMin(), ((Double)domain.getMin()) + step),
                Math.min((Double)chartComponent.getChart().getDomain().getMax(), ((Double)domain.getMax()) - step));

        chartComponent.setVisibleArea(newDomain, chartComponent.getVisibleRange());
    }

    private void zoomOutDomain() {
        Interval domain = chartComponent.getVisibleDomain();
        double width = ((Double)domain.getMax()) - (Double)domain.getMin();
        double step = width / 20.0;
        // Zooming out widens each side by the step but never past the chart's full domain: 0 to 10
        // inside a full domain of 0 to 10.2 becomes 0 to 10.2.
        Interval newDomain = new Interval(
                Math.max((Double)chartComponent.getChart().getDomain().getMin(), ((Double)domain.getMin()) - step),
                Math.min((Double)chartComponent.getChart().getDomain().getMax(), ((Double)domain.getMax()) + step));

        chartComponent.setVisibleArea(newDomain, chartComponent.getVisibleRange());
    }


    private void zoomInRange() {
        Interval range = chartComponent.getVisibleRange();
        double height = ((Double)range.getMax()) - (Double)range.getMin();
        double step = height / 20.0;
        // The lower end is reset to the full range minimum, so a range zoom only moves the top:
        // with a full range starting at 0, a visible 0 to 100 becomes 0 to 95.
        Interval newRange = new Interval(
                chartComponent.getChart().getRange().getMin(),
                Math.min((Double)chartComponent.getChart().getRange().getMax(), ((Double)range.getMax()) - step));

        chartComponent.setVisibleArea(chartComponent.getVisibleDomain(), newRange);
    }

    private void zoomOutRange() {
        Interval range = chartComponent.getVisibleRange();
        double height = ((Double)range.getMax()) - (Double)range.getMin();
        double step = height / 20.0;
        // Raises the top by one twentieth of the height, capped at the full range maximum and
        // again anchored at the full range minimum.
        Interval newRange = new Interval(
                chartComponent.getChart().getRange().getMin(),
                Math.min((Double)chartComponent.getChart().getRange().getMax(), ((Double)range.getMax()) + step));

        chartComponent.setVisibleArea(chartComponent.getVisibleDomain(), newRange);
    }
}
