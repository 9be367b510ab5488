/*
 * Opens the edit dialog for the composition last selected in the hierarchy panel and, once the
 * dialog accepts, commits the change and reloads the compositions. The constructor wires a
 * CompositionLockingDateHelper that shares the selection handler, the main MoSet and this action,
 * and it registers a selection listener that hands each newly selected composition to that helper.
 * actionPerformed stores the selection in the helper, reloads the hierarchy under its parent, and
 * builds the candidate filter and the begin-date flag for the dialog. The helper's current
 * composition is shared state that the filter and accept read later, so it must be set before
 * anything else.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.dialog.EditPortfolioCompoDialog;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.EditPortfolioHierarchyCompoFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.CommitPortfolioCompositeAssociationFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact.PortfolioCompoHierarchyChangeTracker;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;

import javax.swing.JPanel;

public class EditPortfolioCompositeAssociationAction extends CustomAbstractAction {

	/**
	 * Commits pending changes for a parent portfolio id, and is called only from the dialog's
	 * accept once the dialog's own validation has passed.
	 */
	private final CommitPortfolioCompositeAssociationFunctor commitFunctor;

	private final MoSelectionHandler selectionHandler;
	private final MoSet mainMoSet;
	private final JPanel parent;
	private final MoAccess moAccess;
	private final PortfolioCompoHierarchyChangeTracker changeTracker;
	private final CompositionLockingDateHelper compositionLockingDateHelper;
	private final DateResource dateResource;

	public EditPortfolioCompositeAssociationAction(
			CommitPortfolioCompositeAssociationFunctor commitFunctor,
			MoSelectionHandler selectionHandler,
			final MoSet mainMoSet,
			JPanel parent,
			MoAccess moAccess,
			PortfolioCompoHierarchyChangeTracker changeTracker
			) {
		this.commitFunctor = commitFunctor;
		this.selectionHandler = selectionHandler;
		this.mainMoSet = mainMoSet;
		this.parent = parent;
		this.moAccess = moAccess;
		this.changeTracker = changeTracker;
		// Built before the helper because the helper's constructor takes it.
		this.dateResource = DateResource.initEditDateResource(this);
		this.compositionLockingDateHelper = new CompositionLockingDateHelper(this.selectionHandler, this.mainMoSet, moAccess, this, this.dateResource);

		// Runs on every composition selection and gives the helper the new composition together
		// with the date field chosen by dateResource.
		selectionHandler.addListener(PortfolioHierarchyCompositionType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfCompoMo) {
				compositionLockingDateHelper.setEnabled(dateResource.getDateField(), portfCompoMo);
			}
		});
	}

	public void actionPerformed() {

		// This must come first, because every later getPortfCompoMo call, the anonymous filter and
		// accept all read the composition stored here.
		compositionLockingDateHelper.setPortfCompoMo(selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE));

		// Retrieve the parent id of the composite node:
		final Integer compositeId = compositionLockingDateHelper.getPortfCompoMo().get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);

		//Fill the MoSet with the whole hierarchy:
		compositionLockingDateHelper.resetMoSet(compositeId);

		// Filter on portfolio composite MOs attached to the selected portfolio
		//    and different from the selected MO
		MoFilter filterInSelectedPtfId = new AndFilter(
				new MoFilter[] {
						new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId),
						new MoFieldFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID, compositionLockingDateHelper.getPortfCompoMo().get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
				}
		);
		// Compares each MO with equals against the helper's current composition, so the selected
		// MO itself is dropped; combined with the filter above, only other compositions with the
		// same parent and child remain as candidates.
		MoFilter removeSelectedPtfCompoFilter = new MoFilter() {
			public boolean accept(ManagedObject ptfCompoMo) {
				return !compositionLockingDateHelper.getPortfCompoMo().equals(ptfCompoMo);
			}
		};

		//Retrieve the locking date context from the selected composition:
		DataLockingContext dataLockingContext = compositionLockingDateHelper.getDataLockingContext();

		// True when the locking context does not report the selected composition's begin date as
		// locked; the dialog receives it as its begin-date flag.
		boolean isBeginDate = !dataLockingContext.isLockedDate(compositionLockingDateHelper.getPortfCompoMo().get(PortfolioHierarchyCompositionType.BEGIN_DATE));
		EditPortfolioCompoDialog editPortfolioCompoDialog = new EditPortfolioCompoDialog(
				compositionLockingDateHelper.getPortfCompoMo(),
				new EditPortfolioHierarchyCompoFunctor(mainMoSet, compositionLockingDateHelper.getPortfCompoMo(), changeTracker),
				isBeginDate,
				new AndFilter (
						new MoFilter[] { 
								filterInSelectedPtfId, 
								removeSelectedPtfCompoFilter
						}
				),
				ATRResource.getString("Portfolio.compositions.edit"),
				dataLockingContext,
				mainMoSet,
				moAccess,
				JComponentUtils.getParentFrameForComponent(parent)
				) {
			@Override
			protected boolean accept() {
				// The dialog's own acceptance runs first, and nothing is committed or reloaded
				// when it returns false.
				boolean isOk = super.accept();

				if (isOk) {
					try {
						// compositeId is the final local captured when the action ran, so the
						// commit targets the parent of the composition selected when the dialog
						// opened.
						boolean commit = commitFunctor.commit(compositeId);

						// Complete the  mainMoSet with new compositions:
						Integer childPtfId = compositionLockingDateHelper.getPortfCompoMo().get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
						// The query runs after the commit, and it runs even when commit returns
						// false; it fetches compositions with the selected child whose
						// PARENT_PTF_ID is constrained to GipsCompositeType.ID.
						MoList ptfCompositionMos = moAccess.startQuery(
								PortfolioHierarchyCompositionType.INSTANCE,
								Constraints.and(
										Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, childPtfId),
										Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, GipsCompositeType.ID)
								)
						).selectAll().execute();

						mainMoSet.reset(PortfolioHierarchyCompositionType.INSTANCE, ptfCompositionMos);

						return commit;
					} catch (Exception e) {
						// A failure in either the commit or the reload is shown in an exception
						// dialog, and accept reports it as false.
						ExceptionDialog.showException(e);
						return false;
					}
				}
				return false;
			}
		};
		editPortfolioCompoDialog.display();
	}
}
