/*
 * Builds the Swing panel that shows comment nodes as a tree table with code and short-definition
 * columns, an optional audit button column, a default tree toolbar and, when the category handler
 * allows comment edition, a status filter combo underneath. The constructor builds the whole
 * layout at once, so treeTable and toolBar are set before any public method can run. Picking a
 * status hands the choice to the shared selection handler, resets the hierarchy manager and
 * restores the captured tree state. After construction, callers add toolbar buttons and actions
 * for a right-table popup menu that is created on first use.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class CategoriesAndCommentariesTreePanel extends JPanel {

	private final HierarchyManager hierarchyManager;

	private final MoSet moSet;

	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	private final ActionConverter auditActionConverter;

	private final CategoriesAndCommentsTreePanelBuilder.CategoryHandler categoryHandler;

	private JToolBar toolBar;

	/* Popup menu for the right table */
	private JMoPopupMenu rightTablePopupMenu = null;

	/**
	 * Assigned in createTreePanel during construction; the getter, the search button and the popup
	 * menu all depend on it being non-null.
	 */
	private JTreeTableScrollPane treeTable;

	/**
	 * Package-private, so panels come from CategoriesAndCommentsTreePanelBuilder.getTreePanel,
	 * which passes its own hierarchy manager and handlers.
	 */
	CategoriesAndCommentariesTreePanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, HierarchyManager hierarchyManager,
			ActionConverter auditActionConverter, CategoriesAndCommentsTreePanelBuilder.CategoryHandler categoryHandler) {
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.hierarchyManager = hierarchyManager;
		this.auditActionConverter = auditActionConverter;
		this.categoryHandler = categoryHandler;
		// The description handler is read from moAccess once and reused for the tree table, the
		// filter combo's editor factory, the status label and the search action.
		this.descriptionHandler = moAccess.getDescriptionHandler();
		createLayout();
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		add(createTreePanel(), BorderLayout.CENTER);
	}

	private JPanel createTreePanel() {
		// The column order fixes positions in the right table: EXT_CODE is column 0,
		// SHORT_DEFINITION is column 1 and the audit button, when present, is column 2, which is
		// what the resize calls below rely on.
		JMoTreeTableBuilder builder = JMoTreeTableBuilder.init(moSet, hierarchyManager, CommentNodeType.INSTANCE, false, descriptionHandler, selectionHandler)
			.addColumn(CommentNodeType.EXT_CODE)
			.addColumn(CommentNodeType.SHORT_DEFINITION);
		if (auditActionConverter != null) {
			builder.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), auditActionConverter);
		}
		treeTable = builder.useObjectTypeRenderer(CommentNodeType.INSTANCE, new CommentariesNodeItemRenderer())
			.setScrollable(false)
			.getTreeTable();
		treeTable.expandAtLevel(1);
		TableUtils.resizeColumn(treeTable.getRightTable(), 0, 200);
		TableUtils.resizeColumn(treeTable.getRightTable(), 1, 160);
		if (auditActionConverter != null) {
			TableUtils.resizeIconColumn(treeTable.getRightTable(), 2);
		}
		treeTable.setName("treeTableCategory");
		JPanel treePanel = new JPanel(new BorderLayout());

		// The tree's own toolbar is kept in a field so that addButtonInToolbar,
		// addSeparatorInToolbar and addSearchCommentInToolbar append to the bar shown above the
		// tree.
		toolBar = treeTable.getDefaultTreeToolBar();
		treePanel.add(toolBar, BorderLayout.NORTH);
		treePanel.add(treeTable, BorderLayout.CENTER);

		// The status filter combo appears only for handlers that allow comment edition; otherwise
		// all comment nodes stay visible.
		if (categoryHandler.allowsCommentEdition()) {
			treePanel.add(createFilteringPanel(), BorderLayout.SOUTH);
		}
		return treePanel;
	}

	private JPanel createFilteringPanel() {
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		JMoComboBox filterStatusCombo = factory.getSelectionComboBox(TCommentStatusType.EXT_NAME, MoFilter.ALL, true,
			new SelectionChange.Default(TCommentStatusType.INSTANCE, selectionHandler) {
				@Override
				public void selected(ManagedObject statusMo) {
					// The default selection handling runs before the hierarchy is reset, so the
					// new status is already passed to the shared selection handler when the nodes
					// are filtered again.
					super.selected(statusMo);
					// The tree state is captured before the reset and restored after it, so the
					// user's view of the tree is carried over into the rebuilt hierarchy.
					JMoTreeState state = treeTable.getRightTable()
						.getTree()
						.getCurrentState();
					hierarchyManager.reset();
					state.restore();
					treeTable.updateUI();
				}
			});
		filterStatusCombo.setName("filterStatusCombo"); //-nls
		return GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(CommentType.STATUS_ID)))
			.add(filterStatusCombo, new Insets(5, 5, 5, 5)).getFilledPanel();
	}

	public JTreeTableScrollPane getTreeTable() {
		return treeTable;
	}

	public void addButtonInToolbar(JButton btn) {
		toolBar.add(btn);
	}

	public void addSeparatorInToolbar() {
		toolBar.addSeparator();
	}

	/**
	 * The search action is bound to the right table's tree, the hierarchy manager and the MoSet,
	 * and it searches CommentNode objects only.
	 */
	public void addSearchCommentInToolbar() {
		final SearchMoAction searchCommentAction = new SearchMoAction(new SearchMoAction.Context(getTreeTable().getRightTable()
			.getTree(),
			hierarchyManager, moSet, descriptionHandler),
			CommentNodeType.INSTANCE, this);
		JButton openCommentBtn = new JButton(searchCommentAction);
		// The button text is cleared so that the action gives the button no label text.
		openCommentBtn.setText(""); //-nls
		openCommentBtn.setName("searchCommentBtn");
		toolBar.add(openCommentBtn);
	}

	/**
	 * Actions are appended after the separator that is added when the menu is created, below the
	 * built-in expand entries.
	 */
	public void addActionInPopupMenu(Action action) {
		getOrCreateRightTablePopupMenu().add(action);
	}

	/**
	 * Created lazily on the first call: it builds the expand popup for CommentNode rows, installs
	 * it on the right table and adds one separator. Later calls return the same menu, so the
	 * separator is added only once.
	 */
	JPopupMenu getOrCreateRightTablePopupMenu() {
		if (this.rightTablePopupMenu == null) {
			this.rightTablePopupMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(treeTable.getRightTable(), null, null, CommentNodeType.INSTANCE, null);
			this.treeTable.getRightTable()
				.setPopupMenu(rightTablePopupMenu);
			this.rightTablePopupMenu.addSeparator();
		}
		return this.rightTablePopupMenu;
	}
}
