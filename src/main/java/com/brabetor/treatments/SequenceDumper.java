/*
 * Writes a sequence's content into an XML tag the caller already opened.
 */
package com.brabetor.treatments;

import org.saxstack.writer.XmlTag;

public interface SequenceDumper {
    void dumpInExistingXML(Sequence sequence, XmlTag xmlTag) throws Exception;
}
