/*
 * Shows a predicted NMR spectrum, an optional measured reference spectrum and their multiplets in
 * two linked charts stacked in a split pane: a small overview chart on top and a larger zoomable
 * chart below. Data enters through setSource and setReferenceSpectrum, and every rebuild goes
 * through reload(), which builds fresh Chart objects from the current sources and the prediction
 * settings. Listeners keep the two charts' visible areas in step, turn area selections and
 * highlights on either chart back into multiplets, and rebuild or repaint when the settings
 * change. The selected and highlighted multiplets are held here and published to outside listeners
 * as property changes.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.spectrum.MultipletDataSource;
import beldetia.calculations.ui.nmr.spectrum.NMRDataSource;
import beldetia.calculations.ui.nmr.spectrum.SpectrumSelectionModel;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.chart.dataset.Area;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.DataSourceFactory;
import beldetia.chart.dataset.DiscreteDataSource;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.GuidelineChartComponent;
import beldetia.chart.gui.ZoomableChartComponent;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

public class NMRChartComponent
        extends JPanel
{

    /**
     * Property change constants
     */
    public static final String PROPERTY_KEY_MOUSE_LOCATION = "mouseLocation";
    /**
     * Fired by updateSelection with the previous and the new selected multiplet; either can be
     * null.
     */
    public static final String PROPERTY_KEY_SELECTION = "selection";
    /**
     * Fired by highlight with the previous and the new highlighted multiplet; either can be null.
     */
    public static final String PROPERTY_KEY_HIGHLIGHT = "highlight";

    /**
     * Overview chart in the upper pane; the listeners registered in the lazy getters keep its area
     * and the display chart's visible area in step.
     */
    private GuidelineChartComponent previewChart;
    private ZoomableChartComponent displayChart;
    private JSplitPane splitPane;
    /**
     * Passed to JSplitPane.setResizeWeight, so the top pane gets 10% of any extra height and the
     * display chart 90%.
     */
    private static final double resizeWeight = 0.1;
    /**
     * Wraps the predicted spectrum; it is null until setSource. reload() skips it when null, but
     * the selection and highlight code reads its range whenever a multiplet is given.
     */
    private NMRDataSource spectrumSource;
    private MeasuredNMRSpectrum referenceSpectrum;
    /**
     * Searched by SpectrumUtility.getMultipletAt to map a selected or highlighted interval back to
     * a multiplet.
     */
    private Multiplet[] multiplets;
    /**
     * Compared by identity in updateSelection to skip repeated selections; the reload methods
     * clear it briefly so the selection can be applied again.
     */
    private Multiplet selectedMultiplet;
    /**
     * Highlight counterpart of selectedMultiplet, compared by identity in highlight.
     */
    private Multiplet highlightedMultiplet;

    /**
     * Zoom type shared by both charts and by the preview chart's ctrl-drag selection mode.
     */
    public static final GuidelineChartComponent.ZoomType NMR_2D = new GuidelineChartComponent.ZoomType(13);

    /**
     * Passed to the atom-number and shift label builders in reload().
     */
    private boolean solventNamesDisplayed = true;
    /**
     * Read on every rebuild; the constructor also listens to its property changes.
     */
    private final NMRPredictionSettings predictionSettings;

    /**
     * Builds both charts through the split pane before registering the settings listener, because
     * the listener's handlers reach the charts. No event is fired here, so nothing is drawn until
     * a source is set or the settings announce a change.
     */
    public NMRChartComponent(NMRPredictionSettings predictionSettings)
    {
        super(new BorderLayout());
        this.predictionSettings = predictionSettings;

        this.add(getSplitPane(), BorderLayout.CENTER);

        // Colour changes only repaint, the individual-multiplet flag only reapplies the selection,
        // and the legend flag and the other listed properties rebuild the charts keeping view and
        // selection; any other property name is ignored.
        predictionSettings.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener()
        {

            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName() == null) {  // initialize
                    onDisplayDifferenceChanged(NMRChartComponent.this.predictionSettings.isDisplayDifference());
                    setLegendDisplayed(NMRChartComponent.this.predictionSettings.isDisplayLegend());
                    applyHighlightColor(NMRChartComponent.this.predictionSettings.getHighlightColor());
                    applySelectionColor(NMRChartComponent.this.predictionSettings.getSelectionColor());
                    refreshMultipletSelection(NMRChartComponent.this.predictionSettings.isSelectIndividualMultiplets());
                    reload(true, true);
                } else if (evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_DISPLAY_DIFFERENCE)) {
                    onDisplayDifferenceChanged(((Boolean) evt.getNewValue()));
                } else if (evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_DISPLAY_LEGEND)) {
                    setLegendDisplayed((Boolean) evt.getNewValue());
                } else if (evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_HIGHLIGHT_COLOR)) {
                    applyHighlightColor((Color) evt.getNewValue());
                } else if (evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_INDIVIDUAL_MULTIPLET)) {
                    refreshMultipletSelection(((Boolean) evt.getNewValue()));
                } else if (evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_SELECTION_COLOR)) {
                    applySelectionColor((Color) evt.getNewValue());
                } else if (evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_DISPLAY_INTEGRAL_13C) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_DISPLAY_INTEGRAL_1H) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_INFO_TYPE) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_INTEGRAL_COLOR) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_REFERENCE_COLOR) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_REFERENCE_INFO_TYPE) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_RENDER_MODE) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_SPECTRUM_COLOR) ||
                                   evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_TEXT_ORIENTATION)) {
                    reload(true, true);
                }
            }
        });
    }

    /**
     * Created on the first call, which comes from the constructor; creating the pane also creates
     * both charts, preview on top, and assigns their zoom types once.
     */
    private JSplitPane getSplitPane()
    {
        if (splitPane == null)
        {
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, getPreviewChart(), getDisplayChart());
            // configureZoomTypes goes through the same lazy getters, which are already filled at
            // this point, so no second chart is created.
            configureZoomTypes();
            splitPane.setResizeWeight(resizeWeight);
            splitPane.setDoubleBuffered(true);
            splitPane.setContinuousLayout(true);
        }
        return splitPane;
    }

    private GuidelineChartComponent getPreviewChart()
    {
        if (previewChart == null) {
            previewChart = new GuidelineChartComponent();
            previewChart.setDoubleBuffered(true);
            // Chemical shift axes run right to left, so both charts reverse the domain.
            previewChart.getTransformer().setReverseDomain(true);
            previewChart.setMinimumDomain(0.01);
            previewChart.setMinimumRange(0.01);
            // Same constant range as the display chart.
            previewChart.setConstantRange(new Interval(0.0, 0.05));
            previewChart.getOptions().setHighlightColor(predictionSettings.getHighlightColor());
            previewChart.getOptions().setSelectionColor(predictionSettings.getSelectionColor());
            previewChart.setHighlightEnabled(true);

            // A right click opens a menu whose only entry copies this chart to the clipboard as an
            // image.
            previewChart.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        createContextMenu(previewChart).show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });

            // Selection and highlight events from the preview are mapped back to multiplets; every
            // other property change is taken as a move of the preview's area and copied into the
            // display chart's visible area.
            previewChart.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("selection")) {
                        onSelectionChanged((List) evt.getNewValue());
                    } else if (evt.getPropertyName().equals("highlight")) {
                        onHighlightChanged((List) evt.getNewValue());
                    } else {
                        getDisplayChart().setVisibleArea(getPreviewChart().getDomain(),
                                getPreviewChart().getRange());
                    }
                }
            });
        }
        
        return previewChart;
    }

    private ZoomableChartComponent getDisplayChart()
    {
        if (displayChart == null) {
            displayChart = new ZoomableChartComponent();
            displayChart.setDoubleBuffered(true);
            displayChart.setMinimumSize(new Dimension(200, 200));
            displayChart.setConstantRange(new Interval(0.0, 0.05));
            displayChart.getOptions().setHighlightColor(predictionSettings.getHighlightColor());
            displayChart.getOptions().setSelectionColor(predictionSettings.getSelectionColor());
            displayChart.setZoomPolicyType(ZoomableChartComponent.ZoomPolicyType.NONE);
            // The chart's own zoom policy type is switched off and an NMRZoomEventPolicy bound to
            // this chart is installed instead.
            displayChart.setZoomPolicy(new NMRZoomEventPolicy(displayChart));

            displayChart.setMinimumDomain(0.01);
            displayChart.setMinimumRange(0.01);
            displayChart.getTransformer().setReverseDomain(true);
            displayChart.getOptions().setGridlineColor(new Color(220, 220, 220));
            displayChart.setHighlightEnabled(true);
            displayChart.getOptions().setDisplayLegend(predictionSettings.isDisplayLegend());

            // Publishes the pointer position in data coordinates, converted through the chart
            // transformer, only while the chart options report valid. With a null old value,
            // PropertyChangeSupport fires on every move, even when the point repeats.
            displayChart.addMouseMotionListener(new MouseMotionAdapter()
            {
                public void mouseMoved(MouseEvent e) {
                    if (displayChart.getOptions().isValid())
                        firePropertyChange(PROPERTY_KEY_MOUSE_LOCATION, null, new Point2D.Double(
                                getDisplayChart().getTransformer().getDomainElement(e.getPoint().x), getDisplayChart().getTransformer().getRangeElement(e.getPoint().y)));
                }
            });

            displayChart.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Zooming or panning the display chart moves the overview chart's area to the
                    // new visible domain and range.
                    if (evt.getPropertyName().equals("domain") ||
                            evt.getPropertyName().equals("range")) {
                        getPreviewChart().setArea(getDisplayChart().getVisibleDomain(),
                                getDisplayChart().getVisibleRange());
                    } else if (evt.getPropertyName().equals("selection")) {
                        onSelectionChanged((List) evt.getNewValue());
                    } else if (evt.getPropertyName().equals("highlight")) {
                        onHighlightChanged((List) evt.getNewValue());
                    }
                }
            });

            displayChart.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        createContextMenu(displayChart).show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
        }
        
        return displayChart;
    }

    /**
     * Returns the spectrum as drawn in the current render mode. In LINEPEAKS mode it builds, on
     * each call, a new discrete source at the spectrum's local maxima with a
     * SpectrumSelectionModel attached; otherwise it returns the continuous NMRDataSource itself.
     * spectrumSource must be set.
     */
    private DataSource getSpectrumDataSource()
    {
        DataSource source = null;
        
        if (DataSet.ValueType.LINEPEAKS == predictionSettings.getRenderMode()) {
            DiscreteDataSource discreteSource = (DiscreteDataSource) DataSourceFactory.createSource(spectrumSource,
                    spectrumSource.getSpectrum().getLocalMaximumPlaces(), DataSet.ValueType.LINEPEAKS);
            discreteSource.setSelectionModel(new SpectrumSelectionModel(spectrumSource.getSpectrum(), discreteSource));
            source = discreteSource;
        } else {
            source = spectrumSource;
        }
        
        return source;
    }

    /**
     * Builds a source for the reference in the current render mode, or null when none is set, and
     * widens its y range by 5% of its height at each end. For y values from 0 to 2 the margin is
     * 0.1 and the range becomes -0.1 to 2.1.
     */
    private DataSource getReferenceDataSource()
    {
        if (referenceSpectrum == null) return null;
        DataSource reference = DataSourceFactory.createSource(referenceSpectrum.getXValues(),
                referenceSpectrum.getYValues(), predictionSettings.getRenderMode());
        double margin = ((Double) reference.getRange().getMax() - (Double) reference.getRange().getMin()) * 0.05;
        reference.setRange(new Interval((Double) reference.getRange().getMin() - margin,
                (Double) reference.getRange().getMax() + margin));
        return reference;
    }

    /**
     * Replaces the predicted spectrum and its multiplets and rebuilds; the flag only decides
     * whether the current visible area is kept. The selected and highlighted fields are left as
     * they are and are not reapplied to the new charts.
     */
    public void setSource(NMRSpectrum spectrum, Multiplet[] multiplets, boolean reload)
    {
        this.spectrumSource = new NMRDataSource(spectrum);
        this.multiplets = multiplets;
        reload(reload, false);
    }

    public void setSource(NMRSpectrum spectrum, Multiplet[] multiplets)
    {
        setSource(spectrum, multiplets, true);
    }

    /**
     * Null removes the reference; reload() then shows the predicted spectrum alone, and if neither
     * is set it returns without touching the charts.
     */
    public void setReferenceSpectrum(MeasuredNMRSpectrum referenceSpectrum)
    {
        this.referenceSpectrum = referenceSpectrum;
        reload(true, true);
    }

    /**
     * Stores the multiplet, marks it on both charts and fires PROPERTY_KEY_SELECTION; a repeat of
     * the current multiplet returns without firing. With ignoreZoomFollows false and zoom-follows
     * on in the settings, the display chart also scrolls to the multiplet.
     */
    private void updateSelection(Multiplet multiplet, boolean ignoreZoomFollows)
    {
        if (selectedMultiplet == multiplet || (selectedMultiplet == null && multiplet == null))
            return;
        
        Multiplet oldValue = selectedMultiplet;
        selectedMultiplet = multiplet;

        if (multiplet != null)
        {
            DataSource selectionSource = null;
            
            // In individual-multiplet mode the selection draws only the multiplet's own curve,
            // built with the spectrum's maximum, as a line in LINE mode and otherwise as peaks at
            // its local maxima; in the other mode the whole spectrum source is passed.
            if (predictionSettings.isSelectIndividualMultiplets()) {
                MultipletDataSource multipletSource = new MultipletDataSource(multiplet,
                                 (Double) spectrumSource.getRange().getMax());
                if (predictionSettings.getRenderMode() == DataSet.ValueType.LINE) {
                    selectionSource = multipletSource;
                } else {
                    selectionSource = DataSourceFactory.createSource(multipletSource, multiplet.getLocalMaximumPlaces(),
                        DataSet.ValueType.LINEPEAKS);
                }
            } else {
                selectionSource = getSpectrumDataSource();
            }

            // The marked area spans the multiplet's shift interval and the full height from 0 to
            // the spectrum's maximum.
            List areas = new ArrayList();
            areas.add(new Area(new Interval(multiplet.getDomainMin(), multiplet.getDomainMax()),
                    new Interval(0.0, spectrumSource.getRange().getMax())));
            List sources = new ArrayList();
            sources.add(selectionSource);
            getDisplayChart().setSelection(sources, areas);
            getPreviewChart().setSelection(sources, areas);

            if (! ignoreZoomFollows && predictionSettings.isZoomFollows()) {
                Interval domain = getDisplayChart().getVisibleDomain();
                double width = (Double) getPreviewChart().getOptions().getDomain().getMax() -
                        (Double) getPreviewChart().getOptions().getDomain().getMin();

                // Unless the preview is in RANGE zoom, the new domain is the multiplet's own
                // interval; in RANGE zoom the current visible domain is kept and is only widened
                // if it is narrow.
                if (getPreviewChart().getType() != GuidelineChartComponent.ZoomType.RANGE) {
                    domain = new Interval(multiplet.getDomainMin(), multiplet.getDomainMax());
                }
                // A domain narrower than 10% of the preview's full width is widened to exactly
                // that width around its centre. Example: preview domain 0 to 10, multiplet 3.0 to
                // 3.2; 0.2 is below 1.0 and the centre is 3.1, so the view becomes 2.6 to 3.6.
                if ((Double) domain.getMax() - (Double) domain.getMin() < width * 0.1) {
                    double middle = ((Double) domain.getMax() + (Double) domain.getMin()) / 2;
                    domain.setMax(middle + width * 0.05);
                    domain.setMin(middle - width * 0.05);
                }

                // The vertical view is kept; only the domain follows the selection.
                getDisplayChart().setVisibleArea(domain, getDisplayChart().getVisibleRange());
            }
        } else {
            getDisplayChart().setSelection(null, null);
            getPreviewChart().setSelection(null, null);
        }

        firePropertyChange(PROPERTY_KEY_SELECTION, oldValue, multiplet);
    }

    public void select(Multiplet multiplet)
    {
        updateSelection(multiplet, false);
    }

    /**
     * Same flow as updateSelection for the hover highlight, but without zoom-follows, passing the
     * single source instead of a list, and firing PROPERTY_KEY_HIGHLIGHT.
     */
    public void highlight(Multiplet multiplet)
    {
        if (highlightedMultiplet == multiplet || (highlightedMultiplet == null && multiplet == null))
            return;
        
        Multiplet oldValue = highlightedMultiplet;
        highlightedMultiplet = multiplet;

        if (multiplet != null)
        {
            DataSource selectionSource = null;
            
            if (predictionSettings.isSelectIndividualMultiplets()) {
                MultipletDataSource multipletSource = new MultipletDataSource(multiplet,
                                 (Double) spectrumSource.getRange().getMax());
                if (predictionSettings.getRenderMode() == DataSet.ValueType.LINE) {
                    selectionSource = multipletSource;
                } else {
                    selectionSource = DataSourceFactory.createSource(multipletSource, multiplet.getLocalMaximumPlaces(),
                        DataSet.ValueType.LINEPEAKS);
                }
            } else {
                selectionSource = getSpectrumDataSource();
            }

            List areas = new ArrayList();
            areas.add(new Area(new Interval(multiplet.getDomainMin(), multiplet.getDomainMax()),
                    new Interval(0.0, spectrumSource.getRange().getMax())));
            getDisplayChart().setHighlight(selectionSource, areas);
            getPreviewChart().setHighlight(selectionSource, areas);
        } else {
            getDisplayChart().setHighlight(null, null);
            getPreviewChart().setHighlight(null, null);
        }

        firePropertyChange(PROPERTY_KEY_HIGHLIGHT, oldValue, multiplet);
    }

    /**
     * Maps an area selection from either chart to a multiplet using the first area's domain only.
     * An interval that hits no multiplet leaves the current selection as it is, while a null or
     * empty list clears it; the identity check skips select for the multiplet that is already
     * selected.
     */
    private void onSelectionChanged(List areas)
    {
        if (areas != null && !areas.isEmpty())
        {
            Interval selectedInterval = ((Area) areas.get(0)).getDomain();
            Multiplet multiplet = SpectrumUtility.getMultipletAt(selectedInterval, multiplets);

            if (multiplet != null && multiplet != selectedMultiplet)
            {
                select(multiplet);
            }

        } else {
            select(null);
        }  
    }

    /**
     * Highlight counterpart of onSelectionChanged, with the same rules for no match, empty input
     * and repeats.
     */
    private void onHighlightChanged(List areas)
    {
        if (areas != null && !areas.isEmpty())
        {
            Interval highlightedInterval = ((Area) areas.get(0)).getDomain();
            Multiplet multiplet = SpectrumUtility.getMultipletAt(highlightedInterval, multiplets);

            if (multiplet != null && multiplet != highlightedMultiplet)
            {
                highlight(multiplet);
            }

        } else {
            highlight(null);
        }
    }

    /**
     * Rebuilds both charts from scratch. The display chart gets the named spectrum entry, optional
     * atom-number or shift labels, an optional integral curve with its labels, and the reference
     * with its maxima labels; the preview gets only the spectrum and reference curves. With
     * neither source set it returns and the charts keep their old content.
     */
    public void reload()
    {
        if (spectrumSource == null && referenceSpectrum == null)
            return;
        Chart displayedData = new Chart();
        Chart previewedData = new Chart();
        if (spectrumSource != null)
        {
            DataSource curveSource = getSpectrumDataSource();
            ChartEntry spectrumEntry = new ChartEntry(curveSource, true, predictionSettings.getSpectrumColor());
            spectrumEntry.setName("Predicted spectrum");
            displayedData.add(spectrumEntry);
            // A second, unnamed entry over the same source object.
            previewedData.add(new ChartEntry(curveSource, true, predictionSettings.getSpectrumColor()));
            displayedData.setAxisXName(formatAxisLabel(this.spectrumSource.getSpectrum().getUnit().toString()));
            // Info types other than ATOM_NUMBER and SHIFT add no labels.
            switch (predictionSettings.getInfoType())
            {
                case ATOM_NUMBER:
                    displayedData.add(new ChartEntry(SpectrumUtility.createAtomIndexChart(this.spectrumSource.getSpectrum(),
                            getVerticalTextIndex(), solventNamesDisplayed),
                            false, Color.red));
                    break;
                case SHIFT:
                    displayedData.add(new ChartEntry(SpectrumUtility.createShiftChart(this.spectrumSource.getSpectrum(),
                            getVerticalTextIndex(), solventNamesDisplayed),
                            false, Color.red));
                    break;
            }
            // && binds tighter than ||, so the integral is shown when the 1H flag is on for a 1H
            // spectrum or the 13C flag is on for a 13C spectrum.
            if (predictionSettings.isDisplay1HIntegral() && predictionSettings.getNucleus() == NMRSpectrum.Nucleus.H1
                    || predictionSettings.isDisplay13CIntegral() && predictionSettings.getNucleus() == NMRSpectrum.Nucleus.C13)
            {
                ChartEntry integralEntry = new ChartEntry(SpectrumUtility.createIntegralDatasource(this.spectrumSource), false,
                        predictionSettings.getIntegralColor());
                integralEntry.setName("Integral function");
                displayedData.add(integralEntry);
                displayedData.add(new ChartEntry(SpectrumUtility.createIntegralInfoSource(this.spectrumSource,
                        predictionSettings.getIntegralColor(), getVerticalTextIndex()), false, predictionSettings.getIntegralColor()));
            }
        } else {
            displayedData.setAxisXName(formatAxisLabel(referenceSpectrum.getUnit().toString()));
        }
        if (referenceSpectrum != null)
        {
            // One entry object is added to both charts.
            ChartEntry entry = new ChartEntry(getReferenceDataSource(), false, predictionSettings.getReferenceColor());
            entry.setName("Reference spectrum");
            previewedData.add(entry);
            displayedData.add(entry);

            switch (predictionSettings.getReferenceInfoType())
            {
                case REFERENCE_MAXIMUMS:
                    // Labels are added only when the reference has at least one local maximum.
                    if (referenceSpectrum != null && (referenceSpectrum.getLocalMaximumPlaces() != null
                            && referenceSpectrum.getLocalMaximumPlaces().length > 0))
                    {
                        displayedData.add(SpectrumUtility.createLocalMaxChart(referenceSpectrum,
                                getVerticalTextIndex()));
                    }
                    break;
            }
        }

        getPreviewChart().setChart(previewedData);

        getDisplayChart().setChart(displayedData);

        revalidate();
        repaint();
    }

    /**
     * Wraps the unit as HTML, an italic delta, a slash and the unit, so a unit printing as ppm
     * gives the label δ / ppm.
     */
    private String formatAxisLabel(String axisLabel)
    {
        return "<html><i>\u03b4</i> / " + axisLabel + "</html>";
    }

    /**
     * Rebuilds the charts, optionally keeping the visible area and reapplying selection and
     * highlight. The old view is clipped to the new chart's bounds: a view of 2 to 8 over a new
     * chart domain of 0 to 6 becomes 2 to 6.
     */
    public void reload(boolean preserveView, boolean refreshSelection)
    {
        Interval domain = null;
        Interval range = null;
        
        if (preserveView) {
            domain = getDisplayChart().getVisibleDomain();
            range = getDisplayChart().getVisibleRange();
        }
        
        reload();

        if (preserveView && domain != null && range != null) {
            Interval newDomain = new Interval(Math.max(((Double) domain.getMin()), ((Double) getDisplayChart().getChart().getDomain().getMin())),
                    Math.min(((Double) domain.getMax()), ((Double) getDisplayChart().getChart().getDomain().getMax())));
            Interval newRange = new Interval(Math.max(((Double) range.getMin()), ((Double) getDisplayChart().getChart().getRange().getMin())),
                    Math.min(((Double) range.getMax()), ((Double) getDisplayChart().getChart().getRange().getMax())));
            getDisplayChart().setVisibleArea(newDomain, newRange);
        }
        
        if (refreshSelection) {
            // The fields are cleared first, so the rebuilt charts get the selection and highlight
            // anew instead of updateSelection and highlight skipping the unchanged multiplets.
            Multiplet selected = selectedMultiplet, highlighted = highlightedMultiplet;
            selectedMultiplet = highlightedMultiplet = null;
            // Passing true keeps zoom-follows from moving the restored view; each non-null
            // multiplet fires its property event again with a null old value.
            updateSelection(selected, true);
            highlight(highlighted);
        }
    }

    /**
     * Variant for a changed axis scale: a scale of 0 means the view is not kept; otherwise the old
     * visible domain bounds are multiplied by scale before clipping, while the range is only
     * clipped. Example: domain 1 to 5 with scale 2 gives 2 to 10, clipped to a chart domain of 0
     * to 8 it becomes 2 to 8.
     */
    public void reload(double scale, boolean refreshSelection)
    {
        Interval domain = null;
        Interval range = null;

        if (scale != 0.0) {
            domain = getDisplayChart().getVisibleDomain();
            range = getDisplayChart().getVisibleRange();
        }

        reload();

        if (scale != 0.0 && domain != null && range != null) {
            domain = new Interval(((Double) domain.getMin()) * scale, ((Double) domain.getMax()) * scale);
            Interval newDomain = new Interval(Math.max(((Double) domain.getMin()), ((Double) getDisplayChart().getChart().getDomain().getMin())),
                    Math.min(((Double) domain.getMax()), ((Double) getDisplayChart().getChart().getDomain().getMax())));
            Interval newRange = new Interval(Math.max(((Double) range.getMin()), ((Double) getDisplayChart().getChart().getRange().getMin())),
                    Math.min(((Double) range.getMax()), ((Double) getDisplayChart().getChart().getRange().getMax())));
            getDisplayChart().setVisibleArea(newDomain, newRange);
        }

        // Selection and highlight are reapplied as in reload(boolean, boolean), with zoom-follows
        // suppressed.
        if (refreshSelection) {
            Multiplet selected = selectedMultiplet, highlighted = highlightedMultiplet;
            selectedMultiplet = highlightedMultiplet = null;
            updateSelection(selected, true);
            highlight(highlighted);
        }
    }

    private void onDisplayDifferenceChanged(boolean value)
    {
        reload(true, true);
    }

    /**
     * Uses the field directly; the constructor has created the display chart before the settings
     * listener can call this.
     */
    private void setLegendDisplayed(boolean value)
    {
        displayChart.getOptions().setDisplayLegend(value);
        reload(true, true);
    }

    /**
     * Clearing and then reselecting the same multiplet rebuilds its selection source under the
     * current individual-multiplet setting, because updateSelection skips a multiplet that is
     * already selected. When something is selected, both steps fire PROPERTY_KEY_SELECTION.
     */
    private void refreshMultipletSelection(boolean isSelectIndividualMultiplets)
    {
        Multiplet oldValue = selectedMultiplet;
        updateSelection(null, true);
        updateSelection(oldValue, true);
    }

    /**
     * Colour changes only need a repaint of both charts, not a rebuild.
     */
    private void applyHighlightColor(Color color)
    {
        getDisplayChart().getOptions().setHighlightColor(color);
        getPreviewChart().getOptions().setHighlightColor(color);
        getDisplayChart().repaint();
        getPreviewChart().repaint();
    }

    private void applySelectionColor(Color color)
    {
        getPreviewChart().getOptions().setSelectionColor(color);
        getDisplayChart().getOptions().setSelectionColor(color);
        getDisplayChart().repaint();
        getPreviewChart().repaint();
    }

    /**
     * Applies the same count to both axes of the display chart.
     */
    public void setDecimalCount(int decimalCount)
    {
        getDisplayChart().setDecimalCount(decimalCount, decimalCount);
    }

    /**
     * Prints the preview chart and then the display chart 10 pixels below the preview's height,
     * into a copy of the graphics context that is disposed afterwards so the caller's transform is
     * untouched.
     */
    public void print(Graphics g)
    {
        Graphics2D chartGraphics = (Graphics2D) g.create();
        previewChart.print(chartGraphics);
        
        chartGraphics.translate(0, 10 + previewChart.getHeight());
        displayChart.print(chartGraphics);
        
        chartGraphics.dispose();
    }

    /**
     * The image is rendered at each getImage call from the chart's current size and content.
     */
    public Drawable getDisplay()
    {
        return new Drawable()
        {
            public Image getImage() {
                return renderToImage(displayChart);
            }
        };
    }

    public Drawable getPreview()
    {
        return new Drawable()
        {
            public Image getImage() {
                return renderToImage(previewChart);
            }
        };
    }

    /**
     * Returns the chart itself, so changes made through it act on this view.
     */
    public GuidelineChartComponent getPreviewComponent()
    {
        return previewChart;
    }

    public ZoomableChartComponent getDisplayComponent()
    {
        return displayChart;
    }

    /**
     * Paints the component into an RGB image of its current size; BufferedImage rejects a zero
     * width or height, so the component must have been laid out first.
     */
    private BufferedImage renderToImage(JComponent component)
    {
        BufferedImage img = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(img.getGraphics());
        return img;
    }

    /**
     * Built anew for each right click; the copy action captures the chart the menu was opened on.
     */
    private JPopupMenu createContextMenu(final JComponent component) {
        JPopupMenu popup = new JPopupMenu("Menu");
        Action copyAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e) {
                ClipboardHandler.putImageToClipboard(renderToImage(component));
            }
        };
        copyAction.putValue(Action.NAME, "Copy to clipboard");
        popup.add(new JMenuItem(copyAction));
        return popup;
    }

    /**
     * Each call scales the reference's current y values by 0.95 before rebuilding, so calls
     * compound: two calls leave 0.9025 of the start, and one down then one up leaves 0.9975.
     */
    public void scaleDownReference()
    {
        if (referenceSpectrum != null) {
            referenceSpectrum.scaleYValues(0.95);
            reload(true, true);
        }
    }

    /**
     * Counterpart of scaleDownReference with a factor of 1.05; the two factors are not exact
     * inverses.
     */
    public void scaleUpReference()
    {
        if (referenceSpectrum != null) {
            referenceSpectrum.scaleYValues(1.05);
            reload(true, true);
        }
    }

    public static enum InformationType
    {
        SHIFT, ATOM_NUMBER, REFERENCE_MAXIMUMS, NONE
    }

    /**
     * Rebuilds so the atom-number and shift labels are created again with the new flag.
     */
    public void setSolventNamesDisplayed(boolean solventNamesDisplayed)
    {
        this.solventNamesDisplayed = solventNamesDisplayed;
        reload(true, true);
    }

    /**
     * Index passed to the label builders: 1 when the settings ask for vertical text, else 0.
     */
    private int getVerticalTextIndex()
    {
        return predictionSettings.isVerticalText() ? 1 : 0;
    }

    /**
     * Both charts use NMR_2D; in the preview a drag with no modifier mask selects horizontally and
     * a ctrl-drag uses NMR_2D.
     */
    private void configureZoomTypes() {
        getDisplayChart().setType(NMR_2D);
        getPreviewChart().setType(NMR_2D);
        getPreviewChart().setSelectionMode(0, GuidelineChartComponent.ZoomType.HORIZONTAL);
        getPreviewChart().setSelectionMode(InputEvent.CTRL_DOWN_MASK, NMR_2D);
    }

    /**
     * The zoom steps act on the display chart only.
     */
    public void horizontalZoomOut() {
        getDisplayChart().zoomOut(GuidelineChartComponent.ZoomType.HORIZONTAL);
    }

    public void horizontalZoomIn() {
        getDisplayChart().zoomIn(GuidelineChartComponent.ZoomType.HORIZONTAL);
    }

    public void verticalZoomOut() {
        getDisplayChart().zoomOut(GuidelineChartComponent.ZoomType.VERTICAL  );
    }

    public void verticalZoomIn() {
        getDisplayChart().zoomIn(GuidelineChartComponent.ZoomType.VERTICAL  );
    }

    /**
     * Shows the display chart's full domain and range.
     */
    public void resetZoom() {
        Chart chart = getDisplayChart().getChart();
        getDisplayChart().setVisibleArea(chart.getDomain(), chart.getRange());
    }

    public MeasuredNMRSpectrum getReferenceSpectrum() {
        return referenceSpectrum;
    }
}
