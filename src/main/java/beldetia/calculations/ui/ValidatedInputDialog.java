/*
 * A modal dialog that wraps a validated component with OK and Cancel buttons and records which one
 * closed it. OK is enabled or disabled whenever the component reports a "valid" property change.
 * Showing the dialog resets the result to cancel, so getResult, read once the modal call returns,
 * gives OK only if the OK button was pressed.
 */
package beldetia.calculations.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ValidatedInputDialog extends JDialog {

	/**
	 * Its "valid" property changes drive the OK button's enabled state.
	 */
	private final ValidatedComponent content;
	
	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	
	/**
	 * JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION; stays at cancel if the window is closed
	 * any other way.
	 */
	private int result;
	
	public ValidatedInputDialog(JFrame parent, ValidatedComponent component) {
		// Modal, so setVisible(true) blocks the caller until one of the buttons hides the dialog.
		super(parent, true);
		setSize(800, 600);
		this.content=component;
		setLayout(new BorderLayout());
		add(component, BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
		setTitle("Select tautomers");
		result=JOptionPane.CANCEL_OPTION;
	}
	
	private JPanel getButtonPanel() {
		if(buttonPanel==null) {
			buttonPanel=new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(getOkButton());
			buttonPanel.add(getCancelButton());
			buttonPanel.add(Box.createHorizontalGlue());
		}
		return buttonPanel;
	}

	private JButton getCancelButton() {
		if(cancelButton==null) {
			cancelButton=new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					result=JOptionPane.CANCEL_OPTION;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	private JButton getOkButton() {
		if(okButton==null) {
			okButton=new JButton("Ok");
			okButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					result=JOptionPane.OK_OPTION;
					setVisible(false);
				}
			});
			// Registered only once, as part of creating the OK button. Until the first "valid"
			// event, OK keeps its default enabled state.
			content.addPropertyChangeListener(new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent evt) {
					if(evt.getPropertyName().equals("valid")) {
						okButton.setEnabled(content.isValidContent());
					}
				}
			});
		}
		return okButton;
	}
	
	public int getResult() {
		return result;
	}
	
	/**
	 * The reset before showing keeps a result from an earlier display from leaking into this one.
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			result=JOptionPane.CANCEL_OPTION;
		}
		super.setVisible(visible);
	}
	
}
