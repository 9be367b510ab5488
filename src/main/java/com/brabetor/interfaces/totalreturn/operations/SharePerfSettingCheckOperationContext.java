/*
 * Sends a share group id, a list of total-return setting objects and a list of period ids to a
 * check operation, then collects the messages it returns, each tied to a Key. Arguments writes the
 * group id, a count-prefixed list of period ids, and then the settings through MoSerializer, and
 * its byte-array constructor reads them back in that order. The static serializeMessages and
 * deserialiseMessages form a matched pair: a message count followed by key and message pairs. A
 * reply must be written by serializeMessages for processOperationResult to decode it. Two
 * CheckMessage values are equal when their keys and message texts match.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.KeySerializer;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.util.ArrayList;
import java.util.List;

public class SharePerfSettingCheckOperationContext extends AbstractMoOperationContext {

    private final Integer shareGroupId;
    private final MoList settingMos;
    private final List<Integer> periodIds;

    /**
     * Starts as an empty list, so getMessages never returns null, even when no result or a null
     * reply arrives.
     */
    private List<CheckMessage> messages = new ArrayList<>();

    public SharePerfSettingCheckOperationContext(Integer shareGroupId, MoList settingMos, List<Integer> periodIds, MoOperationErrorCallback operationCallback) {
        super(OperationConstants.SHARE_PERF_SETTING_CHECK, operationCallback);
        this.shareGroupId = shareGroupId;
        this.settingMos = settingMos;
        this.periodIds = periodIds;
    }

    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(shareGroupId, settingMos, periodIds).serialise();
    }

    public void processOperationResult(byte[] data) {
        // A null reply leaves the current list in place, which is empty unless an earlier result
        // filled it.
        if (data == null) {
            return;
        }
        this.messages = deserialiseMessages(data);
    }

    public static List<CheckMessage> deserialiseMessages(byte[] data) {
        return SerializationUtils.deserializeFromByteArrayWithOutput(data, in -> {
            // The count comes first; a count of 0 gives an empty list. Each key is resolved
            // against BrabetorTypesRepository.
            int messageCount = in.readInt();
            List<CheckMessage> messages = new ArrayList<>();
            for (int i = 0; i < messageCount; i++) {
                Key key = KeySerializer.read(in, BrabetorTypesRepository.get());
                Message msg = MessageSerializer.read(in);
                messages.add(new CheckMessage(key, msg));
            }
            return messages;
        });
    }

    public List<CheckMessage> getMessages() {
        return messages;
    }

    /**
     * Writes the size and then each pair in list order; for two messages the stream is 2, key1,
     * message1, key2, message2.
     */
    public static byte[] serializeMessages(List<CheckMessage> messages) {
        return SerializationUtils.serializeInByteArray(out -> {
            out.writeInt(messages.size());
            for(CheckMessage m : messages) {
                KeySerializer.write(m.key, out);
                MessageSerializer.write(m.message, out);
            }
        });
    }

    public static class Arguments {

        private Integer shareGroupId;
        private MoList settingMos;
        private List<Integer> periodIds;

        public Arguments(byte[] bytes) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(bytes, in -> {
                shareGroupId = (Integer) in.readObject();
                // Reads in serialise's order: group id, period count, each period id, then the
                // setting objects.
                periodIds = new ArrayList<>();
                int periodCount = in.readInt();
                for(int i = 0; i < periodCount; i++) {
                    periodIds.add((Integer) in.readObject());
                }
                settingMos = new MoList();
                // Decoding uses the full BrabetorTypesRepository, while serialise writes the
                // settings with the TotalReturnSetting type and its fields.
                MoSerializer.deserialize(in, BrabetorTypesRepository.get(), settingMos);
            });
        }

        private Arguments(Integer shareGroupId, MoList settingMos, List<Integer> periodIds) {
            this.shareGroupId = shareGroupId;
            this.settingMos = settingMos;
            this.periodIds = periodIds;
        }

        public List<Integer> getPeriodIds() {
            return periodIds;
        }

        public Integer getShareGroupId() {
            return shareGroupId;
        }

        public MoList getSettingMos() {
            return settingMos;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(out -> {
                out.writeObject(shareGroupId);
                // periodIds must not be null because size() is called; an empty list writes a
                // count of 0 and no ids.
                out.writeInt(periodIds.size());
                for(Integer periodId : periodIds) {
                    out.writeObject(periodId);
                }
                MoSerializer.serialize(out, TotalReturnSettingType.INSTANCE, TotalReturnSettingType.INSTANCE.getFields(), settingMos, false);
            });
        }
    }

    public static class CheckMessage {

        private final Key key;
        private final Message message;
        /**
         * The message text is captured once at construction, so message must not be null. Because
         * equals and hashCode use this text rather than the Message object, two entries with the
         * same key and the same text are equal.
         */
        private final String txtMessage;

        public CheckMessage(Key key, Message message) {
            this.key = key;
            this.message = message;
            this.txtMessage = message.toString();
        }

        public Key getKey() {
            return key;
        }

        public Message getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CheckMessage that = (CheckMessage) o;

            if (!key.equals(that.key)) return false;
            return txtMessage.equals(that.txtMessage);
        }

        @Override
        public int hashCode() {
            // Combines the key hash and the text hash with the usual factor of 31, matching the
            // fields used by equals.
            int result = key.hashCode();
            result = 31 * result + txtMessage.hashCode();
            return result;
        }
    }
}
