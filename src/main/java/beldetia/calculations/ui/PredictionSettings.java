/*
 * Base for settings held in Properties, built from a default resource with a user file layered on
 * top. Subclasses give the resource name and the file location; load merges the two, save writes
 * the merged set back, and restoreDefaultSettings reloads the resource alone and notifies
 * listeners through the shared PropertyChangeSupport.
 */
package beldetia.calculations.ui;

import java.awt.Color;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public abstract class PredictionSettings {

	/**
	 * Replaced with a new object on every load and restore, so a reference obtained earlier from
	 * getProperties stops reflecting the settings.
	 */
	private Properties properties;
	private final PropertyChangeSupport changeSupport=new PropertyChangeSupport(this);
	
	/**
	 * load runs inside this constructor, before any subclass fields are set, so the two abstract
	 * path methods must not rely on subclass state.
	 */
	public PredictionSettings() {
		properties=new Properties();
		load();
	}
		
	/**
	 * Changes only the in-memory settings; the user file keeps its contents until save is called.
	 * The event has a null property name, which PropertyChangeSupport treats as a change of
	 * unspecified properties.
	 */
	public void restoreDefaultSettings() {
		try (InputStream in=PredictionSettings.class.getResourceAsStream(getDefaultPropertyFile())) {
			properties=new Properties();
			properties.load(in);
			changeSupport.firePropertyChange(null, null, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public PropertyChangeSupport getPropertyChangeSupport() {
		return changeSupport;
	}
	
	/**
	 * Defaults are read first and the user file second, so keys present in the file override the
	 * defaults and missing keys keep their default values.
	 */
	public final void load() {
		try (InputStream defaults=PredictionSettings.class.getResourceAsStream(getDefaultPropertyFile())) {
			properties=new Properties();
			properties.load(defaults);
			if(getPropertyFile().exists()) {
				try (InputStream in=new FileInputStream(getPropertyFile())) {
					properties.load(in);
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public abstract File getPropertyFile();
	
	public abstract String getDefaultPropertyFile();
		
	/**
	 * Creates the folder if needed and writes every current property, defaults included; I/O
	 * errors are only printed.
	 */
	public final void save() {
		try {
			File file=getPropertyFile();
			File folder=file.getParentFile();
			if(!folder.exists()) {
				folder.mkdirs();
			}
			try (OutputStream out=new FileOutputStream(getPropertyFile())) {
				properties.store(out, "Prediction properties");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	protected Properties getProperties() {
		return properties;
	}
	
	/**
	 * Transform a given <tt>Color</tt> into its hexadecimal
	 * color code.
	 *  
	 * @param color to transform
	 * @return hexadecimal color code
	 */
	protected String colorToString(Color color) {
		// getRGB includes the alpha byte, so an opaque colour gives eight hex digits such as
		// "ff336699", and dropping the first two gives "#336699".
		String colorString=Integer.toHexString(color.getRGB());
		return "#"+colorString.substring(2, colorString.length());
	}
	
}
