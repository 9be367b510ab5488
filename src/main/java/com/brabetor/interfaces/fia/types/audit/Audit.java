/*
 * Holds the audit trail of a computation. For each period, and for one global entry stored under a
 * null key, it keeps a list of managed objects and a list of messages. It also keeps recorded
 * exceptions and an optional free-text stream. Each output goes through visit, which hands an
 * AuditVisitor the global entry first, then the periods in descending order, then the exceptions
 * in insertion order, then the stream. serialize feeds that walk to a private visitor that writes
 * tagged records behind a leading count, then Base64-encodes them, and deserialize reads the same
 * layout back. toString and toStringFlat render the same walk as tagged text or as plain lines.
 */
package com.brabetor.interfaces.fia.types.audit;

import com.brabetor.core.exception.ExceptionUtils;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoXmlWriter;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.base64.Base64;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Audit {
    /**
     * Pairs the stack and content text of one throwable. Both are passed to enterThrowables and
     * serialized, but toString and toStringFlat print only the stack.
     */
    private static class ExceptionNode {
        private final String stack;
        private final String content;

        private ExceptionNode(String stack, String content) {
            this.content = content;
            this.stack = stack;
        }
    }

    /**
     * Period-keyed audit data, where the null key holds the global entry. The map is public and
     * mutable, so callers fill it directly, and its size feeds the record count that serialize
     * writes.
     */
    public final Map<Period, PeriodAudit> auditMos = new HashMap<Period, PeriodAudit>();
    /**
     * Exceptions in the order they were added; visit replays them in that order after all periods.
     */
    private final List<ExceptionNode> exceptions = new ArrayList<ExceptionNode>();
    /**
     * When StringUtils.isEmptyString reports this empty, serialize neither counts nor writes it
     * and visit skips it, so the count and the records stay in step.
     */
    public String stream;

    public void visit(final AuditVisitor auditVisitor) throws Exception {
        // Copies the keys so that removing null and sorting leave the map untouched. The null
        // global key is taken out because it is visited separately, and sorting a list that holds
        // null by natural order would throw a NullPointerException.
        final ArrayList<Period> list = new ArrayList<Period>(auditMos.keySet());
        list.remove(null);
        // Sorts by Period's natural order and then reverses, so periods are visited from greatest
        // to least. With three periods the visitor sees the third, the second, then the first, and
        // each enterPeriod call receives 3 as numberOfPeriods.
        Collections.sort(list);
        Collections.reverse(list);
        if (auditMos.containsKey(null)) {
            final PeriodAudit auditPeriod = this.auditMos.get(null);
            auditVisitor.enterGlobals(auditPeriod.attachedMos, auditPeriod.messages);
        }
        for (final Period period : list) {
            final Audit.PeriodAudit audit = auditMos.get(period);
            if (period == null) {
                auditVisitor.enterGlobals(audit.attachedMos, audit.messages);
            } else {
                auditVisitor.enterPeriod(period, audit.attachedMos, audit.messages, list.size());
            }
        }
        // Exceptions follow all periods, and the stream always comes last.
        for (final ExceptionNode node : exceptions) {
            auditVisitor.enterThrowables(node.stack, node.content);
        }
        if (!StringUtils.isEmptyString(stream)) {
            auditVisitor.enterStream(stream);
        }
    }

    /**
     * Returns a Base64 string that deserialize can rebuild. The visitor's constructor writes the
     * record count first, so the count is computed from the same sources visit walks: one per map
     * entry including the global one, one per exception, and one for a non-empty stream. With a
     * global entry, two periods, one exception and a stream, that is 3 + 1 + 1 = 5. Any failure is
     * rethrown as InvalidCodeException.
     */
    public String serialize() {
        try {
            int numberOfObjects = auditMos.size() + exceptions.size();
            if (!StringUtils.isEmptyString(stream)) {
                numberOfObjects++;
            }
            final SerializerAuditVisitor auditVisitor = new SerializerAuditVisitor(numberOfObjects);
            this.visit(auditVisitor);
            // getBytes closes the object stream, which flushes its buffered data; reading the
            // bytes before that could lose the tail of the last record.
            final byte[] bytes = auditVisitor.getBytes();
            return Base64.encodeBytes(bytes);
        } catch (Exception e) {
            throw new InvalidCodeException(e);
        }
    }

    /**
     * Rebuilds an Audit from serialize's output, passing the repository on to
     * MoSerializer.deserialize. An empty input yields an empty audit rather than an error. After
     * the leading count, each record starts with an int tag that selects a reader. Each reader
     * must consume exactly the fields the matching enter method wrote, in the same order, or every
     * later record is misread.
     */
    public static Audit deserialize(final String stream,
                                    final ObjectTypesRepository repository) throws Exception {
        final Audit audit = new Audit();
        if (StringUtils.isEmptyString(stream)) {
            return audit;
        }
        final byte[] bytes = Base64.decode(stream);
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        final ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // The count written by SerializerAuditVisitor's constructor gives how many tagged records
        // follow.
        int numberOfObjects = objectInputStream.readInt();
        for (int i = 0; i < numberOfObjects; i++) {
            final int type = objectInputStream.readInt();
            if (type == SerializerAuditVisitor.GLOBAL) {
                readGlobal(objectInputStream, audit, repository);
            } else if (type == SerializerAuditVisitor.PERIOD) {
                readPeriod(objectInputStream, audit, repository);
            } else if (type == SerializerAuditVisitor.EXCEPTION) {
                readExceptions(objectInputStream, audit);
            } else if (type == SerializerAuditVisitor.STREAM) {
                readStream(objectInputStream, audit);
            }
        }
        return audit;
    }

    /**
     * Mirrors enterStream: one String object.
     */
    private static void readStream(ObjectInputStream objectInputStream,
                                   Audit audit) throws Exception {
        audit.stream = (String) objectInputStream.readObject();
    }

    /**
     * Mirrors enterThrowables by reading the stack string, then the content string. Appending them
     * keeps the exception order across the round trip.
     */
    private static void readExceptions(final ObjectInputStream objectInputStream,
                                       final Audit audit) throws Exception {
        final String stack = (String) objectInputStream.readObject();
        final String content = (String) objectInputStream.readObject();
        audit.exceptions.add(new ExceptionNode(stack, content));
    }

    /**
     * Mirrors enterPeriod: begin date, end date, an int count, that many managed objects, then the
     * message list. The map key is rebuilt as a new PeriodImpl from the two dates.
     */
    private static void readPeriod(final ObjectInputStream objectInputStream,
                                   final Audit audit,
                                   final ObjectTypesRepository repository) throws Exception {
        final MoList moValues = new MoList();
        final Date beginDate = (Date) objectInputStream.readObject();
        final Date endDate = (Date) objectInputStream.readObject();
        int size = objectInputStream.readInt();
        for (int i = 0; i < size; i++) {
            MoSerializer.deserialize(objectInputStream, repository, moValues);
        }
        final List<Message> messages = (List<Message>) objectInputStream.readObject();
        audit.auditMos.put(new PeriodImpl(beginDate, endDate), new Audit.PeriodAudit(messages, moValues));
    }

    /**
     * Mirrors enterGlobals, which uses the period layout without the dates. The entry is stored
     * under the null key that visit treats as global.
     */
    private static void readGlobal(final ObjectInputStream objectInputStream,
                                   final Audit audit,
                                   final ObjectTypesRepository repository) throws Exception {
        final MoList moValues = new MoList();
        int size = objectInputStream.readInt();
        for (int i = 0; i < size; i++) {
            MoSerializer.deserialize(objectInputStream, repository, moValues);
        }
        final List<Message> messages = (List<Message>) objectInputStream.readObject();
        audit.auditMos.put(null, new Audit.PeriodAudit(messages, moValues));
    }

    /**
     * Converts the throwable to text at once through ExceptionUtils, so only its stack and content
     * strings are kept, visited and serialized.
     */
    public void addException(final Throwable throwable) {
        final String content = ExceptionUtils.getExceptionContent(throwable);
        final String stack = ExceptionUtils.getExceptionStack(throwable);
        this.exceptions.add(new ExceptionNode(stack, content));
    }

    /**
     * Bundles one period's messages and managed objects. The constructor keeps the lists it is
     * given rather than copies, so later changes to those lists show up in the audit, and
     * toStringFlat's sorting reorders them.
     */
    public static class PeriodAudit {
        private List<Message> messages = new ArrayList<Message>();
        private final List<ManagedObject> attachedMos;

        public PeriodAudit(List<Message> messages, List<ManagedObject> resultMos) {
            this.attachedMos = resultMos;
            this.messages = messages;
        }
    }

    /**
     * Appends what MoXmlWriter.dump returns for the list, called with "mo" and an empty Field
     * array. A null list adds nothing. An IOException is rethrown unchecked because the visitor
     * callbacks that use this method do not declare checked exceptions.
     */
    private void dumpMo(final List<ManagedObject> mos,
                        final StringBuffer buffer) {
        if (mos == null) {
            return;
        }
        try {
            buffer.append(MoXmlWriter.dump(mos, "mo", new Field[0]));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes each visited record to an in-memory object stream in the layout deserialize reads
     * back. Use one instance for a single visit, then call getBytes once.
     */
    private static class SerializerAuditVisitor implements AuditVisitor {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Built in the field initializer, so the object stream header is written before the
         * constructor writes the record count; deserialize's ObjectInputStream reads that header
         * first.
         */
        final ObjectOutputStream outputStream = new ObjectOutputStream(bytes);
        /**
         * Tags written before each record and matched by deserialize; changing a value breaks
         * reading of data written earlier.
         */
        private static final int GLOBAL = 0;
        private static final int PERIOD = 1;
        private static final int EXCEPTION = 2;
        private static final int STREAM = 3;

        private SerializerAuditVisitor(int numberOfObjects) throws Exception {
            outputStream.writeInt(numberOfObjects);
        }

        @Override
        public void enterThrowables(String stack, String content) throws Exception {
            outputStream.writeInt(EXCEPTION);
            outputStream.writeObject(stack);
            outputStream.writeObject(content);
        }

        /**
         * Writes the tag, the object count, each object through MoSerializer.serializeOneMo, then
         * the message list as one object. mos must not be null here, since mos.size() is called,
         * unlike in the text renderers.
         */
        @Override
        public void enterGlobals(List<ManagedObject> mos,
                                 List<Message> messages) throws Exception {
            outputStream.writeInt(GLOBAL);
            outputStream.writeInt(mos.size());
            for (ManagedObject managedObject : mos) {
                MoSerializer.serializeOneMo(outputStream, managedObject.getObjectType(), managedObject, false);
            }
            outputStream.writeObject(messages);
        }

        /**
         * Same layout as enterGlobals, with the begin and end dates written right after the tag;
         * numberOfPeriods is not written.
         */
        @Override
        public void enterPeriod(Period period,
                                List<ManagedObject> mos,
                                List<Message> messages, int numberOfPeriods) throws Exception {
            outputStream.writeInt(PERIOD);
            outputStream.writeObject(period.getBeginDate());
            outputStream.writeObject(period.getEndDate());
            outputStream.writeInt(mos.size());
            for (ManagedObject managedObject : mos) {
                MoSerializer.serializeOneMo(outputStream, managedObject.getObjectType(), managedObject, false);
            }
            outputStream.writeObject(messages);
        }

        @Override
        public void enterStream(String stream) throws Exception {
            outputStream.writeInt(STREAM);
            outputStream.writeObject(stream);

        }

        /**
         * Closing flushes the object stream's buffered data into bytes, and after this the visitor
         * cannot take more records.
         */
        public byte[] getBytes() throws Exception {
            outputStream.close();
            return bytes.toByteArray();
        }
    }

    @Override
    public String toString() {
        // Renders the walk as tagged text, such as a global element, period elements with start
        // and end attributes, throwable elements and a stream element, all inside audit. Any
        // exception from visit is caught, so the text built so far is still closed with the
        // closing audit tag.
        final StringBuffer buffer = new StringBuffer("<audit>");
        try {
            this.visit(new AuditVisitor() {
                @Override
                public void enterThrowables(String stack, String content) throws Exception {
                    buffer.append("<throwable>").append(stack).append("</throwable>");
                }

                @Override
                public void enterGlobals(List<ManagedObject> mos, List<Message> messages) {
                    buffer.append("<global>");
                    dumpMo(mos, buffer);
                    dumpMessages(messages, buffer);
                    buffer.append("</global>");
                }

                @Override
                public void enterPeriod(Period period,
                                        List<ManagedObject> mos,
                                        List<Message> messages,
                                        int numberOfPeriods) {
                    buffer.append("<period start='").append(DateUtils.format(period.getBeginDate())).append("' end='").append(DateUtils.format(period.getEndDate())).append("'>");
                    dumpMo(mos, buffer);
                    dumpMessages(messages, buffer);
                    buffer.append("</period>");
                }

                @Override
                public void enterStream(String stream) throws Exception {
                    buffer.append("<stream>").append(stream).append("</stream>");
                }

                private void dumpMessages(final List<Message> messages,
                                          final StringBuffer buffer) {
                    for (final Message message : messages) {
                        buffer.append("<msg>");
                        buffer.append(message.toString());
                        buffer.append("</msg>");
                    }
                }
            });
        } catch (Exception e1) {
        }
        buffer.append("</audit>");
        return buffer.toString();
    }

    /**
     * Renders the same walk as plain lines: a global header line, one line per period with its
     * dates, one line per managed object and per message, then the raw stack text and the stream.
     * Like toString, it drops any exception from visit and returns whatever was built.
     */
    public String toStringFlat() {
        final StringBuffer buffer = new StringBuffer();
        try {
            this.visit(new AuditVisitor() {
                @Override
                public void enterThrowables(String stack, String content) throws Exception {
                    // Only the stack text is printed, with no separator after it.
                    buffer.append(stack);
                }

                @Override
                public void enterGlobals(List<ManagedObject> mos, List<Message> messages) {
                    buffer.append("global\n");
                    dumpMo(mos, buffer);
                    dumpMessages(messages, buffer);
                }

                @Override
                public void enterPeriod(Period period,
                                        List<ManagedObject> mos,
                                        List<Message> messages,
                                        int numberOfPeriods) {
                    buffer.append("period start='").append(DateUtils.format(period.getBeginDate())).append("' end='").append(DateUtils.format(period.getEndDate())).append("'\n");
                    dumpMo(mos, buffer);
                    dumpMessages(messages, buffer);
                }

                @Override
                public void enterStream(String stream) throws Exception {
                    buffer.append(stream);
                }

                private void dumpMessages(final List<Message> messages,
                                          final StringBuffer buffer) {
                    for (final Message msg : messages) {
                        buffer.append(msg.toString()).append("\n");
                    }
                }

                private void dumpMo(final List<ManagedObject> mos,
                                    final StringBuffer buffer) {
                    if (mos == null) {
                        return;
                    }
                    // Sorts the audit's own list in place by ManagedObject's natural order, which
                    // also changes the order that later walks and serialize see.
                    Collections.sort(mos);
                    try {
                        // The replacements run in a fixed order: the mo tags are removed before
                        // the bare < is, or a leftover /mo> would remain. For <x id="7" a="1"/>
                        // the steps give x id="7" a="1"/>, then x id="7" a="1" followed by a
                        // newline, then x a="1" followed by a newline.
                        String str = MoXmlWriter.dump(mos, "mo", new Field[0]);
                        // strip the XML markup and id attributes to get one plain line per object
                        str = str
                                .replaceAll("<mo>", "")
                                .replaceAll("</mo>", "")
                                .replaceAll("<", "")
                                .replaceAll("/>", "\n")
                                .replaceAll("[ ]id=\"[0-9]+\"", "");
                        buffer.append(str);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e1) {
        }
        return buffer.toString();
    }

}
