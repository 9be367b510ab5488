/*
 * Internal frame hosting an EffectOverridePanel; the no-argument constructor supplies the
 * effect-override unit right and screen code. isModified and commit delegate to the panel, and
 * createNewRule forwards the action configuration so the panel can start a new rule.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.EffectOverrideConfiguration;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class EffectOverrideFrame extends ATRInternalFrame {

  private final EffectOverridePanel effectOverridePanel;

  @FrameBuilder
  public EffectOverrideFrame() {
    this(TechUnitRightType.EFFECT_OVERRIDE, ScreenCodesType.EFFECT_OVERRIDE);
  }

  public EffectOverrideFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
    super(unitRightMo, codeMo);

    setFrameIcon(IconsResource.getImageIcon("effectOverride"));
    setTitle(ATRResource.getString("menus.effectOverride"));
    // Sized by pack to the 1000x630 preferred size and never shrinks below 300x260.
    setMinimumSize(new Dimension(300, 260));
    setPreferredSize(new Dimension(1000, 630));

    // Apply takes over OK's icon and is the only confirm button shown, since OK is hidden.
    getBtApply().setVisible(true);
    getBtApply().setIcon(getBtOk().getIcon());
    getBtOk().setVisible(false);

    // moAccess and isRightReadOnly come from the superclass, so the panel can only be built after
    // super() has run.
    this.effectOverridePanel =
        EffectOverridePanelBuilder.initialise(moAccess, isRightReadOnly).create();

    getContentPane().add(effectOverridePanel, BorderLayout.CENTER);
    pack();
  }

  @FrameName
  public static String getFrameName() {
    // Fixed name used to identify this frame.
    return "EFFECT_OVERRIDE_ACTION";
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isModified() {
    return effectOverridePanel.isModified();
  }

  /** {@inheritDoc} */
  @Override
  protected boolean commit() {
    return effectOverridePanel.commit();
  }

  /**
   * Creates a new rule that is initialised with the parameters provided within the action
   * configuration object.
   *
   * @param configuration Configurations which are needed to create the rule properly.
   */
  @FrameInit
  public void createNewRule(@FrameParameter("actionConfiguration")
      final EffectOverrideConfiguration configuration) {
    effectOverridePanel.createNewRule(configuration);
  }
}
