/*
 * Date picker bound to one DateField of the single managed object currently selected. The
 * selection handler calls moSelected or mosSelected, which load the field value, update the colour
 * and set enabling. User edits arrive through actionPerformed, which compares dates by day only
 * and hands them to applySelectedDate; that method consults the validator and writes to the MoSet.
 * The MoSet update notifications then refresh the display, but only for the same object and field.
 * Each constructor calls initialise after super.
 */
package com.brabetor.gui.mo.combo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.MoComponentValidator;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;

/**
 * A <code>GUIDateComboBox</code> which is updated at each selection of another ManagedObject.
 */
public class JMoDateComboBox extends GUIDateComboBox
        implements MoSelectionListener, MoUpdateListener, MoResetListener, ActionListener, AbstractMoComponent {
    /**
     * Null when nothing, or more than one object, is selected. In that state edits are ignored.
     */
    private ManagedObject selectedMo;
    private DateField dateField;
    private MoSet moSet;
    private boolean isGraphicalReadOnly;
    private JMoColorUpdateListener colorUpdateListener;
    /**
     * Accepts every change until setValidator replaces it.
     */
    private MoComponentValidator<Date> validator = MoComponentValidator.ACCEPT_ALL_DATES;


    public JMoDateComboBox(final DateField field, final MoSet moSet, final MoSelectionHandler selectionHandler,
                           final boolean isGraphicalReadOnly) {
        super(moSet.getCurrentLocale());
        initialise(field, moSet, isGraphicalReadOnly, selectionHandler);
    }

    public JMoDateComboBox(final DateField field, final MoSet moSet, final MoSelectionHandler selectionHandler,
                           final Access access, final boolean isGraphicalReadOnly) {
        super(moSet.getCurrentLocale(), access);
        initialise(field, moSet, isGraphicalReadOnly, selectionHandler);
    }

    public JMoDateComboBox(final DateField field, final MoSet moSet, final MoSelectionHandler selectionHandler) {
        this(field, moSet, selectionHandler, false);
    }

    /**
     * Strips the time so all comparisons and writes are made by calendar day.
     */
    @Override
    public Date getDate() {
        return DateUtils.removeTimeFromDate(super.getDate());
    }

    public void setValidator(MoComponentValidator<Date> validator) {
        this.validator = validator;
    }

    @Override
    public void moSelected(final ManagedObject mo) {
        selectedMo = mo;
        // The colour is refreshed even for a null selection, before the value is loaded.
        colorUpdateListener.update(selectedMo);
        setEnabled(!isGraphicalReadOnly && selectedMo != null);
        if (selectedMo == null) {
            // Allowed because initialise makes the combo nullable.
            setDate(null);
        } else {
            setDate(selectedMo.get(dateField));
        }
    }

    //When more than one element of the same type is selected, this component is turned into read-only mode.
    @Override
    public void mosSelected(final ManagedObject[] mos) {
        // Several selected objects are treated like no selection: the field is cleared and
        // disabled.
        moSelected(null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (selectedMo == null) {
            return;
        }
        // Both sides are stripped, so a stored 10:30 and a picked midnight on the same day count
        // as equal and nothing is written.
        final Date d1 = DateUtils.removeTimeFromDate(selectedMo.get(dateField));
        final Date d2 = getDate();
        applySelectedDate(d1, d2); //allow re-implementation in subclasses
    }

    /**
     * Set new date from <code>newDate</code>, if the new date is different from
     * <code>oldDate</code> and also it is allowed by <code>validator</code>.
     * @param oldDate
     * @param newDate
     */
    @Override
    protected void applySelectedDate(Date oldDate, Date newDate) {
        if (DateUtils.equals(oldDate, newDate)) {
            return;
        }
        if (!validator.acceptUpdate(oldDate, newDate)) {
            // A rejected change puts the stored date back on screen and leaves the MoSet
            // untouched.
            setDate(oldDate);
            return;
        }
        setDate(newDate);
        // Writing to the MoSet triggers moUpdated for this object and field, which sets the same
        // date again.
        moSet.update(selectedMo.getKey(), dateField, newDate);
    }

    @Override
    public void moUpdated(final ManagedObject mo, final Field field, final Object value) {
        // Updates for other objects or other fields of the same type are ignored.
        if (!Utils.equals(selectedMo, mo)) {
            return;
        }
        if (!dateField.equals(field)) {
            return;
        }
        setDate(selectedMo.get(dateField));
    }

    @Override
    public void moSetReset(final Collection modifiedType) {
        // Never impacted
    }

    private void initialise(final DateField field, final MoSet moSet, final boolean isGraphicalReadOnly,
                            final MoSelectionHandler selectionHandler) {
        this.dateField = field;
        this.moSet = moSet;
        this.isGraphicalReadOnly = isGraphicalReadOnly;
        setName(MoGuiUtils.getFieldFullName(field));
        setNullable(true);
        // The date is reset and the combo disabled before the action listener is added, so this
        // initial state never reaches actionPerformed.
        setDate(null);
        setEnabled(false);
        addActionListener(this);
        moSet.addUpdateChangeListener(field.getObjectType(), this);
        moSet.addResetChangeListener(field.getObjectType(), this);
        selectionHandler.addListener(field.getObjectType(), this);
        // Created last; moSelected depends on it being set.
        colorUpdateListener = JMoColorUpdateListener.init(field, moSet).setComponent(this);
    }
}
