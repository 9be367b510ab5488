/*
 * Provides the GIPS variant of the portfolio date strategy, in which the only editable date is the
 * GIPS approval date. The query loads the name, code, GIPS approval date and type of each
 * portfolio under the firm constraint, and the line builder produces one date column for that
 * field. Commit saves the changes with an audit comment and, once they are saved, runs an
 * approval-date update operation over every portfolio id the visitor collected. The firm filter
 * panel added to the toolbar calls back into refreshTree, which fills the local MoSet with the
 * portfolios linked to the chosen firm on the chosen date and then redraws the table.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.composites.operations.gips.ApprovalDateUpdaterOperationContext;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class GipsPortfolioDateManagementStrategy extends PortfolioDateManagementStrategy {

	GipsPortfolioDateManagementStrategy(MoAccess moAccess) {
		super(moAccess);
		// The inherited flag is set only after the parent constructor has returned.
		isGips = true;
	}

	@Override
	MoQuery getPortfolioQuery(MoAccess moAccess) {
		return moAccess
				.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getPortfolioInFirmConstraint())
				.select(PortfolioType.NAME)
				.select(PortfolioType.CODE)
				.select(PortfolioType.GIPS_APPROVAL_DATE)
				.select(PortfolioType.PORTFOLIO_TYPE);
	}
	
	@Override
	public AbstractLinesBuilder createDynamicObjectType(MoDescriptionHandler descriptionHandler) {
		return PeriodsControlLinesBuilder.init(descriptionHandler, PortfolioType.GIPS_APPROVAL_DATE);
	}

	@Override
	public boolean commit(final JPanel panel, MoSet moSet, final MoAccess moAccess,
			final ChangesVisitor visitor) {		
		// Nothing happens when the user cancels without saving, so the update operation runs only
		// after a successful save.
		return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
			@Override
			public void onCancelWithoutSaving() {
			}
			@Override
			public void onSave() {
				// The ids come from the visitor that walked the saved changes, and any operation
				// errors are reported in a dialog anchored to the panel.
				final ApprovalDateUpdaterOperationContext context = new ApprovalDateUpdaterOperationContext(visitor.getAllPortfolioIds(),
						new MoOperationErrorCallbackDialog(panel));
				moAccess.runOperation(context);
			}
		});
	}

	@Override
	public DateColumnManager getDateColumnManager() {
		// This manager has null as its first argument and a single column, for the GIPS approval
		// date, with resource keys for its approved label, approve action and icon.
		return new DateColumnManager(null,
				new DateColumnManager.DateColumn(PortfolioType.GIPS_APPROVAL_DATE, "ptf.approved", "ptf.approve", "icon.activate"));
	}
	
	@Override
	public void completeToolBar(JToolBar treeTableToolbar, final SelectedEntities container,
			final MoSet localMoSet, final MoPanelContext moPanelContext, final RefreshTableFunctor recomputeFunctor) {
		// The callback reads moPanelContext.getMoSet() each time it fires, so filtering always
		// starts from the panel's current set rather than a copy taken here.
		FirmFilterPanel firmFilterPanel = new FirmFilterPanel(moPanelContext,
				(selectedFirmMo, date) -> refreshTree(selectedFirmMo, moPanelContext.getMoSet(), localMoSet, date, recomputeFunctor));
		treeTableToolbar.add(firmFilterPanel);
	}

	private void refreshTree(ManagedObject entityMo, MoSet moSet, MoSet localMoSet, Date date, RefreshTableFunctor recomputeFunctor) {
		// The local set is replaced first, the selection is cleared next and the table is
		// recomputed last, so no selection can point at a line that has been removed.
		MoSet entityMoSet = buildEntityMoSet(entityMo, moSet, date);
		resetLocalMoSet(localMoSet, entityMoSet);

		recomputeFunctor.clearSelection();
		recomputeFunctor.recompute();
	}

	private MoSet buildEntityMoSet(ManagedObject firmMo, MoSet moSet, Date date) {
		MoList portfoliosFilteredByFirm;
		// With no firm, or the ALL_FIRMS id, every portfolio is kept and the date plays no part.
		if (firmMo == null || GipsFirmType.ALL_FIRMS.equals(firmMo.get(GipsFirmType.ID))) {
			portfoliosFilteredByFirm = moSet.getAll(PortfolioType.INSTANCE);
		} else {
			portfoliosFilteredByFirm = new MoList();
			MoList gipsFirmAssocMos = getGipsFirmAssocMos(firmMo, moSet, date);
			// Each association's portfolio id becomes a key that is looked up in moSet, and
			// whatever findMo returns is added as it is.
			gipsFirmAssocMos.forEachMoRun(gipsFirmAssocMo -> portfoliosFilteredByFirm.add(
					moSet.findMo(KeyBuilder
							.createSingle(PortfolioType.INSTANCE, gipsFirmAssocMo.get(GipsFirmAssocType.PORTFOLIO_ID)))));
		}
		
		return MoSetBuilder.init().addAll(portfoliosFilteredByFirm).getMoSet();
	}

	private MoList getGipsFirmAssocMos(ManagedObject firmMo, MoSet moSet, Date date) {
		MoFieldFilter equalFirmIdFilter = new MoFieldFilter(GipsFirmAssocType.FIRM_ID, firmMo.get(GipsFirmType.ID));
		
		MoFilter firmAssocFilter;
		// Without a date, every association of the firm counts, whatever its period.
		if(date == null) {
			firmAssocFilter = equalFirmIdFilter;
		} else {
			// An association is kept only if it is active on the date: a missing or lesser begin
			// date, and a missing or strictly later end date. One whose end date equals the chosen
			// date fails the strict test and is dropped.
			firmAssocFilter = new AndFilter(equalFirmIdFilter,
					new OrFilter(new IsNullFilter(GipsFirmAssocType.BEGIN_DATE),
							new LesserThanFilter(GipsFirmAssocType.BEGIN_DATE, date)),
					new OrFilter(new IsNullFilter(GipsFirmAssocType.END_DATE),
							new StrictlyGreaterThanFilter(GipsFirmAssocType.END_DATE, date)));
		}
		return moSet.getAll(GipsFirmAssocType.INSTANCE, firmAssocFilter);
	}

	private void resetLocalMoSet(MoSet localMoSet, MoSet entityMoSet) {
		// The portfolio objects in the local set are replaced with the filtered ones, and other
		// object types are left alone.
		localMoSet.reset(new ObjectType[]{PortfolioType.INSTANCE},
				entityMoSet.getAll(PortfolioType.INSTANCE));
	}

}
