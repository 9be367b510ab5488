/*
 * Builds a modal dialog that shows an audit panel under a title naming what is audited. Each
 * constructor either builds a DefaultAuditPanel itself, from a key or from a parent object and
 * audited type, or takes a ready panel. It then sets the title through one of the two createTitle
 * overloads. It ends with complete, which lays the panel out, sizes the window and places it next
 * to parentPanel.
 */
package com.brabetor.client.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DefaultAuditDialog extends ATRDialog {

    public DefaultAuditDialog(ManagedObject mo, Component parentPanel, MoSet moSet, MoAccess moAccess) {
        // The root of parentPanel is cast to Frame, so parentPanel must sit inside a Frame's
        // hierarchy or the cast throws; the empty title is replaced once the key or type is known.
        super((Frame) SwingUtilities.getRoot(parentPanel), "", true, 2);

        Key key = mo.getKey();
        // The panel lists the audit history of the one object with this key, using a selection
        // handler of its own.
        DefaultAuditPanel panel = DefaultAuditPanel.Builder.initWithKey(moAccess, new MoSelectionHandler(), key).get();
        setTitle(createTitle(key, moSet));

        complete(panel, parentPanel);
    }

    public DefaultAuditDialog(Key key, JPanel auditPanel, Component parentPanel, MoSet moSet) {
        super((Frame) SwingUtilities.getRoot(parentPanel), "", true, 2);

        setTitle(createTitle(key, moSet));

        complete(auditPanel, parentPanel);
    }

    public DefaultAuditDialog(ManagedObject parentMo, ObjectType auditedEntityType, Component parentPanel, MoSet moSet, MoAccess moAccess) {
        super((Frame) SwingUtilities.getRoot(parentPanel), "", true, 2);

        ObjectType parentObjectType = parentMo.getObjectType();
        List<Field> keyFields = parentObjectType.getKeyFields();
        // Only a parent with exactly one key field can be turned into the type and id pair the
        // panel filters on, so a composite key stops construction here.
        if (keyFields.size() != 1) {
            throw new InvalidCodeException("Audit is only available for single key parents");
        }
        // The single key value must be an Integer; for example, a parent whose key field holds 42
        // gives parentId 42.
        Integer parentId = (Integer) parentMo.get(keyFields.get(0));
        Integer parentType = TEntityTypeType.getEntityTypeFromObjectType(parentObjectType);

        // Shows only rows created or deleted under that parent, without the column naming the
        // changed field.
        DefaultAuditPanel panel = DefaultAuditPanel.Builder.initWithObjectType(moAccess, new MoSelectionHandler(), auditedEntityType, parentType, parentId)
                .withOnlyCreationsAndDeletions().withoutDisplayAuditedFieldName().get();

        setTitle(createTitle(parentMo.getKey(), moSet));
        complete(panel, parentPanel);
    }

    public DefaultAuditDialog(ManagedObject mo, DefaultAuditPanel auditPanel, Component parentPanel, MoSet moSet) {
        super((Frame) SwingUtilities.getRoot(parentPanel), "", true, 2);

        Key key = mo.getKey();
        setTitle(createTitle(key, moSet));

        complete(auditPanel, parentPanel);
    }

    public DefaultAuditDialog(ObjectType auditedObjectType, String title, JPanel auditPanel, Component parentPanel, MoAccess moAccess) {
        super((Frame) SwingUtilities.getRoot(parentPanel), "", true, 2);

        // The title names the audited type and appends the caller's label in brackets.
        setTitle(createTitle(auditedObjectType, title, moAccess));

        complete(auditPanel, parentPanel);
    }

    void complete(JPanel panel, Component parentPanel) {
        setName(DefaultAuditDialog.class.getName());
        getMainContainer().add(panel, BorderLayout.CENTER);
        // The preferred size is set before pack so that pack sizes the dialog around a 1000 by 300
        // panel.
        panel.setPreferredSize(new Dimension(1000, 300));
        repaint();

        pack();
        setResizable(true);
        // Placed relative to parentPanel after packing, when the final size is known.
        setLocationRelativeTo(parentPanel);
    }

    /**
     * Returns the audit label alone when no stringifier exists for the key's type; otherwise it
     * appends the object's text, so label Audit and text X give Audit - X.
     */
    String createTitle(Key key, MoSet moSet) {
        MoStringifier stringifier = TypeStringifiers.getStringifier(key.getObjectType());

        String title = ATRResource.getString("AuditTable.label");
        if (stringifier == null) {
            return title;
        }

        return title + " - " + stringifier.toString(moSet.getMo(key), moSet);
    }

    String createTitle(ObjectType auditedObjectType, String label, MoAccess moAccess) {
        String title = ATRResource.getString("AuditTable.label");

        // For example, label Audit, type name Client and caller label history give Audit - Client
        // [history].
        return title + " - " + moAccess.getDescriptionHandler().getName(auditedObjectType) + " [" + label + "]";
    }

    /**
     * Returns true in every case, whatever way the dialog was closed.
     */
    @Override
    public boolean isCancelled() {
        return true;
    }

}
