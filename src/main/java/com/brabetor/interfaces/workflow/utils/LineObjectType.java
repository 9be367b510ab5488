/*
 * Builds a dynamic "LineType" object type for a workflow grid and keeps lookups to its fields. It
 * has fixed line fields, one status link column for each distinct task header and one for each
 * distinct phase, all taken from the header executions in the given MoSet. The constructor sorts
 * headers by task position, then createFieldsForAllHeaders creates the columns and fills the
 * header, position and phase maps. Per-column metadata is stored on each LinkField as additional
 * data, and the static getters read it back. createBucketLine adds aggregation rows to a builder
 * map that the caller owns.
 */
package com.brabetor.interfaces.workflow.utils;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.KeyPair;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class LineObjectType {

    /**
     * Keys for the metadata attached to generated columns. createFieldsForAllHeaders writes them
     * and the static getters read them. CONTAINS_FILTER is registered only when the task MO is
     * found.
     */
    private static final KeyInfo<Integer> PHASE_ID = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Integer> TASK_ID = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<String> NAME = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<LongLinkField> EXEC = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Boolean> CONTAINS_FILTER = TypeKeyInfoGenerator.createKey();

    private final ObjectType lineObjectType;
    private final IntegerField entityField;
    private final StringField nameField;
    private final StringField codeField;
    private final LinkField parentField;
    private final LinkField globalStatusField;
    private final IntegerField orderField;
    private final BooleanField aggregationField;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Several header ids can map to the same field when their headers produce the same task column
     * name, because later duplicates reuse the first field.
     */
    private final Map<Integer, LinkField> fieldsByHeaderId = new HashMap<>();
    /**
     * Keyed by the TASK_POSITION of the first header for each distinct task column. If two
     * distinct columns share a position, the later one replaces the earlier here.
     */
    private final TreeMap<Integer, LinkField> fieldsByPosition = new TreeMap<>();
    private final Map<Integer, LinkField> phaseFieldsByPhaseId = new HashMap<>();
    private final DateField productionDateKeyField;
    private final DateField lastExecutionDateField;
    private final DateField toProductionDateField;
    private final DateField fromProductionDateField;

    /**
     * Header columns are added between the fixed fields and the date key fields. lineObjectType is
     * read only after every field and key is registered. lastExecutionDateField stays null when
     * useProductiondate is false, so callers of its getter must handle null.
     */
    public LineObjectType(MoSet set, MoDescriptionHandler descriptionHandler, boolean useProductiondate) {
        moSet = set;
        this.descriptionHandler = descriptionHandler;
        ObjectTypeBuilder typeBuilder = ObjectTypeBuilder.init("LineType");
        entityField = FieldFactory.init(typeBuilder, "entityId").asInteger();
        orderField = FieldFactory.init(typeBuilder, "order").asInteger();
        nameField = FieldFactory.init(typeBuilder, "lineName").asString();
        codeField = FieldFactory.init(typeBuilder, "lineCode").asString();
        // The parent link targets the type under construction, so lines form a tree. Null marks a
        // line without a parent.
        parentField = FieldFactory.init(typeBuilder, "parentLineId").setNullAllowed(true).asLink(typeBuilder.getObjectType());
        fromProductionDateField = FieldFactory.init(typeBuilder, "fromProductionDate").asDate();
        toProductionDateField = FieldFactory.init(typeBuilder, "toProductionDate").asDate();
        globalStatusField = FieldFactory.init(typeBuilder, "statusId").asLink(TTaskExecStatusType.INSTANCE);
        aggregationField = FieldFactory.init(typeBuilder, "isAggregation").asBoolean();
        List<ManagedObject> headerMos = set.getAll(WFHeaderExecType.INSTANCE);
        // The sort decides which header comes first for a duplicated task column name, and that
        // header supplies the column's metadata and position.
        Collections.sort(headerMos, new MoFieldComparator(WFHeaderExecType.TASK_POSITION));
        createFieldsForAllHeaders(typeBuilder, headerMos);
        // Together with productionDateKey, added below, the key is the pair (entityId,
        // productionDateKey). This matches the KeyPair<Integer, Date> keys that createBucketLine
        // uses.
        typeBuilder.addKey(entityField);
        if (useProductiondate) {
            lastExecutionDateField = FieldFactory.init(typeBuilder, "lastExecutionDate").asDateTime();
        } else {
            lastExecutionDateField = null;
        }
        productionDateKeyField = FieldFactory.init(typeBuilder, "productionDateKey").asDate();
        typeBuilder.addKey(productionDateKeyField);
        lineObjectType = typeBuilder.getObjectType();
        TypeStringifiers.setNamingField(typeBuilder, nameField);
    }

    public static Integer getPhaseId(LinkField field) {
        return PHASE_ID.getAdditionalData(field);
    }

    /**
     * Absent data yields null, which Boolean.TRUE.equals treats as false.
     */
    public static boolean hasTaskFilter(LinkField field) {
        return Boolean.TRUE.equals(CONTAINS_FILTER.getAdditionalData(field));
    }

    public static String getName(LinkField field) {
        return NAME.getAdditionalData(field);
    }

    public DateField getProductionDateKeyField() {
        return productionDateKeyField;
    }

    public static LongLinkField getTaskExecField(LinkField field) {
        if (field == null) {
            return null;
        }
        return EXEC.getAdditionalData(field);
    }

    public static Integer getTaskId(LinkField field) {
        if (field == null) {
            return null;
        }
        return TASK_ID.getAdditionalData(field);
    }

    /**
     * Column names have the form "<task name> <task id>", for example "Load 12". Headers with
     * equal name and id therefore share one column. Phase names follow the same pattern.
     */
    private static String getTaskFieldName(ManagedObject headerMo) {
        return headerMo.get(WFHeaderExecType.TASK_NAME) + " " + headerMo.get(WFHeaderExecType.TASK_ID);
    }

    private static String getPhaseFieldName(ManagedObject headerMo) {
        return headerMo.get(WFHeaderExecType.PHASE_NAME) + " " + headerMo.get(WFHeaderExecType.PHASE_ID);
    }

    public ObjectType getObjectType() {
        return lineObjectType;
    }

    public IntegerField getOrderField() {
        return orderField;
    }

    public IntegerField getEntityField() {
        return entityField;
    }

    public StringField getNameField() {
        return nameField;
    }

    public StringField getCodeField() {
        return codeField;
    }

    public LinkField getParentField() {
        return parentField;
    }

    public DateField getFromProductionDateField() {
        return fromProductionDateField;
    }

    public LinkField getGlobalStatusField() {
        return globalStatusField;
    }

    public BooleanField getAggregationField() {
        return aggregationField;
    }

    public DateField getToProductionDateField() {
        return toProductionDateField;
    }

    public DateField getLastExecutionDateField() {
        return lastExecutionDateField;
    }

    public LinkField getFieldsByHeaderId(Integer headerId) {
        return fieldsByHeaderId.get(headerId);
    }

    public LinkField getPhaseFieldsByPhaseId(Integer phase) {
        return phaseFieldsByPhaseId.get(phase);
    }

    public Set<Map.Entry<Integer, LinkField>> getFieldsByHeaderIdEntrySet() {
        return fieldsByHeaderId.entrySet();
    }

    /**
     * The new id is the largest entity id in the map plus one. For keys with ids 3 and 7 the
     * bucket gets 8. On an empty map it returns null and adds nothing. The bucket is stored under
     * (id, null date) and is flagged as an aggregation. Because it joins the map, the next call
     * gets a higher id. Code and date fields are left unset.
     */
    public Integer createBucketLine(Map<KeyPair<Integer, Date>, ManagedObjectBuilder> moBuilderByEntityId, String name, Integer order, Integer parentId) {
        Optional<Integer> idMax = moBuilderByEntityId.keySet().stream().map(key -> key.getFirst()).max(Integer::compareTo);
        if (!idMax.isPresent()) {
            return null;
        }
        int currentBucketId = idMax.get() + 1;
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(getObjectType());
        builder.set(entityField, currentBucketId);
        builder.set(nameField, name);
        builder.set(parentField, parentId);
        builder.set(aggregationField, Boolean.TRUE);
        builder.set(orderField, order);
        moBuilderByEntityId.put(new KeyPair<Integer, Date>(currentBucketId, null), builder);
        return currentBucketId;
    }

    /**
     * Returns one task column per occupied position, in ascending position order. Phase columns
     * are not included.
     */
    public List<LinkField> getOrderedFields() {
        List<LinkField> result = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>(fieldsByPosition.keySet());
        Collections.sort(positions);
        for (Integer position : positions) {
            result.add(fieldsByPosition.get(position));
        }
        return result;
    }

    /**
     * phaseIds records phases that already have a column. headersName records task column names
     * already created. fieldsByHeadersName lets later headers with the same name reuse the
     * existing column.
     */
    private void createFieldsForAllHeaders(ObjectTypeBuilder typeBuilder, List<ManagedObject> headerMos) {
        Set<Integer> phaseIds = new HashSet<>();
        Set<String> headersName = new HashSet<>();
        Map<String, LinkField> fieldsByHeadersName = new HashMap<>();
        for (ManagedObject headerMo : headerMos) {
            Integer phaseId = headerMo.get(WFHeaderExecType.PHASE_ID);
            Integer position = headerMo.get(WFHeaderExecType.TASK_POSITION);
            String taskFieldName = getTaskFieldName(headerMo);
            // add returns false for a name already seen, so duplicates skip column creation.
            if (headersName.add(taskFieldName)) {
                LinkField taskField = FieldFactory.init(typeBuilder, taskFieldName, taskFieldName).asLink(TTaskExecStatusType.INSTANCE);
                // Each task column gets a companion "<name>_exec" long link to WFTaskExecType,
                // which getTaskExecField reaches through the EXEC key.
                LongLinkField taskExecField = FieldFactory.init(typeBuilder, taskFieldName + "_exec", taskFieldName + "_exec").asLongLink(WFTaskExecType.INSTANCE);
                taskField.registerAdditionalData(TASK_ID, headerMo.get(WFHeaderExecType.TASK_ID));
                taskField.registerAdditionalData(NAME, getTaskName(headerMo));
                taskField.registerAdditionalData(PHASE_ID, phaseId);
                taskField.registerAdditionalData(EXEC, taskExecField);
                Integer taskId = headerMo.get(WFHeaderExecType.TASK_ID);
                ManagedObject taskMo = moSet.findMo(KeyBuilder.createSingle(WFTaskType.INSTANCE, taskId));
                if (taskMo != null) {
                    // The filter flag reflects whether the task's TASK_CONDITION is defined
                    // according to XmlExpertFilterParser.
                    taskField.registerAdditionalData(CONTAINS_FILTER, XmlExpertFilterParser.isDefined(taskMo.get(WFTaskType.TASK_CONDITION)));
                }
                fieldsByHeaderId.put(headerMo.get(WFHeaderExecType.ID), taskField);
                fieldsByHeadersName.put(taskFieldName, taskField);
                fieldsByPosition.put(position, taskField);
                // A phase column is created only for the first header of each phase id, and that
                // header's names are used for it.
                if (!phaseIds.contains(phaseId)) {
                    LinkField phaseField = FieldFactory.init(typeBuilder, getPhaseFieldName(headerMo), getPhaseFieldName(headerMo)).asLink(TTaskExecStatusType.INSTANCE);
                    phaseField.registerAdditionalData(PHASE_ID, phaseId);
                    phaseField.registerAdditionalData(NAME, getPhaseName(headerMo));
                    phaseFieldsByPhaseId.put(phaseId, phaseField);
                    phaseIds.add(phaseId);
                }
            }
            // The first header of a column already registered itself above, so this branch acts
            // only for duplicate names. It points the extra header id at the existing field.
            if (fieldsByHeaderId.get(headerMo.get(WFHeaderExecType.ID)) == null) {
                LinkField taskFields = fieldsByHeadersName.get(taskFieldName);
                fieldsByHeaderId.put(headerMo.get(WFHeaderExecType.ID), taskFields);
            }
        }
    }

    /**
     * Uses the stringifier's text for the linked task when it is in the set. Otherwise it falls
     * back to the header's stored TASK_NAME.
     */
    private String getTaskName(ManagedObject headerMo) {
        ManagedObject taskMo = MoLinkUtils.findTargetMo(headerMo, WFHeaderExecType.TASK_ID, moSet);
        if (taskMo == null) {
            return headerMo.get(WFHeaderExecType.TASK_NAME);
        }
        MoStringifier taskStringifier = descriptionHandler.getStringifier(WFTaskType.INSTANCE);
        return taskStringifier.toString(taskMo, moSet);
    }

    /**
     * Same fallback as getTaskName, applied to the linked phase and PHASE_NAME.
     */
    private String getPhaseName(ManagedObject headerMo) {
        ManagedObject phaseMo = MoLinkUtils.findTargetMo(headerMo, WFHeaderExecType.PHASE_ID, moSet);
        if (phaseMo == null) {
            return headerMo.get(WFHeaderExecType.PHASE_NAME);
        }
        MoStringifier phaseStringifier = descriptionHandler.getStringifier(WFPhaseType.INSTANCE);
        return phaseStringifier.toString(phaseMo, moSet);
    }
}
