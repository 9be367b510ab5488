package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * AutoComplete for LOV.
 * 
 */
public class LOVEditor implements MoCellEditor {
    private final ManagedObject lovMo;

    private final LOVHelper lovHelper;

    private final ActionListener actionListener;

    private final String initialValue;

    /**
     * The current combo displaying LOV.
     */
    private JMoFilterableCombo currentEditor;

    /**
     * Create an editor for a LOV.
     * 
     * @param lovMo
     *            The LOV to edit
     * @param lovHelper
     *            the helper building the LOV combo
     * @param actionListener
     *            notified when a value is selected
     */
    public LOVEditor(final ManagedObject lovMo, final LOVHelper lovHelper, final ActionListener actionListener) {
        this(lovMo, lovHelper, actionListener, null);
    }

    /**
     * Create an editor for a LOV.
     * 
     * @param lovMo
     *            The LOV to edit
     * @param lovHelper
     *            the helper building the LOV combo
     * @param actionListener
     *            notified when a value is selected
     * @param initialValue
     *            the initial value of the editor.
     */
    public LOVEditor(final ManagedObject lovMo, final LOVHelper lovHelper, final ActionListener actionListener,
        final String initialValue) {
        super();
        this.lovMo = lovMo;
        this.lovHelper = lovHelper;
        this.actionListener = actionListener;
        this.initialValue = initialValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brabetor.gui.mo.table.editor.MoCellEditor#getEditor()
     */
    @Override
    public JComponent getEditor() {
        // A new combo is built each time, replacing the previous one; getCurrentEditor and
        // getValue act on the latest.
        currentEditor = lovHelper.getLovCombo(lovMo, new SelectionChange() {
            @Override
            public void selected(ManagedObject mo) {
                // Clearing the selection does not notify the listener; only a real choice does.
                if (mo == null) {
                    return;
                }
                // The listener gets a null event and must read the choice through getValue.
                actionListener.actionPerformed(null);
            }
        }, null, initialValue);

        return currentEditor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brabetor.gui.mo.table.editor.MoCellEditor#getCurrentEditor()
     */
    @Override
    public JComponent getCurrentEditor() {
        return currentEditor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brabetor.gui.mo.table.editor.MoCellEditor#getValue()
     */
    @Override
    public Object getValue() {
        // getValue and editionStopped assume getEditor was called first; before that currentEditor
        // is null.
        ManagedObject selectedMo = currentEditor.getSelectedItem();
        if (selectedMo == null) {
            return null;
        }
        Object value = selectedMo.get((Field) LovTmpObjectType.VALUE_COLUMN);
        // The value column is turned into its string form, so callers always receive a String or
        // null, whatever the column type.
        return Stringifier.TO_STRING.toString(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brabetor.gui.mo.table.editor.MoCellEditor#editionStopped()
     */
    @Override
    public void editionStopped() {
        currentEditor.hidePopup();
    }

}
