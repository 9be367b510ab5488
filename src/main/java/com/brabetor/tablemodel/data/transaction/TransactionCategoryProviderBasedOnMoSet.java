/*
 * Resolves a transaction type id to its category id by finding the matching TTransactionType MO in
 * the given MoSet.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.typology.TTransactionTypeType;

public class TransactionCategoryProviderBasedOnMoSet implements TransactionConverter.TransactionCategoryProvider {

    private final MoSet moSet;

    public TransactionCategoryProviderBasedOnMoSet(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public Integer getTransactionCategory(Integer transactionTypeId) {
        ManagedObject tTransactionTypeMo = moSet.findMo(KeyBuilder.createSingle(TTransactionTypeType.INSTANCE, transactionTypeId));
        // If the set holds no transaction type with that id, the result is null rather than an
        // error.
        if (tTransactionTypeMo == null) {
            return null;
        }
        return tTransactionTypeMo.get(TTransactionTypeType.CATEGORY_TYPE_ID);
    }
}
