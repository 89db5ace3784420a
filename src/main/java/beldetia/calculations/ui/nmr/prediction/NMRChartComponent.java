/*
 * Shows an NMR spectrum in two linked chart views stacked in a vertical split pane: a preview of
 * the whole chart above a zoomable main display. setSource stores the spectrum and its multiplets,
 * and reload builds fresh charts for both views from the spectrum, the optional reference
 * spectrum, the render mode and the annotation settings; most setters call reload(false) so the
 * user's zoom survives. Listeners on each view keep the other's visible area in step and turn a
 * highlight into a multiplet passed to select. Observers of this panel receive pointer positions
 * and selection changes as property events.
 */
package beldetia.calculations.ui.nmr.prediction;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.MultipletDataSource;
import beldetia.calculations.ui.nmr.NMRDataSource;
import beldetia.calculations.ui.nmr.SpectrumUtility;
import beldetia.chart.dataset.DataSet.ValueType;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.DataSourceFactory;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.DefaultChartComponent;
import beldetia.chart.gui.GuidelineChartComponent;
import beldetia.chart.gui.GuidelineChartComponent.ZoomType;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

/**
 * Displays a spectrum using a {@link GuidelineChartComponent}.
 */
public class NMRChartComponent extends JPanel {

    /**
     * Property fired on every pointer move over a valid display; the new value is a Point2D.Double
     * in chart (domain, range) coordinates and the old value is always null.
     */
    public static final String PROPERTY_KEY_MOUSE_LOCATION = "mouseLocation";

    /**
     * Property fired by select with the previous and the new Multiplet, either of which may be
     * null.
     */
    public static final String PROPERTY_KEY_SELECTION = "selection";

    /**
     * Chooses which annotation chart reload adds: SHIFT and ATOM_NUMBER add a red label chart to
     * the main display, REFERENCE_MAXIMUMS adds the reference maxima only when used as
     * referenceInformationType, and NONE adds nothing.
     */
    public enum InformationType {
        SHIFT, ATOM_NUMBER, REFERENCE_MAXIMUMS, NONE;
    }
    /*
    * preview component showing the whole chart and highlighting the
    * visible part of the chart
    */
    private GuidelineChartComponent previewComponent;

    /*
     * chart display component
     */
    private ZoomableChartComponent displayComponent;

    /*
     * split pane for the display component and the preview component
     */
    private JSplitPane splitPane;

    /*
    * rendering mode of the etalon and evaluated spectrum
    */
    private ValueType renderMode = ValueType.LINE;

    /**
     * Applied to both views when they are created and again by setZoomType; select also checks it
     * through the preview's type.
     */
    private ZoomType zoomType = ZoomType.DOMAIN;

    /**
     * color for highlighting
     */
    private Color highlightColor = Color.red;

    /**
     * Colour of the integral curve that reload adds to the main display only.
     */
    private Color integralColor = Color.pink;

    /**
     * color for the etalon
     */
    private Color referenceColor = Color.blue;

    /**
     * color for the spectrum
     */
    private Color spectrumColor = Color.darkGray;

    /**
    * whether to draw the integral function
    */
    private boolean integralVisible = true;

    /**
     * Annotation drawn from the predicted spectrum; changed through setInformationType, which
     * rebuilds the charts.
     */
    private InformationType informationType = InformationType.SHIFT;

    /**
     * Annotation drawn from the reference spectrum; only REFERENCE_MAXIMUMS has an effect in
     * reload.
     */
    private InformationType referenceInformationType = InformationType.NONE;

    /**
     * When true, select moves the display's visible domain to the selected multiplet; changing it
     * triggers no reload and takes effect at the next select.
     */
    private boolean highlightFollowing = true;

    /**
     * minimum fraction of the whole domain interval that must be visible when
     * following the highlighted area
     *
     * @see #setHighlightFollowing(boolean)
     */
    private double minimumVisibleFraction = 0.1D;

    /**
     * Wraps the spectrum given to setSource; it stays null until then, so setSource must come
     * before reload or any setter that calls it.
     */
    private NMRDataSource dataSource;

    /**
     * Optional measured spectrum drawn behind the predicted one; null means reload draws no
     * reference entry.
     */
    private MeasuredNMRSpectrum referenceSpectrum;
    
    /**
     * Multiplets searched by SpectrumUtility.getMultipletAt to map a highlighted interval back to
     * a multiplet.
     */
    private Multiplet[] multiplets;

    /**
     * Multiplet last passed to select; the colour setters and setMultipletSelection pass it to
     * select again so its highlight is redrawn.
     */
    private Multiplet selectedMultiplet;

    /**
     * When true, select highlights only the multiplet's own curve; when false, it highlights the
     * full spectrum curve inside the multiplet's interval.
     */
    private boolean multipletSelection = false;

    public NMRChartComponent() {
        super(new BorderLayout());
        add(ensureSplitPane(), BorderLayout.CENTER);
    }

    /**
     * Built lazily so the constructor and every other method can ask for the split pane without
     * caring about creation order; a resize weight of 0.1 gives the preview a tenth of any extra
     * height.
     */
    private JSplitPane ensureSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, ensurePreviewComponent(), ensureDisplayComponent());
            splitPane.setResizeWeight(0.1D);
            splitPane.setDoubleBuffered(true);
            splitPane.setContinuousLayout(true);
        }
        return splitPane;
    }

    /**
     * Creates the preview once. Both views use a reversed domain so shifts grow from right to
     * left, and both use the same 0.01 minimum zoom extents.
     */
    private GuidelineChartComponent ensurePreviewComponent() {
        if (previewComponent == null) {
            previewComponent = new GuidelineChartComponent();
            previewComponent.setDoubleBuffered(true);
            previewComponent.setType(zoomType);
            previewComponent.getTransformer().setReverseDomain(true);
            previewComponent.getOptions().setHighlightColor(highlightColor);
            previewComponent.setMinimumDomain(0.01D);
            previewComponent.setMinimumRange(0.01D);
            previewComponent.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        createPopupMenu(previewComponent).show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
            previewComponent.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // A highlight made in the preview is resolved through the display's
                    // highlighted interval, because select always sets the same highlight on both
                    // views.
                    if (evt.getPropertyName().equals("highlight")) {
                        Interval interval = ensureDisplayComponent().getHighlightedInterval();
                        if (interval != null) {
                            Multiplet multiplet = SpectrumUtility.getMultipletAt(interval, multiplets);
                            if (multiplet != null) {
                                select(multiplet);
                            }
                        }
                    } else {
                        // Any other preview change, such as the user moving the visible-area
                        // frame, is copied to the display so both views show the same region.
                        ensureDisplayComponent().setVisibleArea(ensurePreviewComponent().getDomain(),
                                ensurePreviewComponent().getRange());
                    }
                }
            });
        }
        return previewComponent;
    }

    /**
     * Creates the display once and wires it to the preview: domain or range changes push the
     * display's visible area into the preview frame, and highlight changes become a multiplet
     * selection.
     */
    private ZoomableChartComponent ensureDisplayComponent() {
        if (displayComponent == null) {
            displayComponent = new ZoomableChartComponent();
            displayComponent.setDoubleBuffered(true);
            displayComponent.setMinimumSize(new Dimension(200, 200));
            displayComponent.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("domain") || evt.getPropertyName().equals("range")) {
                        ensurePreviewComponent().setArea(ensureDisplayComponent().getVisibleDomain(),
                                ensureDisplayComponent().getVisibleRange());
                    } else if (evt.getPropertyName().equals("highlight")) {
                        // A null result, meaning no multiplet covers the interval, leaves the
                        // current selection unchanged.
                        Multiplet m = SpectrumUtility.getMultipletAt(ensureDisplayComponent().getHighlightedInterval(), multiplets);
                        if (m != null) {
                            select(m);
                        }
                    }
                }
            });
            displayComponent.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        createPopupMenu(displayComponent).show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
            displayComponent.setType(zoomType);
            displayComponent.setMinimumDomain(0.01D);
            displayComponent.setMinimumRange(0.01D);
            displayComponent.getTransformer().setReverseDomain(true);
            displayComponent.getOptions().setHighlightColor(highlightColor);
            displayComponent.getOptions().setGridlineColor(new Color(220, 220, 220));
            displayComponent.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent e) {
                    // Positions are only published once the chart options are valid, since the
                    // transformer cannot map pixels to chart values before that.
                    if (displayComponent.getOptions().isValid()) {
                        firePropertyChange(PROPERTY_KEY_MOUSE_LOCATION, null, new Point2D.Double(ensureDisplayComponent().getTransformer().getDomainElement(e.getPoint().x), ensureDisplayComponent().getTransformer().getRangeElement(e.getPoint().y)));
                    }
                }
            });
        }
        return displayComponent;
    }

    /**
     * In LINEPEAKS mode the spectrum is wrapped so that only its local maxima are drawn as peaks;
     * in LINE mode the NMRDataSource is used directly.
     */
    private DataSource createDataSource() {
        DataSource data = null;
        if (ValueType.LINEPEAKS == renderMode) {
            data = DataSourceFactory.createSource(dataSource,
                    dataSource.getSpectrum().getLocalMaximumPlaces(), ValueType.LINEPEAKS);
        } else {
            data = dataSource;
        }
        return data;
    }

    /**
     * Requires referenceSpectrum to be non-null; reload checks this before calling it.
     */
    private DataSource createReferenceDataSource() {
        return DataSourceFactory.createSource(referenceSpectrum.getXValues(),
                referenceSpectrum.getYValues(), renderMode);
    }

    /**
     * Replaces the spectrum and multiplets and rebuilds both charts with reload(), which does not
     * restore the previous zoom.
     */
    public void setSource(NMRSpectrum ds, Multiplet[] multiplets) {
        dataSource = new NMRDataSource(ds);
        this.multiplets = multiplets;
        reload();
    }

    /**
     * Can only be called after setSource, because reload reads the predicted spectrum's unit.
     */
    public void setReferenceSpectrum(MeasuredNMRSpectrum referenceSpectrum) {
        this.referenceSpectrum = referenceSpectrum;
        reload(false);
    }

    /**
     * Highlights the multiplet's domain interval in both views, or clears both highlights when m
     * is null. Passing the same non-null multiplet again fires no event, because equal old and new
     * values are suppressed, but the highlight is still rebuilt.
     */
    public void select(Multiplet m) {
        Multiplet oldValue = this.selectedMultiplet;
        this.selectedMultiplet = m;
        if (m != null || oldValue != null) {
            firePropertyChange(PROPERTY_KEY_SELECTION, oldValue, m);
        }
        if (m != null) {
            DataSource source = null;
            // Outside LINE mode the multiplet curve is drawn as peaks at the multiplet's own local
            // maxima, matching the LINEPEAKS view of the full spectrum.
            if (multipletSelection) {
                DataSource multipletSource = new MultipletDataSource(m);
                if (renderMode == ValueType.LINE) {
                    source = multipletSource;
                } else {
                    source = DataSourceFactory.createSource(multipletSource, m.getLocalMaximumPlaces(), ValueType.LINEPEAKS);
                }
            } else {
                source = this.createDataSource();
            }
            ensureDisplayComponent().setHighlight(source, new Interval(m.getDomainMin(), m.getDomainMax()));
            ensurePreviewComponent().setHighlight(source, new Interval(m.getDomainMin(), m.getDomainMax()));
            // Example: a preview domain of 0 to 10 gives a 10-unit width, so with a fraction of
            // 0.1 the minimum width is 1. A multiplet from 3.2 to 3.4 is 0.2 wide, so the window
            // is centred on 3.3 and widened to 2.8 to 3.8.
            if (highlightFollowing) {
                Interval visibleDomain = ensureDisplayComponent().getVisibleDomain();
                double absoluteSize = (Double) (ensurePreviewComponent().getOptions().getDomain().getMax())
                        - ((Double) ensurePreviewComponent().getOptions().getDomain().getMin());
                // Outside RANGE zoom the window jumps to the multiplet's interval; in RANGE zoom
                // the current visible domain is kept and only widened in place when it is too
                // narrow.
                if (ensurePreviewComponent().getType() != ZoomType.RANGE) {
                    visibleDomain = new Interval(m.getDomainMin(), m.getDomainMax());
                }
                if ((((Double) visibleDomain.getMax()) - ((Double) visibleDomain.getMin()))
                        < absoluteSize * minimumVisibleFraction) {
                    double middle = (((Double) visibleDomain.getMax()) + ((Double) visibleDomain.getMin())) / 2D;
                    ((Interval) visibleDomain).setMax(middle + absoluteSize * minimumVisibleFraction / 2D);
                    ((Interval) visibleDomain).setMin(middle - absoluteSize * minimumVisibleFraction / 2D);
                }
                // Only the domain is changed; the current visible range is passed back unchanged.
                ensureDisplayComponent().setVisibleArea(visibleDomain, ensureDisplayComponent().getVisibleRange());
            }
        } else {
            ensureDisplayComponent().setHighlight(null, null);
            ensurePreviewComponent().setHighlight(null, null);
        }
    }

    /**
     * Builds new chart objects on each call. The preview shows only the reference and spectrum
     * curves, while the main display also gets the axis names, the chosen annotation and the
     * integral. The reference entry is added first so the spectrum is drawn over it. setChart does
     * not keep the previous zoom; callers that need it use reload(false).
     */
    public void reload() {
        DataSource dataSource = createDataSource();
        Chart chart = new Chart();
        Chart previewChart = new Chart();
        chart.setAxisXName(this.dataSource.getSpectrum().getUnit().toString());
        chart.setAxisYName("Intensity");
        if (referenceSpectrum != null) {
            // The same reference entry instance is added to both charts, while the spectrum gets a
            // separate entry in each.
            ChartEntry ce = new ChartEntry(createReferenceDataSource(), false, referenceColor);
            previewChart.add(ce);
            chart.add(ce);
        }
        chart.add(new ChartEntry(dataSource, true, spectrumColor));
        previewChart.add(new ChartEntry(dataSource, true, spectrumColor));
        // NONE has no case here, so it adds nothing, just like REFERENCE_MAXIMUMS.
        switch (informationType) {
            case ATOM_NUMBER: {
                chart.add(new ChartEntry(SpectrumUtility.createAtomIndexChart(this.dataSource.getSpectrum()), false, Color.red));
                break;
            }
            case SHIFT: {
                chart.add(new ChartEntry(SpectrumUtility.createShiftChart(this.dataSource.getSpectrum()), false, Color.red));
                break;
            }
            case REFERENCE_MAXIMUMS: {
                break;
            }
        }
        switch (referenceInformationType) {
            case REFERENCE_MAXIMUMS: {
                //if there are no maximums don't render any
                if (referenceSpectrum != null && referenceSpectrum.getLocalMaximumPlaces() != null
                        && referenceSpectrum.getLocalMaximumPlaces().length > 0) {
                    chart.add(SpectrumUtility.createLocalMaxChart(referenceSpectrum));
                }
                break;
            }
        }
        if (integralVisible) {
            chart.add(new ChartEntry(SpectrumUtility.createIntegralDatasource(this.dataSource), false, integralColor));
        }
        ensurePreviewComponent().setChart(previewChart);
        ensureDisplayComponent().setChart(chart);
        revalidate();
        repaint();
    }

    /**
     * With adjustChart false, the display's visible domain and range are saved before the rebuild
     * and restored after it, so a setting change keeps the user's zoom. With true, the area chosen
     * by setChart remains.
     */
    public void reload(boolean adjustChart) {
        Interval oldDomain = null;
        Interval oldRange = null;
        if (!adjustChart) {
            oldDomain = ensureDisplayComponent().getVisibleDomain();
            oldRange = ensureDisplayComponent().getVisibleRange();
        }
        reload();
        if (!adjustChart) {
            ensureDisplayComponent().setVisibleArea(oldDomain, oldRange);
        }
    }

    public void setIntegralFunctionVisible(boolean visible) {
        integralVisible = visible;
        reload(false);
    }

    public void setInformationType(InformationType informationType) {
        this.informationType = informationType;
        reload(false);
    }

    /**
     * Any other value type is ignored without a reload, because the data source code handles only
     * these two modes.
     */
    public void setRenderMode(ValueType mode) {
        if (mode == ValueType.LINE || mode == ValueType.LINEPEAKS) {
            this.renderMode = mode;
            reload(false);
        }
    }

    public void setHighlightFollowing(boolean selected) {
        this.highlightFollowing = selected;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
        ensureDisplayComponent().setType(zoomType);
        ensurePreviewComponent().setType(zoomType);
    }

    public void zoomOut() {
        ensureDisplayComponent().zoomOut();
    }

    public void zoomIn() {
        ensureDisplayComponent().zoomIn();
    }

    /**
     * Shows the whole chart by using its full domain and range as the visible area.
     */
    public void resetZoom() {
        Chart chart = ensureDisplayComponent().getChart();
        ensureDisplayComponent().setVisibleArea(chart.getDomain(), chart.getRange());
    }

    public MeasuredNMRSpectrum getReferenceSpectrum() {
        return referenceSpectrum;
    }

    /**
     * Clears and then reselects the current multiplet so its highlight is rebuilt with the new
     * source kind. Observers see a change to null followed by a change back to the multiplet.
     */
    public void setMultipletSelection(boolean multipletSelection) {
        Multiplet m = selectedMultiplet;
        select(null);
        this.multipletSelection = multipletSelection;
        select(m);

    }

    public void setReferenceInformationType(InformationType referenceInformationType) {
        this.referenceInformationType = referenceInformationType;
        reload(false);
    }

    /**
     * The charts are rebuilt with the new colour, and then the selection is applied again so its
     * highlight is drawn on the new charts.
     */
    public void setSpectrumColor(Color spectrumColor) {
        this.spectrumColor = spectrumColor;
        reload(false);
        select(selectedMultiplet);
    }

    /**
     * The option objects of both views are updated before the rebuild so the reapplied highlight
     * uses the new colour.
     */
    public void setHighlightColor(Color highlightColor) {
        ensureDisplayComponent().getOptions().setHighlightColor(highlightColor);
        ensurePreviewComponent().getOptions().setHighlightColor(highlightColor);
        this.highlightColor = highlightColor;
        reload(false);
        select(selectedMultiplet);
    }

    public void setReferenceColor(Color referenceColor) {
        this.referenceColor = referenceColor;
        reload(false);
        select(selectedMultiplet);
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public Color getReferenceColor() {
        return referenceColor;
    }

    public Color getSpectrumColor() {
        return spectrumColor;
    }

    /**
     * The same count is passed for both axes and affects only the main display.
     */
    public void setDecimalCount(int decimalCount) {
        this.ensureDisplayComponent().setDecimalCount(decimalCount, decimalCount);
    }

    /**
     * Prints the preview, then moves down by its height plus a 10-pixel gap and prints the display
     * below it, using the views' current sizes.
     */
    @Override
    public void print(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();

        previewComponent.print(g2d);
        g2d.translate(0, previewComponent.getHeight() + 10);
        displayComponent.print(g2d);

        g2d.dispose();
    }

    /**
     * The image is rendered again on every getImage call, at the display's current size.
     */
    public Drawable getDisplay() {
        return new Drawable() {

            @Override
            public Image getImage() {
                return renderImage(displayComponent);
            }
        };
    }

    public Drawable getPreview() {
        return new Drawable() {

            @Override
            public Image getImage() {
                return renderImage(previewComponent);
            }
        };
    }

    public DefaultChartComponent getPreviewComponent() {
        return previewComponent;
    }

    public DefaultChartComponent getDisplayComponent() {
        return displayComponent;
    }

    /**
     * Paints the component into an RGB image of its current size. A component that has not been
     * laid out has zero width or height, and BufferedImage rejects those sizes with an
     * IllegalArgumentException.
     */
    private BufferedImage renderImage(JComponent component) {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        return image;
    }

    /**
     * The menu holds one entry that renders the component when the entry is chosen, not when the
     * menu opens, and puts the image on the clipboard.
     */
    private JPopupMenu createPopupMenu(final JComponent component) {
        JPopupMenu popUp = new JPopupMenu("Menu");
        Action action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ClipboardHandler.putImageToClipboard(renderImage(component));
            }
        };
        action.putValue(Action.NAME, "Copy to clipboard");
        popUp.add(new JMenuItem(action));
        return popUp;
    }

}
