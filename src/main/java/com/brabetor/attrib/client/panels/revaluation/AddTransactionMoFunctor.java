/*
 * Handles the add-transaction action for a portfolio. accept reads the last selected cash/security
 * type, and when that is the combined cash-security entry it asks the user to pick Security or
 * Cash; it stops if no type results. openTransactionEditorForCreation then builds a blank
 * transaction of the chosen kind, with its ids set to -1 and the current user id as tech guid. It
 * puts that transaction on a TransactionCard or CashTransactionCard in creation mode and shows the
 * card with an ApplyCreatorFunctor that saves it and runs impact analysis. All fields are fixed at
 * construction and shared by every call.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.attrib.client.panels.transaction.CashTransactionCard;
import com.brabetor.attrib.client.panels.transaction.TransactionCard;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.datamgt.dataaccess.TransactionDelegate;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.types.model.performances.CashTransaction;
import com.brabetor.interfaces.datamgt.types.model.performances.Transaction;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.tablemodel.data.transaction.TCashSecurityType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Takes the panel's shared selection, access, locking and change-handling objects; it holds no
 * per-call state, so one instance can serve repeated accept calls.
 */
@SuppressWarnings( { "synthetic-access" })
class AddTransactionMoFunctor implements MoFunctor {
	private final MoSelectionHandler selectionHandler;
	private final ChangeActionHandler changeActionHandler;
	private final MoAccess moAccess;
	private final PortfolioDataLockingManager lockDateManager;
	// Passed on unchanged to the editor factory and to whichever transaction card is opened.
	private final boolean isRightReadOnly;
	private final MoSet moSet;
	// Used only to initialise the radio-button builder of the type chooser.
	private final JMoEditorFactory editorFactory;

	AddTransactionMoFunctor(MoSet moSet,
			MoAccess moAccess,
			MoSelectionHandler selectionHandler,
			ChangeActionHandler changeActionHandler,
			PortfolioDataLockingManager lockDateManager,
			boolean isRightReadOnly) {
		this.selectionHandler = selectionHandler;
		this.changeActionHandler = changeActionHandler;
		this.moAccess = moAccess;
		this.lockDateManager = lockDateManager;
		this.isRightReadOnly = isRightReadOnly;
		this.moSet = moSet;
		editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				moAccess.getDescriptionHandler(), isRightReadOnly);
	}

	/** {@inheritDoc} */
	public void accept(ManagedObject portfMo) {
		// The id of the last selected TCashSecurityType object decides the kind of transaction; a
		// plain Security or Cash selection is used directly, without a prompt.
		Integer transactionTypeId = selectionHandler
				.getLastSelectedMo(TCashSecurityType.INSTANCE).get(TCashSecurityType.ID);
		// Only the combined cash-security entry needs a choice; for example, if that entry is
		// selected and the user picks Cash, transactionTypeId becomes the CASH_MO id.
		if (TCashSecurityType.CASH_SECURITY_MO.getId().equals(transactionTypeId)) {
			transactionTypeId = showTransactionTypeChoosen();
		}
		// A null id comes from a cancelled chooser or from a selection without an id, and no
		// editor is opened.
		if (transactionTypeId == null) {
			return;
		}
		openTransactionEditorForCreation(portfMo, transactionTypeId);
	}

	private void openTransactionEditorForCreation(ManagedObject portfMo, Integer transactionTypeId) {
		TransactionDelegate transactionDelegate = new TransactionDelegate(moAccess);
		// Any id other than CASH_MO, including SECURITY_MO, takes the security-transaction path.
		boolean isCash = TCashSecurityType.CASH_MO.getId().equals(transactionTypeId);
		// The delegate is told the kind before ApplyCreatorFunctor receives it and saves through
		// it.
		transactionDelegate.setCash(isCash);
		// portfId stays null without a portfolio object, and the create methods then leave the
		// portfolio id unset.
		Integer portfId = null;
		if (portfMo != null) {
			portfId = portfMo.get(PortfolioType.ID).intValue();
		}
		if (!isCash) {
			TransactionCard transactionCard = new TransactionCard(transactionDelegate,
					lockDateManager, isRightReadOnly, moAccess);
			transactionCard.setCreateTransaction(true);
			Transaction trans = createTransaction(portfId);
			// Along with the blank transaction, the card learns whether the portfolio is
			// aggregated.
			transactionCard.setTransaction(trans, TPortfolioTypeType.isAggregated(portfMo));
			// The portfolio id for the save is read back from the new transaction, where
			// createTransaction stored portfId.
			ApplyCreatorFunctor applyFunctor = new ApplyCreatorFunctor(transactionCard, trans
					.getAtPtfId(), transactionDelegate, changeActionHandler, moAccess);
			transactionCard.showDialog(changeActionHandler.getParentPanel(), applyFunctor);
		} else {
			// The cash card is not given the delegate; only the apply functor uses it.
			CashTransactionCard transactionCard = new CashTransactionCard(lockDateManager,
					isRightReadOnly, moAccess);
			transactionCard.setCreateTransaction(true);
			CashTransaction cashTransaction = createCashTransaction(portfId);
			transactionCard.setCashTransaction(cashTransaction);
			ApplyCreatorFunctor applyFunctor = new ApplyCreatorFunctor(transactionCard,
					cashTransaction.getPortfolioId(), transactionDelegate, changeActionHandler,
					moAccess);
			transactionCard.showDialog(changeActionHandler.getParentPanel(), applyFunctor);
		}
	}

	// Builds an enabled cash transaction whose instrument, currency, type and own ids are -1, with
	// the default holding type and no linked transaction. It is flagged modified, as the update
	// functors also do before saving.
	private CashTransaction createCashTransaction(Integer portfId) {
		CashTransaction cash = new CashTransaction();
		cash.setAliveStatus(TAttrStatutType.ENABLED);
		if (portfId != null) {
			cash.setPortfolioId(portfId);
		}
		cash.setInstrumentId(-1);
		cash.setCurrencyId(-1);
		cash.setTransactionTypeId(-1);
		cash.setHoldingTypeId(THoldingTypeType.DEFAULT_TYPE_ID);
		cash.setCashTransactionId(-1);
		cash.setTransactionLinked(null);
		cash.setModified(true);
		cash.setTechGuid(moAccess.getUserId());
		return cash;
	}

	// Builds the security counterpart; unlike the cash version it sets no currency, holding type
	// or link.
	private Transaction createTransaction(Integer portfId) {
		Transaction trans = new Transaction();
		trans.setAttrdId(-1);
		trans.setAttrdAliveFlag(TAttrStatutType.ENABLED);
		trans.setModified(true);
		if (portfId != null) {
			trans.setAtPtfId(portfId);
		}
		trans.setInstrumentId(-1);
		trans.setTransactionTypeId(-1);
		trans.setTechGuid(moAccess.getUserId());
		return trans;
	}

	/**
	 * Display a choice dialog which allows the user to choose a transaction
	 * type (Security or Cash).
	 * When the user cancels, null is returned.
	 */
	private Integer showTransactionTypeChoosen() {
		// Security is added first and Cash on a second row, so button index 1 below is the Cash
		// button.
		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		MoStringifier typoMoStringifier = TypeStringifiers
				.getStringifier(TCashSecurityType.INSTANCE);
		JPanel panel = builder.addRadioButton(
				typoMoStringifier.toString(TCashSecurityType.SECURITY_MO, moSet),
				GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow().addRadioButton(
				typoMoStringifier.toString(TCashSecurityType.CASH_MO, moSet),
				GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).getPanel();
		// Kept so its state can be read after the dialog closes.
		JRadioButton cashRadioBtn = builder.getRadioButton(1);

		// The cast requires the root of the change handler's parent panel to be a Frame.
		Frame parent = (Frame) SwingUtilities.getRoot(changeActionHandler.getParentPanel());
		final ATRDialog dialog = new ATRDialog(parent, ATRResource
				.getString("choose.transaction.type"), true);
		dialog.getMainContainer().add(panel, BorderLayout.CENTER);
		// Setting preferred, minimum and maximum to 250x120, plus setResizable(false), fixes the
		// dialog size.
		dialog.setPreferredSize(new Dimension(250, 120));
		dialog.setMinimumSize(new Dimension(250, 120));
		dialog.setMaximumSize(new Dimension(250, 120));
		dialog.pack();
		dialog.setResizable(false);

		GUIUtils.centerWindow(dialog);
		// The choice is read right after setVisible, so this relies on the dialog blocking until
		// it is closed.
		dialog.setVisible(true);

		// Cancel yields null, a selected Cash button yields CASH_MO, and every other case yields
		// SECURITY_MO, including when neither button was selected.
		if (dialog.isCancelled()) {
			return null;
		} else if (cashRadioBtn.isSelected()) {
			return TCashSecurityType.CASH_MO.getId();
		}
		return TCashSecurityType.SECURITY_MO.getId();
	}
}
