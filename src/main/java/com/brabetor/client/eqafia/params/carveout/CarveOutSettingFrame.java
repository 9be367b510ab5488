/*
 * Builds an internal frame that shows a carve-out settings panel chosen by a Type value, and
 * passes modification and commit queries on to that panel. The constructor gives the type's unit
 * right and screen code to the parent, creates the panel with the inherited moAccess and
 * isRightReadOnly, then sets the title, name, icon and a fixed 750 by 550 size. The Builder lets a
 * menu create the frame for one of two preset types with the NULL portfolio context. It takes its
 * context name from the same frameName that getFrameName returns.
 */
package com.brabetor.client.eqafia.params.carveout;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

public class CarveOutSettingFrame extends ATRInternalFrame {
  private final CarveOutSettingPanel carveOutSettingPanel;

  @FrameBuilder
  public CarveOutSettingFrame(
        @FrameParameter(value = "type")
        CarveOutSettingFrameType.Type type,
        @FrameParameter(value = "context")
        CarveOutSettingFrameType.PortfolioConfigContext
            aggregatedConfigurationMo
  ) {
    // The parent call has to come first, and moAccess and isRightReadOnly, which the next
    // statement reads, are inherited from it.
    super(type.unitRightMo, type.screenCodeMo);
    carveOutSettingPanel = new CarveOutSettingPanel(
        moAccess,
        type,
        isRightReadOnly,
        aggregatedConfigurationMo
    );
    setTitle(ATRResource.getString(type.resourceTitle));

    // Only Apply stays visible, and it takes OK's icon, so the single confirming button looks like
    // OK.
    this.getBtApply().setVisible(true);
    this.getBtOk().setVisible(false);
    this.getBtApply().setIcon(this.getBtOk().getIcon());
    setName(type.frameName);
    setFrameIcon(IconsResource.getImageIcon(type.resourceIcon));
    getContentPane().add(carveOutSettingPanel, BorderLayout.CENTER);
    // The same size is both preferred and minimum, so pack() lays the frame out at 750 by 550 and
    // that is also its lower bound.
    final Dimension dim = new Dimension(750, 550);
    setPreferredSize(dim);
    setMinimumSize(dim);
    pack();
  }

  /**
   * Returns the value the constructor passes to setName, so the name can be found from the type
   * alone without building a frame.
   */
  @FrameName
  public static String getFrameName(
      @FrameParameter("type")
      CarveOutSettingFrameType.Type type
  ) {
    return type.frameName;
  }

  protected boolean isModified() {
    return carveOutSettingPanel.isModified();
  }

  protected boolean commit() {
    return carveOutSettingPanel.commit();
  }

  public static class Builder implements com.brabetor.gui.menus.FrameBuilder {

    private final CarveOutSettingFrameType.Type type;

    public Builder(CarveOutSettingFrameType.Type type) {
      this.type = type;
    }

    public static Builder fia() {
      return new Builder(CarveOutSettingFrameType.Type.FIA);
    }

    public static Builder eqa() {
      return new Builder(CarveOutSettingFrameType.Type.EQA);
    }

    /**
     * All four arguments are ignored: rights and screen code come from the type, and the context
     * is always PortfolioConfigContext.NULL.
     */
    public JInternalFrame create(
        ManagedObject unitRight,
        ManagedObject screenCode,
        Context context,
        ActionListener actionListener
    ) throws Exception {
      return new CarveOutSettingFrame(type, CarveOutSettingFrameType.PortfolioConfigContext.NULL);
    }

    public Context getContext() {
      return new SimpleContext(CarveOutSettingFrame.getFrameName(type));
    }

    public void updatePreviouslyOpened(JInternalFrame frame) {
      // Nothing to do
    }
  }

}
