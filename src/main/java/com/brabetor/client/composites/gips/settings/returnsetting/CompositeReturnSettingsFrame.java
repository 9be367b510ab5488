/*
 * Internal frame for editing return settings, built like the associations frame but around
 * CompositeReturnSettingsPanel. The @FrameBuilder constructor supplies the unit right and screen
 * code. The single unqualified @FrameInit can preselect a setting. isModified and commit delegate
 * to the panel, and a failing commit is shown in an exception dialog and reported as false.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class CompositeReturnSettingsFrame extends ATRInternalFrame
{
  private final CompositeReturnSettingsPanel panel;

  @FrameBuilder
  public CompositeReturnSettingsFrame()
  {
    this(TechUnitRightType.GIPS_RETURN_SETTINGS, ScreenCodesType.GIPS_RETURN_SETTINGS);
  }

  @FrameInit
  public void initSetting(@FrameParameter("settingMo") ManagedObject settingMo)
  {
    this.panel.selectSetting(settingMo);
  }

  public CompositeReturnSettingsFrame(final ManagedObject unitRightMo, final ManagedObject codeMo)
  {
    super(unitRightMo, codeMo);
    setTitle(ATRResource.getString("gips.composite.return.settings"));
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtClose().setVisible(false);
    getBtCancel().setVisible(true);
    // As in the associations frame, only Save (Apply) and Cancel are shown, and Cancel reuses the
    // Close button's label.
    getBtApply().setText(ATRResource.getString("button.Save"));
    getBtCancel().setText(getBtClose().getText());
    setFrameIcon(IconsResource.getImageIcon("gips.composite.return.settings"));

    this.panel = new CompositeReturnSettingsPanel(moAccess, isRightReadOnly);
    getContentPane().add(this.panel, BorderLayout.CENTER);
    pack();
    setHelpIDProvider(this.panel.getHelpIDProvider());
    // Set after pack(), so it does not affect the initial layout, which pack() computes from the
    // panel's content.
    setPreferredSize(new Dimension(1000, 400));
  }

  @Override protected boolean isModified()
  {
    return this.panel.isModified();
  }

  /**
   * Exceptions from the panel end here: the user sees the exception dialog, and the caller gets
   * false instead of a thrown exception.
   */
  @Override protected boolean commit()
  {
    try
    {
      return this.panel.commit();
    }
    catch (final Exception ex)
    {
      ExceptionDialog.showException(ex);
      return false;
    }
  }
}
