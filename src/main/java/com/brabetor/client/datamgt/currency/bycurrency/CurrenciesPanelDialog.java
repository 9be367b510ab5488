/*
 * Shows a read-only HTML view of every currency that NoDefaultMoFilter lets through from the
 * moSet, for display in a dialog. The constructor reads the param currency id once, then builds
 * the whole HTML string a single time and places it in a scrolled, non-editable editor pane. The
 * HTML is written in a fixed order: a legend table, then a captioned table with a header row and
 * one row per currency, sorted by the code stringifier's text. Rows for the param currency get the
 * orange background on both cells, and the home and foreign currencies given to the constructor
 * are shown in bold.
 */
package com.brabetor.client.datamgt.currency.bycurrency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Comparator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class CurrenciesPanelDialog extends JPanel
{
    // COLORS
    private static final Color PARAM_COLOR = new Color(220, 70, 0);
    /**
     * Each attribute string is built once from its Color's components and has a space on each
     * side, so it can be appended straight after a tag name; for (220, 70, 0) it gives "
     * bgcolor='rgb(220,70,0)' ".
     */
    private static final String PARAM_BACKGROUND_COLOR = " bgcolor='rgb(" + PARAM_COLOR.getRed() + "," + PARAM_COLOR.getGreen() + "," + PARAM_COLOR.getBlue() + ")' ";

    private static final Color CAPTION_COLOR = new Color(240, 240,150);
    private static final String CAPTION_BACKGROUND_COLOR = " bgcolor='rgb(" + CAPTION_COLOR.getRed() + "," + CAPTION_COLOR.getGreen() + "," + CAPTION_COLOR.getBlue() + ")' ";

    private static final Color TITLE_COLOR = new Color(255,255,100);
    private static final String TITLE_BACKGROUND_COLOR = " bgcolor='rgb(" + TITLE_COLOR.getRed() + "," + TITLE_COLOR.getGreen() + "," + TITLE_COLOR.getBlue() + ")' ";

    private final MoSet moSet;
    /**
     * Cached at construction and compared on every row, so the highlight reflects the param
     * currency as it stood when the panel was created.
     */
    private final Integer paramCurrencyId;
    private final Integer homeCurrencyId;
    private final Integer foreignCurrencyId;

    CurrenciesPanelDialog(MoSet moSet, Integer homeCurrencyId, Integer foreignCurrencyId)
    {
        super(new BorderLayout());

        this.moSet = moSet;
        this.paramCurrencyId = ExchangeCurrencyUtils.getParamCurrencyId(moSet);
        this.homeCurrencyId = homeCurrencyId;
        this.foreignCurrencyId = foreignCurrencyId;

        // The HTML is generated only here and never rebuilt, so later changes to the moSet do not
        // show in an open panel.
        add(createCurrenciesListPanel(), BorderLayout.CENTER);

        // The same 400 by 500 dimension is passed both to setSize and to the resize helper.
        Dimension dim = new Dimension(400, 500);
        this.setSize(dim);
        JComponentUtils.resizeComponent(this,dim);
    }

    private JPanel createCurrenciesListPanel()
    {
        // The "text/html" content type makes the pane render the string with Swing's HTML support,
        // which honours the bgcolor attributes and the caption tag.
        final JEditorPane informationPane = new JEditorPane("text/html", getCurrenciesListHtml());
        informationPane.setEditable(false);
        informationPane.setName("currenciesListPane");
        final JScrollPane scrollPaneAudit = new JScrollPane();
        scrollPaneAudit.setViewportView(informationPane);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPaneAudit, BorderLayout.CENTER);
        return panel;
    }

    private String getCurrenciesListHtml()
    {
        // The legend is written before the table so it appears above it. The caption and header
        // row go first inside the table, ahead of the data rows.
        final StringBuffer sb = new StringBuffer("<html><body>");
        writeHtmlLegend(sb);

        sb.append("<table style='font-size: small;' align='center' BORDER='0' CELLPADDING='1' CELLSPACING='1' width='70%'>");
        writeHtmlTitle(sb);
        writeHtmlTableContent(sb);

        sb.append("</table>")
                .append("</body></html>");
        return sb.toString();
    }

    private void writeHtmlTableContent(StringBuffer sb)
    {
        // The list is sorted in place below, so it must be modifiable.
        final List<ManagedObject> currencyMos = this.moSet.getAll(TCurrencyType.INSTANCE, new NoDefaultMoFilter(TCurrencyType.ID));
        final MoStringifier currencyStringifier = new CurrencyLgStringifier();
        final MoStringifier isoCodeCurrencyStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
        // Rows are ordered by the same code text shown in the first column, so that column reads
        // in sorted order.
        final Comparator<ManagedObject> comparator = new MoStringifierComparator(isoCodeCurrencyStringifier, moSet);

        currencyMos.sort(comparator);
        
        for (ManagedObject currencyMo : currencyMos)
        {
            // The highlight and the bold are decided separately. When the param currency is also
            // the home currency, its row is both orange and bold. The 40% and 60% widths match the
            // header cells so the columns line up.
            sb.append("<tr>")
                    .append("<td width='40%' ").append(isParamCurrency(currencyMo) ? PARAM_BACKGROUND_COLOR : "").append(">")
                    .append(getHtmlCurrency(isoCodeCurrencyStringifier, currencyMo))
                    .append("</td>")
                    .append("<td width='60%' ").append(isParamCurrency(currencyMo) ? PARAM_BACKGROUND_COLOR : "").append(">")
                    .append(getHtmlCurrency(currencyStringifier, currencyMo))
                    .append("</td>")
                    .append("</tr>");
        }
    }

    /**
     * The legend has a bold heading and one sample cell in the param colour, which explains the
     * highlighted rows.
     */
    private void writeHtmlLegend(final StringBuffer sb)
    {
        sb.append("<table BORDER='0' CELLPADDING='1' CELLSPACING='1'>")
                .append("<tr>")
                .append("<td><b>").append(ATRResource.getString("selected.currencies")).append("</b></td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td").append(PARAM_BACKGROUND_COLOR).append(">")
                .append(ATRResource.getString("reference.currency"))
                .append("</td>")
                .append("</tr>")
                .append("</table>")
                .append("<br><br>");
    }

    /**
     * The caption uses the caption colour and the header cells use the title colour.
     */
    private void writeHtmlTitle(final StringBuffer sb)
    {
        sb.append("<caption").append(CAPTION_BACKGROUND_COLOR).append(">")
                .append("<b>").append(ATRResource.getString("currencies.label")).append("</b>")
                .append("</caption>")
                .append("<tr>")
                .append("<td width='40%'").append(TITLE_BACKGROUND_COLOR).append(">")
                .append("<b>").append(ATRResource.getString("Code")).append("</b>")
                .append("</td>")
                .append("<td width='60%'").append(TITLE_BACKGROUND_COLOR).append(">")
                .append("<b>").append(ATRResource.getString("Name")).append("</b>")
                .append("</td>")
                .append("</tr>");
    }


    /**
     * The stringifier's text is inserted as it is, without escaping, and wrapped in bold only for
     * the home or foreign currency.
     */
    private String getHtmlCurrency(MoStringifier stringifier, ManagedObject currencyMo)
    {
        final String currencyHtml = stringifier.toString(currencyMo, this.moSet);
        if (isSelected(currencyMo))
            return "<b>" + currencyHtml + "</b>";
        else
            return currencyHtml;
    }

    private boolean isParamCurrency(ManagedObject currencyMo)
    {
        final Integer currencyId = currencyMo.get(TCurrencyType.ID);
        return Utils.equals(paramCurrencyId, currencyId);
    }

    /**
     * A currency is selected when its id matches either the home id or the foreign id given to the
     * constructor.
     */
    private boolean isSelected(ManagedObject currencyMo)
    {
        final Integer currencyId = currencyMo.get(TCurrencyType.ID);
        return (Utils.equals(this.homeCurrencyId, currencyId)) || (Utils.equals(this.foreignCurrencyId, currencyId));
    }

}
