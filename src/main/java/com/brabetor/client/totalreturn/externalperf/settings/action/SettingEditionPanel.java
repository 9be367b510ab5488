/*
 * Provides a Swing panel for editing the characteristics of one or more total return settings
 * through a single temporary setting object whose id is Integer.MIN_VALUE. The constructor copies
 * the shared typologies and reference objects into a local MoSet, together with that temporary
 * object and any "no change" placeholder objects. It then builds the combos for the chosen
 * settings type, selects their initial values from the temporary object, and registers listeners.
 * From then on, each selection writes the chosen id back into the temporary object, which callers
 * read through getDummySettingMo. When several settings disagree on a field, the field holds
 * Integer.MIN_VALUE, and a placeholder labelled "no change" lets the combo show that state.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.client.totalreturn.externalperf.filter.ReferenceFilter;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType.OnlyFrequenciesFilter;
import com.brabetor.metamodel.portfolio.TotalReturnSettingTypeUtils;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryLgType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagLgType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Display setting edition panel.
 */
public class SettingEditionPanel extends JPanel {

	/**
	 * Card name of the blank card that the reference panel shows when the selected entity type
	 * maps to no reference object type.
	 */
	private static final String EMPTY = "EMPTY";

	/**
	 * Link fields compared across all edited settings: a field that has one shared value is copied
	 * into the temporary setting, and any other field gets Integer.MIN_VALUE plus a "no change"
	 * placeholder of its target type.
	 */
	private static final LinkField[] COMMON_FIELDS = new LinkField[] {
			TotalReturnSettingType.REF_ENTITY_TYPE_ID, //
			TotalReturnSettingType.TARGET_CURRENCY_ID, //
			TotalReturnSettingType.PERF_FREQUENCY_ID, //
			TotalReturnSettingType.SOURCE_HOLDING_ID, //
			TotalReturnSettingType.NAV_PRICE_ASSOC_ID, //
			TotalReturnSettingType.NAV_TYPE_ID, //
			TotalReturnSettingType.CATEGORY_ID, //
			TotalReturnSettingType.VALUATION_TYPE_ID, //
			TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID
		};

	/**
	 * Id of the placeholder yes/no object that stands for "no change" when the edited settings
	 * disagree on a boolean field; it is added to the local set only when such a disagreement
	 * exists.
	 */
	private static final int NO_CHANGE_YES_NO_ID = -1;

	/**
	 * Holds everything the combos and link lookups resolve against: cached typologies, reference
	 * objects, the temporary setting and its placeholders.
	 */
	private final MoSet localMoSet;
	/**
	 * Key of the temporary setting object, with id Integer.MIN_VALUE; every listener writes its
	 * edits to the object under this key.
	 */
	private final Key temporarySettingMoKey;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Reference combos keyed by their object type, filled by createReferenceEditionPanel and read
	 * when the initial reference is selected.
	 */
	private final Map<ObjectType, JMoFilterableCombo> refEntityComboByRefObjectType //
		= new HashMap<>();
	private final TotalReturnSettings settingsType;
	/**
	 * The card names in refEntityPanel are EMPTY and the names of the three reference object
	 * types, matching what showEntityPanel(ObjectType) passes to this layout.
	 */
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel refEntityPanel = new JPanel(cardLayout);
	private final JLabel refEntityLabel = new JLabel();
	/**
	 * Only createShareLayout creates every combo below; createBenchmarkIndexLayout creates only
	 * the frequency, entity type, currency and tag combos, and the rest stay null.
	 */
	private JMoComboBox perfFrequencyCombo;
	private JMoComboBox refEntityTypeCombo;
	private JMoComboBox targetCurrencyCombo;
	private JMoComboBox sourceHoldingCombo;
	private JMoComboBox navPriceAssocCombo;
	private JMoComboBox navTypeCombo;
	private JMoComboBox categoryCombo;
	private JMoComboBox useBackfillCombo;
	private JMoComboBox useBToACombo;
	private JMoComboBox valuationTypeCombo;
	private JMoComboBox settingTagCombo;

	/**
	 * Set while createMoSet builds the temporary setting, before any combo exists, and read
	 * afterwards by initialiseSharesSelection to pick the placeholder item.
	 */
	private boolean noChangeOnUseBackfillField = false;
	private boolean noChangeOnUseBToAField = false;

	/**
	 * Factory bound to localMoSet and selectionHandler, so every combo it creates reports its
	 * selection to the same handler.
	 */
	private JMoEditorFactory editorFactory;

	/**
	 * Setting edition panel builder.
	 */
	public static class Builder {
		private final ReadOnlyMoSet readOnlyMoSet;
		private final MoAccess moAccess;
		private final MoList settingMosToEdit;
		/**
		 * Defaults to SHARES when withSettingsType is not called.
		 */
		private TotalReturnSettings settingsType = TotalReturnSettings.SHARES;

		/**
		 * Init bulk creation panel.
		 * @param readOnlyMoSet the caching mo set
		 * @param moAccess the moAcces
		 * @return the builder
		 */
		public static Builder initForBulkCreation(final ReadOnlyMoSet readOnlyMoSet, final MoAccess moAccess) {
			// An empty list makes createDummySettingMo build a setting with default values only
			// and the nav-to-nav price association.
			return new Builder(readOnlyMoSet, moAccess, new MoList());
		}

		/**
		 * Init a multi edition panel.
		 * @param readOnlyMoSet the caching mo set
		 * @param moAccess the moAcces
		 * @param settingMosToEdit the setting mos to edit
		 * @return the builder
		 */
		static Builder initForMultiEdition(final ReadOnlyMoSet readOnlyMoSet, final MoAccess moAccess,
			final MoList settingMosToEdit) {
			// For settingMosToEdit, fields whose values differ show as "no change", and a single
			// setting shows its own values.
			return new Builder(readOnlyMoSet, moAccess, settingMosToEdit);
		}

		private Builder(final ReadOnlyMoSet readOnlyMoSet, final MoAccess moAccess, final MoList settingMosToEdit) {
			this.readOnlyMoSet = readOnlyMoSet;
			this.moAccess = moAccess;
			this.settingMosToEdit = settingMosToEdit;
		}

		/**
		 * Get the panel.
		 * @return the panel
		 */
		public SettingEditionPanel get() {
			return new SettingEditionPanel(readOnlyMoSet, moAccess, settingMosToEdit, settingsType);
		}

		/**
		 * Set the settings type.
		 * @param settingsType the settings type to set
		 * @return the builder
		 */
		public Builder withSettingsType(final TotalReturnSettings settingsType) {
			this.settingsType = settingsType;
			return this;
		}
	}

	/**
	 * The call order below matters: createMoSet needs temporarySettingMoKey, createLayout needs
	 * localMoSet, initialiseSelection needs the combos and the no-change flags, and listeners are
	 * attached last, after the combos have been filled from the temporary setting.
	 */
	private SettingEditionPanel(final ReadOnlyMoSet readOnlyMoSet, final MoAccess moAccess,
		final MoList settingMosToEdit, final TotalReturnSettings settingsType) {
		super(new BorderLayout());
		this.settingsType = settingsType;
		// Must be assigned before createMoSet, because createDummySettingMo builds the temporary
		// setting under this key.
		this.temporarySettingMoKey = KeyBuilder.createSingle(TotalReturnSettingType.INSTANCE, Integer.MIN_VALUE);
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		this.localMoSet = createMoSet(readOnlyMoSet, settingMosToEdit);
		createLayout();
		initialiseSelection();
		addListeners();
		this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("settings.characteristics")));
		// For a single share setting, the portfolio-dependent fields are locked at once; for
		// several settings, only a warning is shown, since one portfolio cannot decide the state
		// of all fields.
		if (settingsType == TotalReturnSettings.SHARES) {
			if (settingMosToEdit.size() == 1) {
				final ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(settingMosToEdit.get(0), localMoSet);
				managedFieldForLinkedFund(portfMo);
			} else if (settingMosToEdit.size() > 1) {
				boolean containsLinkedFund = false;
				for (final ManagedObject settingMo : settingMosToEdit) {
					final ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(settingMo, localMoSet);
					// Stops at the first setting whose portfolio is a linked fund; one match is
					// enough to show the warning.
					if (portfMo != null && IntegerUtils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), TPortfolioTypeType.LINKED_FUND)) {
						containsLinkedFund = true;
						break;
					}
				}
				if (containsLinkedFund) {
					final AlertLabel alertLabel = new AlertLabel();
					alertLabel.warning(ATRResource.getString("settings.linkedFund.defaultValue"));
					add(alertLabel, BorderLayout.SOUTH);
				}
				return;
			}
		}
	}

	/**
	 * Sets the default values.
	 * @param shareMo share mo
	 */
	public void setShareDefaultValues(final ManagedObject shareMo) {
		// A null share re-enables the fields that a linked fund locks and leaves every selection
		// unchanged.
		if (shareMo == null) {
			managedFieldForLinkedFund(null);
			return;
		}
		// The portfolio is looked up first so the linked-fund lock is applied before the currency
		// and source combos change.
		final ManagedObject portfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, localMoSet);
		managedFieldForLinkedFund(portfMo);
		targetCurrencyCombo.setSelectedItem(MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.CURRENCY_ID, localMoSet));
		targetCurrencyCombo.repaint();
		final ManagedObject preferredSourceMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PREFERRED_SOURCE_ID, localMoSet);
		// The source holding combo keeps its current value when the share has no preferred source.
		if (preferredSourceMo != null) {
			sourceHoldingCombo.setSelectedItem(preferredSourceMo);
			sourceHoldingCombo.repaint();
		}
		// The frequency comes from the share's portfolio, and that call applies the linked-fund
		// lock a second time with the same portfolio.
		setPortfDefaultValues(portfMo);
	}

	/**
	 * Sets the default values.
	 * @param portfMo portfolio mo
	 */
	public void setPortfDefaultValues(final ManagedObject portfMo) {
		// Applied before the null check, so passing null re-enables the locked fields without
		// touching the frequency.
		managedFieldForLinkedFund(portfMo);
		if (portfMo == null) {
			return;
		}
		final ManagedObject frequencyMo = MoLinkUtils.findTargetMo(portfMo, PortfolioType.FREQUENCY_ID, localMoSet);
		final OnlyFrequenciesFilter onlyPeriodsFilter = new OnlyFrequenciesFilter();
		// A portfolio frequency that OnlyFrequenciesFilter rejects, or a missing one, falls back
		// to daily; for example, a portfolio with no frequency link gives a null frequencyMo,
		// which is then replaced by MO_DAILY if the filter rejects null.
		final boolean isAcceptable = onlyPeriodsFilter.accept(frequencyMo);
		perfFrequencyCombo.setSelectedItem(isAcceptable ? frequencyMo : TFrequencyInstances.Frequency.MO_DAILY);
		perfFrequencyCombo.repaint();
	}

	/**
	 * Sets the default values to use.
	 * @param indexMo index mo
	 */
	public void setIndexDefaultValues(final ManagedObject indexMo) {
		// A null index leaves both combos unchanged; otherwise the frequency and currency come
		// from the index's own links.
		if (indexMo == null) {
			return;
		}

		final ManagedObject frequencyMo = MoLinkUtils.findTargetMo(indexMo, CompositeIndexType.FREQUENCY_ID, localMoSet);
		final ManagedObject currencyMo = MoLinkUtils.findTargetMo(indexMo, CompositeIndexType.CURRENCY_ID, localMoSet);

		perfFrequencyCombo.setSelectedItem(frequencyMo);
		targetCurrencyCombo.setSelectedItem(currencyMo);
		perfFrequencyCombo.repaint();
		targetCurrencyCombo.repaint();
	}

	/**
	 * Sets the default values.
	 * @param benchmarkMo benchmark mo
	 */
	public void setBenchmarkDefaultValues(final ManagedObject benchmarkMo) {
		// Same as setIndexDefaultValues, but the links are read from the benchmark type's fields.
		if (benchmarkMo == null) {
			return;
		}

		final ManagedObject frequencyMo = MoLinkUtils.findTargetMo(benchmarkMo, BenchmarkType.FREQUENCY_ID, localMoSet);
		final ManagedObject currencyMo = MoLinkUtils.findTargetMo(benchmarkMo, BenchmarkType.CURRENCY_ID, localMoSet);

		perfFrequencyCombo.setSelectedItem(frequencyMo);
		targetCurrencyCombo.setSelectedItem(currencyMo);
		perfFrequencyCombo.repaint();
		targetCurrencyCombo.repaint();
	}

	/**
	 * Returns the selected {@link TPortfConfigType} {@link ManagedObject} or null.
	 * @return the selected {@link TPortfConfigType} {@link ManagedObject} or null
	 */
	public ManagedObject getSelectedPortfolioConfigurationOrNull() {
		// Based on the selection handler's memory, not on the combos, so the result reflects the
		// last entity type and configuration selected through the handler.
		final ManagedObject selectedRefEntityMo = selectionHandler.getLastSelectedMo(TEntityTypeType.INSTANCE);
		if (selectedRefEntityMo == null) {
			return null;
		}
		// Only entity type ids 30 and 84 return a configuration; for any other entity type, null
		// is returned even if a configuration was selected earlier.
		if (selectedRefEntityMo.get(TEntityTypeType.ID) != 30 //
			&& selectedRefEntityMo.get(TEntityTypeType.ID) != 84) {
			return null;
		}
		return selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
	}

	/**
	 * Locks the source holding, NAV type, NAV price association, both yes/no combos and the
	 * category when the portfolio is a linked fund, and unlocks them for null or any other
	 * portfolio type. The combos it touches are created only by createShareLayout.
	 */
	private void managedFieldForLinkedFund(final ManagedObject portfMo) {
		final boolean linkedFund = portfMo != null && IntegerUtils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), TPortfolioTypeType.LINKED_FUND);
		sourceHoldingCombo.setEnabled(!linkedFund);
		navTypeCombo.setEnabled(!linkedFund);
		navPriceAssocCombo.setEnabled(!linkedFund);
		useBackfillCombo.setEnabled(!linkedFund);
		useBToACombo.setEnabled(!linkedFund);
		categoryCombo.setEnabled(!linkedFund);
	}

	private void addListeners() {
		// Only SHARES and BENCHMARK_INDEX get listeners; any other settings type leaves the panel
		// without edit tracking.
		switch (settingsType) {
		case SHARES:
			addShareListeners();
			break;
		case BENCHMARK_INDEX:
			addBenchmarkIndexListeners();
			break;
		default:
			break;
		}
	}

	private void addShareListeners() {
		// Each SettingSelectionChange copies the id of the selected MO of one type into one field
		// of the temporary setting; index, benchmark and portfolio configuration all write REF_ID,
		// so the last one selected wins.
		selectionHandler.addListener(TSourceHoldingType.INSTANCE,
			new SettingSelectionChange(TSourceHoldingType.INSTANCE, TotalReturnSettingType.SOURCE_HOLDING_ID));
		selectionHandler.addListener(TNavTypeType.INSTANCE,
			new SettingSelectionChange(TNavTypeType.INSTANCE, TotalReturnSettingType.NAV_TYPE_ID));
		selectionHandler.addListener(TNavPriceAssocType.INSTANCE,
			new SettingSelectionChange(TNavPriceAssocType.INSTANCE, TotalReturnSettingType.NAV_PRICE_ASSOC_ID));
		selectionHandler.addListener(TFrequencyType.INSTANCE,
			new SettingSelectionChange(TFrequencyType.INSTANCE, TotalReturnSettingType.PERF_FREQUENCY_ID));
		selectionHandler.addListener(TCurrencyType.INSTANCE,
			new SettingSelectionChange(TCurrencyType.INSTANCE, TotalReturnSettingType.TARGET_CURRENCY_ID));
		selectionHandler.addListener(TEntityTypeType.INSTANCE,
			new SettingSelectionChange(TEntityTypeType.INSTANCE, TotalReturnSettingType.REF_ENTITY_TYPE_ID));
		selectionHandler.addListener(CompositeIndexType.INSTANCE,
			new SettingSelectionChange(CompositeIndexType.INSTANCE, TotalReturnSettingType.REF_ID));
		selectionHandler.addListener(BenchmarkType.INSTANCE,
			new SettingSelectionChange(BenchmarkType.INSTANCE, TotalReturnSettingType.REF_ID));
		selectionHandler.addListener(TPortfConfigType.INSTANCE,
			new SettingSelectionChange(TPortfConfigType.INSTANCE, TotalReturnSettingType.REF_ID));
		selectionHandler.addListener(TPerfSettingCategoryType.INSTANCE,
			new SettingSelectionChange(TPerfSettingCategoryType.INSTANCE, TotalReturnSettingType.CATEGORY_ID));
		selectionHandler.addListener(TPerfSettingValuationTypeType.INSTANCE,
			new SettingSelectionChange(TPerfSettingValuationTypeType.INSTANCE, TotalReturnSettingType.VALUATION_TYPE_ID));
		selectionHandler.addListener(TTotalReturnSettingTagType.INSTANCE,
			new SettingSelectionChange(TTotalReturnSettingTagType.INSTANCE, TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID));
		// Runs after the category listener above has already stored CATEGORY_ID. Choosing the
		// guise category forces frequency id 3, both booleans to false and valuation type 1 into
		// the temporary setting, mirrors these in the combos and locks them; any other category
		// unlocks them but keeps their current values.
		selectionHandler.addListener(TPerfSettingCategoryType.INSTANCE, (MoSingleSelectionListener) categoryMo -> {
			if (Utils.equals(TPerfSettingCategoryType.GUISE_ID, categoryMo.get(TPerfSettingCategoryType.ID))) {
				localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.PERF_FREQUENCY_ID, 3);
				localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.USE_BACKFILL, Boolean.FALSE);
				localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.USE_B_TO_A, Boolean.FALSE);
				localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.VALUATION_TYPE_ID, 1);
				// The frequency MO with id 3 is taken from the local set, so the combo receives
				// the same instance its model holds.
				final ManagedObject monthlyMo = localMoSet.getMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, 3));
				selectionHandler.forceSelect(monthlyMo);
				selectionHandler.forceSelect(TYesNoType.MO_NO);
				perfFrequencyCombo.setSelectedItem(monthlyMo);
				perfFrequencyCombo.setEnabled(false);
				useBackfillCombo.setSelectedItem(TYesNoType.MO_NO);
				useBackfillCombo.setEnabled(false);
				useBToACombo.setSelectedItem(TYesNoType.MO_NO);
				useBToACombo.setEnabled(false);
				valuationTypeCombo.setSelectedItem(TPerfSettingValuationTypeType.MO_SHARE_VALUATION_TYPE);
				valuationTypeCombo.setEnabled(false);
			} else {
				perfFrequencyCombo.setEnabled(true);
				useBackfillCombo.setEnabled(true);
				useBToACombo.setEnabled(true);
				valuationTypeCombo.setEnabled(true);
				localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.CATEGORY_ID,
					categoryMo.get(TPerfSettingCategoryType.ID));
			}
		});
		// Both yes/no combos report to the selection handler under TYesNoType, so a listener keyed
		// by type could not tell them apart; each combo instead gets an action listener bound to
		// its own boolean field.
		addBooleanComboActionListener(useBackfillCombo, TotalReturnSettingType.USE_BACKFILL);
		addBooleanComboActionListener(useBToACombo, TotalReturnSettingType.USE_B_TO_A);
		// Registered after the REF_ENTITY_TYPE_ID listener, so a change of entity type first
		// stores the new type and then resets REF_ID for it.
		selectionHandler.addListener(TEntityTypeType.INSTANCE, (MoSingleSelectionListener) this::showEntityPanel);
	}

	/**
	 * Maps the selected yes/no item to TRUE or FALSE; the "no change" placeholder with id -1, or
	 * no selection, stores null, which leaves the field unchanged for the edited settings.
	 */
	private void addBooleanComboActionListener(final JMoComboBox combo, final BooleanField booleanField) {
		combo.addActionListener(e -> {
			final ManagedObject yesNoMo = (ManagedObject) combo.getSelectedItem();
			if (yesNoMo != null && Utils.equals(TYesNoType.MO_NO.getId(), yesNoMo.get(TYesNoType.ID))) {
				localMoSet.update(temporarySettingMoKey, booleanField, Boolean.FALSE);
			} else if (yesNoMo != null && Utils.equals(TYesNoType.MO_YES.getId(), yesNoMo.get(TYesNoType.ID))) {
				localMoSet.update(temporarySettingMoKey, booleanField, Boolean.TRUE);
			} else {
				localMoSet.update(temporarySettingMoKey, booleanField, null);
			}
		});
	}

	/**
	 * The same tracking as for shares, limited to frequency, currency, entity type, tag and index
	 * or benchmark references, which are the only combos this layout builds.
	 */
	private void addBenchmarkIndexListeners() {
		selectionHandler.addListener(TFrequencyType.INSTANCE,
			new SettingSelectionChange(TFrequencyType.INSTANCE, TotalReturnSettingType.PERF_FREQUENCY_ID));
		selectionHandler.addListener(TCurrencyType.INSTANCE,
			new SettingSelectionChange(TCurrencyType.INSTANCE, TotalReturnSettingType.TARGET_CURRENCY_ID));
		selectionHandler.addListener(TEntityTypeType.INSTANCE,
			new SettingSelectionChange(TEntityTypeType.INSTANCE, TotalReturnSettingType.REF_ENTITY_TYPE_ID));
		selectionHandler.addListener(CompositeIndexType.INSTANCE,
			new SettingSelectionChange(CompositeIndexType.INSTANCE, TotalReturnSettingType.REF_ID));
		selectionHandler.addListener(BenchmarkType.INSTANCE,
			new SettingSelectionChange(BenchmarkType.INSTANCE, TotalReturnSettingType.REF_ID));
		selectionHandler.addListener(TTotalReturnSettingTagType.INSTANCE,
			new SettingSelectionChange(TTotalReturnSettingTagType.INSTANCE, TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID));
		selectionHandler.addListener(TEntityTypeType.INSTANCE, (MoSingleSelectionListener) this::showEntityPanel);
	}

	private void initialiseSelection() {
		// The temporary setting already holds either the shared values or Integer.MIN_VALUE for
		// each field, so selecting from it shows either a real value or the placeholder.
		final ManagedObject dummySettingMo = localMoSet.getMo(temporarySettingMoKey);
		switch (settingsType) {
		case SHARES:
			initialiseSharesSelection(dummySettingMo);
			break;
		case BENCHMARK_INDEX:
			initialiseBenchmarkIndexSelection(dummySettingMo);
			break;
		default:
			break;
		}
	}

	private void initialiseSharesSelection(final ManagedObject dummySettingMo) {
		// For a field holding Integer.MIN_VALUE, the link lookup resolves to the placeholder that
		// processCommonFields added under that id.
		selectCharac(dummySettingMo, TotalReturnSettingType.PERF_FREQUENCY_ID, perfFrequencyCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.TARGET_CURRENCY_ID, targetCurrencyCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.SOURCE_HOLDING_ID, sourceHoldingCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.NAV_PRICE_ASSOC_ID, navPriceAssocCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.NAV_TYPE_ID, navTypeCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.REF_ENTITY_TYPE_ID, refEntityTypeCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.CATEGORY_ID, categoryCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.VALUATION_TYPE_ID, valuationTypeCombo);
		selectCharac(dummySettingMo, TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID, settingTagCombo);

		// The flags were set while createMoSet ran, so they reflect whether the edited settings
		// disagreed on each boolean.
		setComboBooleanValue(dummySettingMo, useBackfillCombo, TotalReturnSettingType.USE_BACKFILL, noChangeOnUseBackfillField);
		setComboBooleanValue(dummySettingMo, useBToACombo, TotalReturnSettingType.USE_B_TO_A, noChangeOnUseBToAField);

		final Integer refEntityTypeId = dummySettingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
		final ConvertToRefObjectTypeVisitor visitor = new ConvertToRefObjectTypeVisitor();
		// A missing or mixed entity type leaves the reference card as it is, and no reference is
		// selected.
		if (refEntityTypeId != null && refEntityTypeId != Integer.MIN_VALUE) {
			TEntityTypeType.visit(refEntityTypeId, visitor);
			final ObjectType refObjectType = visitor.getRefObjectType();
			showEntityPanel(refObjectType);
			// An entity type that maps to no reference object type shows the blank card and skips
			// the reference combo.
			if (refObjectType != null) {
				final JMoFilterableCombo refCombo = refEntityComboByRefObjectType.get(refObjectType);
				final Key refKey = KeyBuilder.createSingle(refObjectType, dummySettingMo.get(TotalReturnSettingType.REF_ID));
				// When REF_ID is Integer.MIN_VALUE, this finds the "no change" placeholder of the
				// reference type.
				refCombo.setSelectedItem(localMoSet.findMo(refKey));
			}
		}
	}

	/**
	 * The placeholder wins over the stored value; otherwise only TRUE selects yes, and FALSE or
	 * null select no.
	 */
	private void setComboBooleanValue(final ManagedObject dummySettingMo, final JMoComboBox combo, final BooleanField booleanField,
		final boolean noChangeField) {
		final Boolean booleanValue = dummySettingMo.get(booleanField);
		if (noChangeField) {
			combo.setSelectedItem(localMoSet.getMo(KeyBuilder.createSingle(TYesNoType.INSTANCE, NO_CHANGE_YES_NO_ID)));
		} else if (booleanValue != null && booleanValue) {
			combo.setSelectedItem(TYesNoType.MO_YES);
		} else {
			combo.setSelectedItem(TYesNoType.MO_NO);
		}
	}

	/**
	 * Same steps as the share version, limited to the four combos that the benchmark/index layout
	 * creates.
	 */
	private void initialiseBenchmarkIndexSelection(final ManagedObject temporarySettingMo) {
		selectCharac(temporarySettingMo, TotalReturnSettingType.PERF_FREQUENCY_ID, perfFrequencyCombo);
		selectCharac(temporarySettingMo, TotalReturnSettingType.TARGET_CURRENCY_ID, targetCurrencyCombo);
		selectCharac(temporarySettingMo, TotalReturnSettingType.REF_ENTITY_TYPE_ID, refEntityTypeCombo);
		selectCharac(temporarySettingMo, TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID, settingTagCombo);

		final Integer refEntityTypeId = temporarySettingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
		final ConvertToRefObjectTypeVisitor visitor = new ConvertToRefObjectTypeVisitor();
		if (refEntityTypeId != null && refEntityTypeId != Integer.MIN_VALUE) {
			TEntityTypeType.visit(refEntityTypeId, visitor);
			final ObjectType refObjectType = visitor.getRefObjectType();
			showEntityPanel(refObjectType);
			if (refObjectType != null) {
				final JMoFilterableCombo refCombo = refEntityComboByRefObjectType.get(refObjectType);
				final Key refKey = KeyBuilder.createSingle(refObjectType, temporarySettingMo.get(TotalReturnSettingType.REF_ID));
				refCombo.setSelectedItem(localMoSet.findMo(refKey));
			}
		}
	}

	/**
	 * Selects the MO that the link field of the temporary setting points to, resolved in the local
	 * set.
	 */
	private void selectCharac(final ManagedObject dummySettingMo, final LinkField linkField, final JMoComboBox comboBox) {
		comboBox.setSelectedItem(MoLinkUtils.findTargetMo(dummySettingMo, linkField, localMoSet));
	}

	/**
	 * Returns the temporary setting last, after any placeholder MOs, as a list ready to be added
	 * to the local set. ENTITY_TYPE_ID is always set to portfolio share, whatever the settings
	 * type.
	 */
	private MoList createDummySettingMo(final MoList settingMosToEdit) {
		final ManagedObjectBuilder dummySettingMoBuilder = ManagedObjectBuilder.init(TotalReturnSettingType.INSTANCE,
			temporarySettingMoKey);
		// Every non-key field starts from its metamodel default, so fields that are not handled
		// below keep that default.
		for (final Field field : TotalReturnSettingType.INSTANCE.getFieldsWithoutKeyFields()) {
			dummySettingMoBuilder.set(field, field.getDefaultValue());
		}
		dummySettingMoBuilder.set(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE);
		final ManagedObject firstSettingMo = settingMosToEdit.getFirstOrNull();
		final MoList dummyMos = new MoList();
		// With nothing to edit, the panel creates a new setting: defaults plus the nav-to-nav
		// price association.
		if (firstSettingMo == null) {
			dummySettingMoBuilder.set(TotalReturnSettingType.NAV_PRICE_ASSOC_ID, TNavPriceAssocType.MO_NAV_TO_NAV.getId());
			dummyMos.add(dummySettingMoBuilder.getMo());
			return dummyMos;
		}
		processCommonFields(settingMosToEdit, dummyMos, dummySettingMoBuilder);

		// A reference id is meaningful only within one entity type, so REF_ID is merged only when
		// every setting shares the same REF_ENTITY_TYPE_ID.
		if (settingMosToEdit.getUniqueValues(TotalReturnSettingType.REF_ENTITY_TYPE_ID).size() == 1) {
			final Set<Integer> refIds = settingMosToEdit.getUniqueValues(TotalReturnSettingType.REF_ID);
			if (refIds.size() == 1) {
				dummySettingMoBuilder.set(TotalReturnSettingType.REF_ID, firstSettingMo.get(TotalReturnSettingType.REF_ID));
			} else {
				final ConvertToRefObjectTypeVisitor visitor = new ConvertToRefObjectTypeVisitor();
				TEntityTypeType.visit(firstSettingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID), visitor);
				final ObjectType refObjectType = visitor.getRefObjectType();
				final Key key = KeyBuilder.createSingle(refObjectType, Integer.MIN_VALUE);
				dummyMos.add(ManagedObjectBuilder.init(refObjectType, key)
					.set(TypeStringifiers.getNamingField(refObjectType), ATRResource.getString("no.change")).getMo());
				dummySettingMoBuilder.set(TotalReturnSettingType.REF_ID, Integer.MIN_VALUE);
			}
		} else {
			// Mixed entity types also get Integer.MIN_VALUE but no reference placeholder;
			// REF_ENTITY_TYPE_ID is then Integer.MIN_VALUE too, so initial selection shows no
			// reference.
			dummySettingMoBuilder.set(TotalReturnSettingType.REF_ID, Integer.MIN_VALUE);
		}

		noChangeOnUseBackfillField = setDummySettingBooleanValue(settingMosToEdit, dummyMos, dummySettingMoBuilder, firstSettingMo,
			TotalReturnSettingType.USE_BACKFILL);
		noChangeOnUseBToAField = setDummySettingBooleanValue(settingMosToEdit, dummyMos, dummySettingMoBuilder, firstSettingMo,
			TotalReturnSettingType.USE_B_TO_A);
		dummyMos.add(dummySettingMoBuilder.getMo());
		return dummyMos;
	}

	/**
	 * For example, three settings with currency ids 5, 5 and 7 give two unique values, so
	 * TARGET_CURRENCY_ID becomes Integer.MIN_VALUE and a currency placeholder named "no change" is
	 * added; a field equal across all three is copied from the first.
	 */
	private void processCommonFields(final MoList settingMosToEdit, final MoList dummyMos,
		final ManagedObjectBuilder dummySettingMoBuilder) {
		final ManagedObject firstSettingMo = settingMosToEdit.getFirstOrNull();
		for (final LinkField commonField : COMMON_FIELDS) {
			final Set<Integer> uniqueValues = settingMosToEdit.getUniqueValues(commonField);
			if (uniqueValues.size() == 1) {
				dummySettingMoBuilder.set(commonField, firstSettingMo.get(commonField));
			} else {
				// Each placeholder is keyed in its own target type, so the placeholders of
				// different fields do not collide even though they share the id Integer.MIN_VALUE.
				final Key key = KeyBuilder.createSingle(commonField.getTargetType(), Integer.MIN_VALUE);
				dummyMos.add(ManagedObjectBuilder.init(commonField.getTargetType(), key)
					.set(TypeStringifiers.getNamingField(commonField.getTargetType()), ATRResource.getString("no.change"))
					.set(TypeStringifiers.getCodeField(commonField.getTargetType()), ATRResource.getString("no.change")).getMo());
				dummySettingMoBuilder.set(commonField, Integer.MIN_VALUE);
			}
		}
	}

	/**
	 * Returns true when the settings disagree on the field. A single shared value is copied, with
	 * null treated as FALSE; disagreement stores null and needs the yes/no placeholder.
	 */
	private boolean setDummySettingBooleanValue(final MoList settingMosToEdit, final MoList dummyMos,
		final ManagedObjectBuilder dummySettingMoBuilder, final ManagedObject firstSettingMo, final BooleanField booleanField) {
		boolean noChangeField = false;
		final Set<Boolean> booleanValues = settingMosToEdit.getUniqueValues(booleanField);
		// For example, if every setting has USE_BACKFILL null, the one unique value gives FALSE;
		// values TRUE and FALSE give two and mark the field as "no change".
		if (booleanValues.size() == 1) {
			Boolean booleanValue = firstSettingMo.get(booleanField);
			if (booleanValue == null) {
				booleanValue = Boolean.FALSE;
			}
			dummySettingMoBuilder.set(booleanField, booleanValue);
		} else {
			noChangeField = true;
			final Key key = KeyBuilder.createSingle(TYesNoType.INSTANCE, NO_CHANGE_YES_NO_ID);
			// Both boolean fields use the same placeholder key, so when both disagree the second
			// call finds it already in the list and does not add it again.
			if (!dummyMos.contains(key)) {
				dummyMos.add(ManagedObjectBuilder.init(TYesNoType.INSTANCE, key)
					.set(TYesNoType.EXT_CODE, ATRResource.getString("no.change")).getMo());
			}
			dummySettingMoBuilder.set(booleanField, null);
		}
		return noChangeField;
	}

	/**
	 * Returns the setting mo to change.
	 * @return the setting mo to change
	 */
	public ManagedObject getDummySettingMo() {
		// Reads the current object from the local set, so it reflects every update the listeners
		// have made so far.
		return localMoSet.getMo(temporarySettingMoKey);
	}

	private MoSet createMoSet(final ReadOnlyMoSet readOnlyMoSet, final MoList settingMosToEdit) {
		// Typologies come from the cache of moAccess, and reference objects and portfolios from
		// the given read-only set; the temporary setting and placeholders are added last, which
		// runs createDummySettingMo and sets the no-change flags.
		return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
			TNavPriceAssocType.INSTANCE, TNavPriceAssocLgType.INSTANCE, TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE,
			TNavTypeType.INSTANCE, TNavTypeLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE,
			TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TPerfSettingCategoryType.INSTANCE,
			TPerfSettingCategoryLgType.INSTANCE, TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE,
			TTotalReturnSettingTagType.INSTANCE, TTotalReturnSettingTagLgType.INSTANCE))
			.addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos()).addAll(TYesNoType.INSTANCE.getInitialMos())
			.addAll(readOnlyMoSet.getAll(TPortfConfigType.INSTANCE)).addAll(readOnlyMoSet.getAll(TPortfConfigLgType.INSTANCE))
			.addAll(readOnlyMoSet.getAll(BenchmarkType.INSTANCE)).addAll(readOnlyMoSet.getAll(CompositeIndexType.INSTANCE))
			.addAll(readOnlyMoSet.getAll(PortfolioShareClassType.INSTANCE)).addAll(readOnlyMoSet.getAll(PortfolioType.INSTANCE))
			.addAll(createDummySettingMo(settingMosToEdit)).getMoSet();
	}

	private void createLayout() {
		// Must run after localMoSet exists, since the factory binds every combo to that set and to
		// the shared selection handler.
		editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
		switch (settingsType) {
		case SHARES:
			createShareLayout();
			break;
		case BENCHMARK_INDEX:
			createBenchmarkIndexLayout();
			break;
		default:
			break;
		}
	}

	private void createBenchmarkIndexLayout() {
		// The extra filter on id Integer.MIN_VALUE keeps the "no change" placeholder visible
		// alongside the frequencies OnlyFrequenciesFilter accepts.
		perfFrequencyCombo = editorFactory.getSelectionComboBox(TFrequencyType.ID,
			new OrFilter(new MoFieldFilter(TFrequencyType.ID, Integer.MIN_VALUE), new OnlyFrequenciesFilter()), false,
			new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
		// The entity type list is limited to the benchmark/index references, plus the placeholder.
		refEntityTypeCombo = editorFactory.getSelectionComboBox(TEntityTypeType.ID,
			new OrFilter(new MoFieldFilter(TEntityTypeType.ID, Integer.MIN_VALUE), ReferenceFilter.REFERENCE_BENCHMARK_INDEX_FILTER),
			false, new SelectionChange.Default(TEntityTypeType.INSTANCE, selectionHandler));
		targetCurrencyCombo = editorFactory.getSelectionComboBox(TCurrencyType.ID, MoFilter.ALL, false,
			new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler), new CurrencyStringifier());
		settingTagCombo = editorFactory.getSelectionComboBox(TTotalReturnSettingTagType.ID, MoFilter.ALL, true,
			new SelectionChange.Default(TTotalReturnSettingTagType.INSTANCE, selectionHandler));

		final JPanel filledPanel = GUIGridPanelBuilder.init()
			.add(descriptionHandler.getName(TotalReturnSettingType.REF_ENTITY_TYPE_ID), refEntityTypeCombo).add(refEntityLabel)
			.add(createReferenceEditionPanel()).newRow()
			.add(descriptionHandler.getName(TotalReturnSettingType.TARGET_CURRENCY_ID), targetCurrencyCombo)
			.add(descriptionHandler.getName(TotalReturnSettingType.PERF_FREQUENCY_ID), perfFrequencyCombo).newRow()
			.add(descriptionHandler.getName(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID), settingTagCombo).resizeAllComboBox()
			.getFilledPanel();
		// Resized separately after the grid's own resizing, against the items in the local set.
		JComboUtils.resize(targetCurrencyCombo, localMoSet);
		add(filledPanel, BorderLayout.CENTER);
	}

	private void createShareLayout() {
		// Same placeholder-preserving frequency filter as in the benchmark/index layout.
		perfFrequencyCombo = editorFactory.getSelectionComboBox(TFrequencyType.ID,
			new OrFilter(new MoFieldFilter(TFrequencyType.ID, Integer.MIN_VALUE), new OnlyFrequenciesFilter()), false,
			new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
		// Entity types are limited to the allowed reference types, with the placeholder added
		// through the Integer.MIN_VALUE filter.
		refEntityTypeCombo = editorFactory.getSelectionComboBox(TEntityTypeType.ID,
			new OrFilter(new MoFieldFilter(TEntityTypeType.ID, Integer.MIN_VALUE),
				TotalReturnSettingTypeUtils.onlyAllowedReferenceTypeFilter()),
			false, new SelectionChange.Default(TEntityTypeType.INSTANCE, selectionHandler));
		targetCurrencyCombo = editorFactory.getSelectionComboBox(TCurrencyType.ID, MoFilter.ALL, false,
			new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler));
		sourceHoldingCombo = editorFactory.getSelectionComboBox(TSourceHoldingType.ID, MoFilter.ALL, true,
			new SelectionChange.Default(TSourceHoldingType.INSTANCE, selectionHandler));
		navPriceAssocCombo = editorFactory.getSelectionComboBox(TNavPriceAssocType.ID, MoFilter.ALL, true,
			new SelectionChange.Default(TNavPriceAssocType.INSTANCE, selectionHandler));
		navTypeCombo = editorFactory.getSelectionComboBox(TNavTypeType.ID, MoFilter.ALL, true,
			new SelectionChange.Default(TNavTypeType.INSTANCE, selectionHandler));
		// The category combo uses NoDefaultMoFilter and no Integer.MIN_VALUE filter.
		categoryCombo = editorFactory.getSelectionComboBox(TPerfSettingCategoryType.ID, new NoDefaultMoFilter(TPerfSettingCategoryType.ID),
			false, new SelectionChange.Default(TPerfSettingCategoryType.INSTANCE, selectionHandler));
		useBackfillCombo = editorFactory.getSelectionComboBox(TYesNoType.ID, MoFilter.ALL, false,
			new SelectionChange.Default(TYesNoType.INSTANCE, selectionHandler));
		useBackfillCombo.setName("useBackfillCombo");
		useBToACombo = editorFactory.getSelectionComboBox(TYesNoType.ID, MoFilter.ALL, false,
			new SelectionChange.Default(TYesNoType.INSTANCE, selectionHandler));
		useBToACombo.setName("useBToACombo");
		valuationTypeCombo = editorFactory.getSelectionComboBox(TPerfSettingValuationTypeType.ID, MoFilter.ALL, false,
			new SelectionChange.Default(TPerfSettingValuationTypeType.INSTANCE, selectionHandler));
		valuationTypeCombo.setName("valuationTypeCombo");
		settingTagCombo = editorFactory.getSelectionComboBox(TTotalReturnSettingTagType.ID, MoFilter.ALL, true,
			new SelectionChange.Default(TTotalReturnSettingTagType.INSTANCE, selectionHandler));
		final JPanel filledPanel = GUIGridPanelBuilder.init()
			.add(descriptionHandler.getName(TotalReturnSettingType.REF_ENTITY_TYPE_ID), refEntityTypeCombo).add(refEntityLabel)
			.add(createReferenceEditionPanel()).newRow()
			.add(descriptionHandler.getName(TotalReturnSettingType.TARGET_CURRENCY_ID), targetCurrencyCombo)
			.add(descriptionHandler.getName(TotalReturnSettingType.PERF_FREQUENCY_ID), perfFrequencyCombo).newRow()
			.add(descriptionHandler.getName(TotalReturnSettingType.SOURCE_HOLDING_ID), sourceHoldingCombo)
			.add(descriptionHandler.getName(TotalReturnSettingType.NAV_PRICE_ASSOC_ID), navPriceAssocCombo).newRow()
			.add(descriptionHandler.getName(TotalReturnSettingType.NAV_TYPE_ID), navTypeCombo)
			.add(descriptionHandler.getName(TotalReturnSettingType.USE_B_TO_A), useBToACombo).newRow()
			.add(descriptionHandler.getName(TotalReturnSettingType.USE_BACKFILL), useBackfillCombo)
			.add(descriptionHandler.getName(TotalReturnSettingType.VALUATION_TYPE_ID), valuationTypeCombo).newRow()
			.add(descriptionHandler.getName(TotalReturnSettingType.CATEGORY_ID), categoryCombo)
			.add(descriptionHandler.getName(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID), settingTagCombo).newRow()
			.resizeAllComboBox().getFilledPanel();
		JComboUtils.resize(targetCurrencyCombo, localMoSet);
		JComboUtils.resize(useBackfillCombo, localMoSet);
		JComboUtils.resize(useBToACombo, localMoSet);
		add(filledPanel);
	}

	/**
	 * Builds the reference combos and registers them both in the map and as cards under their type
	 * names, next to the blank EMPTY card; showEntityPanel relies on these card names.
	 */
	private JPanel createReferenceEditionPanel() {
		final JMoFilterableCombo benchCombo = createComboWithSwitch(BenchmarkType.INSTANCE);
		final JMoFilterableCombo indexCombo = createComboWithSwitch(CompositeIndexType.INSTANCE);
		final JMoFilterableCombo configCombo = createCombo(TPortfConfigType.INSTANCE);
		refEntityComboByRefObjectType.put(BenchmarkType.INSTANCE, benchCombo);
		refEntityComboByRefObjectType.put(CompositeIndexType.INSTANCE, indexCombo);
		refEntityComboByRefObjectType.put(TPortfConfigType.INSTANCE, configCombo);
		final Insets insets = new Insets(2, 0, 2, 2);
		refEntityPanel.add(EMPTY, new JPanel());
		refEntityPanel.add(BenchmarkType.INSTANCE.getName(), GUIGridPanelBuilder.init().add(benchCombo, insets).getFilledPanel());
		refEntityPanel.add(CompositeIndexType.INSTANCE.getName(), GUIGridPanelBuilder.init().add(indexCombo, insets).getFilledPanel());
		refEntityPanel.add(TPortfConfigType.INSTANCE.getName(), GUIGridPanelBuilder.init().add(configCombo, insets).getFilledPanel());
		return refEntityPanel;
	}

	/**
	 * Each reference combo gets its own factory over the same local set and selection handler, so
	 * its selections still reach the shared handler.
	 */
	private JMoFilterableCombo createCombo(final ObjectType objectType) {
		final StringField namingField = TypeStringifiers.getNamingField(objectType);
		final JMoEditorFactory localEditorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
		return localEditorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(namingField));
	}

	/**
	 * Same as createCombo, but with switch stringification, which only the benchmark and index
	 * combos use.
	 */
	private JMoFilterableCombo createComboWithSwitch(final ObjectType objectType) {
		final StringField namingField = TypeStringifiers.getNamingField(objectType);
		final JMoEditorFactory localEditorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
		return localEditorFactory
			.getFilterableComboBox(JMoFilterableComboBuilder.initWith(namingField).withSwitchStringification());
	}

	/**
	 * Called when the entity type changes: shows the matching reference card and resets REF_ID to
	 * the id of the MO last selected for the new reference type, or null. For example, switching
	 * from benchmark to index stores the id of the index selected earlier, or null if none was.
	 */
	private void showEntityPanel(final ManagedObject entityTypeMo) {
		if (entityTypeMo == null) {
			showEntityPanel((ObjectType) null);
			localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.REF_ID, null);
		} else {
			final Integer entityTypeId = entityTypeMo.get(TEntityTypeType.ID);
			// The Integer.MIN_VALUE placeholder is treated like no selection: blank card and a
			// null REF_ID.
			if (entityTypeId != null && entityTypeId != Integer.MIN_VALUE) {
				final ConvertToRefObjectTypeVisitor visitor = new ConvertToRefObjectTypeVisitor();
				TEntityTypeType.visit(entityTypeId, visitor);
				final ObjectType refObjectType = visitor.getRefObjectType();
				showEntityPanel(refObjectType);
				final ManagedObject refSelectedMo = selectionHandler.getLastSelectedMo(refObjectType);
				Integer refId = null;
				if (refSelectedMo != null) {
					refId = (Integer) refSelectedMo.get(refObjectType.getIdField());
				}
				localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.REF_ID, refId);
			} else {
				showEntityPanel((ObjectType) null);
				localMoSet.update(temporarySettingMoKey, TotalReturnSettingType.REF_ID, null);
			}
		}
	}

	/**
	 * Shows the card whose name matches the object type and labels it with the type's description;
	 * null shows the blank card with an empty label.
	 */
	private void showEntityPanel(final ObjectType objectType) {
		if (objectType != null) {
			cardLayout.show(refEntityPanel, objectType.getName());
			refEntityLabel.setText(descriptionHandler.getName(objectType));
		} else {
			cardLayout.show(refEntityPanel, EMPTY);
			refEntityLabel.setText("");
		}
	}

	/**
	 * Maps an entity type to the object type of its reference. Benchmark configuration and
	 * portfolio configuration both map to TPortfConfigType, benchmark in portfolio share maps to
	 * null, and any entity type not overridden here leaves the result null.
	 */
	private static class ConvertToRefObjectTypeVisitor extends TEntityTypeVisitorAdapter {
		private ObjectType refObjectType = null;

		ObjectType getRefObjectType() {
			return refObjectType;
		}

		public void visitIndex() {
			refObjectType = CompositeIndexType.INSTANCE;
		}

		public void visitBenchmarkConfig() {
			refObjectType = TPortfConfigType.INSTANCE;
		}

		public void visitTPortfConfig() {
			refObjectType = TPortfConfigType.INSTANCE;
		}

		public void visitBenchmarkInPortfShare() {
			refObjectType = null;
		}

		public void visitBenchmark() {
			refObjectType = BenchmarkType.INSTANCE;
		}
	}

	/**
	 * Generic bridge from the selection handler to the temporary setting: the selected MO's id
	 * goes into one setting field. The placeholder's Integer.MIN_VALUE id therefore marks the
	 * field "no change", and a null selection stores null.
	 */
	private class SettingSelectionChange implements MoSingleSelectionListener {
		private final ObjectType objectType;
		private final Field settingField;

		private SettingSelectionChange(final ObjectType objectType, final Field settingField) {
			this.objectType = objectType;
			this.settingField = settingField;
		}

		@Override
		public void moSelected(final ManagedObject mo) {
			if (temporarySettingMoKey == null) {
				return;
			}
			Integer entityTypeId = null;
			if (mo != null) {
				entityTypeId = (Integer) mo.get(objectType.getIdField());
			}
			localMoSet.update(temporarySettingMoKey, settingField, entityTypeId);
		}
	}

}
