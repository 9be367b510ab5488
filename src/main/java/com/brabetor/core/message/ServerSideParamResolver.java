/*
 * Turns keys, fields and object types into display strings for messages on the server. For a key,
 * it reads the naming field value from the database, first through the type's lg type filtered by
 * the locale's language. If that fails, it queries the type itself, and as a last resort it uses
 * the key's own string form. Field and type names come from the description handler when one is
 * set, otherwise from the field or type itself.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;

import java.util.List;
import java.util.Locale;

/**
 * Implementation of ParamResolver used to provide Messages in server side.
 */
public class ServerSideParamResolver implements ParamResolver {

    private final Db db;
    private final MoDescriptionHandler handler;
    private final ObjectTypeProvider repository;

    public ServerSideParamResolver(final Db db, final MoDescriptionHandler handler, final ObjectTypeProvider repository) {
        this.db = db;
        this.handler = handler;
        this.repository = repository;
    }

    @Override
    public String resolve(final Key key, final Locale locale) {
        final ObjectType type = key.getObjectType();
        final ObjectType lg = TypeStringifiers.getLgType(type);
        final List<Field> idFields = type.getKeyFields();
        final StringField namingField = TypeStringifiers.getNamingField(type);

        // The lg path runs only when the type has an lg type and at most one key field; a
        // composite key goes straight to resolveNoLg.
        if (lg == null || idFields.size() > 1) {
            return resolveNoLg(key);
        } else if (namingField == null) {
            return key.toString();
        } else {
            final Field idField = idFields.get(0);
            final List<Field> lgKeyFields = lg.getKeyFields();
            Constraint constraint = null;

            // Each lg key field adds an equality term. A link back to this type must equal the
            // key's id value, and any other key field must equal the locale's language code. For
            // example, id 42 under Locale.FRENCH gives link = 42 and other = fr.
            for (final Field lgField : lgKeyFields) {
                if (lgField instanceof LinkField && ((LinkField) lgField).getTargetType() == type) {
                    constraint = Constraints
                            .and(constraint, Constraints.equal(lgField, new ValueOperand(key.getValue(idField), idField)));
                } else {
                    constraint = Constraints.and(constraint, Constraints.equal(lgField, new ValueOperand(locale.getLanguage(), lgField)));
                }
            }

            // Selects the lg counterpart of the naming field, not the naming field itself.
            StringField lgNamingField = TypeStringifiers.getLgField(namingField);
            Query query = db.getQueryBuilder(lg, constraint).select(lgNamingField).getQuery();
            // Any runtime failure falls back to resolveNoLg, and finally closes the query on every
            // path.
            try {
                return query.executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(lgNamingField);
            } catch (final RuntimeException e) {
                return resolveNoLg(key);
            } finally {
                query.close();
            }
        }
    }

    @Override
    public String resolve(final Field field, final Locale local) {
        // The locale is unused here; a handler, when set, overrides the field's own name.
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

    /**
     * Selects the naming field of the row matching the key. It returns the key's string form if
     * the type has no naming field or the query throws a runtime exception.
     */
    private String resolveNoLg(final Key key) {
        final ObjectType objectTypeFromTable = key.getObjectType();
        final StringField namingField = TypeStringifiers.getNamingField(objectTypeFromTable);
        if (namingField == null) {
            return key.toString();
        } else {
            Query query = db.getQueryBuilder(objectTypeFromTable, Constraints.getConstraintFromKey(key)).select(namingField).getQuery();
            try {
                return query.executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(namingField);
            } catch (final RuntimeException e) {
                return key.toString();
            } finally {
                query.close();
            }
        }
    }
}
