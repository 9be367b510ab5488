/*
 * Writes one missingQuote element per QuoteInspectionData in the given list, adding no attributes
 * and building the element's content with a FieldTagNodeBuilder over that item's missing fields.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.QuoteInspectionData;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

public class MissingQuoteNodeBuilder extends IteratorBasedXmlNodeBuilder {
    protected MissingQuoteNodeBuilder(List missingFields) {
        super("missingQuote", missingFields);
    }

    @Override
    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        QuoteInspectionData data = (QuoteInspectionData) getNextItem();
        return new XmlNodeBuilder[]{new FieldTagNodeBuilder(data.getMissingFields())};
    }
}
