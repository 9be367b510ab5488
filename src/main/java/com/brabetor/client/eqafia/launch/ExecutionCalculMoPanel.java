/*
 * Builds the Swing panel from which an attribution calculation is launched by combining a
 * portfolio selection panel, a periods panel and an options panel. The constructor turns on
 * portfolio filtering, loads one MoSet shared by all three sub-panels and then lays them out;
 * loadData must run before createLayout because the editor factory and the sub-panels read moSet.
 * Through a callback, the periods panel tells the options panel when the date mode switches.
 * launch reads the selection, options and periods, passes them to the ActionHandler through either
 * the single-date or the multi-date call, and reports failures in dialogs.
 */
package com.brabetor.client.eqafia.launch;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.components.portfolio.ExecutionCalculPortfolioSelectionPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType.CalculType;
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
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.common.types.EntitySelection;
import com.brabetor.interfaces.eqafia.types.Option;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.misc.ATTRParamType;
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
import com.brabetor.treatments.repository.attrib.TElementaryResultsSaveType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Panel de lancement des calculs d'attribution sur des actions (EQA) ou des obligations (FIA)
 */
public class ExecutionCalculMoPanel extends AbstractJMoPanel {
    /**
     * Chooses between EQA and FIA. In loadData it picks which link flag filters the portfolio
     * links, and it is also handed to the selection and options sub-panels.
     */
    private final CalculType type;
    private final MoAccess moAccess;
    /**
     * Passed as the read-only flag to the panel context and to the periods panel.
     */
    private final boolean isRightReadOnly;
    /**
     * Raw type: compute hands this handler whichever Option the options panel builds.
     */
    private final ActionHandler actionHandler;
    /**
     * Assigned by loadData rather than in the constructor body, so it cannot be final. The editor
     * factory, the periods panel and the message stringifier all read it.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Turns message parameters into text when launch shows an application exception.
     */
    private final MessageParamStringifier paramStringifier;

    private ExecutionCalculPortfolioSelectionPanel executionCalculPortfolioSelectionPanel;
    private ExecutionCalculPeriodsPanel executionCalculPeriodsPanel;
    private ExecutionCalculOptionsPanel executionCalculOptionsPanel;

    public ExecutionCalculMoPanel(CalculType type, MoAccess moAccess, ActionHandler actionHandler,
            boolean isRightReadOnly) {
        this.type = type;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        // Enabled before loadData runs its portfolio queries through this same moAccess.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);
        this.actionHandler = actionHandler;
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        // Order matters: createLayout builds the editor factory and the sub-panels from moSet,
        // which loadData assigns. The stringifier below also reads moSet, so it is built last.
        loadData();
        createLayout();
        paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
                BrabetorObjectTypeProvider.get(), moAccess.getLocale());
    }

    /**
     * Pre-fills the panel for a given portfolio, configuration, launch date and period. It also
     * ticks the overwrite-existing-calculation option.
     */
    public void initialiseSelection(Integer ptfId, Date launchDate, Integer periodId, Integer configId) {
        executionCalculOptionsPanel.overwriteExistingCalculation(true);
        executionCalculPortfolioSelectionPanel.initialiseSelection(ptfId);
        executionCalculPortfolioSelectionPanel.initialiseConfig(configId);
        executionCalculPeriodsPanel.initialiseSelection(launchDate, periodId);
    }

    // -- layout stuff
    protected void createLayout() {
        // One factory creates the editors of all three sub-panels, so they all work on the same
        // MoSet and the same selection handler.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(selectionHandler).withReadOnly(isRightReadOnly).getPanelContext();

        executionCalculPortfolioSelectionPanel = new ExecutionCalculPortfolioSelectionPanel(type, editorFactory, panelContext);
        // isUsedForFIA reads the portfolio selection panel, so that panel must be created before
        // this line.
        executionCalculOptionsPanel = new ExecutionCalculOptionsPanel(type, isUsedForFIA(), editorFactory,
                descriptionHandler);
        // The callback keeps the options panel in step with the date mode. The empty second method
        // means period and frequency changes trigger nothing here.
        executionCalculPeriodsPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, new DateModeCallBack() {
                    @Override
                    public void dateModeChanged(boolean isMultiDate) {
                        executionCalculOptionsPanel.dateModeChanged(isMultiDate);
                    }

                    @Override
                    public void periodAndFrequencyChanged() {
                    }

                }, LauncherContext.ATTRIB_GUI, executionCalculPortfolioSelectionPanel, moAccess, isRightReadOnly);

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        // Portfolio selection goes on the first row, the periods panel on the second and the
        // options panel on the third.
        guiGridPanelBuilder.add(executionCalculPortfolioSelectionPanel, 2);
        guiGridPanelBuilder.newRow().add(executionCalculPeriodsPanel);
        guiGridPanelBuilder.newRow();

        executionCalculPortfolioSelectionPanel.resizeCombos();
        guiGridPanelBuilder.add(executionCalculOptionsPanel);
        setLayout(new BorderLayout());
        add(guiGridPanelBuilder.getFilledPanel(), BorderLayout.CENTER);
        setName("executionCalculMoPanel");
    }

    /**
     * Disposes only the periods panel; the other two sub-panels have no dispose step here.
     */
    public void dispose() {
        executionCalculPeriodsPanel.dispose();
    }

    // -- specific implementation
    protected void loadData() {
        // The equity flag is the default, and FIA replaces it with the fixed-income flag. For
        // example, with type FIA only links whose IS_FIXED_INCOME is true are loaded.
        Constraint flagConstraint = equal(ATTRLinkAttrPtfBenchType.IS_EQUITY, true);
        if (CalculType.FIA == type) {
            flagConstraint = equal(ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, true);
        }

        // Applied to both the portfolio query and the link query, so the links that are loaded
        // match the portfolios that are loaded.
        Constraint portfolioConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();

        // One MoSet holds the initial save-type objects, the cached configuration and frequency
        // data, and the results of several queries run together. These are portfolios with name
        // and code, portfolio lot names, period and portfolio lot compositions, period lots,
        // period settings, and the parameter named by MO_MULTI_DATE_MAX_CALC_WARNING. It also
        // holds the links joined on ATPTF_ID equal to the portfolio ID and filtered by the
        // portfolio and type flags, keeping only the configuration id, portfolio id and default
        // flag.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(TElementaryResultsSaveType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
                        TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess
                                .startQuery(
                                        PortfolioType.INSTANCE,
                                        portfolioConstraint)
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE),
                        moAccess.startQuery(PortfolioLotType.INSTANCE)
                                .select(PortfolioLotType.NAME),
                        moAccess.startQuery(PeriodLotCompoType.INSTANCE)
                                .selectAll(),
                        moAccess.startQuery(PortfolioLotCompoType.INSTANCE)
                                .selectAll(),
                        moAccess.startQuery(
                                ATTRLinkAttrPtfBenchType.INSTANCE,
                                and(equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
                                        portfolioConstraint, flagConstraint))
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                .select(
                                        ATTRLinkAttrPtfBenchType.IS_DEFAULT),
                        moAccess.startQuery(
                                PeriodLotType.INSTANCE)
                                .selectAll(),
                        moAccess
                                .startQuery(
                                        PeriodSettingType.INSTANCE)
                                .selectAll(),
                        moAccess
                                .startQuery(ATTRParamType.INSTANCE,
                                        equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_MULTI_DATE_MAX_CALC_WARNING.getParamName()))
                                .selectAll()))
                .getMoSet();
    }

    // -- panel stuff
    @Override
    public boolean isModified() {
        // Nothing is edited in this panel, so it never reports changes, and commit below saves
        // nothing and returns false.
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    public Integer getPortfolioId() {
        return executionCalculPortfolioSelectionPanel.getPortfolioId();
    }

    public Integer getConfigId() {
        return executionCalculPortfolioSelectionPanel.getConfigId();
    }

    /**
     * Read from the selection panel rather than from type; createLayout uses it to decide which
     * controls the options panel shows.
     */
    public boolean isUsedForFIA() {
        return executionCalculPortfolioSelectionPanel.isUsedForFIA();
    }

    // -- launchs stuff
    public void launch() {
        // The busy state is set before computing and cleared in the finally block on every path.
        // An application exception shows its functional message, formatted with paramStringifier,
        // in a warning box; any other exception opens the exception dialog. The specific catch
        // must come before the general one.
        try {
            GUIUtils.busyOn(this);
            compute();
        } catch (BsmApplicationException msgExc) {
            Message msg = msgExc.getFunctionalMessage();
            JOptionPane.showMessageDialog(this, msg.format(paramStringifier),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
            return;
        } catch (Exception e) {
            ExceptionDialog.showException(e);
            return;
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Reads the selection mode, entity, configuration and options from the sub-panels at the
     * moment of launch, so later edits do not affect a launch already started.
     */
    private void compute() throws Exception {
        compute(executionCalculPortfolioSelectionPanel.getSelectionMode(),
                executionCalculPortfolioSelectionPanel.getEntityId(),
                executionCalculPortfolioSelectionPanel.getConfigId(),
                executionCalculOptionsPanel.getOptions(),
                actionHandler);
    }

    /**
     * Lance les calculs
     * 
     * @param selectionMode type de sélection
     * @param entityId identifiant de l'entité à calculer
     * @param configId identifiant de la configuration des portefeuilles
     * @param options options du calcul
     * @param actionHandler gestionnaire de lancement du calcul
     */
    private void compute(EntitySelection selectionMode, Integer entityId, Integer configId, Option options,
            ActionHandler actionHandler)
            throws Exception {
        // In single-date mode the launch goes straight to the handler. In multi-date mode it
        // launches only if checkDatesCount returns true; otherwise nothing is launched and this
        // method shows no message.
        if (executionCalculPeriodsPanel.isSingleDate()) {
            // SelectedEntities receives the selection mode as its enum ordinal, so the first
            // constant gives 0 and the second gives 1.
            actionHandler.launchAttributionSingleDate(new SelectedEntities(selectionMode.ordinal(), entityId, configId),
                    executionCalculPeriodsPanel.getAttributionPeriods(),
                    executionCalculPeriodsPanel.getSingleDate(),
                    options);
        } else if (executionCalculPeriodsPanel.checkDatesCount()) {
            actionHandler.launchAttributionMultiDates(new SelectedEntities(selectionMode.ordinal(), entityId, configId),
                    executionCalculPeriodsPanel.getAttributionPeriods(),
                    executionCalculPeriodsPanel.getMultiDates(),
                    options);
        }
    }

    /**
     * Checks the entity, then the dates, then the configuration data. If one check throws
     * CheckException, the later checks do not run, so the caller sees the first gap in that order.
     */
    public void checkDataMissing() throws CheckException {
        executionCalculPortfolioSelectionPanel.checkEntityMissing();
        executionCalculPeriodsPanel.checkDateMissing();
        executionCalculPortfolioSelectionPanel.checkConfigurationDataMissing();
    }

    public Date getDate() {
        return executionCalculPeriodsPanel.getCalculDate();
    }
}
