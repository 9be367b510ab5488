/*
 * Keeps an in-memory set of fee ids that have audit records, so table rows can ask feeHasAudit
 * without another query. The set is filled once when init builds the manager, from the distinct
 * PARENT_ID of every AuditLinkedType object in the MoSet. addAudit then adds the owning fee id of
 * a fee, fee version, fee scale or fee association when one of them gains audit. Nothing removes
 * ids, so the set only grows for the manager's lifetime.
 */
package com.brabetor.client.datamgt.fees.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeeAuditManager {
    /**
     * Holds fee ids only; lookups for other entity kinds must first be mapped to their fee.
     */
    private final Set<Integer> feeIdsWithAudit = new HashSet<>();
    private final MoSet moSet;

    public static FeeAuditManager init(MoSet moSet) {
        return new FeeAuditManager(moSet);
    }

    private FeeAuditManager(MoSet moSet) {
        this.moSet = moSet;
        // Loading in the constructor means the MoSet must already hold the audit objects when init
        // is called.
        loadFeeIdsWithAuditFee();
    }

    private void loadFeeIdsWithAuditFee() {
        List<ManagedObject> auditMos = moSet.getAll(AuditLinkedType.INSTANCE);
        // Each audit object's PARENT_ID is taken as a fee id, and duplicates collapse into one
        // entry.
        Set<Integer> feeIds = MoUtils.getDistinctValues(auditMos, (Field) AuditLinkedType.PARENT_ID);
        feeIdsWithAudit.addAll(feeIds);
    }

    public boolean feeHasAudit(Integer feeId) {
        return feeIdsWithAudit.contains(feeId);
    }

    /**
     * Maps the key's object type to its owning fee: a fee adds its own ID, while a version, scale
     * or association adds its FEE_ID. Keys of any other type add nothing.
     */
    public void addAudit(Key moKey) {
        ManagedObject sourceMo = moSet.findMo(moKey);
        if (((Object) moKey.getObjectType()).equals(FeeType.INSTANCE)) {
            feeIdsWithAudit.add((Integer) sourceMo.get((Field) FeeType.ID));
        }
        if (((Object) moKey.getObjectType()).equals(FeeVersionType.INSTANCE)) {
            feeIdsWithAudit.add((Integer) sourceMo.get((Field) FeeVersionType.FEE_ID));
        }
        if (((Object) moKey.getObjectType()).equals(FeeScaleType.INSTANCE)) {
            feeIdsWithAudit.add((Integer) sourceMo.get((Field) FeeScaleType.FEE_ID));
        }
        if (((Object) moKey.getObjectType()).equals(FeeAssocType.INSTANCE)) {
            feeIdsWithAudit.add((Integer) sourceMo.get((Field) FeeAssocType.FEE_ID));
        }
    }
}
