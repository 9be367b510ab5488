/*
 * Shows the instrument classification tree in a titled panel where the user checks nodes. The
 * constructor loads the classified instruments into moSet. createLayout then picks a root among
 * nodes without a parent, registers it as the hierarchy root and builds a checkable tree sorted by
 * name, with a search action. Check state lives in one list shared by InstrMoCheckFunctor and
 * getSelectedInstrClassifMos, so callers see checks as they are made.
 */
package com.brabetor.client.risk.exante.matrix.instrument.selection;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.risk.operations.exante.InstrumentClassificationType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class InstrumentsClassifiedTreePanel extends JPanel {

	private final MoSelectionHandler						selectionHandler;
	private final MoDescriptionHandler								descriptionHandler;
	private final MoSet												moSet;
	private final JPanel											parentPanel;
	/**
	 * Replaced by createHierarchyManager; this initial empty list is only what callers see when no
	 * root exists.
	 */
	private List<ManagedObject>										selectedInstrClassifMos	= new ArrayList<ManagedObject>();

	public InstrumentsClassifiedTreePanel(List<ManagedObject> classifiedInstrMos, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, JPanel parentPanel) {
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.moSet = moSet;
		this.parentPanel = parentPanel;
	
		// Must run before createLayout, which queries moSet for classification nodes.
		this.moSet.reset(new ObjectType[]{InstrumentClassificationType.INSTANCE}, classifiedInstrMos);

		createLayout();
	}

	private void createLayout(){
		setLayout(new BorderLayout());

		List<ManagedObject> parentMos = moSet.getAll(InstrumentClassificationType.INSTANCE, new MoFieldFilter(InstrumentClassificationType.PARENT_ID, null));
		// Without a parentless node the panel stays empty, with no tree and no titled border.
		if(parentMos.isEmpty()) {
			return;
		}
		// With several parentless nodes, only the first one returned becomes the root.
		ManagedObject rootMo = parentMos.get(0);

		moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
		HierarchyManager hierarchyManager = createHierarchyManager(rootMo);
		JMoTreePanel treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler, descriptionHandler, false)
				.useObjectTypeRenderer(InstrumentClassificationType.INSTANCE, new InstrMoItemRenderer()).getTreePanel();
		treePanel.setName("treePanel");

		JMoTree moTree = treePanel.getTree();
		// Shows the root classification itself rather than only its children, with expand handles.
		moTree.setRootVisible(true);
		moTree.setShowsRootHandles(true);

		treePanel.addAction(
				new SearchMoAction(new SearchMoAction.Context(moTree, hierarchyManager, moSet, descriptionHandler), 
						InstrumentClassificationType.INSTANCE, 
						parentPanel), 
						"searchBtn");
		
		add(treePanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("select.instr")));
	}

	public List<ManagedObject> getSelectedInstrClassifMos() {
		return selectedInstrClassifMos;
	}

	private HierarchyManager createHierarchyManager(ManagedObject rootMo) {
		// A fresh list is created before the functor is built, so the functor and the getter share
		// this same instance.
		selectedInstrClassifMos = new ArrayList<ManagedObject>();
		// Nodes are linked by ID to PARENT_ID, and children are sorted by NAME.
		return HierarchyManagerBuilder.init(moSet)
				.declare(InstrumentClassificationType.ID, InstrumentClassificationType.PARENT_ID)
				.registerChecker(InstrumentClassificationType.INSTANCE, new InstrMoCheckFunctor(selectedInstrClassifMos))
				.registerSorter(InstrumentClassificationType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(InstrumentClassificationType.NAME))
				.get(rootMo);
	}

	/**
	 * Keeps check state in the shared list; every node can be checked because isEnable always
	 * returns true.
	 */
	private static class InstrMoCheckFunctor implements MoCheckFunctor {

		private final List<ManagedObject> selectedInstrClassifMos;

		public InstrMoCheckFunctor(List<ManagedObject> selectedInstrClassifMos) {
			this.selectedInstrClassifMos = selectedInstrClassifMos;
		}

		@Override
		public boolean isChecked(ManagedObject instrClassifMo) {
			return selectedInstrClassifMos.contains(instrClassifMo);
		}

		@Override
		public boolean isEnable(ManagedObject managedObject) {
			return true;
		}

		@Override
		public void setChecked(ManagedObject instrClassifMo, boolean isChecked) {
			// Checking appends without testing for presence, and unchecking removes only the first
			// equal entry.
			if (isChecked) {
				selectedInstrClassifMos.add(instrClassifMo);
			} else {
				selectedInstrClassifMos.remove(instrClassifMo);
			}
		}

		@Override
		public MoCheckFunctor.CustomRenderer getCustomRenderer() {
			return MoCheckFunctor.CustomRenderer.NULL;
		}
	}

	private static class InstrMoItemRenderer implements JMoTreeBuilder.ItemRenderer {
		@Override
		public ImageIcon getIcon(ManagedObject instrClassifMo, boolean selected, boolean expanded, boolean leaf) {
			// Root nodes with no parent get the classification icon, nodes carrying an INSTR_ID
			// get the empty icon, and other nodes get the closed-group icon.
			if (instrClassifMo.get(InstrumentClassificationType.PARENT_ID) == null)
				return ClassificationIcons.ClASSIFICATION_ICON;
			if (instrClassifMo.get(InstrumentClassificationType.INSTR_ID) != null)
				return ClassificationIcons.EMPTY_ICON;
			return ClassificationIcons.UD_GROUP_CLOSED_ICON;
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject managedObject,	boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}
	}
}
