/*
 * Builds the panel for a delivery workflow task: one editor for the task parameter's generation
 * task, limited by ToBeValidatedGenerationTaskFilter. Unlike the comment-check builder, it loads
 * nothing from the database, and the MO-Access only supplies the description handler. After
 * layout, the task and its parameter MO are force-selected in the builder's own selection handler.
 */
package com.brabetor.client.reporting.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.ToBeValidatedGenerationTaskFilter;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;

import javax.swing.JPanel;

public class DeliveryParametersPanelBuilder {

    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Construction de l'IHM à la demande de la tâche de livraison
     * 
     * @param taskMo le MO de la tâche
     * @param moSet le MO-Set
     * @param moAccess le MO-Access utilisé pour faire la lecture dans la base
     * @param rightReadOnly
     * @return un panneau pour la tâche
     */
    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        DeliveryParametersPanelBuilder builder =
                new DeliveryParametersPanelBuilder(taskMo, moAccess, moSet, rightReadOnly);
        return builder.create();
    }

    /**
     * moAccess is not kept; it is read once for its description handler, so building this panel
     * runs no query.
     */
    private DeliveryParametersPanelBuilder(ManagedObject taskMo, MoAccess moAccess, MoSet moSet, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        descriptionHandler = moAccess.getDescriptionHandler();
    }

    private JPanel create() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                rightReadOnly);
        // The editor's second argument is false here, where the comment-check builder passes true;
        // newRow closes the row before the panel is filled.
        JPanel panel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("reporting.task.to.deliver"),
                        editorFactory.getEditor(WFTaskParamType.GENERATION_TASK_ID, false,
                                new ToBeValidatedGenerationTaskFilter(moSet, taskMo)))
                .newRow().getFilledPanel();
        // The parameter MO is looked up by the task's TASK_PARAM_ID in the caller's MO-Set.
        final ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE,
                taskMo.get(WFTaskType.TASK_PARAM_ID)));
        // The task is selected before its parameter, in the same order as in the comment-check
        // builder.
        selectionHandler.forceSelect(taskMo);
        selectionHandler.forceSelect(paramMo);
        return panel;
    }
}
