/*
 * Writes a Sequence as XML in the format SequenceXmlParser reads: a `sequence` tag carrying the
 * name, level, parent object type and attributes, task exec id, finished flag and entity ids,
 * followed by its steps. writeXML returns a standalone document as a string, while
 * dumpInExistingXML writes a child tag under an existing tag. Nested sub-sequences come back into
 * dumpInExistingXML through the SequenceDumper each treatment receives. Steps are read position by
 * position until a position returns no treatments.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoXmlWriter;

import java.io.IOException;
import java.io.StringWriter;

import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class SequenceXmlWriter {
    /**
     * Set only by the standalone constructor; it stays null for the nested variant, which writes
     * into the caller's tag instead.
     */
    private StringWriter stringWriter;
    private final XmlTag xmlTag;
    private final Sequence sequence;

    public static String writeXML(final Sequence sequence) throws Exception {
        SequenceXmlWriter sequenceXmlWriter = new SequenceXmlWriter(sequence);
        sequenceXmlWriter.writeXML();
        return sequenceXmlWriter.getXML();
    }

    public static void dumpInExistingXML(final Sequence sequence, final XmlTag inTag) throws Exception {
        SequenceXmlWriter sequenceXmlWriter = new SequenceXmlWriter(sequence, inTag);
        sequenceXmlWriter.writeXML();
    }

    /**
     * All attributes are added here, before writeXML creates any child tag, so that they belong to
     * the start tag.
     */
    private SequenceXmlWriter(final Sequence sequence) throws Exception {
        this.sequence = sequence;
        stringWriter = new StringWriter();
        xmlTag = XmlWriter.startTag(stringWriter, SequenceXmlParser.SEQUENCE);
        xmlTag.addAttribute("name", sequence.getName());
        xmlTag.addAttribute("level", sequence.getAcceptanceLevel());

        writeParentMo(sequence.getParamMo());

        // on met le taskExecId s'il est renseigné
        writeTaskExecId(sequence.getTaskExecId());
        addOptionalAttributes(sequence);
    }

    private void writeTaskExecId(final Long taskExecId) throws IOException {
        if (taskExecId == null) {
            return;
        }
        xmlTag.addAttribute("taskExecId", taskExecId);
    }

    private SequenceXmlWriter(final Sequence sequence, final XmlTag inTag) throws Exception {
        this.sequence = sequence;
        xmlTag = inTag.createChildTag(SequenceXmlParser.SEQUENCE);
        xmlTag.addAttribute("name", sequence.getName());
        xmlTag.addAttribute("level", sequence.getAcceptanceLevel());
        writeParentMo(sequence.getParamMo());

        // on met le taskExecId s'il est renseigné
        writeTaskExecId(sequence.getTaskExecId());
        addOptionalAttributes(sequence);
    }

    /**
     * A null parent writes neither `type` nor the object's attributes, which the parser then reads
     * as the exec-id-only default parent.
     */
    private void writeParentMo(final ManagedObject parentMo) throws Exception {
        if (parentMo == null) {
            return;
        }
        xmlTag.addAttribute(SequenceXmlParser.TYPE, parentMo.getObjectType().getName());
        MoXmlWriter.dumpAttributes(parentMo, xmlTag);

    }

    private void addOptionalAttributes(final Sequence sequence) throws IOException {
        // Writes the attribute only when the sequence is finished, since a missing attribute
        // already parses as unfinished.
        if (sequence.isFinished()) {
            xmlTag.addAttribute("isFinished", Boolean.valueOf(true));
        }
        Integer entityId = sequence.getEntityId();
        if (entityId != null) {
            xmlTag.addAttribute("entityId", entityId);
        }
        // on n'exporte le type de l'entité que s'il est renseigné
        Integer entityTypeId = sequence.getEntityTypeId();
        if (entityTypeId != null) {
            xmlTag.addAttribute("entityTypeId", entityTypeId);
        }
    }

    private String getXML() throws Exception {

        return stringWriter.toString();
    }

    /**
     * Example: if positions 0, 1 and 2 return [a], [b, c] and [], then a is written directly, b
     * and c go inside one `parallel` tag, and the loop stops at position 2.
     */
    private void writeXML() throws Exception {
        int position = 0;

        Treatment[] treatments;
        do {
            treatments = sequence.getNextParallelTreatmentsToRun(position);
            // A single treatment at a position is written without a `parallel` wrapper, so the
            // parser adds it straight to the sequence.
            if (treatments.length == 1) {
                for (Treatment treatment : treatments) {
                    treatment.writeXML(xmlTag, new SequenceDumper() {
                        public void dumpInExistingXML(final Sequence sequence, final XmlTag xmlTag) throws Exception {
                            SequenceXmlWriter.dumpInExistingXML(sequence, xmlTag);
                        }
                    });
                }
            } else if (treatments.length > 1) {
                XmlTag parallelTag = xmlTag.createChildTag(SequenceXmlParser.PARALLEL);
                for (Treatment treatment : treatments) {
                    treatment.writeXML(parallelTag, new SequenceDumper() {
                        public void dumpInExistingXML(final Sequence sequence, final XmlTag xmlTag) throws Exception {
                            SequenceXmlWriter.dumpInExistingXML(sequence, xmlTag);
                        }
                    });
                }
                parallelTag.end();
            }
            position++;
        } while (treatments.length != 0);
        // Closes the sequence tag after the final, empty position.
        xmlTag.end();
    }
}
