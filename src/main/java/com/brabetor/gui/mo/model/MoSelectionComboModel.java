/*
 * Combo-box model whose rows are the managed objects of one or more object types, read from an
 * MoSet through a replaceable filter, with an optional trailing null row for an empty choice.
 * update() rebuilds the rows through reloadMos, enables the model and signals that every row
 * changed. When a choice is made, it is forwarded to the SelectionChange callback given at
 * construction.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;

import java.util.ArrayList;
import java.util.List;

public class MoSelectionComboModel extends AbstractMoComboModel {
    /**
     * Types queried in array order by reloadMos; the single-type constructors wrap their one type
     * in a one-element array.
     */
    private final ObjectType[] objectTypes;
    private final SelectionChange selectionChange;
    private MoFilter moFilter;

    /**
     * Every constructor overwrites this default with its own argument.
     */
    private boolean nullAllowed = true;

    public MoSelectionComboModel(ObjectType[] objectTypes, MoSet moSet, MoFilter filter, MoDescriptionHandler descriptionHandler, SelectionChange selectionChange, boolean nullAllowed) {
        super(objectTypes, moSet, descriptionHandler, null);
        moFilter = filter;
        this.objectTypes = objectTypes;
        this.selectionChange = selectionChange;
        this.nullAllowed = nullAllowed;
    }

    public MoSelectionComboModel(ObjectType objectType, MoSet moSet, MoFilter filter, MoDescriptionHandler descriptionHandler, SelectionChange selectionChange, boolean nullAllowed) {
        // Takes the stringifier and comparable provider for the type from the description handler,
        // then delegates.
        this(objectType, moSet, filter, descriptionHandler, selectionChange, nullAllowed, descriptionHandler.getStringifier(objectType), descriptionHandler.getComparableProvider(objectType));
    }

    public MoSelectionComboModel(ObjectType objectType, MoSet moSet, MoFilter filter, MoDescriptionHandler descriptionHandler, SelectionChange selectionChange, boolean nullAllowed, MoStringifier moStringifier, MoComparableProvider comparableProvider) {
        super(objectType, moSet, moStringifier, descriptionHandler.getTooltipStringifier(objectType), null, comparableProvider, descriptionHandler);
        moFilter = filter;
        objectTypes = new ObjectType[]{objectType};
        this.selectionChange = selectionChange;
        this.nullAllowed = nullAllowed;
    }

    /**
     * The new filter is used only at the next reloadMos, for example through update().
     */
    public void setMoFilter(MoFilter moFilter) {
        this.moFilter = moFilter;
    }

    public void update() {
        addMosToModel(reloadMos());
        setEnabled(true);
        // With an empty model the reported range is 0 to -1.
        fireContentsChanged(this, 0, getSize() - 1);
    }

    @Override
    protected void updateDisplayedValue() {
        //Default do nothing
    }

    @Override
    protected List<ManagedObject> reloadMos() {
        List<ManagedObject> mos = new ArrayList<>();

        // Objects are appended type by type, so each type's objects stay grouped in objectTypes
        // order.
        for (ObjectType objectType : objectTypes) {
            mos.addAll(moSet.getAll(objectType, moFilter));
        }

        // The null entry is always appended last, after all objects.
        if (nullAllowed) {
            mos.add(null);
        }

        return mos;
    }

    @Override
    protected void selectionChange() {
        // Without a callback the choice stays local to the combo.
        if (selectionChange != null) {
            selectionChange.selected(selectedMo);
        }
    }
}
