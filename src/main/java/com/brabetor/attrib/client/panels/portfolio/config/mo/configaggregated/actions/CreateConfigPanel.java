/*
 * Form used by the create-configuration dialog to pick a configuration, an optional segment, a
 * calculation setting, an optional benchmark and a begin date. It works on a private MoSet holding
 * the offered configurations, lookup data and one editable row of a local object type, and its
 * editors change that row through a local selection handler. The constructor fills the MoSet,
 * builds the editors, wires the benchmark listener and selects the editable row, in that order.
 * getBuilderMo then turns the row into an aggregated configuration builder, setting each feature
 * flag to true unless its code appears in the semicolon-separated disabled list of the parameter
 * row.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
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
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class CreateConfigPanel extends JPanel {

    /**
     * Private to this panel, so choices made in the dialog do not change the selection of the
     * calling panel.
     */
    private final MoSelectionHandler localSelectionHandler;
    private MoSet localMoSet;
    private final MoDescriptionHandler descriptionHandler;
    private final String description;
    /**
     * Key of the single editable row, always id 1 of the local type.
     */
    private final Key creationKey;

    CreateConfigPanel(MoSet moSet, MoDescriptionHandler descriptionHandler, String description, List<ManagedObject> availableConfigMos) {
        this.descriptionHandler = descriptionHandler;
        this.description = description;
        this.localSelectionHandler = new MoSelectionHandler();
        this.creationKey = KeyBuilder.createSingle(CreationConfigType.INSTANCE, 1);

        // loadData must run first: the layout's editors read from localMoSet, and the editable row
        // must exist before it can be selected.
        loadData(moSet, availableConfigMos);
        createLayout();
        addListeners();

        // select the object
        localSelectionHandler.select(localMoSet.findMo(creationKey));
    }

    /**
     * Example: a parameter value of "EQA; TR" gives the disabled set {EQA, TR}, so IS_EQUITY and
     * IS_TOTAL_RETURN are false and the other eight flags true; a null parameter row leaves all
     * ten flags true.
     */
    ManagedObjectBuilder getBuilderMo(ManagedObject configFlagParamMo) {

        Set<String> portfolioConfigDisabledFlags = getPortfolioConfigDisabledFlags(configFlagParamMo);
        Function<String, Boolean> getDefaultValue = flagCode -> !portfolioConfigDisabledFlags.contains(flagCode);
        // This is the editable row that the constructor selected, holding whatever the editors
        // last wrote into it.
        ManagedObject createConfigMo = localSelectionHandler.getLastSelectedMo(CreationConfigType.INSTANCE);

        return ManagedObjectBuilder.init(AggregatedConfigurationType.INSTANCE)
                .set(AggregatedConfigurationType.PORTF_CONFIG_ID, createConfigMo.get(CreationConfigType.PORTF_CONFIG_ID))
                .set(AggregatedConfigurationType.BEGIN_DATE, createConfigMo.get(CreationConfigType.BEGIN_DATE))
                .set(AggregatedConfigurationType.BENCH_ID, createConfigMo.get(CreationConfigType.BENCH_ID))
                .set(AggregatedConfigurationType.SEGMENT_ID, createConfigMo.get(CreationConfigType.SEGMENT_ID))
                .setDefaultValue(AggregatedConfigurationType.IS_RELEASED)
                .set(AggregatedConfigurationType.IS_FIXED_INCOME,
                        getDefaultValue.apply("FIA"))
                .set(AggregatedConfigurationType.IS_EQUITY,
                        getDefaultValue.apply("EQA"))
                .set(AggregatedConfigurationType.IS_EX_ANTE_RISK,
                        getDefaultValue.apply("RISK_EX_ANTE"))
                .set(AggregatedConfigurationType.IS_EX_POST_RISK,
                        getDefaultValue.apply("RISK_EX_POST"))
                .set(AggregatedConfigurationType.IS_RISK_RECONCILIATION,
                        getDefaultValue.apply("RISK_REC"))
                .set(AggregatedConfigurationType.IS_TOTAL_RETURN,
                        getDefaultValue.apply("TR"))
                .set(AggregatedConfigurationType.IS_ASSET_BREAKDOWN,
                        getDefaultValue.apply("AB"))
                .set(AggregatedConfigurationType.IS_WORKFLOW,
                        getDefaultValue.apply("WF"))
                .set(AggregatedConfigurationType.IS_IRR,
                        getDefaultValue.apply("IRR"))
                .set(AggregatedConfigurationType.IS_ASSET_ALLOCATION,
                        getDefaultValue.apply("AA"))
                .set(AggregatedConfigurationType.CALC_SETTING_ID, createConfigMo.get(CreationConfigType.CALC_SETTING_ID));
    }

    private void loadData(MoSet moSet, List<ManagedObject> availableConfigMos) {
        // The local MoSet holds only what the editors need: the offered configurations, their
        // language rows, all benchmarks, the user-defined segments of the instrument
        // classification segment type, and all calculation settings.
        this.localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(availableConfigMos)
                .addAll(moSet.getAll(TPortfConfigLgType.INSTANCE))
                .addAll(moSet.getAll(BenchmarkType.INSTANCE))
                .addAll(moSet.getAll(UdSegmentType.INSTANCE, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID,
                        TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)))
                .addAll(moSet.getAll(CalcSettingType.INSTANCE))
                .getMoSet();
        // The editable row exists only here, never in the caller's MoSet; its begin date starts at
        // the minimum date so that it is not null.
        localMoSet.create(creationKey);

        localMoSet.update(creationKey, CreationConfigType.BEGIN_DATE, DateUtils.getMinDate());

        // sort by id
        Collections.<ManagedObject>sort(availableConfigMos, new MoFieldComparator(TPortfConfigType.ID));
        // The list is sorted in place, so the caller's list is reordered too; the lowest-id
        // configuration is preselected, which replaces the field's default value of 1. An empty
        // list would fail here.
        ManagedObject configMo = availableConfigMos.get(0);
        localMoSet.update(creationKey, CreationConfigType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID));
    }

    private void createLayout() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);

        // benchmark
        JMoFilterableCombo benchCombo = BenchmarkComboBoxBuilder.init(editorFactory).withSelectionHandler(localSelectionHandler)
                .withDefaultBenchmarkStringifier().get();
        // The benchmark combo selects BenchmarkType rows in the selection handler instead of
        // writing the editable row; the listener in addListeners copies that choice across.
        benchCombo.setName("benchId");
        // segmentation
        JMoFilterableCombo segmentationCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
                .initWith(CreationConfigType.SEGMENT_ID)
                .withMoFilter(new NoDefaultMoFilter(UdSegmentType.ID))
                .allowNull()
                .withName("segmentId"));
        // grid
        JPanel panel = GUIGridPanelBuilder.init()
                .add(editorFactory, CreationConfigType.PORTF_CONFIG_ID, false, new NoDefaultMoFilter(TPortfConfigType.ID)).newRow()
                .add(editorFactory.getLabel(CreationConfigType.SEGMENT_ID)).add(segmentationCombo).newRow()
                .add(editorFactory, CreationConfigType.CALC_SETTING_ID, false).newRow()
                .add(descriptionHandler.getName(BenchmarkType.INSTANCE), benchCombo).newRow()
                .add(editorFactory, CreationConfigType.BEGIN_DATE, false).newRow()
                .resizeAllComboBox().getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(description));

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    private void addListeners() {
        // Copies the selected benchmark's id into the editable row, or clears it when the
        // selection becomes null, so BENCH_ID always reflects the combo.
        this.localSelectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject benchMo) {
                if (benchMo == null) {
                    localMoSet.update(creationKey, CreationConfigType.BENCH_ID, null);
                } else {
                    localMoSet.update(creationKey, CreationConfigType.BENCH_ID, benchMo.get(BenchmarkType.BENCH_ID));
                }
            }
        });
    }

    /**
     * With no parameter row the set is empty, which leaves every flag enabled.
     */
    private Set<String> getPortfolioConfigDisabledFlags(ManagedObject configFlagParamMo) {
        Set<String> disabledFlagsCode = new HashSet<>();
        if (configFlagParamMo != null) {
            String disabledFlagsList = configFlagParamMo.get(ATTRParamType.ATTR_VALUE);
            processTokenisedValues(disabledFlagsList, disabledFlagsCode::add);
        }
        return disabledFlagsCode;
    }

    /**
     * Splits on ';' and trims each token; null or empty input does nothing, and StringTokenizer
     * skips empty tokens, so "FIA;;EQA" yields FIA and EQA.
     */
    private static void processTokenisedValues(String values, Consumer<String> processor) {
        if (StringUtils.isEmptyString(values)) {
            return;
        }
        StringTokenizer tokenizer = new StringTokenizer(values, ";");
        while (tokenizer.hasMoreTokens()) {
            processor.accept(tokenizer.nextToken().trim());
        }
    }

    /**
     * Local metamodel type describing the form's one editable row; its fields mirror the values
     * copied into the aggregated configuration.
     */
    private static class CreationConfigType {

        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CreationConfigType")
                .setTableName("CREATION_CONFIG");
        private static final ObjectType INSTANCE = builder.getObjectType();

        private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
        /**
         * The default of 1 is overwritten in loadData by the lowest offered configuration id.
         */
        private static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
                .setDefaultValue(1)
                .asLink(TPortfConfigType.INSTANCE);
        private static final LinkField SEGMENT_ID = FieldFactory.init(builder, "segmentId", "UD_SEGMENT_ID")
                .setNullAllowed(true)
                .asLink(UdSegmentType.INSTANCE);
        private static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID")
                .setNullAllowed(true)
                .asLink(BenchmarkType.INSTANCE);
        private static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "ASS_BEGIN_DATE")
                .asDate();
        private static final LinkField CALC_SETTING_ID = FieldFactory.init(builder, "calcSettingId", "CALC_SETTING_ID")
                .asLink(CalcSettingType.INSTANCE);

        static {
            // The key is registered after the fields are built; it makes ID the key that
            // creationKey addresses.
            builder.addKey(ID);
        }
    }
}
