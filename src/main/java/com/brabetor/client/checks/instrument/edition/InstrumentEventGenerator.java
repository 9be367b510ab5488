/*
 * Turns the pending changes held in the panel's object set into versioned instrument update
 * operations and runs them. A private visitor walks every change once and sorts field values into
 * two groups. Plain instrument field changes are grouped by instrument id and sent in one
 * operation with a null date. Typogen changes are grouped first by begin date and then by
 * instrument id, and each date gets its own operation. Every create or update it visits is
 * rebased, every delete has its pending changes cancelled, and all operations share one audit
 * comment.
 */
package com.brabetor.client.checks.instrument.edition;

import com.brabetor.client.audit.AuditCommentUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

public class InstrumentEventGenerator {

    private final MoPanelContext moPanelContext;

    public InstrumentEventGenerator(MoPanelContext moPanelContext) {
        this.moPanelContext = moPanelContext;
    }

    public void process(JComponent parent) throws Exception {
        // The audit comment is obtained once, before any operation runs, and the same string is
        // passed to every operation created below.
        String auditComment = AuditCommentUtils.getAuditCommentIfNeeded(moPanelContext.getMoAccess(), parent);
        InstrumentChangeSetVisitor visitor = new InstrumentChangeSetVisitor();
        moPanelContext.getMoSet().visitChanges(visitor);
        // No operation is run for plain instrument fields when none changed; this batch uses a
        // null date, unlike the typogen batches below.
        if (!visitor.instrumentModifications.isEmpty()) {
            InstrumentUpdateWithVersioningOperationContext context =
                    InstrumentUpdateWithVersioningOperationContext.create(null, visitor.instrumentModifications, auditComment, new MoOperationErrorCallbackDialog(parent));
            moPanelContext.getMoAccess().runOperation(context);
        }
        // The TreeMap iterates begin dates in ascending order, so batches for earlier dates run
        // before later ones. Each batch gets its own operation and its own error callback dialog.
        visitor.typogenModifications.forEach((date, instrumentModifications) -> {
            InstrumentUpdateWithVersioningOperationContext context = InstrumentUpdateWithVersioningOperationContext.create(date, instrumentModifications, auditComment, new MoOperationErrorCallbackDialog(parent));
            moPanelContext.getMoAccess().runOperation(context);
        });
    }


    private class InstrumentChangeSetVisitor implements ChangeSetVisitor {

        /**
         * Begin date of the typogen row, then instrument id, then the modifications to send.
         * TreeMap sorts on the date's natural order, so a null begin date would make put throw
         * NullPointerException.
         */
        private final Map<Date, MultiValuesHashMap<Integer, InstrumentUpdateWithVersioningOperationContext.Modification>> typogenModifications = new TreeMap<>();
        /**
         * A multi-valued map, so one instrument id can collect several field modifications, one
         * per changed field.
         */
        private final MultiValuesHashMap<Integer, InstrumentUpdateWithVersioningOperationContext.Modification> instrumentModifications = new MultiValuesHashMap<>();

        @Override
        public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
            // Only created typogen rows produce modifications; other created objects contribute
            // nothing but are still rebased below.
            if (AttrInstrumentTypogenType.INSTANCE.equals(moKey.getObjectType())) {
                populateTypogenModifications(moKey, fieldValues);
            }
            // The object is rebased right after its values are captured, whatever its type.
            moPanelContext.getMoSet().rebase(moKey);
        }

        @Override
        public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
            if (ATTRInstrumentType.INSTANCE.equals(moKey.getObjectType())) {
                Integer instrumentId = moKey.getValue(ATTRInstrumentType.ID);
                // Each changed field becomes one InstrumentModification made of the field name and
                // the new value; the old value is ignored.
                fieldValues.applyOnFields((field, value, oldValue) ->
                        instrumentModifications.add(instrumentId, new InstrumentUpdateWithVersioningOperationContext.InstrumentModification(field.getName(), value))
                );
            } else if (AttrInstrumentTypogenType.INSTANCE.equals(moKey.getObjectType())) {
                populateTypogenModifications(moKey, fieldValues);
            }
            moPanelContext.getMoSet().rebase(moKey);
        }

        @Override
        public void visitDelete(Key moKey) throws Exception {
            // Deletions are not turned into modifications; their pending changes are cancelled
            // instead.
            moPanelContext.getMoSet().cancelAllChanges(moKey);
        }

        private void populateTypogenModifications(Key moKey, FieldValueSet fieldValues) throws Exception {
            // The instrument id comes from the typogen row's key, not from the changed values.
            Integer instrumentId = moKey.getValue(AttrInstrumentTypogenType.ATINS_ID);
            fieldValues.applyOnFields((field, value, oldValue) -> {
                // End-date changes are skipped. The begin date, typogen type and source also come
                // from the key, so only the new value is taken from the changed field.
                if (!AttrInstrumentTypogenType.END_DATE.equals(field)) {
                    Date beginDate = moKey.getValue(AttrInstrumentTypogenType.BEGIN_DATE);
                    MultiValuesHashMap<Integer, InstrumentUpdateWithVersioningOperationContext.Modification> modificationsByInstrumentId = typogenModifications.get(beginDate);
                    // The per-instrument map for a begin date is created the first time that date
                    // is seen and reused for later fields that share it.
                    if (modificationsByInstrumentId == null) {
                        modificationsByInstrumentId = new MultiValuesHashMap<>();
                        typogenModifications.put(beginDate, modificationsByInstrumentId);
                    }
                    modificationsByInstrumentId.add(instrumentId, new InstrumentUpdateWithVersioningOperationContext.TypogenModification(moKey.getValue(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID), value, moKey.getValue(AttrInstrumentTypogenType.SOURCE_ID)));
                }
            });
        }
    }
}
