/*
 * Static helpers for folder objects: the new-folder icon, a name-uniqueness check scoped to one
 * parent folder, and the hierarchy declaration that links folders through PARENT_ID and attaches a
 * field pointing at a folder.
 */
package com.brabetor.client.utils.folder;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

import static com.brabetor.metamodel.misc.FolderType.ID;
import static com.brabetor.metamodel.misc.FolderType.NAME;
import static com.brabetor.metamodel.misc.FolderType.PARENT_ID;
import static com.brabetor.metamodel.misc.FolderType.TYPE_ID;

public class FolderUtils {


    public static final ImageIcon NEW_FOLDER_ICON = IconsResource.getImageIcon("folder_new");


    /**
     * The returned filter accepts a name only when no folder has the same parent (null parent when
     * parentFolderId is null), the same NAME and an ID other than folderId. For example, with
     * parent 5, "Reports" is refused if another folder under 5 already has that name; renaming
     * folder 8 to its own name is allowed.
     */
    public static MoGuiUtils.UnicityFilter pathUnicityFilter(Integer folderId, Integer parentFolderId, ReadOnlyMoSet moSet) {
        return newName -> moSet.getAll(FolderType.INSTANCE, new AndFilter(
                parentFolderId == null? new IsNullFilter(PARENT_ID):new MoFieldFilter(PARENT_ID, parentFolderId),
                new MoFieldFilter(NAME, newName),
                new NotInMoFilter(ID, folderId))).isEmpty();
    }

    /**
     *  Permet de rendre explicite le fait qu'un champ supporte l'arborescence des dossiers.
     *  En effet, le pattern est souvent le même et duppliquer le code n'est pas souhaitable.
     **/
    public static void declareHierarchyFor (int folderType, Field folderField, HierarchyManagerBuilder builder) {
        // Keeps only folders whose TYPE_ID equals folderType; the same filter is applied to both
        // ends of the ID/PARENT_ID link, then folderField is declared as pointing at folder IDs.
        MoFilter filterFolderByType = mo -> IntegerUtils.equals(mo.get(TYPE_ID), folderType);
        builder.declare(ID, PARENT_ID, filterFolderByType, filterFolderByType)
                .declare(ID, folderField);
    }
}
