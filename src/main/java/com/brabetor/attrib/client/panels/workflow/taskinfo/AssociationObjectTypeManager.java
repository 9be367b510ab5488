/*
 * Builds a runtime ObjectType named "TaskInfo" whose rows are entity classification nodes and
 * whose extra columns are the task infos of one TaskInfoType, then turns a classification into a
 * MoList of that type. The constructor creates the fixed id, father, portfolio, group, name and
 * code fields. It then adds one field per task-info MO, typed by the TaskInfoType and recorded in
 * fieldByTaskInfoId along with its task info id and display name. getMos later finds those fields
 * by task info id and copies association values onto each row that has a portfolio. getFields and
 * the two getTaskInfo accessors read back the data stored on each field.
 */
package com.brabetor.attrib.client.panels.workflow.taskinfo;

import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AssociationObjectTypeManager {

    /**
     * Keys for the data attached to each dynamic field: the id of the task-info MO it stands for,
     * and that MO's display name, which getFields sorts by.
     */
    private final static KeyInfo<Integer> TASK_INFO_ID = TypeKeyInfoGenerator.createKey();
    private final static KeyInfo<String> TASK_INFO_NAME = TypeKeyInfoGenerator.createKey();

    private final ObjectType objectType;

    // The field used to identify the portfolio
    private final LinkField portfIdField;

    /**
     * Links back to this same object type and holds the classification node's parent id, so rows
     * can form a tree.
     */
    private final LinkField fatherField;

    // The field used to identify the UdGroup
    private final LinkField groupIdField;

    // The field used to identify the TaskInfo
    private final IntegerField idField;
    private final StringField nameField;
    private final StringField codeField;

    /**
     * Holds one dynamic field per task-info id, filled only by completeFieldCreation; getMos maps
     * association rows to columns through it.
     */
    private final Map<Integer, Field> fieldByTaskInfoId = new HashMap<>();
    private final MoSet moSet;
    private final TaskInfoType taskInfoType;

    AssociationObjectTypeManager(MoSet moSet, MoDescriptionHandler descriptionHandler, TaskInfoType taskInfoType) {
        this.moSet = moSet;
        this.taskInfoType = taskInfoType;
        final ObjectTypeBuilder assocObjectTypeBuilder = new ObjectTypeBuilder("TaskInfo");
        objectType = assocObjectTypeBuilder.getObjectType();

        idField = FieldFactory.init(assocObjectTypeBuilder, "id", "ID").setNullAllowed(false).asInteger();
        // Links to objectType itself, which is already available from the builder before any of
        // its fields exist.
        fatherField = FieldFactory.init(assocObjectTypeBuilder, "fatherId", "FATHER_ID")
                .setNullAllowed(true).asLink(objectType);
        portfIdField = FieldFactory.init(assocObjectTypeBuilder, "portfId", "PORTF_ID")
                .setNullAllowed(true).asLink(PortfolioType.INSTANCE);
        groupIdField = FieldFactory.init(assocObjectTypeBuilder, "groupId", "GROUP_ID")
                .setNullAllowed(true).asLink(UdGroupType.INSTANCE);

        nameField = FieldFactory.init(assocObjectTypeBuilder, "name", "NAME").asString();
        codeField = FieldFactory.init(assocObjectTypeBuilder, "code", "CODE").asString();

        // Configure the TaskInfoFields
        final MoList taskInfoMos = moSet.getAll(taskInfoType.getObjectType());
        // Sorting by the task-info naming field adds the dynamic fields to the builder in name
        // order.
        taskInfoMos.sort(new MoFieldComparator(TypeStringifiers.getNamingField(taskInfoType.getObjectType())));
        for (ManagedObject taskInfoMo : taskInfoMos) {
            createTaskInfoField(descriptionHandler, taskInfoType, assocObjectTypeBuilder, taskInfoMo);
        }

        // Only after every dynamic field exists is id made the key, and name and code set as the
        // naming and code fields used for display.
        assocObjectTypeBuilder.addKey(idField);
        TypeStringifiers.setNamingField(assocObjectTypeBuilder, nameField);
        TypeStringifiers.setCodeField(assocObjectTypeBuilder, codeField);
    }

    /**
     * Create a Field in the AssociationObjectType for a TaskInfo from the given type represented by a ManagedObject.
     */
    @SuppressWarnings("ConstantConditions")
    private void createTaskInfoField(MoDescriptionHandler descriptionHandler, TaskInfoType taskInfoType,
                                     ObjectTypeBuilder assocObjectTypeBuilder, ManagedObject taskInfoMo) {
        // Reads the task-info MO's id and uses its string form as both the field name and the
        // column name, so a task info with id 12 becomes a field called "12" in both places.
        final IntegerField taskInfoIdField = (IntegerField) taskInfoType.getObjectType().getIdField();
        String stringifiedId = "" + taskInfoMo.get(taskInfoIdField);
        final FieldFactory fieldFactory = FieldFactory.init(assocObjectTypeBuilder, stringifiedId, stringifiedId);
        // The field kind follows the TaskInfoType: DEADLINE gives a delay integer, ROLE a nullable
        // link to a user and PRIORITY a plain integer. Any other type adds no field, so that task
        // info gets no entry in fieldByTaskInfoId.
        switch (taskInfoType) {
            case DEADLINE:
                final IntegerField delayField = fieldFactory.asDelayInteger();
                completeFieldCreation(descriptionHandler, delayField, taskInfoMo);
                break;
            case ROLE:
                final LinkField userField = fieldFactory.setNullAllowed(true).asLink(TechUserType.INSTANCE);
                completeFieldCreation(descriptionHandler, userField, taskInfoMo);
                break;
            case PRIORITY:
                final IntegerField priorityField = fieldFactory.asInteger();
                completeFieldCreation(descriptionHandler, priorityField, taskInfoMo);
                break;
            default:
        }
    }

    /**
     * Wraps the field's display, tags the field with its task info id and name, and registers it
     * in fieldByTaskInfoId; a second MO with the same id replaces the earlier map entry.
     */
    private void completeFieldCreation(MoDescriptionHandler descriptionHandler, final Field field, ManagedObject taskInfoMo) {
        final IntegerField taskInfoIdField = (IntegerField) taskInfoType.getObjectType().getIdField();
        final Integer id = taskInfoMo.get(taskInfoIdField);
        // The stringifier is taken before the replacement is registered, and the lambda below
        // delegates to this captured instance.
        final MoStringifier stringifier = descriptionHandler.getStringifier(field);
        // The field only makes sense if a PORTFOLIO was specified,
        // so we need to avoid printing anything if this is not the case.
        FieldStringifiers.registerStringifier(field, (mo, moSet) -> {
            if (mo.get(portfIdField) == null) {
                return "";
            }
            return stringifier.toString(mo, moSet);
        });
        // The task info's display name, as printed by its own type's stringifier, is stored on the
        // field for sorting and for getTaskInfoName.
        final MoStringifier taskInfoStringifier = descriptionHandler.getStringifier(taskInfoType.getObjectType());
        field.registerAdditionalData(TASK_INFO_ID, id);
        field.registerAdditionalData(TASK_INFO_NAME, taskInfoStringifier.toString(taskInfoMo, moSet));
        fieldByTaskInfoId.put(id, field);
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    LinkField getPortfIdField() {
        return portfIdField;
    }

    LinkField getGroupIdField() {
        return groupIdField;
    }

    public IntegerField getIdField() {
        return idField;
    }

    Field getFatherField() {
        return fatherField;
    }

    public StringField getNameField() {
        return nameField;
    }

    public StringField getCodeField() {
        return codeField;
    }

    public Collection<Field> getFields() {
        // Returns a fresh list sorted by the stored task info name instead of map order, so
        // callers can reorder it without touching the map.
        List<Field> fields = new ArrayList<>(fieldByTaskInfoId.values());
        fields.sort((field1, field2) ->
                StringUtils.compare(TASK_INFO_NAME.getAdditionalData(field1), TASK_INFO_NAME.getAdditionalData(field2)));
        return fields;
    }

    public MoList getMos(EntityClassification classification) {
        // Builds one row per classification MO, in the order getClassificationMos returns them.
        final MoList mos = new MoList();
        for (ManagedObject classificationMo : classification.getClassificationMos()) {
            // The classification's ENTITY_ID fills the portfolio link and its ID fills the key
            // field; PARENT_ID feeds fatherField, and the group comes from
            // classification.getGroupId for that ID.
            Integer portfId = classificationMo.get(EntityClassificationType.ENTITY_ID);
            Integer entityClassficationId = classificationMo.get(EntityClassificationType.ID);

            final ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
                    .set(portfIdField, portfId)
                    .set(idField, entityClassficationId)
                    .set(fatherField, classificationMo.get(EntityClassificationType.PARENT_ID))
                    .set(nameField, classificationMo.get(EntityClassificationType.NAME))
                    .set(codeField, classificationMo.get(EntityClassificationType.CODE))
                    .set(groupIdField, classification.getGroupId(entityClassficationId));

            // Retrieve the corresponding assocMos
            if (portfId != null) {
                // Only association MOs whose entity id equals this row's portfolio id are read.
                // Each one sets the column for its task info id to its value, so when two share a
                // task info id the later one in the list wins. Rows without a portfolio keep these
                // columns unset, and the wrapped stringifiers print nothing for them.
                final MoList assocMos = moSet.getAll(taskInfoType.getAssocObjectType(),
                        new MoFieldFilter(taskInfoType.getAssocEntityIdField(), portfId));
                for (ManagedObject assocMo : assocMos) {
                    Integer taskInfoId = assocMo.get(taskInfoType.getAssocInfoIdField());
                    builder.set(fieldByTaskInfoId.get(taskInfoId), assocMo.get(taskInfoType.getAssocValueField()));
                }
            }
            mos.add(builder.getMo());
        }
        return mos;
    }

    /**
     * Both read the data stored by completeFieldCreation, so they only give values for the dynamic
     * fields returned by getFields.
     */
    String getTaskInfoName(Field field) {
        return TASK_INFO_NAME.getAdditionalData(field);
    }

    Integer getTaskInfoId(Field field) {
        return TASK_INFO_ID.getAdditionalData(field);
    }
}
