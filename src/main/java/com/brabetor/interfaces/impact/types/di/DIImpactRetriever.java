/*
 * Turns the audit rows of one data-integration session into impacts on portfolios, share classes,
 * composites and firms. The constructor loads every audit row of the session once. retrieveImpacts
 * then walks them, translates each row's CHANGE value into change types, and dispatches each type
 * back to this object as a ChangeTypeVisitor. The visitor methods take no arguments: they read the
 * row under processing from currentAuditMo and append to the shared impacts list. Some of them
 * query further rows through moRetriever.
 */
package com.brabetor.interfaces.impact.types.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.ChangeTypeVisitor;
import com.brabetor.interfaces.impact.types.GipsLomImpact;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactRetriever;
import com.brabetor.interfaces.impact.types.ImpactUtils;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.di.audit.DIEntityAuditType;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.brabetor.core.mo.KeyBuilder.createSingle;
import static com.brabetor.interfaces.impact.types.ChangeType.*;
import static com.brabetor.interfaces.impact.types.ImpactUtils.safeVisitChanges;

public class DIImpactRetriever implements ImpactRetriever, ChangeTypeVisitor {

    /**
     * Queried once at construction, so rows written to the session later are not seen.
     */
    private final List< ManagedObject > diEntityAuditMos;
    /**
     * Returned as-is by retrieveImpacts and never cleared, so a second call appends the same
     * impacts again to the same list.
     */
    private final List< Impact > impacts = new ArrayList<>();
    private final MoRetriever moRetriever;
    /**
     * Set just before dispatching a row's change types, and read by every visitor method that
     * builds an impact. It is null until retrieveImpacts first runs.
     */
    private ManagedObject currentAuditMo;

    /**
     * The query runs inside the constructor, so moRetriever must already be usable here.
     */
    public DIImpactRetriever(final MoRetriever moRetriever, final Integer sessionId) {
        this.moRetriever = moRetriever;
        diEntityAuditMos = moRetriever.getMos(DIEntityAuditType.INSTANCE, Constraints.equal(DIEntityAuditType.SESSION_ID, sessionId));
    }

    /**
     * An unknown CHANGE value makes the translator throw IllegalArgumentException, which leaves
     * this loop and leaves impacts holding what earlier rows produced.
     */
    @Override
    public List< Impact > retrieveImpacts() {
        for (final ManagedObject auditMo : diEntityAuditMos) {
            // Must precede the dispatch, since the visitor callbacks find their row only through
            // this field.
            currentAuditMo = auditMo;
            List<ChangeType> changeTypes = DIEntityAuditChangeTranslator.getChangeTypes(currentAuditMo);
            for (ChangeType changeType : changeTypes) {
                safeVisitChanges(changeType, this);    
            }
        }
        return impacts;
    }

    // Ptf Data
    @Override
    public void visitTransactionChange() {
        // Keys a portfolio by the row's ENTITY_ID and uses the row's DATE as both bounds of the
        // impact.
        addPtfImpact(TRANSACTION_CHANGE, DIEntityAuditType.DATE);
    }

    @Override
    public void visitPtfHoldingChange() {
        addPtfImpact(PTF_HOLDING_CHANGE, DIEntityAuditType.DATE);
    }
    
    // Gips Data
    @Override
    public void visitShareNetValueChange() {
        // ENTITY_ID is read as a share id here. Every share class row matching it gets an impact,
        // and no matching row means no impact.
        final Integer shareId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);
        final Constraint shareNetValueConstraint = Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, shareId);
        addShareImpacts(shareNetValueConstraint, SHARE_NET_VALUE_CHANGE);
    }

    // Data Settings - Ptf/Composite
    @Override
        public void visitClassificationChange() {
              // Not used
        }

    @Override
    public void visitDAMSettingChange() {
        // Not used
    }

    @Override
    public void visitBucketCalculModeChange() {
        // Not used
    }

    @Override
    public void visitCarveOutSchemeChange() {
        // Not used
    }

    @Override
    public void visitCalcOptionChange() {
        // Not used
    }

    @Override
    public void visitPtfConfigChange() {
        // Not used
    }

    @Override
    public void visitShareConfigChange() {
        // Not used
    }

    @Override
    public void visitBmkConfigChange() {
        // Not used
    }

    // Global Settings - Independent Data
    @Override
    public void visitIndexDataChange() {
        // Not used
    }

    @Override
    public void visitExchangeRateChange() {
        // Not used
    }

    @Override
    public void visitValuationAdjustment() {
        // Not used
    }

    @Override
    public void visitSecurityValuationAdjustment() {
        // Not used
    }

    @Override
    public void visitCashAdjustment() {
        // Not used
    }

    @Override
    public void visitDerivativesAdjustment() {
        // Not used
    }

    @Override
    public void visitIndexAdjustment() {
        // Not used
    }

    @Override
    public void visitBmkValuation() {
        // Not used
    }

    // Global Settings - Calculation Options
    @Override
    public void visitCalcOptionFIAChange() {
        // Not used
    }

    @Override
    public void visitCalcOptionEquityChange() {
        // Not used
    }

    @Override
    public void visitCalcOptionTotalReturnChange() {
        // Not used
    }

    @Override
    public void visitCalcOptionRiskChange() {
        // Not used
    }

    @Override
    public void visitCalcOptionCheckChange() {
        // Not used
    }

    // Calculation Options - Dependent Data
    @Override
    public void visitPortfolioRevaluation() {
        // Not used
    }

    // Instrument Data
    @Override
    public void visitCorpActionChange() {
        // Both branches read ENTITY_ID, but its meaning depends on the entity type.
        final Constraint corpActionConstraint;
        // entity type 10: the audited entity is the corporate action itself
        if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.OST),
                   currentAuditMo.get(DIEntityAuditType.ENTITY_TYPE_ID))) {
            final Integer corpActionId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);
            // The second equality pairs a share class column with a corporate action column rather
            // than a literal, tying shares to the instrument the corporate action applies to.
            corpActionConstraint = Constraints.and(Constraints.equal(ATTRCorpActionType.ID, corpActionId),
                    Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, ATTRCorpActionType.ATINS_ID));
        } else {
            // Any other entity type treats ENTITY_ID as an instrument id and impacts every share
            // class of that instrument.
            final Integer instrId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);
            corpActionConstraint = Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, instrId);
        }
        addShareImpacts(corpActionConstraint, CORP_ACTION_CHANGE);
    }

    // Fees
    @Override
    public void visitFeeAssocChange() {
        // The share key is built straight from ENTITY_ID without querying the share class, and the
        // impact gets only the row's DATE.
        final Integer shareId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);
        final Key shareKey = createSingle(PortfolioShareClassType.INSTANCE, shareId);
        final Date date = currentAuditMo.get(DIEntityAuditType.DATE);
        impacts.add(new ModificationDateImpact(shareKey, FEE_ASSOC_CHANGE, date));
    }

    @Override
    public void visitFeeCharacChange() {
        final Integer entityTypeId = currentAuditMo.get(DIEntityAuditType.ENTITY_TYPE_ID);
        final Integer entityId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);

        final Constraint constraint;
        // FEE_VERSION rows reach shares through one more hop, from the version to its fee and then
        // to the fee's associations. A FEE row goes directly from the fee to its associations.
        if (TEntityTypeType.FEE == entityTypeId) {
            constraint = Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, FeeAssocType.PORTF_SHARE_ID),
                    Constraints.equal(FeeAssocType.FEE_ID, entityId));
        } else if (TEntityTypeType.FEE_VERSION == entityTypeId) {
            constraint = Constraints.and(
                    Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, FeeAssocType.PORTF_SHARE_ID),
                    Constraints.equal(FeeAssocType.FEE_ID, FeeVersionType.FEE_ID),
                    Constraints.equal(FeeVersionType.ID, entityId));
        } else {
            // Any other entity type aborts the whole retrieveImpacts run, since nothing in this
            // class catches the exception.
            throw new IllegalArgumentException();
        }

        addShareImpacts(constraint, FEE_CHARAC_CHANGE);
    }

    // Composites
    @Override
    public void visitCompositePortfolioEndMVChange() {
        // Begin and end market value changes take the row's DATE, while the return and benchmark
        // changes below take END_DATE.
        addPtfReturnImpact(GIPS_PORTFOLIO_END_MV_CHANGE, DIEntityAuditType.DATE);
    }

    @Override
    public void visitCompositePortfolioBeginMVChange() {
        addPtfReturnImpact(GIPS_PORTFOLIO_BEGIN_MV_CHANGE, DIEntityAuditType.DATE);
    }

    @Override
    public void visitCompositePortfolioGrossReturnCompoChange() {
        addPtfReturnImpact(GIPS_PORTFOLIO_GROSS_RETURN_COMPO_RETURN_CHANGE, DIEntityAuditType.END_DATE);
    }

    @Override
    public void visitCompositePortfolioNetReturnCompoChange() {
        addPtfReturnImpact(GIPS_PORTFOLIO_NET_RETURN_COMPO_RETURN_CHANGE, DIEntityAuditType.END_DATE);
    }

    @Override
    public void visitCompositePortfolioBmkReturnChange() {
        addPtfReturnImpact(GIPS_PORTFOLIO_BMK_RETURN_CHANGE, DIEntityAuditType.END_DATE);
    }

    @Override
    public void visitCompositePortfolioReturnCalculation() {
        // Unlike the other composite methods, this one builds a single portfolio impact rather
        // than a GIPS and LOM pair, bounded on both sides by END_DATE.
        addPtfImpact(GIPS_PORTFOLIO_RETURN_ALGO, DIEntityAuditType.END_DATE);
    }

    @Override
    public void visitFirmPortfolioAssocChange() {
        // Not implemented
    }

    @Override
    public void visitCompositeMembershipChange() {
        // The only caller of addImpact with distinct fields, giving the composite a DATE to
        // END_DATE range.
        addImpact(GIPS_COMPOSITE_MEMBERSHIP_CHANGE, DIEntityAuditType.DATE, DIEntityAuditType.END_DATE, GipsCompositeType.INSTANCE);
    }

    // Composites - Independent Data
    @Override
    public void visitPortfolioOrCompositeCurrencyChange() {
        // Not used
    }

    @Override
    public void visitCrossHoldingChange() {
        final Integer crossHoldingId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);

        // ENTITY_ID is the cross holding id here, and the firm, composite, portfolio and date all
        // come from the stored cross holding row, not from the audit row.
        final ManagedObject crossHoldingMo = moRetriever.getFirstOrNull(GipsCrossHoldingType.INSTANCE, Constraints.equal(GipsCrossHoldingType.ID, crossHoldingId));
        if (crossHoldingMo == null) {
            return; // cannot determine impacted cross holding: should not impact
        }

        final Integer firmId = crossHoldingMo.get(GipsCrossHoldingType.FIRM_ID);
        final Integer compositeId = crossHoldingMo.get(GipsCrossHoldingType.COMPOSITE_ID);
        final Integer portfolioId = crossHoldingMo.get(GipsCrossHoldingType.PORTFOLIO_ID);
        final Date date = crossHoldingMo.get(GipsCrossHoldingType.DATE);

        if (firmId != null) {
            // Loads every firm association, unfiltered. ImpactUtils then picks the first
            // association matching the firm and portfolio at the cross holding date.
            final MoList assocMos = moRetriever.getMos(GipsFirmAssocType.INSTANCE);
            final ManagedObject impactedAssoc = ImpactUtils.getFirstImpactedFirmPortfolioAssocAtDate(MoSetBuilder.createFromList(assocMos), firmId, portfolioId, date);
            if (impactedAssoc != null) { // otherwise cannot determine impacted firm portfolio assoc: no firm impact
                // The firm key comes from the association found, not directly from the cross
                // holding's FIRM_ID.
                final Key key = createSingle(GipsFirmType.INSTANCE, impactedAssoc.get(GipsFirmAssocType.FIRM_ID));
                impacts.add(new ModificationDateImpact(key, GIPS_CROSS_HOLDING_CHANGE, date, date));
            }
        }
        // Checked independently of the firm branch, so one cross holding can impact both a firm
        // and a composite.
        if (compositeId != null) {
            // The composite id is used as-is with no further lookup, and the cross holding date
            // bounds the impact on both sides.
            final Key key = createSingle(GipsCompositeType.INSTANCE, compositeId);
            impacts.add(new ModificationDateImpact(key, GIPS_CROSS_HOLDING_CHANGE, date, date));
        }
    }
    
    @Override
    public void visitDoubleCountingCalculation() {
        // Not used
    }

    // Private utils
    private void addShareImpacts(final Constraint constraint, final ChangeType changeType) {
        // One impact is added per matching share class, all with the row's DATE. An empty result
        // adds nothing.
        final Date date = currentAuditMo.get(DIEntityAuditType.DATE);
        final MoList shareMos = moRetriever.getMos(PortfolioShareClassType.INSTANCE, constraint);
        for (final ManagedObject shareMo : shareMos) {
            impacts.add(new ModificationDateImpact(shareMo.getKey(), changeType, date));
        }
    }

    /**
     * The same date field is passed as start and end, so the portfolio impact covers a single
     * date.
     */
    private void addPtfImpact(final ChangeType changeType, final DateField impactDate) {
        addImpact(changeType,impactDate, impactDate, PortfolioType.INSTANCE);
    }

    /**
     * Adds two impacts for the portfolio keyed by ENTITY_ID, one of GIPS type and one of LOM type.
     * Both use the chosen date as start and end.
     */
    private void addPtfReturnImpact(final ChangeType portfolioReturnChangeType, final DateField impactDateField) {
        final Integer portfolioId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);
        final Date date = currentAuditMo.get(impactDateField);
        final Key ptfKey = createSingle(PortfolioType.INSTANCE, portfolioId);
        impacts.add(new GipsLomImpact(ptfKey, portfolioReturnChangeType, date, date, TCompositeFirmTypeType.GIPS_TYPE));
        impacts.add(new GipsLomImpact(ptfKey, portfolioReturnChangeType, date, date, TCompositeFirmTypeType.LOM_TYPE));
    }
    
    /**
     * ENTITY_ID must be an id of objectType, since it becomes that type's single-value key.
     */
    private void addImpact(ChangeType changeType, DateField impactDate,DateField impactEndDate,ObjectType objectType){
        final Integer entityId = currentAuditMo.get(DIEntityAuditType.ENTITY_ID);
        final Date date = currentAuditMo.get(impactDate);
        final Date endDate = currentAuditMo.get(impactEndDate);
        final Key key = createSingle(objectType, entityId);
        impacts.add(new ModificationDateImpact(key, changeType, date, endDate));
    }
    
}
