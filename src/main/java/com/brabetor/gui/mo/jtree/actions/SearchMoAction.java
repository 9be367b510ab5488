package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIFindDialog;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.TreeSearchFunctor;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.model.ArrayListModel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Class for handling of search of nodes. Creates JList with dialog of nodes
 * fulfilling search condition. Generate tooltip text for nodes.
 *
 */
public class SearchMoAction extends CustomAbstractAction {

	/**
	 * Functor for JList - when search input string is changed a filtered
	 * mo list is created and set as a list content.
	 *
	 */
	private static class MoTreeSearchFunctor implements TreeSearchFunctor {
		private final Context context;
		private final List<ObjectType> objectTypes;
		// there is 1 to 1 correspondence between the object types and the
		// following lists; it is maintained by SearchMoAction
		private final List<MoStringifier> nodeStringifiers;
		private final List<MoStringifier> codeStringifiers;
		private final MoFilter moFilter;

		/**
		 * The lists must be index-aligned with the object types: entry i of each stringifier list
		 * belongs to type i.
		 */
		private MoTreeSearchFunctor(Context context, List it, List nsts,
				List cds, MoFilter mof) {
			this.context = context;
			this.objectTypes = it;
			this.nodeStringifiers = nsts;
			this.codeStringifiers = cds;
			this.moFilter = mof;
		}

		public void search(JList jlist, String text, boolean caseSens,
				boolean fullWords) {
			// An empty search text returns early and leaves the previous results in the list.
			if (StringUtils.isEmptyString(text))
				return;

			ArrayListModel dlm = (ArrayListModel) jlist.getModel();
			// current model could be something else than ArrayListModel
			// then this cast fails
			dlm.removeAllElements();

			// Clear selection - so when next time it tries to select
			// its own node if it still does exist according search String
			context.getMoTree().clearSelection();

			for (ObjectType it : objectTypes) {
				addFilteredMos(text, caseSens, fullWords, dlm, it);
			}

		}

		void addFilteredMos(String text, boolean caseSens, boolean fullWords,
				ArrayListModel dlm, ObjectType it) {
			// Uses indexOf, so if the same type appears twice, only its first stringifier pair is
			// used.
			int typeidx = objectTypes.indexOf(it);
			MoStringifier nst = nodeStringifiers.get(typeidx);
			MoStringifier cds = codeStringifiers.get(typeidx);
			MoList allmos = context.getMoSet().getAll(it, moFilter);
			// Sorted by display name, with ties broken by the top-level ancestor text, so equal
			// names appear in a stable order grouped by branch.
			allmos = allmos
					.sort(MoSorter.initWithComparator(new CompoundMoComparator(nst)));
			for (ManagedObject mo : allmos) {
				boolean accept = matchText(text, caseSens, fullWords, mo, nst);
				// The code stringifier is tried only when the name does not match; a type without
				// a code field has null here.
				if (!accept && cds != null) {
					accept = matchText(text, caseSens, fullWords, mo, cds);
				}

				if (accept) {
					dlm.add(mo);
				}
			}
		}

		private boolean matchText(String text, boolean caseSens,
				boolean fullWords, ManagedObject mo, MoStringifier stringifier) {
			String name = stringifier.toString(mo, context.getMoSet());

			// An exact match always counts; a substring match counts only when full words are not
			// required.
			boolean accept = caseSens ? name.equals(text) : name
					.equalsIgnoreCase(text);
			if (!fullWords) {
				// lowercase the name again in this case
				accept |= caseSens ? name.contains(text) : name.toLowerCase()
						.contains(text.toLowerCase());
			}
			return accept;
		}

		public void selectNode(JList jlist, JTree jtree, int elementIndex) {
			// -1 means nothing is chosen in the list.
			if (elementIndex != -1 && jlist.getModel() != null) {
				ManagedObject mo = (ManagedObject) jlist.getModel()
						.getElementAt(elementIndex);

				HierarchyManager.TreePath hierPath = context
						.getHierarchyManager().findPath(mo.getKey());
				TreePath jPath = context.getMoTree().getModel()
						.getSwingPath(hierPath);
				// jPath can be null when the object is not in the tree, and then nothing is
				// selected.
				if (jPath != null) {
					// In order to get precise selection - there is a need
					// to expand parent path in JTree.
					TreePath parentPath = jPath.getParentPath();
					// The parent is expanded first so the node's row exists before it is selected
					// and scrolled into view.
					context.getMoTree().expandPath(parentPath);

					context.getMoTree().setSelectionPath(jPath);
					// In order to get the line into the view area
					context.getMoTree().scrollPathToVisible(jPath);
				}
				// The revalidate runs even when no path was found.
				context.getMoTree().revalidate();
			}
		}

		private class CompoundMoComparator implements Comparator<ManagedObject> {
			private final MoStringifierComparator moStringifierComparator;

			private CompoundMoComparator(MoStringifier nst) {
				this.moStringifierComparator = new MoStringifierComparator(nst,
						context.getMoSet());
			}

			@Override
			public int compare(ManagedObject o1, ManagedObject o2) {
				int compare = moStringifierComparator.compare(o1, o2);
				if (compare == 0) {
					String value1 = SearchMoAction.getToolTipTextValue(o1,
							context);
					String value2 = SearchMoAction.getToolTipTextValue(o2,
							context);
					return Utils.compare(value1, value2);
				}
				return compare;
			}
		}
	}

	/**
	 * Extracts tooltip text for a given MO using the given MO Context.
	 *
	 * @param mo
	 *            MO whose data is to be included in the tooltip
	 * @param context
	 *            MO search context
	 * @return text to be used as the tooltip
	 */
	public static String getToolTipTextValue(ManagedObject mo, Context context) {
		// Returns the text of the object's topmost ancestor below the root, or "" when there is no
		// path, no parent, or no stringifier for that type.
		HierarchyManager.TreePath path = context.getHierarchyManager()
				.findPath(mo.getKey());
		if (path != null) {
			HierarchyManager.Node p = path.getLastPathComponent().getParent();
			if (p != null) {
				// walk up to the top-level node right below the root
				while (p.getParent() != null && p.getParent().getParent() != null) {
					p = p.getParent();
				}
				ManagedObject parentMo = p.getMo();
				MoStringifier moStringifier = TypeStringifiers
						.getStringifier(parentMo.getObjectType());
				if (moStringifier == null) {
					return "";
				}
				return moStringifier.toString(parentMo, context.getMoSet());
			}
		}
		return "";
	}

	/**
	 * Index-aligned with objectTypes; null marks a type that has no code field.
	 */
	private final List<MoStringifier> codeStringifiers = new ArrayList<MoStringifier>();
	private final Context context;

	private List<MoStringifier> nodeStringifiers = new ArrayList<MoStringifier>();
	private final JComponent parentPanel;
	private final List<ObjectType> objectTypes;
	private MoFilter moFilter = MoFilter.ALL;

	// default is not to use stringifiers for nodes
	private boolean useNodeStringifier = false;

	/**
	 * Constructs the action.
	 *
	 * @param context
	 *            tree to be searched
	 * @param objectType
	 *            types of MOs to search for
	 * @param pnlTreePanel
	 *            Panel that need to ensure modality when search dialog appears
	 */
	public SearchMoAction(Context context, ObjectType objectType,
			JComponent pnlTreePanel) {
		this(context, pnlTreePanel, objectType);
	}

	/**
	 * Constructs the action.
	 *
	 * @param context
	 *            tree to be searched
	 * @param pnlTreePanel
	 *            Panel that need to ensure modality when search dialog appears
	 * @param objectTypes
	 *            types of MOs to search for
	 *
	 */
	public SearchMoAction(Context context, JComponent pnlTreePanel,
			ObjectType... objectTypes) {
		super();
		this.context = context;
		// The length of objectTypes is fixed here, and both stringifier lists are filled in the
		// same order below.
		this.objectTypes = Arrays.asList(objectTypes);
		this.parentPanel = pnlTreePanel;

		putValue(NAME, GUIResource.getGuiString("menuitem.text.search"));
		putValue(SMALL_ICON, GUIFindDialog.SEARCH_ICON);
		putValue(SHORT_DESCRIPTION,
				GUIResource.getGuiString("action.search.longDescription"));

		for (ObjectType ot : objectTypes) {
			addStringifiers(context.getDescriptionHandler(), ot);
		}
	}

	private void addStringifiers(MoDescriptionHandler mdh, ObjectType ot) {
		nodeStringifiers.add(TypeStringifiers.getStringifier(ot));
		StringField codeFld = TypeStringifiers.getCodeField(ot);
		if (codeFld != null) {
			// The description mentions code search as soon as any searched type has a code field.
			putValue(SHORT_DESCRIPTION,
					GUIResource.getGuiString("action.search.code.longDescription"));
			codeStringifiers.add(mdh.getStringifier((Field) codeFld));
		} else {
			codeStringifiers.add(null);
		}
	}

	/**
	 * Sets the filter which returned objects should pass.
	 *
	 * @param moFilter
	 *            filter
	 */
	public void setMoFilter(MoFilter moFilter) {
		this.moFilter = moFilter;
	}

	/**
	 * Setup Node stringifiers for particular ObjectTypes in order
	 */
	public void setNodeStringifiers(MoStringifier... nst) {
		// The replacement must list one stringifier per object type, in the constructor's order,
		// or later lookups by type index go wrong. The search functor receives this list when the
		// action runs, so a later call affects the next search.
		nodeStringifiers = Arrays.asList(nst);
	}

	public void useNodeStringifierForToolTip() {
		useNodeStringifier = true;
	}

	/**
	 * Event listener
	 */
	@SuppressWarnings("serial")
	public void actionPerformed() {
		// The filter and the stringifier lists are taken as they are at the time of the action, so
		// setters called later affect only the next search.
		TreeSearchFunctor treeSearchFunctor = new MoTreeSearchFunctor(context,
				objectTypes, nodeStringifiers, codeStringifiers, moFilter);
		JList jList = new JList() {
			// we determine the proper tool tip
			public String getToolTipText(MouseEvent event) {
				int idx = locationToIndex(event.getPoint());
				if (idx == -1) {
					return "";
				}
				ManagedObject mo = (ManagedObject) getModel().getElementAt(idx);
				if (useNodeStringifier) {
					// Every listed object comes from objectTypes, so the index found here is
					// valid.
					int typeIdx = objectTypes.indexOf(mo.getObjectType());
					MoStringifier nst = nodeStringifiers.get(typeIdx);
					return nst.toString(mo, context.getMoSet());
				} else {
					return getToolTipTextValue(mo, context);
				}
			}
		};

		jList.setModel(new ArrayListModel());

		// The dialog gets a Frame owner only if the panel's root window is a Frame; otherwise the
		// owner is null.
		Component rootParent = SwingUtilities.getRoot(parentPanel);
		Frame frame = null;
		if (rootParent instanceof Frame) {
			frame = (Frame) rootParent;
		}
		GUIFindDialog dlg = new GUIFindDialog(frame, jList, context.getMoTree(),
				treeSearchFunctor);

		jList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				ManagedObject mo = (ManagedObject) value;
				int typeIdx = objectTypes.indexOf(mo.getObjectType());
				MoStringifier nst = nodeStringifiers.get(typeIdx);
				MoStringifier cds = codeStringifiers.get(typeIdx);
				// The HTML wrapper lets the code part be shown in bold. For example, a name "Fund"
				// with code "F1" renders as Fund [F1] with F1 in bold.
				String text = "<html>" + nst.toString(mo, context.getMoSet());
				if (cds != null) {
					String code = cds.toString(mo, context.getMoSet());
					if (StringUtils.isNotEmpty(code)) {
						text += " [<b>" + code + "</b>]";
					}
				}
				text += "</html>";
				setText(text);
				return this;
			}
		});

		GUIUtils.centerWindow(frame, dlg);
		dlg.setResizable(true);
		// The focus request is made before pack and setVisible, while the dialog is not yet shown.
		dlg.getTextField().requestFocus();
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Holds reference to context used to search for MOs
	 * with {@link SearchMoAction}.
	 */
	public static class Context {
		private final JMoTree moTree;
		private final HierarchyManager hierarchyManager;
		private final MoDescriptionHandler descriptionHandler;
		private final ReadOnlyMoSet moSet;

		public Context(JMoTree moTree, HierarchyManager hierarchyManager,
				ReadOnlyMoSet moSet,
				MoDescriptionHandler descriptionHandler) {
			this.moTree = moTree;
			this.hierarchyManager = hierarchyManager;
			this.descriptionHandler = descriptionHandler;
			this.moSet = moSet;
		}

		public JMoTree getMoTree() {
			return moTree;
		}

		public HierarchyManager getHierarchyManager() {
			return hierarchyManager;
		}

		public MoDescriptionHandler getDescriptionHandler() {
			return descriptionHandler;
		}

		ReadOnlyMoSet getMoSet() {
			return moSet;
		}
	}

}
