/*
 * Swing panel for maintaining calendars. It loads calendars, one parameter object per calendar
 * parsed from its PARAM_XML, the calendar typologies, and the portfolios and composite indexes
 * that point at a calendar, all into one shared in-memory MoSet. The left side lists calendars
 * with new, duplicate and delete buttons, and four tabs on the right edit the selected calendar.
 * Selecting a calendar first offers to save pending edits, then replaces the in-memory calendar
 * days with those of that calendar and its holiday calendar inside a window around currentDate. On
 * commit, checks run first, then each changed parameter object is serialized back into its
 * calendar's PARAM_XML, and the changes are applied without the memory-only types. Listeners on
 * the MoSet delete a calendar's days together with it and clear the holiday link of a calendar
 * that becomes a holiday calendar.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.calendar.CalendarParamType;
import com.brabetor.calendar.CalendarUtils;
import com.brabetor.calendar.xml.XmlCalendarParamParser;
import com.brabetor.calendar.xml.XmlCalendarParamWriter;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoListCellRenderer;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCalendarTypeLgType;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.IndexConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Every sub-panel, list, check and delete functor created here works on the same moSet and
 * selectionHandler, so an edit made in one tab is seen by the others and by commit.
 */
public class PortfolioCalendarPanel extends AbstractJMoPanel {

    /**
     * Not final because loadData assigns it. Everything built afterwards keeps a reference to this
     * same instance.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;

    /**
     * Types that live only in the MoSet and are skipped by applyChanges. CalendarParamType edits
     * still reach storage, because commit copies them into the calendar's PARAM_XML before
     * applying.
     */
    private final ObjectType[] excludedTypes = {
            CalendarParamType.INSTANCE,
            CalendarCharacteristicsPanel.CalendarGenerateType.INSTANCE
    };
    private final MoSetStatusHandler statusHandler;
    /**
     * Reference date for the calendar-day window loaded on each selection, through
     * CalendarUtils.getBeginDate and getEndDate.
     */
    private final Date currentDate;

    private JMoList calendarMoList;
    private JTabbedPane tabbedPane;

    private CalendarCharacteristicsPanel calendarCharacteristicsPanel;

    /**
     * The calendar chosen by the latest selection event, or null. CalendarOpenDayHolidaysMoCheck
     * uses it to limit checking to this one calendar.
     */
    private ManagedObject currentCalendarMo;
    /**
     * Set to true by newCalendarDefinition and duplicateCalendarDefinition just before they
     * force-select the new calendar, and reset to false by the button actions afterwards. While it
     * is true, commitChanges returns at once, so selecting the unsaved new calendar raises no save
     * prompt.
     */
    private boolean isCreationCalendar = false;


    /**
     * The steps must run in this order: loadData fills moSet, which the status handler and the
     * layout both read. The layout creates tabbedPane and calendarCharacteristicsPanel, which the
     * selection listener added by registerTriggers uses. Selecting the first item last then runs
     * that listener for the initial calendar.
     */
    public PortfolioCalendarPanel(MoAccess moAccess, boolean isRightReadOnly, Date currentDate) {

        this.isRightReadOnly = isRightReadOnly;
        this.moAccess = moAccess;
        this.currentDate = currentDate;

        moAccess.useFiltering(PortfolioType.INSTANCE);

        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();

        loadData();
        statusHandler = createStatusHandlerAndCustomChecks();
        createLayout();
        registerTriggers();

        // Fires the selection listener, which loads that calendar's days and fills the
        // characteristics tab.
        calendarMoList.selectFirstItem();

    }

    /**
     * Calendars are queried first so each one's PARAM_XML can be turned into a CalendarParamType
     * object before everything is added to the set. Portfolios and indexes are loaded with only
     * name, code and calendar id, which is all the assignment tabs need. No calendar days are
     * loaded here; the selection listener loads them per calendar.
     */
    @Override
    protected void loadData() {

        // informations to display
        MoList calendarMos = moAccess.startQuery(CalendarType.INSTANCE).selectAll().execute();

        // create all CalendarParamXml of current calendars
        MoList calendarParamXmlMos = initialLoadCalendarParamXml(calendarMos);

        // load all moSet
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(
                        TCalendarTypeType.INSTANCE,
                        TCalendarTypeLgType.INSTANCE,
                        TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.CALENDAR_ID),
                        moAccess.startQuery(CompositeIndexType.INSTANCE, IndexConstraints.get())
                                .select(CompositeIndexType.INDEX_NAME)
                                .select(CompositeIndexType.INDEX_CODE)
                                .select(CompositeIndexType.CALENDAR_ID)
                ))
                .addAll(calendarMos)
                .addAll(calendarParamXmlMos)
                .getMoSet();


    }

    /**
     * The calendar list is created before the left panel because createCalendarListPanel wraps
     * calendarMoList in its scroll pane.
     */
    protected void createLayout() {

        setLayout(new BorderLayout());

        calendarMoList = createCalendarList();

        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createCalendarListPanel())
                .setRight(createConfigurationPanel())
                .setDividerLocation(200)
                .getSplitPane();

        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Always false for read-only users. Otherwise a change counts unless every changed type is
     * CalendarGenerateType, so editing only the generation settings does not trigger a save
     * prompt. CalendarParamType changes do count.
     */
    @Override
    public boolean isModified() {

        if (isRightReadOnly) {
            return false;
        }

        if (moSet.containsChanges()) {
            ObjectType[] changedTypes = moSet.getChangedTypes();
            for (ObjectType anObjectTypeChanged : changedTypes) {
                if (!CalendarCharacteristicsPanel.CalendarGenerateType.INSTANCE.equals(anObjectTypeChanged)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Read-only users get true without anything being saved. If the checks report errors, the
     * messages dialog is shown and false is returned. Warnings alone are shown but do not stop the
     * commit.
     */
    @Override
    public boolean commit() {

        if (isRightReadOnly) {
            return true;
        }

        // verify data
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(
                    moSet,
                    statusHandler.getReportMessages(),
                    moAccess.getDescriptionHandler(),
                    this).get().showDialog();
            // Only errors abort. Warnings, such as an open day clashing with a holiday, let saving
            // continue once the dialog has been closed.
            if (statusHandler.hasAtLeastOneError()) {
                return false;
            }
        }

        if (isModified()) {
            // CalendarParamType is excluded from applyChanges, so each created or updated
            // parameter object is serialized into its calendar's PARAM_XML here. That XML field is
            // what actually gets stored. Deletions need no handling.
            moSet.safeVisitChanges(new ChangeSetVisitor() {
                @Override
                public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                    if (moKey.getObjectType().equals(CalendarParamType.INSTANCE)) {
                        updateCalendarParamXml(moSet.findMo(moKey));
                    }
                }

                @Override
                public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
                    if (moKey.getObjectType().equals(CalendarParamType.INSTANCE)) {
                        updateCalendarParamXml(moSet.findMo(moKey));
                    }
                }

                @Override
                public void visitDelete(Key moKey) throws Exception {
                }
            });

            // The result of applyChanges becomes the result of commit.
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, excludedTypes);
        }

        return true;
    }

    /**
     * Builds one parameter object for each loaded calendar, keyed by that calendar's id.
     */
    private MoList initialLoadCalendarParamXml(List<ManagedObject> calendarMos) {

        MoList calendarParamXmlMos = new MoList();

        for (ManagedObject calendarMo : calendarMos) {
            ManagedObject calendarParamXmlMo = createCalendarParam(calendarMo);
            if (calendarParamXmlMo != null) {
                calendarParamXmlMos.add(calendarParamXmlMo);
            }
        }

        return calendarParamXmlMos;

    }

    /**
     * If PARAM_XML is set, the parsed parameters are stamped with the calendar's id. Otherwise an
     * empty parameter object carrying only that id is built. In both cases
     * forceSelectCalendarParamMo can later find it with a single key made from the calendar id.
     */
    private ManagedObject createCalendarParam(ManagedObject calendarMo) {

        Integer calendarId = calendarMo.get(CalendarType.ID);
        String paramXml = calendarMo.get(CalendarType.PARAM_XML);
        if (paramXml != null) {
            return XmlCalendarParamParser.parse(new StringReader(paramXml))
                    .set(CalendarParamType.CALENDAR_ID, calendarId).getMo();
        }
        return ManagedObjectBuilder.init(CalendarParamType.INSTANCE)
                .set(CalendarParamType.CALENDAR_ID, calendarId)
                .getMo();
    }

    /**
     * The new and duplicate actions both set isCreationCalendar internally and reset it
     * afterwards, so the flag stays true only while the new calendar is being selected.
     */
    private JComponent createCalendarListPanel() {

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        JButton deleteButton = createDeleteButton();

        JMoButton duplicateButton = editorFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(CalendarType.INSTANCE)
                        .withSelectionHandler(selectionHandler)
                        .withActionFunctor(calendarMo -> {
                            // The duplicate button acts on the calendar last selected through
                            // selectionHandler.
                            duplicateCalendarDefinition(calendarMo);
                            // After the reset, the next change of selection will offer to save the
                            // new calendar again.
                            isCreationCalendar = false;
                        })
                        .withIcon(IconsResource.getImageIcon("copy.icon"))
                        .withName("duplicate")
                        .withTooltip(ATRResource.getString("button.Duplicate")));

        AbstractAction newCalendarAction = new AbstractAction("", IconsResource.getImageIcon("button-new")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                newCalendarDefinition();
                // Same reset as for duplicate. The new calendar is already selected when this line
                // runs.
                isCreationCalendar = false;
            }
        };
        JButton newButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(newCalendarAction));
        newButton.setToolTipText(ATRResource.getString("button.New"));
        newButton.setName("new");

        // toolbar
        JToolBar toolBar = new JToolBar();
        toolBar.add(newButton);
        toolBar.add(duplicateButton);
        toolBar.add(deleteButton);

        // panel
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(new JScrollPane(calendarMoList), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calendarPanel.calendars")));

        return panel;
    }

    /**
     * Deletion is chained: CheckAndDeleteMoFunctor checks constraints, then ConfirmationDeletion
     * asks the user, and finally DeleteMoFunctor removes the calendar from moSet. Clicking with no
     * calendar selected does nothing.
     */
    private JButton createDeleteButton() {

        final DeleteMoFunctor functor = new DeleteMoFunctor(moSet);
        final ConfirmationDeletion confirmationDeleteFunctor = new ConfirmationDeletion(functor, this, descriptionHandler);
        // Calendar days that point at the calendar do not block deletion, because the deletion
        // listener in registerTriggers removes them.
        final CheckAndDeleteMoFunctor constraintFunctor = new CheckAndDeleteMoFunctor(moAccess, confirmationDeleteFunctor, this, BrabetorTypesRepository.get())
                .ignoreLink(CalendarDaysType.CALENDAR_ID);

        final JButton deleteButton = new JButton(IconsResource.getImageIcon("button-delete"));

        deleteButton.addActionListener(e -> {
            ManagedObject calendarMo = selectionHandler.getLastSelectedMo(CalendarType.INSTANCE);
            if (calendarMo != null) {
                constraintFunctor.accept(calendarMo);
            }
        });

        deleteButton.setToolTipText(ATRResource.getString("button.Remove"));
        deleteButton.setName("deleteButton");

        return deleteButton;
    }

    /**
     * With the flag set, the selection listener fired by forceSelect skips the save prompt and
     * shows the new calendar.
     */
    private void newCalendarDefinition() {

        isCreationCalendar = true;
        ManagedObject newCalendarMo = createNewCalendarMo("New calendar");
        selectionHandler.forceSelect(newCalendarMo);

    }

    /**
     * Copies every non-key field of the source calendar into a new calendar and appends the new id
     * to name and code. For example, code "EUR" copied into new id 42 becomes "EUR(42)", which
     * keeps the uniqueness check passing. The days are copied after forceSelect because the
     * selection listener resets the in-memory days to those loaded for the new id. Days created
     * before it would not survive that reset.
     */
    private void duplicateCalendarDefinition(ManagedObject sourceCalendarMo) {

        isCreationCalendar = true;

        // The placeholder name is overwritten by the field copy below.
        final ManagedObject newCalendarMo = createNewCalendarMo(" ");
        Integer newCalendarId = newCalendarMo.get(CalendarType.ID);

        final List<Field> fieldsWithoutKeyFields = CalendarType.INSTANCE.getFieldsWithoutKeyFields();
        for (Field field : fieldsWithoutKeyFields) {
            Object value = sourceCalendarMo.get(field);
            if (CalendarType.CALENDAR_NAME.equals(field)) {
                value = sourceCalendarMo.get(CalendarType.CALENDAR_NAME) + "(" + newCalendarId + ")";
            }
            if (CalendarType.CALENDAR_CODE.equals(field)) {
                value = sourceCalendarMo.get(CalendarType.CALENDAR_CODE)
                        + "(" + newCalendarId + ")";
            }

            moSet.update(newCalendarMo.getKey(), field, value);
        }

        selectionHandler.forceSelect(newCalendarMo);

        // The copy uses the source's stored days, without any date window. Unsaved in-memory edits
        // to the source's days are not included.
        final List<ManagedObject> calendarDayMosToDuplicate = loadAllCalendarDaysWithOutHolidays(
                sourceCalendarMo.get(CalendarType.ID));

        /* Copy all calendar day from previous calendar */
        for (ManagedObject dayMo : calendarDayMosToDuplicate) {

            // Each copied day keeps its date but belongs to the new calendar, so the new calendar
            // gets one day per source day.
            Key dayMoKey = KeyBuilder.init(CalendarDaysType.INSTANCE)
                    .set(CalendarDaysType.CALENDAR_ID, newCalendarId)
                    .set(CalendarDaysType.DATE, dayMo.get(CalendarDaysType.DATE))
                    .getKey();

            moSet.create(dayMoKey);
            final List<Field> otherFields = CalendarDaysType.INSTANCE.getFieldsWithoutKeyFields();
            for (Field field : otherFields) {
                moSet.update(dayMoKey, field, dayMo.get(field));
            }

        }
    }

    /**
     * Queries storage for every calendar day whose CALENDAR_ID equals the given id, with no date
     * limit. Pending changes in moSet are not reflected.
     */
    private List<ManagedObject> loadAllCalendarDaysWithOutHolidays(Integer calendarId) {
        return moAccess.runQueries(moAccess.startQuery(CalendarDaysType.INSTANCE,
                Constraints.equal(CalendarDaysType.CALENDAR_ID, calendarId)).selectAll());
    }

    /**
     * Calendars in storage whose HOLIDAY_CALENDAR_ID points at the given calendar. The open-day
     * check uses this list when a holiday calendar is selected.
     */
    private List<ManagedObject> loadCalendarMosUsingHolidayCalendar(Integer holidayCalendarId) {
        return moAccess.runQueries(moAccess.startQuery(CalendarType.INSTANCE,
                Constraints.equal(CalendarType.HOLIDAY_CALENDAR_ID, holidayCalendarId)).selectAll());
    }

    /**
     * Reserves one id and creates both the parameter object and the calendar under it. Sharing the
     * id is what lets forceSelectCalendarParamMo and the PARAM_XML writer link the two.
     */
    private ManagedObject createNewCalendarMo(String calendarName) {
        Integer newCalendarId = moAccess.getNextId(CalendarType.INSTANCE, 1);

        Key calendarParamXmlMoKey = KeyBuilder.createSingle(CalendarParamType.INSTANCE, newCalendarId);
        moSet.create(calendarParamXmlMoKey);

        Key calendarMoKey = KeyBuilder.createSingle(CalendarType.INSTANCE, newCalendarId);
        ManagedObject newCalendarMo = moSet.create(calendarMoKey);
        moSet.update(calendarMoKey, CalendarType.CALENDAR_NAME, calendarName);
        return newCalendarMo;
    }


    /**
     * The tab order matters: updateTabbedStates refers to the portfolio and index assignment tabs
     * by positions 2 and 3.
     */
    private JComponent createConfigurationPanel() {

        tabbedPane = new JTabbedPane();

        // characteristics panel
        tabbedPane.add(ATRResource.getString("calendarPanel.characteristics"), createCharacteristicsPanel());

        // edition panel
        tabbedPane.add(ATRResource.getString("calendarPanel.edition"), createEditionCalendarPanel());

        // assignment panel
        tabbedPane.add(ATRResource.getString("calendarPanel.assignment"), createPortfolioAssignmentPanel());

        // index assignment panel
        tabbedPane.add(ATRResource.getString("calendarPanel.index.assignment"), createIndexAssignmentPanel());

        JPanel configurationPanel = new JPanel(new BorderLayout());
        configurationPanel.add(tabbedPane, BorderLayout.CENTER);
        configurationPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calendarPanel.configuration")));

        return configurationPanel;
    }

    /**
     * Update the structure of calendar param
     *
     * @param calendarParamMo
     */
    private void updateCalendarParamXml(ManagedObject calendarParamMo) {

        // There is nothing to write when the changed key no longer resolves to an object in the
        // set.
        if (calendarParamMo == null) {
            return;
        }

        // get calendar mo to update
        ManagedObject calendarMo = MoLinkUtils.findTargetMo(calendarParamMo, CalendarParamType.CALENDAR_ID, moSet);

        // save the xml structure into the moSet
        String xml = XmlCalendarParamWriter.write(calendarParamMo);

        // The calendar is only updated when the serialized text differs, so unchanged parameters
        // add no change to the set.
        if (!xml.equals(calendarMo.get(CalendarType.PARAM_XML))) {
            moSet.update(calendarMo.getKey(), CalendarType.PARAM_XML, xml);
        }
    }


    /**
     * Holiday calendars cannot be assigned to portfolios or indexes, so both assignment tabs are
     * disabled for them. If one of those tabs was showing, the view moves to the characteristics
     * tab at position 0.
     */
    private void updateTabbedStates(ManagedObject calendarMo) {
        int portfolioAssignmentTabId = 2;
        boolean isHolidayCalendar = CalendarUtils.isHolidayCalendar(calendarMo, moSet);
        tabbedPane.setEnabledAt(portfolioAssignmentTabId, !isHolidayCalendar);

        int indexAssigmentTabId = 3;
        tabbedPane.setEnabledAt(indexAssigmentTabId, !isHolidayCalendar);

        if (isHolidayCalendar && (tabbedPane.getSelectedIndex() == portfolioAssignmentTabId
                || tabbedPane.getSelectedIndex() == indexAssigmentTabId)) {
            tabbedPane.setSelectedIndex(0);
        }
    }

    /**
     * The reference is kept because the selection listener enables this panel and reloads it on
     * every selection.
     */
    private CalendarCharacteristicsPanel createCharacteristicsPanel() {
        calendarCharacteristicsPanel = new CalendarCharacteristicsPanel(moSet, selectionHandler, moAccess, isRightReadOnly);
        return calendarCharacteristicsPanel;
    }

    private CalendarEditionPanel createEditionCalendarPanel() {
        // Passing commitChanges lets the edition panel raise the same save-or-discard prompt as a
        // change of selection.
        return new CalendarEditionPanel(this::commitChanges, moAccess, moSet, selectionHandler, isRightReadOnly);
    }

    /**
     * The tab is editable only when the whole panel is writable and the user also holds the
     * PORTFOLIO_DATA right.
     */
    private Component createPortfolioAssignmentPanel() {

        Access access = AccessFactory
                .init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.PORTFOLIO_DATA);

        return new CalendarEntityAssignmentPanel(
                moSet,
                selectionHandler,
                descriptionHandler,
                isRightReadOnly || !access.isAllowed(),
                PortfolioType.NAME,
                PortfolioType.CODE,
                PortfolioType.CALENDAR_ID);
    }

    /**
     * Same rule as the portfolio tab, but based on the INDEX right.
     */
    private Component createIndexAssignmentPanel() {

        Access access = AccessFactory
                .init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.INDEX);

        return new CalendarEntityAssignmentPanel(
                moSet,
                selectionHandler,
                descriptionHandler,
                isRightReadOnly || !access.isAllowed(),
                CompositeIndexType.INDEX_NAME,
                CompositeIndexType.INDEX_CODE,
                CompositeIndexType.CALENDAR_ID);
    }

    /**
     * Calendars are shown by name, and the renderer draws holiday calendars in bold so they stand
     * out in the list.
     */
    private JMoList createCalendarList() {

        JMoList calendarMos = JMoList.init(CalendarType.INSTANCE, moSet, descriptionHandler, selectionHandler).get();
        MoStringifier stringifier = descriptionHandler.getStringifier(CalendarType.CALENDAR_NAME);
        MoStringifier tooltipStringifier = descriptionHandler.getTooltipStringifier(CalendarType.CALENDAR_NAME);
        MoListCellRenderer renderer = new MoListCellRenderer(calendarMos.getModel(), stringifier, tooltipStringifier, moSet) {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {
                Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (CalendarUtils.isHolidayCalendar((ManagedObject) value, moSet)) {
                    Font defaultFont = label.getFont();
                    Font translatedFont = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
                    label.setFont(translatedFont);
                }
                return label;
            }
        };
        calendarMos.setCellRenderer(renderer);
        return calendarMos;
    }

    /**
     * Only CalendarType objects are checked. Besides the open-day/holiday check, an inline check
     * reports an empty name and a code used by more than one calendar.
     */
    private MoSetStatusHandler createStatusHandlerAndCustomChecks() {

        MoSetStatusHandler handler = new MoSetStatusHandler(
                moSet,
                new ObjectType[]{CalendarType.INSTANCE},
                false,
                descriptionHandler);

        // checks
        handler.addCheck(new CalendarOpenDayHolidaysMoCheck());

        handler.addCheck(new AbstractMoCheck(CalendarType.INSTANCE) {
            @Override
            public void process(ManagedObject calendarMo,
                                Date beginDate,
                                Date endDate,
                                ReadOnlyMoSet moSet,
                                QueryBuilderFactory queryBuilderFactory,
                                MoReport report) {

                if (StringUtils.isEmptyString(calendarMo.get(CalendarType.CALENDAR_NAME))) {
                    Message message = Message.error("msg.metamodel.fieldMustBeSet")
                            .set("TYPE", CalendarType.INSTANCE)
                            .set("FIELD", CalendarType.CALENDAR_NAME);
                    report.addMessage(calendarMo.getKey(), CalendarType.CALENDAR_NAME, message);
                }

                String calendarCode = calendarMo.get(CalendarType.CALENDAR_CODE);
                // The result includes the calendar being checked, so a size above 1 means another
                // calendar in the set has the same code. For two calendars both coded "EUR", each
                // one gets the error.
                MoList mosWithSameCode = moSet.find(CalendarType.INSTANCE, CalendarType.CALENDAR_CODE, calendarCode);
                if (mosWithSameCode.size() > 1) {
                    Message message = Message.error("msg.constraint.unique")
                            .set("TYPE", CalendarType.INSTANCE)
                            .set("FIELD_NAME", CalendarType.CALENDAR_CODE)
                            .set("VALUE_IN_DOUBLE", calendarCode);
                    report.addMessage(calendarMo.getKey(), CalendarType.CALENDAR_CODE, message);
                }

            }
        });

        return handler;
    }

    private void registerTriggers() {

        // if a calendar is deleted, all its calendar days are deleted
        moSet.addDeletionChangeListener(CalendarType.INSTANCE, calendarMoKey -> {
            Integer calendarId = calendarMoKey.getValue(CalendarType.ID);
            clearCalendarDays(calendarId);
        });

        // if a calendar becomes a holiday calendar, its holiday calendar link is cleared
        moSet.addUpdateChangeListener(CalendarType.INSTANCE, (calendarMo, field, value) -> {
            if (CalendarType.CALENDAR_TYPE_ID.equals(field)) {
                if (CalendarUtils.isHolidayCalendar(calendarMo, moSet)) {
                    moSet.update(calendarMo.getKey(), CalendarType.HOLIDAY_CALENDAR_ID, null);
                }
                updateTabbedStates(calendarMo);
            }
        });

        // display characteristics panel of selected calendar
        selectionHandler.addListener(CalendarType.INSTANCE, (MoSingleSelectionListener) calendarMo -> {

            commitChanges();

            currentCalendarMo = calendarMo;

            // update calendar days memory mo set
            if (calendarMo != null) {
                Integer calendarId = calendarMo.get(CalendarType.ID);

                final Integer holidayCalendarId = calendarMo.get(CalendarType.HOLIDAY_CALENDAR_ID);
                final List<ManagedObject> newCalendarDayMos = moAccess.runQueries(moAccess
                        .startQuery(CalendarDaysType.INSTANCE, Constraints.and(Constraints.or(
                                Constraints.equal(CalendarDaysType.CALENDAR_ID, calendarId),
                                Constraints.equal(CalendarDaysType.CALENDAR_ID, holidayCalendarId)),
                                Constraints.and(
                                        Constraints.greaterThan(CalendarDaysType.DATE, CalendarUtils.getBeginDate(currentDate)),
                                        Constraints.lesserThan(CalendarDaysType.DATE, CalendarUtils.getEndDate(currentDate)))))
                        .selectAll());

                // Replaces every in-memory CalendarDaysType object with the freshly loaded days,
                // so the edition tab only ever shows the current calendar's window.
                moSet.reset(new ObjectType[]{CalendarDaysType.INSTANCE}, newCalendarDayMos);

            }
            updateTabbedStates(calendarMo);
            calendarCharacteristicsPanel.setEnable(calendarMo != null);

            // With no calendar selected, the dependent parameter and generation selections are
            // cleared so the tabs do not keep showing stale objects.
            if (calendarMo == null) {
                selectionHandler.clearSelection(CalendarParamType.INSTANCE);
                selectionHandler.clearSelection(CalendarCharacteristicsPanel.CalendarGenerateType.INSTANCE);
                return;
            }

            // The parameter object is selected before the characteristics panel is initialised,
            // since that panel receives it as an argument.
            ManagedObject calendarParamMo = forceSelectCalendarParamMo(calendarMo);
            calendarCharacteristicsPanel.selectAndLoadDataComputesPanel(calendarMo);
            calendarCharacteristicsPanel.initialiseFromCalendarSelection(calendarMo, calendarParamMo);



        });

    }

    /**
     * Does nothing while a new calendar is being created. Otherwise, if there are changes, the
     * user chooses: Yes runs commit, whose result is not checked, and No cancels every change in
     * the set, including calendars not yet saved.
     */
    private void commitChanges() {

        if (isCreationCalendar) return;

        if (isModified()) {
            int choice = JOptionPane.showConfirmDialog(this,
                    ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);

            if (choice == JOptionPane.YES_OPTION) {
                commit();

            } else {
                moSet.cancelAllChanges();
            }
        }
    }

    /**
     * Looks up the parameter object through the calendar's id and selects it when found. The
     * return value is null for a null calendar or a missing parameter object.
     */
    private ManagedObject forceSelectCalendarParamMo(ManagedObject calendarMo) {

        if (calendarMo == null) {
            return null;
        }

        final Key calendarParamKey = KeyBuilder.createSingle(
                CalendarParamType.INSTANCE, calendarMo.get(CalendarType.ID));

        final ManagedObject calendarParamMo = moSet.findMo(calendarParamKey);

        if (calendarParamMo != null) {
            selectionHandler.forceSelect(calendarParamMo);
        }

        return calendarParamMo;
    }

    /**
     * Days are read from storage rather than from moSet, so days outside the current date window
     * are deleted as well.
     */
    private void clearCalendarDays(Integer calendarId) {

        List<ManagedObject> calendarDayMosToDelete = loadAllCalendarDaysWithOutHolidays(calendarId);
        for (ManagedObject calendarDayMo : calendarDayMosToDelete) {
            moSet.delete(calendarDayMo.getKey());
        }
    }

    /**
     * Select calendar mo
     *
     * @param calendarId
     */
    public void selectCalendar(Integer calendarId) {
        final ManagedObject calendarMo = moSet.findMo(KeyBuilder.createSingle(CalendarType.INSTANCE, calendarId));
        selectionHandler.forceSelect(calendarMo);
    }

    /**
     * Warns when an open day of a calendar falls on a date listed in that calendar's holiday
     * calendar. Only the currently selected calendar triggers the check. If that calendar is
     * itself a holiday calendar, every stored calendar linked to it is checked instead.
     */
    private class CalendarOpenDayHolidaysMoCheck implements MoCheck {

        @Override
        public ObjectType getTargetType() {
            return CalendarType.INSTANCE;
        }

        @Override
        public ObjectType[] getOtherExpectedTypes() {
            // The check needs no object types beyond the calendar it is given.
            return new ObjectType[0];
        }

        @Override
        public void process(ManagedObject calendarMo,
                            Date beginDate,
                            Date endDate,
                            ReadOnlyMoSet moSet,
                            QueryBuilderFactory queryBuilderFactory,
                            MoReport report) {

            // only the currently selected calendar is checked
            if (currentCalendarMo == null || !currentCalendarMo.getKey().equals(calendarMo.getKey())) {
                return;
            }

            if (CalendarUtils.isHolidayCalendar(calendarMo, moSet)) {
                List<ManagedObject> calendarMos = loadCalendarMosUsingHolidayCalendar(calendarMo.get(CalendarType.ID));
                for (ManagedObject mo : calendarMos) {
                    check(mo, moSet, report);
                }
                return;
            }
            check(calendarMo, moSet, report);

        }

        /**
         * For both the holiday calendar and the checked calendar, the stored days and the
         * in-memory days are merged, and days marked deleted in the set are dropped. Each
         * remaining calendar day whose date is among the holiday dates adds a warning on
         * HOLIDAY_CALENDAR_ID. For example, a holiday and an open day on the same date produce one
         * warning naming the calendar and that date.
         */
        private void check(ManagedObject calendarMo,
                           ReadOnlyMoSet moSet,
                           MoReport report) {

            final Integer holidayCalendarId = calendarMo.get(CalendarType.HOLIDAY_CALENDAR_ID);
            // A calendar without a holiday calendar cannot have a conflict.
            if (holidayCalendarId == null) {
                return;
            }

            List<ManagedObject> holidayMos = loadAllCalendarDaysWithOutHolidays(holidayCalendarId);
            holidayMos.addAll(moSet.getAll(CalendarDaysType.INSTANCE,
                    new MoFieldFilter(CalendarDaysType.CALENDAR_ID, holidayCalendarId)));
            MoList updatedHolidayMos = MoUtils.filter(holidayMos, mo -> !moSet.isDeleted(mo.getKey()));

            List<Date> holidayDates = MoUtils.getValues(updatedHolidayMos, CalendarDaysType.DATE);
            // Without any holiday dates there is nothing to compare, so the calendar's own days
            // are never queried.
            if (holidayDates.isEmpty()) {
                return;
            }

            Integer calendarId = calendarMo.get(CalendarType.ID);
            List<ManagedObject> calendarDayMos = loadAllCalendarDaysWithOutHolidays(calendarId);
            calendarDayMos.addAll(moSet.getAll(CalendarDaysType.INSTANCE,
                    new MoFieldFilter(CalendarDaysType.CALENDAR_ID, calendarId)));
            MoList updatedCalendarMos = MoUtils.filter(calendarDayMos, mo -> !moSet.isDeleted(mo.getKey()));

            for (ManagedObject calendarDayMo : updatedCalendarMos) {
                Date date = calendarDayMo.get(CalendarDaysType.DATE);
                if (holidayDates.contains(date)) {

                    String calendarName = calendarMo.get(CalendarType.CALENDAR_NAME);
                    Message message = Message.warning("msg.calendar.confict.openday.holiday")
                            .set("CALENDAR", calendarName)
                            .set("DATE", date);

                    report.addMessage(calendarMo.getKey(), CalendarType.HOLIDAY_CALENDAR_ID, message);
                }
            }
        }

        /**
         * Nothing needs clearing here, because the check keeps no state between runs.
         */
        @Override
        public void reset() {
        }

    }

}
