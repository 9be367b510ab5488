/*
 * Builds the expert filter tab for total-return settings: a filter panel whose menus depend on the
 * settings type, with Apply, Clear and create-group buttons below it. The criteria the user picks
 * are written as an XML string by FilterChangeImpl, which uses ExpertFilterBuilderImpl to look up
 * fields when it loads a saved filter. Apply sends that XML, together with the settings created or
 * updated in the pending change set, to an operation run through MoAccess, then stores the
 * returned setting ids and calls the refresh functor. accept answers from that id set. Clear
 * resets it to every setting id in moSet.
 */
package com.brabetor.client.totalreturn.externalperf.settings.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.panels.filter.ExpertFilterBuilderAdapter;
import com.brabetor.client.panels.filter.ExpertFilterEndFunctor;
import com.brabetor.client.panels.filter.ExpertFilterPanelBuilder;
import com.brabetor.client.panels.filter.ReferenceTypogenTypeManager;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.CreateSettingGroupFromSettingsAction;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.externalperf.filters.xml.ReferenceObjectTypeManager;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.interfaces.totalreturn.operations.TRSettingExpertFilterOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ExpertFilterPanel extends JPanel implements MoFilter {
    private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;
    final FilterChangeImpl filterChange;
    final RefreshFunctor refreshFunctor;
    final MoSet moSet;
    /**
     * Ids of the settings that pass the filter. accept admits only these, and a null set admits
     * everything. The constructor, Clear and each apply replace it.
     */
    Set<Integer> filteredSettingIds = Collections.emptySet();
    final MoAccess moAccess;
    private final MoFilterPanel filterPanel;
    private final TypogenTypeManager ptfTypogenTypeManager;
    private final TypogenTypeManager bmkTypogenTypeManager;
    private final ReferenceTypogenTypeManager refbmkTypogenTypeManager;
    private final ReferenceObjectTypeManager referenceBenchmarkTypeManager;
    private final ReferenceObjectTypeManager referenceCompositeIndexTypeManager;
    private final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel;
    private final boolean isRightReadOnly;
    /**
     * Starts as ExpertFilterEndFunctor.NULL until setEndFunctor is called. The anonymous functor
     * below reads this field on each call, so FilterChangeImpl.end runs whichever functor is set
     * at that moment.
     */
    private ExpertFilterEndFunctor endFunctor = ExpertFilterEndFunctor.NULL;

    ExpertFilterPanel(
            AbstractTotalReturnSettingsPanel totalReturnSettingsPanel,
            MoAccess moAccess,
            RefreshFunctor refreshFunctor,
            MoSet moSet,
            TotalReturnSettingFrameType.TotalReturnSettings settingsType,
            boolean isRightReadOnly) {
        this.totalReturnSettingsPanel = totalReturnSettingsPanel;
        this.settingsType = settingsType;
        this.isRightReadOnly = isRightReadOnly;
        setLayout(new BorderLayout());
        this.moAccess = moAccess;
        this.refreshFunctor = refreshFunctor;
        this.moSet = moSet;

        // Before any filter is applied, every setting already in moSet is accepted, because the id
        // set holds all their unique ids.
        this.filteredSettingIds = moSet
                .<TotalReturnSettingType>getAll(TotalReturnSettingType.INSTANCE)
                .getUniqueValues(TotalReturnSettingType.ID);

        // These managers supply the fields offered in the menus. ExpertFilterBuilderImpl also
        // reads them in getFieldsForType, so they must exist before a saved filter is parsed.
        ptfTypogenTypeManager = new TypogenTypeManager(moSet, 1);
        bmkTypogenTypeManager = new TypogenTypeManager(moSet, 2);
        refbmkTypogenTypeManager = new ReferenceTypogenTypeManager(moSet, 2);
        referenceBenchmarkTypeManager = new ReferenceObjectTypeManager("ReferenceBenchmarkType");
        referenceCompositeIndexTypeManager = new ReferenceObjectTypeManager("ReferenceCompositeIndexType");
        // The functor returns filterPanel on each call instead of holding a reference to it.
        // filterPanel is only assigned at builder.get() below, so a value captured here would
        // still be null.
        filterChange = new FilterChangeImpl(
                new ExpertFilterBuilderImpl(), new FilterChangeImpl.FilterChangeFunctor() {
            @Override
            public MoFilterPanel getFilterPanel() {
                return ExpertFilterPanel.this.filterPanel;
            }

            @Override
            public ExpertFilterEndFunctor getEndFunctor() {
                return endFunctor;
            }
        });
        ExpertFilterPanelBuilder builder = ExpertFilterPanelBuilder
                .init(filterChange, moAccess, moSet);
        // Only SHARES and BENCHMARK_INDEX add menus. For any other settings type, the builder gets
        // no menus from this constructor.
        if (TotalReturnSettingFrameType.TotalReturnSettings.SHARES == settingsType) {
            builder.addPortfolioMenu(ptfTypogenTypeManager, false, false).addShareMenu().addShareSettingMenu(refbmkTypogenTypeManager, referenceBenchmarkTypeManager, referenceCompositeIndexTypeManager);
        }
        if (TotalReturnSettingFrameType.TotalReturnSettings.BENCHMARK_INDEX == settingsType) {
            builder.addBenchmarkMenu(bmkTypogenTypeManager, false).addIndexMenu(false).addBenchmarkIndexSettingMenu(refbmkTypogenTypeManager, referenceBenchmarkTypeManager, referenceCompositeIndexTypeManager);
        }
        filterPanel = builder.get();
        add(filterPanel, BorderLayout.CENTER);
        add(createFilterButtons(), BorderLayout.SOUTH);

        setName("expertFilterPanel");
    }

    void setEndFunctor(ExpertFilterEndFunctor endFunctor) {
        this.endFunctor = endFunctor;
    }

    /**
     * Runs the same path as the Apply button without a click. TotalReturnSettingsFilterPanel uses
     * it to re-run the filter after loading a filter or when refreshing.
     */
    void clickApplyButton() {
        apply();
    }

    TotalReturnSettingFrameType.TotalReturnSettings getSettingsType() {
        return settingsType;
    }

    JPanel createFilterButtons() {
        JButton applyButton = createApplyButton();
        JButton clearButton = createClearButton();
        JButton createDynamicGroupFromFilterButton = createDynamicGroupFromFilterButton();
        // The buttons are laid out right-anchored, in the order Apply, Clear, create group.
        return GUIGridPanelBuilder.initAnchorRight()
                .add(applyButton)
                .add(clearButton)
                .add(createDynamicGroupFromFilterButton).getFilledPanel();
    }

    private JButton createDynamicGroupFromFilterButton() {
        // The action is given this panel, which is itself a MoFilter, together with the settings
        // type and the read-only flag.
        JButton createDynamicGroupFromFilterButton = new JButton(
                new CreateSettingGroupFromSettingsAction(
                        this.totalReturnSettingsPanel,
                        moAccess,
                        moSet,
                        isRightReadOnly,
                        this,
                        this.settingsType));
        // The name is prefixed with the settings type, so buttons on panels for different settings
        // types get different names.
        createDynamicGroupFromFilterButton.setName(settingsType + "createDynamicGroupFromFilterButton");
        return createDynamicGroupFromFilterButton;
    }

    JButton createClearButton() {
        JButton clearButton = new JButton(ATRResource.getString("Clear"),
                                          IconsResource.getImageIcon("clear.icon"));
        // Order matters: the visible criteria are cleared and redrawn first, and the XML buffer
        // drops back to a bare "<filter>". The end functor then runs, and the id set is rebuilt
        // from moSet so that every setting passes again before the refresh.
        clearButton.addActionListener(e -> {
                                          filterPanel.reset();
                filterPanel.refresh();
                filterChange.reset();
                filterChange.end();
                filteredSettingIds = moSet
                                      .<TotalReturnSettingType>getAll(TotalReturnSettingType.INSTANCE)
                                      .getUniqueValues(TotalReturnSettingType.ID);

                                          refreshFunctor.refresh();

                                      }
        );
        clearButton.setName(settingsType + "clearButton");
        return clearButton;
    }

    JButton createApplyButton() {
        JButton applyButton = new JButton(ATRResource.getString("preview"),
                                          IconsResource.getImageIcon("preview.icon"));
        applyButton.addActionListener(e -> apply());
        applyButton.setName(settingsType + "applyButton");
        return applyButton;
    }

    /**
     * filterChange.get closes the XML if it is still open. For example, a buffer holding
     * "<filter><and></and>" is sent as "<filter><and></and></filter>".
     */
    private void apply() {
        String xmlFilter = filterChange.get();
        final MoList modifiedSettingMos = new MoList();
        // Created and updated settings are collected by key from moSet and handed to the operation
        // with the filter. Deleted keys are skipped, so deleted settings are not passed.
        moSet.safeVisitChanges(new ChangeSetVisitor() {
            @Override
            public void visitCreate(Key key, FieldValueSet fieldValueSet, int changeCount) throws Exception {
                modifiedSettingMos.add(moSet.findMo(key));
            }

            @Override
            public void visitUpdate(Key key, FieldValueSet fieldValueSet, int changeCount) throws Exception {
                modifiedSettingMos.add(moSet.findMo(key));
            }

            @Override
            public void visitDelete(Key key) throws Exception {
                //do nothing
            }
        });

        // The context carries the XML, whether this panel is for shares, the modified settings,
        // and an error dialog parented on this panel.
        TRSettingExpertFilterOperationContext context = new TRSettingExpertFilterOperationContext(
                xmlFilter, settingsType.isForShare(), modifiedSettingMos, new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(context);
        // The operation's result replaces the whole id set. If it is null, accept lets every
        // setting through until the next apply or Clear.
        filteredSettingIds = context.getFilteredSettingIds();
        refreshFunctor.refresh();
    }

    @Override
    public boolean accept(ManagedObject settingMo) {
        if (filteredSettingIds == null) {
            return true;
        }
        return filteredSettingIds.contains(settingMo.get(TotalReturnSettingType.ID));
    }

    public String getFilterChange() {
        return filterChange.get();
    }

    /**
     * Given to FilterChangeImpl as its ExpertFilterBuilder. Its methods read the outer panel's
     * type managers and filter panel.
     */
    public class ExpertFilterBuilderImpl extends ExpertFilterBuilderAdapter {
        /**
         * Portfolio and benchmark object types get their own typogen fields. Every other object
         * type falls back to the reference typogen manager's fields.
         */
        public Collection<Field> getFieldsForType(ObjectType objectType) {
            if (PortfolioType.INSTANCE.equals(objectType)) {
                return ptfTypogenTypeManager.getFields();
            }
            if (BenchmarkType.INSTANCE.equals(objectType)) {
                return bmkTypogenTypeManager.getFields();
            }
            return refbmkTypogenTypeManager.getFields();
        }

        /**
         * Benchmark and composite index fields are converted into reference fields by their
         * matching ReferenceObjectTypeManager. Fields of any other object type are returned
         * unchanged.
         */
        public Field getReferenceFieldFromField(Field field) {
            if (BenchmarkType.INSTANCE.equals(field.getObjectType())) {
                return referenceBenchmarkTypeManager.createReferenceField(field);
            } else {
                if (CompositeIndexType.INSTANCE.equals(field.getObjectType())) {
                    return referenceCompositeIndexTypeManager.createReferenceField(field);
                } else {
                    return field;
                }
            }
        }

        protected MoFilterPanel getPanel() {
            return ExpertFilterPanel.this.filterPanel;
        }

    }
}
