/*
 * Builds the volatility purge panel from a filterable instrument combo with a button that opens
 * the selected instrument, a data provider combo and a date panel. It passes both IDs, the dates
 * and the user ID to PurgeBatchWrapper.launchPurgeVolatilityDuration. loadData fills the moSet
 * that the editor factory in createPanel reads, so the constructor calls it first.
 * checkAllEntitiesAreSelected requires both an instrument and a data provider, and checkOther
 * accepts everything.
 */
package com.brabetor.client.datamgt.purge.datamanagement;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.datamgt.util.EntityValidator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel which contains the VolatilityDuration purge JComponents.
 */
public class VolatilityDurationPurgePanel extends AbstractPurgePanel {
	/** The instrument combo (it allows to filter). */
	private JMoFilterableCombo instrumentCombo;
	/** The data provider combo. */
	private JMoComboBox dataProviderCombo;

	/**
	 * The constructor which takes a MoAccess in argument
	 *
	 * @param moAccess
	 *            the MoAccess
	 */
	public VolatilityDurationPurgePanel(MoAccess moAccess) {
		super(false, moAccess);

		loadData();
		createLayout();
	}

	/**
	 * Loads data. This method is an override in order to only load what is necessary for this module.
	 */
	@Override
	protected void loadData() {

		// Instruments come from the cached instrument MoSet, registered as the delegate for
		// InstrumentType. The cached data providers are added to the set, and nothing is queried
		// here.
		moSet = MoSetBuilder.init(this.moAccess.getLocale()).useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
				.addAll(moAccess.getFromCache(TDataProviderType.INSTANCE)).getMoSet();
	}

	/**
	 * Creates layout.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());

		add(createPanel(), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(""));

	}

	/**
	 * Creates panel.
	 *
	 * @return a JPanel.
	 */
	private JPanel createPanel() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, this.moAccess.getDescriptionHandler(), false);

		// Instruments are listed by NAME, and doNotSort turns off sorting of the list.
		this.instrumentCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(InstrumentType.NAME).doNotSort());

		// Providers are shown by EXT_NAME and limited by getNotSourceSettingMoFilter. No
		// SelectionChange is passed, so launchPurge reads the combo's selected item directly.
		this.dataProviderCombo = editorFactory.getSelectionComboBox(TDataProviderType.EXT_NAME, TDataProviderType.getNotSourceSettingMoFilter(),
				false, null);
		this.dataProviderCombo.setName("dataProviderCombo");

		// Row one holds the instrument label, the combo, the open button and a blank cell; row two
		// holds the provider label and its combo.
		JPanel entityPanel = GUIGridPanelBuilder.init()
				.add(this.descriptionHandler.getName(InstrumentType.INSTANCE), this.instrumentCombo).add(createOpenInstrumentButton())
				.insertBlank().newRow().add(this.descriptionHandler.getName(TDataProviderType.INSTANCE), this.dataProviderCombo).getFilledPanel();

		entityPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));

		JPanel endDatePanel = createPerformanceEndDatePanel(false);
		endDatePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));

		return GUIGridPanelBuilder.init().add(entityPanel).newRow().add(endDatePanel).newRow().getFilledPanel();
	}

	@Override
	protected String getTitle() {
		// Returns null, and that null is the title handed to both validators.
		return null;
	}

	@Override
	protected boolean checkAllEntitiesAreSelected() {
		// Short-circuits: the provider is validated only after the instrument passes.
		return EntityValidator.validateInstrument(this.instrumentCombo, this, getTitle())
				&& EntityValidator.validateDataProvider(this.dataProviderCombo, this, getTitle());
	}

	@Override
	protected boolean checkOther() {
		return true;
	}

	@Override
	protected void launchPurge() throws Exception {
		// Both values are read straight from the two combos that checkAllEntitiesAreSelected
		// validates. The provider item is cast because getSelectedItem is not typed here.
		ManagedObject instrumentMo = this.instrumentCombo.getSelectedItem();
		ManagedObject dataProviderMo = (ManagedObject) this.dataProviderCombo.getSelectedItem();
		PurgeBatchWrapper
				.getInstance()
				.launchPurgeVolatilityDuration(instrumentMo.get(InstrumentType.ID),
						dataProviderMo.get(TDataProviderType.ID), getBeginDate(), getEndDate(), moAccess.getUserId());
	}

	/**
	 * The open instrument button
	 *
	 * @return a JMoFrameButton
	 */
	private JMoFrameButton createOpenInstrumentButton() {
		// The supplier returns the ID of the last instrument in selectionHandler, or null when
		// none is selected.
		OpenInstrumentAction instrumentAction = new OpenInstrumentAction(moAccess, () -> {
			ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);

			return instrMo == null ? null : (Integer) instrMo.get(InstrumentType.ID);
		});
		
		instrumentAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("open.instrument"));
		JMoFrameButton openInstrumentButton = new JMoFrameButton(instrumentAction, InstrumentType.INSTANCE, selectionHandler);
		// The button shows no text: its label moves to the tooltip, and its size is fixed to
		// PREFERRED_BUTTON_SIZE with zero margins.
		openInstrumentButton.setText("");
		openInstrumentButton.setToolTipText(ATRResource.getString("open.instrument"));
		openInstrumentButton.setName("instrBtn");
		openInstrumentButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		openInstrumentButton.setMargin(new Insets(0, 0, 0, 0));

		return openInstrumentButton;
	}

}
