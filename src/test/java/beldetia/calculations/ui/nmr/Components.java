package beldetia.calculations.ui.nmr;

import java.awt.Component;
import java.awt.Container;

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
}
