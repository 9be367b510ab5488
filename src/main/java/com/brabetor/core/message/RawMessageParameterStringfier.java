/*
 * Wraps a Message so it can be passed as a parameter value: get formats it with the
 * MessageParamStringifier it receives and leaves the resolver and locale unused, visit routes it
 * to the visitor's raw-message callback, and equals and hashCode follow the wrapped message.
 */
package com.brabetor.core.message;

import java.util.Locale;

/**
 * Message parameter holding another message, shown formatted with the same stringifier as the
 * message holding it.
 */
public class RawMessageParameterStringfier implements MessageParameterStringfier {

    private final Message message;

    public RawMessageParameterStringfier(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public String get(ParamResolver resolver, Locale locale, MessageParamStringifier messageParamStringifier) {
        // A null message renders as the interface's NULL_VALUE instead of failing.
        if (message == null) {
            return NULL_VALUE;
        }
        return message.format(messageParamStringifier);
    }

    @Override
    public void visit(MessageFieldStringifierVisitor visitor) throws Exception {
        visitor.acceptRawMessageField(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RawMessageParameterStringfier)) return false;

        RawMessageParameterStringfier that = (RawMessageParameterStringfier) o;
        // Two wrappers of null messages are equal and both hash to 0, which keeps hashCode in step
        // with equals.
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }
}
