package com.brabetor.client.fia.components;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.resources.IconsResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Generic panel for searching for a financial intrument {@link ATTRInstrRef}
 */
@SuppressWarnings("serial")
public class InstrumentLookupPanel extends JPanel {

	private static final String ACTION_CMD = "instrumentChanged";

	private final JTextField tfName = new JTextField();
	private JButton btLookup;

	private final MoAccess moAccess;

	private ATTRInstrRef instrument;
	private boolean editable = true;
	private boolean firingActionEvent = false;

	public InstrumentLookupPanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		createLayout();
	}

	private void createLayout() {

		setLayout(new GridBagLayout());

		createLookupButton();

		tfName.setEditable(false);

		tfName.setName("instrName");
		btLookup.setName("btLookup");

		add(tfName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
		add(btLookup, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		tfName.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					lookup();
				}
			}

		});
	}

	private void createLookupButton() {
		btLookup = new JButton(IconsResource.getImageIcon("search"));
		JComponentUtils.resizeButton(btLookup);

		btLookup.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				lookup();
			}
		});
	}

	/**
	 * Opens the lookup dialog and takes over the chosen instrument unless cancelled
	 */
	private void lookup() {
		if (!isEditable()) {
			return;
		}

		InstrumentLookupDialog lookupDialog = new InstrumentLookupDialog(moAccess);
		lookupDialog.setVisible(true);

		if (!lookupDialog.isCancelled()) {
			setInstrument(lookupDialog.getInstrument());
		}

		lookupDialog.setVisible(false);
	}

	/**
	 * The selected instrument
	 * 
	 * @return the selected instrument, or null if none is set
	 */
	public ATTRInstrRef getInstrument() {
		return instrument;
	}

	/**
	 * Set an instrument and notify the listeners
	 * 
	 * @param instrument
	 *            the instrument to show, may be null
	 */
	public void setInstrument(ATTRInstrRef instrument) {
		this.instrument = instrument;
		setText(instrument != null ? instrument.toString() : "");
		fireActionEvent();
	}

	/**
	 * Set text of the panel
	 * 
	 * @param instrName
	 *            the text to display
	 */
	public void setText(String instrName) {
		tfName.setText(instrName);
	}

	boolean isEditable() {
		return editable;
	}

	/**
	 * Set editable or not
	 */
	public void setEditable(boolean flag) {
		editable = flag;
		btLookup.setEnabled(editable);
	}

	/**
	 * Adds listener
	 * 
	 * @param listener
	 *            - the new listener to add
	 */
	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	void fireActionEvent() {
		if (!firingActionEvent) {
			firingActionEvent = true;
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_CMD);
			ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
			for (ActionListener listener : listeners) {
				listener.actionPerformed(e);
			}
			firingActionEvent = false;
		}
	}

}
