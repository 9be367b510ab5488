package com.brabetor.gui;

import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Panel with Create,Update,Cancel buttons.
 * <p>
 * Use it when you need a crud panel. You will get the standard Create, Update,
 * Cancel buttons showing and disabilitate.
 * </p>
 */
@SuppressWarnings("serial")
public class CRUDPanel extends JPanel implements Validatable {

	/** Constant stating that a new instance has been created. */
	public static final int CREATE_OPTION = 0;

	/** Constant stating that the instance has ben updated. */
	public static final int UPDATE_OPTION = 1;

	/** Constant stating that some cancel processing has been done. */
	private static final int CANCEL_OPTION = 2;

	/** Constant stating mode create. */
	public static final int CREATE_MODE = 0;

	/** Constant stating mode retrieve. */
	public static final int RETRIEVE_MODE = 1;

	/** Constant stating mode update. */
	public static final int UPDATE_MODE = 2;

	/** Mode property. */
	private static final String MODE_PROPERTY = "mode";

	/** Closed option. */
	private static final int CLOSED_OPTION = -1;

	/** CRUDE create button. */
	private JButton btCreate;

	/** CRUDE update button. */
	private JButton btUpdate;

	/** CRUDE cancel button. */
	private JButton btCancel;

	/** The value. */
	private Object value;

	/** The mode. */
	private int mode;

	/** The content panel. */
	private Container userContentPane;

	/** User dialog. */
	private JDialog dialog;

	/** Whether the user right is ReadOnly */
	private boolean isRightReadOnly = false;

	/**
	 * Constructs a <code>CRUDPane</code>
	 */
	public CRUDPanel() {
		this(false);
	}

	/**
	 * Constructs a <code>CRUDPane</code>
	 */
	public CRUDPanel(boolean isRightReadOnly) {
		this.isRightReadOnly = isRightReadOnly;
		createLayout();
	}

	/**
	 * Create the layout
	 */
	private void createLayout() {
		setLayout(new BorderLayout());

		createCreateButton();
		createUpdateButton();
		createCancelButton();

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(btCreate, null);
		buttonsPanel.add(btUpdate, null);
		buttonsPanel.add(btCancel, null);
		add(buttonsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Create the create buttons and add actions
	 */
	// Start NON-SONAR

	private void createCreateButton() {
		btCreate = new JButton(GUIResource.getGuiString("button.text.create"));

		btCreate.addActionListener(e -> {
			// Validation runs before setValue, so an invalid form keeps the dialog open and
			// doCreate is never called.
			boolean valid = isValidate();
			if (valid) {
				GUIUtils.busyOn(btCreate);
				// setValue comes before doCreate, so the dialog listener hides the dialog before
				// the subclass work runs; busyOff is reached even if doCreate throws.
				setValue(CREATE_OPTION);
				try {
					doCreate(e);
				} finally {
					GUIUtils.busyOff(btCreate);
				}
			}

		});

		// With a read-only right the button is built disabled; setMode only changes visibility,
		// never re-enables it.
		btCreate.setEnabled(!isRightReadOnly);

	}

	// Stop NON-SONAR

	/**
	 * Create the update buttons and add actions
	 */
	// Start NON-SONAR
	private void createUpdateButton() {
		btUpdate = new JButton(GUIResource.getGuiString("button.text.update"), IconsResource.getImageIcon("button.ok.icon"));

		btUpdate.addActionListener(e -> {
			boolean valid = isValidate();
			if (valid) {
				GUIUtils.busyOn(btUpdate);
				setValue(UPDATE_OPTION);
				try {
					doUpdate(e);
				} finally {
					GUIUtils.busyOff(btUpdate);
				}
			}
		});

		btUpdate.setEnabled(!isRightReadOnly);

	}

	/**
	 * Create the cancel buttons and add actions
	 */
	private void createCancelButton() {
		btCancel = new JButton(GUIResource.getGuiString("button.text.cancel"), IconsResource.getImageIcon("cancelButton"));

		btCancel.addActionListener(e -> {
			// Cancel skips validation so the user can always leave an invalid form.
			setValue(CANCEL_OPTION);
			doCancel(e);
		});
	}

	// Stop NON-SONAR

	/**
	 * Process create
	 */
	public void doCreate(ActionEvent evt) {
		// Nothing to do
	}

	/**
	 * Process update data
	 */
	public void doUpdate(ActionEvent evt) {
		// Nothing to do
	}

	/**
	 * Cancel data
	 */
	public void doCancel(ActionEvent evt) {
		// Nothing to do

	}

	/**
	 * Set content pane
	 *
	 * @param contentPane the content pane
	 */
	public void setContentPane(Container contentPane) {
		this.userContentPane = contentPane;
		// Each call adds another component to CENTER; the BorderLayout shows only the last one
		// added, and isValidate checks only the last one.
		add(userContentPane, BorderLayout.CENTER);

	}

	/**
	 * Gets btCancel
	 *
	 * @return btCanccel button
	 */
	public JButton getBtCancel() {
		return btCancel;
	}

	public JButton getBtCreate() {
		return btCreate;
	}

	public JButton getBtUpdate() {
		return btUpdate;
	}

	/**
	 * Gets the <code>value</code>.
	 *
	 * @return <code>Object</code>
	 */
	Object getValue() {
		return value;
	}

	/**
	 * Sets the <code>value</code>.
	 *
	 * @param newValue the selected object
	 */
	public void setValue(Object newValue) {
		Object oldValue = value;
		this.value = newValue;
		firePropertyChange("value", oldValue, value);
	}

	/**
	 * Cration of the dialog form the content pane
	 */
	// Start NON-SONAR
	public int showCRUDDialog(Component parentComponent, String title) {
		// Start each showing without a selected value, so a window close maps to CLOSED_OPTION
		// and any button press fires a "value" change.
		value = null;
		// Blocks until the modal dialog closes; the listener below hides and disposes it as soon
		// as setValue fires a "value" change, so any button press ends the dialog.
		dialog = GUIUtils.createDialog(parentComponent, title, this);

		// register listener: close the dialog as soon as a value is chosen
		PropertyChangeListener propertyChangeListener = event -> {
			// Only reacts while the dialog is showing and only to this panel's own "value" event,
			// so a later setValue after the dialog closed does nothing here.
			if (dialog.isVisible() && equals(event.getSource()) && event.getPropertyName().equals("value")) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		};
		addPropertyChangeListener(propertyChangeListener);

		dialog.setMinimumSize(new Dimension(640, 300));
		dialog.setVisible(true);

		// Removed after setVisible returns, so the listener does not pile up when showCRUDDialog
		// is called again on the same panel.
		removePropertyChangeListener(propertyChangeListener);
		dialog.removeNotify();

		// Returns CREATE_OPTION, UPDATE_OPTION or the private CANCEL_OPTION (2) when a button was
		// pressed; null or a non-Integer value maps to CLOSED_OPTION (-1).
		Object selectedValue = getValue();

		if (selectedValue == null) {
			return CLOSED_OPTION;
		}
		if (selectedValue instanceof Integer) {
			return ((Integer) selectedValue).intValue();
		}
		return CLOSED_OPTION;

	}
	// Stop NON-SONAR

	/**
	 * Returns the result of isValidate() of the content pane if it is an instance
	 * of Validatable, true otherwise.
	 */
	@Override
	public boolean isValidate() {
		// This container doesn't have a Validatable child.
		if ((userContentPane == null) || !(userContentPane instanceof Validatable)) {
			return true;
		}

		// Child is not-null and is an instance of Validatable
		return ((Validatable) userContentPane).isValidate();
	}

	/**
	 * Set mode
	 *
	 * @param newMode the mode to set
	 */
	// Start NON-SONAR
	public void setMode(int newMode) {
		int oldMode = mode;
		this.mode = newMode;
		if (mode == CREATE_MODE) {
			btCreate.setVisible(true);
			btUpdate.setVisible(false);
			btCancel.setText(GUIResource.getGuiString("button.text.cancel"));
		} else if (mode == RETRIEVE_MODE) {
			btCreate.setVisible(false);
			btUpdate.setVisible(false);
			btCancel.setText(GUIResource.getGuiString("button.text.close"));
		} else if (mode == UPDATE_MODE) {
			btCreate.setVisible(false);
			btUpdate.setVisible(true);
			btCancel.setText(GUIResource.getGuiString("button.text.cancel"));
		}

		// Fired with the new mode even when it is not one of the three constants; in that case
		// button visibility and text stay unchanged.
		firePropertyChange(MODE_PROPERTY, oldMode, mode);
	}
	// Stop NON-SONAR

}
