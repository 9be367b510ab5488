/*
 * Deletes the folders and leaves selected in a folder-based selection tree, after usage checks,
 * optional custom checks and a confirmation dialog. Enablement follows the selection handler: the
 * action is on only when no root is selected, the panel is writable, and at least one folder or
 * leaf is selected. On trigger, each selected folder is handled first, deleting its whole subtree
 * bottom-up. The selected leaves are handled next, each with its linked LG objects. A DeleteOption
 * lets callers veto deletion, skip usage checks or add messages, and a callback refreshes the tree
 * after each successful deletion.
 */
package com.brabetor.client.panels.selectiontree;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;

public class DeleteSelectionTreeAction extends CustomAbstractAction {

	/**
	 * Hooks that let the owning panel adjust deletion; every method has a permissive default.
	 */
	public interface DeleteOption {

		/**
		 * Veto over a whole batch: all selected leaves at once, or all leaves under a folder.
		 */
		default boolean shouldDelete(MoList moList) {
			return true;
		}

		/**
		 * @return if the usage of the objects to delete should be checked before deletion
		 */
		default boolean checkUsageBeforeDelete() {
			return true;
		}

		/**
		 * Messages returned here are added to the check operation as custom messages.
		 */
		default List<String> doCustomCheck(MoList moList) {
			return Collections.emptyList();
		}
	}

	/**
	 * Deletes without a veto, checks usage, and adds no custom messages.
	 */
	public static final DeleteOption DEFAULT_DELETE_OPTION = new DeleteOption() {
		// Nothing more than default implementation
	};
	private final Consumer<Key> postRefreshTreeAction;
	private final JMoTreePanel parent;
	private final LinkField folderIdField;
	private final IntegerField idField;
	private final ObjectType objectType;
	private final MoPanelContext panelContext;
	private final DeleteOption deleteOption;

	DeleteSelectionTreeAction(LinkField folderIdField, IntegerField idField, MoPanelContext panelContext, Consumer<Key> postRefreshTreeAction,
			JMoTreePanel parent, DeleteOption deleteOption) {
		String actionName = ATRResource.getString("button.delete");
		putValue(Action.NAME, actionName);
		putValue(Action.SHORT_DESCRIPTION, actionName);
		putValue(Action.LONG_DESCRIPTION, actionName);
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));

		ObjectType[] objectTypes = { FolderType.INSTANCE, folderIdField.getObjectType() };

		// Enabled only with no root selected, a writable panel and at least one folder or leaf
		// selected; for example one folder plus two leaves counts 3 and enables the action.
		MoSelectionListener selectionListener = new MoSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
				boolean noRootSelection = selectionHandler.checkNoSelection(HierarchyRootType.INSTANCE);
				int cptSelected = selectionHandler.getMosCounterSelectedFromType(objectTypes);
				setEnabled(noRootSelection && !panelContext.isReadOnly() && cptSelected > 0);
			}

			@Override
			public void mosSelected(ManagedObject[] mos) {
				moSelected(null);
			}
		};
		// The root type is also listened to, so selecting the root re-evaluates the state and
		// turns the action off.
		panelContext.getSelectionHandler().addListener(HierarchyRootType.INSTANCE, selectionListener);
		for (ObjectType leafOrFolderType : objectTypes) {
			panelContext.getSelectionHandler().addListener(leafOrFolderType, selectionListener);
		}

		setEnabled(false);
		this.postRefreshTreeAction = postRefreshTreeAction;
		this.parent = parent;
		this.folderIdField = folderIdField;
		this.idField = idField;
		this.objectType = idField.getObjectType();
		this.panelContext = panelContext;
		this.deleteOption = deleteOption;

	}

	@Override
	public void actionPerformed() {
		MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
		ManagedObject[] selectedFolders = selectionHandler.getLastSelectedMos(FolderType.INSTANCE);
		if (selectedFolders != null) {
			for (ManagedObject selectedFolder : selectedFolders) {
				deleteFolder(selectedFolder);
			}
		}


		// Leaves are gated as one batch: if shouldDelete rejects the list, none of the selected
		// leaves is processed.
		ManagedObject[] lastLeafSelectedMos = selectionHandler.getLastSelectedMos(objectType);
		if (lastLeafSelectedMos != null && deleteOption.shouldDelete(new MoList(lastLeafSelectedMos))) {
			for (ManagedObject leafMo : lastLeafSelectedMos) {
				deleteLeaf(leafMo);
			}
		}

	}

	/**
	 * Runs the deletion check first; only if its status is positive is the user asked to confirm.
	 * When usage checking is off, no key is added and only the custom messages take part in the
	 * check. Linked LG objects are deleted before the leaf itself, then the tree is refreshed with
	 * a null key.
	 */
	private void deleteLeaf(ManagedObject leafMo) {
		CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(objectType, panelContext.getDescriptionHandler(),
				BrabetorTypesRepository.get(), new MoOperationErrorCallbackDialog(parent)).showMessage(new ShowMessagesDialog(parent));

		if (deleteOption.checkUsageBeforeDelete()) {
			operationContext.addKey(KeyBuilder.createSingle(objectType, leafMo.get(idField)));
		}
		List<String> customMessages = deleteOption.doCustomCheck(new MoList(leafMo));
		operationContext.addCustomMessage(customMessages);
		panelContext.getMoAccess().runOperation(operationContext);

		if (operationContext.getResultStatus()) {
			StringField namingField = TypeStringifiers.getNamingField(objectType);
			if (RemoveConfirmationDialog.requestConfirmation(parent, leafMo.get(namingField))) {
				deleteLeafLgMos(panelContext.getMoSet(), leafMo, objectType.getAdditionalData(TypologyType.LG_KEY));
				panelContext.getMoSet().delete(leafMo.getKey());
				postRefreshTreeAction.accept(null);
			}
		}
	}

	/**
	 * An empty folder only needs a plain confirmation. A non-empty one must pass the check over
	 * every leaf in its subtree and the shouldDelete veto before a stronger confirmation naming
	 * the folder is shown; failing any step leaves sure false and nothing is deleted.
	 */
	private void deleteFolder(ManagedObject folderMo) {
		String folderName = folderMo.get(FolderType.NAME);
		boolean sure = false;
		List<ManagedObject> subTreeMosInFolder = getSubTreeMosInFolder(folderMo);
		if (subTreeMosInFolder.isEmpty()) {
			sure = RemoveConfirmationDialog.requestConfirmation(parent, folderName);
		} else {

			CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(objectType, panelContext.getDescriptionHandler(),
					BrabetorTypesRepository.get(), new MoOperationErrorCallbackDialog(parent)).showMessage(new ShowMessagesDialog(parent));
			MoList mos = new MoList();
			subTreeMosInFolder.forEach(managedObject -> {
				if (deleteOption.checkUsageBeforeDelete()) {
					operationContext.addKey(managedObject.getKey());
				}
				mos.add(managedObject);
			});
			List<String> customMessages = deleteOption.doCustomCheck(mos);
			operationContext.addCustomMessage(customMessages);

			panelContext.getMoAccess().runOperation(operationContext);

			if (operationContext.getResultStatus() && deleteOption.shouldDelete(mos)) {
				String message = ATRResource.getMessage("msg.deletion.confirmation.folder.notEmpty", folderName);
				sure = RemoveConfirmationDialog.requestConfirmationWithSpecificMessage(parent, message);
			}
		}
		if (sure) {
			deleteRecursively(folderMo);
			postRefreshTreeAction.accept(null);
		}

	}

	/**
	 * Depth-first collection of leaves only, with folders not included. Leaves of subfolders come
	 * before the folder's own leaves; for example, folder A holding leaf y and subfolder B holding
	 * leaf x gives [x, y].
	 */
	private List<ManagedObject> getSubTreeMosInFolder(ManagedObject folderMo) {
		List<ManagedObject> subTreeMos = new ArrayList<>();

		MoList subFolderMos = panelContext.getMoSet().find(FolderType.INSTANCE, FolderType.PARENT_ID, folderMo.get(FolderType.ID));

		for (ManagedObject subFolderMo : subFolderMos) {
			subTreeMos.addAll(getSubTreeMosInFolder(subFolderMo));
		}
		subTreeMos.addAll(panelContext.getMoSet().find(objectType, folderIdField, folderMo.get(FolderType.ID)));

		return subTreeMos;

	}

	/**
	 * Post-order: subfolders are emptied and removed before their parent, so a folder is never
	 * deleted while children still point to it. Changes are applied after each leaf and each
	 * folder rather than once at the end.
	 */
	private void deleteRecursively(ManagedObject folderMo) {
		MoSet moSet = panelContext.getMoSet();

		MoList subFolderMos = moSet.find(FolderType.INSTANCE, FolderType.PARENT_ID, folderMo.get(FolderType.ID));
		for (ManagedObject subFolderMo : subFolderMos) {
			deleteRecursively(subFolderMo);
		}
		MoList leafMos = moSet.find(objectType, folderIdField, folderMo.get(FolderType.ID));
		ObjectType lgObjectType = objectType.getAdditionalData(TypologyType.LG_KEY);
		for (ManagedObject leafMo : leafMos) {
			deleteLeafLgMos(moSet, leafMo, lgObjectType);
			moSet.delete(leafMo.getKey());
			panelContext.getMoAccess().applyChangesExcludingNotInDbType(moSet, AuditCommentFunctor.DEFAULT);
		}
		// Initial folders are never deleted
		if (!FolderType.INSTANCE.getInitialMos().contains(folderMo.getKey())) {
			moSet.delete(folderMo.getKey());
			panelContext.getMoAccess().applyChangesExcludingNotInDbType(moSet, AuditCommentFunctor.DEFAULT);
		}
	}

	/**
	 * The LG type comes from the leaf type's additional data; when it is absent nothing happens.
	 * Otherwise every LG object whose id field equals the leaf's id is removed, and the changes
	 * are applied once for the batch.
	 */
	private void deleteLeafLgMos(MoSet moSet, ManagedObject leafMo, ObjectType lgObjectType) {
		if (lgObjectType != null) {
			MoList leafLgMos = moSet.find(lgObjectType, lgObjectType.getIdField(), leafMo.get(objectType.getIdField()));
			for (ManagedObject leafLgMo : leafLgMos) {
				moSet.delete(leafLgMo.getKey());
			}
			panelContext.getMoAccess().applyChangesExcludingNotInDbType(moSet, AuditCommentFunctor.DEFAULT);
		}
	}
}
