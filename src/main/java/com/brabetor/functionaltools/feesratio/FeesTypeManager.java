/*
 * Looks up the fee type id of a transaction type and the fee group id of a fee type or transaction
 * type.
 */
package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.services.StatelessService;

public interface FeesTypeManager extends StatelessService<FeesTypeManager> {

	Integer getFeesId(Integer transactionTypeId);

	Integer getFeesGroupId(Integer feesTypeId);

	Integer getFeesGroupIdFromTransactionTypeId(Integer transactionTypeId);

}
