/*
 * Collects a benchmark and a begin date for a new configuration release and turns them into a new
 * link object. It builds its own MoSet with the reference rows the editors need, plus one
 * in-memory row of a private object type that the benchmark combo and the date editor write into.
 * The constructor must load data before building the layout, and must select the creation row
 * afterwards, because getCreatedMo reads that row back through the local selection handler.
 * getCreatedMo checks the entered date against the latest existing begin date. If the date passes,
 * it copies the configuration's settings from the aggregated row into a new link object that is
 * not yet in any MoSet.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class CreateConfigurationReleasePanel extends JPanel {

	/**
	 * This is a new handler, separate from the caller's, so selections made in the form stay
	 * inside this panel.
	 */
	private final MoSelectionHandler localSelectionHandler;
	/**
	 * Assigned in loadData rather than in the constructor, which is why it is not final; the
	 * editors work on this set, not on the caller's.
	 */
	private MoSet localMoSet;

	private final MoDescriptionHandler descriptionHandler;
	private final String description;
	/**
	 * Begin date of the latest existing release; getCreatedMo checks the entered date against it.
	 */
	private final Date lastBeginDate;

	private final ManagedObject aggregatedConfigMo;

	/**
	 * Key of the only CreationConfigReleaseType row in localMoSet, so a fixed id of 1 is enough.
	 */
	private final Key creationKey;

	CreateConfigurationReleasePanel(MoSet moSet, MoDescriptionHandler descriptionHandler, String description,
			Date lastBeginDate, ManagedObject aggregConfigMo) {
		this.descriptionHandler = descriptionHandler;
		this.description = description;
		this.lastBeginDate = lastBeginDate;
		this.aggregatedConfigMo = aggregConfigMo;

		localSelectionHandler = new MoSelectionHandler();

		creationKey = KeyBuilder.createSingle(CreationConfigReleaseType.INSTANCE, 1);
		loadData(moSet);
		createLayout();
		// Selecting the creation row makes it the last selected CreationConfigReleaseType object,
		// which is the row getCreatedMo reads.
		localSelectionHandler.select(localMoSet.findMo(creationKey));
	}

	private void loadData(MoSet moSet) {
		// Rows the editors can offer: portfolios, TPortfConfigType and TPortfConfigLgType rows,
		// benchmarks, currencies, calculation settings, and only those segments whose type is the
		// instrument classification.
		localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
				.addAll(moSet.getAll(PortfolioType.INSTANCE))
				.addAll(moSet.getAll(TPortfConfigType.INSTANCE))
				.addAll(moSet.getAll(TPortfConfigLgType.INSTANCE))
				.addAll(moSet.getAll(BenchmarkType.INSTANCE))
				.addAll(
						moSet.getAll(UdSegmentType.INSTANCE, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID,
								TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
				.addAll(moSet.getAll(TCurrencyType.INSTANCE))
				.addAll(moSet.getAll(CalcSettingType.INSTANCE)).getMoSet();

		// Adds the empty creation row that the form editors fill in.
		localMoSet.create(creationKey);
	}

	private void createLayout() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler,
				false);

		JMoFilterableCombo benchCombo = BenchmarkComboBoxBuilder.init(editorFactory)
				.withSelectionHandler(localSelectionHandler).withDefaultBenchmarkStringifier().get();

		// Copies the benchmark choice into BENCH_ID of the creation row, or null when the
		// selection is cleared; the combo was built with localSelectionHandler, so its selections
		// reach this listener.
		localSelectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject benchMo) {
				localMoSet.update(creationKey, CreationConfigReleaseType.BENCH_ID, benchMo != null ? (Integer) benchMo
						.get(BenchmarkType.BENCH_ID) : null);
			}
		});

		benchCombo.setName("benchId");

		// Two rows: the benchmark combo, labelled through descriptionHandler, and an editor the
		// factory builds for CreationConfigReleaseType.BEGIN_DATE.
		JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(CreationConfigReleaseType.BENCH_ID), benchCombo).newRow()
				.add(editorFactory, CreationConfigReleaseType.BEGIN_DATE, false).newRow().getFilledPanel();
		// The caller passes its action name as the description, so it becomes the titled border of
		// the form.
		panel.setBorder(BorderFactory.createTitledBorder(description));

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Called after OK is pressed. When the date check fails it shows a message and returns null;
	 * otherwise it returns a new link object.
	 */
	ManagedObject getCreatedMo() {
		ManagedObject createConfigMo = localSelectionHandler.getLastSelectedMo(CreationConfigReleaseType.INSTANCE);

		Integer createdBenchId = createConfigMo.get(CreationConfigReleaseType.BENCH_ID);
		Date createdBeginDate = createConfigMo.get(CreationConfigReleaseType.BEGIN_DATE);

		// Rejects the entry when DateUtils.compare(lastBeginDate, createdBeginDate) is zero or
		// negative; the dialog is already closed at this point, so the caller simply makes no
		// change.
		if (DateUtils.compare(lastBeginDate, createdBeginDate) <= 0) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("configuration.assignment.date.after"));
			return null;
		}

		// Twenty settings are copied from the aggregated row, so the new release keeps the
		// configuration as it was. Only BEGIN_DATE and BENCH_ID come from the form, and no
		// END_DATE is set.
		return ManagedObjectBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE)

		.set(ATTRLinkAttrPtfBenchType.ATPTF_ID, aggregatedConfigMo
				.get(AggregatedConfigurationType.ATPTF_ID))
				.set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.PORTF_CONFIG_ID))
				.set(ATTRLinkAttrPtfBenchType.SOURCE_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.SOURCE_ID))
				.set(ATTRLinkAttrPtfBenchType.SEGMENT_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.SEGMENT_ID))
				.set(ATTRLinkAttrPtfBenchType.CURRENCY_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.CURRENCY_ID))
				.set(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.CURRENCY_VALUATION_POINT_ID))
				.set(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.CALC_SETTING_ID))
				.set(ATTRLinkAttrPtfBenchType.IS_DEFAULT,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_DEFAULT))
				.set(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_FIXED_INCOME))
				.set(ATTRLinkAttrPtfBenchType.IS_EQUITY,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_EQUITY))
				.set(ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_EX_ANTE_RISK))
				.set(ATTRLinkAttrPtfBenchType.IS_EX_POST_RISK,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_EX_POST_RISK))
				.set(ATTRLinkAttrPtfBenchType.IS_RISK_RECONCILIATION,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_RISK_RECONCILIATION))
				.set(ATTRLinkAttrPtfBenchType.IS_TOTAL_RETURN,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_TOTAL_RETURN))
				.set(ATTRLinkAttrPtfBenchType.IS_ASSET_BREAKDOWN,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_ASSET_BREAKDOWN))
				.set(ATTRLinkAttrPtfBenchType.IS_WORKFLOW,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_WORKFLOW))
				.set(ATTRLinkAttrPtfBenchType.IS_IRR,
						aggregatedConfigMo.get(AggregatedConfigurationType.IS_IRR))
				.set(ATTRLinkAttrPtfBenchType.WITH_EFFECT_OVERRIDE,
						aggregatedConfigMo.get(AggregatedConfigurationType.WITH_EFFECT_OVERRIDE))
				.set(ATTRLinkAttrPtfBenchType.TEMPLATE_ID,
						aggregatedConfigMo.get(AggregatedConfigurationType.TEMPLATE_ID))
				.set(ATTRLinkAttrPtfBenchType.SECURITIZATION_SETTING_ID,
						aggregatedConfigMo.get(AggregatedConfigurationType.SECURITIZATION_SETTING_ID))
				.set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, createdBeginDate)
				.set(ATTRLinkAttrPtfBenchType.BENCH_ID, createdBenchId).getMo();
	}

	/**
	 * Object type that exists only to back the form editors through localMoSet. ID is its key,
	 * BENCH_ID may be null, and BEGIN_DATE may not.
	 */
	private static class CreationConfigReleaseType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CreationConfigType")
				.setTableName("CREATION_CONFIG");
		private static final ObjectType INSTANCE = builder.getObjectType();

		private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

		private static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true)
				.asLink(BenchmarkType.INSTANCE);

		private static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "ASS_BEGIN_DATE")
				.setNullAllowed(false).asDate();

		static {
			// The key is registered in a static block placed after ID, because static initializers
			// run in textual order and ID must already exist when addKey uses it.
			builder.addKey(ID);
		}
	}
}
