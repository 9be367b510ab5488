/*
 * Internal frame for the SV01 screen with save and cancel buttons, hosting a
 * SourceSettingManagementPanel that fills its content area. The no-argument @FrameBuilder
 * constructor supplies SV01's unit-right and screen-code objects. An @FrameInit call can then pass
 * a sourceSettingId to preselect a provider. Modification checks and commits are delegated to the
 * panel.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.awt.BorderLayout;

/**
 * Frame for SourceSetting management.
 *
 */
public class SourceSettingManagementFrame extends ATRInternalFrame {

    private SourceSettingManagementPanel sourceManagementPanel;

    @FrameBuilder
    public SourceSettingManagementFrame() {
        this(ScreenCodeConfig.SV01.getUnitRightType(), ScreenCodeConfig.SV01.getScreenCodeType());
    }

    public SourceSettingManagementFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(ScreenCodeConfig.SV01, ButtonConfiguration.SAVE_CANCEL, unitRightMo, screenCodeMo);
        initSourceManagement();
    }

    private void initSourceManagement() {
        // The panel must exist before the help provider is read, since getHelpIDProvider comes
        // from it; isRightReadOnly is passed through so the panel can honour the user's rights.
        sourceManagementPanel = new SourceSettingManagementPanel(moAccess, isRightReadOnly);
        getContentPane().add(sourceManagementPanel, BorderLayout.CENTER);
        setMinimumSize(JComponentUtils.MAX_DIMENSION);
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        revalidate();
        pack();
        setHelpIDProvider(sourceManagementPanel.getHelpIDProvider());
        repaint();
    }

    @FrameInit
    public void selectSourceSetting(@FrameParameter("sourceSettingId") Integer sourceSettingId) {
        // Without an id the panel keeps whatever it shows by default.
        if (sourceSettingId == null) {
            return;
        }
        // Looks up the provider by primary key; if no row matches, null is passed to
        // displaySourceSetting.
        ManagedObject sourceSettingMo = moAccess
                .startQuery(TDataProviderType.INSTANCE, Constraints.equal(TDataProviderType.ID, sourceSettingId))
                .selectAll().execute()
                .getFirstOrNull();
        sourceManagementPanel.displaySourceSetting(sourceSettingMo);
    }

    protected boolean isModified() {
        return sourceManagementPanel.isModified();
    }

    protected boolean commit() {
        return sourceManagementPanel.commit();
    }

}
