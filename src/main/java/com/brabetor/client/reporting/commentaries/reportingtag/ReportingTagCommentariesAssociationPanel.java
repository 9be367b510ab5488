/*
 * Swing panel for editing reporting tags and the comments associated with each tag. All data is
 * loaded once into a single in-memory MoSet. The left side lists the tags, with an audit button
 * per row and buttons to create and delete tags; the right side shows editors for the selected tag
 * and a dual table that moves comments between the available list and the associated list. Each
 * association row is keyed by tag id and comment id and carries an order value, kept by one
 * AssocOrder shared between the dual table functor and the move up and move down actions. Edits
 * stay in the MoSet until commit validates them and applies them through MoAccess.
 */
package com.brabetor.client.reporting.commentaries.reportingtag;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.CommentsPanelHandler;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentAction;
import com.brabetor.client.reporting.commentaries.utils.CommentaryIconVisitor;
import com.brabetor.client.utils.order.AssocOrder;
import com.brabetor.client.utils.order.MoveOrderUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLgStringifier;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.gips.ReportingTagAssocAuditType;
import com.brabetor.metamodel.gips.ReportingTagAssocType;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Construction order matters: data first, then the status handler over that data, then the layout,
 * then the listeners, and finally the first selection that fills the right-hand side.
 */
public class ReportingTagCommentariesAssociationPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final CommentsPanelHandler commentsPanelHandler;
    /**
     * Not final because loadData, which the constructor calls, assigns it; every table, editor and
     * functor here shares this one set.
     */
    private MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;


    private JMoEditorFactory editorFactory;
    /**
     * Container whose content is thrown away and rebuilt on every tag selection; the field lets
     * the selection listener reach it.
     */
    private JPanel reportingCharacteristicPanel;
    private final MoSetStatusHandler statusProvider;
    private JMoTable reportingTagTable;
    /**
     * Both stay null until a tag is first selected, and both are replaced each time a tag
     * selection builds a new dual table, so they always refer to the latest one.
     */
    private JMoDualTablePanel dualTablePanel;
    private DisclosureCategoryFilter categoryFilter;


    public ReportingTagCommentariesAssociationPanel(MoAccess moAccess, boolean isRightReadOnly, CommentsPanelHandler commentsPanelHandler) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.commentsPanelHandler = commentsPanelHandler;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        // loadData must run before the status handler below, because that handler is built over
        // moSet.
        loadData();
        // Only ReportingTagType objects are checked, so commit validation reports problems on tags
        // and not on association rows or comments.
        statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{ReportingTagType.INSTANCE}, false, descriptionHandler);

        createLayout();
        // Listeners are registered after createLayout so that reportingCharacteristicPanel already
        // exists when a selection arrives.
        registerListener();
        // Runs last so that the forced selection reaches the tag listener and builds the
        // association area; with an empty tag table nothing is selected and the right side stays
        // empty.
        selectFirstLine();
    }

    private void registerListener() {
        selectionHandler.addListener(ReportingTagType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject reportingTagMo) {
                // Old content is always removed, so a null selection, for example after a delete,
                // leaves the area blank instead of showing a stale tag.
                reportingCharacteristicPanel.removeAll();
                if (reportingTagMo != null) {
                    // A fresh filter panel and dual table are built for the newly selected tag,
                    // replacing dualTablePanel and categoryFilter.
                    reportingCharacteristicPanel.add(createReportingCharacteristicsPanel(), BorderLayout.CENTER);

                }
                // Needed after swapping children so the container lays out and redraws its new
                // content.
                reportingCharacteristicPanel.updateUI();

            }
        });
        selectionHandler.addListener(CommentCategoryType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject categoryMo) {
                // Skips category selections that arrive while no dual table has been built yet.
                if (categoryFilter == null || dualTablePanel == null) {
                    return;
                }
                categoryFilter.setCategory(categoryMo);
                // The filter only changes its stored id, so the source table must be refreshed for
                // the change to show.
                dualTablePanel.getSourceTable().refresh();
            }
        });
    }

    @Override
    protected void loadData() {
        // The builder is seeded with the comment category type typology rows, and then all queries
        // run as one batch.
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());
        // Comments and their language rows share getCommentConstraint, and language rows are
        // joined on equal IDs, so every loaded translation belongs to a loaded comment. Tags and
        // association rows are loaded with no restriction.
        builder.addAll(TCommentCategoryTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(CommentCategoryType.INSTANCE, commentsPanelHandler.getCommentCategoryConstraint()).selectAll(),
                        moAccess.startQuery(CommentCategoryLgType.INSTANCE, Constraints.and(Constraints.equal(CommentCategoryLgType.ID, CommentCategoryType.ID), commentsPanelHandler.getCommentCategoryConstraint())).selectAll(),
                        moAccess.startQuery(CommentType.INSTANCE, getCommentConstraint()).selectAll(),
                        moAccess.startQuery(CommentLgType.INSTANCE, Constraints.and(Constraints.equal(CommentLgType.ID, CommentType.ID), getCommentConstraint())).selectAll(),
                        moAccess.startQuery(ReportingTagAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(ReportingTagType.INSTANCE).selectAll()
                })
                );
        moSet = builder.getMoSet();
    }

    protected void createLayout() {
        // The factory must exist before the two panels are built, because both take editors and
        // buttons from it.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        // The right side is built first, which creates reportingCharacteristicPanel. The divider
        // starts 250 pixels from the left, and a resize weight of 0.4 gives the left side 40
        // percent of any extra width.
        JSplitPane split = GUISplitPanelBuilder.initHorizontal()
                .setRight(createAssociationPanel())
                .setLeft(createReportingTagListPanel())
                .setDividerLocation(250)
                .setResizeWeight(0.4)
                .getSplitPane();
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    /**
     * Links each comment to its category, keeps only comments whose ID is strictly greater than
     * ALL_COMMENT_ID, and applies the handler's category constraint on top.
     */
    private Constraint getCommentConstraint() {
        return Constraints.and(new Constraint[]{
                Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                Constraints.greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
                commentsPanelHandler.getCommentCategoryConstraint()
        });
    }


    private JComponent createAssociationPanel() {
        reportingCharacteristicPanel = new JPanel(new BorderLayout());
        JPanel assocPanel = new JPanel(new BorderLayout());
        // The tag editors at the top are built once here; only the centre area is rebuilt per
        // selection.
        assocPanel.add(createReportingTagCharacPanel(), BorderLayout.NORTH);
        assocPanel.add(reportingCharacteristicPanel, BorderLayout.CENTER);
        return assocPanel;
    }

    private JPanel createReportingTagListPanel() {
        // Column 0 is the audit button column, which is why it is narrowed below and why
        // selectFirstLine reads the row's object from column 0.
        reportingTagTable = JMoTableBuilder.init(ReportingTagType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), createAuditActionConverter()).sortOnNextColumn()
                .addColumn(ReportingTagType.NAME)
                .addColumn(ReportingTagType.EXT_CODE)
                .getTable();
        reportingTagTable.setName("reportingTagTable");
        TableUtils.resizeIconColumn(reportingTagTable, 0);

        JPanel reportingTagPanel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();

        Component btn = toolBar.add(createNewReportingTagButton());
        toolBar.add(createDeleteReportingTagButton());

        // Only the new button is disabled here; the delete button comes from editorFactory, which
        // was given the read-only flag.
        btn.setEnabled(!isRightReadOnly);

        reportingTagPanel.add(toolBar, BorderLayout.NORTH);
        reportingTagPanel.add(new JScrollPane(reportingTagTable), BorderLayout.CENTER);
        reportingTagPanel.setName("reportingTagPanel");
        return reportingTagPanel;
    }


    /**
     * The audit converter shows the same icon on every row and is enabled for every row; clicking
     * opens an audit dialog for that row's tag.
     */
    private ActionConverter createAuditActionConverter() {
        return new ActionConverter() {
            public void process(ManagedObject tagMo) {
                if (tagMo != null) {
                    // The busy state is turned off in the finally block, so it is cleared even if
                    // building the audit panel or dialog throws.
                    GUIUtils.busyOn(ReportingTagCommentariesAssociationPanel.this);
                    try {
                        ReportingTagAuditPanel reportingTagAuditPanel = new ReportingTagAuditPanel(moSet, moAccess, selectionHandler, tagMo.getKey());
                        new DefaultAuditDialog(tagMo.getKey(), reportingTagAuditPanel, ReportingTagCommentariesAssociationPanel.this, moSet).setVisible(true);
                    } finally {
                        GUIUtils.busyOff(ReportingTagCommentariesAssociationPanel.this);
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
                return IconsResource.getImageIcon("audit.blue.12");
            }

            public MoStringifier getStringifier() {
                return new MoStringifier() {
                    @Override
                    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                        // Every row gets the same constant text for this column, whichever tag it
                        // shows.
                        return "TRUE";
                    }
                };
            }
        };
    }


    /**
     * Takes whatever object sits in view row 0, column 0, and selects it through the shared
     * handler. Called at construction and again after a delete leaves no tag selected.
     */
    private void selectFirstLine() {
        if (reportingTagTable.getRowCount() > 0) {
            ManagedObject firstMo = (ManagedObject) reportingTagTable.getModel().getValueAt(0, 0);
            selectionHandler.forceSelect(firstMo);
        }
    }

    private JPanel createCategoryFilterPanel() {
        // The combo shares selectionHandler, so picking a category produces a CommentCategoryType
        // selection that the listener in registerListener turns into a filter change.
        JMoCategoryComboBox categoryCombo = JMoCategoryComboBoxBuilder.init(
                CommentCategoryType.COMMENT_CATEGORY_TYPE_ID,
                moSet,
                selectionHandler,
                descriptionHandler,
                false,
                true
        ).get();
        categoryCombo.resize();

        return GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(CommentCategoryType.INSTANCE), categoryCombo)
                .getFilledPanel();
    }

    /**
     * Called only from the tag listener when the selection is non-null, so selectedTagMo is
     * expected to be present here.
     */
    private JPanel createReportingCharacteristicsPanel() {
        ManagedObject selectedTagMo = selectionHandler.getLastSelectedMo(ReportingTagType.INSTANCE);
        Integer reportingTagId = selectedTagMo.get(ReportingTagType.ID);

        JPanel disclosureAssocPanel = new JPanel(new BorderLayout());
        disclosureAssocPanel.add(createCategoryFilterPanel(), BorderLayout.NORTH);
        // The filter panel is created before the dual table, so a category event fired while the
        // combo is being built finds no dual table yet and is ignored by the listener guard.
        disclosureAssocPanel.add(createDualTablePanel(reportingTagId), BorderLayout.CENTER);

        disclosureAssocPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("associations")));

        return disclosureAssocPanel;
    }

    private JPanel createReportingTagCharacPanel() {
        // The editors come from the shared factory, which was built with selectionHandler and the
        // MoSet.
        JComponent nameTxt = editorFactory.getEditor(ReportingTagType.NAME);
        JComponent codeTxt = editorFactory.getEditor(ReportingTagType.EXT_CODE);

        JPanel tagCharacPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(ReportingTagType.NAME), nameTxt)
                .add(descriptionHandler.getName(ReportingTagType.EXT_CODE), codeTxt)
                .newRow()
                .getFilledPanel();
        tagCharacPanel.setName("characteristicsPanel");
        tagCharacPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createTitledBorder(descriptionHandler.getName(ReportingTagType.INSTANCE) + " - " + ATRResource.getString("characteristics.label"))));

        // Fixes the name editor at 250 by 20 pixels.
        JComponentUtils.resizeComponent(nameTxt, new Dimension(250, 20));
        return tagCharacPanel;
    }

    private JButton createDeleteReportingTagButton() {
        // Delete runs through a chain: the link check first, then the user's confirmation, and
        // finally AssocDeleteMoFunctor, which removes the tag's association rows before the tag
        // itself.
        ConfirmationDeletion functor = new ConfirmationDeletion(new AssocDeleteMoFunctor(), this, descriptionHandler);
        CheckAndDeleteMoFunctor constraintFunctor = new CheckAndDeleteMoFunctor(moAccess, functor, this, BrabetorTypesRepository.get());
        // Links from association rows and audit rows are left out of the check, so a tag
        // referenced only by them can still be removed; its association rows are then deleted by
        // AssocDeleteMoFunctor.
        constraintFunctor.ignoreLink(ReportingTagAssocType.REPORTING_TAG_ID);
        constraintFunctor.ignoreLink(ReportingTagAssocAuditType.REPORTING_TAG_ID);

        return editorFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(ReportingTagType.INSTANCE)
                        .withSelectionHandler(selectionHandler)
                        .withActionFunctor(constraintFunctor)
                        .withIcon(IconsResource.getImageIcon("button-delete"))
                        .withTooltip(ATRResource.getString("button.Remove"))
                        .withName("deleteReportingTagButton")
        );
    }

    private JButton createNewReportingTagButton() {
        CreateNewReportingTagAction createNewReportingTagAction = new CreateNewReportingTagAction(
                this,
                moSet,
                moAccess,
                selectionHandler
        );
        // The label is empty, so the button shows only its icon; the tooltip carries the text.
        JButton newReportingTagButton = editorFactory.getJButton(
                JButtonBuilder.init()
                        .withLabel("")
                        .withIcon(IconsResource.getImageIcon("button-new"))
                        .withTooltip(ATRResource.getString("button.New") + "...")
                        .withActionListener(createNewReportingTagAction)
        );
        newReportingTagButton.setName("newReportingTagButton");
        return newReportingTagButton;
    }



    private JMoDualTablePanel createDualTablePanel(Integer reportingTagId) {
        // The order counter starts from the tag's current highest order, so new associations are
        // appended after existing ones. The same counter instance goes to the functor and to both
        // move actions so they stay consistent.
        AssocOrder assocOrder = initAssocOrder(reportingTagId);
        // The filter is created with no category, so a new dual table shows comments of every
        // category until a category is chosen.
        DisclosureCategoryFilter disclosureCategoryFilter = new DisclosureCategoryFilter();
        JMoDualTablePanelBuilder dualTablePanelBuilder = JMoDualTablePanelBuilder
                .init(CommentType.INSTANCE, selectionHandler, descriptionHandler, moSet, isRightReadOnly)
                .setSingleFunctor(new DisclosureDualTableFunctor(reportingTagId, disclosureCategoryFilter, assocOrder))
                .setSourcePopupMenu(new DualJMoPopupMenu(moAccess, selectionHandler))
                .setDestinationPopupMenu(new DualJMoPopupMenu(moAccess, selectionHandler));
        addSourceTableToolBar(dualTablePanelBuilder);
        addDestinationToolBar(dualTablePanelBuilder, assocOrder, reportingTagId);

        dualTablePanel = dualTablePanelBuilder.get();
        // The category listener registered once in registerListener links the combo to this
        // source filter. Setting the category and then refreshing is what hides or shows comments;
        // the filter alone does not redraw the table.
        categoryFilter = disclosureCategoryFilter;

        TableUtils.resizeIconColumn(dualTablePanel.getSourceTable(), 0);
        TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 0);

        return dualTablePanel;
    }

    private AssocOrder initAssocOrder(Integer reportingTagId) {
        // Sorted with the descending flag so element 0 holds the highest order. Example: orders 1,
        // 2 and 5 sort to 5, 2, 1, so the counter starts at 5 and the next increment continues
        // above it. A tag with no associations starts at 0.
        List<ManagedObject> assocMos = moSet.getAll(ReportingTagAssocType.INSTANCE, new MoFieldFilter(ReportingTagAssocType.REPORTING_TAG_ID, reportingTagId));
        if (assocMos.isEmpty()) {
            return new AssocOrder(0, ReportingTagAssocType.ASSOC_ORDER);
        }
        Collections.sort(assocMos, new MoFieldComparator(ReportingTagAssocType.ASSOC_ORDER, false));
        ManagedObject assocMo = assocMos.get(0);
        int lastOrderFound = assocMo.get(ReportingTagAssocType.ASSOC_ORDER);
        return new AssocOrder(lastOrderFound, ReportingTagAssocType.ASSOC_ORDER);
    }

    private void addSourceTableToolBar(
            JMoDualTablePanelBuilder dualTablePanelBuilder) {
        // The source and destination toolbars each get their own OpenCommentAction, so each one
        // tracks the comment selected in its own table.
        final OpenCommentAction sourceAction = new OpenCommentAction(
                selectionHandler,
                moAccess,
                CommentType.ID,
                CommentType.CATEGORY_ID,
                getOpenType(),
                moSet
        );

        JMoDualTablePanel.DefaultDualJMoActionInToolbar sourceOpenDisclosureAction = new JMoDualTablePanel.DefaultDualJMoActionInToolbar(sourceAction) {
            @Override
            public void processBeforeAction(ManagedObject disclosureMo) {
                // With no row selected the id is left untouched before the action runs.
                if (disclosureMo == null) {
                    return;
                }
                sourceAction.setSelectedDisclosureId(disclosureMo.get(CommentType.ID));
            }
        };
        dualTablePanelBuilder.addActionInSourceToolbar(sourceOpenDisclosureAction);
    }

    private void addDestinationToolBar(JMoDualTablePanelBuilder dualTablePanelBuilder, AssocOrder assocOrder, Integer reportingTagId) {
        final OpenCommentAction destinationAction = new OpenCommentAction(
                selectionHandler,
                moAccess,
                CommentType.ID,
                CommentType.CATEGORY_ID,
                getOpenType(),
                moSet);

        JMoDualTablePanel.DefaultDualJMoActionInToolbar destinationOpenDisclosureAction = new JMoDualTablePanel.DefaultDualJMoActionInToolbar(destinationAction) {
            @Override
            public void processBeforeAction(ManagedObject disclosureMo) {
                if (disclosureMo == null) {
                    return;
                }
                destinationAction.setSelectedDisclosureId(disclosureMo.get(CommentType.ID));
            }
        };
        dualTablePanelBuilder.addActionInDestinationToolbar(destinationOpenDisclosureAction);
        // Move up shifts selected associations by -1 and move down by +1; both act only on the
        // destination table.
        MoveAction moveUpAction = initMoveUp(assocOrder, reportingTagId);
        dualTablePanelBuilder.addSimpleActionInDestinationToolbar(moveUpAction);
        MoveAction moveDownAction = initMoveDown(assocOrder, reportingTagId);
        dualTablePanelBuilder.addSimpleActionInDestinationToolbar(moveDownAction);
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // The status is recomputed before every commit. If it reports any message, the report
        // dialog is shown and nothing is applied, so the method returns false.
        statusProvider.refresh();
        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog.init(
                    moSet,
                    statusProvider.getReportMessages(),
                    descriptionHandler,
                    this
            ).get().showDialog();
            return false;
        }
        // The result of applyChanges is returned as is; after a save, the tag table is repainted
        // so it shows the saved values.
        return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
            public void onCancelWithoutSaving() {
                //do nothing
            }

            @Override
            public void onSave() {
                reportingTagTable.repaint();
            }
        });
    }

    /**
     * Every OpenCommentAction in this panel opens comments with this one handler-supplied
     * commentary type.
     */
    private CommentaryType getOpenType() {
        return commentsPanelHandler.getCommentaryType();
    }

    /**
     * Connects the dual table to association rows: isAssociated decides on which side a comment
     * appears, and addMo and removeMo create or delete the row for the current tag and comment.
     */
    private class DisclosureDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {

        private final Integer reportingTagId;
        private final DisclosureCategoryFilter disclosureCategoryFilter;
        private final AssocOrder assocOrder;

        private DisclosureDualTableFunctor(Integer reportingTagId, DisclosureCategoryFilter disclosureCategoryFilter, AssocOrder assocOrder) {
            this.reportingTagId = reportingTagId;
            this.disclosureCategoryFilter = disclosureCategoryFilter;
            this.assocOrder = assocOrder;
        }

        public ObjectType getLeadingObjectType() {
            return CommentType.INSTANCE;
        }

        /**
         * The ext code column is the sort column. Its comparable provider sorts the left table by
         * code and the right table by association order, so the associated list appears in its
         * saved order. The category column is shown only on the left.
         */
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            builder.addIconColumn("", new CommentIconConverter());
            builder.sortOnNextColumn()
                    .addColumn(CommentType.EXT_CODE, new AssocMoComparableProvider(reportingTagId, isLeftTable));
            if (isLeftTable) {
                builder.addColumn(CommentType.CATEGORY_ID);
            }
            // Short and full definitions are looked up from the comment's language rows by ext
            // code, ID and language code.
            builder.addColumn(descriptionHandler.getName(CommentLgType.SHORT_DEFINITION), new MoLgStringifier(CommentType.EXT_CODE, CommentLgType.INSTANCE, CommentLgType.ID, CommentLgType.LANGUAGE_ISO_CODE, CommentLgType.SHORT_DEFINITION))
                    .addColumn(descriptionHandler.getName(CommentLgType.FULL_DEFINITION), new MoLgStringifier(CommentType.EXT_CODE, CommentLgType.INSTANCE, CommentLgType.ID, CommentLgType.LANGUAGE_ISO_CODE, CommentLgType.FULL_DEFINITION));
        }

        public boolean isAssociated(ManagedObject disclosureMo) {
            // Association is decided purely by the presence of a row with the composite key in the
            // set.
            Key key = createAssocKey(disclosureMo);
            ManagedObject reportingTagAssocMo = moSet.findMo(key);
            return reportingTagAssocMo != null;
        }


        public void addMo(ManagedObject disclosureMo) {
            Key assocKey = createAssocKey(disclosureMo);
            moSet.create(assocKey);
            // The new row gets the next value from the shared counter. Example: with a highest
            // existing order of 5, the new comment is placed after it.
            moSet.update(assocKey, ReportingTagAssocType.ASSOC_ORDER, assocOrder.increment());
        }

        public void removeMo(ManagedObject disclosureMo) {
            // After the row is deleted, the tag's remaining rows are sorted by order, using the
            // opposite direction flag from initAssocOrder, and passed to the shared counter to
            // recompute their order values, so the sequence reflects the removal.
            moSet.delete(createAssocKey(disclosureMo));
            List<ManagedObject> assocMos = moSet.getAll(ReportingTagAssocType.INSTANCE, new MoFieldFilter(ReportingTagAssocType.REPORTING_TAG_ID, reportingTagId));
            Collections.sort(assocMos, new MoFieldComparator(ReportingTagAssocType.ASSOC_ORDER, true));
            assocOrder.computeOrders(assocMos, moSet);

        }

        public MoFilter getSourceAdditionalFilter() {
            // Applied to the source side only, so the category filter never hides associated
            // comments.
            return disclosureCategoryFilter;
        }

        /**
         * The key combines tag id and comment id, so there is at most one association row for each
         * pair.
         */
        private Key createAssocKey(ManagedObject disclosureMo) {
            Integer disclosureId = disclosureMo.get(CommentType.ID);
            return KeyBuilder.init(ReportingTagAssocType.INSTANCE)
                    .set(ReportingTagAssocType.REPORTING_TAG_ID, reportingTagId)
                    .set(ReportingTagAssocType.DISCLOSURE_ID, disclosureId)
                    .getKey();
        }
    }

    /**
     * Supplies the sort value for the ext code column: the code itself on the left, and the
     * association order on the right.
     */
    private static class AssocMoComparableProvider implements MoComparableProvider {

        private final Integer reportinTagId;
        private final boolean isLeftTable;

        private AssocMoComparableProvider(Integer reportinTagId, boolean isLeftTable) {
            this.reportinTagId = reportinTagId;
            this.isLeftTable = isLeftTable;
        }

        @Override
        public Comparable get(ManagedObject disclosureMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
            if (isLeftTable) {
                return (Comparable) disclosureMo.get(CommentType.EXT_CODE);
            }
            Key assocKey = KeyBuilder.init(ReportingTagAssocType.INSTANCE)
                    .set(ReportingTagAssocType.REPORTING_TAG_ID, reportinTagId)
                    .set(ReportingTagAssocType.DISCLOSURE_ID, disclosureMo.get(CommentType.ID))
                    .getKey();
            ManagedObject assocMo = moSet.findMo(assocKey);
            // A comment with no association row for this tag sorts as 0.
            if (assocMo == null) {
                return 0;
            }
            return assocMo.get(ReportingTagAssocType.ASSOC_ORDER);
        }
    }

    /**
     * Deletes the tag's association rows first, then the tag itself through the parent functor.
     */
    private class AssocDeleteMoFunctor extends DeleteMoFunctor {
        private AssocDeleteMoFunctor() {
            super(moSet);
        }

        @Override
        public void accept(ManagedObject repTagMo) {
            if (repTagMo == null) {
                return;
            }
            Integer repTagId = repTagMo.get(ReportingTagType.ID);
            List<ManagedObject> assocMosToDelete = moSet.getAll(ReportingTagAssocType.INSTANCE, new MoFieldFilter(ReportingTagAssocType.REPORTING_TAG_ID, repTagId));
            for (ManagedObject assocMo : assocMosToDelete) {
                moSet.delete(assocMo.getKey());
            }
            super.accept(repTagMo);
            // When the delete leaves no tag selected, the first remaining row is selected so the
            // right side is rebuilt; if no tags remain, nothing happens.
            if (selectionHandler.getLastSelectedMo(ReportingTagType.INSTANCE) == null) {
                selectFirstLine();
            }
        }
    }

    /**
     * Context menu for both dual tables, with a single open-comment item that follows the clicked
     * row.
     */
    private class DualJMoPopupMenu extends com.brabetor.gui.mo.table.dualtable.DualJMoPopupMenu {
        private final OpenCommentAction openCommentAction;

        DualJMoPopupMenu(MoAccess moAccess, MoSelectionHandler selectionHandler) {
            openCommentAction = new OpenCommentAction(
                    selectionHandler,
                    moAccess,
                    CommentType.ID,
                    CommentType.CATEGORY_ID,
                    getOpenType(),
                    moSet);

            add(openCommentAction);
        }

        @Override
        public void setSelectedMo(ManagedObject mo) {
            // The item is enabled only when a row is selected and the action reports itself
            // accessible.
            openCommentAction.setEnabled(mo != null && openCommentAction.isAccessible());
            if (mo == null) {
                return;
            }
            openCommentAction.setSelectedDisclosureId(mo.get(CommentType.ID));

        }
    }


    /**
     * Keeps comments whose category ID matches the chosen category; while no category is chosen
     * (null), every comment passes.
     */
    private static class DisclosureCategoryFilter implements MoFilter {
        private Integer categoryId = null;

        @Override
        public boolean accept(ManagedObject disclosureMo) {
            return categoryId == null || Utils.equals(categoryId, disclosureMo.get(CommentType.CATEGORY_ID));
        }

        void setCategory(ManagedObject categoryMo) {
            // A null category clears the filter, so choosing nothing in the combo shows every
            // category again.
            if (categoryMo == null) {
                categoryId = null;
            } else {
                categoryId = categoryMo.get(CommentCategoryType.ID);
            }
        }
    }

    private MoveAction initMoveUp(AssocOrder assocOrder, Integer reportingTagId) {
        // An offset of -1 moves the selected rows toward the start of the order. The action is
        // disabled when read-only, and getAccess reports NONE in the same case.
        MoveAction action = new MoveAction(reportingTagId, -1, assocOrder, isRightReadOnly);
        action.putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("up.icon"));
        action.putValue(AbstractAction.NAME, ATRResource.getString("tableModels.moveUpButton"));
        action.putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
        action.putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
        action.setEnabled(!isRightReadOnly);
        return action;
    }

    private MoveAction initMoveDown(AssocOrder assocOrder, Integer reportingTagId) {
        // An offset of +1 moves the selected rows toward the end of the order; the read-only
        // handling matches move up.
        MoveAction action = new MoveAction(reportingTagId, 1, assocOrder, isRightReadOnly);
        action.putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("down.icon"));
        action.putValue(AbstractAction.NAME, ATRResource.getString("tableModels.moveDownButton"));
        action.putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
        action.putValue(AbstractAction.LONG_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
        action.setEnabled(!isRightReadOnly);
        return action;
    }

    /**
     * Reorders the association rows of one tag, using the order counter shared with that tag's
     * dual table.
     */
    class MoveAction extends CustomAbstractAction {
        private final Integer reportingTagId;
        private final int offset;
        private final AssocOrder assocOrder;
        private final boolean rightReadOnly;

        private MoveAction(Integer reportingTagId, int offset, AssocOrder assocOrder, boolean rightReadOnly) {
            this.reportingTagId = reportingTagId;
            this.offset = offset;
            this.assocOrder = assocOrder;
            this.rightReadOnly = rightReadOnly;
        }

        public Access getAccess() {
            return rightReadOnly ? Access.NONE : Access.FULL;
        }

        @Override
        public void actionPerformed() {
            moveMos();
            if (dualTablePanel != null) {
                // Refreshing is needed because the destination table sorts on the association
                // order that moveMos just changed.
                dualTablePanel.getDestinationTable().refresh();
            }
        }

        private void moveMos() {
            // No dual table means no tag has been selected yet, so there is nothing to move.
            if (dualTablePanel == null) {
                return;
            }
            // All of the tag's association rows are gathered, because the move shifts the selected
            // rows relative to the others.
            MoList reportingTagAssocMos = moSet.getAll(ReportingTagAssocType.INSTANCE, new MoFieldFilter(ReportingTagAssocType.REPORTING_TAG_ID, reportingTagId));
            MoSelectionHandler destinationSelectionHandler = dualTablePanel.getDestinationSelectionHandler();
            // The selection is read from the destination table's own handler, not the shared one,
            // so only rows picked in the associated list are moved.
            MoList selectedDisclosureMos = new MoList(destinationSelectionHandler.getLastSelectedMos(CommentType.INSTANCE));
            final List<Integer> selectedDisclosureIds = MoUtils.getValues(selectedDisclosureMos, CommentType.ID);
            // Selected comments are mapped to their association rows by matching DISCLOSURE_ID.
            // With no selection the list is empty.
            MoList selectedAssocMos = MoUtils.filter(reportingTagAssocMos, new MoFilter() {
                @Override
                public boolean accept(ManagedObject assocMo) {
                    return selectedDisclosureIds.contains(assocMo.get(ReportingTagAssocType.DISCLOSURE_ID));
                }
            });
            MoveOrderUtils.move(reportingTagAssocMos, selectedAssocMos, ReportingTagAssocType.ASSOC_ORDER, offset, new MoveOrderUtils.RecomputeOrderFunctor() {
                @Override
                public void computeOrders(MoList moList) {
                    // After the move, order values are recomputed through the shared counter so
                    // later additions continue from a consistent state.
                    assocOrder.computeOrders(moList, moSet);
                }
            });
        }
    }

    private class CommentIconConverter implements IconConverter {

        @Override
        public ImageIcon toIcon(ManagedObject commentMo) {
            if (commentMo != null) {
                // The icon is chosen from the comment's category: its category type id is passed
                // to the visitor, which picks the icon. A missing comment or a category not found
                // in the set gives no icon.
                ManagedObject categoryMo = MoLinkUtils.findTargetMo(commentMo, CommentType.CATEGORY_ID, moSet);
                if (categoryMo == null) {
                    return null;
                }
                Integer typeId = categoryMo.get(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID);
                CommentaryIconVisitor typeIconVisitor = new CommentaryIconVisitor();
                TCommentCategoryTypeType.visit(typeId, typeIconVisitor);
                return typeIconVisitor.getCategoryTypeIcon();
            }
            return null;
        }


        public MoStringifier getStringifier() {
            // The icon column's text value is the comment's category description, which is what
            // the column uses when it needs text.
            return descriptionHandler.getStringifier(CommentType.CATEGORY_ID);
        }
    }
}
