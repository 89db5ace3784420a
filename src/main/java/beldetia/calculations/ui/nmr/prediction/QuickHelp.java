/*
 * Shows a 1024 by 800 dialog that renders a help page bundled on the classpath in a scrollable
 * HTML editor pane.
 */
package beldetia.calculations.ui.nmr.prediction;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class QuickHelp extends JDialog {

    private JEditorPane editorPane;

    public QuickHelp() {
        setSize(1024, 800);
        setTitle("Quick help");
        setLayout(new BorderLayout());
        add(new JScrollPane(getEditorPane()), BorderLayout.CENTER);
    }

    private JEditorPane getEditorPane() {
        if (editorPane == null) {
            // When loading fails the stack trace is printed and null is returned, so the scroll
            // pane gets no view.
            URL url = QuickHelp.class.getResource("/beldetia/calculations/ui/nmr/resources/nmr_quickhelp.html");
            try {
                editorPane = new JEditorPane(url);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return editorPane;
    }
}
