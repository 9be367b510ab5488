/*
 * Maps an entity type id to the metamodel object type whose columns the field tags name. The
 * instrument, index and yield curve ids each map to a singleton type, and any other id throws.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TEntityTypeType;

class EntityToObjectTypeRetriever {

    static ObjectType process(Integer entityTypeId) {
        // Calling equals on the boxed constant means a null id fails every comparison and reaches
        // the exception, rather than failing on unboxing.
        if (Integer.valueOf(TEntityTypeType.INSTRUMENT).equals(entityTypeId)) {
            return ATTRInstrumentType.INSTANCE;
        }
        if (Integer.valueOf(TEntityTypeType.INDEX).equals(entityTypeId)) {
            return CompositeIndexType.INSTANCE;
        }
        if (Integer.valueOf(TEntityTypeType.YIELD_CURVE).equals(entityTypeId)) {
            return YieldCurveType.INSTANCE;
        }
        // An unknown id such as 99 ends here with the message "Entity Type 99 not managed".
        throw new InvalidCodeException("Entity Type " + entityTypeId + " not managed");
    }
}
