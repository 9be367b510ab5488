/*
 * Builds a group's label, appending the text of its assigned yield curve to the default label, for
 * example "Bonds - Curve X". It finds the AttrUdgroupParam row for all portfolios, the group's
 * segment and the group id, then the curve named by that row's YIELD_CURVE_ID. If any link in this
 * chain is missing, it returns the default label alone.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

class UdGroupCurveAssocMoStringifier implements MoStringifier {

    private final MoStringifier defaultStringifier;
    private final MoStringifier curveStringifier;

    UdGroupCurveAssocMoStringifier(MoStringifier defaultStringifier, MoStringifier curveStringifier) {
        this.defaultStringifier = defaultStringifier;
        this.curveStringifier = curveStringifier;
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        // Keyed on ALL_PORTFOLIOS_ID, so only the all-portfolio assignment is shown, never one for
        // a single portfolio.
        final Key udGroupCurveKey = KeyBuilder.init(AttrUdgroupParamType.INSTANCE)
                .set(AttrUdgroupParamType.ATPTF_ID, PortfolioType.ALL_PORTFOLIOS_ID)
                .set(AttrUdgroupParamType.UD_SEGMENT_ID, mo.get(UdGroupType.UD_SEGMENT_ID))
                .set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, mo.get(UdGroupType.ID)).getKey();
        final ManagedObject udGroupCurveMo = moSet.findMo(udGroupCurveKey);
        // No assignment row, or a row with no curve id, gives the plain default label.
        if (udGroupCurveMo == null || udGroupCurveMo.get(AttrUdgroupParamType.YIELD_CURVE_ID) == null) {
            return defaultStringifier.toString(mo, moSet);
        }
        final ManagedObject yieldcurveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, udGroupCurveMo.get(AttrUdgroupParamType.YIELD_CURVE_ID)));
        // A curve id whose curve is not in the set also falls back to the default label.
        if (yieldcurveMo == null) {
            return defaultStringifier.toString(mo, moSet);
        }
        final StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(defaultStringifier.toString(mo, moSet))
                .append(" - ")
                .append(curveStringifier.toString(yieldcurveMo, moSet));
        return stringBuffer.toString();
    }
}
