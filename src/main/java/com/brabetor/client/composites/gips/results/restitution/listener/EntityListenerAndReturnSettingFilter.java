/*
 * Narrows the return settings offered in a combo box to those linked to the composites of the
 * current selection. moSelected turns a selected firm, composite or composite lot into a set of
 * composite ids and then refreshes the combo. accept keeps a return setting only when an
 * association row ties it to one of those ids, so it depends on moSelected having filled the set
 * first. The combo is refreshed only once setReturnSettingCombo has supplied it.
 */
package com.brabetor.client.composites.gips.results.restitution.listener;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;

import java.util.HashSet;
import java.util.Set;

public class EntityListenerAndReturnSettingFilter implements MoSingleSelectionListener, MoFilter {
    
    private final MoSet moSet;
    private JMoComboBox returnSettingCombo;
    /**
     * Raw set of composite ids from the last selection, rebuilt by moSelected and read by accept
     * through an InMoFilter.
     */
    private final Set compositesIds = new HashSet();

    public EntityListenerAndReturnSettingFilter(final MoSet moSet) {
        this.moSet = moSet;
    }

    public void setReturnSettingCombo(final JMoComboBox returnSettingCombo) {
        this.returnSettingCombo = returnSettingCombo;
    }

    @Override
    public void moSelected(final ManagedObject mo) {
        // Cleared first, so a null selection or an object of any other type leaves the id set
        // empty.
        this.compositesIds.clear();
        if (mo != null) {
            if(mo.getObjectType().equals(GipsFirmType.INSTANCE)) {
                // A firm contributes every composite whose FIRM_ID equals the firm's id;
                // getUniqueValues keeps each composite id once.
                this.compositesIds.addAll(this.moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.FIRM_ID, mo.get(GipsFirmType.ID))).getUniqueValues(GipsCompositeType.ID));
            } else if(mo.getObjectType().equals(GipsCompositeType.INSTANCE)) {
                this.compositesIds.add(mo.get(GipsCompositeType.ID));
            } else if(mo.getObjectType().equals(CompositeLotType.INSTANCE)) {
                // A composite lot contributes the composite ids of its lot-composition rows.
                this.compositesIds.addAll(this.moSet.getAll(CompositeLotCompoType.INSTANCE, new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, mo.get(CompositeLotType.ID))).getUniqueValues(CompositeLotCompoType.COMPOSITE_ID));
            }
        }

        // Without a combo only the ids change. With one, its selection is cleared and it is
        // refreshed against the new id set, and it stays disabled while nothing is selected.
        if (this.returnSettingCombo != null) {
            this.returnSettingCombo.clearSelection();
            this.returnSettingCombo.refresh();
            this.returnSettingCombo.setEnabled(mo != null);
        }
    }

    @Override
    public boolean accept(final ManagedObject mo) {
        // The argument is read as a return setting; it passes when at least one association row
        // has its id and a composite id in the current set.
        return this.moSet.getAll(CompositeReturnSettingAssocType.INSTANCE, new AndFilter(new MoFilter[] {
                new MoFieldFilter(CompositeReturnSettingAssocType.SETTING_ID, mo.get(CompositeReturnSettingType.ID)),
                new InMoFilter(CompositeReturnSettingAssocType.COMPOSITE_ID, this.compositesIds)
        })).isNotEmpty();
    }

}
