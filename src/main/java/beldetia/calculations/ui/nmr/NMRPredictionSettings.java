/*
 * Holds the NMR prediction options as text entries in a java.util.Properties table. The table is
 * read from a classpath defaults resource, overlaid by a per-user dot file, and written back to
 * that file by save. Typed getters parse the entry on each call. Setters store it as text, then
 * fire a PropertyChangeEvent named after the entry's key through one shared PropertyChangeSupport.
 * The nucleus is kept in a field rather than in the table, so it is never saved or loaded. The two
 * applySettings overloads copy the display options into an NMRSpectrum and the nucleus into an
 * NMRCalculator.Builder.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.result.NMRChartComponent;
import beldetia.chart.dataset.DataSet;
import beldetia.util.DotfileUtil;

import java.awt.Color;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class NMRPredictionSettings {
	

    /**
     * Each key is both the entry name in the stored table and the property name carried by change
     * events, so renaming one affects existing settings files and listeners that filter on it.
     */
    public static final String PROPERTY_KEY_COUPLING           = "coupling";
	public static final String PROPERTY_KEY_FREQUENCY          = "frequency";
	public static final String PROPERTY_KEY_IMPLICIT_H_MODE    = "implicitHmode";
	public static final String PROPERTY_KEY_DISPLAY_INTEGRAL_1H = "integral1H";
	public static final String PROPERTY_KEY_DISPLAY_INTEGRAL_13C = "integral13C";
	public static final String PROPERTY_KEY_INDIVIDUAL_MULTIPLET = "multipletSelection";
	public static final String PROPERTY_KEY_ZOOM_FOLLOWS       = "following";
	public static final String PROPERTY_KEY_UNIT               = "measurementUnit";
    public static final String PROPERTY_KEY_RENDER_MODE        = "renderMode";
    public static final String PROPERTY_KEY_INFO_TYPE          = "infoType";
    public static final String PROPERTY_KEY_REFERENCE_INFO_TYPE = "referenceInfoType";
    public static final String PROPERTY_KEY_DISPLAY_LEGEND     = "legendDisplay";
    public static final String PROPERTY_KEY_TEXT_ORIENTATION   = "verticalText";
    public static final String PROPERTY_KEY_DISPLAY_DIFFERENCE = "displayDifference";
    /**
     * Used only as the event name for nucleus changes; no entry with this key is ever written to
     * the table.
     */
    public static final String PROPERTY_KEY_NUCLEUS            = "nucleus";
	
	public static final String PROPERTY_KEY_SELECTION_COLOR    = "selectionColor";
	public static final String PROPERTY_KEY_HIGHLIGHT_COLOR    = "highlightColor";
	public static final String PROPERTY_KEY_SPECTRUM_COLOR     = "spectrumColor";
    public static final String PROPERTY_KEY_REFERENCE_COLOR    = "referenceColor";
	public static final String PROPERTY_KEY_INTEGRAL_COLOR     = "integralColor";
	

	/**
	 * Per-user settings file: save writes it, and load reads it only when it exists.
	 */
	private static final File SETTINGS_FILE = 
		DotfileUtil.getDotFile("/calculations/nmr/nmr.properties");
	
	
	/**
	 * The leading slash makes getResourceAsStream resolve this from the classpath root, not from
	 * NMRPrediction's package.
	 */
	private static final String DEFAULT_SETTINGS_PATH = "/beldetia/calculations/ui/nmr/nmr.properties";

    
	/**
	 * Replaced wholesale by load and restoreDefaultSettings; every getter reads whichever table is
	 * current.
	 */
	private Properties properties;

	
	
	/**
	 * Listeners registered here receive each setter's event, with the changed key as the property
	 * name.
	 */
	private final PropertyChangeSupport changeSupport =
		new PropertyChangeSupport(this);
	
	
	/**
	 * Kept only in memory; NMRCalculatorDisplay sets it before each calculation.
	 */
	private NMRSpectrum.Nucleus nucleus;

	
	public NMRPredictionSettings() {
		properties = new Properties();
		// The empty table created above is replaced by load straight away.
		load();
	}
	
	
	/**
	 * Final, so a subclass cannot change what the constructor calls. Defaults load first and the
	 * user file second, so a key in the user file overrides the same default while keys present
	 * only in the defaults keep their values.
	 */
	public final void load() {
		try {
			properties = new Properties();
			properties.load(
				NMRPrediction.class.getResourceAsStream(DEFAULT_SETTINGS_PATH)
			);
			
			if (SETTINGS_FILE.exists()) {
				properties.load(
					new FileInputStream(SETTINGS_FILE)
				);
			}
		}
		catch (IOException e) {
			// On an I/O error the table keeps whatever was read before the failure, and the error
			// is only printed.
			e.printStackTrace();			
		}
	}

	
	/**
	 * Creates the dot directory when it is missing, then writes the whole table, default entries
	 * included, under the given comment header.
	 */
	public final void save() {
		try {
			File dotdir = DotfileUtil.getDotFile("/calculations/nmr");
			
			if (!dotdir.exists()) {
				dotdir.mkdirs();
			}

			properties.store(new FileOutputStream(SETTINGS_FILE), "NMR Prediction properties");
		}
		catch (IOException e) {
			e.printStackTrace();			
		}
	}
	
	
	/**
	 * Resets only the in-memory table; the user file keeps its old contents until save is called.
	 */
	public void restoreDefaultSettings() {
		try {
			properties = new Properties();
			properties.load(
			        NMRPrediction.class.getResourceAsStream(DEFAULT_SETTINGS_PATH)
			);
			// A null property name tells listeners that an unspecified set of properties changed.
			// Because the old value is null and the new one is not, the event is always delivered.
			changeSupport.firePropertyChange(null, null, this);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public PropertyChangeSupport getPropertyChangeSupport() {
		return changeSupport;
	}
	
	
	
	/**
	 * A missing key, or any text other than "true" in any letter case, reads as false.
	 */
	public boolean isCouplingNeeded() {
		return properties.getProperty(PROPERTY_KEY_COUPLING) == null ? false : Boolean.parseBoolean(properties.getProperty(PROPERTY_KEY_COUPLING));
	}
	
	public void setCouplingNeeded(final boolean isNeeded) {
		final boolean prevValue = isCouplingNeeded();
		properties.setProperty(PROPERTY_KEY_COUPLING, String.valueOf(isNeeded));
		// PropertyChangeSupport skips the event when the old and new values are equal, so setting
		// the same value again notifies no one.
		changeSupport.firePropertyChange(PROPERTY_KEY_COUPLING, prevValue, isNeeded);
	}

	
	/**
	 * A missing key reads as 0; a non-numeric entry makes parseDouble throw NumberFormatException.
	 */
	public double getFrequency() {
		return properties.getProperty(PROPERTY_KEY_FREQUENCY) == null ? 0 : Double.parseDouble(
            properties.getProperty(PROPERTY_KEY_FREQUENCY));
	}

	public void setFrequency(final double frequency) {
		final double prevValue = getFrequency();
		properties.setProperty(PROPERTY_KEY_FREQUENCY, String.valueOf(frequency));
		// Both doubles are boxed and compared with equals, so 400.0 replacing 400.0 fires no
		// event.
		changeSupport.firePropertyChange(PROPERTY_KEY_FREQUENCY, prevValue, frequency);
	}

	public boolean isImplicitHMode() {
		return properties.getProperty(PROPERTY_KEY_IMPLICIT_H_MODE) == null ? false : Boolean.parseBoolean(properties.getProperty(PROPERTY_KEY_IMPLICIT_H_MODE));
	}

	public void setImplicitHMode(final boolean implicitHMode) {
		final boolean prevValue = isImplicitHMode();
		properties.setProperty(PROPERTY_KEY_IMPLICIT_H_MODE, String.valueOf(implicitHMode));
		changeSupport.firePropertyChange(PROPERTY_KEY_IMPLICIT_H_MODE, prevValue, implicitHMode);
	}

	/**
	 * A missing key gives null; otherwise the stored text must match an NMRSpectrum.Unit constant
	 * name exactly, or valueOf throws IllegalArgumentException.
	 */
	public NMRSpectrum.Unit getUnit() {
		return properties.getProperty(PROPERTY_KEY_UNIT) == null ? null : NMRSpectrum.Unit.valueOf(properties.getProperty(PROPERTY_KEY_UNIT));
	}

	public void setUnit(NMRSpectrum.Unit unit) {
		final NMRSpectrum.Unit prevUnit = getUnit();
		// Stored as String.valueOf(unit), so getUnit can parse it back only if that text is the
		// constant's name.
		properties.setProperty(PROPERTY_KEY_UNIT, String.valueOf(unit));
		changeSupport.firePropertyChange(PROPERTY_KEY_UNIT, prevUnit, unit);
	}

	public NMRSpectrum.Nucleus getNucleus() {
		return nucleus;
	}

	/**
	 * Fires under the nucleus key even though the value is kept only in this field.
	 */
	public void setNucleus(NMRSpectrum.Nucleus nucleus) {
		final NMRSpectrum.Nucleus prevNucleus = getNucleus();
		this.nucleus = nucleus;
		changeSupport.firePropertyChange(PROPERTY_KEY_NUCLEUS, prevNucleus, nucleus);
	}

	public boolean isDisplay13CIntegral() {
		return properties.getProperty(PROPERTY_KEY_DISPLAY_INTEGRAL_13C) == null ? false : Boolean.parseBoolean(
	            properties.getProperty(PROPERTY_KEY_DISPLAY_INTEGRAL_13C));
	}

	public void setDisplay13CIntegral(final boolean displayIntegral) {
		final boolean prevValue = isDisplay13CIntegral();
		properties.setProperty(PROPERTY_KEY_DISPLAY_INTEGRAL_13C, String.valueOf(displayIntegral));
		changeSupport.firePropertyChange(PROPERTY_KEY_DISPLAY_INTEGRAL_13C, prevValue, displayIntegral);
	}

	public boolean isDisplay1HIntegral() {
		return properties.getProperty(PROPERTY_KEY_DISPLAY_INTEGRAL_1H) == null ? false : Boolean.parseBoolean(
            properties.getProperty(PROPERTY_KEY_DISPLAY_INTEGRAL_1H));
	}

	public void setDisplay1HIntegral(final boolean displayIntegral) {
		final boolean prevValue = isDisplay1HIntegral();
		properties.setProperty(PROPERTY_KEY_DISPLAY_INTEGRAL_1H, String.valueOf(displayIntegral));
		changeSupport.firePropertyChange(PROPERTY_KEY_DISPLAY_INTEGRAL_1H, prevValue, displayIntegral);
	}

	public boolean isSelectIndividualMultiplets(){
		return properties.getProperty(PROPERTY_KEY_INDIVIDUAL_MULTIPLET) == null ? false : Boolean.parseBoolean(
            properties.getProperty(PROPERTY_KEY_INDIVIDUAL_MULTIPLET));
	}

	public void setSelectIndividualMultiplets(final boolean selectIndividualMultiplets){
		final boolean prevValue = isSelectIndividualMultiplets();
		properties.setProperty(PROPERTY_KEY_INDIVIDUAL_MULTIPLET, String.valueOf(selectIndividualMultiplets));
		changeSupport.firePropertyChange(PROPERTY_KEY_INDIVIDUAL_MULTIPLET, prevValue, selectIndividualMultiplets);
	}

    public boolean isZoomFollows() {
        return properties.getProperty(PROPERTY_KEY_ZOOM_FOLLOWS) == null ? false : Boolean.parseBoolean(
            properties.getProperty(PROPERTY_KEY_ZOOM_FOLLOWS));
    }

    public void setZoomFollows(final boolean value) {
    	final boolean prevValue = isZoomFollows();
        properties.setProperty(PROPERTY_KEY_ZOOM_FOLLOWS, String.valueOf(value));
        changeSupport.firePropertyChange(PROPERTY_KEY_ZOOM_FOLLOWS, prevValue, value);
    }

	/**
	 * Follows the getUnit pattern: null for a missing key, otherwise valueOf on the stored
	 * constant name.
	 */
	public DataSet.ValueType getRenderMode() {
		return properties.getProperty(PROPERTY_KEY_RENDER_MODE) == null ? null : DataSet.ValueType.valueOf(
            properties.getProperty(PROPERTY_KEY_RENDER_MODE));
	}

	public void setRenderMode(final DataSet.ValueType renderMode) {
		final DataSet.ValueType prevValue = getRenderMode();
		properties.setProperty(PROPERTY_KEY_RENDER_MODE, String.valueOf(renderMode));
		changeSupport.firePropertyChange(PROPERTY_KEY_RENDER_MODE, prevValue, renderMode);
	}

	public NMRChartComponent.InformationType getInfoType() {
		return properties.getProperty(PROPERTY_KEY_INFO_TYPE) == null ? null : NMRChartComponent.InformationType.valueOf(
            properties.getProperty(PROPERTY_KEY_INFO_TYPE));
	}

	public void setInfoType(final NMRChartComponent.InformationType infoType) {
		final NMRChartComponent.InformationType prevValue = getInfoType();
		properties.setProperty(PROPERTY_KEY_INFO_TYPE, String.valueOf(infoType));
		changeSupport.firePropertyChange(PROPERTY_KEY_INFO_TYPE, prevValue, infoType);
	}

    /**
     * Stored under its own key, so the reference and main information types are kept
     * independently.
     */
    public NMRChartComponent.InformationType getReferenceInfoType() {
        return properties.getProperty(PROPERTY_KEY_REFERENCE_INFO_TYPE) == null ? null : NMRChartComponent.InformationType.valueOf(
                properties.getProperty(PROPERTY_KEY_REFERENCE_INFO_TYPE));
    }

    public void setReferenceInfoType(final NMRChartComponent.InformationType infoType) {
        final NMRChartComponent.InformationType prevValue = getReferenceInfoType();
        properties.setProperty(PROPERTY_KEY_REFERENCE_INFO_TYPE, String.valueOf(infoType));
        changeSupport.firePropertyChange(PROPERTY_KEY_REFERENCE_INFO_TYPE, prevValue, infoType);
    }

	public boolean isDisplayLegend() {
		return properties.getProperty(PROPERTY_KEY_DISPLAY_LEGEND) == null ? false : Boolean.parseBoolean(
            properties.getProperty(PROPERTY_KEY_DISPLAY_LEGEND));
	}

	public void setDisplayLegend(final boolean value) {
        final boolean prevValue = isDisplayLegend();
		properties.setProperty(PROPERTY_KEY_DISPLAY_LEGEND, String.valueOf(value));
		changeSupport.firePropertyChange(PROPERTY_KEY_DISPLAY_LEGEND, prevValue, value);
	}

    /**
     * Stored under the key "verticalText"; a missing entry means horizontal (false).
     */
    public boolean isVerticalText() {
        return properties.getProperty(PROPERTY_KEY_TEXT_ORIENTATION) == null ? false : Boolean.parseBoolean(
                properties.getProperty(PROPERTY_KEY_TEXT_ORIENTATION));
    }

    public void setVerticalText(final boolean value) {
        final boolean prevValue = isVerticalText();
        properties.setProperty(PROPERTY_KEY_TEXT_ORIENTATION, String.valueOf(value));
        changeSupport.firePropertyChange(PROPERTY_KEY_TEXT_ORIENTATION, prevValue, value);
    }

    public boolean isDisplayDifference() {
        return properties.getProperty(PROPERTY_KEY_DISPLAY_DIFFERENCE) == null ? false : Boolean.parseBoolean(
                properties.getProperty(PROPERTY_KEY_DISPLAY_DIFFERENCE));
    }

    public void setDisplayDifference(final boolean value) {
        final boolean prevValue = isDisplayDifference();
        properties.setProperty(PROPERTY_KEY_DISPLAY_DIFFERENCE, String.valueOf(value));
        changeSupport.firePropertyChange(PROPERTY_KEY_DISPLAY_DIFFERENCE, prevValue, value);
    }

	
	/**
	 * Colors are stored as "#rrggbb" text and parsed back by Color.decode, so "#ff0000" gives
	 * opaque red; a missing key gives null.
	 */
	public Color getSelectionColor() {
		return properties.getProperty(PROPERTY_KEY_SELECTION_COLOR) == null ? null : Color.decode(
            properties.getProperty(PROPERTY_KEY_SELECTION_COLOR));
	}

	public void setSelectionColor(final Color color) {
		final Color prevValue = getSelectionColor();
		// The old value is the decoded stored color and the new one is the Color as passed, so an
		// equal color fires no event.
		properties.setProperty(PROPERTY_KEY_SELECTION_COLOR, colorToHex(color));
		changeSupport.firePropertyChange(PROPERTY_KEY_SELECTION_COLOR, prevValue, color);
	}

	public Color getHighlightColor() {
		return properties.getProperty(PROPERTY_KEY_HIGHLIGHT_COLOR) == null ? null : Color.decode(
            properties.getProperty(PROPERTY_KEY_HIGHLIGHT_COLOR));
	}

	public void setHighlightColor(final Color color) {
		final Color prevValue = getHighlightColor();
		properties.setProperty(PROPERTY_KEY_HIGHLIGHT_COLOR, colorToHex(color));
		changeSupport.firePropertyChange(PROPERTY_KEY_HIGHLIGHT_COLOR, prevValue, color);
	}

	public Color getSpectrumColor() {
		return properties.getProperty(PROPERTY_KEY_SPECTRUM_COLOR) == null ? null : Color.decode(
            properties.getProperty(PROPERTY_KEY_SPECTRUM_COLOR));
	}

	public void setSpectrumColor(final Color color) {
		final Color prevValue = getSpectrumColor();
		properties.setProperty(PROPERTY_KEY_SPECTRUM_COLOR, colorToHex(color));
		changeSupport.firePropertyChange(PROPERTY_KEY_SPECTRUM_COLOR, prevValue, color);
	}

    public Color getReferenceColor() {
        return properties.getProperty(PROPERTY_KEY_REFERENCE_COLOR) == null ? null : Color.decode(
                properties.getProperty(PROPERTY_KEY_REFERENCE_COLOR));
    }

    public void setReferenceColor(final Color color) {
        final Color prevValue = getReferenceColor();
        properties.setProperty(PROPERTY_KEY_REFERENCE_COLOR, colorToHex(color));
        changeSupport.firePropertyChange(PROPERTY_KEY_REFERENCE_COLOR, prevValue, color);
    }
	
	public Color getIntegralColor() {
		return properties.getProperty(PROPERTY_KEY_INTEGRAL_COLOR) == null ? null : Color.decode(
            properties.getProperty(PROPERTY_KEY_INTEGRAL_COLOR));  
	}

	public void setIntegralColor(final Color color) {
		final Color prevValue = getIntegralColor();
		properties.setProperty(PROPERTY_KEY_INTEGRAL_COLOR, colorToHex(color));
		changeSupport.firePropertyChange(PROPERTY_KEY_INTEGRAL_COLOR, prevValue, color);
	}


	/**
	 * Copies coupling, frequency, unit and implicit-hydrogen mode into the spectrum; a missing key
	 * passes its getter's default of false, 0 or null.
	 */
	public void applySettings(final NMRSpectrum spectrum) {
		spectrum.setCouplingNeeded(isCouplingNeeded());
		spectrum.setFrequency(getFrequency());
		spectrum.setUnit(getUnit());
		spectrum.setImplicitHydrogenMode(isImplicitHMode());
	}
	
	
    /**
     * The builder receives whatever nucleus was last set through setNucleus, or null if none was.
     */
    public void applySettings(final NMRCalculator.Builder builder){
        builder.setNucleus(getNucleus());
    }

	/**
	 * getRGB packs alpha, red, green and blue into one int. For an opaque color the hex string has
	 * eight digits beginning with "ff", which substring(2) removes: opaque red, 0xFFFF0000, gives
	 * "ffff0000" and then "#ff0000".
	 */
	private String colorToHex(final Color color) {
		final String hex = Integer.toHexString(color.getRGB());
		return "#" + hex.substring(2, hex.length());
	}

	
}
