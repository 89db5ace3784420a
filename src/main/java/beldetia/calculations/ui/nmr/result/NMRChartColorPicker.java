/*
 * Builds a settings panel with five rows above a shared color chooser, one row each for the
 * highlight, selection, predicted spectrum, reference spectrum and integral function colors. Each
 * row shows a swatch filled from the NMRPredictionSettings passed in, a label and a Select button.
 * Pressing Select copies the chooser's current color into that row's swatch and writes it to the
 * matching setter on the same settings object, so each pick takes effect at once, with no separate
 * apply step. The constructor builds each row once through its own lazy builder method and adds
 * them in that order.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.ui.nmr.NMRPredictionSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
 * Panel for choosing the colors used in the NMR spectrum chart.
 */
public class NMRChartColorPicker extends JPanel {

	/**
	 * One chooser is shared by all five rows; its current selection is what any Select button
	 * takes.
	 */
	private final JColorChooser colorChooser;

	/**
	 * Each row panel is built on the first call to its builder and then reused, so calling a
	 * builder again returns the same panel.
	 */
	private JPanel highlightColorPanel;
	private JPanel selectionColorPanel;
	private JPanel predictedColorPanel;
	private JPanel referenceColorPanel;
	private JPanel integralColorPanel;

	private static final String SELECT_BUTTON_TEXT = "Select";

	private final NMRPredictionSettings settings;

	/**
	 * The settings object supplies the starting swatch colors and receives every color picked with
	 * a Select button.
	 */
	public NMRChartColorPicker(final NMRPredictionSettings settings) {
		super(new BorderLayout());
		this.settings = settings;

		colorChooser = new JColorChooser();
		// GridLayout gives the five rows equal height; the grid holds exactly the five rows added
		// below, in this top-to-bottom order.
		final JPanel colorOptionPanel = new JPanel(new GridLayout(5, 1));
		colorOptionPanel.add(highlightColorPanel());
		colorOptionPanel.add(selectionColorPanel());
		colorOptionPanel.add(predictedColorPanel());
		colorOptionPanel.add(referenceColorPanel());
		colorOptionPanel.add(integralColorPanel());
		// Rows go north and the chooser in the center, so any extra height goes to the chooser.
		add(colorOptionPanel, BorderLayout.NORTH);
		add(colorChooser, BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * Builds the integral row as strut, swatch, strut, label, glue and button; the glue takes the
	 * spare width and pushes the button to the right edge.
	 */
	private Component integralColorPanel() {
		if (integralColorPanel == null) {
			integralColorPanel = new JPanel();
			integralColorPanel.setLayout(new BoxLayout(integralColorPanel, BoxLayout.X_AXIS));
			final ColorRectangle colorRect = new ColorRectangle();
			colorRect.setBorder(BorderFactory.createLineBorder(Color.black));
			integralColorPanel.add(Box.createHorizontalStrut(5));
			integralColorPanel.add(colorRect);
			integralColorPanel.add(Box.createHorizontalStrut(5));
			integralColorPanel.add(new JLabel("Integral function color"));
			integralColorPanel.add(Box.createHorizontalGlue());
			final JButton selectButton = new JButton(SELECT_BUTTON_TEXT);
			// The swatch starts from the stored setting, so it matches the chart before any
			// change.
			colorRect.setBackground(settings.getIntegralColor());
			selectButton.addActionListener(new ActionListener() {

				public void actionPerformed(final ActionEvent event) {
					// A null chooser color leaves both the swatch and the setting untouched.
					if (colorChooser.getSelectionModel().getSelectedColor() != null) {
						colorRect.setBackground(colorChooser.getSelectionModel().getSelectedColor());
						settings.setIntegralColor(colorChooser.getSelectionModel().getSelectedColor());
					}
				}
			});
			integralColorPanel.add(selectButton);
		}
		return integralColorPanel;
	}

	/**
	 * Same row layout as the integral row, bound to the highlight color setting.
	 */
	private JPanel highlightColorPanel() {
		if (highlightColorPanel == null) {
			highlightColorPanel = new JPanel();
			highlightColorPanel.setLayout(new BoxLayout(highlightColorPanel, BoxLayout.X_AXIS));
			final ColorRectangle colorRect = new ColorRectangle();
			colorRect.setBorder(BorderFactory.createLineBorder(Color.black));
			highlightColorPanel.add(Box.createHorizontalStrut(5));
			highlightColorPanel.add(colorRect);
			highlightColorPanel.add(Box.createHorizontalStrut(5));
			highlightColorPanel.add(new JLabel("Highlight color"));
			highlightColorPanel.add(Box.createHorizontalGlue());
			final JButton selectButton = new JButton(SELECT_BUTTON_TEXT);
			colorRect.setBackground(settings.getHighlightColor());
			selectButton.addActionListener(new ActionListener() {

				public void actionPerformed(final ActionEvent event) {
					if (colorChooser.getSelectionModel().getSelectedColor() != null) {
						colorRect.setBackground(colorChooser.getSelectionModel().getSelectedColor());
						settings.setHighlightColor(colorChooser.getSelectionModel().getSelectedColor());
					}
				}
			});
			highlightColorPanel.add(selectButton);
		}
		return highlightColorPanel;
	}

	/**
	 * Same row layout, bound to the selection color setting.
	 */
	private JPanel selectionColorPanel() {
		if (selectionColorPanel == null) {
			selectionColorPanel = new JPanel();
			selectionColorPanel.setLayout(new BoxLayout(selectionColorPanel, BoxLayout.X_AXIS));
			final ColorRectangle colorRect = new ColorRectangle();
			colorRect.setBorder(BorderFactory.createLineBorder(Color.black));
			selectionColorPanel.add(Box.createHorizontalStrut(5));
			selectionColorPanel.add(colorRect);
			selectionColorPanel.add(Box.createHorizontalStrut(5));
			selectionColorPanel.add(new JLabel("Selection color"));
			selectionColorPanel.add(Box.createHorizontalGlue());
			final JButton selectButton = new JButton(SELECT_BUTTON_TEXT);
			colorRect.setBackground(settings.getSelectionColor());
			selectButton.addActionListener(new ActionListener() {

				public void actionPerformed(final ActionEvent event) {
					if (colorChooser.getSelectionModel().getSelectedColor() != null) {
						colorRect.setBackground(colorChooser.getSelectionModel().getSelectedColor());
						settings.setSelectionColor(colorChooser.getSelectionModel().getSelectedColor());
					}
				}
			});
			selectionColorPanel.add(selectButton);
		}
		return selectionColorPanel;
	}

	/**
	 * Same row layout, bound to the reference spectrum color setting.
	 */
	private JPanel referenceColorPanel() {
		if (referenceColorPanel == null) {
			referenceColorPanel = new JPanel();
			referenceColorPanel.setLayout(new BoxLayout(referenceColorPanel, BoxLayout.X_AXIS));
			final ColorRectangle colorRect = new ColorRectangle();
			colorRect.setBorder(BorderFactory.createLineBorder(Color.black));
			referenceColorPanel.add(Box.createHorizontalStrut(5));
			referenceColorPanel.add(colorRect);
			referenceColorPanel.add(Box.createHorizontalStrut(5));
			referenceColorPanel.add(new JLabel("Reference spectrum color"));
			referenceColorPanel.add(Box.createHorizontalGlue());
			final JButton selectButton = new JButton(SELECT_BUTTON_TEXT);
			colorRect.setBackground(settings.getReferenceColor());
			colorRect.setOpaque(true);
			selectButton.addActionListener(new ActionListener() {

				public void actionPerformed(final ActionEvent event) {
					if (colorChooser.getSelectionModel().getSelectedColor() != null) {
						colorRect.setBackground(colorChooser.getSelectionModel().getSelectedColor());
						settings.setReferenceColor(colorChooser.getSelectionModel().getSelectedColor());
					}
				}
			});
			referenceColorPanel.add(selectButton);
		}
		return referenceColorPanel;
	}

	/**
	 * Row labeled for the predicted spectrum; it reads getSpectrumColor and writes through
	 * setSpectrumColor.
	 */
	private JPanel predictedColorPanel() {
		if (predictedColorPanel == null) {
			predictedColorPanel = new JPanel();
			predictedColorPanel.setLayout(new BoxLayout(predictedColorPanel, BoxLayout.X_AXIS));
			final ColorRectangle colorRect = new ColorRectangle();
			colorRect.setBorder(BorderFactory.createLineBorder(Color.black));
			predictedColorPanel.add(Box.createHorizontalStrut(5));
			predictedColorPanel.add(colorRect);
			predictedColorPanel.add(Box.createHorizontalStrut(5));
			predictedColorPanel.add(new JLabel("Predicted spectrum color"));
			predictedColorPanel.add(Box.createHorizontalGlue());
			final JButton selectButton = new JButton(SELECT_BUTTON_TEXT);
			colorRect.setBackground(settings.getSpectrumColor());
			colorRect.setOpaque(true);
			selectButton.addActionListener(new ActionListener() {

				public void actionPerformed(final ActionEvent event) {
					if (colorChooser.getSelectionModel().getSelectedColor() != null) {
						colorRect.setBackground(colorChooser.getSelectionModel().getSelectedColor());
						settings.setSpectrumColor(colorChooser.getSelectionModel().getSelectedColor());
					}
				}
			});
			predictedColorPanel.add(selectButton);
		}
		return predictedColorPanel;
	}

	/**
	 * Fixed-size swatch that shows a color through its background.
	 */
	private class ColorRectangle extends JPanel {

		private static final int HEIGHT = 12;

		public ColorRectangle() {
			// Width is twice HEIGHT, 24 by 12 pixels; copying that size into preferred, minimum
			// and maximum keeps BoxLayout from stretching or shrinking it.
			setSize(2 * HEIGHT, HEIGHT);
			setPreferredSize(getSize());
			setMaximumSize(getSize());
			setMinimumSize(getSize());
			// Opaque so the background color is painted across the whole swatch.
			setOpaque(true);
		}
	}
}
