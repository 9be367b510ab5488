/*
 * Provides static helpers that fetch the fee scales of one fee version, or the fee versions of one
 * fee, from a read-only record set. The scales are ordered by band minimum and the versions by fee
 * date. A third helper replays a record set's pending changes into a fee audit manager through a
 * change-set visitor.
 */
package com.brabetor.client.datamgt.fees;

import com.brabetor.client.datamgt.fees.audit.FeeAuditManager;
import com.brabetor.client.datamgt.fees.audit.FeeAuditUpdaterChangeSetVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeVersionType;

import java.util.LinkedList;

public class FeeUtils {


    /**
     * Keeps only scales whose FEE_VERSION_ID equals feeVersionId and copies them into a new list.
     * The caller can therefore sort or edit the list without touching the set. The list is ordered
     * by BAND_MIN through MoFieldComparator.
     */
    public static LinkedList<ManagedObject> getSortedFeeScaleMos(Integer feeVersionId, ReadOnlyMoSet moSet){
        LinkedList<ManagedObject> feeScaleMos = new LinkedList<>(moSet.getAll(FeeScaleType.INSTANCE,
                new MoFieldFilter(FeeScaleType.FEE_VERSION_ID, feeVersionId)));
        feeScaleMos.sort(new MoFieldComparator(FeeScaleType.BAND_MIN));
        return feeScaleMos;
    }

    /**
     * Works the same way for versions, filtering on FEE_ID and ordering by FEE_DATE.
     */
    public static LinkedList<ManagedObject> getSortedFeeVersionMos(Integer feeId, ReadOnlyMoSet moSet){
        LinkedList<ManagedObject> feeVersionMos = new LinkedList<>(moSet.getAll(FeeVersionType.INSTANCE,
                new MoFieldFilter(FeeVersionType.FEE_ID, feeId)));
        feeVersionMos.sort(new MoFieldComparator(FeeVersionType.FEE_DATE));
        return feeVersionMos;
    }

    public static void updateAuditManager(FeeAuditManager feeAuditManager, MoSet moSet) {
        try {
            // Any exception thrown while visiting the changes is wrapped in a RuntimeException, so
            // callers need no throws clause.
            moSet.visitChanges(new FeeAuditUpdaterChangeSetVisitor(feeAuditManager));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
