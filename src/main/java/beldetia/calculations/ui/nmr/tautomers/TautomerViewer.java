/*
 * Shows one molecule of an NMR prediction together with controls for picking among its tautomers:
 * a TautomerButtonBar on top, previous and next arrow labels on the sides, and an
 * NMRMoleculeViewer in the centre. When the NMRPredictionTarget reports a change to its tautomers
 * or molecule, the panel reloads the bar. Picking an entry in the bar writes that tautomer's index
 * back through target.setSelected, so the list flows from the target to the bar and the choice
 * flows back. Each child is built lazily on first use, and most public methods and all viewer
 * events pass straight through to the molecule viewer.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.NMRPredictionTarget;
import beldetia.calculations.ui.nmr.result.NMRMoleculeViewer;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A bean that displays structures of tautomers of a molecule.
 */
@SuppressWarnings("serial")
public class TautomerViewer extends JPanel implements Drawable {
    private TautomerButtonBar buttonBar;
    private NMRMoleculeViewer moleculeViewer;
    private JLabel nextLabel;
    private JLabel previousLabel;
    private final NMRPredictionSettings settings;
    private final NMRPredictionTarget target;

    private static final Icon NEXT_ICON =
        new ImageIcon(TautomerViewer.class.getResource("/beldetia/icons/marvin/calculations/nmr/next.png"));
    private static final Icon PREVIOUS_ICON =
        new ImageIcon(TautomerViewer.class.getResource("/beldetia/icons/marvin/calculations/nmr/previous.png"));

    public TautomerViewer(NMRPredictionSettings settings,
                          NMRPredictionTarget target) {
        super(new BorderLayout());
        this.settings = settings;
        this.target = target;
        // Set before any child is created, because the lazy getters copy getBackground() into the
        // bar's button colour and the labels' backgrounds.
        setBackground(Color.white);
        add(getButtonBar(), BorderLayout.NORTH);

        add(getMoleculeViewer(), BorderLayout.CENTER);
        add(getPreviousLabel(), BorderLayout.WEST);
        add(getNextLabel(), BorderLayout.EAST);
        // The list is read fresh from the target instead of from the event value, so a molecule
        // change, whose event carries no tautomer list, also refreshes the bar.
        target.getSupport().addPropertyChangeListener(new PropertyChangeListener(){
             @Override
			public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                 if (NMRPredictionTarget.PROPERTY_KEY_TAUTOMERS.equals(propertyChangeEvent.getPropertyName())
                     || NMRPredictionTarget.PROPERTY_KEY_MOLECULE.equals(propertyChangeEvent.getPropertyName())) {
                     updateTautomers(TautomerViewer.this.target.getTautomers());
                 }
             }
         });
    }

    private NMRMoleculeViewer getMoleculeViewer() {
        if (moleculeViewer == null) {
            moleculeViewer = new NMRMoleculeViewer(settings);
            moleculeViewer.addPropertyChangeListener(new PropertyChangeListener() {
                 @Override
				public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                     // Re-fires each viewer event from this panel under the same name and values,
                     // so listeners on TautomerViewer receive it; by the JavaBeans rules, an event
                     // whose old and new values are equal and non-null is dropped here.
                     firePropertyChange(propertyChangeEvent.getPropertyName(),
                                        propertyChangeEvent.getOldValue(),
                                        propertyChangeEvent.getNewValue());
                 }
             });
        }
        return moleculeViewer;
    }

    private TautomerButtonBar getButtonBar() {
        if (buttonBar == null) {
            buttonBar = new TautomerButtonBar();
            buttonBar.setButtonColor(getBackground());
            buttonBar.setPreferredSize(new Dimension(24, 24));
            buttonBar.addPropertyChangeListener(new PropertyChangeListener() {
                 @Override
				public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                     if (propertyChangeEvent.getPropertyName()
                             .equals(TautomerButtonBar.PROPERTY_KEY_SELECTED_INDEX)) {
                         // The selected entry must be a TautomerInfo or the cast throws; the
                         // target receives that entry's own index, not its position in the bar.
                         target.setSelected(((TautomerInfo)buttonBar.getSelected()).getIndex());
                     }
                 }
             });
            // Stays hidden until updateTautomers gets more than one tautomer.
            buttonBar.setVisible(false);
        }
        return buttonBar;
    }

    /**
     * Shows the bar and both arrows only when there is a choice to make: with 3 tautomers all of
     * them appear, and with 1 the bar's contents are still loaded but stay hidden. A null list
     * hides the controls and leaves the bar's earlier contents in place.
     */
    private void updateTautomers(final List tautomers) {
        if (tautomers != null) {
            getButtonBar().setContents(tautomers);
            getButtonBar().setVisible(tautomers.size() > 1);
            getPreviousLabel().setVisible(tautomers.size() > 1);
            getNextLabel().setVisible(tautomers.size() > 1);
        } else {
            getButtonBar().setVisible(false);
            getPreviousLabel().setVisible(false);
            getNextLabel().setVisible(false);
        }
    }

    private JLabel getNextLabel() {
        if (nextLabel == null) {
            nextLabel = new JLabel(NEXT_ICON);
            nextLabel.setBackground(getBackground());
            nextLabel.setPreferredSize(new Dimension(24, 24));
            // The arrow moves the bar's selection, and the bar's own listener then passes the new
            // index on to the target.
            nextLabel.addMouseListener(new MouseAdapter() {
                 @Override
				public void mouseReleased(MouseEvent mouseEvent) {
                     getButtonBar().selectNext();
                 }
             });
            nextLabel.setVisible(false);
        }
        return nextLabel;
    }

    private JLabel getPreviousLabel() {
        if (previousLabel == null) {
            previousLabel = new JLabel(PREVIOUS_ICON);
            previousLabel.setBackground(getBackground());
            previousLabel.setPreferredSize(new Dimension(24, 24));
            previousLabel.addMouseListener(new MouseAdapter() {
                 @Override
				public void mouseReleased(MouseEvent mouseEvent) {
                     getButtonBar().selectPrevious();
                 }
             });
            previousLabel.setVisible(false);
        }
        return previousLabel;
    }

    @Override
	public BufferedImage getImage() {
        // The image comes from the molecule viewer alone, so the bar and arrows never appear in
        // it.
        return getMoleculeViewer().getImage();
    }

    public Molecule getMolecule() {
        return getMoleculeViewer().getMolecule();
    }

    public void select(Multiplet multiplet) {
        getMoleculeViewer().select(multiplet);
    }

    public void highlight(Multiplet multiplet) {
        getMoleculeViewer().highlight(multiplet);
    }

    public void selectAtomPair(int atom1, int atom2) {
        getMoleculeViewer().selectAtomPair(atom1, atom2);
    }

    public void updateAtomLabels() {
        getMoleculeViewer().updateAtomLabels();
    }

    public void setMolecule(Molecule molecule, Multiplet[] multiplets, boolean assignmentAvailable) {
        getMoleculeViewer().setMolecule(molecule, multiplets, assignmentAvailable);
    }

    /**
     * Overridden so the tooltip lands on the molecule viewer instead of on this panel.
     */
    @Override
	public void setToolTipText(String s) {
        getMoleculeViewer().setToolTipText(s);
    }
}
