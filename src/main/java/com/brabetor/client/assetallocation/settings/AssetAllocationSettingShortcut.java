/*
 * Action that opens the asset-allocation settings frame for the selected configuration object,
 * reading that object's id through the given field. The object is set either by moSelected or by
 * the listener that setEnabledListener adds. actionPerformed depends on one of them having set it
 * first.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.AssetAllocationSettingFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

public class AssetAllocationSettingShortcut extends MoOpenFrameWithScreenCodeAction {

  private final Field<Integer> idField;
  private final boolean linkTemplate;
  private ManagedObject configurationMo;

  public AssetAllocationSettingShortcut(MoAccess moAccess, Field<Integer> linkField, boolean linkTemplate) {
    super(moAccess, ScreenCodeConfig.AA01);
    this.idField = linkField;
    this.linkTemplate = linkTemplate;
  }

  @Override
  public void actionPerformed() {

    // The id read through idField and the linkTemplate flag together describe the frame that is
    // opened.
    ManagedObject frameMo = AssetAllocationSettingFrameType
        .frameMo(configurationMo.get(idField), linkTemplate);

    FrameManager.open(frameMo);
  }

  @Override
  public void moSelected(ManagedObject mo) {
    configurationMo = mo;
  }

  public void setEnabledListener(MoSelectionHandler selectionHandler) {
    selectionHandler.addListener(idField.getObjectType(), new MoSelectionListener() {

      // A null selection disables the action but keeps the previous configurationMo, so the next
      // non-null selection replaces it.
      @Override
      public void moSelected(ManagedObject mo) {
        setEnabled(mo != null);
        if (mo != null) {
          configurationMo = mo;
        }
      }

      // Selecting several objects always disables the action and leaves configurationMo as it was.
      @Override
      public void mosSelected(ManagedObject[] mos) {
        setEnabled(false);
      }
    });
  }

}
