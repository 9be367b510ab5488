/*
 * A Swing screen for editing data-provider source settings, with a table of sources on the left
 * and the configuration of the selected source in the center. The constructor loads one MoSet of
 * sources, languages, users, typology and indicator data, and wraps it in a panel context that the
 * table, the model and the configuration panel all share. A table selection reaches selectSource
 * through the selection handler, which loads the source into the model and refreshes the
 * configuration panel; a deletion clears it. commit copies the model into the MoSet, runs status
 * checks, adds audit objects and then commits the context.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.client.datamgt.source.model.DynamicDataFieldType;
import com.brabetor.client.datamgt.source.model.InstrumentGroupType;
import com.brabetor.client.datamgt.source.model.SourceManagementModel;
import com.brabetor.client.datamgt.source.model.StaticDataFieldType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.DuplicateActionBuilder;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditMoSetChangeVisitor;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SourceSettingManagementPanel extends AbstractJMoPanel {

    /**
     * Row filter for the source table; it is combined with the name text filter in the table's
     * filter lambda, so a row shows only when both accept it.
     */
    private static final MoFilter VIEW_FILTER = TDataProviderType.getSourceSettingMoFilter();

    /**
     * Shared by the model, the configuration panel, the table and the toolbar actions, so they all
     * read and write the same MoSet and selection handler.
     */
    private final MoPanelContext panelContext;
    private final SourceManagementModel sourceManagementModel;
    private final MoSetStatusHandler statusHandler;
    private final SearchTextField filterTextField = new SearchTextField();

    /**
     * Not final because createLayout assigns these through helper methods during construction.
     */
    private SourceSettingConfigurationPanel sourceConfigurationPanel;
    private JMoTablePanel tablePanel;

    /**
     * The model is built before createLayout because the configuration panel takes it. The status
     * handler is built last and checks TDataProviderType objects in the same MoSet.
     */
    SourceSettingManagementPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.panelContext = loadContext(moAccess, isRightReadOnly);
        this.sourceManagementModel = new SourceManagementModel(panelContext);

        createLayout();

        this.statusHandler = new MoSetStatusHandler(panelContext.getMoSet(), new ObjectType[] { TDataProviderType.INSTANCE }, false, panelContext.getDescriptionHandler());
	}

    private MoPanelContext loadContext(MoAccess moAccess, boolean isRightReadOnly) {
        // Providers are loaded only when their external code is not null. Indicator types exclude
        // the default type id, typogen types are limited by the multi-sourced constraints, and
        // ATTRParam rows are limited to the source-settings mode parameter.
        MoSet moSet = MoSetBuilder.init()
                .addAll(TDataProviderTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TLanguageType.INSTANCE, TLanguageLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                    moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                    moAccess.startQuery(TDataProviderType.INSTANCE, Constraints.isNotNull(TDataProviderType.EXT_CODE)).selectAll(),
                    moAccess.startQuery(TechModuleLangType.INSTANCE).selectAll(),
                    moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_SOURCE_SETTINGS_MODE.getParamName())).selectAll(),
                    moAccess.startQuery(TTypogenClassType.INSTANCE).selectAll(),
                    moAccess.startQuery(TTypogenTypeType.INSTANCE, TTypogenTypeType.getMultiSourcedTypogenTypeConstraints()).selectAll(),
                    moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll(),
                    moAccess.startQuery(TIndicatorTypeType.INSTANCE, Constraints.notEqual(TIndicatorTypeType.ID, TIndicatorTypeType.DEFAULT_TYPE_ID)).selectAll()
                ))
                .addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess)).getMoSet();
        // The selection handler created here is the one the table listener and the toolbar actions
        // use. The read-only flag later makes isModified return false.
        return MoPanelContextBuilder.init(moAccess, moSet)
                .withMoSelectionHandler(new MoSelectionHandler())
                .withReadOnly(isRightReadOnly)
                .getPanelContext();
    }

    /**
     * The selection panel registers the listener that calls selectSource, which dereferences
     * sourceConfigurationPanel. That field must therefore be set, on the next line, before any
     * selection event arrives.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        add(createSourceSelectionPanel(), BorderLayout.WEST);
        add(createSourceConfigurationPanel(), BorderLayout.CENTER);
    }

    private SourceSettingConfigurationPanel createSourceConfigurationPanel() {
        sourceConfigurationPanel = new SourceSettingConfigurationPanel(panelContext, sourceManagementModel);
        return sourceConfigurationPanel;
    }

    private JPanel createSourceSelectionPanel() {
        // register selection listener related to data source
        panelContext.getSelectionHandler().addListener(TDataProviderType.INSTANCE, (MoSingleSelectionListener) this::selectSource );

        // The filter is evaluated per row. Typing in filterTextField triggers the table refresh
        // set in fillTableToolbar, which re-applies it.
        tablePanel = JMoTableBuilder.init(TDataProviderType.INSTANCE, panelContext)
                .setFilter(sourceMo -> VIEW_FILTER.accept(sourceMo) && isSourceNameAccepted(sourceMo))
                .addColumn(TDataProviderType.EXT_NAME)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        fillTableToolbar();
        // Only the width is fixed, at 300 pixels; the preferred height is kept.
        tablePanel.setPreferredSize(new Dimension(300, tablePanel.getPreferredSize().height));

        DataSourceMoSetListener listener = new DataSourceMoSetListener();
        // Notified after a provider is deleted from the MoSet.
        panelContext.getMoSet().addPostDeletionChangeListener(TDataProviderType.INSTANCE, listener);
        return tablePanel;
    }

    /**
     * Matches case-insensitively on trimmed values as a substring. For example, the filter " feed
     * " accepts the name "Main Feed". An empty filter, or a source without a name, is always
     * accepted.
     */
    private boolean isSourceNameAccepted(ManagedObject sourceMo) {
        boolean isSourceNameAccepted = true;
        String filteredText = filterTextField.getText();
        String sourceName = sourceMo.get(TDataProviderType.EXT_NAME);
        if (StringUtils.isNotEmpty(filteredText) && sourceName != null) {
            String filteredValue = filteredText.trim().toLowerCase();
            isSourceNameAccepted = sourceName.trim().toLowerCase().contains(filteredValue);
        }
        return isSourceNameAccepted;
    }

    private void fillTableToolbar() {
        JToolBar toolBar = tablePanel.getToolBar();
        toolBar.setVisible(true);
            // The component names are set on the returned buttons so they can be found by name.
            toolBar.add(createAddActionToolbar()).setName("AddButton");
            toolBar.add(createRemoveActionToolbar()).setName("RemoveButton");
            toolBar.add(createDuplicateActionToolbar()).setName("DuplicateButton");
        // Each change to the search text refreshes the table, which re-runs isSourceNameAccepted.
        filterTextField.setRefreshFunctor(tablePanel.getTable()::refresh);
        filterTextField.setName("filterViewTextField");
        toolBar.addSeparator();
        toolBar.add(filterTextField);
    }

    private CustomAbstractAction createAddActionToolbar() {
        AddActionBuilder addActionBuilder = AddActionBuilder.init(TDataProviderType.INSTANCE, panelContext, this)
                .withTitle("SV01.newsource")
                .withAfterCreationFunctor((selectionHandler, moSet, key) -> {
                    // A new source starts with minimal rules: one instrument group whose default
                    // source is '-', with an empty filter and no fields.
                    moSet.update(key, TDataProviderType.RULES, "<rules>"
                                                                    + "  <instrumentGroup defaultSource='-'>"
                                                                    + "    <filter/>"
                                                                    + "    <fields/>"
                                                                    + "  </instrumentGroup>"
                                                                    + "</rules>");
                    // Marks the new provider as a source-setting provider. Selecting it then loads
                    // it into the model and configuration panel through selectSource.
                    moSet.update(key, TDataProviderType.DATA_PROVIDER_TYPE_ID, TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId());
                    panelContext.getSelectionHandler().forceSelect(moSet.getMo(key));
                    tablePanel.refresh();
                });
        return addActionBuilder.get();
    }

    private CustomAbstractAction createRemoveActionToolbar() {
        // Removal goes through the builder's check, which uses MoAccess and the types repository.
        RemoveActionBuilder removeActionBuilder = RemoveActionBuilder.init(TDataProviderType.INSTANCE, panelContext.getSelectionHandler(), panelContext.getMoSet(), false, this)
                .withCheck(panelContext.getMoAccess(), BrabetorTypesRepository.get());
        return removeActionBuilder.getRemoveAction();
    }

    private CustomAbstractAction createDuplicateActionToolbar() {
        DuplicateActionBuilder duplicateActionBuilder = DuplicateActionBuilder.init(TDataProviderType.INSTANCE, panelContext, this)
                .withTitle("SV01.duplicatesource")
                .withAfterCreationFunctor((selectionHandler, moSet, key) -> {
                    // The copy is selected and the table refreshed, just as after an add.
                    panelContext.getSelectionHandler().forceSelect(moSet.getMo(key));
                    tablePanel.refresh();
                });
        return duplicateActionBuilder.get();
    }

    /**
     * A null source clears the configuration panel instead of updating it. updateUI runs in both
     * cases, so the panel is redrawn.
     */
    private void selectSource(ManagedObject sourceMo) {
        if (sourceMo != null) {
            sourceManagementModel.selectSourceSetting(sourceMo);
            sourceConfigurationPanel.update();
        }
        else {
            sourceConfigurationPanel.removeAll();
        }
        sourceConfigurationPanel.updateUI();
    }

    @Override
    public boolean isModified() {
        // Read-only screens never report changes, so commit does nothing for them.
        return panelContext.getMoSet().containsChanges() && !panelContext.isReadOnly();
    }

    @Override
    public boolean commit() {
        // Returns false when there is nothing to save or when errors remain after the status
        // dialog. Warnings alone show the dialog and then let the commit proceed.
        if (!isModified()) {
            return false;
        }

        // Sync model with MO before saving
        sourceManagementModel.commit();

        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(panelContext.getMoSet(), statusHandler.getReportMessages(), panelContext.getDescriptionHandler(), this).get().showDialog();
            // once the dialog has been shown, abort if errors remain
            if (statusHandler.hasAtLeastOneError()) {
                return false;
            }
        }
        // Audit objects are added to the MoSet before the commit, so they are saved together with
        // the changes they describe.
        createAudits();
        return panelContext.commit(AuditCommentFunctor.DEFAULT, StaticDataFieldType.INSTANCE, DynamicDataFieldType.INSTANCE, InstrumentGroupType.INSTANCE);
    }

    /**
     * Turns the pending MoSet changes into audit objects, each for the source it changes (the
     * instrument group and field changes are the selected source's). Without a selected source it
     * adds none.
     */
    private void createAudits() {
        ManagedObject sourceSettingMo = sourceManagementModel.getSelectedSourceMo();
        if (sourceSettingMo == null) {
            // nothing has been selected => no changes
            return;
        }

        // Technical ids, codes and the rules XML are excluded, so audits record only the remaining
        // field changes.
        AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(panelContext.getDescriptionHandler())
            .withEntityDescriptionInFieldName()
            .exclude(AuditType.INSTANCE)
            .exclude(TDataProviderType.DATA_PROVIDER_TYPE_ID)
            .exclude(TDataProviderType.RULES)
            .exclude(TDataProviderType.DATA_PROVTYPE)
            .exclude(TDataProviderType.ID) // technical id
            .exclude(StaticDataFieldType.TYPOGEN_TYPE_ID)
            .exclude(StaticDataFieldType.TYPOGEN_TYPE_CODE)
            .exclude(StaticDataFieldType.INSTRUMENT_GROUP_CODE)
            .exclude(StaticDataFieldType.GROUP_ID)
            .exclude(DynamicDataFieldType.INDICATOR_TYPE_ID)
            .exclude(DynamicDataFieldType.INDICATOR_TYPE_CODE)
            .exclude(DynamicDataFieldType.INSTRUMENT_GROUP_CODE)
            .exclude(DynamicDataFieldType.INDICATOR_COLUMN)
            .exclude(DynamicDataFieldType.INDICATOR_TABLE)
            .get();

        MoSet moSet = panelContext.getMoSet();
        // Collects the pending changes into the visitor. The audit objects are built from them in
        // the next step.
        moSet.safeVisitChanges(changeSetVisitor);

        // 102: audit group of the source settings
        List<AuditMoSetChangeVisitor.MoKeyAndAudit> moKeyAndAuditMos = changeSetVisitor.getMoKeysAndAudits(moSet , panelContext.getMoAccess(), 102);
        for (AuditMoSetChangeVisitor.MoKeyAndAudit moKeyAndAuditMo : moKeyAndAuditMos) {
            ManagedObject auditMo = moKeyAndAuditMo.getMo();
            // Copies each audit object into the panel's MoSet by creating its key and then setting
            // every non-key field from it.
            moSet.create(auditMo.getKey());

            for (Field fieldToUpdate : AuditType.INSTANCE.getFieldsWithoutKeyFields()) {
                moSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
            }

            // Falls back to the initial id when the selected source's current id is null.
            Integer initialSourceId = moSet.getInitialValue(sourceSettingMo.getKey(), TDataProviderType.ID);
            Integer modifiedSourceId = sourceSettingMo.get(TDataProviderType.ID);

            // A change of a source itself, edited before another source was selected, keeps that
            // source's id.
            Key auditedMoKey = moKeyAndAuditMo.getMoKey();
            // For example, if the audited key is a provider key with ID 7, the entity id is 7. A
            // field or group change instead gets the selected source's current id, or its initial
            // id when the current one is null.
            moSet.update(auditMo.getKey(), AuditType.ENTITY_ID, TDataProviderType.INSTANCE.equals(auditedMoKey.getObjectType())
                    ? (Integer) auditedMoKey.getValue(TDataProviderType.ID)
                    : modifiedSourceId != null ? modifiedSourceId : initialSourceId);
        }
    }

    public void displaySourceSetting(ManagedObject sourceSettingMo) {
        // Selecting through the handler triggers selectSource, so the table and configuration
        // panel follow this source.
        panelContext.getSelectionHandler().select(sourceSettingMo);
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName());
    }

    /**
     * After a provider is deleted, the table is refreshed and the configuration panel is cleared
     * through selectSource(null).
     */
    private class DataSourceMoSetListener implements MoDeletionListener {
        @Override
        public void moDeleted(Key moKey) {
            tablePanel.refresh();
            selectSource(null);
        }
    }

}
