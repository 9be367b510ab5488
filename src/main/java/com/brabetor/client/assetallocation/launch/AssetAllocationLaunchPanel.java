/*
 * Builds the asset allocation launch screen on one MoSet that loadData fills. Under a portfolio
 * selection panel, a period panel and the option checkbox sit in one grid. Choosing a
 * configuration fires updateConfigAndTemplateName, which finds the linked report setting, shows
 * its name and enables the settings shortcut. launch checks the inputs and then sends a
 * single-date or multi-date batch request through AssetAllocationBatchWrapper. purge opens a purge
 * frame for the same portfolio, dates and configuration.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.assetallocation.AssetAllocationOptionPanel;
import com.brabetor.client.assetallocation.settings.AssetAllocationSettingShortcut;
import com.brabetor.client.components.portfolio.ExecutionCalculPortfolioSelectionPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.AssetAllocationPurgeFrameType;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.panels.launcher.CheckException;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class AssetAllocationLaunchPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MessageParamStringifier paramStringifier;
	private ExecutionCalculPortfolioSelectionPanel selectionPanel;
	private ExecutionCalculPeriodsPanel frequencyPanel;
	private AssetAllocationOptionPanel optionPanel;

	AssetAllocationLaunchPanel(final MoAccess moAccess, final boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		// Filtering for portfolios is switched on before loadData, so it is already set when the
		// portfolio query runs.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// loadData must come before createLayout, because the editor factory and every sub-panel
		// are built on moSet. paramStringifier is built last from the same set.
		loadData();
		createLayout();
		this.paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
				BrabetorObjectTypeProvider.get(), moAccess.getLocale());
	}

	protected void createLayout() {

		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		final MoPanelContext panelContext = MoPanelContextBuilder
				.init(moAccess, moSet)
				.withMoSelectionHandler(selectionHandler)
				.withReadOnly(isRightReadOnly)
				.getPanelContext();

		final JLabel templateLabel = new JLabel(ATRResource.getString("template"));
		final JTextField templateNameTextField = JMoEditorFactory.getJTextFieldReadOnly("templateNameTextField");

		// The shortcut starts disabled. Only updateConfigAndTemplateName enables it, and only
		// after it finds a linked report setting.
		AssetAllocationSettingShortcut settingShortcut = new AssetAllocationSettingShortcut(panelContext.getMoAccess(), AssetAllocationReportSettingType.ID, true);
		settingShortcut.setEnabledListener(panelContext.getSelectionHandler());
		settingShortcut.setEnabled(false);
		JButton shortcut = new JButton(settingShortcut);
		// A JButton built from an Action takes the action's name as its text, so clearing it
		// leaves a button with no label.
		shortcut.setText("");
		shortcut.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);

		// The last argument is the callback for a configuration choice. It receives the chosen
		// configuration object, which may be null, and refreshes the template field and the
		// shortcut.
		this.selectionPanel = new ExecutionCalculPortfolioSelectionPanel(ExecutionCalculFrameType.CalculType.ASSET_ALLOCATION,
				editorFactory, panelContext, templateLabel, templateNameTextField, shortcut,
				portfConfigTypeMo -> updateConfigAndTemplateName(panelContext, templateNameTextField, settingShortcut, portfConfigTypeMo));

		frequencyPanel = new ExecutionCalculPeriodsPanel(moSet,
				editorFactory,
				DateModeCallBack.NULL,
				LauncherContext.ASSET_ALLOCATION_GUI,
				selectionPanel,
				moAccess, isRightReadOnly);

		optionPanel = new AssetAllocationOptionPanel(editorFactory);

		final JPanel panel = GUIGridPanelBuilder.init()
				.add(selectionPanel).newRow()
				.add(frequencyPanel, 2).newRow()
				.add(optionPanel)
				.getFilledPanel();

		selectionPanel.resizeCombos();

		panel.setName("Asset allocation");
		setLayout(new BorderLayout());
		add(new JScrollPane(panel), BorderLayout.CENTER);
	}

	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.ASSET_ALLOCATION.getModuleName());
	}

	/**
	 * Works out which template to show in two lookups in moSet. First it finds the link row
	 * matching both the configuration id and the portfolio id, then the report setting that row's
	 * ASSET_ALLOCATION_SETTINGS_ID points to. Every path that fails clears the field and disables
	 * the shortcut.
	 */
	private void updateConfigAndTemplateName(MoPanelContext panelContext, JTextField templateNameTextField, AssetAllocationSettingShortcut settingShortcut, ManagedObject portfConfigTypeMo) {
		final ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

		// A template is looked up only for one concrete portfolio with a real configuration. All
		// portfolios, a lot, or a configuration whose id is -1 all go to the clearing branch.
		if (portfConfigTypeMo == null || portfolioMo == null || selectionPanel.isAllPortfolioSelected() || selectionPanel.isPortfolioLotSelected()
				|| portfConfigTypeMo.get(TPortfConfigType.ID) == -1) {
			templateNameTextField.setText("");
			settingShortcut.setEnabled(false);
			return;
		}

		Integer portfConfigId = portfConfigTypeMo.get(TPortfConfigType.ID);
		Integer ptfId = portfolioMo.get(PortfolioType.ID);

		// Link rows in moSet were loaded with IS_ASSET_ALLOCATION true, so only those can match.
		// If several rows match, the first one is used.
		final ManagedObject configMo = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId),
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId))
		).getFirstOrNull();

		if (configMo == null) {
			templateNameTextField.setText("");
			settingShortcut.setEnabled(false);
			return;
		}

		Integer settingsID = configMo.get(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID);
		ManagedObject templateMo = moSet.findMo(KeyBuilder.createSingle(AssetAllocationReportSettingType.INSTANCE, settingsID));

		// A settings id with no loaded report setting in moSet lands here, just like a missing
		// link.
		if (templateMo == null) {
			templateNameTextField.setText("");
			settingShortcut.setEnabled(false);
		} else {
			// Force-selecting the template sets it as the selection in the handler that listeners
			// of that handler, the shortcut's among them, observe.
			panelContext.getSelectionHandler().forceSelect(templateMo);
			templateNameTextField.setText(templateMo.get(AssetAllocationReportSettingType.NAME));
			settingShortcut.setEnabled(true);
		}
	}

	/**
	 * Reads the frequency and configuration typologies from the cache. It then runs one batch of
	 * queries for portfolios (limited by the constraint below), lots, lot compositions, all report
	 * settings and the asset allocation link rows.
	 */
	public void loadData() {
		GUIUtils.busyOn(this);
		final Constraint portfolioConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
		// The link query requires ATPTF_ID to equal PortfolioType.ID and IS_ASSET_ALLOCATION to be
		// true. It selects the settings, configuration, portfolio, segment and default columns.
		this.moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint)
								.select(PortfolioType.NAME)
								.select(PortfolioType.CODE)
								.select(PortfolioType.CURRENCY_ID)
								.select(PortfolioType.PORTFOLIO_TYPE),
						moAccess.startQuery(PortfolioLotType.INSTANCE)
								.select(PortfolioLotType.NAME),
						moAccess.startQuery(PortfolioLotCompoType.INSTANCE)
								.selectAll(),
						moAccess.startQuery(AssetAllocationReportSettingType.INSTANCE)
								.selectAll(),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
								Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
										Constraints.equal(ATTRLinkAttrPtfBenchType.IS_ASSET_ALLOCATION, Boolean.TRUE)))
								.select(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID)
								.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
								.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
								.select(ATTRLinkAttrPtfBenchType.SEGMENT_ID)
								.select(ATTRLinkAttrPtfBenchType.IS_DEFAULT)
				))
				.getMoSet();
		GUIUtils.busyOff(this);
	}

	/**
	 * Nothing on this screen is saved, so it never reports changes and commit does nothing.
	 */
	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		return false;
	}


	/**
	 * Returns false after showing a warning or an exception dialog. It returns true once a request
	 * is sent, and also when multiple dates fail checkDatesCount and nothing is sent.
	 */
	public boolean launch() {
		try {
			// Validation runs before the busy cursor is set. A CheckException goes straight to its
			// catch, and the finally still calls busyOff.
			checkDataMissing();
			GUIUtils.busyOn(this);
			final SelectedEntities selectedEntity = selectionPanel.getSelectedEntities();
			if (frequencyPanel.isSingleDate()) {
				AssetAllocationBatchWrapper.getInstance().launchAssetAllocationSingleDate(selectedEntity, frequencyPanel.getSingleDate(),
						optionPanel.isOverrideChecked(), moAccess.getUserId());
			} else if (frequencyPanel.checkDatesCount()) {
				AssetAllocationBatchWrapper.getInstance().launchAssetAllocationMultiDates(selectedEntity, frequencyPanel.getMultiDates(),
						optionPanel.isOverrideChecked(), moAccess.getUserId());
			}
		} catch (BsmApplicationException msgExc) {
			// A functional error from the service carries a Message. Its parameters are turned
			// into text by paramStringifier, using moSet descriptions and the user's locale.
			Message msg = msgExc.getFunctionalMessage();
			JOptionPane.showMessageDialog(this, msg.format(paramStringifier), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (final CheckException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (final Exception e) {
			// Any other failure, including from the batch wrapper, goes to the generic exception
			// dialog.
			ExceptionDialog.showException(e);
			return false;
		} finally {
			GUIUtils.busyOff(this);
		}
		return true;
	}


	/**
	 * The checks run in a fixed order, entity, then date, then configuration, and the first one
	 * that throws decides what the user sees.
	 */
	private void checkDataMissing() throws CheckException {
		selectionPanel.checkEntityMissing();
		frequencyPanel.checkDateMissing();
		selectionPanel.checkConfigurationDataMissing();
	}


	/**
	 * Opens the purge frame for the current selection. A single date becomes a range from that
	 * date to itself, and multiple dates use the begin date through the calculation date.
	 */
	public void purge() {
		Integer portfId = selectionPanel.getEntityId();
		// The all-portfolios id is replaced by null before the frame object is built.
		if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfId)) {
			portfId = null;
		}

		ManagedObject frameMo = null;
		if (frequencyPanel.isSingleDate()) {
			frameMo = AssetAllocationPurgeFrameType.frameMo(portfId,
					frequencyPanel.getSingleDate().getCalculDate(), frequencyPanel.getSingleDate().getCalculDate(), selectionPanel.getConfigId());
		} else if (frequencyPanel.checkDatesCount()) {
			frameMo = AssetAllocationPurgeFrameType.frameMo(portfId,
					frequencyPanel.getMultiDates().getBeginDate(), frequencyPanel.getMultiDates().getCalculDate(), selectionPanel.getConfigId());
		}
		// If neither date branch applies, frameMo stays null and that null is what
		// FrameManager.open receives.
		FrameManager.open(frameMo);
	}
}
