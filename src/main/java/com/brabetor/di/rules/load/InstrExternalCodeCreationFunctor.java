/*
 * Queues one ISIN external code row for each loaded instrument that has an ISIN code, and writes
 * the queued rows at commit. The batch is created on the first such instrument and filled by run.
 * The commit callback then applies, closes and drops it, so the next load starts a new batch.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.rules.RulesManager.OnCommitFunctor;
import com.brabetor.di.rules.RulesManager.RulesContext;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

public class InstrExternalCodeCreationFunctor  implements LoadFunctor.SimpleLoadFunctor {
	private Batch batch = null;
	@Override
	public void run(ManagedObject toBeCreatedInstrumentMo, RulesContext rulesContext) {
		Integer instrId = toBeCreatedInstrumentMo.get(InstrumentType.ID);
		String isinCode = toBeCreatedInstrumentMo.get(InstrumentType.INSTR_ISIN_CODE);
		// Instruments without an ISIN code add no row and don't open a batch.
		if(StringUtils.isEmptyString(isinCode)) {
			return;
		}
		if(batch == null) {
			batch = new Batch(rulesContext.getDb());
		}

		batch.addNewCreationQuery(instrId, isinCode);
	}


	@Override
	public OnCommitFunctor getOnCommitFunctor() {
		return followupHandler -> {
			if(batch != null) {
				batch.applyAndClose();
				batch = null;
			}
		};
	}


	/**
	 * Wraps one batch creator in which every row gets the minimum date as begin date and ISIN as
	 * code type. Only the instrument id and the code vary per row, through the two accessors.
	 */
	private static class Batch {
		private final BatchCreator creator;
		private final UpdatableGenericAccessor<Integer> instrumentIdAccessor= new UpdatableGenericAccessor<>();
		private final UpdatableGenericAccessor<String> externalCodeAccessor= new UpdatableGenericAccessor<>();

		private Batch(Db db) {
			this.creator = db.getCreateBuilder(InstrExternalCodeType.INSTANCE)
					.insert(InstrExternalCodeType.BEGIN_DATE,DateUtils.getMinDate())
					.insert(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID,TExternalCodeTypeType.ISIN)
					.insertWithAccessor(InstrExternalCodeType.INSTR_ID,this.instrumentIdAccessor)
					.insertWithAccessor(InstrExternalCodeType.EXTERNAL_CODE,this.externalCodeAccessor)
					.getBatchCreator();
		}
		private void applyAndClose() {
			this.creator.applyAll();
			this.creator.close();
		}
		/**
		 * The accessors are set before create() so the queued row gets this instrument's id and
		 * code.
		 */
		private void addNewCreationQuery(Integer instrId, String isinCode) {
			this.instrumentIdAccessor.setValue(instrId);
			this.externalCodeAccessor.setValue(isinCode);
			this.creator.create();
		}

	}

}
