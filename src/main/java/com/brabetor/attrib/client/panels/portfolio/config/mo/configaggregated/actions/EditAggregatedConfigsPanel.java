/*
 * Shows a Swing form that edits several aggregated configuration objects at once and later writes
 * the edits back to them. The constructor copies reference data into a private MoSet, adds a
 * placeholder object with id Integer.MIN_VALUE for every link target, and builds one edit object
 * whose fields hold either the value all selected configs share or Integer.MIN_VALUE when they
 * differ. Editors and listeners write user choices into that edit object, while portfolio
 * selection drives the master-configuration value and its combo filter. updateCreatedMos then
 * copies every field that is not Integer.MIN_VALUE onto the selected objects in the source MoSet.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.FilterableComboNullManagedObject;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TBooleanType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class EditAggregatedConfigsPanel extends JPanel {

	/**
	 * Selection state for the editors built on localMoSet; the constructor selects the edit object
	 * in it, and updateCreatedMos reads that object back from it.
	 */
	private final MoSelectionHandler localSelectionHandler;
	/**
	 * Replaced as a whole in loadData, so every editor, filter and listener must be built after
	 * loadData has run.
	 */
	private MoSet localMoSet; // Dataset for edit
	/**
	 * Source dataset: it supplies the ATTRLinkAttrPtfBenchType links (which are not copied
	 * locally) and receives the final writes in updateCreatedMos.
	 */
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Indexed at 0 without a length check, so the array must hold at least one object; that first
	 * object is the reference for comparisons and for the own-config exclusions below.
	 */
	private final ManagedObject[] selectedAggregatedConfigMos;
	/**
	 * The only EditConfigType object, created in initEditConfigMo with id 1.
	 */
	private final Key editedKey;
	/**
	 * Fields compared across the selection; initEditConfigMo maps each to the EditConfigType field
	 * of the same name, so the names must match.
	 */
	private final static List<Field> COMMON_FIELDS = new ArrayList<Field>();

	private JMoFilterableCombo benchCombo;
	private JMoFilterableCombo ptfCombo;
	private JMoComboBox masterConfigCombo;
	/**
	 * MASTER_PTF_ID of the edit object right after initialisation, Integer.MIN_VALUE when the
	 * selected configs disagree; both filters use it to decide whether the placeholder portfolio
	 * or config stays available.
	 */
	private final Integer initialSelectedMasterPtfId;

	EditAggregatedConfigsPanel(final MoSet moSet, final MoDescriptionHandler descriptionHandler, final ManagedObject[] selectedAggregatedConfigMos) {

		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectedAggregatedConfigMos = selectedAggregatedConfigMos;
		this.localSelectionHandler = new MoSelectionHandler();
		this.editedKey = KeyBuilder.createSingle(EditConfigType.INSTANCE, 1);

		// Must run first, because it creates localMoSet, which the remaining steps read and write.
		loadData(moSet);

		initEditConfigMo();
		final ManagedObject editConfigMo = localMoSet.findMo(editedKey);
		// Read before createLayout because the combo filters built there consult this value.
		this.initialSelectedMasterPtfId = editConfigMo.get(EditConfigType.MASTER_PTF_ID);

		// Builds the combos before initListeners and linkGraphicalMosToMos, which use
		// masterConfigCombo, benchCombo and ptfCombo.
		createLayout();
		localSelectionHandler.select(editConfigMo);
		// Registered after the initial select, so selecting the edit object does not run the
		// portfolio listener.
		initListeners();
		linkGraphicalMosToMos(editConfigMo);
	}

	static {
		// Order matters only for iteration; every field here must also exist on EditConfigType
		// under the same name.
		COMMON_FIELDS.add(AggregatedConfigurationType.SEGMENT_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.CURRENCY_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.CALC_SETTING_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.BENCH_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.MASTER_PTF_CONFIG_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.MASTER_PTF_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.WITH_EFFECT_OVERRIDE);
		COMMON_FIELDS.add(AggregatedConfigurationType.TEMPLATE_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.PERIOD_SETTING_ID);
		COMMON_FIELDS.add(AggregatedConfigurationType.SECURITIZATION_SETTING_ID);
	}

	/**
	 * In-memory object type holding one row: most link fields accept null and default to
	 * Integer.MIN_VALUE, which is the id of the placeholder objects made by
	 * NoChangeCreatorFieldVisitor.
	 */
	private static class EditConfigType {

		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EditConfigType").setTableName("EDIT_CONFIG");
		private static final ObjectType INSTANCE = builder.getObjectType();

		private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
		private static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(BenchmarkType.INSTANCE);
		private static final LinkField SEGMENT_ID = FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(UdSegmentType.INSTANCE);
		private static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(TCurrencyType.INSTANCE);
		private static final LinkField CALC_SETTING_ID = FieldFactory.init(builder, "calcSettingId", "CALC_SETTING_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(CalcSettingType.INSTANCE);
		public static final LinkField MASTER_PTF_ID = FieldFactory.init(builder, "masterPtfId", "MASTER_PTF_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(PortfolioType.INSTANCE);
		public static final LinkField MASTER_PTF_CONFIG_ID = FieldFactory.init(builder, "masterPtfConfigId", "MASTER_PTF_CONFIG_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(TPortfConfigType.INSTANCE);
		/**
		 * Not nullable and stored as a link to a TBooleanType object, so initEditConfigMo and
		 * updateCreatedMos convert between Boolean and that object's id.
		 */
		public static final LinkField WITH_EFFECT_OVERRIDE = FieldFactory.init(builder, "withEffectOverride", "WITH_EFFECT_OVERRIDE").setNullAllowed(false).asLink(TBooleanType.INSTANCE);
		/**
		 * Unlike the other links, it has no Integer.MIN_VALUE default.
		 */
		public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true).asLink(EffectOverrideTemplateType.INSTANCE);
		public static final LinkField SECURITIZATION_SETTING_ID = FieldFactory.init(builder, "securitizationSettingId", "SECURITIZATION_SETTING_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(SecuritizationSettingType.INSTANCE);
		public static final LinkField PERIOD_SETTING_ID = FieldFactory.init(builder, "periodSettingId", "PERIOD_SETTING_ID").setNullAllowed(true).setDefaultValue(Integer.MIN_VALUE).asLink(PeriodSettingType.INSTANCE);

		static {
			//EditConfigType is a temporary type, so its currency Stringifier is registered in the generic way
			builder.addKey(ID);
			FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		}
	}

	/**
	 * Keeps only the securitization settings whose MASTER_PORTF_ID equals the ATPTF_ID of some
	 * selected config; for example, selections on portfolios 10 and 20 leave only settings
	 * mastered by 10 or 20.
	 */
	private void updateSecuritizationSettings() {
		final Set<Integer> selectedPortfolioIds = new HashSet();
		for (final ManagedObject selectedAggregatedConfigMo : selectedAggregatedConfigMos) {
			selectedPortfolioIds.add(selectedAggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID));
		}
		// reset replaces every local object of this type with the filtered list, which is why
		// loadData calls this before createNoChangeMos; otherwise the placeholder setting would be
		// dropped.
		localMoSet.reset(SecuritizationSettingType.INSTANCE, localMoSet.getAll(SecuritizationSettingType.INSTANCE, new InMoFilter(SecuritizationSettingType.MASTER_PORTF_ID, selectedPortfolioIds)));
	}

	/**
	 * Whenever a portfolio is selected, recomputes the master config and refreshes its combo,
	 * because MasterConfigMoFilter reads the latest portfolio selection.
	 */
	private void initListeners() {
		localSelectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject ptfMo) {
				updateConfiguration(ptfMo);
				masterConfigCombo.refresh();
				// The combo's null item means no master portfolio, so a master config cannot be
				// chosen.
				if (ptfMo instanceof FilterableComboNullManagedObject) {
					masterConfigCombo.setEnabled(false);
				} else {
					masterConfigCombo.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Picks the master config stored on the edit object after a portfolio change: null for no
	 * portfolio, Integer.MIN_VALUE for the placeholder portfolio, the current value if still
	 * valid, else a default link, else any link, else null.
	 */
	private void updateConfiguration(final ManagedObject ptfMo) {
		if (ptfMo == null || ptfMo instanceof FilterableComboNullManagedObject) {
			localMoSet.update(editedKey, EditConfigType.MASTER_PTF_CONFIG_ID, null);
			return;
		}

		final Integer ptfId = ptfMo.get(PortfolioType.ID);
		// The placeholder portfolio pairs with the placeholder config, so both stay unchanged on
		// write-back.
		if (Integer.valueOf(Integer.MIN_VALUE).equals(ptfId)) {
			localMoSet.update(editedKey, EditConfigType.MASTER_PTF_CONFIG_ID, Integer.MIN_VALUE);
			return;
		}

		// Keeps the user's earlier choice when it still belongs to the new portfolio, so
		// reselecting a portfolio does not overwrite it.
		if (currentConfigIsValid(ptfId)) {
			return;
		}

		//checking isDefault
		MoList configMos = moSet.getAll(
					ATTRLinkAttrPtfBenchType.INSTANCE,
					new AndFilter(
								new MoFieldFilter(ATTRLinkAttrPtfBenchType.IS_DEFAULT, true),
								new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId)
					)
		);

		// Only the first selected config is used for the own-config exclusion.
		final ManagedObject firstAggregatedConfigMo = selectedAggregatedConfigMos[0];
		final Integer configPortfolioId = firstAggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID);
		final Integer configId = firstAggregatedConfigMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID);
		// A config's master cannot be its own configuration, so when the chosen portfolio is the
		// first config's portfolio, that config id is removed from the candidates.
		if (IntegerUtils.equals(configPortfolioId, ptfId)) {
			configMos = configMos.filter(new MoFieldExcludedFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId));
		}

		// Example: the first config is portfolio 10 with config 2, and portfolio 10 links configs
		// 1, 2 (default) and 3; the default search leaves nothing after excluding 2, so the
		// fallback below takes the first of 1 and 3.
		final ManagedObject configMo = configMos.getFirstOrNull();
		if (configMo != null) {
			localMoSet.update(editedKey, EditConfigType.MASTER_PTF_CONFIG_ID, configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
			return;
		}

		//taking one valid config of the portfolio
		configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
					new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId));

		// Same exclusion as for the default search, applied to the fallback list.
		if (IntegerUtils.equals(configPortfolioId, ptfId)) {
			configMos = configMos.filter(new MoFieldExcludedFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId));
		}

		final ManagedObject masterConfigMo = configMos.getFirstOrNull();
		// Stores null when the portfolio has no usable link, leaving the master config empty.
		final Integer masterConfigId = masterConfigMo == null ? null : (Integer) masterConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
		localMoSet.update(editedKey, EditConfigType.MASTER_PTF_CONFIG_ID, masterConfigId);
	}

	/**
	 * True when the edit object's master config is Integer.MIN_VALUE or is one of the configs
	 * linked to ptfId, after the same own-config exclusion used by updateConfiguration.
	 */
	private boolean currentConfigIsValid(final Integer ptfId) {
		MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
					new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId));
		final ManagedObject firstAggregatedConfigMo = selectedAggregatedConfigMos[0];
		final Integer configPortfolioId = firstAggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID);
		final Integer configId = firstAggregatedConfigMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID);
		if (IntegerUtils.equals(configPortfolioId, ptfId)) {
			configMos = configMos.filter(new MoFieldExcludedFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId));
		}
		final Set<Integer> configIds = configMos.getUniqueValues(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);

		final ManagedObject editConfigMo = localMoSet.findMo(editedKey);
		final Integer currentConfigId = editConfigMo.get(EditConfigType.MASTER_PTF_CONFIG_ID);
		// The placeholder always counts as valid, so a selection that started as no change keeps
		// that value across portfolio changes.
		return IntegerUtils.equals(currentConfigId, Integer.valueOf(Integer.MIN_VALUE)) || configIds.contains(currentConfigId);
	}

	/**
	 * The benchmark and master-portfolio combos are filterable combos made outside the generic
	 * editor path, so their selection is copied into the edit object here.
	 */
	private void linkGraphicalMosToMos(final ManagedObject editConfigMo) {
		linkGraphicalMosToMos(editConfigMo, EditConfigType.BENCH_ID, BenchmarkType.BENCH_ID, benchCombo);
		linkGraphicalMosToMos(editConfigMo, EditConfigType.MASTER_PTF_ID, PortfolioType.ID, ptfCombo);
	}

	/**
	 * Sets the combo's first selection from the edit object's id, then registers a listener that
	 * writes each later selection of that object type back into graphicalIdField.
	 */
	private void linkGraphicalMosToMos(final ManagedObject editConfigMo, final LinkField graphicalIdField, final IntegerField modelIdField, final JMoFilterableCombo graphicalCombo) {
		final Integer initialId = editConfigMo.get(graphicalIdField);
		if (initialId != null) {
			// The id may be Integer.MIN_VALUE, in which case the placeholder object made by
			// createNoChangeMos is selected.
			final ManagedObject mo = localMoSet.findMo(KeyBuilder.createSingle(modelIdField.getObjectType(), initialId));
			graphicalCombo.setSelectedItem(mo);
		} else {
			//else the field is not filled
			localSelectionHandler.clearSelection(modelIdField.getObjectType()); //clear any previous selection of this type
		}

		// A null selection writes null, which updateCreatedMos then copies as an empty value
		// rather than skipping it.
		localSelectionHandler.addListener(modelIdField.getObjectType(), new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject managedObject) {
				Integer id = null;
				if (managedObject != null) {
					id = managedObject.get(modelIdField);
				}
				localMoSet.update(editedKey, graphicalIdField, id);
			}
		});
	}

	/**
	 * Copies into a fresh MoSet with the same locale only the reference data the editors list: all
	 * benchmarks, instrument-classification segments, portfolios flagged ATTRIB_USED, and the
	 * other lookup types.
	 */
	private void loadData(final MoSet moSet) {
		localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
					.addAll(moSet.getAll(BenchmarkType.INSTANCE))
					.addAll(moSet.getAll(UdSegmentType.INSTANCE, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
					.addAll(moSet.getAll(TCurrencyType.INSTANCE))
					.addAll(moSet.getAll(TCurrencyLgType.INSTANCE))
					.addAll(moSet.getAll(CalcSettingType.INSTANCE))
					.addAll(moSet.getAll(PortfolioType.INSTANCE, new MoFieldFilter(PortfolioType.ATTRIB_USED, true)))
					.addAll(moSet.getAll(TPortfConfigType.INSTANCE))
					.addAll(moSet.getAll(EffectOverrideTemplateType.INSTANCE))
					.addAll(moSet.getAll(SecuritizationSettingType.INSTANCE))
					.addAll(moSet.getAll(PeriodSettingType.INSTANCE))
					.addAll(TBooleanType.INSTANCE.getInitialMos())
					.getMoSet();

		// Must follow the copy, since it reads and resets securitization settings in localMoSet.
		updateSecuritizationSettings();
		// Adds the Integer.MIN_VALUE placeholders last, after every reset, so each editor can
		// offer them.
		createNoChangeMos();
	}

	/**
	 * Creates the edit object and fills each common field with the shared value, or
	 * Integer.MIN_VALUE when any selected config differs from the first; for example, currencies
	 * 5, 5, 7 give Integer.MIN_VALUE and benchmarks 3, 3, 3 give 3.
	 */
	private void initEditConfigMo() {
		localMoSet.create(editedKey);

		final Map<Field, Object> valueByFieldToSet = new HashMap<Field, Object>();
		for (final Field field : COMMON_FIELDS) {
			final ManagedObject previousMo = selectedAggregatedConfigMos[0];
			valueByFieldToSet.put(field, previousMo.get(field));
			for (int i = 1; i < selectedAggregatedConfigMos.length; i++) {
				final ManagedObject selectedAggregatedConfigMo = selectedAggregatedConfigMos[i];
				// Stops at the first mismatch, since one difference is enough to mark the field as
				// no change.
				if (!Utils.equals(selectedAggregatedConfigMo.get(field), previousMo.get(field))) {
					valueByFieldToSet.put(field, Integer.MIN_VALUE);
					break;
				}
			}
		}

		for (final Map.Entry<Field, Object> entry : valueByFieldToSet.entrySet()) {
			final Field field = entry.getKey();
			Object value = entry.getValue();
			// Found by name, so each common field must have an EditConfigType field of the same
			// name.
			final Field fieldToSet = EditConfigType.INSTANCE.getField(field.getName());
			//Special handling for the WITH_EFFECT_OVERRIDE field because it is a boolean attribute
			if (EditConfigType.WITH_EFFECT_OVERRIDE.equals(fieldToSet) && !Utils.equals(value, Integer.MIN_VALUE)) {
				// The aggregated field is a Boolean while the edit field links to a TBooleanType
				// object, so true and false become the matching object ids; an Integer.MIN_VALUE
				// mismatch is kept as is.
				value = (Boolean.TRUE.equals(value)) ? TBooleanType.MO_TRUE.getId() : TBooleanType.MO_FALSE.getId();
			}
			localMoSet.update(editedKey, fieldToSet, value);
		}
	}

	/**
	 * Visits every EditConfigType field; only link fields produce a placeholder object in their
	 * target type.
	 */
	private void createNoChangeMos() {
		final Collection<Field> fields = EditConfigType.INSTANCE.getFields();
		for (final Field field : fields) {
			field.safeVisitField(new NoChangeCreatorFieldVisitor(localMoSet));
		}
	}

	private void createLayout() {
		// Editors are bound to localMoSet, so user edits stay in the copy until updateCreatedMos
		// writes them out.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);

		benchCombo = BenchmarkComboBoxBuilder.init(editorFactory).withDefaultBenchmarkStringifier().get();
		benchCombo.setName("benchId");
		// Offers the null item and only portfolios that pass ValidPortfolioMoFilter, with the
		// default object removed; the null item must be accepted explicitly, or the OR would
		// reject it.
		ptfCombo = PortfolioComboBoxBuilder
					.init(editorFactory)
					.withNull()
					.withMoFilter(new AndFilter(new NoDefaultMoFilter(PortfolioType.ID), new OrFilter(new ValidPortfolioMoFilter(), new MoFilter() {
						@Override
						public boolean accept(final ManagedObject portfMo) {
							return portfMo instanceof FilterableComboNullManagedObject;
						}
					})))
					.withoutConfiguration()
					.get();
		ptfCombo.setName("masterPtfId");
		// Filtered by MasterConfigMoFilter, which depends on the current portfolio selection, so
		// this combo is refreshed by the portfolio listener.
		masterConfigCombo = (JMoComboBox) editorFactory.getEditor(EditConfigType.MASTER_PTF_CONFIG_ID, false, new AndFilter(new NoDefaultMoFilter(TPortfConfigType.ID), new MasterConfigMoFilter()));
		masterConfigCombo.setName("masterConfigId");

		final JMoComboBox withEffectOverrideCombo = (JMoComboBox) editorFactory.getEditor(EditConfigType.WITH_EFFECT_OVERRIDE);
		withEffectOverrideCombo.setName("withEffectOverrideCheck");

		// The master-portfolio row uses the master-config field name as its label and holds both
		// the portfolio combo and the master-config combo.
		final JPanel panel = GUIGridPanelBuilder.init()
					//Segment
					.add(editorFactory, EditConfigType.SEGMENT_ID, new NoDefaultMoFilter(UdSegmentType.ID)).newRow()
					//Currency
					.add(editorFactory, EditConfigType.CURRENCY_ID, MainCurrencyMoFilter.onlyMainCurrenciesWithoutDefaultMo(moSet)).newRow()
					// calc setting
					.add(editorFactory, EditConfigType.CALC_SETTING_ID, false).newRow()
					// benchmark
					.add(descriptionHandler.getName(BenchmarkType.INSTANCE), benchCombo).newRow()
					.add(descriptionHandler.getName(EditConfigType.MASTER_PTF_CONFIG_ID), ptfCombo).add(masterConfigCombo).newRow()
					.add(descriptionHandler.getName(EditConfigType.WITH_EFFECT_OVERRIDE), withEffectOverrideCombo).newRow()
					.add(descriptionHandler.getName(EditConfigType.TEMPLATE_ID), editorFactory.getEditor(EditConfigType.TEMPLATE_ID)).newRow()
					.add(descriptionHandler.getName(EditConfigType.SECURITIZATION_SETTING_ID), editorFactory.getEditor(EditConfigType.SECURITIZATION_SETTING_ID)).newRow()
					.add(descriptionHandler.getName(EditConfigType.PERIOD_SETTING_ID), editorFactory.getEditor(EditConfigType.PERIOD_SETTING_ID)).newRow()
					.getFilledPanel();

		panel.setBorder(BorderFactory.createTitledBorder("Edition"));

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Updates all selected MO with the values that are in the localMoSet for Edition
	 */
	void updateCreatedMos() {
		// This is the edit object selected in the constructor.
		final ManagedObject editedMo = localSelectionHandler.getLastSelectedMo(EditConfigType.INSTANCE);
		for (final ManagedObject selectedAggregatedConfigMo : selectedAggregatedConfigMos) {
			// Every non-key field is written to every selected object, so a value left at
			// Integer.MIN_VALUE is the only way to keep each object's own value.
			for (final Field field : EditConfigType.INSTANCE.getFieldsWithoutKeyFields()) {
				Object value = editedMo.get(field);
				// Integer.MIN_VALUE means no change; null is not skipped and is written as an
				// empty value.
				if (value != null && value.equals(Integer.MIN_VALUE)) {
					continue;
				}
				// Found by name; an EditConfigType field must have an AggregatedConfigurationType
				// field of the same name.
				final Field fieldToUpdate = AggregatedConfigurationType.INSTANCE.getField(field.getName());
				if (EditConfigType.WITH_EFFECT_OVERRIDE.equals(field)) { //Special handling for the WITH_EFFECT_OVERRIDE field because its value is a booleanLink
					// Converts the TBooleanType id back into a Boolean: true only for the MO_TRUE
					// id, false for any other id.
					value = TBooleanType.MO_TRUE.getId().equals(value);
				}
				moSet.update(selectedAggregatedConfigMo.getKey(), fieldToUpdate, value);
			}
		}
	}

	/**
	 * For each link field, creates an object with id Integer.MIN_VALUE in the target type and
	 * fills its String fields with the localized no-change text, so combos show that label for the
	 * placeholder id; other field kinds are ignored.
	 */
	private static class NoChangeCreatorFieldVisitor implements FieldVisitor {

		private final MoSet localMoSet;
		/**
		 * Same id that initEditConfigMo and the EditConfigType defaults use to mean no change.
		 */
		public static final int NO_CHANGE_ID = Integer.MIN_VALUE;
		private static final String NO_CHANGE_STR = ATRResource.getString("no.change");

		private NoChangeCreatorFieldVisitor(final MoSet localMoSet) {
			this.localMoSet = localMoSet;
		}

		@Override
		public void visitLong(final LongField field) throws Exception {
		}

		@Override
		public void visitLongLink(final LongLinkField field) throws Exception {
		}

		@Override
		public void visitDate(final DateField field) throws Exception {
		}

		@Override
		public void visitBoolean(final BooleanField field) throws Exception {
		}

		@Override
		public void visitInteger(final IntegerField field) throws Exception {
		}

		@Override
		public void visitShort(final ShortField field) throws Exception {
		}

		@Override
		public void visitString(final StringField field) throws Exception {
		}

		@Override
		public void visitFloat(final FloatField field) throws Exception {
		}

		@Override
		public void visitDouble(final DoubleField field) throws Exception {
		}

		@Override
		public void visitLink(final LinkField field) throws Exception {
			final ObjectType targetType = field.getTargetType();
			final Key key = KeyBuilder.createSingle(targetType, NO_CHANGE_ID);
			localMoSet.create(key);
			// Only non-key String fields get the text; other field types on the placeholder stay
			// unset.
			final List<Field> fieldsWithoutKeyFields = targetType.getFieldsWithoutKeyFields();
			for (final Field field1 : fieldsWithoutKeyFields) {
				field1.safeVisitField(new FieldVisitor() {
					@Override
					public void visitDate(final DateField field) throws Exception {
					}

					@Override
					public void visitBoolean(final BooleanField field) throws Exception {
					}

					@Override
					public void visitInteger(final IntegerField field) throws Exception {
					}

					@Override
					public void visitShort(final ShortField field) throws Exception {
					}

					@Override
					public void visitString(final StringField field) throws Exception {
						localMoSet.update(key, field, NO_CHANGE_STR);
					}

					@Override
					public void visitFloat(final FloatField field) throws Exception {
					}

					@Override
					public void visitDouble(final DoubleField field) throws Exception {
					}

					@Override
					public void visitLink(final LinkField field) throws Exception {
					}

					@Override
					public void visitLong(final LongField field) throws Exception {
					}

					@Override
					public void visitLongLink(final LongLinkField field) throws Exception {
					}
				});
			}
		}
	}

	/**
	 * Accepts a portfolio only if choosing it as master leaves at least one configuration that is
	 * not the first selected config's own.
	 */
	private class ValidPortfolioMoFilter implements MoFilter {

		/**
		 * Links are fetched from moSet once per portfolio id and kept for this filter's lifetime,
		 * because the combo may test the same portfolio many times.
		 */
		private final Map<Integer, MoList> cache = new HashMap<Integer, MoList>();

		@Override
		public boolean accept(final ManagedObject portfMo) {
			// The null item has no id here; a null object gives a null id.
			final Integer portfId = portfMo == null ? null : (Integer) portfMo.get(PortfolioType.ID);

			if (IntegerUtils.equals(portfId, Integer.MIN_VALUE)) {
				// The placeholder portfolio is offered only when the selected configs began with
				// differing master portfolios.
				return IntegerUtils.equals(initialSelectedMasterPtfId, Integer.MIN_VALUE);
			}

			final MoList configMos = getPortfolioConfigs(portfId);
			// A portfolio with no configuration links cannot serve as master.
			if (configMos.isEmpty()) {
				return false;
			}

			final ManagedObject firstAggregatedConfigMo = selectedAggregatedConfigMos[0];
			final Integer configPortfolioId = firstAggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID);
			final Integer configId = firstAggregatedConfigMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID);

			// Example: the first config is portfolio 10 with config 2; portfolio 20 with any link
			// passes, while portfolio 10 passes only if it also links some config other than 2.
			if (!IntegerUtils.equals(configPortfolioId, portfId)) {
				return true;
			} else {
				// Keeps links whose config differs from the first selected config's own config.
				final MoList otherConfigMos = configMos.filter(new NotFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId)));
				return otherConfigMos.isNotEmpty();
			}
		}

		/**
		 * Fills the cache lazily; an empty list is cached too, so portfolios without links are not
		 * queried again.
		 */
		private MoList getPortfolioConfigs(final Integer portfId) {
			if (!cache.containsKey(portfId)) {
				final MoList portfolioConfigs = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId));
				cache.put(portfId, portfolioConfigs);
				return portfolioConfigs;
			}
			return cache.get(portfId);
		}

	}

	/**
	 * Limits the master-config combo to configurations linked to the portfolio selected last, plus
	 * the placeholder when it applies.
	 */
	private class MasterConfigMoFilter implements MoFilter {

		@Override
		public boolean accept(final ManagedObject tConfigMo) {
			// Read on every call, so the result changes as the portfolio selection changes, which
			// is why the listener calls refresh.
			final ManagedObject ptfMo = localSelectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (ptfMo == null) {
				// With no portfolio selected, only the null entry is accepted.
				return tConfigMo == null;
			}
			final Integer masterPtfId = ptfMo.get(PortfolioType.ID);
			// Null or placeholder portfolio: only the placeholder config is accepted, matching the
			// Integer.MIN_VALUE that updateConfiguration stores.
			if (masterPtfId == null || masterPtfId == Integer.MIN_VALUE) {
				return tConfigMo.get(TPortfConfigType.ID).equals(Integer.MIN_VALUE);
			}

			final MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, masterPtfId));
			final Set<Integer> configIds = configMos.getUniqueValues(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);

			// Keeps no change available while the user leaves the original master portfolio
			// selected.
			if (initialSelectedMasterPtfId != null && IntegerUtils.equals(masterPtfId, initialSelectedMasterPtfId)) {
				configIds.add(Integer.MIN_VALUE);
			}

			final ManagedObject firstAggregatedConfigMo = selectedAggregatedConfigMos[0];
			final Integer configPortfolioId = firstAggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID);
			final Integer configId = firstAggregatedConfigMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID);

			// Removes the first selected config's own config as a candidate; for example, with
			// initial master portfolio 10, first config 2 on portfolio 10, and links 1, 2 and 3,
			// the accepted ids are 1, 3 and Integer.MIN_VALUE.
			if (IntegerUtils.equals(configPortfolioId, masterPtfId)) {
				configIds.remove(configId);
			}
			return configIds.contains(tConfigMo.get(TPortfConfigType.ID));
		}
	}
}
