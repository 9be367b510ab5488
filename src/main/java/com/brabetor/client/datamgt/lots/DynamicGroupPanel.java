/*
 * Swing panel that edits a selected lot's dynamic filter and previews the entities that filter
 * resolves to. Selecting a lot rebuilds the expert filter panel, replays the lot's stored filter
 * XML through it and clears the details table. When an edit ends, the rebuilt XML is written back
 * into the shared MoSet under the lot's key. The preview button builds a lot-composition preview
 * context, with date choices only for portfolio lots, runs it through MoAccess, and shows the
 * returned entities in a details table backed by localMoSet. filterChange and filterPanel are
 * replaced together each time the expert filter panel is built.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.datefilters.DateFiltersPanel;
import com.brabetor.client.panels.datefilters.DateFiltersVisitor;
import com.brabetor.client.panels.filter.ExpertFilterBuilderAdapter;
import com.brabetor.client.panels.filter.ExpertFilterEndFunctor;
import com.brabetor.client.panels.filter.ExpertFilterPanelBuilder;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.exception.NotYetImplementedException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.externalperf.filters.xml.ExpertFilterBuilder;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.LotCompositionPreviewOperationContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.ResolutionMethod;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.GroupType;
import com.brabetor.metamodel.param.GroupUtils;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.io.StringReader;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

final class DynamicGroupPanel extends JPanel {
	private final MoSet moSet;
	private final boolean isRightReadOnly;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private JPanel detailsTablePanel;
	/**
	 * Null until setSelectedLotType is called. While it is null, the details table is an empty
	 * panel and no type-specific filter menu is added.
	 */
	private ManagedObject selectedLotMo;
	private ObjectType selectedLotObjectType;
	private GroupType groupType;
	/**
	 * On each rebuild of the expert filter panel, only the manager matching the current lot type
	 * is created. ExpertFilterBuilderImpl reads these managers to list fields while a filter is
	 * parsed.
	 */
	private TypogenTypeManager bmkTypogenTypeManager;
	private TypogenTypeManager indexTypogenTypeManager;
	private TypogenTypeManager ptfTypogenTypeManager;
	private MoFilterPanel filterPanel;
	private FilterChangeImpl filterChange;
	/**
	 * Entities returned by the last preview, which the details table displays. It is reset to an
	 * empty set whenever a lot is selected.
	 */
	private MoSet localMoSet;
	private JPanel expertFilterPanel;
	private DateFiltersPanel dateFiltersPanel;
	private AlertLabel datesInfoLabel;

	DynamicGroupPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		createLayout();
		setName(DynamicGroupPanel.class.getSimpleName());
	}

	/**
	 * Returns the XML built so far by the current filterChange, closed with </filter> if it is not
	 * already.
	 */
	String getFilterXmlValue() {
		return filterChange.get();
	}

	/**
	 * Switching only the lot type drops the selected lot, so the details table is rebuilt as an
	 * empty panel. The filter panel and date filters are left unchanged.
	 */
	final void setSelectedLotObjectType(ObjectType objectType) {
		selectedLotObjectType = objectType;
		selectedLotMo = null;
		groupType = GroupUtils.getGroupType(selectedLotObjectType);
		detailsTablePanel.removeAll();
		detailsTablePanel.add(createDetailCompoTable(), BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * Order matters here. The expert filter panel is rebuilt before init because the rebuild
	 * replaces filterChange and filterPanel and creates the typogen manager for this lot type, and
	 * init uses all of them while parsing the stored XML. localMoSet is emptied first so the new
	 * table shows no stale preview.
	 */
	final void setSelectedLotType(ManagedObject mo) {
		localMoSet = MoSetBuilder.init().getMoSet();
		selectedLotMo = mo;
		selectedLotObjectType = mo.getObjectType();
		groupType = GroupUtils.getGroupType(selectedLotObjectType);
		// Date filters only apply to portfolio lots, and each selection resets them to the
		// single-date choice.
		dateFiltersPanel.setVisible(PortfolioLotType.INSTANCE.equals(selectedLotObjectType));
		dateFiltersPanel.reset(DateFiltersPanel.Choice.FILTER_AT_ONE_DATE);
		datesInfoLabel.clear();
		expertFilterPanel.removeAll();
		expertFilterPanel.add(createExpertFilterPanel());
		revalidate();
		// If the stored filter is null, init resets the panel and restarts the buffer at
		// "<filter>".
		final String dynamicLotFilterXml = selectedLotMo.get(GroupUtils.getXmlFilterField(selectedLotMo.getObjectType()));
		filterChange.init(dynamicLotFilterXml);
		updateDetail();
	}

	/**
	 * The table is rebuilt rather than refreshed, because a preview may have replaced localMoSet
	 * with a new set.
	 */
	private void updateDetail() {
		detailsTablePanel.removeAll();
		detailsTablePanel.add(createDetailCompoTable(), BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * Called from the constructor while selectedLotMo is null, so the first expert filter panel
	 * has no type menu and the details table is an empty panel. The top of the split holds the
	 * filter and preview controls; the bottom holds the details table with the date info label
	 * under it.
	 */
	private void createLayout() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Lots.SelectedLot")));
		expertFilterPanel = new JPanel(new BorderLayout());
		expertFilterPanel.add(createExpertFilterPanel(), BorderLayout.CENTER);
		JPanel previewPanel = createPreviewPanel();
		JPanel filterAndPreviewPanel = GUIGridPanelBuilder.init()
				.add(expertFilterPanel, true)
				.newRow()
				.add(previewPanel, false)
				.newRow().getPanel();
		detailsTablePanel = new JPanel(new BorderLayout());
		detailsTablePanel.add(createDetailCompoTable(), BorderLayout.CENTER);
		datesInfoLabel = new AlertLabel();
		datesInfoLabel.setName("datesInfoLabel");
		JPanel detailsAndInfoPanel = new JPanel(new BorderLayout());
		detailsAndInfoPanel.add(detailsTablePanel, BorderLayout.CENTER);
		detailsAndInfoPanel.add(datesInfoLabel, BorderLayout.SOUTH);
		JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
				.setTop(filterAndPreviewPanel)
				.setBottom(detailsAndInfoPanel)
				.setDividerLocation(200)
				.getSplitPane();
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(splitPane);
		add(contentPane, BorderLayout.CENTER);
	}

	/**
	 * The action handler clears the info label, then picks the context by group type. Portfolio
	 * lots take their resolution dates from the date filters panel; benchmark and index lots
	 * always use NO_DATE. The integer passed first is the same value used for the matching
	 * TypogenTypeManager.
	 */
	private JPanel createPreviewPanel() {
		dateFiltersPanel = DateFiltersPanel.init(false, DateFiltersPanel.Choice.FILTER_AT_ONE_DATE, moAccess, isRightReadOnly);
		dateFiltersPanel.setName("resolutionDatePanel");
		JButton previewButton = new JButton(ATRResource.getString("btn.preview"));
		previewButton.setIcon(IconsResource.getImageIcon("preview.icon"));
		previewButton.setName("previewButton");
		previewButton.addActionListener(e -> {
			datesInfoLabel.clear();
			LotCompositionPreviewOperationContext context = null;
			if (groupType.isPortfolioLot()) {
				PreviewDateFiltersVisitor visitor = new PreviewDateFiltersVisitor(1, getFilterXmlValue(), datesInfoLabel);
				dateFiltersPanel.visit(visitor);
				// The context stays null when the visitor rejected the period because the begin
				// date is after the end date. In that case the else branch empties the previous
				// preview instead of running the operation.
				context = visitor.getContext();
			} else if (groupType.isBenchmarkLot()) {
				context = new LotCompositionPreviewOperationContext(2, getFilterXmlValue(), null, null, ResolutionMethod.NO_DATE);
			} else if (groupType.isIndexLot()) {
				context = new LotCompositionPreviewOperationContext(4, getFilterXmlValue(), null, null, ResolutionMethod.NO_DATE);
			}
			if (context != null) {
				moAccess.runOperation(context);
				// The operation fills the context's entity list, which is copied into a new MoSet.
				// The table must then be rebuilt, because it is still bound to the old set.
				localMoSet = MoSetBuilder.init().addAll(context.getEntitiesInLotMos()).getMoSet();
			} else {
				localMoSet.clean();
			}
			updateDetail();
		});

		JPanel previewPanel = GUIGridPanelBuilder.initAnchorRight().add(previewButton).getPanel();
		return GUIGridPanelBuilder.init().add(dateFiltersPanel, new Insets(0, 0, 0, 0)).add(previewPanel).getPanel();
	}

	/**
	 * Each call creates a new FilterChangeImpl whose functor reads filterPanel and
	 * selectedLotObjectType only when asked. They therefore reflect the panel built at the end of
	 * this method and the lot that is current when the edit ends. The end functor stores the
	 * finished XML into moSet under the selected lot's key and its type's XML filter field.
	 */
	private JPanel createExpertFilterPanel() {
		filterChange = new FilterChangeImpl(new ExpertFilterBuilderImpl(), new FilterChangeImpl.FilterChangeFunctor() {
			@Override
			public MoFilterPanel getFilterPanel() {
				return filterPanel;
			}

			@Override
			public ExpertFilterEndFunctor getEndFunctor() {
				return () -> DynamicGroupPanel.this.moSet.update(
						selectedLotMo.getKey(),
						GroupUtils.getXmlFilterField(selectedLotObjectType),
						DynamicGroupPanel.this.getFilterXmlValue()
				);
			}
		});
		ExpertFilterPanelBuilder builder = ExpertFilterPanelBuilder.init(filterChange, moAccess, moSet);
		// Only one type-specific menu is added, matching the selected lot. Other lot types, or no
		// selection, get a plain builder.
		if (selectedLotMo != null && BenchmarkLotType.INSTANCE.equals(selectedLotObjectType)) {
			bmkTypogenTypeManager = new TypogenTypeManager(moSet, 2);
			builder.addBenchmarkMenu(bmkTypogenTypeManager, false);
		} else if (selectedLotMo != null && IndexLotType.INSTANCE.equals(selectedLotObjectType)) {
			indexTypogenTypeManager = new TypogenTypeManager(moSet, 4);
			builder.addIndexMenu(false);
		} else if (selectedLotMo != null && PortfolioLotType.INSTANCE.equals(selectedLotObjectType)) {
			ptfTypogenTypeManager = new TypogenTypeManager(moSet, 1);
			builder.addPortfolioMenu(ptfTypogenTypeManager, false, true);
		}
		filterPanel = builder.get();
		return filterPanel;
	}

	/**
	 * Shows one sorted "Name" column of the lot's underlying object type over localMoSet. Without
	 * a selected lot, an empty JPanel takes its place.
	 */
	private Component createDetailCompoTable() {
		if (selectedLotMo != null) {
			ObjectType underlyingObjectType = groupType.getUnderlyingObjectType();
			JMoTable detailsTable = JMoTableBuilder.init(underlyingObjectType, localMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
					.addColumn("Name", descriptionHandler.getStringifier(underlyingObjectType))
					.setDefaultSorted()
					.getTable();
			detailsTable.setName("detailCompoTable");
			return new JScrollPane(detailsTable);
		}
		return new JPanel();
	}

	/**
	 * Supplies the filterable fields for each object type from the typogen managers while XML is
	 * parsed or criteria are built. Any other type gets an empty list.
	 */
	public class ExpertFilterBuilderImpl extends ExpertFilterBuilderAdapter {
		public Collection<Field> getFieldsForType(ObjectType objectType) {
			if (PortfolioType.INSTANCE.equals(objectType)) {
				return ptfTypogenTypeManager.getFields();
			} else if (CompositeIndexType.INSTANCE.equals(objectType)) {
				return indexTypogenTypeManager.getFields();
			} else if (BenchmarkType.INSTANCE.equals(objectType)) {
				return bmkTypogenTypeManager.getFields();
			}
			return Collections.emptyList();
		}

		protected MoFilterPanel getPanel() {
			return filterPanel;
		}
	}

	/**
	 * Builds filter XML as text. The buffer starts as "<filter>", enterAnd and enterOr open
	 * groups, each criterion appends one self-closing criteria element, and get adds the closing
	 * tag. For example, enterAnd, then addEquals on field f of object type T with operand 5, then
	 * leaveAnd gives "<filter><and><criteria objectType='T' field='f'
	 * equals='5'/></and></filter>", with 5 rendered by the superclass's stringify.
	 */
	private static class FilterChangeImpl extends XmlFilterChange {
		private StringBuffer currentXmlFilter;
		private final FilterChangeFunctor filterChangeFunctor;
		private final ExpertFilterBuilder expertFilterBuilder;

		private FilterChangeImpl(ExpertFilterBuilder expertFilterBuilder, final FilterChangeFunctor filterChangeFunctor) {
			this.filterChangeFunctor = filterChangeFunctor;
			this.expertFilterBuilder = expertFilterBuilder;
			this.currentXmlFilter = new StringBuffer("<filter>");
		}

		/**
		 * With stored XML, the panel is reset, the XML is replayed through expertFilterBuilder to
		 * rebuild the criteria in the panel, and the buffer is set to the stored text. Without
		 * stored XML, only the panel is cleared and the buffer restarts at "<filter>".
		 */
		public void init(String filter) {
			if (filter == null) {
				filterChangeFunctor.getFilterPanel().reset();
				filterChangeFunctor.getFilterPanel().refresh();
				reset();
			} else {
				filterChangeFunctor.getFilterPanel().reset();
				XmlExpertFilterParser.parse(new StringReader(filter), expertFilterBuilder);
				filterChangeFunctor.getFilterPanel().refresh();
				currentXmlFilter = new StringBuffer(filter);
			}
		}



		public void reset() {
			currentXmlFilter = new StringBuffer("<filter>");
		}

		public void enterAnd() {
			currentXmlFilter.append("<and>");
		}

		public void leaveAnd() {
			currentXmlFilter.append("</and>");
		}

		public void enterOr() {
			currentXmlFilter.append("<or>");
		}

		public void leaveOr() {
			currentXmlFilter.append("</or>");
		}

		/**
		 * Each add method relies on appendFieldAttribute leaving the field attribute's quote open,
		 * which is why the appended text starts with "' ".
		 */
		public void addEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' equals='").
					append(stringify(operand, field)).
					append("'/>");
		}

		public void addNotEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' notEquals='").
					append(stringify(operand, field)).
					append("'/>");
		}

		public void addLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' like='").
					append(stringify(operand, field)).
					append("'/>");
		}

		public void addNotLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' notLike='").
					append(stringify(operand, field)).
					append("'/>");
		}

		public void addGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' greater='").
					append(stringify(operand, field)).
					append("'/>");
		}

		public void addStrictlyGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' strictlyGreater='").
					append(stringify(operand, field)).
					append("'/>");
		}

		public void addLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' lesser='").
					append(stringify(operand, field)).
					append("'/>");
		}

		public void addStrictlyLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' strictlyLesser='").
					append(stringify(operand, field)).
					append("'/>");
		}

		/**
		 * Null checks are written as equals or notEquals with the literal value null, not as a
		 * separate operator.
		 */
		public void addIsNull(Field field, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' equals='null'/>");
		}

		public void addIsNotNull(Field field, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' notEquals='null'/>");
		}

		/**
		 * A range puts two attributes on the same element: between='low' and='high'.
		 */
		public void addBetween(Field field, Object firstOperand, Object secondOperand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' between='").
					append(stringify(firstOperand, field)).
					append("' and='").
					append(stringify(secondOperand, field)).
					append("'/>");
		}

		public void addInAggregated(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' inAggregated='").
					append(stringify(operand, field)).
					append("'/>");
		}

		/**
		 * In-list criteria are not supported and throw.
		 */
		public void addIn(Field field, Object[] operands, boolean isBenchmarkFromPtfCharac) {
			throw new NotYetImplementedException("addIn");
		}

		public void addNotIn(Field field, Object[] operands, boolean isBenchmarkFromPtfCharac) {
			throw new NotYetImplementedException("addNotIn");
		}

		/**
		 * These operations add nothing to the XML, so such criteria do not appear in the stored
		 * filter.
		 */
		public void addChangeOperation(Field field, Object operand) {
		}

		public void addMultiSourcesOperation(Field field, Object[] operand) {
		}

		public void addGroupByOperation(Field field, Object[] operand) {
		}

		public void addConditionOperation(String conditionIsSelected) {
		}

		public void addRatioOperation(String ratio) {
		}

		public void addCheckDate() {
		}

		public void addDateIs(Field field, Object operand, boolean benchmarkFromPtfCharac) {
			appendFieldAttribute(field).
					append("' dateIs='").
					append(stringify(operand, field)).
					append("'/>");
		}

		/**
		 * Hands over to the end functor, which saves get() into the selected lot.
		 */
		public void end() {
			filterChangeFunctor.getEndFunctor().run();
		}

		public void empty() {
			currentXmlFilter = new StringBuffer("<filter>");
		}

		public boolean isEmpty() {
			return false;
		}

		/**
		 * Does not change the buffer, so it can be called repeatedly and criteria can still be
		 * appended afterwards. For example, "<filter>" gives "<filter></filter>", while text
		 * already ending in "</filter>" is returned as is.
		 */
		public String get() {
			if (!currentXmlFilter.toString().endsWith("</filter>")) {
				return currentXmlFilter + "</filter>";
			} else {
				return currentXmlFilter.toString();
			}
		}

		/**
		 * Writes "<criteria objectType='T' field='f" and leaves the value unterminated for the
		 * caller. Typogen fields, which carry a typogen ManagedObject as additional data, also get
		 * entityType and typogenTypeId attributes, with the entity type name resolved from its id.
		 * Returns the shared buffer so callers can chain appends.
		 */
		private StringBuffer appendFieldAttribute(Field field) {
			currentXmlFilter.append("<criteria").
					append(" objectType='").append(field.getObjectType().getName()).
					append("' field='").append(field.getName());
			ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
			if (typogenMo != null) {
				Integer entityTypeId = typogenMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
				Integer typogenTypeId = typogenMo.get(TTypogenTypeType.ID);
				ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
				String entityTypeName = entityType.getName();
				currentXmlFilter.append("' entityType='").append(entityTypeName).
						append("' typogenTypeId='").append(typogenTypeId);
			}
			return currentXmlFilter;
		}

		/**
		 * Callbacks into the outer panel, letting this static class reach the current filter panel
		 * and the save action.
		 */
		public interface FilterChangeFunctor {
			MoFilterPanel getFilterPanel();

			ExpertFilterEndFunctor getEndFunctor();
		}
	}

	/**
	 * Turns the date filters panel's choice into a preview context and reports date problems on
	 * the label. getContext returns null until a visit method has built one.
	 */
	static class PreviewDateFiltersVisitor implements DateFiltersVisitor {
		private final int entityType;
		private final String filterXmlValue;
		private LotCompositionPreviewOperationContext context;
		private final AlertLabel groupCompositionInfoLabel;

		PreviewDateFiltersVisitor(int entityType, String filterXmlValue, AlertLabel groupCompositionInfoLabel) {
			this.entityType = entityType;
			this.filterXmlValue = filterXmlValue;
			this.groupCompositionInfoLabel = groupCompositionInfoLabel;
		}

		/**
		 * A missing date still yields an AT_DATE context with a null date, plus a warning that
		 * shows today's date.
		 */
		public void visitAtDate(Date atDate) {
			context = new LotCompositionPreviewOperationContext(this.entityType, this.filterXmlValue, null, atDate, ResolutionMethod.AT_DATE);
			if (atDate == null) {
				groupCompositionInfoLabel.warning(ATRResource.getMessage("dynamicGroup.portfolio.at.date", DateUtils.formatLocalised(new Date())));
			}
		}

		/**
		 * If the begin date is after the end date, the context is left unset and an error is
		 * shown. Otherwise a FOR_PERIOD context is built. If either bound is missing, a warning
		 * shows the minimum date in place of a missing start and today in place of a missing end.
		 */
		public void visitOnAPeriod(Date fromDate, Date toDate) {
			if (toDate != null && DateUtils.isAfter(fromDate, toDate)) {
				groupCompositionInfoLabel.error(ATRResource.getMessage("begin.date.after.end.date"));
			} else {
				context = new LotCompositionPreviewOperationContext(this.entityType, this.filterXmlValue, fromDate, toDate, ResolutionMethod.FOR_PERIOD);
				if (fromDate == null || toDate == null) {
					groupCompositionInfoLabel.warning(ATRResource.getMessage("dynamicGroup.portfolio.on.period",
							getFormattedDate(fromDate, DateUtils.MIN_DATE), getFormattedDate(toDate, new Date())));
				}
			}
		}

		String getFormattedDate(Date date, Date defaultDate) {
			return DateUtils.formatLocalised((date == null) ? defaultDate : date);
		}

		public void visitNone() {
			context = new LotCompositionPreviewOperationContext(this.entityType, this.filterXmlValue, null, null, ResolutionMethod.NO_DATE);
		}

		public LotCompositionPreviewOperationContext getContext() {
			return context;
		}
	}
}
