/*
 * Fills an instrument-management tool bar with shortcut buttons that open related frames for the
 * instrument last selected in the panel context. addInstrumentShortcutToToolBar builds two
 * InstrDataProvider instances that share one date window and read the instrument id from the
 * selection handler each time they are asked. It hands them to the shortcut actions and wraps
 * every action through createShortcutButton, whose update functor accepts only a non-null managed
 * object of the instrument type.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.client.actions.instrument.ExtendedRiskNumbersShortcut;
import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.OpenPricesAction;
import com.brabetor.client.actions.instrument.UserDefinedIndicatorsShortcut;
import com.brabetor.client.datamgt.instrument.management.AdditionalCodeShortcut;
import com.brabetor.client.datamgt.instrument.management.AuditLogShortcut;
import com.brabetor.client.datamgt.instrument.management.CashflowsShortcut;
import com.brabetor.client.datamgt.instrument.management.CorporateActionsShortcut;
import com.brabetor.client.datamgt.instrument.management.ExceptionShortcut;
import com.brabetor.client.datamgt.instrument.management.HoldingsShortcut;
import com.brabetor.client.datamgt.instrument.management.RiskNumbersShortcut;
import com.brabetor.client.datamgt.instrument.management.TransactionsShortcut;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.io.Serializable;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * This class permit to add instrument shortcuts to a tool bar.
 */
public class InstrumentManagementToolShortcuts  implements Serializable{

    /**
     * Groups the buttons with separators in a fixed order: codes and exceptions, price and risk
     * data, cashflows and corporate actions, transactions and holdings, then the audit log.
     */
    static void addInstrumentShortcutToToolBar(final JToolBar toolBar, final MoPanelContext p_panelContext) {
        MoAccess moAccess = p_panelContext.getMoAccess();
        // Computed once, when the tool bar is built, so both providers keep returning the same
        // window however long the tool bar lives. Stripping the time makes the window run from
        // midnight to midnight.
        final Date today = DateUtils.removeTimeFromDate(new Date());

        // Passed to the price, risk, transaction, holding and audit shortcuts. The window runs
        // from the date DateUtils gets by removing 7 days from today up to today, and no data
        // provider id is given.
        final InstrDataProvider instrDataProviderWithoutDataProviderId = new InstrDataProvider() {
            @Override
            public Date getFromDate() {
                return DateUtils.removeDaysFromDate(today, 7);
            }

            @Override
            public Date getToDate() {
                return today;
            }

            @Override
            public Integer getInstrumentId() {
                // Getting data from panel context
                return p_panelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ATTRInstrumentType.ID);
            }

            @Override
            public Integer getDataProviderId() {
                return null;
            }
        };

        // Differs from the provider above only in its data provider id, and is used only by the
        // user-defined indicators shortcut.
        final InstrDataProvider instrDataProviderWithDefaultDataProviderId = new InstrDataProvider() {
            @Override
            public Date getFromDate() {
                return DateUtils.removeDaysFromDate(today, 7);
            }

            @Override
            public Date getToDate() {
                return today;
            }

            @Override
            public Integer getInstrumentId() {
                // Getting data from panel context
                return p_panelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ATTRInstrumentType.ID);
            }

            @Override
            public Integer getDataProviderId() {
                // Returns -1 instead of null; the shortcut receiving this provider decides what
                // that value selects.
                return -1;
            }
        };

        toolBar.addSeparator();
        // Every button uses the same selection handler, so all of them follow one shared
        // instrument selection.
        toolBar.add(createShortcutButton(new AdditionalCodeShortcut(moAccess), "shortcut.IN18", p_panelContext.getSelectionHandler()));
        toolBar.add(createShortcutButton(new ExceptionShortcut(moAccess), "shortcut.IN20", p_panelContext.getSelectionHandler()));
        toolBar.addSeparator();
        toolBar.add(createShortcutButton(new OpenPricesAction(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.IN12", p_panelContext.getSelectionHandler()));
        toolBar.add(createShortcutButton(new RiskNumbersShortcut(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.IN13", p_panelContext.getSelectionHandler()));
        toolBar.add(createShortcutButton(new ExtendedRiskNumbersShortcut(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.IN14", p_panelContext.getSelectionHandler()));
        toolBar.add(createShortcutButton(new UserDefinedIndicatorsShortcut(moAccess, instrDataProviderWithDefaultDataProviderId), "shortcut.IN19", p_panelContext.getSelectionHandler()));
        toolBar.addSeparator();
        toolBar.add(createShortcutButton(new CashflowsShortcut(moAccess), "shortcut.IN15", p_panelContext.getSelectionHandler()));
        toolBar.add(createShortcutButton(new CorporateActionsShortcut(moAccess), "shortcut.IN02", p_panelContext.getSelectionHandler()));
        toolBar.addSeparator();
        toolBar.add(createShortcutButton(new TransactionsShortcut(moAccess, ATTRInstrumentType.ID, instrDataProviderWithoutDataProviderId), "shortcut.PF15", p_panelContext.getSelectionHandler()));
        toolBar.add(createShortcutButton(new HoldingsShortcut(moAccess, ATTRInstrumentType.ID, instrDataProviderWithoutDataProviderId), "shortcut.IN10", p_panelContext.getSelectionHandler()));
        toolBar.addSeparator();
        toolBar.add(createShortcutButton(new AuditLogShortcut(moAccess, instrDataProviderWithoutDataProviderId), "shortcut.AL01", p_panelContext.getSelectionHandler()));
    }

    /**
     * Builds one icon-only button: the name string is the component name, not visible text, so
     * anything locating the button must use that name.
     */
    private static JButton createShortcutButton(MoOpenFrameAction shortcutAction, String name, MoSelectionHandler selectionHandler) {
        JMoFrameButton instrumentManagementShortcutButton = new JMoFrameButton(shortcutAction, ATTRInstrumentType.INSTANCE, selectionHandler);
        // The button counts as applicable only when the selected object is non-null and its object
        // type equals the instrument type, so a selection of another kind is refused.
        instrumentManagementShortcutButton.setUpdateFunctor(instrMo -> instrMo != null && ATTRInstrumentType.INSTANCE.equals(instrMo.getObjectType()));
        instrumentManagementShortcutButton.setHorizontalAlignment(SwingConstants.LEFT);
        instrumentManagementShortcutButton.setName(name);
        // Clears any caption the action may have set, leaving only the button's icon, if any,
        // visible.
        instrumentManagementShortcutButton.setText("");
        return instrumentManagementShortcutButton;
    }
}
