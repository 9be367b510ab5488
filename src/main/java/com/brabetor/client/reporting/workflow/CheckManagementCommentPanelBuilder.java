/*
 * Builds the Swing panel for a comment-check workflow task: a generation-task editor on top and,
 * below it, a sortable table of MO-comment categories. The constructor resolves the task prompt
 * that stores the selected category IDs. It then loads the MO-comment categories and their
 * language rows from the database into the shared MO-Set, before create() lays out the components.
 * One MoSelectionHandler is shared by the editor factory and the table, and it is given the task
 * and its parameter MO once the panel is built. The table's first column is backed by
 * CommentCategoryContainer, which keeps the selected category IDs in memory and writes them back
 * to the prompt's VALUE on every change.
 */
package com.brabetor.client.reporting.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Cette classe permet de construire un panneau contenant la gestion d'une tache
 * de validation de commentaires
 */
public class CheckManagementCommentPanelBuilder {

    private final ManagedObject taskMo;
    private final MoAccess moAccess;
    private final MoSet moSet;
    /**
     * Created per builder rather than taken from a caller, and shared by the editor factory and
     * the table built in create().
     */
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Key of the task prompt whose VALUE holds the selected comment category IDs; computed once in
     * the constructor and handed to the container.
     */
    private final Key commentCategoriesPromptKey;

    /**
     * Construction de l'IHM à la demande de la tâche de gestion des commentaires
     *
     * @param taskMo        le MO de la tâche
     * @param moSet         le MO-Set
     * @param moAccess      le MO-Access pour lecture dans la base
     * @param rightReadOnly
     * @return un panneau pour la gestion de la tâche
     */
    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        // Constructing the builder already queries the database, so each call makes that round
        // trip before any component exists.
        CheckManagementCommentPanelBuilder builder =
                new CheckManagementCommentPanelBuilder(taskMo, moAccess, moSet, rightReadOnly);
        return builder.create();
    }

    private CheckManagementCommentPanelBuilder(ManagedObject taskMo, MoAccess moAccess, MoSet moSet,
            boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moAccess = moAccess;
        this.moSet = moSet;
        selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        descriptionHandler = moAccess.getDescriptionHandler();
        final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Built from the task's parameter ID before loadData runs; the container later reads the
        // prompt with getMo on this key, so that prompt must be in moSet by the time create runs.
        commentCategoriesPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 9, moSet);
        // Loading in the constructor puts the category rows into moSet before create() builds the
        // table over them.
        loadData();
    }

    /**
     * On va chercher en base les catégories de commentaires de MO
     */
    private void loadData() {
        // The first query fetches the categories of the MO-comment type; the second fetches the
        // language rows whose ID matches such a category, so both result sets are limited to the
        // same type.
        List<ManagedObject> commentCategoryMos = moAccess.runQueries(
                moAccess.startQuery(CommentCategoryType.INSTANCE, Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID,
                        TCommentCategoryTypeType.MO_COMMENT.getId())).selectAll(),
                moAccess.startQuery(CommentCategoryLgType.INSTANCE, Constraints.and(
                        Constraints.equal(CommentCategoryType.ID, CommentCategoryLgType.ID),
                        Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId())
                )).selectAll());
        // The combined result goes to moSet.reset for exactly the two object types that the table
        // and its description column read.
        moSet.reset(new ObjectType[] { CommentCategoryType.INSTANCE, CommentCategoryLgType.INSTANCE },
                commentCategoryMos);
    }

    private JPanel create() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                rightReadOnly);
        // The generation-task editor is given a ToBePreviewedGenerationTaskFilter built from the
        // task, so only the tasks that filter accepts are offered.
        JPanel taskPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("reporting.task.to.preview"),
                        editorFactory.getEditor(WFTaskParamType.GENERATION_TASK_ID, true,
                                new ToBePreviewedGenerationTaskFilter(moSet, taskMo)))
                .getFilledPanel();
        // Fetched once outside the anonymous stringifier so every row reuses the same instance.
        final MoStringifier lgStringifier =
                descriptionHandler.getStringifier(CommentCategoryLgType.SHORT_DEFINITION);
        JMoTable table = JMoTableBuilder.init(CommentCategoryType.INSTANCE, moSet, selectionHandler, descriptionHandler,
                MoStatusProvider.NULL, rightReadOnly)
                .addContainmentColumn("",
                        new CommentCategoryContainer(moSet, commentCategoriesPromptKey))
                .addColumn(descriptionHandler.getName(CommentCategoryType.INSTANCE),
                        CommentCategoryType.EXT_CODE)
                .addColumn(descriptionHandler.getName(CommentCategoryLgType.SHORT_DEFINITION),
                        new MoStringifier() {
                            @Override
                            public String toString(ManagedObject commentMo, ReadOnlyMoSet moSet) {
                                // moSet here is the ReadOnlyMoSet argument, which shadows the
                                // builder's field; the key is the current locale's language plus
                                // the category ID, e.g. a French locale and category 12 give the
                                // key ("fr", 12).
                                final Key key = KeyBuilder.init(CommentCategoryLgType.INSTANCE)
                                        .set(CommentCategoryLgType.LANGUAGE_ISO_CODE,
                                                moSet.getCurrentLocale().getLanguage())
                                        .set(CommentCategoryLgType.ID,
                                                commentMo.get(CommentCategoryType.ID)).getKey();
                                final ManagedObject lgMo = moSet.findMo(key);
                                return lgStringifier.toString(lgMo, moSet);
                            }
                        }).setDefaultSorted().getTable();
        // Column 0 is the containment column added first, so its width is fitted as an icon
        // column; adding a column before it would shift this index.
        TableUtils.resizeIconColumn(table, 0);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(taskPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        // The parameter MO is keyed by the task's TASK_PARAM_ID, the same ID the prompt key was
        // built from.
        final ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE,
                taskMo.get(WFTaskType.TASK_PARAM_ID)));
        // The task is selected before its parameter, in the handler that the editor and table
        // created above also use.
        selectionHandler.forceSelect(taskMo);
        selectionHandler.forceSelect(paramMo);
        return panel;
    }

    /**
     * Backs the table's first column with a list of category IDs parsed from the prompt's VALUE
     * string; contains answers from that list, while add and remove edit it and write it back at
     * once through update.
     */
    private static class CommentCategoryContainer implements MoContainer {

        private final List<Integer> commentCategoryIds = new ArrayList<Integer>();
        private final MoSet moSet;
        private final Key commentCategoriesPromptKey;

        private CommentCategoryContainer(MoSet moSet, Key commentCategoriesPromptKey) {
            this.moSet = moSet;
            this.commentCategoriesPromptKey = commentCategoriesPromptKey;
            // getMo is called with the prompt key, so the prompt MO must already be in moSet;
            // TreatmentsUtils.getIntegerArray parses its stored string into the initial IDs.
            final ManagedObject commentCategoriesPromptMo = moSet.getMo(commentCategoriesPromptKey);
            final String commentCategories = commentCategoriesPromptMo.get(WFTaskPromptType.VALUE);
            for (int commentCategoryId : TreatmentsUtils.getIntegerArray(commentCategories)) {
                commentCategoryIds.add(commentCategoryId);
            }
        }

        @Override
        public boolean isDisplayed(ManagedObject commentCategoryMo) {
            // Every category row shows its containment cell.
            return true;
        }

        @Override
        public boolean contains(ManagedObject commentCategoryMo) {
            return commentCategoryIds
                    .contains(commentCategoryMo.get(CommentCategoryType.ID));
        }

        @Override
        public void add(ManagedObject commentCategoryMo) {
            // Writing through update on each change keeps the prompt in moSet matching this
            // in-memory list.
            commentCategoryIds.add(commentCategoryMo.get(CommentCategoryType.ID));
            update();
        }

        @Override
        public void remove(ManagedObject commentCategoryMo) {
            commentCategoryIds.remove(commentCategoryMo.get(CommentCategoryType.ID));
            update();
        }

        @Override
        public List<ManagedObject> getMos() {
            return null;
        }

        @Override
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }

        /**
         * Copies the IDs in list order into an int array and stores
         * TreatmentsUtils.getFormatedArray of it as the prompt's VALUE; e.g. IDs [4, 9] become the
         * array {4, 9} before formatting, and an empty list yields an empty array.
         */
        private void update() {
            final int[] values = new int[commentCategoryIds.size()];
            for(int i = 0; i < values.length; i++) {
                values[i] = commentCategoryIds.get(i);
            }
            moSet.update(commentCategoriesPromptKey,
                    WFTaskPromptType.VALUE, TreatmentsUtils.getFormatedArray(values));
        }
    }
}
