/*
 * Lets the user pick all portfolios, a portfolio group, a portfolio or a share, plus a date range,
 * and launches a valuation adjustment integration batch after an impact preview. Construction
 * enables portfolio filtering on the passed moAccess and builds an empty MoSet. It then lays out
 * an entity chooser that records picks in the selection handler. launch checks the begin date,
 * then date order, then the entity choice. It derives the entity type and id and hands a batch
 * callback and an AdjustmentImpactRetriever to the impact dialog. The all-portfolios mode needs a
 * Yes confirmation instead of a picked object.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impact.AdjustmentImpactRetriever;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.PortfolioLotResolutionData;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LaunchIntegrationOSTPanel extends ATRPanel {

	/**
	 * The date combos exist from field initialisation, so createLayout only names and places them;
	 * launch reads them directly.
	 */
	private final GUIDateComboBox beginDateCombo = new GUIDateComboBox();
	private final GUIDateComboBox endDateCombo = new GUIDateComboBox();
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private MoSet moSet;
	private EntitySelectionModeRetriever entitySelectionModeRetriever;

	public LaunchIntegrationOSTPanel(MoAccess moAccess) {

		this.moAccess = moAccess;
		// Filtering is applied to the caller's moAccess before the chooser is built on it.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.moAccess.useReadOnlyFiltering(new ObjectType[] { PortfolioType.INSTANCE });
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		// loadData must run before createLayout, because the editor factory and chooser are built
		// on moSet.
		this.loadData();
		this.createLayout();

	}

	private void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
	}

	private void createLayout() {

		setLayout(new BorderLayout());

		// Four modes are offered, and their queries come from PreCalculQuerySelectionModeVisitor.
		EntitySelectionMode[] comboModel = new EntitySelectionMode[] { EntitySelectionMode.ALL_PORTFOLIOS,
				EntitySelectionMode.PORTFOLIO_LOT, EntitySelectionMode.PORTFOLIO, EntitySelectionMode.SHARE };

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		EntitiesChoicePanelBuilder panelBuilder = EntitiesChoicePanelBuilder.init(comboModel, editorFactory,
				selectionHandler, moAccess, this, moSet,
				new QueriesProviderDefaultImpl(moAccess, new PreCalculQuerySelectionModeVisitor(moAccess)));

		beginDateCombo.setName(ATRResource.getString("Portfolio.from.date"));
		endDateCombo.setName(ATRResource.getString("Portfolio.to.date"));

		final JPanel datePanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("Portfolio.from.date")))
				.add(beginDateCombo).add(new JLabel(ATRResource.getString("Portfolio.to.date"))).add(endDateCombo)
				.getFilledPanel();
		datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));
		add(GUIGridPanelBuilder.init().add(panelBuilder.getPanel()).newRow().add(datePanel).getFilledPanel(),
				BorderLayout.CENTER);

		entitySelectionModeRetriever = panelBuilder.getEntitySelectionModeRetriever();
		// The chooser opens on portfolio mode.
		panelBuilder.getEntitySelectionComboBox().setSelectedItem(EntitySelectionMode.PORTFOLIO);
	}

	public boolean launch() {

		// Only the begin date is required; an empty end date passes validation.
		if (beginDateCombo.getDate() == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
			GUIUtils.busyOff(this);
			return false;
		}

		// getSelectedEndDate uses the current time for an empty end date. For example, a begin
		// date next month with no end date counts as after the end and is rejected, with focus
		// moved to the end combo.
		if (beginDateCombo.getDate().after(getSelectedEndDate())) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
			endDateCombo.requestFocus();
			return false;
		}

		final EntitySelectionMode entitySelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
		// In all-portfolios mode this is the confirmation prompt; in the other modes it is the
		// check that an object is selected.
		if (noEntitySelection(entitySelectionMode)) {
			return false;
		}

		final int entityTypeId = entitySelectionMode.getEntityTypeId();
		// The Integer from getEntityId is unboxed into int; a mode without an id field yields the
		// all-portfolios id.
		final int entityId = getEntityId(entitySelectionMode);

		// The callback reads both combos again when the dialog calls it, while the impact
		// retriever's begin date and lot data are read now. The batch takes entityId before
		// entityTypeId.
		ResultImpactTriggerDialog resultImpactDialog = ResultImpactTriggerDialog.init(moAccess, this, () -> {
			DataMgtBatchWrapper.getInstance().launchIntegrationOSTVLBase100(entityId, entityTypeId,
					beginDateCombo.getDate(), endDateCombo.getDate(), moAccess.getUserId());
			return true;
		}, IATriggerDialogType.Mode.TREATMENT_CHANGES)
				.withImpactRetriever(new AdjustmentImpactRetriever(entityId, ChangeType.VALUATION_ADJUSTMENT,
						beginDateCombo.getDate(), entitySelectionMode, createPortfolioLotResolutionData(entityTypeId)));

		return resultImpactDialog.showDialog(false);

	}

	private PortfolioLotResolutionData createPortfolioLotResolutionData(int entityTypeId) {
		// Only the portfolio-group type gets resolution data carrying the begin and end dates;
		// every other type gets the NOT_A_LOT constant.
		boolean group = entityTypeId == TEntityTypeType.PORTFOLIO_GROUP;
		if (group) {
			return new PortfolioLotResolutionData(beginDateCombo.getDate(), endDateCombo.getDate());
		} else {
			return PortfolioLotResolutionData.NOT_A_LOT;
		}
	}

	/**
	 * 
	 * @param entitySelectionMode
	 * @return true if no entity is selected, else false
	 */
	private boolean noEntitySelection(final EntitySelectionMode entitySelectionMode) {
		// All-portfolios mode skips the selection check. The result is true, meaning stop, unless
		// the user answers Yes.
		if (EntitySelectionMode.ALL_PORTFOLIOS == entitySelectionMode) {
			// the warning message must be shown if all the portfolios have
			// to be integrated
			int result = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.dialog.allportfolio.msg"),
					ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, IconsResource.getImageIcon("help.icon"));
			return result != JOptionPane.YES_OPTION;
		}
		// Every other mode needs a last selected object of the mode's type. If there is none, it
		// shows the mode's message and clears the busy state.
		if (selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()) == null) {
			final String errorMessageIfNoSelection = EntitySelectionModeUtils
					.getErrorMessageIfNoSelection(entitySelectionMode);
			JOptionPane.showMessageDialog(this, errorMessageIfNoSelection);
			GUIUtils.busyOff(this);
			return true;
		}
		return false;
	}

	private Integer getEntityId(final EntitySelectionMode entitySelectionMode) {
		final AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(entitySelectionMode);
		// A mode whose id field is null maps to the fixed all-portfolios id. Otherwise the id is
		// read from the last selected object of the mode's type.
		if (idField == null)
			return PortfolioType.ALL_PORTFOLIOS_ID.intValue();
		else
			return selectionHandler.getLastSelectedMo(entitySelectionMode.getObjectType()).get(idField);
	}

	private Date getSelectedEndDate() {
		// The current time stands in for an empty end date, and only the order check in launch
		// uses it.
		if (endDateCombo.getDate() == null) {
			return new Date();
		}
		return endDateCombo.getDate();
	}

	/**
	 * Used by the hosting frame to point help at the pre-calculation module.
	 */
	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
	}
}
