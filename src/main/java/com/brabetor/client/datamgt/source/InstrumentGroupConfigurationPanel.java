/*
 * Swing panel that edits one instrument group. Each update tears down the previous components and
 * reloads the audit rows of the selected data provider into the local set. It then rebuilds a
 * tabbed pane with a definition tab and an audit tab and selects the group in a local selection
 * handler. The data provider is read from the outer context's selection, while every editor works
 * through a cloned context that has its own MoSelectionHandler. The expert filter reaches the
 * group through the filter panel's end functor, which writes the XML into the local set. The index
 * of the selected fields tab survives rebuilds through lastFieldsTab.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.SimpleAuditPanel;
import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.client.datamgt.source.model.DynamicDataFieldType;
import com.brabetor.client.datamgt.source.model.InstrumentGroupType;
import com.brabetor.client.datamgt.source.model.StaticDataFieldType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.Disposable;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

public class InstrumentGroupConfigurationPanel extends AbstractJMoPanel implements Disposable {
    /**
     * Copy of panelContext with a fresh MoSelectionHandler. The editor factory, audit panel,
     * filter panel and field tabs all use it.
     */
    private final MoPanelContext localPanelContext;
    private final JMoEditorFactory editorFactory;
    private final MoPanelContext panelContext;
    private JTabbedPane instrumentGroupFieldsTabbedPane;
    private ManagedObject selectedInstrumentGroupMo;
    private InstrumentFilterPanel instrumentFilterPanel;
    /**
     * Index of the fields tab that was selected before the last reset. It starts at 0 and is used
     * when the fields pane is rebuilt.
     */
    private int lastFieldsTab;

    /**
     * No components are built here. update must run first, because getFilterXmlValue reads
     * instrumentFilterPanel, which is only set during update.
     */
    InstrumentGroupConfigurationPanel(MoPanelContext panelContext) {
        setLayout(new BorderLayout());
        this.panelContext = panelContext;
        this.localPanelContext = panelContext.cloneBuilder().withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
        this.editorFactory = new JMoEditorFactory(localPanelContext);
    }

    /**
     * The argument must be non-null, because createExpertFilterPanel reads its stored filter
     * directly. Audit rows are loaded before createLayout so the new audit panel sees them. The
     * group is selected only after the new components exist, because resetPanelState removed every
     * listener on the local selection handler.
     */
    public void update(ManagedObject selectedInstrumentGroupMo) {
        this.selectedInstrumentGroupMo = selectedInstrumentGroupMo;
        resetPanelState();
        loadInstrumentGroupAudit();

        createLayout();
        localPanelContext.getSelectionHandler().select(selectedInstrumentGroupMo);
        updateUI();
    }

    private void loadInstrumentGroupAudit() {
        final ManagedObject selectedMixedSourceMo = panelContext.getSelectionHandler()
                .getLastSelectedMo(TDataProviderType.INSTANCE);
        // With no data provider selected, the audit rows from the previous call stay in the local
        // set.
        if (selectedMixedSourceMo == null) {
            return;
        }

        // The constraints select the audit of the selected data provider, not of the group itself.
        final MoList auditMos = localPanelContext.getMoAccess().startQuery(AuditType.INSTANCE,
                Constraints.and(Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.DATA_PROVIDER)),
                        Constraints.equal(AuditType.ENTITY_ID, selectedMixedSourceMo.get(TDataProviderType.ID))))
                .selectAll().execute();
        // Replaces all AuditType rows in the local set with the query result.
        localPanelContext.getMoSet().reset(AuditType.INSTANCE, auditMos);
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        final SimpleAuditPanel auditPanel = new SimpleAuditPanel(localPanelContext,
                ATRResource.getString("Field"));

        final JTabbedPane instrumentGroupTabbedPane = new JTabbedPane();
        instrumentGroupTabbedPane.add(ATRResource.getString("definition"), createDefinitionPanel());
        instrumentGroupTabbedPane.add(ATRResource.getString("Audit"), auditPanel);
        instrumentGroupTabbedPane.setName("instrumentGroupTabbedPane");

        // With BorderLayout the tabbed pane fills the centre. The definition tab is at index 0 and
        // the audit tab at index 1.
        add(instrumentGroupTabbedPane);
    }

    String getFilterXmlValue() {
        return instrumentFilterPanel.getXmlFilter();
    }

    private JPanel createDefinitionPanel() {
        final JPanel definitionPanel = new JPanel(new BorderLayout());
        definitionPanel.add(getDescriptionPanel(), BorderLayout.NORTH);
        definitionPanel.add(getSplitPanel(), BorderLayout.CENTER);
        return definitionPanel;
    }

    private JPanel getDescriptionPanel() {
        final JMoTextField codeEditor = (JMoTextField) editorFactory.getEditor(InstrumentGroupType.CODE, false);
        // The code can't be edited for the group that isUnassignedGroup detects. The field stays
        // enabled either way, so it is still displayed as active.
        codeEditor.setEditable(!isUnassignedGroup());
        codeEditor.setEnabled(true);

        return GUIGridPanelBuilder.init()
                .setMinSizeForTextBox(new Dimension(300, 20))
                .add(localPanelContext.getDescriptionHandler().getName(InstrumentGroupType.CODE), codeEditor)
                .getFilledPanel(ATRResource.getString("label.text.description"));
    }

    @NotNull
    private JSplitPane getSplitPanel() {
        // Uses the live pane's selection if it exists, otherwise lastFieldsTab. For example, if
        // tab 2 is open when update runs, resetPanelState stores 2 and nulls the pane, so 2 is
        // passed to createPanel.
        final int currentTab = Optional.ofNullable(instrumentGroupFieldsTabbedPane)
                .map(JTabbedPane::getSelectedIndex)
                .orElse(lastFieldsTab);
        instrumentGroupFieldsTabbedPane = InstrumentGroupFieldsSettingPanelBuilder
                .initForMixedSource(localPanelContext, this)
                .createPanel(currentTab);

        final JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(createExpertFilterPanel())
                .setBottom(instrumentGroupFieldsTabbedPane)
                .getSplitPane();

        // The divider sits 180 pixels from the top, leaving that height for the filter section.
        splitPane.setDividerLocation(180);
        return splitPane;
    }

    /**
     * Tears down the components and selections from the previous layout; it is shared by update
     * and dispose.
     */
    private void resetPanelState() {
        if (this.instrumentFilterPanel != null) {
            this.instrumentFilterPanel.removeAll();
            this.instrumentFilterPanel.clearReference();
            this.instrumentFilterPanel = null;
        }

        if (this.instrumentGroupFieldsTabbedPane != null) {
            // The index is read before removeAll, because a JTabbedPane with no tabs reports -1 as
            // its selected index.
            this.lastFieldsTab = this.instrumentGroupFieldsTabbedPane.getSelectedIndex();
            this.instrumentGroupFieldsTabbedPane.removeAll();
            this.instrumentGroupFieldsTabbedPane = null;
        }

        // Removes the tabbed pane that the previous createLayout added.
        removeAll();
        MoSelectionHandler selectionHandler = localPanelContext.getSelectionHandler();
        // Field selections are cleared, but the instrument group selection is not; update replaces
        // it afterwards.
        selectionHandler.removeAllListeners();
        selectionHandler.clearSelection(StaticDataFieldType.INSTANCE);
        selectionHandler.clearSelection(DynamicDataFieldType.INSTANCE);
    }

    private JPanel createExpertFilterPanel() {
        instrumentFilterPanel = InstrumentFilterPanel.initAndCreateLayout(localPanelContext,
                InstrumentFilterPanel.FilterChoice.SIMPLE_INSTRUMENT_CHARACS);
        // On end, writes the current filter XML into XML_EXPERT_FILTER of the group last selected
        // in the local handler. If nothing is selected, nothing is written.
        instrumentFilterPanel.setEndFunctor(() -> {
            final ManagedObject instrumentGroupMo = localPanelContext
                    .getSelectionHandler()
                    .getLastSelectedMo(InstrumentGroupType.INSTANCE);
            if (instrumentGroupMo == null) {
                return;
            }

            localPanelContext.getMoSet().update(instrumentGroupMo.getKey(), InstrumentGroupType.XML_EXPERT_FILTER,
                    instrumentFilterPanel.getXmlFilter());
        });

        // initialize the filter definition from the stored expert filter
        final String xmlFilter = selectedInstrumentGroupMo.get(InstrumentGroupType.XML_EXPERT_FILTER);
        // A group with no stored filter leaves the panel in its initial state.
        if (xmlFilter != null) {
            instrumentFilterPanel.getXmlFilterChange().init(xmlFilter);
        }

        instrumentFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString
                ("SV02.instrumentGroupFilter")));

        // The panel is hidden, not omitted, for the group isUnassignedGroup detects, so
        // getFilterXmlValue still finds a panel.
        instrumentFilterPanel.setVisible(!isUnassignedGroup());
        instrumentFilterPanel.setName("filterSectionPanel");
        return instrumentFilterPanel;
    }

    private boolean isUnassignedGroup() {
        // A null group is never treated as unassigned. A group matches only when its ORDER equals
        // 10000.
        return selectedInstrumentGroupMo != null
                && IntegerUtils.equals(selectedInstrumentGroupMo.get(InstrumentGroupType.ORDER), Integer.valueOf(10000));
    }

    @Override
    public boolean isModified() {
        // Always false; edits go into the local set through the editors and the filter end
        // functor.
        return false;
    }

    @Override
    public boolean commit() {
        // Always false; the panel persists nothing itself.
        return false;
    }

    @Override
    public void dispose() {
        // Also records the current fields tab index in lastFieldsTab, like any other reset.
        resetPanelState();
    }
}
