/*
 * Builds a panel that shows the selected data provider's external code and name, two combos that
 * set an instrument group's default semi-static and dynamic sources, an audit tab, and an
 * instrument-group tabbed pane. Each update() call rebuilds all of it: createLayout drops the old
 * components and selection listeners, loadInstrumentGroupAudit reloads audit rows into the local
 * mo set, and selectSource pushes the selected source and first instrument group into the local
 * selection handler. It then syncs both combos and adds the group pane. Combo changes write the
 * chosen provider id straight into the current instrument group in the local mo set.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.SimpleAuditPanel;
import com.brabetor.client.datamgt.source.model.DynamicDataFieldType;
import com.brabetor.client.datamgt.source.model.InstrumentGroupType;
import com.brabetor.client.datamgt.source.model.SourceManagementModel;
import com.brabetor.client.datamgt.source.model.StaticDataFieldType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel containing SourceSetting details, instrumentGroup definition, instrument source tabbedPane
 *
 */
public class SourceSettingConfigurationPanel extends AbstractJMoPanel {

    private final MoPanelContext localPanelContext;
    private final SourceManagementModel sourceManagementModel;
    private final JMoEditorFactory editorFactory;
    private final MoPanelContext panelContext;
    private JTabbedPane tabbedPane;
    private JComboBox<String> defaultStaticSourceCombo;
    private JComboBox<String> defaultDynamicSourceCombo;
    private JPanel definitionPanel;

    SourceSettingConfigurationPanel(MoPanelContext panelContext, SourceManagementModel sourceManagementModel) {
        setLayout(new BorderLayout());
        this.panelContext = panelContext;
        // The cloned context gets a fresh MoSelectionHandler, so the clearing, listener removal
        // and forced selection done here work on this panel's own handler rather than the
        // caller's.
        this.localPanelContext = panelContext.cloneBuilder().withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
        this.editorFactory = new JMoEditorFactory(localPanelContext);
        this.sourceManagementModel = sourceManagementModel;
    }

    /**
     * Order matters: createLayout must run first because selectInstrumentGroup writes into the
     * combos and definitionPanel it creates, and updateUI comes last so the replaced components
     * are refreshed.
     */
    public void update() {
        createLayout();
        loadInstrumentGroupAudit();
        selectSource();
        updateUI();
    }

    private void loadInstrumentGroupAudit() {
        // The provider is read from the parent context's selection, not the local one; when
        // nothing is selected, audit rows loaded by an earlier update stay in the mo set.
        ManagedObject selectedSourceSettingMo = panelContext.getSelectionHandler().getLastSelectedMo(TDataProviderType.INSTANCE);
        if (selectedSourceSettingMo == null) {
            return;
        }
        MoList auditMos = localPanelContext.getMoAccess().startQuery(AuditType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.DATA_PROVIDER)),
                        Constraints.equal(AuditType.ENTITY_ID, selectedSourceSettingMo.get(TDataProviderType.ID))
                )).selectAll().execute();
        // Reset is used so the audit set holds only this query's rows for the current provider.
        localPanelContext.getMoSet().reset(AuditType.INSTANCE, auditMos);
    }

    /**
     * Constructs layout of panel as a tabbedPane with two tabs: Definition: with SourceSetting external code and name Audit: with
     * modifications history
     */
    protected void createLayout() {
        // update() can run many times, and without clearing first each call would stack another
        // tabbed pane onto this panel.
        resetPanelState();
        SimpleAuditPanel auditPanel = new SimpleAuditPanel(localPanelContext, ATRResource.getString("Field"));
        JTabbedPane instrumentGroupTabbedPane = new JTabbedPane();
        instrumentGroupTabbedPane.add(ATRResource.getString("definition"), createDefinitionPanel());
        instrumentGroupTabbedPane.add(ATRResource.getString("Audit"), auditPanel);
        instrumentGroupTabbedPane.setName("instrumentGroupTabbedPane");

        add(instrumentGroupTabbedPane);
    }

    private JPanel createDefinitionPanel() {
        definitionPanel = new JPanel(new BorderLayout());
        definitionPanel.add(createSourceDefinitionPanel(), BorderLayout.NORTH);
        return definitionPanel;
    }

    private void resetPanelState() {
        // The tabbedPane field is left set on purpose, so createInstrumentGroupTabbedPane can
        // still read the tab the user had open before the rebuild.
        if (defaultDynamicSourceCombo != null && defaultStaticSourceCombo != null) {
            defaultDynamicSourceCombo = null;
            defaultStaticSourceCombo = null;

            if (definitionPanel != null) {
                definitionPanel.removeAll();
                definitionPanel = null;
            }
        }

        // Selections and listeners for both field types are dropped so that those registered
        // during the previous build do not pile up across updates.
        resetSelectionHandler(StaticDataFieldType.INSTANCE);
        resetSelectionHandler(DynamicDataFieldType.INSTANCE);
        removeAll();
    }

    private void resetSelectionHandler(ObjectType instance) {
        localPanelContext.getSelectionHandler().clearSelection(instance);
        localPanelContext.getSelectionHandler().removeAllListeners(instance);
    }

    private JPanel createSourceDefinitionPanel() {
        // Each combo is bound to a different link field of the instrument group, and the component
        // names let the combos be found by name.
        defaultStaticSourceCombo = createDefaultSourceCombo(InstrumentGroupType.DEFAULT_SEMI_STATIC_SOURCE_ID, "defaultStaticSourceCombo");
        defaultDynamicSourceCombo = createDefaultSourceCombo(InstrumentGroupType.DEFAULT_DYNAMIC_SOURCE_ID, "defaultDynamicSourceCombo");

        JPanel sourceInfoPanel =
                GUIGridPanelBuilder.init()
                        .setMinSizeForTextBox(new Dimension(200, 20))
                        .add(editorFactory, TDataProviderType.EXT_CODE).newRow()
                        .setMinSizeForTextBox(new Dimension(300, 20))
                        .add(editorFactory, TDataProviderType.EXT_NAME).newRow()
                        .addWithResourceLabel("SV01.definition.static.source", defaultStaticSourceCombo).newRow()
                        .addWithResourceLabel("SV01.definition.dynamic.source", defaultDynamicSourceCombo).newRow()
                        .resizeAllComboBox()
                        .getFilledPanel();
        sourceInfoPanel.setName("SV01.definition.panel");
        return sourceInfoPanel;
    }

    private JComboBox<String> createDefaultSourceCombo(LinkField defaultSourceField, String defaultSourceComboName) {
        JComboBox<String> defaultSourceCombo = new JComboBox<>();
        // Items are provider external names, so the listener maps a choice back to a provider by
        // name; if two providers share a name, the first match wins.
        sourceManagementModel.getDataSourceMos().forEach(mo -> defaultSourceCombo.addItem(mo.get(TDataProviderType.EXT_NAME)));
        defaultSourceCombo.setName(defaultSourceComboName);

        defaultSourceCombo.addActionListener(abstractAction -> {
            // A null selection or a name with no match yields null, which clears the default
            // source field.
            ManagedObject selectedDataSourceMo = localPanelContext.getMoSet()
                    .find(TDataProviderType.INSTANCE, TDataProviderType.EXT_NAME, (String) defaultSourceCombo.getSelectedItem())
                    .getFirstOrNull();
            // Writes to whichever instrument group the model currently holds, which is the one set
            // in selectInstrumentGroup.
            localPanelContext.getMoSet().update(
                    sourceManagementModel.getCurrentInstrumentGroupKey(),
                    defaultSourceField, selectedDataSourceMo == null ? null : selectedDataSourceMo.get(TDataProviderType.ID)
            );
        });

        return defaultSourceCombo;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    private void selectSource() {
        localPanelContext.getSelectionHandler().forceSelect(sourceManagementModel.getSelectedSourceMo());
        selectInstrumentGroup();
    }

    private void selectInstrumentGroup() {
        // Only the first instrument group in the local mo set is shown; when there is none, the
        // combos are not synced and no group pane is added.
        ManagedObject selectedInstrumentGroupMo = localPanelContext.getMoSet().getAll(InstrumentGroupType.INSTANCE).getFirstOrNull();
        if (selectedInstrumentGroupMo != null) {
            sourceManagementModel.selectInstrumentGroup(selectedInstrumentGroupMo);
            localPanelContext.getSelectionHandler().select(selectedInstrumentGroupMo);

            selectDefaultSource(selectedInstrumentGroupMo, InstrumentGroupType.DEFAULT_SEMI_STATIC_SOURCE_ID, defaultStaticSourceCombo);
            selectDefaultSource(selectedInstrumentGroupMo, InstrumentGroupType.DEFAULT_DYNAMIC_SOURCE_ID, defaultDynamicSourceCombo);
            tabbedPane = createInstrumentGroupTabbedPane();
            definitionPanel.add(tabbedPane, BorderLayout.CENTER);
        }
    }

    private JTabbedPane createInstrumentGroupTabbedPane() {
        Optional<JTabbedPane> previousTabbedPane = Optional.ofNullable(tabbedPane);
        // For example, if the user was on tab 2 before update(), the rebuilt pane opens on tab 2;
        // on the first build tabbedPane is null, so it opens on tab 0.
        int currentTab = previousTabbedPane.map(JTabbedPane::getSelectedIndex).orElse(0);
        previousTabbedPane.ifPresent(definitionPanel::remove);
        return InstrumentGroupFieldsSettingPanelBuilder.initForSourceSetting(localPanelContext, this).createPanel(currentTab);
    }

    private void selectDefaultSource(ManagedObject selectedInstrumentGroupMo, LinkField defaultSourceField, JComboBox<String> defaultSourceCombo) {
        // Builds a single-field provider key from the group's link value; when no provider with
        // that id is loaded, findMo returns null and the combo is cleared.
        Key defaultSourceKey = KeyBuilder.createSingle(
                TDataProviderType.INSTANCE,
                selectedInstrumentGroupMo.get(defaultSourceField)
        );
        ManagedObject selectedDataSourceMo = localPanelContext.getMoSet().findMo(defaultSourceKey);
        if (selectedDataSourceMo != null) {
            defaultSourceCombo.setSelectedItem(selectedDataSourceMo.get(TDataProviderType.EXT_NAME));
        } else {
            defaultSourceCombo.setSelectedItem(null);
        }
    }

}
