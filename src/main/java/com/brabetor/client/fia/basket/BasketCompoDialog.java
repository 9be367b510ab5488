/*
 * Modal dialog that edits one basket composition. It shows the basket read-only, with the date,
 * instrument lookup, conversion factor and OMCL checkbox. The constructor builds and packs the
 * layout first, then loads the given composition, then locks the date and instrument unless it is
 * creating. When accept validates successfully, it writes the field values back into that same
 * composition object. The JFrame created as the dialog's owner is disposed by the window listener
 * when the dialog closes.
 */
package com.brabetor.client.fia.basket;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.fia.components.InstrumentLookupPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.model.drim.InstrBasketCompo;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class BasketCompoDialog extends ATRDialog {

	private final ATRRubricPanel pnCarac = new ATRRubricPanel();

	private final GUIDateComboBox tfDate = new GUIDateComboBox();

	private final GUINumericField tfConvFactor = new GUINumericField();

	/**
	 * Edited in place rather than copied. accept dereferences it, so a composition must be set
	 * before accept runs. In creation mode accept writes the fields into it before the duplicate
	 * check, so a rejected duplicate still carries the new values.
	 */
	private InstrBasketCompo compo;

	private final InstrumentLookupPanel cmInstrument;

	private final JCheckBox cbOMCL = new JCheckBox();

	private final JTextField tfGisement = new JTextField();

	/**
	 * Raw list that is read only by the duplicate check in accept. Membership goes through the
	 * list's contains, which means the composition's equals.
	 */
	private final List compoList;

	/**
	 * When false, the date and instrument cannot be edited and accept skips the duplicate check;
	 * the conversion factor and OMCL flag stay editable.
	 */
	private boolean creation = true;

	/**
	 * Constructeur de la classe
	 */
	BasketCompoDialog(List cList, InstrBasketCompo c, boolean creation, MoAccess moAccess) {
		// An owner frame is created just for this dialog so it can carry the application icon. It
		// is released again in windowClosed.
		super(new JFrame(), "", true);
		this.cmInstrument = new InstrumentLookupPanel(moAccess);
		((JFrame) getParent()).setIconImage(IconsResource.getImageIcon("b-one.appli").getImage());
		createLayout();
		pack();
		centerFrame();
		this.compoList = cList;
		if (c != null) {
			setBasketCompo(c);
		}
		// The flags are applied after setBasketCompo, so loading data never re-enables the locked
		// fields.
		this.creation = creation;
		tfDate.setEnabled(creation);
		cmInstrument.setEditable(creation);
		// The dialog is left hidden; the caller decides when to show it.
		setVisible(false);
	}

	/**
	 * Clears every field first, so a date missing on the composition shows as empty rather than
	 * keeping an earlier value. The basket field shows the basket's toString.
	 */
	void setBasketCompo(InstrBasketCompo c) {
		compo = c;
		resetFields();
		tfGisement.setText(compo.getPk().getBasket().toString());
		cmInstrument.setInstrument(compo.getPk().getInstrument());
		if (compo.getPk().getDate() != null) {
			tfDate.setDate(compo.getPk().getDate());
		}
		cbOMCL.setSelected(compo.isOmcl());
		tfConvFactor.setValue(compo.getConvFactor());
	}

	void resetFields() {
		tfGisement.setText(null);
		cmInstrument.setInstrument(null);
		tfDate.setDate(null);
		tfConvFactor.setText(null);
		cbOMCL.setSelected(false);
	}

	/**
	 * Checks run in a fixed order: date, instrument, conversion factor text, then its numeric
	 * value. Only the first failure is reported. Each failure path turns the busy cursor off
	 * before its modal message, so the cursor is not left busy while the user reads it.
	 */
	public boolean accept() {
		GUIUtils.busyOn(this);

		if (tfDate.getDate() == null) {
			GUIUtils.busyOff(this);
			JOptionPane.showMessageDialog(this, ATRResource.getString("BasketCompoDialog.msg.noDate"),
					ATRResource.getString("BasketCompoDialog.errors.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (cmInstrument.getInstrument() == null) {
			GUIUtils.busyOff(this);
			JOptionPane.showMessageDialog(this, ATRResource.getString("BasketCompoDialog.msg.noInstr"),
					ATRResource.getString("BasketCompoDialog.errors.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Empty text gets its own message. Non-empty text whose value reads as NaN is caught by
		// the next check instead.
		if (StringUtils.isEmptyString(tfConvFactor.getText())) {
			GUIUtils.busyOff(this);
			JOptionPane.showMessageDialog(this, ATRResource.getString("BasketCompoDialog.msg.noConvFactor"),
					ATRResource.getString("BasketCompoDialog.errors.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (Double.isNaN(tfConvFactor.getValue())) {
			GUIUtils.busyOff(this);
			JOptionPane.showMessageDialog(this, ATRResource.getString("BasketCompoDialog.msg.noValidConvFactor"),
					ATRResource.getString("BasketCompoDialog.errors.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		compo.getPk().setDate(tfDate.getDate());
		compo.getPk().setInstrument(cmInstrument.getInstrument());
		compo.setConvFactor(Double.isNaN(tfConvFactor.getValue()) ? null : Double.valueOf(tfConvFactor.getValue()));
		compo.setOmclFlag(cbOMCL.isSelected() ? Boolean.TRUE : Boolean.FALSE);

		// In creation mode a composition already in the caller's list, for example the same key
		// added twice, is refused.
		if (creation && compoList != null && compoList.contains(compo)) {
			GUIUtils.busyOff(this);
			JOptionPane.showMessageDialog(this, ATRResource.getString("BasketCompoDialog.msg.instrAlreadyInBasket"),
					ATRResource.getString("BasketCompoDialog.errors.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		GUIUtils.busyOff(this);
		return true;
	}

	/**
	 * Initialisation des composants du dialogue
	 */
	private void createLayout() {

		tfConvFactor.setType(3);
		// The conversion factor is shown with eight decimals.
		tfConvFactor.setDecimals(8);
		setModal(true);
		setResizable(true);
		setTitle(ATRResource.getString("BasketCompoDialog.basket_composition"));

		pnCarac.setLayout(new java.awt.GridBagLayout());
		pnCarac.setTitle(ATRResource.getString("BasketCompoDialog.caracteristiques"));

		tfDate.setPreferredSize(new Dimension(150, 24));

		tfConvFactor.setPreferredSize(new Dimension(100, 24));
		cbOMCL.setText(ATRResource.getString("BasketCompoDialog.cbOMCL"));
		tfGisement.setEditable(false);

		// Grid rows: 0 basket, 1 date, 3 instrument, 4 conversion factor with the OMCL checkbox in
		// column 2. Row 2 stays empty. The checkbox has the only non-zero weights, so it absorbs
		// the extra space when the dialog is resized.
		pnCarac.add(new JLabel(ATRResource.getString("BasketCompoDialog.lbDate")), new java.awt.GridBagConstraints(0,
						1, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
						new Insets(0, 5, 5, 5), 0, 0));
		pnCarac.add(new JLabel(ATRResource.getString("BasketCompoDialog.lbConvFactor")),
				new java.awt.GridBagConstraints(0, 4, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST,
						java.awt.GridBagConstraints.NONE, new Insets(2, 5, 5, 5), 0, 0));
		pnCarac.add(tfDate, new java.awt.GridBagConstraints(1, 1, 2, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST,
				java.awt.GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		pnCarac.add(tfConvFactor, new java.awt.GridBagConstraints(1, 4, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST,
				java.awt.GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		pnCarac.add(new JLabel(ATRResource.getString("BasketCompoDialog.lbInstrument")),
				new java.awt.GridBagConstraints(0, 3, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST,
						java.awt.GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		pnCarac.add(cmInstrument, new java.awt.GridBagConstraints(1, 3, 2, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST,
				java.awt.GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		pnCarac.add(cbOMCL, new java.awt.GridBagConstraints(2, 4, 1, 1, 1, 1, java.awt.GridBagConstraints.NORTHWEST,
				java.awt.GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		pnCarac.add(new JLabel(ATRResource.getString("BasketCompoDialog.lbGisement")), new java.awt.GridBagConstraints(
						0, 0, 1, 1, 0, 0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
						new Insets(0, 5, 5, 5), 0, 0));
		pnCarac.add(tfGisement, new java.awt.GridBagConstraints(1, 0, 2, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST,
				java.awt.GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		getMainContainer().add(pnCarac, BorderLayout.CENTER);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				// Request the focus back when the dialog is deactivated
				e.getComponent().requestFocus();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Release the hidden owner frame together with the dialog
				e.getWindow().getOwner().dispose();
			}
		});

	}

}
