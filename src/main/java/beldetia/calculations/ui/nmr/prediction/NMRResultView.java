/*
 * Lays out a molecule viewer above an info pane on the left and a spectrum chart on the right,
 * with a status bar below, and keeps all three in step around one computed NMR spectrum. A
 * molecule passed to setMolecule, or announced by the viewer, goes through calculateSpectrum,
 * which builds the spectrum from the current nucleus, coupling and implicit-hydrogen settings and
 * hands it, with its multiplets, to the chart and the info pane. Clicks and selections in the
 * three panes are turned into a multiplet and routed through selectMultiplet, so each pane marks
 * the same one. Setting changes alter the shared spectrum in place, reload the chart and reapply
 * the remembered selection. It also prints a three-page report and exports to files, PDF and the
 * clipboard.
 */
package beldetia.calculations.ui.nmr.prediction;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.SpectrumUtility;
import beldetia.calculations.ui.nmr.TextStatusBar;
import beldetia.calculations.ui.nmr.report.PDFReporter;
import beldetia.chart.dataset.DataSet;
import beldetia.chart.gui.GuidelineChartComponent;
import beldetia.license.LicenseException;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.struc.Molecule;

import com.lowagie.text.Rectangle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class NMRResultView extends JPanel implements Printable {

    /**
     * Chooses which pane's content copyToClipBoard puts on the clipboard.
     */
    public enum ComponentType {

        SPECTRUM, MOLECULE, COUPLINGINFO, ATOMINFO, MULTIPLET, GUIDE;
    }
    /**
     * Fired by calculateSpectrum to this panel's listeners and also listened for on the viewer,
     * where it triggers a recalculation.
     */
    public static final String PROPERTY_KEY_MOLECULE = "molecule";
    private DefaultNMRMoleculeViewer moleculeViewer;
    private JSplitPane mainSplitPane;
    private JSplitPane leftSplitPane;
    private NMRChartComponent chartComponent;
    private NMRInfoPane infoPane;
    private TextStatusBar statusBar;
    private Molecule molecule;
    private final Color selectedColor = Color.red;
    private final Color hoverColor = Color.pink;
    /**
     * Passed to the calculator on every calculation and pushed into the current spectrum by
     * setCoupling.
     */
    private boolean coupled = true;
    /**
     * Starts as C13 and is replaced on each calculateSpectrum call, so it always names the nucleus
     * of the last calculation attempt.
     */
    private NMRSpectrum.Nucleus nucleus = NMRSpectrum.Nucleus.C13;
    private NMRSpectrum spectrum;
    /**
     * Cached from the last spectrum and always handed to the chart and info pane together with it.
     */
    private Multiplet[] multiplets;
    /**
     * Applied to each newly calculated spectrum, so a recalculation keeps the mode.
     */
    private boolean implicitHydrogenMode = false;
    /**
     * Remembered so that settings changes can reapply the selection after a chart reload; it is
     * null until something is selected.
     */
    private Multiplet selectedMultiplet;

    /**
     * The viewer is created lazily through getMainSplitPane, getLeftSplitPane and
     * getMoleculeViewer, which also attaches its listeners.
     */
    public NMRResultView() {
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(400, 300));
        add(getMainSplitPane(), BorderLayout.CENTER);
        add(getStatusBar(), BorderLayout.SOUTH);

    }

    /**
     * Listeners must be attached here, before the split panes are built, because getMoleculeViewer
     * only attaches them to a viewer it creates itself.
     */
    public NMRResultView(DefaultNMRMoleculeViewer viewer) {
        setLayout(new BorderLayout());
        moleculeViewer = viewer;
        addMoleculeViewerListeners();
        add(getMainSplitPane(), BorderLayout.CENTER);
        add(getStatusBar(), BorderLayout.SOUTH);
    }

    private TextStatusBar getStatusBar() {
        if (statusBar == null) {
            // Five slots, written by index in this class: 0 nucleus, 1 unit, 2 frequency, 3 cursor
            // position.
            statusBar = new TextStatusBar(new int[]{10, 20, 20, -1, 10});
        }
        return statusBar;
    }

    private DefaultNMRMoleculeViewer getMoleculeViewer() {
        if (moleculeViewer == null) {
            moleculeViewer = new DefaultNMRMoleculeViewer();
            addMoleculeViewerListeners();
        }
        return moleculeViewer;
    }

    /*
     * Listeners of molecule viewer
     */
    private void addMoleculeViewerListeners() {
        getMoleculeViewer().addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A hover index of -1 means the pointer left the atoms; only the pink hover marks
                // are removed, so the red selection stays.
                if (evt.getPropertyName().equals("atomHovered")) {
                    int hoverAtom = ((Integer) evt.getNewValue());
                    if (hoverAtom == -1) {
                        getMoleculeViewer().removeColorMark(hoverColor);
                    } else {
                        hoverAtom(hoverAtom);
                    }
                } else if (evt.getPropertyName().equals("atomClicked")) {
                    int atomIdx = (Integer) evt.getNewValue();
                    // The clicked atom index is resolved to its multiplet in the current spectrum
                    // and selected in every pane.
                    Multiplet mult = SpectrumUtility.getMultipletFor(atomIdx, spectrum);
                    selectMultiplet(mult);
                } else if (evt.getPropertyName().equals(PROPERTY_KEY_MOLECULE)) {
                    // Identity check: the viewer reporting the molecule already held here does not
                    // cause a second calculation.
                    if (molecule != (Molecule) evt.getNewValue()) {
                        calculateSpectrum((Molecule) evt.getNewValue(), nucleus);
                    }
                }
                // Runs after every viewer property event, including ones not handled above, so
                // slot 0 always shows the current nucleus.
                getStatusBar().setComponentAt(0, "Nucleus: " + (nucleus == NMRSpectrum.Nucleus.H1 ? "1H" : "13C"));
            }
        });
    }

    private JSplitPane getMainSplitPane() {
        if (mainSplitPane == null) {
            // With preferred widths of 300 and 700 and a resize weight of 0.3, the left side gets
            // 30% of any extra width.
            getChartComponent().setPreferredSize(new Dimension(700, 300));
            mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, getLeftSplitPane(), getChartComponent());
            mainSplitPane.setResizeWeight(.3d);
            mainSplitPane.setDoubleBuffered(true);
            mainSplitPane.setContinuousLayout(true);
        }
        return mainSplitPane;
    }

    private NMRChartComponent getChartComponent() {
        if (chartComponent == null) {

            chartComponent = new NMRChartComponent();
            chartComponent.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Chart coordinates are formatted with the shared formatter whose decimal
                    // count setDecimalCount sets, and X is shown in the spectrum's current unit.
                    if ("mouseLocation".equals(evt.getPropertyName())) {
                        Point2D.Double loc = (Point2D.Double) evt.getNewValue();
                        StringBuilder builder = new StringBuilder("X = ");
                        builder.append(SpectrumUtility.FORMATTER.format(loc.getX()));
                        builder.append(" ");
                        builder.append(spectrum.getUnit().toString());
                        builder.append("; Y = ");
                        builder.append(SpectrumUtility.FORMATTER.format(loc.getY()));
                        getStatusBar().setComponentAt(3, builder.toString());
                    } else if ("selection".equals(evt.getPropertyName())) {
                        Multiplet mult = (Multiplet) evt.getNewValue();
                        selectMultiplet(mult);
                    }
                }
            });
        }
        return chartComponent;
    }

    private JSplitPane getLeftSplitPane() {
        if (leftSplitPane == null) {
            getMoleculeViewer().setPreferredSize(new Dimension(300, 300));
            leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, getMoleculeViewer(), getInfoPane());
            // Extra height is shared evenly between the molecule viewer and the info pane.
            leftSplitPane.setResizeWeight(.5d);
            leftSplitPane.setDoubleBuffered(true);
            leftSplitPane.setContinuousLayout(true);
        }
        return leftSplitPane;
    }

    private NMRInfoPane getInfoPane() {
        if (infoPane == null) {
            infoPane = new NMRInfoPane();
            infoPane.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("selection".equals(evt.getPropertyName())) {
                        // The info pane reports an atom index, which is converted to a multiplet
                        // the same way as a click in the viewer.
                        int idx = (Integer) evt.getNewValue();
                        Multiplet mult = SpectrumUtility.getMultipletFor(idx, spectrum);
                        selectMultiplet(mult);
                    }
                }
            });
        }
        return infoPane;
    }

    /*
     * Sets a new molecule and calculates the spectrum accordingly
     */
    public void setMolecule(Molecule molecule) {
        // Keeps the nucleus of the last calculation.
        setMolecule(molecule, nucleus);
    }

    /*
     * Sets a new molecule and calculates the spectrum accordingly
     */
    public boolean setMolecule(Molecule mol, NMRSpectrum.Nucleus nucleus) {
        if (mol != null) {
            if ((mol = calculateSpectrum(mol, nucleus)) == null) {
                return false;
            }
            getMoleculeViewer().setMolecule(mol);
        }
        return true;
    }

    /*
     * calculates the spectrum for the given molecule
     */
    private Molecule calculateSpectrum(Molecule mol, NMRSpectrum.Nucleus nucleus) {
        // The nucleus, molecule and spectrum fields are overwritten before the atom check, so
        // after a null return they hold the new values while the chart and info pane still show
        // the previous spectrum.
        this.nucleus = nucleus;
        Molecule oldMol = molecule;
        molecule = mol;
        try {
            NMRCalculator calc = new NMRCalculator();
            calc.setNucleus(nucleus);
            calc.setMolecule(molecule);
            calc.setCoupled(coupled);
            spectrum = calc.calculate();
            spectrum.setImplicitHydrogenMode(implicitHydrogenMode);
            // No atom indexes makes the method return null, which setMolecule turns into false
            // without updating the viewer.
            if (spectrum.getAtomIndexes() == null || spectrum.getAtomIndexes().isEmpty()) {
                return null;
            }
            multiplets = spectrum.getMultiplets();
            getChartComponent().setSource(spectrum, multiplets);
            getInfoPane().setSpectrum(spectrum, multiplets);
            // The spectrum's molecule is what the caller gets and what listeners receive as the
            // new value, with the previous molecule field as the old one.
            mol = spectrum.getMolecule();
            firePropertyChange(PROPERTY_KEY_MOLECULE, oldMol, mol);
            getStatusBar().setComponentAt(1, "Unit: " + spectrum.getUnit().toString());
            getStatusBar().setComponentAt(2, "Frequency: " + spectrum.getFrequency());
        } catch (LicenseException ex) {
            // On a license error a dialog is shown and the passed molecule is returned unchanged,
            // so setMolecule still hands it to the viewer.
            JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), "License error", JOptionPane.ERROR_MESSAGE);
        }
        return mol;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    /*
     * Selects the given multiplet on the Gui
     */
    private void selectMultiplet(Multiplet mult) {
        // All marks are cleared before the selection is marked red, so earlier selection and pink
        // hover marks disappear; the chart is reached through its field, which the constructors
        // have already created.
        getInfoPane().select(mult);
        getMoleculeViewer().removeColorMarks();
        getMoleculeViewer().markAtoms(mult, selectedColor);
        chartComponent.select(mult);
        selectedMultiplet = mult;
    }

    /*
     * Marks the atom with the given index and all the atoms, which belongs to this one multiplet
     */
    private void hoverAtom(int idx) {
        // Hover marks are added in pink on top of existing marks without clearing them; an atom
        // with no multiplet marks nothing.
        Multiplet mult = SpectrumUtility.getMultipletFor(idx, spectrum);
        if (mult != null) {
            getMoleculeViewer().markAtoms(mult, hoverColor);
        }
    }

    public void setCoupling(boolean coupling) {
        coupled = coupling;
        // The flag is always stored for the next calculation, but the current spectrum is changed
        // in place only when a molecule with atoms is loaded.
        if (molecule != null && molecule.getAtomCount() > 0) {
            spectrum.setCouplingNeeded(coupling);
            getChartComponent().reload();
            selectMultiplet(selectedMultiplet);
        }
    }

    public void setMeasurementUnit(NMRSpectrum.Unit unit) {
        // Hz values are shown with 0 decimals and every other unit with 2; the reference spectrum
        // is converted too so both are plotted on the same axis, and the info pane gets the
        // spectrum again to refresh its values.
        if (unit != spectrum.getUnit()) {
            if (unit == NMRSpectrum.Unit.Hz) {
                setDecimalCount(0);
            } else {
                setDecimalCount(2);
            }
            spectrum.setUnit(unit);
            if (getReferenceSpectrum() != null) {
                getReferenceSpectrum().setUnit(unit);
            }
            getInfoPane().setSpectrum(spectrum, multiplets);
            getChartComponent().reload();
            selectMultiplet(selectedMultiplet);
            getStatusBar().setComponentAt(1, "Unit: " + spectrum.getUnit().toString());
        }
    }

    public void setImplicitHMode(boolean enabled) {
        // The field is set before setMolecule so the recalculated spectrum picks up the new mode.
        if (enabled != implicitHydrogenMode) {
            spectrum.setImplicitHydrogenMode(enabled);
            implicitHydrogenMode = enabled;
            setMolecule(molecule);
        }
    }

    public void setFrequency(double freq) {
        // Only the current spectrum's frequency changes; nothing is recalculated.
        spectrum.setFrequency(freq);
        getChartComponent().reload();
        selectMultiplet(selectedMultiplet);
        getStatusBar().setComponentAt(2, "Frequency: " + freq);
    }

    public double getFrequency() {
        return spectrum.getFrequency();
    }

    public void exportJCAMP(String filename) {
        try {
            SpectrumUtility.exportJCAMP(spectrum, filename);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "The selected file could not be exported!", "Export error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void importJCAMP(String filename) {
        try {
            // The imported spectrum is converted to the current unit before overlaying and
            // replaces any earlier reference.
            MeasuredNMRSpectrum ref = SpectrumUtility.importJCAMP(filename);
            if (spectrum.getUnit() != ref.getUnit()) {
                ref.setUnit(spectrum.getUnit());
            }
            getChartComponent().setReferenceSpectrum(ref);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "The selected file could not be imported!", "Import error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void export(String filename, String type, String options) {
        try {
            SpectrumUtility.export(spectrum, filename, type, options);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "The selected file could not be exported!", "Export error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void removeReferenceSpectrum() {
        // Passing null clears the overlay.
        getChartComponent().setReferenceSpectrum(null);
    }

    public void setInformationType(NMRChartComponent.InformationType type) {
        // Only ATOM_NUMBER shows atom numbers in the viewer; every other type hides them, and the
        // chart receives the type either way.
        switch (type) {
            case ATOM_NUMBER:
                getMoleculeViewer().setAtomNumbersVisible(true);
                break;
            default:
                getMoleculeViewer().setAtomNumbersVisible(false);
                break;
        }

        getChartComponent().setInformationType(type);
    }

    public void setIntegralFunctionVisible(boolean show) {
        getChartComponent().setIntegralFunctionVisible(show);
        // Chart display changes can drop the highlight, so the remembered multiplet is selected
        // again; the same holds for the following two setters.
        selectMultiplet(selectedMultiplet);
    }

    public void setHighlightFollowing(boolean follow) {
        getChartComponent().setHighlightFollowing(follow);
        selectMultiplet(selectedMultiplet);
    }

    public void zoomIn() {
        getChartComponent().zoomIn();
    }

    public void zoomOut() {
        getChartComponent().zoomOut();
    }

    public void resetZoom() {
        getChartComponent().resetZoom();
    }

    public void setRenderMode(DataSet.ValueType type) {
        getChartComponent().setRenderMode(type);
        selectMultiplet(selectedMultiplet);
    }

    public void setZoomType(GuidelineChartComponent.ZoomType type) {
        getChartComponent().setZoomType(type);
    }

    public MeasuredNMRSpectrum getReferenceSpectrum() {
        return chartComponent.getReferenceSpectrum();
    }

    public void setMultipletSelection(boolean selectionMode) {
        chartComponent.setMultipletSelection(selectionMode);
    }

    public NMRSpectrum.Nucleus getNucleusType() {
        return nucleus;
    }

    /*
     * Layout changes
     */
    public void setReferenceInformationType(NMRChartComponent.InformationType type) {
        getChartComponent().setReferenceInformationType(type);
    }

    public void setSpectrumColor(Color color) {
        getChartComponent().setSpectrumColor(color);
    }

    public void setHighlightColor(Color color) {
        getChartComponent().setHighlightColor(color);
    }

    public void setReferenceColor(Color color) {
        getChartComponent().setReferenceColor(color);
    }

    public Color getHighlightColor() {
        return getChartComponent().getHighlightColor();
    }

    public Color getReferenceColor() {
        return getChartComponent().getReferenceColor();
    }

    public Color getSpectrumColor() {
        return getChartComponent().getSpectrumColor();
    }

    public void setDecimalCount(int n) {
        // The formatter lives in SpectrumUtility, so this changes the decimals of every value
        // formatted through it, including the status bar.
        SpectrumUtility.setFormatter(n);
    }

    /**
     * Page 0 holds a title, the nucleus, frequency and unit lines and the molecule; page 1 the
     * chart; page 2 the info pane; any other index returns NO_SUCH_PAGE and ends the job. Each
     * component prints at its on-screen size.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        switch (pageIndex) {
            case 0:
                double location = pageFormat.getImageableY();
                Graphics2D g2d = (Graphics2D) g.create();
                String s = "NMR Prediction report";
                g2d.setFont(g2d.getFont().deriveFont(14f));
                // The title is centred: with an imageable width of 468 and a text width of 168, x
                // = (468 − 168) / 2 = 150; the baseline sits one maximum ascent below the current
                // location.
                g2d.drawString(s, (int) ((pageFormat.getImageableWidth() - g2d.getFontMetrics().stringWidth(s)) / 2d), (int) location + g2d.getFontMetrics().getMaxAscent());
                // Each line advances the location by its font height plus 10 points of spacing.
                location += 10 + g2d.getFontMetrics().getHeight();
                g2d.setFont(g2d.getFont().deriveFont(10f));
                g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
                g2d.drawString("Nucleus: " + getNucleusType().toString(), 10, (int) location + g2d.getFontMetrics().getMaxAscent());
                location += 10 + g2d.getFontMetrics().getHeight();
                g2d.drawString("Frequency: " + getFrequency(), 10, (int) location + g2d.getFontMetrics().getMaxAscent());
                location += 10 + g2d.getFontMetrics().getHeight();
                g2d.drawString("Unit: " + spectrum.getUnit().toString(), 10, (int) location + g2d.getFontMetrics().getMaxAscent());
                location += 10 + g2d.getFontMetrics().getHeight();
                // Shifting by half the leftover width centres the viewer horizontally below the
                // text lines.
                g2d.translate((pageFormat.getImageableWidth() - getMoleculeViewer().getWidth()) / 2d, location);
                // Double buffering is turned off while printing so the viewer paints straight into
                // the printer graphics, then restored.
                getMoleculeViewer().setDoubleBuffered(false);
                getMoleculeViewer().print(g2d);
                getMoleculeViewer().setDoubleBuffered(true);
                g2d.dispose();
                break;
            case 1:
                // A copy of the graphics is used so the translation does not carry over to the
                // caller's context; it is disposed after printing.
                g2d = (Graphics2D) g.create();
                g2d.translate((pageFormat.getImageableWidth() - getChartComponent().getWidth()) / 2d, pageFormat.getImageableY());
                getChartComponent().setDoubleBuffered(false);
                getChartComponent().print(g2d);
                getChartComponent().setDoubleBuffered(true);
                g2d.dispose();
                break;
            case 2:
                g2d = (Graphics2D) g.create();
                g2d.translate((pageFormat.getImageableWidth() - getInfoPane().getWidth()) / 2d, pageFormat.getImageableY());
                getInfoPane().setDoubleBuffered(false);
                getInfoPane().print(g2d);
                getInfoPane().setDoubleBuffered(true);
                g2d.dispose();
                break;
            default:
                return Printable.NO_SUCH_PAGE;
        }
        return Printable.PAGE_EXISTS;
    }

    public void exportPDF(String filename, Rectangle rect, boolean guide) {
        try {
            PDFReporter reporter;
            // With guide, the report also gets the viewer and the chart's preview and display;
            // otherwise it gets only the spectrum. I/O errors are shown in a message, as for JCAMP.
            if (guide) {
                reporter = new PDFReporter(moleculeViewer, chartComponent.getPreview(), chartComponent.getDisplay(), spectrum, rect);
            } else {
                reporter = new PDFReporter(spectrum, rect);
            }
            reporter.report(filename, true);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "The selected file could not be exported!", "Export error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void copyToClipBoard(ComponentType type) {
        switch (type) {
            case ATOMINFO:
                getInfoPane().copyAtomInfoToClipBoard();
                break;
            case COUPLINGINFO:
                getInfoPane().copyCouplingInfoToClipBoard();
                break;
            case MULTIPLET:
                getInfoPane().copyMultipletInfoToClipBoard();
                break;
            case MOLECULE:
                // The molecule is copied as an image; GUIDE copies the chart's preview image and
                // SPECTRUM its main display image.
                ClipboardHandler.putImageToClipboard(getMoleculeViewer().getImage());
                break;
            case GUIDE:
                ClipboardHandler.putImageToClipboard(getChartComponent().getPreview().getImage());
                break;
            case SPECTRUM:
                ClipboardHandler.putImageToClipboard(getChartComponent().getDisplay().getImage());
        }
    }
}
