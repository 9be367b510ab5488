/*
 * Builds the Swing form that starts a GIPS portfolio-returns run for a firm, a portfolio group or
 * a portfolio. The run covers either a from-to month range or a since-inception end month. The
 * constructor sets up filtering, loads firms, portfolios and portfolio lots into one MoSet, then
 * builds the entity, period and option sections, which share one editor factory and selection
 * handler. commit validates the dates and the chosen entity, stores the entity id and type in
 * fields, and opens an impact dialog whose action passes them to the GipsPortfolioReturnsFunctor.
 * The initialiseSelection methods preset the form and must be called after construction.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitySelectionPanel;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.composites.gips.portfolioreturns.impact.LaunchPortfolioReturnsImpactRetriever;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LaunchGipsComputePortfolioReturnsPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final GipsPortfolioReturnsFunctor portfolioReturnsFunctor;
    /**
     * When true the form shows the remake-calculation option; when false it shows the
     * delete-all-results checkbox instead and uses the purge wording for the date labels.
     */
    private final boolean showOptions;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared by the editor factory and the entity selection panel; the check methods read the last
     * selected object of each type from it.
     */
    private final MoSelectionHandler selectionHandler;
    private MoSet moSet;
    private JMoEditorFactory editorFactory;

    private GUIMonthComboBox beginDateCbox;
    private GUIMonthComboBox endDateCbox;
    private JCheckBox remakeCalculation;
    /**
     * Set by the check method matching the selected entity option during commit, then read by the
     * compute action and the impact retriever; both stay 0 until a check passes.
     */
    private int entityTypeId;
    private int entityId;
    private EntitySelectionPanel entitySelectionPanel;
    private JRadioButton sinceInceptionRadioBtn;
    private GUIMonthComboBox endDateSinceInceptionCbox;
    /**
     * Created only when showOptions is false; otherwise it stays null and the compute action
     * passes false for deleteAllResults.
     */
    private JCheckBox deleteAllResultsCheckBox;

    LaunchGipsComputePortfolioReturnsPanel(MoAccess moAccess, GipsPortfolioReturnsFunctor portfolioReturnsFunctor, boolean showOptions) {
        this.moAccess = moAccess;
        this.portfolioReturnsFunctor = portfolioReturnsFunctor;
        this.showOptions = showOptions;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();

        // Filtering is configured on moAccess before loadData runs its queries.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE, GipsFirmType.INSTANCE);

        // loadData must come first, because createLayout builds the editor factory and entity
        // panel from moSet.
        loadData();
        createLayout();
    }

    /**
     * Runs the three queries in one call and keeps their combined result as the set the entity
     * combos choose from and that findMo searches in the initialiseSelection methods. Portfolios
     * are limited to those matching the standard, linked-fund or aggregated constraint.
     */
    protected void loadData() {
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(GipsFirmType.INSTANCE)
                                .select(GipsFirmType.NAME)
                        ,
                        moAccess.startQuery(
                                PortfolioType.INSTANCE,
                                Constraints.or(PortfolioConstraints.getStandardConstraint(),
                                        PortfolioConstraints.getLinkedFundConstraint(),
                                        PortfolioConstraints.getAggregatedConstraint()))
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.PORTFOLIO_TYPE)
                        ,
                        moAccess.startQuery(PortfolioLotType.INSTANCE)
                                .select(PortfolioLotType.NAME)

                )).getMoSet();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // createEntityPanel has to run before the date and option panels, because it creates
        // editorFactory, which the radio button builder and the remake checkbox both use.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(createEntityPanel()).newRow()
                .add(createDateSelectionPanel()).newRow();
        // Exactly one of remakeCalculation and deleteAllResultsCheckBox is created; the other
        // stays null and is read as unselected.
        if (showOptions) {
            builder.add(createOptionPanel());
        } else {
            deleteAllResultsCheckBox = new JCheckBox(ATRResource.getString("deleteAllResults"));
            builder.add(deleteAllResultsCheckBox);
        }
        add(builder.getFilledPanel(), BorderLayout.CENTER);
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        // Order matters: the begin date is checked first, then a missing end date is filled with
        // today's date, so that the coherence check and getEndDate have a value.
        if (!checkBeginDateIsOK())
            return false;
        checkEndDate();
        if (!checkCoherenceBeginDateEndDateIsOK())
            return false;

        // Each branch stores entityId and entityTypeId when its selection is present. Composites,
        // composite lots and portfolios all go through the portfolio check, and any other option
        // leaves both fields as they were.
        switch (entitySelectionPanel.getOptions()) {
            case FIRM:
                if (!checkFirmSelected()) {
                    return false;
                }
                break;
            case PTF_LOT:
                if (!checkGroupSelected()) {
                    return false;
                }
                break;
            case COMPOSITE:
            case COMPOSITE_LOT:
            case PTF:
                if (!checkPtfSelected()) {
                    return false;
                }
                break;
            default:
                break;
        }

// The shared variables declared here are implicitly final
        Date beginDate = beginDateCbox.getDate();
        // The dialog gets the compute action and an impact retriever built from the same entity
        // and dates, and commit returns what showDialog returns. getEndDate is called again inside
        // the action, so it reads the end combo as it is when the action runs.
        return ResultImpactTriggerDialog
                .init(moAccess, this, () -> {
                    boolean deleteAllResults = deleteAllResultsCheckBox != null && deleteAllResultsCheckBox.isSelected();
                    portfolioReturnsFunctor.compute(this.entityId, this.entityTypeId, beginDate, getEndDate(), isRemakeCalculation(), deleteAllResults);
                    return true;
                }, IATriggerDialogType.Mode.TREATMENT_CHANGES)
                .withImpactRetriever(new LaunchPortfolioReturnsImpactRetriever(entityTypeId, entityId, beginDate, getEndDate()))
                .showDialog(false);
    }

    /**
     * Reads the end combo of the selected period mode; with since inception selected, the from-to
     * end combo is ignored.
     */
    private Date getEndDate() {
        if (sinceInceptionRadioBtn.isSelected()) {
            return endDateSinceInceptionCbox.getDate();
        }
        return endDateCbox.getDate();
    }

    /**
     * Compares the begin combo with the from-to end combo and shows the EndDateBeforeBeginDate
     * message, stopping commit, when DateUtils.compare returns a negative value.
     */
    private boolean checkCoherenceBeginDateEndDateIsOK() {
        if (DateUtils.compare(beginDateCbox.getDate(), endDateCbox.getDate()) < 0) {
            MessageDialog.showMessageDialog(this, ATRResource.getString("EndDateBeforeBeginDate"));
            return false;
        }
        return true;
    }

    /**
     * Defaults only the end combo of the active mode. For example, with since inception selected
     * and no month chosen, endDateSinceInceptionCbox is set to the current date and endDateCbox is
     * left alone.
     */
    private void checkEndDate() {
        if (sinceInceptionRadioBtn.isSelected()) {
            if (endDateSinceInceptionCbox.getDate() == null) {
                endDateSinceInceptionCbox.setDate(new Date());
            }
        } else {
            if (endDateCbox.getDate() == null) {
                endDateCbox.setDate(new Date());
            }
        }
    }

    /**
     * A begin date is required only in from-to mode; with since inception selected the check
     * passes straight away.
     */
    private boolean checkBeginDateIsOK() {
        if (sinceInceptionRadioBtn.isSelected()) {
            return true;
        }
        if (beginDateCbox.getDate() == null) {
            MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
            return false;
        }
        return true;
    }

    /**
     * Selects the portfolio group option and fills both from-to combos. If the key is found in
     * moSet, it also selects that lot in the combo and in the selection handler, which is where
     * checkGroupSelected reads it. A null key, or one not in moSet, leaves the lot selection as it
     * was.
     */
    void initialiseSelectionWithPortfolioLot(Key portfolioLotMoKey, Date beginDate, Date endDate) {
        entitySelectionPanel.getPortfolioGroupRadioButton().setSelected(true);
        beginDateCbox.setDate(beginDate);
        endDateCbox.setDate(endDate);
        if (portfolioLotMoKey == null)
            return;

        ManagedObject portfolioLotMo = moSet.findMo(portfolioLotMoKey);
        if (portfolioLotMo != null) {
            entitySelectionPanel.getPortfolioLotCombo().setSelectedItem(portfolioLotMo);
            selectionHandler.forceSelect(portfolioLotMo);
        }
    }

    /**
     * Works like the lot variant but selects the portfolio option; a key not found in moSet
     * selects no portfolio.
     */
    void initialiseSelectionWithPortfolio(Key portfolioMoKey, Date beginDate, Date endDate) {
        entitySelectionPanel.getPortfolioRadioButton().setSelected(true);
        beginDateCbox.setDate(beginDate);
        endDateCbox.setDate(endDate);
        if (portfolioMoKey == null)
            return;

        ManagedObject portfolioMo = moSet.findMo(portfolioMoKey);
        if (portfolioMo != null) {
            entitySelectionPanel.getPortfolioCombo().setSelectedItem(portfolioMo);
            selectionHandler.forceSelect(portfolioMo);
        }
    }

    /**
     * Fills only the from-to combos; the entity option stays as it is, which is FIRM on a new
     * form.
     */
    void initialiseSelectionWithDatesOnly(Date beginDate, Date endDate) {
        beginDateCbox.setDate(beginDate);
        endDateCbox.setDate(endDate);
    }

    private JPanel createEntityPanel() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // FIRM is the initial option; the panel offers firm, portfolio group and portfolio
        // choices, all tracked through the shared selectionHandler.
        entitySelectionPanel = EntitySelectionPanel
                .init(OptionsUtils.Options.FIRM, selectionHandler, editorFactory, moSet, moAccess)
                .withFirm()
                .withPortfolioGroup()
                .withPortfolio()
                .get();
        entitySelectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));
        return entitySelectionPanel;
    }

    /**
     * Builds two radio rows: from-to, with begin and end combos, and since inception, with its own
     * end combo. Each listener enables its own row, disables the other row and clears the other
     * row's combos, so no date from the inactive mode is kept.
     */
    private JPanel createDateSelectionPanel() {
        // Created before the radio rows because the second row's panel and both listeners use it.
        endDateSinceInceptionCbox = new GUIMonthComboBox(moAccess.getLocale());
        endDateSinceInceptionCbox.setName("endDateSinceInception");

        String beginDateText;
        String endDateText;
        if (showOptions) {
            beginDateText = ATRResource.getString("gipsComputeData.beginDate");
            endDateText = ATRResource.getString("gipsComputeData.endDate");
        } else {
            beginDateText = ATRResource.getString("gipsPurgeData.beginDate");
            endDateText = ATRResource.getString("gipsPurgeData.endDate");
        }
        final JLabel endDateLabel = new JLabel(endDateText);

        JPanel datesPanelFromTo = GUIGridPanelBuilder.init()
                .add(createBeginDateCombo())
                .add(endDateLabel)
                .add(createEndDateCombo())
                .getFilledPanel();
        JPanel datesPanelSinceInception = GUIGridPanelBuilder.init()
                .add(endDateSinceInceptionCbox)
                .getFilledPanel();
        final GUIGridRadioButtonPanelBuilder radioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        JPanel datesPanel = radioButtonBuilder
                .addRadioButton(beginDateText, datesPanelFromTo, isSelected -> {
                    beginDateCbox.setEnabled(isSelected);
                    endDateLabel.setEnabled(isSelected);
                    endDateCbox.setEnabled(isSelected);
                    endDateSinceInceptionCbox.setEnabled(!isSelected);
                    endDateSinceInceptionCbox.clearSelection();
                })
                .newRow()
                .addRadioButton(ATRResource.getString("checkBox.Options.SinceInception") + " " +
                        ATRResource.getString("gipsComputeData.endDate"), datesPanelSinceInception, isSelected -> {
                    beginDateCbox.setEnabled(!isSelected);
                    beginDateCbox.clearSelection();
                    endDateCbox.setEnabled(!isSelected);
                    endDateCbox.clearSelection();
                    endDateLabel.setEnabled(!isSelected);
                    endDateSinceInceptionCbox.setEnabled(isSelected);
                })
                .getPanel();
        // Radio buttons are indexed in the order they were added: 0 is from-to and 1 is since
        // inception, the button that getEndDate, checkEndDate and checkBeginDateIsOK test.
        radioButtonBuilder.getRadioButton(0).setName("sinceUntilRadio");
        sinceInceptionRadioBtn = radioButtonBuilder.getRadioButton(1);
        sinceInceptionRadioBtn.setName("sinceInceptionRadio");
        datesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));
        return datesPanel;
    }

    private GUIMonthComboBox createEndDateCombo() {
        endDateCbox = new GUIMonthComboBox(moAccess.getLocale());
        endDateCbox.setName("endDate");
        return endDateCbox;
    }

    private GUIMonthComboBox createBeginDateCombo() {
        beginDateCbox = new GUIMonthComboBox(moAccess.getLocale());
        beginDateCbox.setName("beginDate");
        return beginDateCbox;
    }

    /**
     * Called only when showOptions is true.
     */
    private JPanel createOptionPanel() {
        remakeCalculation = editorFactory.getJCheckBox(ATRResource.getString("RemakeCalculations"));
        JPanel optionsPanel = GUIGridPanelBuilder.init()
                .add(remakeCalculation)
                .getFilledPanel();
        optionsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("options")));
        return optionsPanel;
    }

    /**
     * Returns false when the option panel was never built.
     */
    private boolean isRemakeCalculation() {
        return remakeCalculation != null && remakeCalculation.isSelected();
    }

    /**
     * Reads the last portfolio picked in the selection handler; with none picked it shows a
     * message and commit stops.
     */
    private boolean checkPtfSelected() {
        ManagedObject ptfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (ptfMo == null) {
            MessageDialog.showMessageDialog(this, ATRResource.getString("Message.UnselectedPtf"));
            return false;
        }
        // The entity type is passed on unchanged to compute and to the impact retriever.
        entityTypeId = TEntityTypeType.PORTFOLIO;
        entityId = (int) ptfMo.get(PortfolioType.ID);
        return true;
    }

    /**
     * Same pattern for portfolio lots, storing the PORTFOLIO_GROUP entity type.
     */
    private boolean checkGroupSelected() {
        ManagedObject lotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
        if (lotMo == null) {
            MessageDialog.showMessageDialog(this, ATRResource.getString("message.portfolio_group_empty"));
            return false;
        }
        entityTypeId = TEntityTypeType.PORTFOLIO_GROUP;
        entityId = (int) lotMo.get(PortfolioLotType.ID);
        return true;
    }

    /**
     * Same pattern for firms, storing the FIRM entity type.
     */
    private boolean checkFirmSelected() {
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        if (firmMo == null) {
            MessageDialog.showMessageDialog(this, ATRResource.getString("msg.firm.empty"));
            return false;
        }
        entityTypeId = TEntityTypeType.FIRM;
        entityId = (int) firmMo.get(GipsFirmType.ID);
        return true;
    }

}
