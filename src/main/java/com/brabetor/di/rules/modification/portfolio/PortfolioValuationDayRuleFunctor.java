/*
 * Resets a portfolio's valuation day to -1 during modification when the incoming line's valuation
 * frequency is not weekly, and records a warning. The fields are resolved once from the stream at
 * construction. Each call then reads the current DIS line from the rules context and looks up the
 * valuation-day code among the initial valuation-day objects. No load operation is ever returned
 * and close does nothing, so the in-place set and the followup message are the only effects.
 */
package com.brabetor.di.rules.modification.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TValuationDayType;

public class PortfolioValuationDayRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

	/**
	 * Formatted-data fields read from the DIS line; the name is used only in the warning text.
	 */
	private final Field portfolioNameField;
	private final Field valuationDayField;
	private final Field frequencyField;

	PortfolioValuationDayRuleFunctor(Dictionary.Stream stream) {
		this.portfolioNameField = stream.getField("PORTF_NAME").getFormattedDataField();
		this.valuationDayField = stream.getField("PORTF_VALUATION_DAY").getFormattedDataField();
		this.frequencyField = stream.getField("PORTF_VALUATION_FREQ").getFormattedDataField();
	}

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		// Operations on any other object type pass through untouched.
		if (!moOperation.getObjectType().equals(PortfolioType.INSTANCE)) {
			return ModificationMoOperationRule.LoadOperationProvider.NULL;
		}
		FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		String frequencyCode = (String) currentDISLine.getValue(frequencyField);
		// An unknown valuation-day code yields null, and then the operation is left as it is.
		ManagedObject valuationDayMo = TValuationDayType.INSTANCE.getInitialMos().findMo(TValuationDayType.EXT_CODE,
				(String) currentDISLine.getValue(valuationDayField));
		// A valuation day only applies to weekly frequencies: otherwise it is reset to -1
		if (valuationDayMo != null
				&& !TFrequencyInstances.Frequency.MO_WEEKLY.get(TFrequencyType.EXT_CODE).equals(frequencyCode)
				&& !IntegerUtils.equals(valuationDayMo.get(TValuationDayType.ID), -1)) {
			// Example: a non-weekly frequency code with a valuation-day object whose ID is 3 gets
			// -1 here; one whose ID is already -1 is skipped and raises no warning.
			moOperation.set(PortfolioType.VALUATION_DAY_ID, -1);
			rulesContext.getFollowupHandler().addMessage(
					"PORTF_VALUATION_DAY",
					Message.warning("msg.di.portfolio.valuationDayValueIgnored.warning").set("PTF_NAME", currentDISLine.getValue(portfolioNameField).toString()),
					null);
		}
		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		// nothing to do
	}

}
