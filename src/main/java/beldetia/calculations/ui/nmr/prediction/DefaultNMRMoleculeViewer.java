/*
 * Displays a molecule in a zoomable markable view component filling the panel. Atoms of a
 * multiplet can be color-marked and the marks removed again. Atom numbering is switched through a
 * painter's display options, which are then pushed into the view. A right-click opens a menu that
 * copies a rendered image of the panel to the clipboard. The molecule field only mirrors what was
 * last passed to setMolecule.
 */
package beldetia.calculations.ui.nmr.prediction;

import beldetia.calculations.nmr.Multiplet;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.swing.moleculeview.MarkController;
import beldetia.marvin.swing.moleculeview.MarkableMoleculeViewComponent;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This panel is the default implementation of NMRMoleculeViewer<br>
 * It is used to display a molecule
 */
public class DefaultNMRMoleculeViewer extends NMRMoleculeViewer implements Drawable {
    
    /**
     * Created lazily by getMoleculeView, which every method uses, so the view exists before its
     * first use.
     */
    private MarkableMoleculeViewComponent moleculeView;
    /**
     * Not used for drawing; it only holds display option state, which updateDisplayOptions copies
     * into the view.
     */
    private MolPainterCommon painter;
    private Molecule molecule;

    public DefaultNMRMoleculeViewer(){
        // The painter is created before the view is added, so setAtomNumbersVisible can rely on it
        // from the start.
        painter = new MolPainterCommon();
        setLayout(new BorderLayout());
        add(getMoleculeView(), BorderLayout.CENTER);
    }

    /**
     * Builds the view on the first call and returns that same instance afterwards, so the listener
     * and mark controller are attached only once.
     */
    private MarkableMoleculeViewComponent getMoleculeView(){
        if(moleculeView == null){
            moleculeView = new MarkableMoleculeViewComponent();
            moleculeView.setRelativeScaleFactor(0.9);
            moleculeView.setMarkController(new MarkController(true, MouseEvent.BUTTON1, true));
            moleculeView.addMouseListener(new MouseAdapter(){

                @Override
                public void mousePressed(MouseEvent e) {
                    // BUTTON3 is normally the right mouse button; a new popup menu is built on
                    // each such press.
                    if(e.getButton() == MouseEvent.BUTTON3){
                        createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
                    }
                }
                
            });
        }
        return moleculeView;
    }

    @Override
    public void removeColorMarks(){
        getMoleculeView().removeColorMarks();
    }

    @Override
    public void markAtoms(Multiplet multiplet, Color color){
        // A null multiplet is ignored and the existing marks stay unchanged.
        if(multiplet != null){
            int[] atoms = multiplet.getAtomIndices();
             // The set drops repeated indices, e.g. atom indices [3, 3, 5] become {3, 5} before
             // they are passed to the view.
             Set<Integer> atomIndexes = new HashSet<>();
            for(int idx : atoms){
                atomIndexes.add(idx);
            }
            getMoleculeView().markAtoms(atomIndexes, color);
        }
    }

    @Override
    public void setAtomNumbersVisible(boolean selected) {
        painter.setAtomNumbersVisible(selected);
        // A change to the painter has no visible effect until its options are copied into the
        // view.
        updateDisplayOptions();
    }

    private void updateDisplayOptions(){
        getMoleculeView().setDisplayOptions(painter.getDispopts(), painter.getDispoptsExt());
    }

    @Override
    public void setMolecule(Molecule mol){
        Molecule oldMolecule = molecule;
        molecule = mol;
        // Marks are cleared before the new molecule is set, so marks made for the previous
        // structure's atom indices do not color the new one.
        getMoleculeView().removeColorMarks();
        getMoleculeView().setMolecule(mol);
        revalidate();
        repaint();
        // Swing sends no event when old and new are equal and non-null, or when both are null.
        firePropertyChange("molecule", oldMolecule, mol);
    }

    @Override
    public void removeColorMark(Color color) {
        getMoleculeView().removeColorMark(color);
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        // The listener is registered on both this panel and the inner view, so it can receive
        // events from either source.
        getMoleculeView().addPropertyChangeListener(listener);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        getMoleculeView().setToolTipText(text);
    }

    @Override
    public BufferedImage getImage() {
        // The image matches the panel's current size; if width or height is 0, as before layout,
        // the BufferedImage constructor throws IllegalArgumentException.
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        paint(image.getGraphics());
        return image;
    }

    private JPopupMenu createPopupMenu(){
        JPopupMenu menu = new JPopupMenu("Menu");
                Action copyAction = new AbstractAction(){

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The image is rendered when the menu item is chosen, so it shows the
                        // current marks and options.
                        ClipboardHandler.putImageToClipboard(getImage());
                    }
                };
                copyAction.putValue(Action.NAME, "Copy to clipboard");
                menu.add(new JMenuItem(copyAction));
                return menu;
    }
}
