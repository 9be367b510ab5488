/*
 * Holds the configuration for an AddPanel in a fluent builder. The external set, access object and
 * input fields are fixed at construction, and each optional setter replaces a default and returns
 * this. Checks are on exactly when a FieldsChecker was given. Refresh links between editors are
 * kept in two maps keyed by source field. createAddPanel builds the panel from the state at that
 * moment, so setters must come before it.
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.PropertyKey;

public class AddPanelParameters {
    public interface FieldsChecker {
        /**
         * Reports a null-not-allowed error for each field whose value is null and that is either a
         * key field or declared not nullable.
         */
        FieldsChecker NON_NULLABLE_FIELDS_CHECK = (mo, report, fieldConverter) -> {
            Collection<Field> allFields = mo.getObjectType().getFields();
            List<Field> keyFields = mo.getObjectType().getKeyFields();
            for (Field field : allFields) {
                // A nullable non-key field is skipped, as is any field holding a value. For
                // example, a null key field is always reported.
                if ((!keyFields.contains(field) && field.isNullAllowed())
                        || mo.get(field) != null) {
                    continue;
                }
                report.addMessage(mo.getKey(), field, Message.error("msg.check.nullNotAllowed"));
            }
        };

        /**
         * Adds messages about mo to report. AddPanel passes a converter that maps a field to the
         * same-named field of its edition type.
         */
        void process(ManagedObject mo, MoReport report, Function<Field, Field> fieldConverter);
    }

    private final ReadOnlyMoSet externalMoSet;
    private final MoAccess moAccess;
    private final List<Field> inputFields;
    /**
     * Source field to the field whose filterable combo is refreshed when the source changes.
     */
    private final Map<Field, Field> refreshComponentFieldMap = new HashMap<>();
    /**
     * Source field to the action run on the local set before that refresh.
     */
    private final Map<Field, Consumer<MoSet>> refreshComponentConsumerMap = new HashMap<>();
    private DefaultValuesProvider defaultValuesProvider = DefaultValuesProvider.NULL;
    private String customTitle;
    /**
     * GUI resource key used as the title prefix when no custom title is set.
     */
    private String dialogTitlePrefix = "button.text.create";
    /**
     * The NULL functor's format is what getCustomDoubleFormat returns; AddPanel applies a format
     * only when it is non-null.
     */
    private AddActionBuilder.CustomDoubleFormatFunctor customDoubleFormat = AddActionBuilder.CustomDoubleFormatFunctor.NULL;
    private MoFilter moFilter = MoFilter.ALL;
    private JMoEditorFactory.LinkFieldComboType linkFieldComboType = JMoEditorFactory.LinkFieldComboType.DEFAULT;
    private List<ObjectType> objectTypesForStringifier = new ArrayList<>();
    /**
     * Null means checks are off; withChecks sets it.
     */
    private FieldsChecker fieldsChecker;
    /**
     * A fresh handler is used unless one is supplied; AddPanel selects its edition object through
     * it.
     */
    private MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
    /**
     * Null here makes AddPanel fall back to moAccess for new ids.
     */
    private NextIdProvider nextIdProvider;

    AddPanelParameters(MoSet moSet, MoAccess moAccess, List<Field> inputFields) {
        this.externalMoSet = moSet;
        this.moAccess = moAccess;
        // The list is stored as given; AddPanel rejects an empty one and takes the type to create
        // from its first element.
        this.inputFields = inputFields;
    }

    AddPanelParameters setDefaultValuesProvider(DefaultValuesProvider defaultValuesProvider) {
        this.defaultValuesProvider = defaultValuesProvider;
        return this;
    }

    AddPanelParameters setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
        return this;
    }

    AddPanelParameters setCustomDoubleFormat(AddActionBuilder.CustomDoubleFormatFunctor customDoubleFormatFunctor) {
        this.customDoubleFormat = customDoubleFormatFunctor;
        return this;
    }

    public AddPanelParameters setMoFilter(MoFilter moFilter) {
        this.moFilter = moFilter;
        return this;
    }

    AddPanelParameters setLinkFieldComboType(JMoEditorFactory.LinkFieldComboType linkFieldComboType) {
        this.linkFieldComboType = linkFieldComboType;
        return this;
    }

    AddPanelParameters setObjectTypesForStringifier(List<ObjectType> objectTypesForStringgifier) {
        this.objectTypesForStringifier = objectTypesForStringgifier;
        return this;
    }

    AddPanelParameters withLocalSelectionHandler(MoSelectionHandler localSelectionHandler) {
        this.localSelectionHandler = localSelectionHandler;
        return this;
    }

    AddPanelParameters withChecks(FieldsChecker fieldsChecker) {
        this.fieldsChecker = fieldsChecker;
        return this;
    }

    /**
     * The prefix must be a key of the GUI resource bundle, since AddPanel resolves it through
     * GUIResource.
     */
    AddPanelParameters setDialogTitlePrefix(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.GUI") String dialogTitlePrefix) {
        this.dialogTitlePrefix = dialogTitlePrefix;
        return this;
    }

    public AddPanelParameters withNextIdProvider(NextIdProvider nextIdProvider) {
        this.nextIdProvider = nextIdProvider;
        return this;
    }

    public ReadOnlyMoSet getExternalMoSet() {
        return externalMoSet;
    }

    public MoAccess getMoAccess() {
        return moAccess;
    }

    List<Field> getInputFields() {
        return inputFields;
    }

    DefaultValuesProvider getDefaultValuesProvider() {
        return defaultValuesProvider;
    }

    String getCustomTitle() {
        return customTitle;
    }

    DoubleFormat getCustomDoubleFormat() {
        return customDoubleFormat.getDoubleFormat();
    }

    public MoFilter getMoFilter() {
        return moFilter;
    }

    String getDialogTitlePrefix() {
        return dialogTitlePrefix;
    }

    boolean isWithChecks() {
        // Checks are enabled exactly when a checker was supplied.
        return fieldsChecker != null;
    }

    FieldsChecker getFieldsChecker() {
        return fieldsChecker;
    }

    void withRefreshComponentConsumer(Field sourceField, Field targetField, Consumer<MoSet> consumer) {
        // Calling again with the same source field replaces both the target and the consumer.
        refreshComponentFieldMap.put(sourceField, targetField);
        refreshComponentConsumerMap.put(sourceField, consumer);
    }

    Field getRefreshComponentField(Field sourceField) {
        return refreshComponentFieldMap.get(sourceField);
    }

    Consumer<MoSet> getRefreshComponentConsumer(Field sourceField) {
        // A no-op consumer is returned for a source field with no registered link.
        return refreshComponentConsumerMap.getOrDefault(sourceField, o -> {
        });
    }

    List<ObjectType> getObjectTypesForStringifier() {
        return objectTypesForStringifier;
    }

    AddPanel createAddPanel() {
        // Builds the panel from the current settings; later setter calls do not reach a panel
        // already built.
        return new AddPanel(this);
    }

    JMoEditorFactory.LinkFieldComboType getLinkFieldComboType() {
        return linkFieldComboType;
    }

    public MoSelectionHandler getLocalSelectionHandler() {
        return localSelectionHandler;
    }

    public NextIdProvider getNextIdProvider() {
        return nextIdProvider;
    }
}
