/*
 * Holds a message key, a severity level and named parameter values, and turns them into text. It
 * looks up the key's resource text through a MessageParamStringifier and replaces each #name#
 * placeholder with that parameter's string form. Builder-style set, add and addLg calls fill the
 * parameters and return the same instance. add and addLg also record the parameter so that format
 * appends its placeholder after the resource text. The write and read pair define a custom stream
 * layout, which read can also decode from older layouts, and visit dispatches on the level.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.PropertyKey;

/**
 * Message with arguments.
 */
public class Message implements Serializable {

    /**
     * Level codes are compared with equals, not identity, in visit and read; visit sends any other
     * value, including null, to the error callback.
     */
    public static final Integer ERROR = 1;
    public static final Integer WARNING = 2;
    public static final Integer INFO = 3;

    private static final Log debugLog = LogFactory.getLog(Message.class);

    private static final char PARAMETER_DELIMITER = '#';

    /**
     * format returns an empty string for a null key, while group would throw NullPointerException
     * on one.
     */
    private final String messageKey;

    /**
     * Not final, so overrideLevel can change it after creation.
     */
    private Integer level;

    /**
     * Insertion-ordered, so the placeholders that format appends come out in the order add or
     * addLg was first called for each key; each value holds the punctuation written around its
     * placeholder.
     */
    private final Map<String, ParameterPunctuationProvider> addedParameters = new LinkedHashMap<>();

    /**
     * Maps placeholder name to value wrapper, and a second set with the same name replaces the
     * first. Not final because the copying constructors point it at another message's map.
     */
    private Map<String, MessageParameterStringfier> parameters = new HashMap<>();

    /**
     * Prepended to the formatted text before the resource text, and written and read with the
     * message.
     */
    private String contextPrefix = "";

    public static Message error(@PropertyKey(resourceBundle="com.brabetor.resources.properties.MESSAGES") String messageKey) {
        return new Message(ERROR, messageKey);
    }

    public static Message warning(@PropertyKey(resourceBundle="com.brabetor.resources.properties.MESSAGES") String messageKey) {
        return new Message(WARNING, messageKey);
    }

    public static Message errorOrWarning(@PropertyKey(resourceBundle="com.brabetor.resources.properties.MESSAGES") String messageKey, boolean isError) {
        if (isError) {
            return new Message(ERROR, messageKey);
        } else {
            return new Message(WARNING, messageKey);
        }
    }

    public static Message warningOrInfo(@PropertyKey(resourceBundle="com.brabetor.resources.properties.MESSAGES") String messageKey, boolean isWarning) {
        if (isWarning) {
            return new Message(WARNING, messageKey);
        } else {
            return new Message(INFO, messageKey);
        }
    }

    public static Message info(@PropertyKey(resourceBundle="com.brabetor.resources.properties.MESSAGES") String messageKey) {
        return new Message(INFO, messageKey);
    }

    /**
     * The new message shares the source's parameter map but not its context prefix or added
     * parameters.
     */
    public static Message warning(Message message) {
        return new Message(WARNING, message);
    }

    public static Message error(Message message) {
        return new Message(ERROR, message);
    }

    /**
     * Mutates and returns the given message itself rather than a copy, so every holder of that
     * instance sees the new level.
     */
    public static Message overrideLevel(Integer messageLevelId, Message message) {
        message.level = messageLevelId;
        return message;
    }

    /**
     * Returns a new message whose key ends in ".multiple" and which shares the source's parameter
     * map.
     */
    public static Message group(Message message) {
        return new Message(message);
    }

    public void setContextPrefix(String contextPrefix) {
        this.contextPrefix = contextPrefix;
    }

    /**
     * Every set overload wraps the value in the matching stringfier kind, which later decides how
     * format and the serializer treat it.
     */
    public Message set(String paramKey, final int value) {
        parameters.put(paramKey, new DefaultParameterStringfier(value));
        return this;
    }

    public Message set(String paramKey, final double value) {
        parameters.put(paramKey, new DefaultParameterStringfier(value));
        return this;
    }

    public Message set(String paramKey, final Serializable value) {
        parameters.put(paramKey, new DefaultParameterStringfier(value));
        return this;
    }

    /**
     * Stores another message as the value, so its own formatted text can be inserted in place of
     * the placeholder.
     */
    public Message setRawMessage(String paramKey, final Message message) {
        parameters.put(paramKey, new RawMessageParameterStringfier(message));
        return this;
    }

    public Message set(String paramKey, final Date date) {
        parameters.put(paramKey, new DateParameterStringfier(date));
        return this;
    }

    public Message setLgEntity(String paramKey, final Key key) {
        parameters.put(paramKey, new LgEntityParameterStringfier(key));
        return this;
    }

    public Message set(String paramKey, final Field field) {
        parameters.put(paramKey, new FieldParameterStringfier(field));
        return this;
    }

    public Message set(String paramKey, final ObjectType objectType) {
        parameters.put(paramKey, new ObjectTypeParameterStringfier(objectType));
        return this;
    }

    /**
     * Example: with resource text "Value #A# is bad", parameter A set to 5 and an empty prefix,
     * the result is "Value 5 is bad"; a name with no parameter comes out as ??name?? and is logged
     * as a warning.
     */
    public String format(MessageParamStringifier messageParamStringifier) {
        if (messageKey == null) {
            return "";
        }

        // Includes the placeholders of added parameters, so they are substituted in the same pass
        // as those written in the resource text.
        final String msgRessource = getMessageResource(messageParamStringifier);
        StringBuilder msg = new StringBuilder();
        msg.append(contextPrefix);
        int startIdx = msgRessource.indexOf(PARAMETER_DELIMITER);
        if (startIdx == -1) {
            msg.append(msgRessource);
            return msg.toString();
        }
        // Text before the first delimiter is copied unchanged.
        msg.append(msgRessource.substring(0, startIdx));

        while (startIdx != -1) {
            int endIdx = msgRessource.indexOf(PARAMETER_DELIMITER, startIdx + 1);
            // A delimiter with no closing partner is kept literally with the rest of the text, so
            // "50# done" stays as it is.
            if (endIdx == -1) {
                msg.append(msgRessource.substring(startIdx));
                break;
            }
            // The name is the text between two delimiters, so each placeholder takes exactly two
            // '#' and placeholders cannot nest.
            String param = msgRessource.substring(startIdx + 1, endIdx);
            final MessageParameterStringfier messageFieldStringfier = parameters.get(param);
            if (messageFieldStringfier == null) {
                msg.append("??").append(param).append("??");
                debugLog.warn("Missing Message Parameter '" + param + "' for '" + messageKey + "'");
            } else {
                String formattedParam = messageParamStringifier.getStringValue(messageFieldStringfier);
                msg.append(formattedParam);
            }
            // Searching resumes after the closing delimiter, and the literal text up to the next
            // delimiter, or to the end, is copied before the loop checks again.
            startIdx = msgRessource.indexOf(PARAMETER_DELIMITER, endIdx + 1);
            msg.append(msgRessource.substring(endIdx + 1, startIdx == -1 ? msgRessource.length() : startIdx));
        }
        return msg.toString();
    }

    private String getMessageResource(MessageParamStringifier messageParamStringifier) {
        // Example: resource text "Missing fields" plus add("F", value, ": ", ".") yields "Missing
        // fields: #F#." before substitution.
        final StringBuilder msgRessourceBuilder = new StringBuilder(messageParamStringifier.getRessource(messageKey));

        for (Entry<String, ParameterPunctuationProvider> element : addedParameters.entrySet()) {
            ParameterPunctuationProvider provider = element.getValue();
            msgRessourceBuilder.append(provider.getPunctuationBefore());
            msgRessourceBuilder.append(PARAMETER_DELIMITER);
            msgRessourceBuilder.append(element.getKey());
            msgRessourceBuilder.append(PARAMETER_DELIMITER);
            msgRessourceBuilder.append(provider.getPunctuationAfter());
        }
        return msgRessourceBuilder.toString();
    }

    public void visit(MessageLevelVisitor visitor) {
        // Unknown or null levels fall through to the error callback.
        if (ERROR.equals(level)) {
            visitor.error(this);
        } else if (WARNING.equals(level)) {
            visitor.warning(this);
        } else if (INFO.equals(level)) {
            visitor.info(this);
        } else {
            visitor.error(this);
        }
    }

    void write(ObjectOutputStream outputStream) throws Exception {
        // The field order here is the layout read expects: key, parameter count, level, prefix,
        // then name and value pairs, and last the added-parameter map. Changing it breaks the
        // reading of stored messages.
        outputStream.writeObject(messageKey);
        outputStream.writeInt(parameters.size());
        outputStream.writeObject(level);
        outputStream.writeObject(contextPrefix);
        for (final Entry<String, MessageParameterStringfier> entry : parameters.entrySet()) {
            outputStream.writeObject(entry.getKey());
            final MessageParameterStringfier stringfier = entry.getValue();
            MessageFieldStringfierSerializer.write(stringfier, outputStream);
        }
        outputStream.writeObject(addedParameters);

    }

    @SuppressWarnings("unchecked")
    static Message read(ObjectInputStream inputStream) throws Exception {
        // The level is rebuilt through the factory methods, so any value other than ERROR or
        // WARNING, including null, comes back as INFO.
        final String messageKey = (String) inputStream.readObject();
        final int numberOfParameters = inputStream.readInt();
        final Integer level = (Integer) inputStream.readObject();

        final Message message;
        if (ERROR.equals(level)) {
            message = error(messageKey);
        } else if (WARNING.equals(level)) {
            message = warning(messageKey);
        } else {
            message = info(messageKey);
        }

        String contextPrefix = null;
        Map<String, ParameterPunctuationProvider> addedParameters = null;
        String firstParameterName = null;
        // The object after the level differs by layout: it is the prefix, the added-parameter map
        // of a message written with no prefix and no parameters, or the first parameter name when
        // no prefix was written.
        final Object nextObject = inputStream.readObject();
        // With no parameters, a String is the prefix, while a Map means an older layout with
        // neither prefix nor parameters.
        if (numberOfParameters == 0) {
            if (nextObject instanceof String) {
                contextPrefix = (String) nextObject;
                try {
                    addedParameters = (Map<String, ParameterPunctuationProvider>) inputStream.readObject();
                } catch (Exception ex) { /* old messages won't have the added parameters */ }
            } else if (nextObject instanceof Map) {
                contextPrefix = ""; // old message with no parameters
                addedParameters = (Map<String, ParameterPunctuationProvider>) nextObject;
            }
        } else {
            // Reading one more object tells the layouts apart. In the current layout a parameter
            // name follows. In the older one the value's int type tag follows, which makes
            // readObject throw OptionalDataException because primitive data comes next.
            final String contextPrefixOrFirstParameterName = (String) nextObject;
            try {
                contextPrefix = contextPrefixOrFirstParameterName;
                firstParameterName = (String) inputStream.readObject();
            } catch (final OptionalDataException ex) {
                // the string was the first parameter name
                firstParameterName = contextPrefixOrFirstParameterName;
                contextPrefix = ""; // old message without context prefix
            }
            // Value of the first parameter, read whichever layout was found.
            MessageParameterStringfier stringfier = MessageFieldStringfierSerializer.read(inputStream);
            message.parameters.put(firstParameterName, stringfier);
        }
        message.contextPrefix = contextPrefix;

        if (numberOfParameters > 1) {
            // Starts at 1 because the first pair was already consumed above to detect the layout.
            for (int i = 1; i < numberOfParameters; i++) {
                String parameterName = (String) inputStream.readObject();
                MessageParameterStringfier stringfier = MessageFieldStringfierSerializer.read(inputStream);
                message.parameters.put(parameterName, stringfier);
            }
        }

        // Only when no map was picked up earlier is the added-parameter map read from the end of
        // the stream; if that read fails, the message has no added parameters.
        if (addedParameters == null) {
            try {
                message.addedParameters.putAll((Map<String, ParameterPunctuationProvider>) inputStream.readObject());
            } catch (Exception ex) { /* old messages won't have the added parameters */ }
        }

        return message;
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * Parameters, prefix and added parameters start empty.
     */
    private Message(Integer level, String messageKey) {
        this.level = level;
        this.messageKey = messageKey;
    }

    private Message(Integer level, Message message) {
        this(level, message.messageKey);
        // Assigns the same map instance, so later set calls on either message are seen by both.
        this.parameters = message.parameters;
    }

    private Message(Message message) {
        // Keeps the source's level; the prefix and added parameters are not carried over.
        this(message.getLevel(), changeKeyForGrouping(message.getKey()));
        this.parameters = message.parameters;
    }

    public String getKey() {
        return messageKey;
    }

    private static String changeKeyForGrouping(String messageKey) {
        // Example: "err.dup" becomes "err.dup.multiple", and a key already ending in ".multiple"
        // is left unchanged, so grouping twice does not stack suffixes.
        return (messageKey.endsWith(".multiple") ? messageKey : messageKey + ".multiple");
    }

    /**
     * The overloads without punctuation use empty strings before and after the placeholder.
     */
    public Message add(String parameterKey, Serializable parameterValue) {
        return add(parameterKey, parameterValue, ParameterPunctuationProvider.NULL);
    }

    public Message add(String parameterKey, Serializable parameterValue, String punctuationBefore, String punctuationAfter) {
        return add(parameterKey, parameterValue, new ParameterPunctuationProvider(punctuationBefore,
                punctuationAfter));
    }

    public Message addLg(String parameterKey, Key key) {
        return addLg(parameterKey, key, ParameterPunctuationProvider.NULL);
    }

    public Message addLg(String parameterKey, Key key, String punctuationBefore, String punctuationAfter) {
        return addLg(parameterKey, key, new ParameterPunctuationProvider(punctuationBefore, punctuationAfter));
    }

    private Message add(String parameterKey, Serializable parameterValue, ParameterPunctuationProvider provider) {
        // A repeated key keeps its first position in the linked map but takes the new punctuation
        // and value.
        addedParameters.put(parameterKey, provider);
        return set(parameterKey, parameterValue);
    }

    private Message addLg(String parameterKey, Key key, ParameterPunctuationProvider provider) {
        addedParameters.put(parameterKey, provider);
        return setLgEntity(parameterKey, key);
    }

    @Override
    public String toString() {
        // Uses the default locale and the plain resolver, which prints keys with toString and
        // fields and object types by name.
        return format(MessageParamStringifier.NULL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;

        Message message = (Message) o;

        // contextPrefix and addedParameters are left out of equality, so messages that differ only
        // there are equal.
        if (level != null ? !level.equals(message.level) : message.level != null) return false;
        if (messageKey != null ? !messageKey.equals(message.messageKey) : message.messageKey != null) return false;
        if (parameters != null ? !parameters.equals(message.parameters) : message.parameters != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (messageKey != null ? messageKey.hashCode() : 0);
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        // Adds a second, iteration-order-dependent fold over the parameter entries on top of the
        // map's own hash; it reads only fields that equals also compares.
        int hashParametersMapResult = 0;
        if (parameters != null) {
            for (Entry<String, MessageParameterStringfier> entry : parameters.entrySet()) {
                MessageParameterStringfier parameterValue = entry.getValue();
                hashParametersMapResult = 31 * hashParametersMapResult + entry.getKey().hashCode();
                hashParametersMapResult = 31 * hashParametersMapResult + parameterValue.hashCode();
            }
        }
        result = 31 * result + hashParametersMapResult;
        return result;
    }

    /**
     * Serializable because the whole addedParameters map is written with writeObject.
     */
    private static class ParameterPunctuationProvider implements Serializable {

        /**
         * Shared instance for no punctuation, used by the add and addLg overloads that take no
         * punctuation arguments.
         */
        static final ParameterPunctuationProvider NULL = new ParameterPunctuationProvider("", "");

        private final String punctuationBefore;
        private final String punctuationAfter;

        private ParameterPunctuationProvider(String punctuationBefore, String punctuationAfter) {
            this.punctuationBefore = punctuationBefore;
            this.punctuationAfter = punctuationAfter;
        }

        public String getPunctuationBefore() {
            return punctuationBefore;
        }

        public String getPunctuationAfter() {
            return punctuationAfter;
        }
    }
}
