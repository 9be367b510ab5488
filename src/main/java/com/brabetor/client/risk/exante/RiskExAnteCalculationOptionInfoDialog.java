/*
 * Builds the HTML text that the base calculation-option info dialog shows for an ex ante risk run.
 * Options are grouped under localized headings: formula, general, period selection and matrix.
 * Each option row is written by the inherited writeHtml into one shared buffer. The calculation
 * option values and the selected portfolio are handed to the superclass, which the HTML builder
 * then reads.
 */
package com.brabetor.client.risk.exante;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TMatrixManagmentModeType;

import java.util.List;

public class RiskExAnteCalculationOptionInfoDialog extends
        AbstractCalculationOptionInfoDialog
{

    /**
     * Creates the dialog
     * 
     * @param calcOptionValueMos : calculation option values
     * @param selectedPortfMo : selected portfolio
     * @param moAccess : managed object access
     */
    public RiskExAnteCalculationOptionInfoDialog( List<ManagedObject> calcOptionValueMos,
            ManagedObject selectedPortfMo,
            MoAccess moAccess)
    {
        // The superclass takes the portfolio first and the option values second, so the arguments
        // are passed in a different order from this constructor's.
        super(selectedPortfMo, calcOptionValueMos, moAccess );
    }

    @Override
    protected String getCalcOptionHtmlInfo()
    {
        // Every section appends to this single buffer in display order, so reordering the
        // writeHtml calls reorders the rows in the dialog.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html><body  bgcolor='#FFFFFF'>");

        buffer.append("<b>").append(ATRResource.getString("formula"))
                .append("</b>").append("<ul>");
        writeHtml(buffer, CalcOptionType.RISK_VAR_CONFIDENCE_LEVEL);
        writeHtml(buffer, CalcOptionType.RISK_VAR_HORIZON);
        writeHtml(buffer, CalcOptionType.RISK_LOGARITHMIC_RETURN_SERIE);
        writeHtml(buffer, CalcOptionType.RISK_POPULATION_SERIE);
        buffer.append("</ul>");

        buffer.append("<b>").append(ATRResource.getString("general.label"))
                .append("</b>").append("<ul>");
        writeHtml(buffer, CalcOptionType.RISK_MISSING_QUOTE_METHOD);
        // Unlike the other rows, the data provider row is written only when that option has a
        // value among the given option values.
        if(CalcOptionType.getOptionValue( CalcOptionType.RISK_DATA_PROVIDER,
                calcOptionValueMos) != null)
            writeHtml(buffer, CalcOptionType.RISK_DATA_PROVIDER);
        buffer.append("</ul>");

        // The whole period section, heading included, is left out unless the period or the
        // calculation step option is selected. If either one is selected, both rows are written.
        if ( isValueSelected( CalcOptionType.RISK_PERIOD_ID)
            || isValueSelected(CalcOptionType.RISK_CALCULATION_STEP_ID ))
        {
            buffer.append("<b>").append(
                    ATRResource.getString("PeriodSelection")).append("</b>").append(
                    "<ul>");
            writeHtml(buffer, CalcOptionType.RISK_PERIOD_ID);
            writeHtml(buffer, CalcOptionType.RISK_CALCULATION_STEP_ID);
            buffer.append("</ul>");
        }

        // Matrix management mode and storage mode
        buffer.append("<b>").append(ATRResource.getString( "matrix"))
                .append("</b>").append("<ul>");
        writeHtml(buffer, CalcOptionType.RISK_MATRIX_MANAGMENT_MODE);
        writeHtml(buffer, CalcOptionType.RISK_MATRIX_STORAGE_MODE);
        // The search lag row is added only when the management mode value equals the ID of the
        // loaded matrix mode; for any other mode the matrix list holds just two rows.
        if (CalcOptionType.getOptionValue(
                CalcOptionType.RISK_MATRIX_MANAGMENT_MODE,
                calcOptionValueMos).equals(
                TMatrixManagmentModeType.MO_MATRIX_LOADED_MODE.getId()))
        {
            writeHtml(buffer, CalcOptionType.RISK_MATRIX_SEARCH_LAG);
        }

        buffer.append("</ul>");

        // Closes the body and html tags opened at the start, so the returned string is one
        // complete HTML document.
        buffer.append("</body></html>");
        return buffer.toString();
    }
}
