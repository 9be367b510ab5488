/*
 * Drives an audit column in a table of fees or fee versions. A row shows the blue audit icon and
 * the text TRUE only when its fee is known to FeeAuditManager as having audit records; otherwise
 * it shows no icon and the text FALSE. Activating a row with audit opens a DefaultAuditDialog with
 * a FeeAuditPanel and shows a busy cursor meanwhile. entityIdField decides how a row is mapped to
 * its fee: FeeType.ID means the row is a fee, and any other field means the row is read as a fee
 * version through its FEE_ID.
 */
package com.brabetor.client.datamgt.fees.audit;

import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class FeeAuditActionConverter implements ActionConverter {
    private final JComponent parentPanel;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final FeeAuditManager feeAuditManager;
    /**
     * The id field of the table's rows; comparing it with FeeType.ID tells fee rows from fee
     * version rows.
     */
    private final Field entityIdField;

    public FeeAuditActionConverter(FeeAuditManager feeAuditManager, MoSet moSet, MoAccess moAccess, JComponent parentPanel, Field entityIdField) {
        this.parentPanel = parentPanel;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.feeAuditManager = feeAuditManager;
        this.entityIdField = entityIdField;
    }


    @Override
    public void process(ManagedObject feeEntityMo) {
        // Null rows and rows without audit are ignored, which is what keeps the always-true action
        // flags below harmless.
        if (feeEntityMo == null || !hasAudit(feeEntityMo)) {
            return;
        }

        // busyOff sits in finally, so the cursor is restored even if building or showing the
        // dialog throws.
        GUIUtils.busyOn(parentPanel);
        try {
            FeeAuditPanel feeAuditPanel = new FeeAuditPanel(moAccess, feeEntityMo, entityIdField, moSet);
            new DefaultAuditDialog(feeEntityMo.getKey(), feeAuditPanel, parentPanel, moSet).setVisible(true);
        } finally {
            GUIUtils.busyOff(parentPanel);
        }
    }

    /**
     * Every row reports an action; process decides whether anything happens.
     */
    @Override
    public boolean hasAction(ManagedObject feeEntityMo) {
        return true;
    }

    @Override
    public boolean isEnabled(ManagedObject feeEntityMo) {
        return true;
    }

    @Override
    public boolean isVisible(ManagedObject feeEntityMo) {
        return true;
    }

    @Override
    public String getToolTip(ManagedObject feeEntityMo) {
        return null;
    }

    @Override
    public ImageIcon toIcon(ManagedObject feeEntityMo) {
        if (hasAudit(feeEntityMo)) {
            return IconsResource.getImageIcon("audit.blue.12");
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        // Gives the column a text value, TRUE or FALSE, matching the icon rule.
        return (feeEntityMo, ro) -> hasAudit(feeEntityMo) ? "TRUE" : "FALSE";
    }

    /**
     * For a fee row the fee's own id is checked; for any other row, FEE_ID is read from the row.
     * For example, a version row with FEE_ID 7 is reported as having audit when fee 7 is in the
     * manager's set.
     */
    private boolean hasAudit(ManagedObject entityMo) {
        Integer entityId = (Integer) entityMo.get(entityIdField);
        if (((Object) entityIdField).equals(FeeType.ID)) {
            return feeAuditManager.feeHasAudit(entityId);
        }
        Integer feeId = (Integer) entityMo.get((Field) FeeVersionType.FEE_ID);
        return feeAuditManager.feeHasAudit(feeId);
    }
}
