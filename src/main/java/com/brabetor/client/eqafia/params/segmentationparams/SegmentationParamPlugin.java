package com.brabetor.client.eqafia.params.segmentationparams;

import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;

/**
 * This class manage additional features for parameters which depends on segmentation parameters.
 * It allows to modify segmentation params panels in three ways:
 * <p>
 * -add columns, handle listened parameter changes (group update, portfolio change, ...),
 * <p>
 * -add special button-panels below field panels or apply parameter modification changes,
 * <p>
 * -add popup menu items.
 */
public interface SegmentationParamPlugin {
    /**
     * Add UI columns to the provided JTreeTable builder. User can define its own custom cell editor and renderer
     * for each column.
     */
    public void addGroupParamColumn(JMoTreeTableBuilder treeTableBuilder, MoDescriptionHandler descriptionHandler,
                                    MoSet moSet, MoSelectionHandler selectionHandler);

    /**
     * Add panels at the end of the parameters panel. Can be buttons or other parameters panels.
     */
    public void addDefaultValuePanel(MoDescriptionHandler descriptionHandler, GUIGridPanelBuilder panelBuilder);

    /**
     * Modify MO data on group param update or creation and segmentation change (ie. when user selects another
     * segmentation to edit)
     */
    public void handleSegmentationChanges(MoSet moSet);

    /**
     * Add right click menu actions to the provided JMoPopupMenu item.
     */
    public void addRightClickMenuAction(JMoPopupMenu popupMenu, JTreeTableScrollPane jMoTreeTableScrollPane,
                                        MoSet moSet, MoSelectionHandler selectionHandler);
}
