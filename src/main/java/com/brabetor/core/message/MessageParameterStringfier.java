/*
 * Wraps one message parameter value. get turns it into text for a locale, and visit hands it to
 * the visitor method for its concrete kind so the serializer can tag and write it.
 */
package com.brabetor.core.message;

import java.io.Serializable;
import java.util.Locale;

public interface MessageParameterStringfier extends Serializable {

    String NULL_VALUE = "NULL";

    /**
     * Also receives the outer stringifier, so a nested message value can be formatted with the
     * same one.
     */
    String get(ParamResolver stringifier, Locale locale, MessageParamStringifier messageParamStringifier);

    void visit(MessageFieldStringifierVisitor visitor) throws Exception;

    /**
     * One method per value kind, matching the six type tags that MessageFieldStringfierSerializer
     * writes.
     */
    interface MessageFieldStringifierVisitor {
        void acceptDateField(DateParameterStringfier dateStringfier) throws Exception;

        void acceptSimpleField(DefaultParameterStringfier simpleStringfier) throws Exception;

        void acceptLgEntityField(LgEntityParameterStringfier lgEntityStringfier) throws Exception;

        void acceptFieldField(FieldParameterStringfier fieldStringfier) throws Exception;

        void acceptObjectTypeField(ObjectTypeParameterStringfier objectTypeStringfier) throws Exception;

        void acceptRawMessageField(RawMessageParameterStringfier rawMessageStringfier) throws Exception;

    }

}
