/*
 * Swing action that asks the user for a folder name and creates a folder object under a parent
 * folder taken from the current selection. actionPerformed finds the parent folder id, prompts
 * with a check that the name is unique among that parent's children, then createFolderMo allocates
 * an id and writes the folder into both the shared MoSet and a fresh local MoSet. Only the local
 * set is submitted through MoAccess, after which the shared set is rebased on the new key. The new
 * key is then handed to the caller's consumer.
 */
package com.brabetor.client.utils.folder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.FolderType;

import javax.swing.Action;
import java.awt.Component;
import java.util.function.Consumer;

public class AddFolderAction extends MoAction {

    /**
     * Written into TYPE_ID of every created folder; declareHierarchyFor filters folders on this
     * same field.
     */
    private final int folderTypeId;
    private final Component parent;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final Consumer<Key> postActionBehaviour;
    /**
     * Fallback source of the parent folder: when no folder is selected, this field is read from
     * the last selected object of the field's own object type.
     */
    private final LinkField linkedFolderIdField;

    public AddFolderAction(int folderTypeId, LinkField linkedFolderIdField, Consumer<Key> postActionBehaviour, Component parent, MoPanelContext panelContext) {
        // Takes the selection handler, access, MoSet and read-only flag from the panel context.
        this(folderTypeId, linkedFolderIdField, postActionBehaviour, parent, panelContext.getSelectionHandler(), panelContext.getMoAccess(), panelContext.getMoSet(), panelContext.isReadOnly());
    }

    public AddFolderAction(int folderTypeId, LinkField linkedFolderIdField, Consumer<Key> postActionBehaviour,
                           Component parent, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, boolean rightReadOnly) {
        // A read-only panel passes Access.NONE to MoAction, otherwise Access.FULL.
        super(FolderType.INSTANCE, selectionHandler,  (rightReadOnly ? Access.NONE : Access.FULL));
        this.folderTypeId = folderTypeId;
        this.linkedFolderIdField = linkedFolderIdField;
        this.postActionBehaviour = postActionBehaviour;
        this.parent = parent;
        this.moAccess = moAccess;
        this.moSet = moSet;

        // One localized label serves as tooltip, long description and action name.
        final String label = ATRResource.getString("folder.create");
        this.putValue(Action.SHORT_DESCRIPTION, label);
        this.putValue(Action.LONG_DESCRIPTION, label);
        this.putValue(Action.NAME, label);
        this.putValue(Action.SMALL_ICON, FolderUtils.NEW_FOLDER_ICON);
    }

    @Override
    public void actionPerformed() {
        // Does nothing unless the action's object type is the folder type.
        if (!FolderType.INSTANCE.equals(getObjectType())) {
            return;
        }
        // A null parent means the folder goes at root level; the unicity filter gets a null folder
        // id because the folder does not exist yet.
        Integer parentFolderId = getParentFolderId();
        String name = MoGuiUtils.askForANewName(parent, ATRResource.getString("deFormat.addFolder.title"), "", moSet, getObjectType(),
                TypeStringifiers.getNamingField(getObjectType()), FolderUtils.pathUnicityFilter(null, parentFolderId, moSet));

        // A null name ends the action with nothing created and no consumer call.
        if (name != null) {
            Key key = createFolderMo(name, folderTypeId);
            this.postActionBehaviour.accept(key);
        }
    }

    @Override
    protected boolean specificallyEnabled() {
        return true;
    }

    /**
     * Precedence: the last selected folder's ID, else the linked field of the last selected linked
     * object, else null for root.
     */
    private Integer getParentFolderId() {
        final Integer parentFolderId;
        ManagedObject selectedFolder = selectionHandler.getLastSelectedMo(FolderType.INSTANCE);
        if (selectedFolder != null) {
            parentFolderId = selectedFolder.get(FolderType.ID);
        } else {
            ManagedObject linkedElement = selectionHandler.getLastSelectedMo(linkedFolderIdField.getObjectType());
            if (linkedElement != null) {
                parentFolderId = linkedElement.get(linkedFolderIdField);
            } else {
                parentFolderId = null;
            }
        }
        return parentFolderId;
    }

    /**
     * The selection is read again here, so the parent comes from the selection at creation time.
     * The same folder is built in the shared set and in an empty local set; only the local one is
     * passed to applyChanges, then the shared set is rebased on the key.
     */
    private Key createFolderMo(String name, int folderTypeId) {
        // Reserves one id for the folder type.
        Integer id = moAccess.getNextId(FolderType.INSTANCE, 1);
        Integer parentFolderId = getParentFolderId();
        Key key = KeyBuilder.createSingle(FolderType.INSTANCE, id);

        createFolderInMoset(name, parentFolderId, key, moSet, folderTypeId);

        // The local set uses the shared set's current locale.
        final MoSet localMoset = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        createFolderInMoset(name, parentFolderId, key, localMoset, folderTypeId);

        moAccess.applyChanges(localMoset, AuditCommentFunctor.DEFAULT);
        moSet.rebase(key);
        return key;
    }

    /**
     * PARENT_ID is left unset for root folders, which is the case the IsNullFilter in
     * pathUnicityFilter matches.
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
