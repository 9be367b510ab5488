/*
 * Panel that lets the user pick an entity scope (all portfolios, portfolio lot, portfolio or
 * share) and launches a backfill batch for it. The constructor restricts the shared moAccess to
 * portfolio filtering. loadData then builds the MoSet, and createLayout wires the entity choice
 * panel to the selection handler and keeps its selection mode retriever. launch reads the current
 * mode, lets noEntitySelection confirm or reject it, resolves the entity id and calls the batch
 * wrapper.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

public class LaunchBackfillPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private MoSet moSet;

	/**
	 * Assigned only in createLayout, so launch depends on the layout having been built.
	 */
	private EntitySelectionModeRetriever entitySelectionModeRetriever;

	public LaunchBackfillPanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.moAccess.useReadOnlyFiltering(new ObjectType[] { PortfolioType.INSTANCE });
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();
		// loadData must run before createLayout because both the editor factory and the panel
		// builder take moSet.
		loadData();
		createLayout();
	}

	@Override
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
	}

	protected void createLayout() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		setLayout(new BorderLayout());

		final EntitySelectionMode[] comboModel = new EntitySelectionMode[] { EntitySelectionMode.ALL_PORTFOLIOS, EntitySelectionMode.PORTFOLIO_LOT,
				EntitySelectionMode.PORTFOLIO, EntitySelectionMode.SHARE };

		final EntitiesChoicePanelBuilder panelBuilder = EntitiesChoicePanelBuilder.init(comboModel, editorFactory, selectionHandler, moAccess, this, moSet,
				new QueriesProviderDefaultImpl(moAccess, new PreCalculQuerySelectionModeVisitorForBackfill(moAccess)));
		add(GUIGridPanelBuilder.init()//
				.add(panelBuilder.getPanel())//
				.getFilledPanel(), "Center");
		entitySelectionModeRetriever = panelBuilder.getEntitySelectionModeRetriever();
		// Defaults the combo to a single portfolio. An untouched launch therefore asks the user to
		// pick one instead of showing the all-portfolios confirmation.
		panelBuilder.getEntitySelectionComboBox().setSelectedItem(EntitySelectionMode.PORTFOLIO);
	}

	public boolean launch() {
		final EntitySelectionMode entitySelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();

		if (noEntitySelection(entitySelectionMode)) {
			// notification handling done in noEntitySelection(...)
			return false;
		}

		final int entityTypeId = entitySelectionMode.getEntityTypeId();
		final int entityId = getEntityId(entitySelectionMode);

		// A batch failure is shown in an exception dialog, but launch still returns true to the
		// frame.
		try {
			DataMgtBatchWrapper.getInstance().launchBackfill(entityId, entityTypeId, moAccess.getUserId());
		} catch (final Exception e) {
			ExceptionDialog.showException(e);
		}

		return true;
	}

	/**
	 * Returns true when the launch must stop. For ALL_PORTFOLIOS it asks for confirmation and
	 * stops unless the first option (Yes, index 0) was chosen, so closing the dialog also stops
	 * it. For the other modes it stops when no object of the mode's type has been selected,
	 * showing the mode's error message and switching the busy cursor off.
	 */
	private boolean noEntitySelection(final EntitySelectionMode entitySelectionMode) {
		if (EntitySelectionMode.ALL_PORTFOLIOS == entitySelectionMode) {
			// show all portfolios dialog;
			final int result = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.dialog.allportfolio.msg"),
					ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					IconsResource.getImageIcon("help.icon"));
			return result != 0;
		} else if (selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()) == null) {
			final String errorMessageIfNoSelection = EntitySelectionModeUtils.getErrorMessageIfNoSelection(entitySelectionMode);
			JOptionPane.showMessageDialog(this, errorMessageIfNoSelection);
			GUIUtils.busyOff(this);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Modes without an id field map to PortfolioType.ALL_PORTFOLIOS_ID. Otherwise the id comes
	 * from the last selected object of the mode's type, which noEntitySelection has already
	 * checked is non-null.
	 */
	private int getEntityId(final EntitySelectionMode entitySelectionMode) {
		final AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(entitySelectionMode);
		if (idField == null) {
			return PortfolioType.ALL_PORTFOLIOS_ID;
		} else {
			return selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()).get(idField);
		}
	}

	/**
	 * Launching edits nothing, so the panel never reports changes and commit does nothing but
	 * return false.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
	}

}
