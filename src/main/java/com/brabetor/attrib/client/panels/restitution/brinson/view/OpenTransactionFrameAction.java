/*
 * Opens the transactions frame for whichever result row was last selected. The constructor sets
 * the label, icon and tooltip. It limits access to the portfolio transaction right. It subscribes
 * to selections of the result's object type, storing each selected row and enabling the action
 * only for a non-null row. When triggered, the action reads the stored row's portfolio,
 * instrument, begin date and end date, builds a frame object from them and opens it.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.view;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TransactionFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.AbstractAction;

/**
 * Action to open the view transactions frame with the selected criterion. <br>
 * It needs an instrument and a portfolio and possibly a from and/or to date.
 * 
 * @see com.brabetor.client.framemanager.types.TransactionFrameType
 */
class OpenTransactionFrameAction extends MoOpenFrameAction {
	private final AttrResult attrResult;
	/**
	 * Null until the first selection event; after that it always holds the latest row the listener
	 * received.
	 */
	private ManagedObject selectedResultMo = null;

	OpenTransactionFrameAction(MoSelectionHandler selectionHandler, AttrResult attrResult, MoAccess moAccess,
			MoSet moSet) {
		this.attrResult = attrResult;
		putValue(AbstractAction.NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Transactions"));
		putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("PF15"));
		putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("transactions_portfolio"));
		// Access is granted only when the user holds the portfolio transaction right.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_TRANSACTION));

		// Only selections of the result's own object type reach this listener; other types leave
		// the stored row unchanged.
		selectionHandler.addListener(attrResult.getObjectType(), new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject resultMo) {
				selectedResultMo = resultMo;
				setEnabled(selectedResultMo != null);
			}
		});
	}

	/**
	 * Relies on a stored row, which the enabled state signals. The four field values are passed on
	 * as read, so a null date reaches frameMo unchanged.
	 */
	public void actionPerformed() {
		ManagedObject frameMo = TransactionFrameType.frameMo(selectedResultMo.get(attrResult.getPortfolioField()),
				selectedResultMo.get(attrResult.getInstrumentField()),
				selectedResultMo.get(attrResult.getBeginDateField()),
				selectedResultMo.get(attrResult.getEndDateField()));
		FrameManager.open(frameMo);
	}
}
