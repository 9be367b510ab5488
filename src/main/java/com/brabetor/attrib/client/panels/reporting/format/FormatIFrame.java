/*
 * Builds an internal frame that hosts a FormatPanel for editing report output formats. The
 * no-argument constructor supplies the output-format unit right and screen code. The two-argument
 * constructor adjusts the command buttons, creates the panel from the inherited data access and
 * read-only flag, and lays it out. isModified, commit and selectEntity delegate to the panel.
 */
package com.brabetor.attrib.client.panels.reporting.format;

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

public class FormatIFrame extends ATRInternalFrame implements FixableActionFrame
{
   private final FormatPanel formatPanel;

   /**
    * constructor
    */
   @FrameBuilder
   public FormatIFrame()
   {
      this(TechUnitRightType.REPORTING_OUTPUT_FORMAT, ScreenCodesType.REPORTING_REPORT_FORMAT);
   }

   public FormatIFrame(ManagedObject unitRight, ManagedObject screenRight)
   {
      super(unitRight, screenRight);

      // modify commandbutton panel
      getBtApply().setVisible(true);
      // OK is hidden and its icon is moved to Apply, and Close takes Cancel's icon. Cancel's icon
      // is read before btCancel is taken out of pnCommand entirely, not merely hidden.
      getBtOk().setVisible(false);
      getBtApply().setIcon(getBtOk().getIcon());
      getBtClose().setIcon(getBtCancel().getIcon());
      pnCommand.remove(btCancel);
      getBtClose().setVisible(true);

      setTitle(ATRResource.getString("Format"));

      formatPanel = new FormatPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);

      getContentPane().add(formatPanel, BorderLayout.CENTER);
      setFrameIcon(IconsResource.getImageIcon("format"));
      // pack() runs before the maximal preferred size is set, so the initial size comes from the
      // panel's own preferred size. The 800 x 600 minimum only applies from then on.
      pack();
      setMinimumSize(new Dimension(800, 600));

      setPreferredSize(JComponentUtils.MAX_DIMENSION);
   }

   @FrameName
   public static String getFrameName()
   {
      return "REPORT_FORMAT";
   }

   protected boolean isModified()
   {
      return formatPanel.isModified();
   }

   protected boolean commit()
   {
      return formatPanel.commit();
   }

   @FrameInit
   public void selectEntity(@FrameParameter("type") ObjectType type, @FrameParameter("id") Integer id)
   {
      // The type and id frame parameters are passed unchanged to the panel, which performs the
      // selection.
      formatPanel.selectEntity(type, id);
   }
}
