/*
 * Swing panel for editing a calendar's main characteristics and its generation frequency, working
 * on the shared MoSet and MoSelectionHandler passed in by its owner. It stacks three rows: name,
 * code, type, holiday-calendar and description editors; four frequency radio buttons beside a
 * CardLayout that shows the matching settings panel; and a button that opens the calendar
 * generation frame. Each radio callback writes the FREQUENCY of the last selected calendar param
 * and swaps the card. A MoSet listener on calendar-type changes reloads the in-memory generation
 * object and the radio state. The constructor builds everything, then disables the frequency
 * controls until a calendar is loaded.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.calendar.CalendarParamType;
import com.brabetor.calendar.CalendarUtils;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.LaunchCalendarGenerationFrameType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class CalendarCharacteristicsPanel extends JPanel {

	/**
	 * In-memory metamodel type, built with setNotInDatabase, that carries the begin date, end date
	 * and messages of a generation run. Its single key holds a calendar ID, so there is one
	 * instance per calendar in the MoSet.
	 */
	static class CalendarGenerateType {

		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CalendarGenerate").setNotInDatabase();
		public static final ObjectType INSTANCE = builder.getObjectType();

		/**
		 * Sole key field; it cannot be null and links to CalendarParamType.
		 * selectAndLoadDataComputesPanel fills it with the calendar's ID.
		 */
		static final LinkField CALENDAR_PARAM_ID = FieldFactory.init(builder, "calendarParamId", "CALENDAR_PARAM_ID")
				.setNullAllowed(false).asLink(CalendarParamType.INSTANCE);
		public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
		public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
		static final StringField MESSAGES = FieldFactory.init(builder, "messages", "MESSAGES").asText();

		static {
			// Runs after the static field initializers above, so CALENDAR_PARAM_ID already exists
			// when it is registered as the key.
			builder.addKey(CALENDAR_PARAM_ID);
		}
	}

	/**
	 * Card names in detailedPanel; each radio callback shows one of them.
	 */
	static final String DAILY_PANEL = "DAILY_PANEL";
	static final String WEEKLY_PANEL = "WEEKLY_PANEL";
	static final String MONTHLY_PANEL = "MONTHLY_PANEL";
	private static final String NO_FREQUENCY = "NO_FREQUENCY";

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * When true, generation stays disabled, the holiday combo stays disabled and the launch button
	 * starts disabled.
	 */
	private final boolean rightReadOnly;

	/**
	 * The visible card is switched only by the four radio selection callbacks.
	 */
	private final CardLayout detailedCardLayout = new CardLayout();
	private final JPanel detailedPanel = new JPanel(detailedCardLayout);


	private JRadioButton dailyRadioButton;
	private JRadioButton weeklyRadioButton;
	private JRadioButton monthlyRadioButton;
	private JRadioButton noneRadioButton;

	private JMoEditorFactory editorFactory;
	private DailySettingPanel dailySettingPanel;
	private WeeklySettingPanel weeklySettingPanel;
	private MonthlySettingPanel monthlySettingPanel;
	/**
	 * Selection callbacks are kept as fields so that updateFrequencyPanel can call them directly
	 * when the target button is already selected.
	 */
	private GUIGridRadioButtonPanelBuilder.RadioSelection monthlyRadioSelection;
	private GUIGridRadioButtonPanelBuilder.RadioSelection weeklyRadioSelection;
	private GUIGridRadioButtonPanelBuilder.RadioSelection dailyradioSelection;
	private GUIGridRadioButtonPanelBuilder.RadioSelection noneRadioSelection;
	private JTextField calendarIdTextField;
	private JButton launchCalendarGenerationButton;


	/**
	 * createLayout must run before setEnable, because setEnable dereferences the setting panels
	 * and radio buttons it creates.
	 */
	CalendarCharacteristicsPanel(MoSet moSet,
								 MoSelectionHandler selectionHandler,
								 MoAccess moAccess,
								 boolean rightReadOnly) {
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.rightReadOnly = rightReadOnly;
		createLayout();
		setEnable(false);
	}

	/**
	 * Toggles the three setting panels and all four radio buttons; the launch button and holiday
	 * combo are left as they are.
	 */
	void setEnable(boolean generationEnabled) {
		dailySettingPanel.setEnabled(generationEnabled);
		weeklySettingPanel.setEnabled(generationEnabled);
		monthlySettingPanel.setEnabled(generationEnabled);

		dailyRadioButton.setEnabled(generationEnabled);
		weeklyRadioButton.setEnabled(generationEnabled);
		monthlyRadioButton.setEnabled(generationEnabled);
		noneRadioButton.setEnabled(generationEnabled);
	}

	/**
	 * Enables daily, weekly and monthly plus the launch button when the calendar may be generated;
	 * the none button is left unchanged here. Otherwise it drops any selected generation object
	 * and falls back to the none button.
	 */
	void initialiseFromCalendarSelection(ManagedObject calendarMo,
																	 ManagedObject calendarParamMo) {
		boolean generationEnabled = isGenerationEnabled(calendarMo);
		dailyRadioButton.setEnabled(generationEnabled);
		weeklyRadioButton.setEnabled(generationEnabled);
		monthlyRadioButton.setEnabled(generationEnabled);
		launchCalendarGenerationButton.setEnabled(generationEnabled);
		if (generationEnabled) {
			updateFrequencyPanel(calendarParamMo);
		} else {
			selectionHandler.clearSelection(CalendarGenerateType.INSTANCE);
			noneRadioButton.setSelected(true);
		}
	}

	/**
	 * Finds or creates the generation object keyed by the calendar's ID, then overwrites
	 * BEGIN_DATE on every call with the latest known calendar day. The ID goes into the read-only
	 * text field, and forceSelect makes this object the last selected one for validateDates and
	 * the setting panels.
	 */
	void selectAndLoadDataComputesPanel(ManagedObject calendarMo) {
		Key calendarGenerateMoKey = KeyBuilder.createSingle(CalendarGenerateType.INSTANCE,
											calendarMo.get(CalendarType.ID));
		ManagedObject calendarGenerateMo = moSet.findMo(calendarGenerateMoKey);
		if (calendarGenerateMo == null) {
			calendarGenerateMo = moSet.create(calendarGenerateMoKey);
		}
		moSet.update(calendarGenerateMoKey, CalendarGenerateType.BEGIN_DATE, getLastGeneratedDay());
		calendarIdTextField.setText(IntegerUtils.get(calendarMo.get(CalendarType.ID)));
		selectionHandler.forceSelect(calendarGenerateMo);
	}

	/**
	 * A null calendar, an imported calendar, read-only rights or a holiday calendar each disable
	 * generation. A null IS_IMPORTED counts as not imported.
	 */
	private boolean isGenerationEnabled(ManagedObject calendarMo) {
		if (calendarMo == null) {
			return false;
		}
		Boolean isImported = calendarMo.get(CalendarType.IS_IMPORTED);
		if (Boolean.TRUE.equals(isImported)) {
			return false;
		}
		return !rightReadOnly &&
					!CalendarUtils.isHolidayCalendar(calendarMo, moSet);
	}

	/**
	 * The setting panels and editorFactory must exist before createFrequencyRadioButtonPanel runs,
	 * since it passes editorFactory to the builder and its callbacks call the panels.
	 */
	private void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		dailySettingPanel = new DailySettingPanel(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		weeklySettingPanel = new WeeklySettingPanel(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		monthlySettingPanel = new MonthlySettingPanel(moSet, selectionHandler, descriptionHandler, rightReadOnly);

		detailedPanel.add(DAILY_PANEL, dailySettingPanel);
		detailedPanel.add(WEEKLY_PANEL, weeklySettingPanel);
		detailedPanel.add(MONTHLY_PANEL, monthlySettingPanel);
		detailedPanel.add(NO_FREQUENCY, createNoFrequencyPanel());

		setLayout(new BorderLayout());
		launchCalendarGenerationButton = createLaunchCalendarGenerationButton();
		JPanel launchCalendarGenerationPanel = new JPanel(new BorderLayout());
		launchCalendarGenerationPanel.add(launchCalendarGenerationButton, BorderLayout.WEST);
		// The main characteristics panel spans two columns so it sits above both the radio column
		// and the card panel.
		add(GUIGridPanelBuilder.init()
					.add(createMainCharacsPanel(editorFactory), 2)
					.newRow()
					.add(createFrequencyRadioButtonPanel())
					.add(detailedPanel)
					.newRow()
					.add(launchCalendarGenerationPanel)
					.getPanel(), BorderLayout.NORTH);
	}

	/**
	 * Also assigns calendarIdTextField, which has no model binding and is filled only by
	 * selectAndLoadDataComputesPanel.
	 */
	private JPanel createMainCharacsPanel(JMoEditorFactory editorFactory) {

		JComponent nameEditor = editorFactory.getEditor(CalendarType.CALENDAR_NAME, false);
		JMoTextArea descriptionEditor = editorFactory.getJMoTextArea(CalendarType.CALENDAR_DESCRIPTION);
		descriptionEditor.setBorder(BorderFactory.createTitledBorder(
				descriptionHandler.getName(CalendarType.CALENDAR_DESCRIPTION)));

		calendarIdTextField = JMoEditorFactory.getJTextFieldReadOnly("calendarIdTextField");
		JPanel mainCharacPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(CalendarType.ID), calendarIdTextField)
				.newRow()
				.add(descriptionHandler.getName(CalendarType.CALENDAR_NAME), nameEditor)
				.add(editorFactory, CalendarType.CALENDAR_TYPE_ID, false)
				.newRow()
				.add(editorFactory, CalendarType.CALENDAR_CODE, false)
				.add(descriptionHandler.getName(CalendarType.HOLIDAY_CALENDAR_ID),
						createHolidayCalendarComboBox())
				.newRow()
				.add(descriptionEditor, 4)
				.getFilledPanel();
		// Sizes are applied after the grid is filled.
		JComponentUtils.resizeComponent(nameEditor, new Dimension(250, 20));
		JComponentUtils.resizeComponent(descriptionEditor, new Dimension(525, 70));

		mainCharacPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("mainCharac.label")));
		return mainCharacPanel;
	}

	/**
	 * The combo lists only holiday calendars, accepts an empty value, and does not push its choice
	 * into the selection handler.
	 */
	private JMoComboBox createHolidayCalendarComboBox() {
		final MoFilter holidayFilter =
				calendarMo -> CalendarUtils.isHolidayCalendar(calendarMo, moSet);
		final MoLinkComboModel comboModel =
				MoLinkComboModelBuilder.init(CalendarType.HOLIDAY_CALENDAR_ID, moSet, descriptionHandler, selectionHandler)
														.withMoFilter(holidayFilter)
														.withNullableValue(true)
														.withPropagateSelection(false)
														.getMoLinkComboModel();
		final JMoComboBox holidayCalendarComboBox =
				new JMoComboBox(CalendarType.HOLIDAY_CALENDAR_ID, comboModel, moSet, selectionHandler) {
					// Whatever the caller asks, the combo stays disabled while hasAccess is false,
					// and isEnabled reports the same.
					@Override
					public void setEnabled(boolean b) {
						super.setEnabled(b && hasAccess());
					}

					@Override
					public boolean isEnabled() {
						return super.isEnabled() && hasAccess();
					}

					// Judged on the last selected calendar: a holiday calendar cannot point to
					// another holiday calendar, and read-only rights block editing.
					private boolean hasAccess() {
						ManagedObject mainCalendarMo =
								getLastCalendarMo();
						return !CalendarUtils.isHolidayCalendar(mainCalendarMo, moSet) &&
								!rightReadOnly;
					}
				};

		// Fires for updates to any calendar in the MoSet but acts only on CALENDAR_TYPE_ID. The
		// generation object is created and selected before the radios are refreshed, so callbacks
		// triggered by the refresh find it selected.
		moSet.addUpdateChangeListener(CalendarType.INSTANCE,
				(calendarMo, field, value) -> {
					if (CalendarType.CALENDAR_TYPE_ID.equals(field)) {
						holidayCalendarComboBox.setEnabled(true);
						selectAndLoadDataComputesPanel(calendarMo);
						initialiseFromCalendarSelection(calendarMo, getCalendarParamMo(calendarMo));
					}
				});

		return holidayCalendarComboBox;
	}

	/**
	 * The calendar param shares the calendar's ID as its key; null is returned when no calendar is
	 * given or no param is loaded.
	 */
	private ManagedObject getCalendarParamMo(ManagedObject calendarMo) {
		if (calendarMo == null) {
			return null;
		}
		Key calendarParamKey = KeyBuilder.createSingle(CalendarParamType.INSTANCE, calendarMo.get(CalendarType.ID));
		return moSet.findMo(calendarParamKey);
	}

	/**
	 * Each callback acts only on selection. It loads defaults from the last selected param into
	 * its panel, writes the frequency id (daily 1, weekly 2, monthly 3) and then shows the
	 * matching card.
	 */
	private JPanel createFrequencyRadioButtonPanel() {
		GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		monthlyRadioSelection = isSelected -> {
			if (isSelected) {
				// Requires a selected calendar param: updateCalendarParamFrequency calls getKey on
				// it.
				monthlySettingPanel.updateMonthlyDefaultValues(getLastCalendarParamMo());
				updateCalendarParamFrequency(3);
				detailedCardLayout.show(detailedPanel, MONTHLY_PANEL);
			}
		};
		weeklyRadioSelection = isSelected -> {
			if (isSelected) {
				weeklySettingPanel.updateWeeklyDefaultValues(getLastCalendarParamMo());
				updateCalendarParamFrequency(2);
				detailedCardLayout.show(detailedPanel, WEEKLY_PANEL);
			}
		};
		dailyradioSelection = isSelected -> {
			if (isSelected) {
				dailySettingPanel.updateDailyDefaultValues(getLastCalendarParamMo());
				updateCalendarParamFrequency(1);
				detailedCardLayout.show(detailedPanel, DAILY_PANEL);
			}
		};
		// The none callback shows the empty card first, then, if a param is selected, nulls
		// FREQUENCY and every daily, weekly and monthly field of that param.
		noneRadioSelection = isSelected -> {
			if (isSelected) {
				detailedCardLayout.show(detailedPanel, NO_FREQUENCY);
				// With no calendar param selected there is nothing to clear.
				ManagedObject calendarParamMo = getLastCalendarParamMo();
				if (calendarParamMo == null) {
					return;
				}
				updateCalendarParamFrequency(null);
				for (Field field : CalendarParamType.getWeeklyFields()) {
					moSet.update(calendarParamMo.getKey(), field, null);
				}
				for (Field field : CalendarParamType.getDailyFields()) {
					moSet.update(calendarParamMo.getKey(), field, null);
				}
				for (Field field : CalendarParamType.getMonthlyFields()) {
					moSet.update(calendarParamMo.getKey(), field, null);
				}

			}
		};
		// The ids passed to getFrequencyLabel match the ids the callbacks write. Buttons are added
		// in the order none, daily, weekly, monthly, which the index lookups below depend on.
		JPanel frequencyRadioButtonPanel = radioButtonPanelBuilder.addRadioButton( ATRResource.getString("calendarCharacteristicsPanel.noFrequency"),
				noneRadioSelection)
								.newRow()
								.addRadioButton(getFrequencyLabel(1, moSet, descriptionHandler), dailyradioSelection)
								.newRow()
								.addRadioButton(getFrequencyLabel(2, moSet, descriptionHandler), weeklyRadioSelection)
								.newRow()
								.addRadioButton(getFrequencyLabel(3, moSet, descriptionHandler), monthlyRadioSelection)
								.getPanelWithoutSelection();

		// Indices 0 to 3 follow the addRadioButton order above.
		noneRadioButton = radioButtonPanelBuilder.getRadioButton(0);
		dailyRadioButton = radioButtonPanelBuilder.getRadioButton(1);
		weeklyRadioButton = radioButtonPanelBuilder.getRadioButton(2);
		monthlyRadioButton = radioButtonPanelBuilder.getRadioButton(3);

		frequencyRadioButtonPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calendarCharacteristicsPanel.frequencies")));
		return frequencyRadioButtonPanel;
	}

	/**
	 * Writes through the MoSet so listeners see the change. It needs a selected calendar param,
	 * because getKey is called on the result directly.
	 */
	private void updateCalendarParamFrequency(Integer frequency) {
		moSet.update(getLastCalendarParamMo().getKey(), CalendarParamType.FREQUENCY, frequency);
	}

	/**
	 * Looks up the TFrequencyType row by ID and uses its stringifier. If the row is not loaded,
	 * the id itself is returned as text, so 2 gives "2".
	 */
	static String getFrequencyLabel(int frequencyId, MoSet moSet, MoDescriptionHandler descriptionHandler) {
		final Key key = KeyBuilder.init(TFrequencyType.INSTANCE)
				.set(TFrequencyType.ID, frequencyId).getKey();
		final ManagedObject frequencyMo = moSet.findMo(key);
		if (frequencyMo == null) {
			return "" + frequencyId;
		}
		return descriptionHandler.getStringifier(TFrequencyType.INSTANCE)
				.toString(frequencyMo, moSet);
	}

	/**
	 * Combines the database maximum from moAccess.getMax with the CalendarDays objects already in
	 * the MoSet, so unsaved days also count. If the stored maximum is day D and a loaded day falls
	 * after D, the later day wins. It reads maxDates[0] and needs a calendar to be selected.
	 */
	private Date getLastGeneratedDay() {
		Integer calendarId = getLastCalendarMo().get(CalendarType.ID);
		MoList calendarDaysMos = moSet.find(CalendarDaysType.INSTANCE,
				CalendarDaysType.CALENDAR_ID,
				calendarId);
		AggregateQuery.AggregateValue<Date>[] maxDates =
					moAccess.getMax(CalendarDaysType.DATE,
							Constraints.equal(CalendarDaysType.CALENDAR_ID, calendarId));
		AggregateQuery.AggregateValue<Date> aggregateValue = maxDates[0];
		Date maxDate = aggregateValue.getValue();
		for (ManagedObject calendarDaysMo : calendarDaysMos) {
			maxDate = DateUtils.maxDate(maxDate,
									calendarDaysMo.get(CalendarDaysType.DATE));
		}
		return maxDate;
	}

	/**
	 * Empty filled panel with a titled border, shown as the NO_FREQUENCY card.
	 */
	private JPanel createNoFrequencyPanel() {
		JPanel nonePanel = GUIGridPanelBuilder.init().getFilledPanel();
		nonePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("calendarCharacteristicsPanel.noFrequency")));
		return nonePanel;
	}

	/**
	 * A missing param or a null FREQUENCY becomes -1, which is handed to the visitor like any
	 * other id.
	 */
	private void updateFrequencyPanel(ManagedObject calendarParamMo) {
		Integer frequency = -1;
		if (calendarParamMo != null) {
			frequency = calendarParamMo.get(CalendarParamType.FREQUENCY) == null ? new Integer(-1) :
					(Integer) calendarParamMo.get(CalendarParamType.FREQUENCY);
		}

		// Only daily, weekly and monthly have their own buttons; every other frequency kind falls
		// back to none.
		TFrequencyType.visit(frequency, new TFrequencyType.FrequencyVisitor() {

			@Override
			public void visitDaily() {
				// When the button is already selected, setSelected(true) changes nothing, so the
				// callback is called directly to still load defaults, write the frequency and show
				// the card.
				if (dailyRadioButton.isSelected()) {
					dailyradioSelection.select(true);
				}
				dailyRadioButton.setSelected(true);
			}

			@Override
			public void visitWeekly() {
				if (weeklyRadioButton.isSelected()) {
					weeklyRadioSelection.select(true);
				}
				weeklyRadioButton.setSelected(true);
			}

			@Override
			public void visitMonthly() {
				if (monthlyRadioButton.isSelected()) {
					monthlyRadioSelection.select(true);
				}
				monthlyRadioButton.setSelected(true);
			}

			@Override
			public void visitTwiceAMonth() {
				selectDefault();
			}

			@Override
			public void visitElementary() {
				selectDefault();
			}


			@Override
			public void visitBiMonthly() {
				selectDefault();
			}

			@Override
			public void visitQuarterly() {
				selectDefault();
			}

			@Override
			public void visitHalfYearly() {
				selectDefault();
			}

			@Override
			public void visitAnnually() {
				selectDefault();
			}

			@Override
			public void visitInFine() {
				selectDefault();
			}

			@Override
			public void visitMonthEnds() {
				selectDefault();
			}

			@Override
			public void visitQuarterEnds() {
				selectDefault();
			}

			@Override
			public void visitYearEnds() {
				selectDefault();
			}

			@Override
			public void visitUnknown(int frequencyId) {
				selectDefault();
			}

			// Calling the none callback directly clears the param's frequency and settings. A
			// param stored as, for example, quarterly therefore loses its frequency when none was
			// already selected.
			private void selectDefault() {
				if (noneRadioButton.isSelected()) {
					noneRadioSelection.select(true);
				}
				noneRadioButton.setSelected(true);
			}

		});

	}

	/**
	 * Returns true only for Yes; No or closing the dialog gives false.
	 */
	private boolean confirmRemoving(Message message) {
		int ret = JOptionPane.showConfirmDialog(this,
				message,
				ATRResource.getString("Confirmation"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return ret == JOptionPane.YES_OPTION;
	}

	private void alert(String message) {
		JOptionPane.showMessageDialog(this, message);
	}

	/**
	 * Checks are made in order: begin date, then end date, then ordering. Only the first problem
	 * is reported. Equal dates pass because after is strict. Needs a selected generation object.
	 */
	private boolean validateDates() {
		Date endDate = getLastCalendarGenerateMo().get(CalendarGenerateType.END_DATE);
		Date beginDate = getLastCalendarGenerateMo().get(CalendarGenerateType.BEGIN_DATE);

		if (beginDate == null) {
			// The DATE_FIELD placeholder gets the localized label of the missing date.
			alert(Message.info("msg.calendar.generation.dates")
					.set("DATE_FIELD", ATRResource.getString("beginDate")).toString());
			return false;

		} else if (endDate == null) {
			alert(Message.info("msg.calendar.generation.dates")
					.set("DATE_FIELD", ATRResource.getString("endDate")).toString());
			return false;
		} else if (beginDate.after(endDate)) {
			alert(Message.info("msg.calendar.generation.endDateBeforeBeginDate")
					.set("BEGIN_DATE", ATRResource.getString("beginDate"))
					.set("END_DATE", ATRResource.getString("endDate")).toString());
			return false;
		}
		return true;
	}


	/**
	 * All three getters read the shared selection handler and may return null when nothing of that
	 * type is selected.
	 */
	private ManagedObject getLastCalendarParamMo() {
		return selectionHandler.getLastSelectedMo(CalendarParamType.INSTANCE);
	}

	private ManagedObject getLastCalendarGenerateMo() {
		return selectionHandler.getLastSelectedMo(CalendarGenerateType.INSTANCE);
	}

	private ManagedObject getLastCalendarMo() {
		return selectionHandler.getLastSelectedMo(CalendarType.INSTANCE);
	}

	private JButton createLaunchCalendarGenerationButton() {
		JButton button = new JButton(ATRResource.getStringWithEllipse("calendar.generation"),
				IconsResource.getImageIcon("action_treatment"));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		// Opens the generation frame for whichever calendar is last selected at click time; with
		// none selected the frame gets a null id.
		button.addActionListener((e -> {
			ManagedObject calendarMo = selectionHandler.getLastSelectedMo(CalendarType.INSTANCE);
			Integer calendarId = null;
			if (calendarMo != null) {
				calendarId = calendarMo.get(CalendarType.ID);
			}
			ManagedObject frameMo = LaunchCalendarGenerationFrameType.frameMo(calendarId);
			FrameManager.open(frameMo);
		}));

		// Only the initial state; initialiseFromCalendarSelection later enables or disables it per
		// calendar.
		button.setEnabled(!rightReadOnly);
		button.setPreferredSize(new Dimension(165, 22));
		button.setName("calendarGenerationButton");
		return button;
	}
}
