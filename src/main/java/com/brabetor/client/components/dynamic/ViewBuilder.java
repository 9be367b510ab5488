/*
 * Collects, for one object type, the fields to show per section with a sort order plus a list of
 * filter fields, and turns them into a ViewImpl through get. Fields registered without an explicit
 * order are numbered per section starting after 1000 in registration order, and get sorts each
 * section by those numbers. Registering a field that belongs to another object type fails
 * immediately.
 */
package com.brabetor.client.components.dynamic;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.xml.Section;
import com.brabetor.core.sql.xml.SectionImpl;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ViewBuilder {
    private final ObjectType objectType;
    private final MultiValuesHashMap<Section, OrderedField> orderedFieldsBySection;
    private final List<Field> filterFields;
    /**
     * Last automatic order given out per section; explicit orders never update it.
     */
    private final Map<Section, Integer> maxOrderBysection;

    public static ViewBuilder init(ObjectType objectType) {
        return new ViewBuilder(objectType);
    }

    private ViewBuilder(ObjectType objectType) {
        this.orderedFieldsBySection = new MultiValuesHashMap<>();
        this.filterFields = new ArrayList<>();
        this.maxOrderBysection = new HashMap<>();
        this.objectType = objectType;
    }

    /**
     * Collections.sort is stable, so fields with equal order keep their registration order.
     */
    public View get() {
        MultiValuesHashMap<Section, Field> fieldsBySection = new MultiValuesHashMap<>();

        for (Map.Entry<Section, List<OrderedField>> entry : this.orderedFieldsBySection.entries()) {
            List<OrderedField> orderedFields = new ArrayList<>(entry.getValue());
            Collections.sort(orderedFields);
            List<Field> sortedFields = orderedFields.stream().map(OrderedField::getField).collect(Collectors.toList());
            fieldsBySection.addAll(entry.getKey(), sortedFields);
        }

        return new ViewImpl(this.objectType, this.filterFields, fieldsBySection);
    }

    public void addField(String code, String fr, String en, Field field, Integer order) {
        SectionImpl section = new SectionImpl(code, fr, en);
        this.register(section, field, order);
    }

    public void register(Section section, Field field) {
        this.register(section, field, null);
    }

    /**
     * Throws InvalidCodeException when the field's object type differs from the builder's; nothing
     * is recorded in that case.
     */
    public void register(Section section, Field field, Integer order) {
        if (!field.getObjectType().equals(this.objectType)) {
            throw new InvalidCodeException("You're trying to register a field of another ObjectType (expected '" + this.objectType.getName() + "' but was '" + field.getObjectType().getName() + "')");
        } else {
            int realOrder = this.getRealOrder(section, order);
            this.orderedFieldsBySection.add(section, new OrderedField(field, realOrder));
        }
    }

    /**
     * An explicit order is returned unchanged. Otherwise the first unordered field of a section
     * gets 1001 and the next 1002, so an explicit 1001 would tie with the first automatic one and
     * sort by registration order.
     */
    private int getRealOrder(Section section, Integer order) {
        if (order != null) {
            return order;
        } else {
            Integer maxOrder = this.maxOrderBysection.get(section);
            if (maxOrder == null) {
                maxOrder = 1000;
            }

            int realOrder = maxOrder + 1;
            this.maxOrderBysection.put(section, realOrder);
            return realOrder;
        }
    }

    /**
     * Filters are kept in the order added and passed to the view as they are.
     */
    void addFilter(Field field) {
        this.filterFields.add(field);
    }

    /**
     * Pairs a field with its order so that get can sort each section's list.
     */
    private static class OrderedField implements Comparable<OrderedField> {
        Field field;
        int order;

        private OrderedField(Field field, int order) {
            this.field = field;
            this.order = order;
        }

        public int compareTo(OrderedField o) {
            return IntegerUtils.compare(this.order, o.order);
        }

        public Field getField() {
            return this.field;
        }

        public int getOrder() {
            return this.order;
        }
    }
}
