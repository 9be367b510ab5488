/*
 * Writes one tooFewInstr element per TooFewInstrumentsData in the given list, with index, segment,
 * expected, count and status attributes and no child elements.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.TooFewInstrumentsData;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

public class TooFewInstrumentsNodeBuilder extends IteratorBasedXmlNodeBuilder {
    protected TooFewInstrumentsNodeBuilder(List missingFields) {
        super("tooFewInstr", missingFields);
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        TooFewInstrumentsData data = (TooFewInstrumentsData) getNextItem();
        tag.addAttribute("indexId", data.getIndexId());
        tag.addAttribute("segmentId", data.getClassifId());
        tag.addAttribute("expected", data.getExpected());
        tag.addAttribute("count", data.getCount());
        // dumpStatus maps status 3 to Error and any other value to Warning; segmentId above is
        // filled from getClassifId.
        tag.addAttribute("status", WriterInspectionUtils.dumpStatus(data.getStatus()));
        return new XmlNodeBuilder[]{
        };
    }
}
