/*
 * Tabbed currency panel with by-currency, by-date and chart tabs. The constructor loads currencies
 * with their valuation points through moAccess and builds a MoSet holding the main-currency
 * parameter, which all three tabs share. Only the by-currency tab takes part in isModified, commit
 * and selectCurrency.
 */
package com.brabetor.client.datamgt.currency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.currency.bycurrency.ByCurrencyPanel;
import com.brabetor.client.datamgt.currency.bydate.ByDatePanel;
import com.brabetor.client.datamgt.currency.chart.MultiCurrencyChartPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CurrencyPanel extends AbstractJMoPanel  {
    private final MoAccess moAccess;
    private final boolean rightReadOnly;

	private ByCurrencyPanel byCurrencyPanel ;	
	private MoSet moSet ;
    	
    public CurrencyPanel(MoAccess moAccess, boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        
        // load des devises et des points de valorisation
        moAccess.loadCurrenciesWithValuationPoint();
        // loadData must come before createLayout, because each tab is built with moSet.
        loadData();
        createLayout();
    }

	/**
	 * Replaces moSet with a new set that holds only the ATTRParam rows whose name matches the
	 * MO_CURRENCY_ID parameter.
	 */
	@Override
	protected  void loadData() {
		
        
		//chargement du paramètre de la devise principale
		moSet = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_CURRENCY_ID.getParamName())).selectAll().execute())
			.getMoSet();
	}

    protected void createLayout() {

        JTabbedPane tabbedPanel = GuiTabbedPanelBuilder
                .initHorizontal().add(ATRResource.getString("by.currency"), createByCurrencyPanel())
                .add(ATRResource.getString("by.date"), createByDatePanel())
                .add(ATRResource.getString("charts"), createChartsPanel())
                .getPanel();

        setLayout(new BorderLayout());
        add(tabbedPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean isModified()
    {
        // Only the by-currency tab is checked; edits are not tracked in the date and chart tabs.
        return byCurrencyPanel.isModified();
    }

    @Override
    public boolean commit()
    {
        return byCurrencyPanel.commit();
    }
	
	public void selectCurrency(ManagedObject currencyMo, Date fromDate, Date toDate) {
		byCurrencyPanel.selectCurrency(currencyMo, fromDate, toDate);			
	}

	private JPanel createByCurrencyPanel() {
        // The field is set here, during createLayout. isModified, commit and selectCurrency depend
        // on it and would fail before layout is built.
        byCurrencyPanel = new ByCurrencyPanel(moAccess, rightReadOnly, moSet);
		return byCurrencyPanel;
	}

	private JPanel createByDatePanel() {
		return new ByDatePanel(moAccess, moSet);
	}

	private JPanel createChartsPanel() {
		return new MultiCurrencyChartPanel(moAccess, moSet);
	}
}
