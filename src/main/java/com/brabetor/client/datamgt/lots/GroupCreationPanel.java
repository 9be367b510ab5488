/*
 * Provides a Swing panel that creates or edits one group and its membership rows in a working copy
 * of the caller's object set. The constructor copies the objects the editors need into localMoSet,
 * then either creates a new lot under the next id or rebuilds the selected lot there. The dual
 * table adds and removes membership rows through CompoObjectTypeAssociationFunctor. The optional
 * filter panel reloads the table's source list through a ConstraintChanged handler. Accept runs
 * the status checks on the working copy, pushes its changes into the caller's set, selects the lot
 * there and closes the window; Cancel discards them.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.framework.baas.client.TechEntityMoCellRenderer;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.filter.MoTableFilterPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.interfaces.tech.operations.favorites.LoadAllEntitiesOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.GroupType;
import com.brabetor.metamodel.param.GroupUtils;
import com.brabetor.metamodel.param.LinkedFundLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class GroupCreationPanel extends AbstractJMoPanel {

	/**
	 * Filter fields passed to the filter panel builder through with(), keyed by the object type of
	 * each registered list's first field.
	 */
	private static final Map<ObjectType, List<? extends Field>> FIELDS_TO_LOAD = new HashMap<>();

	static {
		// Registers lists for three object types; each call adds or replaces one map entry.
		registerFields(ThirdPartyType.NAME, ThirdPartyType.CODE, ThirdPartyType.SHORT_NAME, ThirdPartyType.EXT_CODE,
				ThirdPartyType.EXT_NAME);
		registerFields(PortfolioType.NAME, PortfolioType.CODE);
		registerFields(GipsFirmType.NAME, GipsFirmType.CODE);
	}

	/**
	 * The key comes from names[0], so at least one field is required; an empty call throws
	 * ArrayIndexOutOfBoundsException, and a second call for the same type replaces the earlier
	 * list.
	 */
	private static void registerFields(Field... names) {
		FIELDS_TO_LOAD.put(names[0].getObjectType(), Arrays.asList(names));
	}

	/**
	 * The caller's set; this panel writes to it only in commit, through propagateChanges.
	 */
	private final MoSet moSet;
	/**
	 * Working copy that every editor, the combo box and the dual-table functor write to;
	 * isModified reports whether it holds changes.
	 */
	private final MoSet localMoSet;
	private final GroupType groupType;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Id field of the lot type, used to read the lot id when building membership keys and in
	 * SameFirmChecker.
	 */
	private final IntegerField idLotField;
	/**
	 * Assigned by createStatusHandler after the layout is built; commit depends on it being set.
	 */
	private MoSetStatusHandler statusHandler;

	private JMoComboBox techEntityComboBox;
	private JTextField txtLotName;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * True when the constructor created a fresh lot; Cancel then clears the lot selection in the
	 * external handler.
	 */
	private final boolean isCreationMode;
	private final boolean dynamicGroup;
	/**
	 * Always the lot object held in localMoSet, not the one passed in, so editor changes land on
	 * the working copy.
	 */
	private final ManagedObject selectedLotMo;
	private final MoAccess moAccess;
	private final MoSelectionHandler externalSelectionHandler;
	private JMoDualTablePanel dualTablePanel;
	/**
	 * Holds the source rows shown in the dual table; the ConstraintChanged handlers reset or
	 * replace its contents.
	 */
	private MoSet dualTableMoSet;

	/**
	 * The order of steps matters: localMoSet must exist before the lot is created in it, and
	 * dualTableMoSet, idLotField and descriptionHandler must be set before createLayout and
	 * createStatusHandler read them. The final forceSelect makes the editors show the lot.
	 */
	GroupCreationPanel(final MoAccess moAccess, MoSelectionHandler externalSelectionHandler, final MoSet moSet, final GroupType lotType,
			ManagedObject selectedLotMo, boolean dynamicGroup) {
		super();

		this.moAccess = moAccess;
		this.externalSelectionHandler = externalSelectionHandler;
		this.moSet = moSet;
		this.groupType = lotType;
		this.dynamicGroup = dynamicGroup;
		// Copies the lot type's membership rows, GIPS composites, tech entities, GIPS firms and
		// only those portfolios whose PORTFOLIO_TYPE equals 2.
		localMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moSet.getAll(lotType.getLotCompoObjectType()))
				.addAll(moSet.getAll(GipsCompositeType.INSTANCE)).addAll(moSet.getAll(TechEntityType.INSTANCE))
				.addAll(moSet.getAll(PortfolioType.INSTANCE,
						new InMoFilter(PortfolioType.PORTFOLIO_TYPE, new Object[] { Integer.valueOf(2) })))
				.addAll(moSet.getAll(GipsFirmType.INSTANCE)).getMoSet();

		// Creation branch: the key comes from moAccess.getNextId, and the lot starts out owned by
		// the current tech entity.
		if (selectedLotMo == null) {
			Integer newId = moAccess.getNextId(lotType.getLotObjectType());

			Field keyField = lotType.getLotObjectType().getSingleKey();
			Key lotCreatedKey = KeyBuilder.init(lotType.getLotObjectType()).set(keyField, newId).getKey();
			localMoSet.create(lotCreatedKey);
			localMoSet.update(lotCreatedKey, lotType.getTechEntityField(), moAccess.getTechEntityId());

			if (dynamicGroup) {
				// mark the new lot as a dynamic one
				localMoSet.update(lotCreatedKey, GroupUtils.getLotTypeField(lotType.getLotObjectType()), 2);
			}

			this.selectedLotMo = localMoSet.findMo(lotCreatedKey);
			isCreationMode = true;
		}
		else {
			// Edit branch: the lot is rebuilt in localMoSet from its key rather than copied whole.
			Key lotKey = selectedLotMo.getKey();

			StringField nameField = TypeStringifiers.getNamingField(lotType.getLotObjectType());

			// reset leaves exactly one lot-type object in the working copy: a new object at the
			// selected key.
			localMoSet.reset(lotType.getLotObjectType(), MoList.singleton(localMoSet.create(lotKey)));

			// Only the tech entity and the naming field are copied from the passed lot; no other
			// field of it is written here.
			localMoSet.update(lotKey, lotType.getTechEntityField(), selectedLotMo.get(lotType.getTechEntityField()));

			localMoSet.update(lotKey, nameField, selectedLotMo.get(nameField));

			// rebase runs after both copied values are set and before any editor is attached.
			localMoSet.rebase(lotKey);

			this.selectedLotMo = localMoSet.findMo(lotKey);

			isCreationMode = false;
		}


		selectionHandler = new MoSelectionHandler();

		createDualTableMoSet();
		this.idLotField = (IntegerField) lotType.getLotObjectType().getIdField();
		descriptionHandler = moAccess.getDescriptionHandler();
		createLayout();

		// Checks cover both the lot type and its membership type on the working copy.
		createStatusHandler(localMoSet, lotType);

		selectionHandler.forceSelect(this.selectedLotMo);

	}

	/**
	 * Composite lots get an extra SameFirmChecker, which adds an error when a lot's composites
	 * belong to more than one firm.
	 */
	private void createStatusHandler(MoSet moSet, GroupType lotType) {
		statusHandler = new MoSetStatusHandler(moSet,
				new ObjectType[] { lotType.getLotObjectType(), lotType.getLotCompoObjectType() }, false,
				descriptionHandler);
		if (CompositeLotType.INSTANCE.equals(lotType.getLotObjectType())) {
			statusHandler.addCheck(new SameFirmChecker(lotType.getLotObjectType(), idLotField));
		}
	}

	/**
	 * Builds the source set of the dual table. Composite lots also carry firms and composites, and
	 * currency lots carry valuation points, beside the underlying objects that pass the group
	 * type's filter.
	 */
	private void createDualTableMoSet() {
		MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());
		if (groupType.isCompositeLot())
			builder.addAll(moSet.getAll(GipsFirmType.INSTANCE)).addAll(moSet.getAll(GipsCompositeType.INSTANCE));
		if (groupType.isCurrencyLot())
			builder.addAll(moSet.getAll(TValuationPointType.INSTANCE));
		this.dualTableMoSet = builder.addAll(moSet.getAll(groupType.getUnderlyingObjectType(), groupType.getMoFilter()))
				.getMoSet();
	}

	/**
	 * The builder receives the handler chosen by getConstraintChanged and a lot-field entry
	 * restricted by the group type's additional constraint; only called when canBeFiltered is
	 * true.
	 */
	private JPanel createFilteringPanel() {
		MoTableFilterPanelBuilder builder = MoTableFilterPanelBuilder.init(getConstraintChanged())
				.with(FIELDS_TO_LOAD).addAll(groupType.getFieldsForFilter());
		builder.add(groupType.getLotField(), groupType.getAdditionnalConstraint());
		return builder.createFilterPanel(moAccess, BrabetorTypesRepository.get(), false);
	}

	/**
	 * The first matching group kind wins. Composite lots use a dedicated handler; the rest reload
	 * their id field's type, optionally narrowed. For example, portfolio lots exclude GIPS and
	 * linked-fund portfolios, while linked-fund lots keep only linked funds. Null is returned for
	 * kinds outside canBeFiltered's list, which names the same eight kinds.
	 */
	private MoTableFilterPanelBuilder.ConstraintChanged getConstraintChanged() {

		if (groupType.isCompositeLot()) {
			return new CompositeConstraintChanged();
		}
		if (groupType.isBenchmarkLot()) {
			return new EntityConstraintChanged(BenchmarkType.BENCH_ID);
		}
		if (groupType.isPortfolioLot()) {
			return new EntityConstraintChanged(PortfolioType.ID,
					Constraints.and(PortfolioConstraints.getWithoutGipsConstraint(),
							PortfolioConstraints.getWithoutLinkedFundConstraint()));
		}
		if (groupType.isIndexLot()) {
			return new EntityConstraintChanged(CompositeIndexType.ID);
		}
		if (groupType.isLinkedFundLot()) {
			return new EntityConstraintChanged(PortfolioType.ID, PortfolioConstraints.getLinkedFundConstraint());
		}
		if (groupType.isYieldCurveLot()) {
			return new EntityConstraintChanged(YieldCurveType.ID,
					Constraints.or(
							Constraints.equal(YieldCurveType.MANAGEMENT_MODE,
									YieldCurveType.MANAGEMENT_CALCULATED_CURVE),
							Constraints.equal(YieldCurveType.COMPUTE_ZERO_COUPON, true)));
		}
		if (groupType.isPeriodLot()) {
			return new EntityConstraintChanged(TFrequencyType.ID, Constraints.equal(TFrequencyType.IS_PERIOD, true));
		}
		if (groupType.isCurrencyLot()) {
			return new EntityConstraintChanged(TCurrencyType.ID);
		}
		return null;
	}

	/**
	 * When the group cannot be filtered, an empty JPanel stands in for the filter panel.
	 */
	protected void createLayout() {
		setName("GroupCreationPanel");

		final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler,
				false);

		JPanel filterPanel = new JPanel();
		if (canBeFiltered()) {
			filterPanel = createFilteringPanel();
		}

		// The source rows come from dualTableMoSet, while membership is read and written in
		// localMoSet through the functor.
		dualTablePanel = JMoDualTablePanelBuilder
				.init(groupType.getUnderlyingObjectType(), selectionHandler, descriptionHandler, dualTableMoSet, false)
				.setSingleFunctor(new CompoObjectTypeAssociationFunctor(localMoSet))
				.setListLabel(getListLabel(groupType.getLotObjectType())).get();

		this.txtLotName = editorFactory.getJMoTextField(
				TypeStringifiers.getNamingField(groupType.getLotObjectType()), localMoSet, selectionHandler,
				descriptionHandler, false);
		this.txtLotName.setName("txtLotName");

		// The filter keeps entities available to the current tech entity; the listener writes the
		// chosen entity's ID into the lot's tech-entity field in the working copy.
		this.techEntityComboBox = editorFactory.getSelectionComboBox(TechEntityType.NAME,
				techEntityMo -> TechEntityType.isTechEntityAvailable(techEntityMo, moAccess.getTechEntityId()), false,
				mo -> {
					if (selectedLotMo != null && mo != null) {
						localMoSet.update(selectedLotMo.getKey(), groupType.getTechEntityField(),
								mo.get(TechEntityType.ID));
					}
				});
		this.techEntityComboBox.setRenderer(new TechEntityMoCellRenderer(this.techEntityComboBox, localMoSet));
		this.techEntityComboBox.setName("techEntityComboBox");

		this.txtLotName.setPreferredSize(new Dimension(250, 20));
		this.txtLotName.setMinimumSize(new Dimension(250, 20));
		// Preselects the entity the lot already links to, looked up in localMoSet.
		if (selectedLotMo != null) {
			ManagedObject entityMo = MoLinkUtils.findTargetMo(selectedLotMo, groupType.getTechEntityField(),
					localMoSet);
			if (entityMo != null) {
				this.techEntityComboBox.setSelectedItem(entityMo);
			}
		}
		JPanel bodyPanel = createBodyPanel(editorFactory, filterPanel);

		setLayout(new BorderLayout());
		add(bodyPanel, BorderLayout.CENTER);
	}

	/**
	 * Dynamic groups show only the characteristics and buttons, so their membership is not edited
	 * here. Filterable groups put the filter above the dual table in a split pane with its divider
	 * at 150 pixels. All other groups put the dual table under the characteristics.
	 */
	private JPanel createBodyPanel(final JMoEditorFactory editorFactory, JPanel filterPanel) {
		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(new JLabel(descriptionHandler.getName(TechEntityType.INSTANCE))).add(techEntityComboBox).newRow()
				.add(editorFactory.getLabel(TypeStringifiers.getNamingField(groupType.getLotObjectType())))
				.add(txtLotName, 4);
		final JPanel characPanel = guiGridPanelBuilder.getFilledPanel();
		characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics")));

		final JPanel bodyPanel = new JPanel(new BorderLayout());
		if (dynamicGroup) {
			bodyPanel.add(characPanel, BorderLayout.CENTER);
		} else {
			if (canBeFiltered()) {
				bodyPanel.add(characPanel, BorderLayout.NORTH);
				JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
				splitPane.add(filterPanel);
				splitPane.add(dualTablePanel);
				splitPane.setDividerLocation(150);
				splitPane.setBorder(BorderFactory.createTitledBorder(getTitle()));
				bodyPanel.add(splitPane, BorderLayout.CENTER);
			} else {
				bodyPanel.add(characPanel, BorderLayout.NORTH);
				bodyPanel.add(dualTablePanel, BorderLayout.CENTER);
			}
		}

		bodyPanel.add(createButtonsPanel(), BorderLayout.SOUTH);
		bodyPanel.setBorder(BorderFactory.createTitledBorder(""));
		return bodyPanel;
	}

	/**
	 * Title of the split-pane border: empty for asset-class lots, the composite type name for
	 * COMPOSITE_GROUP, otherwise the underlying type name.
	 */
	String getTitle() {
		if (groupType.isAssetClassLot())
			return "";
		else {
			if (groupType == GroupType.COMPOSITE_GROUP) {
				return descriptionHandler.getName(GipsCompositeType.INSTANCE);
			} else
				return descriptionHandler.getName(groupType.getUnderlyingObjectType());
		}

	}

	/**
	 * Must name the same group kinds that getConstraintChanged handles, or createFilteringPanel
	 * would get a null handler.
	 */
	private boolean canBeFiltered() {
		return groupType.isPortfolioLot() || groupType.isCompositeLot() || groupType.isBenchmarkLot()
				|| groupType.isIndexLot() || groupType.isYieldCurveLot() || groupType.isPeriodLot()
				|| groupType.isCurrencyLot() || groupType.isLinkedFundLot();
	}

	private ATRPanel createButtonsPanel() {
		final JButton btAccept = createAcceptButton();
		final JButton btCancel = createCancelButton();

		final ATRPanel pnCommand = new ATRPanel(new FlowLayout(FlowLayout.RIGHT));
		pnCommand.add(btAccept, null);
		pnCommand.add(btCancel, null);
		return pnCommand;
	}

	/**
	 * Cancel never touches moSet, so local edits are dropped; a newly created lot is also removed
	 * from the external selection.
	 */
	private JButton createCancelButton() {
		final JButton btCancel = new JButton(ATRResource.getString("button.Cancel"));
		btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
		btCancel.addActionListener((evt) -> {
			if (isCreationMode) {
				externalSelectionHandler.clearSelection(groupType.getLotObjectType());
			}

			closePanel();
		});
		return btCancel;
	}

	private JButton createAcceptButton() {
		final JButton btAccept = new JButton(ATRResource.getString("button.Ok"));
		btAccept.setIcon(IconsResource.getImageIcon("button.ok.icon"));
		// Accept with no changes just closes the window. A modified set is committed, and the
		// window closes only if the checks pass.
		btAccept.addActionListener((action) -> {

			if (isModified()) {
				commit();
			} else {
				closePanel();
			}
		});
		return btAccept;
	}

	/**
	 * Label above the dual table lists: fixed names for composite, period, currency and
	 * linked-fund lots, otherwise the underlying type name.
	 */
	private String getListLabel(ObjectType lotObjectType) {
		if (CompositeLotType.INSTANCE.equals(lotObjectType)) {
			return descriptionHandler.getName(GipsCompositeType.INSTANCE);
		} else if (PeriodLotType.INSTANCE.equals(lotObjectType)) {
			return ATRResource.getString("Period");
		} else if (CurrencyLotType.INSTANCE.equals(lotObjectType)) {
			return ATRResource.getString("currencies.label");
		} else if (LinkedFundLotType.INSTANCE.equals(lotObjectType)) {
			return ATRResource.getString("linkedFunds");
		}
		return descriptionHandler.getName(groupType.getUnderlyingObjectType());
	}

	/**
	 * Disposes the enclosing window; when the panel has no window ancestor, nothing happens.
	 */
	private void closePanel() {
		final Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			window.dispose();
		}

	}

	@Override
	public boolean isModified() {
		return localMoSet.containsChanges();
	}

	/**
	 * When the checks report messages, a dialog lists them and the window stays open with the
	 * working copy intact. Otherwise the changes are pushed into moSet and the window closes.
	 */
	@Override
	public boolean commit() {

		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(localMoSet, statusHandler.getReportMessages(), descriptionHandler, this).get()
					.showDialog();
			return false;
		} else {
			MoSetUtils.propagateChanges(localMoSet, moSet);
			// The lot is looked up in moSet by key, because selectedLotMo belongs to localMoSet.
			externalSelectionHandler.forceSelect(moSet.findMo(this.selectedLotMo.getKey()));
			closePanel();
			return false;
		}

	}

	/**
	 * Maps dual-table actions onto membership rows in the given set (localMoSet). A row's key is
	 * the lot id plus the underlying object's id.
	 */
	private class CompoObjectTypeAssociationFunctor implements JMoDualTablePanel.DualTableFunctor {
		private final MoSet moSet;

		private CompoObjectTypeAssociationFunctor(MoSet moSet) {
			super();
			this.moSet = moSet;
		}

		@Override
		public ObjectType getLeadingObjectType() {
			return groupType.getLotObjectType();
		}

		@Override
		public boolean isAssociated(ManagedObject underlyingMo) {
			if (selectedLotMo == null) {
				return false;
			}

			// For example, lot id 12 and underlying id 7 give a membership key with the lot field
			// set to 12 and the underlying field set to 7; the object counts as associated when
			// that key exists.
			Integer groupId = (Integer) selectedLotMo.get(groupType.getLotObjectType().getIdField());
			Integer moId = underlyingMo.get(groupType.getIdFieldForUnderlyingObjectType());
			Key searchedCompo = KeyBuilder.init(groupType.getLotCompoObjectType())
					.set(groupType.getLotField(), groupId).set(groupType.getUnderlyingField(), moId).getKey();

			return moSet.contains(searchedCompo);

		}

		@Override
		public void addMo(ManagedObject mo) {
			if (selectedLotMo == null) {
				return;
			}
			moSet.create(createAssocKey(mo, selectedLotMo));
		}

		@Override
		public void removeMo(ManagedObject actorMo) {
			if (selectedLotMo == null) {
				return;
			}
			moSet.delete(createAssocKey(actorMo, selectedLotMo));
		}

		@Override
		public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
			if (groupType.isCurrencyLot()) {
				builder.sortOnNextColumn().addColumn(descriptionHandler.getName(TCurrencyType.CURRENCY_ISO_CODE),
						TypeStringifiers.getStringifier(TCurrencyType.INSTANCE),
						Comparators.getComparatorProvider(TCurrencyType.INSTANCE));
			}
			builder.addColumn(TypeStringifiers.getNamingField(groupType.getUnderlyingObjectType()));

			if (groupType.isCompositeLot()) {
				MoStringifier moStringifier = descriptionHandler.getStringifier(GipsCompositeType.FIRM_ID);
				builder.addColumn(descriptionHandler.getName(GipsFirmType.INSTANCE), (portfMo, moSet) -> {
					// The row's PortfolioType.ID is used as the composite key, relying on a
					// composite sharing its id with its portfolio, as the composite filter's ID
					// equality also assumes. The composite's FIRM_ID is then rendered.
					Key key = KeyBuilder.createSingle(GipsCompositeType.INSTANCE,
							portfMo.get(PortfolioType.ID));
					ManagedObject compositeMo = moSet.findMo(key);
					return moStringifier.toString(compositeMo, moSet);
				});
			}

		}

		public MoFilter getSourceAdditionalFilter() {
			return GroupUtils.getComponentFilter(groupType.getLotCompoObjectType());
		}

		/**
		 * Reads the lot id through idLotField and writes it into the lot field that GroupUtils
		 * gives for the membership type.
		 */
		private Key createAssocKey(ManagedObject underlyingMo, ManagedObject selectedLotMo) {
			return KeyBuilder.init(groupType.getLotCompoObjectType())
					.set(GroupUtils.getLotField(groupType.getLotCompoObjectType()),
							selectedLotMo.get(idLotField))
					.set(groupType.getUnderlyingField(),
							underlyingMo.get(groupType.getIdFieldForUnderlyingObjectType()))
					.getKey();
		}
	}

	/**
	 * Collects the firms of every composite in a lot and reports an error on the lot when there is
	 * more than one.
	 */
	private static class SameFirmChecker implements MoCheck {

		private final ObjectType lotObjectType;
		private final IntegerField idLotField;

		private SameFirmChecker(ObjectType lotObjectType, IntegerField idLotField) {
			this.lotObjectType = lotObjectType;
			this.idLotField = idLotField;
		}

		@Override
		public ObjectType getTargetType() {
			return lotObjectType;
		}

		/**
		 * No other types are needed, and reset has no state to clear.
		 */
		@Override
		public ObjectType[] getOtherExpectedTypes() {
			return new ObjectType[0];
		}

		@Override
		public void reset() {

		}

		/**
		 * Rows are matched on the lot's id. Composites missing from the set are skipped, and a
		 * null FIRM_ID counts as one distinct value. For example, composites 3 and 5 under firms 1
		 * and 2 give two firm ids and one error. The sort only orders the loop; the firm set does
		 * not depend on it.
		 */
		@Override
		public void process(ManagedObject lotMo, Date validityBegin, Date validityEnd, ReadOnlyMoSet entityMoSet,
				QueryBuilderFactory queryBuilderFactory, MoReport report) {
			List<ManagedObject> compoMos = entityMoSet.getAll(CompositeLotCompoType.INSTANCE,
					new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, lotMo.get(idLotField)));
			compoMos.sort(new MoFieldComparator(CompositeLotCompoType.COMPOSITE_ID));
			Set<Integer> firmIds = new HashSet<>();
			for (ManagedObject compoMo : compoMos) {
				Integer compositeId = compoMo.get(CompositeLotCompoType.COMPOSITE_ID);
				ManagedObject compositeMo = entityMoSet
						.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
				if (compositeMo == null) {
					continue;
				}

				Integer firmId = compositeMo.get(GipsCompositeType.FIRM_ID);
				firmIds.add(firmId);
			}
			if (firmIds.size() > 1) {
				report.addMessage(lotMo.getKey(), null, Message.error("msg.compositeLot.multipleFirms"));
			}

		}

	}

	/**
	 * Reloads the dual table's source list with one entity type that matches the filter panel's
	 * constraint.
	 */
	private class EntityConstraintChanged implements MoTableFilterPanelBuilder.ConstraintChanged {

		private final ObjectType objectType;
		private final IntegerField idField;
		/**
		 * Stays at NULL_CONSTRAINT when the one-argument constructor is used.
		 */
		private Constraint additionnalConstraint = Constraint.NULL_CONSTRAINT;

		private EntityConstraintChanged(IntegerField idField, Constraint additionnalConstraint) {
			this.additionnalConstraint = additionnalConstraint;
			objectType = idField.getObjectType();
			this.idField = idField;
		}

		private EntityConstraintChanged(IntegerField idField) {
			objectType = idField.getObjectType();
			this.idField = idField;
		}

		/**
		 * Names the entity type in the view-all confirmation message.
		 */
		private String getUnderlyingObjectTypeLabel() {
			if (groupType.isPortfolioLot()) {
				return descriptionHandler.getName(PortfolioType.INSTANCE);
			} else if (groupType.isCompositeLot()) {
				return descriptionHandler.getName(GipsCompositeType.INSTANCE);
			} else if (groupType.isBenchmarkLot()) {
				return descriptionHandler.getName(BenchmarkType.INSTANCE);
			} else if (groupType.isYieldCurveLot()) {
				return descriptionHandler.getName(YieldCurveType.INSTANCE);
			} else if (groupType.isIndexLot()) {
				return descriptionHandler.getName(CompositeIndexType.INSTANCE);
			} else if (groupType.isPeriodLot()) {
				return descriptionHandler.getName(TFrequencyType.INSTANCE);
			} else if (groupType.isCurrencyLot()) {
				return descriptionHandler.getName(TCurrencyType.INSTANCE);
			} else if (groupType.isLinkedFundLot()) {
				return ATRResource.getString("linkedFund");
			}

			return "";
		}

		@Override
		public void constraintChanged(Constraint constraint, boolean noConstraint) {
			// An empty filter would load every entity, so the user must confirm with Yes before
			// loading.
			if (noConstraint) {
				int ret = JOptionPane.showConfirmDialog(GroupCreationPanel.this,
						ATRResource.getMessage("entity.entity.viewAll.confirmation", getUnderlyingObjectTypeLabel()),
						ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (ret != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// Combines the panel's constraint with id > -1 and the extra constraint. For example,
			// an entity with id -1 is dropped, while ids 0 and above are kept.
			Constraint finalConstraint = Constraints.and(constraint, Constraints.and(
					Constraints.strictlyGreaterThan(new ValueOperand<>(-1, idField)), additionnalConstraint));
			LoadAllEntitiesOperationContext operationContext = new LoadAllEntitiesOperationContext(objectType,
					finalConstraint, new MoOperationErrorCallbackDialog(GroupCreationPanel.this));
			moAccess.runOperation(operationContext);
			List<ManagedObject> mos = operationContext.getResultList();

			// Only objects of objectType are replaced, so firms, composites or valuation points
			// loaded earlier remain.
			dualTableMoSet.reset(new ObjectType[] { objectType }, mos);
			dualTablePanel.getSourceTable().refresh();
		}
	}

	/**
	 * Filters composite lots: loads matching composites, then shows them with all firms and the
	 * matching portfolios from localMoSet.
	 */
	private class CompositeConstraintChanged implements MoTableFilterPanelBuilder.ConstraintChanged {

		@Override
		public void constraintChanged(Constraint constraint, boolean noConstraint) {
			if (noConstraint) {
				int ret = JOptionPane.showConfirmDialog(GroupCreationPanel.this,
						ATRResource.getString("entity.portfolio.viewAll.confirmation"),
						ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (ret != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// Composites are joined to portfolios by equal ids and narrowed by the GIPS composite
			// constraint.
			Constraint compositeConstraint = Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
					constraint, PortfolioConstraints.getGipsCompositeConstraint(false));
			LoadAllEntitiesOperationContext operationContext = new LoadAllEntitiesOperationContext(GipsCompositeType.INSTANCE,
					compositeConstraint, new MoOperationErrorCallbackDialog(GroupCreationPanel.this));
			moAccess.runOperation(operationContext);
			List<ManagedObject> mos = operationContext.getResultList();
			List<Integer> compositeIds = MoUtils.getValues(mos, GipsCompositeType.ID);

			// Portfolios come from localMoSet, which holds only the PORTFOLIO_TYPE 2 ones. For
			// example, with loaded composite ids 4 and 9 and local portfolios 4, 5 and 9, only
			// portfolios 4 and 9 are kept.
			MoList firmMos = localMoSet.getAll(GipsFirmType.INSTANCE);
			MoList portfMos = localMoSet.getAll(PortfolioType.INSTANCE);
			MoList filteredPtfMos = MoUtils.filter(portfMos, new InMoFilter(PortfolioType.ID, compositeIds));

			// The firms and portfolios are appended to the operation's result list, and replaceAll
			// then swaps in the whole list.
			mos.addAll(firmMos);
			mos.addAll(filteredPtfMos);
			dualTableMoSet.replaceAll(mos);
			dualTablePanel.getSourceTable().refresh();
		}
	}
};
