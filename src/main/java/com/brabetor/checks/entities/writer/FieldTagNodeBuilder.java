/*
 * Writes one "field" tag per list item, named by the column name of the item's Field. An Accessor
 * decides how an item yields its Field and which extra attributes it adds. The single-argument
 * constructor assumes the items are Field objects and adds nothing more.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.core.metamodel.Field;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds a field tag based on their column name.
 */
public class FieldTagNodeBuilder extends IteratorBasedXmlNodeBuilder {
    /**
     * Strategy that lets lists of any element type reuse this builder by turning each item into a
     * Field plus optional extra attributes.
     */
    interface Accessor {
        Field getField(Object item);
        void addAttributes(XmlTag tag, Object item) throws IOException;
    }

    private Accessor accessor;

    public FieldTagNodeBuilder(List missingFields, Accessor accessor) {
        super("field", missingFields);
        this.accessor = accessor;
    }

    public FieldTagNodeBuilder(List missingFields) {
        this(missingFields, new Accessor() {
            public Field getField(Object item) {
                return (Field) item;
            }
            public void addAttributes(XmlTag tag, Object item) {
                //nothing to do.
            }
        });
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        Object item = getNextItem();
        Field f = this.accessor.getField(item);
        // A null Field skips both the name and the accessor's extras, leaving a bare field tag for
        // that item.
        if (f != null) {
            tag.addAttribute("name", f.getColumnName());
            accessor.addAttributes(tag, item);
        }

        return new XmlNodeBuilder[0];
    }
}
