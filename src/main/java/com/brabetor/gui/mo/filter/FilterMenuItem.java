/*
 * Models the filter menu as a tree of named items. Each item holds its children, an optional link
 * to its parent and, for items that carry fields, a FieldsInfo. A FieldsInfo bundles the category
 * icon, a FieldNameProvider, the included fields, two flags and an optional comparable provider.
 * MoFilterPanelBuilder creates the items, wires children to parents and attaches FieldsInfo.
 * getPath follows the parent links to build a breadcrumb label.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoComparableProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

import lombok.Getter;

/**
 * Item used to build the filter menu - contains sub categories and a menu title + fieldsInfo
 *
 */
public class FilterMenuItem {

    private final List<FilterMenuItem> children = new ArrayList<>();
    private final String name;
    /**
     * Null until setFieldsInfo is called; MoFilterPanelBuilder.retrieveAllFields treats an item
     * with null here as a grouping item and descends into its children instead.
     */
    private FieldsInfo fieldsInfo;
    /**
     * Stays null for first-level items, which makes them the root of getPath.
     */
    private FilterMenuItem father;

    @SuppressWarnings("DefaultAnnotationParam")
    public static class FieldsInfo {
        private final ImageIcon categoryIcon;
        private final FieldNameProvider fieldNameProvider;
        @Getter
        private final boolean isBenchmarkFromPtfCharac;
        @Getter
        private final boolean isRatingClass;

        @Getter
        private final List<Field> includedFields;
        @Getter
        private final MoComparableProvider comparableProvider;

        /**
         * Defaults both flags to false.
         */
        FieldsInfo(ImageIcon categoryIcon, FieldNameProvider fieldNameProvider, Field... includedFields) {
            this(categoryIcon, fieldNameProvider, false, false, includedFields);
        }


        /**
         * Keeps the benchmark flag false and passes only the rating-class flag on.
         */
        FieldsInfo(ImageIcon categoryIcon, FieldNameProvider fieldNameProvider,
                   boolean isRatingClass, Field... includedFields) {
            this(categoryIcon, fieldNameProvider, false, isRatingClass, includedFields);
        }

        FieldsInfo(ImageIcon categoryIcon, FieldNameProvider fieldNameProvider,
                   boolean isBenchmarkFromPtfCharac, boolean isRatingClass, Field... includedFields) {
            this.categoryIcon = categoryIcon;
            this.fieldNameProvider = fieldNameProvider;
            this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
            this.isRatingClass = isRatingClass;
            // Arrays.asList gives a fixed-size list backed by the varargs array; with no fields
            // given it is empty.
            this.includedFields = Arrays.asList(includedFields);
            this.comparableProvider = null;
        }

        /**
         * The only constructor that sets a comparable provider; the others leave it null, and this
         * one forces both flags to false.
         */
        FieldsInfo(ImageIcon categoryIcon, FieldNameProvider fieldNameProvider,
                   MoComparableProvider comparableProvider, Field... includedFields) {
            this.categoryIcon = categoryIcon;
            this.fieldNameProvider = fieldNameProvider;
            this.comparableProvider = comparableProvider;
            this.isBenchmarkFromPtfCharac = false;
            this.isRatingClass = false;
            this.includedFields = Arrays.asList(includedFields);
        }

        ImageIcon getCategoryIcon() {
            return categoryIcon;
        }

        public FieldNameProvider getFieldNameProvider() {
            return fieldNameProvider;
        }

        /**
         * Matches only when the field is listed and the benchmark flag equals the caller's; for
         * example, a field listed in an item built with the flag false is not found when asked
         * with true.
         */
        boolean containsField(Field field, boolean isBenchmarkFromPtfCharac) {
            return includedFields.contains(field) && this.isBenchmarkFromPtfCharac == isBenchmarkFromPtfCharac;
        }
    }

    FilterMenuItem(String name) {
        this.name = name;
    }

    void addChild(FilterMenuItem child) {
        children.add(child);
    }

    void setFieldsInfo(FieldsInfo fieldsInfo) {
        this.fieldsInfo = fieldsInfo;
    }

    public List<FilterMenuItem> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public FieldsInfo getFieldsInfo() {
        return fieldsInfo;
    }

    public void setFather(FilterMenuItem father) {
        this.father = father;
    }

    public String getPath() {
        // Recursive on the parent chain: an item "Risk" whose parent is the root "Portfolio"
        // returns "Portfolio > Risk", and a root returns just its name.
        return father == null ? name : father.getPath() + " > " + name;
    }
}
