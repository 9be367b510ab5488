package com.brabetor.client.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIDialog;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Basic class for dialogs whose command buttons are chosen by a style:
 * Ok-Cancel, Close, Ok, Cancel or nothing.
 */
public class ATRDialog extends GUIDialog {

	/**
	 * Style constants are compared only with == in createLayout, so a value outside 1 to 5 builds
	 * a dialog with an empty command panel, like NOTHING.
	 */
	public static final int OK_CANCEL 	= 1;
	public static final int CLOSE 			= 2;
	public static final int OK				= 3;
	public static final int CANCEL 			= 4;
	public static final int NOTHING			= 5;
	protected final JButton btOk 			= new JButton(ATRResource.getString("button.Ok"));
	protected final JButton btCancel = new JButton(ATRResource.getString("button.Cancel"));
	protected final JButton btClose = new JButton(ATRResource.getString("button.Close"));
	protected final JPanel pnCommand 			= new JPanel();
	/**
	 * Starts true so that a dialog closed by any route other than a successful Ok counts as
	 * cancelled.
	 */
	protected boolean cancelled 		= true;
	//Style chosen in construction
	private int style = OK_CANCEL;

	/** Constructs a {@link ATRDialog} - Standard Constructor
	 * @param parent Parent frame or null, if the dialog has no parent
	 * @param title Dialog Title
	 * @param modal true, if the Dialog is Modal*/
	public ATRDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		construct(ATRDialog.OK_CANCEL);
	}

	/** Constructs a {@link ATRDialog} - Standard Constructor
	 * @param parent Parent frame or null, if the dialog has no parent
	 * @param title Dialog Title
	 * @param modal true, if the Dialog is Modal
	 * @param style Dialog Style (ATRDialog.OK_CANCEL, ATRDialog.CLOSE, ATRDialog.OK, ATRDialog.CANCEL, ATRDialog.NOTHING)*/
	public ATRDialog(Frame parent, String title, boolean modal, int style) {
		super(parent, title, modal);
		construct(style);
	}

	/** Disposes the dialog and removes all components from the command panel.*/
	public void dispose() {
		super.dispose();
		getPnCommand().removeAll();
	}

	//Helper method for constructors
	void construct(int style) {
		// Must be set before createLayout, which reads it to choose which buttons to add.
		this.style = style;
		createLayout();

		//Adding additional window listener to detect the close event =>
		//automatically bring the dialog in cancelled state
		this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancelled = true;
					dispose();
				}
		});

	}

	/** Answers whether the canceled button or close action was performed*/
	public boolean isCancelled() {
		return cancelled;
	}

	/** Checks the entries of the dialog. If overwritten in subclasses it gets invoked when the Ok button is pressed.
	  * If the entries are correct, true will be returned. False will bring the dialog in non closable state.*/
	protected boolean accept() {
		return true;
	}

	/** Brings the dialog in canceled state.*/
	protected void btCancel_actionPerformed() {
		cancelled=true;
		// Argument 0 marks a cancel here and 1 marks an accept in btOk_actionPerformed.
		fireDialogDismissed(0);
		dispose();
	}

 	/** Brings the dialog in accepted state, if the
     	    {@link ATRDialog#accept()} Method succeeds.*/
	protected void btOk_actionPerformed() {
		// Cleared before accept() runs, so if accept() refuses, the dialog stays open but
		// isCancelled() reports false until it is closed another way.
		cancelled=false;
		if(accept()) {
			fireDialogDismissed(1);
			dispose();
		}
	}

	// Create and init the Layout with the command buttons of the chosen style
	private void createLayout() {
		btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
		btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
		btClose.setIcon(IconsResource.getImageIcon("cancelButton"));
		getMainContainer().setLayout(new BorderLayout());
		getMainContainer().add(pnCommand, BorderLayout.SOUTH);
		// OK_CANCEL matches both this check and the next, so Ok is added before Cancel, and panel
		// order follows this order.
		if ((style == OK_CANCEL) || (style == OK)) {

			//add Ok Button
			btOk.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					btOk_actionPerformed();
				}
			});
			pnCommand.add(btOk, null);
		}
		if ((style == OK_CANCEL) || (style == CANCEL)) {
			btCancel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					btCancel_actionPerformed();
				}
			});
			pnCommand.add(btCancel, null);
		}

		if (style == CLOSE){
			//add Close Button
			btClose.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					btCancel_actionPerformed();
				}
			});
			pnCommand.add(btClose, null);
		}
	}


	/** Simple Method to centre the Dialog relative to its parent.*/
	public void centerFrame() {
		setLocationRelativeTo(getParent());
	}

	public JButton getBtOk() {
		return btOk;
	}

	public JButton getCancelBtn() {
		return btCancel;
	}

	public JPanel getPnCommand() {
		return pnCommand;
	}

}
