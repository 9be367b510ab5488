package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

/* Link and object specific interface which allows generic access on the managed object of the total return settings object type.
 */
public interface FilteredObjectType {

    /**
     * The fields below describe the object type returned here and are read through it generically.
     */
    ObjectType getObjectType();

    LinkField getEntityTypeIdField();

    LinkField getRefEntityTypeIdField();

    IntegerField getRefEntityIdField();

    LinkField getTargetCurrencyIdField();

    BooleanField useBackFillField();

    BooleanField useBToAField();

    LinkField getPerfFrequencyIdField();

    LinkField getNavPriceAssocIdField();

    LinkField geNavTypeIdField();

    LinkField getSourceHolgingIdField();

    LinkField getValuationTypeIdField();
}
