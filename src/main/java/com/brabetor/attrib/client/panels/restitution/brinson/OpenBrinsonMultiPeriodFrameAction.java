/*
 * Opens the multi-period Brinson frame for the attribution result row last selected in a shared
 * MoSelectionHandler, either as an action or on a double click. Both entry points go through
 * openMultiPeriodFrame, which does nothing when no row of resultObjectType is selected.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RestitutionBrinsonFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class OpenBrinsonMultiPeriodFrameAction extends CustomAbstractAction {
    private final ObjectType resultObjectType;
    private final AttributionParameters parameters;
    private final MoSelectionHandler selectionHandler;


    public OpenBrinsonMultiPeriodFrameAction(ObjectType resultObjectType, AttributionParameters parameters,
            MoSelectionHandler selectionHandler) {
        this.resultObjectType = resultObjectType;
        this.parameters = parameters;
        this.selectionHandler = selectionHandler;
        // "Name" and "SmallIcon" are the values of Swing's Action.NAME and Action.SMALL_ICON keys,
        // which set the label and icon shown on buttons and menu items.
        putValue("Name", ATRResource.getString("Restitution.viewElementaryPeriods") + "...");
        putValue("SmallIcon", IconsResource.getImageIcon("action.restitution-action"));
    }


    public void actionPerformed() {
        openMultiPeriodFrame();
    }


    public MouseListener createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click count above one reacts to double and later clicks, leaving single clicks
                // free to change the selection.
                if (e.getClickCount() > 1) {
                    openMultiPeriodFrame();
                }
            }
        };
    }


    private void openMultiPeriodFrame() {
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(resultObjectType);

        if (lastSelectedMo != null) {
            // The frame descriptor combines the selected row, the attribution parameters and the
            // equity attribution results right before FrameManager opens it.
            ManagedObject frameMo = RestitutionBrinsonFrameType.multiPeriodView(lastSelectedMo, parameters,
                TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
            FrameManager.open(frameMo);
        }
    }
}
