/*
 * Opens an edit dialog for one composite index. It loads the full index from the index web service
 * by the ID in the given object, shows it in an editable or read-only index panel inside a CRUD
 * dialog, and sends the edited index back to the service with the current user's ID. Any exception
 * from loading, the dialog or the update is shown in an exception dialog. A null index object does
 * nothing.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.interfaces.datamgt.ws.IndexService;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.model.drim.CompositeIndex;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class ViewIndexHelper {

    public static void showIndexIFrame(ManagedObject indexMo, Component parent, MoAccess moAccess) {
        if (indexMo == null) {
            return;
        }

        // The right is checked once and drives both the dialog and the panel's editability.
        boolean isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.INDEX);

        IndexService indexService = WSDataMgtProxyFactory.getIndexService();
        try {
            IndexPanel indexPanel = initialiseIndexPanel(indexService, indexMo, isRightReadOnly, moAccess);


            CRUDPanel updatePane = new CRUDPanel(isRightReadOnly);
            updatePane.setMode(2);
            updatePane.revalidate();
            updatePane.repaint();
            updatePane.setContentPane(indexPanel);

            String indexName = indexMo.get(CompositeIndexType.INDEX_NAME);

            int ret = updatePane.showCRUDDialog(
                    SwingUtilities.getRoot(parent),
                    ATRResource.getString("dialog.title.index_update") + " " + indexName);

            // Only a return value of 1 leads to an update; any other value closes the dialog
            // without saving the edits.
            if (ret != 1) {
                return;
            }

            // The edited data is read from the panel only after the dialog has closed.
            CompositeIndex index = indexPanel.getCompositeIndexData();
            indexService.update(index, moAccess.getUserId());

        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
        }
    }

    private static IndexPanel initialiseIndexPanel(IndexService indexService, ManagedObject indexMo, boolean isRightReadOnly, MoAccess moAccess) throws Exception {
        IndexPanel indexPanel = new IndexPanel(moAccess, ComponentFactory.create(moAccess), isRightReadOnly);
        indexPanel.setEditable(!isRightReadOnly);

        // Only the ID is taken from the given object; every other field comes from the service
        // call below.
        Integer indexId = indexMo.get(CompositeIndexType.ID);
        CompositeIndex loadedIndex = indexService.getCompositeIndex(indexId);
        indexPanel.initialisePanelWithNewIndex(loadedIndex);

        return indexPanel;
    }

}
