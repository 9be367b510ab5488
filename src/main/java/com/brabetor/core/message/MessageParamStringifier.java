/*
 * Supplies the resource text for a message key and the string form of each parameter value used by
 * Message.format.
 */
package com.brabetor.core.message;

import com.brabetor.core.resources.MessageResource;

import java.util.Locale;

public interface MessageParamStringifier {

    /**
     * Default used by Message.toString: resource text and parameter values both use the JVM
     * default locale, with the plain resolver that prints keys and names directly.
     */
    MessageParamStringifier NULL = new MessageParamStringifier() {

        @Override
        public String getRessource(String messageKey) {
            return MessageResource.getString(messageKey, Locale.getDefault());
        }

        @Override
        public String getStringValue(MessageParameterStringfier messageFieldStringfier) {
            return messageFieldStringfier.get(ParamResolver.NULL, Locale.getDefault(), this);
        }

    };

    String getRessource(String messageKey);

    String getStringValue(MessageParameterStringfier messageFieldStringfier);
}
