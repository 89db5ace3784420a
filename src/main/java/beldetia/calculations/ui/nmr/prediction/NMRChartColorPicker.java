/*
 * Builds a panel with three rows for the predicted spectrum, reference spectrum and selection mark
 * colors, above one shared JColorChooser. Each row has a color swatch, a label and a Select
 * button. A button copies the chooser's current color into its swatch and passes it to the
 * matching setter on the result view. The swatches take their first colors from the result view's
 * getters when they are built.
 */
package beldetia.calculations.ui.nmr.prediction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Color chooser panel to select color of the predicted spectrum, the reference
 * spectrum and the multiplet selection mark.
 */
public class NMRChartColorPicker extends JPanel {

    /**
     * Shared by all three rows: the user picks a color here, then presses the Select button of the
     * row it should apply to.
     */
    private JColorChooser colorChooser;
    private JPanel selectionPanel;
    private JPanel spectrumPanel;
    private JPanel referencePanel;
    /**
     * Must be non-null, since building the rows reads its current colors.
     */
    private final NMRResultView resultView;

    public NMRChartColorPicker(NMRResultView resultView) {
        this.resultView = resultView;
        colorChooser = new JColorChooser();
        setSize(400, 450);
        setPreferredSize(new Dimension(400, 450));
        setLayout(new BorderLayout());
        // The grid has four cells but only three rows are added, so each row gets a quarter of the
        // height and the last cell stays empty.
        JPanel panel = new JPanel(new GridLayout(4, 1));
        panel.add(getSpectrumPanel());
        panel.add(getReferencePanel());
        panel.add(getSelectionPanel());
        add(panel, BorderLayout.NORTH);
        add(colorChooser, BorderLayout.CENTER);
    }

    /**
     * Built on the first call only; the reference and spectrum panels follow the same pattern.
     */
    private JPanel getSelectionPanel() {
        if (selectionPanel == null) {
            selectionPanel = new JPanel();
            selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.X_AXIS));
            final ColorRectangle rectangle = new ColorRectangle();
            rectangle.setBorder(BorderFactory.createLineBorder(Color.black));
            selectionPanel.add(Box.createHorizontalStrut(5));
            selectionPanel.add(rectangle);
            selectionPanel.add(Box.createHorizontalStrut(5));
            selectionPanel.add(new JLabel("Selection color"));
            selectionPanel.add(Box.createHorizontalGlue());
            JButton button = new JButton("Select");
            // The swatch shows the color the result view had when this panel was built.
            rectangle.setBackground(resultView.getHighlightColor());
            button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Nothing changes if the chooser has no selected color.
                    if (colorChooser.getSelectionModel().getSelectedColor() != null) {
                        rectangle.setBackground(colorChooser.getSelectionModel().getSelectedColor());
                        resultView.setHighlightColor(colorChooser.getSelectionModel().getSelectedColor());
                    }
                }
            });
            selectionPanel.add(button);
        }
        return selectionPanel;
    }

    private JPanel getReferencePanel() {
        if (referencePanel == null) {
            referencePanel = new JPanel();
            referencePanel.setLayout(new BoxLayout(referencePanel, BoxLayout.X_AXIS));
            final ColorRectangle rectangle = new ColorRectangle();
            rectangle.setBorder(BorderFactory.createLineBorder(Color.black));
            referencePanel.add(Box.createHorizontalStrut(5));
            referencePanel.add(rectangle);
            referencePanel.add(Box.createHorizontalStrut(5));
            referencePanel.add(new JLabel("Reference spectrum color"));
            referencePanel.add(Box.createHorizontalGlue());
            JButton button = new JButton("Select");
            rectangle.setBackground(resultView.getReferenceColor());
            rectangle.setOpaque(true);
            button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (colorChooser.getSelectionModel().getSelectedColor() != null) {
                        rectangle.setBackground(colorChooser.getSelectionModel().getSelectedColor());
                        // The swatch is updated before the new color is passed to the result view.
                        resultView.setReferenceColor(colorChooser.getSelectionModel().getSelectedColor());
                    }
                }
            });
            referencePanel.add(button);
        }
        return referencePanel;
    }

    private JPanel getSpectrumPanel() {
        if (spectrumPanel == null) {
            spectrumPanel = new JPanel();
            spectrumPanel.setLayout(new BoxLayout(spectrumPanel, BoxLayout.X_AXIS));
            final ColorRectangle rectangle = new ColorRectangle();
            rectangle.setBorder(BorderFactory.createLineBorder(Color.black));
            spectrumPanel.add(Box.createHorizontalStrut(5));
            spectrumPanel.add(rectangle);
            spectrumPanel.add(Box.createHorizontalStrut(5));
            spectrumPanel.add(new JLabel("Predicted spectrum color"));
            spectrumPanel.add(Box.createHorizontalGlue());
            JButton button = new JButton("Select");
            rectangle.setBackground(resultView.getSpectrumColor());
            rectangle.setOpaque(true);
            button.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (colorChooser.getSelectionModel().getSelectedColor() != null) {
                        rectangle.setBackground(colorChooser.getSelectionModel().getSelectedColor());
                        // The predicted spectrum color goes to the result view in the same way as
                        // the other two colors.
                        resultView.setSpectrumColor(colorChooser.getSelectionModel().getSelectedColor());
                    }
                }
            });
            spectrumPanel.add(button);
        }
        return spectrumPanel;
    }

    private class ColorRectangle extends JPanel {

        /**
         * Swatches are 24 pixels wide and this many pixels high.
         */
        private static final int HEIGHT = 12;

        public ColorRectangle() {
            setSize(24, HEIGHT);
            setPreferredSize(getSize());
            // Giving the same size as preferred, maximum and minimum keeps BoxLayout from
            // stretching or shrinking the swatch.
            setMaximumSize(getSize());
            setMinimumSize(getSize());
            setOpaque(true);
        }
    }

}
