/*
 * Overwrites EVENT_DATE on incoming instrument events with the default first integration date.
 * Events whose FIELD_ID is the MO_TYPOGEN field type are left alone. Other object types pass
 * through unchanged, and no load operation is ever added.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.modification.ModificationMoOperationRule.LoadOperationProvider;
import com.brabetor.di.rules.modification.ModificationMoOperationRule.ModificationRuleFunctor;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

import java.util.Date;
import java.util.Objects;

public class IntegrationDateRuleForEventStream implements ModificationRuleFunctor {

	/**
	 * Read from the database on the first instrument event and reused for the rest of this
	 * functor's life; stays null until then.
	 */
	private Date defaultFirstIntegrationDate = null;

	@Override
	public LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		if (!InstrumentEventType.INSTANCE.equals(moOperation.getObjectType())) {
			return LoadOperationProvider.NULL;
		}

		Db db = rulesContext.getDb();
		if (defaultFirstIntegrationDate == null) {
			defaultFirstIntegrationDate = ATTRParamType.getDefaultFirstIntegrationDate(db);
		}
		Integer eventFiedId = moOperation.get().get(InstrumentEventType.FIELD_ID);

		// Objects.equals copes with a null FIELD_ID, which counts as not typogen, so that event
		// also gets the default date.
		if (!Objects.equals(TInstrumentFieldTypeType.MO_TYPOGEN.getId(), eventFiedId)) {
			moOperation.set(InstrumentEventType.EVENT_DATE, defaultFirstIntegrationDate);
		}
		return LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		// do nothing
	}

}
