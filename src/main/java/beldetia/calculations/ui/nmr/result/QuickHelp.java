/*
 * Dialog, sized 1024 by 800, that shows a bundled HTML help page in a scrollable editor pane.
 */
package beldetia.calculations.ui.nmr.result;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class QuickHelp extends JDialog {
    private JEditorPane helpPane;

    public QuickHelp() {
        setSize(1024, 800);
        setTitle("Quick help");
        setLayout(new BorderLayout());
        add(new JScrollPane(getHelpPane()), BorderLayout.CENTER);

    }

    /**
     * Loads the page from the classpath on the first call and caches the pane; if loading fails,
     * the stack trace is printed and null is returned.
     */
    private JEditorPane getHelpPane() {
        if (helpPane == null) {
            final URL url = QuickHelp.class.getResource("/beldetia/calculations/ui/nmr/resources/nmr_quickhelp.html");
            try {
                helpPane = new JEditorPane(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return helpPane;
    }
}
