/*
 * Wraps a component in an OK/Cancel option pane and shows it as a modal dialog over a frame.
 */
package beldetia.calculations.ui;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Helper class to display an <tt>InputDialog</tt> (<tt>JOptionPane</tt>)
 * on top of a given frame. 
 * 
 */
public class InputDialog {

	private final JOptionPane optionPane;
		
	public InputDialog(JComponent component) {
		optionPane=new JOptionPane();
		optionPane.setSize(300, 400);
		optionPane.setMessage(component);
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
	}
	
	/**
	 * Blocks until the modal dialog closes, then returns the option pane's chosen value, such as
	 * JOptionPane.OK_OPTION; any value that is not an Integer, including null, gives -1.
	 */
	public int showDialog(JFrame parent, String title) {
		JDialog dialog=optionPane.createDialog(parent, title);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
		Object ret=optionPane.getValue();
		if(ret==null) {
			return -1;
		}
		if(ret instanceof Integer) {
			return (Integer)ret;
		}
		return -1;
	}

}
