/*
 * Produces the display label of a multi-factor risk result row and is used by the sorter for
 * alphabetic ordering. Cases are checked in a fixed order: instrument rows, the systematic total,
 * the specific-spread total, specific-spread segment nodes, and finally user-defined groups. The
 * first matching case wins, so a row with INSTR_ID set is labelled as a security even if a later
 * test would also match. The specific-spread cases read calculation option values and segment
 * definitions from the same moSet.
 */
package com.brabetor.metamodel.results.riskmultifactor;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadManagementType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;

/** Stringifier of {@link RiskMultiFactorResultType} required for HierarchyManager */
public class RiskMultiFactorResultByClassificationStringifier implements MoStringifier {

    @Override
    public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {

        // A non-null instrument id is what marks a security-level row.
        Integer instrId = resultMo.get(RiskMultiFactorResultType.INSTR_ID);
        // 1 - Security level
        if (instrId != null) {
            Integer releaseNumber = resultMo.get(RiskMultiFactorResultType.ATINS_RELEASE_NUMBER);
            // The key combines id and release number, so the name comes from that specific
            // instrument release.
            ManagedObject attrInstrMo = moSet.findMo(KeyBuilder.init(ATTRInstrumentType.INSTANCE).set(ATTRInstrumentType.ID, instrId).set(ATTRInstrumentType.RELEASE_NUMBER, releaseNumber).getKey());
            // If the release is not in the set, the label falls back to the id digits, for example
            // 42 gives "42".
            if (attrInstrMo == null) {
                return instrId.toString();
            }
            return attrInstrMo.get(ATTRInstrumentType.NAME);
        }
        // 2 - Total RSRISK factors
        if (RiskMultiFactorResultType.isSystematicRoot(resultMo)) {
            return ATRResource.getString("systematic.total");
        }
        // 3 - Total RSRISK specific spread factors
        if(RiskMultiFactorResultType.isSpecificSpreadRoot(resultMo)){
            String label = ATRResource.getString("specific.total");
            // At total level the label stands alone; otherwise the configured segment name is
            // appended after " - ".
            if (TSpecificSpreadManagementType.isTotalLevel(moSet.getAll(CalcOptionValueType.INSTANCE))) {
                return label;
            } else {
                return label + " - " + getCharacName(moSet);
            }
        }
        // 4 - RSRISK specific spread nodes
        if(RiskMultiFactorResultType.isSpecificSpreadNode(resultMo)){
            return getCharacValue(resultMo,moSet);

        }
        // 5 - Custom root & systematic nodes
        ManagedObject groupMo = MoLinkUtils.findTargetMo(resultMo, RiskMultiFactorResultType.USER_DEFINED_GROUP_ID, moSet);
        MoStringifier groupStringifier = TypeStringifiers.getStringifier(UdGroupType.INSTANCE);
        return groupStringifier.toString(groupMo, moSet);
    }

    /**
     * The segment's instrument field decides how the value id is rendered. For a link field, the
     * id is looked up in the link's target type and formatted by that type's stringifier. For an
     * integer field on a rating segment, only -1 has a label, the "other" resource text.
     */
    private String getCharacValue(ManagedObject resultMo, ReadOnlyMoSet moSet) {
        Integer segmentId= resultMo.get(RiskMultiFactorResultType.SPECIFIC_SEGMENT_ID);
        Integer segmentValueId = resultMo.get(RiskMultiFactorResultType.SPECIFIC_SEGMENT_VALUE_ID);

        ManagedObject segmentMo = moSet.findMo(KeyBuilder.createSingle(TSpecificSpreadSegmentType.INSTANCE, segmentId));
        Field field = TSpecificSpreadSegmentType.getInstrumentSegmentField(segmentMo);

        if(field instanceof LinkField){
            ObjectType targetType =((LinkField)field).getTargetType();
            ManagedObject typoMo =  moSet.findMo(KeyBuilder.createSingle(targetType,segmentValueId));
            return TypeStringifiers.getStringifier(targetType).toString(typoMo, moSet);
        }
        else if(field instanceof IntegerField) {
            if (TSpecificSpreadSegmentCategoryType.isRatingSegment(segmentMo)) {
                if (IntegerUtils.equals(segmentValueId, -1)) {
                    return ATRResource.getString("other");
                }
            }
        }
        // Every case not handled above, including integer rating values other than -1, ends with
        // this marker.
        return "??";
    }

    /**
     * Reads RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID from the calculation options and formats that
     * segment with TSpecificSpreadSegmentType's stringifier.
     */
    private String getCharacName(ReadOnlyMoSet moSet){
        MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
        // The cast requires the option value to be an Integer; any other runtime type throws
        // ClassCastException.
        Integer specificSegmentId = (Integer)CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID, calcOptionValueMos);
        ManagedObject specificSegmentMo = moSet.findMo(KeyBuilder.createSingle(TSpecificSpreadSegmentType.INSTANCE, specificSegmentId));
        return TypeStringifiers.getStringifier(TSpecificSpreadSegmentType.INSTANCE).toString(specificSegmentMo, moSet);
    }
}
