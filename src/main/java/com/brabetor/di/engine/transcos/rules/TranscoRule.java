package com.brabetor.di.engine.transcos.rules;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.providers.TranscoOperandsAccessor;
import com.brabetor.di.followup.FollowupHandler;

/**
 * Interface to apply java loaderProcess when checking a transco
 */
public interface TranscoRule {
    /**
     * @return the drim field on which we have to make a transco for this rule
     */
    StringField getExternalDrimField();

    /**
     * @param operandsAccessor project operand accessor to set
     */
    void setOperands(TranscoOperandsAccessor operandsAccessor);

    /**
     *
     * @param key the base key for a transco (value of 1st employed field)
     * @return a full key object that will be considered as the input value of the transco (key for transco cache map)
     */
    Object getFullKey(Object key);

    /**
     *
     * @param streamField stream field that holds the transco
     * @return the transcoded value
     */
    Object getTranscodedValue(Dictionary.StreamField streamField, Db db, FollowupHandler followupHandler);

    /**
     * @return the managed object type that is returned by the rule
     * Default implementation returns generic objectType as input.
     * Can be overriden to return the runtime type if not possible to get the type at compile time
     */
    default ObjectType getTranscodedObjectType(ObjectType objectType, Db db) {
        // Rules whose result type depends on data, such as the typogen rule, override this and
        // read the current row.
        return objectType;
    }
}
