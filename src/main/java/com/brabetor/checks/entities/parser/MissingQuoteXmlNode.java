/*
 * Records a missing index quote over the snapshot's begin and end dates. The entry is added when
 * the element opens, and each field child, resolved against the index quote columns, is added to
 * it. This node reads no attributes of its own.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.QuoteInspectionData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.index.IndexQuoteType;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class MissingQuoteXmlNode extends DefaultXmlNode {

    /**
     * Field names are looked up among IndexQuoteType columns.
     */
    private static final ObjectType OBJECT_TYPE = IndexQuoteType.INSTANCE;

    private final QuoteInspectionData data;

    public MissingQuoteXmlNode(EntityInspectionDetail detail, Date beginDate, Date endDate) {

        this.data = new QuoteInspectionData(beginDate, endDate);
        detail.addInspectionData(this.data);
    }



    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("field".equals(childName)) {
            return new FieldTagXmlNode(OBJECT_TYPE, xmlAttrs, new FieldTagXmlNode.Accessor() {
                @Override
                public void addField(Field field) {
                    data.addField(field);
                }
            });
        }
        return SilentXmlNode.INSTANCE;
    }
}
