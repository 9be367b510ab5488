/*
 * Provides an audit action for a table cell of a managed object. Subclasses decide in hasAudit
 * whether the object has audit data. That answer drives both the cell icon and the "TRUE"/"FALSE"
 * export text. process builds a DefaultAuditPanel keyed on the object's key and shows it in a
 * DefaultAuditDialog, with the parent component set busy meanwhile.
 */
package com.brabetor.client.audit;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.ImageIcon;

public abstract class AuditActionConverter implements ActionConverter {
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    protected final MoSet moSet;
    private final Component parent;

    protected AuditActionConverter(MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, Component parent) {
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.parent = parent;
    }

    /**
     * Called by both toIcon and getStringifier, so an icon and a "TRUE" string always come from
     * the same answer.
     */
    public abstract boolean hasAudit(ManagedObject auditedMo);

    @Override
    public void process(ManagedObject auditedMo) {
        if (auditedMo == null) {
            return;
        }
        // busyOff sits in finally, so the busy state is cleared even if building the panel or
        // showing the dialog throws.
        GUIUtils.busyOn(parent);
        try {
            DefaultAuditPanel auditPanel = DefaultAuditPanel.Builder.initWithKey(moAccess, selectionHandler, auditedMo.getKey()).get();
            new DefaultAuditDialog(auditedMo, auditPanel, parent, moSet).setVisible(true);
        } finally {
            GUIUtils.busyOff(parent);
        }
    }

    @Override
    public boolean hasAction(ManagedObject errorMo) {
        // The action is offered, enabled and visible for every object whatever hasAudit says. Only
        // the icon depends on it.
        return true;
    }

    @Override
    public boolean isEnabled(ManagedObject auditedMo) {
        return true;
    }

    @Override
    public boolean isVisible(ManagedObject auditedMo) {
        return true;
    }

    @Override
    public String getToolTip(ManagedObject auditedMo) {
        return null;
    }

    @Override
    public ImageIcon toIcon(ManagedObject auditedMo) {
        // With no audit data the method returns null, so the cell shows no icon.
        if (hasAudit(auditedMo)) {
            return IconsResource.getImageIcon("audit.blue.12");
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        // The moSet argument is ignored; only hasAudit on the row's object decides the text.
        return (mo, moSet1) -> hasAudit(mo) ? "TRUE" : "FALSE";
    }
}
