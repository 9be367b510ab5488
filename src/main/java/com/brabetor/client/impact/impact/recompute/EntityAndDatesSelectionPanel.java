/*
 * Swing panel that lets the user pick an entity and a begin and end date for a recompute request.
 * A static factory builds it with a fixed list of entity selection modes. The entity chooser comes
 * from EntitiesChoicePanelBuilder and shares one MoSet and one MoSelectionHandler with the editor
 * factory. The selected entity is read back from the handler only when getEntityId is called.
 * Missing or inconsistent input is reported by throwing the unchecked CheckException, which the
 * launching frames catch and show as a warning.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entitiesloader.EntitiesLauncherQuerySelectionModeVisitor;
import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EntityAndDatesSelectionPanel extends JPanel {
	/**
	 * Modes offered by the general recompute-returns variant. EMPTY comes first in every list, and
	 * choosing it makes getEntityId return null.
	 */
	private static final EntitySelectionMode[] ENTITY_SELECTION = { EntitySelectionMode.EMPTY,
			EntitySelectionMode.SETTING_GROUP, EntitySelectionMode.PORTFOLIO, EntitySelectionMode.SHARE,
			EntitySelectionMode.PORTFOLIO_LOT, EntitySelectionMode.INDEX, EntitySelectionMode.INDEX_LOT,
			EntitySelectionMode.BENCHMARK, EntitySelectionMode.BENCHMARK_LOT };

	/**
	 * Modes offered by the portfolio-returns variant, which adds FIRM to the portfolio modes.
	 */
	private static final EntitySelectionMode[] ENTITY_SELECTION_FOR_PORTFOLIO_RETURNS = { EntitySelectionMode.EMPTY,
			EntitySelectionMode.PORTFOLIO, EntitySelectionMode.PORTFOLIO_LOT, EntitySelectionMode.FIRM };

	/**
	 * Modes offered by the composite-and-firm variant.
	 */
	private static final EntitySelectionMode[] ENTITY_SELECTION_FOR_COMPOSITE_AND_FIRM = { EntitySelectionMode.EMPTY,
			EntitySelectionMode.FIRM, EntitySelectionMode.COMPOSITE, EntitySelectionMode.COMPOSITE_LOT };

	private final MoAccess moAccess;
	private final String titleEntityBorderKey;
	private final MoSelectionHandler selectionHandler;
	private final JMoEditorFactory editorFactory;
	private MoSet moSet;
	/**
	 * Assigned only in createLayout; getEntityTypeId and retrieveEntityId depend on it being set.
	 */
	private EntitySelectionModeRetriever entitySelectionModeRetriever;
	/**
	 * Cached result of the last retrieveEntityId call; it is recomputed on every getEntityId call.
	 */
	private Integer entityId;
	private DateComponent beginDateComboBox;
	private DateComponent endDateComboBox;

	/**
	 * Only this variant passes a title key ("entities") and non-GIPS date pickers; the other two
	 * pass null, so their entity chooser has no titled border.
	 */
	static EntityAndDatesSelectionPanel createForRecomputeReturns(MoAccess moAccess, boolean isRightReadOnly) {
		return new EntityAndDatesSelectionPanel(moAccess, ENTITY_SELECTION, false, "entities", isRightReadOnly);
	}

	static EntityAndDatesSelectionPanel createForPortfolioReturns(MoAccess moAccess, boolean isRightReadOnly) {
		return new EntityAndDatesSelectionPanel(moAccess, ENTITY_SELECTION_FOR_PORTFOLIO_RETURNS, true, null, isRightReadOnly);
	}

	static EntityAndDatesSelectionPanel createForCompositeAndFirm(MoAccess moAccess, boolean isRightReadOnly) {
		return new EntityAndDatesSelectionPanel(moAccess, ENTITY_SELECTION_FOR_COMPOSITE_AND_FIRM, true, null, isRightReadOnly);
	}

	/**
	 * The order of the steps matters: loadData must fill moSet before the editor factory is built
	 * from it, and createLayout needs that factory, so it runs last.
	 */
	private EntityAndDatesSelectionPanel(MoAccess moAccess, EntitySelectionMode[] entitySelectionModes, boolean isGips,
			final String titleEntityBorderKey, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.titleEntityBorderKey = titleEntityBorderKey;
		selectionHandler = new MoSelectionHandler();
		loadData();
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
		setName("ImpactAnalysisRecomputeEntitySelectionPanel");
		createLayout(entitySelectionModes, isGips);
	}

	/**
	 * Reads the current selection at call time and can throw CheckException when a non-EMPTY mode
	 * has nothing selected.
	 */
	public Integer getEntityId() {
		retrieveEntityId();
		return entityId;
	}

	/**
	 * Takes the type id from the currently chosen selection mode; it does not validate that an
	 * object is selected.
	 */
	public Integer getEntityTypeId() {
		return entitySelectionModeRetriever.getCurrentSelectionMode().getEntityTypeId();
	}

	public Date getBeginDate() {
		return beginDateComboBox.getDate();
	}

	public Date getEndDate() {
		return endDateComboBox.getDate();
	}

	/**
	 * Fails only when both dates are set and the end is strictly earlier; for example, a begin of
	 * 31 March and an end of 1 March throws, while equal dates or a missing date pass.
	 */
	public void checkDates() throws CheckException {
		Date beginDate = beginDateComboBox.getDate();
		Date endDate = endDateComboBox.getDate();
		if (beginDate != null && endDate != null && endDate.before(beginDate))
			throw new CheckException(ATRResource.getString("Message.InvalidBeginOrEndDate"));
	}

	private void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
	}

	private void createLayout(EntitySelectionMode[] entitySelectionModes, boolean isGips) {
		setLayout(new BorderLayout());
		EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(entitySelectionModes,
				editorFactory, selectionHandler, moAccess, this, moSet,
				new QueriesProviderDefaultImpl(moAccess, new EntitiesLauncherQuerySelectionModeVisitor(moAccess)));
		if (titleEntityBorderKey != null) {
			entitiesChoicePanelBuilder.withTitleBorder(titleEntityBorderKey);
		}
		entitySelectionModeRetriever = entitiesChoicePanelBuilder.getEntitySelectionModeRetriever();

		// Stacks the entity chooser above the dates panel in a single grid column.
		add(GUIGridPanelBuilder.init().add(entitiesChoicePanelBuilder.getPanel()).newRow().add(createDatesPanel(isGips)).getFilledPanel(),
				BorderLayout.CENTER);
	}

	private JPanel createDatesPanel(boolean isGips) {
		// The GIPS variants (portfolio returns, composite and firm) get GUIMonthComboBox pickers,
		// and the recompute-returns variant gets GUIDateComboBox pickers; both fields are typed as
		// DateComponent, so the getters work the same way for either.
		if (isGips) {
			beginDateComboBox = new GUIMonthComboBox(moAccess.getLocale());
			endDateComboBox = new GUIMonthComboBox(moAccess.getLocale());
		} else {
			beginDateComboBox = new GUIDateComboBox(moAccess.getLocale());
			endDateComboBox = new GUIDateComboBox(moAccess.getLocale());
		}

		JPanel datesPanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("minCalculationDate"))).add(beginDateComboBox)
				.add(new JLabel(ATRResource.getString("maxCalculationDate"))).add(endDateComboBox).getFilledPanel();
		datesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));
		return datesPanel;
	}

	/**
	 * Looks up the last MO selected for the object type of the chosen mode, then extracts its
	 * Integer id through the mode's id field. The message thrown when nothing is selected is
	 * chosen per mode by EntitySelectionModeUtils.
	 */
	private void retrieveEntityId() throws CheckException {
		EntitySelectionMode selectedEntity = entitySelectionModeRetriever.getCurrentSelectionMode();
		if (selectedEntity != EntitySelectionMode.EMPTY) {
			ManagedObject selectedMo = selectionHandler.getLastSelectedMo(selectedEntity.getObjectType());
			if (selectedMo == null) {
				String errorMessageIfNoSelection = EntitySelectionModeUtils.getErrorMessageIfNoSelection(selectedEntity);
				throw new CheckException(errorMessageIfNoSelection);
			}
			AbstractField<Integer> idField = EntitySelectionModeUtils.getIdField(selectedEntity);
			entityId = selectedMo.get(idField);
		} else
			entityId = null;
	}

	/**
	 * Unchecked, so getters can throw it without declaring it. Callers catch it explicitly to show
	 * the message as a warning instead of an error dialog.
	 */
	public static class CheckException extends RuntimeException {

		public CheckException(String message) {
			super(message);
		}

	}
}
