/*
 * Builds the screen for editing back-end loads. The left side is a table of loads with an audit
 * button column; the right side has name and code editors and a rate table for the selected load.
 * The constructor loads every load, every rate, the load ids referenced by share classes, cached
 * users and the load audit rows into one MoSet. Every table, editor and toolbar action works on
 * that set, so an edit made anywhere becomes a pending change of it. A shared MoSelectionHandler
 * carries the selected load, and its listener refreshes the rate table. The audit button opens a
 * dialog fed from audit rows already in the set, and a commit re-reads those rows after changes
 * are applied.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.constraints.IsNotNullConstraint;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

class BackEndLoadPanel extends AbstractJMoPanel {

    /**
     * Passed to the add actions together with this panel; it is the source of every query and of
     * the save.
     */
    final MoAccess moAccess;
    private final boolean rightReadOnly;
    /**
     * Single shared data set for the whole screen; it is assigned by loadData and must exist
     * before any table, editor or action is created.
     */
    MoSet moSet;
    /**
     * Shared by the load table, the rate table, the editors and the actions, so they all follow
     * the same selected load.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private JMoTable ratesTable;
    private JMoTable backEndLoadTable;

    //Has to be set : Bel entity_type_id = 76; Bel Rate entity_type_id = 77;

    final Set<Integer> hasAuditBelIds = new HashSet<Integer>();

    /**
     * The order of steps matters. The data must be loaded before the layout binds tables and
     * editors to moSet. Listeners are registered after the layout because they refer to
     * ratesTable. Selecting the first line comes last, so the listener fires and the rate table
     * shows that load's rates.
     */
    BackEndLoadPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        loadData();

        createLayout();
        registerListeners();

        TableUtils.selectFirstLine(backEndLoadTable);
    }

    @Override
    public boolean isModified() {
        // Reports pending changes anywhere in the shared set, including rate rows and edits made
        // through the actions.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Returns what applyChanges returns. The callback re-reads the audit rows and refreshes
        // the load table, so the audit icons can pick up audit rows that exist after the save.
        return moAccess.applyChanges(moSet, () -> {
            reloadAudits();
            backEndLoadTable.refresh();
        });
    }

    /**
     * A null id is ignored. Otherwise the load is looked up by its single-field key in the shared
     * set and handed to the selection handler.
     */
    public void selectBackEndLoad(Integer backEndLoadId) {
        if (backEndLoadId == null)
            return;
        selectionHandler.select(moSet.findMo(KeyBuilder.createSingle(BackEndLoadType.INSTANCE, backEndLoadId)));
    }

    /**
     * Replaces the audit rows held in moSet with fresh query results, and the comment rows too
     * when comments are enabled. Ids are only ever added to hasAuditBelIds here.
     */
    private void reloadAudits() {
        // Ties each audit row to a back-end load by comparing its parent id with the load id, and
        // keeps only rows whose parent entity type is a back-end load.
        Constraint constraint = Constraints.and(
            Constraints.equal(AuditLinkedType.PARENT_ID, BackEndLoadType.ID),
            Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.BACK_END_LOAD));

        List<ManagedObject> auditMos = moAccess.runQueries(moAccess.startQuery(AuditLinkedType.INSTANCE, constraint).selectAll());

        // reset swaps the rows of the given types for the new list, so audit rows no longer
        // returned by the query leave the set.
        moSet.reset(new ObjectType[] { AuditLinkedType.INSTANCE }, auditMos);
        if (moAccess.isWithAuditComment()) {
            List<ManagedObject> auditCommentMos = moAccess.runQueries(getAuditCommentQueries(constraint));
            // The two comment types are reset together because they arrive from one combined query
            // run.
            moSet.reset(new ObjectType[] { AuditCommentType.INSTANCE, AuditCommentAssocType.INSTANCE }, auditCommentMos);
        }
        hasAuditBelIds.addAll(moSet.getAll(AuditLinkedType.INSTANCE).getUniqueValues(AuditLinkedType.PARENT_ID));
    }

    /**
     * Runs the four queries in one runQueries call and merges the result with the cached users.
     * The share-class query selects only the load id column, for share classes that reference a
     * load.
     */
    protected void loadData() {
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

        Constraint constraint = Constraints.and(
            Constraints.equal(AuditLinkedType.PARENT_ID, BackEndLoadType.ID),
            Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.BACK_END_LOAD));

        builder.addAll(moAccess.getFromCache(TechUserType.INSTANCE)).addAll(
            moAccess.runQueries(moAccess.startQuery(AuditLinkedType.INSTANCE, constraint).selectAll(),
                moAccess.startQuery(BackEndLoadType.INSTANCE).selectAll(),
                moAccess.startQuery(BackEndLoadRateType.INSTANCE).selectAll(),
                moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                    new IsNotNullConstraint(PortfolioShareClassType.BACK_END_LOAD_ID))
                    .select(PortfolioShareClassType.BACK_END_LOAD_ID)));
        // Comment rows are only loaded when the access layer has audit comments enabled, and they
        // use the same load constraint as the audit rows.
        if (moAccess.isWithAuditComment()) {
            builder.addAll(moAccess.runQueries(getAuditCommentQueries(constraint)));
        }

        moSet = builder.getMoSet();

        // Collects the distinct parent ids of the loaded audit rows; the audit column shows its
        // icon only for loads whose id is in this set.
        hasAuditBelIds.addAll(moSet.getAll(AuditLinkedType.INSTANCE).getUniqueValues(AuditLinkedType.PARENT_ID));
    }

    /**
     * Returns two queries, the association rows first and the comment rows second. Both are
     * limited to the audit id and audit type that AuditUtils reports for BackEndLoadType, plus the
     * caller's load constraint.
     */
    private MoQuery[] getAuditCommentQueries(Constraint constraint) {
        AuditInfo auditInfo = AuditUtils.getAuditInfo(BackEndLoadType.INSTANCE);
        MoQuery auditCommentAssocMoQuery = moAccess.startQuery(
            AuditCommentAssocType.INSTANCE,
            Constraints.and(Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()), constraint,
                Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId()))).selectAll();
        // Joins comments to their association rows by comment id, so only comments attached to
        // back-end load audits are read.
        MoQuery auditCommentMoQuery = moAccess.startQuery(
            AuditCommentType.INSTANCE,
            Constraints.and(Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()), constraint, Constraints.equal(
                    AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId()))).selectAll();
        return new MoQuery[] { auditCommentAssocMoQuery, auditCommentMoQuery };
    }

    protected void createLayout() {
        setLayout(new BorderLayout());

        // The load list is on the left and the detail side on the right, with the divider starting
        // at 300 pixels.
        JSplitPane mainSplitPane = GUISplitPanelBuilder.initHorizontal().setLeft(createBackEndLoadPanel())
            .setRight(createBackEndloadAndRatesPanel()).setDividerLocation(300).getSplitPane();
        add(mainSplitPane, BorderLayout.CENTER);
    }

    private JComponent createBackEndloadAndRatesPanel() {
        // The editors follow the selection handler, so they show and edit whichever load was
        // selected last. The casts require the factory to return text fields for NAME and CODE.
        JMoEditorFactory editorfactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        JTextField nameTxt = (JTextField) editorfactory.getEditor(BackEndLoadType.NAME);
        JTextField codeTxt = (JTextField) editorfactory.getEditor(BackEndLoadType.CODE);

        JPanel backAndLoadPanel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(BackEndLoadType.NAME), nameTxt)
            .newRow().add(descriptionHandler.getName(BackEndLoadType.CODE), codeTxt).getFilledPanel();

        JPanel backEndloadAndRatesPanel = new JPanel(new BorderLayout());
        backEndloadAndRatesPanel.add(backAndLoadPanel, BorderLayout.NORTH);
        backEndloadAndRatesPanel.add(createRatesPanel(), BorderLayout.CENTER);

        // Both fields are fixed at 250 by 20 pixels after they have been placed in the grid.
        JComponentUtils.resizeComponent(nameTxt, new Dimension(250, 20));
        JComponentUtils.resizeComponent(codeTxt, new Dimension(250, 20));
        return backEndloadAndRatesPanel;
    }

    private JPanel createRatesPanel() {
        // The rate table only lists rates of the load selected last; see the filter in
        // BackEndLoadPanelUtil.
        ratesTable = BackEndLoadPanelUtil.createBackEndLoadTable(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        ratesTable.setName("ratesTable");
        JPanel ratesPanel = new JPanel(new BorderLayout());
        ratesPanel.add(createToolBarForRate(), BorderLayout.NORTH);
        ratesPanel.add(new JScrollPane(ratesTable));
        return ratesPanel;
    }

    private JToolBar createToolBarForRate() {
        JToolBar toolBar = new JToolBar();
        // The add action receives this panel as well as the shared set and handlers.
        toolBar
            .add(new AddBackEndLoadRateAction(moAccess, moSet, selectionHandler, descriptionHandler, rightReadOnly, this))
            .setName("addBackEndLoadRate");

        toolBar.add(new DeleteBackEndLoadRateAction(moSet, selectionHandler, rightReadOnly)).setName("deleteBackEndLoadRate");

        return toolBar;
    }

    /**
     * Selecting a load refreshes the rate table, so its filter and its end-year column are
     * evaluated again against the new selection.
     */
    private void registerListeners() {
        selectionHandler.addListener(BackEndLoadType.INSTANCE, new MoSingleSelectionListener() {

            public void moSelected(ManagedObject mo) {
                ratesTable.refresh();
            }
        });
    }

    private JPanel createBackEndLoadPanel() {
        JPanel backEndLoadPanel = new JPanel(new BorderLayout());
        backEndLoadPanel.add(createBelTablePanel(), BorderLayout.CENTER);
        backEndLoadPanel.add(createToolBar(), BorderLayout.NORTH);
        return backEndLoadPanel;
    }

    private JScrollPane createBelTablePanel() {
        // Column 0 is the audit button with an empty header and a label from the resources; the
        // name column follows. Multiple loads can be selected at once.
        backEndLoadTable = JMoTableBuilder.init(BackEndLoadType.INSTANCE, moSet, selectionHandler, descriptionHandler,
            MoStatusProvider.NULL, rightReadOnly)
            .addButtonColumn("", ATRResource.getString("btn.audit"), createAuditActionConverter()).sortOnNextColumn()
            .addColumn(BackEndLoadType.NAME).setSelectionMultiple(true).getTable();
        // Shrinks the button column, index 0, to icon width.
        TableUtils.resizeIconColumn(backEndLoadTable, 0);
        backEndLoadTable.setName("backEndLoadTable");
        return new JScrollPane(backEndLoadTable);
    }

    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.add(new AddBackEndLoadAction(moAccess, moSet, rightReadOnly, this)).setName("addBackEndLoad");
        // The delete action also receives this panel and the selection handler, so it can act on
        // the selected loads.
        toolBar.add(new DeleteBackEndLoadAction(moSet, selectionHandler, rightReadOnly, this))
            .setName("deleteBackEndLoad");

        return toolBar;
    }

    /**
     * Defines how the audit button column behaves. Every row has an enabled, visible action with
     * no tooltip. Only the icon and the text form depend on whether the load id is in
     * hasAuditBelIds.
     */
    private ActionConverter createAuditActionConverter() {
        return new ActionConverter() {
            public void process(ManagedObject belMo) {
                // Null rows are ignored. The busy cursor is turned off in finally, so it is
                // cleared even if building the panel or dialog throws.
                if (belMo != null) {
                    GUIUtils.busyOn(BackEndLoadPanel.this);
                    try {
                        // Builds the dialog content from rows already in moSet, so it shows the
                        // audits that were loaded last, not a new query.
                        BelAuditPanel belAuditPanel = new BelAuditPanel(moSet, moAccess, belMo);

                        new DefaultAuditDialog(belMo.getKey(), belAuditPanel, BackEndLoadPanel.this, moSet).setVisible(true);
                    }
                    finally {
                        GUIUtils.busyOff(BackEndLoadPanel.this);
                    }
                }
            }

            public boolean hasAction(ManagedObject mo) {
                return true;
            }

            public boolean isEnabled(ManagedObject mo) {
                return true;
            }

            public boolean isVisible(ManagedObject mo) {
                return true;
            }

            public String getToolTip(ManagedObject mo) {
                return null;
            }

            public ImageIcon toIcon(ManagedObject mo) {
                // Loads without audit rows get no icon, which leaves the button cell blank.
                if (hasAudit(mo)) {
                    return IconsResource.getImageIcon("audit.blue.12");
                }
                return null;
            }

            public MoStringifier getStringifier() {
                return new MoStringifier() {
                    @Override
                    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                        // Gives the column a text value of TRUE or FALSE instead of the icon.
                        return hasAudit(mo) ? "TRUE" : "FALSE";
                    }
                };
            }

            // Looks the load id up among the parent ids of the loaded audit rows.
            final boolean hasAudit(ManagedObject mo) {
                return hasAuditBelIds.contains(mo.get(BackEndLoadType.ID));
            }
        };
    }

    /**
     * Audit view for one back-end load. It copies into its own MoSet the audit rows whose parent
     * is this load, all comment and association rows, and the users, then shows one audit tab per
     * entity type that has rows.
     */
    static class BelAuditPanel extends JPanel {

        private final MoAccess moAccess;
        private final Integer belId;
        private final MoSet localMoSet;

        BelAuditPanel(MoSet moSet, MoAccess moAccess, ManagedObject belMo) {
            this.moAccess = moAccess;
            this.belId = belMo.get(BackEndLoadType.ID);
            // Both conditions are required: the parent id must equal this load's id, and the
            // parent entity type must be a back-end load.
            MoList auditBelMos = moSet.getAll(AuditLinkedType.INSTANCE, new AndFilter(new MoFieldFilter(
                AuditLinkedType.PARENT_ID, belId), new MoFieldFilter(AuditLinkedType.PARENT_ENTITY_TYPE_ID,
                TEntityTypeType.BACK_END_LOAD)));
            MoList auditCommentMos = moSet.getAll(AuditCommentType.INSTANCE);
            MoList auditCommentAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE);

            // The local set keeps the audit tables away from the screen's editable set. The users
            // are included alongside the audit rows.
            this.localMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(auditBelMos).addAll(auditCommentMos)
                .addAll(auditCommentAssocMos).addAll(moSet.getAll(TechUserType.INSTANCE)).getMoSet();
            createLayout();
        }

        private void createLayout() {
            GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

            // The tab is titled with the name of the BackEndLoad type and added only when matching
            // audit rows exist. When neither type has rows, the tabbed pane stays empty.
            if (hasAudit(76)) {
                builder.add(moAccess.getDescriptionHandler().getName(BackEndLoadType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"), AuditTablePanel.init(moAccess, localMoSet,
                        76).complete());
            }
            // Same rule for rate audits; the tab is titled with the name of the rate type.
            if (hasAudit(77)) {
                builder.add(moAccess.getDescriptionHandler().getName(BackEndLoadRateType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"), AuditTablePanel.init(moAccess, localMoSet,
                        77).complete());
            }

            JTabbedPane tabbedPane = builder.getPanel();
            tabbedPane.setName("tabbedPane");
            setLayout(new BorderLayout());
            add(tabbedPane, BorderLayout.CENTER);
        }

        /**
         * Checks the local copy only, on the ENTITY_TYPE_ID of the audit rows, not on their parent
         * type.
         */
        private boolean hasAudit(Integer entityTypeId) {
            return localMoSet.hasObjects(AuditLinkedType.INSTANCE, AuditLinkedType.ENTITY_TYPE_ID, entityTypeId);
        }
    }
}
