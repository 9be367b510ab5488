/*
 * Produces the display label of a risk multi-factor result row, which
 * RiskMultiFactorResultByFactorSorter compares to order rows. Rows linked to an aggregated curve
 * factor are named after a curve or a currency; other rows get the total label, a factor type
 * name, or a name from a type visitor, and anything unmatched gets an empty label.
 */
package com.brabetor.metamodel.results.riskmultifactor;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;

public class RiskMultiFactorResultByFactorStringifier implements MoStringifier {

    public String toString(ManagedObject riskMultiFactorResultMo, ReadOnlyMoSet moSet) {
        // The linked risk factor decides which labelling branch applies.
        ManagedObject riskFactorMo = MoLinkUtils.findTargetMo(riskMultiFactorResultMo, RiskMultiFactorResultType.RISK_FACTOR_ID, moSet);
        if (RiskFactorType.isAggregatedCurveFactor(riskFactorMo)) {
            ManagedObject curveMo = MoLinkUtils.findTargetMo(riskFactorMo, RiskFactorType.CURVE_ID, moSet);
            // A curve factor with no linked curve gets an empty label before the row type is even
            // checked.
            if (curveMo == null) return "";
            // The result row's own type, not the factor's, chooses between the curve's name
            // (systematic spread) and the factor's currency (any other type).
            if (TRiskFactorTypeType.isSystematicSpreadRiskFactorType(riskMultiFactorResultMo.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID))) {
                MoStringifier curveStringifier = TypeStringifiers.getStringifier(YieldCurveType.INSTANCE);
                return curveStringifier.toString(curveMo, moSet);
            } else {
                MoStringifier currencyStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
                ManagedObject currencyMo = MoLinkUtils.findTargetMo(riskFactorMo, RiskFactorType.CURRENCY_ID, moSet);
                return currencyStringifier.toString(currencyMo, moSet);
            }
        } else {
            Integer riskFactorTypeId = riskMultiFactorResultMo.get(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID);
            Integer riskFactorId = riskMultiFactorResultMo.get(RiskMultiFactorResultType.RISK_FACTOR_ID);

            // Same sentinel pair the sorter treats as root: RISK_FACTOR_TYPE_ID -1 with
            // RISK_FACTOR_ID -1000.
            if (IntegerUtils.equals(-1, riskFactorTypeId) && IntegerUtils.equals(riskFactorId, -1000)) {
                return ATRResource.getString("restitution.multiFactor.total");
            }
            // Factors at total level are labelled by their type name alone, without the visitor.
            if (RiskFactorType.isTotalLevelFactor(riskFactorId))
                return TRiskFactorTypeType.getRiskFactorTypeName(riskFactorTypeId);
            // A null type that matched nothing above falls through to the empty label.
            if (riskFactorTypeId != null) {
                CodeMultiRiskFactorTypeVisitor codeMultiRiskFactorTypeVisitor = new CodeMultiRiskFactorTypeVisitor(riskMultiFactorResultMo, moSet);
                TRiskFactorTypeType.visit(riskFactorTypeId, codeMultiRiskFactorTypeVisitor);
                return codeMultiRiskFactorTypeVisitor.getName();
            }
        }
        return "";
    }
}
