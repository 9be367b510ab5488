/*
 * Tracks whether the selected fixed-income factor-based option is anything other than successive
 * pricing. That flag then decides whether the currency choice is enabled and whether the portfolio
 * currency check from DefaultCurrencyStateListener applies. Instances are created only through
 * registerInSelectionHandler, which listens to currency, factor-based option and link selections.
 */
package com.brabetor.attrib.client.panels.calcul.restitutionsimulation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;

public class FixedIncomeCurrencyStateListener extends DefaultCurrencyStateListener {
	/**
	 * Starts false and changes only when a factor-based option MO is processed; it is true when
	 * that option's id differs from successive pricing.
	 */
	private boolean isKrdOrDam;

	/**
	 * Private, so every instance is built and registered through registerInSelectionHandler.
	 */
	private FixedIncomeCurrencyStateListener(MoSet moSet, JMoFilterableCombo currencyCombo, JMoFilterableCombo currencyValuationPointCombo, JMoFilterableCombo portfolioCombo) {
		super(moSet, currencyCombo, currencyValuationPointCombo, portfolioCombo);
		isKrdOrDam = false;
	}

	@Override
	protected void processSpecificMO(ManagedObject mo) {
		// MOs of any other type are ignored here.
		if(mo.getObjectType().equals(CalcOptionType.FIA_FACTOR_BASED_OPTION.getTargetType())) {
			isKrdOrDam = !TFactorBasedOptionType.MO_SUCCESSIVE_PRICING.getId().equals(mo.get(TFactorBasedOptionType.ID));
			// Runs the currency selection again once the flag may have changed.
			selectCurrencyCombo();
		}
	}

	@Override
	protected boolean isCurrencyEnabled() {
		return isKrdOrDam;
	}

	@Override
	protected boolean isPortfolioCurrencyAvalaible(Object configCurrencyObjectToTest) {
		// With the flag false every currency passes; otherwise the parent check decides.
		return !isKrdOrDam || super.isPortfolioCurrencyAvalaible(configCurrencyObjectToTest);
	}

	static void registerInSelectionHandler(MoSet moSet, MoSelectionHandler selectionHandler,  JMoFilterableCombo currencyCombo, JMoFilterableCombo currencyValuationPointCombo, JMoFilterableCombo portfolioCombo) {
		FixedIncomeCurrencyStateListener listener = new FixedIncomeCurrencyStateListener(moSet, currencyCombo, currencyValuationPointCombo, portfolioCombo);
		// One instance serves all three types, so they share the same flag.
		selectionHandler.addListener(TCurrencyType.INSTANCE, listener);
		selectionHandler.addListener(CalcOptionType.FIA_FACTOR_BASED_OPTION.getTargetType(), listener);
		selectionHandler.addListener(ATTRLinkAttrPtfBenchType.INSTANCE, listener);
	}
}
