/*
 * Works out the period id for one treatment execution from parameter values stored on that
 * execution, read from localMoSet by execution id and parameter id. getPeriodId tries the sources
 * in a fixed order: a fixed period (530), then the config flag (601), then a period setting id
 * (603), then a period lot id (602). The setting path filters the setting's associations by the
 * end-of-period types that match the calculation date, and the lot path takes the lot's
 * compositions. Both paths then hand the candidate ids to OpenResultsVisitor.getMax. A missing
 * parameter, record or match gives null rather than an exception.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;

import java.util.Date;
import java.util.List;

/**
 *
 * Utility class to find the period for a given portfolio and calcul date
 *
 */
public class PeriodSettingHelper {

    /**
     * moAccess is used only for the portfolio/config link query; every other lookup reads the
     * preloaded localMoSet.
     */
    private final MoAccess moAccess;
    private final ReadOnlyMoSet localMoSet;


    private PeriodSettingHelper(MoAccess moAccess, ReadOnlyMoSet localMoSet){
        this.moAccess = moAccess;
        this.localMoSet = localMoSet;
    }

    /**
     * Static factory with no checks; null arguments fail only later, when a lookup uses them.
     */
    public static PeriodSettingHelper init(MoAccess moAccess, ReadOnlyMoSet localMoSet){
        return new PeriodSettingHelper(moAccess, localMoSet);
    }

    /**
     * Once a fixed period is set it wins, and the config parameter is not read. When 601 parses to
     * true, the config result is returned even if it is null, with no fallback to 603 or 602.
     * Example: 530 empty, 601 "false" and 603 "12" leads to getMaxPeriod(12, calculDate).
     */
    public Integer getPeriodId(final ManagedObject execMo, Integer portfId, Integer portfConfigId, Date calculDate){
        String periodId = getParamValue(530, localMoSet, execMo);
        String usePeriodsSetting = getParamValue(601, localMoSet, execMo);
        String periodsSettingId = getParamValue(603, localMoSet, execMo);
        String periodsLotId = getParamValue(602, localMoSet, execMo);
        if (StringUtils.isNotEmpty(periodId)) {
            // Fixed period is set
            return OpenResultsVisitor.convertCalculPeriodToPeriod(periodId, localMoSet);
        } else if (StringUtils.isNotEmpty(usePeriodsSetting)){
            // Boolean.valueOf is true only for "true", ignoring case, so any other text such as
            // "yes" falls through to the setting and lot cases.
            Boolean usePeriodSettingOnConfig = Boolean.valueOf(usePeriodsSetting);
            if (Boolean.TRUE.equals(usePeriodSettingOnConfig)){
                // Periods setting on config is set
                return getPeriodIdOnConfig(portfId, portfConfigId, calculDate);
            }
            // Else: fall through to following cases
        }
        if(StringUtils.isNotEmpty(periodsSettingId)) {
            // Periods setting is set
            Integer settingId = IntegerUtils.getInteger(periodsSettingId);
            // A null settingId is allowed here; getMaxPeriod returns null for it.
            return getMaxPeriod(settingId, calculDate);
        } else if (StringUtils.isNotEmpty(periodsLotId)){
            // Periods lot is set
            Integer lotId = IntegerUtils.getInteger(periodsLotId);
            return getFirstPeriodOnLot(lotId);
        } else {
            return null;
        }
    }

    private Integer getPeriodIdOnConfig(Integer portfId, Integer portfConfigId, Date calculDate) {
        final Integer periodSettingId = getPeriodSettingIdOnConfig(portfId, portfConfigId);
        return getMaxPeriod(periodSettingId, calculDate);
    }

    /**
     * When several link rows match the portfolio and config, the first returned row's setting id
     * is used; the column itself may be null.
     */
    private Integer getPeriodSettingIdOnConfig(Integer portfId, Integer portfConfigId) {
        List<ManagedObject> configMos = moAccess.runQueries(
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID,portfId),
                                Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId))
                ).select(ATTRLinkAttrPtfBenchType.PERIOD_SETTING_ID));
        if(configMos.isEmpty()){
            return null;
        }
        return configMos.get(0).get(ATTRLinkAttrPtfBenchType.PERIOD_SETTING_ID);
    }

    /**
     * Returns null when the id is null, when the setting is not in localMoSet, or when no
     * association matches. Otherwise OpenResultsVisitor.getMax picks from the matching frequency
     * ids.
     */
    private Integer getMaxPeriod(Integer periodSettingId, Date calculDate) {
        if (periodSettingId == null){
            return null;
        }
        ManagedObject periodSettingMo = localMoSet.findMo(
                KeyBuilder.createSingle(PeriodSettingType.INSTANCE, periodSettingId));
        if (periodSettingMo == null){
            return null;
        }
        // The end-of-period types depend on both the calculation date and the setting's
        // end-of-week day, so the same setting can give different periods for different dates.
        final List<Integer> endOfPeriodTypeIds = TEndOfPeriodTypeType.retrieveEndOfPeriodType(
                calculDate,
                periodSettingMo.get(PeriodSettingType.END_OF_WEEK_DAY));
        // The association must belong to this setting and its end-of-period id must be one of the
        // ids computed above.
        MoList assocMos =  localMoSet.getAll(
                PeriodSettingAssocType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(PeriodSettingAssocType.PERIOD_SETTING_ID, periodSettingId),
                        new InMoFilter(PeriodSettingAssocType.END_OF_PERIOD_ID, endOfPeriodTypeIds))
        );
        // FREQUENCY_ID values are used as the candidate period ids.
        List<Integer> periodIds = assocMos.getValues(PeriodSettingAssocType.FREQUENCY_ID);
        if (periodIds.isEmpty()){
            return null;
        }
        return OpenResultsVisitor.getMax(localMoSet, periodIds);
    }

    /**
     * The lot gives every period in its compositions, with no date filtering, and
     * OpenResultsVisitor.getMax chooses among them.
     */
    private Integer getFirstPeriodOnLot(Integer lotId) {
        if (lotId == null){
            return null;
        }
        MoList assocMos =  localMoSet.getAll(
                PeriodLotCompoType.INSTANCE,
                new MoFieldFilter(PeriodLotCompoType.PERIOD_LOT_ID, lotId)
        );
        List<Integer> periodIds = assocMos.getValues(PeriodLotCompoType.PERIOD_ID);
        if (periodIds.isEmpty()){
            return null;
        }
        return OpenResultsVisitor.getMax(localMoSet, periodIds);
    }

    /**
     * The key combines the execution id with the parameter identifier. The raw string value is
     * returned, or null when the execution has no description row for that parameter.
     */
    private static String getParamValue(int identifier, ReadOnlyMoSet moSet, ManagedObject execMo){
        Key key = KeyBuilder.init(TreatmentExecDescriptionType.INSTANCE)
                .set(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execMo.get(TreatmentExecType.ID))
                .set(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, identifier)
                .getKey();
        ManagedObject managedObject = moSet.findMo(key);
        if (managedObject ==null){
            return null;
        }
        return managedObject.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
    }
}
