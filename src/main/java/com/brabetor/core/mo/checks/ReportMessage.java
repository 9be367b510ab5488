/*
 * Holds one check result: the key of the managed object it concerns, the field involved, and the
 * message, all fixed at construction.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;

public class ReportMessage {

    private final Key moKey;

    private final Field field;

    private final Message message;

    public ReportMessage(Key moKey, Field field, Message message) {
        this.field = field;
        this.message = message;
        this.moKey = moKey;
    }

    public Field getField() {
        return this.field;
    }

    public Message getMessage() {
        return message;
    }

    public Key getMoKey() {
        return this.moKey;
    }

    @Override
    public String toString() {
        // The field part is optional: key K with field F and message M prints as "K (F): M",
        // without a field as "K: M".
        StringBuilder buffer = new StringBuilder(this.moKey.toString());
        if (this.field != null) {
            buffer.append(" (").append(this.field).append(")");
        }

        buffer.append(": ").append(this.message);
        return buffer.toString();
    }
}
