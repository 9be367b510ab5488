/*
 * Keeps a currency combo and a currency valuation point combo consistent with the selected
 * portfolio and the selected portfolio/benchmark link configuration. registerInSelectionHandler
 * attaches one listener for currency and link selections, and each selection goes to process. A
 * link or null selection resets the currency, which in turn re-picks the valuation point; a
 * currency selection re-picks the valuation point. Both combos are then re-enabled according to
 * the current state. Subclasses can handle other object types through processSpecificMO and change
 * precedence and enabling through isPortfolioCurrencyAvalaible and isCurrencyEnabled.
 */
package com.brabetor.attrib.client.panels.calcul.restitutionsimulation;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Deque;
import java.util.LinkedList;

public class DefaultCurrencyStateListener implements MoSingleSelectionListener {

	private final MoSet moSet;
	private final JMoFilterableCombo currencyCombo;
	private final JMoFilterableCombo currencyValuationPointCombo;
	private final JMoFilterableCombo portfolioCombo;
	/**
	 * Set on the first currency selection and never reset, so from then on the valuation point
	 * combo follows isCurrencyEnabled alone.
	 */
	private boolean hasCurrency = false;
	private ManagedObject configurationMo;
	private boolean processing = false;
	/**
	 * Holds selections received while process is running, such as re-entrant calls triggered by
	 * combo changes made inside process.
	 */
	private final Deque<ManagedObject> eventsQueue = new LinkedList<ManagedObject>();
	private final MoList allTCurrencyType;

	DefaultCurrencyStateListener(MoSet moSet, JMoFilterableCombo currencyCombo,
			JMoFilterableCombo currencyValuationPointCombo, JMoFilterableCombo portfolioCombo) {
		this.moSet = moSet;
		// Currencies are fetched once here and used for every later lookup by id.
		allTCurrencyType = moSet.getAll(TCurrencyType.INSTANCE);
		this.currencyCombo = currencyCombo;
		this.currencyValuationPointCombo = currencyValuationPointCombo;
		this.portfolioCombo = portfolioCombo;
		// Both combos start disabled until the first selection is processed.
		currencyCombo.setEnabled(false);
		currencyValuationPointCombo.setEnabled(false);
	}

	@Override
	public void moSelected(ManagedObject mo) {
		if (processing) {
			eventsQueue.add(mo);
			return;
		}
		processing = true;
		process(mo);
		// processing is cleared before the queue is drained, so a selection arriving while a
		// queued item runs is processed at once, recursively, instead of being queued.
		processing = false;
		while (!eventsQueue.isEmpty()) {
			process(eventsQueue.pollFirst());
		}
	}

	private void process(ManagedObject mo) {
		// A null selection clears the configuration, so the currency falls back to the portfolio's
		// own currency.
		if (mo == null) {
			configurationMo = null;
			selectCurrencyCombo();
		}
		else if (mo.getObjectType().equals(ATTRLinkAttrPtfBenchType.INSTANCE)) {
			configurationMo = mo;
			selectCurrencyCombo();
		}
		else if (mo.getObjectType().equals(TCurrencyType.INSTANCE)) {
			hasCurrency = true;
			currencyValuationPointCombo.clearSelection();
			selectCurrencyValuationPointCombo();
		}
		else {
			processSpecificMO(mo);
		}

		// Enabled states are recomputed after every event, whatever its type.
		currencyCombo.setEnabled(isCurrencyEnabled());
		currencyValuationPointCombo.setEnabled(isValuationPointEnabled());
	}

	/**
	 * Hook for other selected object types; does nothing by default.
	 */
	protected void processSpecificMO(ManagedObject mo) {}

	protected boolean isCurrencyEnabled() {
		return true;
	}

	private boolean isValuationPointEnabled() {
		return hasCurrency && isCurrencyEnabled();
	}

	/**
	 * Precedence: if neither the configuration nor the portfolio gives a currency, the first item
	 * is chosen. With the default isPortfolioCurrencyAvalaible, the portfolio currency is used
	 * only when the configuration has none; otherwise the configuration currency wins. Only the
	 * ISO-code branches also refresh the valuation point combo.
	 */
	void selectCurrencyCombo() {
		currencyCombo.refresh();
		ManagedObject selectedItem = portfolioCombo.getSelectedItem();
		final Integer ptfCurrencyId =
				selectedItem != null ? (Integer) selectedItem.get(PortfolioType.CURRENCY_ID) : null;
		final ManagedObject ptfCurrency =
				allTCurrencyType.filter(new MoFieldFilter(TCurrencyType.ID, ptfCurrencyId)).getFirstOrNull();
		ManagedObject configCurrency = null;
		if (configurationMo != null) {
			final Integer configCurrencyId = configurationMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_ID);
			configCurrency =
					allTCurrencyType.filter(new MoFieldFilter(TCurrencyType.ID, configCurrencyId)).getFirstOrNull();
		}
		if (configCurrency == null && ptfCurrency == null) {
			currencyCombo.selectFirstItem();
		}
		else if (isPortfolioCurrencyAvalaible(configCurrency) && ptfCurrency != null) {
			selectCurrencyCombo(ptfCurrency.get(TCurrencyType.CURRENCY_ISO_CODE));
		}
		else if (configCurrency != null) {
			selectCurrencyCombo(configCurrency.get(TCurrencyType.CURRENCY_ISO_CODE));
		}
	}

	/**
	 * Default rule: the portfolio value is used only when the configuration value is null.
	 */
	protected boolean isPortfolioCurrencyAvalaible(Object configCurrencyObjectToTest) {
		return configCurrencyObjectToTest == null;
	}

	/**
	 * Matches combo items by ISO code; if none matches, the current selection is left as it is,
	 * but the valuation point is still refreshed.
	 */
	private void selectCurrencyCombo(String currencyIsoCode) {
		for (int i = 0; i < currencyCombo.getItemCount(); i++) {
			ManagedObject itemAt = currencyCombo.getItemAt(i);
			if (currencyIsoCode.equals(itemAt.get(TCurrencyType.CURRENCY_ISO_CODE))) {
				currencyCombo.setSelectedItem(itemAt);
				break;
			}
		}
		currencyValuationPointCombo.refresh();
		selectCurrencyValuationPointCombo();
	}

	private void selectCurrencyValuationPointCombo() {
		final ManagedObject selectedItem = portfolioCombo.getSelectedItem();
		Integer portfCurrencyId = selectedItem != null ? (Integer) selectedItem
				.get(PortfolioType.CURRENCY_VALUATION_POINT_ID) : null;

		Integer configCurrencyId = null;
		if (configurationMo != null) {
			configCurrencyId = configurationMo.get(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID);
		}

		// Same precedence as for the currency, on ids: for example, a null configuration id with a
		// set portfolio id selects the portfolio's valuation point currency.
		if (configCurrencyId == null && portfCurrencyId == null) {
			currencyValuationPointCombo.selectFirstItem();
		}
		else if (isPortfolioCurrencyAvalaible(configCurrencyId)) {
			selectCurrencyValuationPointCombo(portfCurrencyId);
		}
		else {
			selectCurrencyValuationPointCombo(configCurrencyId);
		}
	}

	private void selectCurrencyValuationPointCombo(Integer currencyId) {
		// Looks the currency up by key in the shared MoSet rather than in the combo's items.
		Key key = KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId);
		ManagedObject currencyMo = moSet.findMo(key);
		currencyValuationPointCombo.setSelectedItem(currencyMo);
	}

	/**
	 * One listener serves both currency and link selections; portfolio selections are not
	 * registered here, so the portfolio combo is only read.
	 */
	static void registerInSelectionHandler(MoSet moSet, MoSelectionHandler selectionHandler,
			JMoFilterableCombo currencyCombo, JMoFilterableCombo currencyValuationPointCombo,
			JMoFilterableCombo portfolioCombo) {
		DefaultCurrencyStateListener listener =
				new DefaultCurrencyStateListener(moSet, currencyCombo, currencyValuationPointCombo, portfolioCombo);
		selectionHandler.addListener(TCurrencyType.INSTANCE, listener);
		selectionHandler.addListener(ATTRLinkAttrPtfBenchType.INSTANCE, listener);
	}

}
