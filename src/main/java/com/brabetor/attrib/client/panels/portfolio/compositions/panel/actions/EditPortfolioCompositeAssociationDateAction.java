/*
 * Lets the user change one date of the last selected composition through a single-date dialog,
 * then commits the change and reloads the compositions. Whether that date is the begin or the end
 * date is fixed at construction. The constructor builds the date resource, a
 * CompositionLockingDateHelper that shares the selection handler, the main MoSet and this action,
 * a selection listener that feeds new selections to the helper, and an ApplyDateFunctor for the
 * chosen date. Each actionPerformed stores the selection in the helper, reloads the hierarchy
 * under its parent, points the functor at that one composition and opens the dialog with the
 * current date value.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.dialog.EditSingleDateDialog;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyBeginDateFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyDateFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyEndDateFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.CommitPortfolioCompositeAssociationFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact.PortfolioCompoHierarchyChangeTracker;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Arrays;
import java.util.Date;

import javax.swing.JPanel;

public class EditPortfolioCompositeAssociationDateAction extends CustomAbstractAction  {

	private final CommitPortfolioCompositeAssociationFunctor commitFunctor;

	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	private final MoSet mainMoSet;
	private final JPanel parent;

	private final CompositionLockingDateHelper compositionLockingDateHelper;
	private final DateResource dateResource;
	/**
	 * Chosen once at construction and reused on every run; actionPerformed replaces its selected
	 * compositions each time.
	 */
	private final ApplyDateFunctor applyDatefunctor;

	public EditPortfolioCompositeAssociationDateAction(CommitPortfolioCompositeAssociationFunctor commitFunctor, 
			boolean isBeginDate, 
			MoSelectionHandler selectionHandler, 
			MoAccess moAccess, 
			MoSet mainMoSet, 
			JPanel parent) {
		// Delegates with a null change tracker, so a begin-date functor built through this
		// constructor receives null.
		this(commitFunctor, isBeginDate, selectionHandler, moAccess, mainMoSet, parent, null);
	}

	public EditPortfolioCompositeAssociationDateAction(CommitPortfolioCompositeAssociationFunctor commitFunctor,
			boolean isBeginDate, 
			MoSelectionHandler selectionHandler, 
			MoAccess moAccess, 
			MoSet mainMoSet, 
			JPanel parent,
			PortfolioCompoHierarchyChangeTracker changeTracker
			) {
		this.commitFunctor = commitFunctor;
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.mainMoSet = mainMoSet;
		this.parent = parent;
		// Created before the helper, which takes it; it decides which date field the listener and
		// the dialog use.
		this.dateResource = DateResource.initDateResource(this, isBeginDate);
		this.compositionLockingDateHelper = new CompositionLockingDateHelper(this.selectionHandler, this.mainMoSet, this.moAccess, this, this.dateResource);

		selectionHandler.addListener(PortfolioHierarchyCompositionType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfCompoMo) {
				compositionLockingDateHelper.setEnabled(dateResource.getDateField(), portfCompoMo);
			}
		});

		// Built after the helper because it takes the helper's DataLockingContext; only the
		// begin-date functor receives the change tracker.
		if (isBeginDate) {
			this.applyDatefunctor = new ApplyBeginDateFunctor(compositionLockingDateHelper.getDataLockingContext(), mainMoSet, changeTracker);
		} else {
			this.applyDatefunctor = new ApplyEndDateFunctor(compositionLockingDateHelper.getDataLockingContext(), mainMoSet);
		}
	}


	public void actionPerformed() {

		// This must come first, because the parent id, the functor's selection, the reload in
		// accept and the dialog's initial date all read the composition stored here.
		compositionLockingDateHelper.setPortfCompoMo(selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE));

		// Retrieve the ID of the composite node, to which the selected portfolio is attached:
		final Integer compositeId = compositionLockingDateHelper.getPortfCompoMo().get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);

		//Fill the MoSet with the whole hierarchy:
		compositionLockingDateHelper.resetMoSet(compositeId);

		// A single-element list, so the functor is applied to the selected composition only.
		applyDatefunctor.setSelectedPtfCompoMos(Arrays.asList(compositionLockingDateHelper.getPortfCompoMo()));

		EditSingleDateDialog dateDialog = new EditSingleDateDialog(applyDatefunctor, dateResource.getDateLabel(),
				dateResource.getTooltipLabel(),
				moAccess,
				mainMoSet, 
				parent) {
			@Override
			protected boolean accept() {
				// The commit and the reload happen only after the dialog's own acceptance
				// succeeds.
				boolean isOk = super.accept();
				if (isOk) {
					try {
						// Commits under the parent id captured when the action ran; the reload
						// below runs even if commit returns false and fetches compositions with
						// the selected child whose PARENT_PTF_ID is constrained to
						// GipsCompositeType.ID.
						boolean commit = commitFunctor.commit(compositeId);

						// Complete the mainMoSet with new compositions:
						MoList ptfCompositionMos = moAccess.startQuery(
								PortfolioHierarchyCompositionType.INSTANCE,
								Constraints.and(
										Constraints.equal(
												PortfolioHierarchyCompositionType.CHILD_PTF_ID,
												compositionLockingDateHelper.getPortfCompoMo().get(PortfolioHierarchyCompositionType.CHILD_PTF_ID)
												),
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
		// Sets the dialog to the composition's current value for the date field picked by
		// dateResource, before pack sizes the dialog and display shows it.
		dateDialog.setDate(compositionLockingDateHelper.getPortfCompoMo().get(dateResource.getDateField()));
		dateDialog.pack();
		dateDialog.display();
	}
}
