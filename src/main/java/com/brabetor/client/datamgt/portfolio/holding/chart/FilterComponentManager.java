/*
 * Keeps a local MoSet for the net value chart screen and supplies the currency and source holding
 * filter combos. The set holds the share net values and nav reference levels copied from the
 * parent set, plus the typology objects they need. Of the currencies and source holdings, it holds
 * only those the share net values reference. A reset listener on the parent set rebuilds the local
 * set and reselects the first currency and source holding pair. Both combos must be created
 * through the getOrCreate methods before setName or selectCurrencyAndSourceHolding, which
 * dereference them. complete() detaches the listener.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.NavRefLevelType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class FilterComponentManager {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private MoSet localMoSet;
	private JMoComboBox currencyCombo;
	private JMoComboBox srcHoldingCombo;
	private final MoResetListener resetListener;

	FilterComponentManager(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		loadData();
		// The same listener is registered for two types, so it checks the modified types and
		// rebuilds the seven-type local set from the parent.
		resetListener = modifiedTypes -> {
			if (modifiedTypes.contains(ShareNetValueType.INSTANCE) || modifiedTypes.contains(NavRefLevelType.INSTANCE)) {
				localMoSet.reset(//
						new ObjectType[] { ShareNetValueType.INSTANCE, NavRefLevelType.INSTANCE,//
								TValuationPointType.INSTANCE, TCurrencyLgType.INSTANCE, TSourceHoldingLgType.INSTANCE, //
								TCurrencyType.INSTANCE, TSourceHoldingType.INSTANCE }, //
						getCcySourceShnvMos());
				// Runs after the rebuild so the selection points at objects found in the new local
				// set.
				selectCurrencyAndSourceHolding();
			}
		};
		moSet.addResetChangeListener(ShareNetValueType.INSTANCE, resetListener);
		moSet.addResetChangeListener(NavRefLevelType.INSTANCE, resetListener);
	}

	/**
	 * Suffixes the given name per combo, e.g. "nav" gives "navCcyNav" and "navSrcHoldingNav".
	 */
	public void setName(String name) {
		currencyCombo.setName(name + "CcyNav");
		srcHoldingCombo.setName(name + "SrcHoldingNav");
	}

	public void complete() {
		moSet.removeChangeListener(ShareNetValueType.INSTANCE, resetListener);
		moSet.removeChangeListener(NavRefLevelType.INSTANCE, resetListener);
	}

	public MoSet getShareNetValuesMoSet() {
		return localMoSet;
	}

	/**
	 * Created lazily on first call; later calls return the same combo and ignore the factory
	 * argument.
	 */
	public JMoComboBox getOrCreateCurrencyCombo(JMoEditorFactory editorFactory) {
		if (currencyCombo != null) {
			return currencyCombo;
		}
		// The combo reports selection changes to the shared selectionHandler and allows an empty
		// choice.
		currencyCombo = CurrencyComboBuilder.init(editorFactory)//
				.withSelectionChange(selectionHandler) //
				.withIsoCodeOnlyStringifier() //
				.withNullAllowed() //
				.getSelectionComboBox();
		return currencyCombo;
	}

	public JMoComboBox getOrCreateSourceHoldingCombo(JMoEditorFactory editorFactory) {
		if (srcHoldingCombo != null) {
			return srcHoldingCombo;
		}
		// Clearing the combo clears the source holding selection, while choosing an object selects
		// it, which drives listeners such as the chart panel's.
		srcHoldingCombo = editorFactory.getSelectionComboBox(TSourceHoldingType.EXT_CODE, MoFilter.ALL, true, mo -> {
			if (mo == null) {
				selectionHandler.clearSelection(TSourceHoldingType.INSTANCE);
			} else {
				selectionHandler.select(mo);
			}
		}, descriptionHandler.getStringifier(TSourceHoldingType.INSTANCE));
		return srcHoldingCombo;
	}

	private void loadData() {
		localMoSet = MoSetBuilder.init().addAll(getCcySourceShnvMos()).getMoSet();
	}

	private List<ManagedObject> getCcySourceShnvMos() {
		List<ManagedObject> shareNetValueMos = moSet.getAll(ShareNetValueType.INSTANCE);

		// Sets collapse repeated lookups, so a currency referenced by many share net values is
		// added once when findMo yields equal objects.
		Set<ManagedObject> currencyMos = new HashSet<>();
		Set<ManagedObject> sourceHoldingMos = new HashSet<>();
		for (ManagedObject shareNetValueMo : shareNetValueMos) {
			currencyMos.add(moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, shareNetValueMo.get(ShareNetValueType.NAV_CURRENCY_ID))));
			sourceHoldingMos.add(moSet.findMo(KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, shareNetValueMo.get(ShareNetValueType.SOURCE_HOLDING_ID))));
		}

		// The list holds every share net value, nav reference level, valuation point and language
		// row of the parent. Only the referenced currencies and source holdings are added to it.
		List<ManagedObject> newMos = new ArrayList<>();
		newMos.addAll(shareNetValueMos);
		newMos.addAll(moSet.getAll(NavRefLevelType.INSTANCE));
		newMos.addAll(moSet.getAll(TValuationPointType.INSTANCE));
		newMos.addAll(moSet.getAll(TCurrencyLgType.INSTANCE));
		newMos.addAll(moSet.getAll(TSourceHoldingLgType.INSTANCE));
		newMos.addAll(currencyMos);
		newMos.addAll(sourceHoldingMos);

		return newMos;
	}

	void selectCurrencyAndSourceHolding() {
		List<ManagedObject> shareNetValueMos = localMoSet.getAll(ShareNetValueType.INSTANCE);
		// With no share net values, both selections are cleared, which empties the chart data.
		if (shareNetValueMos.isEmpty()) {
			selectionHandler.clearSelection(TCurrencyType.INSTANCE);
			selectionHandler.clearSelection(TSourceHoldingType.INSTANCE);
			return;
		}
		// Sorting on currency id, then source holding id, makes the chosen default pair fixed for
		// the same data rather than dependent on list order.
		shareNetValueMos.sort(MoFieldsComparatorBuilder.init().compareFields(//
				ShareNetValueType.NAV_CURRENCY_ID, //
				ShareNetValueType.SOURCE_HOLDING_ID).get());
		ManagedObject shareNetValueMo = shareNetValueMos.get(0);

		ManagedObject currencyMo = localMoSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, shareNetValueMo.get(ShareNetValueType.NAV_CURRENCY_ID)));
		// Selection goes through the combos, so the shown item and the selected object stay in
		// step.
		currencyCombo.setSelectedItem(currencyMo);

		ManagedObject sourceHoldingMo = localMoSet.findMo(KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, shareNetValueMo.get(ShareNetValueType.SOURCE_HOLDING_ID)));
		srcHoldingCombo.setSelectedItem(sourceHoldingMo);
	}

}
