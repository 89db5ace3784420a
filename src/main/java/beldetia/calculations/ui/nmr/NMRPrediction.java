/*
 * Builds the NMR prediction result window for the molecule in a sketch panel and connects its
 * menus, toolbar, file choosers and solvent and tautomer dialogs to one settings object and one
 * NMRActions set. Setting a molecule, tautomers or a selection on the target fires a property
 * change, and the constructor's listener turns it into startPrediction. That method dims the
 * frame, checks the molecule, may ask before a large 1H run, and then hands the molecule to the
 * calculator display. showSpectrum puts a spectrum into the result view on the event thread,
 * removes the dimming and shows the frame. The frame, menus, toolbar and choosers are built lazily
 * on first use and then reused.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.ElementalAnalyser;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.InputDialog;
import beldetia.calculations.ui.ValidatedInputDialog;
import beldetia.calculations.ui.nmr.report.ReportPageFormatAccessory;
import beldetia.calculations.ui.nmr.result.NMRChartColorPicker;
import beldetia.calculations.ui.nmr.result.NMRResultView;
import beldetia.calculations.ui.nmr.result.QuickHelp;
import beldetia.calculations.ui.nmr.solvents.SolventSelector;
import beldetia.calculations.ui.nmr.tautomers.TautomerCalculatorDisplay;
import beldetia.calculations.ui.nmr.tautomers.TautomerTable;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.edu.stanford.ejalbert.BrowserLauncher;
import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;

/**
 * Main frame of the 1H/13C NMR prediction
 */
@SuppressWarnings("serial")
public class NMRPrediction {
  /**
   * View that draws the spectrum and its tables; the copy, zoom, reference and export commands
   * below delegate to it.
   */
  private final NMRResultView resultView;
  /**
   * Built on first use by getMoleculeFileChooser and reused, so the chooser keeps its directory
   * and filter between exports.
   */
  private JFileChooser moleculeFileChooser;
  /**
   * Shared by spectrum import and export; each caller sets its own dialog title before showing it.
   */
  private JFileChooser jcampFileChooser;
  /**
   * Cached by createUnitMenu so the menu is built only once.
   */
  private JMenu measurementUnitMenu;
  /**
   * Null until getFrame first runs. exit, importSpectrum and the export methods read this field
   * directly, while the other methods go through getFrame; a null dialog parent makes Swing centre
   * the dialog on screen.
   */
  private JFrame frame;

  /**
   * Opened in the system browser by showHelp.
   */
  private static final String HELP_URL = "http://docs.example/marvin/help/calculations/nmr.html";

  private final QuickHelp quickHelp = new QuickHelp();

  /**
   * Built lazily by getPdfFileChooser, together with its page-format accessory.
   */
  private JFileChooser pdfFileChooser;

  /**
   * Page size for PDF reports; stays A4 until the chooser's accessory reports another choice.
   */
  private Rectangle pageSize = PageSize.A4;

  /**
   * Passed to exportPDF; false until the accessory reports its keep-view property.
   */
  private boolean keepView = false;
  private final SketchPanel sketchPanel;
  private final NMRActions actions;
  private JToolBar toolBar;
  private JMenuItem referenceMenuItem;
  private final NMRCalculatorDisplay calculatorDisplay;
  private final NMRPredictionSettings settings;
  /**
   * Written by showSpectrum before it queues the update and read by the queued task when it runs.
   */
  private NMRSpectrum spectrum; // the currently shown spectrum
  /**
   * Created in createEditMenu; the settings listener later switches its enabled state when the
   * coupling property changes.
   */
  private Action couplingCopyAction;
  /**
   * Cached so the settings listener and the Options menu work on the same radio items.
   */
  private JMenu frequencyMenu;
  /**
   * Holds the molecule, solvents and tautomers; its property events are what start a prediction.
   */
  private final NMRPredictionTarget target;
  /**
   * Limit on the heavy-atom count in startPrediction; a larger molecule needs confirmation before
   * a 1H prediction.
   */
  private static final int MAX_HEAVY_ATOMS = 300;

  /**
   * Order matters: the settings and target get their listeners first, the result view is then
   * built on both, and NMRActions and the calculator display receive this instance and the
   * settings. No window exists yet; the frame appears on the first getFrame call.
   */
  public NMRPrediction(final SketchPanel sketchPanel, final NMRSpectrum.Nucleus nucleus) {
    this.sketchPanel = sketchPanel;
    this.settings = new NMRPredictionSettings();
    this.settings.setNucleus(nucleus);

    // Keeps the Edit and Options menus in step with the settings object.
    this.settings.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        // The new value is cast to Boolean and applied directly as the enabled state of the Copy
        // Coupling Table action.
        if (evt.getPropertyName() != null && evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_COUPLING)) {
          couplingCopyAction.setEnabled((Boolean) evt.getNewValue());
        } else if (evt.getPropertyName() == null || evt.getPropertyName().equals(NMRPredictionSettings.PROPERTY_KEY_FREQUENCY)) {
          // The first frequency exactly equal to the setting selects the radio item at the same
          // index, building the menu if needed; its button group clears the others. If the list
          // held 300, 400 and 500 and the setting were 400, item 1 would be selected. With no
          // exact match the selection stays as it was.
          final double[] frequencies = NMRSpectrum.getMeaningfulFrequencies();
          for (int i = 0; i < frequencies.length; i++) {
            if (settings.getFrequency() == frequencies[i]) {
              ((JMenuItem) createFrequencyMenu().getMenuComponent(i)).setSelected(true);
              return;
            }
          }
        }
      }
    });

    this.target = new NMRPredictionTarget();
    this.target.getSupport().addPropertyChangeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Any of these three target events restarts the prediction: predict, setTautomers and
        // setSelected. setSolvents (PROPERTY_KEY_SOLVENTS) goes to the result view's rebuildSpectrum.
        if (NMRPredictionTarget.PROPERTY_KEY_MOLECULE.equals(evt.getPropertyName())
                || NMRPredictionTarget.PROPERTY_KEY_TAUTOMERS.equals(evt.getPropertyName())
                || NMRPredictionTarget.PROPERTY_KEY_SELECTION.equals(evt.getPropertyName())) {
          NMRPrediction.this.startPrediction();
        } 
      }
    });

    // The view is built on the same settings and target objects that this class listens to.
    this.resultView = new NMRResultView(this.settings, this.target);
    this.resultView.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // A molecule-update request from the view reloads the molecule from the sketch panel,
        // which goes back through predict and the target listener.
        if (NMRResultView.PROPERTY_KEY_MOLECULE_UPDATE.equals(evt.getPropertyName())) {
          NMRPrediction.this.updateMolecule();
        }
      }
    });
    // NMRActions receives this instance and the settings; most menu entries and toolbar buttons
    // built later take their Action from it.
    this.actions = new NMRActions(this, this.settings);
    this.calculatorDisplay = new NMRCalculatorDisplay(sketchPanel, resultView.getSettings(), this);
    // UIManager keys are global, so this tooltip colour applies to all Swing tooltips created
    // afterwards in the application, not only to this frame.
    UIManager.put("ToolTip.background", new ColorUIResource(255, 255, 200));
  }

  /**
   * Updates the target molecule then runs the prediction.
   */
  public void updateMolecule() {
    // Takes the sketch panel's current molecule through cloneMoleculeWithDocument and passes the
    // result to predict.
    this.predict(this.sketchPanel.getMol().cloneMoleculeWithDocument());
  }

  /**
   * Sets the target molecule then runs the prediction.
   * @param mol the molecule to predict
   */
  public void predict(final Molecule mol) {
    // Nothing is started here; the target's molecule event reaches the constructor's listener,
    // which calls startPrediction.
    this.target.setMolecule(mol);
  }

  /**
   * Each exit path leaves the glass pane in a defined state: hidden after a check error or a
   * declined warning, still shown after the calculator has been started.
   */
  private void startPrediction() {
    // Dims the frame before validation and prediction. getFrame builds the frame on first use.
    // showSpectrum hides the pane again, as do a validation error and a declined warning.
    getFrame().getRootPane().getGlassPane().setVisible(true);
    // check returns null or an empty list when the molecule is acceptable; otherwise every entry
    // must be a CalculatorError, since buildErrorMessage casts each one.
    List errorList = this.calculatorDisplay.check(this.target.getMolecule());
    if (errorList != null && !errorList.isEmpty()) {
      getFrame().getRootPane().getGlassPane().setVisible(false);
      JOptionPane.showMessageDialog(this.sketchPanel, this.buildErrorMessage(errorList),
              "Prediction Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Defaults to going ahead, so molecules that skip the size check start at once.
    int dialogResult = JOptionPane.YES_OPTION;
    ElementalAnalyser ea = new ElementalAnalyser();
    ea.setMolecule(this.target.getMolecule());
    // Only 1H predictions are size-checked. Heavy atoms are counted as all atoms minus
    // atomCount(1); for example 340 atoms with 30 counted by atomCount(1) gives 310, which is
    // above 300, so the dialog appears.
    if (NMRSpectrum.Nucleus.H1 == this.settings.getNucleus()
            && (ea.atomCount() - ea.atomCount(1)) > MAX_HEAVY_ATOMS) {
      // JOptionPane defines OK_OPTION and YES_OPTION as the same value, so pressing OK passes the
      // test below, while Cancel or closing the dialog hides the glass pane and stops.
      dialogResult = JOptionPane.showConfirmDialog(this.sketchPanel,
              "The number of heavy atoms in the molecule is above 300. Depending on the speed of your computer,\n"
              + "the prediction and the user interface might be slow.\n"
              + "Do you really want to predict?",
              "Warning",
              JOptionPane.OK_CANCEL_OPTION);
    }
    if (dialogResult == JOptionPane.YES_OPTION) {
      // The nucleus comes from the settings, so the nucleus given to the constructor decides which
      // kind of prediction runs.
      this.calculatorDisplay.start(this.target.getMolecule(), this.settings.getNucleus());
    } else {
      getFrame().getRootPane().getGlassPane().setVisible(false);
    }
  }

  /**
   * Builds HTML text, which JOptionPane renders because it begins with the html tag. For C13 and
   * two errors the result shows a superscript 13 before C, the sentence, then a bulleted list with
   * the two messages; any nucleus other than C13 is labelled 1H.
   */
  private String buildErrorMessage(List errorList) {
    StringBuilder sb = new StringBuilder("<html>");
    sb.append(this.settings.getNucleus() == NMRSpectrum.Nucleus.C13 ? "<sup>13</sup>C" : "<sup>1</sup>H").
            append(" NMR prediction is not available for the given molecule.<br/>");
    sb.append("Error list:<br/><ul>");
    for (Iterator it = errorList.iterator(); it.hasNext();) {
      CalculatorInputValidator.CalculatorError error = (CalculatorInputValidator.CalculatorError) it.next();
      sb.append("<li>").append(error.getMessage()).append("</li>");
    }
    sb.append("</ul></html>");
    return sb.toString();
  }

  /**
   * Opens the NMR Prediction frame if it is not already opened. When the {@link #frame}
   * field is null the frame will be initialized. Otherwise its data is refreshed.
   */
  void showSpectrum(NMRSpectrum spectrum) {
    // Stored in a field so the queued task reads the latest spectrum when it runs; if two calls
    // come before it runs, both tasks show the second spectrum.
    this.spectrum = spectrum;
    // Swing components must be touched on the event dispatch thread, so the view update is queued
    // there, which lets this method be called from a worker thread.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        resultView.setSpectrum(NMRPrediction.this.spectrum, true);
        // getFrame builds the frame here if no earlier prediction or dialog has done so.
        getFrame().getRootPane().getGlassPane().setVisible(false);
        getFrame().setVisible(true);
      }
    });
  }

  /**
   * Returns the frame which is the container for the panel showing the NMR result.
   * When it does not exist the method creates it.
   *
   * @return The frame which contains the result view panel.
   */
  private JFrame getFrame() {
    // Built once; later calls return the same frame, so the menus, toolbar and glass pane are each
    // created a single time.
    if (this.frame == null) {
      // The title is C or H directly followed by NMR Prediction, for example CNMR Prediction for
      // C13; every other nucleus gives the H title.
      this.frame = new JFrame((NMRSpectrum.Nucleus.C13.equals(this.resultView.getNucleusType()) ? "C" : "H") + "NMR Prediction");
      // The glass pane is installed before the frame is returned, because startPrediction and the
      // tautomer methods show and hide it through getFrame.
      this.frame.getRootPane().setGlassPane(this.createGlassPane());
      this.frame.setSize(1024, 768);
      this.frame.setMinimumSize(new Dimension(800, 600));
      this.frame.setLayout(new BorderLayout());
      // Building the menu bar also assigns couplingCopyAction and the cached frequency menu.
      this.frame.setJMenuBar(this.createMenuBar());
      this.frame.setIconImage(new ImageIcon(NMRPrediction.class.getResource("/beldetia/icons/marvin/calculations/nmr/nmr_16.png")).getImage());
      this.frame.add(this.resultView, BorderLayout.CENTER);
      // The toolbar reuses the Action objects from NMRActions that the menus use, so enabling or
      // disabling an action affects both places.
      this.frame.add(this.createToolBar(), BorderLayout.NORTH);

      // A JFrame hides on close by default, so closing keeps this object and its frame for reuse;
      // the settings are saved at that moment.
      this.frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          NMRPrediction.this.settings.save();
        }
      });
    }
    return this.frame;
  }

  /**
   * Creates the glass pane which is used to dim the ui
   * while a prediction process runs.
   */
  private Component createGlassPane() {
    // Paints a black fill at 15 percent opacity over the whole frame content while a calculation
    // runs.
    JPanel panel = new JPanel() {
      /** {@inheritDoc} */
      @Override
      public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Draws on a copy of the graphics context so the composite and colour changes do not leak
        // into other painting; the copy is disposed afterwards.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f));
        g2.setColor(Color.BLACK);
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
      }
    };
    // Non-opaque, so Swing still paints the content beneath and only the translucent fill darkens
    // it.
    panel.setOpaque(false);
    return panel;
  }

  /**
   * Menus appear from left to right in this order.
   */
  private JMenuBar createMenuBar() {
    JMenuBar bar = new JMenuBar();
    bar.add(this.createFileMenu());
    bar.add(this.createEditMenu());
    bar.add(this.createOptionsMenu());
    bar.add(this.createViewMenu());
    bar.add(this.createHelpMenu());
    return bar;
  }

  private JMenu createEditMenu() {
    JMenu menu = new JMenu("Edit");
    menu.setMnemonic('e');

    // Each copy action sends one component type to the result view's clipboard copy; the mnemonic
    // keys pick the item while the menu is open.
    Action copySpectrum = new AbstractAction("Copy Spectrum") {
      @Override
      public void actionPerformed(ActionEvent e) {
        NMRPrediction.this.resultView.copyToClipBoard(NMRResultView.ComponentType.SPECTRUM);
      }
    };
    copySpectrum.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);

    Action copySpectrumPreview = new AbstractAction("Copy Spectrum Preview") {
      @Override
      public void actionPerformed(ActionEvent e) {
        NMRPrediction.this.resultView.copyToClipBoard(NMRResultView.ComponentType.GUIDE);
      }
    };
    copySpectrumPreview.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_G);

    Action copyMolecule = new AbstractAction("Copy Molecule") {
      @Override
      public void actionPerformed(ActionEvent e) {
        NMRPrediction.this.resultView.copyToClipBoard(NMRResultView.ComponentType.MOLECULE);
      }
    };
    copyMolecule.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_M);

    Action copyMultipletTable = new AbstractAction("Copy Multiplet Table") {
      @Override
      public void actionPerformed(ActionEvent e) {
        NMRPrediction.this.resultView.copyToClipBoard(NMRResultView.ComponentType.MULTIPLET);
      }
    };
    copyMultipletTable.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);

    Action copyAtomTable = new AbstractAction("Copy Atom Table") {
      @Override
      public void actionPerformed(ActionEvent e) {
        NMRPrediction.this.resultView.copyToClipBoard(NMRResultView.ComponentType.ATOMINFO);
      }
    };
    copyAtomTable.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);

    this.couplingCopyAction = new AbstractAction("Copy Coupling Table") {
      @Override
      public void actionPerformed(ActionEvent e) {
        NMRPrediction.this.resultView.copyToClipBoard(NMRResultView.ComponentType.COUPLINGINFO);
      }
    };
    this.couplingCopyAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
    // Starts enabled only when coupling is on and the nucleus is 1H.
    this.couplingCopyAction.setEnabled(this.settings.isCouplingNeeded() && NMRSpectrum.Nucleus.H1 == this.settings.getNucleus());

    menu.add(new JMenuItem(copySpectrum));
    menu.add(new JMenuItem(copySpectrumPreview));
    menu.add(new JMenuItem(copyMolecule));
    menu.add(new JMenuItem(copyMultipletTable));
    menu.add(new JMenuItem(copyAtomTable));
    menu.add(new JMenuItem(this.couplingCopyAction));
    menu.addSeparator();
    // The reload action comes from NMRActions and sits after a separator.
    menu.add(this.actions.getReloadMolecule());
    return menu;
  }

  private JMenu createHelpMenu() {
    JMenu menu = new JMenu("Help");
    menu.setMnemonic('h');
    // The menu uses its own quick help action, separate from the one on the toolbar.
    menu.add(this.actions.getShowQuickHelpInMenu());
    menu.add(this.actions.getShowHelp());
    return menu;
  }

  /**
   * The coupling switch is added for every nucleus; the implicit-H switch and its separator only
   * for 1H.
   */
  private JMenu createOptionsMenu() {
    JMenu m = new JMenu("Options");
    m.setMnemonic('o');

    Action a = this.actions.getSwitchCoupling();
    m.add(new JCheckBoxMenuItem(a));
    if (NMRSpectrum.Nucleus.H1 == this.resultView.getNucleusType()) {
      a = this.actions.getSwitchImplicitHMode();
      m.add(new JCheckBoxMenuItem(a));
      m.addSeparator();
    }

    // The cached frequency menu; a Swing component can have only one parent, so it appears only
    // here.
    m.add(this.createFrequencyMenu());
    m.addSeparator();
    m.add(this.actions.getDisplaySolventSelector());
    m.add(this.actions.getDisplayTautomerSelector());
    m.add(this.actions.getClearTautomers());
    m.addSeparator();
    m.add(this.actions.getRestoreDefaultSettings());

    return m;
  }

  private JMenu createViewMenu() {
    JMenu m = new JMenu("View");
    m.setMnemonic('v');

    m.add(this.createSpectrumDisplayMenu());
    m.add(this.createSpectrumLabelsMenu());
    m.add(this.createUnitMenu());

    m.addSeparator();

    // Adds the integral toggle matching the nucleus; for any other nucleus neither toggle is
    // added.
    if (this.settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
      m.add(new JCheckBoxMenuItem(this.actions.getSwitch13CIntegralDisplay()));
    } else if (this.settings.getNucleus() == NMRSpectrum.Nucleus.H1) {
      m.add(new JCheckBoxMenuItem(this.actions.getSwitch1HIntegralDisplay()));
    }

    m.add(new JCheckBoxMenuItem(this.actions.getSwitchDisplayLegend()));

    m.addSeparator();
    // The reference submenu starts disabled and is enabled only through
    // setReferenceControlsEnabled.
    m.add(this.getReferenceMenuItem());

    m.addSeparator();
    m.add(this.actions.getConfigureColors());

    m.addSeparator();

    m.add(new JCheckBoxMenuItem(this.actions.getSwitchZoomFollowsSelection()));
    m.add(new JCheckBoxMenuItem(this.actions.getSwitchSelectIndividualMultiplet()));

    m.addSeparator();

    m.add(this.actions.getHorizontalZoomIn());
    m.add(this.actions.getHorizontalZoomOut());
    m.add(this.actions.getVerticalZoomIn());
    m.add(this.actions.getVerticalZoomOut());
    m.add(this.actions.getResetZoom());

    m.addSeparator();

    m.add(this.actions.getScaleUpReference());
    m.add(this.actions.getScaleDownReference());
    return m;
  }

  /**
   * Built once. Choosing a radio item stores its frequency in the settings, and the settings
   * listener then reselects the matching item, so menu and settings stay in step.
   */
  private JMenu createFrequencyMenu() {
    if (this.frequencyMenu == null) {
      final double[] frequencies = NMRSpectrum.getMeaningfulFrequencies();
      this.frequencyMenu = new JMenu("NMR Prediction Frequency");
      this.frequencyMenu.setIcon(new ImageIcon(NMRPrediction.class.
              getResource("/beldetia/icons/marvin/calculations/nmr/nmr_hz_16.png")));
      ButtonGroup group = new ButtonGroup();
      for (int i = 0; i < frequencies.length; i++) {
        // The anonymous listener needs a final copy of the loop index to read the right frequency.
        final int index = i;
        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(this.formatFrequency(frequencies[i]));
        item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            item.setSelected(true);
            NMRPrediction.this.settings.setFrequency(frequencies[index]);
          }
        });
        this.frequencyMenu.add(item);
        group.add(item);
        // The initial selection uses exact double equality; with no match no item is selected.
        item.setSelected(this.settings.getFrequency() == frequencies[i]);
      }
    }
    return this.frequencyMenu;
  }

  /**
   * For 1H this gives, for example, 400.0 MHz. For C13 it builds an HTML table row: the frequency
   * in a cell 100 wide, then a quarter of it in brackets, so 400.0 gives 400.0 MHz and [100.0
   * MHz].
   */
  private String formatFrequency(double frequency) {
    StringBuilder sb = new StringBuilder();
    if (this.settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
      sb.append("<html><tr><td width=100>");
    }
    sb.append(frequency);
    sb.append(" MHz");
    if (this.settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
      sb.append("</td><td>[");
      sb.append(frequency / 4);
      sb.append(" MHz]</td></tr></html>");
    }
    return sb.toString();
  }

  /**
   * Built once; its button group makes Hz and ppm exclusive in the menu, while the toolbar has its
   * own group for the same two actions.
   */
  private JMenu createUnitMenu() {
    if (this.measurementUnitMenu == null) {
      this.measurementUnitMenu = new JMenu("Measurement Unit");
      JRadioButtonMenuItem hzItem;
      ButtonGroup g = new ButtonGroup();
      hzItem = new JRadioButtonMenuItem(this.actions.getSetHzUnit());
      JRadioButtonMenuItem ppmItem = new JRadioButtonMenuItem(this.actions.getSetPpmUnit());
      g.add(hzItem);
      g.add(ppmItem);
      this.measurementUnitMenu.add(hzItem);
      this.measurementUnitMenu.add(ppmItem);
    }
    return this.measurementUnitMenu;
  }

  /**
   * Realistic and peaks display are made mutually exclusive through the button group.
   */
  private JMenu createSpectrumDisplayMenu() {
    JMenu m = new JMenu("Spectrum Display");

    ButtonGroup g = new ButtonGroup();
    JRadioButtonMenuItem item1 = new JRadioButtonMenuItem(this.actions.getSwitchToRealisticDisplay());
    JRadioButtonMenuItem item2 = new JRadioButtonMenuItem(this.actions.getSwitchToPeaksDisplay());
    m.add(item1);
    m.add(item2);
    g.add(item1);
    g.add(item2);
    return m;
  }

  private JMenu createFileMenu() {
    JMenu m = new JMenu("File");
    m.setMnemonic('f');

    m.add(this.actions.getExportPDF());
    m.add(this.actions.getExportJCAMPDX());
    m.add(this.actions.getExportMolecule());
    m.addSeparator();
    m.add(this.actions.getImportJCAMPDX());
    m.add(this.actions.getRemoveImportedSpectrum());
    m.addSeparator();
    m.add(this.actions.getExit());
    return m;
  }

  /**
   * Shifts, atom numbers and no labels are exclusive; text orientation is a plain action below
   * them.
   */
  private JMenu createSpectrumLabelsMenu() {
    JMenu m = new JMenu("Spectrum Labels");

    ButtonGroup g = new ButtonGroup();
    JRadioButtonMenuItem item1 = new JRadioButtonMenuItem(this.actions.getDisplayShifts());
    JRadioButtonMenuItem item2 = new JRadioButtonMenuItem(this.actions.getDisplayAtomNumbers());
    JRadioButtonMenuItem item3 = new JRadioButtonMenuItem(this.actions.getDisplayNone());
    m.add(item1);
    m.add(item2);
    m.add(item3);
    g.add(item1);
    g.add(item2);
    g.add(item3);

    m.addSeparator();
    m.add(this.actions.getSwitchTextOrientation());
    return m;
  }

  /**
   * Called only by getReferenceMenuItem; the returned JMenu serves as the reference menu item.
   */
  private JMenu createReferenceMenu() {
    JMenu m = new JMenu("Reference Spectrum");

    ButtonGroup g = new ButtonGroup();
    JRadioButtonMenuItem item1 = new JRadioButtonMenuItem(this.actions.getReferenceDisplayShifts());
    JRadioButtonMenuItem item2 = new JRadioButtonMenuItem(this.actions.getReferenceDisplayNone());
    m.add(item1);
    m.add(item2);
    g.add(item1);
    g.add(item2);
    return m;
  }

  /**
   * Adds the sorted sdf and mrv filters; the last filter whose description contains mrv becomes
   * the selected one.
   */
  private JFileChooser getMoleculeFileChooser() {
    if (this.moleculeFileChooser == null) {
      this.moleculeFileChooser = new JFileChooser();
      FileFilter[] filterArray = NMRPrediction.createSaveFileFilters();
      FileFilter defaultFilter = null;
      for (int i = 0; i < filterArray.length; i++) {
        this.moleculeFileChooser.addChoosableFileFilter(filterArray[i]);
        if (filterArray[i].getDescription().contains("mrv")) {
          defaultFilter = filterArray[i];
        }
      }
      this.moleculeFileChooser.setFileFilter(defaultFilter);
    }
    return this.moleculeFileChooser;
  }

  /**
   * Accepts directories so the user can browse, plus files whose names end in the exact lowercase
   * suffix .jdx.
   */
  private JFileChooser getJcampFileChooser() {
    if (this.jcampFileChooser == null) {
      this.jcampFileChooser = new JFileChooser();
      this.jcampFileChooser.setFileFilter(new FileFilter() {
        @Override
        public String getDescription() {
          return "JCAMP-DX spectrum files (*.jdx)";
        }

        @Override
        public boolean accept(File f) {
          if (f.isDirectory()) {
            return true;
          } else {
            return f.getName().endsWith(".jdx");
          }
        }
      });
    }
    return this.jcampFileChooser;
  }

  /**
   * Same pattern as the JCAMP chooser, but for the .pdf suffix and with a page-format accessory
   * attached.
   */
  private JFileChooser getPdfFileChooser() {
    if (this.pdfFileChooser == null) {
      this.pdfFileChooser = new JFileChooser();
      this.pdfFileChooser.setFileFilter(new FileFilter() {
        @Override
        public String getDescription() {
          return "Portable Document Format files (*.pdf)";
        }

        @Override
        public boolean accept(File f) {
          if (f.isDirectory()) {
            return true;
          } else {
            return f.getName().endsWith(".pdf");
          }
        }
      });

      ReportPageFormatAccessory accessory = new ReportPageFormatAccessory(this.pdfFileChooser);
      this.pdfFileChooser.setAccessory(accessory);
      // The accessory reports page size and keep-view choices as property changes; they are kept
      // in fields that exportPDF reads.
      accessory.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          if (evt.getPropertyName().equals(ReportPageFormatAccessory.PROPERTY_KEY_PAGE_SIZE)) {
            NMRPrediction.this.pageSize = ((ReportPageFormatAccessory.PageInfo) evt.getNewValue()).getSize();
          }
          if (evt.getPropertyName().equals(ReportPageFormatAccessory.PROPERTY_KEY_KEEP_VIEW)) {
            NMRPrediction.this.keepView = (Boolean) evt.getNewValue();
          }
        }
      });
    }
    return this.pdfFileChooser;
  }

  /**
   * Collects format descriptors for sdf and then mrv through MFileFormatUtil, wraps each in a
   * MolFileFilter and sorts all of them by description with String.compareTo. That order is
   * case-sensitive, so uppercase letters sort before lowercase. Being public and static, the same
   * filter set can be built by other classes.
   */
  public static final FileFilter[] createSaveFileFilters() {
    final MFileFormat[] sdfFormats = MFileFormatUtil.findFormats("sdf", 1L, 385L);
    final MFileFormat[] mrvFormats = MFileFormatUtil.findFormats("mrv", 1L, 385L);

    List filterList = new ArrayList();
    for (int m = 0; m < sdfFormats.length; m++) {
      filterList.add(new MolFileFilter(sdfFormats[m]));
    }
    for (int m = 0; m < mrvFormats.length; m++) {
      filterList.add(new MolFileFilter(mrvFormats[m]));
    }
    Collections.sort(filterList, new Comparator() {
      public int compareFilters(FileFilter a, FileFilter b) {
        return a.getDescription().compareTo(b.getDescription());
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareFilters((FileFilter) o1, (FileFilter) o2);
      }
    });

    // Turns the raw list into a typed array for callers.
    return (FileFilter[]) filterList.toArray(new FileFilter[filterList.size()]);
  }

  /**
   * Shows or brings to front the quick help
   */
  public void showQuickHelp() {
    // The quick help window is one instance created with this object, so repeated calls reuse it.
    this.quickHelp.setVisible(true);
  }

  /**
   * Shows the help page of the NMR prediction
   */
  public void showHelp() {
    // Opens the help address in the system browser; an IOException is shown with its message over
    // the frame, which getFrame builds if needed.
    try {
      BrowserLauncher.openURL(HELP_URL);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this.getFrame(), "The help page could not be opened:\n" + e.getMessage(),
              "Help error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Creates a new picker bound to the settings on every call; the dialog's return value is not
   * used here.
   */
  public void showConfigureColors() {
    NMRChartColorPicker colorPicker = new NMRChartColorPicker(this.settings);
    InputDialog inputDialog = new InputDialog(new JScrollPane(colorPicker));
    inputDialog.showDialog(this.getFrame(), "Chart color selector");
  }

  /**
   * Increases the vertical zoom factor of the chart
   */
  public void verticalZoomIn() {
    this.resultView.verticalZoomIn();
  }

  /**
   * Decreases the vertical zoom factor of the chart
   */
  public void verticalZoomOut() {
    this.resultView.verticalZoomOut();
  }

  /**
   * Increases the horizontal zoom factor of the chart
   */
  public void horizontalZoomIn() {
    this.resultView.horizontalZoomIn();
  }

  /**
   * Decreases the horizontal zoom factor of the chart
   */
  public void horizontalZoomOut() {
    this.resultView.horizontalZoomOut();
  }

  /**
   * Resets vertical and horizontal zoom factor of the chart
   */
  public void resetZoom() {
    this.resultView.resetZoom();
  }

  /**
   * Asks the {@link #resultView} to remove the reference spectrum
   */
  public void removeReferenceSpectrum() {
    // The reference controls are disabled after removal, so scaling no longer applies to a
    // reference that has gone.
    this.resultView.removeReferenceSpectrum();
    this.setReferenceControlsEnabled(false);
  }

  /**
   * Opens a dialog with a {@link JFileChooser chooser} to select which jcamp file to import.
   * When exists loads the spectrum into the {@link #resultView}
   */
  public void importSpectrum() {
    // The shared JCAMP chooser gets the import title, and the frame field is its parent.
    this.getJcampFileChooser().setDialogTitle("Import spectrum");
    if (this.getJcampFileChooser().showOpenDialog(this.frame) == JFileChooser.APPROVE_OPTION) {
      File file = this.getJcampFileChooser().getSelectedFile();
      if (!file.exists()) {
        JOptionPane.showMessageDialog(this.frame,
                "The target file dose not exist!",
                "Import error",
                JOptionPane.WARNING_MESSAGE);
      } else {
        // The boolean from importJCAMP decides whether the reference controls turn on; a failed
        // import leaves them disabled.
        this.setReferenceControlsEnabled(this.resultView.importJCAMP(file.getAbsolutePath()));
      }
    }
  }

  /**
   * Enables or disables the gui control items related to the reference spectrum.
   *
   * @param value True for enable the disabled false for disable the enabled control items.
   */
  private void setReferenceControlsEnabled(boolean value) {
    // The scale actions are shared with the View menu and the toolbar, so both places are switched
    // together.
    this.getReferenceMenuItem().setEnabled(value);
    this.actions.getScaleDownReference().setEnabled(value);
    this.actions.getScaleUpReference().setEnabled(value);
  }

  private JMenuItem getReferenceMenuItem() {
    // Built once and disabled; only setReferenceControlsEnabled turns it on.
    if (this.referenceMenuItem == null) {
      this.referenceMenuItem = this.createReferenceMenu();
      this.referenceMenuItem.setEnabled(false);
    }
    return this.referenceMenuItem;
  }

  /**
   * Opens a dialog with a {@link JFileChooser chooser} to select where to export the
   * data of the current spectrum.
   */
  public void exportMolecule() {
    this.getMoleculeFileChooser().setDialogTitle("Export molecule and spectrum data");

    if (this.getMoleculeFileChooser().showSaveDialog(this.frame) == JFileChooser.APPROVE_OPTION) {
      // Only a MolFileFilter supplies an extension; with any other selected filter the method does
      // nothing.
      FileFilter ff = this.getMoleculeFileChooser().getFileFilter();
      if (ff instanceof MolFileFilter) {
        MolFileFilter filter = (MolFileFilter) ff;
        String path = this.getMoleculeFileChooser().getSelectedFile().getAbsolutePath();
        String ext = filter.getExtension();
        File out;
        // Appends the filter's extension when the path does not contain a dot followed by it
        // anywhere; for example out with mrv becomes out.mrv, while out.mrv is kept as it is.
        if (path.lastIndexOf("." + ext) == -1) {
          out = new File(path + "." + ext);
        } else {
          out = this.getMoleculeFileChooser().getSelectedFile();
        }
        boolean process = true;
        // An existing file is overwritten only after YES; NO or closing the dialog cancels the
        // export.
        if (out.exists() && JOptionPane.showConfirmDialog(this.frame,
                "The target file exists already! Do you want to override?",
                "Export error",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          process = false;
        }
        if (process) {
          // Writes the molecule and spectrum data in the chosen format under a fixed title.
          this.resultView.export(out.getAbsolutePath(), ext, "NMR Spectrum");
        }
      }
    }
  }

  public void exportSpectrum() {
    this.getJcampFileChooser().setDialogTitle("Export spectrum");
    if (this.getJcampFileChooser().showSaveDialog(this.frame) == JFileChooser.APPROVE_OPTION) {
      String path = this.getJcampFileChooser().getSelectedFile().getAbsolutePath();
      // Adds .jdx when the path does not end with it, so spec becomes spec.jdx.
      if (!path.endsWith(".jdx")) {
        path = path.concat(".jdx");
      }
      File out = new File(path);
      boolean process = true;
      if (out.exists() && JOptionPane.showConfirmDialog(this.frame,
              "The target file exists already! Do you want to override?",
              "Export error",
              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        process = false;
      }
      if (process) {
        this.resultView.exportJCAMP(out.getAbsolutePath());
      }
    }
  }

  /**
   * Opens a dialog with a {@link JFileChooser chooser} to select where to export the
   * report of the current prediction. The {@link #pageSize} property of the generated
   * report depends on the selection of the accessory in the filechooser panel. The
   * {@link #keepView} property is also set based on the state of the accessory panel.
   */
  public void exportPDF() {
    this.getPdfFileChooser().setDialogTitle("Export prediction");

    if (this.getPdfFileChooser().showSaveDialog(this.frame) == JFileChooser.APPROVE_OPTION) {
      String path = this.getPdfFileChooser().getSelectedFile().getAbsolutePath();
      // Adds .pdf when the path does not end with it, so report becomes report.pdf.
      if (!path.endsWith(".pdf")) {
        path = path.concat(".pdf");
      }
      File out = new File(path);
      boolean process = true;
      if (out.exists() && JOptionPane.showConfirmDialog(this.frame,
              "The target file exists already! Do you want to override?",
              "Export error",
              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        process = false;
      }
      if (process) {
        // Uses the page size and keep-view flag last reported by the chooser accessory, or A4 and
        // false by default.
        this.resultView.exportPDF(out.getAbsolutePath(), this.pageSize, this.keepView);
      }
    }
  }

  /**
   * Closes the frame
   */
  public void exit() {
    // Hiding the frame does not fire windowClosing, so settings are not saved on this path; the
    // frame must already have been built.
    this.frame.setVisible(false);
  }

  /**
   * Creates and initializes the toolbar of the frame
   * @return the toolbar
   */
  private JToolBar createToolBar() {
    // Built once. The toggle buttons wrap the same actions as the menus, with their text hidden so
    // only icons show, and separate button groups make the display mode, label kind and unit
    // buttons exclusive within each group.
    if (this.toolBar == null) {
      this.toolBar = new JToolBar();
      this.toolBar.setRollover(true);

      this.toolBar.add(this.actions.getExportPDF());
      this.toolBar.addSeparator();

      // Toolbar buttons with hidden text show only the action icon.
      JToggleButton realisticDisplay = new JToggleButton(this.actions.getSwitchToRealisticDisplay());
      realisticDisplay.setHideActionText(true);
      JToggleButton peaksDisplay = new JToggleButton(this.actions.getSwitchToPeaksDisplay());
      peaksDisplay.setHideActionText(true);

      this.toolBar.add(realisticDisplay);
      this.toolBar.add(peaksDisplay);
      this.toolBar.addSeparator();

      ButtonGroup group = new ButtonGroup();
      group.add(realisticDisplay);
      group.add(peaksDisplay);

      JToggleButton shiftsButton = new JToggleButton(this.actions.getDisplayShifts());
      shiftsButton.setHideActionText(true);
      JToggleButton atomDisplayButton = new JToggleButton(this.actions.getDisplayAtomNumbers());
      atomDisplayButton.setHideActionText(true);
      JToggleButton noLabelButton = new JToggleButton(this.actions.getDisplayNone());
      noLabelButton.setHideActionText(true);
      group = new ButtonGroup();
      group.add(shiftsButton);
      group.add(atomDisplayButton);
      group.add(noLabelButton);

      this.toolBar.add(shiftsButton);
      this.toolBar.add(atomDisplayButton);
      this.toolBar.add(noLabelButton);
      this.toolBar.addSeparator();

      // Only C13 and H1 assign an integral button here, so the nucleus must be one of these two
      // before the next use of integralButton.
      JToggleButton integralButton = null;
      // The coupling toggle is placed before the integral toggle.
      JToggleButton couplingButton = new JToggleButton(this.actions.getSwitchCoupling());
      couplingButton.setHideActionText(true);
      this.toolBar.add(couplingButton);
      if (this.settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
        integralButton = new JToggleButton(this.actions.getSwitch13CIntegralDisplay());
      } else if (this.settings.getNucleus() == NMRSpectrum.Nucleus.H1) {
        integralButton = new JToggleButton(this.actions.getSwitch1HIntegralDisplay());
      }
      integralButton.setHideActionText(true);
      this.toolBar.add(integralButton);
      this.toolBar.addSeparator();

      // The ppm and Hz buttons form their own exclusive group.
      JToggleButton ppmButton = new JToggleButton(this.actions.getSetPpmUnit());
      ppmButton.setHideActionText(true);
      JToggleButton hzButton = new JToggleButton(this.actions.getSetHzUnit());
      hzButton.setHideActionText(true);
      this.toolBar.add(ppmButton);
      this.toolBar.add(hzButton);
      group = new ButtonGroup();
      group.add(ppmButton);
      group.add(hzButton);
      this.toolBar.addSeparator();

      // zoom group
      JToggleButton zoomFollowsSelectionButton = new JToggleButton(this.actions.getSwitchZoomFollowsSelection());
      zoomFollowsSelectionButton.setHideActionText(true);
      this.toolBar.add(zoomFollowsSelectionButton);
      JToggleButton multipletSelectionControl = new JToggleButton(this.actions.getSwitchSelectIndividualMultiplet());
      multipletSelectionControl.setHideActionText(true);
      this.toolBar.add(multipletSelectionControl);
      this.toolBar.addSeparator();
      this.toolBar.add(this.actions.getHorizontalZoomIn());
      this.toolBar.add(this.actions.getHorizontalZoomOut());
      this.toolBar.add(this.actions.getVerticalZoomIn());
      this.toolBar.add(this.actions.getVerticalZoomOut());
      this.toolBar.add(this.actions.getResetZoom());
      this.toolBar.addSeparator();

      // reference group
      this.toolBar.add(this.actions.getScaleUpReference());
      this.toolBar.add(this.actions.getScaleDownReference());

      // quick help label
      this.toolBar.add(Box.createHorizontalGlue());
      // Preceded by horizontal glue that takes the spare width, so this action sits at the right
      // end of the toolbar.
      this.toolBar.add(this.actions.getShowQuickHelpInToolbar());
    }
    return this.toolBar;
  }

  /**
   * Scales down the reference spectrum
   */
  public void scaleDownReference() {
    this.resultView.scaleDownReference();
  }

  /**
   * Scales up the reference spectrum
   */
  public void scaleUpReference() {
    this.resultView.scaleUpReference();
  }

  /**
   * Preselects the target's current solvents when it has any.
   */
  public void displaySolventSelector() {
    SolventSelector solventSelector = new SolventSelector();
    if (this.target.getSolvents() != null) {
      solventSelector.setSelectedSolvents(this.target.getSolvents());
    }
    InputDialog dialog = new InputDialog(new JScrollPane(solventSelector.getComponent()));
    // Only OK applies the selected solvents to the target.
    if (JOptionPane.OK_OPTION == dialog.showDialog(this.getFrame(), "Select solvents of NMR Prediction")) {
      this.target.setSolvents(solventSelector.getSelectedSolvents());
    }
  }

  /**
   * Resets the shared settings; listeners registered on them, such as the frequency sync in the
   * constructor, react to any events this fires.
   */
  public void restoreDefaultSettings() {
    this.settings.restoreDefaultSettings();
  }

  /**
   * With no cached tautomers, dims the frame and checks the molecule before starting generation;
   * with cached ones, goes straight to the table dialog.
   */
  public void displayTautomerSelector() {
    if (this.target.getTautomers() == null) {
      getFrame().getRootPane().getGlassPane().setVisible(true);
      TautomerCalculatorDisplay tautomerCalculatorDisplay = new TautomerCalculatorDisplay(this.sketchPanel, this);
      // check returns null when generation is possible, otherwise the reason that is shown to the
      // user.
      String errorMessage = tautomerCalculatorDisplay.check(this.target.getMolecule());
      if (null != errorMessage) {
        getFrame().getRootPane().getGlassPane().setVisible(false);
        JOptionPane.showMessageDialog(this.getFrame(),
                "Tautomer generation for the current molecule is not possible. Cause:\n" + errorMessage,
                "Tautomer generation error",
                JOptionPane.ERROR_MESSAGE);
      } else {
        // The glass pane stays visible here; displayTautomers hides it when it is called.
        tautomerCalculatorDisplay.start(this.target.getMolecule());
      }
    } else {
      this.displayTautomers(this.target.getTautomers());
    }
  }

  public void displayTautomers(List tautomers) {
    // Removes the dimming first, even for a null list, which then shows no dialog.
    this.getFrame().getRootPane().getGlassPane().setVisible(false);
    if (null != tautomers) {
      TautomerTable tautomerTable = new TautomerTable();
      tautomerTable.setTautomers(tautomers);
      ValidatedInputDialog inputDialog = new ValidatedInputDialog(this.getFrame(), tautomerTable);
      inputDialog.setVisible(true);
      // Only OK stores the tautomers. The target's "tautomersChanged" event then
      // restarts the prediction through the constructor listener.
      if (inputDialog.getResult() == JOptionPane.OK_OPTION) {
        this.target.setTautomers(tautomers);
      }
    }
  }

  public void clearTautomers() {
    // After this the target holds null, so the next displayTautomerSelector call generates
    // tautomers again.
    this.target.setTautomers(null);
  }
}
