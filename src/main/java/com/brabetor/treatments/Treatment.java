/*
 * One step of a sequence, either a treatment backed by a managed object or a nested sub-sequence.
 * It writes itself as XML and delegates nested sequences to the given SequenceDumper.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;

import java.io.Serializable;

import org.saxstack.writer.XmlTag;

/**
 * Un traitement ; le plus petit élément d'une séquence.
 */
public interface Treatment {

    int getPositionInSequence();

    boolean isSubSequence();

    Sequence asSequence();


    void writeXML(XmlTag parentXmlTag, SequenceDumper sequenceDumper) throws Exception;

    ManagedObject getTreatmentMo();

    void attachExecId(long execId);

    Long getTaskExecId();

    void attachTicket(Serializable ticket);

    void removePreprocessorContext();

}
