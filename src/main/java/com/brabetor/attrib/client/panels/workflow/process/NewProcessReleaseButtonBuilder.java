/*
 * Builds the "new release" button of the process management panel, which copies an active process
 * template together with its processes. The copy is made by exporting the template and its
 * processes to XML, then running a prepare-import on that XML and merging the resulting objects
 * into the panel's MoSet. After a copy the tree is refreshed and the new template is selected in
 * both the tree and the selection handler. Warning and error messages from the import are then
 * shown in a status dialog.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.interfaces.settings.operations.SettingExportOperationContext;
import com.brabetor.interfaces.settings.operations.SettingPrepareImportOperationContext;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.apache.commons.lang.StringUtils;

class NewProcessReleaseButtonBuilder {
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final Component processManagementPanel;
    private final JMoTree moTree;
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;

    NewProcessReleaseButtonBuilder(MoPanelContext panelContext, ProcessManagementPanel processManagementPanel) {
        this.moSet = panelContext.getMoSet();
        this.moAccess = panelContext.getMoAccess();
        this.descriptionHandler = panelContext.getDescriptionHandler();
        this.selectionHandler = panelContext.getSelectionHandler();
        this.processManagementPanel = processManagementPanel;
        this.moTree = processManagementPanel.getMoTree();
        // The editor factory is built from the same panel context, so its buttons share this
        // panel's selection handler and MoSet.
        editorFactory = new JMoEditorFactory(panelContext);
    }

    JButton create() {

        MoFunctor addNewReleaseInTreeFunctor = given -> {
            ManagedObject templateMo = given;
            // The functor acts only on a process template; other objects or a null selection are
            // ignored.
            if (templateMo != null && templateMo.getObjectType().equals(WFProcessTemplateType.INSTANCE)) {
                ManagedObject newTemplateMo = duplicateCurrentTemplateAndInstances(templateMo);
                // The hierarchy is refreshed before selecting, so that the new template's key is
                // already present in the tree.
                moTree.refreshHierarchy();
                if (newTemplateMo != null) {
                    moTree.select(newTemplateMo.getKey());
                    selectionHandler.forceSelect(newTemplateMo);
                }
            }
        };
        JMoButton addNewReleaseInTreeButton = editorFactory.getJMoButton(IconsResource.getImageIcon("copy.icon"),
                new ObjectType[]{WFProcessTemplateType.INSTANCE},
                selectionHandler, addNewReleaseInTreeFunctor, mo -> mo != null && mo.get(WFProcessTemplateType.IS_ACTIVE));
        addNewReleaseInTreeButton.setName("newReleaseButton");
        addNewReleaseInTreeButton.setToolTipText(ATRResource.getString("create.new.release"));
        return addNewReleaseInTreeButton;
    }

    /**
     * Returns the new template, or null when the export produced no XML or the import created no
     * template not already in the MoSet.
     */
    private ManagedObject duplicateCurrentTemplateAndInstances(ManagedObject templateMo) {
        List<Key> keys = new ArrayList<>();
        keys.add(templateMo.getKey());

        // Gathers every process in the local MoSet whose TEMPLATE_ID equals this template's ID, so
        // the template key comes first and its processes follow.
        final MoList processMos = moSet.getAll(WFProcessType.INSTANCE, new MoFieldFilter(WFProcessType.TEMPLATE_ID, templateMo.get(WFProcessTemplateType.ID)));
        for (ManagedObject processMo : processMos) {
            keys.add(processMo.getKey());
        }

        SettingExportOperationContext exportContext = SettingExportOperationContext.init(keys.toArray(new Key[]{}), ExceptionDialog::showException);
        // Failures in either operation are routed to the exception dialog rather than thrown.
        moAccess.runOperation(exportContext);

        String exportedXml = exportContext.getXmlExportResult();
        if (StringUtils.isEmpty(exportedXml)) {
            return null;
        }

        ManagedObject newReleaseTemplateMo = null;
        SettingPrepareImportOperationContext importContext = SettingPrepareImportOperationContext.init(exportedXml, ExceptionDialog::showException);
        moAccess.runOperation(importContext);


        final MoSet importResultsMoSet = importContext.getImportResultsMoSet();
        for (ObjectType objectType : importResultsMoSet.getChangedTypes()) {
            MoList importedMos = importResultsMoSet.getAll(objectType);
            for (ManagedObject importedMo : importedMos) {
                Key key = importedMo.getKey();
                // Only keys that are missing are created, and only those count as the new release,
                // so if several templates are new the last one seen is returned. Existing keys are
                // still overwritten with the imported values.
                if (!moSet.contains(key)) {
                    moSet.create(key);
                    if (WFProcessTemplateType.INSTANCE.equals(objectType)) {
                        newReleaseTemplateMo = importedMo;
                    }
                }
                // Key fields are skipped, since the key was already set when the object was
                // created.
                for (Field field : objectType.getFieldsWithoutKeyFields()) {
                    moSet.update(key, field, importedMo.get(field));
                }
            }
        }
        displayMessages(templateMo, importContext.getMessages());
        return newReleaseTemplateMo;
    }

    private void displayMessages(ManagedObject templateMo, List<Message> messages) {
        MessageHandler messageHandler = new MessageHandler();
        // Only WARNING and ERROR messages are kept, and all of them are attached to the source
        // template's key, whichever object they concern.
        messages.stream().filter(message -> Message.WARNING.equals(message.getLevel()) || Message.ERROR.equals(message.getLevel())).forEach(msg -> {
            messageHandler.addMessage(templateMo.getKey(), msg);
        });
        List<ReportMessage> reportMessages = messageHandler.getMessages();
        // The dialog opens only when at least one warning or error remains.
        if (!reportMessages.isEmpty()) {
            JMoStatusTableDialog.init(moSet, reportMessages, descriptionHandler, processManagementPanel).get().showDialog();
        }
    }
}
