/*
 * Builds the Swing panel where a total-return calculation picks its dates and periods, and exposes
 * what the user chose through two retriever objects. A date-selection-mode combo switches a card
 * layout of per-mode date fields and shows or hides a nested periods-choice panel that comes from
 * PeriodsChoicePanelBuilder. DateParamRetriever reads the start date, end date and frequency for
 * the current mode through one visitor per request. The wrapped PeriodParamRetriever returns the
 * periods that apply to that mode. After a factory method, withKeys can optionally load the mode
 * and frequency from workflow prompt objects and keep them in sync.
 */
package com.brabetor.client.totalreturn.externalperf.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.launcher.CheckException;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel.DateSelectionMode;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.utils.CalculPeriodFilter;
import com.brabetor.metamodel.workflow.WFTaskPromptType;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This class abstract the Panel to elaborate and the way to get the Start and End DATE for a Calcul entry point.
 */
public class TotalReturnPeriodsPanelBuilder {

    private final MoSet moSet;
    /**
     * When true, the periods card panel gets an extra empty card for the setting-group-based
     * period mode.
     */
    private final boolean hasShareGroup;
    /**
     * Only when true is frequencyComboBox created in the multi-dates panel; otherwise that field
     * stays null.
     */
    private final boolean withFrequencyCombobox;
    /**
     * Chooses the kind of every date field: month combos when true, day-level date combos when
     * false.
     */
    private final boolean datesOnlyEndOfMonth;
    private final JMoEditorFactory editorFactory;
    private final PeriodsChoicePanelBuilder periodsChoicePanelBuilder;
    /**
     * One handler shared by the editor factory, the periods builder and the frequency and period
     * combos, so selections made in any of them reach listeners registered on it, such as the one
     * added in withKeys.
     */
    private final MoSelectionHandler selectionHandler;
    private final CalculPeriodFilter calculPeriodFilter;
    private final EntitySelectionModeRetriever entitySelectionModeRetriever;

    /**
     * Holds DateSelectionMode values in the order given to the factory method; its selection
     * drives the card shown, the visibility of the periods panel and every retriever answer.
     */
    private JComboBox datesSelectionComboBox;
    private DateParamRetriever dateParamRetriever;
    private JMoComboBox frequencyComboBox;
    /**
     * Each date field below is created only when its mode is in the mode list, so the fields for
     * missing modes stay null.
     */
    private DateComponent multiDateStartDateComboBox;
    private DateComponent multiDateEndDateComboBox;
    private DateComponent onePeriodEndDateComboBox;
    private DateComponent adHocPeriodBeginDateComboBox;
    private DateComponent adHocPeriodEndDateComboBox;
    private DateComponent selectedPeriodEndDateComboBox;
    private DateComponent lifePeriodsEndDateComboBox;
    private JPanel panel;
    /**
     * Set in createPanel to wrap the periods builder's own retriever; ONE_PERIOD is answered from
     * periodComboBox instead.
     */
    private PeriodsChoicePanelBuilder.PeriodParamRetriever periodParamRetriever;
    /**
     * Lists only frequencies that calculPeriodFilter accepts; used only in ONE_PERIOD mode.
     */
    private JMoComboBox periodComboBox;

    /**
     * The period filter drops life periods, date fields are shown, the frequency combo is left out
     * and dates are month-based; the caller supplies the modes and the entity-mode source that can
     * disable LIFE_PERIODS.
     */
    public static TotalReturnPeriodsPanelBuilder initForCheck(MoAccess moAccess, MoSet moSet, Component parentComponent, ManagedObject temporaryShareGroupMo, EntitySelectionModeRetriever entitySelectionModeRetriever, boolean hasShareGroup, boolean isRightReadOnly, List<TotalReturnLauncherPanel.DateSelectionMode> dateSelectionModes) {
        CalculPeriodFilter periodFilter = CalculPeriodFilter.initialiseWithoutLifePeriod(moSet.getAll(TFrequencyType.INSTANCE));
        return new TotalReturnPeriodsPanelBuilder(moAccess, moSet, parentComponent, temporaryShareGroupMo, entitySelectionModeRetriever, null, hasShareGroup, dateSelectionModes, true, periodFilter, isRightReadOnly, null, false, true);
    }

    /**
     * Offers exactly SELECTED_PERIODS, AD_HOC_PERIODS and ONE_PERIOD in that order, so
     * SELECTED_PERIODS is selected first; without an entity-mode retriever or share group, and
     * with day-level dates.
     */
    public static TotalReturnPeriodsPanelBuilder initForFua(MoAccess moAccess, MoSet moSet, Component parentComponent, ManagedObject temporaryShareGroupMo, boolean isRightReadOnly, Integer defaultPeriodGroupId) {
        CalculPeriodFilter periodFilter = CalculPeriodFilter.initialiseForFua(moSet.getAll(TFrequencyType.INSTANCE));
        return new TotalReturnPeriodsPanelBuilder(moAccess, moSet, parentComponent, temporaryShareGroupMo, null, null, false, Arrays.asList(TotalReturnLauncherPanel.DateSelectionMode.SELECTED_PERIODS, TotalReturnLauncherPanel.DateSelectionMode.AD_HOC_PERIODS, TotalReturnLauncherPanel.DateSelectionMode.ONE_PERIOD), true, periodFilter, isRightReadOnly, defaultPeriodGroupId, false, false);
    }

    /**
     * Fields are set before createPanel runs because building the panels reads
     * datesOnlyEndOfMonth, withFrequencyCombobox, editorFactory and periodsChoicePanelBuilder.
     */
    private TotalReturnPeriodsPanelBuilder(
            MoAccess moAccess,
            MoSet moSet,
            Component parentComponent,
            ManagedObject temporaryShareGroupMo,
            EntitySelectionModeRetriever entitySelectionModeRetriever,
            JMoFilterableCombo entityComboBox,
            boolean hasShareGroup,
            List<TotalReturnLauncherPanel.DateSelectionMode> dateSelectionModes,
            boolean displayDateFields,
            CalculPeriodFilter calculPeriodFilter,
            boolean isRightReadOnly,
            Integer defaultPeriodGroupId,
            boolean multiDatesWithFrequency,
            boolean datesOnlyEndOfMonth) {
        this.moSet = moSet;
        this.entitySelectionModeRetriever = entitySelectionModeRetriever;
        this.hasShareGroup = hasShareGroup;
        this.withFrequencyCombobox = multiDatesWithFrequency;
        this.datesOnlyEndOfMonth = datesOnlyEndOfMonth;
        // Created before editorFactory and periodsChoicePanelBuilder because both are handed this
        // same instance.
        this.selectionHandler = new MoSelectionHandler();
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        this.calculPeriodFilter = calculPeriodFilter;
        this.periodsChoicePanelBuilder = PeriodsChoicePanelBuilder.init(moAccess, moSet, selectionHandler, temporaryShareGroupMo, parentComponent, editorFactory, entitySelectionModeRetriever, entityComboBox, hasShareGroup, calculPeriodFilter, defaultPeriodGroupId).withoutBorder();
        // Must stay last: it builds every component and both retrievers, so the getters return
        // null until it has run.
        createPanel(moAccess.getLocale(), dateSelectionModes, displayDateFields);
    }

    private void createPanel(Locale locale, List<TotalReturnLauncherPanel.DateSelectionMode> dateSelectionModes, boolean displayDateFields) {
        //periodsChoicePanel (period selection combo and periods selection panel)
        JPanel periodsChoicePanel = createPeriodsChoicePanel();
        // Built before the dates panel because the mode combo's listener toggles this panel's
        // visibility.
        periodsChoicePanel.setName("periodsChoicePanel");

        //Build the main panel
        this.panel = GUIGridPanelBuilder.init()
                .add(createDatesChoicePanel(periodsChoicePanel, locale, dateSelectionModes, displayDateFields))
                .newRow()
                .add(periodsChoicePanel)
                .getFilledPanel();
        // The outer titled border belongs to this panel, which is why the periods builder was
        // created withoutBorder.
        panel.setBorder(new TitledBorder(ATRResource.getString("periods")));

        // Wraps the periods builder's retriever so the periods returned follow the current date
        // mode.
        this.periodParamRetriever = new PeriodsChoicePanelBuilder.PeriodParamRetriever() {
            // Captured once, when the anonymous retriever is created, after the periods builder
            // already exists.
            PeriodsChoicePanelBuilder.PeriodParamRetriever defaultRetriever = periodsChoicePanelBuilder.getPeriodParamRetriever();

            @Override
            public int[] getPeriods() {
                // ONE_PERIOD ignores the periods panel: it returns the single selected frequency
                // id, or an empty array when the combo has no selection.
                if (DateSelectionMode.ONE_PERIOD == getCurrentDateSelectionMode()) {
                    ManagedObject selPeriodMo = (ManagedObject) periodComboBox.getSelectedItem();
                    if (selPeriodMo == null) return new int[0];
                    return new int[]{selPeriodMo.get(TFrequencyType.ID)};
                }
                // Any mode that hides the periods panel yields no periods; for example,
                // AD_HOC_PERIODS hides it, so this returns an empty array.
                if (!periodsChoicePanel.isVisible()) return new int[0];
                return defaultRetriever.getPeriods();
            }
        };

        JComponentUtils.resizeAllPanelLabels(panel);
    }

    /**
     * Puts the periods label and the period-selection-mode combo on one row, and the matching
     * detail card below them across two columns.
     */
    private JPanel createPeriodsChoicePanel() {
        JComboBox periodSelectionComboBox = periodsChoicePanelBuilder.getPeriodSelectionModeComboBox();
        JLabel periodSelectionLabel = new JLabel(ATRResource.getString("periods"));
        periodSelectionLabel.setName("periodSelectionLabel");

        return GUIGridPanelBuilder.init()
                .add(periodSelectionLabel, new Insets(0, 10, 0, 0))
                .add(periodSelectionComboBox)
                .newRow()
                .add(createSelectionPeriodsPanel(periodSelectionComboBox), 2)
                .getFilledPanel();


    }

    /**
     * Each card is named after a PeriodSelectionMode so that the mode picked in the combo can show
     * its card by name; CardLayout shows the first card added until the selection changes.
     */
    private JPanel createSelectionPeriodsPanel(JComboBox periodSelectionComboBox) {
        final CardLayout selectionPeriodsCardLayout = new CardLayout();
        final JPanel selectionPeriodsPanel = new JPanel(selectionPeriodsCardLayout);

        JMoFrameButton viewPeriodGroupCharacteristicsButton = periodsChoicePanelBuilder.getViewPeriodGroupCharacteristicsButton();
        JLabel periodLotLabel = new JLabel(ATRResource.getString("group.periods"));
        periodLotLabel.setName("periodLotLabel");
        JPanel groupOfPeriodsPanel = GUIGridPanelBuilder.init()
                .add(periodLotLabel)
                .add(periodsChoicePanelBuilder.getPeriodLotComboBox())
                .add(viewPeriodGroupCharacteristicsButton)
                .insertGlue()
                .getFilledPanel();

        final JButton customPeriodsButton = periodsChoicePanelBuilder.getCustomPeriodsButton();
        JPanel customPeriodsPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(""))
                .add(customPeriodsButton)
                .insertGlue()
                .getFilledPanel();

        // The setting-group-based mode needs no extra controls, so an empty panel fills its card;
        // it is added first, so it is the card shown at the start when present.
        if (hasShareGroup) {
            selectionPeriodsPanel.add(PeriodsChoicePanelBuilder.PeriodSelectionMode.SETTING_GROUP_BASED.name(), new JPanel());
        }

        selectionPeriodsPanel.add(PeriodsChoicePanelBuilder.PeriodSelectionMode.GROUP_OF_PERIODS.name(), groupOfPeriodsPanel);
        selectionPeriodsPanel.add(PeriodsChoicePanelBuilder.PeriodSelectionMode.CUSTOM_PERIODS.name(), customPeriodsPanel);
        // The listener fires for both the deselected and the selected item; Swing's JComboBox
        // sends the deselection first, so the card of the newly selected mode is the one left
        // showing.
        periodSelectionComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                selectionPeriodsCardLayout.show(selectionPeriodsPanel, ((PeriodsChoicePanelBuilder.PeriodSelectionMode) itemEvent.getItem()).name());
            }
        });
        return selectionPeriodsPanel;
    }

    public PeriodsChoicePanelBuilder getPeriodsChoicePanelBuilder() {
        return periodsChoicePanelBuilder;
    }

    public JPanel getPanel() {
        return panel;
    }

    public PeriodsChoicePanelBuilder.PeriodParamRetriever getPeriodParamRetriever() {
        return periodParamRetriever;
    }

    public DateParamRetriever getDateParamRetriever() {
        return dateParamRetriever;
    }


    /**
     * Returns null when the combo has no selection; callers such as the retrievers and listeners
     * use the result without a null check.
     */
    public TotalReturnLauncherPanel.DateSelectionMode getCurrentDateSelectionMode() {
        return ((TotalReturnLauncherPanel.DateSelectionMode) (datesSelectionComboBox.getSelectedItem()));
    }

    /**
     * Setting the item fires the combo's action listeners, so the card and the periods panel
     * visibility update as on a user choice.
     */
    public void setModeToSelectedPeriods() {
        datesSelectionComboBox.setSelectedItem(DateSelectionMode.SELECTED_PERIODS);
    }

    /**
     * Builds the mode combo and one date card per listed mode, wires the mode switching, and
     * creates dateParamRetriever.
     */
    private JPanel createDatesChoicePanel(final JPanel periodsChoicePanel, Locale locale, final List<TotalReturnLauncherPanel.DateSelectionMode> dateSelectionModes, boolean displayDateFields) {
        // The combo offers the modes in list order, so the first entry is the initial selection.
        DefaultComboBoxModel model = new DefaultComboBoxModel(dateSelectionModes.toArray(new TotalReturnLauncherPanel.DateSelectionMode[dateSelectionModes.size()]));
        datesSelectionComboBox = editorFactory.getJComboBox(model);
        datesSelectionComboBox.setName("datesSelectionComboBox");
        datesSelectionComboBox.setRenderer(new EntityBasedCellRenderer());

        // Cards exist only for listed modes; showing an unlisted mode's name leaves the current
        // card in place.
        final CardLayout cardLayout = new CardLayout();
        final JPanel dateSelectionPanel = new JPanel(cardLayout);

        if (dateSelectionModes.contains(DateSelectionMode.SELECTED_PERIODS)) {
            dateSelectionPanel.add(DateSelectionMode.SELECTED_PERIODS.name(), createSelectedPeriodsSelectionPanel(locale, displayDateFields));
        }
        if (dateSelectionModes.contains(DateSelectionMode.AD_HOC_PERIODS)) {
            dateSelectionPanel.add(DateSelectionMode.AD_HOC_PERIODS.name(), createAdHocPeriodsSelectionPanel(locale));
        }
        if (dateSelectionModes.contains(DateSelectionMode.ONE_PERIOD)) {
            dateSelectionPanel.add(DateSelectionMode.ONE_PERIOD.name(), createOnePeriodSelectionPanel(locale));
        }
        if (dateSelectionModes.contains(DateSelectionMode.MULTI_DATES)) {
            dateSelectionPanel.add(DateSelectionMode.MULTI_DATES.name(), createMultiDatesSelectionPanel(locale, displayDateFields));
        }
        if (dateSelectionModes.contains(DateSelectionMode.LIFE_PERIODS)) {
            dateSelectionPanel.add(DateSelectionMode.LIFE_PERIODS.name(), createLifePeriodsSelectionPanel(locale, displayDateFields));
        }
        // Runs on every selection, including the programmatic ones from setModeToSelectedPeriods
        // and withKeys, but not at construction, so until the first event the periods panel stays
        // visible whatever the first mode is.
        datesSelectionComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DateSelectionMode selectedItem = getCurrentDateSelectionMode();
                // The renderer only greys LIFE_PERIODS out, so a disabled choice is undone here by
                // switching back to SELECTED_PERIODS; that reselection fires this listener again,
                // and the outer call then finishes with SELECTED_PERIODS as well.
                if (selectedItem == DateSelectionMode.LIFE_PERIODS && !shouldEnabledLifePeriodsMode()) {
                    setModeToSelectedPeriods();
                    selectedItem = DateSelectionMode.SELECTED_PERIODS;
                }
                cardLayout.show(dateSelectionPanel, selectedItem.name());
                // The periods panel applies only to modes that use a period list: visible for
                // SELECTED_PERIODS and MULTI_DATES, hidden for AD_HOC_PERIODS, ONE_PERIOD and
                // LIFE_PERIODS.
                if (periodsChoicePanel != null) {
                    boolean isPeriodsChoicePanelVisible = DateSelectionMode.SELECTED_PERIODS == selectedItem
                            || DateSelectionMode.MULTI_DATES == selectedItem;
                    periodsChoicePanel.setVisible(isPeriodsChoicePanelVisible);
                }
            }
        });

        JPanel dateChoicePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("periods.mode")), new Insets(0, 10, 0, 0))
                .add(datesSelectionComboBox, 1)
                .newRow()
                .add(dateSelectionPanel, 2)
                .getFilledPanel();

        // Each call builds a new visitor for the mode selected at that moment, so no state carries
        // over between calls; a mode whose visitor sets nothing yields null.
        dateParamRetriever = new DateParamRetriever() {
            // Only AD_HOC_PERIODS and MULTI_DATES have a begin date, and it is checked for
            // presence; the other modes give null.
            public Date getStartDate() {
                StartDateSelectionModeVisitor startDateVisitor = new StartDateSelectionModeVisitor();
                TotalReturnLauncherPanel.DateSelectionMode.safeVisit(getCurrentDateSelectionMode(), startDateVisitor);
                return startDateVisitor.getStartDate();
            }

            // Every mode reads its own end-date field, which must be filled in or a CheckException
            // is thrown.
            public Date getEndDate() {
                EndDateSelectionModeVisitor endDateVisitor = new EndDateSelectionModeVisitor();
                TotalReturnLauncherPanel.DateSelectionMode.safeVisit(getCurrentDateSelectionMode(), endDateVisitor);
                return endDateVisitor.getEndDate();
            }

            // Only MULTI_DATES returns a frequency id, and it requires a frequency to be selected.
            public Integer getFrequencyId() {
                FrequencyIdSelectionModeVisitor frequencyIdVisitor = new FrequencyIdSelectionModeVisitor();
                TotalReturnLauncherPanel.DateSelectionMode.safeVisit(getCurrentDateSelectionMode(), frequencyIdVisitor);
                return frequencyIdVisitor.getFrequencyId();
            }

            @Override
            public boolean isLifePeriodsMode() {
                return getCurrentDateSelectionMode() == TotalReturnLauncherPanel.DateSelectionMode.LIFE_PERIODS;
            }
        };

        return dateChoicePanel;
    }

    /**
     * The end-date field is created even when it is not displayed, because the end-date visitor
     * always reads it in LIFE_PERIODS mode.
     */
    private Component createLifePeriodsSelectionPanel(Locale locale, boolean displayDateFields) {
        lifePeriodsEndDateComboBox = createDateComboBox("lifePeriodsEndDateComboBox", locale);
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        if (displayDateFields) {
            builder.add(new JLabel(ATRResource.getString("endDate")))
                    .add(lifePeriodsEndDateComboBox);
        }
        JPanel selectionPanel = builder.getFilledPanel();
        selectionPanel.setName("multiDatesSelectionPanel");
        return selectionPanel;
    }

    /**
     * Both date fields are created even when hidden, because the start and end visitors read them
     * in MULTI_DATES mode.
     */
    private Component createMultiDatesSelectionPanel(Locale locale, boolean displayDateFields) {
        multiDateStartDateComboBox = createDateComboBox("multiDateStartDateComboBox", locale);
        multiDateEndDateComboBox = createDateComboBox("multiDateEndDateComboBox", locale);
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        if (displayDateFields) {
            builder.add(new JLabel(ATRResource.getString("beginDate")))
                    .add(multiDateStartDateComboBox)
                    .add(new JLabel(ATRResource.getString("endDate")))
                    .add(multiDateEndDateComboBox);
        }
        if (withFrequencyCombobox) {
            // Changes in this combo go through selectionHandler, which is what lets withKeys copy
            // the chosen frequency into its prompt.
            frequencyComboBox = editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME, new TotalReturnSettingType.HistoricalStepFrequenciesFilter(), false, new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
            frequencyComboBox.setName("frequencyComboBox");
            // Starts on the default frequency, so a MULTI_DATES request normally has a frequency
            // even before the user chooses one.
            frequencyComboBox.setSelectedItem(getDefaultFrequencyMo());

            builder.newRow().add(new JLabel(ATRResource.getString("frequency")));
            builder.add(frequencyComboBox);
        }
        JPanel selectionPanel = builder.getFilledPanel();
        selectionPanel.setName("multiDatesSelectionPanel");
        return selectionPanel;
    }

    private Component createOnePeriodSelectionPanel(Locale locale) {
        // Offers only frequencies whose id calculPeriodFilter accepts, which is the same filter
        // given to the periods builder.
        periodComboBox = editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME, mo -> calculPeriodFilter.isAcceptable(mo.get(TFrequencyType.ID)), false, new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
        periodComboBox.setName("periodComboBox");
        onePeriodEndDateComboBox = createDateComboBox("onePeriodEndDateComboBox", locale);
        JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("endDate")))
                .add(onePeriodEndDateComboBox)
                .newRow()
                .add(new JLabel(ATRResource.getString("period")))
                .add(periodComboBox)
                .getFilledPanel();
        selectionPanel.setName("multiDatesSelectionPanel");
        return selectionPanel;
    }

    private Component createAdHocPeriodsSelectionPanel(Locale locale) {
        adHocPeriodBeginDateComboBox = createDateComboBox("adHocPeriodBeginDateComboBox", locale);
        adHocPeriodEndDateComboBox = createDateComboBox("adHocPeriodEndDateComboBox", locale);
        JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("beginDate")))
                .add(adHocPeriodBeginDateComboBox)
                .add(new JLabel(ATRResource.getString("endDate")))
                .add(adHocPeriodEndDateComboBox)
                .getFilledPanel();
        selectionPanel.setName("multiDatesSelectionPanel");
        return selectionPanel;
    }

    /**
     * Without displayed date fields no end-date field is created, so this mode then has no
     * end-date field for the end-date visitor to read.
     */
    private Component createSelectedPeriodsSelectionPanel(Locale locale, boolean displayDateFields) {
        JPanel selectionPanel;
        if (displayDateFields) {
            selectedPeriodEndDateComboBox = createDateComboBox("selectedPeriodEndDateComboBox", locale);
            selectionPanel = GUIGridPanelBuilder.init()
                    .add(new JLabel(ATRResource.getString("endDate")))
                    .add(selectedPeriodEndDateComboBox)
                    .getFilledPanel();
        } else {
            selectionPanel = new JPanel();
        }
        selectionPanel.setName("multiDatesSelectionPanel");
        return selectionPanel;
    }

    /**
     * Shared factory for every date field; datesOnlyEndOfMonth decides between a month combo and a
     * day-level date combo, and the name is set so that components can be found by name.
     */
    private DateComponent createDateComboBox(String name, Locale locale) {
        DateComponent endDateComboBox;
        if (datesOnlyEndOfMonth) {
            endDateComboBox = new GUIMonthComboBox(locale);
        } else {
            endDateComboBox = new GUIDateComboBox(locale);
        }
        endDateComboBox.setName(name);
        return endDateComboBox;
    }

    /**
     * Turns an empty field into a CheckException with a localized message: the missing-begin-date
     * key when isBeginDate is true, otherwise the no-end-date key.
     */
    private static Date retrieveDateWithCheck(DateComponent dateComboBox, boolean isBeginDate) {
        Date date = dateComboBox.getDate();
        if (date == null) {
            String errorKey = isBeginDate ? "missing.BeginDate" : "externalPerf.noEndDate";
            throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString(errorKey));
        }
        return date;
    }

    /**
     * Read-only view of the date inputs; start, end and frequency are resolved for the mode
     * selected at call time.
     */
    public interface DateParamRetriever {
        Date getStartDate();

        Date getEndDate();

        Integer getFrequencyId();

        boolean isLifePeriodsMode();
    }

    /**
     * Loads the saved mode and frequency from two prompt objects and registers listeners that
     * write later changes back; call it on a fully built instance, which the factory methods
     * return, and chain on the returned this.
     */
    public TotalReturnPeriodsPanelBuilder withKeys(final Key dateSelectionModePromptKey, final Key frequencyPromptKey) {
        ManagedObject dateSelPrompt = moSet.getMo(dateSelectionModePromptKey);
        String dateSelectionValue = dateSelPrompt.get(WFTaskPromptType.VALUE);
        Integer dateSelectionId = IntegerUtils.getInteger(dateSelectionValue);
        // The stored value is an integer mode id: empty or 1 selects SELECTED_PERIODS, 2 selects
        // MULTI_DATES, 5 selects LIFE_PERIODS, and any other value leaves the current selection as
        // it is. These selections fire only the card listener, because the prompt-writing listener
        // is added further down.
        if (dateSelectionId == null || IntegerUtils.equals(1, dateSelectionId)) {
            datesSelectionComboBox.setSelectedItem(TotalReturnLauncherPanel.DateSelectionMode.SELECTED_PERIODS);
            dateSelectionId = 1;
        } else if (IntegerUtils.equals(2, dateSelectionId)) {
            datesSelectionComboBox.setSelectedItem(TotalReturnLauncherPanel.DateSelectionMode.MULTI_DATES);
        } else if (IntegerUtils.equals(5, dateSelectionId)) {
            datesSelectionComboBox.setSelectedItem(TotalReturnLauncherPanel.DateSelectionMode.LIFE_PERIODS);
        }

        // A stored frequency is applied only when that frequency is not a period; for example, a
        // stored id whose IS_PERIOD is true leaves the combo on its default.
        ManagedObject frequencyPrompt = moSet.getMo(frequencyPromptKey);
        String frequencyStr = frequencyPrompt.get(WFTaskPromptType.VALUE);
        Integer frequencyId = IntegerUtils.getInteger(frequencyStr);
        if (frequencyId != null) {
            ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
            if (Boolean.FALSE.equals(frequencyMo.get(TFrequencyType.IS_PERIOD))) {
                frequencyComboBox.setSelectedItem(frequencyMo);
            }
        }
        // Init frequency prompt
        if (frequencyId == null && IntegerUtils.equals(2, dateSelectionId)) {
            // A MULTI_DATES prompt with no saved frequency gets the default frequency id written,
            // matching the combo's initial selection; the earlier assignment of 1 for an empty
            // mode keeps this from running in that case.
            moSet.update(frequencyPromptKey, WFTaskPromptType.VALUE, getDefaultFrequencyMo().get(TFrequencyType.ID).toString());
        }
        // Add listener to store the selected mode and reset the frequency prompt (cleared for life periods)
        datesSelectionComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                DateSelectionMode selectedItem = getCurrentDateSelectionMode();
                // Stores the selected mode's id as text; since it reads the combo at run time, a
                // LIFE_PERIODS choice that is reverted ends with the SELECTED_PERIODS id stored.
                moSet.update(dateSelectionModePromptKey, WFTaskPromptType.VALUE, "" + selectedItem.getId());
                String defaultFrequency = null;
                // Every mode change resets the frequency prompt: to the default frequency id for
                // all modes but LIFE_PERIODS, and to null for LIFE_PERIODS.
                if (selectedItem != DateSelectionMode.LIFE_PERIODS) {
                    defaultFrequency = getDefaultFrequencyMo().get(TFrequencyType.ID).toString();
                }
                moSet.update(frequencyPromptKey, WFTaskPromptType.VALUE, defaultFrequency);
            }
        });
        // Add listener to keep frequency prompt value synchro with the frequency combo box
        selectionHandler.addListener(TFrequencyType.INSTANCE, (MoSingleSelectionListener) mo -> {
            // Cleared selections leave the prompt untouched, and only frequencies with IS_PERIOD
            // false are copied, which matches the filter applied when the prompt is read back
            // above.
            if (mo == null) return;
            if (Boolean.FALSE.equals(mo.get(TFrequencyType.IS_PERIOD))) {
                moSet.update(frequencyPromptKey, WFTaskPromptType.VALUE, mo.get(TFrequencyType.ID).toString());
            }
        });
        // Returned so the call can be chained on the factory result.
        return this;
    }

    /**
     * Looked up with getMo by fixed id 3 and used as the initial frequency choice and as the value
     * written to the frequency prompt.
     */
    private ManagedObject getDefaultFrequencyMo() {
        return moSet.getMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, 3));
    }

    /**
     * Collects the begin date for the visited mode; modes that need only an end date leave
     * startDate null.
     */
    private class StartDateSelectionModeVisitor implements TotalReturnLauncherPanel.DateSelectionMode.DateSelectionModeVisitor {

        private Date startDate;

        public void visitSelectedPeriods() throws Exception {
        }

        public void visitAdHocPeriods() throws Exception {
            startDate = retrieveDateWithCheck(adHocPeriodBeginDateComboBox, true);
        }

        public void visitOnePeriods() throws Exception {
            //only end date required so nothing here
        }

        public void visitMultiDatesPeriods() throws Exception {
            startDate = retrieveDateWithCheck(multiDateStartDateComboBox, true);
        }

        public void visitLifePeriods() throws Exception {
            // only end date required so nothing here
        }

        Date getStartDate() {
            return startDate;
        }

    }

    /**
     * Every mode has an end date, so each visit reads that mode's field and fails with a
     * CheckException when it is empty.
     */
    private class EndDateSelectionModeVisitor implements TotalReturnLauncherPanel.DateSelectionMode.DateSelectionModeVisitor {

        private Date endDate;

        public void visitSelectedPeriods() throws Exception {
            endDate = retrieveDateWithCheck(selectedPeriodEndDateComboBox, false);
        }

        public void visitAdHocPeriods() throws Exception {
            endDate = retrieveDateWithCheck(adHocPeriodEndDateComboBox, false);
        }

        public void visitOnePeriods() throws Exception {
            endDate = retrieveDateWithCheck(onePeriodEndDateComboBox, false);
        }

        public void visitMultiDatesPeriods() throws Exception {
            endDate = retrieveDateWithCheck(multiDateEndDateComboBox, false);
        }

        public void visitLifePeriods() throws Exception {
            endDate = retrieveDateWithCheck(lifePeriodsEndDateComboBox, false);
        }

        Date getEndDate() {
            return endDate;
        }

    }

    /**
     * Only the MULTI_DATES visit sets a value; the other modes return a null frequency id.
     */
    private class FrequencyIdSelectionModeVisitor implements TotalReturnLauncherPanel.DateSelectionMode.DateSelectionModeVisitor {

        private Integer frequencyId;

        public void visitSelectedPeriods() throws Exception {

        }

        public void visitAdHocPeriods() throws Exception {

        }

        public void visitOnePeriods() throws Exception {

        }

        /**
         * A null selection is reported as a CheckException with a localized message instead of
         * returning null.
         */
        public void visitMultiDatesPeriods() throws Exception {
            ManagedObject selectedFrequencyMo = (ManagedObject) frequencyComboBox.getSelectedItem();
            if (selectedFrequencyMo == null) {
                throw new CheckException(ATRResource.getString("externalPerf.noFrequency"));
            }
            frequencyId = selectedFrequencyMo.get(TFrequencyType.ID);
        }

        public void visitLifePeriods() throws Exception {


        }

        Integer getFrequencyId() {
            return frequencyId;
        }


    }

    /**
     * Greys out LIFE_PERIODS in the mode list while the entity mode does not allow it; it does not
     * block the selection, which the combo's action listener reverts.
     */
    private class EntityBasedCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            boolean isLifePeriodsMode = DateSelectionMode.LIFE_PERIODS == value;
            boolean enabledLifePeriodsMode = shouldEnabledLifePeriodsMode();
            // Every entry except LIFE_PERIODS stays enabled; LIFE_PERIODS follows
            // shouldEnabledLifePeriodsMode at each repaint, so it changes state as the entity mode
            // changes.
            comp.setEnabled(!isLifePeriodsMode || enabledLifePeriodsMode);
            // Returning this matches the component set up above, because DefaultListCellRenderer
            // configures and returns itself.
            return this;
        }
    }

    /**
     * With no entity-mode retriever, as in initForFua, life periods are always allowed.
     */
    private boolean shouldEnabledLifePeriodsMode() {
        boolean enabled = true;
        // Otherwise only the setting-group, portfolio, share and portfolio-lot entity modes allow
        // them; any other mode, or null, disables them.
        if (entitySelectionModeRetriever != null) {
            EntitySelectionMode currentSelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
            enabled = EntitySelectionMode.SETTING_GROUP == currentSelectionMode ||
                    EntitySelectionMode.PORTFOLIO == currentSelectionMode ||
                    EntitySelectionMode.SHARE == currentSelectionMode ||
                    EntitySelectionMode.PORTFOLIO_LOT == currentSelectionMode;
        }
        return enabled;
    }
}
