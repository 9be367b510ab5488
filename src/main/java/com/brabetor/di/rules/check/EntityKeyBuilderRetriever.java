/*
 * Chooses an EntityKeyBuilder for a stream type and acts as the visitor passed to
 * DIStreamsTriggerringImpactAnalysis.visit. Each visit method replaces the current builder with a
 * new one that shares the same set of known keys. Callers read the builder with
 * getEntityKeyBuilder after the visit.
 */
package com.brabetor.di.rules.check;

import java.util.Set;

public class EntityKeyBuilderRetriever implements DIStreamsTriggerringIAVisitor {

    private final Set<EntityKey> existingEntityKeys;
    /**
     * Remains NULL until a visit method runs, so getEntityKeyBuilder before visit returns a
     * builder that collects nothing.
     */
    private EntityKeyBuilder entityKeyBuilder = EntityKeyBuilder.NULL;

    public EntityKeyBuilderRetriever(Set<EntityKey> existingEntityKeys) {
        this.existingEntityKeys = existingEntityKeys;
    }

    @Override
    public void visitFeesAssociations() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitPshNetValue() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitFundHoldings() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitCorpAction() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitTaxDecomposition() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitCrossHolding() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    /**
     * Portfolio returns use their own builder.
     */
    @Override
    public void visitPortfolioReturns() {
        entityKeyBuilder = new GipsPortfolioReturnsEntityKeyBuilder(existingEntityKeys);
    }

    /**
     * Composite memberships use their own builder.
     */
    @Override
    public void visitCompositeMemberships() {
        entityKeyBuilder = new GipsCompoMembershipEntityKeyBuilder(existingEntityKeys);
    }

    /**
     * Builder whose key date is the current time rather than a date from the object.
     */
    @Override
    public void visitCompositeStrategyRule() {
        entityKeyBuilder = new CompositeStrategyRuleEntityKeyBuilder(existingEntityKeys);
    }

    @Override
    public void visitFeeVersion() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitFeesRate() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitFundTransactions() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    /**
     * Streams with no matching type get the default builder.
     */
    @Override
    public void visitDefault() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    @Override
    public void visitCompositeStrategyAssocRule() {
        entityKeyBuilder = new EntityKeyBuilderDefaultImpl(existingEntityKeys);
    }

    /**
     * Each visit creates a new builder, so calling visit again discards the previous builder and
     * any keys it had not yet moved into the shared set.
     */
    public EntityKeyBuilder getEntityKeyBuilder() {
        return entityKeyBuilder;
    }
}
