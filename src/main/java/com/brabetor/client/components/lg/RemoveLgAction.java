/*
 * Swing action that deletes the translation rows selected in the table's local selection handler
 * through TranslationManager.deleteTranslation. It starts disabled, and a selection listener on
 * the translation type switches it on or off according to the selection and the read-only flag.
 */
package com.brabetor.client.components.lg;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.resources.IconsResource;

class RemoveLgAction  extends CustomAbstractAction {

    private final TranslationManager translationManager;
    private final MoSelectionHandler selectionHandler;

    RemoveLgAction(TranslationManager translationManager, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        super(ActionInfoBuilder.init()
                                                  .withLabel(ATRResource.getString("button.Remove"))
                                                  .withIcon(IconsResource.getImageIcon("button-delete"))
                                                  .get());
        this.translationManager = translationManager;
        this.selectionHandler = selectionHandler;
        this.setEnabled(false);
        selectionHandler.addListener(translationManager.getLgType(), new MoSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // Single selection: enabled only for a non-null row and when editing is allowed.
                RemoveLgAction.this.setEnabled(mo != null && !isRightReadOnly);
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // Multiple selection enables it whenever editing is allowed, whatever the count.
                RemoveLgAction.this.setEnabled(!isRightReadOnly);
            }
        });
    }

    @Override
    public void actionPerformed() {
        // All rows last selected for the translation type are taken, so a multi-row selection is
        // removed in one call.
        ManagedObject[] lastSelectedMos = this.selectionHandler.getLastSelectedMos(translationManager.getLgType());
        translationManager.deleteTranslation(lastSelectedMos);
    }
}
