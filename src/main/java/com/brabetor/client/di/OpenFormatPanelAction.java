/*
 * Action that opens the format frame for the format last seen in the selection, taken either from
 * a selected format or from a selected import session's format id. Both listeners write the same
 * field, so the most recent non-null selection of either type wins. Clearing a selection keeps the
 * previous id. actionPerformed does nothing until some id has been recorded.
 */
package com.brabetor.client.di;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.DIFormatFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class OpenFormatPanelAction extends MoOpenFrameAction {
    
    private Integer formatId;

    public OpenFormatPanelAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("dataImport"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("open.formatPanel"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("open.formatPanel"));
        
        // The action's access depends on the import-stream-definition right.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).
                accessible(TechUnitRightType.IMPORT_STREAM_DEFINITION));

        selectionHandler.addListener(DIFormatType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                return;
            }
            formatId = mo.get(DIFormatType.ID);
        });
        
        selectionHandler.addListener(DISessionType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                return;
            }
            formatId = mo.get(DISessionType.FORMAT_ID);
        });
    }

    @Override
    public void actionPerformed() {
        
        if(formatId == null) {
            return;
        }
        
        // Builds the frame descriptor for the recorded format id, and FrameManager opens it.
        ManagedObject frameMo = DIFormatFrameType.frameMo(formatId);

        FrameManager.open(frameMo);
    }
}
