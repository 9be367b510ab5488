/*
 * Filters managed objects by a case-insensitive substring search over strings derived from each
 * object. It works both as a Swing RowFilter and as a MoFilter. The static factories choose how
 * the strings are derived: one string field, several fields via toString, a MoStringifier, or the
 * name of the object a link field points to. updateContainsFilter sets the search text; include
 * takes the object from column 0 of the table model and passes it to accept. Until a non-empty
 * search text is set, every object is accepted.
 */
package com.brabetor.gui.mo.table.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;

/**
 * RowFilter for a {@link javax.swing.JTable} based on MOs.
 */
public class MoTableNameRowFilter extends RowFilter<AbstractTableModel, Integer> implements MoFilter {

    /**
     * Produces the candidate strings for one object; accept succeeds if any of them contains the
     * pattern.
     */
    private final Function<ManagedObject, List<String>> nameProvider;

    /**
     * Search text, trimmed and lowercased; null means no filtering.
     */
    private String pattern;

    public static MoTableNameRowFilter initSimpleNameFilter(StringField targetNameField) {
        return new MoTableNameRowFilter(object -> Arrays.asList(object.get(targetNameField)));
    }

    /**
     * Null field values are skipped, so an object with all such fields null yields an empty list,
     * which accept lets through.
     */
    public static MoTableNameRowFilter initNameFilter(Field... targetNameFields) {
        return new MoTableNameRowFilter(new Function<ManagedObject, List<String>>() {
            @Override
            public List<String> apply(ManagedObject managedObject) {
                final List<String> names = new ArrayList<>();
                for (Field targetNameField : targetNameFields) {
                    Object value = managedObject.get(targetNameField);
                    if (value != null) {
                        names.add(value.toString());
                    }
                }
                return names;
            }
        });
    }

    public static MoTableNameRowFilter initWithStringifier(MoSet moSet, MoStringifier stringifier) {
        return new MoTableNameRowFilter(object -> Arrays.asList(stringifier.toString(object, moSet)));
    }

    public static MoTableNameRowFilter initWithLinkField(MoSet moSet, LinkField field) {
        ObjectType targetType = field.getTargetType();
        return initWithLinkField(moSet, field, (IntegerField) targetType.getIdField(), targetType.getNamingField());
    }

    /**
     * Finds objects of the target type whose targetIdField equals this object's field value and
     * shows the first match's name. With no match the name is the empty string; accept skips it,
     * so such a row is hidden whenever a pattern is set.
     */
    public static MoTableNameRowFilter initWithLinkField(MoSet moSet, Field<Integer> field, IntegerField targetIdField, StringField targetNameField) {
        return new MoTableNameRowFilter(object -> {
            String display = "";
            MoList managedObjects = moSet.find(targetIdField.getObjectType(), targetIdField, object.get(field));
            if (!managedObjects.isEmpty()) {
                display = managedObjects.get(0).get(targetNameField);
            }

            return Arrays.asList(display);
        });
    }

    private MoTableNameRowFilter(Function<ManagedObject, List<String>> nameProvider) {
        super();
        this.nameProvider = nameProvider;
    }

    /**
     * Only one <code>containsFilter</code> can be set at a time.
     */
    public void updateContainsFilter(final String value) {
        // Reset first so that a null or empty value clears the filter rather than keeping the old
        // pattern.
        this.pattern = null;

        // Treat empty string as null.
        if (StringUtils.isNotEmpty(value)) {
            // For example, "  Foo " is stored as "foo".
            this.pattern = value.trim().toLowerCase();
        }
    }

    @Override
    public boolean include(Entry<? extends AbstractTableModel, ? extends Integer> value) {
        AbstractTableModel model = value.getModel();
        // Relies on column 0 of the model holding the ManagedObject for the row index given as the
        // identifier.
        return accept((ManagedObject) model.getValueAt(value.getIdentifier(), 0));
    }

    @Override
    public boolean accept(ManagedObject mo) {
        if (pattern != null) {
            List<String> names = nameProvider.apply(mo);
            // With nothing to compare, the object stays visible rather than being filtered out.
            if (names == null || names.isEmpty()) {
                // we don't have any values to filter by
                return true;
            } else {
                for (String name : names) {
                    if (StringUtils.isNotEmpty(name)) {
                        // Names are normalized like the pattern, so "foo" matches " MyFoo ".
                        String displayedValue = name.trim();
                        displayedValue = displayedValue.toLowerCase();
                        if (displayedValue.contains(this.pattern)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }

}
