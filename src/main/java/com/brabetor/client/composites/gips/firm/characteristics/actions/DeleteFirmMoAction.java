/*
 * Deletes the selected firms. The action is enabled only while a firm selection exists and the
 * right is not read-only. A firm is refused if it still has firm associations other than the
 * portfolio -500 ones, and a message gives their count. Otherwise a deletion-check operation runs
 * with the period-association and firm-association links ignored. If that check succeeds and the
 * user confirms, each firm's period associations go first, then its -500 associations, then the
 * firm itself.
 */
package com.brabetor.client.composites.gips.firm.characteristics.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmPeriodAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.resources.IconsResource;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class DeleteFirmMoAction extends CustomAbstractAction {
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	private final JComponent parent;

	public DeleteFirmMoAction(final MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess,
			JComponent parent, final boolean isRightReadOnly) {
		super(
				ActionInfoBuilder.init().withLabel(ATRResource.getString("button.Remove"))
						.withIcon(IconsResource.getImageIcon("button-delete")).get());
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.parent = parent;
		this.moSet = moSet;
		// The action stays disabled until a firm selection event enables it.
		setEnabled(false);
		selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSelectionListener() {
			public void moSelected(ManagedObject mo) {
				// With a read-only right the action never becomes enabled, and a null selection
				// disables it.
				setEnabled(mo != null && !isRightReadOnly);
			}

			public void mosSelected(ManagedObject[] mos) {
				setEnabled(mos != null && !isRightReadOnly);
			}
		});
	}

	public void actionPerformed() {
		final ManagedObject[] firmMos = selectionHandler.getLastSelectedMos(GipsFirmType.INSTANCE);
		// With no firm selection, nothing happens.
		if (firmMos == null) {
			return;
		}

		// associations with portfolio -500 are the zPerf ones, deleted together with the firm
		final Set<Integer> firmIds = MoUtils.getDistinctValues(Arrays.asList(firmMos), GipsFirmType.ID);
		// The query goes through moAccess for all selected firms at once. For example, if firms 3
		// and 7 have one association on portfolio 12, the count 1 is reported and nothing is
		// deleted.
		final MoList firmAssocMos = moAccess
				.startQuery(GipsFirmAssocType.INSTANCE,
						Constraints.and(
								Constraints.notEqual(GipsFirmAssocType.PORTFOLIO_ID, -500),
								Constraints.in(GipsFirmAssocType.FIRM_ID, firmIds)))
				.execute();

		final MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
		if (firmAssocMos.isNotEmpty()) {
			String message = ATRResource.getMessage("msg.check.deletion",
					new Object[] { descriptionHandler.getName(GipsFirmType.INSTANCE),
							StringUtils.toString(firmAssocMos.size()),
							descriptionHandler.getName(GipsFirmAssocType.INSTANCE) });
			ShowMessagesDialog.showMessages(Arrays.asList(message), parent);
			return;
		}

		// The two association links are ignored because this action deletes those rows itself, so
		// they must not block the check.
		final CheckDeletionOperationContext operationContext = CheckDeletionOperationContext
				.init(GipsFirmType.INSTANCE, descriptionHandler, BrabetorTypesRepository.get(),
						new MoOperationErrorCallbackDialog(parent))
				.showMessage(new ShowMessagesDialog(parent))
				.setIgnoredLinks(
						Arrays.asList(new LinkField[] { GipsFirmPeriodAssocType.FIRM_ID, GipsFirmAssocType.FIRM_ID }));

		for (ManagedObject firmMo : firmMos) {
			operationContext.addKey(firmMo.getKey());
		}
		moAccess.runOperation(operationContext);

		// If the check fails, no confirmation is asked and nothing is deleted.
		if (operationContext.getResultStatus()) {
			final String deleteMsg;
			// A single firm gets the singular confirmation text; several firms get the plural one.
			if (firmMos.length == 1) {
				deleteMsg = ATRResource.getString("firm.confirmOneDelete");
			} else {
				deleteMsg = ATRResource.getString("firm.confirmMoreDelete");
			}

			final boolean response = MessageDialog.showConfirmDialog(parent, deleteMsg);
			if (!response) {
				return;
			}

			// Each firm's associations are deleted before the firm itself.
			for (ManagedObject firmMo : firmMos) {
				final Integer firmId = firmMo.get(GipsFirmType.ID);
				deleteFirmPeriodAssoc(firmId);
				deleteFirmAssoc(firmId);
				moSet.delete(firmMo.getKey());
			}
		}
	}

	/**
	 * Queries the firm's portfolio -500 associations through moAccess and deletes each one from
	 * the MoSet.
	 */
	private void deleteFirmAssoc(Integer firmId) {
		final MoList zPerfAssocMos = moAccess.startQuery(GipsFirmAssocType.INSTANCE,
				Constraints.and(
						Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, -500),
						Constraints.equal(GipsFirmAssocType.FIRM_ID, firmId)))
				.execute();
		for (ManagedObject zPerfAssocMo : zPerfAssocMos) {
			moSet.delete(zPerfAssocMo.getKey());
		}
	}

	/**
	 * Unlike the association query, period associations are looked up in the MoSet itself,
	 * filtered by firm id.
	 */
	private void deleteFirmPeriodAssoc(final Integer firmId) {
		final List<ManagedObject> gipsFirmPeriodAssocMos = moSet.getAll(GipsFirmPeriodAssocType.INSTANCE,
				new MoFieldFilter(GipsFirmPeriodAssocType.FIRM_ID, firmId));
		for (ManagedObject gipsFirmPeriodAssocMo : gipsFirmPeriodAssocMos) {
			moSet.delete(gipsFirmPeriodAssocMo.getKey());
		}
	}

}
