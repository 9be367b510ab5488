/*
 * Exposes the object type of TCorpActionPaymentTypeType.LG_INSTANCE, initializing that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TCorpActionPaymentTypeLgType {

    public static final ObjectType INSTANCE = TCorpActionPaymentTypeType.LG_INSTANCE.getObjectType();

}
