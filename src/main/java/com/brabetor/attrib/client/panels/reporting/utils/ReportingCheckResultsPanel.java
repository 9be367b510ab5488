package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.attrib.client.panels.reporting.action.FixActionConverter;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.interfaces.reporting.operations.ReportingCheckOperationContext;
import com.brabetor.interfaces.reporting.types.ReportingCheckResults;
import com.brabetor.interfaces.reporting.types.checks.RepCheckResultType;
import com.brabetor.interfaces.reporting.types.checks.ReportingChecksUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import org.apache.cxf.interceptor.Fault;

/**
 * panel to show results of reporting checks.
 */
public class ReportingCheckResultsPanel extends AbstractJMoPanel {

    /** checker interface to allow separating of checking logic */
    interface ReportingChecker {
        /**
         * Either id is null: one call checks a single generation or a single template. The parent
         * component is used for error dialogs.
         */
        ReportingCheckResults check(Integer generationId, Integer templateId,
                                    MoAccess moAccess, Component parent);
    }

    /** mo set with checks results and their specified structure */
    private MoSet moSet;

    /** moAccess for queries and checks */
    private final MoAccess moAccess;

    /** concrete checking logic impl */
    private final ReportingChecker reportingChecker;

    /** selection handler of the result tree table */
    private final MoSelectionHandler selectionHandler;

    /** "waiting" panel displayed while the checks are running */
    private InfiniteProgressPanel glassPane;

    /** set once the results or an error are shown; waiting threads are notified */
    protected boolean resultsShown = false;

    /** tree table to show all check results instances */
    protected JTreeTableScrollPane jMoTreeTable;

    /**
     * creates a new panel for all results (no concrete results available until {@link #runChecks(Integer, ObjectType, boolean)} is called).
     * @param moAccess access to get instances
     */
    public ReportingCheckResultsPanel(final MoAccess moAccess) {
        // The default checker runs the check operation through the given access and reads the
        // results from the context.
        this(moAccess,
                (generationId, templateId, access, parent) -> {
                    final ReportingCheckOperationContext context =
                            new ReportingCheckOperationContext(generationId, templateId, new MoOperationErrorCallbackDialog(parent));
                    access.runOperation(context);
                    return context.getReportingCheckResults();
                });
    }

    /**
     * creates a new panel for all results (no concrete results available until {@link #runChecks(Integer, ObjectType, boolean)} is called).
     * @param moAccess     access to get instances
     * @param reportingChecker the impl to run checks
     */
    public ReportingCheckResultsPanel(final MoAccess moAccess, final ReportingChecker reportingChecker) {
        this.moAccess = moAccess;
        this.reportingChecker = reportingChecker;
        selectionHandler = new MoSelectionHandler();
        createLayout();
    }
    
    /**
     * starts the checks in a new Thread
     * @param entityId id of the selected entity, <code>null</code> for all entities of the given type
     * @param type the selected object type
     * @param isBook <code>true</code> if the check is for a book, <code>false</code> for a generation
     */
    public void runChecks(final Integer entityId, final ObjectType type, final boolean isBook) {
        // The checks run off the event thread so the progress panel can animate. The Swing changes
        // below are queued to the event thread.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                // The glass pane of this run is kept locally, and the finally block stops it.
                final InfiniteProgressPanel progress = new InfiniteProgressPanel();
                try {
                    SwingUtilities.invokeLater(() -> {
                        glassPane = progress;
                        progress.setSize(getSize());
                        progress.setPreferredSize(getSize());
                        add(progress);
                        progress.start();
                    });

                    // Empty lists by default: an unknown type, or a template with no id, runs no
                    // checks and shows the "no results" label.
                    Collection<Integer> generationIds = Collections.emptyList();
                    Collection<Integer> templateIds = Collections.emptyList();
                    // determine needed object ids, depends on selected node
                    if (entityId == null) {
                        // all below root node selected
                        if (RepGenerationType.INSTANCE.equals(type)) {
                            // generation type 1 is book, 2 is generation
                            if (isBook) {
                                generationIds = getGenerationIds(1);
                            } else {
                                generationIds = getGenerationIds(2);
                            }
                        } else if (RepTemplateType.INSTANCE.equals(type)) {
                            // Template ids come from an unfiltered query, so every template is
                            // checked, unlike the single-node category queries, which keep only
                            // alive generations.
                            templateIds = getTemplateIds();
                        }
                    } else {
                        // single node selected
                        if (RepGenerationType.INSTANCE.equals(type)) {
                            generationIds = Collections.singletonList(entityId);
                        } else if (RepTemplateType.INSTANCE.equals(type)) {
                            templateIds = Collections.singletonList(entityId);
                        } else if (TBookCategoryType.INSTANCE.equals(type)) {
                            generationIds = getGenerationIdForBookCategory(entityId);
                        } else if (TTemplateCategoryType.INSTANCE.equals(type)) {
                            // A template category is resolved to the alive generations of its
                            // templates; the templates themselves are not checked.
                            generationIds = getGenerationIdsForTemplateCategory(entityId);
                        }
                    }

                    // run checks
                    int startId = 0;
                    final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
                    //collect and  adapt ids to avoid duplicates in the set
                    for (final Integer generationId : generationIds) {
                        Collection<ManagedObject> result = getResult(generationId, null, startId, reportingChecker);
                        // Each check numbers its results from the current offset, so the offset
                        // moves to the largest id plus one.
                        startId = Math.max(startId, nextId(result));
                        moSetBuilder.addAll(result);
                    }
                    for (final Integer templateId : templateIds) {
                        Collection<ManagedObject> result = getResult(null, templateId, startId, reportingChecker);
                        startId = Math.max(startId, nextId(result));
                        moSetBuilder.addAll(result);
                    }
                    final MoSet resultSet = moSetBuilder.getMoSet();
                    SwingUtilities.invokeLater(() -> {
                        glassPane = progress;
                        moSet = resultSet;
                        showResults();
                    });
                } catch (final Exception ex) {
                    // Any failure, including a failure inside a single check, replaces the whole
                    // result with the error panel; results already collected are dropped.
                    SwingUtilities.invokeLater(() -> showExceptionResult(ex));
                } finally {
                    SwingUtilities.invokeLater(progress::stop);
                }
            }

            /**
             * determine next possible mo id if some instances are added to a built mo set.
             * @param result the old set
             * @return the next possible id
             */
            private int nextId(Collection<ManagedObject> result) {
                // Starting at 0 means an empty result still adds 1 to the offset. Ids are assumed
                // non-negative and non-null, because unboxing a null id would throw.
                int max = 0;
                for (ManagedObject mo : result) {
                    Integer id = mo.get(RepCheckResultType.ID);
                    max = Math.max(max, id);
                }
                return max + 1;
            }
        };
        thread.start();
    }

    /**
     * runs the check and makes mos from the returned xml
     * @param generationId generation id (can be null if templates are parsed)
     * @param templateId template id (can be null if generations are parsed)
     * @param startId next mo id in mo set
     * @param reportingChecker the impl to run checks
     * @return check results mos
     */
    private Collection<ManagedObject> getResult(Integer generationId, Integer templateId, int startId, ReportingChecker reportingChecker) {
        final ReportingCheckResults reportingCheckResults = reportingChecker.check(generationId, templateId, moAccess, this);
        final String xml = reportingCheckResults.getXml();
        // startId is passed on so the parsed mos get ids from startId upward.
        final MoSet localMoSet = ReportingChecksUtils.getMosFromXml(xml, moAccess.getLocale(), BrabetorTypesRepository.get(), startId);
        return localMoSet.getAll(RepCheckResultType.INSTANCE);
    }

    /**
     * get all template ids
     * @return the template ids
     */
    private Collection<Integer> getTemplateIds() {
        final Collection<Integer> templateIds = new ArrayList<>();
        final Collection<ManagedObject> all = moAccess.startQuery(RepTemplateType.INSTANCE).select(RepTemplateType.ID).execute();
        for (final ManagedObject templateMo : all) {
            templateIds.add(templateMo.get(RepTemplateType.ID));
        }
        return templateIds;
    }

    /**
     * get all generation ids with given type
     * @param type generation or book type (see {@link RepGenerationType#TYPE})
     * @return the generation ids
     */
    private Collection<Integer> getGenerationIds(final int type) {
        final Collection<Integer> generationIds = new ArrayList<>();
        // Selects all generations of the given type, alive or not, unlike the category queries.
        final Constraint typeConstraint = Constraints.equal(RepGenerationType.TYPE, type);
        final List<ManagedObject> all =
                moAccess.startQuery(RepGenerationType.INSTANCE, typeConstraint).select(RepGenerationType.ID).execute();
        for (final ManagedObject generationMo : all) {
            generationIds.add(generationMo.get(RepGenerationType.ID));
        }
        return generationIds;
    }

    /**
     * Get all alive book generation ids for a given book category
     * @param categoryId the given category id
     * @return the generation ids
     */
    private Collection<Integer> getGenerationIdForBookCategory(final Integer categoryId) {
        final Collection<Integer> generationIds = new ArrayList<>();
        final Constraint typeConstraint = Constraints.and(
                Constraints.equal(RepGenerationType.TYPE, 1),
                Constraints.equal(RepGenerationType.CATEGORY_ID, categoryId),
                Constraints.equal(RepGenerationType.IS_ALIVE, true)
        );
        final List<ManagedObject> all =
                moAccess.startQuery(RepGenerationType.INSTANCE, typeConstraint).select(RepGenerationType.ID).execute();
        for (final ManagedObject generationMo : all) {
            generationIds.add(generationMo.get(RepGenerationType.ID));
        }
        return generationIds;
    }

    /**
     * get all alive generation ids for a given template category
     * @param templateCategoryId the given category id
     * @return the generation ids
     */
    private Collection<Integer> getGenerationIdsForTemplateCategory(final Integer templateCategoryId) {
        final Collection<Integer> generationIds = new ArrayList<>();
        // The first condition joins generations to their templates by comparing two fields, so the
        // template category can filter generations.
        final Constraint typeConstraint = Constraints.and(
                Constraints.equal(RepGenerationType.TEMPLATE_ID, RepTemplateType.ID),
                Constraints.equal(RepTemplateType.CATEGORY_ID, templateCategoryId),
                Constraints.equal(RepGenerationType.IS_ALIVE, true));
        final List<ManagedObject> all =
                moAccess.startQuery(RepGenerationType.INSTANCE, typeConstraint).select(RepGenerationType.ID).execute();
        for (final ManagedObject generationMo : all) {
            generationIds.add(generationMo.get(RepGenerationType.ID));
        }
        return generationIds;
    }
    
    /**
     * creates the basic layout elements
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
    }

    /**
     * Display exception correctly (with nested exception messages).
     * If the exception thrown is a {@link UndeclaredThrowableException} we try to extract the nested exception and present this instead.
     * @param ex the exception thrown
     */
    private void showExceptionResult(Throwable ex) {
        //show exception
        setLayout(new BorderLayout());
        final JPanel errorPanel = new JPanel(new BorderLayout());
        errorPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("label.Error")));
        errorPanel.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")), BorderLayout.NORTH);
        // Proxy calls wrap checked exceptions. The wrapped exception is unwrapped so its nested
        // messages are listed.
        if (ex instanceof UndeclaredThrowableException) {
            ex = ((UndeclaredThrowableException) ex).getUndeclaredThrowable();
            ArrayList listOfMessages = new ArrayList<>();
            ExceptionDialog.fillLists(ex, listOfMessages);
            errorPanel.add(GUIDialog.getListPanel(listOfMessages), BorderLayout.CENTER);
        } else if (ex instanceof Fault) {
            String messageDetail = ((Fault) ex).getMessage();
            // This text pane is at least as wide as its parent and does not wrap to the viewport,
            // so long lines scroll horizontally.
            JTextPane ta = new JTextPane() {
                @Override
                public void setSize(final Dimension d) {
                    // getParent() is the scroll pane viewport; the pane must already be added to
                    // it when the size is set.
                    if (d.width < getParent().getSize().width) {
                        d.width = getParent().getSize().width;
                    }
                    super.setSize(d);
                }

                @Override
                public boolean getScrollableTracksViewportWidth() {
                    return false;
                }
            };
            ta.setText(messageDetail);
            ta.setEditable(false);
            JScrollPane sp = new JScrollPane(ta);
            sp.setPreferredSize(new Dimension(500, 300));
            sp.setMinimumSize(new Dimension(500, 300));
            // The message scroll pane is added visible, so the detail shows below the title and
            // icon.
            sp.setVisible(true);
            errorPanel.add(sp, BorderLayout.CENTER);
        } else {
            ArrayList listOfMessages = new ArrayList<>();
            ExceptionDialog.fillLists(ex, listOfMessages);
            errorPanel.add(GUIDialog.getListPanel(listOfMessages), BorderLayout.CENTER);
        }
        // The glass pane is not removed on the error path, so it stays in the panel next to the
        // error panel.
        add(errorPanel, BorderLayout.CENTER);
        revalidate();
        // Waiting threads block on this panel's monitor until resultsShown is set; notifyAll wakes
        // every one of them.
        synchronized (this) {
            resultsShown = true;
            notifyAll();
        }
    }

    /**
     * present tree structure of errors
     */
    private void showResults() {
        setLayout(new BorderLayout());
        final JPanel pan = new JPanel(new BorderLayout());
        pan.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("results")));
        final List<ManagedObject> results = moSet.getAll(RepCheckResultType.INSTANCE);
        // With no results the glass pane is left in place, and only the label is added.
        if (results.isEmpty()) {
            pan.add(new JLabel(ATRResource.getString("reporting.check.noResults")), BorderLayout.NORTH);
        } else {
            jMoTreeTable = getJMoTreeTable();
            // On this path the glass pane is removed before the tree is added, so the tree is not
            // covered.
            remove(glassPane);
            pan.add(jMoTreeTable, BorderLayout.CENTER);
            pan.add(jMoTreeTable.getDefaultTreeToolBar(), BorderLayout.NORTH);
        }
        add(pan, BorderLayout.CENTER);
        revalidate();
        synchronized (this) {
            resultsShown =  true;
            notifyAll();
        }
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        // Returns false, unlike the frame's commit, which returns true.
        return false;
    }

    /**
     * build a tree table with all mos (instantiate hierarchy and declare checked mo names and message with specified fix converter)
     * @return tree table
     */
    private JTreeTableScrollPane getJMoTreeTable() {
        final HierarchyManager hierarchyManager = initHierarchy();
        final MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        final JTreeTableScrollPane treeTableWithFixedLeft =
                JMoTreeTableBuilder
                        .init(moSet, hierarchyManager, RepCheckResultType.INSTANCE, false, descriptionHandler, selectionHandler)
                        .addColumn(RepCheckResultType.NAME)
                        .addColumn(descriptionHandler.getName(RepCheckResultType.TYPE), new TypeStringifier(descriptionHandler))
                        .addColumn(RepCheckResultType.MSG)
                        .setCurrentColumnAlign(SwingConstants.LEFT)
                        .addButtonColumn("", "", new FixActionConverter(moAccess, selectionHandler))
                        .setScrollable(false)
                        .useObjectTypeRenderer(RepCheckResultType.INSTANCE, new ErrorItemRenderer())
                        .getTreeTableWithFixedLeft();
        JTableHeader tableHeader = treeTableWithFixedLeft.getLeftTable().getTableHeader();
        // Column 0 of the left table is the fixed tree column that holds the result names.
        tableHeader.getColumnModel().getColumn(0).setMinWidth(250);
        tableHeader.getColumnModel().getColumn(0).setPreferredWidth(250);
        treeTableWithFixedLeft.getRightTable().setName("errors");
        tableHeader = treeTableWithFixedLeft.getRightTable().getTableHeader();
        // Right-table column 2 is the fix button column and is fixed at 24 pixels. Column 0 there
        // is the type column.
        tableHeader.getColumnModel().getColumn(2).setMinWidth(24);
        tableHeader.getColumnModel().getColumn(2).setPreferredWidth(24);
        tableHeader.getColumnModel().getColumn(2).setMaxWidth(24);
        tableHeader.getColumnModel().getColumn(0).setMinWidth(180);
        tableHeader.getColumnModel().getColumn(0).setPreferredWidth(180);
        tableHeader.getColumnModel().getColumn(0).setMaxWidth(250);
        // All nodes are expanded so every nested result is visible without clicking.
        treeTableWithFixedLeft.expandAll();
        return treeTableWithFixedLeft;
    }

    /**
     * builds the hierarchy through parent-child associations;
     * check results without parent are attached to a root node
     * @return the hierarchy manager
     */
    private HierarchyManager initHierarchy() {
        final HierarchyManagerBuilder builder =
                HierarchyManagerBuilder.init(moSet).declare(RepCheckResultType.ID, RepCheckResultType.PARENT_ID).
                        declareHierarchyAssocType(HierarchyRootType.ID, RepCheckResultType.ID);
        // The result sorter is registered before the root exists; the root sorter is registered
        // later because it needs the filled set.
        builder.registerSorter(RepCheckResultType.INSTANCE, new ResultSorter());

        final ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        // The set is reset so it holds exactly one root mo; only results without a parent are
        // attached to this root.
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        final List<ManagedObject> moToAdd = new ArrayList<>();
        final List<ManagedObject> resultsMos = moSet.getAll(RepCheckResultType.INSTANCE);
        for (final ManagedObject resultsMo : resultsMos) {
            if (resultsMo.get(RepCheckResultType.PARENT_ID) == null) {
                final ManagedObject associationMo =
                        HierarchyAssocType.createAssociation(resultsMo.get(RepCheckResultType.ID), rootMo);
                moToAdd.add(associationMo);
            }
        }
        // Child results need no association; they hang from their parents through PARENT_ID.
        // Resetting the association type replaces any associations from an earlier build.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);

        final HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, moAccess.getDescriptionHandler());
        builder.registerSorter(HierarchyRootType.INSTANCE, sorter);

        return builder.get(rootMo);
    }

    /**
     * Simple stringifier to display mo type not as internal name (example: TGenTreeCategory) but with configured mo object type name
     */
    private static class TypeStringifier implements MoStringifier {

        /** description handler to get mo object type description by internal name*/
        private final MoDescriptionHandler descriptionHandler;

        private TypeStringifier(final MoDescriptionHandler descriptionHandler) {
            this.descriptionHandler = descriptionHandler;
        }

        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            final String typeName = mo.get(RepCheckResultType.TYPE);
            // The TYPE field holds an internal type name that is resolved from the repository to
            // get the configured display name.
            ObjectType objectType = BrabetorTypesRepository.get().getObjectType(typeName);
            return descriptionHandler.getName(objectType);
        }
    }
}
