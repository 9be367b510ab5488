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
 * Picks a row icon and, as a side effect, the stringifier that describes it; getStringifier
 * returns whatever the last toIcon call chose.
 */
class AuditIconConverter implements IconConverter {

    private final MoDescriptionHandler descriptionHandler;
    private MoStringifier stringifier = MoStringifier.NULL;

    AuditIconConverter(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        // Checks run in this order, so a row with a duplicated-line id wins over an aggregation id
        // or the aggregated line number.
        if (mo.get(DIAuditType.DUPLICATED_LINE_ID) != null) {
            stringifier = (rowMo, moSet) -> descriptionHandler.getName(DIAuditType.DUPLICATED_LINE_ID);
            return IconsResource.getImageIcon("copy.icon");
        } else if (mo.get(DIAuditType.AGGREGATION_LINE_ID) != null) {
            stringifier = (rowMo, moSet) -> descriptionHandler.getName(DIAuditType.AGGREGATION_LINE_ID);
            return IconsResource.getImageIcon("diAudit.aggregate");
        } else if (DIAuditType.AGGREGATED_LINE.equals(mo.get(DIAuditType.LINE_NUMBER))) {
            stringifier = (rowMo, moSet) -> ATRResource.getString("audit.aggregated");
            return IconsResource.getImageIcon("diAudit.aggregated");
        }
        // The stringifier is left as set by the previous row, so a row without an icon still
        // reports the last matched text.
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        return stringifier;
    }
}
