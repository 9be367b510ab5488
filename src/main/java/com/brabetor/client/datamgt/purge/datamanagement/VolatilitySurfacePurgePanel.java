/*
 * Swing panel where the user picks a currency, a data provider and a performance date range, then
 * launches a batch purge of the matching volatility surfaces. The constructor first loads data
 * provider, currency and currency-language objects from the cache into moSet and then builds the
 * layout from that set, so loadData must run before createLayout. checkAllEntitiesAreSelected
 * validates both combos. launchPurge reads the combo selections and passes their IDs, the begin
 * and end dates and the user id to the batch wrapper.
 */
package com.brabetor.client.datamgt.purge.datamanagement;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.datamgt.util.EntityValidator;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class VolatilitySurfacePurgePanel extends AbstractPurgePanel {

	private JMoComboBox currencyCombo;
	private JMoComboBox dataProviderCombo;

	public VolatilitySurfacePurgePanel(MoAccess moAccess) {
		super(false, moAccess);
		loadData();
		createLayout();
	}

	@Override
	protected void loadData() {
		// createPanel builds its editor factory from this set, so both combos can offer only
		// objects of the three cached types loaded here.
		this.moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(new ObjectType[]{TDataProviderType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE}))
				.getMoSet();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createPanel(), BorderLayout.CENTER);
	}

	private JPanel createPanel() {
		JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), moAccess.getDescriptionHandler(), false);
		// Currencies are shown by ISO code only.
		currencyCombo = CurrencyComboBuilder.init(jMoEditorFactory)
				.withIsoCodeOnlyStringifier()
				.getSelectionComboBox();
		currencyCombo.setName("currencyCombo");
		// Data providers are labelled by their external name and filtered with
		// getNotSourceSettingMoFilter before they are offered.
		dataProviderCombo = jMoEditorFactory.getSelectionComboBox((Field)TDataProviderType.EXT_NAME,
				TDataProviderType.getNotSourceSettingMoFilter(), false, null);
		dataProviderCombo.setName("dataProviderCombo");
		JPanel entityPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyCombo).newRow()
				.add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderCombo)
				.getFilledPanel();
		entityPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));
		// The inherited end-date panel supplies the period that launchPurge later reads through
		// getBeginDate and getEndDate.
		JPanel endDatePanel = createPerformanceEndDatePanel(false);
		endDatePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));
		return GUIGridPanelBuilder.init()
				.add(entityPanel).newRow()
				.add(endDatePanel).newRow()
				.getFilledPanel();
	}

	@Override
	protected String getTitle() {
		// Returns null, and that null is the title passed to both validators in
		// checkAllEntitiesAreSelected.
		return null;
	}

	@Override
	protected boolean checkAllEntitiesAreSelected() {
		// Because of the short-circuit &&, the data provider is not validated when the currency
		// check fails.
		return EntityValidator.validateCurrency(currencyCombo, this, getTitle())
				&& EntityValidator.validateDataProvider(dataProviderCombo, this, getTitle());
	}

	@Override
	protected boolean checkOther() {
		return true;
	}

	@Override
	protected void launchPurge() throws Exception {
		ManagedObject currencyMo = (ManagedObject)currencyCombo.getSelectedItem();
		ManagedObject dataProviderMo = (ManagedObject)dataProviderCombo.getSelectedItem();

		// Both selections are cast and dereferenced without a null check, and their ID fields are
		// unboxed as Integer. An empty selection would throw here, so it relies on the checks in
		// checkAllEntitiesAreSelected.
		PurgeBatchWrapper.getInstance().launchPurgeVolatilitySurface((Integer)currencyMo.get((Field)TCurrencyType.ID),
				(Integer)dataProviderMo.get((Field)TDataProviderType.ID), getBeginDate(), getEndDate(), moAccess.getUserId());
	}

}
