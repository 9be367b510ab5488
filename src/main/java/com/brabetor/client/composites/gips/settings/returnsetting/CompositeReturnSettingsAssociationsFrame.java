/*
 * Internal frame that hosts CompositeReturnSettingsAssociationsPanel. The no-argument
 * @FrameBuilder constructor passes a fixed unit right and screen code to the main constructor.
 * After that, the frame manager can call one of the two @FrameInit methods, told apart by
 * qualifier, to preselect either a composite or a setting in the panel. Modification checks and
 * saving are delegated to the panel.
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

public class CompositeReturnSettingsAssociationsFrame extends ATRInternalFrame
{
  private final CompositeReturnSettingsAssociationsPanel panel;

  @FrameBuilder
  public CompositeReturnSettingsAssociationsFrame()
  {
    this(TechUnitRightType.GIPS_RETURN_SETTINGS_ASSOC, ScreenCodesType.COMPOSITE_RETURN_SETTINGS_ASSOC);
  }

  @FrameInit(qualifier = "CompositeReturnSettingsAssociationsOnCompositeFrame")
  public void initComposite(@FrameParameter("compositeMo") ManagedObject compositeMo)
  {
    this.panel.selectComposite(compositeMo);
  }

  @FrameInit(qualifier = "CompositeReturnSettingsAssociationsOnSettingFrame")
  public void initSetting(@FrameParameter("settingMo") ManagedObject settingMo)
  {
    this.panel.selectSetting(settingMo);
  }

  public CompositeReturnSettingsAssociationsFrame(final ManagedObject unitRightMo, final ManagedObject codeMo)
  {
    super(unitRightMo, codeMo);
    setTitle(ATRResource.getString("gips.composite.return.setting.association.title"));
    // Only Apply, relabelled Save, and Cancel are visible. Cancel takes the Close button's text,
    // so the user sees Save and Close.
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtClose().setVisible(false);
    getBtCancel().setVisible(true);
    getBtApply().setText(ATRResource.getString("button.Save"));
    getBtCancel().setText(getBtClose().getText());
    setFrameIcon(IconsResource.getImageIcon("gips.composite.return.settings"));

    // moAccess and isRightReadOnly are inherited members, so the panel can only be built after the
    // super call has run.
    this.panel = new CompositeReturnSettingsAssociationsPanel(moAccess, isRightReadOnly);
    getContentPane().add(this.panel, BorderLayout.CENTER);
    pack();
    setHelpIDProvider(this.panel.getHelpIDProvider());
    // The preferred size is set after pack(), so pack() lays the frame out from its content and
    // does not use these 1000 by 630 pixels.
    setPreferredSize(new Dimension(1000, 630));
  }

  @Override protected boolean isModified()
  {
    return this.panel.isModified();
  }

  /**
   * Any exception thrown by the panel's commit is shown in an exception dialog and turned into
   * false, so it does not leave this method.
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
