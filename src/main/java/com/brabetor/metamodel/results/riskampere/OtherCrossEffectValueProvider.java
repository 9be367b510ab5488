/*
 * Computes cross-effect volatility by summing four fields of a risk result ManagedObject: the CCY,
 * CCY_X, FIF_REF and EFFECT_CCY columns, taken separately for REA, REP and mixed effects. Each
 * volatility getter chooses between the _CORREL set of columns and the plain set by one rule. A
 * bucket row (null ATINS_ID), or any call with covariance off, takes the _CORREL set, and only an
 * instrument row with covariance on takes the plain set. Tracking errors and their contributions
 * always return null. Volatility contributions are read from the EFFECT_CCY_CONTRIB field alone.
 */
package com.brabetor.metamodel.results.riskampere;

import static com.brabetor.core.util.DoubleUtils.sum;
import static com.brabetor.metamodel.results.AttrskAmpereType.ATINS_ID;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_CCY;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_CCY_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_CCY_X;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_CCY_X_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_EFFECT_CCY;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_EFFECT_CCY_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_FIF_REF;
import static com.brabetor.metamodel.results.AttrskAmpereType.MIXED_X_FIF_REF_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_CCY;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_CCY_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_CCY_X;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_CCY_X_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_EFFECT_CCY;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_EFFECT_CCY_CONTRIB;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_EFFECT_CCY_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_FIF_REF;
import static com.brabetor.metamodel.results.AttrskAmpereType.REA_X_FIF_REF_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_CCY;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_CCY_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_CCY_X;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_CCY_X_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_EFFECT_CCY;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_EFFECT_CCY_CONTRIB;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_EFFECT_CCY_CORREL;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_FIF_REF;
import static com.brabetor.metamodel.results.AttrskAmpereType.REP_X_FIF_REF_CORREL;

import com.brabetor.core.mo.ManagedObject;

class OtherCrossEffectValueProvider implements ValueProvider {

    @Override
    public Double getREAVolatility(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        // Example: ATINS_ID 7 with showCovariance false fails the bucket test but passes the flag
        // test, so the four REA _CORREL fields are summed. The same row with showCovariance true
        // falls through to the plain fields.
        if (isBucket(attrskAmpereResultMo) || !showCovariance) {
            return sum(attrskAmpereResultMo.get(REA_X_CCY_CORREL),
                    attrskAmpereResultMo.get(REA_X_CCY_X_CORREL),
                    attrskAmpereResultMo.get(REA_X_FIF_REF_CORREL),
                    attrskAmpereResultMo.get(REA_X_EFFECT_CCY_CORREL));
        }
        // On a non-bucket row with covariance on, the plain columns without the _CORREL suffix are
        // summed.
        return sum(attrskAmpereResultMo.get(REA_X_CCY),
                attrskAmpereResultMo.get(REA_X_CCY_X),
                attrskAmpereResultMo.get(REA_X_FIF_REF),
                attrskAmpereResultMo.get(REA_X_EFFECT_CCY));
    }

    /**
     * No tracking error is given for cross effects, whatever the row or flag, and the REP and
     * mixed variants below do the same.
     */
    @Override
    public Double getREATrackingError(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return null;
    }

    @Override
    public Double getREPVolatility(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        // The selection is the same as in the REA case, applied to the REP columns.
        if (isBucket(attrskAmpereResultMo) || !showCovariance) {
            return sum(attrskAmpereResultMo.get(REP_X_CCY_CORREL),
                    attrskAmpereResultMo.get(REP_X_CCY_X_CORREL),
                    attrskAmpereResultMo.get(REP_X_FIF_REF_CORREL),
                    attrskAmpereResultMo.get(REP_X_EFFECT_CCY_CORREL));
        }
        return sum(attrskAmpereResultMo.get(REP_X_CCY),
                attrskAmpereResultMo.get(REP_X_CCY_X),
                attrskAmpereResultMo.get(REP_X_FIF_REF),
                attrskAmpereResultMo.get(REP_X_EFFECT_CCY));
    }

    @Override
    public Double getREPTrackingError(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return null;
    }

    @Override
    public Double getMixedVolatility(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        // Mixed effects follow the same rule over the MIXED columns, and this provider has no
        // mixed contribution getter.
        if (isBucket(attrskAmpereResultMo) || !showCovariance) {
            return sum(attrskAmpereResultMo.get(MIXED_X_CCY_CORREL),
                    attrskAmpereResultMo.get(MIXED_X_CCY_X_CORREL),
                    attrskAmpereResultMo.get(MIXED_X_FIF_REF_CORREL),
                    attrskAmpereResultMo.get(MIXED_X_EFFECT_CCY_CORREL));
        }
        return sum(attrskAmpereResultMo.get(MIXED_X_CCY),
                attrskAmpereResultMo.get(MIXED_X_CCY_X),
                attrskAmpereResultMo.get(MIXED_X_FIF_REF),
                attrskAmpereResultMo.get(MIXED_X_EFFECT_CCY));
    }

    @Override
    public Double getMixedTrackingError(ManagedObject attrskAmpereResultMo, boolean showCovariance) {
        return null;
    }

    /**
     * Tracking error contributions are null for both REA and REP.
     */
    @Override
    public Double getREATrackingErrorContrib(ManagedObject attrskAmpereResultMo) {
        return null;
    }

    @Override
    public Double getREPTrackingErrorContrib(ManagedObject attrskAmpereResultMo) {
        return null;
    }

    /**
     * Only the EFFECT_CCY part has a contribution field here. The CCY, CCY_X and FIF_REF parts
     * summed into the volatility are not read, so this contribution is not a sum of four parts.
     */
    @Override
    public Double getREAVolatilityContrib(ManagedObject attrskAmpereResultMo) {
        return attrskAmpereResultMo.get(REA_X_EFFECT_CCY_CONTRIB);
    }

    @Override
    public Double getREPVolatilityContrib(ManagedObject attrskAmpereResultMo) {
        return attrskAmpereResultMo.get(REP_X_EFFECT_CCY_CONTRIB);
    }

    /**
     * This is the same bucket test as in EffectProvider's container: a null ATINS_ID marks a
     * bucket row.
     */
    private boolean isBucket(ManagedObject attrskAmpereResultMo) {
        return attrskAmpereResultMo.get(ATINS_ID) == null;
    }
}
