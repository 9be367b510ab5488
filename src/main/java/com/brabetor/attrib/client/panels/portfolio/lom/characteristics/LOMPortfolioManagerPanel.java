/*
 * Builds a Swing editor for portfolio managers: a single-selection list of managers on the left
 * and, on the right, field editors and association tables for the selected one. Currency data from
 * the cache and every portfolio manager and portfolio-manager association row are loaded into one
 * shared MoSet. The table, the editors, the create and delete actions and the association panel
 * all read and change that set through one MoSelectionHandler. Nothing is written until commit,
 * which runs validation first and then hands the accumulated changes to MoAccess. A per-row audit
 * button opens a dialog backed by a separate, read-only set of audit records for that manager.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.characteristics;

import com.brabetor.attrib.client.panels.portfolio.lom.actions.DeletePortfolioManagerMoAction;
import com.brabetor.attrib.client.panels.portfolio.lom.associations.AssociationEditionTablesPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * The shared MoSet and selection handler tie the list, the editors and the actions together, so
 * selecting a row changes what every editor shows.
 */
public class LOMPortfolioManagerPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    private JMoEditorFactory editorFactory;
    private MoSet moSet;
    private final MoSetStatusHandler statusHandler;

    private JMoTable portfolioManagersTable;

    /**
     * The order of calls matters here. loadData must fill moSet before createLayout hands it to
     * the editor factory, table and actions. The status handler is built last because it validates
     * that same set.
     */
    public LOMPortfolioManagerPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        loadData();
        createLayout();

        // Only PortfolioManagerType objects are checked at commit; association and currency rows
        // in the set are not listed here.
        statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{PortfolioManagerType.INSTANCE}, false, descriptionHandler);
    }

    @Override
    protected void loadData() {
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());
        // Cached currencies are added together with the two queries, so editors that refer to
        // currencies can resolve them from the same set.
        builder.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE)).
                addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioManagerType.INSTANCE).selectAll(),
                        moAccess.startQuery(PortfolioManagerAssocType.INSTANCE).selectAll()
                ));
        moSet = builder.getMoSet();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // The read-only flag reaches the editors through this factory, and reaches the actions
        // through their constructors.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        // The left list gets a fixed 200-pixel starting width; the right side takes the rest.
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createTableListPanel())
                .setRight(createRightPanel())
                .setDividerLocation(200)
                .getSplitPane();

        add(splitPane, BorderLayout.CENTER);
    }

    private JComponent createTableListPanel() {
        // The audit button column is added first, so it is column 0, which is the column
        // resizeIconColumn narrows below. Single selection keeps exactly one manager driving the
        // editors on the right.
        portfolioManagersTable = JMoTableBuilder.init(PortfolioManagerType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, true)
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new AuditActionConverter(this, moAccess, moSet))
                .sortOnNextColumn()
                .addColumn(PortfolioManagerType.CODE)
                .setSelectionMultiple(false)
                .getTable();
        TableUtils.resizeIconColumn(portfolioManagersTable, 0);
        portfolioManagersTable.setName("portfolioManagersTable");

        // The default popup is created here and passed to the toolbar builder, which adds the
        // create and delete actions to it.
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(portfolioManagersTable);
        portfolioManagersTable.setPopupMenu(popupMenu);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(createTableToolbar(popupMenu), BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(portfolioManagersTable), BorderLayout.CENTER);
        tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio.manager")));

        return tablePanel;
    }

    private JToolBar createTableToolbar(JMoPopupMenu popupMenu) {
        // Each action object is shared by the popup and the toolbar, so Swing keeps their enabled
        // state in step.
        CreatePortfolioManagerMoAction createPortfolioManagerMoAction = new CreatePortfolioManagerMoAction(moSet, selectionHandler, moAccess, isRightReadOnly);
        // The delete action receives this panel, unlike the create action.
        DeletePortfolioManagerMoAction deletePortfolioManagerMoAction = new DeletePortfolioManagerMoAction(moSet, selectionHandler, moAccess, this, isRightReadOnly);

        popupMenu.addAction(createPortfolioManagerMoAction);
        popupMenu.addAction(deletePortfolioManagerMoAction);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(createPortfolioManagerMoAction).setName("create");
        toolBar.add(deletePortfolioManagerMoAction).setName("delete");

        return toolBar;
    }

    /**
     * Glue after the association panel pushes both sections to the top instead of letting them
     * stretch.
     */
    private JComponent createRightPanel() {
        return GUIGridPanelBuilder.init()
                .add(createCharacteristicsPanel())
                .newRow()
                .add(createPorfolioAssocPanel())
                .insertGlue()
                .getFilledPanel();
    }

    private JPanel createCharacteristicsPanel() {

        JPanel characPanel = GUIGridPanelBuilder.init()
                .addField(editorFactory, PortfolioManagerType.CODE)
                .addField(editorFactory, PortfolioManagerType.FIRST_NAME)
                .addField(editorFactory, PortfolioManagerType.LAST_NAME)
                .getFilledPanel();

        characPanel.setName("charac");
        characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics.label")));

        return characPanel;
    }

    private JPanel createPorfolioAssocPanel() {
        // The association tables edit the same moSet, so their changes are part of isModified and
        // commit.
        AssociationEditionTablesPanel associationEditionTablesPanel = new AssociationEditionTablesPanel(moSet, moAccess, selectionHandler, isRightReadOnly);

        JPanel portfolioAssocPanel = GUIGridPanelBuilder.init()
                .add(associationEditionTablesPanel)
                .getFilledPanel();

        portfolioAssocPanel.setName("assoc");
        return portfolioAssocPanel;
    }

    @Override
    public boolean isModified() {
        // Reports unsaved edits made through any component that works on the shared set, not only
        // the field editors.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Validation is refreshed on each commit so it reflects the current edits. If any message
        // exists, a dialog lists them and false is returned without calling applyChanges.
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), descriptionHandler, this).get().showDialog();
            return false;
        }
        // Returns whatever applyChanges reports. After a save, the table is refreshed so that it
        // shows the stored state.
        return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
            public void onCancelWithoutSaving() {
            }

            @Override
            public void onSave() {
                portfolioManagersTable.refresh();
            }
        });
    }

    /**
     * Does nothing for a null key or for a key that is not in the loaded set, for example a
     * manager created elsewhere after this panel loaded.
     */
    public void selectPortfolioManager(Key portfolioManagerMoKey) {
        if (portfolioManagerMoKey == null) {
            return;
        }

        ManagedObject portfolioManagerMoInMoSet = moSet.findMo(portfolioManagerMoKey);
        if (portfolioManagerMoInMoSet == null) {
            return;
        }

        selectionHandler.select(portfolioManagerMoInMoSet);
    }

    /**
     * Drives the audit button column: every row has an enabled, visible button, and a click opens
     * the audit dialog for that row's manager.
     */
    private static class AuditActionConverter implements ActionConverter {

        private final MoSet moSet;
        private final JComponent portfolioManagerPanel;
        private final MoAccess moAccess;
        private final MoStringifier moStringifier;

        private AuditActionConverter(JComponent portfolioManagerPanel, MoAccess moAccess, MoSet moSet) {
            this.moSet = moSet;
            this.portfolioManagerPanel = portfolioManagerPanel;
            this.moAccess = moAccess;
            // The same stringifier supplies both the tooltip and getStringifier, so every row gets
            // the same fixed text.
            this.moStringifier = new MoStringifier() {
                @Override
                public String toString(ManagedObject portfolioManagerMo, ReadOnlyMoSet moSet) {
                    return "TRUE";
                }
            };
        }

        @Override
        public void process(ManagedObject portfolioManagerMo) {
            if (portfolioManagerMo != null) {
                // The busy state is cleared in finally, so a failure while building the audit
                // panel or dialog does not leave the panel marked busy.
                GUIUtils.busyOn(portfolioManagerPanel);
                try {
                    LOMAuditPanel lomAuditPanel = new LOMAuditPanel(moAccess, portfolioManagerMo);
                    // The dialog receives the editing set, while the audit panel works on its own
                    // separately loaded set.
                    DefaultAuditDialog defaultAuditDialog = new DefaultAuditDialog(portfolioManagerMo.getKey(), lomAuditPanel, portfolioManagerPanel, moSet);
                    defaultAuditDialog.setVisible(true);
                } finally {
                    GUIUtils.busyOff(portfolioManagerPanel);
                }
            }
        }

        @Override
        public boolean hasAction(ManagedObject mo) {
            return true;
        }

        @Override
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }

        @Override
        public boolean isVisible(ManagedObject mo) {
            return true;
        }

        @Override
        public String getToolTip(ManagedObject mo) {
            return moStringifier.toString(mo, moSet);
        }

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            return IconsResource.getImageIcon("audit.blue.12");
        }

        @Override
        public MoStringifier getStringifier() {
            return moStringifier;
        }
    }

    // create PortfolioManagerMo Action
    private static class CreatePortfolioManagerMoAction extends MoAction {
        private final MoSet moSet;
        private final MoAccess moAccess;
        private Integer newId;
        private Key key;

        private CreatePortfolioManagerMoAction(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, boolean rightReadOnly) {
            // With read-only rights the action is built with Access.NONE, which the MoAction base
            // uses to gate it. specificallyEnabled adds no further condition.
            super(PortfolioManagerType.INSTANCE, selectionHandler, rightReadOnly ? Access.NONE : Access.FULL);
            this.moSet = moSet;
            this.moAccess = moAccess;
            putValue(Action.NAME, ATRResource.getString("button.New"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
        }

        @Override
        public void actionPerformed() {
            // A fresh id is requested from MoAccess for each click, so two clicks create two
            // distinct managers.
            newId = moAccess.getNextId(objectType, 1);
            // The id becomes the value of the type's single key field. This assumes
            // PortfolioManagerType has a one-field key.
            Field result = objectType.getSingleKey();
            key = KeyBuilder.init(objectType)
                    .set(result, newId)
                    .getKey();

            // The new object exists only in the shared set until commit. forceSelect moves the
            // editors onto it at once so the user can fill in its fields.
            ManagedObject newPortfolioManagerMo = moSet.create(key);
            selectionHandler.forceSelect(newPortfolioManagerMo);
        }

        @Override
        protected boolean specificallyEnabled() {
            return true;
        }
    }

    /**
     * Shows the audit history of one manager in two tabs: audit rows for the manager itself, and
     * linked audit rows for its associations.
     */
    static class LOMAuditPanel extends JPanel {
        private final MoAccess moAccess;

        private final ManagedObject portfolioManagerMo;
        private final Integer portfolioManagerId;

        private MoSet localMoSet;
        private final PortfolioManagerType.PortfolioManagerStringifier portfolioManagerStringifier = new PortfolioManagerType.PortfolioManagerStringifier();

        private LOMAuditPanel(MoAccess moAccess, ManagedObject portfolioManagerMo) {
            this.moAccess = moAccess;
            this.portfolioManagerMo = portfolioManagerMo;
            // The id is read before loadData because both audit queries filter on it.
            this.portfolioManagerId = portfolioManagerMo.get(PortfolioManagerType.ID);

            loadData();
            createLayout();
        }

        private void loadData() {
            // The audit rows go into a separate set, so browsing history never adds changes to the
            // editing set. The manager object is added too, so the stringifier below can resolve
            // it inside that set.
            localMoSet = MoSetBuilder.init(moAccess.getLocale())
                    .addAll(moAccess.runQueries(
                            moAccess.startQuery(
                                    AuditType.INSTANCE,
                                    Constraints.and(
                                            Constraints.equal(AuditType.ENTITY_TYPE_ID, 94),
                                            Constraints.equal(AuditType.ENTITY_ID, portfolioManagerId)
                                    )
                            ).selectAll(),
                            moAccess.startQuery(
                                    AuditLinkedType.INSTANCE,
                                    Constraints.and(
                                            Constraints.equal(AuditLinkedType.PARENT_ID, portfolioManagerId),
                                            Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, 94)
                                    )
                            ).selectAll()
                    ))
                    .add(portfolioManagerMo)
                    .getMoSet();
        }

        private void createLayout() {
            GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();
            builder.add(moAccess.getDescriptionHandler().getName(PortfolioManagerType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"), createAuditTablePanel());
            builder.add(ATRResource.getString("associations"),
                    IconsResource.getImageIcon("audit.blue.16"), createAssocAuditPanel());

            JTabbedPane tabbedPane = builder.getPanel();
            tabbedPane.setName("tabbedPane");

            setLayout(new BorderLayout());
            add(tabbedPane, BorderLayout.CENTER);
        }

        private AuditTablePanel createAuditTablePanel() {
            // The value 94 matches the one used in the queries. The stringifier ignores the audit
            // row it is given and always describes the same manager, so every row carries that
            // manager's label.
            AuditTablePanel auditTablePanel = AuditTablePanel
                    .initWithEntityStringifier(moAccess, localMoSet, 94, new MoStringifier() {
                        @Override
                        public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet1) {
                            return portfolioManagerStringifier.toString(portfolioManagerMo, localMoSet);
                        }
                    });
            auditTablePanel.complete();
            return auditTablePanel;
        }

        private AuditTablePanel createAssocAuditPanel() {
            // The association tab uses the value 95 with the default entity display, unlike the
            // first tab.
            return AuditTablePanel.init(moAccess, localMoSet, 95).complete();
        }
    }
}
