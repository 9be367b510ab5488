/*
 * A TRANSACTION_CHANGE impact whose date span runs from the earlier to the later of a
 * transaction's date before and after modification. It also carries a nullable flag for composite
 * result impacts. During serialization this flag is written and read after all parent fields.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.mo.Key;
import com.brabetor.core.util.DateUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class TransactionModificationImpact extends ModificationDateImpact {

    private Boolean compositeResultImpacts;

    public TransactionModificationImpact(Key key, Date initialTransactionDate, Date modifiedTransactionDate,
                                         Boolean compositeResultImpacts) {
        // minDate and maxDate order the two dates, so callers may pass them either way round. For
        // example, moving a transaction from day 10 back to day 3 gives a modification date of day
        // 3 and an end date of day 10.
        super(key, ChangeType.TRANSACTION_CHANGE,
                DateUtils.minDate(initialTransactionDate, modifiedTransactionDate),
                DateUtils.maxDate(initialTransactionDate, modifiedTransactionDate));
        this.compositeResultImpacts = compositeResultImpacts;
    }

    /**
     * Returns the Boolean as passed to the constructor, so the result may be null and unboxing it
     * needs a null check.
     */
    public Boolean hasCompositeResultImpacts() {
        return compositeResultImpacts;
    }

    @Override
    public void visit(ImpactVisitor impactVisitor) {
        // ImpactVisitor has no TransactionModificationImpact overload, so
        // visit(ModificationDateImpact), the most specific match, is the one called.
        impactVisitor.visit(this);
    }

    @Override
    void serialize(ObjectOutputStream out) throws IOException {
        super.serialize(out);
        // Written after the parent's fields, matching the read order in deserialize below.
        out.writeObject(compositeResultImpacts);
    }

    @Override
    void deserialize(ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.deserialize(in);
        // Read after super.deserialize has consumed the parent's fields, mirroring serialize.
        compositeResultImpacts = (Boolean)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        serialize(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        deserialize(in);
    }
}
