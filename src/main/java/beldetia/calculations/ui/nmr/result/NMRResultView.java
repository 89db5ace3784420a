/*
 * Lays out a prediction result with a tautomer viewer over an info pane on the left, a spectrum
 * chart on the right and a status bar below, and keeps these views in step. Selection and
 * highlight events from the views go through selectMultiplet and highlightMultiplet. Those store
 * the new multiplet and push it to all three views only when it differs. Settings changes reach
 * the coupling, frequency, hydrogen-mode and unit setters, and solvent changes rebuild the
 * combined spectrum. setSpectrum has to run first, because these paths use the spectrum and
 * multiplets fields it fills.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.MultiNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.NMRPredictionTarget;
import beldetia.calculations.ui.nmr.report.PDFReporter;
import beldetia.calculations.ui.nmr.solvents.NMRSolventDictionary;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.calculations.ui.nmr.tautomers.TautomerInfo;
import beldetia.calculations.ui.nmr.tautomers.TautomerViewer;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.struc.Molecule;

import com.lowagie.text.Rectangle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * This class is responsible for displaying calculation results.
 */
public class NMRResultView extends JPanel {

    /**
     * Result component types.
     */
    public enum ComponentType {

        /**
         * Each constant picks what copyToClipBoard copies: one of the info pane's three tables, or
         * an image of the molecule viewer, the chart preview or the chart display.
         */
        SPECTRUM, MOLECULE, COUPLINGINFO, ATOMINFO, MULTIPLET, GUIDE
    };
    /**
     * Property key for molecule changes.
     */
    public static final String PROPERTY_KEY_MOLECULE = "molecule";
    /**
     * Property change key for molecule update.
     */
    public static final String PROPERTY_KEY_MOLECULE_UPDATE = "moleculeUpdatePropertyKey";
    /**
     * Property key for predicted tautomer change
     * (e.g. the displayed molecule in TautomerViewer is changed).
     */
    public static final String PROPERTY_KEY_TAUTOMER_CHANGE = "tautomerUpdatePropertyKey";
    private TautomerViewer tautomerViewer; // Visualize molecule structures.
    private JSplitPane mainSplit, leftSplit; // Component separators.
    private NMRChartComponent chartComponent; // Chart visualization.   
    private NMRInfoPane infoPane; // Peak information.
    private TextStatusBar statusBar; // Status information.    
    /**
     * Null until setSpectrum. Each call replaces it with a new MultiNMRSpectrum built around the
     * given spectrum, to which rebuildSpectrum adds solvent and tautomer spectra.
     */
    private MultiNMRSpectrum spectrum; // Displayed spectrum.
    /**
     * Read from spectrum in setSpectrum, after the rebuild, and scanned by the keyboard navigation
     * methods.
     */
    private Multiplet multiplets[];
    /**
     * The select and highlight methods compare against these two fields to decide whether the
     * views need updating.
     */
    private Multiplet selectedMultiplet;
    private Multiplet highlightedMultiplet;
    private final NMRPredictionSettings predictionSettings;
    private final NMRPredictionTarget predictionTarget;

    /**
     * Initialize a new {@link NMRResultView} object.
     * 
     * @param predictionSettings
     *      settings of the last prediction
     *
     * @param predictionTarget 
     *      molecule, tautomers, solvents to predict
     */
    public NMRResultView(NMRPredictionSettings predictionSettings, NMRPredictionTarget predictionTarget) {
        this.predictionSettings = predictionSettings;
        this.predictionTarget = predictionTarget;
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(400, 300));
        // Building the main split creates the chart, tautomer viewer and info pane. The
        // chartComponent and tautomerViewer fields are therefore non-null once the constructor
        // returns, which selectMultiplet, getReferenceSpectrum and exportPDF rely on.
        add(getMainSplit(), BorderLayout.CENTER);
        add(getStatusBar(), BorderLayout.SOUTH);
        installKeyBindings();

        predictionSettings.getPropertyChangeSupport().addPropertyChangeListener(
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent event) {
                        // A null property name is taken as every setting having changed, so all
                        // four are applied again. These setters dereference spectrum, so settings
                        // events assume setSpectrum has already run.
                        if (event.getPropertyName() == null) {
                            setCoupling(NMRResultView.this.predictionSettings.isCouplingNeeded());
                            setFrequency(NMRResultView.this.predictionSettings.getFrequency());
                            setImplicitHMode(NMRResultView.this.predictionSettings.isImplicitHMode());
                            setMeasurementUnit(NMRResultView.this.predictionSettings.getUnit());
                        } else if (event.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_COUPLING)) {
                            setCoupling((Boolean) event.getNewValue());
                        } else if (event.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_FREQUENCY)) {
                            setFrequency((Double) event.getNewValue());
                        } else if (event.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_IMPLICIT_H_MODE)) {
                            setImplicitHMode((Boolean) event.getNewValue());
                        } else if (event.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_UNIT)) {
                            setMeasurementUnit((NMRSpectrum.Unit) event.getNewValue());
                        }
                    }
                });

        predictionTarget.getSupport().addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                if (NMRPredictionTarget.PROPERTY_KEY_SOLVENTS.equals(event.getPropertyName())) {
                    // Only solvent changes are handled; other target properties are ignored here.
                    rebuildSpectrum();
                }
            }
        });
    }

    private void installKeyBindings() {
        KeyStroke leftKey = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
        KeyStroke rightKey = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
        KeyStroke homeKey = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK);
        KeyStroke endKey = KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK);
        AbstractAction prev = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectNextMultiplet();
            }
        };
        AbstractAction next = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectPreviousMultiplet();
            }
        };
        AbstractAction first = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectMaxShiftMultiplet();
            }
        };
        AbstractAction last = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectMinShiftMultiplet();
            }
        };
        // Traced through both maps: Shift+End runs selectMaxShiftMultiplet and Shift+Home runs
        // selectMinShiftMultiplet. Shift+Left goes to action prev, which runs selectNextMultiplet
        // (nearest higher shift), and Shift+Right runs selectPreviousMultiplet (nearest lower
        // shift). WHEN_IN_FOCUSED_WINDOW makes them fire wherever focus is inside the window.
        // Putting the same keys again on a later call replaces the earlier entries.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(endKey, "selectFirst");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(homeKey, "selectLast");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(leftKey, "selectPrev");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(rightKey, "selectNext");
        getActionMap().put("selectFirst", first);
        getActionMap().put("selectLast", last);
        getActionMap().put("selectNext", next);
        getActionMap().put("selectPrev", prev);
    }

    private TextStatusBar getStatusBar() {
        if (statusBar == null) {
            // This class writes the nucleus to slot 0, the unit to slot 1, the frequency to slot 2
            // and the mouse coordinates to slot 5.
            statusBar = new TextStatusBar(new int[]{10, 20, 20, 20, 5, -1, 10});
        }
        return statusBar;
    }

    private TautomerViewer getTautomerViewer() {
        if (tautomerViewer == null) {
            tautomerViewer = new TautomerViewer(predictionSettings, predictionTarget);
            tautomerViewer.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals(NMRMoleculeViewer.PROPERTY_KEY_MOLECULE_UPDATE)) {
                        // Re-fired under this panel's own key. false and true are passed because
                        // PropertyChangeSupport drops events whose old and new values are equal
                        // and non-null.
                        firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true);
                    } else if (event.getPropertyName().equals(NMRMoleculeViewer.PROPERTY_KEY_HIGHLIGHT)) {
                        if (event.getNewValue() == null) {
                            highlightMultiplet(null);
                        } else {
                            highlightMultiplet((Multiplet) event.getNewValue());
                        }
                    } else if (event.getPropertyName().equals(NMRMoleculeViewer.PROPERTY_KEY_SELECTION)) {
                        selectMultiplet((Multiplet) event.getNewValue());
                    }
                    // Runs after every viewer event, whatever its name: H1 is shown as 1H and any
                    // other nucleus as 13C.
                    getStatusBar().setComponentAt(0, "Nucleus: " + (predictionSettings.getNucleus() == NMRSpectrum.Nucleus.H1 ? "1H" : "13C"));
                }
            });
        }
        return tautomerViewer;
    }

    private JSplitPane getMainSplit() {
        if (mainSplit == null) {
            getChartComponent().setPreferredSize(new Dimension(700, 300));
            mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, getLeftSplit(),
                    getChartComponent());
            // The left split gets 30% of any extra width and the chart the rest.
            mainSplit.setResizeWeight(0.3);
            mainSplit.setDoubleBuffered(true);
            mainSplit.setContinuousLayout(true);
        }
        return mainSplit;
    }

    private NMRChartComponent getChartComponent() {
        if (chartComponent == null) {
            chartComponent = new NMRChartComponent(predictionSettings);
            chartComponent.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent event) {
                    if (NMRChartComponent.PROPERTY_KEY_MOUSE_LOCATION.equals(event.getPropertyName())) {
                        // The X value is followed by the current spectrum unit, so mouse events
                        // assume setSpectrum has run. The digits follow the decimal count set for
                        // that unit.
                        Point2D.Double value = (Point2D.Double) event.getNewValue();
                        StringBuilder builder = new StringBuilder();
                        builder.append("X = ");
                        builder.append(SpectrumUtility.formatter.format(value.getX()));
                        builder.append(" ");
                        builder.append(spectrum.getUnit().toString());
                        builder.append("; Y = ");
                        builder.append(SpectrumUtility.formatter.format(value.getY()));
                        getStatusBar().setComponentAt(5, builder.toString());
                    } else if (NMRChartComponent.PROPERTY_KEY_SELECTION.equals(event.getPropertyName())) {
                        selectMultiplet((Multiplet) event.getNewValue());
                    } else if (NMRChartComponent.PROPERTY_KEY_HIGHLIGHT.equals(event.getPropertyName())) {
                        highlightMultiplet((Multiplet) event.getNewValue());
                    }
                }
            });
        }
        return chartComponent;
    }

    private JSplitPane getLeftSplit() {
        if (leftSplit == null) {
            getTautomerViewer().setPreferredSize(new Dimension(300, 300));
            leftSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, getTautomerViewer(), getInfoPane());
            leftSplit.setResizeWeight(0.5);
            leftSplit.setDoubleBuffered(true);
            leftSplit.setContinuousLayout(true);
        }
        return leftSplit;
    }

    private NMRInfoPane getInfoPane() {
        if (infoPane == null) {
            infoPane = new NMRInfoPane();
            infoPane.addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent event) {
                    if (NMRInfoPane.PROPERTY_KEY_SELECTION.equals(event.getPropertyName())) {
                        selectMultiplet((Multiplet) event.getNewValue());
                    } else if (NMRInfoPane.PROPERTY_KEY_ATOM_SELECTION.equals(event.getPropertyName())) {
                        // Choosing an atom pair drops the multiplet selection and highlight first,
                        // then shows the pair in the tautomer viewer. The new value must hold at
                        // least two atom indices.
                        selectMultiplet(null);
                        highlightMultiplet(null);
                        selectAtomPair((int[]) event.getNewValue());
                    }
                }
            });
        }
        return infoPane;
    }

    /**
     * Set a new spectrum for this to display.
     *
     * @param newSpectrum
     *      The new {@link NMRSpectrum} to be displayed.
     */
    public void setSpectrum(NMRSpectrum newSpectrum, boolean showReference) {
        predictionSettings.applySettings(newSpectrum);
        // The old molecule is read before spectrum is replaced, so the molecule event below
        // carries both the old and the new molecule.
        Molecule old = spectrum == null ? null : spectrum.getMolecule();
        // Hz values get 0 decimals; every other unit gets 2.
        setDecimalCount((newSpectrum.getUnit() == NMRSpectrum.Unit.Hz) ? (0) : (2));
        spectrum = new MultiNMRSpectrum(newSpectrum);
        // rebuildSpectrum dereferences spectrum, so it must follow the assignment. The multiplets
        // are read only after the rebuild has added the solvent and tautomer spectra.
        rebuildSpectrum();
        multiplets = spectrum.getMultiplets();
        getChartComponent().setSource(spectrum, multiplets, showReference);
        getInfoPane().setSpectrum(spectrum, multiplets, isCouplingNeeded());
        getTautomerViewer().setMolecule(spectrum.getMolecule(), multiplets, false);
        firePropertyChange(PROPERTY_KEY_MOLECULE, old, spectrum.getMolecule());
        getStatusBar().setComponentAt(
                1,
                "Unit: "
                + spectrum.getUnit().toString());
        getStatusBar().setComponentAt(
                2,
                "Frequency: "
                + spectrum.getFrequency()
                + " MHz");
        installKeyBindings();
    }

    private void rebuildSpectrum() {
        spectrum.clear();
        if (predictionTarget.getSolvents() != null && !predictionTarget.getSolvents().isEmpty()) {
            // Each listed solvent's spectrum for the current nucleus is added with weight 1.
            for (String solvent : (List<String>) predictionTarget.getSolvents()) {
                NMRSpectrum solventSpectrum = NMRSolventDictionary.getSolventSpectrum(solvent, spectrum.getNucleusType());
                spectrum.addSpectrum(solventSpectrum, 1);
            }
        }
        if (predictionTarget.getTautomers() != null && !predictionTarget.getTautomers().isEmpty()) {
            // The selected tautomer only sets the scale and is not added in this loop. Each other
            // tautomer marked as needed is added with its multiplier divided by the selected
            // one's, so multiplier 3 against a selected 1 gives weight 3.
            TautomerInfo selectedTaut = (TautomerInfo) predictionTarget.getTautomers().get(predictionTarget.getSelectedIndex());
            for (int i = 0; i < predictionTarget.getTautomers().size(); i++) {
                if (i != predictionTarget.getSelectedIndex()) {
                    TautomerInfo taut = (TautomerInfo) predictionTarget.getTautomers().get(i);
                    if (taut.isNeeded()) {
                        NMRSpectrum tautomerSpectrum = TautomerInfo.getSpectrum(taut, this.spectrum.getNucleusType());
                        this.spectrum.addSpectrum(tautomerSpectrum, taut.getMultiplier() / selectedTaut.getMultiplier());
                    }
                }
            }
        }
        // The chart reloads the combined data and then gets the stored selection back.
        getChartComponent().reload(true, true);
        getChartComponent().select(selectedMultiplet);
    }

    /**
     * The three checks together mean the stored value differs: null to non-null, non-null to null,
     * or two unequal multiplets. Equal or both-null calls do nothing, which ends a round trip when
     * a view reports back the selection it was just given. chartComponent is used directly,
     * relying on its creation in the constructor.
     */
    private void selectMultiplet(Multiplet newSelection) {
        boolean changed = false;
        changed |= selectedMultiplet == null && newSelection != null;
        changed |= selectedMultiplet != null && newSelection == null;
        changed |= selectedMultiplet != null && newSelection != null && !selectedMultiplet.equals(newSelection);
        if (changed) {
            selectedMultiplet = newSelection;
            getInfoPane().select(newSelection);
            getTautomerViewer().select(newSelection);
            chartComponent.select(newSelection);
        }
    }

    /**
     * Same change test as selectMultiplet, applied to the hover highlight.
     */
    private void highlightMultiplet(Multiplet newHighlight) {
        boolean changed = false;
        changed |= highlightedMultiplet == null && newHighlight != null;
        changed |= highlightedMultiplet != null && newHighlight == null;
        changed |= highlightedMultiplet != null && newHighlight != null && !highlightedMultiplet.equals(newHighlight);
        if (changed) {
            highlightedMultiplet = newHighlight;
            getTautomerViewer().highlight(newHighlight);
            getChartComponent().highlight(newHighlight);
            getInfoPane().highlight(newHighlight);
        }
    }

    private void selectAtomPair(int atoms[]) {
        // Only the first two entries are used.
        getTautomerViewer().selectAtomPair(atoms[0], atoms[1]);
    }

    /**
     * Turn on/off coupling information display.
     * 
     * @param coupling
     *      The state of coupling display.
     */
    public void setCoupling(boolean coupling) {
        spectrum.setCouplingNeeded(coupling);
        getTautomerViewer().updateAtomLabels();
        getChartComponent().reload(true, true);
        getInfoPane().setSpectrum(spectrum, multiplets, coupling);
    }

    /**
     * Set the measurement unit of the displayed spectrum.
     * 
     * @param unit
     *      The new measurement unit.
     */
    public void setMeasurementUnit(NMRSpectrum.Unit unit) {
        double old = spectrum.getDomainMax();
        if (unit == NMRSpectrum.Unit.Hz) {
            setDecimalCount(0);
        } else {
            setDecimalCount(2);
        }
        spectrum.setUnit(unit);
        // r is the old domain maximum over the new one, and the chart is reloaded with 1 / r. A
        // maximum going from 12 to 4800 gives r = 0.0025 and a factor of 400.
        double r = old / spectrum.getDomainMax();
        // A loaded reference spectrum is switched to the same unit as the displayed one.
        if (getReferenceSpectrum() != null) {
            getReferenceSpectrum().setUnit(unit);
        }
        getInfoPane().update();
        getChartComponent().reload(1 / r, true);
        getTautomerViewer().updateAtomLabels();
        getStatusBar().setComponentAt(
                1,
                "Unit: "
                + spectrum.getUnit().toString());
    }

    private boolean isCouplingNeeded() {
        return predictionSettings.isCouplingNeeded();
    }

    /**
     * Turn on/off hydrogen display.
     * 
     * @param implicitHMode 
     *      New value for hydrogen display
     */
    public void setImplicitHMode(boolean implicitHMode) {
        spectrum.setImplicitHydrogenMode(implicitHMode);
        getChartComponent().reload(true, true);
        getInfoPane().update();
        getTautomerViewer().setMolecule(spectrum.getMolecule(), multiplets, true);
    }

    /**
     * Set the new frequency.
     * 
     * @param frequency 
     *      New value for the frequency.
     */
    public void setFrequency(double frequency) {
        double old = spectrum.getDomainMax();
        spectrum.setFrequency(frequency);
        double r = old / spectrum.getDomainMax();
        // The factor is passed on only in Hz; for other units the chart reloads without it. A
        // domain maximum going from 4800 to 7200 gives r = 2/3 and a factor of 1.5.
        if (spectrum.getUnit() == NMRSpectrum.Unit.Hz) {
            getChartComponent().reload(1 / r, true);
        } else {
            getChartComponent().reload(true, true);
        }
        getInfoPane().update();

        highlightMultiplet(highlightedMultiplet);
        selectMultiplet(selectedMultiplet);

        getStatusBar().setComponentAt(
                2,
                "Frequency: "
                + frequency
                + " MHz");
        getTautomerViewer().updateAtomLabels();
    }

    public void exportJCAMP(String fileName) {
        try {
            SpectrumUtility.exportJCAMP(spectrum, fileName);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "The selected file could not be exported!",
                    "Export error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean importJCAMP(String fileName) {
        try {
            // The import is given the current spectrum's range maximum and converted to the
            // displayed unit before it becomes the chart's reference. If reading fails, an error
            // dialog is shown and false is returned.
            MeasuredNMRSpectrum importedSpectrum = SpectrumUtility.importJCAMP(fileName,
                    spectrum.getRangeMax());
            if (spectrum.getUnit() != importedSpectrum.getUnit()) {
                importedSpectrum.setUnit(spectrum.getUnit());
            }
            getChartComponent().setReferenceSpectrum(importedSpectrum);
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "The selected file could not be imported!",
                    "Import error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public void export(String fileName, String format, String molFormat) {
        try {
            SpectrumUtility.export(spectrum, fileName, format, molFormat);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "The selected file could not be exported!",
                    "Export error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void removeReferenceSpectrum() {
        getChartComponent().setReferenceSpectrum(null);
    }

    public void verticalZoomIn() {
        getChartComponent().verticalZoomIn();
    }

    public void verticalZoomOut() {
        getChartComponent().verticalZoomOut();
    }

    public void horizontalZoomIn() {
        getChartComponent().horizontalZoomIn();
    }

    public void horizontalZoomOut() {
        getChartComponent().horizontalZoomOut();
    }

    public void resetZoom() {
        getChartComponent().resetZoom();
    }

    public MeasuredNMRSpectrum getReferenceSpectrum() {
        return chartComponent.getReferenceSpectrum();
    }

    public NMRSpectrum.Nucleus getNucleusType() {
        return predictionSettings.getNucleus();
    }

    /**
     * Passes the count to SpectrumUtility.setFormatter; the mouse readout prints through
     * SpectrumUtility.formatter.
     */
    public void setDecimalCount(int decimalCount) {
        SpectrumUtility.setFormatter(decimalCount);
    }

    public void exportPDF(String fileName, Rectangle pageSize, boolean report) {
        try {
            PDFReporter reporter;
            // With report set, the PDF includes the molecule viewer and both chart views;
            // otherwise it holds only the spectrum, in the configured spectrum and integral
            // colours.
            if (report) {
                reporter = new PDFReporter(tautomerViewer, chartComponent.getPreview(), chartComponent.getDisplay(), spectrum, pageSize);
            } else {
                reporter = new PDFReporter(spectrum, pageSize, predictionSettings.getSpectrumColor(), predictionSettings.getIntegralColor());
            }
            reporter.report(fileName, true);
        } catch (IOException e) {
            // The reporter shows its own write errors; this only prints the stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Export an image of the selected element to the CLIPBOARD.
     * 
     * @param component Component type.
     */
    public void copyToClipBoard(ComponentType component) {
        switch (component) {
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
                ClipboardHandler.putImageToClipboard(getTautomerViewer().getImage());
                break;
            case GUIDE:
                ClipboardHandler.putImageToClipboard(getChartComponent().getPreview().getImage());
                break;
            case SPECTRUM:
                ClipboardHandler.putImageToClipboard(getChartComponent().getDisplay().getImage());
                break;
        }
    }

    /**
     * A linear scan that keeps the first multiplet with the largest shift. An empty array gives
     * null, which clears any selection.
     */
    private void selectMaxShiftMultiplet() {
        Multiplet multiplet = null;
        for (Multiplet mul : multiplets) {
            if (multiplet == null) {
                multiplet = mul;
            } else if (multiplet.getShift() < mul.getShift()) {
                multiplet = mul;
            }
        }
        selectMultiplet(multiplet);
    }

    /**
     * Picks the highest shift strictly below the selected one, that is, the nearest lower
     * neighbour. With shifts 1.2, 3.5 and 7.1 and 3.5 selected, it picks 1.2. With nothing
     * selected it starts at the maximum. At the lowest multiplet nothing changes, and multiplets
     * sharing the selected shift are never reached.
     */
    private void selectPreviousMultiplet() {
        if (selectedMultiplet == null) {
            selectMaxShiftMultiplet();
        } else {
            Multiplet previous = null;
            for (Multiplet multiplet : multiplets) {
                if (multiplet.getShift() < selectedMultiplet.getShift()) {
                    if (previous == null) {
                        previous = multiplet;
                    }
                    if (previous.getShift() < multiplet.getShift()) {
                        previous = multiplet;
                    }
                }
            }
            if (previous != null) {
                selectMultiplet(previous);
            }
        }
    }

    /**
     * Picks the lowest shift strictly above the selected one, which gives 7.1 in the same example.
     * With nothing selected it also starts at the maximum, and at the highest multiplet the
     * selection stays.
     */
    private void selectNextMultiplet() {
        if (selectedMultiplet == null) {
            selectMaxShiftMultiplet();
        } else {
            Multiplet next = null;
            for (Multiplet multiplet : multiplets) {
                if (multiplet.getShift() > selectedMultiplet.getShift()) {
                    if (next == null) {
                        next = multiplet;
                    }
                    if (next.getShift() > multiplet.getShift()) {
                        next = multiplet;
                    }
                }
            }
            if (next != null) {
                selectMultiplet(next);
            }
        }
    }

    /**
     * The first element both seeds the result and is compared with itself. Ties keep the earliest
     * multiplet with the smallest shift.
     */
    private void selectMinShiftMultiplet() {
        Multiplet multiplet = null;
        for (Multiplet mul : multiplets) {
            if (multiplet == null) {
                multiplet = mul;
            }
            if (multiplet.getShift() > mul.getShift()) {
                multiplet = mul;
            }
        }
        selectMultiplet(multiplet);
    }

    public void scaleUpReference() {
        getChartComponent().scaleUpReference();
    }

    public void scaleDownReference() {
        getChartComponent().scaleDownReference();
    }

    public NMRPredictionSettings getSettings() {
        return predictionSettings;
    }
}
