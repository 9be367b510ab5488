/*
 * Toolbar action for query rows, built with the preview icon and the REPORTING_QUERIES right;
 * running it only asks the parent component to revalidate its layout.
 */
package com.brabetor.attrib.client.panels.reporting.generation.actions;

import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

public class PreviewQueryFrameAction extends ReportingOpenFrameAction {

    /**
     * Component whose layout is revalidated on each run; it must be non-null.
     */
    private final JComponent parent;

    public PreviewQueryFrameAction(final MoSelectionHandler selectionHandler, MoAccess moAccess, JComponent parent) {

        super(RepQueryType.INSTANCE, RepQueryType.ID, selectionHandler, IconsResource.getImageIcon("preview.icon"),
                moAccess, TechUnitRightType.REPORTING_QUERIES);

        this.parent = parent;

    }

    @Override
    public void actionPerformed() {
        parent.revalidate();
    }

}
