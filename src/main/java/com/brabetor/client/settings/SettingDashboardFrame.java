/*
 * Internal frame that hosts a SettingDashboardPanel for managing settings and shows only a Close
 * button. The panel is built from the frame's MoAccess, its read-only right flag, the cache from
 * the shared context, the key to export and the setting definitions. The frame hands both the
 * modification check and the commit to that panel.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

public class SettingDashboardFrame extends ATRInternalFrame {
    private SettingDashboardPanel settingDashboardPanel;

    public SettingDashboardFrame(Key keyToExport, GuiSettingDefinition... settingDefinitions) {
        // Uses the settings-management unit right and the settings-dashboard screen code.
        this(TechUnitRightType.SETTINGS_MANAGEMENT, ScreenCodesType.SETTINGS_DASHBOARD, keyToExport, settingDefinitions);
    }

    public SettingDashboardFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo, Key keyToExport, GuiSettingDefinition... settingDefinitions) {
        super(unitRightMo, screenCodeMo);
        createPanel(keyToExport, settingDefinitions);
    }

    private void createPanel(Key key, GuiSettingDefinition... settingDefinitions) {
        setTitle(ATRResource.getString("menus.settings.name"));
        getBtOk().setVisible(false);
        getBtCancel().setVisible(false);
        getBtClose().setVisible(true);

        setFrameIcon(IconsResource.getImageIcon("export.icon"));
        // The panel is created while the constructor runs, so isModified and commit can use
        // settingDashboardPanel once construction has succeeded.
        settingDashboardPanel = new SettingDashboardPanel(moAccess, isRightReadOnly, key, ATRInternalFrame.getBOneContext().getCache(), settingDefinitions);
        getContentPane().add(settingDashboardPanel, "Center");
        setMinimumSize(new Dimension(750, 500));
        // The minimum and preferred sizes are set before pack, so pack sizes the frame from the
        // preferred 750 by 500.
        setPreferredSize(new Dimension(750, 500));
        pack();
        // Help IDs come from the panel, so this call has to follow the panel's creation.
        setHelpIDProvider(settingDashboardPanel.getHelpIDProvider());
    }

    protected boolean isModified() {
        return settingDashboardPanel.isModified();
    }

    protected boolean commit() {
        return settingDashboardPanel.commit();
    }

}
