/*
 * Builds a Swing form for entering the field values of a new managed object and runs it in a modal
 * OK/Cancel dialog. The constructor copies the input fields into a temporary edition object type
 * keyed by an integer id. It fills a local set with the linked and stringifier object types from
 * the external set plus one edition object, and lays out one editor per input field bound to that
 * object through the selection handler. showDialog shows the dialog again until OK is pressed with
 * no check messages, or returns false on cancel. Callers then read entered values through getValue
 * and the new key through getKey.
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.FieldToFieldConverterVisitor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.label.AlertLabelsPanel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AddPanel extends JPanel {
    /**
     * Name of the temporary object type built by createEditionObjectType.
     */
    static final String EDITION_OBJECT_TYPE = "editionObjectType";

    private final MoSet localMoSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final List<Field> inputFields;
    private final ObjectType editionObjectType; //temporary objectType with all fields from ObjectType to create to apply filter and checks
    private final MoSelectionHandler localSelectionHandler;
    private final AddPanelParameters parameters;
    private final ObjectType objectTypeToCreate;
    private final MoSetStatusHandler statusHandler;
    private final AlertLabelsPanel alertLabelsPanel = new AlertLabelsPanel();
    /**
     * Taken from the parameters, or replaced in the constructor by a lambda asking moAccess when
     * none is given.
     */
    private NextIdProvider nextIdProvider;
    /**
     * Stays NULL unless checks are enabled, where the constructor swaps in a client-side
     * stringifier for alert message parameters.
     */
    private MessageParamStringifier messageParamStringifier = MessageParamStringifier.NULL;
    /**
     * Assigned by showDialog; the Enter key listeners added in addFieldInputEditor set its value,
     * so it is in place once the dialog is visible.
     */
    private JOptionPane optionPane;

    AddPanel(AddPanelParameters parameters) {
        super(new BorderLayout());
        this.parameters = parameters;
        moAccess = this.parameters.getMoAccess();
        descriptionHandler = moAccess.getDescriptionHandler();
        inputFields = parameters.getInputFields();
        // The object type to create is read from the first input field, so an empty list cannot
        // proceed.
        if (inputFields.isEmpty()) {
            throw new InvalidCodeException("Input fields is empty");
        }
        objectTypeToCreate = inputFields.get(0).getObjectType();
        // Must run before loadData, which builds the single edition object from this type, and
        // before createLayout, which looks up editor fields in it.
        editionObjectType = createEditionObjectType();
        localMoSet = loadData(parameters.getExternalMoSet(), parameters.getObjectTypesForStringifier());
        localSelectionHandler = parameters.getLocalSelectionHandler();
        nextIdProvider = parameters.getNextIdProvider();
        if (nextIdProvider == null) {
            // Only used by getNextId when the type to create is stored in the database.
            nextIdProvider = () -> moAccess.getNextId(objectTypeToCreate);
        }

        // The editors are built before the edition object is selected; they are bound to the
        // shared selection handler rather than to a given object.
        JPanel panel = this.createLayout();
        this.add(panel, BorderLayout.CENTER);

        // Selects the edition object created in loadData (id 1), so the editors edit it and
        // getValue later reads from it.
        localSelectionHandler.select(localMoSet.getAll(editionObjectType).getFirstOrNull());
        // Reruns the registered checks over the edition objects of the local set each time refresh
        // is called.
        statusHandler = new MoSetStatusHandler(localMoSet, descriptionHandler, editionObjectType);
        if (parameters.isWithChecks()) {
            statusHandler.addCheck(new AbstractMoCheck(editionObjectType) {
                @Override
                public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
                    // Clears the previous alerts before the checker reports again, so only the
                    // latest messages are shown.
                    alertLabelsPanel.clear();
                    // The converter maps a field of the type to create to its same-named copy in
                    // the edition type.
                    parameters.getFieldsChecker().process(mo, report, field -> editionObjectType.getField(field.getName()));
                }

            });
            messageParamStringifier = ClientSideMessageParamStringifier.get(localMoSet, descriptionHandler, null, localMoSet.getCurrentLocale());
        }
    }

    <T> T getValue(Field<T> field) {
        // A value defined by the defaults provider wins over whatever was entered in the form.
        if (parameters.getDefaultValuesProvider().hasDefaultValue(field)) { //priority to object only defined values
            return parameters.getDefaultValuesProvider().getValue(field);
        }
        ManagedObject editionMo = localSelectionHandler.getLastSelectedMo(editionObjectType);
        // Reads the copied field by name from the edition object; the cast to T is unchecked.
        return (T) editionMo.get(editionObjectType.getField(field.getName()));
    }

    boolean showDialog(Component parent) {
        // The whole panel is the option pane's message, shown above the OK and Cancel buttons.
        optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        String title;
        if (parameters.getCustomTitle() != null) {
            title = parameters.getCustomTitle();
        } else {
            String name = moAccess.getDescriptionHandler().getName(objectTypeToCreate);
            // Title is the GUI resource text of the prefix key, a space, and the type name in
            // single quotes.
            title = GUIResource.getGuiString(parameters.getDialogTitlePrefix()) + " '" + name + "'";
        }

        JDialog dialog = optionPane.createDialog(parent, title);
        // Removes alerts left from an earlier showing of this panel.
        alertLabelsPanel.clear();

        do {
            dialog.pack();
            // The dialog made by JOptionPane.createDialog is modal, so this call blocks until the
            // user closes it.
            dialog.setVisible(true);

            // OK comes from the OK button or an Enter key press in an editor; Cancel or closing
            // the window gives another value and aborts with false.
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
                dialog.dispose();
                return false;
            }
            // Runs the checks against the values just entered in the edition object.
            statusHandler.refresh();
            if (!parameters.isWithChecks() || !statusHandler.hasMessages()) {
                break;
            }

            List<Message> messages = statusHandler.getReportMessages().stream().map(ReportMessage::getMessage).collect(Collectors.toList());
            // Shows the check messages in the alert panel, then the loop shows the dialog again
            // for correction.
            alertLabelsPanel.addMessages(messages, messageParamStringifier);
        } while (true);
        dialog.dispose();
        return true;
    }

    /**
     * Builds the key of the MO to create, either from a new id or from the entered key field values.
     */
    Key getKey() {
        // A single integer key gets a fresh id. Any other key is assembled from the key field
        // values, taken from defaults or from the form.
        if (hasUniqueIdField(objectTypeToCreate)) {
            return KeyBuilder.createSingle(objectTypeToCreate, getNextId());
        } else {
            KeyBuilder keyBuilder = KeyBuilder.init(objectTypeToCreate);
            for (Field field : objectTypeToCreate.getKeyFields()) {
                keyBuilder.set(field, getValue(field));
            }
            return keyBuilder.getKey();

        }
    }

    private int getNextId() {
        int nextId;
        // For a type not stored in the database, the id is the largest id in the external set plus
        // one. For example, existing ids 3 and 7 give 8.
        if (objectTypeToCreate.isNotInDatabase()) {
            IntegerField keyField = (IntegerField) objectTypeToCreate.getIdField();
            nextId = IntegerUtils.getInt(parameters.getExternalMoSet().getAll(objectTypeToCreate).findMax(keyField)) + 1;
        } else {
            // Otherwise the configured provider, or the moAccess fallback set in the constructor,
            // supplies the id.
            nextId = nextIdProvider.nextId();
        }
        return nextId;
    }

    private JPanel createLayout() {
        // Editors read and write the local set through the shared selection handler, so input
        // lands in the edition object.
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);
        editorFactory.setLinkFieldComboType(parameters.getLinkFieldComboType());

        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
        // Only the first editor gets the listener that takes focus when the dialog opens.
        boolean firstComponent = true;
        // Maps each input field to its editor so the second loop can wire refresh links.
        Map<Field, Component> componentMap = new HashMap<>();

        for (Field inputField : inputFields) {
            addFieldInputEditor(editorFactory, panelBuilder, firstComponent, inputField, componentMap);
            firstComponent = false;

        }

        // Wiring runs after every editor exists because a target field may come after its source
        // in the input list.
        for (Field sourceField : inputFields) {
            Field targetField = parameters.getRefreshComponentField(sourceField);
            Component sourceComponent = componentMap.get(sourceField);

            //need to be generalized for each JMoComponent
            if (targetField != null && sourceComponent instanceof JComboBox) {
                // Refresh is wired only when the source editor is a combo box and the target is a
                // filterable combo.
                Component targetComponent = componentMap.get(targetField);
                if (targetComponent instanceof JMoFilterableCombo) {
                    ((JComboBox) sourceComponent).addActionListener(e -> {
                        // On each source selection, the configured consumer updates the local set,
                        // then the target combo rebuilds its model and repaints.
                        parameters.getRefreshComponentConsumer(sourceField).accept(localMoSet);
                        ((JMoFilterableCombo) targetComponent).getModel().updateModel();
                        ((JMoFilterableCombo) targetComponent).refresh();
                    });
                }
            }
        }
        panelBuilder.resizeAllComponentsWithoutLabels();
        if (parameters.isWithChecks()) {
            // The alert panel is added only when checks are enabled, since only the check fills
            // it.
            panelBuilder.add(alertLabelsPanel, 2);
        }
        return panelBuilder.getFilledPanel();
    }

    private void addFieldInputEditor(JMoEditorFactory editorFactory, GUIGridPanelBuilder panelBuilder, boolean firstComponent, Field inputField, Map<Field, Component> componentMap) {
        // The editor is built on the edition type's copy of the field, found by name, not on the
        // original field.
        Field targetInputField = editionObjectType.getField(inputField.getName());
        MoStringifier stringifier = FieldStringifiers.getStringifier(inputField);
        if (stringifier == null) {
            // Falls back to the NULL stringifier when none is registered for the field.
            stringifier = MoStringifier.NULL;
        }

        JComponent component = editorFactory.getEditor(targetInputField, targetInputField.isNullAllowed(), parameters.getMoFilter(), stringifier);
        if (firstComponent) {
            component.addAncestorListener(new AncestorListener() {
                @Override
                public void ancestorAdded(AncestorEvent event) {
                    // Takes focus once the editor is added to a visible hierarchy, so typing
                    // starts in the first field.
                    component.requestFocusInWindow();
                }

                @Override
                public void ancestorRemoved(AncestorEvent event) {
                }

                @Override
                public void ancestorMoved(AncestorEvent event) {
                }
            });
        }
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Setting the value on the option pane closes its dialog as if OK was pressed,
                    // and showDialog then runs the checks.
                    optionPane.setValue(JOptionPane.OK_OPTION);
                }
            }
        });
        if (parameters.getCustomDoubleFormat() != null && inputField instanceof DoubleField) {
            ((JFormattedTextField) component).setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(parameters.getCustomDoubleFormat(), false));
        }
        String inputName = descriptionHandler.getName(inputField);
        // When the description handler returns the raw field name, a link field is labelled with
        // its target type's name instead.
        if (inputField.getName().equals(inputName) && inputField instanceof LinkField) {
            inputName = descriptionHandler.getName(((LinkField) inputField).getTargetType());
        }

        panelBuilder.add(inputName, component).newRow();
        componentMap.put(inputField, component);
    }

    private ObjectType createEditionObjectType() {
        ObjectTypeBuilder objectTypeBuilder = ObjectTypeBuilder.init(EDITION_OBJECT_TYPE);
        // The object is obtained from the builder before any field is added to it.
        ObjectType objectType = objectTypeBuilder.getObjectType();

        // Non-null integer id that becomes the only key of the edition type; loadData sets it to
        // 1.
        IntegerField idField = FieldFactory.init(objectTypeBuilder, "editionId", "EDITION_ID").setNullAllowed(false).asInteger();
        for (Field inputField : inputFields) {
            FieldToFieldConverterVisitor cloneFieldVisitor = new FieldToFieldConverterVisitor(objectTypeBuilder, inputField);
            // Adds a copy of each input field to the edition type through the converter visitor.
            inputField.safeVisitField(cloneFieldVisitor);
        }
        objectTypeBuilder.addKey(idField);
        return objectType;
    }

    private MoSet loadData(ReadOnlyMoSet externalMoSet, List<ObjectType> objectTypesForStringgifier) {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(externalMoSet.getCurrentLocale());

        for (Field inputField : inputFields) {
            if (inputField instanceof LinkField) {
                ObjectType targetType = ((LinkField) inputField).getTargetType();
                // Copies every object of each link target type so the link editors can list them.
                moSetBuilder.addAll(externalMoSet.getAll(targetType));

                // The type's lg companion type, when one exists, is copied as well.
                ObjectType lgType = TypeStringifiers.getLgType(targetType);
                if (lgType != null) {
                    moSetBuilder.addAll(externalMoSet.getAll(lgType));
                }
            }
        }

        for (ObjectType objectTypeForStringgifier : objectTypesForStringgifier) {
            moSetBuilder.addAll(externalMoSet.getAll(objectTypeForStringgifier));
        }

        // The one edition object starts from default values with id 1 and receives all input.
        ManagedObject editionMo = ManagedObjectBuilder.initWithDefaultValues(editionObjectType).set(editionObjectType.getIdField(), 1).getMo();
        moSetBuilder.add(editionMo);
        return moSetBuilder.getMoSet();
    }

    private static boolean hasUniqueIdField(ObjectType objectType) {
        List<Field> keyFields = objectType.getKeyFields();
        // True only for exactly one key field that is an IntegerField.
        return keyFields.size() == 1 && keyFields.get(0) instanceof IntegerField;
    }
}
