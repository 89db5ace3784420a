package beldetia.chart.gui;

import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.painters.ChartPainter;
import beldetia.chart.gui.painters.DefaultChartPainter;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;
import beldetia.chart.model.SelectionModel;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * Stand-in for the charting library's chart component (outside code). It paints its chart over
 * its whole size, then the highlighted and the selected sources over their areas. A click fires
 * "selection" and, when highlighting is enabled, a move fires "highlight" on changes; both carry
 * the List of Area that the first selectable entry's SelectionModel gives for the point (or null).
 */
public class DefaultChartComponent extends JComponent {

  private final RenderOptions options = new RenderOptions(null, null);
  private final Transformer transformer = new Transformer(options);
  private final ChartRenderer renderer = new ChartRenderer(transformer);
  private final ChartPainter painter = new DefaultChartPainter();
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  private Chart chart;
  private double minimumDomain;
  private double minimumRange;
  private Interval constantRange;
  private boolean highlightEnabled;
  private List hovered;
  private DataSource highlightSource;
  private List highlightAreas;
  private List selectionSources;
  private List selectionAreas;
  private GuidelineChartComponent.ZoomType type = GuidelineChartComponent.ZoomType.HORIZONTAL;

  public DefaultChartComponent() {
    setOpaque(true);
    final MouseAdapter mouse = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1 && options.isValid()) {
          propertyChangeSupport.firePropertyChange("selection", null, selectionAt(e.getX(), e.getY()));
        }
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        if (highlightEnabled && options.isValid()) {
          final List areas = selectionAt(e.getX(), e.getY());
          if (!Objects.equals(areas, hovered)) {
            final List old = hovered;
            hovered = areas;
            propertyChangeSupport.firePropertyChange("highlight", old, areas);
          }
        }
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  public Transformer getTransformer() {
    return transformer;
  }

  public RenderOptions getOptions() {
    return options;
  }

  public PropertyChangeSupport getPropertyChangeSupport() {
    return propertyChangeSupport;
  }

  public void setChart(Chart chart) {
    this.chart = chart;
    hovered = null;
    chartChanged();
    repaint();
  }

  public Chart getChart() {
    return chart;
  }

  /** The narrowest domain width a zoom may show. */
  public void setMinimumDomain(double minimumDomain) {
    this.minimumDomain = minimumDomain;
  }

  /** The lowest range height a zoom may show. */
  public void setMinimumRange(double minimumRange) {
    this.minimumRange = minimumRange;
  }

  /** A range always included in the chart's full range, e.g. to keep the baseline in view. */
  public void setConstantRange(Interval constantRange) {
    this.constantRange = constantRange;
    chartChanged();
  }

  public void setHighlightEnabled(boolean highlightEnabled) {
    this.highlightEnabled = highlightEnabled;
  }

  /** Paints the source over the areas (a List of Area) in the highlight colour; nulls clear. */
  public void setHighlight(DataSource source, List areas) {
    this.highlightSource = source;
    this.highlightAreas = areas;
    repaint();
  }

  /** Paints the sources over the areas (a List of Area) in the selection colour; nulls clear. */
  public void setSelection(List sources, List areas) {
    this.selectionSources = sources;
    this.selectionAreas = areas;
    repaint();
  }

  /** Decimals of the scale labels along x and y. */
  public void setDecimalCount(int horizontal, int vertical) {
    options.setDecimals(horizontal, vertical);
    repaint();
  }

  /** The default zoom or drag type. */
  public void setType(GuidelineChartComponent.ZoomType type) {
    this.type = type;
  }

  public GuidelineChartComponent.ZoomType getType() {
    return type;
  }

  @Override
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    options.setHorizontalPixels(new Interval(0, width));
    options.setVerticalPixels(new Interval(0, height));
  }

  @Override
  protected void paintComponent(Graphics g) {
    painter.paintChart(g, options, chart == null ? new Chart() : chart, renderer, transformer);
    if (!options.isValid()) {
      return;
    }
    if (highlightSource != null && highlightAreas != null) {
      renderer.render(g, highlightSource, highlightAreas, options.getHighlightColor());
    }
    if (selectionSources != null && selectionAreas != null) {
      for (Object source : selectionSources) {
        renderer.render(g, (DataSource) source, selectionAreas, options.getSelectionColor());
      }
    }
    paintOverlay(g);
  }

  // stand-in internals, used by the other stand-ins

  /** Called when the chart or its full extent changed. */
  protected void chartChanged() {
  }

  /** Paints what a subclass draws over the chart. */
  protected void paintOverlay(Graphics g) {
  }

  /** The chart's full domain, or null. */
  protected Interval getFullDomain() {
    return chart == null ? null : chart.getDomain();
  }

  /** The chart's full range with the constant range, or null. */
  protected Interval getFullRange() {
    return chart == null || chart.getRange() == null ? null : Interval.hull(chart.getRange(), constantRange);
  }

  protected double getMinimumDomain() {
    return minimumDomain;
  }

  protected double getMinimumRange() {
    return minimumRange;
  }

  private List selectionAt(int px, int py) {
    if (chart == null) {
      return null;
    }
    final double x = transformer.getDomainElement(px);
    final double y = transformer.getRangeElement(py);
    for (ChartEntry entry : chart.getEntries()) {
      final SelectionModel model = entry.isSelectable() ? entry.getSource().getSelectionModel() : null;
      final List areas = model == null ? null : model.getSelection(x, y, transformer);
      if (areas != null) {
        return areas;
      }
    }
    return null;
  }
}
