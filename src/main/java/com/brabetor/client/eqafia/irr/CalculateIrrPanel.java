/*
 * Lets the user pick a portfolio and configuration, calculation dates and a vintage option, then
 * starts an IRR calculation through the ActionHandler it was given. The constructor enables
 * portfolio filtering and loads the reference MoSet. It then builds the layout from that set, and
 * only after that creates the message stringifier over it, so loadData must run before
 * createLayout. launch validates the selections, picks the single-date or multi-date handler call,
 * and shows any failure in a dialog. The getters expose the chosen portfolio, date and
 * configuration.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.components.portfolio.ExecutionCalculPortfolioSelectionPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.eqafia.launch.ActionHandler;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.panels.launcher.CheckException;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.common.types.EntitySelection;
import com.brabetor.interfaces.eqafia.types.IrrOption;
import com.brabetor.interfaces.eqafia.types.Option;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CalculateIrrPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final ActionHandler irrCalculateActionHandler;
    private final boolean isRightReadOnly;
    /**
     * Not final, because loadData assigns it; the editor factory, the panel context and the
     * message stringifier all take this set.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MessageParamStringifier paramStringifier;
    /**
     * The two sub-panels and the checkbox are assigned in createLayout; dispose and launch rely on
     * them having been built.
     */
    private ExecutionCalculPortfolioSelectionPanel executionCalculPortfolioSelectionPanel;
    private ExecutionCalculPeriodsPanel executionCalculPeriodsPanel;
    private JCheckBox vintageCheckBox;

    CalculateIrrPanel(MoAccess moAccess, ActionHandler irrCalculateActionHandler, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.irrCalculateActionHandler = irrCalculateActionHandler;
        this.isRightReadOnly = isRightReadOnly;
        // Called before loadData runs the portfolio query.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // loadData must come first because createLayout and the stringifier both take moSet; in
        // the other order they would receive null.
        loadData();
        createLayout();
        paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
    }

    public void dispose() {
        // Only the periods panel is disposed; nothing else in this panel is released here.
        executionCalculPeriodsPanel.dispose();
    }

    @Override
    protected void createLayout() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet)
                .withMoSelectionHandler(selectionHandler)
                .withReadOnly(isRightReadOnly)
                .getPanelContext();
        // Passing the IRR calculation type sets the portfolio selection panel to IRR mode.
        executionCalculPortfolioSelectionPanel = new ExecutionCalculPortfolioSelectionPanel(ExecutionCalculFrameType.CalculType.IRR, editorFactory, panelContext);
        // The periods panel receives the portfolio selection panel, so the two are linked for date
        // handling.
        executionCalculPeriodsPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, DateModeCallBack.NULL, LauncherContext.ATTRIB_GUI, executionCalculPortfolioSelectionPanel, moAccess, isRightReadOnly);
        // Starts the date selection from the current date.
        executionCalculPeriodsPanel.initialiseSelection(new Date(), 109);
        final JPanel panel = GUIGridPanelBuilder.init()
                .add(executionCalculPortfolioSelectionPanel).newRow()
                .add(executionCalculPeriodsPanel, 2).newRow()
                .add(createOptionPanel(editorFactory))
                .getFilledPanel();
        executionCalculPortfolioSelectionPanel.resizeCombos();
        panel.setName("Irr");
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    private JPanel createOptionPanel(JMoEditorFactory editorFactory) {
        // The checkbox is not bound to an MO field, so launch reads its state directly with
        // isSelected.
        vintageCheckBox = editorFactory.getJCheckBox(null);
        vintageCheckBox.setEnabled(true);
        vintageCheckBox.setName("isVintage");
        final JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("CalculateIrrPanel.Label.vintage"))).add(vintageCheckBox).newRow()
                .getFilledPanel();
        filledPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        return filledPanel;
    }

    @Override
    public void loadData() {
        GUIUtils.busyOn(this);
        // Limits the portfolio query to attribution portfolios without GIPS, as defined by
        // PortfolioConstraints.
        final Constraint portfolioConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
        // Builds the set from the cached frequency and portfolio-configuration typologies plus
        // seven queries run together. The queries cover portfolios, portfolio lots and their
        // compositions, portfolio–benchmark links, period lots, their compositions, and period
        // settings. The benchmark links are joined on portfolio id and kept only where IS_IRR is
        // true.
        final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        // Portfolios
                        moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint)
                                .select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.CURRENCY_ID)
                                .select(PortfolioType.PORTFOLIO_TYPE),
                        // Portfolio Lot
                        moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
                        // Portfolio lot composition
                        moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
                        // Ptf bench & configuration
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
                                        Constraints.equal(ATTRLinkAttrPtfBenchType.IS_IRR, Boolean.TRUE)))
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                .select(ATTRLinkAttrPtfBenchType.SEGMENT_ID).select(ATTRLinkAttrPtfBenchType.IS_DEFAULT),
                        // Period Lot
                        moAccess.startQuery(PeriodLotType.INSTANCE).selectAll(),
                        // Period Lot compo
                        moAccess.startQuery(PeriodLotCompoType.INSTANCE).selectAll(),
                        // Period Settings
                        moAccess.startQuery(PeriodSettingType.INSTANCE).selectAll()
                ));
        // The busy cursor is switched off only after the new set has been built.
        moSet = moSetBuilder.getMoSet();
        GUIUtils.busyOff(this);
    }

    @Override
    public boolean isModified() {
        // Always false: the panel holds no edits of its own to save.
        return false;
    }

    @Override
    public boolean commit() {
        // Always false, because nothing in the panel is saved through commit.
        return false;
    }


    public void launch() {
        try {
            // Runs the checks before the busy cursor is switched on; the finally block still
            // switches it off when a check throws.
            checkDataMissing();
            GUIUtils.busyOn(this);

            // The vintage option sent with the launch comes from the checkbox state at the moment
            // launch is called.
            compute(executionCalculPortfolioSelectionPanel.getSelectionMode(),
                    executionCalculPortfolioSelectionPanel.getEntityId(),
                    executionCalculPortfolioSelectionPanel.getConfigId(),
                    new IrrOption(vintageCheckBox.isSelected()),
                    irrCalculateActionHandler);
        } catch(BsmApplicationException msgExc) {
            // Functional messages are formatted with paramStringifier, which resolves message
            // parameters against the loaded set.
            final Message msg = msgExc.getFunctionalMessage();
            JOptionPane.showMessageDialog(this, msg.format(paramStringifier), ATRResource.getString("answer.message.title"),
                    JOptionPane.WARNING_MESSAGE);
        } catch (CheckException ex) {
            // A missing selection appears as a warning showing the check's own message.
            JOptionPane.showMessageDialog(this, ex.getMessage(), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
        } catch (Exception e) {
            // Any other failure, including errors from the launch itself, goes to the generic
            // exception dialog.
            ExceptionDialog.showException(e);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Uses the single-date handler call when the periods panel is in single-date mode. Otherwise
     * it uses the multi-date call, but only when checkDatesCount passes; when that check fails,
     * nothing is launched here. The selection mode is sent as its enum ordinal, so the third
     * EntitySelection constant goes out as 2, and reordering the constants changes the value sent.
     */
    private void compute(EntitySelection selectionMode, Integer entityId, Integer configId, Option options, ActionHandler actionHandler) throws Exception {
        if (executionCalculPeriodsPanel.isSingleDate()) {
            actionHandler.launchAttributionSingleDate(new SelectedEntities(selectionMode.ordinal(), entityId, configId), executionCalculPeriodsPanel.getAttributionPeriods(), executionCalculPeriodsPanel.getSingleDate(), options);
        } else if (executionCalculPeriodsPanel.checkDatesCount()) {
            actionHandler.launchAttributionMultiDates(new SelectedEntities(selectionMode.ordinal(), entityId, configId), executionCalculPeriodsPanel.getAttributionPeriods(), executionCalculPeriodsPanel.getMultiDates(), options);
        }
    }

    /**
     * The checks run in order: entity, dates, configuration. The first one that fails throws, so
     * the warning names the earliest missing item.
     */
    private void checkDataMissing() throws CheckException {
        executionCalculPortfolioSelectionPanel.checkEntityMissing();
        executionCalculPeriodsPanel.checkDateMissing();
        executionCalculPortfolioSelectionPanel.checkConfigurationDataMissing();
    }


    public Integer getPortfolioId() {
        // Delegates to the portfolio selection panel, so the value reflects the current on-screen
        // choice.
        return executionCalculPortfolioSelectionPanel.getPortfolioId();
    }

    public Date getDate() {
        // Returns the calculation date held by the periods panel.
        return executionCalculPeriodsPanel.getCalculDate();
    }

    Integer getConfigurationId() {
        return executionCalculPortfolioSelectionPanel.getConfigId();
    }
}
