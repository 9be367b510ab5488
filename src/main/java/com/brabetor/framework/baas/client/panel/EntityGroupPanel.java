/*
 * Builds a Swing panel for editing entity groups: a table of groups on the left, and on the right
 * the selected group's name, code, read-only tech entity and an access checkbox, above tabs of
 * dual tables that link the group to portfolios, benchmarks, indexes, GIPS composites, firms and
 * users. All data lives in one MoSet loaded up front, and every editor, table and functor reads
 * and edits that same set. One MoSelectionHandler is shared by all of them, so selecting a row in
 * the group table switches what the editors and association tables show. The association functors
 * turn moves between a dual table's lists into creation or deletion of association keys in the
 * set, and they limit candidates to the selected group's tech entity. commit validates the groups
 * and sends the set's changes through MoAccess, while refresh reloads only users and tech
 * entities.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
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
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.TEntityAccessType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * List of EntityGroups with associations to 
 *  - Portfolios
 *  - Benchmarks
 *  - Indexes
 *  - Composites
 *  - Firms
 *  - Users
 *  
 */
public class EntityGroupPanel extends AbstractJMoPanel implements RefreshFunctor {
    /**
     * Passed as the boolean argument of getEditor when the tech entity combo box is built.
     */
    private static final boolean NULL_NOT_ALLOWED = false;

    /**
     * Runs the queries, supplies the locale and description handler, and receives the changes in
     * commit.
     */
    private final MoAccess moAccess;

    /**
     * Read-only flag for the editor factory, the group table, the add and delete actions and the
     * entity association tables; the user association table uses its own flag.
     */
    private final boolean isRightReadOnly;

    /**
     * Supplies the display names for labels, tab captions and validation messages.
     */
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared selection state: the group table publishes the selected group, and the checkbox
     * listener and every association functor read the last selected group from it.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Its negation is the read-only flag of the user association table, so user links can be
     * edited only when the entity set is managed manually.
     */
    private final boolean isEntitySetManuallyManaged;

    /**
     * Single working set of all loaded objects; created by loadData, partly reset by refresh,
     * rebased after a successful commit.
     */
    private MoSet moSet;
    /**
     * Editable editor factory; built in createLayout before the right-hand panel, which depends on
     * it.
     */
    private JMoEditorFactory editorFactory;
    /**
     * Kept as a field so the constructor can select its first row after the layout is built.
     */
    private JMoTable entityGroupsTable;

    /**
     * The order of steps matters: loadData must fill moSet before createLayout builds editors and
     * tables over it, and the first row can only be selected once the table exists, which fires
     * the selection that fills the right-hand side.
     */
    public EntityGroupPanel(MoAccess moAccess, UserConnectionMode userConnectionMode) {
        this.moAccess = moAccess;
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        isRightReadOnly = false;
        isEntitySetManuallyManaged = userConnectionMode.isEntitySetManuallyManaged();

        loadData();

        createLayout();

        TableUtils.selectFirstLine(entityGroupsTable);
    }

    /**
     * True as long as the working set holds changes not yet rebased, that is not yet applied by
     * commit.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    public boolean commit() {
        // Only entity groups are validated. If any message is reported, the dialog is shown,
        // nothing is applied and false is returned. Applied changes are rebased, so they are not
        // sent again.
        MoSetStatusHandler moSetStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {EntityGroupType.INSTANCE}, descriptionHandler);
        // The handler computes its messages only when refreshed, so hasMessages is checked after
        // this call.
        moSetStatusHandler.refresh();
        if (moSetStatusHandler.hasMessages()) {
            JMoStatusTableDialog dialog = JMoStatusTableDialog.init(moSet, moSetStatusHandler.getReportMessages(), descriptionHandler, this).get();
            dialog.showDialog();
            return false;
        } else {
            // Sends every pending change of the set in one call, with the default audit comment.
            boolean applied = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
            if (applied) {
                moSet.rebase();
            }
            return applied;
        }

    }

    @Override
    public void refresh() {
        // Replaces only the TechUser and TechEntity objects with fresh query results; groups,
        // associations and the linked entities stay in the set with their pending edits. The two
        // queries repeat the last two of loadData so the reloaded objects have the same shape as
        // the first load.
        moSet.reset(new ObjectType[] {
                TechUserType.INSTANCE,
                TechEntityType.INSTANCE
        }, moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(TechUserType.INSTANCE).selectAll().useAdditionalConstraints(false),
                moAccess.startQuery(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.SECURITY_FLAG, TechEntityType.GROUP_BASED_AUTHORISATION)).select(TechEntityType.NAME)
        }));
    }

    protected void loadData() {
        // Runs all nine queries in one runQueries call and builds the set from their combined
        // result. Groups and both association types are read in full, so a key missing from the
        // set means no association. Portfolios, benchmarks, indexes and firms fetch only display
        // fields plus TECH_ENTITY_ID, which the source filters compare with the group's tech
        // entity. Composites have no query of their own: they are portfolios, split off by the
        // functors. Tech entities are limited to those whose SECURITY_FLAG equals
        // GROUP_BASED_AUTHORISATION.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.runQueries(new MoQuery[] {
                        moAccess.startQuery(EntityGroupType.INSTANCE).selectAll(),
                        moAccess.startQuery(EntityGroupAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(EntityUserGroupAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE).select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.TECH_ENTITY_ID).useAdditionalConstraints(false),
                        moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE).select(BenchmarkType.TECH_ENTITY_ID).useAdditionalConstraints(false),
                        moAccess.startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE).select(CompositeIndexType.TECH_ENTITY_ID).useAdditionalConstraints(false),
                        moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME).select(GipsFirmType.CODE).select(GipsFirmType.TECH_ENTITY_ID).useAdditionalConstraints(false),
                        moAccess.startQuery(TechUserType.INSTANCE).selectAll().useAdditionalConstraints(false),
                        moAccess.startQuery(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.SECURITY_FLAG, TechEntityType.GROUP_BASED_AUTHORISATION)).select(TechEntityType.NAME)
                })).getMoSet();
    }

    /**
     * The editor factory is created first because the right-hand panel asks it for editors. The
     * left argument is evaluated before the right one, so entityGroupsTable is assigned before the
     * association panels are built. The divider starts 180 pixels from the left.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        add(GUISplitPanelBuilder
                .initHorizontal()
                .setLeft(createEntityGroupsPanel())
                .setRight(createEntityGroupCharacAssocPanel())
                .setDividerLocation(180)
                .getSplitPane(), BorderLayout.CENTER);
    }

    /**
     * Both factories share moSet and selectionHandler, so the editable fields and the read-only
     * tech entity combo follow the same selected group.
     */
    private JPanel createEntityGroupCharacAssocPanel() {
        // the tech entity is shown read-only
        JMoEditorFactory readOnlyEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, true);

        JComponent extNameEditor = editorFactory.getEditor(EntityGroupType.EXT_NAME);
        JComponent extCodeEditor = editorFactory.getEditor(EntityGroupType.EXT_CODE);
        JComponent techEntityComboBox = readOnlyEditorFactory.getEditor(EntityGroupType.TECH_ENTITY_ID, NULL_NOT_ALLOWED);

        // Three labelled rows for name, code and tech entity, then the access checkbox on its own
        // row with a larger bottom inset.
        JPanel entityGroupCharacteristicsPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(EntityGroupType.EXT_NAME), extNameEditor).newRow()
                .add(descriptionHandler.getName(EntityGroupType.EXT_CODE), extCodeEditor).newRow()
                .add(readOnlyEditorFactory.getLabel(EntityGroupType.TECH_ENTITY_ID)).add(techEntityComboBox).newRow()
                .add(createEntityAccessCheckBox(moSet, editorFactory, selectionHandler, descriptionHandler), new Insets(5, 5, 10, 5))
                .getFilledPanel();

        TitledBorder border = BorderFactory.createTitledBorder(ATRResource.getString("entity.group.characteristics"));
        entityGroupCharacteristicsPanel.setBorder(border);

        JPanel entityGroupCharacAssocPanel = new JPanel(new BorderLayout());
        entityGroupCharacAssocPanel.add(entityGroupCharacteristicsPanel, BorderLayout.NORTH);
        entityGroupCharacAssocPanel.add(createEntityGroupAssocTablesPanel(), BorderLayout.CENTER);

        // Sizes are set after the panels are assembled, giving both text editors a fixed 250 by 20
        // size; the cast relies on the tech entity editor being a combo box.
        JComponentUtils.resizeComponent(extNameEditor, new Dimension(250, 20));
        JComponentUtils.resizeComponent(extCodeEditor, new Dimension(250, 20));
        JComboUtils.resize((JComboBox<?>) techEntityComboBox);
        return entityGroupCharacAssocPanel;
    }

    /**
     * Binds a checkbox to ENTITY_ACCESS_ID of the selected group in both directions. It is static
     * and takes the set, factory and handlers as arguments instead of reading fields.
     */
    static JCheckBox createEntityAccessCheckBox(final MoSet moSet, JMoEditorFactory editorFactory, final MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
        final JCheckBox entityAccessCheckBox = editorFactory.getJCheckBox(descriptionHandler.getName(TEntityAccessType.INSTANCE));
        entityAccessCheckBox.setName("entityAccessCheckBox");
        selectionHandler.addListener(EntityGroupType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject entityGroupMo) {
                // With no group selected the box is cleared. An access id matching neither known
                // value leaves the box as it was.
                if (entityGroupMo == null) {
                    entityAccessCheckBox.setSelected(false);
                } else {
                    Integer entityAccess = entityGroupMo.get(EntityGroupType.ENTITY_ACCESS_ID);
                    if (TEntityAccessType.MO_READ_ONLY.getId().equals(entityAccess)) {
                        entityAccessCheckBox.setSelected(true);
                    } else if (TEntityAccessType.MO_READ_WRITE.getId().equals(entityAccess)) {
                        entityAccessCheckBox.setSelected(false);
                    }
                }
            }
        });
        // Writes the box state back to the last selected group: ticked stores MO_READ_ONLY,
        // unticked stores MO_READ_WRITE. A ChangeListener is told of every button-model change,
        // such as press or rollover, so this can run with the value the group already holds. For a
        // group whose id is neither value, the first toggle replaces it with one of the two.
        entityAccessCheckBox.addChangeListener(e -> {
            ManagedObject entityGroupMo = selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE);
            if (entityGroupMo != null) {
                if (entityAccessCheckBox.isSelected()) {
                    moSet.update(entityGroupMo.getKey(), EntityGroupType.ENTITY_ACCESS_ID, TEntityAccessType.MO_READ_ONLY.getId());
                } else {
                    moSet.update(entityGroupMo.getKey(), EntityGroupType.ENTITY_ACCESS_ID, TEntityAccessType.MO_READ_WRITE.getId());
                }
            }
        });
        return entityAccessCheckBox;
    }

    /**
     * One tab per association kind, in this order; the captions come from resource keys and each
     * tab has its own icon.
     */
    private JTabbedPane createEntityGroupAssocTablesPanel() {
        JTabbedPane entityGroupAssocTabbedPane = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("entity.group.portfolioAssociations"), AASIcons.PORTFOLIO_ICON_16, createPortfolioAssociationsPanel())
                .add(ATRResource.getString("entity.group.benchmarkAssociations"), AASIcons.BENCHMARK_ICON, createBenchmarkAssociationsPanel())
                .add(ATRResource.getString("entity.group.indexAssociations"), AASIcons.INDEX_ICON, createIndexAssociationsPanel())
                .add(ATRResource.getString("entity.group.compositeAssociations"), AASIcons.GIPS_COMPOSITE_ICON, createCompositeAssociationsPanel())
                .add(ATRResource.getString("entity.group.firmAssociations"), AASIcons.FIRM_ICON, createFirmAssociationsPanel())
                .add(ATRResource.getString("entity.group.userAssociations"), AASIcons.GROUP_ICON_16, createUserAssociationsPanel())
                .getPanel();
        // Components get names so they can be found by getName.
        entityGroupAssocTabbedPane.setName("entityGroupAssocTabbedPane");
        return entityGroupAssocTabbedPane;
    }

    /**
     * The user source table has no filter dialog.
     */
    private JMoDualTablePanel createUserAssociationsPanel() {
        // Unlike the entity tabs, the read-only flag here is the negation of
        // isEntitySetManuallyManaged rather than isRightReadOnly.
        return JMoDualTablePanelBuilder.init(TechUserType.INSTANCE, selectionHandler, descriptionHandler, moSet, !isEntitySetManuallyManaged)
                .setSingleFunctor(new UserGroupAssocFunctor(selectionHandler, moSet))
                .get();
    }

    private JMoDualTablePanel createPortfolioAssociationsPanel() {
        // Portfolios and composites both list PortfolioType objects; their functors split them by
        // the GIPS composite test, and both turn on the icon column they add first.
        return createEntityAssociationsPanel(PortfolioType.INSTANCE, new PortfolioGroupAssocFunctor(selectionHandler, moSet), true);
    }

    private JComponent createBenchmarkAssociationsPanel() {
        return createEntityAssociationsPanel(BenchmarkType.INSTANCE, new BenchmarkGroupAssocFunctor(selectionHandler, moSet), false);
    }

    private JComponent createIndexAssociationsPanel() {
        return createEntityAssociationsPanel(CompositeIndexType.INSTANCE, new IndexGroupAssocFunctor(selectionHandler, moSet), false);
    }

    private JComponent createCompositeAssociationsPanel() {
        // Same object type as the portfolio tab, but the list is labelled with the GIPS composite
        // type's name.
        return createEntityAssociationsPanel(
                PortfolioType.INSTANCE,
                new CompositeGroupAssocFunctor(selectionHandler, moSet),
                true,
                descriptionHandler.getName(GipsCompositeType.INSTANCE));
    }

    private JComponent createFirmAssociationsPanel() {
        return createEntityAssociationsPanel(GipsFirmType.INSTANCE, new FirmGroupAssocFunctor(selectionHandler, moSet), false);
    }

    private JPanel createEntityGroupsPanel() {
        // The group table shows only EXT_NAME; it publishes its selection to selectionHandler,
        // which drives the whole right-hand side.
        entityGroupsTable = JMoTableBuilder
                .init(EntityGroupType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColumn(EntityGroupType.EXT_NAME)
                .getTable();
        entityGroupsTable.setName("entityGroupsTable");
        JPanel entityGroupsPanel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.add(createAddEntityGroupButton());
        toolBar.add(createDeleteEntityGroupJMoButton());
        entityGroupsPanel.add(toolBar, BorderLayout.NORTH);
        entityGroupsPanel.add(new JScrollPane(entityGroupsTable), BorderLayout.CENTER);
        return entityGroupsPanel;
    }

    private JMoButton createDeleteEntityGroupJMoButton() {
        JMoButton deleteGroupButton = new JMoButton(new DeleteEntityGroupMoAction(selectionHandler, moAccess, moSet, this, isRightReadOnly));
        // The button starts disabled, before any group has been selected.
        deleteGroupButton.setEnabled(false);
        deleteGroupButton.setName("deleteGroupButton");
        return deleteGroupButton;
    }

    private JButton createAddEntityGroupButton() {
        // The add and delete actions receive the same set, selection handler and this panel.
        JButton addGroupButton = new JButton(new AddEntityGroupAction(selectionHandler, moAccess, moSet, this, isRightReadOnly));
        addGroupButton.setName("addGroupButton");
        return addGroupButton;
    }

    private JMoDualTablePanel createEntityAssociationsPanel(final ObjectType entityObjectType, JMoDualTablePanel.DualTableFunctor dualTableFunctor, boolean hasIconColumn) {
        // No list label is passed, so the builder gets null.
        return createEntityAssociationsPanel(entityObjectType, dualTableFunctor, hasIconColumn, null);
    }

    private JMoDualTablePanel createEntityAssociationsPanel(
            final ObjectType entityObjectType,
            JMoDualTablePanel.DualTableFunctor dualTableFunctor,
            boolean hasIconColumn, String entityLabel) {
        // The filter dialog's parent frame is looked up only when the supplier is called, not
        // while the panel is built, when it may not yet be inside a frame.
        JMoDualTablePanelBuilder jMoDualTablePanelBuilder = JMoDualTablePanelBuilder.init(entityObjectType, selectionHandler, descriptionHandler, moSet, isRightReadOnly)
                .setSingleFunctor(dualTableFunctor)
                .setListLabel(entityLabel)
                .useFilterForSourceTable(() -> JComponentUtils.getParentFrameForComponent(this));
        if (entityLabel != null) {
            jMoDualTablePanelBuilder.setListLabel(entityLabel);
        }
        JMoDualTablePanel jMoDualTablePanel = jMoDualTablePanelBuilder.get();
        // Column 0 is the icon column that the portfolio and composite functors add first, so both
        // tables must narrow that same index.
        if (hasIconColumn) {
            TableUtils.resizeIconColumn(jMoDualTablePanel.getSourceTable(), 0);
            TableUtils.resizeIconColumn(jMoDualTablePanel.getDestinationTable(), 0);
        }
        return jMoDualTablePanel;
    }

    /**
     * Lists portfolios that are not GIPS composites, with icon, name and code, and links them by
     * PortfolioType.ID.
     */
    private static class PortfolioGroupAssocFunctor extends AbstractGroupAssocFunctor {

        private PortfolioGroupAssocFunctor(MoSelectionHandler selectionHandler, MoSet moSet) {
            super(selectionHandler, moSet);
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addIconColumn("", new AASPortfolioTypeIconConverter());
            builder.addColumn(PortfolioType.NAME);
            builder.addColumn(PortfolioType.CODE);
        }

        @Override
        protected IntegerField getEntityIdField() {
            return PortfolioType.ID;
        }

        @Override
        public boolean isDisplayed(ManagedObject mo) {
            // The composite functor applies the opposite test, so the portfolio and composite tabs
            // split portfolios between them.
            return !TPortfolioTypeType.isGipsComposite(mo);
        }

        @Override
        protected LinkField getTechEntityIdField() {
            return PortfolioType.TECH_ENTITY_ID;
        }

        /**
         * Stored as ENTITY_TYPE_ID in every key this functor builds. Portfolios and composites
         * share PortfolioType.ID, so only this value keeps their keys apart.
         */
        @Override
        protected int getEntityTypeId() {
            return 1;
        }
    }

    /**
     * Links benchmarks by BENCH_ID and shows their name and code.
     */
    private static class BenchmarkGroupAssocFunctor extends AbstractGroupAssocFunctor {

        private BenchmarkGroupAssocFunctor(MoSelectionHandler selectionHandler, MoSet moSet) {
            super(selectionHandler, moSet);
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addColumn(BenchmarkType.BENCH_NAME);
            builder.addColumn(BenchmarkType.BENCH_CODE);
        }

        @Override
        protected IntegerField getEntityIdField() {
            return BenchmarkType.BENCH_ID;
        }

        @Override
        protected LinkField getTechEntityIdField() {
            return BenchmarkType.TECH_ENTITY_ID;
        }

        @Override
        protected int getEntityTypeId() {
            // Stored as ENTITY_TYPE_ID in benchmark association keys.
            return 2;
        }
    }

    /**
     * Links composite indexes by their ID and shows index name and code.
     */
    private static class IndexGroupAssocFunctor extends AbstractGroupAssocFunctor {

        private IndexGroupAssocFunctor(MoSelectionHandler selectionHandler, MoSet moSet) {
            super(selectionHandler, moSet);
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addColumn(CompositeIndexType.INDEX_NAME);
            builder.addColumn(CompositeIndexType.INDEX_CODE);
        }

        @Override
        protected IntegerField getEntityIdField() {
            return CompositeIndexType.ID;
        }

        @Override
        protected LinkField getTechEntityIdField() {
            return CompositeIndexType.TECH_ENTITY_ID;
        }

        @Override
        protected int getEntityTypeId() {
            // Stored as ENTITY_TYPE_ID in index association keys.
            return 4;
        }
    }

    /**
     * Same columns and id field as the portfolio functor, but keeps only GIPS composites and
     * writes its own entity type id.
     */
    private static class CompositeGroupAssocFunctor extends AbstractGroupAssocFunctor {

        private CompositeGroupAssocFunctor(MoSelectionHandler selectionHandler, MoSet moSet) {
            super(selectionHandler, moSet);
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addIconColumn("", new AASPortfolioTypeIconConverter());
            builder.addColumn(PortfolioType.NAME);
            builder.addColumn(PortfolioType.CODE);
        }

        @Override
        protected IntegerField getEntityIdField() {
            return PortfolioType.ID;
        }

        @Override
        public boolean isDisplayed(ManagedObject mo) {
            return TPortfolioTypeType.isGipsComposite(mo);
        }

        @Override
        protected LinkField getTechEntityIdField() {
            return PortfolioType.TECH_ENTITY_ID;
        }

        @Override
        protected int getEntityTypeId() {
            // Stored as ENTITY_TYPE_ID; it differs from the portfolio value, so a portfolio id
            // gets separate composite and portfolio association keys.
            return 60;
        }
    }

    /**
     * Links GIPS firms by their ID and shows name and code.
     */
    private static class FirmGroupAssocFunctor extends AbstractGroupAssocFunctor {

        private FirmGroupAssocFunctor(MoSelectionHandler selectionHandler, MoSet moSet) {
            super(selectionHandler, moSet);
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addColumn(GipsFirmType.NAME);
            builder.addColumn(GipsFirmType.CODE);
        }

        @Override
        protected IntegerField getEntityIdField() {
            return GipsFirmType.ID;
        }

        @Override
        protected LinkField getTechEntityIdField() {
            return GipsFirmType.TECH_ENTITY_ID;
        }

        @Override
        protected int getEntityTypeId() {
            // Stored as ENTITY_TYPE_ID in firm association keys.
            return 58;
        }
    }

    /**
     * Links users to the selected group through EntityUserGroupAssoc keys made of group id and
     * user id only, with no entity type id.
     */
    private static class UserGroupAssocFunctor implements JMoDualTablePanel.DualTableFunctor {
        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;

        private UserGroupAssocFunctor(MoSelectionHandler selectionHandler, MoSet moSet) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
        }

        @Override
        public ObjectType getLeadingObjectType() {
            return EntityGroupType.INSTANCE;
        }

        @Override
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            // Column headers come from generic name and code resource strings instead of field
            // descriptions.
            builder.addColumn(ATRResource.getString("label.text.name"), TechUserType.NAME);
            builder.addColumn(ATRResource.getString("label.text.code"), TechUserType.CODE);
        }

        @Override
        public boolean isAssociated(ManagedObject techUserMo) {
            // The key must exist and the user must share the group's tech entity, so a stored link
            // to a user of another tech entity is not shown as associated.
            if (!groupIsSelected()) {
                return false;
            } else {
                return moSet.contains(createEntityUserGroupAssocKey(techUserMo)) && isUserInSameTechEntityAsSelectedGroup(techUserMo);
            }
        }

        @Override
        public void addMo(ManagedObject techUserMo) {
            // With no group selected, moves are ignored and the set is not changed.
            if (!groupIsSelected()) {
                return;
            }
            moSet.create(createEntityUserGroupAssocKey(techUserMo));
        }

        @Override
        public void removeMo(ManagedObject techUserMo) {
            if (!groupIsSelected()) {
                return;
            }
            moSet.delete(createEntityUserGroupAssocKey(techUserMo));
        }

        @Override
        public MoFilter getSourceAdditionalFilter() {
            // With no group selected the source list is not narrowed.
            if (!groupIsSelected()) {
                return MoFilter.NONE;
            }

            // The selected group is looked up again in moSet by its id to read its tech entity.
            ManagedObject selectedEntityGroupMo = moSet.findMo(KeyBuilder.createSingle(EntityGroupType.INSTANCE, getSelectedGroupId()));
            Integer techEntityId = selectedEntityGroupMo.get(EntityGroupType.TECH_ENTITY_ID);

            // Candidates must match all three filters: users of the group's tech entity, not
            // groups themselves, and in activated status.
            return new AndFilter(
                    new MoFilter[] {
                            new MoFieldFilter(TechUserType.TECH_USER_ENTITY_ID, techEntityId),
                            new MoFieldFilter(TechUserType.IS_GROUP, false),
                            new MoFieldFilter(TechUserType.STATUS, TechUserType.ACTIVATED_STATUS)
                    });
        }

        private Key createEntityUserGroupAssocKey(ManagedObject techUserMo) {
            // For example, group 7 and user 12 give a key with GROUP_ID 7 and USER_ID 12, so
            // adding the same pair twice targets the same key.
            return KeyBuilder.init(EntityUserGroupAssocType.INSTANCE)
                    .set(EntityUserGroupAssocType.GROUP_ID, getSelectedGroupId())
                    .set(EntityUserGroupAssocType.USER_ID, techUserMo.get(TechUserType.ID))
                    .getKey();
        }

        private boolean groupIsSelected() {
            return selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE) != null;
        }

        /**
         * Callers check groupIsSelected first, because this dereferences the last selected group
         * directly.
         */
        private Integer getSelectedGroupId() {
            return selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE).get(EntityGroupType.ID);
        }

        private boolean isUserInSameTechEntityAsSelectedGroup(ManagedObject techUserMo) {
            // Compares the group's TECH_ENTITY_ID with the user's TECH_USER_ENTITY_ID.
            ManagedObject selectedEntityGroupMo = moSet.findMo(KeyBuilder.createSingle(EntityGroupType.INSTANCE, getSelectedGroupId()));
            Integer techEntityId = selectedEntityGroupMo.get(EntityGroupType.TECH_ENTITY_ID);

            return techEntityId.equals(techUserMo.get(TechUserType.TECH_USER_ENTITY_ID));
        }
    }

    /**
     * Shared logic for the entity tabs: subclasses supply the columns, the id field, the tech
     * entity field and the entity type id, and this class turns a move between the lists into
     * creation or deletion of an EntityGroupAssoc key in the set.
     */
    private static abstract class AbstractGroupAssocFunctor implements JMoDualTablePanel.DualTableFunctor {
        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;

        private AbstractGroupAssocFunctor(MoSelectionHandler selectionHandler, MoSet moSet) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
        }

        @Override
        public ObjectType getLeadingObjectType() {
            return EntityGroupType.INSTANCE;
        }

        @Override
        public boolean isAssociated(ManagedObject entityMo) {
            // Because loadData read every group association, the key is in the set exactly when
            // the link exists in the data or was added in this session.
            if (!groupIsSelected()) {
                return false;
            } else {
                return moSet.contains(createEntityGroupAssocKey(entityMo, getEntityIdField()));
            }
        }

        @Override
        public void addMo(ManagedObject entityMo) {
            // With no group selected, moves are ignored and the set is not changed.
            if (!groupIsSelected()) {
                return;
            }
            moSet.create(createEntityGroupAssocKey(entityMo, getEntityIdField()));
        }

        /**
         * Field whose value becomes ENTITY_ID in the association key.
         */
        protected abstract IntegerField getEntityIdField();

        @Override
        public void removeMo(ManagedObject entityMo) {
            // With no group selected, moves are ignored and the set is not changed.
            if (!groupIsSelected()) {
                return;
            }
            moSet.delete(createEntityGroupAssocKey(entityMo, getEntityIdField()));
        }

        @Override
        public MoFilter getSourceAdditionalFilter() {
            // With no group selected the source list is not narrowed.
            if (!groupIsSelected()) {
                return MoFilter.NONE;
            }

            ManagedObject selectedEntityGroupMo = moSet.findMo(KeyBuilder.createSingle(EntityGroupType.INSTANCE, getSelectedGroupId()));
            Integer techEntityId = selectedEntityGroupMo.get(EntityGroupType.TECH_ENTITY_ID);

            // Only entities whose tech entity link equals the selected group's TECH_ENTITY_ID are
            // offered.
            return new MoFieldFilter(getTechEntityIdField(), techEntityId);
        }

        /**
         * Link field holding each entity's tech entity, compared by the source filter.
         */
        protected abstract LinkField getTechEntityIdField();

        private Key createEntityGroupAssocKey(ManagedObject entityMo, IntegerField entityIdField) {
            // For example, portfolio id 42 and selected group 7 give GROUP_ID 7, ENTITY_TYPE_ID 1
            // and ENTITY_ID 42; the same values always rebuild the same key for create, delete and
            // contains.
            return KeyBuilder.init(EntityGroupAssocType.INSTANCE)
                    .set(EntityGroupAssocType.GROUP_ID, getSelectedGroupId())
                    .set(EntityGroupAssocType.ENTITY_TYPE_ID, getEntityTypeId())
                    .set(EntityGroupAssocType.ENTITY_ID, entityMo.get(entityIdField))
                    .getKey();
        }

        // entity type id stored in the group association
        protected abstract int getEntityTypeId();

        private boolean groupIsSelected() {
            return selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE) != null;
        }

        /**
         * Callers check groupIsSelected first, because this dereferences the last selected group
         * directly.
         */
        private Integer getSelectedGroupId() {
            return selectionHandler.getLastSelectedMo(EntityGroupType.INSTANCE).get(EntityGroupType.ID);
        }
    }
}
