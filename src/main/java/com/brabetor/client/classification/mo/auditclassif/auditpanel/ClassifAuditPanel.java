/*
 * Builds the audit view for one group. A filter area with a date range, a change-type list and
 * Clear/View buttons sits above a table of classification audit rows. The table is filtered by an
 * AuditTableMoFilter that reads those same input components. Back and navigate actions, in the
 * toolbar and the table's popup menu, move between groups through one shared stack of group keys.
 * Each group change fires a filter listener that rebuilds the panel's titled border from the root
 * path, the stack contents and the current group. Filter inputs reach the table only when View
 * refreshes it, and Clear resets the inputs without refreshing.
 */
package com.brabetor.client.classification.mo.auditclassif.auditpanel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoSelectedElementList;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.Sort;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

class ClassifAuditPanel extends AbstractJMoPanel {

	/**
	 * Accepts audit rows whose change type id is 3 and whose OLD_VALUE text equals the group id;
	 * groupId 42 matches an old value of "42".
	 */
	private static class HierarchyGroupMoFilter implements MoFilter {
		private final Integer groupId;

		private HierarchyGroupMoFilter(Integer groupId) {
			this.groupId = groupId;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			if (!Utils.equals(mo.get(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID), Integer.valueOf(3))) {
				return false;
			} else {
				String oldValue = mo.get(ClassifAuditType.OLD_VALUE);
				return StringUtils.equals(oldValue, groupId.toString());
			}
		}
	}

	private final ManagedObject groupMo;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * The same instance is handed to every BackAction and NavigateToGroupAction, and
	 * stringifyStack reads it to build the border title.
	 */
	private final Stack<Key> groupNavigationStack;

	private GUIDateComboBox beginDateComboBox;
	private GUIDateComboBox endDateComboBox;
	private JMoSelectedElementList selectedChangeType;
	private JMoTable auditTable;
	private MoSelectionHandler selectionHandler;

	ClassifAuditPanel(final ManagedObject groupMo, final MoSet moSet, final MoAccess moAccess) {
		this.groupMo = groupMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.groupNavigationStack = new Stack<Key>();
		setLayout(new BorderLayout());
		createLayout();
	}

	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());
		// The filter panel must be built first: createAuditPanel hands the date combos and
		// change-type list it creates to AuditTableMoFilter, and they would still be null
		// otherwise.
		add(createFilterPanel(), BorderLayout.NORTH);
		add(createAuditPanel(), BorderLayout.CENTER);
	}

	private JComponent createAuditPanel() {
		// Must exist before createAuditTable and createNavigateGroupAction, which both receive it.
		selectionHandler = new MoSelectionHandler();
		final AuditTableMoFilter tableFilter = new AuditTableMoFilter(this.groupMo.get(UdGroupType.ID), beginDateComboBox, endDateComboBox, selectedChangeType);

		final JPanel auditPanel = new JPanel(new BorderLayout());
		final JToolBar jToolBar = new JToolBar();

		// Built before the toolbar buttons because it assigns auditTable, which the back and
		// navigate actions capture at construction.
		final JComponent table = createAuditTable(tableFilter);

		jToolBar.add(createBackButton(tableFilter));
		jToolBar.add(createNavigateToGroupButton(tableFilter));

		auditPanel.add(jToolBar, BorderLayout.NORTH);
		auditPanel.add(table, BorderLayout.CENTER);

		String bucketAuditPrefix = ATRResource.getString("bucket.audit");
		MoStringifier udGroupStringifier = descriptionHandler.getStringifier(UdGroupType.INSTANCE);
		final String rootPath = getPathOfGroup(groupMo);
		final String rootTitle = bucketAuditPrefix + " " + rootPath;
		// The initial title is prefix, space, ancestor path, slash and the group's label. For
		// prefix "Audit", path "A/B" and group "C" it reads "Audit A/B/C". A top-level group gives
		// "Audit /C".
		TitledBorder auditTableBorder = BorderFactory.createTitledBorder(rootTitle + "/" + udGroupStringifier.toString(groupMo, moSet));
		auditPanel.setBorder(auditTableBorder);

		// Runs after every group switch, from either the back or the navigate action, so the title
		// tracks the current group.
		tableFilter.addFilterListener((groupId) -> stringify(groupId, rootTitle, udGroupStringifier, auditPanel));
		return auditPanel;
	}

	private void stringify(Integer groupId, String rootTitle, MoStringifier udGroupStringifier, JPanel auditPanel) {
		final String groupStringification = stringifyCurrentGroup(groupId, udGroupStringifier);
		final String stackStringification = stringifyStack(udGroupStringifier);
		// For rootTitle "Audit A", a stack holding X then Y and current group Z, the new title is
		// "Audit A/X/Y/Z". An empty stack gives "Audit A/Z".
		updateBorder(rootTitle + stackStringification + "/" + groupStringification, auditPanel);
	}

	private String stringifyStack(MoStringifier udGroupStringifier) {
		StringBuilder buffer = new StringBuilder();
		if (!groupNavigationStack.isEmpty()) {
			buffer.append("/");
		}
		// Stack iteration runs from the oldest pushed key to the newest, so the labels come out in
		// navigation order, joined by "/" with a leading "/".
		Iterator iterator = groupNavigationStack.iterator();
		while (iterator.hasNext()) {
			Key moKey = (Key)iterator.next();
			String groupStringification = stringifyCurrentGroup(moKey.getValue(UdGroupType.ID), udGroupStringifier);
			buffer.append(groupStringification);
			if (iterator.hasNext()) {
				buffer.append("/");
			}
		}
		return buffer.toString();
	}

	/**
	 * Tries three sources for a label in turn. If the group is in moSet, its stringifier is used.
	 * Otherwise the changed value of the first audit row matched by HierarchyGroupMoFilter is
	 * used. If neither exists, the label is the localized ID name, "=" and the id, for example
	 * "Id=57".
	 */
	private String stringifyCurrentGroup(Integer groupId, MoStringifier udGroupStringifier) {
		String groupStringification;
		ManagedObject udGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId));
		if (udGroupMo == null) {
			List auditHierarchyGroupMos = moSet.getAll(ClassifAuditType.INSTANCE, new HierarchyGroupMoFilter(groupId));
			if (auditHierarchyGroupMos.isEmpty()) {
				String idStr = descriptionHandler.getName(UdGroupType.ID);
				groupStringification = idStr + "=" + groupId.toString();
			} else {
				ManagedObject classifAuditMo = (ManagedObject) auditHierarchyGroupMos.get(0);
				groupStringification = classifAuditMo.get(ClassifAuditType.CLASSIF_CHANGES_VALUE);
			}
		} else {
			groupStringification = udGroupStringifier.toString(udGroupMo, moSet);
		}
		return groupStringification;
	}

	private void updateBorder(String borderTitle, JPanel auditPanel) {
		auditPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
	}

	/**
	 * Recurses through ancestor links up to a group with no hierarchy row. The result joins labels
	 * with "/", e.g. root "A" then "B" yields "A/B".
	 */
	private String getPathOfGroup(ManagedObject groupMo) {
		// Hierarchy rows whose GROUP_ID is this group link it to an ancestor; having none marks a
		// top-level group and ends the recursion.
		MoList hierarchyMos = moSet.find(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, groupMo.get(UdGroupType.ID));
		if (hierarchyMos.isEmpty()) {
			return "";
		}

		// Only the first hierarchy row is followed, and requireNonNull throws if its ancestor link
		// cannot be resolved in moSet.
		ManagedObject fatherGroupMo = MoLinkUtils.findTargetMo(hierarchyMos.getFirstOrNull(), UdHierarchyType.ANCESTOR_ID, moSet);
		MoStringifier stringifier = descriptionHandler.getStringifier(Objects.requireNonNull(fatherGroupMo).getObjectType());
		String ancestorPath = getPathOfGroup(fatherGroupMo);
		// The result holds ancestor labels only; the group's own label is left for the caller to
		// append.
		return (ancestorPath.isEmpty() ? "" : ancestorPath + "/") + stringifier.toString(fatherGroupMo, moSet);
	}

	private JComponent createFilterPanel() {
		final JPanel filterPanel = GUIGridPanelBuilder.init()
			.add(createDatesPanel())
			.add(createSelectedChangeTypePanel())
			.getPanel();
		JPanel mainFilterPanel = GUIGridPanelBuilder.init(GridBagConstraints.SOUTHEAST, true).
			add(filterPanel).add((JComponent) Box.createGlue()).
			add(createClearButton(), GridBagConstraints.BOTH, new Insets(5,5,5,5), GridBagConstraints.SOUTHWEST, 1).
			add(createViewButton(), GridBagConstraints.BOTH, new Insets(5,5,5,5), GridBagConstraints.SOUTHEAST, 1).
			getPanel();
		mainFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
		return mainFilterPanel;
	}

	/**
	 * Null dates and an empty selection make AuditTableMoFilter accept all dates and types; the
	 * table keeps its rows until View is pressed.
	 */
	private void clearFilters() {
		beginDateComboBox.setDate(null);
		endDateComboBox.setDate(null);
		selectedChangeType.reset();
	}

	private JComponent createClearButton() {
		// A throwaway factory with its own selection handler, separate from the table's, used only
		// to build the button.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), descriptionHandler, false);
		final JButton clearButton = editorFactory.getJButton(
			JButtonBuilder.init().withLabel(ATRResource.getString("Clear")).withIcon(IconsResource.getImageIcon("clear.icon")));
		clearButton.setName("clearButton");
		clearButton.addActionListener(e -> clearFilters());
		return clearButton;
	}

	private JComponent createViewButton() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), descriptionHandler, false);
		final JButton viewButton = editorFactory.getJButton(
			JButtonBuilder.init().withLabel(ATRResource.getString("view.button")).withIcon(IconsResource.getImageIcon("preview.icon")));
		viewButton.setName("viewButton");
		// Refreshing re-runs AuditTableMoFilter, which is the only way the current filter inputs
		// reach the table.
		viewButton.addActionListener(e -> auditTable.refresh());
		return viewButton;
	}

	private JPanel createDatesPanel() {
		beginDateComboBox = new GUIDateComboBox();
		beginDateComboBox.setName("beginDateCombo");
		endDateComboBox = new GUIDateComboBox();
		endDateComboBox.setName("endDateCombo");

		return GUIGridPanelBuilder.init().
			add(ATRResource.getString("date.from"), beginDateComboBox).
			newRow().
			add(ATRResource.getString("date.to"), endDateComboBox).
			getPanel();
	}


	private JPanel createSelectedChangeTypePanel() {
		// Lists change types by EXT_NAME in three columns; AuditTableMoFilter reads the ID of
		// whatever is selected here.
		selectedChangeType = JMoSelectedElementListBuilder
			.init(TClassifChangesTypeType.EXT_NAME, descriptionHandler, moSet)
			.setNumberOfColumns(3)
			.getJMoSelectedElementList();

		return GUIGridPanelBuilder.init().add(selectedChangeType).getPanel();
	}

	private JComponent createAuditTable(final AuditTableMoFilter tableFilter) {
		final JMoTableBuilder builder = JMoTableBuilder.init(ClassifAuditType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, true).
			setFilter(tableFilter).
			addColumn(ClassifAuditType.MODIF_DATE).
			setDefaultSorted(Sort.DESCENDING).
			addColumn(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID).
			addColumn(ClassifAuditType.CLASSIF_CHANGES_VALUE).
			addColumn(ClassifAuditType.OLD_VALUE).
			addColumn(ClassifAuditType.NEW_VALUE).
			addColumn(ClassifAuditType.TECH_USER_ID);
		// The optional comment column goes after the fixed columns, so the width settings below
		// still address the first three added columns.
		addAuditCommentColumnIfNeeded(builder);
		auditTable = builder.getTable();
		TableColumnModel columnModel = auditTable.getColumnModel();
		// The first three columns, in the order added, are modification date, change type and
		// changed value.
		columnModel.getColumn(0).setPreferredWidth(200);
		columnModel.getColumn(1).setPreferredWidth(100);
		columnModel.getColumn(2).setPreferredWidth(100);

		final JPanel auditPanel = new JPanel(new BorderLayout());
		auditPanel.add(new JScrollPane(auditTable));
		JMoPopupMenu defaultTablePopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(auditTable);
		// The popup menu gets its own action instances, separate from the toolbar's. The explicit
		// NAME values give the menu items text, while the toolbar back button shows only its icon
		// and tooltip.
		NavigateToGroupAction navigateGroupAction = createNavigateGroupAction(tableFilter);
		navigateGroupAction.putValue(AbstractAction.NAME, ATRResource.getString("viewChildAuditGroup"));
		BackAction backAction = createBackMoAction(tableFilter);
		backAction.putValue(AbstractAction.NAME, ATRResource.getString("viewParentAuditGroup"));
		defaultTablePopupMenu.add(backAction);
		defaultTablePopupMenu.add(navigateGroupAction);
		auditTable.setPopupMenu(defaultTablePopupMenu);
		return auditPanel;
	}

	private void addAuditCommentColumnIfNeeded(JMoTableBuilder builder) {
		// The comment column is added only when moAccess reports audit comments.
		if (moAccess.isWithAuditComment()) {
			// Computed per row: it finds the association rows whose AUDIT_ID is this audit row's
			// ID and whose AUDIT_TYPE_ID is 14, then loads the comment of the first one. It yields
			// "" when there is no association or the comment object is missing.
			builder.addColumn(ATRResource.getString("columnName.Comment"), (auditMo, sourceMoSet) -> {
				Object auditId = auditMo.get(ClassifAuditType.ID);
				MoList auditAssocMos = sourceMoSet.getAll(AuditCommentAssocType.INSTANCE,
					new AndFilter(new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
						new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(14))));
				if (auditAssocMos.isNotEmpty()) {
					Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
					ManagedObject commentMo = sourceMoSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
					if (commentMo != null) {
						return commentMo.get(AuditCommentType.COMMENT);
					}
				}
				return "";
			});
		}
	}

	private JMoButton createNavigateToGroupButton(final AuditTableMoFilter tableFilter) {
		NavigateToGroupAction action = createNavigateGroupAction(tableFilter);
		// The update functor ignores the object it is given and asks the action's
		// specificallyEnabled().
		JMoButton jMoButton = createButton(action, mo -> action.specificallyEnabled());
		jMoButton.setName("NavigateAuditGroup");
		return jMoButton;
	}

	private JMoButton createButton(MoAction action, JMoButton.Functor updateFunctor) {
		JMoButton jMoButton = new JMoButton(action);
		jMoButton.setUpdateFunctor(updateFunctor);
		return jMoButton;
	}

	private JButton createBackButton(final AuditTableMoFilter tableFilter) {
		BackAction backAction = createBackMoAction(tableFilter);
		// A plain JButton follows the action's enabled state, which BackAction's filter listener
		// drives.
		JButton jButton = new JButton(backAction);
		// Swing buttons take their tooltip from SHORT_DESCRIPTION, so the LONG_DESCRIPTION text is
		// copied over by hand.
		jButton.setToolTipText((String) backAction.getValue(AbstractAction.LONG_DESCRIPTION));
		jButton.setName("BackAuditGroup");
		return jButton;
	}

	private BackAction createBackMoAction(final AuditTableMoFilter tableFilter) {
		// Captures auditTable at this moment, so this must be called only after createAuditTable
		// has assigned it.
		return new BackAction(tableFilter, auditTable, groupNavigationStack);
	}

	private NavigateToGroupAction createNavigateGroupAction(final AuditTableMoFilter tableFilter) {
		// Captures the current selectionHandler and auditTable, so the same ordering applies.
		return new NavigateToGroupAction(selectionHandler, tableFilter, auditTable, groupNavigationStack);
	}

	@Override
	public boolean isModified() {
		// The panel is read-only: it never reports modifications and commit saves nothing.
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}
}
