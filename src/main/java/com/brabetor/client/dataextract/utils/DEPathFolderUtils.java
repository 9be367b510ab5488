/*
 * Builds a slash-separated folder path for a template by reading its folder id, looking up that
 * folder in the given MoSet and walking up through parent ids. Each step puts the current folder's
 * name in front of the path built so far, so the top folder comes first. If any folder in the
 * chain cannot be found, the result is an empty string.
 */
package com.brabetor.client.dataextract.utils;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.misc.FolderType;

public class DEPathFolderUtils {

    public static String path(ManagedObject mo, MoSet moManager) {
        Integer folderId = mo.get(DETemplateType.FOLDER_ID);
        ManagedObject folderMo = moManager.findMo(KeyBuilder.createSingle(FolderType.INSTANCE, folderId));
        return addPath("", folderMo, moManager);
    }

    /**
     * Recursion ends at a folder with no parent id. A missing parent returns "" and drops the path
     * built so far. Example: folder "B" whose parent is "A" (no parent): addPath("", B) calls
     * addPath("B", A), which returns concatPath("B", A) = "A/B".
     */
    private static String addPath(String currentPath, ManagedObject folderMo, MoSet moManager) {
        if (folderMo == null) {
            return "";
        }
        if (folderMo.get(FolderType.PARENT_ID) != null) {
            ManagedObject parentFolderMo = moManager.findMo(KeyBuilder
                .createSingle(FolderType.INSTANCE, folderMo.get(FolderType.PARENT_ID)));
            return addPath(concatPath(currentPath, folderMo), parentFolderMo, moManager);
        }
        else {
            return concatPath(currentPath, folderMo);
        }
    }

    private static String concatPath(String currentPath, ManagedObject folderMo) {
        if (folderMo == null) {
            return "";
        }

        String path = folderMo.get(FolderType.NAME);
        // An empty current path means this is the deepest folder, so no separator is added.
        if (StringUtils.isNotEmpty(currentPath)) {
            path = path + "/" + currentPath;
        }

        return path;

    }

}
