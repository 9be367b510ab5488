/*
 * Builds one date-and-period form for a single date mode: either one calculation date, or a date
 * range with a frequency. It reads the user's choices back as launch parameters. The constructor
 * lays out the date combos first, then the frequency rows for multiple dates, then the period rows
 * when the context allows period selection. When the periods panel exists, it drives the
 * begin-date widgets through its ad hoc callback and relays changes to the shared
 * DateModeCallBack. Period getters and workflow initialisers need that periods panel, so they only
 * work for contexts that have period selection.
 */
package com.brabetor.client.panels.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.panels.launcher.multidates.MultiDatesFrequencyPanel;
import com.brabetor.client.panels.launcher.periods.PeriodCalculPanel;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.functionaltools.util.multidates.MultiDatesManager;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.repository.processor.MessageCollector;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

class DatesAndPeriodsPanel extends JPanel
{
	private final DateMode dateMode;
	private final MoSet moSet;
	private final EntitySelectionModeRetriever entitySelectionModeRetriever;
	private final boolean rightReadOnly;
	private final LauncherContext launcherContext;
	private final DateModeCallBack dateModeCallBack;
	private final MoAccess moAccess;

	/**
	 * Created in the constructor for both modes, but its rows are only added to the layout for
	 * multiple dates.
	 */
	private final MultiDatesFrequencyPanel multiDatesFrequencyPanel;

	/**
	 * End or calculation date; it is present in every mode and is the first value checkDateMissing
	 * looks at.
	 */
	private GUIDateComboBox calculDateCbo;
	/**
	 * Start of the range; enabled from the start for multiple dates, and for a single date only
	 * once an ad hoc period is chosen.
	 */
	private GUIDateComboBox beginDateCbo;

	/**
	 * Stays null when the context has no period selection, because createPeriodsPanel is then
	 * never called.
	 */
	private PeriodCalculPanel periodCalculPanel;
	private JLabel beginDateLabel;

	DatesAndPeriodsPanel(final DateMode dateMode, final MoSet moSet, final LauncherContext launcherContext, final DateModeCallBack dateModeCallBack, final EntitySelectionModeRetriever entitySelectionModeRetriever, final MoAccess moAccess,
		final boolean rightReadOnly)
	{
		this.dateMode = dateMode;
		this.moSet = moSet;
		this.entitySelectionModeRetriever = entitySelectionModeRetriever;
		this.rightReadOnly = rightReadOnly;
		this.launcherContext = launcherContext;
		this.dateModeCallBack = dateModeCallBack;
		this.moAccess = moAccess;

		this.multiDatesFrequencyPanel = new MultiDatesFrequencyPanel(dateMode, dateModeCallBack, moSet, moAccess.getDescriptionHandler(), rightReadOnly);

		// Must run after multiDatesFrequencyPanel is assigned, since the multiple-dates layout
		// adds the frequency rows to the same grid.
		createLayout();
	}

	public void initialiseSelection(final Date launchDate, final Integer periodId)
	{
		calculDateCbo.setDate(launchDate);
		// A begin date only applies to an ad hoc period, so the combo's enabled state follows the
		// period id alone.
		beginDateCbo.setEnabled(LauncherUtils.isAdHoc(periodId));
		periodCalculPanel.setPeriodId(periodId);
	}

	public Date getCalculDate()
	{
		return calculDateCbo.getDate();
	}

	public void checkDateMissing() throws CheckException
	{
		// The calculation date is required in every mode; the period check runs only when a
		// periods panel exists, and it receives both dates so it can judge what else is missing.
		if (calculDateCbo.getDate() == null)
		{
			throw new CheckException(ATRResource.getString("externalPerf.noCalculDate"));
		}
		if (launcherContext.hasPeriodSelection())
		{
			periodCalculPanel.checkDateAndPeriodMissing(calculDateCbo.getDate(), beginDateCbo.getDate());
		}
	}

	/**
	 * Builds the time-period date range panel, which can be customized for a single date or for multiple dates
	 */
	private void createLayout()
	{
		setLayout(new BorderLayout());

		final GUIGridPanelBuilder gridPanelBuilder = GUIGridPanelBuilder.init();

		createDatePanel(gridPanelBuilder);

		// Rows are added top to bottom: dates, then the frequency for multiple dates, then
		// periods.
		if (dateMode == DateMode.MULTI_DATES)
		{
			multiDatesFrequencyPanel.createFrequencyPanel(gridPanelBuilder);
			if (launcherContext.hasPeriodSelection())
			{
				createPeriodsPanel(gridPanelBuilder);
			}
		}
		else
		{
			if (launcherContext.hasPeriodSelection())
			{
				createPeriodsPanel(gridPanelBuilder);
			}
		}
		add(gridPanelBuilder.getFilledPanel(), BorderLayout.CENTER);
	}

	private void createDatePanel(final GUIGridPanelBuilder gridPanelBuilder)
	{
		final Locale locale = moSet.getCurrentLocale();

		calculDateCbo = new GUIDateComboBox(locale);
		calculDateCbo.setName(LauncherUtils.nameOf("calculDate", dateMode));
		beginDateCbo = new GUIDateComboBox(locale);
		beginDateCbo.setName(LauncherUtils.nameOf("beginDate", dateMode));
		beginDateCbo.setEnabled(dateMode == DateMode.MULTI_DATES);

		//The date widgets are only laid out outside the workflow context
		beginDateLabel = new JLabel();
		if (!launcherContext.isForWorkflow())
		{
			// With period selection the label starts disabled, and only the periods callback
			// enables it again.
			beginDateLabel.setEnabled(!launcherContext.hasPeriodSelection());
			if (dateMode == DateMode.SINGLE_DATE)
			{
				// With period selection the single date reads as a begin/end pair; without it,
				// only the calculation date is offered.
				if (launcherContext.hasPeriodSelection())
				{
					beginDateLabel.setText(ATRResource.getString("begin_date"));
					JPanel panel = GUIGridPanelBuilder.init()
						.add(beginDateCbo)
						.add(ATRResource.getString("endDate"), calculDateCbo)
						.getFilledPanel();
					gridPanelBuilder.add(beginDateLabel)
						.add(panel, 2, new Insets(3, 0, 3, 0))
						.newRow();
				}
				else
				{
					JPanel panel = GUIGridPanelBuilder.init()
						.add(ATRResource.getString("run.calculDate"), calculDateCbo)
						.getFilledPanel();
					gridPanelBuilder.add(panel, 2, new Insets(3, 0, 3, 0))
						.newRow();
				}
			}
			else
			{
				beginDateLabel.setText(ATRResource.getString("date.from.long"));
				JPanel panel = GUIGridPanelBuilder.init()
					.add(beginDateCbo)
					.add(ATRResource.getString("date.to"), calculDateCbo)
					.getFilledPanel();
				gridPanelBuilder.add(beginDateLabel)
					.add(panel, 2, new Insets(3, 0, 3, 0))
					.newRow();
			}
		}

	}

	/**
	 * Builds the time-period selection panel, which can be customized for a single date or for multiple dates
	 *
	 * @param gridPanelBuilder The builder to add the panels to
	 */
	private void createPeriodsPanel(GUIGridPanelBuilder gridPanelBuilder)
	{
		// The lambda receives whether the ad hoc period was selected; in multiple-dates mode both
		// begin widgets stay enabled whatever the period, while in single-date mode a non ad hoc
		// period disables both.
		periodCalculPanel = new PeriodCalculPanel(gridPanelBuilder, dateMode, moSet, adHocWasSelected -> {
			beginDateCbo.setEnabled(dateMode == DateMode.MULTI_DATES || adHocWasSelected);
			beginDateLabel.setEnabled(dateMode == DateMode.MULTI_DATES || adHocWasSelected);
			dateModeCallBack.periodAndFrequencyChanged();
		}, this.launcherContext, this.entitySelectionModeRetriever, moAccess, rightReadOnly);
	}

	public void dispose()
	{
		// no periods panel is created when the context has no period selection
		if (periodCalculPanel != null)
		{
			periodCalculPanel.dispose();
		}
	}

	public CalculationPeriods getAttributionPeriods()
	{
		// The mode is passed as its enum ordinal, so reordering the PeriodMode constants changes
		// the value sent.
		return new CalculationPeriods(periodCalculPanel.getPeriodMode().ordinal(), periodCalculPanel.getPeriodIds());
	}

	public PeriodMode getPeriodMode()
	{
		return periodCalculPanel.getPeriodMode();
	}

	public SingleDate getSingleDate()
	{
		// The && keeps getPeriodMode from being called when no periods panel exists; in that case,
		// or for any non ad hoc mode, the begin date is dropped even if the combo holds one.
		boolean isAdhoc = launcherContext.hasPeriodSelection() && getPeriodMode() == PeriodMode.AD_HOC;
		if (isAdhoc)
		{
			return new SingleDate(calculDateCbo.getDate(), beginDateCbo.getDate());
		}
		else
		{
			return new SingleDate(calculDateCbo.getDate(), null);
		}
	}

	public MultiDates getMultiDates()
	{
		final int frequencyId = multiDatesFrequencyPanel.getMultiDatesFrequencyId();
		// The range runs from the begin date to the calculation date, paired with the currently
		// selected frequency id.
		return new MultiDates(calculDateCbo.getDate(), beginDateCbo.getDate(), frequencyId);
	}

	public void initialiseSelectionForWorkflow(boolean useDefaultPeriodSetting, int[] periodIds, Integer periodSettingId, Integer periodGroupId, Integer multiDateFrequency, boolean lifePeriodWizard, boolean fromSettingGroup)
	{
		// Needs the periods panel; the frequency is only changed when one is given, and the
		// single-date caller passes null.
		periodCalculPanel.setUsePeriodsSetting(useDefaultPeriodSetting, periodSettingId, periodGroupId, periodIds, lifePeriodWizard, fromSettingGroup);

		if (multiDateFrequency != null)
		{
			multiDatesFrequencyPanel.setSelectedFrequencyId(multiDateFrequency);
		}
	}

	public void initialiseSelectionForWorkflowForNoPeriodCalculation(Integer multiDateFrequency)
	{
		if (multiDateFrequency != null)
		{
			multiDatesFrequencyPanel.setSelectedFrequencyId(multiDateFrequency);
		}
	}

	public boolean checkDatesCount()
	{
		int frequencyId = multiDatesFrequencyPanel.getMultiDatesFrequencyId();
		// An id with no matching frequency object in the set fails the check without any dialog.
		ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
		if (frequencyMo == null)
		{
			return false;
		}
		// Expands the range into its actual dates at the chosen frequency; for example, with a
		// limit of 100, a range giving 120 dates asks the user to confirm and returns their
		// answer, while 100 or fewer return true directly.
		List<Date> sortedDates = MultiDatesManager.init(MessageCollector.NULL).getSortedDates(beginDateCbo.getDate(), calculDateCbo.getDate(), frequencyMo);
		int limit = LauncherUtils.getDateLimits(moSet);
		if (sortedDates.size() > limit)
		{
			return MessageDialog.showConfirmDialog(this, ATRResource.getMessage("attribution.launch.too.many.dates", sortedDates.size()));
		}
		return true;
	}

	public void useSettingGroupNoMoreValid()
	{
		periodCalculPanel.useSettingGroupNoMoreValid();
	}

	public void setModeToCustomPeriods()
	{
		periodCalculPanel.setPeriodId(null);
	}
}
