/*
 * Action that opens the SV01 source-setting frame for the source linked from a selected
 * configuration object. The object comes either from moSelected or from the listener that
 * setEnabledListener registers. That listener also enables the action only for a single non-null
 * selection. actionPerformed reads linkField from the stored object to build the frame object.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.SourceSettingFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

public class SourceSettingShortcut extends MoOpenFrameWithScreenCodeAction {

    private final LinkField linkField;
    private ManagedObject configurationMo;

    public SourceSettingShortcut(MoAccess moAccess, LinkField linkField) {
        super(moAccess, ScreenCodeConfig.SV01);
        this.linkField = linkField;
    }

    @Override
    public void actionPerformed() {
        // configurationMo must have been set by a selection first, otherwise this dereference
        // fails.
        ManagedObject frameMo = SourceSettingFrameType.frameMo(configurationMo.get(linkField));
        FrameManager.open(frameMo);
    }

    @Override
    public void moSelected(ManagedObject configurationMo) {
        this.configurationMo = configurationMo;
    }

    public void setEnabledListener(MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(linkField.getObjectType(), new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                setEnabled(mo != null);
                if (mo != null) {
                    configurationMo = mo;
                }
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // A multiple selection disables the action but keeps the last single selection
                // stored.
                setEnabled(false);
            }
        });
    }
}
