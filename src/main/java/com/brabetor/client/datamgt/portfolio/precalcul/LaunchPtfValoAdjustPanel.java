/*
 * Collects a portfolio selection and a begin/end date range, checks them, and starts a portfolio
 * valuation adjustment batch. accept runs the checks in order and resolves the portfolio id, or
 * the all-portfolios marker after a confirmation. It then gives ResultImpactDialog a callback that
 * launches the batch, together with an AdjustmentImpactRetriever built from the same id, begin
 * date and lot flag. An empty end date stands for the current moment everywhere, through
 * getSelectedEndDate.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.datamgt.integration.utils.IntegrationSelectionPanel;
import com.brabetor.client.impact.impact.AdjustmentImpactRetriever;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LaunchPtfValoAdjustPanel extends ATRPanel {
    private final GUIDateComboBox beginDateCombo = new GUIDateComboBox();
    private final GUIDateComboBox endDateCombo = new GUIDateComboBox();

    private final MoAccess moAccess;

    private IntegrationSelectionPanel integrationSelectionPanel;

    LaunchPtfValoAdjustPanel(final MoAccess moAccess) {
        this.moAccess = moAccess;

        // Filtering for portfolios is switched on before createLayout passes this same moAccess to
        // the IntegrationSelectionPanel.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);

        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        integrationSelectionPanel = new IntegrationSelectionPanel(moAccess, false);

        beginDateCombo.setName(ATRResource.getString("Portfolio.from.date"));
        endDateCombo.setName(ATRResource.getString("Portfolio.to.date"));

        final JPanel datePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("Portfolio.from.date")))
                .add(beginDateCombo)
                .add(new JLabel(ATRResource.getString("Portfolio.to.date")))
                .add(endDateCombo)
                .getFilledPanel();
        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

        add(GUIGridPanelBuilder.init()
                .add(integrationSelectionPanel).newRow()
                .add(datePanel).getFilledPanel(), BorderLayout.CENTER);
    }

    public boolean accept() {
        // The checks run in order and stop at the first failure: each shows a message and returns
        // false, so nothing is launched. A missing begin date is tested first because the next
        // check dereferences it. That next check compares against now when the end combo is empty,
        // so a begin date of tomorrow with no end date is refused.
        if(beginDateCombo.getDate() == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
            GUIUtils.busyOff(this);
            return false;
        } else if(beginDateCombo.getDate().after(getSelectedEndDate())) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
            endDateCombo.requestFocus();
            return false;
        } else if (integrationSelectionPanel.isPortfolio() && integrationSelectionPanel.getSelectedEntityId() == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_empty"));
            GUIUtils.busyOff(this);
            return false;
        } else if (integrationSelectionPanel.isPortfolioLot() && integrationSelectionPanel.getSelectedEntityId() == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_group_empty"));
            GUIUtils.busyOff(this);
            return false;
        }

        // ALL_PTF is kept only when the selection covers all portfolios, and then only after the
        // user answers yes to the confirmation. In every other case the selected entity id is
        // used.
        int ptfId = PortfolioType.ALL_PTF;
        if(!integrationSelectionPanel.isAllPortfolio()) {
            ptfId = integrationSelectionPanel.getSelectedEntityId();
        } else {
            int result = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.dialog.allportfolio.msg"), ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, IconsResource.getImageIcon("help.icon"));
            if(result != JOptionPane.OK_OPTION) {
                return false;
            }
        }
        // This copy is needed because a lambda can capture only effectively final locals, and
        // ptfId is reassigned above.
        final int ptfId1 = ptfId;
        // The batch launch is deferred into the callback given to ResultImpactDialog, so it runs
        // only if the dialog calls it. The begin date, end date and lot flag are read from the
        // widgets at that moment.
        return ResultImpactDialog.init(moAccess, this, () -> {
            DataMgtBatchWrapper.getInstance().launchPtfValoAdjust(
                    ptfId1,
                    beginDateCombo.getDate(),
                    getSelectedEndDate(),
                    moAccess.getUserId(),
                    integrationSelectionPanel.isPortfolioLot()
            );
            return false;
        }, ResultImpactDialog.Mode.TREATMENT_CHANGES)
                .withImpactRetriever(new AdjustmentImpactRetriever(ptfId, ChangeType.SECURITY_VALUATION_ADJUSTMENT, beginDateCombo.getDate(), integrationSelectionPanel.isPortfolioLot(), createPortfolioLotResolutionData()))
                .showDialog(false);
    }

    /**
     * A lot selection carries the same begin date and effective end date that the batch uses;
     * every other selection gets the NOT_A_LOT constant.
     */
    private PortfolioLotResolutionData createPortfolioLotResolutionData() {
        if (integrationSelectionPanel.isPortfolioLot()) {
            return new PortfolioLotResolutionData(beginDateCombo.getDate(), getSelectedEndDate());
        } else {
            return PortfolioLotResolutionData.NOT_A_LOT;
        }
    }

    /**
     * An empty end combo means the current moment, so the range stays open up to now.
     */
    private Date getSelectedEndDate() {
        if(endDateCombo.getDate() == null) {
            return new Date();
        } else {
            return endDateCombo.getDate();
        }
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
    }
}
