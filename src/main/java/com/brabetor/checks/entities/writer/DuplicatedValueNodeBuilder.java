/*
 * Writes one "duplicatedValue" tag per DuplicatedValueData item, with its maturity and a status
 * string from WriterInspectionUtils.dumpStatus as attributes.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.DuplicatedValueData;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds a duplicatedValue tag
 */
public class DuplicatedValueNodeBuilder extends IteratorBasedXmlNodeBuilder {

    protected DuplicatedValueNodeBuilder(List missingFields) {
        super("duplicatedValue", missingFields);
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        DuplicatedValueData dupe = (DuplicatedValueData) this.getNextItem();
        tag.addAttribute("maturity", dupe.getMaturity());
        tag.addAttribute("status", WriterInspectionUtils.dumpStatus(dupe.getStatus()));
        // The empty array means the tag carries attributes only and has no children.
        return new XmlNodeBuilder[0];
    }
}
