/*
 * Collects portfolio hierarchy composition changes during a load and acts on them at close. It
 * refreshes GIPS composite memberships, removes unused default disclosure reasons and
 * resynchronises the affected portfolios' compositions. For each hierarchy composition, process
 * records its PARENT_PTF_ID. If a GIPS composite with that id has a PARENT_COMPOSITE_PORTF_ID,
 * process records that id too. Both id sets live in instance state and are read only by apply,
 * which close calls once processing is over.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.modification.ModificationMoOperationRule.LoadOperationProvider;
import com.brabetor.di.rules.modification.ModificationMoOperationRule.ModificationRuleFunctor;
import com.brabetor.gips.memberships.MembershipsUpdater;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TDisclosureTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.portfolio.composition.PortfolioCompositionSynchroniser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberShipsUpdaterModificationRuleFunctor implements ModificationRuleFunctor {
	/**
	 * Parent composite portfolio ids found through GipsComposite rows; these are the input to
	 * MembershipsUpdater and the count in the info message.
	 */
	private final Set<Integer> parentCompositeIds = new HashSet<Integer>();

	/**
	 * Every PARENT_PTF_ID seen, whether or not it is a GIPS composite.
	 */
	private final Set<Integer> hierarchyParentIds = new HashSet<Integer>();

	@Override
	public LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		// Tests the type of the managed object the operation carries; any other type is ignored.
		if (PortfolioHierarchyCompositionType.INSTANCE.equals(moOperation.get().getObjectType())) {
			process(moOperation.get(), rulesContext.getDb());
		}
		return LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		apply(followupHandler, db);
	}

	private void process(ManagedObject mo, Db db) {
		Integer parentCompositionId = mo.<Integer> get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
		hierarchyParentIds.add(parentCompositionId);

		// Looks up the composite whose ID equals the hierarchy parent; only the first row returned
		// is used.
		List<ManagedObject> compositeMos = db
				.getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, parentCompositionId))
				.select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID).getQuery().executeAsMoList();
		// A parent that is not a GIPS composite, or one with no parent composite, adds nothing
		// more.
		if (compositeMos.isEmpty()) {
			return;
		}
		Integer parentCompositePortfId = compositeMos.get(0).<Integer> get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
		if (parentCompositePortfId == null) {
			return;
		}
		parentCompositeIds.add(parentCompositePortfId);
	}

	private void apply(FollowupHandler followupHandler, Db db) {
		// Both collected sets are added to this set below, so synchronisation covers updated
		// composites, hierarchy parents and parent composites. Because it is a set, updates {7}
		// plus parents {7, 9} synchronise 7 and 9 once each.
		final Set<Integer> updatedCompositePortfolioIds = MembershipsUpdater.update(parentCompositeIds, db);

		// COUNT is the number of distinct parent composite ids collected, not the size of the
		// returned set.
		followupHandler.addMessage(null, Message.info("msg.di.membershipsUpdater").set("COUNT", parentCompositeIds.size()), null);

		deleteAloneReasons(db);

		updatedCompositePortfolioIds.addAll(hierarchyParentIds);
		updatedCompositePortfolioIds.addAll(parentCompositeIds);
		PortfolioCompositionSynchroniser portfolioCompositionSynchroniser = new PortfolioCompositionSynchroniser(db);
		for (Integer compositeId : updatedCompositePortfolioIds) {
			portfolioCompositionSynchroniser.synchronise(compositeId);
		}
	}

	/**
	 * Gathers every disclosure id still referenced from any hierarchy composition's DISCLOSURE_IN
	 * or DISCLOSURE_OUT. It then streams all disclosures of the default reason in and default
	 * reason out types, so deleteReasons can drop those nobody references.
	 */
	private void deleteAloneReasons(Db db) {
		Set<Integer> reasonIdsUsed = new HashSet<>();
		getAndAddReasonIds(db, reasonIdsUsed, PortfolioHierarchyCompositionType.DISCLOSURE_IN);
		getAndAddReasonIds(db, reasonIdsUsed, PortfolioHierarchyCompositionType.DISCLOSURE_OUT);

		// Filled row by row as the stream advances, and read through getAccessor inside the loop.
		GenericAccessorHolder<Integer> disclosureIdAccessor = new GenericAccessorHolder<Integer>();
		MoStream disclosureStream = db
				.getQueryBuilder(DisclosureType.INSTANCE, Constraints.or(Constraints.equal(DisclosureType.DISCLOSURE_TYPE_ID, TDisclosureTypeType.MO_DEFAULT_REASON_IN.getId()),
						Constraints.equal(DisclosureType.DISCLOSURE_TYPE_ID, TDisclosureTypeType.MO_DEFAULT_REASON_OUT.getId())))
				.retrieve(DisclosureType.ID, disclosureIdAccessor).getQuery().executeAsStream();
		deleteReasons(reasonIdsUsed, disclosureIdAccessor, disclosureStream, db);
	}

	private void deleteReasons(Set<Integer> reasonIdsUsed, GenericAccessorHolder<Integer> disclosureIdAccessor, MoStream disclosureStream, Db db) {
		ValueOperand disclosureIdOperand = new ValueOperand(DisclosureType.ID);
		// Both deleters take a value operand that is reset for each row, so one prepared delete
		// serves every disclosure. They are not auto-closed, so the finally block closes them.
		Deleter disclosureDeleter = db.getDeleteBuilder(DisclosureType.INSTANCE, Constraints.equal(disclosureIdOperand)).getNotAutoCloseDeleter();
		ValueOperand disclosureLgIdOperand = new ValueOperand(DisclosureLgType.DISCLOSURE_ID);
		Deleter disclosureLgDeleter = db.getDeleteBuilder(DisclosureLgType.INSTANCE, Constraints.equal(disclosureLgIdOperand)).getNotAutoCloseDeleter();
		try {
			while (disclosureStream.next()) {
				// A disclosure referenced as either reason is kept. For example, used ids {3, 8}
				// with stream ids 3, 5, 8 deletes only 5.
				if (reasonIdsUsed.contains(disclosureIdAccessor.getAccessor().get())) {
					continue;
				}
				// The DisclosureLg rows carrying this id in DISCLOSURE_ID go first, then the
				// disclosure itself, so no DisclosureLg row is left naming a removed disclosure.
				disclosureLgIdOperand.setValue(disclosureIdAccessor.getAccessor().get());
				disclosureLgDeleter.delete();
				disclosureIdOperand.setValue(disclosureIdAccessor.getAccessor().get());
				disclosureDeleter.delete();
			}
		} finally {
			// Stream and deleters are closed even when a delete throws.
			disclosureStream.close();
			disclosureLgDeleter.close();
			disclosureDeleter.close();
		}
	}

	private void getAndAddReasonIds(Db db, Set<Integer> reasonIdsUsed, LinkField disclosureField) {
		// Distinct non-null values of the given link column across all hierarchy compositions, not
		// only those touched in this load.
		List<Integer> reasonInIds = db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE, Constraints.isNotNull(disclosureField)).select(disclosureField)
				.getDistinctQuery().get(disclosureField);
		reasonIdsUsed.addAll(reasonInIds);
	}

}
