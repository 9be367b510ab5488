/*
 * Supplies the icon and text for an audit's status in a table cell. toIcon maps the STATUS_ID
 * value to one of four icons using the status ids held by StatusRenderer, and getStringifier
 * delegates the text to the description handler for the same field.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

class AuditStatusIconProvider implements IconConverter {

    private final MoDescriptionHandler descriptionHandler;

    public AuditStatusIconProvider(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public ImageIcon toIcon(ManagedObject repAuditMo) {

        if (repAuditMo == null) {
            return null;
        }

        // Calling equals on the constants also lets a null status fall through to no icon, like
        // any unknown id.
        Integer status = repAuditMo.get(RepAuditType.STATUS_ID);

        if (StatusRenderer.ERROR_ID.equals(status)) {
            return IconsResource.getImageIcon("error.icon16");
        } else if (StatusRenderer.SUCCESS_ID.equals(status)) {
            return IconsResource.getImageIcon("button.ok.icon");
        } else if (StatusRenderer.RUNNING_ID.equals(status)) {
            return IconsResource.getImageIcon("execute-icon-btn");
        } else if (StatusRenderer.CANCEL_ID.equals(status)) {
            return IconsResource.getImageIcon("warning.icon");
        }

        return null;

    }

    @Override
    public MoStringifier getStringifier() {
        // Text comes from the handler's stringifier for STATUS_ID, so the icon and the label
        // describe the same field.
        return descriptionHandler.getStringifier(RepAuditType.STATUS_ID);
    }
}
