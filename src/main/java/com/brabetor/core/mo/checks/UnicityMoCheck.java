/*
 * Flags managed objects of one type whose value in a unique field is shared with another object.
 * On first use it scans the MoSet and caches, per unique field name, the set of values that occur
 * exactly once; each processed object is then reported when its own value is missing from that
 * set. String fields that are not strictly unique are compared in lower case. The cache lives
 * until reset clears it.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UnicityMoCheck implements MoCheck {

    private final ObjectType objectType;

    private final MoDescriptionHandler descriptionHandler;

    private final MoFilter filter;

    /**
     * When true, the cache is built from every object of the type even if a filter is set; the
     * filter then only limits which objects get reported.
     */
    private boolean forceUnicityCheckOnAllMos;

    /**
     * Per field name, the values seen exactly once among the scanned objects; null until the first
     * process call after construction or reset.
     */
    private Map<String, Set<Object>> uniqueValuesByFieldName;

    private final List<Field> uniqueFields;

    UnicityMoCheck(ObjectType objectType, MoDescriptionHandler descriptionHandler, MoFilter filter,
            boolean forceUnicityCheckOnAllMos) {
        this.objectType = objectType;
        this.descriptionHandler = descriptionHandler;
        this.filter = filter;
        this.forceUnicityCheckOnAllMos = forceUnicityCheckOnAllMos;
        // Key fields are excluded, and the list is fixed at construction.
        this.uniqueFields = getUniqueFields();
    }

    private List<Field> getUniqueFields() {
        List<Field> output = new ArrayList<Field>();
        for (Field field : this.objectType.getFieldsWithoutKeyFields()) {
            if (FieldUtils.isUnique(field)) {
                output.add(field);
            }
        }
        return output;
    }

    @Override
    public ObjectType getTargetType() {
        return this.objectType;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[] {};
    }

    @Override
    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // Objects the filter rejects are never reported, and unless forced they are not counted in
        // the cache either.
        if (this.filter != null && !this.filter.accept(mo)) {
            return;
        }
        getOrCreateDuplicatedValuesByFieldName(moSet);
        for (Field field : this.uniqueFields) {
        	Object fieldValue = getFieldValue(field, mo, FieldUtils.isStrictUnique(field));
            // A missing value occurred two or more times. Example with a non-strict string field:
            // values "A", "a", "B" become "a", "a", "b"; "a" is removed on its second sighting, so
            // both objects holding "A" or "a" are reported and "B" is not. Two objects holding
            // null collide as well, since the sets accept null.
            if (!this.uniqueValuesByFieldName.get(field.getName()).contains(fieldValue)) {
                report.addMessage(mo.getKey(), field,
                        Message.error("msg.constraint.unique")
                                .set("TYPE", this.descriptionHandler.getName(this.objectType))
                                .set("FIELD_NAME", this.descriptionHandler.getName(field))
                                .set("VALUE_IN_DOUBLE", String.valueOf(mo.get(field))));
            }
        }
    }

    @Override
    public void reset() {
        this.uniqueValuesByFieldName = null;
    }

    @SuppressWarnings("boxing")
    private void getOrCreateDuplicatedValuesByFieldName(ReadOnlyMoSet moSet) {
        // Once built, later calls reuse the cache even if the MoSet has changed, until reset sets
        // it back to null.
        if (this.uniqueValuesByFieldName != null) {
            return;
        }
        this.uniqueValuesByFieldName = new HashMap<String, Set<Object>>();
        MoList allMos = !forceUnicityCheckOnAllMos && this.filter != null ? 
        		moSet.getAll(this.objectType, this.filter) : moSet.getAll(this.objectType);
        for (Field field : this.uniqueFields) {
            Set<Object> alreadyEncoutredValues = new HashSet<Object>();
            boolean strictUnique = FieldUtils.isStrictUnique(field) && field instanceof StringField;
            for (ManagedObject mo : allMos) {
                Set<Object> uniqueValues = this.uniqueValuesByFieldName.get(field.getName());
                if (uniqueValues == null) {
                    uniqueValues = new HashSet<Object>();
                    this.uniqueValuesByFieldName.put(field.getName(), uniqueValues);
                }
                Object value = getFieldValue(field, mo, strictUnique);
                // A value is added only on its first sighting and removed on its second;
                // alreadyEncoutredValues stops a third sighting from adding it back.
                if (!uniqueValues.contains(value) && !alreadyEncoutredValues.contains(value)) {
                    uniqueValues.add(value);
                } else {
                    uniqueValues.remove(value);
                }
                alreadyEncoutredValues.add(value);
            }
        }
    }

	private Object getFieldValue(Field field, ManagedObject mo, boolean strictUnique) {
		// Lower-casing applies only to string fields that are not strictly unique and uses the
		// default locale; a null value stays null.
		if ( (field instanceof StringField) && !strictUnique) {
			String fieldValue = mo.get((StringField) field);
			return fieldValue != null ? fieldValue.toLowerCase() : null;
		}
		else {
			return mo.get(field);
		}
	}

}
