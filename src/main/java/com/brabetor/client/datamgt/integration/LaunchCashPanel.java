/*
 * Collects the inputs for a cash batch run and launches it through the data management batch
 * wrapper: a portfolio, portfolio lot or all-portfolios scope, a date period, and one of four
 * treatments. accept checks the inputs with message dialogs and asks for confirmation when every
 * portfolio is targeted. It then passes a launch callback and an adjustment impact retriever to
 * ResultImpactDialog and returns that dialog's result. The constructor sets filtering on the
 * shared MoAccess before createLayout builds the selection panel. The four radio buttons share one
 * button group with cash creation preselected, so getTreatment normally finds one selection.
 */
package com.brabetor.client.datamgt.integration;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.datamgt.integration.utils.IntegrationSelectionPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.impact.impact.AdjustmentImpactRetriever;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LaunchCashPanel extends AbstractJMoPanel {

    private final JRadioButton rbCashTransaction;

    private final JRadioButton rbCashPostion;

    private final JRadioButton rbAjustment;

    private final JRadioButton rbAllTreatment;

    private final GUIDateComboBox beginDateCombo;

    private final GUIDateComboBox endDateCombo;

    /**
     * Supplied by the owning frame and passed on to the selection panel, the impact dialog and the
     * impact retriever; the constructor changes the filtering on this same object.
     */
    private final MoAccess moAccess;

    /**
     * Not final because createLayout creates it; accept and createPortfolioLotResolutionData
     * dereference it, so createLayout must have run first.
     */
    private IntegrationSelectionPanel integrationSelectionPanel;

    /**
     * ctor
     *
     * @param moAccess the mo access
     */
    LaunchCashPanel(final MoAccess moAccess) {
        rbCashTransaction = new JRadioButton(ATRResource.getString("CashCreation"));
        rbCashPostion = new JRadioButton(ATRResource.getString("CashCalcul"));
        rbAjustment = new JRadioButton(ATRResource.getString("CashAjustment"));
        rbAllTreatment = new JRadioButton(ATRResource.getString("AllCash"));
        beginDateCombo = new GUIDateComboBox();
        endDateCombo = new GUIDateComboBox();

        this.moAccess = moAccess;
        // Portfolio filtering and read-only filtering are set before createLayout, so the
        // IntegrationSelectionPanel built there receives an access object that is already
        // configured.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.moAccess.useReadOnlyFiltering(new ObjectType[]{PortfolioType.INSTANCE});

        createLayout();
    }

    /**
     * @return the batch treatment code matching the selected radio button
     */
    int getTreatment() {
        // Each button is tested in turn and the first selected one decides the code; with the
        // "all" option selected, the first three tests fail and 22 is returned.
        if (rbAjustment.isSelected()) {
            return 19;
        } else if (rbCashTransaction.isSelected()) {
            return 20;
        } else if (rbCashPostion.isSelected()) {
            return 21;
        } else if (rbAllTreatment.isSelected()) {
            return 22;
        } else {
            // Reached only when no button is selected, which the default selection in
            // createTreatmentPanel normally prevents.
            throw new IllegalAccessError("A treatment must be selected");
        }
    }

    public boolean accept() {
        try {
            // A begin date is required; focus goes back to its combo so the user can fill it in.
            if (beginDateCombo.getDate() == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownDate"));
                beginDateCombo.requestFocus();
                return false;
            }

            // An empty end date means "up to now". The current time is used for both the order
            // check and the batch launch.
            Date endDate = endDateCombo.getDate();
            if (endDate == null) {
                endDate = new Date();
            }

            // Rejects a reversed period, such as a begin date one day after the end date; equal
            // dates pass because after is strict.
            if (beginDateCombo.getDate().after(endDate)) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
                endDateCombo.requestFocus();
                return false;
            }

            // In portfolio or lot mode an entity must be chosen, so the unboxing of
            // getSelectedEntityId into an int below never meets null in those modes.
            if (integrationSelectionPanel.isPortfolio() && integrationSelectionPanel.getSelectedEntityId() == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_empty"));
                return false;
            }

            if (integrationSelectionPanel.isPortfolioLot() && integrationSelectionPanel.getSelectedEntityId() == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("message.portfolio_group_empty"));
                return false;
            }

            // ALL_PTF is kept only in all-portfolios mode and only after a Yes answer; a No answer
            // or closing the dialog cancels with false.
            int ptfId = PortfolioType.ALL_PTF;
            if (!integrationSelectionPanel.isAllPortfolio()) {
                ptfId = integrationSelectionPanel.getSelectedEntityId();
            } else {
                final int result = JOptionPane.showConfirmDialog(this,
                                                                 ATRResource.getString("msg.dialog.allportfolio.msg"),
                                                                 ATRResource.getString("msg.dialog.confirmation.title"),
                                                                 JOptionPane.YES_NO_OPTION,
                                                                 JOptionPane.QUESTION_MESSAGE,
                                                                 IconsResource.getImageIcon("help.icon"));
                if (result != JOptionPane.YES_OPTION) {
                    return false;
                }
            }

            // These copies are needed because ptfId and endDate are reassigned above, and a lambda
            // may capture only effectively final locals.
            final int ptfId1 = ptfId;
            final Date endDate1 = endDate;
            // The callback, in TREATMENT_CHANGES mode, launches the batch. The impact retriever
            // always gets CASH_ADJUSTMENT and the begin date, whatever treatment is selected, plus
            // the lot flag and the data from createPortfolioLotResolutionData.
            return ResultImpactDialog.init(moAccess,
                                           this,
                                           () -> {
                                               GUIUtils.busyOn(LaunchCashPanel.this);

                                               // getTreatment, the begin date and the lot flag are
                                               // read when the callback runs, not when accept
                                               // validated them.
                                               DataMgtBatchWrapper.getInstance().launchIntegrationCash(getTreatment(),
                                                                                                       ptfId1,
                                                                                                       beginDateCombo.getDate(),
                                                                                                       endDate1,
                                                                                                       moAccess.getUserId(),
                                                                                                       integrationSelectionPanel.isPortfolioLot());
                                               // Not reached if the launch call throws, so the busy
                                               // state stays on in that case.
                                               GUIUtils.busyOff(LaunchCashPanel.this);
                                               return false;
                                           }, ResultImpactDialog.Mode.TREATMENT_CHANGES)
                    .withImpactRetriever(new AdjustmentImpactRetriever(ptfId,
                                                                       ChangeType.CASH_ADJUSTMENT,
                                                                       beginDateCombo.getDate(),
                                                                       integrationSelectionPanel.isPortfolioLot(),
                                                                       createPortfolioLotResolutionData()))
                    .showDialog(false);
        }
        catch (Exception ex) {
            // Switches the busy state off, because the callback does so only after the launch call
            // returns normally.
            GUIUtils.busyOff(this);
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    /**
     * Nothing is loaded; all state lives in the widgets set up by the constructor and
     * createLayout.
     */
    @Override
    protected void loadData() {
    }

    protected void createLayout() {
        setLayout(new BorderLayout());

        beginDateCombo.setName(ATRResource.getString("Portfolio.from.date"));
        endDateCombo.setName(ATRResource.getString("Portfolio.to.date"));
        
        // Created here, after the constructor has set the moAccess filtering.
        integrationSelectionPanel = new IntegrationSelectionPanel(moAccess, false);

        final JPanel datePanel = GUIGridPanelBuilder.init()
            .add(new JLabel(ATRResource.getString("Portfolio.from.date")))
            .add(beginDateCombo)
            .add(new JLabel(ATRResource.getString("Portfolio.to.date")))
            .add(endDateCombo)
            .getFilledPanel();
        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

        // Stacks the scope selection, the period panel and the treatment panel in three rows from
        // top to bottom.
        final JPanel chargementPane = GUIGridPanelBuilder.init()
            .add(integrationSelectionPanel)
                .newRow()
            .add(datePanel)
                .newRow()
            .add(createTreatmentPanel())
            .getFilledPanel();

        add(chargementPane, BorderLayout.CENTER);
    }

    @Override
    public boolean isModified() {
        // Always reports no changes, and commit below does nothing; launching goes through accept
        // instead.
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * @return the panel holding the treatment radio buttons
     */
    private ATRRubricPanel createTreatmentPanel() {
        // Preselects cash creation so that getTreatment has a selection as soon as the panel is
        // first shown.
        rbCashTransaction.setSelected(true);

        final ATRRubricPanel pnTraitment = new ATRRubricPanel(ATRResource.getString("Treatments"));
        pnTraitment.setLayout(new GridBagLayout());

        // The four options form rows 0 to 3 of one column. Only the first row has top padding and
        // only the last has bottom padding, which frames the group with 5 pixels.
        pnTraitment.add(GUIGridPanelBuilder.getFilledPanelAfterComponent(rbCashTransaction),
                        new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(5, 5, 0, 5),
                                               0, 0));
        pnTraitment.add(GUIGridPanelBuilder.getFilledPanelAfterComponent(rbCashPostion),
                        new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 5, 0, 5),
                                               0, 0));
        pnTraitment.add(GUIGridPanelBuilder.getFilledPanelAfterComponent(rbAjustment),
                        new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                               GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 5, 0, 5),
                                               0, 0));
        // The weightx of 1.0 gives column 0 all spare width. The three HORIZONTAL rows above
        // stretch to fill it, while this NONE row keeps its preferred width.
        pnTraitment.add(GUIGridPanelBuilder.getFilledPanelAfterComponent(rbAllTreatment),
                        new GridBagConstraints(0, 3, 1, 1, 1.0, 0,
                                               GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               new Insets(0, 5, 5, 5),
                                               0, 0));

        // Grouping makes the four options mutually exclusive, which the selection order in
        // getTreatment relies on.
        final ButtonGroup bgTreatment = new ButtonGroup();
        bgTreatment.add(rbCashTransaction);
        bgTreatment.add(rbCashPostion);
        bgTreatment.add(rbAjustment);
        bgTreatment.add(rbAllTreatment);

        return pnTraitment;
    }

    private PortfolioLotResolutionData createPortfolioLotResolutionData() {
        // For a lot, the raw begin and end combo values are wrapped; every other scope gets the
        // shared NOT_A_LOT value.
        if (integrationSelectionPanel.isPortfolioLot()) {
            return new PortfolioLotResolutionData(beginDateCombo.getDate(), endDateCombo.getDate());
        }
        return PortfolioLotResolutionData.NOT_A_LOT;
    }

    public HelpContextIDProvider getHelpIDProvider() {        
        // Each call builds a new provider tied to the PRE_CALC help module; the frame requests one
        // during construction.
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
    }
}
