/*
 * Hosts a QueryPanel in an internal frame that the frame manager finds through the FrameBuilder,
 * FrameName and FrameInit annotations. The manager builds the frame with the no-argument
 * constructor and may then call selectEntity with a type and an id to open it on a given query.
 * Change tracking, committing and disposal are all delegated to the panel.
 */
package com.brabetor.attrib.client.panels.reporting.query;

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
 * Internal frame for queries
 */
public class QueryIFrame extends ATRInternalFrame implements FixableActionFrame
{

  private final QueryPanel queryPanel;

  /**
   * Frame builder
   */
  @FrameBuilder
  public QueryIFrame()
  {
    // Binds the frame to the reporting queries right and to the report queries screen code.
    this(TechUnitRightType.REPORTING_QUERIES, ScreenCodesType.REPORTING_REPORT_QUERIES);
  }

  /**
   * @param unitRightMo the {@link TechUnitRightType} used for rights handling
   * @param codeMo the {@link ScreenCodesType} used for help code
   */
  public QueryIFrame(ManagedObject unitRightMo, ManagedObject codeMo)
  {
    super(unitRightMo, codeMo);
    // The command bar is reshaped: Apply is shown with the OK icon, OK is hidden, Close takes the
    // Cancel icon and Cancel is removed, leaving only Apply and Close.
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtApply().setIcon(getBtOk().getIcon());
    getBtClose().setIcon(getBtCancel().getIcon());
    pnCommand.remove(btCancel);
    getBtClose().setVisible(true);
    setTitle(ATRResource.getString("Queries"));

    // moAccess and isRightReadOnly are inherited and are already set by the super call above.
    queryPanel = new QueryPanel(moAccess, new MoSelectionHandler(), isRightReadOnly);
    getContentPane().add(queryPanel, BorderLayout.CENTER);
    setFrameIcon(IconsResource.getImageIcon("item.sql_client"));
    pack();
    setMinimumSize(new Dimension(800, 600));
    setPreferredSize(JComponentUtils.MAX_DIMENSION);
  }

  /**
   * The panel holds all editing state, so the frame only asks it.
   */
  protected boolean isModified()
  {
    return queryPanel.isModified();
  }

  protected boolean commit()
  {
    return queryPanel.commit();
  }

  @FrameName
  public static String getFrameName()
  {
    // Fixed name under which the frame manager registers this frame.
    return "REPORT_QUERIES";
  }

  /**
   * @param objectType the {@link ObjectType} parameter, see {@link FrameParameter}
   * @param id the id parameter, see {@link FrameParameter}
   */
  @FrameInit
  public void selectEntity(@FrameParameter("type")
  ObjectType objectType, @FrameParameter("id")
  Integer id)
  {
    // Forwards both frame parameters unchanged; the panel resolves the entity.
    queryPanel.selectEntity(objectType, id);
  }
  
  @Override
  public void dispose()
  {
    // The panel is released before the superclass disposes the frame.
    queryPanel.dispose();
    super.dispose();
  }
}
