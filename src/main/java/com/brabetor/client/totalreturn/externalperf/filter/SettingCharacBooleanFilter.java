package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Three-state filter over a boolean field: blank accepts all, Yes or No match the field's value.
 */
class SettingCharacBooleanFilter implements ComponentFilter<JComboBox> {

    /**
     * Index of the Yes item; it depends on the null item being added first and Yes second in the
     * constructor.
     */
    private static final int YES_INDEX = 1;
    private final JComboBox selectionComboBox;
    private final BooleanField booleanField;

    SettingCharacBooleanFilter(final BooleanField booleanField, final RefreshFunctor refreshFunctor) {
        this.booleanField = booleanField;
        //we create a custom combo box (instead of JMoComboBox) because the alldata values won't be linked to
        //MOs (and seeing as the string and the index can be mapped directly with ATRResources, there is no
        //need for this link), its simpler to directly load in the selections into the combo box
        this.selectionComboBox =  new JComboBox();
        final Dimension size = new Dimension(10, this.selectionComboBox.getHeight());
        this.selectionComboBox.setSize(size);
        this.selectionComboBox.setMaximumSize(size);
        this.selectionComboBox.setMinimumSize(size);
        this.selectionComboBox.setPreferredSize(size);
        // The null first item is the "no filter" state checked by acceptSettingMo and
        // isFilterEnabled.
        this.selectionComboBox.addItem(null);
        this.selectionComboBox.addItem(ATRResource.getString("key.Yes"));
        this.selectionComboBox.addItem(ATRResource.getString("key.No"));
        this.selectionComboBox.addActionListener(e -> refreshFunctor.refresh());
        this.selectionComboBox.setName(MoGuiUtils.getFieldFullName(booleanField));
    }

    @Override
    public void clear() {
        // Only resets when something is selected, avoiding a needless action event and its
        // refresh.
        if (selectionComboBox.getSelectedItem() != null) {
            selectionComboBox.setSelectedItem(null);
            selectionComboBox.repaint();
        }
    }

    @Override
    public boolean acceptSettingMo(final ManagedObject settingMo) {
        if (this.selectionComboBox.getSelectedItem() == null) {
            // Without filter, all mo are supported
            return true;
        }
        final boolean isYesSelected = IntegerUtils.equals(this.selectionComboBox.getSelectedIndex(), YES_INDEX);
        // A setting with no value counts as No: it passes when No is selected and fails when Yes
        // is selected.
        if (settingMo.get(this.booleanField) == null) {
            return !isYesSelected;
        }
        return ((boolean) settingMo.get(this.booleanField)) == isYesSelected;
    }

    @Override
    public JComboBox getComponent() {
        return this.selectionComboBox;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isFilterEnabled() {
        return selectionComboBox.getSelectedItem() != null;
    }

    @Override
    public void setEnabledForShareFilter(final boolean isEnabled) {
        this.selectionComboBox.setEnabled(isEnabled);
    }
}
