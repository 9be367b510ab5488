/*
 * Writes a "missingFields" tag for each MissingCharacData item. The tag has no attributes of its
 * own; its content is one "field" child per missing field, built with the default
 * FieldTagNodeBuilder accessor.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.MissingCharacData;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds a missingFields node.
 */
public class MissingFieldNodeBuilder extends IteratorBasedXmlNodeBuilder {

    protected MissingFieldNodeBuilder(List missingFields) {
        super("missingFields", missingFields);
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        MissingCharacData mcd = (MissingCharacData) this.getNextItem();
        return new XmlNodeBuilder[] {new FieldTagNodeBuilder(mcd.getMissingFields())};
    }
}
