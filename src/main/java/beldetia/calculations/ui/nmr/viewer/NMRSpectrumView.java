/*
 * Runs a standalone Swing window that imports a measured NMR spectrum from a JCAMP-DX file and
 * draws it in an NMRChartComponent with zoom, unit and local-maximum controls. Each frame part and
 * Action is created lazily by its getter and cached. The menu and the toolbar share each Action,
 * so a single enabled or selected state drives both. getFrame starts the controls disabled, and
 * setSpectrum turns them on once a file is loaded; importSpectrum then fills the window title and
 * the status bar slots. The unit choice and the local-maximum flag live in an
 * NMRPredictionSettings object, which is read at construction and saved when the window is
 * closing.
 */
package beldetia.calculations.ui.nmr.viewer;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.NMRPrediction;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.result.NMRChartComponent;
import beldetia.calculations.ui.nmr.result.TextStatusBar;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * A simple application to display NMR spectra imported from JCAMP-DX files.
 */
public class NMRSpectrumView {
    private JFrame frame;
    private JFileChooser fileChooser;
    /**
     * The spectrum on display. It is null until the first successful import and is replaced by
     * each later one.
     */
    private MeasuredNMRSpectrum spectrum;
    private JMenuBar menuBar;
    private JMenu viewMenu;
    private JMenu unitMenu;
    private TextStatusBar statusBar;
    /**
     * Page that Help Contents opens in the system browser.
     */
    private static final String HELP_URL = "http://www.nmr-vendor.example/help/calculations/nmrview.html";
    private Action hzUnitAction;
    private Action ppmUnitAction;
    private NMRChartComponent chartComponent;
    private Action horizontalZoomOutAction;
    private Action horizontalZoomInAction;

    private Action verticalZoomInAction;
    private Action verticalZoomOutAction;
    private Action resetZoomAction;
    private JToolBar toolBar;
    private Action localMaximaAction;
    private Action importAction;

    /**
     * Holds the unit and the reference-info choice. reloadSettings reads them, and applyUnit and
     * the local-maximum action write them back.
     */
    private final NMRPredictionSettings settings = new NMRPredictionSettings();

    public NMRSpectrumView() {
        // This call also creates the unit and local-maximum actions, so their selected state
        // matches the stored settings before any menu or toolbar is built from them.
        reloadSettings();
    }

    public final void reloadSettings() {
        // units
        getSetHzUnit().putValue(Action.SELECTED_KEY, settings.getUnit() == NMRSpectrum.Unit.Hz);
        getSetPpmUnit().putValue(Action.SELECTED_KEY, settings.getUnit() == NMRSpectrum.Unit.ppm);
        // The toggle shows as selected only when the stored type is exactly REFERENCE_MAXIMUMS;
        // any other type leaves it off.
        getLocalMaximaAction().putValue(Action.SELECTED_KEY, settings.getReferenceInfoType() == NMRChartComponent.InformationType.REFERENCE_MAXIMUMS);
    }

    /**
     * Keeps the spectrum for later unit switches and status text, hands it to the chart, and
     * enables the controls. The title and status bar are filled by importSpectrum, not here.
     */
    public void setSpectrum(MeasuredNMRSpectrum spectrum) {
        this.spectrum = spectrum;
        getChartComponent().setReferenceSpectrum(spectrum);
        setControlsEnabled(true);
    }

    /**
     * Builds the window on the first call and returns the same frame after that.
     */
    public JFrame getFrame() {
        if (frame == null) {
            frame = new JFrame("NMR Spectrum Viewer");
            frame.setSize(640, 480);
            frame.setIconImage(new ImageIcon(NMRSpectrumView.class.getResource("/beldetia/icons/marvin/calculations/nmr/predictor_48.png")).getImage());
            frame.setLayout(new BorderLayout());
            frame.add(getStatusBar(), BorderLayout.SOUTH);
            frame.setJMenuBar(getMenuBar());
            frame.add(getToolBar(), BorderLayout.NORTH);
            frame.add(getChartComponent(), BorderLayout.CENTER);
            // the controls stay disabled until a spectrum is loaded
            setControlsEnabled(false);
            // Settings are written out as the window starts closing.
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    settings.save();
                }
            });
        }
        return frame;
    }

    /**
     * Switches every zoom, unit and local-maximum action and the whole View menu together. The
     * import action and the File and Help menus are not touched, so a first file can always be
     * loaded.
     */
    private void setControlsEnabled(boolean enabled) {
        getHorizontalZoomIn().setEnabled(enabled);
        getHorizontalZoomOut().setEnabled(enabled);
        getVerticalZoomIn().setEnabled(enabled);
        getVerticalZoomOut().setEnabled(enabled);
        getResetZoom().setEnabled(enabled);
        getLocalMaximaAction().setEnabled(enabled);
        getSetHzUnit().setEnabled(enabled);
        getSetPpmUnit().setEnabled(enabled);
        getViewMenu().setEnabled(enabled);
    }

    private NMRChartComponent getChartComponent() {
        if (chartComponent == null) {
            chartComponent = new NMRChartComponent(settings);
            chartComponent.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                    // Only mouse-location events reach the status bar. The new value must be a
                    // Point2D.Double, and the unit text comes from the loaded spectrum, so this
                    // path relies on a spectrum having been set.
                    if (NMRChartComponent.PROPERTY_KEY_MOUSE_LOCATION.equals(propertyChangeEvent.getPropertyName())) {
                        Point2D.Double point
                            = (Point2D.Double)propertyChangeEvent.getNewValue();
                        // update the status bar
                        StringBuilder stringBuilder = new StringBuilder("X = ")
                            .append(SpectrumUtility.formatter.format(point.getX()))
                            .append(" ")
                            .append(spectrum.getUnit().toString())
                            .append("; Y = ")
                            .append(SpectrumUtility.formatter.format(point.getY()));
                        // Slot 4 holds the coordinates, leaving slots 0 to 3 for the file details
                        // that importSpectrum writes.
                        getStatusBar().setComponentAt(4, stringBuilder.toString());
                    }
                }
            });
        }
        return chartComponent;
    }

    private TextStatusBar getStatusBar() {
        if (statusBar == null) {
            // One width per slot: 0 holds the nucleus, 1 the frequency, 2 the owner, 3 the file
            // name, 4 the mouse coordinates, and this class writes nothing to 5.
            statusBar = new TextStatusBar(new int[] {5, 20, 20, 20, -1, 5});
        }
        return statusBar;
    }

    private JMenuBar getMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            menuBar.add(createFileMenu());
            menuBar.add(getViewMenu());
            menuBar.add(createHelpMenu());
        }
        return menuBar;
    }

    private JMenu createHelpMenu() {
        final JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic('h');
        Action helpAction = new AbstractAction("Help Contents") {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    BrowserLauncher.openURL(HELP_URL);
                } catch (IOException e) {
                    // A failure to open the browser is only printed; the user sees no dialog.
                    e.printStackTrace();
                }
            }
        };
        helpAction.putValue(Action.MNEMONIC_KEY, (int)'H');
        helpAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/help24.png")));
        helpAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/help16.png")));
        helpMenu.add(helpAction);

        return helpMenu;
    }

    private JMenu createFileMenu() {
        final JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('f');
        fileMenu.add(getImportAction());
        Action exitAction = new AbstractAction("Exit") {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                // Exit hides the frame instead of disposing it; main turns that hide into a
                // process exit.
                NMRSpectrumView.this.getFrame().setVisible(false);
            }
        };
        exitAction.putValue(Action.SHORT_DESCRIPTION, "Exit the Application");
        exitAction.putValue(Action.MNEMONIC_KEY, (int)'X');
        exitAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_close_app_16.png")));
        exitAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_close_app_16.png")));
        fileMenu.add(exitAction);
        return fileMenu;
    }

    private JMenu getViewMenu() {
        if (viewMenu == null) {
            viewMenu = new JMenu("View");
            viewMenu.setMnemonic('v');
            viewMenu.add(getUnitMenu());
            // Built from the shared action, so its check mark follows the action's SELECTED_KEY
            // just as the toolbar toggle does.
            viewMenu.add(new JCheckBoxMenuItem(getLocalMaximaAction()));
            viewMenu.addSeparator();
            viewMenu.add(getHorizontalZoomIn());
            viewMenu.add(getHorizontalZoomOut());
            viewMenu.add(getVerticalZoomIn());
            viewMenu.add(getVerticalZoomOut());
            viewMenu.add(getResetZoom());
        }
        return viewMenu;
    }

    private JToolBar getToolBar() {
        if (toolBar == null) {
            toolBar = new JToolBar();
            toolBar.setRollover(true);
            toolBar.add(getImportAction());
            JToggleButton localMaximaToggle = new JToggleButton(getLocalMaximaAction());
            // Only the icon shows on the toolbar; the menu item built from the same action keeps
            // the text.
            localMaximaToggle.setHideActionText(true);
            toolBar.add(localMaximaToggle);
            toolBar.addSeparator();
            JToggleButton ppmToggle = new JToggleButton(getSetPpmUnit());
            ppmToggle.setHideActionText(true);
            JToggleButton hzToggle = new JToggleButton(getSetHzUnit());
            hzToggle.setHideActionText(true);
            toolBar.add(ppmToggle);
            toolBar.add(hzToggle);

            toolBar.addSeparator();
            toolBar.add(getHorizontalZoomIn());
            toolBar.add(getHorizontalZoomOut());
            toolBar.add(getVerticalZoomIn());
            toolBar.add(getVerticalZoomOut());
            toolBar.add(getResetZoom());
        }
        return toolBar;
    }

    private JMenu getUnitMenu() {
        if (unitMenu == null) {
            unitMenu = new JMenu("Measurement Unit");
            // The group makes the two radio items exclusive within the menu. The toolbar toggles
            // are not in it, so applyUnit sets the selected state of both actions itself.
            ButtonGroup buttonGroup = new ButtonGroup();
            JRadioButtonMenuItem hzRadio = new JRadioButtonMenuItem(getSetHzUnit());
            JRadioButtonMenuItem ppmRadio = new JRadioButtonMenuItem(getSetPpmUnit());
            buttonGroup.add(hzRadio);
            buttonGroup.add(ppmRadio);
            unitMenu.add(hzRadio);
            unitMenu.add(ppmRadio);
        }
        return unitMenu;
    }

    /**
     * Switches the spectrum and the chart to newUnit and brings both unit toggles and the stored
     * setting in line with it. A spectrum must already be loaded.
     */
    private void applyUnit(NMRSpectrum.Unit newUnit) {
        if (newUnit == NMRSpectrum.Unit.Hz) {
            ppmUnitAction.putValue(Action.SELECTED_KEY, false);
            hzUnitAction.putValue(Action.SELECTED_KEY, true);
        } else {
            ppmUnitAction.putValue(Action.SELECTED_KEY, true);
            hzUnitAction.putValue(Action.SELECTED_KEY, false);
        }
        settings.setUnit(newUnit);
        // The old maximum must be read before setUnit changes the spectrum. The chart gets the
        // ratio of the new domain maximum to the old one: with an old maximum of 10 and a new one
        // of 4000, spectrumRange becomes 10/4000 = 0.0025 and reload receives 1/0.0025 = 400.
        double spectrumRange = spectrum.getDomainMax();
        spectrum.setUnit(newUnit);
        spectrumRange = spectrumRange / spectrum.getDomainMax();
        getChartComponent().reload(1d/spectrumRange, true);
    }

    /**
     * Asks for a file, checks that it exists, loads it, and then fills in the title and status
     * bar. A missing file or an IOException from the importer only shows a dialog and leaves the
     * current spectrum in place.
     */
    private void importSpectrum() {
        if (getFileChooser().showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = getFileChooser().getSelectedFile();
            if (!file.exists()) {
                JOptionPane.showMessageDialog(getFrame(), "The target file does not exist!", "Warning", JOptionPane.WARNING_MESSAGE);
            } else {
                try {
                    setSpectrum(SpectrumUtility.importJCAMP(file.getAbsolutePath(), 100.0));
                    // Re-applies the file's own unit, so the unit toggles, the stored setting and
                    // the chart all start from the imported spectrum rather than from the earlier
                    // one.
                    applyUnit(spectrum.getUnit());
                    // The title uses the spectrum's own title when there is one and falls back to
                    // the file's absolute path.
                    if (spectrum != null && spectrum.getTitle() != null) { // name of the imported spectrum
                        getFrame().setTitle(spectrum.getTitle() + " - NMR Spectrum Viewer");
                    } else if (spectrum != null) { // path of the imported file
                        getFrame().setTitle(file.getAbsolutePath() + " - NMR Spectrum Viewer");
                    }
                    // Slots 0 to 3 are rewritten on every import, so no detail from an earlier
                    // file is left behind.
                    getStatusBar().setComponentAt(0, "Nucleus: " + spectrum.getNucleus());
                    getStatusBar().setComponentAt(1, "Frequency: " + spectrum.getFrequency() + " MHz");
                    // An empty or absent owner empties slot 2.
                    if (spectrum.getOwner() != null && !spectrum.getOwner().isEmpty()) {
                        getStatusBar().setComponentAt(2, "Owner: " + spectrum.getOwner());
                    } else {
                        getStatusBar().setComponentAt(2, "");
                    }

                    getStatusBar().setComponentAt(3, "File: " + file.getName());
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(getFrame(), "The selected file could not be imported!", "Import error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            // Directories always pass, so the user can browse into them. Files must end in
            // lowercase .jdx because endsWith is case-sensitive, so a name like DATA.JDX is not
            // listed.
            fileChooser.setFileFilter(new FileFilter() {
                @Override
                public String getDescription() {
                    return "JCAMP-DX spectrum files (*.jdx)";
                }

                @Override
				public boolean accept(File file) {
                    if (file.isDirectory())
                        return true;
                    return file.getName().endsWith(".jdx");
                }
            });
        }
        return fileChooser;
    }

    private Action getImportAction() {
        if (importAction == null) {
            importAction = new AbstractAction("Import from JCAMP-DX...") {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    importSpectrum();
                }
            };
            importAction.putValue(Action.SHORT_DESCRIPTION, "Import a spectrum from JCAMP-DX file.");
            importAction.putValue(Action.MNEMONIC_KEY, (int)'I');
            importAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/open24.png")));
            importAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/open16.png")));
        }
        return importAction;
    }

    /**
     * The public getters return the same cached Action each time, so enabling or disabling it
     * changes the menu item and the toolbar button together.
     */
    public Action getVerticalZoomIn() {
        if (verticalZoomInAction == null) {
            verticalZoomInAction = new AbstractAction("Vertical Zoom In") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    getChartComponent().verticalZoomIn();
                }
            };
            verticalZoomInAction.putValue(Action.MNEMONIC_KEY, (int)'V');
            verticalZoomInAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_in_24.png")));
            verticalZoomInAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_in_16.png")));
        }
        return verticalZoomInAction;
    }

    public Action getVerticalZoomOut() {
        if (verticalZoomOutAction == null) {
            verticalZoomOutAction = new AbstractAction("Vertical Zoom Out") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    getChartComponent().verticalZoomOut();
                }
            };
            verticalZoomOutAction.putValue(Action.MNEMONIC_KEY, (int)'E');
            verticalZoomOutAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_out_24.png")));
            verticalZoomOutAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/vertical_zoom_out_16.png")));
        }
        return verticalZoomOutAction;
    }

    public Action getHorizontalZoomIn() {
        if (horizontalZoomInAction == null) {
            horizontalZoomInAction = new AbstractAction("Horizontal Zoom In") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    getChartComponent().horizontalZoomIn();
                }
            };
            horizontalZoomInAction.putValue(Action.MNEMONIC_KEY, (int)'H');
            horizontalZoomInAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_in_24.png")));
            horizontalZoomInAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_in_16.png")));
        }
        return horizontalZoomInAction;
    }

    public Action getHorizontalZoomOut() {
        if (horizontalZoomOutAction == null) {
            horizontalZoomOutAction = new AbstractAction("Horizontal Zoom Out") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    getChartComponent().horizontalZoomOut();
                }
            };
            horizontalZoomOutAction.putValue(Action.MNEMONIC_KEY, (int)'O');
            horizontalZoomOutAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_out_24.png")));
            horizontalZoomOutAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/horizontal_zoom_out_16.png")));
        }
        return horizontalZoomOutAction;
    }

    /**
     * Choosing Hz from the radio item or from the toolbar toggle always ends in applyUnit, which
     * also deselects the ppm action.
     */
    public Action getSetHzUnit() {
        if (hzUnitAction == null) {
            hzUnitAction = new AbstractAction("Hz") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    applyUnit(NMRSpectrum.Unit.Hz);
                }
            };
            hzUnitAction.putValue(Action.MNEMONIC_KEY, (int)'H');
            hzUnitAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_hz_24.png")));
            hzUnitAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_hz_16.png")));
        }
        return hzUnitAction;
    }

    public Action getSetPpmUnit() {
        if (ppmUnitAction == null) {
            ppmUnitAction = new AbstractAction("ppm") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    applyUnit(NMRSpectrum.Unit.ppm);
                }
            };
            ppmUnitAction.putValue(Action.MNEMONIC_KEY, (int)'P');
            ppmUnitAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_ppm_24.png")));
            ppmUnitAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_ppm_16.png")));
        }
        return ppmUnitAction;
    }

    public Action getResetZoom() {
        if (resetZoomAction == null) {
            resetZoomAction = new AbstractAction("Reset Zoom") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    getChartComponent().resetZoom();
                }
            };
            resetZoomAction.putValue(Action.MNEMONIC_KEY, (int)'R');
            resetZoomAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/zoom-all24.png")));
            resetZoomAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/zoom-all16.png")));
        }
        return resetZoomAction;
    }

    private Action getLocalMaximaAction() {
        if (localMaximaAction == null) {
            localMaximaAction = new AbstractAction("Display Local Maximum Places") {
                @Override
				public void actionPerformed(ActionEvent actionEvent) {
                    // Flips between NONE and REFERENCE_MAXIMUMS, and any other stored type also
                    // becomes NONE. The toggle button and check item built from this action update
                    // its SELECTED_KEY themselves.
                    settings.setReferenceInfoType(
                            settings.getReferenceInfoType() == NMRChartComponent.InformationType.NONE ?
                                    NMRChartComponent.InformationType.REFERENCE_MAXIMUMS : NMRChartComponent.InformationType.NONE
                    );
                }
            };
            localMaximaAction.putValue(Action.MNEMONIC_KEY, (int)'M');
            localMaximaAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_shift_24.png")));
            localMaximaAction.putValue(Action.SMALL_ICON, new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/peak_shift_16.png")));
        }
        return localMaximaAction;
    }


    /**
     * Starts the viewer as a program: File > Import opens a JCAMP-DX file. Closing the window or
     * Exit, which hides it, ends the program.
     */
    public static void main(String[] args) {
        // Builds and shows the frame on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame viewerFrame = new NMRSpectrumView().getFrame();
                // Closing the window runs the settings-saving listener first and then ends the
                // JVM.
                viewerFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // Exit only hides the frame, so this listener turns that hide into a program exit.
                viewerFrame.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentHidden(ComponentEvent componentEvent) {
                        System.exit(0);
                    }
                });
                viewerFrame.setVisible(true);
            }
        });
    }
}
