/*
 * Supplies the audit column of a transaction table. Every row has an enabled, visible action, and
 * both the icon and the text show whether the row's transaction id is in the audited list given at
 * construction. process looks up the matching ATTR transaction, cash or security, by the row's
 * transaction id, wraps it in a one-object MoSet and opens a DefaultAuditDialog on it while the
 * parent shows the busy state.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

class AuditTransactionActionConverter implements ActionConverter {
	/**
	 * Drives both toIcon and the stringifier; the constructor keeps the caller's list rather than
	 * a copy.
	 */
	private final List<Integer> auditedTransactionIds;
	private final JComponent parent;
	private final MoAccess moAccess;

	AuditTransactionActionConverter(List<Integer> auditedTransactionIds,
			JComponent parent,
			MoAccess moAccess) {
		this.auditedTransactionIds = auditedTransactionIds;
		this.parent = parent;
		this.moAccess = moAccess;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("synthetic-access")
	public void process(ManagedObject transactionMo) {
		if (transactionMo == null) {
			return;
		}
		// busyOff sits in finally, so the busy state is cleared even if the lookup or the dialog
		// throws.
		GUIUtils.busyOn(parent);
		try {
			ManagedObject attrTransactionMo = getAttrTransactionMo(transactionMo);
			MoSet moSet = MoSetBuilder.init(moAccess.getLocale()).add(attrTransactionMo).getMoSet();
			new DefaultAuditDialog(attrTransactionMo, parent, moSet, moAccess).setVisible(true);
		} finally {
			GUIUtils.busyOff(parent);
		}
	}

	private ManagedObject getAttrTransactionMo(ManagedObject transactionMo) {
		ObjectType objectType = ATTRTransactionType.INSTANCE;
		// IS_CASH picks the type to query; a cash row, for example, is looked up in
		// ATTRTransactionCashType by its id field.
		if (transactionMo.get(TransactionType.IS_CASH)) {
			objectType = ATTRTransactionCashType.INSTANCE;
		}
		Integer transactionId = transactionMo.get(TransactionType.TRANSACTION_ID);
		List<ManagedObject> attrTransactionMos = moAccess.startQuery(objectType,
				Constraints.equal(objectType.getIdField(), transactionId)).selectAll().execute();
		// Only the first match is used; with no match, get(0) throws and process exits through its
		// finally block.
		return attrTransactionMos.get(0);
	}

	/** {@inheritDoc} */
	public boolean hasAction(ManagedObject mo) {
		return true;
	}

	/** {@inheritDoc} */
	public boolean isEnabled(ManagedObject mo) {
		return true;
	}

	/** {@inheritDoc} */
	public boolean isVisible(ManagedObject mo) {
		return true;
	}

	/** {@inheritDoc} */
	public String getToolTip(ManagedObject mo) {
		return null;
	}

	/** {@inheritDoc} */
	public ImageIcon toIcon(ManagedObject mo) {
		if (mo == null) {
			return null;
		}
		// Audited rows get the blue audit icon, while other rows and a null row get none.
		if (auditedTransactionIds.contains(mo.get(TransactionType.TRANSACTION_ID))) {
			return IconsResource.getImageIcon("audit.blue.12"); //$NON-NLS-1$
		}
		return null;
	}

	/** {@inheritDoc} */
	public MoStringifier getStringifier() {
		return new MoStringifier() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see com.brabetor.core.mo.utils.MoStringifier#toString(com.brabetor.core.mo.ManagedObject,
			 *      com.brabetor.core.mo.utils.ReadOnlyMoSet)
			 */
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				if (mo == null) {
					return "FALSE"; //$NON-NLS-1$
				}
				// The text mirrors toIcon: TRUE for an audited id, FALSE for any other id or a
				// null row.
				return auditedTransactionIds.contains(mo.get(TransactionType.TRANSACTION_ID)) ? "TRUE" : "FALSE"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		};

	}

}
