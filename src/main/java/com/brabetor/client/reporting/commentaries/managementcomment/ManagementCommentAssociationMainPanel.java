/*
 * Manages which management comments are attached to the portfolios, share classes and groups of a
 * reporting portfolio classification, and shows them in a Swing panel. The panel builds one MoSet
 * with reference data and a hidden tree root, and pressing View runs the classification operation
 * for the chosen date and rebuilds the tree. Selecting a tree node reloads the node's direct and
 * inherited associations, comments and audit rows into that MoSet, recomputes which inherited
 * comments are overridden and refreshes the table. The toolbar actions reach the panel through a
 * CommentAssociationHandler that opens a comment dialog, editing on a separate MoSet and replaying
 * accepted edits back. All edits stay pending in the shared MoSet until commit sends them through
 * MoAccess.
 */
package com.brabetor.client.reporting.commentaries.managementcomment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.classif.OpenClassificationFrameAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.client.components.classifications.PortfolioClassificationSorter;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.CommentaryPanel;
import com.brabetor.client.reporting.commentaries.EntityClassifRenderer;
import com.brabetor.client.reporting.commentaries.ShareTablePanel;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentCategoryAction;
import com.brabetor.client.reporting.commentaries.managementcomment.actions.AddAssociationAction;
import com.brabetor.client.reporting.commentaries.managementcomment.actions.AddAssociationPortfShareAction;
import com.brabetor.client.reporting.commentaries.managementcomment.actions.AuditAction;
import com.brabetor.client.reporting.commentaries.managementcomment.actions.DeleteAssociationAction;
import com.brabetor.client.reporting.commentaries.managementcomment.actions.DialogFunctor;
import com.brabetor.client.reporting.commentaries.managementcomment.actions.EditAssociationAction;
import com.brabetor.client.reporting.commentaries.utils.AssociationInformationProvider;
import com.brabetor.client.reporting.commentaries.utils.EditConditionActionConverter;
import com.brabetor.client.reporting.commentaries.utils.EntityClassificationNodeUtils;
import com.brabetor.client.reporting.commentaries.utils.GroupNameProvider;
import com.brabetor.client.reporting.commentaries.utils.OverridenCommentsHelper;
import com.brabetor.client.reporting.commentaries.utils.PortfolioLanguageCache;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.classification.PortfolioClassificationOperationContext;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLgType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.CommentPeriodVisitor;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Swing panel that keeps all of its data in the single MoSet field and drives every part from the
 * shared selection handler. It also serves as the AssociationInformationProvider given to the
 * condition button column, answering through isDirectAssociation whether a row belongs to the
 * selected node.
 */
public class ManagementCommentAssociationMainPanel extends AbstractJMoPanel implements AssociationInformationProvider {

    /**
     * Id of the single CommentNode row that loadData adds to moSet and updateFakeNodeMo rewrites
     * before each comment dialog; both use this value to build the row's key.
     */
    private static final int FAKE_COMMENT_NODE_ID = 0;
    /**
     * Source of queries, cached reference data, next-id providers, the classification operation
     * and the final save.
     */
    private final MoAccess moAccess;
    /**
     * Passed unchanged to the editor factory, the table, the tree-side actions, the toolbar
     * actions and the commentary panel.
     */
    private final boolean isRightReadOnly;
    /**
     * Selection hub shared by the tree, the table, the category combo and every action; tree
     * selection drives selectEntityNode and category selection refreshes the table.
     */
    private final MoSelectionHandler selectionHandler;
    private final  MoDescriptionHandler descriptionHandler;
    /**
     * Reporting segment whose classification view() computes; null when loadData found no
     * reporting segment, in which case view() only warns.
     */
    private final ManagedObject currentSegmentMo;
    /**
     * Built in createLayout before the hierarchy panel, which uses it for the segment name label
     * and the edit-categories button.
     */
    private JMoEditorFactory editorFactory;
    /**
     * Holds reference data, the classification tree, comments, associations, audit rows and the
     * fake node; whole types are replaced through reset rather than edited row by row.
     */
    private MoSet moSet;

    /**
     * Hidden root of the tree; view() links every parentless classification node to it.
     */
    private ManagedObject rootMo;
    private HierarchyManager hierarchyManager;
    private JMoTreePanel treePanel;
    private JMoCategoryComboBox categoryCombo;
    private GUIDateComboBox dateComboBox;
    private GUIDateComboBox beginDateComboBox;
    private GUIDateComboBox endDateComboBox;
    private JButton editCategoriesButton;
    /**
     * PortfolioClassification row behind the selected tree node, or null when nothing is selected;
     * the entity id and entity type getters, the group stack and every reload query derive from
     * it.
     */
    private ManagedObject currentPortfClassifMo;
    private JMoTable assocTable;
    private final PortfolioLanguageCache portfolioLanguageCache;
    /**
     * Supplies ids for new comments through the handler's getNextCommentId.
     */
    private final NextIdProvider commentNextIdProvider;
    /**
     * Supplies ids for new associations through the handler's getNextCommentAssocId.
     */
    private final NextIdProvider commentAssocNextIdProvider;
    /**
     * Types left out of change detection and cancel: the fake comment node is edited on every
     * dialog open and must never count as an unsaved change.
     */
    private final ObjectType[] excludedObjectType = new ObjectType[]{CommentNodeType.INSTANCE};
    private final GroupNameProvider groupNameProvider;
    private PortfolioSharesAction openSharesAction;
    /**
     * Root-to-leaf ids of the selected group and its ancestors, rebuilt on each selection and read
     * by the inherited-association query and by every override recomputation.
     */
    private List<Integer> currentGroupStack = new ArrayList<>();
    private JCheckBox overridenCheckBox;
    /**
     * Helper that decides overriding and overridden rows; it is told which association fields hold
     * the entity id, entity type, end date and comment id so it can read them from moSet.
     */
    private final OverridenCommentsHelper overridenCommentsHelper = OverridenCommentsHelper.init(CommentAssocType.ENTITY_ID, CommentAssocType.ENTITY_TYPE_ID, CommentAssocType.END_DATE, CommentAssocType.COMMENT_ID);

    /**
     * Builds the whole panel at once: data, layout, group names, default segment, id providers,
     * then listeners. Nothing is shown in the tree until the user presses View.
     */
    public ManagementCommentAssociationMainPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;

        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        // Created before loadData because loadData ends by calling load on this cache; the null
        // constraint puts no restriction on what it covers.
        portfolioLanguageCache = new PortfolioLanguageCache(moAccess, Constraint.NULL_CONSTRAINT);

        // Order matters: loadData creates moSet, createLayout needs it for the editor factory and
        // the tree, and the group name provider and segment selection read moSet afterwards.
        loadData();
        createLayout();
        // Reads group names from moSet; view() resets it after replacing the group rows so names
        // follow the new classification.
        groupNameProvider = new GroupNameProvider(moSet);
        // Picks the first reporting segment found; when none exists view() later warns instead of
        // classifying.
        currentSegmentMo = selectUniqueClassification();

        // Both providers come from NextIdUtils for their object type with the same argument, one
        // for comments and one for associations.
        commentNextIdProvider = NextIdUtils.getNextIdProvider(10, CommentType.INSTANCE, moAccess);
        commentAssocNextIdProvider = NextIdUtils.getNextIdProvider(10, CommentAssocType.INSTANCE, moAccess);

        // Listeners are registered last so that selection and change events fired while building
        // the layout do not reach half-initialised fields such as assocTable.
        registerListeners();
    }


    /**
     * Connects selection and data-change events to the table; called once, at the end of the
     * constructor.
     */
    private void registerListeners() {
        // The cast selects the single-selection listener form, so selectEntityNode receives one
        // node, or null when the tree selection is cleared.
        selectionHandler.addListener(EntityClassificationType.INSTANCE, (MoSingleSelectionListener) this::selectEntityNode);
        // Only a refresh is needed here, because the CategoryFilter in the table reads the
        // selected category each time it filters.
        selectionHandler.addListener(CommentCategoryType.INSTANCE, (MoSingleSelectionListener) commentCategoryMo -> assocTable.refresh());
		// Changing an end date moves the begin date of that association and may change which
		// comments override others, so both are recomputed before the table redraws.
		moSet.addUpdateChangeListener(CommentAssocType.INSTANCE, (assocMo, field, value) -> {
			if (CommentAssocType.END_DATE.equals(field)) {
				updateBeginDate(assocMo, (Date) value);
				// Uses the node selected in the tree and the current group stack, so the
				// recomputed flags match the rows currently displayed.
				overridenCommentsHelper.recomputeOverridingInformations(getSelectCurrentEntityTypeIdFromTree(), getSelectedCurrentEntityIdFromTree(), moSet, currentGroupStack);
				assocTable.refresh();
			}
		});
        // A new category can carry a different frequency, so every association of the comment with
        // an end date gets its begin date recomputed; associations with a null end date are left
        // untouched.
        moSet.addUpdateChangeListener(CommentType.INSTANCE, (commentMo, field, value) -> {
			if (CommentType.CATEGORY_ID.equals(field)) {
				Integer commentId = commentMo.get(CommentType.ID);
				// Only associations already loaded in moSet for the selected node and date range
				// are found and updated.
				MoList assocMos = moSet.getAll(CommentAssocType.INSTANCE, new MoFieldFilter(CommentAssocType.COMMENT_ID, commentId));
				assocMos.forEachMoRun(assocMo -> {
					Date endDate = assocMo.get(CommentAssocType.END_DATE);
					if (endDate != null) {
						updateBeginDate(assocMo, endDate);
					}
				});
				overridenCommentsHelper.recomputeOverridingInformations(getSelectCurrentEntityTypeIdFromTree(), getSelectedCurrentEntityIdFromTree(), moSet, currentGroupStack);
				assocTable.refresh();
			}
		});
    }

    /**
     * Reloads everything for one tree node; it runs on tree selection and when either date filter
     * changes, then with the last selected node, which may be null.
     */
    private void selectEntityNode(ManagedObject entityClassifNodeMo) {
        // Maps the tree node back to its classification row through the shared id, giving null
        // when no node is passed.
        currentPortfClassifMo = getPortfClassifMo(entityClassifNodeMo, moSet);
        // The group stack must be rebuilt before the reload below, because both the
        // inherited-association query and the override computation read it.
        currentGroupStack = getStackGroupIds();
        // Unsaved edits are either committed or discarded before the reset, since the reset would
        // otherwise silently drop them.
        if (isModified()) {
            // Any answer other than Yes, including closing the confirm dialog, takes the cancel
            // branch and discards the pending edits.
            int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                commit();
            } else {
                // The fake comment node type is excluded so its row survives cancelling.
                moSet.cancelAllChanges(new HashSet<>(Arrays.asList(excludedObjectType)));
            }
        }

        // Queries run before the reset, so a failing query leaves the previously loaded rows in
        // place.
        List<ManagedObject> assocMos = reloadAssociationsMos();
        // Reset replaces every listed type at once, so rows of these types from the previously
        // selected node are dropped before the new node's rows load.
        moSet.reset(new ObjectType[]{CommentAssocType.INSTANCE, CommentType.INSTANCE, CommentLgType.INSTANCE, CommentAssocAuditType.INSTANCE,
                AuditType.INSTANCE, AuditLgType.INSTANCE, AuditCommentAssocType.INSTANCE, AuditCommentType.INSTANCE,}, assocMos);
        // Override flags depend on the freshly loaded associations, so this must run after the
        // reset and before the table refreshes.
        overridenCommentsHelper.recomputeOverridingInformations(getSelectCurrentEntityTypeIdFromTree(), getSelectedCurrentEntityIdFromTree(), moSet, currentGroupStack);
        if (currentPortfClassifMo == null) {
            // Listeners on classification rows, such as the tree toolbar actions built from the
            // selection handler, follow the tree through these calls.
            selectionHandler.clearSelection(PortfolioClassificationType.INSTANCE);
        } else {
            selectionHandler.forceSelect(currentPortfClassifMo);
        }
        // Category editing is only offered once a tree node is selected; passing null (nothing
        // selected) disables both controls.
        categoryCombo.setEnabled(entityClassifNodeMo != null);
        editCategoriesButton.setEnabled(entityClassifNodeMo != null);
        // The shares action needs a portfolio id (see its functor), so it is enabled only when the
        // node is a portfolio.
        openSharesAction.setEnabled(EntityClassificationNodeUtils.isPortfolio(entityClassifNodeMo, moSet));
        // Redraw after reset and recomputation so filter, icons and status columns use the new
        // rows.
        assocTable.refresh();
    }

    /**
     * Derives BEGIN_DATE from the end date using the frequency of the comment's category; if the
     * category has no frequency the association is left unchanged.
     */
    private void updateBeginDate(ManagedObject assocMo, Date endDate) {
        ManagedObject commentMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.COMMENT_ID, moSet);
        ManagedObject categoryMo = MoLinkUtils.findTargetMo(commentMo, CommentType.CATEGORY_ID, moSet);
        ManagedObject frequencyMo = MoLinkUtils.findTargetMo(categoryMo, CommentCategoryType.FREQUENCY_ID, moSet);
        if (frequencyMo == null) {
            return; // no frequency defined for category
        }
        // The visitor is dispatched on the frequency id, so the period length comes from the
        // frequency type rather than a fixed offset.
        CommentPeriodVisitor periodVisitor = new CommentPeriodVisitor(assocMo, moSet);
        TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), periodVisitor);
        Date beginDate = periodVisitor.getBeginDate(endDate);
        // This update fires the association listener, but that listener only acts on END_DATE
        // changes, so setting BEGIN_DATE does not loop.
        moSet.update(assocMo.getKey(), CommentAssocType.BEGIN_DATE, beginDate);
    }


    /**
     * Selects the first reporting portfolio-classification segment, or returns null when there is
     * none.
     */
    private ManagedObject selectUniqueClassification() {
        MoList moList = moSet.getAll(UdSegmentType.INSTANCE);
        if (moList.isEmpty()) {
            return null;
        }
        ManagedObject segmentMo = moList.getFirstOrNull();
        // Selecting it lets components bound to the selection handler, such as the segment name
        // label in the tree toolbar, show this segment.
        selectionHandler.forceSelect(segmentMo);
        return segmentMo;
    }

    /**
     * Builds the editor factory first, since the hierarchy panel needs it, then lays out the tree
     * on the left and the comment area on the right.
     */
    protected void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        setLayout(new BorderLayout());
        // The left side is built first and creates dateComboBox, which the right side's date
        // filter panel reads to set its initial dates, so swapping these calls would break.
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createHierarchyPanel())
                .setRight(createRightPanel())
                .setDividerLocation(350).getSplitPane();
        add(splitPane, BorderLayout.CENTER);

    }

    /**
     * Category chooser on top and the association area below it.
     */
    private JPanel createRightPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createCategoryPanel(), BorderLayout.NORTH);
        panel.add(createAssociationsPanel(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Toolbar with actions and date filters on top, the association table in the middle and the
     * override check box at the bottom.
     */
    private JPanel createAssociationsPanel() {
        JPanel associationPanel = new JPanel(new BorderLayout());
        associationPanel.add(createAssociationToolbar(), BorderLayout.NORTH);
        associationPanel.add(createAssociationTablePanel(), BorderLayout.CENTER);
        associationPanel.add(createOverrideCheckBox(), BorderLayout.SOUTH);
        return associationPanel;
    }

    /**
     * Creates the handler the four association actions share, then their buttons, the audit button
     * and the date filters.
     */
    private JToolBar createAssociationToolbar() {
        // Bridges the actions and this panel: actions decide what to create, edit or delete, and
        // the handler gives them ids, the selected entity and the comment dialog.
        CommentAssociationHandler commentAssociationHandler = new CommentAssociationHandler() {
            @Override
            public boolean isEnabled(ManagedObject commentAssociationMo) {
                // Inherited group associations are shown but not editable, so actions see them as
                // disabled rows.
                return isDirectAssociation(commentAssociationMo);
            }

            @Override
            public JPanel getParent() {
                return ManagementCommentAssociationMainPanel.this;
            }

            @Override
            public void showComment(ManagedObject commentMo, Date assocEndDate, DialogFunctor dialogFunctor) {
                // Read-only display works directly on the panel's moSet; edition works on a copy
                // so that cancelling leaves moSet unchanged.
                MoSet commentaryPanelMoSet = moSet;
                if (dialogFunctor.isEditionMode()) {
                    // Edits made in the copy reach moSet only through the replay further down,
                    // after the functor accepts them.
                    commentaryPanelMoSet = duplicateMoSetForCommentaryEditionPanel();
                }
                CommentaryPanel commentaryPanel = createCommentaryPanel(commentMo, assocEndDate, commentaryPanelMoSet, dialogFunctor.isEditionMode());
                // Built for every dialog, even without the share view, and its selected shares are
                // always handed to the functor on OK.
                ShareTablePanel shareTablePanel = new ShareTablePanel(moSet, getSelectedEntityId(), moAccess);
                JOptionPane optionPane;
                // Share mode puts the share table beside the comment editor; otherwise the editor
                // is the whole dialog content.
                if (dialogFunctor.isShare()) {
                    JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                                                               .setLeft(shareTablePanel)
                                                               .setRight(commentaryPanel)
                                                               .setDividerLocation(390).getSplitPane();
                    optionPane = new JOptionPane(splitPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                } else {
                    optionPane = new JOptionPane(commentaryPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                }
                // The dialog is created with the create title, which setTitle then replaces to
                // match the mode.
                JDialog dialog = optionPane.createDialog(SwingUtilities.getRoot(ManagementCommentAssociationMainPanel.this), ATRResource.getString("create.comment"));
                setTitle(dialogFunctor.isEditionMode(), dialog);
                // Preferred size is set before pack, so pack sizes the dialog to 1000 by 690, and
                // the user may resize it.
                dialog.setPreferredSize(new Dimension(1000, 690));
                dialog.setResizable(true);
                dialog.pack();
                boolean isOk = false;
                // The dialog reopens until the functor accepts the input or the user cancels;
                // closing the window gives a null value, which is treated like cancel.
                while (!isOk) {
                    dialog.setVisible(true);
                    Object value = optionPane.getValue();
                    if (value == null || JOptionPane.OK_OPTION != (Integer) value) {
                        isOk = true;
                        // Cancel clears the commentary panel's selections before letting the
                        // functor undo its own work.
                        commentaryPanel.clearSelections();
                        dialogFunctor.cancel();
                    } else {
                        // The functor returns true to close the dialog; false shows the same
                        // dialog again with the entered values.
                        isOk = dialogFunctor.ok(commentaryPanel.getEndDate(), shareTablePanel.getSelectedShares());
                        // When no category is chosen an error list is shown; the loop keeps going
                        // only if the functor also rejected the input.
                        if (commentaryPanel.getCommentCategoryIdSelected() == null) {
                            ReportMessage reportMessage = new ReportMessage(commentMo.getKey(), CommentType.CATEGORY_ID
                                , Message.error("msg.check.must.be.selected"));
                            JMoStatusTableDialog.init(moSet, Collections.singletonList(reportMessage), descriptionHandler, dialog).get().showDialog();
                        }
                        // Edits from the copied set are copied back only when the functor accepted
                        // them, so a rejected or cancelled edit leaves moSet untouched.
                        if (isOk && dialogFunctor.isEditionMode()) {
                            impactChangesFromCommentaryPanelMoSet(commentaryPanelMoSet);
                        }
                    }
                }
                // Disposed only after the loop ends, so reopening after a rejected OK keeps the
                // same panel and its input.
                dialog.dispose();
                // Redraws so created, edited or deleted associations show at once.
                assocTable.refresh();
            }

            @Override
            public Integer getNextCommentId() {
                return commentNextIdProvider.nextId();
            }

            @Override
            public Integer getNextCommentAssocId() {
                return commentAssocNextIdProvider.nextId();
            }

            @Override
            public Integer getSelectedEntityId() {
                // Entity id and type come from the tree selection, so new associations attach to
                // the node currently selected.
                return getSelectedCurrentEntityIdFromTree();
            }

            @Override
            public Integer getSelectedEntityTypeId() {
                return getSelectCurrentEntityTypeIdFromTree();
            }
        };

        // Each add call wraps an action in a toolbar button; the buttons are named and then all
        // set disabled.
        JToolBar toolBar = new JToolBar();
        JButton createButton = toolBar.add(createAddAssociationAction(commentAssociationHandler));
        JButton createPortfShareButton = toolBar.add(createAddAssociationPortfShareAction(commentAssociationHandler));
        JButton editButton = toolBar.add(createEditAssociationAction(commentAssociationHandler));
        JButton deleteButton = toolBar.add(createDeleteAssociationAction(commentAssociationHandler));
        JButton auditButton = toolBar.add(createAuditAction());
        toolBar.add(createDateFilterPanel());
        createButton.setName("addCommentAssociationBtn");
        createPortfShareButton.setName("createPortfShareButton");
        editButton.setName("editCommentAssociationBtn");
        deleteButton.setName("deleteCommentAssociationBtn");
        auditButton.setName("auditButton");
        createButton.setEnabled(false);
        createPortfShareButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        auditButton.setEnabled(false);
        // The share button gets the share colour so it stands out from the plain add button.
        createPortfShareButton.setBackground(ColorUtils.SHARE);
        return toolBar;
    }

    /**
     * Check box controlling whether overridden inherited rows are hidden; it starts ticked, so
     * they are hidden by default.
     */
    private JCheckBox createOverrideCheckBox() {
        overridenCheckBox = new JCheckBox(ATRResource.getString("comment.show.override"));
        overridenCheckBox.setEnabled(true);
        overridenCheckBox.setSelected(true);
        overridenCheckBox.addActionListener(e -> {
            // The table filter reads the box state on every refresh, so a refresh is enough to
            // apply the change.
            assocTable.refresh();
        });
        overridenCheckBox.setName("overriden");
        return overridenCheckBox;
    }

    /**
     * Date range for the association queries; both boxes start from the classification date, which
     * must already exist.
     */
    private JPanel createDateFilterPanel() {
        endDateComboBox = new GUIDateComboBox();
        // The end filter starts on the classification date, today when the panel opens.
        endDateComboBox.setDate(dateComboBox.getDate());
        endDateComboBox.setName("endDateComboBox");
        beginDateComboBox = new GUIDateComboBox();
        // The begin filter starts one month before the classification date, e.g. 15 March gives 15
        // February.
        beginDateComboBox.setDate(DateUtils.addMonths(dateComboBox.getDate(), -1));
        beginDateComboBox.setName("beginDateComboBox");
        // Any change of the date range reloads the associations for the current tree node through
        // the same path as a new selection.
        beginDateComboBox.addActionListener(e -> selectEntityNode(selectionHandler.getLastSelectedMo(EntityClassificationType.INSTANCE)));
        endDateComboBox.addActionListener(e -> selectEntityNode(selectionHandler.getLastSelectedMo(EntityClassificationType.INSTANCE)));
        return GUIGridPanelBuilder.init()
                .add(beginDateComboBox)
                .add(endDateComboBox)
                .getFilledPanel();
    }

    /**
     * Apply changes from argument's MoSet to {@link ManagementCommentAssociationMainPanel#moSet}
     *
     * @param commentaryPanelMoSet the MoSet containing changes.
     */
    private void impactChangesFromCommentaryPanelMoSet(MoSet commentaryPanelMoSet) {
        // Replays the copy's pending creates, updates and deletes as new changes on moSet, so they
        // stay unsaved until commit.
        commentaryPanelMoSet.safeVisitChanges(new ChangeSetVisitor() {
            // New rows are first created by key in moSet, then filled with the field values
            // recorded in the copy.
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                moSet.create(moKey);
                impactFieldValuesChangesToMoSet(moKey, fieldValues);
            }

            // Updates only touch the fields recorded as changed for that key.
            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                impactFieldValuesChangesToMoSet(moKey, fieldValues);
            }

            // Deletes are replayed by key, so the row must exist in moSet to be removed there.
            public void visitDelete(Key moKey) throws Exception {
                moSet.delete(moKey);
            }
        });
    }

    /**
     * Apply fieldsValues changes for a specific Mo
     *
     * @param moKey       target mo key
     * @param fieldValues FieldValueSet containing changes to apply
     */
    private void impactFieldValuesChangesToMoSet(Key moKey, FieldValueSet fieldValues) {
        // Only the new value is applied; the old value from the copy is ignored.
        fieldValues.safeApplyOnFields((field, value, oldValue) -> moSet.update(moKey, field, value));
    }

    /**
     * Create a copy of This moSet for a commentary in edition
     *
     * @return the commentary moSet with required objectType
     */
    private MoSet duplicateMoSetForCommentaryEditionPanel() {
        // Builds a separate MoSet in the panel's locale from moSet's rows of the listed types
        // only, tree, segment, portfolio, share, audit and entity-type rows; its changes stay
        // apart from moSet until replayed.
        return MoSetBuilder.init(moAccess.getLocale()).addAll(MoSetUtils.getAllMos(moSet, UdSegmentType.INSTANCE,
                UdSegmentLgType.INSTANCE,
                UdGroupType.INSTANCE,
                UdGroupLgType.INSTANCE,
                PortfolioType.INSTANCE,
                PortfolioShareClassType.INSTANCE,
                HierarchyRootType.INSTANCE,
                EntityClassificationType.INSTANCE,
                PortfolioClassificationType.INSTANCE,
                AuditType.INSTANCE,
                AuditLgType.INSTANCE,
                TEntityTypeType.INSTANCE)).getMoSet();
    }

    /**
     * Builds the comment editor with category editing, sets the association end date and selects
     * the comment through the fake node.
     */
    private CommentaryPanel createCommentaryPanel(ManagedObject commentMo, Date assocEndDate, MoSet moSetForCommentaryPanel, boolean editionMode) {
        CommentaryPanel commentaryPanel = CommentaryPanel.Builder.init(portfolioLanguageCache,
                moSetForCommentaryPanel,
                moAccess,
                descriptionHandler,
                isRightReadOnly,
                ReportingTag.NULL,
                editionMode)
                .withCategoryEdition()
                .get();
        // The same 600 by 600 size is set as size, minimum and preferred size so layout does not
        // shrink the editor.
        Dimension dim = new Dimension(600, 600);
        commentaryPanel.setSize(dim);
        commentaryPanel.setMinimumSize(dim);
        commentaryPanel.setPreferredSize(dim);
        commentaryPanel.setEndDate(assocEndDate);
        // The commentary panel selects a comment through the single fake comment node, which is
        // refreshed with this comment's code, category and id first.
        ManagedObject commentNodeMo = updateFakeNodeMo(commentMo);
        // The fake node is updated and read from this panel's moSet even when the editor works on
        // a separate edition MoSet.
        commentaryPanel.selectCommentNodeMo(commentNodeMo);
        return commentaryPanel;
    }

    /**
     * The audit action gets an info provider that reports whether any audit rows are loaded for
     * the current node.
     */
    private MoAction createAuditAction() {
        return new AuditAction(moSet, moAccess, selectionHandler, isRightReadOnly, new AuditAction.AuditInfoProvider() {
                    @Override
                    public JPanel getParent() {
                        return ManagementCommentAssociationMainPanel.this;
                    }

                    @Override
                    public boolean hasAudit() {
                        // Any audit, audit translation or association audit row is enough for the
                        // audit action to report audit data.
                        return moSet.hasObjects(AuditType.INSTANCE)
                                || moSet.hasObjects(AuditLgType.INSTANCE)
                                || moSet.hasObjects(CommentAssocAuditType.INSTANCE);
                    }
                }
        );
    }

    /**
     * Title reflects whether the dialog edits an existing comment or creates a new one.
     */
    private void setTitle(boolean editMode, JDialog dialog) {
        String dialogTitle;
        if (editMode) {
            dialogTitle = ATRResource.getString("edit.comment");
        } else {
            dialogTitle = ATRResource.getString("create.comment");
        }
        dialog.setTitle(dialogTitle);
    }

    /**
     * The four factory methods give each action the same moSet, selection handler, read-only flag
     * and handler, so they all act on the rows shown in the table.
     */
    private MoAction createDeleteAssociationAction(final CommentAssociationHandler commentAssociationHandler) {
        return new DeleteAssociationAction(moSet, moAccess, selectionHandler, isRightReadOnly, commentAssociationHandler);
    }

    private MoAction createEditAssociationAction(final CommentAssociationHandler commentAssociationHandler) {
        return new EditAssociationAction(moSet, selectionHandler, isRightReadOnly, commentAssociationHandler);
    }

    private MoAction createAddAssociationAction(final CommentAssociationHandler commentAssociationHandler) {
        return new AddAssociationAction(moSet, selectionHandler, isRightReadOnly, commentAssociationHandler, moAccess, portfolioLanguageCache);
    }

    private MoAction createAddAssociationPortfShareAction(final CommentAssociationHandler commentAssociationHandler) {
        return new AddAssociationPortfShareAction(moSet, selectionHandler, isRightReadOnly, commentAssociationHandler, moAccess, portfolioLanguageCache);
    }

    /**
     * Builds the association table, its filters and editors, and fixes the widths of narrow
     * columns.
     */
    private JScrollPane createAssociationTablePanel() {

        DefaultCellEditorProvider endDateEditorProvider = new DefaultCellEditorProvider(CommentAssocType.END_DATE);
        // Only direct associations have an editable end date; inherited ones are read-only in this
        // view.
        endDateEditorProvider.setReadOnlyProvider(assocMo -> !isDirectAssociation(assocMo));
        // Shared category filter; this subclass tells it which field of an association row holds
        // the comment id.
        CategoryFilter categoryFilter = new CategoryFilter(selectionHandler, moSet) {
            @Override
            protected Integer getCommentId(ManagedObject assocMo) {
                return assocMo.get(CommentAssocType.COMMENT_ID);
            }
        };
        // With the "show override" box ticked, inherited associations overridden by another
        // association are hidden; unticked, every association passing the category filter is
        // shown.
        MoFilter filter = new AndFilter(categoryFilter, mo -> {
            // Unticked, the override rule is skipped and only the category filter decides.
            if (!overridenCheckBox.isSelected()) {
                return true;
            }
            return !isOverriden(mo);
        });

        assocTable = JMoTableBuilder.init(CommentAssocType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addIconColumn("", new SourceIconConverter())
                .addIconColumn("", new OverridenIconConverter())
                .sortOnNextColumn()
                .addColumn(CommentAssocType.COMMENT_ID)
                .addColumn( descriptionHandler.getName(CommentLgType.SHORT_DEFINITION), new ShortDefinitionStringifier())
                .addColumn(descriptionHandler.getName(PortfolioType.NAME), new NameStringifier())
                .addColumn(ATRResource.getString("inherited.from"), new InheritedFromMoStringifier())
                .addColumn(descriptionHandler.getName(CommentType.CATEGORY_ID), new CategoryStringifier())
                .setCurrentColumnToolTip(new PeriodStringifier())
                .addColumn(CommentAssocType.BEGIN_DATE).setCurrentColumnAlign(JLabel.RIGHT)
                .addEditableColumn(CommentAssocType.END_DATE, endDateEditorProvider).setCurrentColumnAlign(JLabel.RIGHT)
                .addColumn(ATRResource.getString("status"), new StatusStringifier())
                .addButtonColumn("", ATRResource.getString("comments.association.condition"),
                        new EditConditionActionConverter(CommentAssocType.CONDITION_XML, moSet, moAccess, selectionHandler, this, this))
                .setSelectionMultiple(true)
                .setFilter(filter)
                .setScrollable(true).getTable();
        // Indices follow the column order built above: 0 and 1 are the icon columns, 10 the
        // condition button column, 7 and 8 the date columns, 3 the short definition.
        TableUtils.resizeIconColumn(assocTable, 0);
        TableUtils.resizeIconColumn(assocTable, 1);
        TableUtils.resizeIconColumn(assocTable, 10);
        TableUtils.fixSizeColumn(assocTable, 8, 80);
        TableUtils.fixSizeColumn(assocTable, 7, 80);
        TableUtils.resizeColumn(assocTable, 3, 120);
        return new JScrollPane(assocTable);
    }

    /**
     * Row with a label, the category combo and the button that opens the category editor.
     */
    private JPanel createCategoryPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(ATRResource.getString("Category")));
        panel.add(createCategoryCombo());
        panel.add(createViewCategoryButton());
        return panel;
    }

    /**
     * Icon-only button opening the comment category editor for management comments; disabled until
     * a tree node is selected.
     */
    private JButton createViewCategoryButton() {
        editCategoriesButton = editorFactory.getJButton(JButtonBuilder.init()
                .withIcon(IconsResource.getImageIcon("category.type.comment"))
                .withTooltip(ATRResource.getString("edit.categories"))
                .withAbstractAction(new OpenCommentCategoryAction(moAccess, selectionHandler, CommentCategoryType.ID, CommentaryType.MANAGEMENT_COMMENT, moSet))
        );
        editCategoriesButton.setText("");
        editCategoriesButton.setEnabled(false);
        JComponentUtils.resizeButton(editCategoriesButton);
        return editCategoriesButton;
    }

    /**
     * Category combo built on the category type field of the loaded categories and bound to the
     * selection handler; selecting a category triggers the table refresh listener.
     */
    private JMoCategoryComboBox createCategoryCombo() {
        categoryCombo = JMoCategoryComboBoxBuilder.init(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, moSet, selectionHandler, descriptionHandler, false, true)
                .get();
        categoryCombo.setName("categoryCombo");
        categoryCombo.resize();
        // selectEntityNode enables it once a tree node is selected.
        categoryCombo.setEnabled(false);
        return categoryCombo;
    }

    private Integer getSelectedCurrentEntityIdFromTree() {
        if (currentPortfClassifMo == null) {
            // Returns the portfolio id for a portfolio node and the group id for a group node;
            // null when nothing is selected.
            return null;
        }
        // A classification row for a portfolio carries a portfolio id; a group row carries none
        // and uses its group id.
        Integer portfId = currentPortfClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
        if (portfId == null) { // UD_GROUP
            return currentPortfClassifMo.get(PortfolioClassificationType.UD_GROUP_ID);
        } else {
            return portfId;
        }
    }

    /**
     * Entity type defined by selection in tree.
     * <li> 1 : standard portfolio</li>
     * <li> 43 : segmentation group</li>
     *
     */
    private Integer getSelectCurrentEntityTypeIdFromTree() {
        if (currentPortfClassifMo == null) {
            return null;
        }
        // Portfolio and group nodes are told apart only by whether PORTFOLIO_ID is set.
        if (currentPortfClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID) == null) {
            // A classification row without a portfolio is a group node.
            return TEntityTypeType.BUCKET;
        }
        return TEntityTypeType.PORTFOLIO;
    }

    /**
     * Builds the complete replacement content for the comment, association and audit types of the
     * selected node; returns an empty list when no node is selected so the reset clears them.
     */
    private List<ManagedObject> reloadAssociationsMos() {
        if (currentPortfClassifMo == null) {
            return Collections.emptyList();
        }
        // Restricts associations to comments whose category has the management comment category
        // type.
        Constraint categoryTypeConstraints = getCategoryTypeConstraints();
        Constraint directAssocConstraints = createDirectAssocConstraints();
        // Inherited associations are those attached to any group in currentGroupStack, always with
        // entity type 43, whatever the selected node is.
        Constraint inheritedAssocConstraints = Constraints.and(
                Constraints.equal(CommentAssocType.COMMENT_ID, CommentType.ID),
                Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.BUCKET)),
                getDateConstraint(),
                Constraints.in(CommentAssocType.ENTITY_ID, currentGroupStack));

        // Only the association query adds the category-type constraint; the comment and
        // translation queries use the entity and date constraint alone.
        List<ManagedObject> mos = moAccess.runQueries(moAccess.startQuery(CommentAssocType.INSTANCE, Constraints.and(categoryTypeConstraints, directAssocConstraints)).selectAll(),
                moAccess.startQuery(CommentType.INSTANCE, directAssocConstraints).selectAll(),
                moAccess.startQuery(CommentLgType.INSTANCE, Constraints.and(Constraints.equal(CommentLgType.ID, CommentType.ID), directAssocConstraints)).selectAll());

        List<ManagedObject> mosIndirect = moAccess.runQueries(moAccess.startQuery(CommentAssocType.INSTANCE, Constraints.and(categoryTypeConstraints, inheritedAssocConstraints)).selectAll(),
                moAccess.startQuery(CommentType.INSTANCE, inheritedAssocConstraints).selectAll(),
                moAccess.startQuery(CommentLgType.INSTANCE, Constraints.and(Constraints.equal(CommentLgType.ID, CommentType.ID), inheritedAssocConstraints)).selectAll());
        // Direct and inherited rows are merged into one list; the same comment may appear in both,
        // and moSet.reset receives them together.
        mos.addAll(mosIndirect);

        // Audit rows are added last so a single reset replaces comments, associations and their
        // audits together.
        mos.addAll(reloadAuditMos());
        return mos;
    }

    /**
     * Joins the comment to its category and keeps categories of the management comment type only.
     */
    private Constraint getCategoryTypeConstraints() {
        return Constraints.and(
                Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId()));
    }

    /**
     * Builds the entity and date constraint for associations attached to the selected node itself.
     */
    private Constraint createDirectAssocConstraints() {
        Constraint dateConstraint = getDateConstraint();
        // Unboxes the entity type id, so this must only be reached with a tree selection; callers
        // return early when currentPortfClassifMo is null.
        if (TEntityTypeType.PORTFOLIO == getSelectCurrentEntityTypeIdFromTree()) {
            Integer ptfId = getSelectedCurrentEntityIdFromTree();
            // A portfolio selection also pulls in comments attached to any of its share classes,
            // which are stored with entity type 11.
            List<Integer> portfShareIds = getPortfShareIds(ptfId);
            return Constraints.and(Constraints.equal(CommentAssocType.COMMENT_ID, CommentType.ID),
                    dateConstraint,
                    Constraints.or(
                            Constraints.and(Constraints.equal(CommentAssocType.ENTITY_ID, ptfId), Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO))),
                            Constraints.and(Constraints.in(CommentAssocType.ENTITY_ID, portfShareIds), Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTF_SHARE))))
            );
        }
        // For a group node the association must match the group id and the entity type of the
        // selected node exactly.
        return Constraints.and(Constraints.equal(CommentAssocType.COMMENT_ID, CommentType.ID),
                dateConstraint,
                Constraints.equal(CommentAssocType.ENTITY_ID, getSelectedCurrentEntityIdFromTree()),
                Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, getSelectCurrentEntityTypeIdFromTree()));
    }

    /**
     * An association is kept when its period overlaps the filter range: its end date is after the
     * begin filter (or open) and its begin date is before the end filter (or open). A null filter
     * date drops that bound.
     */
    private Constraint getDateConstraint() {
        // With both date boxes empty no date restriction applies. Example: filter 15 February to
        // 15 March keeps an association running 1 March to 31 March, drops one ending 31 January,
        // and drops one ending exactly on 15 February, because both comparisons are strict.
        Constraint dateConstraint = Constraint.NULL_CONSTRAINT;
        //asoc date of a comment must be intersected with date period
        if(beginDateComboBox.getDate() != null){
            // With only a begin filter set, the constraint is just this or-clause; the end filter
            // below is and-ed onto it.
            dateConstraint = Constraints.or(Constraints.greaterThan(CommentAssocType.END_DATE, beginDateComboBox.getDate()), Constraints.isNull(CommentAssocType.END_DATE));
        }
        if(endDateComboBox.getDate() != null){
            dateConstraint = Constraints.and(Constraints.or(Constraints.lesserThan(CommentAssocType.BEGIN_DATE, endDateComboBox.getDate()),
                    Constraints.isNull(CommentAssocType.BEGIN_DATE)), dateConstraint);
        }
        return dateConstraint;
    }

    /**
     * Reads the share ids of one portfolio from the share classes already in moSet.
     */
    private List<Integer> getPortfShareIds(Integer ptfId) {
        return moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFieldFilter(PortfolioShareClassType.PORTF_ID, ptfId)).getValues(PortfolioShareClassType.PORTF_SHARE_ID);
    }

    /**
     * Returns the ids of the selected group and all its ancestor groups, used to fetch
     * associations inherited from those groups; empty when nothing is selected.
     */
    private List<Integer> getStackGroupIds() {
        if(currentPortfClassifMo == null){
            return Collections.emptyList();
        }
        // The group id of the selected classification row is the starting point of the climb
        // toward the root.
        Integer groupId = currentPortfClassifMo.get(PortfolioClassificationType.UD_GROUP_ID);
        Stack<Integer> groupIds = new Stack<>();
        retrieveParentUdGroupForBucket(groupId, groupIds);
        // The stack holds the selected bucket first and the root last; reversing it gives
        // root-to-leaf order, e.g. a stack of [7, 4, 1] becomes [1, 4, 7].
        ArrayList<Integer> integers = new ArrayList<>(groupIds);
        Collections.reverse(integers);
        return integers;
    }

    /**
     * Left side: classification date, View button, tree toolbar with the portfolio, shares and
     * classification actions, and the tree.
     */
    private JPanel createHierarchyPanel() {
        dateComboBox = new GUIDateComboBox();
        dateComboBox.setName("classificationDate");
        // The classification date starts as today; the date filters on the right copy it when they
        // are built.
        dateComboBox.setDate(new Date());

        JMoLabel udSegmentNameLabel = editorFactory.getJMoLabel(UdSegmentType.EXT_NAME);
        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(dateComboBox)
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
                .getFilledPanel();

        JPanel segmentInfoPanel = new JPanel(new BorderLayout());
        segmentInfoPanel.add(udSegmentNameLabel, BorderLayout.WEST);

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(filterPanel, BorderLayout.NORTH);

        JPanel portfTreePanel = new JPanel(new BorderLayout());
        leftPanel.add(portfTreePanel, BorderLayout.CENTER);
        // Must run before createHierarchyPtfPanel, whose tree model wraps this hierarchy manager.
        createHierarchyManager();

        portfTreePanel.add(createHierarchyPtfPanel(), BorderLayout.CENTER);
        //create actions
        OpenPortfolioFrameAction portfolioCharacAction = createOpenPortfolioCharacAction();
        OpenClassificationFrameAction openClassificationFrameAction = createOpenClassifCharacAction();
        // Kept in a field because selectEntityNode enables it only for portfolio nodes.
        openSharesAction = createOpenSharesAction();

        JToolBar toolBar = treePanel.getTreeToolBar();
        toolBar.add(portfolioCharacAction).setName("openPtfCharacBtn");
        toolBar.add(openSharesAction).setName("openSharesBtn");
        toolBar.add(openClassificationFrameAction).setName("openClassifCharacBtn");
        toolBar.add(segmentInfoPanel);

        // The popup adds the portfolio and shares actions to the expand menu; the classification
        // action is only on the toolbar.
        JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreePopupMenu(treePanel.getTree());
        popupMenu.add(portfolioCharacAction);
        popupMenu.add(openSharesAction);
        treePanel.getTree().setPopupMenu(popupMenu);

        portfTreePanel.add(toolBar, BorderLayout.NORTH);

        // Fixed 200 by 20 size for the segment name label shown in the tree toolbar.
        JComponentUtils.resizeComponent(udSegmentNameLabel, new Dimension(200, 20));
        return leftPanel;
    }


    private void createHierarchyManager() {
        // Create a dummy root (never visible)
        rootMo = HierarchyRootType.createRoot("Root", 1);
        // Initialize moSet (content will be filled at view event)
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        // Starts with no root-to-node links; view() fills them once the classification is
        // computed.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, Collections.emptyList());

        // Root-to-node links come from the association type reset in view(), and deeper levels
        // from each node's PARENT_ID; groups and portfolios are ordered by the classification
        // sorter.
        hierarchyManager = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, EntityClassificationType.ID)
                .declare(EntityClassificationType.ID, EntityClassificationType.PARENT_ID)
                .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler))
                .registerSorter(EntityClassificationType.INSTANCE, new PortfolioClassificationSorter())
                .get(rootMo);
    }

    /**
     * The View button recomputes the classification and rebuilds the tree for the chosen date.
     */
    private JButton createViewButton() {
        JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.setName("View");
        viewButton.addActionListener(e -> view());
        return viewButton;
    }

    /**
     * Recomputes the classification for the chosen date and rebuilds the tree; pending edits are
     * saved or discarded first because the resets below replace the classification data.
     */
    private void view() {
        if (currentSegmentMo == null) {
            MessageDialog.showMessageDialog(this, Message.warning("msg.no.reporting.classification.defined"));
            return;
        }
        if (isModified()) {
            int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice == JOptionPane.YES_OPTION) {
                commit();
            } else {
                moSet.cancelAllChanges(new HashSet<>(Arrays.asList(excludedObjectType)));
            }
        }
        // The operation runs for the whole segment, includes empty buckets so groups without
        // portfolios still appear, and reports errors through a dialog.
        PortfolioClassificationOperationContext context = PortfolioClassificationOperationContext.Builder.initForAll(
                currentSegmentMo.get(UdSegmentType.ID), moAccess.getUserId(), new MoOperationErrorCallbackDialog(this))
                .withEmptyBuckets()
                .withClassificationDate(dateComboBox.getDate()).get();

        moAccess.runOperation(context);
        List<ManagedObject> resultMos = context.getResultMos();
        // Each type is reset separately from the operation result, so types not in the result are
        // left alone.
        moSet.reset(new ObjectType[]{PortfolioClassificationType.INSTANCE}, MoUtils.filter(resultMos, PortfolioClassificationType.INSTANCE));
        moSet.reset(new ObjectType[]{UdGroupType.INSTANCE}, MoUtils.filter(resultMos, UdGroupType.INSTANCE));
        moSet.reset(new ObjectType[]{UdGroupLgType.INSTANCE}, MoUtils.filter(resultMos, UdGroupLgType.INSTANCE));
        // The tree shows EntityClassification nodes derived from the classification rows, not the
        // classification rows themselves.
        List<ManagedObject> ptfClassifMos = MoUtils.filter(resultMos, PortfolioClassificationType.INSTANCE);
        Collection<ManagedObject> entityClassifMos = getClassificationMos(ptfClassifMos);
        moSet.reset(new ObjectType[]{EntityClassificationType.INSTANCE}, entityClassifMos);
        // Nodes with no parent are linked to the hidden root so they appear as top-level tree
        // entries.
        List<ManagedObject> rootMos = MoUtils.filter(entityClassifMos, EntityClassificationType.PARENT_ID, null);
        List<ManagedObject> assocMos = new ArrayList<>();
        for (ManagedObject mo : rootMos) {
            // One link per top-level node ties it to the hidden root.
            assocMos.add(HierarchyAssocType.createAssociation(mo.get(EntityClassificationType.ID), rootMo));
        }
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, assocMos);
        // Rebuilds the hierarchy from the new rows, then opens the first level and redraws.
        hierarchyManager.reset();
        treePanel.getTree().expandAtLevel(1);
        treePanel.updateUI();
        // Group rows were just replaced, so cached group names are cleared.
        groupNameProvider.resetGroupNames();

    }

    /**
     * Convert PortfolioClassification Mos to EntityClassification Mos
     *
     * @param classifMos PortfolioClassification Mos returned by operation
     * @return the corresponding EntityClassification Mos
     */
    private Collection<ManagedObject> getClassificationMos(List<ManagedObject> classifMos) {
        List<ManagedObject> result = new ArrayList<>();
        for (ManagedObject classifMo : classifMos) {
            ManagedObject mo = ManagedObjectBuilder.init(EntityClassificationType.INSTANCE)
                    .set(EntityClassificationType.ID, classifMo.get(PortfolioClassificationType.ID))
                    .set(EntityClassificationType.ENTITY_ID, classifMo.get(PortfolioClassificationType.PORTFOLIO_ID))
                    .set(EntityClassificationType.NAME, getName(classifMo))
                    .set(EntityClassificationType.CODE, getCode(classifMo))
                    .set(EntityClassificationType.ORDER, getOrder(classifMo.get(PortfolioClassificationType.UD_GROUP_ID)))
                    .set(EntityClassificationType.PARENT_ID, classifMo.get(PortfolioClassificationType.PARENT_ID))
                    .getMo();
            result.add(mo);
        }
        return result;
    }

    /**
     * Looks up the group row by id and returns its display order, or null when the group is not
     * loaded.
     */
    private Integer getOrder(Integer bucketId) {
        Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
        ManagedObject classifMo = moSet.findMo(key);
        if (classifMo == null) {
            return null;
        }
        return classifMo.get(UdGroupType.GROUP_ORDER);
    }

    /**
     * Portfolio nodes show the portfolio name, or the bare id when the portfolio is not loaded;
     * group nodes show the group description.
     */
    private String getName(ManagedObject classifMo) {
        // Example: a row with portfolio id 12 shows that portfolio's name, or "12" if that
        // portfolio is not in moSet.
        Integer portfId = classifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
        if (portfId != null) {
            ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
            if (portfMo == null) {
                return "" + portfId;
            }
            return portfMo.get(PortfolioType.NAME);
        }
        return getName(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));

    }

    private String getName(Integer bucketId) {
        Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
        ManagedObject classifMo = moSet.findMo(key);
        if (classifMo == null) {
            // Shown when the group is not in moSet.
            return "????";
        }
        return descriptionHandler.getStringifier(UdGroupType.INSTANCE).toString(classifMo, moSet);
    }

    /**
     * Group code for a group row, or an empty string when the group is not loaded.
     */
    private String getCode(Integer bucketId) {
        Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
        ManagedObject classifMo = moSet.findMo(key);
        if (classifMo == null) {
            return "";
        }
        return classifMo.get(UdGroupType.EXT_CODE);
    }

    /**
     * Same fallback as getName: portfolio code, bare id, group code, or empty string when the
     * group is missing.
     */
    private String getCode(ManagedObject classifMo) {
        Integer portfId = classifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
        if (portfId != null) {
            ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
            if (portfMo == null) {
                return "" + portfId;
            }
            return portfMo.get(PortfolioType.CODE);
        }
        return getCode(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
    }

    /**
     * Builds the tree on the hierarchy manager with the root hidden and a renderer for
     * classification nodes.
     */
    private JComponent createHierarchyPtfPanel() {
        treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler, moAccess.getDescriptionHandler(), true)
                .setRootAsNotVisible()
                .useObjectTypeRenderer(EntityClassificationType.INSTANCE, new EntityClassifRenderer(moSet))
                .getTreePanel();
        treePanel.getTree().setName("portfolioTree");
        treePanel.getTree().expandAtLevel(1);
        return treePanel;
    }

    private OpenPortfolioFrameAction createOpenPortfolioCharacAction() {
        OpenPortfolioFrameAction openPtfCharacAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository
                .getOpenFrameAction(PortfolioClassificationType.PORTFOLIO_ID, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
        // Sets the action up for standard portfolios and starts it disabled.
        OpenPortfolioFrameAction.initForStandardPortfolio(openPtfCharacAction, moAccess);
        openPtfCharacAction.setEnabled(false);
        return openPtfCharacAction;
    }

    private OpenClassificationFrameAction createOpenClassifCharacAction() {
        OpenClassificationFrameAction openClassifCharacAction = (OpenClassificationFrameAction) OpenFrameActionCreatorRepository
                .getOpenFrameAction(PortfolioClassificationType.UD_SEGMENT_ID, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
        // Starts disabled, like the portfolio action, until the selection enables it.
        openClassifCharacAction.setEnabled(false);
        return openClassifCharacAction;
    }

    private PortfolioSharesAction createOpenSharesAction() {
        PortfolioSharesAction portfolioSharesAction = new PortfolioSharesAction(moAccess, new PortfolioSharesAction.PortfolioSharesFunctor() {
            public ManagedObject getPortfolioMo() {
                // Only enabled for portfolio nodes (see selectEntityNode), so
                // currentPortfClassifMo has a portfolio id when this runs.
                return moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, currentPortfClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID)));
            }

            public Integer getPortfShareId() {
                // No share is preselected; the action works on the portfolio alone.
                return null;
            }
        }, false);
        portfolioSharesAction.setEnabled(false);
        return portfolioSharesAction;
    }

    /**
     * Loads the fake comment node, cached typologies, users, reporting segments and their names in
     * the current language, portfolios, alive share classes, management comment categories and
     * portfolio typology classes into a new moSet.
     */
    @Override
    protected void loadData() {
        // Only management-comment categories are loaded, so the combo, filters and queries below
        // stay within that category type.
        Constraint commentCategoryTypeConstraint =  Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId());
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .add(createCommentNodeMo())
                .addAll(moAccess.getFromCache(TLanguageType.INSTANCE,
                            TLanguageLgType.INSTANCE,
                            TCommentStatusType.INSTANCE,
                            TCommentStatusLgType.INSTANCE,
                            TFrequencyType.INSTANCE,
                            TFrequencyLgType.INSTANCE,
                            TCurrencyType.INSTANCE,
                            TCurrencyLgType.INSTANCE,
                            TShareClassType.INSTANCE,
                            TShareClassLgType.INSTANCE,
                            TSharesTypeType.INSTANCE,
                            TSharesTypeLgType.INSTANCE,
                            TEntityTypeType.INSTANCE))
                .addAll(TCommentCategoryTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.runQueries(moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(TechModuleLangType.INSTANCE).selectAll(),
                        moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.and(
                                Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
                                Constraints.equal(UdSegmentType.IS_REPORTING, Boolean.TRUE))).selectAll(),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(
                                Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                                Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
                                Constraints.equal(UdSegmentType.IS_REPORTING, Boolean.TRUE),
                                Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())))
                                .selectAll(),

                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                                .select(PortfolioType.IS_ALIVE)
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.PORTF_CREATION_DATE),

                        moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
                                Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                                ShareConstraints.getAlivePortfolioShares(),
                                PortfolioConstraints.getWithoutGipsConstraint()))
                                .select(PortfolioShareClassType.NAME)
                                .select(PortfolioShareClassType.PORTF_ID)
                                .select(PortfolioShareClassType.SHARE_CLASS_ID)
                                .select(PortfolioShareClassType.SHARE_TYPE_ID)
                                .select(PortfolioShareClassType.CURRENCY_ID)
                                .select(PortfolioShareClassType.PSH_CREATION_DATE)
                                .select(PortfolioShareClassType.PSH_REF_NAV_DATE),
                                moAccess.startQuery(CommentCategoryType.INSTANCE, commentCategoryTypeConstraint).selectAll(),
                                moAccess.startQuery(CommentCategoryLgType.INSTANCE, Constraints.and(Constraints.equal(CommentCategoryLgType.ID, CommentCategoryType.ID),
                                commentCategoryTypeConstraint)).selectAll(),
                                moAccess.startQuery(TTypogenClassType.INSTANCE, Constraints.equal(TTypogenClassType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO))).selectAll()
                        )
                        )
                .getMoSet();
        // The language cache is filled last, after moSet exists.
        portfolioLanguageCache.load();
    }

    /**
     * Changes to the fake comment node are left out, so only real comment, association and audit
     * edits count.
     */
    @Override
    public boolean isModified() {
        return moSet.containsChanges(excludedObjectType);
    }

    /**
     * Saves through moAccess and reloads audit rows on success; returns false whenever nothing was
     * modified.
     */
    @Override
    public boolean commit() {
        if (isModified()) {
            // The fake node types are excluded from the save as they are from change detection;
            // the result of applyChanges is returned.
            return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
                // Nothing is reset when the user cancels the save, so the pending changes stay in
                // moSet.
                public void onCancelWithoutSaving() {
                }

                @Override
                public void onSave() {
                    // After saving, only the audit types are reloaded so the new audit entries
                    // show; comments and associations stay as they are.
                    moSet.reset(new ObjectType[]{CommentAssocAuditType.INSTANCE, AuditType.INSTANCE, AuditLgType.INSTANCE, AuditCommentAssocType.INSTANCE, AuditCommentType.INSTANCE},
                            reloadAuditMos());
                    // Reselecting the current classification makes selection listeners refresh
                    // against the reloaded data.
                    if (currentPortfClassifMo == null) {
                        selectionHandler.clearSelection(PortfolioClassificationType.INSTANCE);
                    } else {
                        selectionHandler.forceSelect(currentPortfClassifMo);
                    }

                }
            }, excludedObjectType);
        }
        return false;
    }

    /**
     * Audit queries use the direct-association constraint only, so audits of inherited
     * associations are not loaded.
     */
    private List<ManagedObject> reloadAuditMos() {
        if (currentPortfClassifMo == null) {
            return Collections.emptyList();
        }
        Constraint categoryTypeConstraints = getCategoryTypeConstraints();
        Constraint directAssocConstraints = createDirectAssocConstraints();
        ArrayList<MoQuery> queries = new ArrayList<>();
        // Audit comment queries are included only when the audit comment feature is on.
        queries.addAll(loadAuditCommentAndAssocsIfNeeded(categoryTypeConstraints, directAssocConstraints));

        // Audit rows of the associations, limited to management comment categories and to the
        // selected node.
        queries.add(moAccess.startQuery(CommentAssocAuditType.INSTANCE, Constraints.and(Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
                categoryTypeConstraints,
                directAssocConstraints))
                .selectAll());

        // Audit rows whose entity is a comment attached to the selected node.
        queries.add(
                moAccess.startQuery(AuditType.INSTANCE, Constraints.and(
                                Constraints.equal(AuditType.ENTITY_ID, CommentType.ID),
                                Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMMENT)),
                                directAssocConstraints))
                        .selectAll());

        // Audit rows of comment translations, joined through the translation to its comment.
        queries.add(
                moAccess.startQuery(AuditLgType.INSTANCE, Constraints.and(
                                Constraints.equal(AuditLgType.ENTITY_ID, CommentLgType.ID),
                                Constraints.equal(CommentLgType.ID, CommentType.ID),
                                Constraints.equal(AuditLgType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMMENT_LG)),
                                directAssocConstraints
                        ))
                        .selectAll());
        // All audit queries run in one batch and their rows return as one list.
        return moAccess.runQueries(queries.toArray(new MoQuery[0]));
    }

    /**
     * Builds three pairs of queries for association, comment and comment-translation audits; each
     * pair fetches the audit-comment links of one audit kind, told apart by their AUDIT_TYPE_ID
     * values, and the audit comments they point to.
     */
    private ArrayList<MoQuery> loadAuditCommentAndAssocsIfNeeded(Constraint categoryTypeConstraints, Constraint directAssocConstraints) {
        ArrayList<MoQuery> queries = new ArrayList<>();
        // Audit comment rows are fetched only when the audit comment feature is on.
        if (moAccess.isWithAuditComment()) {
            queries.add(
                    moAccess.startQuery(AuditCommentAssocType.INSTANCE, Constraints.and(
                                    Constraints.equal(AuditCommentAssocType.AUDIT_ID, CommentAssocAuditType.ID),
                                    Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
                                    categoryTypeConstraints,
                                    directAssocConstraints,
                                    Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(8))))
                            .selectAll());

            queries.add(
                    moAccess.startQuery(AuditCommentType.INSTANCE, Constraints.and(
                                    Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                    Constraints.equal(AuditCommentAssocType.AUDIT_ID, CommentAssocAuditType.ID),
                                    Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
                                    categoryTypeConstraints,
                                    directAssocConstraints,
                                    Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(8))))
                            .selectAll());

            queries.add(
                    moAccess.startQuery(AuditCommentAssocType.INSTANCE, Constraints.and(
                                    Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditType.ID),
                                    Constraints.equal(AuditType.ENTITY_ID, CommentType.ID),
                                    Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMMENT)),
                                    directAssocConstraints,
                                    Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(6))))
                            .selectAll());

            queries.add(
                    moAccess.startQuery(AuditCommentType.INSTANCE, Constraints.and(
                                    Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                    Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditType.ID),
                                    Constraints.equal(AuditType.ENTITY_ID, CommentType.ID),
                                    Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMMENT)),
                                    directAssocConstraints,
                                    Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(6))))
                            .selectAll());

            queries.add(
                    moAccess.startQuery(AuditCommentAssocType.INSTANCE, Constraints.and(
                                    Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditLgType.ID),
                                    Constraints.equal(AuditLgType.ENTITY_ID, CommentLgType.ID),
                                    Constraints.equal(CommentLgType.ID, CommentType.ID),

                                    Constraints.equal(AuditLgType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMMENT_LG)),
                                    directAssocConstraints,
                                    Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(7))
                            ))
                            .selectAll());
            queries.add(
                    moAccess.startQuery(AuditCommentType.INSTANCE, Constraints.and(
                                    Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                    Constraints.equal(AuditCommentAssocType.AUDIT_ID, AuditLgType.ID),
                                    Constraints.equal(AuditLgType.ENTITY_ID, CommentLgType.ID),
                                    Constraints.equal(CommentLgType.ID, CommentType.ID),
                                    Constraints.equal(AuditLgType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMMENT_LG)),
                                    directAssocConstraints,
                                    Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(7))
                            ))
                            .selectAll());
        }
        return queries;
    }

    /**
     * The fake node starts with only its id and the management comment category type; code,
     * category and comment are filled per dialog.
     */
    private ManagedObject createCommentNodeMo() {
        return ManagedObjectBuilder.init(CommentNodeType.INSTANCE)
                .set(CommentNodeType.ID, FAKE_COMMENT_NODE_ID)
                .set(CommentNodeType.CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId()).getMo();
    }

    /**
     * Overwrites the one CommentNode row with id FAKE_COMMENT_NODE_ID; the row is created in
     * loadData, so this relies on loadData having run.
     */
    private ManagedObject updateFakeNodeMo(ManagedObject commentMo) {
        Key key = KeyBuilder.createSingle(CommentNodeType.INSTANCE, FAKE_COMMENT_NODE_ID);
        moSet.update(key, CommentNodeType.EXT_CODE, commentMo.get(CommentType.EXT_CODE));
        moSet.update(key, CommentNodeType.CATEGORY_ID, commentMo.get(CommentType.CATEGORY_ID));
        moSet.update(key, CommentNodeType.COMMENT_ID, commentMo.get(CommentType.ID));
        // Returns the node after the updates so the commentary panel sees the current comment.
        return moSet.getMo(key);
    }

    /**
     * Relies on tree node ids equalling classification row ids, as set in getClassificationMos.
     */
    private static ManagedObject getPortfClassifMo(ManagedObject entityClassifNodeMo, MoSet moSet) {
        if (entityClassifNodeMo == null) {
            return null;
        }
        Key key = KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, entityClassifNodeMo.get(EntityClassificationType.ID));
        return moSet.getMo(key);
    }

    /**
     * Pushes the given bucket and then each ancestor bucket onto parentStack, deepest first,
     * matching only classification rows that carry a group and no portfolio.
     */
    private void retrieveParentUdGroupForBucket(final Integer bucketId, final Stack<Integer> parentStack) {
        MoList classifMos = moSet.getAll(PortfolioClassificationType.INSTANCE, new AndFilter(
                new MoFieldFilter(PortfolioClassificationType.UD_GROUP_ID, bucketId),
                new IsNullFilter(PortfolioClassificationType.PORTFOLIO_ID)));
        // Every group row with this group id and no portfolio is pushed, and each row with a
        // parent triggers a climb.
        for (ManagedObject classifMo : classifMos) {
            parentStack.add(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
            final Integer parentId = classifMo.get(PortfolioClassificationType.PARENT_ID);
            if (parentId != null) {
                ManagedObject parentMo = moSet.findMo(KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, parentId));
                // Recursion climbs the classification tree to the root; parentMo is dereferenced
                // without a null check, so every PARENT_ID must resolve to a
                // PortfolioClassification already in moSet.
                retrieveParentUdGroupForBucket(parentMo.get(PortfolioClassificationType.UD_GROUP_ID), parentStack);
            }
        }
    }

    @Override
    public boolean isDirectAssociation(ManagedObject assocMo) {
        // A null row, as with no table selection, is never direct.
        if (assocMo == null) {
            return false;
        }
        Integer entityTypeId = assocMo.get(CommentAssocType.ENTITY_TYPE_ID);
        // Entity type 1 (portfolio) and 11 (portfolio share) associations are always direct; any
        // other type is direct only when its entity type and id equal those of the node selected
        // in the tree, so group associations inherited from parent groups are not direct.
        if (TEntityTypeType.PORTFOLIO == entityTypeId) {
            return true;
        }
        if (TEntityTypeType.PORTF_SHARE == entityTypeId) {
            return true;
        }
        return Utils.equals(getSelectCurrentEntityTypeIdFromTree(), entityTypeId)
                && Utils.equals(getSelectedCurrentEntityIdFromTree(), assocMo.get(CommentAssocType.ENTITY_ID));
    }

    /**
     * Assumes the association's comment is in moSet; unlike isOverriden there is no null check on
     * commentMo.
     */
    private boolean isOverriding(ManagedObject assocMo) {
        Date endDate = assocMo.get(CommentAssocType.END_DATE);
        ManagedObject commentMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.COMMENT_ID, moSet);
        // The helper answers from the data last computed by recomputeOverridingInformations, using
        // the comment's category, end date, entity id and direct flag.
        return overridenCommentsHelper.isOverriding(commentMo.get(CommentType.CATEGORY_ID), endDate, assocMo.get(CommentAssocType.ENTITY_ID), isDirectAssociation(assocMo));
    }

    /**
     * Direct associations are never counted as overridden; an association whose comment is missing
     * is treated as not overridden.
     */
    private boolean isOverriden(ManagedObject assocMo) {
        if (isDirectAssociation(assocMo)) {
            return false;
        }
        ManagedObject commentMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.COMMENT_ID, moSet);
        if(commentMo == null) {
            return false;
        }
        return overridenCommentsHelper.isOverriden(commentMo.get(CommentType.CATEGORY_ID), assocMo.get(CommentAssocType.END_DATE), assocMo.get(CommentAssocType.ENTITY_ID));
    }

    /**
     * Contract between this panel and the add, edit and delete actions; the panel implements it
     * once in createAssociationToolbar.
     */
    public interface CommentAssociationHandler {

        /**
         * Tells an action whether it may act on the given association row.
         */
        boolean isEnabled(ManagedObject commentAssociationMo);

        JPanel getParent();

        /**
         * Opens the comment dialog; the functor gives the mode, whether to show shares, and what
         * to do on OK or cancel.
         */
        void showComment(ManagedObject commentMo, Date endDate, DialogFunctor functor);

        Integer getNextCommentId();

        Integer getNextCommentAssocId();

        Integer getSelectedEntityId();

        Integer getSelectedEntityTypeId();
    }


    /**
     * Shows the comment's short definition in the current locale's language, or an empty string
     * when no translation exists.
     */
    private static class ShortDefinitionStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            if (assocMo == null) {
                return "";
            }
            // Translation rows are keyed by comment id and language code, so one lookup finds the
            // translation for the current language.
            Key lgKey = KeyBuilder.init(CommentLgType.INSTANCE)
                    .set(CommentLgType.ID, assocMo.get(CommentAssocType.COMMENT_ID))
                    .set(CommentLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey();
            ManagedObject commentLgMo = moSet.findMo(lgKey);
            if (commentLgMo == null) {
                return "";
            }
            return commentLgMo.get(CommentLgType.SHORT_DEFINITION);
        }
    }

    /**
     * Shows a marker icon and tooltip text only for rows that override another comment; other rows
     * get neither.
     */
    private class OverridenIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(ManagedObject assocMo) {
            if (isOverriding(assocMo)) {
                return IconsResource.getImageIcon("plus_red.icon");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return (assocMo, moSet) -> {
                if (isOverriding(assocMo)) {
                    return ATRResource.getString("comments.association.over");
                }
                return null;
            };
        }
    }

    /**
     * Gives both the source icon and its tooltip text; share and portfolio rows are recognised by
     * entity type before the direct test for group rows.
     */
    private class SourceIconConverter implements IconConverter, MoStringifier {
        @Override
        public MoStringifier getStringifier() {
            return this;
        }

        @Override
        public ImageIcon toIcon(ManagedObject assocMo) {
            Integer entityTypeId = assocMo.get(CommentAssocType.ENTITY_TYPE_ID);
            if (Integer.valueOf(TEntityTypeType.PORTF_SHARE).equals(entityTypeId)) {
                return IconRepository.PORTF_SHARE_ICON;
            } else if (Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(entityTypeId)) {
                return IconRepository.STANDARD_PORTFOLIO_ICON;
            } else if (isDirectAssociation(assocMo)) {
                return IconsResource.getImageIcon("ClassificationSmall");
            } else {
                // Groups that are not the selected node are the parent groups the comment is
                // inherited from.
                return IconsResource.getImageIcon("ClassificationSmall.upper");
            }
        }

        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            Integer entityTypeId = assocMo.get(CommentAssocType.ENTITY_TYPE_ID);
            if (Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(entityTypeId)) {
                return ATRResource.getString("comments.association.from.portf");
            } else if (Integer.valueOf(TEntityTypeType.PORTF_SHARE).equals(entityTypeId)) {
                return ATRResource.getString("comments.association.from.share");
            } else if (isDirectAssociation(assocMo)) {
                return ATRResource.getString("comments.association.from.sector");
            } else {
                return ATRResource.getString("comments.association.from.upper.sector");
            }
        }
    }

    private class NameStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            Integer entityTypeId = assocMo.get(CommentAssocType.ENTITY_TYPE_ID);
            Integer entityId = assocMo.get(CommentAssocType.ENTITY_ID);
            // Entity type 11 is a share class, 1 a portfolio, 43 a group; the portfolio and share
            // lookups dereference without a null check, so those rows must be loaded.
            if (TEntityTypeType.PORTF_SHARE == entityTypeId) {
                return moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, entityId)).get(PortfolioShareClassType.NAME);
            }
            if (TEntityTypeType.PORTFOLIO == entityTypeId) {
                return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId)).get(PortfolioType.NAME);
            }
            if (TEntityTypeType.BUCKET == entityTypeId) {
                return groupNameProvider.getGroupName(entityId);
            }
            return "";
        }
    }

    /**
     * Empty for direct associations; otherwise the name of the group the comment is attached to.
     */
    private class InheritedFromMoStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            if (isDirectAssociation(assocMo)) {
                return "";
            }
            return groupNameProvider.getGroupName(assocMo.get(CommentAssocType.ENTITY_ID));
        }
    }

    /**
     * Status text of the association's comment, or an empty string when the comment has no status
     * row.
     */
    private class StatusStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            ManagedObject commentMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.COMMENT_ID, moSet);
            ManagedObject statusMo = MoLinkUtils.findTargetMo(commentMo, CommentType.STATUS_ID, moSet);
            if (statusMo == null) {
                return "";
            }
            return descriptionHandler.getStringifier(TCommentStatusType.INSTANCE).toString(statusMo, moSet);
        }
    }

    /**
     * Frequency of the comment's category, shown as the category column tooltip; empty when the
     * category has no frequency.
     */
    private class PeriodStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            ManagedObject commentMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.COMMENT_ID, moSet);
            ManagedObject categoryMo = MoLinkUtils.findTargetMo(commentMo, CommentType.CATEGORY_ID, moSet);
            ManagedObject frequencyMo = MoLinkUtils.findTargetMo(categoryMo, CommentCategoryType.FREQUENCY_ID, moSet);
            if (frequencyMo == null) {
                return "";
            }
            return descriptionHandler.getStringifier(TFrequencyType.INSTANCE).toString(frequencyMo, moSet);
        }
    }

    /**
     * Category of the association's comment, displayed through the category stringifier of the
     * description handler.
     */
    private class CategoryStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject assocMo, ReadOnlyMoSet moSet) {
            ManagedObject commentMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.COMMENT_ID, moSet);
            ManagedObject categoryMo = MoLinkUtils.findTargetMo(commentMo, CommentType.CATEGORY_ID, moSet);
            MoStringifier categoryStringifier = descriptionHandler.getStringifier(CommentCategoryType.INSTANCE);
            return categoryStringifier.toString(categoryMo, moSet);
        }
    }
}
