/*
 * Formats messages for a fixed locale, reading resource text for that locale and handing parameter
 * values to a ParamResolver built by one of the two factory methods. get builds the resolver with
 * a database handle, while getWithoutLg builds it without one.
 */
package com.brabetor.core.message;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.resources.MessageResource;
import com.brabetor.core.sql.Db;

import java.util.Locale;

public class ServerSideMessageParamStringifier implements MessageParamStringifier {

    private final ParamResolver stringifier;
    private final Locale locale;

    private ServerSideMessageParamStringifier(ParamResolver stringifier, Locale locale) {
        this.stringifier = stringifier;
        this.locale = locale;
    }

    @Override
    public String getRessource(String messageKey) {
        return MessageResource.getString(messageKey, locale);
    }

    @Override
    public String getStringValue(MessageParameterStringfier messageFieldStringfier) {
        // Passes itself along so nested message values are formatted with the same locale and
        // resolver.
        return messageFieldStringfier.get(stringifier, locale, this);
    }

    /**
     * Returns a new instance on each call; the synchronized modifier locks on the class object.
     */
    public synchronized static MessageParamStringifier get(Db db, MoDescriptionHandler handler, ObjectTypeProvider repository, Locale locale) {
        return new ServerSideMessageParamStringifier(new ServerSideParamResolver(db, handler, repository), locale);
    }

    public synchronized static MessageParamStringifier getWithoutLg(MoDescriptionHandler handler, ObjectTypeProvider repository, Locale locale) {
        return new ServerSideMessageParamStringifier(new ServerSideParamResolverWithoutLg(handler, repository), locale);
    }

}
