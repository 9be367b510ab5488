/*
 * Resolves message parameters without any database access. Keys always render as their own string
 * form, while field and type names come from the description handler when one is set, else from
 * the field or type itself. Every method ignores the locale.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.utils.MoDescriptionHandler;

import java.util.Locale;

public class ServerSideParamResolverWithoutLg implements ParamResolver {

    private final MoDescriptionHandler handler;
    private final ObjectTypeProvider repository;

    public ServerSideParamResolverWithoutLg(final MoDescriptionHandler handler, final ObjectTypeProvider repository) {
        this.handler = handler;
        this.repository = repository;
    }

    @Override
    public String resolve(final Key key, final Locale locale) {
        // No query and no naming field lookup happen here, unlike the database-backed resolver.
        return key.toString();
    }

    @Override
    public String resolve(final Field field, final Locale local) {
        if (handler != null) {
            return handler.getName(field);
        } else {
            return field.getName();
        }
    }

    @Override
    public String resolve(final ObjectType objectType, final Locale local) {
        if (handler != null) {
            return handler.getName(objectType);
        } else {
            return objectType.getName();
        }
    }
    
    @Override
    public ObjectTypeProvider getRepository() {
        return repository;
    }
}
