/*
 * Helpers for a treatment's `ticket` field: they look the field up on the object's type, and they
 * convert Serializable tickets to Base64 text and back, with null passing through unchanged in
 * both directions.
 */
package com.brabetor.treatments;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.base64.Base64;

import java.io.Serializable;

public class TicketUtils {

    /** Renvoie le champ ticket du traitement, ou null s'il n'en a pas */
    public static StringField getTicketField(final ManagedObject treatmentMo) {
        // The cast assumes that any field named ticket is a StringField; any other field type
        // would throw ClassCastException.
        if (treatmentMo.getObjectType().hasField("ticket")) {
            return (StringField) treatmentMo.getObjectType().getField("ticket");
        }
        return null;
    }

    public static String encodeTicket(final Serializable ticket) {
        if (ticket == null) {
                return null;
            }
        return Base64.encodeObject(ticket);
    }

    public static Serializable decodeTicket(final String ticket) {
        if (ticket == null) {
            return null;
        }
        // The decoded object is cast to Serializable, so content that decodes to anything else
        // throws ClassCastException.
        return (Serializable) Base64.decodeToObject(ticket);
    }




}
