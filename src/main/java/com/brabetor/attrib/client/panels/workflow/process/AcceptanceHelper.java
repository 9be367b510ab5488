package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Helper pour la gestion de l'acceptance Level des taches. Gère l'affichage du tableau des liens d'acceptance et toute
 * la logique de mise à jour dans le cadre de la création/modification d'un template
 */
class AcceptanceHelper {

    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    private final JComponent parent;
    private final ManagedObject templateMo;
    private final JMoEditorFactory editorFactory;

    // Level par défaut pour tous les nouveaux liens d'acceptance.
    private static final Integer DEFAULT_LEVEL = 10;

    /**
     * Bouton d'ajout, activé selon la tache sélectionnée
     */
    private JButton addAcceptanceLevelBtn;

    /**
     * Cree le panel associé
     * 
     * @return un {@link JPanel}
     */
    static JPanel createPanel(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler,
            boolean rightReadOnly, JComponent parent, ManagedObject templateMo) {
        AcceptanceHelper builder = new AcceptanceHelper(moSet, descriptionHandler, selectionHandler, rightReadOnly,
                parent, templateMo);
        return builder.create();
    }

    /**
     * Création du panel.
     *
     * @return le panel créé et rempli
     */
    private JPanel create() {
        JPanel panel = new JPanel(new BorderLayout());

        JToolBar jToolBar = new JToolBar();

        jToolBar.add(createAddAcceptanceLevelBtn());
        jToolBar.add(createRemoveAcceptanceLevelBtn());

        panel.add(jToolBar, BorderLayout.NORTH);

        // Table d'acceptance
        final JMoTable table = JMoTableBuilder
                .init(WFTaskAcceptanceLinkType.INSTANCE, moSet, selectionHandler, descriptionHandler,
                        MoStatusProvider.NULL, rightReadOnly)
                .addColumn(WFTaskAcceptanceLinkType.FROM_ID)
                .addEditableColumn(WFTaskAcceptanceLinkType.LEVEL_ID, new LevelAbstractCellEditorProvider())
                .setFilter(new CurrentTaskAcceptanceFilter())
                .getTable();
        table.setName("acceptanceTable");

        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        // The minimum height (200) is larger than the maximum height (140), so the layout manager
        // decides which one wins.
        panel.setMinimumSize(new Dimension(400, 200));
        panel.setMaximumSize(new Dimension(400, 140));
        JCheckBox synchronizationCheckBox = createVerticalSynchronizationCheckBox(editorFactory);

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        if (synchronizationCheckBox != null) {
            guiGridPanelBuilder.add(synchronizationCheckBox).newRow();
        }
        JPanel acceptancePanel = guiGridPanelBuilder.add(panel)
                .getFilledPanel();
        acceptancePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("check.dependencies")));

        // Selecting a task refreshes the table, because CurrentTaskAcceptanceFilter reads the
        // selection each time it evaluates a row.
        selectionHandler.addListener(WFTaskType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                table.refresh();

                if (null == mo) {
                    addAcceptanceLevelBtn.setEnabled(false);
                    return;
                }

                // On autorise l'ajout de nouveaux niveaux que si la tache à des taches précédentes
                List<ManagedObject> previousTaskMos = moSet
                        .getAll(WFTaskType.INSTANCE, new PreviousTasksFilter(mo));
                // A task with no earlier task that it isn't already linked to has nothing to add,
                // so the add button is disabled.
                addAcceptanceLevelBtn.setEnabled(!previousTaskMos.isEmpty());

                if (null != synchronizationCheckBox) {
                    // A null flag is shown as unchecked.
                    boolean isSynchroPerGroup = Boolean.TRUE.equals(mo.get(WFTaskType.IS_SYNCHRO));
                    synchronizationCheckBox.setSelected(isSynchroPerGroup);

                    // The first task, at position 0, has no predecessor group to wait on, so
                    // synchronization cannot be edited for it.
                    boolean isFirstTask = Integer.valueOf(0).equals(mo.get(WFTaskType.TASK_POSITION));
                    synchronizationCheckBox.setEnabled(!isFirstTask);
                }
            }
        });

        return acceptancePanel;
    }

    /**
     * Cree la checkbox permettant de spécifier si on souhaite synchroniser les taches du groupe (s'il y en a plusieurs)
     * avant de rendre la main à la tache suivante
     * 
     * @return la checkBox
     */
    private JCheckBox createVerticalSynchronizationCheckBox(JMoEditorFactory editorFactory) {
        Integer typeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        // For template type 4 no checkbox is built. Every later use in create() checks for null
        // for this reason.
        if (Integer.valueOf(TProcessTemplateTypeType.GENERIC).equals(typeId)) {
            return null;
        }

        final JCheckBox checkBox = editorFactory.getJCheckBox(descriptionHandler.getName(WFTaskType.IS_SYNCHRO));
        checkBox.addActionListener(e -> {
            // This assumes a task is selected while the checkbox is clicked. The listener enables
            // the checkbox only once a task has been selected.
            ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
            moSet.update(taskMo.getKey(), WFTaskType.IS_SYNCHRO, checkBox.isSelected());
        });
        checkBox.setName("synchroCheckBox");
        return checkBox;
    }

    /**
     * Constructeur
     * 
     * @param moSet le {@link MoSet} contenant toutes les infos
     * @param descriptionHandler le {@link MoDescriptionHandler}
     * @param selectionHandler le {@link MoSelectionHandler}
     * @param rightReadOnly les droits
     * @param parent le {@link JComponent} parent
     * @param templateMo le template courant
     */
    private AcceptanceHelper(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler,
            boolean rightReadOnly, JComponent parent, ManagedObject templateMo) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.rightReadOnly = rightReadOnly;
        this.parent = parent;
        this.templateMo = templateMo;
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
    }

    /**
     * Met à jour les liens d'acceptance avant la suppression de la tache passée en paramètre
     * 
     * @param moSet le {@link MoSet} contenant toutes les infos
     * @param deletedTaskMo la tache supprimée
     */
    public static void updateAcceptanceLinksBeforeDelete(MoSet moSet, ManagedObject deletedTaskMo) {

        MoList toBeDeletedLinks = moSet.find(WFTaskAcceptanceLinkType.INSTANCE, WFTaskAcceptanceLinkType.TASK_ID,
                deletedTaskMo.get(WFTaskType.ID));
        MoList toBeReplacedLinks = moSet.find(WFTaskAcceptanceLinkType.INSTANCE, WFTaskAcceptanceLinkType.FROM_ID,
                deletedTaskMo.get(WFTaskType.ID));

        // Every predecessor of the deleted task inherits each of its dependents, at the
        // dependent's level. Example: with links C←B (level 20) and B←A (level 10), deleting B
        // creates C←A at level 20. With no predecessors or no dependents, no link is created and
        // both sets of links are still deleted.
        for (ManagedObject acceptanceMo : toBeDeletedLinks) {
            for (ManagedObject previousAcceptanceLinkMo : toBeReplacedLinks) {
                // createNewAcceptance skips a pair that already exists, so a task that already
                // depended on the predecessor keeps its existing level and is not duplicated.
                createNewAcceptance(previousAcceptanceLinkMo.get(WFTaskAcceptanceLinkType.TASK_ID),
                        acceptanceMo.get(WFTaskAcceptanceLinkType.FROM_ID),
                        previousAcceptanceLinkMo.get(WFTaskAcceptanceLinkType.LEVEL_ID), moSet);
            }
        }

        // The replacement links must be created before these deletions, because the levels and ids
        // are read from the links being removed.
        for (ManagedObject mo : toBeReplacedLinks) {
            moSet.delete(mo.getKey());
        }

        for (ManagedObject mo : toBeDeletedLinks) {
            moSet.delete(mo.getKey());
        }

    }

    /**
     * Ajout d'une nouvelle tache. Vérifie si on a besoin de créer de nouveaux liens.
     * 
     * @param moSet le {@link MoSet} contenant toutes les infos
     * @param createdTaskMo la tache créée
     * @param taskMos la liste des taches du template courant
     */
    public static void updateAcceptanceLinksAfterCreate(MoSet moSet, ManagedObject createdTaskMo,
            List<ManagedObject> taskMos) {
        Integer taskPosition = createdTaskMo.get(WFTaskType.TASK_POSITION);
        // The next task is looked up at position + 1. This assumes the created task was given a
        // position and the later tasks were shifted before this call. If several or no tasks sit
        // at that position, the code falls through to the previous-task branch.
        List<ManagedObject> nextTaskMos = MoUtils.filter(taskMos, WFTaskType.TASK_POSITION, taskPosition + 1);
        if (1 == nextTaskMos.size()) {
            // On doit retrouver la tache qui suit
            ManagedObject nextTaskMo = nextTaskMos.get(0);

            // il faut réattribuer tous les liens d'acceptance de cette tache à la nouvelle tache crée
            MoList acceptanceMos = moSet.find(WFTaskAcceptanceLinkType.INSTANCE, WFTaskAcceptanceLinkType.TASK_ID,
                    nextTaskMo.get(WFTaskType.ID));
            // Each link of the next task is copied to the new task before it is deleted, so the
            // new task takes over all of the next task's predecessors and keeps their levels.
            for (ManagedObject acceptanceMo : acceptanceMos) {
                createNewAcceptance(createdTaskMo.get(WFTaskType.ID),
                        acceptanceMo.get(WFTaskAcceptanceLinkType.FROM_ID),
                        acceptanceMo.get(WFTaskAcceptanceLinkType.LEVEL_ID), moSet);

                moSet.delete(acceptanceMo.getKey());
            }

            // créer un lien d'acceptance entre la tache suivante et la nouvelle tache
            createNewAcceptance(nextTaskMo.get(WFTaskType.ID), createdTaskMo.get(WFTaskType.ID),
                    DEFAULT_LEVEL, moSet);
        } else {
            // S'il n'y a pas de suivant, on crée un lien avec la tache précédente.
            List<ManagedObject> previousTaskMos = MoUtils.filter(taskMos, WFTaskType.TASK_POSITION,
                    taskPosition - 1);
            // When the new task is the first one (position - 1 matches nothing), it gets no
            // acceptance link at all.
            if (1 == previousTaskMos.size()) {
                ManagedObject previousTaskMo = previousTaskMos.get(0);
                createNewAcceptance(createdTaskMo.get(WFTaskType.ID),
                        previousTaskMo.get(WFTaskType.ID), DEFAULT_LEVEL, moSet);
            }
        }
    }

    /**
     * Met à jour les liens d'acceptance apres un déplacement d'une tache vers le haut
     * 
     * @param moSet le {@link MoSet} contenant toutes les infos
     * @param modifiedTaskMo la tache déplacée
     * @param taskMos la liste des taches du template courant
     */
    public static void updateAcceptanceLinkAfterMoveUp(MoSet moSet, ManagedObject modifiedTaskMo,
            List<ManagedObject> taskMos) {
        MoList toBeModifiedLinks = moSet.find(WFTaskAcceptanceLinkType.INSTANCE, WFTaskAcceptanceLinkType.TASK_ID,
                modifiedTaskMo.get(WFTaskType.ID));

        // The position has already been updated to the new value when this method is called.
        Integer taskNewPosition = modifiedTaskMo.get(WFTaskType.TASK_POSITION);

        // Supprimer les liens d'acceptance vers des tache qui ont maintenant une position supérieure
        for (ManagedObject acceptanceMo : toBeModifiedLinks) {
            ManagedObject fromMo = moSet.findMo(KeyBuilder.createSingle(WFTaskType.INSTANCE,
                    acceptanceMo.get(WFTaskAcceptanceLinkType.FROM_ID)));
            // A link whose source task is no longer in the set is left untouched.
            if (null == fromMo) {
                continue;
            }

            Integer position = fromMo.get(WFTaskType.TASK_POSITION);
            // Only links to tasks that now come after the moved task are dropped. Links to earlier
            // tasks are kept, so the moved task can depend on several tasks.
            if (position > taskNewPosition) {
                moSet.delete(acceptanceMo.getKey());
            }
        }

        // Créer un lien vers la tache qui vient juste avant
        MoList previousTaskMos = MoUtils.filter(taskMos, WFTaskType.TASK_POSITION,
                taskNewPosition - 1);
        if (1 != previousTaskMos.size()) {
            return;
        }
        ManagedObject previousTaskMo = previousTaskMos.getFirstOrNull();

        createNewAcceptance(modifiedTaskMo.get(WFTaskType.ID), previousTaskMo.get(WFTaskType.ID),
                DEFAULT_LEVEL, moSet);
    }

    /**
     * Met à jour les liens d'acceptance apres un déplacement d'une tache vers le bas
     * 
     * @param moSet le {@link MoSet} contenant toutes les infos
     * @param modifiedTaskMo la tache déplacée
     * @param taskMos la liste des taches du template courant
     */
    public static void updateAcceptanceLinkAfterMoveDown(MoSet moSet, ManagedObject modifiedTaskMo,
            List<ManagedObject> taskMos) {
        // For a move down, the links from the moved task are scanned, meaning the links of tasks
        // that depend on it. This is the mirror of the move-up case.
        MoList toBeModifiedLinks = moSet.find(WFTaskAcceptanceLinkType.INSTANCE, WFTaskAcceptanceLinkType.FROM_ID,
                modifiedTaskMo.get(WFTaskType.ID));

        Integer taskNewPosition = modifiedTaskMo.get(WFTaskType.TASK_POSITION);

        // Supprimer les liens d'acceptance vers des tache qui ont maintenant une position inférieure
        for (ManagedObject acceptanceMo : toBeModifiedLinks) {
            ManagedObject taskMo = moSet.findMo(KeyBuilder.createSingle(WFTaskType.INSTANCE,
                    acceptanceMo.get(WFTaskAcceptanceLinkType.TASK_ID)));
            if (null == taskMo) {
                continue;
            }

            Integer position = taskMo.get(WFTaskType.TASK_POSITION);
            // A dependent that now sits before the moved task can no longer wait on it, so its
            // link is removed.
            if (position < taskNewPosition) {
                moSet.delete(acceptanceMo.getKey());
            }
        }

        // Créer un lien vers l'élément qui vient d'avant
        MoList previousTaskMos = MoUtils.filter(taskMos, WFTaskType.TASK_POSITION,
                taskNewPosition - 1);
        if (1 != previousTaskMos.size()) {
            return;
        }
        ManagedObject previousTaskMo = previousTaskMos.getFirstOrNull();

        // The moved task is also linked to its new direct predecessor. When several tasks share
        // that position, or none does, no link is added.
        createNewAcceptance(modifiedTaskMo.get(WFTaskType.ID), previousTaskMo.get(WFTaskType.ID),
                DEFAULT_LEVEL, moSet);
    }

    /**
     * Création d'un nouveau lien d'acceptance
     * 
     * @param taskId l'identifiant de la tache pour laquelle ce lien d'acceptance est créé
     * @param fromId l'identifiant de la tache sur laquelle porte ce lien
     * @param level le level
     * @param moSet le {@link MoSet} contenant toutes les infos
     */
    private static void createNewAcceptance(Integer taskId, Integer fromId, Integer level, MoSet moSet) {
        Key key = KeyBuilder.init(WFTaskAcceptanceLinkType.INSTANCE).set(WFTaskAcceptanceLinkType.TASK_ID, taskId)
                .set(WFTaskAcceptanceLinkType.FROM_ID, fromId).getKey();
        // A link already present with the same task/from pair keeps its current level. It is never
        // overwritten with the requested level.
        if (moSet.contains(key)) {
            return;
        }

        // The level is set right after creation, because the key only carries the task and from
        // ids.
        moSet.create(key);
        moSet.update(key, WFTaskAcceptanceLinkType.LEVEL_ID, level);
    }

    /**
     * Ne garde que les statuts d'acceptance
     */
    private static class AcceptanceLevelFilter implements MoFilter {

        @Override
        public boolean accept(ManagedObject mo) {
            // The combo box lists only the statuses that TStatusType declares as acceptance
            // statuses.
            return TStatusType.getAcceptanceStatusIds().contains(mo.get(TStatusType.ID));
        }
    }

    /**
     * Filtre la table d'acceptance selon la tache sélectionnée
     */
    private class CurrentTaskAcceptanceFilter implements MoFilter {

        @Override
        public boolean accept(ManagedObject linkMo) {
            // With no task selected, the table shows no rows.
            ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
            if (null == taskMo) {
                return false;
            }

            Integer taskId = taskMo.get(WFTaskType.ID);
            return taskId.equals(linkMo.get(WFTaskAcceptanceLinkType.TASK_ID));

        }
    }

    /**
     * Création du bouton d'ajout d'un lien d'acceptance pour la tache courant
     *
     * @return le bouton créé
     */
    private JButton createAddAcceptanceLevelBtn() {
        addAcceptanceLevelBtn = editorFactory
                .getJButton(JButtonBuilder.init().withLabel(null).withIcon(IconsResource.getImageIcon("button-new")));
        addAcceptanceLevelBtn.setName("addAcceptanceLevel");
        addAcceptanceLevelBtn.addActionListener(e -> {
            ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
            addAcceptanceLevel(taskMo);
        });
        addAcceptanceLevelBtn.setToolTipText(ATRResource.getString("button.New"));
        return addAcceptanceLevelBtn;
    }

    /**
     * Ajout d'un nouveau lien d'acceptance pour la tache passée en paramètre
     * 
     * @param taskMo la tache dont on doit ajouter le lien d'acceptance
     */
    private void addAcceptanceLevel(ManagedObject taskMo) {
        // combo box pour la sélection de la tache source
        AcceptanceFromChange selectionFunctor = new AcceptanceFromChange();
        JComponent fromSelection = editorFactory.getSelectionComboBox(WFTaskType.NAME,
                new PreviousTasksFilter(taskMo), false, selectionFunctor);

        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(WFTaskAcceptanceLinkType.FROM_ID), fromSelection)
                .newRow()
                .getFilledPanel();

        String title = descriptionHandler.getName(WFTaskAcceptanceLinkType.INSTANCE);
        JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parent, title);
        opt.selectInitialValue();
        dialog.setVisible(true);
        dialog.dispose();
        if (Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            // Cree la dépendence
            if (null != selectionFunctor.fromId) {
                final Key key = KeyBuilder.init(WFTaskAcceptanceLinkType.INSTANCE)
                        .set(WFTaskAcceptanceLinkType.TASK_ID, taskMo.get(WFTaskType.ID))
                        .set(WFTaskAcceptanceLinkType.FROM_ID, selectionFunctor.fromId).getKey();
                // No contains check is needed here: PreviousTasksFilter already hides the tasks
                // that are linked to this task.
                moSet.create(key);
                moSet.update(key, WFTaskAcceptanceLinkType.LEVEL_ID, DEFAULT_LEVEL);
                // Re-selecting the task refreshes the table and re-evaluates the add button, since
                // the set of remaining candidates has shrunk.
                selectionHandler.forceSelect(taskMo);
            }
        }
    }

    /**
     * Creation du bouton de suppression d'un lien d'acceptance
     *
     * @return le bouton créé
     */
    private JButton createRemoveAcceptanceLevelBtn() {
        JButton removeAcceptanceLevelBtn = editorFactory.getJMoButton(IconsResource.getImageIcon("button-delete"),
                new ObjectType[] { WFTaskAcceptanceLinkType.INSTANCE }, selectionHandler,
                (ManagedObject mo) -> moSet.delete(mo.getKey()), (ManagedObject mo) -> {
                    ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
                    final List<ManagedObject> acceptanceMos = moSet.getAll(WFTaskAcceptanceLinkType.INSTANCE,
                            new MoFieldFilter(WFTaskAcceptanceLinkType.TASK_ID, taskMo.get(WFTaskType.ID)));
                    // Deletion is allowed only while the selected task keeps at least one other
                    // link, so a task never loses its last acceptance link from this button.
                    return acceptanceMos.size() > 1;
                });
        removeAcceptanceLevelBtn.setName("removeAcceptanceLevel");
        removeAcceptanceLevelBtn.setToolTipText(ATRResource.getString("button.Remove"));
        return removeAcceptanceLevelBtn;
    }

    /**
     * Sert à récupèrer en interne du panel la tache sélectionnée dans la combo box (celle dont la tache courante doit
     * dépendre)
     */
    private static class AcceptanceFromChange implements SelectionChange {

        public Integer fromId;

        @Override
        public void selected(ManagedObject mo) {
            if (null == mo) {
                fromId = null;
            } else {
                fromId = mo.get(WFTaskType.ID);
            }
        }
    }

    /**
     * Filtre sur les taches précédentes comme nécessaire à la création d'un lien d'acceptance
     */
    private class PreviousTasksFilter implements MoFilter {
        private final List taskIdsOfCurrentTemplate;

        /**
         * Constructeur
         * 
         * @param taskMo la tache en cours
         */
        private PreviousTasksFilter(ManagedObject taskMo) {
            // This unboxes the position, so the selected task must have one. Tasks without a
            // position are excluded from the candidates below.
            final int myPosition = taskMo.get(WFTaskType.TASK_POSITION);
            // The template is read from the selection, not from the templateMo field.
            ManagedObject templateMo = selectionHandler.getLastSelectedMo(WFProcessTemplateType.INSTANCE);
            List<ManagedObject> mos = SequenceEditionPanel.getTasksOfCurrentTemplate(moSet, templateMo);
            mos = MoUtils.filter(mos, new MoFilter() {
                @Override
                public boolean accept(ManagedObject mo) {
                    final Integer taskPosition = mo.get(WFTaskType.TASK_POSITION);
                    if (null == taskPosition) {
                        return false;
                    }

                    // Candidates are the tasks placed strictly earlier that are not yet linked as
                    // a source for this task.
                    final boolean previous = (taskPosition < myPosition);
                    final boolean alreadyExist = moSet.contains(KeyBuilder.init(WFTaskAcceptanceLinkType.INSTANCE)
                            .set(WFTaskAcceptanceLinkType.TASK_ID, taskMo.get(WFTaskType.ID))
                            .set(WFTaskAcceptanceLinkType.FROM_ID, mo.get(WFTaskType.ID)).getKey());
                    return previous && !alreadyExist;
                }
            });
            // The candidate ids are computed once, when the filter is built, so the filter does
            // not follow later changes to the set.
            taskIdsOfCurrentTemplate = MoUtils.getValues(mos, WFTaskType.ID);
        }

        @Override
        public boolean accept(ManagedObject taskMo) {
            return taskIdsOfCurrentTemplate.contains(taskMo.get(WFTaskType.ID));
        }
    }

    /**
     * Cell Editor pour le level id.
     */
    private class LevelAbstractCellEditorProvider extends AbstractCellEditorProvider {
        private JMoComboBox editor;

        protected JComponent getCurrentEditor() {
            return editor;
        }

        public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
            return FieldStringifiers.getStringifier(WFTaskAcceptanceLinkType.LEVEL_ID);
        }

        public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
            return null;
        }

        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
                MoDescriptionHandler handler) {
            // The factory uses the outer selection handler, not the isolated one that was passed
            // in, and it is never read-only because the cell editor handles rights.
            JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, handler, false);
            this.editor = factory.getSelectionComboBox(TStatusType.EXT_NAME, new AcceptanceLevelFilter(), false,
                    SelectionChange.NULL, new LevelStringifier());
            editor.addFocusListener(this);
            return editor;
        }

        public Object getEditorValue() {
            return editor.getSelectedItem();
        }

        public void updateValue(MoSet moSet, ManagedObject selectedMo, Object statusMo) {
            // The combo box holds TStatusType objects, and only their id is stored as the level.
            moSet.update(selectedMo.getKey(), WFTaskAcceptanceLinkType.LEVEL_ID, ((ManagedObject) statusMo)
                    .get(TStatusType.ID));
        }

        public void editionStopped(Component component) {
            editor.hidePopup();
        }

        /**
         * Le stringifieur pour le level id
         */
        private class LevelStringifier implements MoStringifier {

            @Override
            public String toString(ManagedObject statusMo, ReadOnlyMoSet moSet) {
                if (null == statusMo) {
                    return "";
                } else if (TStatusType.STATUS_EXEC_ERROR == statusMo.get(TStatusType.ID)) {
                    // Exécuté avec erreur
                    ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
                    return modelDescResource.getBundleValue("WFTaskAcceptanceLink.executedWithError");
                } else if (TStatusType.STATUS_UNDEFINED == statusMo.get(TStatusType.ID)) {
                    ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
                    return modelDescResource.getBundleValue("WFTaskAcceptanceLink.anyLevel");
                }
                return TypeStringifiers.getStringifier(TStatusType.INSTANCE).toString(statusMo, moSet);
            }

        }
    }
}
