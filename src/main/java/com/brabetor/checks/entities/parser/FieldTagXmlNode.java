/*
 * Resolves the name attribute of a field element to a metamodel Field and hands it to the Accessor
 * supplied by the enclosing node, which decides where the field is stored. The lookup tries the
 * object type's columns first and then the generated-field container. If both fail, parsing stops
 * with an InspectionDataException that names the column and the table.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.AbstractInspectionImpl;
import com.brabetor.checks.entities.InspectionDataException;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.StringUtils;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

class FieldTagXmlNode extends DefaultXmlNode {

    public FieldTagXmlNode(ObjectType objectType, Attributes xmlAttrs, Accessor accessor) {

        String columnName =  XmlUtils.getAttrValue("name", xmlAttrs, null);

        // An empty or missing name still calls the accessor, passing null, so the parent can
        // record an entry with no resolved field.
        if (StringUtils.isEmptyString(columnName)) {
            accessor.addField(null);
            return;
        }

        Field fieldForColumn;
        try {
            fieldForColumn = objectType.getFieldForColumn(columnName);
        } catch(InvalidCodeException e) {
            try {
                // Fallback for a column the object type does not know. The result is cast to
                // Field.
                fieldForColumn = (Field) AbstractInspectionImpl.TypogenFieldContainer.getOrAddField(columnName);
            } catch(Exception ex) {
                // The cause attached is the first lookup's InvalidCodeException (e), not the
                // fallback's exception (ex).
                throw new InspectionDataException(Message.error("msg.parsing.columnError")
                        .set("COLUMN", columnName)
                        .set("TABLE", objectType.getTableName()), e);
            }
        }

        accessor.addField(fieldForColumn);
    }

    /**
     * Each parent node implements this inline. It is called at most once per field element, with
     * either the resolved field or null.
     */
    interface Accessor {
        void addField(Field field);
    }
}
