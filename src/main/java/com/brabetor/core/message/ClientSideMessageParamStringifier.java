/*
 * Turns message parameters into text on the client side. It pairs a ClientSideParamResolver over
 * an in-memory object set with a locale. It hands both, plus itself, to each parameter
 * stringifier, which then calls whichever resolve method it needs.
 */
package com.brabetor.core.message;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.resources.MessageResource;

import java.util.Locale;

public class ClientSideMessageParamStringifier implements MessageParamStringifier {

    private final ClientSideParamResolver stringifier;
    private final Locale locale;

    private ClientSideMessageParamStringifier(ReadOnlyMoSet moSet, MoDescriptionHandler handler, ObjectTypeProvider repository, Locale locale) {
        this.locale = locale;
        stringifier = new ClientSideParamResolver(moSet, handler, repository);
    }

    /**
     * Looks up the message text for the key in the held locale.
     */
    public String getRessource(String messageKey) {
        return MessageResource.getString(messageKey, locale);
    }

    public String getStringValue(MessageParameterStringfier messageFieldStringfier) {
        return messageFieldStringfier.get(stringifier, locale, this);
    }

    /**
     * The constructor is private, so this is the only way to build one, and each call returns a
     * new instance.
     */
    public static synchronized MessageParamStringifier get(ReadOnlyMoSet moSet, MoDescriptionHandler handler, ObjectTypeProvider repository, Locale locale) {
        return new ClientSideMessageParamStringifier(moSet, handler, repository, locale);
    }
}
