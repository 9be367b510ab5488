/*
 * Builds, once, a Swing action that copies the single selected managed object of one object type
 * into a new object in the MoSet. get() creates the action and registers a selection listener that
 * enables it only when exactly one object is selected, the extra object types have no selection,
 * and the context is not read-only. When the action runs, pending edits are validated first. The
 * copy then takes either a key and code or naming values entered in an add dialog, or a next id
 * from MoAccess when there are no input fields. The after-duplicate functor runs last. withIcon,
 * withAfterCreationFunctor and the listener registration only see settings made before the first
 * get().
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.PkObjectTypeUtils;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.ActionInfo;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.EditablePanel;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class DuplicateActionBuilder {

    public static final String NAME = "DuplicateButton";
    private final ObjectType objectType;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final boolean isRightReadOnly;
    private final Component parent;
    /**
     * Read only when get() first builds the action, so withIcon has to come before that call.
     */
    private ImageIcon duplicateicon = IconsResource.getImageIcon("copy.icon");
    /**
     * Null until get() fills it. It holds the key fields, but only when the type has no unique id
     * field or that id is a link, then the code field, then the naming field.
     */
    private List<Field> inputFields;
    /**
     * Cached, so repeated get() calls return the same action and register the selection listener
     * only once.
     */
    private DuplicateAction duplicateAction;
    /**
     * Defaults to the no-op functor; AfterDuplicateFunctor.DEFAULT would select the new object
     * instead.
     */
    private AfterDuplicateFunctor afterDuplicateFunctor = AfterDuplicateFunctor.NULL;
    private final MoSelectionHandler selectionHandler;
    private String customTitle = null;

    /**
     * Handed to DialogUtils.validateChanges at the start of every duplication; read at action
     * time, not when get() runs.
     */
    private EditablePanel validateChanges = EditablePanel.NULL;

    /**
     * When true, MoSet listeners are paused from before create until after the last field update.
     * They are resumed before the after-duplicate functor runs.
     */
    private boolean disableListeners = false;
    /**
     * Extra types whose selection must pass checkNoSelection for the action to be enabled. An
     * empty array by default.
     */
    private ObjectType[] checkNoSelectionObjectTypes = new ObjectType[0];

    /**
     * Pulls MoAccess, the selection handler, the MoSet and the read-only flag from the panel
     * context. isReadOnly becomes isRightReadOnly.
     */
    public static DuplicateActionBuilder init(ObjectType objectType, MoPanelContext panelContext, Component parent) {
        return new DuplicateActionBuilder(objectType, panelContext.getMoAccess(), panelContext.getSelectionHandler(), panelContext.getMoSet(), panelContext.isReadOnly(), parent);
    }

    public DuplicateActionBuilder withAfterCreationFunctor(AfterDuplicateFunctor afterDuplicateFunctor) {
        this.afterDuplicateFunctor = afterDuplicateFunctor;
        return this;
    }

    public DuplicateActionBuilder withValidateChanges(EditablePanel editablePanel) {
        validateChanges = editablePanel;
        return this;
    }

    public DuplicateActionBuilder withDisableListeners() {
        disableListeners = true;
        return this;
    }

    public DuplicateActionBuilder withIcon(ImageIcon duplicateIcon) {
        duplicateicon = duplicateIcon;
        return this;
    }

    private DuplicateActionBuilder(ObjectType objectType, MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly, Component parent) {
        this.objectType = objectType;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.parent = parent;
    }

    /**
     * Computes the fields the user must enter for the copy. Example: a type with a plain, non-link
     * unique id field and neither a code nor a naming field yields an empty list. actionPerformed
     * then takes the path that keys the copy with MoAccess.getNextId.
     */
    private static List<Field> getInputFields(ObjectType objectType) {
        Set<Field> alreadyAddedField = new HashSet<>();
        List<Field> inputFields = new ArrayList<>();
        if (!PkObjectTypeUtils.hasUniqueIdField(objectType) || PkObjectTypeUtils.hasUniqueIdFieldAsLink(objectType)) {
            List<Field> keyFields = objectType.getKeyFields();
            for (Field keyField : keyFields) {
                addInputField(keyField, alreadyAddedField, inputFields);
            }
        }
        StringField codeField = TypeStringifiers.getCodeField(objectType);
        addInputField(codeField, alreadyAddedField, inputFields);

        StringField namingField = TypeStringifiers.getNamingField(objectType);
        addInputField(namingField, alreadyAddedField, inputFields);

        return inputFields;
    }

    /**
     * Ignores null, and any field already listed, such as a code field that is also a key field.
     * Each field therefore appears once, in first-seen order.
     */
    private static void addInputField(Field fieldToAdd, Set<Field> alreadyAddedField, List<Field> inputFields) {
        if (fieldToAdd == null) {
            return;
        }
        if (alreadyAddedField.contains(fieldToAdd)) {
            return;
        }
        inputFields.add(fieldToAdd);
        alreadyAddedField.add(fieldToAdd);
    }

    /**
     * Lazily builds the action on the first call. Later calls return the cached instance without
     * re-reading the builder's settings.
     */
    public DuplicateAction get() {
        if (duplicateAction == null) {
            inputFields = getInputFields(objectType);
            // One resource key serves as label, tooltip and help text.
            final String keyLabel = "button.Duplicate";
            duplicateAction = new DuplicateAction(ActionInfoBuilder.init().withLabel(ATRResource.getString(keyLabel))
                    .withTooltip(ATRResource.getString(keyLabel))
                    .withHelpDescription(ATRResource.getString(keyLabel))
                    .withIcon(duplicateicon).get(), afterDuplicateFunctor);
            MoSelectionListener listener = new MoSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    // Example: exactly one selected object, no selection on the extra types and a
                    // writable context enable the action. Two selected objects, or none, disable
                    // it.
                    ManagedObject[] mos = selectionHandler.getLastSelectedMos(objectType);
                    boolean checkNoSelection = selectionHandler.checkNoSelection(checkNoSelectionObjectTypes);
                    duplicateAction.setEnabled(checkNoSelection && mos != null && mos.length == 1 && !isRightReadOnly);
                }

                @Override
                public void mosSelected(ManagedObject[] mos) {
                    // Ignores the array and recomputes from the handler's last selection, so
                    // single and multiple selection events follow one rule.
                    moSelected(null);
                }
            };
            // Listening to the extra types as well keeps the enabled state current when their
            // selection changes.
            selectionHandler.addListener(objectType, listener);
            for (ObjectType checkNoSelectionObjectType : checkNoSelectionObjectTypes) {
                selectionHandler.addListener(checkNoSelectionObjectType, listener);
            }
            // Starts disabled until the first selection event arrives.
            duplicateAction.setEnabled(false);
        }
        return duplicateAction;
    }

    /**
     * Resolves the key at once through ATRResource; a null key leaves any earlier title in place.
     * The title is read each time the add dialog opens.
     */
    public DuplicateActionBuilder withTitle(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String customTitleKey) {
        if (customTitleKey != null) {
            customTitle = ATRResource.getString(customTitleKey);
        }
        return this;
    }

    /**
     * Replaces the array rather than appending to it. Listeners are only registered on these types
     * if this is called before get(), though every selection event re-reads the array.
     */
    public DuplicateActionBuilder checkNoSelectionObjectTypes(ObjectType... checkNoSelectionObjectTypes) {
        this.checkNoSelectionObjectTypes = checkNoSelectionObjectTypes;
        return this;
    }

    public interface AfterDuplicateFunctor {
        /**
         * Does nothing with the new key.
         */
        public static final AfterDuplicateFunctor NULL = (selectionHandler, moSet, key) -> {
        };
        /**
         * Looks the new object up in the MoSet by its key and force-selects it.
         */
        public static final AfterDuplicateFunctor DEFAULT = (selectionHandler, moSet, key) -> selectionHandler.forceSelect(moSet.getMo(key));

        public void process(MoSelectionHandler selectionHandler, MoSet moSet, Key key);
    }

    private class DuplicateAction extends CustomAbstractAction {
        private final AfterDuplicateFunctor afterDuplicateFunctor;

        private DuplicateAction(ActionInfo actionInfo, AfterDuplicateFunctor afterDuplicateFunctor) {
            super(actionInfo);
            this.afterDuplicateFunctor = afterDuplicateFunctor;
        }

        @Override
        public void actionPerformed() {
            // Pending changes go through DialogUtils before the selection is read, so the copy is
            // taken from the state after that step.
            DialogUtils.validateChanges(validateChanges, parent, moSet, RefreshFunctor.NULL, true);
            ManagedObject selectedMo = selectionHandler.getLastSelectedMo(objectType);
            // The listener already requires one selection, but a null selection at this point
            // still ends the action silently.
            if (selectedMo == null) return;
            // With no input fields there is nothing to ask the user, so the copy is keyed without
            // showing a dialog.
            if (inputFields.isEmpty()) {
                duplicateWithoutDialog(selectedMo);
            } else {
                duplicateWithDialog(selectedMo);
            }
        }

        private void duplicateWithDialog(ManagedObject selectedMo) {
            // The add panel asks for the input fields under the getTitle() title. A cancelled
            // dialog returns before anything is created.
            AddPanel addPanel = new AddPanelParameters(moSet, moAccess, inputFields).setCustomTitle(getTitle()).createAddPanel();
            if (!addPanel.showDialog(parent)) return;
            if (disableListeners) moSet.pauseListeners();
            Key key = addPanel.getKey();
            moSet.create(key);
            // Copies all non-key fields from the source first, so the values entered below for the
            // code and naming fields overwrite the copied ones.
            setDuplicatedFields(selectedMo, key);

            for (Field inputField : inputFields) {
                // Key-field values are already part of the key built by the add panel, so only
                // non-key inputs are written here.
                if (objectType.getKeyFields().contains(inputField)) continue;
                Object inputFieldValue = addPanel.getValue(inputField);
                moSet.update(key, inputField, inputFieldValue);
            }
            if (disableListeners) moSet.resumeListeners();
            // Called on both the dialog path and the path without a dialog.
            afterDuplicateFunctor.process(selectionHandler, moSet, key);
        }

        private void duplicateWithoutDialog(ManagedObject selectedMo) {
            if (disableListeners) moSet.pauseListeners();
            // Takes a fresh id from MoAccess and builds a single-value key from it with
            // KeyBuilder.createSingle.
            Integer nextId = moAccess.getNextId(objectType);
            Key key = KeyBuilder.createSingle(objectType, nextId);
            moSet.create(key);
            setDuplicatedFields(selectedMo, key);
            if (disableListeners) moSet.resumeListeners();
            afterDuplicateFunctor.process(selectionHandler, moSet, key);
        }

        private void setDuplicatedFields(ManagedObject selectedMo, Key key) {
            // Copies every non-key field value of the source unchanged; the key fields come from
            // the new key.
            for (Field field : objectType.getFieldsWithoutKeyFields()) {
                moSet.update(key, field, selectedMo.get(field));
            }
        }

        @NotNull
        private String getTitle() {
            // The type's display name is fetched even when a custom title is set. Without a custom
            // title, the result is the localized duplicate description followed by the name in
            // single quotes.
            String name = moAccess.getDescriptionHandler().getName(objectType);
            String title;
            if (customTitle != null) {
                title = customTitle;
            } else {
                title = GUIResource.getGuiString("action.duplicate.shortDescription") + " '" + name + "'";
            }
            return title;
        }

    }
}
