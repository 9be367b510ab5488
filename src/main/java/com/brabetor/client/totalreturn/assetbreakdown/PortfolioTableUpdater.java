/*
 * Keeps a portfolio table in step with the selected asset breakdown setting and with the links
 * between settings and portfolios. install registers one updater as the creation, deletion and
 * reset listener on the link type and as the selection listener on the setting type, then ANDs it
 * with the caller's filter as the table filter. Link changes refresh only the affected portfolio
 * row, while selection changes and resets refresh the whole table.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingToPortfolioType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Collection;

class PortfolioTableUpdater implements MoCreationListener, MoDeletionListener, MoSelectionListener, MoResetListener, MoFilter {

	private final JMoTable ptfTable;
	/**
	 * Set by selection events and read by accept; it is null when nothing is selected or when
	 * several objects are selected.
	 */
	private ManagedObject currentSettingMo;
	
	/**
	 * @param portfolioMoFilter the table filter to give if there is another filter than the portfolio filter
	 * (for the company filter for instance)
	 */
	public static void install(MoSet moSet, MoSelectionHandler selectionHandler, 
			JMoTable table, MoFilter portfolioMoFilter) {
		PortfolioTableUpdater updater = new PortfolioTableUpdater(table);
		moSet.addDeletionChangeListener(AssetBreakdownSettingToPortfolioType.INSTANCE, updater);
		moSet.addCreationChangeListener(AssetBreakdownSettingToPortfolioType.INSTANCE, updater);
		moSet.addResetChangeListener(AssetBreakdownSettingToPortfolioType.INSTANCE, updater);
		selectionHandler.addListener(AssetBreakdownSettingType.INSTANCE, updater);
		// The updater's accept rejects every row while no setting is selected, so rows are shown
		// only when both it and portfolioMoFilter accept them.
		table.setFilter(new AndFilter(updater, portfolioMoFilter));
	}
	
	private PortfolioTableUpdater(JMoTable table) {
		ptfTable = table;
	}
	
	public void moCreated(ManagedObject settingToPortfolio) {
		updateTable(settingToPortfolio.getKey());
	}

	public void moDeleted(Key settingToPortfolioKey) {
		updateTable(settingToPortfolioKey);
	}

	public void moSetReset(Collection modifiedTypes) {
		ptfTable.refresh();
	}
	
	public void moSelected(ManagedObject setting) {
		this.currentSettingMo = setting;
		ptfTable.refresh();
	}

    /**
     * A selection of several objects is handled like clearing the selection, so the filter then
     * hides every row.
     */
    public void mosSelected(ManagedObject[] mos) {
		moSelected(null);
	}
    
    /**
     * The mo argument is not looked at: every row passes this half of the filter once any setting
     * is selected.
     */
    public boolean accept(ManagedObject mo) {
    	return currentSettingMo != null;
    }

	private void updateTable(Key settingToPortfolioKey) {
		ptfTable.refresh(getPtfKey(settingToPortfolioKey));
	}
	
	/**
	 * Reads the portfolio id from the PORTFOLIO value of the link key itself, so a deleted link,
	 * whose object is gone, still yields the key of the row to refresh.
	 */
	private Key getPtfKey(Key settingToPortfolioKey) {
		return KeyBuilder.init(PortfolioType.INSTANCE)
				.set(PortfolioType.ID, settingToPortfolioKey.getValue(AssetBreakdownSettingToPortfolioType.PORTFOLIO))
				.getKey();
	}
}
