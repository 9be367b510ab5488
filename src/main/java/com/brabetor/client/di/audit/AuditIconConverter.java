/*
 * Gives each dashboard audit row an icon and a matching text label by testing three markers in a
 * fixed order. A set duplicated-line id comes first, then a set aggregation-line id, then a line
 * number equal to AGGREGATED_LINE. The description handler passed in supplies the labels for the
 * two id cases, and a resource string labels the aggregated case. A row that matches none of the
 * three gets no icon and an empty label.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Picks a row icon; the stringifier describes each row by the same checks.
 */
class AuditIconConverter implements IconConverter {

    private final MoDescriptionHandler descriptionHandler;

    /**
     * The handler is kept only so the stringifier can name the two id fields in the user's labels.
     */
    AuditIconConverter(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        // The order of the tests matters: a row with both ids set shows as duplicated, not as an
        // aggregate.
        if (mo.get(DIAuditType.DUPLICATED_LINE_ID) != null) {
            return IconsResource.getImageIcon("copy.icon");
        } else if (mo.get(DIAuditType.AGGREGATION_LINE_ID) != null) {
            return IconsResource.getImageIcon("diAudit.aggregate");
        } else if (DIAuditType.AGGREGATED_LINE.equals(mo.get(DIAuditType.LINE_NUMBER))) {
            return IconsResource.getImageIcon("diAudit.aggregated");
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        // Each row is described by the same checks as toIcon, whatever row was last drawn.
        return (rowMo, moSet) -> {
            if (rowMo.get(DIAuditType.DUPLICATED_LINE_ID) != null) {
                return descriptionHandler.getName(DIAuditType.DUPLICATED_LINE_ID);
            } else if (rowMo.get(DIAuditType.AGGREGATION_LINE_ID) != null) {
                return descriptionHandler.getName(DIAuditType.AGGREGATION_LINE_ID);
            } else if (DIAuditType.AGGREGATED_LINE.equals(rowMo.get(DIAuditType.LINE_NUMBER))) {
                return ATRResource.getString("audit.aggregated");
            }
            // Rows without a marker get an empty string here, just as toIcon returns null for
            // them.
            return "";
        };
    }
}
