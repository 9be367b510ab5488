/*
 * Builds the editing panel for a workflow-check task: a minutes field above the process selection
 * tree, with the minutes stored on the task as a prompt value in seconds. The constructor loads
 * data first. It creates a one-row in-memory MoSet whose MINUTES edits are copied to the shared
 * MoSet by an update listener. create then fills the minutes from the stored seconds and assembles
 * the panel.
 */
package com.brabetor.client.workflow.triggerWorkflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckSecondaryWorkflowPanelBuilder {

    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final boolean rightReadOnly;
    private final MoSelectionHandler selectionHandler;

    /**
     * Key of the task prompt that holds the maximum delay in seconds, stored as a string.
     */
    private Key maxDelaySecondsKey;
    private MoSet internalMoSet;
    private ManagedObject delayMo;

    public static JPanel create(
        final ManagedObject taskMo,
        final MoSet moSet,
        final MoAccess moAccess,
        final boolean rightReadOnly) {
        return new CheckSecondaryWorkflowPanelBuilder(taskMo, moSet, moAccess, rightReadOnly)
            .create();
    }

    private CheckSecondaryWorkflowPanelBuilder(
        final ManagedObject taskMo,
        final MoSet moSet,
        final MoAccess moAccess,
        final boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        selectionHandler = new MoSelectionHandler();
        loadData();
    }

    /**
     * Must run before create, which reads maxDelaySecondsKey, delayMo and internalMoSet.
     */
    private void loadData() {
        maxDelaySecondsKey =
            PanelParameterUtils.createPromptKey(
                taskMo.get(WFTaskType.TASK_PARAM_ID),
                1,
                2,
                moSet);
        delayMo = ManagedObjectBuilder.init(DelayType.INSTANCE)
            .set(DelayType.ID, 1)
            .getMo();
        internalMoSet = MoSetBuilder.init(moAccess.getLocale()).add(delayMo).getMoSet();
        // Converts each MINUTES update to seconds in the shared MoSet; for example, 180 minutes is
        // stored as "10800". A null value clears the prompt, and updates to other fields are
        // ignored.
        internalMoSet.addUpdateChangeListener(
            DelayType.INSTANCE,
            (mo, field, value) -> {
                if (DelayType.MINUTES.equals(field)) {
                    if (value == null) {
                        moSet.update(maxDelaySecondsKey, WFTaskPromptType.VALUE, null);
                    } else {
                        final Integer minutes = (Integer) value;
                        moSet.update(maxDelaySecondsKey, WFTaskPromptType.VALUE,
                            String.valueOf(60 * minutes));
                    }
                }
            });
    }

    private JPanel create() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel processSelectionPanel = ProcessSelectionPanelBuilder.create(
            taskMo, moSet, moAccess, rightReadOnly);
        processSelectionPanel.setName("processSelectionPanel");
        panel.add(createDelayPanel(), BorderLayout.NORTH);
        panel.add(processSelectionPanel, BorderLayout.CENTER);
        // Seconds convert back to minutes by integer division, so 150 stored seconds show as 2
        // minutes. A missing value defaults to 180 minutes. Both branches update MINUTES, the
        // field the listener from loadData watches.
        final ManagedObject promptMo = moSet.getMo(maxDelaySecondsKey);
        final Integer maxDelaySeconds = IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE));
        if (maxDelaySeconds == null) {
            internalMoSet.update(delayMo.getKey(), DelayType.MINUTES, 180);
        } else {
            internalMoSet.update(delayMo.getKey(), DelayType.MINUTES, maxDelaySeconds / 60);
        }
        // The delay object is selected in the handler that the editor factory was given, after its
        // minutes have been set.
        selectionHandler.forceSelect(internalMoSet.findMo(delayMo.getKey()));
        return panel;
    }

    private JPanel createDelayPanel() {
        final JMoEditorFactory factory = new JMoEditorFactory(
            internalMoSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly
        );
        return GUIGridPanelBuilder.init()
            .add(factory, DelayType.MINUTES)
            .add(new JLabel(ATRResource.getString("workflow.timeout.minute")))
            .getFilledPanel();
    }

    /**
     * In-memory object type for the single delay row: a non-null integer key and nullable minutes,
     * so an empty editor maps to a null value.
     */
    public static class DelayType {
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "CheckWorkflowDelay").setTableName("DELAY");
        static final ObjectType INSTANCE = builder.getObjectType();
        static final IntegerField ID = FieldFactory
            .init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();
        public static final IntegerField MINUTES = FieldFactory
            .init(builder, "minutes", "MINUTES")
            .setNullAllowed(true).asInteger();

        static {
            // Runs after the static field initializers above, in textual order, so ID already
            // exists when it becomes the key.
            builder.addKey(ID);
            builder.createIndexFromPk();
        }
    }
}
