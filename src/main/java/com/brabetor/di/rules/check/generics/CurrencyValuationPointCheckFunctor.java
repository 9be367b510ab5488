/*
 * Checks that an object's valuation-point currency link agrees with its main currency link, and
 * fails the object with FATAL when it does not. The constructor resolves both link fields from
 * rule parameters that name their columns. The first call to check loads the currency rows into a
 * map keyed by id, and later calls on the same instance reuse that map. A valuation point that is
 * null or the undefined currency passes, as does one equal to the currency id or one with the same
 * ISO code; any other value logs an error naming both codes and the entity.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.Utils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CurrencyValuationPointCheckFunctor implements CheckRule.SimpleMoChecker{
	
	/**
	 * Used to resolve both columns to fields, and to pick the code and naming fields quoted in the
	 * error message.
	 */
	private final ObjectType objectType;
	private final LinkField currencyIdField;
	private final LinkField currencyValuationPointIdField;
	
	/**
	 * Stays null until the first check call fills it and is never reloaded afterwards, so
	 * currencies added later are not seen by this instance.
	 */
	private Map<Integer, ManagedObject> currencyMoById;

	public CurrencyValuationPointCheckFunctor(RuleKey ruleKey,
			Rule.RuleParameter[] parameters) {
		this.objectType = ruleKey.getDrimObjectType();
		final String currencyValuationPointColumnName = RulesRepository.getParamValue("currencyValuationPointField", parameters);
		final String currencyColumnName = RulesRepository.getParamValue("currencyField", parameters);

		// The casts require both configured columns to resolve to link fields; a column of another
		// field type makes construction throw ClassCastException.
		this.currencyIdField = (LinkField)objectType.getFieldForColumn(currencyColumnName);
		this.currencyValuationPointIdField = (LinkField)objectType.getFieldForColumn(currencyValuationPointColumnName);
	}
	
	@Override
	public FunctionalError check(ManagedObject benchMo, RulesManager.RulesContext rulesContext) {
		final Db db = rulesContext.getDb();
		final FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		
		// Lazy load: the query runs once per instance, not once per checked object.
		if(currencyMoById == null){
			currencyMoById = new HashMap<>();
			final MoList currencyMos = db.getQueryBuilder(TCurrencyType.INSTANCE).select(TCurrencyType.CURRENCY_ISO_CODE).select(TCurrencyType.EXT_CODE).getQuery().executeAsMoList();
			for(ManagedObject currencyMo : currencyMos){
				currencyMoById.put(currencyMo.get(TCurrencyType.ID), currencyMo);
			}
		}
		
		// A mismatch is reported as FATAL, not BY_PASS, so the object is failed rather than
		// skipped.
		if(! checkCurrencyValuationPoint(followupHandler, benchMo)){
			return FunctionalError.FATAL;
		}
		
		return FunctionalError.NONE;
	}
	
	//the currency valuation point must be the same as the currency
	private boolean checkCurrencyValuationPoint(FollowupHandler logger, ManagedObject mo){
		final Integer currencyId = mo.get(currencyIdField);
		final Integer currencyValuationsPointId = mo.get(currencyValuationPointIdField);

		// With no valuation point, or the undefined currency, there is nothing to compare, so the
		// object passes without a lookup.
		if(currencyValuationsPointId == null || TCurrencyType.UNDEFINED_CURRENCY.equals(currencyValuationsPointId)){
			return true;
		}else{
			//same currency type -> OK
			if(Utils.equals(currencyId, currencyValuationsPointId)){
				return true;
			}
				
			// Both lookups go through the cached map, so an id missing from it yields null here;
			// the message building below guards against null for both.
			final ManagedObject mainCurrencyMo = currencyMoById.get(currencyId);
			final ManagedObject currencyValuationsPointMo = currencyMoById.get(currencyValuationsPointId);
			
			//currency iso code is the same
			if(MoUtils.fieldIsEquals(TCurrencyType.CURRENCY_ISO_CODE, mainCurrencyMo, currencyValuationsPointMo)){
				return true;
			}
			
			// here is the error
			logger.addMessage(null, Message.error("msg.wrong.currency.valuation.point")
					.set("VALUATION_POINT_CURRENCY_CODE", currencyValuationsPointMo == null ? null : (Serializable) currencyValuationsPointMo.get(TCurrencyType.EXT_CODE))
					.set("CURRENCY_ISO_CODE", mainCurrencyMo == null ? null : (Serializable) mainCurrencyMo.get(TCurrencyType.CURRENCY_ISO_CODE))
					.set("ENTITY_CODE", (Serializable)mo.get(TypeStringifiers.getCodeField(objectType)))
					.set("ENTITY_NAME", (Serializable)mo.get(TypeStringifiers.getNamingField(objectType)))
					, null);
			
			return false;
		}
	}
	
}
