/*
 * Builds a Swing tree of managed objects, or a tree-table cell renderer, from one tree model:
 * chained setters only record options, and getTree, getTreePanel or getTreeTableRenderer applies
 * them. Per-type item renderers, label stringifiers and tooltip stringifiers are kept in maps that
 * are handed to the renderer and tree when these are built. When no per-type renderer is
 * registered, getTree uses a plain renderer that only hides the root icon. Otherwise
 * MultipleObjectTypeRenderer sets theme colours, a tooltip and the item renderer's icon, font and
 * colour, and returns a check renderer for nodes that have a checker. CheckEditor reuses that same
 * renderer, so clicking a node drawn as a check box starts an edit whose value comes from that
 * check renderer.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.MoTreeTableCellRenderer;
import com.brabetor.gui.mo.utils.ColorComponentProvider;
import com.brabetor.gui.tree.CheckRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JMoTreeBuilder {

	private final DefaultMoTreeModel model;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final boolean isRightReadOnly;

	private ItemRenderer defaultTreeRenderer;
	/**
	 * Keyed by object type; if it stays empty, getTree ignores defaultTreeRenderer and the tooltip
	 * stringifiers, because it falls back to the plain renderer.
	 */
	private final Map<ObjectType, ItemRenderer> renderers = new HashMap<ObjectType, JMoTreeBuilder.ItemRenderer>();
	private final Map<ObjectType, MoStringifier> specificStringifiers = new HashMap<>();
	private final Map<ObjectType, MoStringifier> toolTipStringifierByType = new HashMap<>();
	private boolean isDraggable = false;
	private boolean isDroppable = false;
	private boolean allowRootDraggable;
	/**
	 * Both actions default to NULL and reach the tree only when setAsDraggable or setAsDroppable
	 * has also set the matching flag.
	 */
	private DragAction dragAction = DragAction.NULL;
	private DropAction dropAction = DropAction.NULL;
	private boolean isMultipleSelection = false;
	private boolean isRootVisible = true;

	/**
	 * Starts a builder for a new JTree widget.
	 * 
	 * @param moPanelContext
	 *            the main application context
	 * @return the builder
	 */
	public static JMoTreeBuilder init(HierarchyManager hierarchyManager, MoPanelContext moPanelContext) {
		// Takes the set, selection and description handlers and the read-only flag from the
		// context; a read-only context later makes CheckEditor refuse every edit.
		return new JMoTreeBuilder(new DefaultMoTreeModel(hierarchyManager), moPanelContext.getMoSet(), moPanelContext.getSelectionHandler(),
				moPanelContext.getDescriptionHandler(), moPanelContext.isReadOnly());
	}

	/**
	 * Starts a builer for a new JTree widget that will share the same
	 * TreeModel.
	 */
	public static JMoTreeBuilder init(DefaultMoTreeModel model, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
			boolean isRightReadOnly) {
		// Passing the model of an existing tree makes both trees show the same nodes.
		return new JMoTreeBuilder(model, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
	}

	protected JMoTreeBuilder(DefaultMoTreeModel model, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
			boolean isRightReadOnly) {
		this.model = model;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.isRightReadOnly = isRightReadOnly;
	}

	public JMoTreeBuilder setAsDraggable(DragAction dragAction) {
		// Root nodes stay non-draggable through this overload.
		setAsDraggable(dragAction, false);
		return this;
	}

	public JMoTreeBuilder setAsDraggable(DragAction dragAction, boolean allowRootDraggable) {
		this.dragAction = dragAction;
		this.allowRootDraggable = allowRootDraggable;
		isDraggable = true;
		return this;
	}

	public JMoTreeBuilder setAsDroppable(DropAction dropAction) {
		isDroppable = true;
		this.dropAction = dropAction;
		return this;
	}

	public JMoTreeBuilder setAsMultipleSelection() {
		isMultipleSelection = true;
		return this;
	}

	public JMoTreeBuilder setRootAsNotVisible() {
		isRootVisible = false;
		return this;
	}

	public JMoTreeBuilder useObjectTypeToolTipStringifier(ObjectType objectType, MoStringifier tootTipStringifier) {
		toolTipStringifierByType.put(objectType, tootTipStringifier);
		return this;
	}

	public JMoTreeBuilder setSpecificLabelStringifier(ObjectType objectType, MoStringifier specificLabelStringifier) {
		specificStringifiers.put(objectType, specificLabelStringifier);
		return this;
	}

	public JMoTreeBuilder useObjectTypeRenderer(ObjectType objectType, ItemRenderer itemRenderer) {
		// A null stored under a type would make getOrDefault in MultipleObjectTypeRenderer return
		// null for that type instead of the default renderer, so it is refused here.
		if (itemRenderer == null) {
			throw new InvalidCodeException("Null renderer not allowed");
		}
		renderers.put(objectType, itemRenderer);
		return this;
	}

	public JMoTreeBuilder useDefaultRenderer(ItemRenderer defaultTreeRenderer) {
		// May stay null; types without their own renderer then keep the default font and colour
		// and get no icon from an item renderer.
		this.defaultTreeRenderer = defaultTreeRenderer;
		return this;
	}

	public JMoTree getTree() {
		// Built first because the tree and its CheckEditor must share this one renderer instance.
		TreeCellRenderer renderer = getRenderer();
		JMoTree jMoTree = new JMoTree(moSet, model, selectionHandler, descriptionHandler, renderer, false, specificStringifiers);
		// The editor needs the tree itself to turn mouse points into rows.
		jMoTree.setCellEditor(new CheckEditor(renderer, jMoTree, isRightReadOnly));
		// Editing must be on so Swing consults CheckEditor.isCellEditable, which then limits edits
		// to nodes drawn with a check box.
		jMoTree.setEditable(true);

		if (isDraggable) {
			jMoTree.setAsDraggable(dragAction, allowRootDraggable);
		}
		if (isDroppable) {
			jMoTree.setAsDroppable(dropAction);
		}
		if (isMultipleSelection) {
			jMoTree.setAsMultipleSelection();
		}
		// Always applied; it is true unless setRootAsNotVisible was called.
		jMoTree.setRootVisible(isRootVisible);
		return jMoTree;
	}

	public JMoTreePanel getTreePanel() {
		// Each call builds a new tree, so calling it twice yields two independent widgets over the
		// same model.
		return new JMoTreePanel(getTree(), descriptionHandler);
	}

	private TreeCellRenderer getRenderer() {
		// With no per-type renderer, getTree uses the plain renderer; only getTreeTableRenderer
		// always uses the multi-type one.
		if (renderers.isEmpty()) {
			return getDefaultRenderer(model);
		} else {
			return new MultipleObjectTypeRenderer(renderers, defaultTreeRenderer, specificStringifiers, toolTipStringifierByType, false, moSet,
					descriptionHandler, isRightReadOnly);
		}
	}

	public MoTreeTableCellRenderer getTreeTableRenderer() {
		// Built with inTreeTable true, which turns on alternating row backgrounds, even when no
		// per-type renderer was registered.
		MultipleObjectTypeRenderer renderer = new MultipleObjectTypeRenderer(renderers, defaultTreeRenderer, specificStringifiers, toolTipStringifierByType,
				true, moSet, descriptionHandler, isRightReadOnly);
		// A whole JMoTree serves as the table cell renderer and draws only the current row's
		// slice.
		return new MoTreeTableCellRendererImpl(moSet, model, selectionHandler, descriptionHandler, renderer, specificStringifiers);
	}

	public interface ItemRenderer {
		/**
		 * Returns null for everything, which MultipleObjectTypeRenderer reads as keep the default
		 * font and colour and set no icon of its own.
		 */
		ItemRenderer NULL = new ItemRenderer() {

			@Override
			public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
				return null;
			}

			@Override
			public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
				return null;
			}

			@Override
			public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
				return null;
			}
		};

		ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf);

		/**
		 * defaultFont is the font the multi-type renderer captured on its first render, so a null
		 * result keeps it.
		 */
		Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf);

		Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf);
	}

	/**
	 * One tree is laid out over the full table height and, in paint, shifted up by visibleRow
	 * times rowHeight so that only the requested row shows in the cell; for row 3 with a row
	 * height of 20 it is drawn 60 pixels higher.
	 */
	private static class MoTreeTableCellRendererImpl extends JMoTree implements MoTreeTableCellRenderer {

		private MoTreeTableCellRendererImpl(MoSet moSet, DefaultMoTreeModel model, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
				DefaultTreeCellRenderer defaultRenderer, Map<ObjectType, MoStringifier> specificStringifiers) {
			super(moSet, model, selectionHandler, descriptionHandler, defaultRenderer, true, specificStringifiers);
		}

		/**
		 * Set by getTableCellRendererComponent, which the table calls before painting each cell.
		 */
		private int visibleRow;
		/**
		 * Must be set before setBounds runs, because setBounds reads this table's height.
		 */
		private JTable moTreeTable;

		@Override
		public void setMoTreeTable(JTable moTreeTable) {
			this.moTreeTable = moTreeTable;
		}

		@Override
		public void setRowHeight(int rowHeight) {
			// Non-positive heights are ignored; the table is only updated when its height differs,
			// keeping tree rows and table rows aligned.
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (moTreeTable != null && moTreeTable.getRowHeight() != rowHeight) {
					moTreeTable.setRowHeight(getRowHeight());
				}
			}
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			// The y position and the height the table gives the cell are replaced by 0 and the
			// full table height, so the whole tree is laid out and the paint offset selects the
			// row.
			super.setBounds(x, 0, w, moTreeTable.getHeight());
		}

		@Override
		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		@Override
		public Component getTableCellRendererComponent(JTable moTreeTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Copies the table's colours so the tree slice matches the row's selection state.
			if (isSelected) {
				setBackground(moTreeTable.getSelectionBackground());
				setForeground(moTreeTable.getSelectionForeground());
			} else {
				setBackground(moTreeTable.getBackground());
				setForeground(moTreeTable.getForeground());
			}

			visibleRow = row;
			return this;
		}

	}

	private static DefaultTreeCellRenderer getDefaultRenderer(TreeModel model) {
		return new DefaultTreeCellRenderer() {

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// Compared on every render against the model's current root, so only the root
				// loses its icon.
				if (value == model.getRoot()) {
					setIcon(null);
				}
				return this;
			}
		};
	}

	private static class MultipleObjectTypeRenderer extends DefaultTreeCellRenderer {
		private final Map<ObjectType, ItemRenderer> renderers;
		private final ItemRenderer defaultTreeRenderer;
		private final Map<ObjectType, MoStringifier> specificStringifiers;
		private final Map<ObjectType, MoStringifier> toolTipStringifierByType;
		private final boolean inTreeTable;
		private final MoSet moSet;
		private final MoDescriptionHandler descriptionHandler;
		private final boolean isRightReadOnly;
		private final ColorComponentProvider provider;
		/**
		 * Captured on the first render and reapplied to each later row, because one component is
		 * reused for all rows.
		 */
		private Font defaultFont;

		private MultipleObjectTypeRenderer(Map<ObjectType, ItemRenderer> renderers, ItemRenderer defaultTreeRenderer,
				Map<ObjectType, MoStringifier> specificStringifiers, Map<ObjectType, MoStringifier> toolTipStringifierByType, boolean inTreeTable, MoSet moSet,
				MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
			this.renderers = renderers;
			this.defaultTreeRenderer = defaultTreeRenderer;
			this.specificStringifiers = specificStringifiers;
			this.toolTipStringifierByType = toolTipStringifierByType;
			this.inTreeTable = inTreeTable;
			this.moSet = moSet;
			this.descriptionHandler = descriptionHandler;
			this.isRightReadOnly = isRightReadOnly;

			// Colours come from a provider built on a standalone table rather than from the tree
			// being rendered.
			provider = ColorComponentProvider.init(new JTable(), false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);

			if (defaultFont == null) {
				defaultFont = getFont();
			}

			// Resets any font left by the previous row's item renderer.
			setFont(defaultFont);

			//the default colors should be given according to the theme
			Color defaultColor;
			if (isSelected) {
				defaultColor = provider.getSelectedFgColor();
				setForeground(defaultColor);
				setBackground(provider.getSelectedBgColor());
			} else {
				defaultColor = provider.getDefaultFgColor();
				setForeground(defaultColor);
				setBackground(provider.getDefaultBgColor());
			}

			// no default icons for leaf, open and closed nodes
			setLeafIcon(null);
			setOpenIcon(null);
			setClosedIcon(null);

			//just add background for tree table
			if (inTreeTable) {
				if (!isSelected) {
					// Stripes are applied only while the non-selection background is unset, white
					// or the table default, so a custom colour is kept; row 4 gets white and row 5
					// the table default.
					if ((getBackgroundNonSelectionColor() == null) || getBackgroundNonSelectionColor().equals(Color.WHITE)
							|| getBackgroundNonSelectionColor().equals(GUITable.DEFAULT_BACKGROUND_COLOR)) {
						if (row % 2 == 0) {
							setBackgroundNonSelectionColor(Color.white);
						} else {
							setBackgroundNonSelectionColor(GUITable.DEFAULT_BACKGROUND_COLOR);
						}
					}
				} else {
					setForeground(provider.getSelectedFgColor());
				}

			}

			// Assumes every model node is a HierarchyManager.Node; any other value throws a
			// ClassCastException here.
			HierarchyManager.Node node = (HierarchyManager.Node) value;
			ManagedObject mo = node.getMo();

			// Nodes without an object keep the theme colours and label from the superclass, with
			// no tooltip, item renderer or check box.
			if (mo == null) {
				return this;
			}

			ObjectType type = mo.getObjectType();
			// A per-type tooltip stringifier wins; otherwise the tooltip is the label string built
			// by JMoTree from the specific stringifiers.
			MoStringifier moStringifier = toolTipStringifierByType.get(type);
			String stringifiedMo;
			if (moStringifier != null) {
				stringifiedMo = moStringifier.toString(mo, moSet);
			} else {
				stringifiedMo = JMoTree.getStringifiedMo(mo, specificStringifiers, moSet, descriptionHandler);
			}
			setToolTipText(stringifiedMo);

			// Null when the type has no renderer and no default was set; the icon, font and colour
			// then stay null and fall back below.
			ItemRenderer renderer = renderers.getOrDefault(type, defaultTreeRenderer);

			Icon icon = null;
			Font font = null;
			Color textColor = null;
			if (renderer != null) {
				icon = renderer.getIcon(mo, isSelected, isExpanded, isLeaf);
				font = renderer.getFont(defaultFont, mo, isSelected, isExpanded, isLeaf);
				textColor = renderer.getTextColor(mo, isSelected, isExpanded, isLeaf);
				if (icon != null) {
					setIcon(icon);
				}
			}

			Component returnedComp = this;
			MoCheckFunctor checkFunctor = node.getChecker();
			// Nodes with a checker return a new CheckRenderer instead of this component; the icon,
			// font and colour are set on it after it renders so they override its own.
			if (checkFunctor != MoCheckFunctor.NULL) {
				CheckRenderer checkRenderer = new CheckRenderer(tree, checkFunctor.getCustomRenderer());
				checkRenderer.setReadOnly(isRightReadOnly);
				returnedComp = checkRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
				// Unlike the plain path, the icon is set even when it is null.
				checkRenderer.setIcon(icon);
				checkRenderer.setFont(font == null ? defaultFont : font);
				checkRenderer.setForeground(textColor == null ? defaultColor : textColor);
				return returnedComp;
			}

			returnedComp.setFont(font == null ? defaultFont : font);
			returnedComp.setForeground(textColor == null ? defaultColor : textColor);
			return returnedComp;
		}

	}

	private static class CheckEditor extends AbstractCellEditor implements TreeCellEditor {
		private final TreeCellRenderer renderer;
		private final JMoTree tree;
		private final boolean isRightReadOnly;
		private CheckRenderer lastEditor;

		CheckEditor(TreeCellRenderer renderer, JMoTree jMoTree, boolean isRightReadOnly) {
			this.renderer = renderer;
			this.tree = jMoTree;
			this.isRightReadOnly = isRightReadOnly;
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			// Rendered as selected and without focus; only a CheckRenderer result can supply an
			// editor value.
			Component editor = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, false);
			// Cleared first so a check value from an earlier node is not returned for a node
			// without a check box.
			lastEditor = null;
			if (editor instanceof CheckRenderer) {
				lastEditor = (CheckRenderer) editor;
			}
			return editor;
		}

		@Override
		public Object getCellEditorValue() {
			if (lastEditor != null) {
				return lastEditor.getValue();
			}
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {

			// Read-only rights block every edit, whatever the event.
			if (isRightReadOnly) {
				return false;
			}

			if (anEvent instanceof MouseEvent) {

				Point p = ((MouseEvent) anEvent).getPoint();
				// Yields -1 when the click is below or outside every row.
				int selRow = tree.getRowForLocation(p.x, p.y);

				if (selRow != -1) {
					TreePath path = tree.getPathForRow(selRow);
					Object lastPath = path.getLastPathComponent();

					// Renders the clicked node only to learn whether it would be drawn with a
					// check box.
					Component editor = renderer.getTreeCellRendererComponent(tree, lastPath, false, false, false, selRow, false);

					// A single click is enough, but only on a node whose renderer is a
					// CheckRenderer.
					return (((MouseEvent) anEvent).getClickCount() >= 1) && (editor instanceof CheckRenderer);

				}
			}
			// Reached by non-mouse events and by clicks outside any row, which are allowed.
			return true;
		}
	};

}
