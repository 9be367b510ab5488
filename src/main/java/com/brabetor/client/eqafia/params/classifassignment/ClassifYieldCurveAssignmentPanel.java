/*
 * Builds a three-column panel for linking yield curves to the groups of one classification: a tree
 * of the classification's groups on the left, assign and unassign buttons in the middle, and a
 * filterable, draggable curve table on the right. The tree works on its own MoSet, treeMoSet,
 * which holds the shared set's portfolios and the segment, plus queried groups, UdGroupLg rows,
 * hierarchy links, group parameters and every curve when the root group is not already present. A
 * HierarchyManager over that set drives the tree model, the drop action and both actions. Curve
 * selection flows through the shared selectionHandler, and group selection flows through a private
 * treeSelectionHandler. Listeners on both handlers receive the assign or unassign action.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.StringUtils.isEmptyString;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.classifassignment.selectionlistener.AssignCurveSelectionListener;
import com.brabetor.client.eqafia.params.classifassignment.selectionlistener.AssignUdGroupSelectionListener;
import com.brabetor.client.eqafia.params.classifassignment.selectionlistener.UnassignGroupSelectionListener;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

@SuppressWarnings({"rawtypes", "unchecked"})
class ClassifYieldCurveAssignmentPanel extends JPanel{

	// The UdSegment whose groups the tree shows. It becomes the tree's root segment in
	// createClassificationTreePanel.
	private final ManagedObject classifMo;
	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	// Assigned during createLayout, not in the constructor body. The tree, drop action, renderer,
	// actions and listeners all read and change this set, not moSet.
	private MoSet treeMoSet;
	
	private final MoDescriptionHandler descriptionHandler;
	private HierarchyManager hierarchyManager;

	// Kept apart from selectionHandler so that picking groups in the tree does not replace the
	// curve selection that the assign action pairs them with.
	private final MoSelectionHandler treeSelectionHandler;

	// Both actions are created while the tree panel is built and are shared by the tree's popup
	// and the middle buttons. They stay null until createLayout has run.
	private MoAction unassignActionPopup;
	private MoAction assignActionPopup;

	ClassifYieldCurveAssignmentPanel(ManagedObject classifMo, MoSelectionHandler moSelectionHandler, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly){
		this.classifMo=classifMo;
		this.selectionHandler=moSelectionHandler;
		this.treeSelectionHandler=new MoSelectionHandler();
		this.moSet=moSet;
		this.moAccess=moAccess;
		this.descriptionHandler=moAccess.getDescriptionHandler();
		this.isRightReadOnly=isRightReadOnly;
		// Must come before the listener registration below, because those listeners are handed
		// treeMoSet and the two actions, which only exist once createLayout has run.
		createLayout();
		addUnassignActionListeners(treeSelectionHandler);
		addAssignActionListeners(treeSelectionHandler);
	}

	protected void createLayout() {
		setLayout(new GridBagLayout());
		Insets insets = new Insets(5, 5, 5, 5);
		// Argument order matters: the tree panel (column 0) creates the actions before
		// createButtonPanel wraps them. The tree takes all spare height and nearly all spare
		// width, since the curve panel's weight is only 0.01 and the button column has none.
		add(createClassificationTreePanel(classifMo), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		add(createButtonPanel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		add(createCurvesPanel(), new GridBagConstraints(2, 0, 1, 1, 0.01, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
	}

	HierarchyManager getHierarchyManager() {
		return hierarchyManager;
	}
	
	MoSet getTreeMoSet() {
		return treeMoSet;
	}

	// Reads the first UdSegment in treeMoSet, which is the one getMoSetBuilder added, and compares
	// it with the given classification.
	boolean isTheSameClassifSelected(ManagedObject classifMo){
		ManagedObject udSegmentMo=treeMoSet.getAll(UdSegmentType.INSTANCE).get(0);
		return MoUtils.equals(udSegmentMo,classifMo);
	}
	
	private JPanel createCurvesPanel() {
		JPanel curvePanel = new JPanel(new BorderLayout());
		CharacMoFilter characFilter = new CharacMoFilter();
		CurrencyFilter currencyFilter = new CurrencyFilter();
		// Rows are the YieldCurve objects of the shared moSet, and their selection goes to the
		// shared selectionHandler. Through the AndFilter, a curve is listed only when both the
		// name filter and the currency filter accept it.
		JMoTable curveTable=JMoTableBuilder
								.init(YieldCurveType.INSTANCE, moSet,selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
								.sortOnNextColumn()
								.addColumn(YieldCurveType.NAME,new MoComparableProviderImpl(YieldCurveType.NAME))
								.addColumn(YieldCurveType.CURRENCY_ID)
								.setFilter(new AndFilter(characFilter, currencyFilter))
								.setAsDraggable(new DragAction() {

									@Override
									public boolean rejectDrag(List mosToTransfer) {
										return false;
									}

									@Override
									public void onDragGesture(List mosToTransfer) {
										// Only a single-curve drag updates the selection, so the
										// assign listeners see the dragged curve. A drag of
										// several curves leaves the selection as it was.
										if(mosToTransfer.size()!=1) return;
										selectionHandler.forceSelect((ManagedObject) mosToTransfer.get(0));
									}
								})
								.getTable();
		curveTable.setName("curves");
		
		JScrollPane curvePane = new JScrollPane(curveTable);
		curvePane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("SpreadCurves")));

		curvePanel.add(getFilterPanel(characFilter,currencyFilter,curveTable), BorderLayout.NORTH);
		curvePanel.add(curvePane, BorderLayout.CENTER);
		return curvePanel;
	}


	private JComponent getFilterPanel(CharacMoFilter characFilter, CurrencyFilter currencyFilter, JMoTable curveTable) {
		JTextField filterTextField = new JTextField();
		filterTextField.setName("nameFilterTextField");
		filterTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Reapplies the name filter after each key release, then refreshes the table so
				// the new text takes effect at once.
				characFilter.setValue(filterTextField.getText());
				curveTable.refresh();
			}
		});
		// Has its own handler so that choosing a currency in the combo does not touch the curve or
		// tree selections.
		MoSelectionHandler currencySelectionHandler = new MoSelectionHandler();
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, currencySelectionHandler, descriptionHandler, isRightReadOnly);
		JMoFilterableCombo jMoFilteredCombo = editorFactory.getFilterableComboBox(
		  JMoFilterableComboBuilder
		    .initWith(TCurrencyType.EXT_CODE)
		    .withName("currencyFilterTextField")
		);
		currencySelectionHandler.addListener(TCurrencyType.INSTANCE, (MoSingleSelectionListener) mo -> {
			// A cleared combo gives a null selection, which removes the currency restriction and
			// lists curves of all currencies again.
			if (mo == null) {
				currencyFilter.setCurrency(null);
				curveTable.refresh();
				return;
			}
			currencyFilter.setCurrency(mo.get(TCurrencyType.ID));
			curveTable.refresh();
		});
		JPanel filterPanel = GUIGridPanelBuilder.
		        init().
		        add(descriptionHandler.getName(YieldCurveType.NAME), filterTextField).
		        add(descriptionHandler.getName(TCurrencyType.INSTANCE),jMoFilteredCombo).
		        getFilledPanel();
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("spreadCurveFilterCriteria")));
		return filterPanel;
	}

	// The steps run in a fixed order. treeMoSet must exist before data is loaded into it, the
	// hierarchy needs the loaded root group, the tree model needs the hierarchy, and the actions
	// attach to the built tree.
	private JComponent createClassificationTreePanel(ManagedObject udSegmentMo) {
		MoSetBuilder moSetBuilder = getMoSetBuilder(udSegmentMo);
		treeMoSet = moSetBuilder.getMoSet();
		initialiseHierarchyManager(loadDataForClassification(udSegmentMo, moSetBuilder));
		JMoTreePanel treePanel = createTreePanel(treeSelectionHandler, udSegmentMo);
		createActions(treeSelectionHandler, treePanel);
		treePanel.setBorder(BorderFactory.createTitledBorder("Classification"));
		return treePanel;
	}

	private MoSetBuilder getMoSetBuilder(ManagedObject udSegmentMo) {
		// Starts a fresh set in the access locale, holding every portfolio of the shared set and
		// the segment itself.
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
		moSetBuilder.addAll(moSet.getAll(PortfolioType.INSTANCE));
		moSetBuilder.add(udSegmentMo);
		return moSetBuilder;
	}

	private void createActions(MoSelectionHandler treeSelectionHandler, JMoTreePanel treePanel) {
		createAssignActions(treeSelectionHandler, treePanel);
		createUnassignActions(treeSelectionHandler, treePanel);
	}

	private JMoTreePanel createTreePanel(MoSelectionHandler treeSelectionHandler, ManagedObject udSegmentMo) {
	  return JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), treeMoSet, treeSelectionHandler, descriptionHandler, isRightReadOnly)
	    .useObjectTypeRenderer(UdGroupType.INSTANCE, new UdGroupCurveRenderer(udSegmentMo, treeMoSet))
	    .setAsDroppable(new TreeDropAction(treeSelectionHandler, treeMoSet, hierarchyManager, isRightReadOnly))
	    .setSpecificLabelStringifier(UdGroupType.INSTANCE, new UdGroupCurveAssocMoStringifier(descriptionHandler.getStringifier(UdGroupType.INSTANCE), descriptionHandler.getStringifier(YieldCurveType.INSTANCE)))
	    .setAsMultipleSelection()
	    .getTreePanel();
	}

	private HierarchyManager initialiseHierarchyManager(ManagedObject rootUdGroupMo) {
		hierarchyManager = HierarchyManagerBuilder
				.init(treeMoSet)
				.declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID)
				.registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet))
				.get(rootUdGroupMo);
		return hierarchyManager;
	}

	private ManagedObject loadDataForClassification(ManagedObject udSegmentMo, MoSetBuilder moSetBuilder) {
		// Reuses the root group if the set already holds it, which skips the queries. Otherwise it
		// loads the segment's data and all curves and looks again; the result can still be null if
		// the group does not exist.
		ManagedObject rootUdGroupMo = findRootUdGroupMo(udSegmentMo, moSetBuilder.getMoSet());
		if (rootUdGroupMo != null) {
			return rootUdGroupMo;
		}

		Integer udSegmentId = udSegmentMo.get(UdSegmentType.ID);
		moSetBuilder.addAll(getMosOfClassifMo(udSegmentId));
		moSetBuilder.addAll(moSet.getAll(YieldCurveType.INSTANCE));
		return findRootUdGroupMo(udSegmentMo, moSetBuilder.getMoSet());
	}

	private static ManagedObject findRootUdGroupMo(ManagedObject udSegmentMo, MoSet moSet) {
		Integer segmentId = udSegmentMo.get(UdSegmentType.ID);
		// A classification's root group is keyed by the segment's own id, so the UdGroup key is
		// built from segmentId.
		return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));
	}

	private List<ManagedObject> getMosOfClassifMo(Integer udSegmentId) {
		// Sends four queries in one runQueries call: the segment's groups, the UdGroupLg rows of
		// those groups, the hierarchy rows whose group belongs to the segment, and the segment's
		// AttrUdgroupParam rows for PortfolioType.ALL_PORTFOLIOS_ID. The results come back as one
		// list.
		return moAccess.runQueries(
				moAccess.startQuery(UdGroupType.INSTANCE,equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)).selectAll(),
				moAccess.startQuery(UdGroupLgType.INSTANCE,and(equal(UdGroupType.UD_SEGMENT_ID, udSegmentId),equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID))).selectAll(),
				moAccess.startQuery(UdHierarchyType.INSTANCE,and(equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),equal(UdGroupType.UD_SEGMENT_ID, udSegmentId))).selectAll(),
				moAccess.startQuery(AttrUdgroupParamType.INSTANCE, and(equal(AttrUdgroupParamType.ATPTF_ID, PortfolioType.ALL_PORTFOLIOS_ID),equal(AttrUdgroupParamType.UD_SEGMENT_ID, udSegmentId))).selectAll()
		);
	}

	private void createUnassignActions(MoSelectionHandler treeSelectionHandler, JMoTreePanel treePanel) {
		unassignActionPopup = new UnAssignMoAction(treeSelectionHandler, isRightReadOnly, treeMoSet, hierarchyManager);
		treePanel.getTree().addAction(unassignActionPopup);
		// Starts disabled; UnassignGroupSelectionListener, registered after layout, gets this
		// action when tree groups are selected.
		unassignActionPopup.setEnabled(false);
	}

	private void createAssignActions(MoSelectionHandler treeSelectionHandler, JMoTreePanel treePanel) {
		assignActionPopup = new AssignMoAction(treeSelectionHandler, selectionHandler, isRightReadOnly, treeMoSet, hierarchyManager);
		treePanel.getTree().addAction(assignActionPopup);
		// Starts disabled; the assign listeners, registered on both the tree and curve selection
		// handlers, get this action.
		assignActionPopup.setEnabled(false);
	}
	
	private void addAssignActionListeners(MoSelectionHandler treeSelectionHandler){
		treeSelectionHandler.addListener(UdGroupType.INSTANCE, new AssignUdGroupSelectionListener(selectionHandler,descriptionHandler,assignActionPopup,treeMoSet));
		// The assign action gets listeners on both sides: group selection in the tree and curve
		// selection in the shared handler, each able to consult the other's handler.
		selectionHandler.addListener(YieldCurveType.INSTANCE, new AssignCurveSelectionListener(treeMoSet, descriptionHandler, treeSelectionHandler, assignActionPopup));
	}
	
	private void addUnassignActionListeners(MoSelectionHandler treeSelectionHandler){
		treeSelectionHandler.addListener(UdGroupType.INSTANCE, new UnassignGroupSelectionListener(treeMoSet,descriptionHandler,unassignActionPopup));
	}
	
	private JPanel createButtonPanel() {
		JMoButton addButton = new JMoButton(assignActionPopup) {
			@Override
			public String getText() {
				// Returns an empty string so the button shows no text label taken from the action.
				return "";
			}
		};
		addButton.setName("addButton");
		JMoButton removeButton = new JMoButton(unassignActionPopup) {
			@Override
			public String getText() {
				return "";
			}
		};
		removeButton.setName("removeButton");
		// Stacks the assign and remove buttons in two rows with 5-pixel gaps.
		JPanel btnBox = new JPanel(new GridLayout(2, 1, 5, 5));
		btnBox.add(addButton);
		btnBox.add(removeButton);
		return btnBox;
	}

	// Keeps curves whose name contains the typed text as a case-sensitive substring. For example,
	// "EU" accepts "EUR_OIS" but rejects "eur_ois". Empty text accepts every curve, and a curve
	// without a name is rejected only while text is set.
	private static class CharacMoFilter implements MoFilter {
		private String value;

		public boolean accept(ManagedObject mo) {
			if (mo == null) return false;
			if (isEmptyString(value)) return true;
			String curveName = mo.get(YieldCurveType.NAME);
			if(curveName == null) return false;
			return curveName.contains(value);
		}

		void setValue(String value) {
			this.value = value;
		}
	}

	// Keeps curves whose currency id equals the selected one. With no currency selected, every
	// curve passes. A curve with no currency id fails whenever a currency is set, because
	// Integer.equals(null) is false.
	private static class CurrencyFilter implements MoFilter {
		private Integer currencyId = null;

		public boolean accept(ManagedObject mo) {
			if (mo == null) return false;
			if (currencyId == null) return true;
			return currencyId.equals(mo.get(YieldCurveType.CURRENCY_ID));
		}

		void setCurrency(Integer currencyId) {
			this.currencyId = currencyId;
		}
	}
}
