/*
 * Internal frame that embeds the shared UserManagementPanel at maximum preferred size, with Close
 * as its only visible button. The panel is given a rights listener: after rights change, it
 * reinitialises the client profile manager from the inherited moAccess and then asks the main
 * application to rebuild its menu against the reloaded profile.
 */
package com.brabetor.client.tech.users;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.BOneContext;
import com.brabetor.client.access.ClientProfileManager;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.RightsChangesListener;
import com.brabetor.framework.baas.client.UserManagementPanel;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class UserManagementFrame extends ATRInternalFrame {

  public UserManagementFrame(ManagedObject unitRightMo,
      ManagedObject screenCodeMo) {
    super(unitRightMo, screenCodeMo);

    setTitle(ATRResource.getString("action.aas_module.name"));

    final RightsChangesListener rightsChangesListener = () -> {
      final BOneContext bOneContext = getBOneContext();
      final ClientProfileManager profileManager = (ClientProfileManager)bOneContext.getProfileManager();
      profileManager.initialise(moAccess);
      GuiApplicationMainFrame.getMainApplication().menuChange();
    };
    // FrameManager::open is passed so the panel can open further frames through the frame manager;
    // the connection mode comes from the same context the listener reads.
    final UserManagementPanel userManagementPanel = new UserManagementPanel(isGipsAlone(), moAccess,
        rightsChangesListener, FrameManager::open, getBOneContext().getUserConnectionMode());
    getContentPane().add(userManagementPanel, BorderLayout.CENTER);

    setMaximizable(true);
    setResizable(true);
    pack();

    setFrameIcon(IconsResource.getImageIcon("Icon.Administration"));

    btCancel.setVisible(false);
    btOk.setVisible(false);
    btApply.setVisible(false);
    btClose.setVisible(true);

    setPreferredSize(JComponentUtils.MAX_DIMENSION);
  }

  /**
   * Always false, because the frame keeps no pending edits of its own, which matches hiding OK,
   * Cancel and Apply.
   */
  @Override
  protected boolean isModified() {
    return false;
  }

  @Override
  protected boolean commit() {
    return false;
  }
}
