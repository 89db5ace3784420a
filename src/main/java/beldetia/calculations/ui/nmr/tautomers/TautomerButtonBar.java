/*
 * Shows one toggle button per tautomer that is marked as needed. Each button gets an HTML tooltip
 * with the tautomer's name, a 400 by 400 picture of its structure and its share of the total
 * weight. setContents filters the list, sums the multipliers of the kept entries into
 * totalMultiplier, lets the ButtonBar superclass build the buttons, then builds each tooltip. The
 * tooltip percentage reads that sum, so it must be computed before createToolTip runs. setEnabled
 * greys the button backgrounds while the bar is disabled.
 */
package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.ui.ButtonBar;
import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JToggleButton;

public class TautomerButtonBar extends ButtonBar {

    /**
     * Sum of the multipliers of the entries currently shown, used as the denominator of every
     * tooltip's weight percentage.
     */
    private double totalMultiplier = 0;
    private final DecimalFormat weightFormat = new DecimalFormat("#,##0.00");

    @Override
    public void setContents(final List contents) {
        if(contents == null || contents.isEmpty()) {
            // A null or empty list hands the bar's existing contents field back to the superclass,
            // so neither totalMultiplier nor the tooltips are rebuilt.
            super.setContents(this.contents);
            return;
        }
        // Only entries marked as needed get buttons. List order is kept, so button i belongs to
        // neededInfos.get(i).
        final List neededInfos = new ArrayList();
        for (final TautomerInfo info : (List<TautomerInfo>) contents) {
            if(info.isNeeded()) {
                neededInfos.add(info);
            }
        }
        // Reset before summing so that a second call does not add to the previous total; for
        // multipliers 0.6 and 0.2 the total is 0.8.
        totalMultiplier = 0;
        for (final TautomerInfo info : (List<TautomerInfo>) neededInfos) {
            totalMultiplier = totalMultiplier + info.getMultiplier();
        }
        super.setContents(neededInfos);
        // Assumes contentButtons holds exactly one button per entry of neededInfos, in the same
        // order.
        for (int i = 0; i < contentButtons.size(); i++) {
            ((JToggleButton) contentButtons.get(i)).setToolTipText(createToolTip((TautomerInfo)neededInfos.get(i)));
        }
    }

    private String createToolTip(final TautomerInfo info) {
        final StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<body>");
        builder.append("<b>Name: </b>");
        builder.append(info.getName());
        builder.append("<br>");
        builder.append("<b>Molecule: </b>");

        // The structure is written as a PNG to a temporary file deleted when the JVM exits, and
        // the HTML refers to it by its file URI; if creating or writing throws IOException, the
        // tooltip keeps the name and weight but has no picture.
        try {
            final File file = File.createTempFile("nmr", "tooltipImage");
            file.deleteOnExit();
            final BufferedImage image = renderTautomer(400, 400, info.getTautomer());
            ImageIO.write(image, "png", file);
            builder.append(createImageTag(file));
        } catch (IOException e) {
        }

        // Share of this entry in the shown set: with multipliers 0.6 and 0.2, the first gets 100 *
        // 0.6 / 0.8, shown as 75.00% by the #,##0.00 pattern.
        final double weight = 100 * info.getMultiplier() / totalMultiplier;
        builder.append("<br><b>Weight: </b>");
        builder.append(weightFormat.format(weight));
        builder.append("%");
        builder.append("</body></html>");
        return builder.toString();
    }

    private String createImageTag(final File imageFile) {
        if(imageFile != null) {
            final String path = imageFile.toURI().toString();
            return "<img alt=\"image\" src=\"" + path + "\">";
        }
        return "";
    }

    private BufferedImage renderTautomer(final int width, final int height, final Molecule molecule) {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        MolPrinter printer = new MolPrinter();
        printer.setBackgroundColor(Color.white);
        printer.setDisplayQuality(1);
        printer.setAtomNumbersVisible(true);
        Dimension bounds = new Dimension(image.getWidth(), image.getHeight());
        printer.setMol(molecule);
        printer.setScale(printer.maxScale(bounds));
        printer.setTransparent(true);
        printer.paint(image.getGraphics(), new Rectangle(bounds));
        return image;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        if(contentButtons != null) {
            for (final JToggleButton button : (List<JToggleButton>)contentButtons) {
                // Every button the superclass created turns white when the bar is enabled and
                // light grey when it is disabled.
                button.setBackground(enabled?Color.white:Color.LIGHT_GRAY);
            }
        }
    }
}
