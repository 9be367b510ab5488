/*
 * Describes how one kind of transaction, cash or non-cash, maps between local TransactionType
 * fields and an ATTR database type; TransactionConverter reads it in both directions.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Collection;

public interface TransactionFieldMapper {

    /**
     * ToLocalModel skips a field when this returns null.
     */
    Field getAttrTransactionField(Field transactionField);

    Collection<Field> getMappedAttrFields();

    Collection<Field> getMappedFields();

    Collection<Field> getMappedExtendedTransactionFields();

    boolean isCash();

    ObjectType getAttrObjectType();

    ObjectType getExtendedTransaction();

    void convertTransactionMo(ManagedObjectBuilder transactionMoBuilder, ManagedObject attrTransactionMo, ManagedObject extendedTransactionMo);
}
