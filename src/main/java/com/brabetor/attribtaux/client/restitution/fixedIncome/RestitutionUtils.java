/*
 * Holds shared RGB display colours for the fixed-income restitution screens and answers whether
 * factor-based relative attribution is switched on for a portfolio configuration.
 * isRelativeAttribution runs one query through getCalcOptionValue and hands the rows to
 * CalcOptionType.getOptionValue to read the option.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;

import java.awt.Color;
import java.util.List;

public class RestitutionUtils {
    /**
     * MAIN_COLOR tints the contribution parent row built by SpreadFirstLevelBuilder.
     */
    public static final Color MAIN_COLOR = new Color(240, 160, 110);
    public static final Color CURVE_COLOR = new Color(240, 230, 110);
    public static final Color PERF_COLOR = new Color(110, 130, 250);
    public static final Color CURRENCY_COLOR = new Color(110, 250, 130);

    /**
     * Returns true only when the option value is Boolean.TRUE; a null or false value gives false,
     * and the cast throws if getOptionValue returns a non-Boolean.
     */
    static boolean isRelativeAttribution(Integer portfId, MoAccess moAccess, Integer configId) {
        List<ManagedObject> calcOptionValueMos = getCalcOptionValue(moAccess, portfId, CalcOptionType.FACTOR_BASED_RELATIVE_ATTRIBUTION, configId);
        Boolean relativeAttribution = (Boolean) CalcOptionType.getOptionValue(CalcOptionType.FACTOR_BASED_RELATIVE_ATTRIBUTION, calcOptionValueMos);
        return Boolean.TRUE.equals(relativeAttribution);
    }

    /**
     * Builds one query on calc option values that ANDs four constraints: option code equals the
     * field's column name, the calc setting id column equals the link type's calc setting id
     * column, and the link's portfolio and config ids equal the arguments; all columns are
     * selected.
     */
    private static List<ManagedObject> getCalcOptionValue(MoAccess moAccess, Integer portfId, Field field, Integer configId) {
        return moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, field.getColumnName()),
                        Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId)})).selectAll()});
    }

}
