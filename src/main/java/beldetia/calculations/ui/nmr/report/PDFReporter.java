package beldetia.calculations.ui.nmr.report;

import beldetia.calculations.nmr.MultiNMRSpectrum;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.nmr.result.NMRAtomInfo;
import beldetia.calculations.ui.nmr.result.NMRCouplingInfo;
import beldetia.calculations.ui.nmr.result.NMRMultipletInfo;
import beldetia.calculations.ui.nmr.spectrum.NMRDataSource;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.painters.ChartPainter;
import beldetia.chart.gui.painters.DefaultChartPainter;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;
import beldetia.marvin.MolPrinter;
import beldetia.marvin.util.Environment;
import beldetia.marvin.version.VersionInfo;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Generates a pdf report of the spectrum. The class present 2 way to do it: <ol>
 * <li> For each graph constructs a own chart and renders it the first time it
 * is needed
 * <li> For each graph a constructor may receive a parameter being the graph
 * image
 * </ol>
 */
public class PDFReporter {

    /**
     * The title mentioned in the pdf.
     */
    private static final String TITLE = "NMR Prediction report";
    /**
     * An image of the molecule; the molecule is drawn if <code>structureDrawable == null</code>
     */
    private Drawable structureDrawable;
    /**
     * The main spectrum image; rendered from the main chart if <code>mainDrawable == null</code>
     */
    private Drawable mainDrawable;
    /**
     * The overview spectrum image; rendered from the overview chart if <code>overviewDrawable == null</code>
     */
    private Drawable overviewDrawable;
    /**
     * The spectrum for which the report is generated
     */
    private final NMRSpectrum spectrum;
    /**
     * The report document object
     */
    private Document document;
    /**
     * The writer of the report document
     */
    private PdfWriter writer;
    /**
     * The path of BeldeTia header logo
     */
    private static final String LOGO_PATH = "/beldetia/icons/marvin/calculations/nmr/beldetia_logo.png";
    /**
     * The font used in document headings, like "Atom list"
     */
    private static final Font HEADING_FONT = new Font(Font.HELVETICA, 12, Font.NORMAL);
    /**
     * The length between two consecutive elements
     */
    private static final int GAP = 4;
    /**
     * This field holds the distance from the document bottom where the footer
     * will be placed
     */
    private static final int FOOTER_OFFSET = 20;
    /**
     * The logo image object constructed only once linked by all pages
     * when added to document
     */
    private Image logo;
    /**
     * The size of the pages in the document
     */
    private final Rectangle pageSize;
    /**
     * The number of pages in the report
     */
    private int pageCount = 0;
    /**
     * The chart constructed for main spectrum
     */
    private Chart mainChart;
    /**
     * The chart constructed for overview spectrum
     */
    private Chart overviewChart;

    /**
     * Construct a report for the spectrum with the colors specified. Only these
     * colors will be used to render the charts
     *
     * @param spectrum the related spectrum
     * @param pageSize the page size of generated report pages
     * @param curveColor the curve color of main and overview charts
     * @param integralColor the color of integral graph (displayed in main
     * chart)
     */
    public PDFReporter(MultiNMRSpectrum spectrum, Rectangle pageSize, Color curveColor, Color integralColor) {
        // A missing or unreadable logo resource is only printed; construction goes on with logo
        // left null.
        this.pageSize = pageSize;
        try {
            logo = ImageIO.read(Environment.getResourceAsStream(PDFReporter.class, LOGO_PATH, true));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.spectrum = spectrum;
        // One data source feeds the curve entry of both charts, so the overview and the main chart
        // plot the same curve.
        NMRDataSource src = new NMRDataSource(spectrum);
        overviewChart = new Chart();
        overviewChart.add(new ChartEntry(src, true, curveColor));
        // The main chart adds three entries: the curve, the atom index chart in fixed red, and the
        // integral curve in integralColor. All drawables stay null, so every image is rendered
        // from these charts or from the molecule.
        mainChart = new Chart();
        mainChart.setAxisXName(axisLabel(spectrum.getUnit().toString()));
        mainChart.add(new ChartEntry(src, true, curveColor));
        mainChart.add(new ChartEntry(SpectrumUtility.createAtomIndexChart(spectrum, 0, true), false, Color.red));
        mainChart.add(new ChartEntry(SpectrumUtility.createIntegralDatasource(src), false, integralColor));
    }

    /**
     * Builds an HTML axis label with an italic delta; a unit of "ppm" gives "<html><i>δ</i> /
     * ppm</html>".
     */
    private String axisLabel(String unit) {
        return "<html><i>\u03B4</i> / " + unit + "</html>";
    }

    /**
     * Construct a report for the spectrum using the given images.
     *
     * @param structureDrawable the molecule image is obtained from here
     * @param overviewDrawable the overview image is obtained from here
     * @param mainDrawable the main image is obtained from here
     * @param spectrum the related spectrum
     * @param pageSize the page sie of generated report pages
     */
    public PDFReporter(Drawable structureDrawable, Drawable overviewDrawable, Drawable mainDrawable, NMRSpectrum spectrum,
            Rectangle pageSize) {
        // This constructor builds no charts. overviewDrawable and mainDrawable must therefore be
        // non-null, because nothing exists to render them from. A null structureDrawable still
        // works, since the molecule is drawn from the spectrum.
        this.pageSize = pageSize;
        try {
            this.logo = ImageIO.read(PDFReporter.class.getResource(LOGO_PATH));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.spectrum = spectrum;
        this.structureDrawable = structureDrawable;
        this.mainDrawable = mainDrawable;
        this.overviewDrawable = overviewDrawable;
    }

    /**
     * Call this method after the object is constructed and initialized. The
     * report is generated later on the Event dispatch thread, so the calling
     * thread does not wait for it.
     *
     * @param path the file path where report is stored
     * @param openAfterSave whether the generated is automatically opened
     * @throws java.io.IOException
     */
    public void report(final String path, final boolean openAfterSave) throws IOException {
        // The work below runs later on the event dispatch thread, so report returns at once.
        // DocumentException and IOException raised inside never reach the caller: they are shown
        // in a message, and the file is not opened.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // generate it in memory, because pdf only should be modified when generation is done
                try {
                    // The target file is opened only after the in-memory document is closed, so an
                    // error during layout never touches the file at path.
                    ByteArrayOutputStream memory = new ByteArrayOutputStream();
                    DataOutputStream pdfWriteStream = new DataOutputStream(memory);

                    document = new Document();
                    document.setPageSize(pageSize);
                    // The top margin grows by 10 pt to make room for the header drawn above
                    // document.top(): the logo is 24 pt high at top+8, and the text lines sit at
                    // top+8 and top+24.
                    document.setMargins(document.leftMargin(), document.rightMargin(), document.topMargin() + 10,
                            document.bottomMargin());
                    writer = PdfWriter.getInstance(document, pdfWriteStream);
                    // Strict image sequence keeps images in the order they were added instead of
                    // letting iText move a large image after later text.
                    writer.setStrictImageSequence(true);
                    writer.setViewerPreferences(PdfWriter.PageModeUseThumbs);
                    document.addAuthor("BeldeTia NMR Predictor");
                    document.addCreationDate();
                    document.addTitle(TITLE);
                    // The page event is registered before open so that every page, including the
                    // first, gets its header and rules when it ends.
                    writer.setPageEvent(new ReportEvent());
                    writer.open();
                    document.open();
                    if (spectrum != null) {
                        float contentWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
                        // set the height < page height
                        document.add(structureParagraph(0.6f * contentWidth));
                        document.add(spectrumParagraph(contentWidth));
                        document.add(shiftListParagraph());
                        document.add(atomListParagraph());
                        // Coupling constants are reported only for proton spectra that need
                        // coupling.
                        if (spectrum.isCouplingNeeded() && spectrum.getNucleusType() == NMRSpectrum.Nucleus.H1) {
                            document.add(couplingParagraph());
                        }
                    }
                    // Read while the writer is still open; stamping later prints "Page i of n"
                    // from this count.
                    pageCount = writer.getPageNumber();
                    document.close();
                    writer.close();
                    // the document is in memory now; stamp the page numbers while writing it to the file
                    try (FileOutputStream stream = new FileOutputStream(path)) {
                        stampPageNumbers(path, memory, stream);
                    }

                } catch (DocumentException | IOException ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(null, "The selected file could not be exported!", "Export error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (openAfterSave) {
                    try {
                        // open it afterwards
                        Desktop.getDesktop().open(new File(path));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Reads the finished PDF back from memory and overlays a centered page label on each
            // page. The x position is half the text width plus the left margin; the y position is
            // 20 pt below the bottom margin line.
            private void stampPageNumbers(String path, ByteArrayOutputStream memory, FileOutputStream stream) throws IOException, DocumentException {

                PdfReader reader = new PdfReader(memory.toByteArray());

                // page numbers cannot be shown on fly so they are stamped afterwards; the document
                // takes the report's page size, which gives the label's place
                document = new Document(pageSize);
                writer = PdfWriter.getInstance(document, stream);
                document.open();
                PdfStamper stamper = new PdfStamper(reader, stream);

                // Stamper pages are 1-based, so the loop runs from 1 to pageCount inclusive.
                for (int i = 1; i <= pageCount; i++) {
                    ColumnText.showTextAligned(stamper.getOverContent(i), Element.ALIGN_CENTER,
                            pageLabel(i), (document.right() - document.left()) / 2f + document.leftMargin(),
                            document.bottom() - FOOTER_OFFSET, 0);
                }
                // Closing the stamper writes the stamped PDF to the stream.
                stamper.close();
            }
        });
    }

    /**
     * Each list section is a left-aligned heading followed by a table copied from a Swing table
     * filled from the spectrum's multiplets.
     */
    private Paragraph shiftListParagraph() {
        Paragraph paragraph = new Paragraph();
        NMRMultipletInfo info = new NMRMultipletInfo();
        info.setSpectrum(spectrum, spectrum.getMultiplets());
        Paragraph head = new Paragraph("Shift list", HEADING_FONT);
        head.setAlignment(Element.ALIGN_LEFT);
        paragraph.add(head);
        paragraph.add(createTable(info));
        return paragraph;

    }

    private Paragraph couplingParagraph() {
        Paragraph paragraph = new Paragraph();
        NMRCouplingInfo info = new NMRCouplingInfo();
        info.setSpectrum(spectrum, spectrum.getMultiplets());
        Paragraph head = new Paragraph("Coupling constants", HEADING_FONT);
        head.setAlignment(Element.ALIGN_LEFT);
        paragraph.add(head);
        paragraph.add(createTable(info));
        return paragraph;
    }

    private Paragraph atomListParagraph() {
        Paragraph paragraph = new Paragraph();
        NMRAtomInfo info = new NMRAtomInfo();
        info.setSpectrum(spectrum, spectrum.getMultiplets());
        Paragraph head = new Paragraph("Atom list", HEADING_FONT);
        head.setAlignment(Element.ALIGN_LEFT);
        paragraph.add(head);
        paragraph.add(createTable(info));
        return paragraph;
    }

    /**
     * Copies a Swing table model into a PDF table. It has one gray header row, repeated on every
     * page the table spans, then each cell's toString. An empty model gives a header-only table.
     */
    private PdfPTable createTable(JTable table) {
        TableModel model = table.getModel();
        PdfPTable pdfTable = new PdfPTable(model.getColumnCount());
        pdfTable.setHeaderRows(1);
        for (int col = 0; col < model.getColumnCount(); ++col) {
            PdfPCell cell = new PdfPCell(new Paragraph(model.getColumnName(col)));
            cell.setGrayFill(0.7f);
            pdfTable.addCell(cell);
        }
        for (int row = 0; row < model.getRowCount(); ++row) {
            for (int col = 0; col < model.getColumnCount(); ++col) {
                pdfTable.addCell(model.getValueAt(row, col).toString());
            }
        }
        return pdfTable;
    }

    /**
     * Uses the given structure drawable when present; otherwise it draws the molecule at 1200x900
     * px and scales it into contentWidth.
     */
    private Paragraph structureParagraph(float contentWidth) {
        Paragraph paragraph = new Paragraph();
        Paragraph head = new Paragraph("Compound structure", HEADING_FONT);
        com.lowagie.text.Image image = null;
        if (structureDrawable == null) {
            image = imageToPdfImage(renderMolecule(), contentWidth);
        } else {
            image = drawableToImage(structureDrawable, contentWidth);
        }
        image.setAlignment(Element.ALIGN_CENTER);
        // assume head is horizontally fitting in contentWidth
        paragraph.add(head);
        paragraph.add(image);
        return paragraph;
    }

    private com.lowagie.text.Image drawableToImage(Drawable drawable, float contentWidth) {
        return imageToPdfImage(drawable.getImage(), contentWidth);
    }

    /**
     * scaleToFit with equal width and height keeps the aspect ratio inside a square. At 523 pt, a
     * 1200x900 image becomes 523x392.25 pt, and the 1200x120 overview becomes 523x52.3 pt. On a
     * conversion error the exception is printed and null is returned.
     */
    private com.lowagie.text.Image imageToPdfImage(Image image, float contentWidth) {
        com.lowagie.text.Image pdfImage = null;
        try {
            pdfImage = com.lowagie.text.Image.getInstance(image, null);
            pdfImage.scaleToFit(contentWidth, contentWidth);
            pdfImage.setBorder(Rectangle.BOX);
            pdfImage.setBorderWidth(BORDER_WIDTH);
            pdfImage.setBorderColor(Color.black);
        } catch (BadElementException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return pdfImage;
    }

    /**
     * Draws two 1 pt black rules per page. The top one is GAP (4 pt) above the top margin, below
     * the header text at top+8. The bottom one lies on the bottom margin, above the page label
     * stamped later.
     */
    private void drawRules() {
        PdfContentByte cb = writer.getDirectContent();
        // draw header rules graphically right after the margin
        cb.setLineWidth(1);
        cb.setGrayStroke(0f);
        cb.moveTo(document.left(), document.top() + GAP);
        cb.lineTo(document.right(), document.top() + GAP);
        cb.stroke();

        cb.moveTo(document.left(), document.bottom());
        cb.lineTo(document.right(), document.bottom());
        cb.stroke();


    }

    /**
     * pageCount must be set before stamping; page 2 of a 3-page report reads "Page 2 of 3".
     */
    private Phrase pageLabel(int pageNo) {
        return new Phrase("Page " + pageNo + " of " + pageCount);
    }

    /**
     * The logo is scaled to 26x24 pt at top+8 on the left. Two text lines beside it start at
     * left+30 (logo width 26 plus a 4 pt gap), at heights top+24 and top+8. The nucleus and
     * frequency lines are right-aligned at the same two heights.
     */
    private void drawHeader(PdfContentByte cb) {
        try {
            cb.addImage(com.lowagie.text.Image.getInstance(logo, null), 26, 0, 0, 24, document.left(), document.top() + 8);
            ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase("BeldeTia NMR Predictor" + " - Version "
                    + VersionInfo.MARVIN_VERSION), document.left() + 26 + 4, document.top() + 16 + 8, 0);
            // The date is taken each time a page ends, so each page carries its own timestamp.
            ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase("Date: " + new Date().toString()),
                    document.left() + 26 + 4, document.top() + 8, 0);
            Paragraph nucleusParagraph = new Paragraph("Spectrum type: ", HEADING_FONT);
            nucleusParagraph.add(nucleusPhrase(spectrum.getNucleusType()));

            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, nucleusParagraph,
                    document.right(), document.top() + 16 + 8, 0);
            ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                    new Phrase("Measurement frequency: " + spectrum.getFrequency() + " MHz", HEADING_FONT),
                    document.right(), document.top() + 8, 0);
        } catch (BadElementException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (DocumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overview first, then main. Images rendered here are stored in the drawable fields, so later
     * reports from this object reuse them instead of rendering again.
     */
    private Paragraph spectrumParagraph(float contentWidth) {
        Paragraph paragraph = new Paragraph();
        paragraph.add(new Paragraph("Spectrum", HEADING_FONT));
        if (overviewDrawable == null) {
            renderOverviewChart((int) contentWidth);
        }
        com.lowagie.text.Image overviewImage = drawableToImage(overviewDrawable, contentWidth);
        overviewImage.setAlignment(Element.ALIGN_CENTER);
        paragraph.add(overviewImage);
        if (mainDrawable == null) {
            renderMainChart((int) contentWidth);
        }
        com.lowagie.text.Image mainImage = drawableToImage(mainDrawable, contentWidth);
        mainImage.setAlignment(Element.ALIGN_CENTER);
        paragraph.add(mainImage);
        return paragraph;
    }

    /**
     * Writes the mass number as a superscript, an 8 pt chunk raised 6 pt before the element
     * letter, for example "13" then "C". Any other nucleus prints its enum name as it stands.
     */
    private Phrase nucleusPhrase(NMRSpectrum.Nucleus nucleusType) {
        Phrase nucleusPhrase = new Phrase();
        float rise = 6f;
        // a raised text is tried to put above the element name letter
        switch (nucleusType) {
            case C13:
                Chunk c = new Chunk("13");
                c.setTextRise(rise);
                c.getFont().setSize(8);
                nucleusPhrase.add(c);
                nucleusPhrase.add(new Chunk("C"));
                break;
            case H1:
                Chunk h = new Chunk("1");
                h.setTextRise(rise);
                h.getFont().setSize(8);
                nucleusPhrase.add(h);
                nucleusPhrase.add(new Chunk("H"));
                break;
            default:
                nucleusPhrase.add(new Chunk(nucleusType.name()));
                break;
        }
        return nucleusPhrase;
    }
    private static final float BORDER_WIDTH = 0.75f;
    /**
     * Charts and the molecule are rendered 1200 px wide and then scaled down into the page. Main
     * chart and molecule are 1200x900 (3/4 of the width); the overview is 1200x120 (SCALE_FACTOR
     * 0.1).
     */
    private static final int IMAGE_WIDTH = 1200;
    private static final double SCALE_FACTOR = 0.1;

    /**
     * Render the main spectrum
     */
    private void renderMainChart(final int contentWidth) {
        final BufferedImage mainImage = new BufferedImage(IMAGE_WIDTH, IMAGE_WIDTH * 3 / 4,
                BufferedImage.TYPE_INT_RGB);
        RenderOptions options = new RenderOptions(mainChart.getRange(), mainChart.getDomain());
        options.setVerticalPixels(new Interval(0, IMAGE_WIDTH * 3 / 4));
        options.setHorizontalPixels(new Interval(0, IMAGE_WIDTH));
        options.setHorizontalGridlineVisible(true);
        options.setVerticalGridlineVisible(true);
        options.setVerticalScalingVisible(true);
        options.setHorizontalScalingVisible(true);
        options.setGridlineColor(new Color(220, 220, 220));
        Transformer translator = new Transformer(options);
        // The domain is reversed here and in renderOverviewChart, so both images run the x axis in
        // the same direction.
        translator.setReverseDomain(true);
        ChartRenderer cr = new ChartRenderer(translator);
        ChartPainter painter = new DefaultChartPainter();
        painter.paintChart(mainImage.getGraphics(), options, mainChart, cr, translator);
        mainDrawable = new Drawable() {

            @Override
            public Image getImage() {
                return mainImage;
            }
        };
    }

    /**
     * Render the overview spectrum
     */
    private void renderOverviewChart(final int contentWidth) {
        final BufferedImage overviewImage = new BufferedImage(IMAGE_WIDTH, (int) (IMAGE_WIDTH * SCALE_FACTOR),
                BufferedImage.TYPE_INT_ARGB);
        RenderOptions options = new RenderOptions(overviewChart.getRange(), overviewChart.getDomain());
        options.setVerticalPixels(new Interval(0, (int) (IMAGE_WIDTH * SCALE_FACTOR)));
        options.setHorizontalPixels(new Interval(0, IMAGE_WIDTH));
        // The overview is a thin strip with no gridlines or scales, only the curve.
        options.setHorizontalGridlineVisible(false);
        options.setVerticalGridlineVisible(false);
        options.setVerticalScalingVisible(false);
        options.setHorizontalScalingVisible(false);
        options.setGridlineColor(new Color(220, 220, 220));
        Transformer translator = new Transformer(options);
        translator.setReverseDomain(true);
        ChartRenderer cr = new ChartRenderer(translator);
        ChartPainter painter = new DefaultChartPainter();
        painter.paintChart(overviewImage.getGraphics(), options, overviewChart, cr, translator);
        overviewDrawable = new Drawable() {

            @Override
            public Image getImage() {
                return overviewImage;
            }
        };
    }

    /**
     * Create molecule structure image. The molecule to draw can be obtained
     * from spectrum
     */
    private Image renderMolecule() {
        BufferedImage molImage = new BufferedImage(IMAGE_WIDTH, IMAGE_WIDTH * 3 / 4, BufferedImage.TYPE_INT_ARGB_PRE);
        MolPrinter mp = new MolPrinter();
        mp.setBackgroundColor(Color.white);
        mp.setDisplayQuality(1);
        mp.setAtomNumbersVisible(true);
        Dimension dimension = new Dimension(molImage.getWidth(), molImage.getHeight());
        mp.setMol(spectrum.getMolecule());
        // maxScale fits the molecule into the whole 1200x900 box; atom numbers are drawn on it.
        mp.setScale(mp.maxScale(dimension));
        mp.setTransparent(true);
        mp.paint(molImage.getGraphics(), new java.awt.Rectangle(dimension));
        return molImage;
    }

    private class ReportEvent implements PdfPageEvent {

        public void onOpenDocument(PdfWriter writer, Document document) {
        }

        public void onStartPage(PdfWriter writer, Document document) {
        }

        /**
         * Uses the reporter's writer field, which is the writer firing this event during
         * generation. The stamping writer has no page event, so headers are never drawn twice.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            drawHeader(PDFReporter.this.writer.getDirectContent());
            drawRules();
        }

        public void onCloseDocument(PdfWriter writer, Document document) {
        }

        public void onParagraph(PdfWriter writer, Document document, float paragraphPosition) {
        }

        public void onParagraphEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {
        }

        public void onChapterEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        public void onSection(PdfWriter writer, Document document, float paragraphPosition, int depth, Paragraph title) {
        }

        public void onSectionEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {
        }
    }
}
