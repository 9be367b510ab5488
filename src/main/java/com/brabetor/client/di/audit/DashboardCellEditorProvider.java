/*
 * Cell editor for one field of the transformed-data rows in the dashboard table. getEditor saves
 * the selected row's current value and builds the editor component. getEditorValue reads the typed
 * value back through DashboardEditorValueAccessor. updateValue compares the new value with the
 * saved one and, if it changed, writes it to the MoSet in memory. It then adds the row to the
 * shared modified set, flags the selected audit line and session TO_BE_RETRIED, and creates an
 * Audit object with the old and new values. getEditor must run before updateValue, because the
 * saved value is only set there.
 */
package com.brabetor.client.di.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.Component;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DashboardCellEditorProvider extends AbstractCellEditorProvider {

    private static final Logger LOG = LogManager.getLogger(DashboardCellEditorProvider.class);
    /**
     * Null until getEditor runs; until then getEditorValue returns null.
     */
    private JComponent editor;
    private final Field field;
    private final MoSelectionHandler selectionHandler;
    /**
     * Saved by getEditor and compared in updateValue, so the two calls must come in that order for
     * each edit.
     */
    private Object oldValue;
	private final MoAccess moAccess;
	/**
	 * Shared with the creator of this provider: each row whose value is changed here is added to
	 * it.
	 */
	private final Set<ManagedObject> modifiedTransformedDataMos;

	DashboardCellEditorProvider(Field field, MoSelectionHandler selectionHandler, MoAccess moAccess, Set<ManagedObject> modifiedTransformedDataMos) {
		this.modifiedTransformedDataMos = modifiedTransformedDataMos;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
        this.field = field;
    }

    @Override
    protected JComponent getCurrentEditor() {
        return editor;
    }

    /**
     * Pour afficher les valeurs, on utilise getStringifier(field).
     */
    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
        return handler.getStringifier(field);
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
        return handler.getTooltipStringifier(field);
    }

    /**
     * Retourne un éditeur i.e. un composant capable d'afficher les valeurs d'un champ.
     */
    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
        // Precondition: a row of the field's object type is selected in the isolated handler,
        // since its value is read straight away.
        ManagedObject lastSelectedMo = isolatedSelectionHandler.getLastSelectedMo(field.getObjectType());
        oldValue = lastSelectedMo.get(field);
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, isolatedSelectionHandler, handler, false);
        editor = editorFactory.getEditor(field);
        // After the editor is built, the selection for this type is cleared and only
        // lastSelectedMo is selected again.
        isolatedSelectionHandler.clearSelection(field.getObjectType());
        isolatedSelectionHandler.select(lastSelectedMo);
        // The provider itself listens for the editor's focus events.
        editor.addFocusListener(this);
        return editor;
    }

    @Override
    public Object getEditorValue() {
        if (editor == null) {
            return null;
        }
        // The visitor picks the cast and parsing that fit the field type; unsupported types give
        // null.
        DashboardEditorValueAccessor editorValueAccessor = new DashboardEditorValueAccessor(editor);
        field.safeVisitField(editorValueAccessor);
        return editorValueAccessor.getValue();
    }

    /**
     * Met à jour la valeur du champ ds le moSet (dans la mémoire donc)
     * et créé une ligne d'audit.
     */
    @Override
    public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
        try {
            // Objects.equals treats two nulls as equal. So clearing an already empty cell, or
            // leaving a value unchanged, writes nothing and creates no audit.
            if (Objects.equals(value, oldValue)) {
                return;
            }

			moSet.update(currentMo.getKey(), field, value);
			modifiedTransformedDataMos.add(currentMo);

            // These come from the main selection handler, not the isolated one, so an audit line
            // and a session must both be selected there.
            ManagedObject auditMo = selectionHandler.getLastSelectedMo(DIAuditType.INSTANCE);
            ManagedObject auditSessionMo = selectionHandler.getLastSelectedMo(DISessionType.INSTANCE);
            moSet.update(auditMo.getKey(), DIAuditType.TO_BE_RETRIED, Boolean.TRUE);
            moSet.update(auditSessionMo.getKey(), DISessionType.TO_BE_RETRIED, Boolean.TRUE);

            // Values are cut to the audit column's maximum length; with a limit of 10,
            // "abcdefghijkl" is stored as "abcdefghij". A null value stays null.
            String tmpNew = value != null ? value.toString() : null;
            int maxLengthDesc = AuditType.NEW_VALUE.getMaxLength();
            if (tmpNew != null && tmpNew.length() > maxLengthDesc) {
                tmpNew = tmpNew.substring(0, maxLengthDesc);
            }

            String tmpOld = oldValue != null ? oldValue.toString() : null;
            maxLengthDesc = AuditType.OLD_VALUE.getMaxLength();
            if (tmpOld != null && tmpOld.length() > maxLengthDesc) {
                tmpOld = tmpOld.substring(0, maxLengthDesc);
            }

            // One fresh id is taken from moAccess for the new Audit object before it is created in
            // the MoSet.
            Key auditKey = KeyBuilder.createSingle(com.brabetor.metamodel.audit.AuditType.INSTANCE, moAccess.getNextId(com.brabetor.metamodel.audit.AuditType.INSTANCE, 1));
            moSet.create(auditKey);
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.DI_SESSION_ID, auditMo.get(DIAuditType.SESSION_ID));
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.ENTITY_ID, -1);
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.ENTITY_TYPE_ID, TEntityTypeType.DI_FORMATED_DATA);
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.FIELD_NAME, field.getColumnName());
            // The modification date is the client's clock at the time of the edit.
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.MODIF_DATE, new Date());
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.NEW_VALUE, tmpNew);
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.OLD_VALUE, tmpOld);
            moSet.update(auditKey, com.brabetor.metamodel.audit.AuditType.TECH_USER_ID, moAccess.getUserId());

        } catch (Exception e) {
            LOG.error("", e);
        }
    }

    @Override
    public void editionStopped(Component editor) {
        // Only the component passed in is hidden; the stored editor field is left as is.
        if (editor != null) {
            editor.setVisible(false);
        }
    }
}
