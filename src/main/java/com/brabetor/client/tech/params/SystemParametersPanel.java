/*
 * Loads every parameter record and shows the records as a tree table grouped by module, with a
 * search field. loadData fills moSet with the query result. createLayout then rebuilds moSet as an
 * in-memory hierarchy with one root, one node per module and one leaf per parameter. It wires a
 * HierarchyManager with filters that read the search field, then builds the table. Each edit of
 * the search text resets the hierarchy and re-expands the tree, so the filters run again against
 * the current text.
 */
package com.brabetor.client.tech.params;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyAssocLongType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SystemParametersPanel extends JPanel {
	
	/**
	 * Holds the raw parameter records after loadData, then the synthetic root, association and
	 * node objects after createLayout.
	 */
	private MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private JTreeTableScrollPane treeTableScrollPane;
	
	//Filter
	private JTextField searchTextField;
	/**
	 * Assigned in createLayout; filterUpdated relies on it being set.
	 */
	private HierarchyManager hierarchyManager;
	
	
	public SystemParametersPanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		descriptionHandler = moAccess.getDescriptionHandler();
		
		// Order matters: createLayout reads the parameters that loadData put into moSet.
		loadData();
		createLayout();
	}
	
	
	/**
	 * Runs one select-all query for parameter records and collects the results into a new set in
	 * the access object's locale.
	 */
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(ATTRParamType.INSTANCE).selectAll()}))
			.getMoSet();
	}
	
	
	protected void createLayout() {
		// The root has ID 1, which is why module nodes get parent ID 1 and node numbering starts
		// at 2.
		ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
		moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
		
		List<ManagedObject> systemParamMos = new ArrayList<>();
		
		MoList allParams = moSet.getAll(ATTRParamType.INSTANCE);
		// Parameters with an empty module get "Unassigned module" on a cloned copy, so each one
		// falls under some module node; the list is then sorted by parameter name.
		allParams = new MoList(allParams.map(managedObject -> {
			if (StringUtils.isEmptyString(managedObject.get(ATTRParamType.ATTR_MODULE)))
				return managedObject.cloneBuilder().set(ATTRParamType.ATTR_MODULE, "Unassigned module").getMo();
			else
				return managedObject;
		})).sort(MoSorter.initWithField(ATTRParamType.ATTR_NAME));
		
		Set<String> moduleNames = allParams.getUniqueValues(ATTRParamType.ATTR_MODULE);
		// One counter numbers module and parameter nodes alike, so their IDs never clash. For
		// example, two modules and three parameters give IDs 2 and 3 to the modules, in the set's
		// iteration order, and 4, 5 and 6 to the parameters.
		int moduleId = 2;
		Map<String, ManagedObject> moduleByName = new HashMap<>();
		for (String moduleName : moduleNames) {
			ManagedObject parentParamMo = ManagedObjectBuilder.init(SystemParameterType.INSTANCE)
				.set(SystemParameterType.PARENT_ID, 1L)
				.set(SystemParameterType.ID, moduleId)
				.set(SystemParameterType.NAME, moduleName)
				.getMo();
			systemParamMos.add(parentParamMo);
			// Only module nodes are linked to the root through an association; parameters hang off
			// their module through PARENT_ID.
			systemParamMos.add(HierarchyAssocLongType.createAssociation(parentParamMo.get(SystemParameterType.ID), rootMo));
			
			moduleByName.put(moduleName, parentParamMo);
			
			moduleId++;
		}
		
		for (ManagedObject param : allParams) {
			String moduleName = param.get(ATTRParamType.ATTR_MODULE);
			// The module names came from this same defaulted list, so each parameter finds its
			// module node here.
			ManagedObject parentModuleMo = moduleByName.get(moduleName);
			
			ManagedObject paramMo = ManagedObjectBuilder.init(SystemParameterType.INSTANCE)
				.set(SystemParameterType.PARENT_ID, parentModuleMo.get(SystemParameterType.ID))
				.set(SystemParameterType.ID, moduleId)
				.set(SystemParameterType.NAME, param.<String>get(ATTRParamType.ATTR_NAME))
				.set(SystemParameterType.VALUE, param.<String>get(ATTRParamType.ATTR_VALUE))
				.set(SystemParameterType.COMMENTS, param.<String>get(ATTRParamType.COMMENTS))
				.getMo();
			
			systemParamMos.add(paramMo);
			
			moduleId++;
		}
		
		// From here on the tree table reads these synthetic nodes and associations, not the raw
		// parameter records.
		moSet.reset(new ObjectType[]{HierarchyAssocLongType.ASSOCIATION_TYPE, SystemParameterType.INSTANCE}, systemParamMos);
		
		JPanel filterPanel = createFilterPanel();
		ParameterFilter childFilter = new ParameterFilter();
		// Root-to-module links go through the associations, and module nodes are filtered by
		// NodeFilter so that empty groups drop out. Module-to-parameter links go through
		// PARENT_ID, with ParameterFilter applying the search. Both node types sort by their NAME
		// text.
		hierarchyManager = HierarchyManagerBuilder.init(moSet)
			.declare(HierarchyRootType.ID, SystemParameterType.ID, HierarchyAssocLongType.ROOT_ID, HierarchyAssocLongType.ASSOCIATION_ID, MoFilter.ALL, new NodeFilter(systemParamMos, childFilter))
			.declare(SystemParameterType.ID, SystemParameterType.PARENT_ID, MoFilter.ALL, new ParameterFilter())
			.registerSorter(SystemParameterType.INSTANCE, StringifierSorter.init(moSet, descriptionHandler.getStringifier(SystemParameterType.NAME)))
			.registerSorter(HierarchyRootType.INSTANCE, StringifierSorter.init(moSet, descriptionHandler.getStringifier(SystemParameterType.NAME)))
			.get(rootMo);
		
		treeTableScrollPane = JMoTreeTableBuilder.init(moSet, hierarchyManager, SystemParameterType.INSTANCE, false, descriptionHandler, selectionHandler)
			.addColumn(SystemParameterType.NAME)
			.addColumn(SystemParameterType.VALUE)
			.addColumn(SystemParameterType.COMMENTS)
			.getTreeTable();
		treeTableScrollPane.setName("treeTableScrollPane");
		
		JMoTreeTable treeTable = treeTableScrollPane.getRightTable();
		// Column indexes follow the addColumn order: 0 is name, 1 is value, 2 is comments.
		TableUtils.resizeColumn(treeTable, 0, 250);
		TableUtils.resizeColumn(treeTable, 1, 100);
		TableUtils.resizeColumn(treeTable, 2, 450);
		
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(treeTable);
		ExcelSupportBuilder.addExcelSupportToJMo(treeTableScrollPane, popupMenu, false, moSet);
		
		setLayout(new BorderLayout());
		JPanel treeTablePanel = new JPanel(new BorderLayout());
		treeTablePanel.add(treeTableScrollPane.getDefaultTreeToolBar(), BorderLayout.NORTH);
		treeTablePanel.add(treeTableScrollPane, BorderLayout.CENTER);
		
		add(filterPanel, BorderLayout.NORTH);
		add(treeTablePanel, BorderLayout.CENTER);
	}
	
	
	/**
	 * The search field is stored in searchTextField, which ParameterFilter reads on every accept
	 * call rather than keeping a copy.
	 */
	private JPanel createFilterPanel() {
		searchTextField = createTextField("nameFilter");
		
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
			.add(ATRResource.getString("search"), searchTextField);
		
		JPanel filterPanel = builder.getFilledPanel();
		
		JComponentUtils.resizeComponent(searchTextField, new Dimension(200, searchTextField.getPreferredSize().height));
		
		filterPanel.setName("filterPanel");
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
		
		return filterPanel;
	}
	
	
	private JTextField createTextField(String name) {
		JTextField textField = new JTextField();
		textField.setName(name);
		// Every kind of document change (insert, removal or attribute change) triggers a refilter.
		textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				filterUpdated();
			}
			
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				filterUpdated();
			}
			
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				filterUpdated();
			}
		});
		return textField;
	}
	
	
	/**
	 * Resetting the hierarchy applies the filters again with the current text; expanding all then
	 * shows every remaining parameter under its module.
	 */
	private void filterUpdated() {
		hierarchyManager.reset();
		
		treeTableScrollPane.expandAll();
		treeTableScrollPane.updateUI();
	}
	
	
	/**
	 * In-memory type, not stored in the database, used for both module and parameter nodes; module
	 * nodes leave VALUE and COMMENTS unset, and ID is the key.
	 */
	private static class SystemParameterType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SystemParameter").setNotInDatabase();
		
		public static final ObjectType INSTANCE = builder.getObjectType();
		
		public static final LongField ID = FieldFactory.init(builder, "id", "ID").asLong();
		public static final LongField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").asLong();
		public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();
		public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").asString();
		public static final StringField COMMENTS = FieldFactory.init(builder, "comments", "COMMENTS").asString();
		
		
		static {
			builder.addKey(ID);
			// Objects of this type are displayed by their NAME.
			TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> mo.get(NAME));
		}
		
	}
	
	/**
	 * An inner class so that it can read searchTextField live. A parameter passes when the search
	 * text appears, ignoring case, in its name, value or comments; for example, "time" matches a
	 * value of "TIMEOUT".
	 */
	private class ParameterFilter implements MoFilter {
		
		@Override
		public boolean accept(ManagedObject paramMo) {
			return acceptMo(paramMo, searchTextField, SystemParameterType.NAME) ||
				acceptMo(paramMo, searchTextField, SystemParameterType.VALUE) ||
				acceptMo(paramMo, searchTextField, SystemParameterType.COMMENTS);
		}
		
		
		private boolean acceptMo(ManagedObject paramMo, JTextField textField, StringField nameField) {
			return acceptString(textField.getText(), paramMo.get(nameField));
		}
		
		
		/**
		 * An empty search accepts everything; otherwise an empty field value never matches.
		 */
		private boolean acceptString(String expectedText, String value) {
			if (StringUtils.isEmptyString(expectedText))
				return true;
			if (StringUtils.isEmptyString(value)) {
				return false;
			}
			return value.toUpperCase().contains(expectedText.toUpperCase());
		}
		
	}
	
	
	/**
	 * Keeps a module node only when at least one of its parameters passes the search, so modules
	 * with no matches disappear from the tree.
	 */
	private static class NodeFilter implements MoFilter {
		
		private final List<ManagedObject> systemParamMos;
		/**
		 * The same ParameterFilter that is used for leaves, so modules and parameters are judged
		 * by the same search text.
		 */
		private final ParameterFilter childFilter;
		
		
		private NodeFilter(List<ManagedObject> systemParamMos, ParameterFilter childFilter) {
			this.systemParamMos = systemParamMos;
			this.childFilter = childFilter;
		}
		
		
		@Override
		public boolean accept(ManagedObject paramMo) {
			// Children are found by scanning all nodes for PARENT_ID equal to this node's ID.
			// Module nodes carry PARENT_ID 1 and have IDs from 2 up, so only parameters match
			// here.
			MoList children = MoUtils.filter(systemParamMos, SystemParameterType.PARENT_ID, paramMo.get(SystemParameterType.ID));
			return MoUtils.filter(children, childFilter).isNotEmpty();
		}
		
	}
}
