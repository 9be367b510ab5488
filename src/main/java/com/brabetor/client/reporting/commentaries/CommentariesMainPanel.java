/*
 * Builds a split-pane editor for the categories and comments of one commentary type: a tree of
 * comment nodes on the left, and on the right a card panel that shows a category editor, a comment
 * editor or an empty panel. The constructor picks a CommentsPanelHandler for the type, loads all
 * data into one MoSet, builds the tree and cards over that set, and then registers listeners on
 * it. Tree selection decides which card is shown. MoSet listeners copy application-language short
 * definitions onto tree nodes. Commit normalizes definitions, runs checks and writes every change
 * except node and hierarchy objects.
 */
package com.brabetor.client.reporting.commentaries;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.CategoriesAndCommentsTreePanelBuilder.CategoryHandler;
import com.brabetor.client.reporting.commentaries.actions.CreateCategoryMoAction;
import com.brabetor.client.reporting.commentaries.actions.CreateCommentMoAction;
import com.brabetor.client.reporting.commentaries.actions.DeleteCommentNodeMoAction;
import com.brabetor.client.reporting.commentaries.actions.ViewCommentsAssociationAction;
import com.brabetor.client.reporting.commentaries.actions.ViewDisclosuresFootNotesAssociationAction;
import com.brabetor.client.reporting.commentaries.actions.ViewGipsDisclosuresAssociationAction;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.DisclosureFootNotePanelHandler;
import com.brabetor.client.reporting.commentaries.gipsdisclosures.GipsDisclosuresPanelHandler;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentsPanelHandler;
import com.brabetor.client.reporting.commentaries.utils.PortfolioLanguageCache;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.gips.ReportingTagAssocType;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class CommentariesMainPanel extends AbstractJMoPanel {

    /**
     * Card names under which the right-hand CardLayout registers its three panels;
     * displayEmptyPanel, displayCategoryPanel and displayCommentPanel switch cards by these keys.
     */
    private static final String CATEGORY = "CATEGORY";
    private static final String COMMENT = "COMMENT";
    private static final String EMPTY = "EMPTY";

    /**
     * Object types ignored both by isModified and by applyChanges in commit, so changes made only
     * to tree nodes or hierarchy objects neither mark the panel dirty nor reach the database.
     */
    @SuppressWarnings("unchecked")
    private static final ObjectType[] EXCLUDED_OBJECTTYPES = new ObjectType[] { CommentNodeType.INSTANCE, HierarchyRootType.INSTANCE,
            HierarchyAssocType.ASSOCIATION_TYPE };
    /**
     * Data access used for cache reads, queries, the locale and the final write; package-visible,
     * unlike most other fields.
     */
    final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final CommentaryType commentaryType;
    /**
     * Chosen once from commentaryType; it decides which queries run, whether comments can be
     * edited and which checks run at commit.
     */
    private final CommentsPanelHandler commentsPanelHandler;

    /*
     * CommentCategoryType, CommentCategoryLgType, CommentType, CommentLgType are
     * set to edit
     */
    MoSet moSet;

    /**
     * Shared by the right-hand editors, the status checks and the warning dialog to describe
     * objects.
     */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * selectionHandler holds as selected MO a CommentNodeMo
     */
    final MoSelectionHandler selectionHandler;

    /**
     * Holds the COMMENT, CATEGORY and EMPTY cards; the COMMENT card is added only when the handler
     * allows comment edition.
     */
    final private JPanel rightPanel = new JPanel(new CardLayout());

    private final PortfolioLanguageCache portfolioLanguageCache;
    private CommentaryPanel commentaryPanel;
    private CommentCategoryPanel commentCategoryPanel;
    private HierarchyManager hierarchyManager;
    private CategoriesAndCommentariesTreePanel treePanel;
    /**
     * Created without a database and passed both to the tree builder and to the create actions, so
     * every new comment node takes its id from this one provider.
     */
    private final NextIdProvider commentNodeNextIdProvider;

    /**
     * @param isRightReadOnly
     *            read-only
     */
    public CommentariesMainPanel(MoAccess moAccess, boolean isRightReadOnly, CommentaryType commentaryType) {
        // The order below matters: the handler must exist before the language cache and loadData
        // use its constraints, loadData must fill moSet before createLayout builds the tree over
        // it, and initListeners registers on that same MoSet and uses the panels that createLayout
        // creates.
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.commentaryType = commentaryType;
        this.commentsPanelHandler = getCommentsPanelHandler(commentaryType);
        portfolioLanguageCache = new PortfolioLanguageCache(moAccess, commentsPanelHandler.getCompositeLanguagesConstraint());
        this.descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        commentNodeNextIdProvider = NextIdUtils.getNextIdProviderWithoutDb();
        loadData();
        createLayout();
        initListeners();
    }

    /**
     * Maps each of the three known commentary types to its handler; any other value returns null.
     */
    private CommentsPanelHandler getCommentsPanelHandler(CommentaryType commentaryType) {
        if (commentaryType == CommentaryType.DISCLOSURE_AND_FOOT_NOTE) {
            return new DisclosureFootNotePanelHandler();
        } else if (commentaryType == CommentaryType.GIPS_DISCLOSURE) {
            return new GipsDisclosuresPanelHandler();
        } else if (commentaryType == CommentaryType.MANAGEMENT_COMMENT) {
            return new ManagementCommentsPanelHandler();
        } else {
            return null;
        }
    }

    /**
     * Finds the tree node for the comment id and its parent category node, then selects the node
     * and expands the parent so it is visible. If either node is missing, nothing happens.
     */
    public void selectComment(Integer commentId) {
        MoList nodeMos = moSet.find(CommentNodeType.INSTANCE, CommentNodeType.COMMENT_ID, commentId);
        ManagedObject nodeMo = nodeMos.getFirstOrNull();
        if (nodeMo == null) {
            return;
        }
        // The parent is looked up by building a single-field key from the node's PARENT_ID, so the
        // category node's key is its node id.
        ManagedObject categoryNodeMo = moSet.findMo(KeyBuilder.createSingle(CommentNodeType.INSTANCE, nodeMo.get(CommentNodeType.PARENT_ID)));
        if (categoryNodeMo == null) {
            return;
        }
        // Forcing the selection in the handler first fires the selection listener, which shows the
        // comment card, before the tree itself is updated.
        selectionHandler.forceSelect(nodeMo);
        JMoTree tree = treePanel.getTreeTable().getRightTable().getTree();
        tree.expand(categoryNodeMo.getKey());
        tree.select(nodeMo.getKey());
    }

    /**
     * A category's own node is the one whose CATEGORY_ID matches and whose COMMENT_ID is null; the
     * comment nodes under it carry the same CATEGORY_ID and a COMMENT_ID.
     */
    public void selectCategory(Integer categoryId) {
        AndFilter filter = new AndFilter(new MoFieldFilter(CommentNodeType.CATEGORY_ID, categoryId), new IsNullFilter(CommentNodeType.COMMENT_ID));
        MoList nodeMos = moSet.getAll(CommentNodeType.INSTANCE, filter);
        ManagedObject categoryCommentNodeMo = nodeMos.getFirstOrNull();
        if (categoryCommentNodeMo == null) {
            return;
        }
        selectionHandler.forceSelect(categoryCommentNodeMo);
        treePanel.getTreeTable().getRightTable().getTree().select(categoryCommentNodeMo.getKey());
    }

    private void initListeners() {
        selectionHandler.addListener(CommentNodeType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject commentNodeMo) {
                // Checks run in this order: no selection or a node for which isCategoryType holds
                // shows the empty card, then category nodes, then comment nodes. A node matching
                // none of these leaves the current card unchanged.
                if (commentNodeMo == null || CommentNodeType.isCategoryType(commentNodeMo)) {
                    displayEmptyPanel();
                } else if (CommentNodeType.isCategory(commentNodeMo)) {
                    displayCategoryPanel(commentNodeMo);
                } else if (CommentNodeType.isComment(commentNodeMo)) {
                    // When comment edition is off, no COMMENT card was added, and CardLayout.show
                    // ignores an unknown name, so the previous card stays visible.
                    displayCommentPanel(commentNodeMo);
                }
            }
        });
        // Registered after the selection listener; these listeners keep tree node labels in step
        // with edits made in the right-hand editors.
        initGraphicalMosSynchronisationListeners();
    }

    private void initGraphicalMosSynchronisationListeners() {
        // Any field change on a comment node redraws that node in the tree. The language listeners
        // below change SHORT_DEFINITION through moSet.update, which goes through this path.
        moSet.addUpdateChangeListener(CommentNodeType.INSTANCE, new MoUpdateListener() {
            @Override
            public void moUpdated(ManagedObject commentNodeMo, Field field, Object value) {
                refresh(commentNodeMo.getKey());
            }
        });
        // comment lg
        moSet.addCreationChangeListener(CommentLgType.INSTANCE, new MoCreationListener() {
            @Override
            public void moCreated(ManagedObject commentLgMo) {
                // Only language rows in the application's language feed the tree label; for
                // example, with a French locale, a new row with code "fr" updates the node and a
                // row with code "en" is ignored.
                if (!hasSameLanguageAsApplication(commentLgMo.get(CommentLgType.LANGUAGE_ISO_CODE))) {
                    return;
                }
                Integer commentId = commentLgMo.get(CommentLgType.ID);
                List<ManagedObject> commentNodeMos = getCommentNodeMoFromCommentId(commentId);
                if (commentNodeMos.isEmpty()) {
                    return;
                }
                String shortDefinition = commentLgMo.get(CommentLgType.SHORT_DEFINITION);
                // Only the first matching node is updated, even if the filter returns several.
                moSet.update(commentNodeMos.get(0).getKey(), CommentNodeType.SHORT_DEFINITION, shortDefinition);
            }
        });

        moSet.addPostDeletionChangeListener(CommentLgType.INSTANCE, new MoDeletionListener() {
            @Override
            public void moDeleted(Key moKey) {
                // The row has already been removed, so language and id are read from its key
                // rather than from the object.
                if (!hasSameLanguageAsApplication(moKey.getValue(CommentLgType.LANGUAGE_ISO_CODE))) {
                    return;
                }
                Integer commentId = moKey.getValue(CommentLgType.ID);
                List<ManagedObject> commentNodeMos = getCommentNodeMoFromCommentId(commentId);
                if (commentNodeMos.isEmpty()) {
                    return;
                }
                // Deleting the application-language row blanks the label with an empty string
                // rather than null.
                moSet.update(commentNodeMos.get(0).getKey(), CommentNodeType.SHORT_DEFINITION, "");
            }
        });

        // category comment lg
        moSet.addCreationChangeListener(CommentCategoryLgType.INSTANCE, new MoCreationListener() {
            @Override
            public void moCreated(ManagedObject commentCategoryLgMo) {
                if (!hasSameLanguageAsApplication(commentCategoryLgMo.get(CommentCategoryLgType.LANGUAGE_ISO_CODE))) {
                    return;
                }
                Integer categoryId = commentCategoryLgMo.get(CommentCategoryLgType.ID);
                // Uses the category's own node (null COMMENT_ID) so the comment nodes in that
                // category keep their labels.
                List<ManagedObject> commentNodeMos = getCommentNodeMoFromCommentCategoryId(categoryId);
                if (commentNodeMos.isEmpty()) {
                    return;
                }
                String shortDefinition = commentCategoryLgMo.get(CommentCategoryLgType.SHORT_DEFINITION);
                moSet.update(commentNodeMos.get(0).getKey(), CommentNodeType.SHORT_DEFINITION, shortDefinition);
            }
        });

        moSet.addPostDeletionChangeListener(CommentCategoryLgType.INSTANCE, new MoDeletionListener() {
            @Override
            public void moDeleted(Key moKey) {
                if (!hasSameLanguageAsApplication(moKey.getValue(CommentCategoryLgType.LANGUAGE_ISO_CODE))) {
                    return;
                }
                Integer categoryId = moKey.getValue(CommentCategoryLgType.ID);
                List<ManagedObject> commentNodeMos = getCommentNodeMoFromCommentCategoryId(categoryId);
                if (commentNodeMos.isEmpty()) {
                    return;
                }
                Key commentNodeKey = commentNodeMos.get(0).getKey();
                moSet.update(commentNodeKey, CommentNodeType.SHORT_DEFINITION, "");
            }
        });
    }

    /**
     * Returns every comment node for the comment id; the callers use only the first one.
     */
    @SuppressWarnings("unchecked")
    private List<ManagedObject> getCommentNodeMoFromCommentId(Integer commentId) {
        return moSet.getAll(CommentNodeType.INSTANCE, new MoFieldFilter(CommentNodeType.COMMENT_ID, commentId));
    }

    @SuppressWarnings("unchecked")
    private List<ManagedObject> getCommentNodeMoFromCommentCategoryId(Integer commentCategoryId) {
        MoFilter filter = new AndFilter(new MoFieldFilter(CommentNodeType.CATEGORY_ID, commentCategoryId), new IsNullFilter(CommentNodeType.COMMENT_ID));
        return moSet.getAll(CommentNodeType.INSTANCE, filter);
    }

    /**
     * Compares the row's ISO code with the language part of the access locale, such as "fr" for a
     * French locale.
     */
    private boolean hasSameLanguageAsApplication(String isoCode) {
        String applicationLanguage = moAccess.getLocale().getLanguage();
        return StringUtils.equals(isoCode, applicationLanguage);
    }

    /**
     * Each of the three display methods switches the card and then repaints the right panel.
     */
    private void displayEmptyPanel() {
        CardLayout rightLayout = (CardLayout) rightPanel.getLayout();
        rightLayout.show(rightPanel, EMPTY);
        repaintRightPanel();
    }

    /**
     * The editor is given the node before its card is shown, so it never appears with the previous
     * selection.
     */
    private void displayCategoryPanel(ManagedObject commentNodeMo) {
        commentCategoryPanel.selectCommentNodeMo(commentNodeMo);
        CardLayout rightLayout = (CardLayout) rightPanel.getLayout();
        rightLayout.show(rightPanel, CATEGORY);
        repaintRightPanel();
    }

    private void displayCommentPanel(ManagedObject commentNodeMo) {
        commentaryPanel.selectCommentNodeMo(commentNodeMo);
        CardLayout rightLayout = (CardLayout) rightPanel.getLayout();
        rightLayout.show(rightPanel, COMMENT);
        repaintRightPanel();
    }

    private void repaintRightPanel() {
        rightPanel.repaint();
    }

    @Override
    protected void loadData() {
        Constraint commentCategoryConstraint = commentsPanelHandler.getCommentCategoryConstraint();
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(
                        moAccess.getFromCache(TLanguageType.INSTANCE, TLanguageLgType.INSTANCE, TCommentStatusType.INSTANCE, TCommentStatusLgType.INSTANCE,
                                TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
                .addAll(TCommentCategoryTypeType.INSTANCE.getInitialMos())
                .addAll(
                        moAccess.runQueries(
                                moAccess.startQuery(TechModuleLangType.INSTANCE).selectAll(),
                                moAccess.startQuery(CommentCategoryType.INSTANCE, commentCategoryConstraint).selectAll(),
                                moAccess.startQuery(CommentCategoryLgType.INSTANCE,
                                        and(equal(CommentCategoryLgType.ID, CommentCategoryType.ID), commentCategoryConstraint)).selectAll(),
                                getCommentQuery(commentCategoryConstraint),
                                getCommentLgQuery(commentCategoryConstraint),
                                getAssocCommentQuery(commentCategoryConstraint),
                                moAccess.startQuery(TTypogenClassType.INSTANCE, commentsPanelHandler.getTypogenClassConstraint()).selectAll(),
                                moAccess.startQuery(ReportingTagType.INSTANCE).select(ReportingTagType.EXT_CODE)
                                        .select(ReportingTagType.NAME),
                                moAccess.startQuery(
                                        ReportingTagAssocType.INSTANCE,
                                        and(greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID), equal(ReportingTagAssocType.DISCLOSURE_ID, CommentType.ID),
                                                equal(CommentType.CATEGORY_ID, CommentCategoryType.ID), commentCategoryConstraint)).selectAll()))
                .getMoSet();
        portfolioLanguageCache.load();
    }

    /**
     * Returns MoQuery.NULL when comment edition is not allowed, so no comment language rows are
     * loaded; that matches the missing COMMENT card and create-comment actions.
     */
    private MoQuery getCommentLgQuery(Constraint commentCategoryConstraint) {
        if (!commentsPanelHandler.allowsCommentEdition()) {
            return MoQuery.NULL;
        }
        // Joins the language rows to comments by ID, keeps comment ids above ALL_COMMENT_ID, and
        // joins on to categories so the handler's constraint applies.
        return moAccess.startQuery(CommentLgType.INSTANCE,
                and(greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID), equal(CommentLgType.ID, CommentType.ID),
                        equal(CommentType.CATEGORY_ID, CommentCategoryType.ID), commentCategoryConstraint)).selectAll();
    }

    private MoQuery getCommentQuery(Constraint commentCategoryConstraint) {
        if (!commentsPanelHandler.allowsCommentEdition()) {
            return MoQuery.NULL;
        }
        // Uses the same id threshold and category join as the language query, so comments and
        // their language rows cover the same set.
        return moAccess.startQuery(CommentType.INSTANCE,
                and(greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID), equal(CommentType.CATEGORY_ID, CommentCategoryType.ID), commentCategoryConstraint))
                .selectAll();
    }

    /**
     * Associations are loaded only for the disclosure and footnote type, and only when comments
     * are editable; otherwise MoQuery.NULL is returned.
     */
    private MoQuery getAssocCommentQuery(Constraint commentCategoryConstraint) {
        if (!commentsPanelHandler.isDisclosureAndFootNote()) {
            return MoQuery.NULL;
        }
        if (!commentsPanelHandler.allowsCommentEdition()) {
            return MoQuery.NULL;
        }
        // Keeps associations whose entity type is portfolio, portfolio share or bucket, and
        // selects only the comment id, entity type and condition XML columns.
        return moAccess
                .startQuery(
                        CommentAssocType.INSTANCE,
                        and(equal(CommentAssocType.COMMENT_ID, CommentType.ID), equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                                commentCategoryConstraint, or(equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO), equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                                        equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.BUCKET)))).select(CommentAssocType.COMMENT_ID)
                .select(CommentAssocType.ENTITY_TYPE_ID).select(CommentAssocType.CONDITION_XML);
    }

    /**
     * Builds the tree through the builder, then the toolbar and popup actions, the split pane and
     * the right-hand cards, and finally shows the empty card.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        // Gives the tree builder the handler's category type ids as a filter on tree nodes and its
        // comment edition rule.
        CategoryHandler categoryHandler = new CategoryHandler() {

            @Override
            public MoFilter getCategoryTypeMoFilter() {
                return new InMoFilter(CommentNodeType.CATEGORY_TYPE_ID, commentsPanelHandler.getCategoryTypeIds());
            }

            @Override
            public boolean allowsCommentEdition() {
                return commentsPanelHandler.allowsCommentEdition();
            }

        };
        CategoriesAndCommentsTreePanelBuilder builder = CategoriesAndCommentsTreePanelBuilder.init(moSet, moAccess, selectionHandler,
                commentNodeNextIdProvider, categoryHandler);
        // hierarchyManager and treePanel must be set before addButtonsInToolbarAndPopupMenu,
        // because every create and delete action is built with them.
        hierarchyManager = builder.getHierarchyManager();
        treePanel = builder.setAuditActionConverter(createAuditActionConverter()).getTreePanel();
        addButtonsInToolbarAndPopupMenu();

        // The tree is on the left and the card panel on the right, with the divider at 390 pixels.
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(treePanel).setRight(rightPanel).setDividerLocation(390).getSplitPane();
        // add to this panel
        add(splitPane, BorderLayout.CENTER);
        // init rightPanel
        commentaryPanel = CommentaryPanel.Builder.init(portfolioLanguageCache, moSet, moAccess, descriptionHandler, isRightReadOnly,
                commentsPanelHandler.getReportingTag(), false).get();
        // The category editor gets the whole handler, while the comment editor only gets its
        // reporting tag.
        commentCategoryPanel = new CommentCategoryPanel(moSet, descriptionHandler, moAccess, isRightReadOnly, commentsPanelHandler,
                commentsPanelHandler.getReportingTag());
        if (commentsPanelHandler.allowsCommentEdition()) {
            rightPanel.add(COMMENT, commentaryPanel);
        }
        rightPanel.add(CATEGORY, commentCategoryPanel);
        JPanel emptyPanel = new JPanel();
        emptyPanel.setName("emptyPanel");
        rightPanel.add(EMPTY, emptyPanel);
        // Starts with nothing selected, so the empty card is shown first.
        displayEmptyPanel();

    }

    /**
     * Toolbar buttons and popup entries are separate action instances, because each get...Action
     * call creates a new one. Only popup actions get their NAME from resources. Create-comment
     * entries appear only when comment edition is allowed.
     */
    private void addButtonsInToolbarAndPopupMenu() {
        final JTreeTableScrollPane treeTableScrollPane = treePanel.getTreeTable();
        // add button: create category
        treePanel.addButtonInToolbar(createCategoryButton(treeTableScrollPane));

        if (commentsPanelHandler.allowsCommentEdition()) {
            // add button: create comment
            treePanel.addButtonInToolbar(createCommentButton(treeTableScrollPane));
        }

        // add button: delete
        treePanel.addButtonInToolbar(createDeleteNodeButton(treeTableScrollPane));
        treePanel.addSeparatorInToolbar();
        // add button: view linked screens
        treePanel.addButtonInToolbar(createViewAssociationButton());

        // add MO action: create category
        CreateCategoryMoAction createCategoryMoAction = getCreateCategoryMoAction(treeTableScrollPane);
        createCategoryMoAction.putValue(Action.NAME, ATRResource.getString("create.category"));
        treePanel.addActionInPopupMenu(createCategoryMoAction);

        if (commentsPanelHandler.allowsCommentEdition()) {
            // add MO action: create comment
            CreateCommentMoAction createCommentMoAction = getCreateCommentMoAction(treeTableScrollPane);
            createCommentMoAction.putValue(Action.NAME, ATRResource.getString("create.comment"));
            treePanel.addActionInPopupMenu(createCommentMoAction);
        }

        // add MO action : delete
        DeleteCommentNodeMoAction deleteCommentNodeMoAction = getDeleteCommentNodeMoAction(treeTableScrollPane);
        deleteCommentNodeMoAction.putValue(Action.NAME, ATRResource.getString("button.Remove"));
        treePanel.addActionInPopupMenu(deleteCommentNodeMoAction);
    }

    /**
     * Tells the hierarchy manager the node changed and repaints the tree so the new label shows.
     */
    private void refresh(final Key commentNodeKey) {
        hierarchyManager.nodeChanged(commentNodeKey, false);
        treePanel.repaint();
    }

    private JButton createViewAssociationButton() {
        JButton viewAssociationButton = new JButton(getViewAssociationMoAction());
        viewAssociationButton.setName("viewAssociationButton");
        return viewAssociationButton;
    }

    /**
     * Disclosure and footnote and GIPS types get their own association screens, and GIPS also
     * needs the selection. Every other type falls back to the generic comments association action.
     */
    private MoOpenFrameAction getViewAssociationMoAction() {
        if (CommentaryType.DISCLOSURE_AND_FOOT_NOTE == commentaryType) {
            return new ViewDisclosuresFootNotesAssociationAction(moAccess);
        }
        if (CommentaryType.GIPS_DISCLOSURE == commentaryType) {
            return new ViewGipsDisclosuresAssociationAction(moAccess, selectionHandler);
        }
        return new ViewCommentsAssociationAction(moAccess);

    }

    private JButton createDeleteNodeButton(final JTreeTableScrollPane treeTable) {
        JButton deleteCommentNodeButton = new JButton(getDeleteCommentNodeMoAction(treeTable));
        deleteCommentNodeButton.setName("deleteCommentNodeButton");
        return deleteCommentNodeButton;
    }

    private DeleteCommentNodeMoAction getDeleteCommentNodeMoAction(final JTreeTableScrollPane treeTable) {
        // Receives this panel as well as the shared hierarchy, selection and MoSet, so deletions
        // act on the same data the tree shows.
        return new DeleteCommentNodeMoAction(treeTable, hierarchyManager, selectionHandler, moSet, isRightReadOnly, this, moAccess);
    }

    private JButton createCommentButton(final JTreeTableScrollPane treeTable) {
        JButton createCommentButton = new JButton(getCreateCommentMoAction(treeTable));
        createCommentButton.setName("createCommentButton");
        return createCommentButton;
    }

    private CreateCommentMoAction getCreateCommentMoAction(final JTreeTableScrollPane treeTable) {
        return new CreateCommentMoAction(treeTable, portfolioLanguageCache, hierarchyManager, selectionHandler, moSet, moAccess, isRightReadOnly,
                commentNodeNextIdProvider);
    }

    private JButton createCategoryButton(final JTreeTableScrollPane treeTable) {
        JButton createCategoryButton = new JButton(getCreateCategoryMoAction(treeTable));
        createCategoryButton.setName("createCategoryButton");
        return createCategoryButton;

    }

    private CreateCategoryMoAction getCreateCategoryMoAction(final JTreeTableScrollPane treeTable) {
        return new CreateCategoryMoAction(treeTable, hierarchyManager, selectionHandler, moSet, moAccess, isRightReadOnly, commentNodeNextIdProvider);
    }

    @Override
    public boolean isModified() {
        if (isRightReadOnly) {
            return false;
        } else {
            return moSet.containsChanges(EXCLUDED_OBJECTTYPES);
        }
    }

    @Override
    public boolean commit() {
        handleSpecialChars();
        MoSetStatusHandler moSetStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[] { CommentCategoryType.INSTANCE,
                CommentCategoryLgType.INSTANCE, CommentType.INSTANCE, CommentLgType.INSTANCE }, descriptionHandler);
        moSetStatusHandler.addCheck(new UniqueShortDefinitionLgCheck(descriptionHandler));
        if (commentsPanelHandler.isDisclosureAndFootNote()) {
            moSetStatusHandler.addCheck(new CommentariesAssociationsCheck(moSet));
        }
        moSetStatusHandler.refresh();
        if (moSetStatusHandler.hasMessages()) {
            JMoStatusTableDialog dialog = JMoStatusTableDialog.init(moSet, moSetStatusHandler.getReportMessages(), descriptionHandler, this)
                    .withTitle(ATRResource.getString("label.warning")).withOkCancel().get();
            dialog.showDialog();
            if (!dialog.isOk()) {
                return false;
            }
        }
        // Node and hierarchy objects are excluded, so only category, comment, association and
        // language data are written.
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, EXCLUDED_OBJECTTYPES);
    }

    /**
     * Definitions must be normalized before writing them in the database.
     */
    private void handleSpecialChars() {
        // Only comment language rows hold full definitions; category rows are not normalized here.
        MoList commentMos = moSet.getAll(CommentLgType.INSTANCE);
        for (ManagedObject commentMo : commentMos) {
            normalize(commentMo, CommentLgType.FULL_DEFINITION);
            normalize(commentMo, CommentLgType.FULL_HTML_DEFINITION);
        }
    }

    private void normalize(ManagedObject commentMo, StringField field) {
        String comment = commentMo.get(field);
        String normalizedComment = StringUtils.normaliseQuoteCharacters(comment);
        // Updates only when normalization changed the text, so unchanged rows do not become
        // pending changes.
        if (!StringUtils.equals(comment, normalizedComment)) {
            moSet.update(commentMo.getKey(), field, normalizedComment);
        }
    }

    /**
     * Gives audit actions in the tree a converter built with this panel.
     */
    private ActionConverter createAuditActionConverter() {
        return new CommentAuditActionConverter(this);
    }
}
