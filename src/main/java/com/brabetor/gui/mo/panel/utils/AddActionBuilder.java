/*
 * Builds, once, the Swing action that creates a new managed object of one type in a MoSet. Fluent
 * with* calls collect settings, many of them forwarded to an AddPanelParameters, and get() then
 * works out which fields the user must enter and wraps everything in an AddAction. When performed,
 * the action validates pending changes and then either opens an add dialog or, with no fields to
 * ask for, creates the object straight from an id given by the next-id provider. Default values
 * are written after the object is created, and the after-creation functor runs last. The action's
 * enabled state follows the read-only flag or, when enablement types are set, the current
 * selection.
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.PkObjectTypeUtils;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.action.ActionInfo;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.EditablePanel;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.PropertyKey;

public class AddActionBuilder {

    public static final String NAME = "AddButton";
    private final ObjectType objectType;
    private final MoSet moSet;
    private final boolean isRightReadOnly;
    private final Component parent;
    /**
     * Shared with panelParameters from the constructor on and filled only by get(); if it is still
     * empty after get(), the action creates objects without a dialog.
     */
    private final List<Field> inputFields = new ArrayList<>();
    private final AddPanelParameters panelParameters;
    private final ImageIcon addIcon = IconsResource.getImageIcon("button-new");
    /**
     * Resource key looked up for the action's label, tooltip and help text.
     */
    private String keyLabel = "button.New";
    private List<Field> additionalInputFields = Collections.emptyList();
    private CustomAbstractAction addAction;
    private AfterCreationFunctor afterCreationFunctor = AfterCreationFunctor.NULL;
    private MoSelectionHandler selectionHandler;
    /**
     * Its pending edits are validated before each creation; the NULL default is used when no panel
     * is given.
     */
    private EditablePanel validateChanges = EditablePanel.NULL;
    /**
     * When true, MoSet listeners are paused during a creation and resumed afterwards, also when
     * the dialog is cancelled.
     */
    private boolean disableListeners = false;
    private boolean overrideInputField = false;
    private boolean hiddenCodeField = false;
    /**
     * When null, enablement depends only on the read-only flag; otherwise it depends on how many
     * objects of these types are selected.
     */
    private ObjectType[] enableObjectTypes;
    /**
     * Types that must have nothing selected for the action to be enabled; empty by default, so no
     * such check applies unless set.
     */
    private ObjectType[] checkNoSelectionObjectTypes = {};
    private boolean deActivateMultipleSelection = false;
    /**
     * Used only for creation without a dialog; by default it asks MoAccess for the next id of the
     * object type.
     */
    private NextIdProvider nextIdProvider;

    public static AddActionBuilder init(ObjectType objectType, MoPanelContext panelContext, Component parent) {
        return new AddActionBuilder(objectType, panelContext.getMoAccess(), panelContext.getMoSet(), panelContext.isReadOnly(), parent);
    }

    public static AddActionBuilder init(ObjectType objectType, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly, Component parent) {
        return new AddActionBuilder(objectType, moAccess, moSet, isRightReadOnly, parent);
    }

    private AddActionBuilder(ObjectType objectType, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly, Component parent) {
        this.objectType = objectType;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.parent = parent;
        // The parameters receive inputFields while it is still empty and get() fills it later, so
        // every builder setting must be made before get() is called.
        this.panelParameters = new AddPanelParameters(moSet, moAccess, inputFields);
        this.nextIdProvider = () -> moAccess.getNextId(objectType);
    }

    public AddActionBuilder withMoFilter(MoFilter customMoFilter) {
        panelParameters.setMoFilter(customMoFilter);
        return this;
    }

    public AddActionBuilder withAdditionalInputFields(List<Field> additionalInputFields) {
        this.additionalInputFields = additionalInputFields;
        return this;
    }

    public AddActionBuilder withDefaultValuesProvider(DefaultValuesProvider defaultValuesProvider) {
        panelParameters.setDefaultValuesProvider(defaultValuesProvider);
        return this;
    }

    public AddActionBuilder withKeyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
        return this;
    }

    public AddActionBuilder withDialogTitlePrefix(String keyLabelActionPrefix) {
        panelParameters.setDialogTitlePrefix(keyLabelActionPrefix);
        return this;
    }

    /**
     * Stops key fields from being added to the input fields, even for types that would otherwise
     * need them entered.
     */
    public AddActionBuilder withOverrideInputField() {
        this.overrideInputField = true;
        return this;
    }

    public AddActionBuilder withHiddenCodeField(boolean hiddenCodeField) {
        this.hiddenCodeField = hiddenCodeField;
        return this;
    }

    /**
     * Kept here for creation without a dialog and also forwarded to the panel parameters for the
     * dialog path.
     */
    public AddActionBuilder withNextIdProvider(NextIdProvider nextIdProvider) {
        this.nextIdProvider = nextIdProvider;
        this.panelParameters.withNextIdProvider(nextIdProvider);
        return this;
    }

    public AddActionBuilder withAfterCreationFunctor(AfterCreationFunctor afterCreationFunctor) {
        this.afterCreationFunctor = afterCreationFunctor;
        return this;
    }

    public AddActionBuilder withLinkFieldComboType(JMoEditorFactory.LinkFieldComboType linkFieldComboType) {
        panelParameters.setLinkFieldComboType(linkFieldComboType);
        return this;
    }

    public AddActionBuilder withMultipleSelectionDisabled() {
        this.deActivateMultipleSelection = true;
        return this;
    }

    /**
     * Fields are gathered in this order: key fields, code field, naming field, then the additional
     * fields. Key fields are included only when not overridden and the type either has no unique
     * id field or has one that is a link. Example: key fields [a, b] with no unique id, code field
     * c, naming field n that has a default value, and additional fields [c, d] give [a, b, c, d].
     */
    static List<Field> getInputFields(ObjectType objectType, List<Field> additionalInputFields
            , DefaultValuesProvider defaultValuesProvider, boolean overrrideInputField, boolean hiddenCodeField) {

        Set<Field> alreadyAddedField = new HashSet<>();
        List<Field> inputFields = new ArrayList<>();
        if (!overrrideInputField && (!PkObjectTypeUtils.hasUniqueIdField(objectType) || PkObjectTypeUtils.hasUniqueIdFieldAsLink(objectType))) {
            List<Field> keyFields = objectType.getKeyFields();
            for (Field keyField : keyFields) {
                addInputField(keyField, alreadyAddedField, inputFields, defaultValuesProvider);
            }
        }

        if (!hiddenCodeField) {
            StringField codeField = TypeStringifiers.getCodeField(objectType);
            addInputField(codeField, alreadyAddedField, inputFields, defaultValuesProvider);
        }

        StringField namingField = TypeStringifiers.getNamingField(objectType);
        addInputField(namingField, alreadyAddedField, inputFields, defaultValuesProvider);
        for (Field additionalInputField : additionalInputFields) {
            addInputField(additionalInputField, alreadyAddedField, inputFields, defaultValuesProvider);
        }
        return inputFields;
    }

    private static void addInputField(Field fieldToAdd, Set<Field> alreadyAddedField,
                                      List<Field> inputFields, DefaultValuesProvider defaultValuesProvider) {
        // Null fields, fields with a default value and fields already added are skipped, so each
        // field appears at most once and a defaulted field is never asked for.
        if (fieldToAdd == null) {
            return;
        }
        if (defaultValuesProvider.hasDefaultValue(fieldToAdd)) {
            return;
        }
        if (alreadyAddedField.contains(fieldToAdd)) {
            return;
        }

        inputFields.add(fieldToAdd);
        alreadyAddedField.add(fieldToAdd);
    }

    /**
     * Builds the action on the first call only and returns that same instance afterwards, so
     * builder settings changed later no longer affect it.
     */
    public CustomAbstractAction get() {
        if (addAction == null) {
            // Uses whichever default values provider is set at this point to decide which fields
            // are left for the user to enter.
            inputFields.addAll(getInputFields(objectType, additionalInputFields, panelParameters.getDefaultValuesProvider(), overrideInputField, hiddenCodeField));
            addAction = new AddAction(
                    ActionInfoBuilder.init()
                            .withLabel(ATRResource.getString(keyLabel))
                            .withTooltip(ATRResource.getString(keyLabel))
                            .withHelpDescription(ATRResource.getString(keyLabel))
                            .withIcon(addIcon)
                            .get(),
                    afterCreationFunctor
            );
            // A selection handler must already be set when enablement types are given, because the
            // listener reads it on every selection event.
            if (enableObjectTypes != null) {
                MoSelectionListener moSelectionListener = new MoSelectionListener() {
                    @Override
                    public void moSelected(ManagedObject mo) {
                        // The mo argument is ignored; the count is read again from the selection
                        // handler on every event.
                        int cptSelected = selectionHandler.getMosCounterSelectedFromType(enableObjectTypes);
                        // The action needs nothing selected among checkNoSelectionObjectTypes and
                        // no read-only right. With multiple selection disabled, exactly one object
                        // of the enablement types must be selected; otherwise at least one.
                        // Example: with two such objects selected, the action is enabled only in
                        // the second branch.
                        if (deActivateMultipleSelection) {
                            addAction.setEnabled(selectionHandler.checkNoSelection(checkNoSelectionObjectTypes) && cptSelected == 1 && !isRightReadOnly);
                        } else {
                            addAction.setEnabled(selectionHandler.checkNoSelection(checkNoSelectionObjectTypes) && cptSelected > 0 && !isRightReadOnly);
                        }
                    }

                    @Override
                    public void mosSelected(ManagedObject[] mos) {
                        moSelected(null);
                    }
                };
                // Listening on both sets of types refreshes the state when either the required
                // selection or the excluded selection changes.
                for (ObjectType type : enableObjectTypes) {
                    selectionHandler.addListener(type, moSelectionListener);
                }
                for (ObjectType type : checkNoSelectionObjectTypes) {
                    selectionHandler.addListener(type, moSelectionListener);
                }
                // Stays disabled until the first selection event computes the real state.
                addAction.setEnabled(false);
            } else {
                addAction.setEnabled(!isRightReadOnly);
            }
        }
        return addAction;
    }

    public AddActionBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    /**
     * A null key leaves the panel's title as it was; any other key is resolved through ATRResource
     * before it is stored.
     */
    public AddActionBuilder withTitle(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String customTitleKey) {
        if (customTitleKey != null) {
            panelParameters.setCustomTitle(ATRResource.getString(customTitleKey));
        }
        return this;
    }

    public AddActionBuilder withCustomDoubleFormatFunctor(CustomDoubleFormatFunctor customDoubleFormatFunctor) {
        panelParameters.setCustomDoubleFormat(customDoubleFormatFunctor);
        return this;
    }

    public AddActionBuilder withValidateChanges(EditablePanel editablePanel) {
        this.validateChanges = editablePanel;
        return this;
    }

    public AddActionBuilder withDisableListeners() {
        this.disableListeners = true;
        return this;
    }

    public AddActionBuilder enablementOnlyOnObjectType(ObjectType... enableObjectType) {
        this.enableObjectTypes = enableObjectType;
        return this;
    }

    public AddActionBuilder checkNoSelectionObjectTypes(ObjectType... checkNoSelectionObjectTypes) {
        this.checkNoSelectionObjectTypes = checkNoSelectionObjectTypes;
        return this;
    }

    public AddActionBuilder addObjectTypesForStringifier(ObjectType... objectTypesForStringifier) {
        this.panelParameters.setObjectTypesForStringifier(Arrays.asList(objectTypesForStringifier));
        return this;
    }

    public AddActionBuilder withMoChecks(AddPanelParameters.FieldsChecker fieldsChecker) {
        panelParameters.withChecks(fieldsChecker);
        return this;
    }

    public AddActionBuilder withLocalSelectionHandler(MoSelectionHandler moSelectionHandler) {
        panelParameters.withLocalSelectionHandler(moSelectionHandler);
        return this;
    }

    public AddActionBuilder withRefreshComponentConsumer(Field sourceField, Field targetField, Consumer<MoSet> consumer) {
        panelParameters.withRefreshComponentConsumer(sourceField, targetField, consumer);
        return this;
    }

    /**
     * Called after each creation with the selection handler, the set and the new object's key;
     * NULL does nothing.
     */
    public interface AfterCreationFunctor {
        AfterCreationFunctor NULL = (selectionHandler, moSet, key) -> {
        };

        void process(MoSelectionHandler selectionHandler, MoSet moSet, Key key);
    }

    public interface CustomDoubleFormatFunctor {
        /**
         * NULL supplies no format at all.
         */
        CustomDoubleFormatFunctor NULL = () -> null;

        DoubleFormat getDoubleFormat();
    }

    /**
     * Reads the enclosing builder's settings at the moment it is performed, not when it was built.
     */
    private class AddAction extends CustomAbstractAction {
        private final AfterCreationFunctor afterCreationFunctor;

        private AddAction(ActionInfo actionInfo, AfterCreationFunctor afterCreationFunctor) {
            super(actionInfo);
            this.afterCreationFunctor = afterCreationFunctor;
        }

        @Override
        public void actionPerformed() {
            // Pending changes in the validateChanges panel are handled before any new object is
            // created.
            DialogUtils.validateChanges(validateChanges, parent, moSet, RefreshFunctor.NULL, true);
            // With no fields to ask for, the object is created straight away with a generated id
            // and its default values.
            if (inputFields.isEmpty()) {
                addWithoutDialog();
            } else {
                addWithDialog();
            }
        }

        private void addWithDialog() {
            if (disableListeners) {
                moSet.pauseListeners();
            }
            AddPanel addPanel = panelParameters.createAddPanel();
            // A cancelled dialog creates nothing; it only resumes the listeners that were paused
            // just above.
            if (!addPanel.showDialog(parent)) {
                if (disableListeners) {
                    moSet.resumeListeners();
                }
                return;
            }

            // The whole key, including any key field values, comes from the dialog.
            Key key = addPanel.getKey();
            moSet.create(key);
            DefaultValuesProvider defaultValuesProvider = panelParameters.getDefaultValuesProvider();

            // Key fields are skipped because their values are already held in the key used by
            // create.
            for (Field fieldWithDefaultValue : defaultValuesProvider.getFields()) {
                if (objectType.getKeyFields().contains(fieldWithDefaultValue)) {
                    continue;
                }
                moSet.update(key, fieldWithDefaultValue, defaultValuesProvider.getValue(fieldWithDefaultValue));
            }

            for (Field inputField : inputFields) {
                if (inputField.getObjectType().equals(objectType)) {
                    // Key field values went into the key, so they are not written a second time.
                    if (objectType.getKeyFields().contains(inputField)) {
                        continue;
                    }
                    Object inputFieldValue = addPanel.getValue(inputField);
                    moSet.update(key, inputField, inputFieldValue);
                } else {
                    // Fields of another object type are written to the last selected object of that type
                    ManagedObject transientMo = selectionHandler.getLastSelectedMo(inputField.getObjectType());
                    // This needs the selection handler set and an object of the field's type
                    // selected; the field is written to that object and then rebase is called on
                    // it.
                    moSet.update(transientMo.getKey(), inputField, addPanel.getValue(inputField));
                    moSet.rebase(transientMo.getKey());
                }
            }
            if (disableListeners) {
                moSet.resumeListeners();
            }

            // Runs only after listeners are resumed, so they are active again when the functor
            // receives the new key.
            this.afterCreationFunctor.process(selectionHandler, moSet, key);
        }
    }

    /**
     * Builds a single-field key from the next id and writes only the default values, since the
     * user is asked for nothing.
     */
    private void addWithoutDialog() {
        if (disableListeners) {
            moSet.pauseListeners();
        }
        Integer nextId = nextIdProvider.nextId();
        Key key = KeyBuilder.createSingle(objectType, nextId);
        moSet.create(key);
        DefaultValuesProvider defaultValuesProvider = panelParameters.getDefaultValuesProvider();
        for (Field fieldWithDefaultValue : defaultValuesProvider.getFields()) {
            if (objectType.getKeyFields().contains(fieldWithDefaultValue)) {
                continue;
            }
            moSet.update(key, fieldWithDefaultValue, defaultValuesProvider.getValue(fieldWithDefaultValue));
        }
        if (disableListeners) {
            moSet.resumeListeners();
        }
        afterCreationFunctor.process(selectionHandler, moSet, key);
    }
}
