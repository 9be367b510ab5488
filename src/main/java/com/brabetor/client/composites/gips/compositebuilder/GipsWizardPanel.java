/*
 * Builds a Swing wizard for one firm that steps through month-end periods and shows one
 * GipsChangesPanel per period. At construction it loads the firm's portfolios, composites,
 * associations, lots, strategy rules and typology data into one MoSet. It then lays out a
 * parameter panel on top, a changes area and a message/progress area in a vertical split, and a
 * locking-date label at the bottom. The parameter panel's run action calls runCompositeBuilder,
 * which computes the periods and shows the first one. The changes panel then drives the wizard
 * through the ChangePeriodFunctor callbacks previousPeriod, nextPeriod and logMessages, which
 * share currentPeriod, periodsToManage, the message list and the progress bar.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.composites.operations.gips.strategy.LoadCompositeStrategyRuleOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Wizard panel for a GIPS firm: it walks through the monthly periods between
 * the begin date and the end date, showing the changes of each period for
 * validation and logging the resulting messages.
 */
public class GipsWizardPanel extends AbstractJMoPanel implements ChangePeriodFunctor {

    static final Dimension DIMENSIONS = new Dimension(1100, 600);

    private final Integer firmId;
    private final MoAccess moAccess;

    private final DisposeFunctor disposeFunctor;
    private final MoSelectionHandler moSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Replaced by a fresh MoSet each time createChangesPanel runs, so every period panel gets its
     * own instance built from the latest contents.
     */
    private MoSet moSet;
    private final ManagedObject firmMo;

    private JPanel changesValidationPanel;
    /**
     * Zero-based index into periodsToManage; the progress bar value is kept at currentPeriod + 1.
     */
    private int currentPeriod = 0;

    private final JProgressBar jProgressBar = new JProgressBar();
    private final AlertLabel lockingDateLabel = new AlertLabel();
    private JList messageList;
    private final MessageParamStringifier messageParamStringifier;
    /**
     * Once set by logMessages, this flag and hasError are never cleared in this class, so they
     * cover every message logged since construction.
     */
    private boolean hasWarning = false;
    private boolean hasError = false;
    private List<Period> periodsToManage;
    private Collection<Integer> compositeIdsToAnalyze;
    /**
     * One container shared by every GipsChangesPanel this wizard creates.
     */
    private final SnapshotContainer snapshotContainer;
    /**
     * Its date is the earliest date getPeriods will use as the start of the range.
     */
    private final EntityLockingDate firmEntityLockingDate;
    private ParameterPanel parameterPanel;

    /**
     * parameterPanel is assigned in createLayout, which the constructor runs, so this and
     * selectFirm work only on a fully constructed panel.
     */
    void selectOneComposite(Key key){
        parameterPanel.selectOneComposite(key);
    }
    void selectFirm(){parameterPanel.selectFirm();}

    GipsWizardPanel(Integer firmId, MoAccess moAccess, DataLockingManager dataLockingManager,
                    DisposeFunctor disposeFunctor) {
        this.firmId = firmId;
        this.moAccess = moAccess;
        this.disposeFunctor = disposeFunctor;
        this.moSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.snapshotContainer = new SnapshotContainer(moAccess);

        // firmId and moAccess must be assigned before this call because the queries use them, and
        // loadData must run before the stringifier and the firm lookup below, which both read
        // moSet.
        loadData();

        messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, new BrabetorObjectTypeProvider(),
                moSet.getCurrentLocale());
        firmMo = moSet.getMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
        // Must be read before createLayout, because the locking date is handed to the
        // ParameterPanel there.
        firmEntityLockingDate = dataLockingManager.getFirmEntityLockingDate(firmId);

        createLayout();
        // Runs after createLayout, so the firm is selected once the panels built on this selection
        // handler exist.
        moSelectionHandler.forceSelect(firmMo);
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // The method reference this::runCompositeBuilder is the action the parameter panel invokes
        // to start the wizard.
        parameterPanel = new ParameterPanel(MoPanelContextBuilder.createFullPanelContext(moAccess, moSet,
                moSelectionHandler, descriptionHandler, false), firmMo, firmEntityLockingDate, lockingDateLabel, this::runCompositeBuilder);

        add(parameterPanel, BorderLayout.NORTH);

        // The changes area goes on top and the message list with the progress bar goes below, with
        // the divider at 400 pixels.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(createChangesValidationPanel())
                .setBottom(createProgressPanel())
                .setDividerLocation(400)
                .getSplitPane();
        add(splitPane, BorderLayout.CENTER);

        add(lockingDateLabel, BorderLayout.SOUTH);
    }

    private JPanel createProgressPanel() {
        jProgressBar.setStringPainted(true);
        // The raw DefaultListModel created here is what logMessages casts the model to when it
        // appends entries.
        messageList = new JList(new DefaultListModel());
        JScrollPane spResults = new JScrollPane();
        spResults.getViewport().setView(messageList);
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Review")));
        messagePanel.add(spResults, BorderLayout.CENTER);
        messagePanel.add(jProgressBar, BorderLayout.SOUTH);
        spResults.setPreferredSize(new Dimension(120, 180));
        return messagePanel;
    }


    /**
     * initToDate is called before any ids or dates are read. If no composite ids are returned, a
     * warning is shown and the button stays enabled. Otherwise the button is disabled while the
     * wizard runs; it is re-enabled here only when the period list turns out to be empty.
     */
    private void runCompositeBuilder() {
        parameterPanel.initToDate();
        compositeIdsToAnalyze = parameterPanel.getAllCompositeIdsToAnalyse();
        if(compositeIdsToAnalyze==null){
            MessageDialog.showMessageDialog(this, Message.warning("msg.gips.wizard.noComposite"));
            return;
        }
        periodsToManage = getPeriods();
        parameterPanel.enableButton(false);
        lockingDateLabel.clear();
        updatePeriodPanel();
    }

    private void updatePeriodPanel() {
        jProgressBar.setMinimum(0);
        // The maximum is one more than the period count, and the value starts at 1. For example,
        // with 3 periods the maximum is 4 and the value starts at 1. It rises to 2 and 3 as
        // nextPeriod advances, and reaches 4 (full) when nextPeriod steps past the last period.
        jProgressBar.setMaximum(periodsToManage.size() + 1);
        jProgressBar.setValue(1);
        jProgressBar.setString("");

        // With no periods to process, the changes area is reset to an empty titled placeholder and
        // the user can run again.
        if (periodsToManage.isEmpty()) {
            changesValidationPanel.removeAll();
            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.hierarchy.changes")));
            changesValidationPanel.add(panel, BorderLayout.CENTER);
            parameterPanel.enableButton(true);
            revalidate();
            repaint();
            return;
        }

        changesValidationPanel.removeAll();
        GipsChangesPanel changesPanel = createChangesPanel();
        String changesPanelName = getChangesPanelName();
        changesPanel.setName(changesPanelName);
        changesPanel.setBorder(BorderFactory.createTitledBorder(changesPanelName));
        changesValidationPanel.add(changesPanel, BorderLayout.CENTER);

        // Validation of the first period starts before the progress text is set, so messages it
        // logs can already arrive through logMessages.
        changesPanel.validateThisPeriod();

        Message tmp = Message
                .info("msg.gips.wizard.period")
                .set("BEGIN", changesPanel.getPeriod().beginDate)
                .set("END", changesPanel.getPeriod().endDate);
        jProgressBar.setString(tmp.format(messageParamStringifier));
        revalidate();
        repaint();
    }

    private GipsChangesPanel createChangesPanel() {
        Period period = periodsToManage.get(currentPeriod);
        // Copies every MO of the current set into a new MoSet and stores it back in the field.
        // Each period panel therefore works on its own set, and the next copy starts from whatever
        // the previous panel left in it.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(MoSetUtils.getAllMos(moSet)).getMoSet();
        GipsChangesPanel gipsChangesPanel = new GipsChangesPanel(firmMo.get(GipsFirmType.ID), period, this, compositeIdsToAnalyze, parameterPanel.isLaunchedOnOneComposite(), moSet, moAccess, snapshotContainer);
        gipsChangesPanel.setName("changePanel:" + DateUtils.format(period.beginDate));
        return gipsChangesPanel;
    }

    private String getChangesPanelName() {
        Period period = periodsToManage.get(currentPeriod);
        // The title receives the zero-based index and the last index. With 12 periods, the first
        // panel is numbered 0 of 11 and the last 11 of 11.
        return ATRResource.getMessage("gips.wizard.changePanel.title.standard",
                new Object[]{
                        (currentPeriod), (periodsToManage.size() - 1),
                        DateUtils.formatLocalised(period.beginDate), DateUtils.formatLocalised(period.endDate)
                });
    }

    /**
     * The start is the user's from-date or, if none is given, the earliest portfolio date. It is
     * then raised to the firm's locking date through DateUtils.maxDate. The end is the last day of
     * the to-date's month with its time part removed.
     */
    private List<Period> getPeriods() {
        Date minDate = parameterPanel.getFromDate();
        if (minDate == null) minDate = getMinimumDateFromAssociatedPortfolios();

        minDate = DateUtils.maxDate(firmEntityLockingDate.getDate(), minDate);
        Date lastDate = DateUtils.removeTimeFromDate(DateUtils.getLastDayOfMonth(parameterPanel.getToDate()));
        return getListOfPeriods(minDate, lastDate);
    }


    /**
     * Uses each associated portfolio's tracking date, or its creation date when the tracking date
     * is null. The dates are folded through DateUtils.minDate starting from null, so with no
     * associated portfolios the result stays null.
     */
    private Date getMinimumDateFromAssociatedPortfolios() {
        List<ManagedObject> assocMos=moSet.getAll(GipsFirmAssocType.INSTANCE);
        List<Integer> ptfIds= MoUtils.getValues(assocMos,GipsFirmAssocType.PORTFOLIO_ID);

        List<ManagedObject> ptfMos = moSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID,ptfIds));
        Date minDate = null;
        for (ManagedObject ptfMo : ptfMos) {
            Date trackingDate = ptfMo.get(PortfolioType.PORTF_TRACKING_DATE);
            if (trackingDate == null) {
                trackingDate = ptfMo.get(PortfolioType.PORTF_CREATION_DATE);
            }
            minDate = DateUtils.minDate(minDate, trackingDate);
        }
        return minDate;
    }


    /**
     * The start is first moved to its month end. If that equals lastDate, it steps back one month
     * so that the final month still yields a period. Each period then runs from one month end to
     * the next, until the start is no longer before lastDate. With getNextEndMonth stepping to the
     * following month end, a start of Jan 15 and a last date of Mar 31 give (Jan 31, Feb end) and
     * (Feb end, Mar 31). A start of Mar 10 becomes Mar 31, equals the last date, steps back, and
     * gives one period. A start after the last date gives an empty list.
     */
    private List<Period> getListOfPeriods(Date currentDate, Date lastDate) {
        currentDate = DateUtils.getLastDayOfMonth(currentDate);

        if (DateUtils.equals(currentDate, lastDate)) {
            currentDate = DateUtils.getLastDayOfPreviousMonth(currentDate);
        }
        List<Period> periods = new ArrayList<Period>();

        while (DateUtils.isBefore(currentDate, lastDate)) {
            periods.add(new Period(currentDate, DateUtils.getNextEndMonth(currentDate)));
            currentDate = DateUtils.getNextEndMonth(currentDate);
        }

        return periods;
    }


    /**
     * The container is kept in a field so the wizard can later swap its content; until the first
     * run it shows only this empty titled panel.
     */
    private JPanel createChangesValidationPanel() {
        changesValidationPanel = new JPanel(new BorderLayout());
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.hierarchy.changes")));
        changesValidationPanel.add(p, BorderLayout.CENTER);
        return changesValidationPanel;
    }

    protected void loadData() {
        // The strategy-rule operation must run before the set is built, because its results are
        // read at the end of the builder chain and filtered to CompositeStrategyRuleXmlType.
        LoadCompositeStrategyRuleOperationContext loadCompositeStrategyRuleOperationContext = new LoadCompositeStrategyRuleOperationContext(MoOperationErrorCallback.NULL);
        moAccess.runOperation(loadCompositeStrategyRuleOperationContext);
        // Each query is scoped to firmId and joins types by equality constraints between their
        // columns. The result covers portfolios linked through firm associations, the firm's
        // composites and their portfolios, the firm itself, its associations, composite lots and
        // lot components, portfolio typogen rows, and composite-strategy associations. Firm-type
        // rows and typology and currency rows come from initial MOs and the cache rather than from
        // queries.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(
                                Constraints.equal(PortfolioType.ID, GipsFirmAssocType.PORTFOLIO_ID),
                                Constraints.equal(GipsFirmAssocType.FIRM_ID, firmId)))
                        .selectAll()
                        .execute())
                .addAll(moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.FIRM_ID, firmId))
                        .selectAll()
                        .execute())
                .addAll(moAccess.startQuery(PortfolioType.INSTANCE,
                                Constraints.and(new Constraint[]{
                                        PortfolioConstraints.getAllCompositePortfolios(),
                                        Constraints.equal(PortfolioType.ID, GipsCompositeType.ID),
                                        Constraints.equal(GipsCompositeType.FIRM_ID, firmId)}))
                        .selectAll()
                        .execute())

                .addAll(moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.equal(GipsFirmType.ID, firmId))
                        .selectAll()
                        .execute())

                .addAll(moAccess.startQuery(GipsFirmAssocType.INSTANCE, Constraints.equal(GipsFirmAssocType.FIRM_ID, firmId))
                        .selectAll()
                        .execute())

                .addAll(moAccess.startQuery(CompositeLotType.INSTANCE, Constraints.and(new Constraint[]{
                                Constraints.equal(CompositeLotType.ID, CompositeLotCompoType.COMPOSITE_LOT_ID),
                                Constraints.equal(CompositeLotCompoType.COMPOSITE_ID, GipsCompositeType.ID),
                                Constraints.equal(GipsCompositeType.FIRM_ID, firmId)})
                        )
                        .selectAll()
                        .execute())

                .addAll(moAccess.startQuery(CompositeLotCompoType.INSTANCE, Constraints.and(
                        Constraints.equal(CompositeLotCompoType.COMPOSITE_ID, GipsCompositeType.ID),
                        Constraints.equal(GipsCompositeType.FIRM_ID, firmId)))

                        .selectAll()
                        .execute())
                .addAll(moAccess.startQuery(PortfolioTypogenType.INSTANCE, Constraints.and(
                        Constraints.equal(PortfolioTypogenType.PORTF_ID, GipsFirmAssocType.PORTFOLIO_ID),
                        Constraints.equal(GipsFirmAssocType.FIRM_ID, firmId)))
                        .selectAll()
                        .execute())
                .addAll(TGipsFirmTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(new ObjectType[]{TTypogenClassType.INSTANCE, TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE, TTypogenValueType.INSTANCE, TTypogenValueLgType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE}))
                .addAll(moAccess.startQuery(CompositeStrategyAssocType.INSTANCE,
                        Constraints.and(Constraints.equal(CompositeStrategyAssocType.COMPOSITE_ID, GipsCompositeType.ID),
                                Constraints.equal(GipsCompositeType.FIRM_ID, firmId)))
                        .selectAll()
                        .execute())
                .addAll(loadCompositeStrategyRuleOperationContext.getResults().filter(CompositeStrategyRuleXmlType.INSTANCE));

        moSet = moSetBuilder.getMoSet();
    }

    /**
     * Always false: the wizard holds no pending edits of its own.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Always false, with nothing saved, matching isModified.
     */
    public boolean commit() {
        return false;
    }

    /**
     * Every message in the batch updates the warning and error flags before anything else happens.
     * The bar turns orange for warnings, and red overrides orange when any error was seen. The
     * size check runs before appending, so once the list already holds more than 200 entries,
     * later batches only update the flags and colour. A batch appended below that limit can still
     * push the list past 200. The return value is true if any warning or error has been logged
     * since construction.
     */
    @Override
    public boolean logMessages(List<Message> messages) {

        for (Message message : messages) {
            if (Message.ERROR.equals(message.getLevel()))
                hasError = true;
            if (Message.WARNING.equals(message.getLevel()))
                hasWarning = true;
        }
        if (hasWarning)
            jProgressBar.setForeground((new Color(255, 128, 0)));
        if (hasError)
            jProgressBar.setForeground(Color.RED);
        // Stop adding to the list once it holds more than 200 entries
        if (messageList.getModel().getSize() > 200)
            return hasError || hasWarning;

        for (Message message : messages) {
            String tmp = message.format(messageParamStringifier);
            ((DefaultListModel) messageList.getModel()).addElement(tmp);
            // Keeps the newest message scrolled into view after each append.
            messageList.ensureIndexIsVisible(messageList.getModel().getSize() - 1);
        }
        return hasError || hasWarning;
    }

    /**
     * Decrements the index, then builds a fresh panel and MoSet copy for that period. It clears
     * the panel, swaps it into the changes area and validates it, repeating the display steps of
     * updatePeriodPanel.
     */
    @Override
    public void previousPeriod() {
        currentPeriod--;
        jProgressBar.setValue(currentPeriod + 1);
        GipsChangesPanel changesPanel = createChangesPanel();

        String changesPanelName = getChangesPanelName();
        changesPanel.setName(changesPanelName);
        changesPanel.setBorder(BorderFactory.createTitledBorder(changesPanelName));
        changesPanel.clear();

        changesValidationPanel.removeAll();
        changesValidationPanel.add(changesPanel, BorderLayout.CENTER);

        changesPanel.validateThisPeriod();

        Message tmp = Message
                .info("msg.gips.wizard.period")
                .set("BEGIN", changesPanel.getPeriod().beginDate)
                .set("END", changesPanel.getPeriod().endDate);
        jProgressBar.setString(tmp.format(messageParamStringifier));
        revalidate();
        repaint();
    }

    /**
     * Advances the index first. Once it reaches the period count, the bar turns green and the
     * dispose functor is called whether or not errors or warnings were logged; no further panel is
     * built. Otherwise the next period is shown the same way as in previousPeriod.
     */
    @Override
    public void nextPeriod() {
        currentPeriod++;
        jProgressBar.setValue(currentPeriod + 1);
        if (currentPeriod >= periodsToManage.size()) {
            jProgressBar.setForeground(Color.GREEN);
            disposeFunctor.dispose();
            return;
        }
        GipsChangesPanel changesPanel = createChangesPanel();

        String changesPanelName = getChangesPanelName();
        changesPanel.setName(changesPanelName);
        changesPanel.setBorder(BorderFactory.createTitledBorder(changesPanelName));
        changesPanel.clear();

        if (periodsToManage.isEmpty()) {
            if (!hasError && !hasWarning) {
                jProgressBar.setForeground(Color.GREEN);
                disposeFunctor.dispose();
            }
            return;
        }
        changesValidationPanel.removeAll();
        changesValidationPanel.add(changesPanel, BorderLayout.CENTER);

        changesPanel.validateThisPeriod();

        Message tmp = Message
                .info("msg.gips.wizard.period")
                .set("BEGIN", changesPanel.getPeriod().beginDate)
                .set("END", changesPanel.getPeriod().endDate);
        jProgressBar.setString(tmp.format(messageParamStringifier));
        revalidate();
        repaint();
    }


    /**
     * Called by nextPeriod once the wizard has moved past the last period.
     */
    public static interface DisposeFunctor {
        public void dispose();
    }


    /**
     * One wizard step, both ends being dates built by getListOfPeriods as consecutive month ends.
     * The fields are final and are read directly by the enclosing class as well as through the
     * getters.
     */
    static class Period {
        private final Date beginDate;
        private final Date endDate;

        Period(Date beginDate, Date endDate) {
            this.beginDate = beginDate;
            this.endDate = endDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Date getBeginDate() {
            return beginDate;
        }
    }
}
