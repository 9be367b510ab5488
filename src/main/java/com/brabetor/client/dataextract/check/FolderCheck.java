/*
 * Checks that a changed folder's name is unique among folders with the same parent, using the
 * path-unicity filter from FolderUtils over the checked set. A clash adds one error on the name
 * field with the name as FOLDER_NAME.
 */
package com.brabetor.client.dataextract.check;

import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractChangeMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.misc.FolderType;

public class FolderCheck extends AbstractChangeMoCheck {

    @Override
    public ObjectType getTargetType() {
        return FolderType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void processChangedMo(ManagedObject mo, ReadOnlyMoSet moSet, MoReport report) {
        Integer folderId = mo.get(FolderType.ID);
        String newName = mo.get(FolderType.NAME);
        Integer parentFolderId = mo.get(FolderType.PARENT_ID);
        // The filter is built from the folder's own id and its parent id, and isUnique decides
        // whether the new name clashes with a folder in the checked set.
        if (!FolderUtils.pathUnicityFilter(folderId, parentFolderId, moSet).isUnique(newName)) {
            report.addMessage(mo.getKey(), FolderType.NAME, Message.error("msg.data.extract.folder.already.exists").set("FOLDER_NAME", newName));
        }
    }

    @Override
    public void reset() {
    }
}
