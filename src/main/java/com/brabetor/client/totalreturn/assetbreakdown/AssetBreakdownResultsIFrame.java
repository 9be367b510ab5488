/*
 * Shows asset breakdown results in an internal frame whose content pane holds one results panel in
 * the centre. The frame only displays results. It hides OK and Cancel and shows only Close. It
 * reports no pending changes, and its commit succeeds without doing anything. A caller passes a
 * selection through initialiseSelection, which hands only the entity id and calculation date to
 * the panel.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ResultsFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

public class AssetBreakdownResultsIFrame extends ATRInternalFrame implements ResultsFrame {

  private final AssetBreakdownResultsPanel assetBreakdownResultsPanel;

  public AssetBreakdownResultsIFrame() {
    this(TechUnitRightType.ASSET_BREAKDOWN_RESULT, ScreenCodesType.REPORTING_ASSET_BREAKDOWN_RESULTS);
  }

  public AssetBreakdownResultsIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
    super(unitRightMo, codeMo);
    getBtOk().setVisible(false);
    getBtCancel().setVisible(false);

    getBtClose().setVisible(true);
    // Close takes the icon of the hidden Cancel button, so the one visible button keeps the usual
    // cancel look.
    getBtClose().setIcon(getBtCancel().getIcon());

    setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
    setTitle(ATRResource.getString("AssetAllocationPanel.results"));

    setFrameIcon(IconsResource.getImageIcon("b-one.appli"));

    // The panel is built with the frame's moAccess, so it reads data through the same access
    // object as the frame.
    assetBreakdownResultsPanel = new AssetBreakdownResultsPanel(moAccess);
    getContentPane().add(assetBreakdownResultsPanel, BorderLayout.CENTER);

    // Setting both the minimum and the preferred size to the utility's maximum dimension makes
    // pack() size the frame to that dimension.
    setMinimumSize(JComponentUtils.MAX_DIMENSION);
    setPreferredSize(JComponentUtils.MAX_DIMENSION);

    pack();
  }

  @Override
  protected boolean isModified() {
    // Nothing in the frame is editable, so closing it never has unsaved changes to report.
    return false;
  }

  @Override
  protected boolean commit() {
    return true;
  }

  @Override
  public void initialiseSelection(final int entityTypeId, final int entityId, final Date calculDate, final Long execId) {
    // The entity type id and execution id are ignored here; the panel is driven only by the entity
    // id and date.
    assetBreakdownResultsPanel.initialiseSelection(entityId, calculDate);
  }
}
