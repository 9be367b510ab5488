/*
 * Shows one value combo per typogen type for the third party currently selected, and writes each
 * combo change straight into the shared MO set as a third-party typogen record. Selecting a third
 * party fills the combos from that party's existing records, while deselecting clears them. Each
 * record is keyed by third party, typogen type and the minimum begin date. Rating types are kept
 * out of the panel by a class filter.
 */
package com.brabetor.client.datamgt.thirdparty;

import com.brabetor.client.components.typologies.DynamicTypogensMoPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;

class ThirdPartyTypogenPanel extends DynamicTypogensMoPanel {

    /**
     * Negates a match on the class ID, so MOs whose TTypogenClassType.ID equals the third-party
     * rating class ID are left out of the combos.
     */
    private static final MoFilter NO_RATINGS_FILTER = new NotFilter(new MoFieldFilter(TTypogenClassType.ID, TTypogenClassType.MO_THIRD_PARTY_RATING.getId()));

    ThirdPartyTypogenPanel(final MoAccess moAccess, final MoSet moSet, final MoSelectionHandler selectionHandler, final boolean isRightReadOnly) {
        super(moAccess, moSet, selectionHandler, 104, isRightReadOnly, ReadOnlyFunctor.NULL, LabelHyperLinkFunctor.NULL, NO_RATINGS_FILTER);
        createLayout();
        addListener(selectionHandler);
        // Combos start disabled because no third party is selected yet; the selection listener
        // enables them once one is.
        forEachComboBox((typogenTypedId, typoValueCombo) -> typoValueCombo.setEnabled(false));
    }

    /**
     * Compares the existing record with the chosen value. No record and a value creates one, a
     * record and no value deletes it, and both present updates its value ID. Neither present does
     * nothing: for example, clearing a combo that never had a record leaves the set untouched.
     */
    protected void createOrUpdateTypogenMo(final ManagedObject typoValueMo, final ManagedObject typogenTypeMo) {
        final ManagedObject thirdPartyMo = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);
        // No key can be built without a selected third party, so the edit is dropped.
        if(thirdPartyMo == null) {
            return;
        }

        final Integer typogenTypeId = typogenTypeMo.get(TTypogenTypeType.ID);
        final Key key = KeyBuilder.init(ThirdPartyTypogenType.INSTANCE) //
                .set(ThirdPartyTypogenType.THIRD_PARTY_ID, thirdPartyMo.get(ThirdPartyType.ID)) //
                .set(ThirdPartyTypogenType.TYPOGEN_TYPE_ID, typogenTypeId) //
                .set(ThirdPartyTypogenType.BEGIN_DATE, DateUtils.MIN_DATE) //
                .getKey();
        final ManagedObject thirdPartyTypogenMo = moSet.findMo(key);

        if (thirdPartyTypogenMo == null) {
            if(typoValueMo != null) {
                final Integer typoValueId = typoValueMo.get(TTypogenValueType.ID);
                // The record is created from its key alone, and the value ID is set in a second
                // step.
                moSet.create(key);
                moSet.update(key, ThirdPartyTypogenType.TYPOGEN_VALUE_ID, typoValueId);
            }
        } else if(typoValueMo == null){
            moSet.delete(key);
        } else {
            final Integer typoValueId = typoValueMo.get(TTypogenValueType.ID);
            moSet.update(key, ThirdPartyTypogenType.TYPOGEN_VALUE_ID, typoValueId);
        }
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    protected void createLayout() {
        add(typogensPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        add(Box.createGlue(), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    protected void loadData() {
    }

    private void addListener(final MoSelectionHandler selectionHandler) {
        // Runs on every third-party selection change, including a change to no selection, which
        // arrives as null.
        selectionHandler.addListener(ThirdPartyType.INSTANCE, (MoSingleSelectionListener) thirdPartyMo -> {
            // Stays null when no third party is selected, so every combo below falls into the
            // clearing branch.
            List<ManagedObject> thirdPartyTypogenMos = null;
            if (thirdPartyMo != null) {
                final Integer thirdPartyId = thirdPartyMo.get(ThirdPartyType.ID);
                thirdPartyTypogenMos = moSet.getAll(ThirdPartyTypogenType.INSTANCE, new MoFieldFilter(ThirdPartyTypogenType.THIRD_PARTY_ID, thirdPartyId));
            }

            // Effectively final copy, needed because the inner lambda cannot capture the
            // reassigned local.
            final List<ManagedObject> finalThirdPartyTypogenMos = thirdPartyTypogenMos;
            this.forEachComboBox((typogenTypeId, typoValueCombo) -> {
                typoValueCombo.setEnabled(thirdPartyMo != null);
                if (finalThirdPartyTypogenMos != null) {
                    // When this type has no record, valueId is null and the lookup key is built
                    // with a null ID.
                    final Integer valueId = getTypogenValueId(finalThirdPartyTypogenMos, typogenTypeId);
                    final Key key = KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId).set(TTypogenValueType.ID, valueId)
                            .getKey();
                    typoValueCombo.getModel().setSelectedItem(moSet.findMo(key));
                } else {
                    typoValueCombo.clearSelection();
                }
            });
        });
    }

    /**
     * Filters the party's records to the given type and returns the first one's value ID, or null
     * if none match. For example, records for types 3 and 5 and a request for 5 give the value ID
     * of the type-5 record.
     */
    private Integer getTypogenValueId(final List<ManagedObject> thirdPartyTypogenMos, final Integer typogenTypedId) {
        final MoList resultMos = MoUtils.filter(thirdPartyTypogenMos, thirdPartyTypogenMo -> typogenTypedId.equals(thirdPartyTypogenMo.get(ThirdPartyTypogenType.TYPOGEN_TYPE_ID)));

        if (resultMos.isEmpty()) {
            return null;
        }
        final ManagedObject thirdPartyTypogenMo = resultMos.getFirstOrNull();
        return thirdPartyTypogenMo.get(ThirdPartyTypogenType.TYPOGEN_VALUE_ID);
    }
}
