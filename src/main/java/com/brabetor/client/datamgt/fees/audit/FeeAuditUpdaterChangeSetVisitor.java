/*
 * Passes the key of each created or updated object to a FeeAuditManager so an audit is added for
 * it; deletions trigger nothing.
 */
package com.brabetor.client.datamgt.fees.audit;

import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;

public class FeeAuditUpdaterChangeSetVisitor implements ChangeSetVisitor {

   /**
    * Receives one addAudit call per create or update visited.
    */
   private final FeeAuditManager feeAuditManager;

   public FeeAuditUpdaterChangeSetVisitor(FeeAuditManager feeAuditManager) {
      this.feeAuditManager = feeAuditManager;
   }

   @Override public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
      feeAuditManager.addAudit(moKey);
   }

   @Override public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
      feeAuditManager.addAudit(moKey);
   }

   @Override public void visitDelete(Key moKey) throws Exception {
   }

}
