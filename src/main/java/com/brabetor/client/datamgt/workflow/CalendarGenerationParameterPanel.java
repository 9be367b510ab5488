/*
 * Shows and edits the parameters of a calendar generation task: a calendar choice, a
 * remake-calculation flag, an accept-gap flag and a begin/end period. The constructor keeps the
 * initial values and one functor per control, runs a query that puts the eligible calendars into
 * the shared MoSet, and then builds the controls from those values. Each control hands every
 * change to its own functor, so the panel holds no edited state and leaves storage to the caller.
 * The calendar functor receives an Integer or null, the checkbox functors receive a Boolean, and
 * the date functors receive the date as formatted by DateUtils.format.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.typology.TCalendarTypeType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Parameter form for calendar generation: a calendar choice, two flags and a date period, each
 * change pushed out through its own functor.
 */
public class CalendarGenerationParameterPanel extends JPanel {

    /**
     * Uniform 5-pixel margin for the cells of the date row; the To label uses its own insets, with
     * 20 pixels on the left, to set it apart from the From combo.
     */
    private static final Insets INSETS = new Insets(5, 5, 5, 5);

    /**
     * Calendar id to preselect, or null for no selection; it is read only in
     * createCalendarComboBox.
     */
    private final Integer calendarId;
    private final OnSelectionFunctor calendarSelectionFunctor;
    private final boolean isRemakeCalculation;
    private final boolean isAcceptGap;
    /**
     * Either date may be null, and createDatePanel then shows a default date instead.
     */
    private final Date beginDate;
    private final Date endDate;
    /**
     * Fields are raw OnSelectionFunctor types, so select accepts any value without a compile-time
     * type check.
     */
    private final OnSelectionFunctor isRemakeCalculationSelectionFunctor;
    private final OnSelectionFunctor isAcceptGapSelectionFunctor;
    private final OnSelectionFunctor beginDateSelectionFunctor;
    private final OnSelectionFunctor endDateSelectionFunctor;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final boolean rightReadOnly;

    /**
     * These controls are assigned during construction by createLayout and createDatePanel, so the
     * getters return them once the constructor has returned.
     */
    private JCheckBox remakeCalculationCheckBox;
    private JCheckBox acceptGapCheckBox;
    private JMoComboBox calendarComboBox;
    private GUIDateComboBox fromDateCombo;
    private GUIDateComboBox toDateCombo;

    /**
     * Each initial value is followed by the functor that receives later changes to it; only the
     * MoAccess, the MoSet and the read-only flag are taken from the context.
     */
    public CalendarGenerationParameterPanel(final Integer calendarId,
                                                                                    final OnSelectionFunctor calendarSelectionFunctor,
                                                                                    final boolean isRemakeCalculation,
                                                                                    final OnSelectionFunctor isRemakeCalculationSelectionFunctor,
                                                                                    final boolean isAcceptGap,
                                                                                    final OnSelectionFunctor isAcceptGapSelectionFunctor,
                                                                                    final Date beginDate,
                                                                                    final OnSelectionFunctor beginDateSelectionFunctor,
                                                                                    final Date endDate,
                                                                                    final OnSelectionFunctor endDateSelectionFunctor,
                                                                                    final MoPanelContext panelContext) {
        // The whole form is added at BorderLayout.NORTH, so it keeps its preferred height at the
        // top of the panel.
        super(new BorderLayout());

        this.calendarId = calendarId;
        this.calendarSelectionFunctor = calendarSelectionFunctor;
        this.isRemakeCalculation = isRemakeCalculation;
        this.isRemakeCalculationSelectionFunctor = isRemakeCalculationSelectionFunctor;
        this.isAcceptGap = isAcceptGap;
        this.isAcceptGapSelectionFunctor = isAcceptGapSelectionFunctor;
        this.beginDate = beginDate;
        this.beginDateSelectionFunctor = beginDateSelectionFunctor;
        this.endDate = endDate;
        this.endDateSelectionFunctor = endDateSelectionFunctor;

        // Only the access, the MoSet and the read-only flag are kept from the context.
        this.moAccess = panelContext.getMoAccess();
        this.moSet = panelContext.getMoSet();
        this.rightReadOnly = panelContext.isReadOnly();

        // The calendar rows must be loaded into the MoSet before the combo box is built, because
        // the combo reads its items and the preselected calendar from the MoSet.
        this.loadData();
        this.createLayout(isRemakeCalculation, isAcceptGap);
    }

    /**
     * Returns the control built in createLayout; the getters that follow do the same for the other
     * checkbox, the calendar combo and the two date combos.
     */
    public JCheckBox getRemakeCalculationCheckBox() {
        return remakeCalculationCheckBox;
    }

    public JCheckBox getAcceptGapCheckBox() {
        return acceptGapCheckBox;
    }

    public JMoComboBox getCalendarComboBox() {
        return calendarComboBox;
    }

    public GUIDateComboBox getFromDateCombo() {
        return fromDateCombo;
    }

    public GUIDateComboBox getToDateCombo() {
        return toDateCombo;
    }

    /**
     * Runs on every construction, so each new panel queries the calendars again; only the name and
     * code columns are selected.
     */
    private void loadData() {
        // Lists only calendars whose calendar type has HOLIDAYS_DAYS false and that are not
        // imported; the first constraint joins CalendarType to TCalendarTypeType on the calendar
        // type id.
        final MoList calendarMos = moAccess.startQuery(CalendarType.INSTANCE,
                                                                                                                                 Constraints.and(Constraints.equal(CalendarType.CALENDAR_TYPE_ID,
                                                                                                                                                                                                   TCalendarTypeType.CALENDAR_TYPE_ID),
                                                                                                                                                                 Constraints.equal(TCalendarTypeType.HOLIDAYS_DAYS, false),
                                                                                                                                                                 Constraints.equal(CalendarType.IS_IMPORTED, false)))
                                                                                                             .select(CalendarType.CALENDAR_NAME)
                                                                                                             .select(CalendarType.CALENDAR_CODE)
                                                                                                             .execute();
        // Replaces any CalendarType rows already held in the shared MoSet with this query result.
        moSet.reset(CalendarType.INSTANCE, calendarMos);
    }

    /**
     * The combo and the checkboxes are created before the grid, since the grid builder adds them
     * in row order.
     */
    private void createLayout(final boolean isRemakeCalculation, final boolean isAcceptGap) {
        this.calendarComboBox = createCalendarComboBox();
        this.remakeCalculationCheckBox = createRemakeCalculationCheckBox(isRemakeCalculation);
        this.acceptGapCheckBox = createAcceptGapCheckBox(isAcceptGap);

        // Three rows: the CalendarType name from the description handler as a label beside the
        // combo, then one row for each checkbox.
        final JPanel selectionPanel = GUIGridPanelBuilder.init()
                                                                .add(new JLabel(moAccess.getDescriptionHandler().getName(CalendarType.INSTANCE)))
                                                                .add(calendarComboBox)
                                                                .newRow()
                                                                .add(remakeCalculationCheckBox, 2)
                                                                .newRow()
                                                                .add(acceptGapCheckBox, 2)
                                                                .resizeAllComboBox()
                                                                .getFilledPanel();
        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));

        // Stacks the titled selection section above the date section in one outer grid.
        add(GUIGridPanelBuilder.init()
                                          .add(selectionPanel)
                                          .newRow()
                                          .add(createDatePanel())
                                          .getFilledPanel(), BorderLayout.NORTH);
    }

    /**
     * Builds the From/To row; a trailing glue column takes the spare width so the controls stay at
     * the left.
     */
    private JPanel createDatePanel() {
        // A single GridBagLayout row with five columns: From label, From combo, To label, To combo
        // and a glue column.
        final JPanel datePanel = new JPanel(new GridBagLayout());
        // Both date combos use the MoSet's current locale.
        final Locale locale = moSet.getCurrentLocale();

        this.fromDateCombo = new GUIDateComboBox(locale);
        // The listener is added before setDate, so the defaults applied below may be written back
        // to the prompts if setDate fires an action event.
        this.fromDateCombo.addActionListener(e -> beginDateSelectionFunctor.select(DateUtils.format(fromDateCombo.getDate())));
        this.fromDateCombo.setName("beginDate");

        // A stored begin date is shown unchanged; for a new task with neither date stored, the
        // period opens as yesterday to today.
        if (beginDate != null) {
            this.fromDateCombo.setDate(beginDate);
        } else {
            // With no stored begin date, From defaults to one day before today.
            this.fromDateCombo.setDate(DateUtils.removeDaysFromDate(new Date(), 1));
        }

        this.toDateCombo = new GUIDateComboBox(locale);
        // Mirrors the From combo, with its date formatted and sent to the end-date functor.
        this.toDateCombo.addActionListener(e -> endDateSelectionFunctor.select(DateUtils.format(toDateCombo.getDate())));
        this.toDateCombo.setName("endDate");

        if (endDate != null) {
            this.toDateCombo.setDate(endDate);
        } else {
            // With no stored end date, To defaults to today.
            this.toDateCombo.setDate(new Date());
        }

        datePanel.add(new JLabel(ATRResource.getString("From")),
                                  new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        // Columns 0 to 3 have weightx 0 and fill NONE, so the labels and combos keep their
        // preferred width.
        datePanel.add(fromDateCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        datePanel.add(new JLabel(ATRResource.getString("To")),
                                  new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 5), 0,
                                                                                 0));
        datePanel.add(toDateCombo, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
        // The only cell with weightx 1.0 and HORIZONTAL fill, so all spare width goes to the glue.
        datePanel.add(Box.createGlue(), new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                                       GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));

        return datePanel;
    }

    /**
     * Builds a combo over the CalendarType rows that loadData placed in the MoSet, with a listener
     * that reports the chosen id and a renderer for the entries.
     */
    private JMoComboBox createCalendarComboBox() {
        // The combo gets its own new MoSelectionHandler, so calendar selection here does not drive
        // the main panel's selection.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
                                                                                                                                    new MoSelectionHandler(),
                                                                                                                                    moAccess.getDescriptionHandler(),
                                                                                                                                    false);
        // MoFilter.ALL offers every CalendarType row in the MoSet, which after loadData means the
        // rows returned by its query.
        final JMoComboBox comboBox = editorFactory.getSelectionComboBox(CalendarType.CALENDAR_NAME,
                                                                                                                                                    MoFilter.ALL,
                                                                                                                                                    true,
                                                                                                                                                    new SelectionChange() {
                                                                                                                                                            @Override
                                                                                                                                                            public void selected(final ManagedObject selectedCalendarMo) {
                                                                                                                                                                // Clearing the combo sends null, which the builder
                                                                                                                                                                // stores as an empty prompt value.
                                                                                                                                                                Integer calendarId = null;

                                                                                                                                                                if (selectedCalendarMo != null) {
                                                                                                                                                                    // Passes the row's CalendarType.ID, not its name; a
                                                                                                                                                                    // calendar with id 12 reaches the functor as Integer
                                                                                                                                                                    // 12.
                                                                                                                                                                    calendarId = selectedCalendarMo.get(CalendarType.ID);
                                                                                                                                                                }

                                                                                                                                                                // This local calendarId shadows the field, so the
                                                                                                                                                                // field still holds the initial id after a
                                                                                                                                                                // selection.
                                                                                                                                                                calendarSelectionFunctor.select(calendarId);
                                                                                                                                                            }
                                                                                                                                                    },
                                                                                                                                                    new MoStringifier() {
                                                                                                                                                            @Override
                                                                                                                                                            public String toString(final ManagedObject calendarMo, final ReadOnlyMoSet moSet) {
                                                                                                                                                                // A null entry is shown with the "all" label, so no
                                                                                                                                                                // selection reads as all calendars.
                                                                                                                                                                if (calendarMo == null) {
                                                                                                                                                                    return ATRResource.getString("label.text.all");
                                                                                                                                                                }

                                                                                                                                                                // Entries are labelled by CALENDAR_NAME only; the
                                                                                                                                                                // code column loaded by loadData is not shown.
                                                                                                                                                                return calendarMo.get(CalendarType.CALENDAR_NAME);
                                                                                                                                                            }
                                                                                                                                                    });

        // Gives the combo a fixed component name, as each of the other controls also gets.
        comboBox.setName("calendarComboBox");

        // If the stored id matches no loaded calendar, findMo's result for that id is what gets
        // selected.
        if (calendarId != null) {
            // Builds a single-attribute key from CalendarType and the id, and looks it up in the
            // MoSet that loadData has just refilled.
            final ManagedObject calendarMo = moSet.findMo(KeyBuilder.createSingle(CalendarType.INSTANCE, calendarId));
            comboBox.setSelectedItem(calendarMo);
        } else {
            // With no stored id the combo starts with nothing selected, which the stringifier
            // shows with the "all" label.
            comboBox.clearSelection();
        }

        // Stays enabled whatever the read-only flag says.
        comboBox.setEnabled(true);

        return comboBox;
    }

    /**
     * The checkbox shows the overwrite-existing-calendar-days text and reports its new state as a
     * Boolean.
     */
    private JCheckBox createRemakeCalculationCheckBox(final boolean isRemakeCalculation) {
        final JCheckBox checkBox = new JCheckBox(ATRResource.getString("calendar.generation.OverwriteExistingCalendarDays"));
        checkBox.setName("remakeCalculationCheckBox");
        // The listener fires only on user actions on the checkbox.
        checkBox.addActionListener(e -> isRemakeCalculationSelectionFunctor.select(checkBox.isSelected()));
        // Setting the initial state does not fire the action listener, so no prompt update happens
        // while building.
        checkBox.setSelected(isRemakeCalculation);

        return checkBox;
    }

    /**
     * Same pattern as the remake checkbox: the listener is attached first and the initial state
     * set afterwards.
     */
    private JCheckBox createAcceptGapCheckBox(final boolean isAcceptGap) {
        final JCheckBox checkBox = new JCheckBox(ATRResource.getString("calendar.generation.AcceptGap"));
        checkBox.setName("acceptGapCheckBox");
        // Sends the checkbox's state after the user's click, so unchecking passes Boolean false.
        checkBox.addActionListener(e -> isAcceptGapSelectionFunctor.select(checkBox.isSelected()));
        checkBox.setSelected(isAcceptGap);

        return checkBox;
    }

    /**
     * Callback through which a control hands its new value to the caller; the builders store it in
     * a prompt.
     */
    public interface OnSelectionFunctor<T> {
        /**
         * Shared callback that ignores every value, for controls whose changes need not be stored.
         */
        OnSelectionFunctor NULL = value -> {
            // no-op.
        };

        /**
         * Receives the new value of one control; a null value means the control was cleared, as
         * the calendar combo does when nothing is selected.
         */
        void select(T value);
    }
}
