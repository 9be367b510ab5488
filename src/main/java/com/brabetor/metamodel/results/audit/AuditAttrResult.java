/*
 * Declares one accessor per audit column that generic audit code needs, each returning a metamodel
 * field of the implementing type. An implementation is attached to an ObjectType under the ID key,
 * as AttxSpreadAuditType does with its private Result class, and is found again by that key.
 * Implementations return field constants, so the interface carries no row data itself.
 */
package com.brabetor.metamodel.results.audit;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

/**
 * Gives access to the fields of an audit result type.
 *
 */
public interface AuditAttrResult {

    /**
     * Key used to find the AuditAttrResult registered as additional type data of an audit type.
     */
    KeyInfo<AuditAttrResult> ID = TypeKeyInfoGenerator.createKey();

    IntegerField getIdField();

    DateField getBeginDateField();

    DateField getEndDateField();

    IntegerField getInstrIdField();

    StringField getInstrNameField();

    DateField getMaturityDateField();
    
    DateField getCallDateField();

    BooleanField getIsProxyField();
    
    StringField getProxyNameField();

    /**
     * Both currency accessors return LinkField, so an implementing type must declare these columns
     * as links, not integers.
     */
    LinkField getInstrCurrencyField();

    LinkField getPortfCurrencyField();

    DoubleField getBeginCrossCurrencyField();

    DoubleField getEndCrossCurrencyField();

    DoubleField getPtfBuyAndHoldReturnField();

    DoubleField getBmkTotalCcyReturnField();

    DoubleField getExcessCurrencyReturnField();

    DoubleField getInstrRiskFreeRateField();

    DoubleField getPortfRiskFreeRateField();

    BooleanField getIsCashCarryField();

    BooleanField getIsBuyAndHoldField();
    
    BooleanField getIsReferencePriceField();
}
