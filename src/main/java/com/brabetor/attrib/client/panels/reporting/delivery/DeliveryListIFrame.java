/*
 * Builds an internal frame that hosts a DeliveryListPanel for managing report deliveries and
 * passes the frame's work on to it. The no-argument constructor supplies the delivery unit right
 * and screen code. The two-argument constructor reshapes the command buttons, creates the panel
 * from the inherited data access and read-only flag, and lays it out. Modification checks,
 * commits, disposal and entity selection are all handed straight to the panel.
 */
package com.brabetor.attrib.client.panels.reporting.delivery;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * InternalFrame for displaying the list of deliveries for generated reports
 */
public class DeliveryListIFrame extends ATRInternalFrame implements FixableActionFrame
{
  private final DeliveryListPanel deliveryListPanel;

  /**
   * standalone constructor
   */
  @FrameBuilder
  public DeliveryListIFrame()
  {
    this(TechUnitRightType.REPORTING_DELIVERIES, ScreenCodesType.REPORTING_REPORT_SETTINGS_DELIVERY_MANAGEMENT);
  }

  /**
   * standard constructor
   *
   * @param ur the given unit right
   * @param sc the screen right
   */
  public DeliveryListIFrame(ManagedObject ur, ManagedObject sc)
  {
    super(ur, sc);

    // The command row ends up showing only Apply and Close. Apply borrows the OK icon and Close
    // borrows the Cancel icon, while OK and Cancel are hidden rather than removed.
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtApply().setIcon(getBtOk().getIcon());
    getBtClose().setIcon(getBtCancel().getIcon());
    getBtCancel().setVisible(false);
    getBtClose().setVisible(true);

    setTitle(ATRResource.getString("DeliveryList.title"));
    setFrameIcon(IconsResource.getImageIcon("delivery"));

    // moAccess and isRightReadOnly are inherited, so the panel can only be built once super(ur,
    // sc) has run. The panel gets its own fresh selection handler.
    deliveryListPanel = new DeliveryListPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);

    getContentPane().add(deliveryListPanel, BorderLayout.CENTER);
    // pack() sizes the frame from the panel before the maximal preferred size is set, so that
    // preference affects later layouts and not this initial size.
    pack();
    setMinimumSize(new Dimension(800, 600));
    setPreferredSize(JComponentUtils.MAX_DIMENSION);
  }

  @FrameName
  public static String getFrameName()
  {
    return "REPORT_DELIVERY_LIST";
  }

  protected boolean isModified()
  {
    return deliveryListPanel.isModified();
  }

  protected boolean commit()
  {
    return deliveryListPanel.commit();
  }

  @Override
  public void dispose()
  {
    // The panel is released before the frame itself is disposed.
    deliveryListPanel.dispose();
    super.dispose();
  }

  @FrameInit
  public void selectEntity(@FrameParameter("type") ObjectType type, @FrameParameter("id") Integer id)
  {
    deliveryListPanel.selectEntity(type, id);
  }
}
