/*
 * Implements ValueProvider by delegating each getter to one of two EffectProviders fixed at
 * construction. Volatility getters go to the volatility provider and tracking-error getters go to
 * the tracking-error provider. The REA, REP or Mixed prefix of the getter picks getREAEffect,
 * getREPEffect or getMixedEffect, and showCovariance is passed through unchanged. Contribution
 * getters take no flag and exist only for REA and REP.
 */
package com.brabetor.metamodel.results.riskampere;

import com.brabetor.core.mo.ManagedObject;

class ValueProviderImpl implements ValueProvider {
    private final EffectProvider volatilityEffectProvider;
    private final EffectProvider trackingErrorEffectProvider;

    /**
     * ValueProviderBuilder.get() passes volatility first, so swapping these parameters would swap
     * every volatility result with its tracking-error counterpart.
     */
    ValueProviderImpl(EffectProvider volatilityEffectProvider, EffectProvider trackingErrorEffectProvider) {
        this.volatilityEffectProvider = volatilityEffectProvider;
        this.trackingErrorEffectProvider = trackingErrorEffectProvider;
    }

    /** {@inheritDoc} */
    @Override
    public Double getREAVolatility(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return volatilityEffectProvider.getREAEffect(attrskAmpereResultMo, showCovariance);
    }

    /** {@inheritDoc} */
    @Override
    public Double getREATrackingError(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return trackingErrorEffectProvider.getREAEffect(attrskAmpereResultMo, showCovariance);
    }

    /** {@inheritDoc} */
    @Override
    public Double getREPVolatility(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return volatilityEffectProvider.getREPEffect(attrskAmpereResultMo, showCovariance);
    }

    /** {@inheritDoc} */
    @Override
    public Double getREPTrackingError(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return trackingErrorEffectProvider.getREPEffect(attrskAmpereResultMo, showCovariance);
    }

    /** {@inheritDoc} */
    @Override
    public Double getMixedVolatility(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return volatilityEffectProvider.getMixedEffect(attrskAmpereResultMo, showCovariance);
    }

    /** {@inheritDoc} */
    @Override
    public Double getMixedTrackingError(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return trackingErrorEffectProvider.getMixedEffect(attrskAmpereResultMo, showCovariance);
    }

    /**
     * Contribution reads ignore covariance: the provider is queried with the result object alone.
     */
    @Override
    public Double getREATrackingErrorContrib(ManagedObject attrskAmpereResultMo) {
        return trackingErrorEffectProvider.getREAContrib(attrskAmpereResultMo);
    }

    @Override
    public Double getREPTrackingErrorContrib(ManagedObject attrskAmpereResultMo) {
        return trackingErrorEffectProvider.getREPContrib(attrskAmpereResultMo);
    }

    @Override
    public Double getREAVolatilityContrib(ManagedObject attrskAmpereResultMo) {
        return volatilityEffectProvider.getREAContrib(attrskAmpereResultMo);
    }

    @Override
    public Double getREPVolatilityContrib(ManagedObject attrskAmpereResultMo) {
        return volatilityEffectProvider.getREPContrib(attrskAmpereResultMo);
    }
}
