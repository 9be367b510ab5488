/*
 * Three checks on what is currently selected, each based on the last selected folder and the last
 * selected template in the handler. formatSelected needs a template and no folder,
 * formatOrFolderSelected needs at least one of the two, and onlyFolderSelected needs a folder and
 * no template.
 */
package com.brabetor.client.dataextract.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.misc.FolderType;

public class SelectionHelper {
    public static boolean formatSelected(MoSelectionHandler mosH) {
        ManagedObject folder = mosH.getLastSelectedMo(FolderType.INSTANCE);
        ManagedObject format = mosH.getLastSelectedMo(DETemplateType.INSTANCE);
        // A selected folder makes this false even when a template is also selected.
        return folder == null && format != null;
    }

    public static boolean formatOrFolderSelected(MoSelectionHandler mosH) {
        ManagedObject folder = mosH.getLastSelectedMo(FolderType.INSTANCE);
        ManagedObject format = mosH.getLastSelectedMo(DETemplateType.INSTANCE);
        return folder != null || format != null;
    }

    public static boolean onlyFolderSelected(MoSelectionHandler mosH) {
        ManagedObject folder = mosH.getLastSelectedMo(FolderType.INSTANCE);
        ManagedObject format = mosH.getLastSelectedMo(DETemplateType.INSTANCE);
        return folder != null && format == null;
    }
}
