/*
 * Lets the user view and edit the composite index behind the selected yield-curve point in a CRUD
 * dialog. The point's INDEX_ID is resolved to an index object through the supplied MoSet. The full
 * index is then fetched from the index web service and shown in an IndexPanel. If the dialog
 * returns 1, the index is read back from the panel and sent to the service's update with the user
 * id. Enablement follows point selection: the point needs an index id and index access must be
 * granted.
 */
package com.brabetor.client.datamgt.curves.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.datamgt.index.ComponentFactory;
import com.brabetor.client.datamgt.index.IndexPanel;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.ExceptionHandler;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.datamgt.ws.IndexService;
import com.brabetor.metamodel.functions.rate.DisplayedYieldCurvePointType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ViewIndexCharacteristicsAction extends MoOpenFrameAction {

  private final MoAccess moAccess;
  private final MoSet moSet;
  private final MoSelectionHandler selectionHandler;

  private final Component panel;

  /**
   * Read once at construction and passed to both the index panel and the CRUD dialog, so a later
   * change of right is not seen by this action.
   */
  private final boolean isRightReadOnly;

  public static ViewIndexCharacteristicsAction create(MoAccess moAccess,
                                                      MoSet moSet,
                                                      MoSelectionHandler selectionHandler,
                                                      Component parent) {
    return new ViewIndexCharacteristicsAction("yield.simulation.view.index", moAccess, moSet, selectionHandler, parent);
  }

  private ViewIndexCharacteristicsAction(String label, MoAccess moAccess,
                                         MoSet moSet,
                                         MoSelectionHandler selectionHandler,
                                         Component parent) {
    this.moAccess = moAccess;
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;

    this.panel =  parent;

    this.isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.INDEX);

    putValue(AbstractAction.NAME, ATRResource.getString(label) + "...");
    putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("action.indice-caract"));

    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INDEX));

    selectionHandler.addListener(DisplayedYieldCurvePointType.INSTANCE, (MoSingleSelectionListener)mo ->
    {
      if (mo == null) {
        setEnabled(false);
        return;
      }

      final Integer indexId = mo.get(DisplayedYieldCurvePointType.INDEX_ID);
      setEnabled(indexId != null && isAccessible());
    });
  }

  @Override
  public void actionPerformed() {
    // The finally block switches the busy cursor off on every exit from the try, including the
    // early return when no index is found.
    GUIUtils.busyOn(panel);

    final ManagedObject curvePointMo = selectionHandler.getLastSelectedMo(DisplayedYieldCurvePointType.INSTANCE);
    // Follows the point's INDEX_ID link to an index object held in moSet. The null check below
    // handles the case where none is found.
    final ManagedObject indexMo = MoLinkUtils.findTargetMo(curvePointMo, DisplayedYieldCurvePointType.INDEX_ID, moSet);
    try {
      if (indexMo == null) {
        return;
      }

      final IndexService indexService = WSDataMgtProxyFactory.getIndexService();
      final IndexPanel indexPanel = initialiseIndexPanel(indexMo, indexService);
      final CRUDPanel updatePane = new CRUDPanel(isRightReadOnly);
      updatePane.setMode(2);
      updatePane.revalidate();
      updatePane.repaint();
      updatePane.setContentPane(indexPanel);
      final String indexName = indexMo.get(CompositeIndexType.INDEX_NAME);
      // The dialog is parented to the root window of the panel. A return of 1 is the only value
      // that leads to an update.
      final int ret = updatePane.showCRUDDialog(SwingUtilities.getRoot(panel), ATRResource.getString("dialog.title.index_update") + " " + indexName);
      if (ret == 1) {
        // Update failures are reported through ExceptionHandler instead of propagating, so the
        // busy cursor is still reset and the edited index is dropped.
        try {
          final CompositeIndex index = indexPanel.getCompositeIndexData();
          indexService.update(index, moAccess.getUserId());
        } catch (ApplicationException ex) {
          ExceptionHandler.handleException(ex, panel);
        }
      }
    } finally {
      GUIUtils.busyOff(panel);
    }
  }

  /**
   * Builds the panel with the same read-only flag and loads the index by its ID. If loading fails,
   * the error is shown and the panel is still initialised, with a null index.
   */
  private IndexPanel initialiseIndexPanel(ManagedObject indexMo, IndexService indexService) {
    final IndexPanel indexPanel = new IndexPanel(moAccess, ComponentFactory.create(moAccess), isRightReadOnly);
    final Integer indexId = indexMo.get(CompositeIndexType.ID);

    CompositeIndex loadedIndex = null;
    try {
      loadedIndex = indexService.getCompositeIndex(indexId);
    } catch (ApplicationException e) {
      ExceptionHandler.handleException(e, panel);
    }
    indexPanel.initialisePanelWithNewIndex(loadedIndex);
    return indexPanel;
  }
}
