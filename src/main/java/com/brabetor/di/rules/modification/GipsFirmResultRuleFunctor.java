/*
 * Marks GIPS firm result rows as loaded for each figure that arrived non-zero. processMoOperation
 * ignores other object types. For a firm result it builds an update aimed at the stored row with
 * the same FIRM_ID, END_DATE and CURRENCY_ID. It then adds a true flag for each of END_AUM,
 * ADVISORY_ASSET_ONLY and UNCALLED_COMMITTED_CAPITAL that is neither null nor zero, and keeps the
 * builder. The builders stay in instance state until close runs them, so close must follow the
 * processing calls of one load.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.modification.ModificationMoOperationRule.LoadOperationProvider;
import com.brabetor.di.rules.modification.ModificationMoOperationRule.ModificationRuleFunctor;
import com.brabetor.metamodel.gips.GipsFirmResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GipsFirmResultRuleFunctor implements ModificationRuleFunctor {
	/**
	 * Pending updates, one per firm result processed since the last close.
	 */
	private final List<UpdateBuilder> batchBuilders = new ArrayList<>();

	@Override
	public LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		if (moOperation.getObjectType().equals(GipsFirmResultType.INSTANCE)) {
			Db db = rulesContext.getDb();
			ManagedObject gipsFirmResultMo = moOperation.get();
			// The builder only selects the row; the flags added below decide what it writes.
			UpdateBuilder batchBuilder = getUpdateBuilder(db, gipsFirmResultMo);

			Double endAUM = gipsFirmResultMo.get(GipsFirmResultType.END_AUM);
			// Null and zero both leave the flag untouched rather than setting it false: an END_AUM
			// of 0.0 adds nothing, while 2500000.0 sets IS_LOADED to true. The Double is unboxed
			// here, so this is a numeric test, not a reference test.
			if (endAUM != null && endAUM != 0) {
				UpdatableGenericAccessor<Boolean> isLoadedAccessor = new UpdatableGenericAccessor<>();
				isLoadedAccessor.setValue(true);
				batchBuilder.updateWithAccessor(GipsFirmResultType.IS_LOADED, isLoadedAccessor);
			}

			Double advisoryAssetsOnly = gipsFirmResultMo.get(GipsFirmResultType.ADVISORY_ASSET_ONLY);
			// Same rule as above: only a non-null, non-zero advisory figure sets
			// IS_ADVISORY_ASSET_LOADED.
			if (advisoryAssetsOnly != null && advisoryAssetsOnly != 0) {
				UpdatableGenericAccessor<Boolean> isAdvisoryAssetsLoaded = new UpdatableGenericAccessor<>();
				isAdvisoryAssetsLoaded.setValue(true);
				batchBuilder.updateWithAccessor(GipsFirmResultType.IS_ADVISORY_ASSET_LOADED, isAdvisoryAssetsLoaded);
			}

			Double uncalledCommittedCapital = gipsFirmResultMo.get(GipsFirmResultType.UNCALLED_COMMITTED_CAPITAL);
			if (uncalledCommittedCapital != null && uncalledCommittedCapital != 0) {
				UpdatableGenericAccessor<Boolean> isUncalledCapitalLoaded = new UpdatableGenericAccessor<>();
				isUncalledCapitalLoaded.setValue(true);
				batchBuilder.updateWithAccessor(GipsFirmResultType.IS_UNCALLED_CAPITAL_LOADED, isUncalledCapitalLoaded);
			}

			// Each matching operation keeps its own builder, since the flags it sets differ; close
			// writes them all, once the loaded rows are in the database.
			batchBuilders.add(batchBuilder);
		}
		// No extra load operation is requested; the work here is the deferred flag update.
		return LoadOperationProvider.NULL;
	}

	/**
	 * Builds an update constrained to FIRM_ID, END_DATE and CURRENCY_ID all equal to the incoming
	 * object's values, so it targets the row for that firm, period end and currency. Each call
	 * creates fresh operands, so one builder's values never change another's.
	 */
	private UpdateBuilder getUpdateBuilder(Db db, ManagedObject gipsFirmResultMo) {
		Integer firmId = gipsFirmResultMo.get(GipsFirmResultType.FIRM_ID);
		ValueOperand firmIdOperand = new ValueOperand(GipsFirmResultType.FIRM_ID);
		firmIdOperand.setValue(firmId);

		Date endDate = gipsFirmResultMo.get(GipsFirmResultType.END_DATE);
		ValueOperand endDateOperand = new ValueOperand(GipsFirmResultType.END_DATE);
		endDateOperand.setValue(endDate);

		Integer currencyId = gipsFirmResultMo.get(GipsFirmResultType.CURRENCY_ID);
		ValueOperand currencyIDOperand = new ValueOperand(GipsFirmResultType.CURRENCY_ID);
		currencyIDOperand.setValue(currencyId);

		return db.getUpdateBuilder(GipsFirmResultType.INSTANCE, Constraints.and(Constraints.equal(firmIdOperand), Constraints.equal(endDateOperand), Constraints.equal(currencyIDOperand)));
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		// Nothing was kept when no GIPS firm result passed through, so close has nothing to do.
		for (UpdateBuilder batchBuilder : batchBuilders) {
			// Each builder runs its own batch in this order: update, then applyAll, then close to
			// release it before the next builder.
			BatchUpdater batch = batchBuilder.getBatchUpdater();
			batch.update();
			batch.applyAll();
			batch.close();
		}
		// Cleared so a second close does not write the same flags again.
		batchBuilders.clear();
	}
}
