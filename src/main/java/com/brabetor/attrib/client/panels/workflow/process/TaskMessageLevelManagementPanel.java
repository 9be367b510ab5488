/*
 * Swing panel that lets the user override, for one workflow task at a time, the acknowledgment
 * level of each known message. It works on two MoSets: the parent set holds one association per
 * message plus the tasks, and a local set holds the message levels plus the associations currently
 * shown in the table. updateSelection loads the selected task's stored XML overrides into the
 * local set, the checkbox switches the table between all messages and those reported by task
 * executions, and commit writes the overrides back as XML into the task's message level field.
 * updateSelection must run before the checkbox is used or a change is committed, since both read
 * taskMo.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.resources.MessageIdMapping;
import com.brabetor.core.resources.MessageResource;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.JaxbUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.EditablePanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.interfaces.tech.operations.workflow.MessageUsedInTaskExecutionOperationContext;
import com.brabetor.metamodel.typology.internaltypology.TMessageLevelType;
import com.brabetor.metamodel.workflow.WFTaskMessageLevelAssociationXmlType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.metamodel.workflow.pojo.WFTaskMessageLevelAssociation;
import com.brabetor.metamodel.workflow.pojo.WFTaskMessageLevels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Panel to manage the list of level for the messages acknowledgment for a given task
 */
public class TaskMessageLevelManagementPanel extends JPanel implements EditablePanel {

    /**
     * Supplies the message id to message key map used to seed one association per message when the
     * parent set has none.
     */
    private final MessageIdMapping messageIdMapping = MessageIdMapping.getInstance();

    /**
     * Shared set from the panel context; it receives the seeded associations and, on commit, the
     * task's rewritten MESSAGE_LEVEL value.
     */
    private final MoSet parentMoSet;
    /**
     * Built by loadData and bound to the table and editors; its changes since the last rebase are
     * what isModified reports.
     */
    private MoSet localMoSet;

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean readOnly;
    private final MoAccess moAccess;

    private JCheckBox usedInExecutionCheckBox;
    /**
     * Visibility group holding only the USED_LEVEL_ID column, shown only while the execution
     * checkbox is selected.
     */
    private static final Integer USED_STATUS_COLUMN_GROUP_ID = 1;

    // Selected task data
    private ManagedObject taskMo;
    /**
     * Association lists returned by the execution operation, keyed by the task's TREATMENT_ID, so
     * toggling the checkbox or reselecting a task with the same treatment reuses the earlier
     * result instead of running the operation again.
     */
    private final Map<Integer, MoList> loadedAssociationMosFromExecutionByTreatmentDefId = new HashMap<>();

    TaskMessageLevelManagementPanel(MoPanelContext moPanelContext) {
        super(new BorderLayout());

        this.parentMoSet = moPanelContext.getMoSet();
        // loadData must run before createTablePanel, because the table and editor factory are
        // bound to localMoSet.
        loadData();

        this.selectionHandler = moPanelContext.getSelectionHandler();
        this.descriptionHandler = moPanelContext.getDescriptionHandler();
        this.readOnly = moPanelContext.isReadOnly();
        this.moAccess = moPanelContext.getMoAccess();

        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("message.acknowledgment")));
        // Built only after the handlers and readOnly flag are assigned, since createTablePanel
        // passes them to the table builder and the editor factory.
        add(createTablePanel(), BorderLayout.CENTER);

        setMinimumSize(new Dimension(400, 200));
        setMaximumSize(new Dimension(400, 140));
    }

    private void loadData() {
        // Load or create the message level associations if needed
        MoList allAvailableMessages = parentMoSet.getAll(WFTaskMessageLevelAssociationXmlType.INSTANCE);
        if (allAvailableMessages.isEmpty()) {
            // No association at all: create one per known message id, with its description
            for (Map.Entry<Integer, String> entry : messageIdMapping.getMessageKeyById().entrySet()) {
                // Each seeded association carries only MESSAGE_ID and the localized DESCRIPTION;
                // the overwritten and used level fields start empty.
                allAvailableMessages.add(ManagedObjectBuilder.init(WFTaskMessageLevelAssociationXmlType.INSTANCE)
                        .set(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID, entry.getKey())
                        .set(WFTaskMessageLevelAssociationXmlType.DESCRIPTION, MessageResource.getString(entry.getValue()))
                        .getMo());
            }
            // Stores the seeded list in the parent set, where updateSelection and
            // displayAllMessages read the full message list from.
            parentMoSet.reset(WFTaskMessageLevelAssociationXmlType.INSTANCE, allAvailableMessages);
        }

        // local moSet : it contains all the available levels
        // and only the one overwritten by the user levels for the current task
        localMoSet = MoSetBuilder
                .init(parentMoSet.getCurrentLocale())
                .addAll(parentMoSet.getAll(TMessageLevelType.INSTANCE))
                .getMoSet();
    }

    @NotNull
    private JSplitPane createTablePanel() {
        // The typed filter text is matched against both the message id and the description
        // columns.
        MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initNameFilter(
                WFTaskMessageLevelAssociationXmlType.MESSAGE_ID,
                WFTaskMessageLevelAssociationXmlType.DESCRIPTION
        );

        // Columns are added in the order id, editable overwritten level, used level, description;
        // the fixed widths below rely on this order.
        final JMoTablePanel messageTablePanel = JMoTableBuilder
                .init(WFTaskMessageLevelAssociationXmlType.INSTANCE, localMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, readOnly)
                .addVisibilityGroup(USED_STATUS_COLUMN_GROUP_ID)
                .addColumn(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID)
                .setCurrentColumnFilterable()

                .addEditableColumn(WFTaskMessageLevelAssociationXmlType.OVERWRITTEN_LEVEL_ID)
                .setCurrentColumnFilterable()

                .addColumn(WFTaskMessageLevelAssociationXmlType.USED_LEVEL_ID)
                .addCurrentColumnToGroup(USED_STATUS_COLUMN_GROUP_ID)
                .setCurrentColumnFilterable()

                .addColumn(WFTaskMessageLevelAssociationXmlType.DESCRIPTION)

                .setFilter(rowFilter)
                .getTablePanel();
        final JMoTable messageTable = messageTablePanel.getTable();
        messageTable.setName("messageTable");
        // Gives 50 pixels to the id column and 100 each to the overwritten and used level columns,
        // leaving the remaining width to the description.
        TableUtils.fixSizeColumn(messageTable, 0, 50);
        TableUtils.fixSizeColumn(messageTable, 1, 100);
        TableUtils.fixSizeColumn(messageTable, 2, 100);
        // The used level column only has values after execution data is loaded, so it starts
        // hidden.
        messageTable.setVisible(USED_STATUS_COLUMN_GROUP_ID, false);

        // Text filter set up
        SearchTextField textFilter = new SearchTextField();
        textFilter.setRefreshFunctor(() -> {
            // The contains text is updated before the refresh so the refreshed table applies the
            // new filter.
            rowFilter.updateContainsFilter(textFilter.getText());
            messageTablePanel.refresh();
        });
        textFilter.setName("filterDescriptionTextField");
        textFilter.setHintText(ATRResource.getString("label.text.idOrdescription") + "...");
        // End of filter set up

        // CheckBox display the messages from execution
        usedInExecutionCheckBox = new JCheckBox(ATRResource.getString("display.task.execution.messages"), false);
        usedInExecutionCheckBox.setName("usedInExecutionCheckBox");
        usedInExecutionCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox checkBox = (JCheckBox) e.getSource();
                final JMoTable messageTable = messageTablePanel.getTable();
                // Selecting rebuilds the associations from execution data and shows the used level
                // column; clearing restores the full list and hides it; both end with a refresh so
                // the table reads the reset local set.
                if (checkBox.isSelected()) {
                    filterMessagesFromExecution();
                    messageTable.setVisible(USED_STATUS_COLUMN_GROUP_ID, true);
                } else {
                    displayAllMessages();
                    messageTable.setVisible(USED_STATUS_COLUMN_GROUP_ID, false);
                }
                messageTablePanel.refresh();
            }
        });
        // End of CheckBox set up

        final JToolBar toolBar = messageTablePanel.getToolBar();
        toolBar.setVisible(true);
        toolBar.addSeparator();
        toolBar.add(usedInExecutionCheckBox);
        toolBar.addSeparator();
        toolBar.add(textFilter);

        // Editors are bound to the local set, so edits to the description and comment land on the
        // selected association there.
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, readOnly);

        editorFactory.useScrollForField(WFTaskMessageLevelAssociationXmlType.STATUS_COMMENT);
        editorFactory.useScrollForField(WFTaskMessageLevelAssociationXmlType.DESCRIPTION);

        JPanel fullDescription = new JPanel(new BorderLayout());
        fullDescription.add(editorFactory.getEditor(WFTaskMessageLevelAssociationXmlType.DESCRIPTION, true, true));
        fullDescription.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("workflow.msg.description")));
        JPanel comments = new JPanel(new BorderLayout());
        comments.add(editorFactory.getEditor(WFTaskMessageLevelAssociationXmlType.STATUS_COMMENT));
        comments.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("workflow.msg.comments")));
        // Comments stay disabled until an association is selected; the listener enables them on a
        // non-null selection and disables them again when the selection is cleared.
        comments.setEnabled(false);
        selectionHandler.addListener(WFTaskMessageLevelAssociationXmlType.INSTANCE, (MoSingleSelectionListener) mo -> comments.setEnabled(mo != null));

        JPanel details = new JPanel(new GridLayout(2, 1));
        details.add(fullDescription);
        details.add(comments);

        JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(messageTablePanel).setBottom(details).getSplitPane();
        // Gives 80% of any extra height to the table and the rest to the detail editors.
        splitPane.setResizeWeight(0.80);
        return splitPane;
    }

    /**
     * Rebuilds the full list from the parent associations, substituting the local overridden
     * association wherever one has the same MESSAGE_ID. Example: with parent messages 10 and 20
     * and message 20 overridden locally, the result holds the parent MO for 10 and the local MO
     * for 20.
     */
    private void displayAllMessages() {
        MoList allAvailableAssociationMos = parentMoSet.getAll(WFTaskMessageLevelAssociationXmlType.INSTANCE);
        MoList displayedAssociationMos = new MoList();
        // Overrides are collected before the reset below, which replaces every association in the
        // local set.
        MoList overwrittenAssociationMos = localMoSet.getAll(WFTaskMessageLevelAssociationXmlType.INSTANCE, new IsNotNullFilter(WFTaskMessageLevelAssociationXmlType.OVERWRITTEN_LEVEL_ID));

        // Display overwritten messages, displays other messages as it comes from static configuration panel
        for (ManagedObject associationMo : allAvailableAssociationMos) {
            Integer messageId = associationMo.get(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID);
            // Overrides are matched by MESSAGE_ID, taking the first match.
            ManagedObject overwrittenAssociationMo = overwrittenAssociationMos.filter(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID, messageId).getFirstOrNull();
            if (overwrittenAssociationMo != null) {
                // Current message overwritten display overwritten mo
                displayedAssociationMos.add(overwrittenAssociationMo);
            } else {
                // Display the message mo as it comes from the static configuration panel
                displayedAssociationMos.add(associationMo);
            }
        }

        localMoSet.reset(WFTaskMessageLevelAssociationXmlType.INSTANCE, displayedAssociationMos);
    }

    private void filterMessagesFromExecution() {
        // Reads the task selected by updateSelection; the cache below is keyed by this treatment
        // id.
        Integer treatmentDefId = taskMo.get(WFTaskType.TREATMENT_ID);

        // Get the task executions MOs for the current task treatment definition if not already loaded before
        if (!loadedAssociationMosFromExecutionByTreatmentDefId.containsKey(treatmentDefId)) {
            loadedAssociationMosFromExecutionByTreatmentDefId.put(treatmentDefId, loadAssociationMosFromExecution());
        }

        MoList overwrittenAssociationMos = localMoSet.getAll(WFTaskMessageLevelAssociationXmlType.INSTANCE, new IsNotNullFilter(WFTaskMessageLevelAssociationXmlType.OVERWRITTEN_LEVEL_ID));
        // Starting from all overrides keeps overridden messages visible even when no execution
        // reported them.
        MoList displayedAssociationMos = new MoList(overwrittenAssociationMos);

        // Filter to display the messages from execution and the overwritten messages
        for (ManagedObject loadAssociationMo : loadedAssociationMosFromExecutionByTreatmentDefId.get(treatmentDefId)) {
            Integer loadedMessageId = loadAssociationMo.get(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID);
            ManagedObject overwrittenAssociationMo = overwrittenAssociationMos.filter(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID, loadedMessageId).getFirstOrNull();
            if (overwrittenAssociationMo != null) {
                // Display already overwritten mo but with an usedLevelId
                displayedAssociationMos.remove(overwrittenAssociationMo.getKey());
                displayedAssociationMos.add(
                        overwrittenAssociationMo.cloneBuilder()
                                .set(WFTaskMessageLevelAssociationXmlType.USED_LEVEL_ID, loadAssociationMo.get(WFTaskMessageLevelAssociationXmlType.USED_LEVEL_ID))
                                .getMo()
                );
            } else {
                // Messages not overridden are shown exactly as the operation returned them.
                displayedAssociationMos.add(loadAssociationMo);
            }
        }
        localMoSet.reset(WFTaskMessageLevelAssociationXmlType.INSTANCE, displayedAssociationMos);
    }

    private MoList loadAssociationMosFromExecution() {
        // Shows the busy state while the operation runs; the finally block clears it even if the
        // operation throws.
        GUIUtils.busyOn(this);
        try {
            // Runs the operation for the task's ID with a no-op error callback and returns the
            // association list it collected.
            MessageUsedInTaskExecutionOperationContext operationContext = new MessageUsedInTaskExecutionOperationContext(taskMo.get(WFTaskType.ID), MoOperationErrorCallback.NULL);
            moAccess.runOperation(operationContext);
            return operationContext.getWfTaskMessageLevelAssociationXmlMos();
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    @Override
    public boolean isModified() {
        // True when the local set differs from its last rebase, which updateSelection and commit
        // perform.
        return localMoSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Commit the overwritten message levels to the parent MoSet
        if (isModified()) {
            // Only associations with a non-null overwritten level are saved, sorted by MESSAGE_ID,
            // so a comment on an association without a level is not stored.
            MoList associationMos = localMoSet
                    .getAll(WFTaskMessageLevelAssociationXmlType.INSTANCE, new IsNotNullFilter(WFTaskMessageLevelAssociationXmlType.OVERWRITTEN_LEVEL_ID))
                    .sort(MoSorter.initWithField(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID));

            WFTaskMessageLevels taskMessageLevels = new WFTaskMessageLevels();
            for (ManagedObject associationMo : associationMos) {
                taskMessageLevels.addMessageLevelAssociationMo(associationMo);
            }

            // Replaces the task's MESSAGE_LEVEL in the parent set with the marshalled XML of these
            // overrides.
            parentMoSet.update(taskMo.getKey(), WFTaskType.MESSAGE_LEVEL, JaxbUtils.marshal(taskMessageLevels));
            // Rebasing makes the committed state the new baseline, so isModified returns false
            // until the next edit; commit returns true whether or not anything was written.
            localMoSet.rebase();
        }
        return true;
    }

    /** Must be called when a task is selected to show its message levels */
    void updateSelection(ManagedObject taskMo) {
        this.taskMo = taskMo;

        String messageLevelXml = this.taskMo.get(WFTaskType.MESSAGE_LEVEL);

        // Reset the local associations with all the available messages
        MoList allAvailableMessages = parentMoSet.getAll(WFTaskMessageLevelAssociationXmlType.INSTANCE);

        // Resetting to the parent associations drops the previous task's overrides before this
        // task's are applied.
        localMoSet.reset(WFTaskMessageLevelAssociationXmlType.INSTANCE, allAvailableMessages);
        if (StringUtils.isNotEmpty(messageLevelXml)) {
            WFTaskMessageLevels taskMessageLevels = JaxbUtils.toPojo(messageLevelXml, WFTaskMessageLevels.class);
            for (WFTaskMessageLevelAssociation association : taskMessageLevels.getMessageLevelAssociations()) {
                Key moKey = association.getMo().getKey();
                // Stored associations whose key is not in the local set are skipped.
                if (localMoSet.contains(moKey)) {
                    // Both the level and the comment of a stored association are copied onto the
                    // matching local association.
                    localMoSet.update(moKey, WFTaskMessageLevelAssociationXmlType.OVERWRITTEN_LEVEL_ID, association.getLevel());
                    localMoSet.update(moKey, WFTaskMessageLevelAssociationXmlType.STATUS_COMMENT, association.getComment());
                }
            }
        }

        // Filter the new displayed messages which come from the execution
        if (usedInExecutionCheckBox.isSelected()) {
            // Reapplies the execution filter so the table for the new task matches the checkbox
            // state.
            filterMessagesFromExecution();
        }

        // Rebasing after loading makes the stored overrides the baseline, so loading a task does
        // not count as a modification.
        localMoSet.rebase();
    }
}
