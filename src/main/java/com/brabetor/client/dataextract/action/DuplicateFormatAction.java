/*
 * Duplicates the selected format by passing the last selected format object, with a null id, to a
 * caller-supplied functor that performs the copy. The action is enabled only when the selection
 * helper reports a format selected.
 */
package com.brabetor.client.dataextract.action;

import com.brabetor.client.dataextract.utils.SelectionHelper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.dataextract.DETemplateType;

import javax.swing.ImageIcon;

public class DuplicateFormatAction extends MoAction {

    private final CreateFormatFunctor createFunctor;

    /**
     * Only tooltip, long description and icon are set; no NAME value is put.
     */
    public DuplicateFormatAction(final String label, final ImageIcon duplicateImmutFormatIcon, CreateFormatFunctor createFunctor,
            final MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        super(DETemplateType.INSTANCE, selectionHandler, rightReadOnly ? Access.NONE : Access.FULL);
        this.createFunctor = createFunctor;
        this.putValue(SHORT_DESCRIPTION, label);
        this.putValue(LONG_DESCRIPTION, label);
        this.putValue(SMALL_ICON, duplicateImmutFormatIcon);
    }

    @Override
    public void actionPerformed() {
        final ManagedObject selectedFormatMo = selectionHandler.getLastSelectedMo(DETemplateType.INSTANCE);
        // The id argument is always null from this action; the functor decides how the copy gets
        // its id.
        this.createFunctor.createFormat(selectedFormatMo, null);
    }

    @Override
    protected boolean specificallyEnabled() {
        return SelectionHelper.formatSelected(this.selectionHandler);
    }

    /**
     * Callback that receives the format to copy and an id that may be null.
     */
    public interface CreateFormatFunctor {

        void createFormat(ManagedObject formatMo, final Integer formatNextId);
    }
}
