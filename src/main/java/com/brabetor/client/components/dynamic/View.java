/*
 * Describes what DynamicTablePanel shows for one object type: a read-only flag, a row cap,
 * sections with their ordered fields, filter fields and an integer id per section. NULL is the
 * default when no view is given: not read-only, 10000 rows, no sections, no filters and a null
 * object type.
 */
package com.brabetor.client.components.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.xml.Section;

import java.util.Collections;
import java.util.Locale;

public interface View {
    /**
     * Same value as the literal that NULL and ViewImpl return when no limit is set.
     */
    int DEFAULT_ROW_LIMIT = 10000;
    View NULL = new View() {
        public boolean isReadOnly() {
            return false;
        }

        public int getRowLimit() {
            return 10000;
        }

        public boolean hasSections() {
            return false;
        }

        public Iterable<Section> sections() {
            return Collections.emptyList();
        }

        public Iterable<Section> sortedSections(Locale locale) {
            return Collections.emptyList();
        }

        public Iterable<Field> filterFields() {
            return Collections.emptyList();
        }

        public Iterable<Field> fields(Section section) {
            return Collections.emptyList();
        }

        public int getId(Section section) {
            return 0;
        }

        public ObjectType getObjectType() {
            return null;
        }
    };

    boolean isReadOnly();

    int getRowLimit();

    boolean hasSections();

    /**
     * Unordered; the panel uses it where order does not matter, such as hiding every section.
     */
    Iterable<Section> sections();

    Iterable<Section> sortedSections(Locale locale);

    Iterable<Field> filterFields();

    Iterable<Field> fields(Section section);

    /**
     * The panel uses this id as the visibility-group key of a section's columns.
     */
    int getId(Section section);

    ObjectType getObjectType();
}
