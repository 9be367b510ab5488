/*
 * Writes one "missingCompo" tag per IdxwInspectionData item. The tag holds the instrument id when
 * there is one, plus a nested field tag for each missing field.
 */
package com.brabetor.checks.entities.writer;

import com.brabetor.checks.entities.data.IdxwInspectionData;

import java.io.IOException;
import java.util.List;

import org.saxstack.writer.IteratorBasedXmlNodeBuilder;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlTag;

/**
 * Builds the missingCompo tag for a missing compo instrument
 */
public class MissingCompoNodeBuilder extends IteratorBasedXmlNodeBuilder {

    protected MissingCompoNodeBuilder(List missingFields) {
        super("missingCompo", missingFields);
    }

    public XmlNodeBuilder[] processNext(XmlTag tag) throws IOException {
        IdxwInspectionData missingIdxw = (IdxwInspectionData) getNextItem();
        Integer instrumentId = missingIdxw.getInstrId();
        // A null id leaves out the instrId attribute rather than writing an empty one.
        if (instrumentId != null) {
            tag.addAttribute("instrId", instrumentId);
        }
        // The default FieldTagNodeBuilder accessor casts each element to Field, so
        // getMissingFields must hold Field objects.
        return new XmlNodeBuilder[]{new FieldTagNodeBuilder(missingIdxw.getMissingFields())};
    }
}
