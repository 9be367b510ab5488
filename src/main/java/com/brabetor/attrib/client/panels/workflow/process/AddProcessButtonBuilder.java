/*
 * Builds the toolbar button and popup-menu actions that add items to the workflow process tree: a
 * process template under the root or under a template-type node, or a process under a template.
 * Each add opens a modal form bound to a throwaway local MoSet seeded with default values. The
 * form loops until the user cancels or the input passes the mandatory-field check, plus a
 * code-uniqueness check for templates, and then the draft is copied into the panel's MoSet under a
 * fresh id. The new object is then selected, inserted into the hierarchy under its parent and
 * revealed in the tree. create() must run before updateTooltips or the popup helpers, because it
 * sets the shared functor and button.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.workflow.TProcessEntityAssociationTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

class AddProcessButtonBuilder {
    /**
     * Shared by the toolbar button and both popup actions.
     */
    private static final ImageIcon ADD_PROCESS_ICON = IconsResource.getImageIcon("button-new");

    private final DefaultHierarchyManager hierarchyManager;
    private final DefaultMoTreeModel defaultMoTreeModel;
    private final ProcessManagementPanel processManagementPanel;
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    /**
     * Set by create() and null until then; handed to every popup action so the menu items and the
     * button run the same dispatch.
     */
    private MoFunctor addElementsInTreeFunctor;
    private JMoButton addElementsInTreeButton;

    /**
     * Takes the selection handler, MoSet, description handler and access object from the panel
     * context; the editor factory built here serves only the toolbar button, while the dialogs
     * build their own.
     */
    AddProcessButtonBuilder(final MoPanelContext panelContext, final DefaultHierarchyManager hierarchyManager,
            final DefaultMoTreeModel defaultMoTreeModel, final ProcessManagementPanel processManagementPanel) {
        this.hierarchyManager = hierarchyManager;
        this.defaultMoTreeModel = defaultMoTreeModel;
        this.processManagementPanel = processManagementPanel;
        editorFactory = new JMoEditorFactory(panelContext);
        selectionHandler = panelContext.getSelectionHandler();
        moSet = panelContext.getMoSet();
        descriptionHandler = panelContext.getDescriptionHandler();
        moAccess = panelContext.getMoAccess();
    }

    JButton create() {
        // Dispatches on the selected object's type. The hierarchy root starts a template with no
        // template type, and a template-type node starts a template preset to that node's id. A
        // template starts a new process beneath it. A null selection or any other type does
        // nothing.
        addElementsInTreeFunctor = object -> {
            final ManagedObject mo = object;
            if (mo == null) {
                return;
            }
            if (mo.getObjectType().equals(HierarchyRootType.INSTANCE)) {
                createNewProcessTemplate(null);
            }
            if (mo.getObjectType().equals(TProcessTemplateTypeType.INSTANCE)) {
                createNewProcessTemplate(mo.get(TProcessTemplateTypeType.ID));
            }
            if (mo.getObjectType().equals(WFProcessTemplateType.INSTANCE)) {
                createNewProcessInstance(mo);
            }
        };

        // The button is tied to the same three object types and to the panel's selection handler,
        // with the functor as its action.
        addElementsInTreeButton = editorFactory.getJMoButton(ADD_PROCESS_ICON, new ObjectType[] { HierarchyRootType.INSTANCE, TProcessTemplateTypeType.INSTANCE,
                WFProcessTemplateType.INSTANCE }, selectionHandler, addElementsInTreeFunctor, null);
        addElementsInTreeButton.setName("newButton");
        addElementsInTreeButton.setToolTipText(ATRResource.getString("button.New"));
        return addElementsInTreeButton;
    }

    /**
     * Resets the tooltip to the base text first, so repeated calls do not keep appending names.
     * With a type, the result is the base text, a space, then the type's display name; with null,
     * only the base text. Requires create() to have run.
     */
    void updateTooltips(final ObjectType newObjectType) {
        addElementsInTreeButton.setToolTipText(ATRResource.getString("button.New"));
        if (newObjectType != null) {
            addElementsInTreeButton.setToolTipText(addElementsInTreeButton.getToolTipText() + " " + descriptionHandler.getName(newObjectType));
        }
    }

    /**
     * A null result means the user cancelled, so nothing is selected or inserted. Otherwise the
     * new template is hung in the tree under the template-type object that its TEMPLATE_TYPE_ID
     * links to.
     */
    private void createNewProcessTemplate(final Integer templateTypeId) {
        ManagedObject templateMo = askForTemplateInitialValues(templateTypeId);
        if (templateMo == null) {
            return;
        }
        selectionHandler.select(templateMo);
        ManagedObject typeMo = MoLinkUtils.findTargetMo(templateMo, WFProcessTemplateType.TEMPLATE_TYPE_ID, moSet);
        refreshTree(typeMo, templateMo);
    }

    /**
     * The template passed in becomes the tree parent of the new process.
     */
    private void createNewProcessInstance(final ManagedObject templateMo) {
        final ManagedObject instanceMo = askForInstanceInitialValues(templateMo);
        if (instanceMo == null) {
            return;
        }
        selectionHandler.select(instanceMo);
        refreshTree(templateMo, instanceMo);
    }

    /**
     * Key id 1 cannot clash, because the local set built here holds no process templates; the real
     * id is assigned only when the draft is copied out.
     */
    private ManagedObject askForTemplateInitialValues(final Integer templateTypeId) {
        Key temporaryKey = KeyBuilder.createSingle(WFProcessTemplateType.INSTANCE, 1);
        // Holds only the lookup objects the form's editors refer to, so edits go into this set and
        // the panel's MoSet stays untouched until OK passes the checks.
        MoSet localMoSet =
                MoSetBuilder.init(moSet.getCurrentLocale()).addAll(moSet.getAll(TProcessTemplateTypeType.INSTANCE)).addAll(moSet.getAll(TProcessTemplateTypeLgType.INSTANCE))
                        .addAll(moSet.getAll(TEntityTypeType.INSTANCE)).addAll(moSet.getAll(TEntityTypeLgType.INSTANCE)).addAll(moSet.getAll(TFrequencyType.INSTANCE))
                        .addAll(moSet.getAll(TFrequencyLgType.INSTANCE)).addAll(moSet.getAll(TProcessEntityAssociationTypeType.INSTANCE)).getMoSet();
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        JMoEditorFactory localEditorfactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);
        ManagedObject templateMo = localMoSet.create(temporaryKey);

        // The default name is generated against the real set; the template type stays null when
        // the add was started from the root.
        localMoSet.update(temporaryKey, WFProcessTemplateType.NAME, ProcessManagementPanel.generateNewName(WFProcessTemplateType.NAME, moSet));
        localMoSet.update(temporaryKey, WFProcessTemplateType.TEMPLATE_TYPE_ID, templateTypeId);

        JTextField processTemplateNameTxt = (JTextField) localEditorfactory.getEditor(WFProcessTemplateType.NAME);
        JTextField processTemplateCodeTxt = (JTextField) localEditorfactory.getEditor(WFProcessTemplateType.CODE);

        JPanel panel = GUIGridPanelBuilder.init().add(moAccess.getDescriptionHandler().getName(WFProcessTemplateType.NAME), processTemplateNameTxt).newRow()
                .add(descriptionHandler.getName(WFProcessTemplateType.CODE), processTemplateCodeTxt).newRow()
                .add(descriptionHandler.getName(WFProcessTemplateType.TEMPLATE_TYPE_ID),
                        localEditorfactory.getEditor(WFProcessTemplateType.TEMPLATE_TYPE_ID, false, new ProcessManagementPanel.TemplateTypeFilter()))
                .getFilledPanel();
        // Selecting the draft in the local handler points the form's editors at it.
        localSelectionHandler.select(templateMo);

        final String title = descriptionHandler.getName(WFProcessTemplateType.INSTANCE);
        // A fixed 260 by 20 size keeps both text fields the same width.
        JComponentUtils.resizeComponent(processTemplateNameTxt, new Dimension(260, 20));
        JComponentUtils.resizeComponent(processTemplateCodeTxt, new Dimension(260, 20));

        final JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = opt.createDialog(processManagementPanel, title);
        opt.selectInitialValue();

        // The whole default name is selected, so typing replaces it.
        processTemplateNameTxt.select(0, templateMo.get(WFProcessTemplateType.NAME).length());
        processTemplateNameTxt.requestFocus();

        Object returnValue;
        // The same modal dialog is shown again while a mandatory field is empty or the code is
        // already used; the editors stay on the draft, so the entered values survive. Any answer
        // other than OK, including closing the window, disposes the dialog and returns null.
        do {
            dialog.setVisible(true);
            returnValue = opt.getValue();
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) {
                dialog.dispose();
                return null;
            }
        } while (Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue) && (!checkNullValues(templateMo) || !checkUnicityProcessTemplate(templateMo)));

        // Only input that passed both checks reaches the real set.
        templateMo = copyMoFromLocalMoSetToRealMoSet(temporaryKey, localMoSet);
        dialog.dispose();
        return templateMo;
    }

    /**
     * As for templates, key id 1 is free here because this local set holds templates and lookups
     * but no process objects.
     */
    private ManagedObject askForInstanceInitialValues(final ManagedObject templateMo) {
        Key temporaryKey = KeyBuilder.createSingle(WFProcessType.INSTANCE, 1);
        MoSet localMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).addAll(moSet.getAll(WFProcessTemplateType.INSTANCE)).addAll(moSet.getAll(TEntityTypeType.INSTANCE))
                .addAll(moSet.getAll(TEntityTypeLgType.INSTANCE)).addAll(moSet.getAll(TFrequencyType.INSTANCE)).addAll(moSet.getAll(TFrequencyLgType.INSTANCE))
                .addAll(moSet.getAll(TProcessEntityAssociationTypeType.INSTANCE)).getMoSet();
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        JMoEditorFactory localEditorfactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);
        ManagedObject instanceMo = localMoSet.create(temporaryKey);
        // Writes name, code, the template link and the defaults into the draft before any editor
        // reads it.
        updateLocalMoSet(templateMo, temporaryKey, localMoSet);

        JTextField processNameTxt = (JTextField) localEditorfactory.getEditor(WFProcessType.NAME);
        JTextField processCodeTxt = (JTextField) localEditorfactory.getEditor(WFProcessType.CODE);
        // The frequency editor and its label are separate components so the listener below can
        // hide and show them together.
        JComboBox frequencyComboBox = (JComboBox) localEditorfactory.getEditor(WFProcessType.FREQUENCY_ID, false);
        final JLabel frequencyLabel = new JLabel(moAccess.getDescriptionHandler().getName(WFProcessType.FREQUENCY_ID));
        final JComboBox associationComboBox = (JComboBox) localEditorfactory.getEditor(WFProcessType.ASSOCIATION_TYPE_ID, false);

        final JPanel panel = GUIGridPanelBuilder.init().add(moAccess.getDescriptionHandler().getName(WFProcessType.NAME), processNameTxt).newRow()
                .add(moAccess.getDescriptionHandler().getName(WFProcessType.CODE), processCodeTxt).newRow()
                .add(moAccess.getDescriptionHandler().getName(WFProcessType.ASSOCIATION_TYPE_ID), associationComboBox).newRow().add(frequencyLabel).add(frequencyComboBox)
                .getFilledPanel();

        // Added after the defaults are written, so it reacts only to later edits of the
        // association field. The frequency row is shown and enabled only while the chosen
        // association equals MO_STATIC's id; switching to any other id hides both the label and
        // the combo.
        localMoSet.addUpdateChangeListener(WFProcessType.INSTANCE, (mo, field, value) -> {
            if (Objects.equals(field, WFProcessType.ASSOCIATION_TYPE_ID)) {
                frequencyLabel.setVisible(TProcessEntityAssociationTypeType.MO_STATIC.getId().equals(value));
                frequencyComboBox.setVisible(TProcessEntityAssociationTypeType.MO_STATIC.getId().equals(value));
                frequencyComboBox.setEnabled(TProcessEntityAssociationTypeType.MO_STATIC.getId().equals(value));
            }
        });
        localSelectionHandler.select(instanceMo);
        // For a template whose type is MO_GENERIC, the association combo is locked at its default
        // and its tooltip explains why.
        if (TProcessTemplateTypeType.MO_GENERIC.getId().equals(templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID))) {
            associationComboBox.setEditable(false);
            associationComboBox.setEnabled(false);
            associationComboBox.setToolTipText(ATRResource.getString("workflow.dynamic.association.not.supported"));
        }
        JComponentUtils.resizeComponent(processNameTxt, new Dimension(260, 20));
        JComponentUtils.resizeComponent(processCodeTxt, new Dimension(260, 20));

        return getSelectedInstanceMo(temporaryKey, localMoSet, instanceMo, processNameTxt, panel);
    }

    /**
     * Name and code defaults are generated against the real set, and the entity type follows from
     * the template's type through getEntityTypeId. Due day, frequency and association get fixed
     * starting values, and the remaining fields take their declared defaults.
     */
    private void updateLocalMoSet(final ManagedObject templateMo, final Key temporaryKey, final MoSet localMoSet) {
        localMoSet.update(temporaryKey, WFProcessType.NAME, ProcessManagementPanel.generateNewName(WFProcessType.NAME, moSet));
        localMoSet.update(temporaryKey, WFProcessType.CODE, ProcessManagementPanel.generateNewName(WFProcessType.CODE, moSet));
        localMoSet.update(temporaryKey, WFProcessType.TEMPLATE_ID, templateMo.get(WFProcessTemplateType.ID));
        localMoSet.update(temporaryKey, WFProcessType.ENTITY_TYPE_ID, getEntityTypeId(templateMo));
        localMoSet.update(temporaryKey, WFProcessType.DUE_DATE_DAY_NUMBER, 10);
        localMoSet.update(temporaryKey, WFProcessType.FREQUENCY_ID, 101);
        localMoSet.update(temporaryKey, WFProcessType.ASSOCIATION_TYPE_ID, 1);

        localMoSet.update(temporaryKey, WFProcessType.ASSOCIATION_QUERY, WFProcessType.ASSOCIATION_QUERY.getDefaultValue());
        localMoSet.update(temporaryKey, WFProcessType.PARALLEL_ALLOWED, WFProcessType.PARALLEL_ALLOWED.getDefaultValue());
        localMoSet.update(temporaryKey, WFProcessType.ENTITY_COLUMN, WFProcessType.ENTITY_COLUMN.getDefaultValue());
        localMoSet.update(temporaryKey, WFProcessType.BEGIN_DATE_COLUMN, WFProcessType.BEGIN_DATE_COLUMN.getDefaultValue());
        localMoSet.update(temporaryKey, WFProcessType.CALCUL_DATE_COLUMN, WFProcessType.CALCUL_DATE_COLUMN.getDefaultValue());
    }

    /**
     * Selection and focus are reapplied on every pass, so the name text is selected again each
     * time the dialog reappears after a failed mandatory-field check. Processes get no
     * code-uniqueness check.
     */
    private ManagedObject getSelectedInstanceMo(final Key temporaryKey, final MoSet localMoSet, ManagedObject instanceMo, final JTextField processNameTxt, final JPanel panel) {
        final String title = descriptionHandler.getName(WFProcessType.INSTANCE);
        final JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = opt.createDialog(processManagementPanel, title);
        Object returnValue;
        do {
            opt.selectInitialValue();
            processNameTxt.select(0, StringUtils.length(instanceMo.get(WFProcessType.NAME)));
            processNameTxt.requestFocus();
            dialog.setVisible(true);

            returnValue = opt.getValue();
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) {
                dialog.dispose();
                return null;
            }
        } while (Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue) && (!checkNullValues(instanceMo)));

        // forceSelect marks the copied process on the panel's handler; the caller selects it again
        // before inserting it in the tree.
        instanceMo = copyMoFromLocalMoSetToRealMoSet(temporaryKey, localMoSet);
        selectionHandler.forceSelect(instanceMo);
        dialog.dispose();
        return instanceMo;
    }

    /**
     * Reads the draft from the local set, asks moAccess for the next id of the same type, creates
     * the object under that key in the panel's MoSet and copies every non-key field across.
     * Example: a draft under key 1, with getNextId returning 42, ends up as a new object under key
     * 42, while the draft stays in the local set.
     */
    private ManagedObject copyMoFromLocalMoSetToRealMoSet(final Key key, final MoSet localMoSet) {
        final ManagedObject newProcessMo = localMoSet.getMo(key);
        Integer id = moAccess.getNextId(key.getObjectType(), 1);
        Key keyNew = KeyBuilder.createSingle(key.getObjectType(), id);
        moSet.create(keyNew);
        for (Field field : key.getObjectType().getFieldsWithoutKeyFields()) {
            moSet.update(keyNew, field, newProcessMo.get(field));
        }
        return moSet.findMo(keyNew);
    }

    /**
     * Passes the template's type id to visitType; the visitor records the entity-type id that
     * matches whichever callback is invoked.
     */
    private Integer getEntityTypeId(final ManagedObject templateMo) {
        Integer type = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        EntityTypeVisitor visitor = new EntityTypeVisitor();
        TProcessTemplateTypeType.visitType(type, visitor);
        return visitor.entityType;
    }

    private static class EntityTypeVisitor implements TProcessTemplateTypeType.TypeVisitor {
        /**
         * Stays 0 if visitType invokes no callback.
         */
        private int entityType;

        @Override
        public void visitUndefined() {
            entityType = -1;
        }

        @Override
        public void visitReference() {
            entityType = 2;
        }

        @Override
        public void visitIndex() {
            entityType = 4;
        }

        @Override
        public void visitPortfolio() {
            entityType = 1;
        }

        @Override
        public void visitGeneric() {
            entityType = 53;
        }

        @Override
        public void visitFirm() {
            entityType = 58;
        }

        @Override
        public void visitComposite() {
            entityType = 60;
        }
    }

    /**
     * Walks every field of the object's type and stops at the first non-nullable field that holds
     * null, showing a single error message. True means all mandatory fields are filled. Used for
     * both templates and processes.
     */
    private boolean checkNullValues(final ManagedObject templateMo) {
        Object value;
        for (Field field : templateMo.getObjectType().getFields()) {
            if (!field.isNullAllowed()) {
                value = templateMo.get(field);
                if (value == null) {
                    JOptionPane.showMessageDialog(processManagementPanel, ATRResource.getString("workflow.managementPanel.missingMandatoryValue"),
                            ATRResource.getString("answer.message.title"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The code is looked up only in the real MoSet, where the draft does not yet live, so the
     * draft never matches itself. A null code and an existing code each show an error and return
     * false.
     */
    private boolean checkUnicityProcessTemplate(final ManagedObject templateMo) {
        String code = templateMo.get(WFProcessTemplateType.CODE);
        if (code == null) {
            JOptionPane.showMessageDialog(processManagementPanel, ATRResource.getString("workflow.managementPanel.missingMandatoryValue"),
                    ATRResource.getString("answer.message.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (moSet.hasObjects(WFProcessTemplateType.INSTANCE, WFProcessTemplateType.CODE, code)) {
            JOptionPane.showMessageDialog(processManagementPanel, ATRResource.getString("workflow.managementPanel.alreadyExistingCode"),
                    ATRResource.getString("answer.message.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * createChild adds the child under the father in the hierarchy. When the tree model has a
     * Swing path for the new node, its parent is expanded and the node is selected. The panel is
     * revalidated either way.
     */
    private void refreshTree(final ManagedObject fatherMo, final ManagedObject childMo) {
        final TreePath path = defaultMoTreeModel.getSwingPath(hierarchyManager.createChild(fatherMo, childMo));
        if (path != null) {
            processManagementPanel.getMoTree().expandPath(path.getParentPath());
            processManagementPanel.getMoTree().setSelectionPath(path);
        }
        processManagementPanel.revalidate();
    }

    /**
     * Both menu helpers wrap the functor from create(), so the menu item acts exactly like the
     * toolbar button for the given object.
     */
    void addProcessAction(final ManagedObject mo, final JMoPopupMenu popupMenu) {
        final ProcessManagementPanel.ProcessMoAction addAction =
                new ProcessManagementPanel.ProcessMoAction(mo, selectionHandler, addElementsInTreeFunctor, ADD_PROCESS_ICON, moAccess);
        popupMenu.addAction(addAction, ATRResource.getString("workflow.add.process"));
    }

    /**
     * Same action as above; only the menu label key differs.
     */
    void addProcessTemplateAction(final ManagedObject mo, final JMoPopupMenu popupMenu) {
        popupMenu.addAction(new ProcessManagementPanel.ProcessMoAction(mo, selectionHandler, addElementsInTreeFunctor, ADD_PROCESS_ICON, moAccess),
                ATRResource.getString("workflow.add.instance"));
    }

}
