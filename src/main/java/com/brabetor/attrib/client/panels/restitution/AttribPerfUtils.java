/*
 * Converts one AttrPerfEffects record into an AttribPerf row, flattening its attribution effects,
 * transaction amounts and performance figures into new AttrCalc, FormatData and PerfCalc objects.
 * createAttribPerf is the only public entry: it calls the three private builders, then, when the
 * record belongs to a user-defined group, resolves the segment name from the supplied segment set.
 * Small helpers turn nullable wrappers into primitives, with 0 for ints and longs, NaN for floats
 * and doubles and false for booleans, so an absent id and a zero id look the same afterwards.
 */
package com.brabetor.attrib.client.panels.restitution;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.datamgt.types.model.performances.AttrCalc;
import com.brabetor.interfaces.datamgt.types.model.performances.FormatData;
import com.brabetor.interfaces.datamgt.types.model.performances.PerfCalc;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.model.attr.AttrPerfEffects;

import java.util.List;

public class AttribPerfUtils {
    /**
     * perf and its portfolio must be non-null, since getPortfolio().getId() is dereferenced
     * unconditionally. udSegmentMoSet is read only when the record carries a user-defined group
     * id.
     */
    public static AttribPerf createAttribPerf(MoSet udSegmentMoSet, AttrPerfEffects perf, List<ManagedObject> calcOptionValueMos, String benchName, boolean isBenchCalc) {
        AttribPerf attribPerf = new AttribPerf();
        attribPerf.setAttrCalc(createAttrCalc(perf));
        attribPerf.setBeginDate(perf.getBeginDate());
        attribPerf.setBenchId(getIntValue(perf.getBenchId()));
        attribPerf.setBenchName(benchName);
        // For a benchmark calculation the published bench performance is forced to NaN and
        // childPortfId and portfConfigId stay 0. Otherwise all three come from the record, and a
        // null bench performance also becomes NaN.
        if(isBenchCalc) {
            attribPerf.setBenchPerfPub(Float.NaN);
        } else {
            attribPerf.setBenchPerfPub(getFloatValue(perf.getBenchPerfPub()));
            attribPerf.setChildPortfId(getIntValue(perf.getChildPortfId()));
            attribPerf.setPortfConfigId(getIntValue(perf.getPortfConfigId()));
        }   
        attribPerf.setBMixt(getInteractionEffectOptionValue(calcOptionValueMos));
        attribPerf.setCalculDate(perf.getCalculDate());
        attribPerf.setEndDate(perf.getEndDate());
        attribPerf.setFormatData(createFormatData(perf));
        attribPerf.setFrequencyId(getIntValue(perf.getFrequencyId()));
        // A record without an instrument gets insId 0, the same value a null instrument id would
        // give.
        attribPerf.setInsId(perf.getInstrument() == null ? 0 : getIntValue(perf.getInstrument().getId()));
        attribPerf.setInsRel(getIntValue(perf.getAtinsReleaseNumber()));
        attribPerf.setKeyId(getLongValue(perf.getId()));
        attribPerf.setPerfCalc(createPerfCalc(perf));
        attribPerf.setPtfId(getIntValue(perf.getPortfolio().getId()));
        attribPerf.setPortfModifiedDuration(getFloatValue(perf.getPortfModifiedDuration()));
        attribPerf.setBenchModifiedDuration(getFloatValue(perf.getBenchModifiedDuration()));

        // Segmentation fields are filled only for grouped records; otherwise segmentId,
        // segmentationLevelId and both names keep 0 or null, and unassignedGroupId stays null.
        Integer udGroupId = perf.getUserDefinedGroupId();
        Integer udSegmentId = perf.getUdSegmentId();
        if(udGroupId != null) {
            attribPerf.setSegmentationLevelId(getIntValue(udGroupId));
            
            // The segment found by udSegmentId is used without a null check, so the set must
            // contain the segment referenced by each grouped record.
            ManagedObject udSegmentMo = udSegmentMoSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, udSegmentId));
            attribPerf.setUnassignedGroupId(udSegmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID));
            // The segment name comes from the stringifier registered for the segment type, which
            // also receives the whole set as context.
            MoStringifier moStringifier = TypeStringifiers.getStringifier(UdSegmentType.INSTANCE);
            String segName = moStringifier.toString(udSegmentMo, udSegmentMoSet);
            attribPerf.setSegmentationName(segName);
            
            attribPerf.setSegmentId(getIntValue(udSegmentId));
            // An instrument-level row is labelled by its instrument name, and a segment-level row
            // falls back to the segment name.
            if(perf.getInstrument() != null) {
                attribPerf.setSegmentationLevelName(perf.getInstrument().getName());
            } else {
                attribPerf.setSegmentationLevelName(segName);
            }
        }

        attribPerf.attrPtfRef = perf.getPortfolio();
        return attribPerf;
    }

    /**
     * Copies each effect and its Abs counterpart one to one, with missing values ending up NaN.
     * Audits are cleared, and the modification date is the record's attribution date, whereas the
     * other two builders use the end date.
     */
    private static AttrCalc createAttrCalc(AttrPerfEffects perf) {
        AttrCalc attrCalc = new AttrCalc();
        attrCalc.setAllocEffect(getFloatValue(perf.getAssetAllocation()));
        attrCalc.setAllocEffectAbs(getFloatValue(perf.getAssetAllocationAbs()));
        attrCalc.setAttribActorId(getIntValue(perf.getAttribUserId()));
        attrCalc.setAudits(null);
        attrCalc.setCurEffect(getFloatValue(perf.getCurrencyEffect()));
        attrCalc.setCurEffectAbs(getFloatValue(perf.getCurrencyEffectAbs()));
        attrCalc.setExcessReturn(getFloatValue(perf.getExcessReturn()));
        attrCalc.setExcessResturnAbs(getFloatValue(perf.getExcessReturnAbs()));
        attrCalc.setInteract(getFloatValue(perf.getInteraction()));
        attrCalc.setInteractAbs(getFloatValue(perf.getInteractionAbs()));
        attrCalc.setModifDate(perf.getAttribDate());
        attrCalc.setStockPicking(getFloatValue(perf.getStockPicking()));
        attrCalc.setStockPickingAbs(getFloatValue(perf.getStockPickingAbs()));
        attrCalc.setAssetAllocationHiera(getFloatValue(perf.getAssetAllocationHiera()));
        attrCalc.setStockPickingHiera(getFloatValue(perf.getStockPickingHiera()));
        attrCalc.setInteractionHiera(getFloatValue(perf.getInteractionHiera()));
        attrCalc.setCurEffectHiera(getFloatValue(perf.getCurrencyEffectHiera()));
        attrCalc.setFifRelResidualEffect(getFloatValue(perf.getFifRelResidualEffect()));
        attrCalc.setPureCurrencyEffectAbs(getFloatValue(perf.getPureCurrencyEffectAbs()));
        attrCalc.setAssetAllocationInstrAbs(getFloatValue(perf.getAssetAllocationInstrAbs()));
        attrCalc.setAssetAllocationInstr(getFloatValue(perf.getAssetAllocationInstr()));
        attrCalc.setStockPickingInstrAbs(getFloatValue(perf.getStockPickingInstrAbs()));
        attrCalc.setExcessReturnInstrAbs(getFloatValue(perf.getExcessReturnInstrAbs()));
        attrCalc.setBenchValoEffectInstrAbs(getFloatValue(perf.getBenchValoEffectInstrAbs()));
        attrCalc.setBenchValoEffectInstr(getFloatValue(perf.getBenchValoEffectInstr()));
        attrCalc.setStockPickingInstr(getFloatValue(perf.getStockPickingInstr()));
        attrCalc.setExcessReturnInstr(getFloatValue(perf.getExcessReturnInstr()));
        attrCalc.setPureCurrencyEffect(getFloatValue(perf.getPureCurrencyEffect()));
        attrCalc.setFifResidualInstr(getFloatValue(perf.getFifResidualInstr()));
        attrCalc.setFifResidualInstrAbs(getFloatValue(perf.getFifResidualInstrAbs()));
        attrCalc.setBenchValoEffect(getFloatValue(perf.getBenchValoEffect()));
        attrCalc.setBenchValoEffectAbs(getFloatValue(perf.getBenchValoEffectAbs()));
        attrCalc.setFifResidualEffectAbs(getFloatValue(perf.getFifResidualEffectAbs()));
        return attrCalc;
    }

    /**
     * Amounts stay in double precision, unlike the float effects, and missing amounts become NaN;
     * fee transactions are filled from the record's other transactions.
     */
    private static FormatData createFormatData(AttrPerfEffects perf) {
        FormatData formatData = new FormatData();
        formatData.setActorId(getIntValue(perf.getAttribUserId()));
        formatData.setAvgMarketValue(getDoubleValue(perf.getAvgBeginMarketValue()));
        formatData.setIncomeTransactions(getDoubleValue(perf.getIncomeTransactions()));
        formatData.setMarketValueB(getDoubleValue(perf.getBeginMarketValue()));
        formatData.setMarketValueE(getDoubleValue(perf.getEndMarketValue()));
        formatData.setModifDate(perf.getEndDate());
        formatData.setFeesTransactions(getDoubleValue(perf.getOtherTransactions()));
        formatData.setPurchaseTransactions(getDoubleValue(perf.getPurchaseTransactions()));
        formatData.setSellTransactions(getDoubleValue(perf.getSellTransactions()));
        formatData.setTransfertTransactions(getDoubleValue(perf.getTransferTransactions()));
        return formatData;
    }

    /**
     * A missing head-stock flag becomes false and a missing head-stock id becomes 0; every float
     * field narrows through getFloatValue.
     */
    private static PerfCalc createPerfCalc(AttrPerfEffects perf) {
        PerfCalc perfCalc = new PerfCalc();
        perfCalc.setActorId(getIntValue(perf.getAttribUserId()));
        perfCalc.setAudits(null);
        perfCalc.setBenchContrib(getFloatValue(perf.getBenchContrib()));
        perfCalc.setBenchPerf(getFloatValue(perf.getBenchPerf()));
        perfCalc.setBenchRelContrib(getFloatValue(perf.getBenchRelContrib()));
        perfCalc.setBenchRelWeight(getFloatValue(perf.getBenchRelWeighting()));
        perfCalc.setBenchWeight(getFloatValue(perf.getBenchWeighting()));
        perfCalc.setModifDate(perf.getEndDate());
        perfCalc.setPerf(getFloatValue(perf.getPortfPerf()));
        perfCalc.setPerfContrib(getFloatValue(perf.getPortfContrib()));
        perfCalc.setPtfRelContrib(getFloatValue(perf.getPortfRelContrib()));
        perfCalc.setPtfRelWeight(getFloatValue(perf.getPortfRelWeighting()));
        perfCalc.setPtfWeight(getFloatValue(perf.getPortfWeighting()));
        perfCalc.setPtfInstrContrib(getFloatValue(perf.getPortfInstrContrib()));
        perfCalc.setPtfInstrRelContrib(getFloatValue(perf.getPortfInstrRelContrib()));
        perfCalc.setPtfInstrPerf(getFloatValue(perf.getPortfInstrPerf()));
        perfCalc.setBenchInstrContrib(getFloatValue(perf.getBenchInstrContrib()));
        perfCalc.setBenchInstrRelContrib(getFloatValue(perf.getBenchInstrRelContrib()));
        perfCalc.setBenchInstrPerf(getFloatValue(perf.getBenchInstrPerf()));
        perfCalc.setPortfPerfCurrency(getFloatValue(perf.getPortfPerfCurrency()));
        perfCalc.setBenchPerfCurrency(getFloatValue(perf.getBenchPerfCurrency()));
        perfCalc.setPortfPerfBuyHold(getFloatValue(perf.getPortfPerfBuyHold()));
        perfCalc.setPortfPerfBuyHoldInstr(getFloatValue(perf.getPortfPerfBuyHoldInstr()));
        perfCalc.setIsHeadStock(getBooleanValue(perf.getIsHeadStock()));
        perfCalc.setHeadStockId(getIntValue(perf.getHeadStockId()));
        perfCalc.setDecompBenchInstrPerfRel(getFloatValue(perf.getDecompBenchInstrPerfRel()));
        perfCalc.setDecomposedBenchInstrPerf(getFloatValue(perf.getDecomposedBenchInstrPerf()));
        perfCalc.setDecomposedBenchPerf(getFloatValue(perf.getDecomposedBenchPerf()));
        perfCalc.setDecomposedBenchPerfRel(getFloatValue(perf.getDecomposedBenchPerfRel()));
        return perfCalc;
    }

    /**
     * True only when the option value is Boolean.TRUE; an absent, null or non-Boolean value yields
     * false.
     */
    private static boolean getInteractionEffectOptionValue(List<ManagedObject> calcOptionValueMos) {
        return Boolean.TRUE.equals(CalcOptionType.getOptionValue(CalcOptionType.BRINSON_INTERACTION_EFFECT, calcOptionValueMos));
    }

    private static boolean getBooleanValue(Boolean b) {
        return Boolean.TRUE.equals(b);
    }

    private static double getDoubleValue(Double f) {
        // Null and NaN both map to NaN, and other values pass through unchanged.
        return f == null || f.isNaN() ? Double.NaN : f.doubleValue();
    }

    private static float getFloatValue(Double f) {
        // Narrows double to float, so precision is lost: 0.1 becomes the nearest float, and
        // magnitudes beyond the float range, such as 1e39, become infinity.
        return f == null || f.isNaN() ? Float.NaN : f.floatValue();
    }

    private static int getIntValue(Integer i) {
        // Null maps to 0, so a missing id cannot be told from a real 0; getLongValue below does
        // the same for long ids.
        return i == null ? 0 : i.intValue();
    }

    private static long getLongValue(Long l) {
        return l == null ? 0 : l.longValue();
    }
}
