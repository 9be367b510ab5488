/*
 * Creates a new folder in a folder-based selection tree under whichever folder, or leaf's folder,
 * is selected. The action listens to the root, folder and leaf types on the panel's selection
 * handler and enables itself only when exactly one such object is selected. When triggered, it
 * first passes the external creation gate, then asks for a name that must be unique among its
 * siblings. It then creates the folder in the local MoSet and hands the new key to the caller's
 * follow-up callback. Read-only panels get Access.NONE, which keeps the action off.
 */
package com.brabetor.client.panels.selectiontree;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.typology.internaltypology.TFolderTypeType;

import java.awt.Component;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Action;

class AddSelectionTreeFolderAction extends MoAction {

	private final Component parent;
	private final MoAccess moAccess;
	private final MoSet moSet;
	/**
	 * Callback run first on each trigger; returning false stops the action before any dialog is
	 * shown.
	 */
	private final Function<CustomAbstractAction, Boolean> addFolderCreationFunctor;
	private final Consumer<Key> postActionBehaviour;
	private final LinkField linkedFolderIdField;
	private final ObjectType[] objectTypes;
	private final MoPanelContext panelContext;

	AddSelectionTreeFolderAction(int folderTypeId, LinkField linkedFolderIdField, Consumer<Key> postActionBehaviour, Component parent,
			MoPanelContext panelContext, Function<CustomAbstractAction, Boolean> addFolderCreationFunctor) {
		super(FolderType.INSTANCE, panelContext.getSelectionHandler(), panelContext.isReadOnly() ? Access.NONE : Access.FULL);
		this.linkedFolderIdField = linkedFolderIdField;
		this.postActionBehaviour = postActionBehaviour;
		this.parent = parent;
		this.panelContext = panelContext;
		this.moAccess = this.panelContext.getMoAccess();
		this.moSet = panelContext.getMoSet();
		this.addFolderCreationFunctor = addFolderCreationFunctor;

		String label = ATRResource.getString("folder.create");

		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
		putValue(Action.NAME, label);
		putValue(Action.SMALL_ICON, FolderUtils.NEW_FOLDER_ICON);

		// The three types that count as a usable selection: the tree root, a folder, or a leaf of
		// the type that links to folders through linkedFolderIdField.
		objectTypes = new ObjectType[] { HierarchyRootType.INSTANCE, FolderType.INSTANCE, linkedFolderIdField.getObjectType() };

		// Any selection change on the three types re-evaluates enablement, which ends up in
		// specificallyEnabled.
		MoSelectionListener selectionListener = new MoSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				setEnabled(isEnabled());
			}

			@Override
			public void mosSelected(ManagedObject[] mos) {
				// Multi-selection is handled the same way; the count check rejects it whenever
				// more than one object of these types is selected.
				moSelected(null);

			}
		};
		for (ObjectType leafOrFolderType : objectTypes) {
			selectionHandler.addListener(leafOrFolderType, selectionListener);
		}
		// Starts disabled until the first selection event arrives.
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		if (!addFolderCreationFunctor.apply(this)) {
			return;
		}
		// Only proceeds while the action is bound to FolderType.
		if (!FolderType.INSTANCE.equals(getObjectType())) {
			return;
		}

		Integer parentFolderId = getParentFolderId();

		// The unicity filter is scoped to the parent folder, so the same name may exist under a
		// different parent.
		String name = MoGuiUtils.askForANewName(parent, ATRResource.getString("deFormat.addFolder.title"), "", moSet, getObjectType(),
				TypeStringifiers.getNamingField(getObjectType()), FolderUtils.pathUnicityFilter(null, parentFolderId, moSet));

		// Null means the user cancelled the name dialog.
		if (name == null) {
			return;
		}

		Key key = createFolderMo(name);

		postActionBehaviour.accept(key);
	}

	@Override
	protected boolean specificallyEnabled() {
		// Counts across root, folder and leaf types together; a root plus a folder gives 2, which
		// disables the action.
		int cptSelected = selectionHandler.getMosCounterSelectedFromType(objectTypes);
		return cptSelected == 1;
	}

	/**
	 * Prefers a selected folder as parent; otherwise takes the folder a selected leaf links to.
	 * When only the root is selected both lookups miss and the result is null, which makes the new
	 * folder top-level.
	 */
	private Integer getParentFolderId() {
		Integer parentFolderId = null;
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(FolderType.INSTANCE);
		if (lastSelectedMo != null) {
			parentFolderId = lastSelectedMo.get(FolderType.ID);
		} else {
			lastSelectedMo = selectionHandler.getLastSelectedMo(linkedFolderIdField.getObjectType());
			if (lastSelectedMo != null) {
				parentFolderId = lastSelectedMo.get(linkedFolderIdField);
			}
		}
		return parentFolderId;
	}

	private Key createFolderMo(String name) {
		// The folder type comes from the selected TFolderTypeType object, which
		// FolderHierarchyManager selects when it is set up.
		ManagedObject lastSelectedMo = panelContext.getSelectionHandler().getLastSelectedMo(TFolderTypeType.INSTANCE);
		// Reserves one new id from the access layer so the key does not collide with existing
		// folders.
		Integer id = moAccess.getNextId(FolderType.INSTANCE, 1);
		Integer parentFolderId = getParentFolderId();
		Key key = KeyBuilder.createSingle(FolderType.INSTANCE, id);
		createFolderInMoset(name, parentFolderId, key, moSet, lastSelectedMo.get(TFolderTypeType.ID));
		return key;
	}


	/**
	 * PARENT_ID is left unset for top-level folders; FolderHierarchyManager attaches only folders
	 * with a null PARENT_ID directly under the root.
	 */
	private static void createFolderInMoset(String name, Integer parentFolderId, Key key, MoSet localMoSet, int folderTypeId) {
		localMoSet.create(key);
		localMoSet.update(key, FolderType.NAME, name);
		localMoSet.update(key, FolderType.TYPE_ID, folderTypeId);
		if (parentFolderId != null) {
			localMoSet.update(key, FolderType.PARENT_ID, parentFolderId);
		}
	}

}
