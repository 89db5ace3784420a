package beldetia.calculations.ui.nmr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds components in the windows the GUI tests open.
 */
public class Components {

    /** The first component of the given type inside the container, searched depth first. */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible dialog holding a component of this type, waited for. */
    public static <T> T awaitDialogWith(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            AtomicReference<T> found = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isVisible() && find(((JDialog) w).getContentPane(), type) != null) {
                        found.set(find(((JDialog) w).getContentPane(), type));
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    /** The option pane of the first visible dialog, waited for; the dialog is closed. */
    public static JOptionPane closeOptionDialog() throws Exception {
        JOptionPane pane = awaitDialogWith(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return pane;
    }
}
