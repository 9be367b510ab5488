/*
 * Resolves a GIPS reference association id from three operands: SLOT_NUMBER, COMPOSITE_CODE and
 * BEGIN_DATE. The composite code is first mapped to a portfolio id through a cache that is loaded
 * once from all portfolios. That id, the slot number and the begin date then drive a query for the
 * matching association row. An unknown composite yields null with no message, while a missing
 * association adds an error to the followup handler and also yields null. getFullKey wraps the
 * same three operands in a value-equal key so that transco caching tells the cases apart.
 */
package com.brabetor.di.engine.transcos.rules;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.providers.TranscoOperandsAccessor;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Transcoding rule for m2m type reference.association.identification
 */
public class ReferenceAssociationTranscoRule implements TranscoRule {
    /**
     * Portfolio CODE to ID, filled by getCompositeId on its first call.
     */
    private final Map<String, Integer> compositeIdByCode = new HashMap<>();

    private TranscoOperandsAccessor operandsAccessor;

    @Override
    public StringField getExternalDrimField() {
        return PortfolioType.CODE;
    }

    @Override
    public void setOperands(TranscoOperandsAccessor operandsAccessor) {
        this.operandsAccessor = operandsAccessor;
    }

    @Override
    public Object getFullKey(Object key) {
        // The key argument is ignored; all three operands form the cache key, so the same
        // composite with another slot or date is a different entry.
        return new ReferenceAssocKey((Integer)getInputValue("SLOT_NUMBER"),
                (String) getInputValue("COMPOSITE_CODE"),
                (Date) getInputValue("BEGIN_DATE"));
    }

    @Override
    public Object getTranscodedValue(Dictionary.StreamField streamField, Db db, FollowupHandler followupHandler) {
        Integer slotNumber = (Integer)getInputValue("SLOT_NUMBER");
        String compositeCode = (String)getInputValue("COMPOSITE_CODE");
        Date beginDate = (Date)getInputValue("BEGIN_DATE");

        Integer compositeId = getCompositeId(compositeCode, db);
        // An unknown composite code is not reported; only a known composite with no matching
        // association produces a message.
        if(compositeId == null) {
            return null;
        }

        Integer referenceAssocId = getReferenceAssocId(slotNumber, compositeId, beginDate, db);
        if(referenceAssocId == null) {
            // The error carries all inputs and the resolved composite id; the method still returns
            // null afterwards.
            followupHandler.addMessage(null, Message.error("msg.compositeRefAssocDescription.di")
                    .set("COMPOSITE_CODE", compositeCode)
                    .set("COMPOSITE_ID", compositeId)
                    .set("POSITION", slotNumber)
                    .set("DATE", beginDate),
                    null);
        }

        return referenceAssocId;
    }

    private Object getInputValue(String fieldId) {
        Dictionary.StreamField field = operandsAccessor.getStream().getField(fieldId);
        return operandsAccessor.getValueFromDISTable(field.getFormattedDataField()).getAccessor().get();
    }

    private Integer getCompositeId(String compositeCode, Db db) {
        // Emptiness marks the not-yet-loaded state, so if the portfolio query returns no rows it
        // is run again on every call.
        if(compositeIdByCode.isEmpty()) {
            db.getQueryBuilder(PortfolioType.INSTANCE).select(PortfolioType.CODE).getQuery().executeAsMoList()
                    .forEachMoRun(portfolioMo ->
                            compositeIdByCode.put(portfolioMo.get(PortfolioType.CODE), portfolioMo.get(PortfolioType.ID)));
        }
        return compositeIdByCode.get(compositeCode);
    }

    private Integer getReferenceAssocId(Integer slotNumber, Integer compositeId, Date beginDate, Db db) {
        // The slot number is matched against REFERENCE_ID, and all three conditions must hold.
        Constraint globalConstraint = Constraints.and(
                Constraints.equal(GipsReferenceAssocType.REFERENCE_ID, slotNumber),
                Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId),
                Constraints.equal(GipsReferenceAssocType.BEGIN_DATE, beginDate));

        // Results are not cached, so this runs one query per call; if several rows match, only the
        // first one returned is used.
        ManagedObject referenceAssocMo = db.getQueryBuilder(GipsReferenceAssocType.INSTANCE, globalConstraint)
                .getQuery().executeAsMoList().getFirstOrNull();
        return referenceAssocMo != null ? referenceAssocMo.get(GipsReferenceAssocType.ID) : null;
    }

    /**
     * Cache key with null-safe equality over all three fields, so two keys built from equal
     * operands find the same entry.
     */
    private static class ReferenceAssocKey {
        private final Integer slotNumber;
        private final String compositeCode;
        private final Date beginDate;

        private ReferenceAssocKey(Integer slotNumber, String compositeCode, Date beginDate) {
            this.slotNumber = slotNumber;
            this.compositeCode = compositeCode;
            this.beginDate = beginDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ReferenceAssocKey)) return false;

            ReferenceAssocKey that = (ReferenceAssocKey) o;

            // A null field equals only a null field in the other key.
            if (beginDate != null ? !beginDate.equals(that.beginDate) : that.beginDate != null) return false;
            if (compositeCode != null ? !compositeCode.equals(that.compositeCode) : that.compositeCode != null)
                return false;
            return slotNumber != null ? slotNumber.equals(that.slotNumber) : that.slotNumber == null;
        }

        @Override
        public int hashCode() {
            // Combines the field hashes with the usual 31 multiplier; a key whose fields are all
            // null hashes to 0.
            int result = slotNumber != null ? slotNumber.hashCode() : 0;
            result = 31 * result + (compositeCode != null ? compositeCode.hashCode() : 0);
            result = 31 * result + (beginDate != null ? beginDate.hashCode() : 0);
            return result;
        }
    }

    /**
     * Registered in TranscoRulesRepository under reference.association.identification.
     */
    public static final TranscoRuleFactory FACTORY = ReferenceAssociationTranscoRule::new;
}
