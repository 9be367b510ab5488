/*
 * Writes a "missingPoint" tag per PointInspectionData item. The maturity attribute is added when
 * it is not null, followed by one field child per missing field.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.PointInspectionData;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds a missingPoint tag
 */
public class MissingPointNodeBuilder extends IteratorBasedXmlNodeBuilder {

    protected MissingPointNodeBuilder(List missingFields) {
        super("missingPoint", missingFields);
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        PointInspectionData dupe = (PointInspectionData) this.getNextItem();
        Double maturity = dupe.getMaturity();
        // A null maturity leaves out the attribute, while the field children are still written.
        if (maturity != null) {
            tag.addAttribute("maturity", maturity);
        }
        return new XmlNodeBuilder[]{new FieldTagNodeBuilder(dupe.getMissingFields())};
    }
}
