/*
 * Renders the pending changes of an MoSet as an HTML fragment appended to the caller's
 * StringBuilder. An anonymous ChangeSetVisitor writes one div per create, update or delete. Each
 * div opens with a verb and the object type's display name from the MoDescriptionHandler, then a
 * bordered table of the key fields and, for creates and updates only, a second table of the
 * changed field values. Both tables pass every value through getValue, so dates and the "xml"
 * field are rendered the same way in either table.
 */
package com.brabetor.client.settings;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

final class MoSetChangesStringifier {
    static void printChanges(MoSet moSet, final StringBuilder builder, final MoDescriptionHandler descriptionHandler) {
        moSet.safeVisitChanges(new ChangeSetVisitor() {
            // Creates and updates share the same layout and differ only in the verb; changeCount
            // is not written.
            public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                builder.append("<div>").append("Create ").append(descriptionHandler.getName(moKey.getObjectType()));
                dumpKeyFields(moKey);
                dumpValueFields(fieldValues);
                builder.append("</div>");
            }

            public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                builder.append("<div>").append("Update ").append(descriptionHandler.getName(moKey.getObjectType()));
                dumpKeyFields(moKey);
                dumpValueFields(fieldValues);
                builder.append("</div>");
            }

            // A delete carries no field values, so only the key table follows the heading.
            public void visitDelete(Key moKey) throws Exception {
                builder.append("<div>").append("Delete ").append(descriptionHandler.getName(moKey.getObjectType()));
                dumpKeyFields(moKey);
                builder.append("</div>");
            }

            private void dumpKeyFields(Key moKey) {
                builder.append("<table style='border: 1px solid black;'>");
                // Writes one row per key field, in the order returned by getKeyFields, pairing the
                // field's display name with the value read from the key itself.
                for (Field keyField : moKey.getObjectType().getKeyFields()) {
                    builder.append("<tr>")
                            .append("<td>")
                            .append(descriptionHandler.getName(keyField))
                            .append("</td>")
                            .append("<td>")
                            .append(getValue(keyField, moKey.getValue(keyField)))
                            .append("</td>")
                            .append("</tr>");
                }
                builder.append("</table>");
            }

            private void dumpValueFields(FieldValueSet fieldValues) throws Exception {
                builder.append("<table style='border: 1px solid black;'>");
                // The functor writes one row for each field that applyOnFields hands it, so the
                // table stays empty when no field is visited.
                fieldValues.applyOnFields(new MyFieldValueFunctor(builder, descriptionHandler));
                builder.append("</table>");

            }
        });
    }

    private static class MyFieldValueFunctor implements FieldValueFunctor {
        private final StringBuilder builder;

        private final MoDescriptionHandler descriptionHandler;

        private MyFieldValueFunctor(StringBuilder builder, MoDescriptionHandler descriptionHandler) {
            this.builder = builder;
            this.descriptionHandler = descriptionHandler;
        }

        /**
         * Only the new value is rendered; oldValue is ignored.
         */
        public void processField(Field field, Object value, Object oldValue) throws Exception {
            builder.append("<tr>")
                    .append("<td>")
                    .append(descriptionHandler.getName(field))
                    .append("</td>")
                    .append("<td>")
                    .append(getValue(field, value))
                    .append("</td>")
                    .append("</tr>");
        }
    }

    /**
     * A field named exactly "xml" with a non-null value has its String XML-escaped so that its
     * markup shows as text in the HTML, e.g. "<a/>" becomes "&lt;a/&gt;". A Date is formatted with
     * DateUtils.format. Any other value, including null, is returned unchanged, and
     * StringBuilder.append writes null as "null".
     */
    private static Object getValue(Field field, Object value) {
        String name = field.getName();
        if ("xml".equals(name) && value != null) {
            value = StringEscapeUtils.escapeXml((String) value);
        } else if (value instanceof Date) {
            value = DateUtils.format((Date) value);
        }
        return value;
    }
}
