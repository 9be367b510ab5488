/*
 * Dialog body for editing one release. It copies the release's benchmark, begin date and end date
 * into a private MoSet holding all benchmarks plus one scratch localeConfig object, binds a
 * benchmark combo and two date editors to that object, and reads the values back through the
 * getters after the dialog closes. Because edits land only in the local set, the caller's set
 * stays as it was until the caller applies them. Update listeners on the scratch object react to
 * changes of either date. Whether the release has the latest begin date of its portfolio and
 * configuration is computed once, so the last release may keep an empty end date.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel for editing the benchmark, begin date and end date of a configuration release.
 */
class EditConfigurationReleasePanel extends JPanel {
    private final MoDescriptionHandler descriptionHandler;
    private final String description;
    /**
     * Selection handler local to the dialog, separate from the caller's.
     */
    private final MoSelectionHandler localSelectionHandler;
    /**
     * Holds the benchmarks and the single scratch object; assigned in loadData, so it is null
     * before that.
     */
    private MoSet localMoSet;
    /**
     * Key of the scratch object, fixed at ID 1.
     */
    private Key configMoKey;
    /**
     * Assigned in createLayout; the constructor sets it to the release's stored benchmark.
     */
    private JMoFilterableCombo benchCombo;

    /**
     * Order matters: loadData builds localMoSet and the scratch key that createLayout binds the
     * editors to, and the listeners are attached only after both.
     */
    EditConfigurationReleasePanel(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
            final String description, final ManagedObject configMo) {
        this.descriptionHandler = descriptionHandler;
        this.description = description;
        localSelectionHandler = new MoSelectionHandler();
        loadData(moSet, configMo);
        createLayout();

        // Computed from the caller's set before any edit, so it reflects the stored release.
        final boolean lastRelease = isLastRelease(moSet, configMo);

        final ManagedObject localeConfigMo = localMoSet.findMo(configMoKey);
        localSelectionHandler.select(localeConfigMo);
        // Picking a benchmark writes its id to the scratch object's BENCH_ID; clearing the pick
        // writes null.
        localSelectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject benchMo) {
                Integer benchId = null;
                if (benchMo != null) {
                    benchId = benchMo.get(BenchmarkType.BENCH_ID);
                }
                localMoSet.update(configMoKey, LocaleConfigType.BENCH_ID, benchId);
            }
        });
        // Preselects the stored benchmark in the combo; with no benchmark the combo is left as
        // built.
        final Integer benchId = localeConfigMo.get(LocaleConfigType.BENCH_ID);
        if (benchId != null) {
            final ManagedObject benchMo = localMoSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
            benchCombo.setSelectedItem(benchMo);
        }
        // Reacts only to BEGIN_DATE updates and does nothing while the end date is empty.
        localMoSet.addUpdateChangeListener(LocaleConfigType.INSTANCE, new MoUpdateListener() {
            @Override
            public void moUpdated(final ManagedObject mo, final Field field, final Object value) {
                if (!LocaleConfigType.BEGIN_DATE.equals(field)) {
                    return;
                }
                final ManagedObject localConfigMo = localMoSet.findMo(configMoKey);
                final Date endDate = localConfigMo.get(LocaleConfigType.END_DATE);
                if (endDate == null) {
                    return;
                }

                if (DateUtils.compare(localConfigMo.get(LocaleConfigType.BEGIN_DATE), endDate) <= 0) {
                    final Date newBeginDate = DateUtils.removeDaysFromDate(endDate, 1);
                    localMoSet.update(configMoKey, LocaleConfigType.BEGIN_DATE, newBeginDate);
                }

            }
        });

        // Reacts only to END_DATE updates and does nothing while the begin date is empty; on the
        // last release an emptied end date is also left alone, so it can stay open-ended.
        localMoSet.addUpdateChangeListener(LocaleConfigType.INSTANCE, new MoUpdateListener() {
            @Override
            public void moUpdated(final ManagedObject mo, final Field field, final Object value) {
                if (!LocaleConfigType.END_DATE.equals(field)) {
                    return;
                }
                final ManagedObject localConfigMo = localMoSet.findMo(configMoKey);
                final Date beginDate = localConfigMo.get(LocaleConfigType.BEGIN_DATE);
                if (beginDate == null) {
                    return;
                }

                if (lastRelease && localConfigMo.get(LocaleConfigType.END_DATE) == null) {
                    return;
                }
                if (DateUtils.compare(localConfigMo.get(LocaleConfigType.END_DATE), beginDate) >= 0) {
                    final Date newEndDate = DateUtils.addDays(beginDate, 1);
                    localMoSet.update(configMoKey, LocaleConfigType.END_DATE, newEndDate);
                }

            }
        });
    }

    /**
     * True when this release's begin date equals the latest begin date among releases of the same
     * portfolio and configuration; e.g. with begin dates Jan 1 and Mar 1 only the Mar 1 release
     * counts as last.
     */
    private boolean isLastRelease(final MoSet moSet, final ManagedObject configMo) {
        final Integer portfId = configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
        final Integer configId = configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
        final List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId)));
        final Date maxBeginDate = getMaxBeginDate(configMos);
        return DateUtils.equals(maxBeginDate, configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
    }

    /**
     * Folds DateUtils.maxDate over all begin dates, starting from null; an empty list returns
     * null.
     */
    private Date getMaxBeginDate(final List<ManagedObject> configMos) {
        Date configMoDate = null;
        for (final ManagedObject configMo : configMos) {
            configMoDate = DateUtils.maxDate(configMoDate, configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
        }
        return configMoDate;
    }

    /**
     * The local set starts with every benchmark from the caller's set so the combo can list and
     * resolve them; then one scratch object with key ID 1 receives the release's benchmark and
     * dates.
     */
    private void loadData(final MoSet moSet, final ManagedObject configMo) {
        localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(moSet.getAll(BenchmarkType.INSTANCE))
                .getMoSet();
        configMoKey = KeyBuilder.createSingle(LocaleConfigType.INSTANCE, 1);
        localMoSet.create(configMoKey);
        localMoSet.update(configMoKey, LocaleConfigType.BENCH_ID, configMo
                .get(ATTRLinkAttrPtfBenchType.BENCH_ID));
        localMoSet.update(configMoKey, LocaleConfigType.BEGIN_DATE, configMo
                .get(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
        localMoSet.update(configMoKey, LocaleConfigType.END_DATE, configMo
                .get(ATTRLinkAttrPtfBenchType.END_DATE));
    }

    /**
     * Metamodel for the scratch object used only inside this dialog: integer key ID, nullable
     * benchmark link, required begin date, optional end date.
     */
    private static class LocaleConfigType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("localeConfig")
                .setTableName("LOCALE_CONFIG");
        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
        public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true)
                .asLink(BenchmarkType.INSTANCE);
        public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
                .setNullAllowed(false).asDate();
        public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true)
                .asDate();

        static {
            // Static initialisers run in textual order, so ID already exists when the static block
            // registers it as the key.
            builder.addKey(ID);
        }
    }

    /**
     * Editors are built on the local set and the local selection handler; the combo shares that
     * handler, which is how a pick reaches the BENCH_ID listener set up in the constructor.
     */
    private void createLayout() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler,
                descriptionHandler, false);

        benchCombo = BenchmarkComboBoxBuilder.init(editorFactory).withSelectionHandler(localSelectionHandler).get();

        benchCombo.setName("benchId");

        final JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(LocaleConfigType.BENCH_ID), benchCombo).newRow()
                .add(editorFactory, LocaleConfigType.BEGIN_DATE).newRow()
                .add(editorFactory, LocaleConfigType.END_DATE).getFilledPanel();

        // Titled with the text the caller passes in.
        panel.setBorder(BorderFactory.createTitledBorder(description));
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Getters read the scratch object, so they return whatever the editors and listeners left
     * there; BENCH_ID and END_DATE may be null.
     */
    public Integer getSelectedBenchId() {
        final ManagedObject localeConfigMo = localMoSet.findMo(configMoKey);
        return localeConfigMo.get(LocaleConfigType.BENCH_ID);
    }

    public Date getSelectedBeginDate() {
        final ManagedObject localeConfigMo = localMoSet.findMo(configMoKey);
        return localeConfigMo.get(LocaleConfigType.BEGIN_DATE);
    }

    public Date getSelectedEndDate() {
        final ManagedObject localeConfigMo = localMoSet.findMo(configMoKey);
        return localeConfigMo.get(LocaleConfigType.END_DATE);
    }
}
