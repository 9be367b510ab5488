/*
 * Records a missing index component for one instrument over the snapshot period. The constructor
 * adds an IdxwInspectionData holding the begin and end dates and the instrId attribute. Each field
 * child is then resolved against the index weightings columns and appended to that same entry.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.IdxwInspectionData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.index.IndexWeightingsType;

import java.util.Date;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class MissingCompoXmlNode extends DefaultXmlNode {


    /**
     * Field names are looked up among IndexWeightingsType columns, whatever the entity type of the
     * detail.
     */
    private static final ObjectType OBJECT_TYPE = IndexWeightingsType.INSTANCE;
    /**
     * Kept as a field so that field children, parsed after construction, fill the entry already
     * added to the detail.
     */
    private final IdxwInspectionData data;

    public MissingCompoXmlNode(EntityInspectionDetail detail, Date beginDate, Date endDate, Attributes xmlAttrs) {

        Integer instrId = XmlInspectionUtils.getIntValue("instrId", xmlAttrs);

        this.data = new IdxwInspectionData(beginDate, endDate, instrId);
        detail.addInspectionData(this.data);
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("field".equals(childName)) {
            return new FieldTagXmlNode(OBJECT_TYPE, xmlAttrs, new FieldTagXmlNode.Accessor() {
                @Override
                public void addField(Field field) {
                    // A null field, from an empty name attribute, is passed through unchanged.
                    data.addField(field);
                }
            });
        }
        return SilentXmlNode.INSTANCE;
    }
}
