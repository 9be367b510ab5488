/*
 * Declares read-only lookups over typology data: transaction category and paydown status by type
 * id, and government, IRS and KRD/DAM default-effect data by an instrument's fixed income
 * category.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;

/**
 * Service for access to some simple typology data (immutable)
 *
 */
public interface SimpleTypologiesManager extends StatelessService<SimpleTypologiesManager> {

    boolean isPaydown(Integer typeId);

    Integer getTransactionCategory(Integer typeId);

    boolean isGovernmentCategory(ManagedObject attrInstrMo);

    boolean isIRSCategory(ManagedObject attrInstrMo);

    Integer getKrdDamDefaultEffect(ManagedObject attrInstrMo);

}
