/*
 * Builds a tree of treatments that run step by step, where each step is a single treatment object
 * or a nested sequence, and a step can hold several entries that run side by side. A static init
 * call creates the builder state and returns a sequencial view. Each addition appends to one list
 * and stamps the entry with a position number. inParallel reserves one position that every entry
 * added through the parallel view reuses, until endParallel returns a new sequencial view. get
 * wraps the same list, name and parameter object in a Sequence that a runner walks position by
 * position, asking for the treatments at each one.
 */
package com.brabetor.treatments;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoXmlWriter;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.repository.SequenceTreatmentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.PropertyKey;
import org.saxstack.writer.XmlTag;

/**
 * Fluent builder for a Sequence. The sequencial and parallel views and the built sequences all
 * share this builder's treatment list and position counter, so later additions also show up in a
 * Sequence already taken from get().
 */
public class SequenceBuilder {
    private final String sequenceName;
    private final List<Treatment> treatments = new ArrayList<Treatment>();
    /**
     * Next free position, starting at 0. It goes up on each sequencial addition and each
     * inParallel call, and is never moved by parallel additions.
     */
    private int positionInSequence = 0;

    /**
     * Set by init, then replaced only through the built sequences' attachExecId and
     * removePreprocessorContext.
     */
    private ManagedObject paramMo;
    /**
     * Returned by getTaskExecId of every sequence built here; stays null when one of the first two
     * init overloads was used.
     */
    private Long taskExecId;

    /**
     * Private so instances come only from the init factories, which set paramMo and taskExecId
     * before any view is handed out.
     */
    private SequenceBuilder(String sequenceName) {
        this.sequenceName = sequenceName;
    }

    /**
     * Uses an empty SequenceTreatmentType object as the sequence parameters.
     */
    public static SequencialTreatments init(String sequenceName) {
        // taskExecId stays null on this path.
        return init(sequenceName, ManagedObjectBuilder.init(SequenceTreatmentType.INSTANCE).getMo());
    }

    public static SequencialTreatments init(String sequenceName, ManagedObject paramMo) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(sequenceName);
        sequenceBuilder.paramMo=paramMo;
        return sequenceBuilder.startSequencialTreatments();
    }

    public static SequencialTreatments init(String sequenceName, ManagedObject paramMo, Long taskExecId) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(sequenceName);
        sequenceBuilder.paramMo=paramMo;
        sequenceBuilder.taskExecId=taskExecId;
        return sequenceBuilder.startSequencialTreatments();
    }

    /**
     * The key is looked up in the attribute text bundle, and the text found becomes the sequence
     * name.
     */
    public static SequencialTreatments initWithMessageKey(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String messageKey, ManagedObject paramMo, Long taskExecId) {
        return init(ATRResource.getString(messageKey), paramMo, taskExecId);
    }

    /**
     * Every builder starts in sequencial mode; the view is an inner class, so it reads and updates
     * this builder's fields directly.
     */
    private SequencialTreatments startSequencialTreatments() {
        return new SequencialTreatmentsImpl();
    }

    /**
     * The overload is chosen by argument type: a ManagedObject becomes a plain TreatmentImpl, a
     * Sequence becomes a SubSequence wrapper.
     */
    private TreatmentImpl createTreatment(ManagedObject treatmentMo, int positionInSequence) {
        return new TreatmentImpl(positionInSequence, treatmentMo);
    }

    private Treatment createTreatment(Sequence sequence, int positionInSequence) {
        return new SubSequence(positionInSequence, sequence);
    }

    /**
     * Each instance keeps its own acceptance level, so a level set before inParallel is not
     * carried into the view that endParallel returns, which starts back at 10.
     */
    private class SequencialTreatmentsImpl implements SequencialTreatments {
        /**
         * The default 10 lies between allowsWarning (1) and allowsError (11).
         */
        private Integer acceptanceLevel = 10;

        @Override
        public SequencialTreatments allowsWarning() {
            this.acceptanceLevel = 1;
            return this;
        }

        @Override
        public SequencialTreatments allowsError() {
            this.acceptanceLevel = 11;
            return this;
        }

        @Override
        public SequencialTreatments addTreatment(ManagedObject treatmentMo) {
            // Each sequencial addition takes its own position, then moves the counter forward.
            treatments.add(createTreatment(treatmentMo, positionInSequence++));
            return this;
        }

        @Override
        public SequencialTreatments addTreatment(ManagedObject treatmentMo, Long taskExecId) {
            // Same position rule as the plain addition; the task exec id is set on the new
            // treatment before it joins the list.
            TreatmentImpl treatment = createTreatment(treatmentMo, positionInSequence++);
            treatment.taskExecId = taskExecId;
            treatments.add(treatment);
            return this;
        }

        @Override
        public SequencialTreatments addTreatment(Sequence sequence) {
            // The sequence is wrapped, not rebuilt, so treatments added later through the
            // sequence's own builder still show up inside this parent.
            treatments.add(createTreatment(sequence, positionInSequence++));
            return this;
        }

        @Override
        public ParallelTreatments inParallel() {
            // The whole parallel block takes a single position, and every treatment added inside
            // shares it.
            return new ParallelTreatmentsImpl(positionInSequence++);
        }

        /**
         * Takes the acceptance level as it is now; a later allowsWarning or allowsError does not
         * change sequences already built, though new additions do show up in them.
         */
        @Override
        public Sequence get() {
            return new SequenceImpl(null,acceptanceLevel);
        }

        @Override
        public Sequence get(Integer processExecId) {
            return new SequenceImpl(processExecId,acceptanceLevel);
        }

    }

    /**
     * The counter is never touched here, so any number of additions, including none, use only the
     * one position inParallel reserved. An empty block leaves that position with no treatments,
     * and it is then missing from getOrderedTreatmentPositions.
     */
    private class ParallelTreatmentsImpl implements ParallelTreatments {
        private final int position;

        private ParallelTreatmentsImpl(int position) {
            this.position = position;
        }

        @Override
        public ParallelTreatments addTreatment(ManagedObject treatmentMo) {
            // Reuses the block's position, which is what makes these treatments count as parallel
            // when serialized.
            treatments.add(createTreatment(treatmentMo, this.position));
            return this;
        }

        @Override
        public ParallelTreatments addTreatment(ManagedObject treatmentMo, Long taskExecId) {
            TreatmentImpl treatment = createTreatment(treatmentMo, this.position);
            treatment.taskExecId=taskExecId;
            treatments.add(treatment);
            return this;
        }

        @Override
        public ParallelTreatments addTreatment(Sequence sequence) {
            treatments.add(createTreatment(sequence, this.position));
            return this;
        }

        @Override
        public SequencialTreatments endParallel() {
            // A new view over the same builder state, so the counter goes on from after the
            // parallel block.
            return new SequencialTreatmentsImpl();
        }
    }

    /**
     * Name, treatment list, param object and task exec id are read from the builder on each call.
     * Process exec id, acceptance level, the finished flag and the entity ids belong to this
     * instance alone.
     */
    private class SequenceImpl implements Sequence {
        private final Integer processExecId;
        private final Integer acceptanceLevel;
        private boolean isFinished;
        private Integer entityId;
        private Integer entityTypeId;

        private SequenceImpl(Integer processExecId, Integer acceptanceLevel) {
            this.acceptanceLevel = acceptanceLevel;
            this.processExecId = processExecId;
        }

        @Override
        public String getName() {
            return sequenceName;
        }

        @Override
        public List<Treatment> getOrderedTreatments() {
            // Hands back the live builder list in insertion order, not a copy.
            return treatments;
        }

        @Override
        public SortedSet<Integer> getOrderedTreatmentPositions() {

            // Duplicate positions from parallel blocks collapse into one entry, in ascending
            // order.
            SortedSet<Integer> ids = new TreeSet<Integer>();

            // For a, then a parallel block holding b and c, then d, the positions are 0, 1, 1, 2
            // and the set is {0, 1, 2}.
            for (Treatment treatment : treatments) {
                ids.add(treatment.getPositionInSequence());
            }

            return ids;
        }

        @Override
        public Treatment[] getNextParallelTreatmentsToRun(int atPosition) {

            // Scans the whole list on each call and keeps insertion order. A position with no
            // treatments gives an empty array, not null. With positions 0, 1, 1, 2, asking for 1
            // returns the two treatments of the parallel block.
            List<Treatment> nextTreatments = new ArrayList<Treatment>();

            for (Treatment treatment : treatments) {

                if (treatment.getPositionInSequence() == atPosition) {
                    nextTreatments.add(treatment);
                }
            }

            return nextTreatments.toArray(new Treatment[nextTreatments.size()]);

        }

        @Override
        public ManagedObject getParamMo() {
            return paramMo;
        }

        @Override
        public void attachExecId(long execId) {

            // Swaps in a clone carrying the exec id, so the builder's paramMo changes for every
            // sequence built from it. The cast assumes the type is a TreatmentType.
            ObjectType objectType = paramMo.getObjectType();
            // If the type is not a TreatmentType, the cast throws ClassCastException and paramMo
            // is left unchanged.
            paramMo = paramMo.cloneBuilder().set(((TreatmentType)objectType).getExecIdField(),execId).getMo();

        }

        @Override
        public int getTotalSize() {
            // Counts this sequence as 1, plus each plain treatment, plus the full size of each
            // nested sequence. For a root with two treatments and a sub-sequence holding one, that
            // gives 1 + 2 + 2 = 5.
            int size = 1;
            for (Treatment treatment : treatments) {
                if (treatment.isSubSequence()) {
                    // For a SubSequence this recurses into the wrapped sequence's own
                    // getTotalSize.
                    size += treatment.asSequence().getTotalSize();
                } else {
                    size++;
                }
            }
            return size;
        }

        @Override
        public Long getTaskExecId() {
            return taskExecId;
        }

        @Override
        public Integer getAcceptanceLevel() {
            return acceptanceLevel;
        }

        @Override
        public boolean isFinished() {
            return isFinished;
        }

        @Override
        public void finished() {
            // Only ever set to true; nothing in this builder clears it.
            isFinished = true;
        }

        @Override
        public void setEntity(Integer entityId, Integer entityTypeId) {
            // Only stored for the getters; nothing else in this builder reads them.
            this.entityId = entityId;
            this.entityTypeId = entityTypeId;
        }

        @Override
        public void removePreprocessorContext() {
            // Clears the preprocessor context blob in a clone of the param object. The cast
            // assumes a TreatmentType.
            ObjectType objectType = paramMo.getObjectType();
            paramMo = paramMo.cloneBuilder().set(((TreatmentType)objectType).getPreprocessorContextBlobField(), null)
                .getMo();
        }

        @Override
        public Integer getEntityId() {
            return entityId;
        }

        @Override
        public Integer getEntityTypeId() {
            return entityTypeId;
        }

        /**
         * Null when the sequence came from get() without an argument.
         */
        public Integer getProcessExecId() {
            return processExecId;
        }
    }

    /**
     * A single treatment step. Being static, it holds no link to the builder. Its changing methods
     * replace treatmentMo with the object produced by cloneBuilder().set(...).getMo().
     */
    private static class TreatmentImpl implements Treatment {
        private final int positionInSequence;
        private ManagedObject treatmentMo;
        /**
         * Public so the builder can set it after createTreatment.
         */
        public Long taskExecId;

        private TreatmentImpl(int positionInSequence, ManagedObject treatmentMo) {
            this.positionInSequence = positionInSequence;
            this.treatmentMo = treatmentMo;
        }

        @Override
        public int getPositionInSequence() {
            return positionInSequence;
        }

        @Override
        public boolean isSubSequence() {
            return false;
        }

        @Override
        public Sequence asSequence() {
            // Callers should check isSubSequence before they call this.
            throw new Error("Treatment is not a sub-sequence");
        }

        @Override
        public ManagedObject getTreatmentMo() {
            return treatmentMo;
        }

        @Override
        public void attachExecId(long execId) {

            ObjectType objectType = treatmentMo.getObjectType();
            // The cast needs a TreatmentType, or a ClassCastException is thrown before treatmentMo
            // is replaced.
            treatmentMo = treatmentMo.cloneBuilder().set(((TreatmentType)objectType).getExecIdField(),execId).getMo();
        }

        @Override
        public Long getTaskExecId() {
            return taskExecId;
        }

        @Override
        public void attachTicket(Serializable ticket) {
            // TicketUtils decides both which field holds the ticket and how the Serializable is
            // turned into a string.
            StringField ticketField = TicketUtils.getTicketField(treatmentMo);

            // The treatment object is left as it is when its type has no ticket field.
            if (ticketField != null) {
                String encodedTicket = TicketUtils.encodeTicket(ticket);
                treatmentMo = treatmentMo.cloneBuilder().set((Field) ticketField, encodedTicket).getMo();
            }
        }

        @Override
        public void removePreprocessorContext() {
            ObjectType objectType = treatmentMo.getObjectType();
            // The blob field is set to null; as with attachExecId, the object's type has to be a
            // TreatmentType.
            treatmentMo = treatmentMo.cloneBuilder().set(((TreatmentType)objectType).getPreprocessorContextBlobField(),
                null).getMo();
        }

        @Override
        public void writeXML(XmlTag xmlTag, SequenceDumper dumper) throws Exception {
            ObjectType treatmentType = treatmentMo.getObjectType();

            // The child element is named after the treatment object's type. It then gets an
            // optional taskExecId attribute and the object's own attributes, and end closes it.
            XmlTag childTag = xmlTag.createChildTag(treatmentType.getName());

            if (taskExecId != null) {
                childTag.addAttribute("taskExecId",taskExecId);
            }

            MoXmlWriter.dumpAttributes(treatmentMo, childTag);
            childTag.end();
        }

    }

    /**
     * Wraps a built Sequence so it can sit as one treatment inside a parent, passing every
     * Sequence call on to the wrapped one.
     */
    private static class SubSequence implements Sequence, Treatment {
        /**
         * The position in the parent sequence; the wrapped sequence numbers its own treatments
         * separately.
         */
        private final int positionInSequence;
        private final Sequence sequence;

        private SubSequence(int positionInSequence, Sequence sequence) {
            this.positionInSequence = positionInSequence;
            this.sequence = sequence;
        }

        @Override
        public int getPositionInSequence() {
            return positionInSequence;
        }

        @Override
        public boolean isSubSequence() {
            return true;
        }

        @Override
        public Sequence asSequence() {
            return this;
        }

        @Override
        public void writeXML(XmlTag xmlTag, SequenceDumper dumper) throws Exception {
            // Hands the nested sequence to the dumper, unlike plain treatments, which write their
            // own tag.
            dumper.dumpInExistingXML(sequence,xmlTag);
        }

        /**
         * As a treatment, the wrapped sequence's parameter object stands in for the treatment
         * object.
         */
        @Override
        public ManagedObject getTreatmentMo() {
            return sequence.getParamMo();
        }

        @Override
        public String getName() {
            return sequence.getName();
        }

        @Override
        public List<Treatment> getOrderedTreatments() {
            return sequence.getOrderedTreatments();
        }

        @Override
        public SortedSet<Integer> getOrderedTreatmentPositions() {
            return sequence.getOrderedTreatmentPositions();
        }

        @Override
        public Treatment[] getNextParallelTreatmentsToRun(int atPosition) {
            return sequence.getNextParallelTreatmentsToRun(atPosition);
        }

        @Override
        public ManagedObject getParamMo() {
            return sequence.getParamMo();
        }

        @Override
        public void attachExecId(long execId) {
            sequence.attachExecId(execId);
        }

        /**
         * There is no id of its own here, unlike TreatmentImpl, whose id can be set for each
         * addition.
         */
        @Override
        public Long getTaskExecId() {
            return sequence.getTaskExecId();
        }

        @Override
        public void attachTicket(Serializable ticket) {
            // sub-sequences ignore tickets
        }

        @Override
        public void removePreprocessorContext() {
            sequence.removePreprocessorContext();
        }

        @Override
        public Integer getAcceptanceLevel() {
            return sequence.getAcceptanceLevel();
        }

        @Override
        public boolean isFinished() {
            return sequence.isFinished();
        }

        @Override
        public void finished() {
            sequence.finished();
        }

        @Override
        public void setEntity(Integer entityId, Integer entityTypeId) {
            sequence.setEntity(entityId,entityTypeId);
        }

        @Override
        public Integer getEntityId() {
            return sequence.getEntityId();
        }

        @Override
        public Integer getEntityTypeId() {
            return sequence.getEntityTypeId();
        }

        /**
         * Forwards without adding 1, so the parent's getTotalSize counts the nested sequence's own
         * 1 exactly once.
         */
        @Override
        public int getTotalSize() {
            return sequence.getTotalSize();
        }
    }
}
