/*
 * Turns instrument filter choices into XML criteria and gives display labels for filter operands.
 * The panel passed to the constructor supplies the context and the three type managers, so both
 * work on the same MoSet. Each add* method writes one criteria element into the inherited
 * currentXmlFilter buffer: an opening with objectType, field, source ids and typogen attributes,
 * then the operator attribute, the inherited condition and, for some operators, checkDate and
 * ratio. Each attribute fragment starts with a quote that closes the previous value and leaves its
 * own value open for the next step to close. firstSourceId and ratio are set by callers before an
 * operation and are read by every later append.
 */
package com.brabetor.client.components.instrument.filterPanel;

import com.brabetor.client.components.instrument.InstrExternalCodesTypeManager;
import com.brabetor.client.components.instrument.InstrFreeIndicatorsTypeManager;
import com.brabetor.client.panels.filter.AbstractFilterChange;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Filtre possible avec MoFilterEditor sur ObjectType instrument
 */
public class InstrumentFilterChange extends AbstractFilterChange {

    private final MoPanelContext moPanelContext;
    private final TypogenTypeManager typogenTypeManager;
    private final InstrFreeIndicatorsTypeManager instrFreeIndicatorsTypeManager;
    private final InstrExternalCodesTypeManager instrExternalCodesTypeManager;
    /**
     * When not null, appendSpecificFields adds it after the field name of temporary types and also
     * as the sourceId attribute. When null, no source attributes are written.
     */
    private Integer firstSourceId;
    /**
     * Empty until addRatioOperation sets it, and only that method assigns it, so once set it is
     * added to every later equals, notEquals, greater, strictlyGreater, lesser and strictlyLesser
     * criterion.
     */
    private String ratio = "";

    InstrumentFilterChange(InstrumentFilterPanel instrumentFilterPanel) {
        super(instrumentFilterPanel);
        this.moPanelContext = instrumentFilterPanel.moPanelContext;
        this.typogenTypeManager = instrumentFilterPanel.typogenTypeManager;
        this.instrFreeIndicatorsTypeManager = instrumentFilterPanel.instrFreeIndicatorsTypeManager;
        this.instrExternalCodesTypeManager = instrumentFilterPanel.instrExternalCodesTypeManager;
    }

    /**
     * Accepts three forms. "typo:<x>:<sourceId>" gives the typogen name and then the provider name
     * from surroundWithParentheses. "extcode:<id>" gives the external code type name. A value with
     * no colon gives the description name of the instrument attribute. Any other prefix, or a typo
     * value with no matching field, returns null.
     */
    @Override
    protected String getCharacteristicOperand(String expectedValue) {
        if (expectedValue.contains(":")) {
            String[] fieldInfo = expectedValue.split(":");
            if ("typo".equals(fieldInfo[0])) {
                Integer sourceId = IntegerUtils.getInteger(fieldInfo[2]);
                ManagedObject sourceMo = moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, sourceId));
                Collection<Field> fields = typogenTypeManager.getFields();
                for (Field field : fields) {
                    // Fields are keyed by prefix and id without the source. For example,
                    // "typo:12:5" matches the field "typo:12" and takes its provider from data
                    // provider 5.
                    if (field.getName().equals(fieldInfo[0] + ":" + fieldInfo[1])) {
                        return TypogenTypeManager.TYPOGEN_NAME.getAdditionalData(field) + " " + StringUtils.surroundWithParentheses(sourceMo.get(TDataProviderType.EXT_NAME));
                    }
                }
            } else if ("extcode".equals(fieldInfo[0])) {
                return moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(TExternalCodeTypeType.INSTANCE, Integer.valueOf(fieldInfo[1]))).get(TExternalCodeTypeType.EXT_NAME);
            }
            return null;
        } else {
            Field field = ATTRInstrumentType.INSTANCE.getField(expectedValue);
            return moPanelContext.getMoAccess().getDescriptionHandler().getName(field);
        }
    }

    /**
     * The indicator branch needs both a colon and "indic". A value such as "indic:4:2" gives the
     * localized indicator name and then the name of provider 2. A value with a colon but without
     * "indic", such as "close:7", goes to the Quote or KeyRates branch. A value that contains
     * "indic" but does not start with it returns null.
     */
    @Override
    protected String getIndicatorOperand(String expectedValue, String tmpObjectTypeName) {
        if (expectedValue.contains(":") && expectedValue.contains("indic")) {
            String[] fieldInfo = expectedValue.split(":");
            if ("indic".equals(fieldInfo[0])) {
                Integer sourceId = IntegerUtils.getInteger(fieldInfo[2]);
                ManagedObject sourceMo = moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, sourceId));
                Collection<Field> fields = instrFreeIndicatorsTypeManager.getFields();
                for (Field field : fields) {
                    if (field.getName().equals(fieldInfo[0] + ":" + fieldInfo[1])) {
                        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
                        return instrFreeIndicatorsTypeManager.getFieldNameProvider(descriptionHandler).getLocalizedName(field, false) + " " + StringUtils.surroundWithParentheses(sourceMo.get(TDataProviderType.EXT_NAME));
                    }
                }
            }
        } else {
            if ("Quote".equals(tmpObjectTypeName)) {
                return getFieldLabel(expectedValue, QuoteType.INSTANCE);
            }
            if ("KeyRates".equals(tmpObjectTypeName)) {
                return getFieldLabel(expectedValue, KeyRatesType.INSTANCE);
            }
        }
        return null;
    }

    /**
     * Splits an optional "<field>:<sourceId>" value. For "close:7", it returns the label of field
     * "close" followed by the name of provider 7 from surroundWithParentheses. When the value has
     * no colon, or provider 7 is not in the MoSet, it returns the bare field label.
     */
    private String getFieldLabel(String expectedValue, com.brabetor.core.metamodel.ObjectType instance) {
        String fieldValue = expectedValue;
        Integer sourceId = null;
        if (expectedValue.contains(":")) {
            String[] splitValues = expectedValue.split(":");
            sourceId = IntegerUtils.getInteger(splitValues[1]);
            fieldValue = splitValues[0];
        }
        Field field = instance.getField(fieldValue);
        String fieldLabel = moPanelContext.getMoAccess().getDescriptionHandler().getName(field);
        MoSet moSet = moPanelContext.getMoSet();
        if (sourceId != null) {
            ManagedObject sourceMo = moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, sourceId));
            if (sourceMo != null) {
                String operatorSource = sourceMo.get(TDataProviderType.EXT_NAME);
                fieldLabel += " " + StringUtils.surroundWithParentheses(operatorSource);
            }
        }
        return fieldLabel;
    }

    /**
     * Supplies the dynamic fields of the three managed types from their managers. Any other object
     * type gets an empty list.
     */
    @Override
    protected Collection<Field> getFields(com.brabetor.core.metamodel.ObjectType objectType) {
        if (ATTRInstrumentType.INSTANCE.equals(objectType)) {
            return typogenTypeManager.getFields();
        } else if (InstrFreeIndicatorsType.INSTANCE.equals(objectType)) {
            return instrFreeIndicatorsTypeManager.getFields();
        } else if (InstrExternalCodeType.INSTANCE.equals(objectType)) {
            return instrExternalCodesTypeManager.getFields();
        }
        return Collections.emptyList();
    }

    /**
     * operands[0] must be a list of sources and operands[1] a String change. Null sources are
     * dropped and the rest are joined with commas. Both an empty change and a null change end up
     * as the text null. For example, sources [3, null, 8] on an indicatorTmpType field with change
     * "" give field='<name>:3,8' sourceId='3,8' change='null' followed by the condition.
     */
    public void addMultiSourcesOperation(Field field, Object[] operands) {
        List<Object> sources = (List<Object>) operands[0];
        List<String> collect = sources.stream().filter(Objects::nonNull).map(Object::toString).collect(Collectors.toList());
        StringBuilder stringBuilder = appendFieldAttribute(field, collect).append("' change='");
        String change = (String) operands[1];
        if (change != null && change.isEmpty()) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(change);
        }
        stringBuilder.append("'").append(condition).append("/>");
    }

    /**
     * Stores a complete attribute fragment with its surrounding spaces, so later operations can
     * append it without changing it.
     */
    public void addRatioOperation(String ratioText) {
        ratio = " ratio='" + ratioText + "' ";
    }

    /**
     * The ":" suffix is added before the field value is closed, so it becomes part of the field
     * name, as in field='indicX:5'. Only the two temporary types get this suffix. Any field gets
     * the sourceId attribute when a first source is set.
     */
    @Override
    protected void appendSpecificFields(StringBuilder currentXmlFilter, Field field) {
        if ("typogenTmpType".equals(field.getObjectType().getName()) || "indicatorTmpType".equals(field.getObjectType().getName())) {
            if (firstSourceId != null) {
                currentXmlFilter.append(":").append(firstSourceId);
            }
        }
        if (firstSourceId != null) {
            currentXmlFilter.append("' sourceId='").append(firstSourceId);
        }
        addTypogenCharacs(field);
    }

    /**
     * Adds the typogen attributes only for fields that carry a typogen MO whose entity type id is
     * 3, which is the same value the panel passes to TypogenTypeManager. The closing quote of
     * typogenCharacId is left for the caller.
     */
    private void addTypogenCharacs(Field field) {
        ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
        if (typogenMo != null) {
            Integer entityTypeId = typogenMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
            if (entityTypeId.equals(3)) {
                Integer typogenTypeId = typogenMo.get(TTypogenTypeType.ID);
                Integer typogenCharacId = typogenMo.get(TTypogenTypeType.CHARAC_TYPE_ID);
                currentXmlFilter.append("' entityType='").append(ATTRInstrumentType.INSTANCE.getName()).append("' typogenTypeId='").append(typogenTypeId).append("' typogenCharacId='").append(typogenCharacId);
            }
        }
    }

    /**
     * Works like appendSpecificFields, but with a list of sources. An empty list adds neither the
     * name suffix nor the sourceId attribute. The returned buffer still has its last attribute
     * value open.
     */
    private StringBuilder appendFieldAttribute(Field field, List<String> sourceIds) {
        String sources = sourceIds.stream().collect(Collectors.joining(","));
        currentXmlFilter.append("<criteria objectType='")//
                .append(field.getObjectType().getName())//
                .append("' field='")//
                .append(field.getName());

        if ("typogenTmpType".equals(field.getObjectType().getName()) || "indicatorTmpType".equals(field.getObjectType().getName())) {
            if (!sources.isEmpty()) {
                currentXmlFilter.append(":").append(sources);
            }
        }

        if (!sources.isEmpty()) {
            currentXmlFilter.append("' sourceId='").append(sources);
        }
        addTypogenCharacs(field);
        return currentXmlFilter;

    }

    /**
     * Takes effect only for operations added after this call, and stays in effect until it is set
     * again.
     */
    public void setFirstSourceId(Integer firstSourceId) {
        this.firstSourceId = firstSourceId;
    }

    /**
     * Equals, notEquals, greater and lesser follow the same pattern. The operand type and the
     * stringified value come after the field attributes, then the condition, checkDate and ratio,
     * and the element ends with "/>".
     */
    @Override
    public void addEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' equals='").append(stringify(operand, field)).append("'").append(condition)
                .append(checkDate).append(ratio).append("/>");
    }

    @Override
    public void addNotEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' notEquals='").append(stringify(operand, field)).append("'").append(condition)
                .append(checkDate).append(ratio).append("/>");
    }

    /**
     * Like and notLike carry only the condition, without checkDate or ratio.
     */
    @Override
    public void addLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' like='").append(stringify(operand, field)).append("'").append(condition)
                .append("/>");
    }

    @Override
    public void addNotLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' notLike='").append(stringify(operand, field)).append("'").append(condition)
                .append("/>");
    }

    @Override
    public void addGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' greater='").append(stringify(operand, field)).append("'").append(condition)
                .append(checkDate).append(ratio).append("/>");
    }

    @Override
    public void addStrictlyGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        // Here ratio comes before checkDate, which only changes the order of the attributes.
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' strictlyGreater='").append(stringify(operand, field)).append("'").append(condition)
                .append(ratio).append(checkDate).append("/>");
    }

    @Override
    public void addLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' lesser='").append(stringify(operand, field)).append("'").append(condition)
                .append(checkDate).append(ratio).append("/>");
    }

    @Override
    public void addStrictlyLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        appendFieldAttribute(field).append(addDynamicObjectType(operand))
                .append("' strictlyLesser='").append(stringify(operand, field)).append("'").append(condition)
                .append(ratio).append(checkDate).append("/>");
    }

    /**
     * Only a KeyPair operand whose first element is a Field of type indicatorTmpType, Quote or
     * KeyRates adds an operandObjectType attribute. Plain values, and pairs of other types, add
     * nothing.
     */
    private String addDynamicObjectType(Object field) {
        if (field instanceof KeyPair keyValue) {
            ObjectType tmpObjectype = ((Field) keyValue.getFirst()).getObjectType();
            if ("indicatorTmpType".equals(tmpObjectype.getName()) || "Quote".equals(tmpObjectype.getName()) || "KeyRates".equals(tmpObjectype.getName())) {
                return "' operandObjectType='" + tmpObjectype.getName();
            }
        }
        return "";
    }
}
