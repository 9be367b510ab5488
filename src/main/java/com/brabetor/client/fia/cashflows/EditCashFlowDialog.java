/*
 * Modal dialog for editing the date, interest and principal of one cash flow. The constructor lays
 * out the form, loads the given flow through setCashFlow, then shows the dialog and blocks until
 * it closes. accept requires a date, writes the three values straight into that same CashFlow
 * object and recomputes its total; nothing is saved here, so the caller sees the change on the
 * object it passed in.
 */
package com.brabetor.client.fia.cashflows;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.model.drim.CashFlow;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

class EditCashFlowDialog extends ATRDialog {
	private final GUIDateComboBox tfDate = new GUIDateComboBox();
	private final GUINumericField tfInterest = new GUINumericField();
	private final GUINumericField tfPrincipal = new GUINumericField();
	/**
	 * The object edited in place by accept; assigned only through setCashFlow.
	 */
	private CashFlow cashFlow;

	EditCashFlowDialog(final CashFlow cashFlow) {
		super(new JFrame(), "", true);
		((JFrame) getParent()).setIconImage(IconsResource.getImageIcon("b-one.appli").getImage());
		createLayout();
		pack();
		centerFrame();
		if (cashFlow != null) {
			// Loading happens before setVisible, because the modal show blocks and nothing after
			// it runs while the dialog is open.
			setCashFlow(cashFlow);
		}
		setVisible(true);
	}

	void setCashFlow(final CashFlow cf) {
		cashFlow = cf;
		// Clearing first keeps values from an earlier flow from surviving where the new one has
		// none, such as a null date skipped below.
		resetFields();
		if (cashFlow.getPk().getDate() != null) {
			tfDate.setDate(cashFlow.getPk().getDate());
		}
		tfInterest.setValue(cashFlow.getInterestAmount());
		tfPrincipal.setValue(cashFlow.getPrincipalAmount());
	}

	void resetFields() {
		tfDate.setDate(null);
		tfInterest.setText(null);
		tfPrincipal.setText(null);
	}

	public boolean accept() {
		GUIUtils.busyOn(this);
		if (tfDate.getDate() == null) {
			// Busy state is cleared before the blocking message, and the early return leaves the
			// flow untouched.
			GUIUtils.busyOff(this);
			JOptionPane.showMessageDialog(this, ATRResource.getString("EditCashFlowDialog.NoDateError"),
					ATRResource.getString("EditCashFlowDialog.ErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		cashFlow.setDate(tfDate.getDate());
		cashFlow.setInterestAmount(getFieldValue(tfInterest));
		cashFlow.setPrincipalAmount(getFieldValue(tfPrincipal));
		// Runs after both amounts are set so the total reflects the new values.
		cashFlow.computeTotalAmount();
		GUIUtils.busyOff(this);
		return true;
	}

	/**
	 * @return the field value, or null when the field holds no number
	 */
	private Double getFieldValue(final GUINumericField field) {
		// NaN is treated as the field's no-number value and maps to null, while a value such as
		// 12.5 maps to Double 12.5.
		return Double.isNaN(field.getValue()) ? null : Double.valueOf(field.getValue());
	}

	private void createLayout() {
		setModal(true);
		setResizable(true);
		setTitle(ATRResource.getString("EditCashFlowDialog.title"));

		tfDate.setMinimumSize(new Dimension(100, 20));
		tfDate.setOpaque(true);
		tfDate.setPreferredSize(new Dimension(100, 20));

		tfInterest.setMinimumSize(new Dimension(100, 20));
		tfInterest.setPreferredSize(new Dimension(100, 20));
		// Both amount fields show four decimals.
		tfInterest.setDecimals(4);

		tfPrincipal.setMinimumSize(new Dimension(100, 20));
		tfPrincipal.setPreferredSize(new Dimension(100, 20));
		tfPrincipal.setDecimals(4);

		final ATRRubricPanel pnCarac = new ATRRubricPanel(new GridBagLayout());
		pnCarac.setMinimumSize(new Dimension(210, 150));
		pnCarac.setPreferredSize(new Dimension(210, 150));
		pnCarac.setTitle(ATRResource.getString("EditCashFlowDialog.pnCarac"));
		pnCarac.add(new JLabel(ATRResource.getString("EditCashFlowDialog.lbInterest")),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 3, 3, 3), 0,
						0));
		pnCarac.add(tfInterest, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 3, 3, 3), 0, 0));
		pnCarac.add(new JLabel(ATRResource.getString("EditCashFlowDialog.lbPrincipal")),
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0,
						0));
		// The principal field alone has weight 1.0, so extra space from resizing goes to its row
		// and column.
		pnCarac.add(tfPrincipal, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 3, 3, 3), 0, 0));
		// Added last but placed in row 0 by gridy, so the date sits above interest and principal.
		pnCarac.add(new JLabel(ATRResource.getString("EditCashFlowDialog.lbDate")),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 3, 0, 3), 0,
						0));
		pnCarac.add(tfDate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 3, 3, 3), 0, 0));

		getMainContainer().add(pnCarac, BorderLayout.CENTER);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(final WindowEvent e) {
				// When the dialog loses activation it asks for focus back.
				e.getComponent().requestFocus();
			}

			@Override
			public void windowClosed(final WindowEvent e) {
				// Release the hidden owner frame together with the dialog
				e.getWindow().getOwner().dispose();
			}
		});
	}
}
