/*
 * Builds the HTML summary shown by the calculation-option info dialog as bold section headings,
 * each followed by a bullet list. The constructor passes the last selected portfolio and the
 * option values to the base dialog, and keeps the selection handler so the benchmark can be looked
 * up each time the HTML is built.
 */
package com.brabetor.client.risk.ampere.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.List;

public class RiskAmpereCalculationOptionInfoDialog extends AbstractCalculationOptionInfoDialog {

	private final MoSelectionHandler selectionHandler;

	public RiskAmpereCalculationOptionInfoDialog(final List<ManagedObject> calcOptionValueMos, MoSelectionHandler selectionHandler, MoAccess moAccess) {
		// The portfolio is fixed here, from whatever the handler last selected when the dialog is
		// built, while the benchmark is read again on every HTML build.
		super(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE), calcOptionValueMos, moAccess);
		this.selectionHandler = selectionHandler;
	}

	@Override
	protected String getCalcOptionHtmlInfo() {
		final StringBuffer buffer = new StringBuffer("<html><body bgcolor='#FFFFFF'>");

		// With no benchmark selected, the benchmark section is left out and the body starts with
		// the general section.
		final ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
		if (benchMo != null) {
			buffer.append("<b>").append(ATRResource.getString("calendarPanel.configuration")).append("</b>");
			buffer.append("<ul>");
			writeHtml(buffer, descriptionHandler.getName(BenchmarkType.INSTANCE), benchMo.get(BenchmarkType.BENCH_NAME));
			buffer.append("</ul>");
		}

		buffer.append("<b>").append(ATRResource.getString("general.label")).append("</b>");
		buffer.append("<ul>");
		writeHtml(buffer, CalcOptionType.RISK_AMPERE_MISSING_QUOTE_METHOD);
		// The data provider line is written only when calcOptionValueMos holds a value for that
		// option.
		if (CalcOptionType.getOptionValue(CalcOptionType.RISK_AMPERE_DATA_PROVIDER, calcOptionValueMos) != null) {
			writeHtml(buffer, CalcOptionType.RISK_AMPERE_DATA_PROVIDER);
		}
		writeHtml(buffer, CalcOptionType.RISK_AMPERE_MULTI_MANAGEMENT_ONLY);
		buffer.append("</ul>");

		// Either option being selected is enough to show the section, and both lines are then
		// written.
		if (isValueSelected(CalcOptionType.RISK_AMPERE_PERIOD_ID) || isValueSelected(CalcOptionType.RISK_AMPERE_CALCULATION_STEP_ID)) {
			buffer.append("<b>").append(ATRResource.getString("PeriodSelection")).append("</b>");
			buffer.append("<ul>");
			writeHtml(buffer, CalcOptionType.RISK_AMPERE_PERIOD_ID);
			writeHtml(buffer, CalcOptionType.RISK_AMPERE_CALCULATION_STEP_ID);
			buffer.append("</ul>");
		}

		buffer.append("</body></html>");
		return buffer.toString();
	}

	/**
	 * Emits one list item: the bold label, the localized separator, a space, then the value, which
	 * StringBuffer writes as the text null when it is null.
	 */
	private void writeHtml(StringBuffer buffer, String label, String value) {
		buffer.append("<li><b>").append(label).append(ATRResource.getString("separator.html")).append("</b> ").append(value).append("</li>");
	}

}
