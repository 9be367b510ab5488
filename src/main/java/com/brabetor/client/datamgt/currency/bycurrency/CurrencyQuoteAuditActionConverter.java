/*
 * Drives the audit column of an exchange-rate table: a row shows an audit icon, and the text TRUE,
 * when the home or foreign currency has a quote audit key for the rate's date. Audit keys are
 * (currency id, date) pairs held in a set that can be replaced, and both the icon test and the
 * click handler read it. Clicking runs process, which finds the matching currency quote objects in
 * the moSet. It builds one audit panel per audited currency, foreign first, and shows them as tabs
 * in a modal option-pane dialog. A busy indicator on the parent stays on while the dialog is open.
 */
package com.brabetor.client.datamgt.currency.bycurrency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class CurrencyQuoteAuditActionConverter implements ActionConverter
{
    /**
     * Not final because resetQuotationAuditKeys swaps it. The icon, the text and the dialog always
     * use whichever set was supplied last.
     */
    private Set<KeyPair<Integer, Date>> quotationAuditKeys;
    private final JComponent parent;
    private final MoSet moSet;
    private final MoAccess moAccess;

    CurrencyQuoteAuditActionConverter(Set<KeyPair<Integer, Date>> quotationAuditKeys, MoSet moSet, MoAccess moAccess, final JComponent parent)
    {
        this.quotationAuditKeys = quotationAuditKeys;
        this.parent = parent;
        this.moSet = moSet;
        this.moAccess = moAccess;
    }

    public void process(final ManagedObject exchangeRateMo)
    {
        // A null row does nothing, and the busy indicator is never switched on.
        if (exchangeRateMo == null)
        {
            return;
        }
        // The finally block switches the indicator off even if a lookup, a panel build or the
        // dialog throws.
        GUIUtils.busyOn(parent);
        try
        {
            final Date date = exchangeRateMo.get(ExchangeRateType.DATE);
            final Integer homeCurrencyId = exchangeRateMo.get(ExchangeRateType.HOME_CURRENCY_ID);
            final Integer foreignCurrencyId = exchangeRateMo.get(ExchangeRateType.FOREIGN_CURRENCY_ID);

            // These keys have the same shape as the ones hasAudit builds, so the dialog and the
            // icon agree on which currencies count as audited.
            final KeyPair<Integer, Date> homeKey = new KeyPair<>(homeCurrencyId, date);
            final KeyPair<Integer, Date> foreignKey = new KeyPair<>(foreignCurrencyId, date);

            final GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal();

            if (quotationAuditKeys.contains(foreignKey) && getCurrencyQuoteMo(foreignKey) != null)
            {
                // getCurrencyQuoteMo returns null when no quote matches, so no tab is added then
                // even though the key is in the audit set.
                DefaultAuditPanel foreignAuditPanel = DefaultAuditPanel.Builder.initWithKey(moAccess, new MoSelectionHandler(), getCurrencyQuoteMoKey(foreignKey)).get();
                tabbedPanelBuilder.add(getCurrencyName(foreignCurrencyId), foreignAuditPanel);
            }
            // Home is checked after foreign, so its tab comes second. When neither key qualifies,
            // no tab is added.
            if (quotationAuditKeys.contains(homeKey) && getCurrencyQuoteMo(homeKey) != null)
            {
                DefaultAuditPanel homeAuditPanel = DefaultAuditPanel.Builder.initWithKey(moAccess, new MoSelectionHandler(), getCurrencyQuoteMoKey(homeKey)).get();
                tabbedPanelBuilder.add(getCurrencyName(homeCurrencyId), homeAuditPanel);
            }

            JTabbedPane tabbedPanel = tabbedPanelBuilder.getPanel();

            final JPanel tableAndTotalPanel = new JPanel(new BorderLayout());
            tableAndTotalPanel.add(tabbedPanel, BorderLayout.CENTER);
            // The size is set both as the preferred size and as the actual size. pack() then sizes
            // the dialog from the preferred size.
            final Dimension size = new Dimension(1000, 300);
            tableAndTotalPanel.setPreferredSize(size);
            tableAndTotalPanel.setSize(size);

            // JOptionPane.createDialog returns a modal dialog, so setVisible blocks until the user
            // closes it; dispose then releases it.
            JOptionPane optionPane = new JOptionPane(tableAndTotalPanel);

            final JDialog dialog = optionPane.createDialog(parent, ATRResource.getString("AuditTable.label"));
            dialog.setResizable(true);
            dialog.pack();
            dialog.setVisible(true);
            dialog.dispose();
        }
        finally
        {
            GUIUtils.busyOff(parent);
        }
    }

    /**
     * Builds a tab title of the form "<code text> - <long name>", using the same two stringifiers
     * as the currency list.
     */
    private String getCurrencyName(Integer currencyId)
    {
        final ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
        MoStringifier isoStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
        MoStringifier stringifier = new CurrencyLgStringifier();
        return isoStringifier.toString(currencyMo, moSet) + " - " + stringifier.toString(currencyMo, moSet);
    }

    /**
     * Requires a quote to exist for the key, otherwise getKey would be called on null. process
     * checks for this first.
     */
    private Key getCurrencyQuoteMoKey(KeyPair<Integer, Date> auditKey)
    {
        return getCurrencyQuoteMo(auditKey).getKey();
    }

    /**
     * The quote must match both the currency id and the date. When several match, the first one
     * returned is used.
     */
    private ManagedObject getCurrencyQuoteMo(KeyPair<Integer, Date> auditKey)
    {
        final List<ManagedObject> auditMos = moSet.getAll(CurrencyQuoteType.INSTANCE,
                new AndFilter(new MoFieldFilter(CurrencyQuoteType.CURRENCY_ID, auditKey.getFirst()), new MoFieldFilter(CurrencyQuoteType.DATE, auditKey.getSecond())));
        if (auditMos.isEmpty())
        {
            return null;
        }
        return auditMos.get(0);
    }

    /**
     * Every row reports an enabled, visible action even without audit keys. A click on such a row
     * opens the dialog with no tabs.
     */
    @Override
    public boolean hasAction(ManagedObject moValue)
    {
        return true;
    }

    @Override
    public boolean isEnabled(ManagedObject moValue)
    {
        return true;
    }

    @Override
    public boolean isVisible(ManagedObject moValue)
    {
        return true;
    }

    @Override
    public String getToolTip(ManagedObject moValue)
    {
        return null;
    }

    @Override
    public ImageIcon toIcon(ManagedObject moValue)
    {
        // Without a matching audit key no icon is returned, so the cell stays blank.
        if (hasAudit(moValue))
        {
            return IconsResource.getImageIcon("audit.blue.12");
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier()
    {
        // The lambda ignores its own moSet argument and uses the same hasAudit test as the icon,
        // so the text always agrees with it.
        return (moValue, moSet1) ->
        {
            if (hasAudit(moValue))
            {
                return "TRUE";
            }
            return "FALSE";
        };
    }

    /**
     * A row counts as audited when either its home or its foreign currency has a key for the
     * rate's date.
     */
    private boolean hasAudit(ManagedObject moValue)
    {
        if (moValue == null)
        {
            return false;
        }

        final Date date = moValue.get(ExchangeRateType.DATE);
        final KeyPair<Integer, Date> homeKey = new KeyPair<>(moValue.get(ExchangeRateType.HOME_CURRENCY_ID), date);
        final KeyPair<Integer, Date> foreignKey = new KeyPair<>(moValue.get(ExchangeRateType.FOREIGN_CURRENCY_ID), date);

        return quotationAuditKeys.contains(homeKey) || quotationAuditKeys.contains(foreignKey);
    }

    /**
     * Stores the reference it is given. Later calls to the icon, text and process methods see the
     * new set at once.
     */
    public void resetQuotationAuditKeys(Set<KeyPair<Integer, Date>> quotationAuditKeys)
    {
        this.quotationAuditKeys = quotationAuditKeys;
    }
}
