/*
 * Builds a Swing panel where the user picks an entity and a month range, then launches a
 * double-counting batch for that choice after an impact preview. The constructor creates an empty
 * MoSet and then lays out an entity chooser and two month combos, all tied to one selection
 * handler. commit validates in a fixed order: begin date, end date, date order, entity selection.
 * Only when all pass does it open the impact dialog, whose callback starts the batch. A purge
 * button, when created, opens a purge frame with the same mode, selection and dates read at click
 * time.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.client.components.entitiesloader.QuerySelectionModeVisitorForCrossHoldings;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CrossHoldingsPurgeFrameType;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impact.LaunchDoubleCountingImpactRetriever;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LaunchDoubleCountingPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	/**
	 * Shared by the entity chooser and by commit and the purge button: the chooser records picks
	 * here, and the others read the last pick for an object type.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private GUIMonthComboBox beginDateCombo;
	private GUIMonthComboBox endDateCombo;
	private EntitySelectionModeRetriever entitySelectionModeRetriever;

	/**
	 * Empty object set created in loadData; the editor factory and entity chooser in createLayout
	 * are built on it.
	 */
	private MoSet moSet;

	public LaunchDoubleCountingPanel(MoAccess moAccess) {

		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		// loadData must run before createLayout, because createLayout passes moSet to the editor
		// factory and the chooser.
		this.loadData();
		this.createLayout();
	}

	@Override
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
	}

	protected void createLayout() {

		setLayout(new BorderLayout());

		// Only the composite and firm modes are offered in the chooser combo, and its queries come
		// from the cross-holdings selection visitor.
		EntitySelectionMode[] comboModel = new EntitySelectionMode[] { EntitySelectionMode.COMPOSITE,
				EntitySelectionMode.FIRM };

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		EntitiesChoicePanelBuilder panelBuilder = EntitiesChoicePanelBuilder.init(comboModel, editorFactory,
				selectionHandler, moAccess, this, moSet,
				new QueriesProviderDefaultImpl(moAccess, new QuerySelectionModeVisitorForCrossHoldings(moAccess)));

		beginDateCombo = new GUIMonthComboBox(moAccess.getLocale());
		beginDateCombo.setName(ATRResource.getString("Portfolio.from.date"));
		endDateCombo = new GUIMonthComboBox(moAccess.getLocale());
		endDateCombo.setName(ATRResource.getString("Portfolio.to.date"));

		final JPanel datePanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("Portfolio.from.date")))
				.add(beginDateCombo).add(new JLabel(ATRResource.getString("Portfolio.to.date"))).add(endDateCombo)
				.getFilledPanel();
		datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));
		this.add(GUIGridPanelBuilder.init().add(panelBuilder.getPanel()).newRow().add(datePanel).getFilledPanel(),
				BorderLayout.CENTER);

		// Kept so that commit and the purge button can ask which mode is active at the moment they
		// run.
		entitySelectionModeRetriever = panelBuilder.getEntitySelectionModeRetriever();
		// Sets the chooser combo's starting item.
		panelBuilder.getEntitySelectionComboBox().setSelectedItem(EntitySelectionMode.PORTFOLIO);

	}

	protected JButton createPurgeButton() {
		final JButton purgeButton = new JButton(ATRResource.getString("Purge") + "...");
		// Mode and selection are read when the button is clicked, not when it is built; with
		// nothing selected, the key passed to the purge frame is null and only the mode and dates
		// identify the scope.
		purgeButton.addActionListener(e -> {
			final EntitySelectionMode entitySelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
			final ManagedObject selectedMo = selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType());
			final Key selectedMoKey = selectedMo == null ? null : selectedMo.getKey();
			FrameManager.open(CrossHoldingsPurgeFrameType.frameMo(entitySelectionMode, selectedMoKey,
					beginDateCombo.getDate(), endDateCombo.getDate()));
		});
		// The button carries the purge icon next to its text label.
		purgeButton.setIcon(IconsResource.getImageIcon("purge"));
		return purgeButton;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {

		// Each failed check shows a message and returns false, so no launch happens; the two
		// missing-date cases also clear the busy state.
		if (beginDateCombo.getDate() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
			GUIUtils.busyOff(this);
			return false;
		}
		if (endDateCombo.getDate() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownEndDate"));
			GUIUtils.busyOff(this);
			return false;
		}

		// A begin date after the end date is rejected, and focus moves to the end combo so the
		// user can correct it.
		if (DateUtils.isAfter(beginDateCombo.getDate(), endDateCombo.getDate())) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
			endDateCombo.requestFocus();
			return false;
		}

		final EntitySelectionMode entitySelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
		// Stops here when no object of the mode's type has been picked; noEntitySelection has
		// already shown the message.
		if (noEntitySelection(entitySelectionMode)) {
			return false;
		}

		// The type id, entity id and dates are captured in final locals, so the lambda and the
		// impact retriever below use the values read now rather than reading the combos again.
		final int entityTypeId = entitySelectionMode.getEntityTypeId();
		// getEntityId reads from the last selected object, which the check above has just
		// confirmed exists; its Integer result is unboxed into int.
		final int entityId = getEntityId(entitySelectionMode);
		final Date beginDate = beginDateCombo.getDate();
		final Date endDate = endDateCombo.getDate();

		// The lambda is handed to the dialog, which decides when to call it; it launches the
		// double-counting batch with the captured values and the current user id and reports true.
		// The impact retriever gets the same entity and dates, so the preview covers what is
		// launched.
		ResultImpactTriggerDialog resultImpactDialog = ResultImpactTriggerDialog.init(moAccess, this, () -> {
			DataMgtBatchWrapper.getInstance().launchDoubleCounting(entityTypeId, entityId, beginDate, endDate,
					moAccess.getUserId());
			return true;
		}, IATriggerDialogType.Mode.TREATMENT_CHANGES)
				.withImpactRetriever(new LaunchDoubleCountingImpactRetriever(entityTypeId, entityId, beginDate, endDate));

		// commit's result is exactly what the impact dialog reports.
		return resultImpactDialog.showDialog(false);
	}

	/**
	 * 
	 * @param entitySelectionMode
	 * @return true if no entity is selected, else false
	 */
	private boolean noEntitySelection(final EntitySelectionMode entitySelectionMode) {
		// Looks up the last pick for the mode's object type. When there is none, it shows the
		// mode-specific message from EntitySelectionModeUtils and clears the busy state.
		if (selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()) == null) {
			final String errorMessageIfNoSelection = EntitySelectionModeUtils
					.getErrorMessageIfNoSelection(entitySelectionMode);
			JOptionPane.showMessageDialog(this, errorMessageIfNoSelection);
			GUIUtils.busyOff(this);
			return true;
		}
		return false;
	}

	/**
	 * Reads the mode's integer id field from the last selected object. Precondition: a selection
	 * exists for the mode's object type, as noEntitySelection checks.
	 */
	private Integer getEntityId(final EntitySelectionMode entitySelectionMode) {
		final AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(entitySelectionMode);
		return selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()).get(idField);
	}
}
