/*
 * Simulation screen for one asset allocation component. A SimulationEntitiesParameters panel gives
 * the portfolio, configuration and calculation date, and a ComponentParameters tab pane edits the
 * component setting held in an InternalComponentSettingModel. launchSimulation builds an
 * AssetAllocationOperationContext from these values and the current component setting, then runs
 * it through moAccess. It returns the context to the caller, or null after showing an error.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.client.assetallocation.settings.ComponentParameters;
import com.brabetor.client.assetallocation.settings.InternalComponentSettingModel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationOperationContext;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class AssetAllocationSimulationLaunchPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private final MoPanelContext panelContext;
	private SimulationEntitiesParameters simulationParameters;
	private InternalComponentSettingModel model;

	AssetAllocationSimulationLaunchPanel(final MoPanelContext panelContext) {
		this.panelContext = panelContext;
		this.moAccess = panelContext.getMoAccess();
		createLayout();
	}

	@Override
	protected void createLayout() {
		JMoEditorFactory factory = new JMoEditorFactory(panelContext);
		simulationParameters = new SimulationEntitiesParameters(panelContext);
		model = new InternalComponentSettingModel(panelContext, true);
		ComponentParameters componentParameters = new ComponentParameters(panelContext, factory, model, false, true);
		final JTabbedPane parameterPane = componentParameters.getParameterPane();
		parameterPane.setVisible(true);
		// The parameter tabs are enabled only while a component setting is selected, and a null
		// selection disables them.
		panelContext.getSelectionHandler().addListener(AssetAllocationReportComponentSettingType.INSTANCE,
				(MoSingleSelectionListener) mo -> parameterPane.setEnabled(mo != null));
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(simulationParameters.getSimulationPanel()).newRow()
				.add(parameterPane, true)
				.getPanel();
		panel.setName("Asset allocation");
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Nothing here is committed, so the panel never reports changes and commit always returns
	 * false.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Every step runs inside the try, so a failure while reading the parameters or while running
	 * the operation shows the exception dialog and returns null. The finally clears the busy
	 * cursor on this panel.
	 */
	AssetAllocationOperationContext launchSimulation() {
		try {
			final Date calculDate =  simulationParameters.getCalculDate();
			final Integer configId = simulationParameters.getSelectedConfigId();
			final Integer ptfId = simulationParameters.getSelectedPortfolioId();
			final ManagedObject selectedComponent = getSimulatedComponent();
			// The context carries the portfolio, date, UI language code, the NULL error callback
			// and the selected configuration. withComponentSetting attaches the object returned by
			// getSimulatedComponent.
			AssetAllocationOperationContext.Builder operationContextBuilder = AssetAllocationOperationContext.Builder.init(ptfId,
					calculDate, moAccess.getLocale().getLanguage(), MoOperationErrorCallback.NULL, configId)
					.withComponentSetting(selectedComponent);
			AssetAllocationOperationContext operationContext = operationContextBuilder.get();
			moAccess.runOperation(operationContext);
			return operationContext;
		} catch (final Exception e) {
			ExceptionDialog.showException(e);
			return null;
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * Calls updateXmlOfCurrentSelection before getCurrentMo, so whatever that update writes is
	 * part of the object handed to the operation.
	 */
	private ManagedObject getSimulatedComponent() {
		model.updateXmlOfCurrentSelection();
		return model.getCurrentMo();
	}

}
