/*
 * Builds the HTML shown by this calculation-option info dialog for a selected portfolio and its
 * Brinson settings. getCalcOptionHtmlInfo opens the body, then appends a methodologies list, an
 * options list and, only for aggregated portfolio types, an aggregated-calculation section, in
 * that order, before closing the body. Option values come from calcOptionValueMos, held by the
 * superclass, through CalcOptionType.getOptionValue. Two private helpers test the
 * arithmetic-versus-geometric and Brinson method values, and those tests decide which methodology
 * rows appear.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonArithmeticVersusGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;
import java.util.List;

/**
 * Displays informations about calculation options (html render). <br>
 * The selected options depend on portfolioType of selected portfolio passed to the constructor ({@link #selectedPortfMo}).
 *
 */
public class BrinsonCalculationOptionInfoDialog extends AbstractCalculationOptionInfoDialog {

    /**
     * The portfolio and the option values reach the superclass in the opposite order to this
     * constructor's parameters. Package-private access means only classes in this package can
     * create the dialog.
     */
    BrinsonCalculationOptionInfoDialog(List<ManagedObject> calcOptionValueMos, ManagedObject selectedPortfMo, MoAccess moAccess) {
        super(selectedPortfMo, calcOptionValueMos, moAccess);
    }

    @Override
    protected String getCalcOptionHtmlInfo() {
        // Each section below appends a bold heading and its own ul list, so the sections stack in
        // call order inside this single body.
        StringBuffer buffer = new StringBuffer("<html><body  bgcolor='#FFFFFF'>");

        writeMethodologiesHtml(buffer);
        writeOptionsHtml(buffer);

        if (TPortfolioTypeType.isAggregated(selectedPortfMo)) {
            writeAggregatedPtfCalculationModeHtml(buffer);
        }

        buffer.append("</body></html>");
        return buffer.toString();
    }


    /**
     * Write the selected methodologies choices (brinson method, zero return, ...) in the given buffer.
     *
     * @param buffer Html buffer
     */
    private void writeMethodologiesHtml(StringBuffer buffer) {

        // display methodologies
        buffer.append("<b>").append(ATRResource.getString("methodologies")).append("</b>").append("<ul>");

        writeHtml(buffer, CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC, CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC);

        // Only the arithmetic case lists the detailed methodology rows. A geometric setting, or a
        // missing value, leaves only the arithmetic-versus-geometric row in the list.
        if (isArithmeticMethod()) {

            writeHtml(buffer, CalcOptionType.BRINSON_METHOD);
            writeHtml(buffer, CalcOptionType.BRINSON_LINKING_ALGORITHM);
            writeHtml(buffer, CalcOptionType.BRINSON_INVESTMENT_STYLE);

            // The result is computed once and used twice. With Singer-Karnosky the off-benchmark
            // bet row is dropped and the contribution discrepancy row is added; with any other
            // method it is the reverse. The interaction effect row is written in both cases.
            final boolean isSingerAndKarnosky = isSingerAndKarnosky();

            // off benchmark bet and Brinson method are linked together
            if (!isSingerAndKarnosky) {
                writeHtml(buffer, CalcOptionType.BRINSON_OFF_BENCHMARK_BET);
            }

            writeHtml(buffer, CalcOptionType.BRINSON_INTERACTION_EFFECT);

            if (isSingerAndKarnosky) {
                writeHtml(buffer, CalcOptionType.BRINSON_CONTRIBUTION_DISCREPANCY);
            }

            // The last argument is a resource key for the row label rather than an option.
            writeActivatedOption(buffer, CalcOptionType.ZERO_RETURN_ON_OFFSET_FUTURE, "InfoOptionsDialog.ZeroReturnFuture");
            writeActivatedOption(buffer, CalcOptionType.DERIVATIVE_COST_OF_CARRY,     "InfoOptionsDialog.DerivativeCostOfCarry");
        }
        buffer.append("</ul>");
    }


    /**
     * Write the selected options choices (look through, equity annualisation, ...) in the given buffer.
     *
     * @param buffer Html buffer
     */
    private void writeOptionsHtml(StringBuffer buffer) {

        // Rows are collected in a separate buffer so that the Options heading is written only when
        // at least one row was produced.
        final StringBuffer optionsBuffer = new StringBuffer();

        writeHtmlWhenOptionIsEnabled(optionsBuffer, CalcOptionType.BRINSON_BREAKDOWN_ONLY, CalcOptionType.BRINSON_BREAKDOWN_ONLY, CalcOptionType.BRINSON_BREAKDOWN_MODE);

        if (isValueSelected(CalcOptionType.BRINSON_BUY_AND_HOLD_MODE)) {
            // The stored end date is cast to Date and printed in localised form after the mode's
            // name and the HTML separator.
            final Date date = (Date) CalcOptionType.getOptionValue(CalcOptionType.BRINSON_BUY_AND_HOLD_END_DATE, calcOptionValueMos);
            optionsBuffer.append("<li>")
            .append("<b>").append(descriptionHandler.getName(CalcOptionType.BRINSON_BUY_AND_HOLD_MODE)).append(ATRResource.getString("separator.html")).append("</b> ")
            .append(DateUtils.formatLocalised(date))
            .append("</li>");
        }


        writeHtmlWhenOptionIsEnabled(optionsBuffer, CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS,
                CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS, CalcOptionType.BRINSON_HEAD_STOCK_LOCAL_RETURN);

        writeHtmlWhenOptionIsEnabled(optionsBuffer, CalcOptionType.BRINSON_HEAD_STOCK_ANALYSIS,
                CalcOptionType.BRINSON_HEAD_STOCK_SECTOR, CalcOptionType.BRINSON_HEAD_STOCK_SECTOR);

        writeHtml(optionsBuffer, CalcOptionType.BRINSON_INDEX_FUTURES_LOOK_THROUGH);

        writeHtmlWhenOptionIsEnabled(optionsBuffer, CalcOptionType.BRINSON_FUND_IN_FUND,
                CalcOptionType.BRINSON_FUND_IN_FUND, CalcOptionType.BRINSON_FUND_IN_FUND_RESIDUAL_MODE);

        writeHtml(optionsBuffer, CalcOptionType.BRINSON_RETURN_FILTER);
        writeHtml(optionsBuffer, CalcOptionType.BRINSON_DURATION_ANALYSIS);

        writeHtmlWhenOptionIsEnabled(optionsBuffer, CalcOptionType.BRINSON_OFFICIAL_NUMBERS_ENABLE,
                CalcOptionType.BRINSON_OFFICIAL_NUMBERS_ENABLE, CalcOptionType.BRINSON_OFFICIAL_NUMBERS_MODE);

        writeHtml(optionsBuffer, CalcOptionType.EQUITY_ANNUALISATION_ENABLE);
        writeHtml(optionsBuffer, CalcOptionType.EQUITY_NO_RISK_FREE_RATE);

        // When no option produced a row, neither the heading nor an empty ul is emitted.
        if (optionsBuffer.length() > 0) {
            buffer.append("<b>").append(ATRResource.getString("options")).append("</b>").append("<ul>");
            buffer.append(optionsBuffer);
            buffer.append("</ul>");
        }
    }


    /**
     * Write the 'aggregated portfolio calculation mode' choices in the given buffer.
     *
     * @param buffer Html buffer
     */
    private void writeAggregatedPtfCalculationModeHtml(StringBuffer buffer) {

        // Calling equals on the constant's id means a missing mode value gives false, so the
        // section is skipped rather than failing.
        if (TAggregatedPtfCalculationModeType.MO_SEPARATE.getId().equals(CalcOptionType.getOptionValue(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE, calcOptionValueMos))) {

            buffer.append("<b>").append(ATRResource.getString("calculation.option.aggregatedPtf")).append("</b><ul>");

            writeHtml(buffer, CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_ClASSIFICATION_LEVEL);
            writeHtml(buffer, CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY);

            buffer.append("</ul>");
        }
    }

    private boolean isArithmeticMethod() {
        // The cast requires an Integer value; a value of another type throws ClassCastException. A
        // null value passes the cast and makes the method return false.
        final Integer typoId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.BRINSON_ARITHMETIC_VERSUS_GEOMETRIC, calcOptionValueMos);
        return TBrinsonArithmeticVersusGeometricType.MO_ARITHMETIC.getId().equals(typoId);
    }

    private boolean isSingerAndKarnosky() {
        // Same pattern as isArithmeticMethod: a missing method value yields false, which counts as
        // a non-Singer-Karnosky method.
        final Integer methodId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.BRINSON_METHOD, calcOptionValueMos);
        return TBrinsonMethodType.MO_SINGER_KARNOSKY.getId().equals(methodId);
    }

}
