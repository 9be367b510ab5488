/*
 * Builds the body of an input dialog in which the user picks a fee and a begin date for a new
 * association. The constructor picks the kind of date combo from the association kind and wires a
 * fee selection panel whose callback stores the chosen fee. inputsAreValid needs both a date and a
 * stored fee. initWith pre-fills both controls, and the getters read the user's choices back.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.InputDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.fee.FeeType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FeeAssocInputDialogFunctor implements InputDialog.Functor {

	private final FeeSelectionPanel feeSelectionPanel;
	private final DateComponent beginDateComboBox;
	private final String entityName;
	private final JPanel mainPanel;
	/**
	 * Written only by the selection callback built in the constructor, so it stays null until that
	 * callback runs.
	 */
	private ManagedObject selectedFeeTypeMo;

	public FeeAssocInputDialogFunctor(MoSet moSet, String entityName, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
			MoAccess moAccess,
			FeeEntityAssociation entityAssociation, Map<Integer, String> feeVersionNameById) {
		// Portfolio associations get a full-date combo; composite and share associations get a
		// month combo.
		if (FeeEntityAssociation.PORTFOLIO == entityAssociation) {
			beginDateComboBox = new GUIDateComboBox(moSet.getCurrentLocale());
		} else {
			beginDateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());
		}
		this.entityName = entityName;
		beginDateComboBox.setName("beginDateCombo");
		// The callback ignores the fee id it is passed and instead takes the last FeeType recorded
		// by the shared selection handler.
		feeSelectionPanel = new FeeSelectionPanel(feeId -> selectedFeeTypeMo = selectionHandler.getLastSelectedMo(FeeType.INSTANCE), selectionHandler, descriptionHandler, moSet, moAccess, feeVersionNameById);

		// The fee panel spans two grid columns with a 25-pixel left inset, and the begin-date
		// label and combo sit on the next row.
		JPanel selectionPanel = GUIGridPanelBuilder.init().
				add(feeSelectionPanel, 2, new Insets(0, 25, 0, 0)).newRow().add(new JLabel(ATRResource.getString("begin_date"))).add(beginDateComboBox).getFilledPanel();

		JPanel feePanel = new JPanel(new BorderLayout());
		feePanel.add(selectionPanel, BorderLayout.NORTH);
		// The blank label takes up the centre space, so the selection grid stays pinned to the
		// top.
		feePanel.add(new JLabel(" "), BorderLayout.CENTER);

		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(feePanel, BorderLayout.CENTER);
		mainPanel.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Both checks must pass; a chosen fee with no date, or a date with no fee, is invalid.
	 */
	public boolean inputsAreValid() {
		Date selectedDate = beginDateComboBox.getDate();
		return selectedDate != null && selectedFeeTypeMo != null;
	}

	public JPanel createPanel() {
		return mainPanel;
	}

	public String getDialogTitle() {
		return entityName;
	}

	public Date getBeginDate() {
		return beginDateComboBox.getDate();
	}

	public void initWith(Date beginDate, ManagedObject feeMo, boolean enableCombos) {
		// The fee is applied before the date, and enableCombos is only forwarded to the fee panel.
		feeSelectionPanel.initWith(feeMo, enableCombos, false);
		beginDateComboBox.setDate(beginDate);
	}

	public ManagedObject getSelectedFeeTypeMo() {
		return selectedFeeTypeMo;
	}
}
