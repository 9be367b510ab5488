/*
 * Filters portfolio configuration MOs for a combo box by checking them against a mutable set of
 * allowed configuration ids. One of the reset methods must run before accept gives useful answers.
 * They fill configIds from portfolio-to-configuration link MOs for the last selected portfolio or
 * portfolio lot, from every configuration MO, or from a caller-supplied set. While configIds is
 * null, accept rejects everything. The all-config entry passes only in WITH_ALL_CONFIG mode, and
 * selectDefaultPortfiolConfig separately puts the link flagged as default into a given combo.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlagConfigComboMoFilter implements MoFilter {

	/**
	 * WITH_ALL_CONFIG lets the ALL_CONFIG_MO entry pass once ids are loaded, while
	 * WITHOUT_ALL_CONFIG always hides it.
	 */
	public enum FilterType {
		WITH_ALL_CONFIG,
		WITHOUT_ALL_CONFIG,
	}

	private final FilterType filterType;
	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;
	/**
	 * Null until a reset method runs, and set back to null when no portfolio or lot is selected,
	 * which makes accept reject every MO.
	 */
	private Set<Integer> configIds;

	public FlagConfigComboMoFilter(MoSet moSet, MoSelectionHandler selectionHandler) {
		// Defaults to WITH_ALL_CONFIG; the parameter order here differs from the three-argument
		// constructor, which takes the handler before the set.
		this(FilterType.WITH_ALL_CONFIG, selectionHandler, moSet);
	}

	public FlagConfigComboMoFilter(FilterType filterType, MoSelectionHandler selectionHandler, MoSet moSet) {
		this.filterType = filterType;
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
	}

	@Override
	public boolean accept(ManagedObject portfConfigMo) {
		Integer portfConfigId = portfConfigMo.get(TPortfConfigType.ID);
		// The all-config entry is judged by the mode rather than by membership, so its id need not
		// appear in configIds.
		if (TPortfConfigType.ALL_CONFIG_MO.getId().equals(portfConfigId)) {
			return configIds != null && filterType == FilterType.WITH_ALL_CONFIG;
		} else {
			return configIds != null && configIds.contains(portfConfigId);
		}
	}

	public void resetConfigIdsForPortfolio() {
		ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

		if (portfolioMo == null) {
			configIds = null;
		} else {
			// Keeps the distinct PORTF_CONFIG_ID values of links whose ATPTF_ID is the selected
			// portfolio, e.g. links (7,3), (7,5), (7,3) for portfolio 7 give {3, 5}.
			configIds = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new InMoFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioMo.get(PortfolioType.ID)))
					.getUniqueValues(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
		}
	}

	public void resetConfigIdsForPortfolioLot(MoAccess moAccess) {
		ManagedObject portfolioLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);

		if (portfolioLotMo == null) {
			configIds = null;
		} else {
			// A lot is expanded into its member portfolios by running the composition operation
			// through moAccess, and the ids are read from the context only after runOperation
			// returns.
			PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveNoDate(portfolioLotMo.get(PortfolioLotType.ID));
			moAccess.runOperation(context);
			List<Integer> portfolioIds = context.getPortfolioIds();
			configIds = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new InMoFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioIds))
					.getUniqueValues(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
		}
	}

	public void resetConfigIdsForAllPortfolios() {
		// Allows every configuration MO present in the set, without needing any portfolio
		// selection.
		configIds = new HashSet<>(MoUtils.getValues(moSet.getAll(TPortfConfigType.INSTANCE), TPortfConfigType.ID));
	}
	
	public void reset(Set<Integer> configIds) {
		// The given set is stored by reference, and passing null makes accept reject every MO.
		this.configIds = configIds;
	}

	public void selectDefaultPortfiolConfig(JMoComboBox portfolioConfigurationCombo) {
		ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		if (portfolioMo == null) {
			return;
		}
		// Finds the selected portfolio's link flagged IS_DEFAULT; if several links match, the
		// first one returned is used.
		ManagedObject linkAttrPtfBenchMo = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
				new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioMo.get(PortfolioType.ID)),
				new MoFieldFilter(ATTRLinkAttrPtfBenchType.IS_DEFAULT, true)))
				.getFirstOrNull();
		// With no selected portfolio or no default link, the combo selection is left unchanged.
		if (linkAttrPtfBenchMo == null) {
			return;
		}
		Integer defaultPortfConfigId = linkAttrPtfBenchMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
		ManagedObject defaultPortfConfigMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, defaultPortfConfigId));
		portfolioConfigurationCombo.setSelectedItem(defaultPortfConfigMo);
	}
}
