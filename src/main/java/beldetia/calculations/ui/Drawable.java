package beldetia.calculations.ui;

import java.awt.Image;

/**
 * Something that can give an image of what it shows, for the clipboard and the PDF report.
 */
public interface Drawable {

	/**
	 * Returns an image of the current contents.
	 */
	Image getImage();
}
