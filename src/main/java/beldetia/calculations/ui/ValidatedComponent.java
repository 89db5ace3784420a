package beldetia.calculations.ui;

import javax.swing.JPanel;

/**
 * Content of a {@link ValidatedInputDialog}. It fires "valid" when its validity may have changed,
 * and the dialog then asks isValidContent whether it may be confirmed.
 */
public abstract class ValidatedComponent extends JPanel {

	/**
	 * Tells whether the content may be confirmed.
	 */
	public abstract boolean isValidContent();
}
