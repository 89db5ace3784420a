/*
 * Checks the JCAMP-DX round trip: NMRExporter writes a spectrum built in code and NMRImporter
 * reads it back as a MeasuredNMRSpectrum. The spectrum must carry shifts, multiplets, a domain and
 * a name before it is exported. Peaks are then read from the peak table, or found as local maxima
 * in the points when that table is cut away. A second test feeds a hand-written file that holds
 * compressed and plain ordinates together, and then text that is no spectrum.
 */
package beldetia.calculations.nmr.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.Shift;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import java.io.IOException;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class NMRImporterTest {

    @Test
    void exportThenImportGivesBackThePeaks() throws Exception {
        NMRSpectrum spectrum = new NMRSpectrum(MolImporter.importMol("CCO"), NMRSpectrum.Nucleus.C13);
        spectrum.setUnit(NMRSpectrum.Unit.ppm);
        spectrum.setFrequency(100);
        spectrum.setHalfWidth(0.02);
        spectrum.setNumberOfNMRActiveNuclei(2);
        spectrum.setShifts(new Shift[]{new Shift(0, 18.0), new Shift(1, 58.0)});
        Multiplet[] multiplets = new Multiplet[2];
        // Each multiplet holds one atom and takes the shift that atom has in the spectrum, with
        // the spectrum's half-width.
        for (int i = 0; i < 2; i++) {
            multiplets[i] = new Multiplet(false);
            multiplets[i].addAtom(i);
            multiplets[i].setShift(spectrum.getShifts()[i].getShift());
            multiplets[i].setHalfWidth(0.02);
            multiplets[i].generateMultiplet();
        }
        spectrum.setMultiplets(multiplets);
        spectrum.setDomainMin(0);
        spectrum.setDomainMax(70);
        spectrum.computeFunctionScale();
        spectrum.setName("ethanol");

        String jcamp = NMRExporter.exportToJcampDX(spectrum);
        // The one-argument import takes the peak places from the exported peak table, so they
        // match the shifts exactly.
        MeasuredNMRSpectrum read = NMRImporter.importFromJcampDX(new StringReader(jcamp));
        assertEquals("ethanol", read.getTitle());
        assertEquals(NMRSpectrum.Nucleus.C13, read.getNucleus());
        assertEquals(NMRSpectrum.Unit.ppm, read.getUnit());
        assertEquals(100, read.getFrequency(), 0);
        assertArrayEquals(new double[]{18.0, 58.0}, read.getLocalMaximumPlaces(), 1e-9);
        // The peak height read back equals the spectrum's own value at 58 ppm.
        assertEquals(spectrum.getValueAt(58.0), read.getLocalMaximumValues()[1], 1e-6);
        assertEquals(70, read.getDomainMax(), 0);

        // Without the peak table the maxima are found in the compressed points.
        String noPeaks = jcamp.substring(0, jcamp.indexOf("##PEAK TABLE")) + "##END=\n";
        // The second argument is the distance used to pick local maxima; the maxima come from
        // sampled points, so they fall within 0.005 of the true shifts.
        read = NMRImporter.importFromJcampDX(new StringReader(noPeaks), 100);
        assertArrayEquals(new double[]{18.0, 58.0}, read.getLocalMaximumPlaces(), 0.005);
        double[] y = read.getYValues();
        int mid = y.length / 2;
        // Checks the middle point against the function itself, with a tolerance scaled to the
        // spectrum's range maximum.
        assertEquals(spectrum.getValueAt(read.getXValues()[mid]), y[mid], spectrum.getRangeMax() * 1e-6);

        Molecule mol = NMRExporter.exportToMol(spectrum);
        // exportToMol stores each shift as a "13C" string property on its atom.
        assertEquals("58.0", mol.getAtom(1).getProperty("13C"));
    }

    @Test
    void readsCompressedAndPlainOrdinates() throws IOException {
        String jcamp = "##TITLE=\n##JCAMP-DX=4.24\n##.OBSERVE FREQUENCY=400.13\n##.OBSERVE NUCLEUS=^1H\n"
                + "##XUNITS=HZ\n##YFACTOR=0.5\n##FIRSTX=4000\n##LASTX=0\n##NPOINTS=11\n"
                + "##XYDATA=(X++(Y..Y))   $$ difdup, then plain\n"
                + "4000@A0J0Uj1%\n"
                + "1600 B9K\n"
                + "1200 31 -3+7 7\n"
                + "##END=\n";
        // The file has 11 points from 4000 down to 0 Hz (steps of 400), and every ordinate is
        // multiplied by YFACTOR 0.5.
        MeasuredNMRSpectrum read = NMRImporter.importFromJcampDX(new StringReader(jcamp), 1);
        // An empty TITLE is read as null.
        assertNull(read.getTitle());
        assertEquals(NMRSpectrum.Nucleus.H1, read.getNucleus());
        assertEquals(NMRSpectrum.Unit.Hz, read.getUnit());
        // The values come back in ascending x order: the plain line at 1200 gives 31, -3, 7, 7
        // ("-3+7" splits at the sign), halved to 15.5, -1.5, 3.5, 3.5 for x = 1200, 800, 400, 0,
        // which are the first four values reversed.
        assertArrayEquals(new double[]{3.5, 3.5, -1.5, 15.5, 14.5, 14.5, 20, 15, 10, 5, 0}, read.getYValues(), 0);
        // Index 7 is 0 + 7 × 400 = 2800 in ascending order.
        assertEquals(2800, read.getXValues()[7], 1e-9);
        // With distance 1 both maxima stay: 15.5 at index 3 (1200 Hz) and 20 at index 6 (2400 Hz).
        assertArrayEquals(new double[]{1200, 2400}, read.getLocalMaximumPlaces(), 1e-9);
        assertArrayEquals(new double[]{15.5, 20}, read.getLocalMaximumValues(), 0);
        // A wider distance keeps only the highest of the two.
        assertArrayEquals(new double[]{2400}, NMRImporter.importFromJcampDX(new StringReader(jcamp), 3).getLocalMaximumPlaces(), 1e-9);

        // Text without JCAMP labels fails with an IOException.
        assertThrows(IOException.class, () -> NMRImporter.importFromJcampDX(new StringReader("not a spectrum")));
    }
}
