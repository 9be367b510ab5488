/*
 * Drives a period simulation. A read-only header shows the selected period setting's name, code
 * and end-of-week day. A toolbar takes begin and end dates plus either a calendar frequency or a
 * regular frequency. The run button, or init from the frame, builds a
 * PeriodsSettingOperationContext from the selected setting, the dates and the chosen frequency id.
 * It runs that context through MoAccess and hands the result to the MonthsSimuPanel below. One
 * MoSet and one MoSelectionHandler are shared with the editors and the month panel. init copies a
 * caller's objects into that set and force-selects the setting before running.
 */
package com.brabetor.client.datamgt.period.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.periodsetting.PeriodsSettingOperationContext;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.TFrequencyInstances;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PeriodManagementSimuPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Filled with frequency objects by loadData. init later resets its types from a caller's set,
	 * and the editors and month panel holding this same set see the new content.
	 */
	private MoSet moSet;
	private GUIDateComboBox endDateCbo;
	private GUIDateComboBox beginDateCbo;
	private JComboBox<String> frequencyTypeCombo;
	private JComboBox<String> calendarCombo;
	private JComboBox<String> frequencyCombo;
	private MonthsSimuPanel monthsSimuPanel;

	/**
	 * Same order as the calendarCombo entries, so a combo index maps directly to its frequency
	 * object.
	 */
	private final ManagedObject[] calendarFrequencies = new ManagedObject[]{TFrequencyInstances.Frequency.MO_MONTH_ENDS,
			TFrequencyInstances.Frequency.MO_QUARTER_ENDS, TFrequencyInstances.Frequency.MO_YEAR_ENDS};

	/**
	 * Same order as the frequencyCombo entries; index 2, for example, maps to MO_MONTHLY.
	 */
	private final ManagedObject[] frequencies = new ManagedObject[]{TFrequencyInstances.Frequency.MO_DAILY,
			TFrequencyInstances.Frequency.MO_WEEKLY, TFrequencyInstances.Frequency.MO_MONTHLY,
			TFrequencyInstances.Frequency.MO_QUARTERLY};
	/**
	 * Index of the frequency entry in frequencyTypeCombo; index 0 is calendar mode.
	 */
	private static final int FREQUENCY_MODE = 1;

	public PeriodManagementSimuPanel(final MoAccess moAccess, final boolean isRightReadOnly) {
		super();
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// Data is loaded before layout because the combos stringify frequency objects held in
		// moSet.
		loadData();
		createLayout();
	}

	@Override
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE)).getMoSet();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createSelectionPanel(), BorderLayout.NORTH);
		add(createResultPanel(), BorderLayout.CENTER);
	}

	private MonthsSimuPanel createResultPanel() {
		monthsSimuPanel = new MonthsSimuPanel(moSet, descriptionHandler, selectionHandler);
		return monthsSimuPanel;
	}

	private JPanel createSelectionPanel() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				isRightReadOnly);
		// Kept in a variable so its size can be fixed at 250 by 20 after the grid is built.
		JMoLabel jMoLabel = editorFactory.getJMoLabel(PeriodSettingType.EXT_NAME);
		JPanel infoPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(PeriodSettingType.EXT_NAME), jMoLabel)
				.add(descriptionHandler.getName(PeriodSettingType.EXT_CODE),
						editorFactory.getJMoLabel(PeriodSettingType.EXT_CODE))
				.add(descriptionHandler.getName(PeriodSettingType.END_OF_WEEK_DAY),
						editorFactory.getJMoLabel(PeriodSettingType.END_OF_WEEK_DAY))
				.getFilledPanel();
		jMoLabel.setMinimumSize(new Dimension(250, 20));
		jMoLabel.setPreferredSize(new Dimension(250, 20));

		endDateCbo = new GUIDateComboBox(moSet.getCurrentLocale());
		endDateCbo.setName("endDate");
		// Defaults to a window from three months before today up to today.
		endDateCbo.setDate(new Date());
		beginDateCbo = new GUIDateComboBox(moSet.getCurrentLocale());
		beginDateCbo.setName("beginDate");
		beginDateCbo.setDate(DateUtils.addMonths(new Date(), -3));

		// Both combos are built here, before createFrequencyTypeCombo runs. That method selects
		// FREQUENCY_MODE, which fires a listener touching both combos.
		final JPanel filledPanel = GUIGridPanelBuilder.init().add(createCalendarCombo()).add(createFrequencyCombo())
				.getFilledPanel();

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel.add(new JLabel(ATRResource.getString("begin_date")));
		panel.add(beginDateCbo);
		panel.add(new JLabel(ATRResource.getString("endDate")));
		panel.add(endDateCbo);
		panel.add(createFrequencyTypeCombo());
		panel.add(filledPanel);
		panel.add(createRunButton());

		infoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("definition")));
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SimulationPanel.Title.Simulation")));

		return GUIGridPanelBuilder.init().add(infoPanel).newRow().add(panel).getFilledPanel();
	}

	private JButton createRunButton() {
		final JButton runButton = new JButton(ATRResource.getString("Simulation"),
				IconsResource.getImageIcon("execute-icon-btn"));
		runButton.addActionListener(e -> run());
		runButton.setName("run");
		return runButton;
	}

	/**
	 * Returns silently when no setting is selected or either date is empty. Shows an error only
	 * when the begin date is after the end date per DateUtils.isAfter, so equal dates go through.
	 */
	private void run() {
		ManagedObject periodSettingMo = selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);
		if (periodSettingMo == null) {
			return;
		}
		if (beginDateCbo.getDate() == null || endDateCbo.getDate() == null) {
			return;
		}

		final Date beginDate = beginDateCbo.getDate();
		final Date endDate = endDateCbo.getDate();
		if (DateUtils.isAfter(beginDate, endDate)) {
			MessageDialog.showMessageErrorDialog(this, ATRResource.getString("error"),
					ATRResource.getString("Message.InvalidBeginOrEndDate"));
			return;
		}

		final PeriodsSettingOperationContext context = new PeriodsSettingOperationContext(
				periodSettingMo.get(PeriodSettingType.ID), moSet, beginDateCbo.getDate(), endDateCbo.getDate(),
				getMultiDatesFrequency(), new MoOperationErrorCallbackDialog(this));
		// The result is read from the same context right after runOperation returns. Errors are
		// routed to the MoOperationErrorCallbackDialog given above.
		moAccess.runOperation(context);
		PeriodsSettingOperationContext.Result periodIdsByDate = context.getPeriodIdsByDate();
		monthsSimuPanel.init(periodIdsByDate);
	}

	/**
	 * Creation du combo box permettant de slectionner un frequence pour la simulation
	 */
	private JComboBox<String> createFrequencyTypeCombo() {
		this.frequencyTypeCombo = new JComboBox<>(new String[]{
				ATRResource.getString("attribution.launch.multi.dates.calendar"),
				ATRResource.getString("attribution.launch.multi.dates.frequency")});
		frequencyTypeCombo.setName("frequencyTypeCombo");
		// Shows only the combo for the chosen mode and resets it to its first entry. The hidden
		// combo is also disabled.
		this.frequencyTypeCombo.addActionListener(e -> {
			if (PeriodManagementSimuPanel.this.frequencyTypeCombo.getSelectedIndex() == 0) { // Calendrier
				PeriodManagementSimuPanel.this.calendarCombo.setVisible(true);
				PeriodManagementSimuPanel.this.calendarCombo.setEnabled(true);
				PeriodManagementSimuPanel.this.calendarCombo.setSelectedIndex(0);

				PeriodManagementSimuPanel.this.frequencyCombo.setVisible(false);
				PeriodManagementSimuPanel.this.frequencyCombo.setEnabled(false);

			} else { // Frequence
				PeriodManagementSimuPanel.this.frequencyCombo.setVisible(true);
				PeriodManagementSimuPanel.this.frequencyCombo.setEnabled(true);
				PeriodManagementSimuPanel.this.frequencyCombo.setSelectedIndex(0);

				PeriodManagementSimuPanel.this.calendarCombo.setVisible(false);
				PeriodManagementSimuPanel.this.calendarCombo.setEnabled(false);
			}
		});
		// Selecting index 1 fires the listener above, so the panel opens in frequency mode with
		// the calendar combo hidden.
		this.frequencyTypeCombo.setSelectedIndex(FREQUENCY_MODE);
		return frequencyTypeCombo;
	}

	private JComboBox<String> createCalendarCombo() {
		final MoStringifier stringifier = descriptionHandler.getStringifier(TFrequencyType.INSTANCE);
		// Labels are built in calendarFrequencies order from their descriptions in moSet.
		this.calendarCombo = new JComboBox<>(new String[]{
				stringifier.toString(this.calendarFrequencies[0], moSet),
				stringifier.toString(this.calendarFrequencies[1], moSet),
				stringifier.toString(this.calendarFrequencies[2], moSet)});
		this.calendarCombo.setSelectedIndex(0);
		this.calendarCombo.setName("calendarCombo");
		this.calendarCombo.setVisible(true);
		this.calendarCombo.setEnabled(true);
		return this.calendarCombo;
	}

	private JComboBox<String> createFrequencyCombo() {
		final MoStringifier stringifier = descriptionHandler.getStringifier(TFrequencyType.INSTANCE);
		this.frequencyCombo = new JComboBox<>(new String[]{stringifier.toString(this.frequencies[0], moSet),
				stringifier.toString(this.frequencies[1], moSet), stringifier.toString(this.frequencies[2], moSet),
				stringifier.toString(this.frequencies[3], moSet)});
		this.frequencyCombo.setSelectedIndex(0);
		this.frequencyCombo.setName("frequencyCombo");
		// Starts hidden; the frequencyTypeCombo listener shows it when frequency mode is chosen.
		this.frequencyCombo.setVisible(false);
		this.frequencyCombo.setEnabled(false);
		return this.frequencyCombo;
	}

	/**
	 * The panel saves nothing: commit always succeeds and isModified always reports no change.
	 */
	@Override
	public boolean commit() {
		return true;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Copies the caller's objects first, because the setting must be found in this.moSet before it
	 * can be selected. It then runs with the current dates and frequency.
	 */
	void init(Integer periodSettingId, MoSet moSet) {
		addManagedObjectsToBuilder(moSet);
		selectionHandler.forceSelect(this.moSet.findMo(KeyBuilder.createSingle(PeriodSettingType.INSTANCE, periodSettingId)));
		run();
	}

	/**
	 * Replaces this set's content for each type the given set contains. Types it lacks keep what
	 * loadData put there.
	 */
	private void addManagedObjectsToBuilder(MoSet moSet) {
		ObjectType[] moTypes = moSet.getContainedTypes();
		for (ObjectType moType : moTypes) {
			this.moSet.reset(moType, moSet.getAll(moType));
		}
	}

	/**
	 * Index 0 is calendar mode. For example, frequency mode with frequencyCombo at index 1 returns
	 * the id of MO_WEEKLY.
	 */
	int getMultiDatesFrequency() {
		return this.frequencyTypeCombo.getSelectedIndex() == 0 ? getCalendarFrequencyId() : getFrequencyId();
	}

	private int getCalendarFrequencyId() {
		// An index of -1 means nothing is selected, so the first entry's id is used.
		if (calendarCombo.getSelectedIndex() == -1) {
			return calendarFrequencies[0].get(TFrequencyType.ID);
		}
		return this.calendarFrequencies[this.calendarCombo.getSelectedIndex()].get(TFrequencyType.ID);
	}

	private int getFrequencyId() {
		if (frequencyCombo.getSelectedIndex() == -1) {
			return frequencies[0].get(TFrequencyType.ID);
		}
		return this.frequencies[this.frequencyCombo.getSelectedIndex()].get(TFrequencyType.ID);
	}

}
