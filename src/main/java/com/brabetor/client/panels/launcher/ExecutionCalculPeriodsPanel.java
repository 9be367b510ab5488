/*
 * Holds two DatesAndPeriodsPanel instances, one per date mode, in a card layout, and lets two
 * radio buttons choose which card is shown. Selecting a radio shows its card and tells the shared
 * DateModeCallBack whether multiple dates are now active. Most getters and checks dispatch on the
 * single-date radio. getSingleDate, getMultiDates and checkDatesCount always read one fixed panel,
 * so callers pick between them through isSingleDate. Both panels keep their values while hidden,
 * and dispose and the period-mode setters apply to both.
 */
package com.brabetor.client.panels.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.PeriodMode;
import com.brabetor.interfaces.common.types.SingleDate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExecutionCalculPeriodsPanel extends JPanel
{
	/**
	 * Card names used both when registering the cards and in every show call, so they must match
	 * exactly.
	 */
	private static final String SINGLE_DATE = "SINGLE_DATE";
	private static final String MULTI_DATES = "MULTI_DATES";
	private final MoSet moSet;
	private final EntitySelectionModeRetriever entitySelectionModeRetriever;
	private final MoAccess moAccess;
	private final LauncherContext launcherContext;
	private final JMoEditorFactory editorFactory;
	private final DateModeCallBack dateModeCallBack;
	private final boolean rightReadOnly;
	/**
	 * The same layout instance is installed on periodsModePanel and used to switch its cards.
	 */
	private final CardLayout periodsModeLayout = new CardLayout();

	private JPanel periodsModePanel;
	private JRadioButton singleDateRadioButton;
	private JRadioButton multiDatesRadioButton;
	private DatesAndPeriodsPanel singleDateExecutionPanel;
	private DatesAndPeriodsPanel multiDatesExecutionPanel;

	/**
	 * @param moSet               The current MO set
	 * @param editorFactory       The editor factory to create the single/multi date selection radio buttons
	 * @param dateModeCallBack    A notification when the date mode changes
	 */
	public ExecutionCalculPeriodsPanel(final MoSet moSet, final JMoEditorFactory editorFactory, final DateModeCallBack dateModeCallBack, final LauncherContext launcherContext,
		final EntitySelectionModeRetriever entitySelectionModeRetriever, final MoAccess moAccess, final boolean rightReadOnly )
	{
		this.moSet = moSet;
		this.launcherContext = launcherContext;
		this.entitySelectionModeRetriever = entitySelectionModeRetriever;
		this.moAccess = moAccess;
		this.editorFactory = editorFactory;
		this.dateModeCallBack = dateModeCallBack;
		this.rightReadOnly = rightReadOnly;
		createLayout();
	}

	public Date getCalculDate()
	{
		// Any state other than the single-date radio being selected is treated as multiple dates.
		if (singleDateRadioButton.isSelected())
		{
			return singleDateExecutionPanel.getCalculDate();
		}
		return multiDatesExecutionPanel.getCalculDate();
	}

	public void checkDateMissing() throws CheckException
	{
		if (singleDateRadioButton.isSelected())
		{
			singleDateExecutionPanel.checkDateMissing();
		}
		else
		{
			multiDatesExecutionPanel.checkDateMissing();
		}
	}

	public void initialiseSelection(final Date launchDate, final Integer periodId)
	{
		// Only the single-date panel receives the launch date and period; the multiple-dates panel
		// keeps its own values.
		singleDateRadioButton.setSelected(true);
		singleDateExecutionPanel.initialiseSelection(launchDate, periodId);
	}

	public void initialiseSelectionForWorkflow(boolean useDefaultPeriodSetting, int[] periodIds, Integer periodSettingId, Integer periodGroupId, Integer multiDateFrequency, boolean lifePeriodWizard, boolean fromSettingGroup)
	{
		// A null frequency means the workflow used a single date; otherwise the frequency both
		// selects the multiple-dates mode and is restored into that panel.
		if (multiDateFrequency == null)
		{
			singleDateRadioButton.setSelected(true);
			// Null is passed for the frequency because the single-date layout holds no frequency
			// rows.
			singleDateExecutionPanel.initialiseSelectionForWorkflow(useDefaultPeriodSetting, periodIds, periodSettingId, periodGroupId, null, lifePeriodWizard, fromSettingGroup);
			// The card is switched directly here, in addition to the radio being selected.
			periodsModeLayout.show(periodsModePanel, SINGLE_DATE);
		}
		else
		{
			multiDatesRadioButton.setSelected(true);
			multiDatesExecutionPanel.initialiseSelectionForWorkflow(useDefaultPeriodSetting, periodIds, periodSettingId, periodGroupId, multiDateFrequency, lifePeriodWizard, fromSettingGroup);
			periodsModeLayout.show(periodsModePanel, MULTI_DATES);
		}
	}

	public void initialiseSelectionForWorkflowForNoPeriodCalculation(Integer multiDateFrequency)
	{
		if (multiDateFrequency == null)
		{
			singleDateRadioButton.setSelected(true);
			periodsModeLayout.show(periodsModePanel, SINGLE_DATE);
		}
		else
		{
			multiDatesRadioButton.setSelected(true);
			multiDatesExecutionPanel.initialiseSelectionForWorkflowForNoPeriodCalculation(multiDateFrequency);
			periodsModeLayout.show(periodsModePanel, MULTI_DATES);
		}
	}

	public CalculationPeriods getAttributionPeriods()
	{
		if (singleDateRadioButton.isSelected())
		{
			return singleDateExecutionPanel.getAttributionPeriods();
		}
		return multiDatesExecutionPanel.getAttributionPeriods();
	}

	public PeriodMode getPeriodMode()
	{
		if (singleDateRadioButton.isSelected())
		{
			return singleDateExecutionPanel.getPeriodMode();
		}
		return multiDatesExecutionPanel.getPeriodMode();
	}

	public Integer getMultiDatesFrequency()
	{
		if (singleDateRadioButton.isSelected())
		{
			return null;
		}
		// Reads the id back through a MultiDates value built from the panel's current combos.
		return multiDatesExecutionPanel.getMultiDates().getFrequencyId();
	}

	private void createLayout()
	{
		setLayout(new BorderLayout());
		periodsModePanel = new JPanel(periodsModeLayout);
		// Both panels are built up front, before the radio buttons exist, so each keeps its own
		// state across mode switches.
		periodsModePanel.add(createSingleDatePanel(), SINGLE_DATE);
		periodsModePanel.add(createMultiDatesPanel(), MULTI_DATES);

		final GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		// Each listener acts only when its own button becomes selected, so the callback is told
		// the new mode from the newly selected side.
		guiGridRadioButtonPanelBuilder.addRadioButton(ATRResource.getString("attribution.launch.single.date"),
			(isSelected) ->
			{
				if (isSelected)
				{
					periodsModeLayout.show(periodsModePanel, SINGLE_DATE);
					dateModeCallBack.dateModeChanged(false);
				}
			});
		guiGridRadioButtonPanelBuilder.addRadioButton(ATRResource.getString("attribution.launch.multi.dates"), (isSelected) ->
			{
				if (isSelected)
				{
					periodsModeLayout.show(periodsModePanel, MULTI_DATES);
					dateModeCallBack.dateModeChanged(true);
				}
			});
		guiGridRadioButtonPanelBuilder.insertGlue();
		final JPanel dateSelectionPanel = guiGridRadioButtonPanelBuilder.getPanel();

		// These indexes follow the order of the addRadioButton calls above: 0 for single date, 1
		// for multiple dates.
		singleDateRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(0);
		singleDateRadioButton.setName("singleDateRadioButton");
		multiDatesRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(1);
		multiDatesRadioButton.setName("multiDatesRadioButton");

		add(dateSelectionPanel, BorderLayout.NORTH);
		add(periodsModePanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("attribution.launch.periods")));
	}

	private JPanel createMultiDatesPanel()
	{
		multiDatesExecutionPanel = new DatesAndPeriodsPanel(DateMode.MULTI_DATES, moSet, launcherContext, dateModeCallBack, entitySelectionModeRetriever, moAccess, rightReadOnly);
		return multiDatesExecutionPanel;
	}

	private JPanel createSingleDatePanel()
	{
		singleDateExecutionPanel = new DatesAndPeriodsPanel(DateMode.SINGLE_DATE, moSet, launcherContext, dateModeCallBack, entitySelectionModeRetriever, moAccess, rightReadOnly);
		return singleDateExecutionPanel;
	}

	/**
	 * Dispose the listeners created
	 */
	public void dispose()
	{
		// Each panel skips its periods panel when none was created, so disposal works for any
		// context.
		multiDatesExecutionPanel.dispose();
		singleDateExecutionPanel.dispose();
	}

	public boolean isSingleDate()
	{
		return singleDateRadioButton.isSelected();
	}

	public SingleDate getSingleDate()
	{
		// Reads the single-date panel whichever radio is selected.
		return singleDateExecutionPanel.getSingleDate();
	}

	public MultiDates getMultiDates()
	{
		return multiDatesExecutionPanel.getMultiDates();
	}

	public boolean checkDatesCount()
	{
		// Always checks the multiple-dates range, whichever mode is shown.
		return multiDatesExecutionPanel.checkDatesCount();
	}

	public void useSettingGroupNoMoreValid()
	{
		// Applied to both panels so the hidden mode agrees when the user switches; both need their
		// periods panels, so the context must have period selection.
		singleDateExecutionPanel.useSettingGroupNoMoreValid();
		multiDatesExecutionPanel.useSettingGroupNoMoreValid();
	}

	public void setModeToCustomPeriods()
	{
		// Both panels get a null period id, keeping the two modes in step.
		singleDateExecutionPanel.setModeToCustomPeriods();
		multiDatesExecutionPanel.setModeToCustomPeriods();
	}
}
