/*
 * Builds the HTML shown in the multi-factor risk calculation options dialog. It has a general
 * section and an effect-options section, each an HTML list of option entries written by the
 * inherited writeHtml. The specific-segment option appears only when the spread option selects
 * per-segment management.
 */
package com.brabetor.client.risk.multifactor;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadManagementType;

import java.util.List;

/**
 * Dialog showing the multi-factor risk calculation options
 */
public class RiskMultiFactorCalculationOptionInfoDialog extends AbstractCalculationOptionInfoDialog {

  public RiskMultiFactorCalculationOptionInfoDialog(List<ManagedObject> calcOptionValueMos, ManagedObject selectedPortfMo,
      MoAccess moAccess) {
    // The superclass takes the portfolio before the option values, the reverse of this
    // constructor's parameter order.
    super(selectedPortfMo, calcOptionValueMos, moAccess);
  }

  protected String getCalcOptionHtmlInfo() {
    // Each writeHtml call gets the same buffer, so the call order here is the order in which
    // options appear inside each list.
    StringBuffer buffer = new StringBuffer("<html><body  bgcolor='#FFFFFF'>");
    buffer.append("<b>").append(ATRResource.getString("general.label")).append("</b>");
    buffer.append("<ul>");
    writeHtml(buffer, CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID);
    writeHtml(buffer, CalcOptionType.RISK_MULTI_FACTOR_MISSING_QUOTE_METHOD);
    writeHtml(buffer, CalcOptionType.RISK_MULTI_FACTOR_DATA_PROVIDER);
    writeHtml(buffer, CalcOptionType.FACTOR_BASED_OFF_BMK_BETS_SHIFT);
    writeHtml(buffer, CalcOptionType.RISK_MULTI_FACTOR_CONSISTENCY_THRESHOLD);
    buffer.append("</ul>");
    buffer.append("<b>").append(ATRResource.getString("multi.factor.risk.option.effectOptions")).append("</b>");
    buffer.append("<ul>");
    writeHtml(buffer, CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID);
// writes CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID only if the
// specific spread id management option value is TSpecificSpreadManagementType.MO_BY_SEGMENT
    Integer specificSpreadId = (Integer)
        CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SPREAD_ID, calcOptionValueMos);
    if (TSpecificSpreadManagementType.MO_BY_SEGMENT.getId().equals(specificSpreadId)) {
      writeHtml(buffer, CalcOptionType.RISK_MULTI_FACTOR_SPECIFIC_SEGMENT_ID);
    }
    writeHtml(buffer, CalcOptionType.RISK_MULTI_FACTOR_MBS_PAYDOWN);
    buffer.append("</ul>");
    buffer.append("</body></html>");
    return buffer.toString();
  }

}
