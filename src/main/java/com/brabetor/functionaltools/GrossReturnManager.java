/*
 * Provides the indicator ids tied to fees types: either all of them, or those for one transaction
 * type's fees.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.services.StatelessService;

import java.util.Collection;
import java.util.List;

public interface GrossReturnManager extends StatelessService<GrossReturnManager> {

    Collection<Integer> getGrossReturnIndicatorIds();

    List<Integer> getIndicatorIds(Integer transactionTypeId);
}
