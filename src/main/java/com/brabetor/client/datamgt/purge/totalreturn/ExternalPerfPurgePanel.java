/*
 * Panel for purging stored results for one chosen entity. It has a combo of entity kinds with an
 * entity picker, a performance end date panel, and three checkboxes for which results to delete.
 * checkAllEntitiesAreSelected requires a selected object of the combo's current type, and
 * checkOther requires at least one ticked checkbox. launchPurge sends the entity id, the type id,
 * the dates, the three flags and the user id to PurgeBatchWrapper. The combo, the selection
 * manager and the checkboxes are fields set only by createLayout, which the constructor calls.
 */
package com.brabetor.client.datamgt.purge.totalreturn;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.EntitiesLauncherQuerySelectionModeVisitor;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExternalPerfPurgePanel extends AbstractPurgePanel {
	private JMoEditorFactory moEditorFactory;
	private JCheckBox totalReturnPurgeCheckBox;
	private JCheckBox statisticsPurgeCheckBox;
	private JCheckBox kIIDPurgeCheckBox;
	private JComboBox entitySelectionComboBox;
	private EntityChoiceSelectionManager entityChoiceSelectionManager;

	public ExternalPerfPurgePanel(MoAccess moAccess) {
		// createLayout runs after super returns, so the moSet, selectionHandler and
		// descriptionHandler it reads must already be set up by the superclass constructor.
		super(false, moAccess.useReadOnlyFiltering(new ObjectType[] {PortfolioType.INSTANCE}));
		setLayout(new BorderLayout());
		createLayout();
	}

	public void initialiseSelection(EntitySelectionMode entitySelectionMode,
			Key selectedMoKey) {
		// If either argument is missing, the current selection is left unchanged; otherwise the
		// selection is applied to this panel's shared moSet.
		if(entitySelectionMode == null || selectedMoKey == null) {
			return;
		}
		entityChoiceSelectionManager.select(entitySelectionMode, selectedMoKey, moSet, true);
	}

	@Override
	protected void launchPurge() throws Exception {
		// The combo only ever holds the EntitySelectionMode values given in createEntityPanel, so
		// this cast holds. The chosen mode supplies both the entity type id and the field to read
		// the id from.
		EntitySelectionMode entitySelectionMode =  (EntitySelectionMode)entitySelectionComboBox.getSelectedItem();
		int entityTypeId = entitySelectionMode.getEntityTypeId();
		AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(entitySelectionMode);
		// This is the same lookup checkAllEntitiesAreSelected uses. For example, with PORTFOLIO
		// chosen, the id of the last selected portfolio is read.
		Integer entityId = selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()).get(idField);
		// The checkbox flags are passed in order: total return, statistics, then SRRI.
		PurgeBatchWrapper.getInstance().launchPurgeTotalReturn(entityId , 
				entityTypeId, getBeginDate(), getEndDate(), 
				totalReturnPurgeCheckBox.isSelected(), statisticsPurgeCheckBox.isSelected(), kIIDPurgeCheckBox.isSelected(), moAccess.getUserId());
	}

	@Override
	protected String getTitle() {
		return ATRResource.getString("external.perf.purge.title");
	}

	@Override
	protected boolean checkAllEntitiesAreSelected() {
		EntitySelectionMode entitySelectionMode =  (EntitySelectionMode)entitySelectionComboBox.getSelectedItem();
		ManagedObject selectedMo = selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType());
		if(selectedMo == null) {
			JOptionPane.showMessageDialog(
					this, 
					ATRResource.getString("PurgeIFrame.dialog.missingSelection.msg"), 
					ATRResource.getString("PurgeIFrame.dialog.ptf.title"), 
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	protected boolean checkOther() {
		// The helper returns true when it finds the error, so this is negated. With all three
		// boxes clear, the helper shows the dialog and returns true, and checkOther returns false.
		return !checkAtLeastOneResultToDeleteIsSelected();
	}

	private boolean checkAtLeastOneResultToDeleteIsSelected() {
		// Only the all-clear case is an error; any single ticked box passes.
		if(!totalReturnPurgeCheckBox.isSelected()
				&& !statisticsPurgeCheckBox.isSelected()
				&& !kIIDPurgeCheckBox.isSelected()) {
			JOptionPane.showMessageDialog(
					this, 
					ATRResource.getString("PurgeIFrame.dialog.missingSelection.msg"), 
					ATRResource.getString("PurgeIFrame.dialog.ptf.title"), 
					JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		return false;
	}

	@Override
	protected void loadData() {
		// Replaces moSet with a new set built for the user's locale.
		moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
	}
	
	protected void createLayout() {
		// This factory is used here only to create the three result checkboxes.
		moEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		JPanel mainPanel = GUIGridPanelBuilder.init()
				.add(createEntityPanel())
				.newRow()
				.add(createPerformanceEndDatePanel(false))
				.newRow()
				.add(createLaunchChoicePanel())
				.getFilledPanel();

		add(mainPanel, BorderLayout.CENTER);
	}

	private JPanel createLaunchChoicePanel() {

		totalReturnPurgeCheckBox = moEditorFactory.getJCheckBox(ATRResource.getString("externalPerf.label"));
		statisticsPurgeCheckBox = moEditorFactory.getJCheckBox(ATRResource.getString("statistics"));
		kIIDPurgeCheckBox = moEditorFactory.getJCheckBox(ATRResource.getString("SRRI"));

		// All three start ticked, so by default every result type is purged and checkOther passes.
		totalReturnPurgeCheckBox.setSelected(true);
		statisticsPurgeCheckBox.setSelected(true);
		kIIDPurgeCheckBox.setSelected(true);

		JPanel launchChoicePanel = GUIGridPanelBuilder.init()
				.add(totalReturnPurgeCheckBox)
				.newRow()
				.add(statisticsPurgeCheckBox)
				.newRow()
				.add(kIIDPurgeCheckBox)
				.newRow()
				.getFilledPanel();
		launchChoicePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("externalPerf.results.to.delete")));
		return launchChoicePanel;
	}
	
	private JPanel createEntityPanel() {
		// The order of this array is the order of the combo entries. launchPurge accepts each of
		// them because each mode yields a type id and an id field.
		EntitySelectionMode[] comboModel = 
			new EntitySelectionMode[] {
				EntitySelectionMode.SETTING_GROUP, 
				EntitySelectionMode.PORTFOLIO,
				EntitySelectionMode.SHARE,
				EntitySelectionMode.PORTFOLIO_LOT,
				EntitySelectionMode.INDEX,
				EntitySelectionMode.INDEX_LOT,
				EntitySelectionMode.BENCHMARK,
				EntitySelectionMode.BENCHMARK_LOT,
		};
		EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = 
			EntitiesChoicePanelBuilder.init(
				comboModel,
				editorFactory, 
		        selectionHandler, 
		        moAccess, 
		        this,
		        moSet,
		        new QueriesProviderDefaultImpl(moAccess, new EntitiesLauncherQuerySelectionModeVisitor(moAccess)));

		EntitiesChoicePanel entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();
		// Both components are kept from the builder so that launchPurge, the checks and
		// initialiseSelection can reach the combo and the selection manager; they stay null until
		// createLayout has run.
		entitySelectionComboBox = entitiesChoicePanelBuilder.getEntitySelectionComboBox();
		entityChoiceSelectionManager = entitiesChoicePanel.getEntityChoiceSelectionManager();
		return entitiesChoicePanel;
	}

}
