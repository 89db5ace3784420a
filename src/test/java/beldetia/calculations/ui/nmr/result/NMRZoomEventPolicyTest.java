/*
 * Drives NMRZoomEventPolicy by calling its listener methods directly on a 600x400 display with a
 * reversed domain. The display shows a spectrum spanning 0 to 10 ppm. The checks cover four cases:
 * a wheel zoom-out clamped to that domain, a wheel zoom-in by a fixed fraction per notch, a drag
 * refused at the edge and a short drag that pans, and a Control-wheel zoom of the range that keeps
 * the chart's bottom.
 */
package beldetia.calculations.ui.nmr.result;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.ui.nmr.spectrum.NMRDataSource;
import beldetia.calculations.ui.nmr.spectrum.TestSpectra;
import beldetia.chart.gui.ZoomableChartComponent;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.jupiter.api.Test;

class NMRZoomEventPolicyTest {

  /**
   * A unit-scroll wheel event at (300, 200) with amount 1. A negative rotation zooms in and a
   * positive one zooms out.
   */
  private static MouseWheelEvent wheel(ZoomableChartComponent c, int modifiers, int rotation) {
    return new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, modifiers, 300, 200, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation);
  }

  /**
   * A left-button event at x, always at y 200.
   */
  private static MouseEvent mouse(ZoomableChartComponent c, int id, int x) {
    return new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, 200, 1, false, MouseEvent.BUTTON1);
  }

  /**
   * Interval bounds come back as Object, so they are cast to Double.
   */
  private static double min(ZoomableChartComponent c) {
    return (Double) c.getVisibleDomain().getMin();
  }

  private static double max(ZoomableChartComponent c) {
    return (Double) c.getVisibleDomain().getMax();
  }

  /**
   * Nothing is zoomed or panned past the chart's domain or below its range.
   */
  @Test
  void keepsZoomAndPanInsideTheChartDomain() {
    // Set up as NMRChartComponent sets up its display chart.
    final ZoomableChartComponent display = new ZoomableChartComponent();
    final NMRZoomEventPolicy policy = new NMRZoomEventPolicy(display);
    // With the built-in policy type set to NONE, only the installed policy reacts to the events.
    display.setZoomPolicyType(ZoomableChartComponent.ZoomPolicyType.NONE);
    display.setZoomPolicy(policy);
    // Reversed, as in NMR charts: higher shifts on the left.
    display.getTransformer().setReverseDomain(true);
    display.setSize(600, 400);
    final Chart chart = new Chart();
    // TestSpectra gives a domain of 0 to 10 with peaks at 2 and 7.
    chart.add(new ChartEntry(new NMRDataSource(TestSpectra.spectrum(new double[] {2.0, 7.0}, new int[] {1, 1})),
            true, Color.blue));
    display.setChart(chart);

    // Zooming out three notches from the full view stays clamped at 0..10.
    policy.mouseWheelMoved(wheel(display, 0, 3));
    assertEquals(0.0, min(display));
    assertEquals(10.0, max(display));

    // Two notches in take a twentieth off each side, twice: 0.5..9.5, then 0.95..9.05.
    policy.mouseWheelMoved(wheel(display, 0, -2));
    assertEquals(0.95, min(display), 1e-9);
    assertEquals(9.05, max(display), 1e-9);

    // A drag that would pass the edge of the chart is refused; a short one pans.
    policy.mousePressed(mouse(display, MouseEvent.MOUSE_PRESSED, 300));
    // A drag from 300 to 0 would move the view 300 pixels past the chart's edge, so both bounds
    // stay as they were.
    policy.mouseDragged(mouse(display, MouseEvent.MOUSE_DRAGGED, 0));
    assertEquals(0.95, min(display), 1e-9);
    // Domain units that 30 pixels stand for, from the transformer's pixels-per-unit ratio.
    final double shift = 30 / display.getTransformer().getHorizontalRatio();
    // The expected shift matches the 30 pixels from the last drag point at 0, not the 270 from the
    // press at 300. With the reversed axis, dragging right raises both bounds.
    policy.mouseDragged(mouse(display, MouseEvent.MOUSE_DRAGGED, 30));
    assertEquals(0.95 + shift, min(display), 1e-9);
    assertEquals(9.05 + shift, max(display), 1e-9);
    policy.mouseReleased(mouse(display, MouseEvent.MOUSE_RELEASED, 30));

    // Control and the wheel zoom the range, with its bottom kept at the chart's.
    policy.mouseWheelMoved(wheel(display, InputEvent.CTRL_DOWN_MASK, -1));
    // Only the bottom is checked, against the chart's own range minimum.
    assertEquals(chart.getRange().getMin(), display.getVisibleRange().getMin());
  }
}
