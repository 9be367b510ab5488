/*
 * Builds currency selection combos through a fluent builder. The with... methods only record
 * settings in fields, and getSelectionComboBox, getFilteredComboBox or getPanel read them when
 * called, so settings must be applied before the getter. getSelectionComboBox asks the editor
 * factory for a currency combo and uses the overload that takes an ISO code stringifier when that
 * flag is set. When the three-argument withSelectionChange was used, the combo is then tied both
 * ways to another object type that holds a currency link field. Selecting such an object, or an
 * update to the selected one in the MoSet, moves the combo, and selecting a currency writes its ID
 * back into the selected object's field.
 */
package com.brabetor.client.components.currencies;

import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class CurrencyComboBuilder {
    private final JMoEditorFactory editorFactory;
    /**
     * Passed to the factory on every getSelectionComboBox call; it stays false unless
     * withNullAllowed is called.
     */
    private boolean nullAllowed = false;
    /**
     * Set only by the three-argument withSelectionChange; it triggers the two-way wiring in
     * getSelectionComboBox, which relies on currencyField, selectionHandler and moSet being set in
     * the same call.
     */
    private boolean withSelectionChangeWithDifferentObjectType = false;
    /**
     * SelectionChange.NULL by default; each withSelectionChange variant replaces it, so the last
     * call wins.
     */
    private SelectionChange selectionChange = SelectionChange.NULL;
    private LinkField currencyField;
    private MoSelectionHandler selectionHandler;
    private MoSet moSet;
    /**
     * Used only by getSelectionComboBox; getFilteredComboBox takes its own filter argument
     * instead.
     */
    private MoFilter moFilter = MoFilter.ALL;
    private boolean withIsoCodeOnlyStringifier = false;

    public static CurrencyComboBuilder init(JMoEditorFactory editorFactory) {
        return new CurrencyComboBuilder(editorFactory);
    }

    private CurrencyComboBuilder(JMoEditorFactory editorFactory){
        this.editorFactory = editorFactory;
    }

    /**
     * Does not store the handler in the selectionHandler field, so getPanel and the object-type
     * wiring do not see it; only currency selections go to this handler.
     */
    public CurrencyComboBuilder withSelectionChange(MoSelectionHandler selectionHandler){
        this.selectionChange = new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler);
        return this;
    }

    /**
     * The object type of currencyField is the one whose selected instance is kept in sync, and
     * moSet is where that instance is updated and where currencies are looked up by ID.
     */
    public CurrencyComboBuilder withSelectionChange(LinkField currencyField, MoSelectionHandler selectionHandler,
                                                    MoSet moSet){
        this.currencyField = currencyField;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.selectionChange = new SelectionChange.Default(TCurrencyType.INSTANCE, this.selectionHandler);
        this.withSelectionChangeWithDifferentObjectType = true;
        return this;
    }

    /**
     * Replaces any SelectionChange set earlier, but leaves in place the flag and fields from a
     * three-argument withSelectionChange.
     */
    public CurrencyComboBuilder withCustomSelectionChange(SelectionChange selectionChange){
        this.selectionChange = selectionChange;
        return this;
    }

    public CurrencyComboBuilder withFilter(MoFilter moFilter){
        this.moFilter = moFilter;
        return this;
    }

    public CurrencyComboBuilder withNullAllowed(){
        this.nullAllowed = true;
        return this;
    }

    public CurrencyComboBuilder withIsoCodeOnlyStringifier(){
        this.withIsoCodeOnlyStringifier = true;
        return this;
    }

    public JMoComboBox getSelectionComboBox(){
        JMoComboBox ccyComboBox;
        if(withIsoCodeOnlyStringifier){
            ccyComboBox = editorFactory.getSelectionComboBox(
                    TCurrencyType.ID, moFilter, nullAllowed, selectionChange, new CurrencyIsoCodeStringifier());
        } else {
            ccyComboBox = editorFactory.getSelectionComboBox(
                    TCurrencyType.ID, moFilter, nullAllowed, selectionChange);
        }
        // Wiring runs after the factory call so the listeners act on the combo just created; each
        // call to this method adds another set of listeners to the shared handler and MoSet.
        if(this.withSelectionChangeWithDifferentObjectType){
            prepareComboBoxWhenDifferentObjectType(ccyComboBox);
        }
        return ccyComboBox;
    }

    @SuppressWarnings("WeakerAccess")
    public JMoFilterableCombo getFilteredComboBox(MoFilter currencyFilter){
        // Sorting is turned off here, while a comparator provider for the currency type is still
        // given to the builder.
        JMoFilterableComboBuilder filteredComboBuilder = JMoFilterableComboBuilder.initWith(TCurrencyType.ID)
                .withMoComparableProvider(Comparators.getComparatorProvider(TCurrencyType.INSTANCE))
                .withMoFilter(currencyFilter)
                .doNotSort();
        if(this.withIsoCodeOnlyStringifier){
            filteredComboBuilder.withStringifier(new CurrencyIsoCodeStringifier());
        }
        return editorFactory.getFilterableComboBox(filteredComboBuilder);
    }

    public AbstractEntityPanel getPanel(MoFilter currencyFilter, MoAccess moAccess){
        // The panel gets the handler stored by the three-argument withSelectionChange, which is
        // null if that method was never called.
        return new CurrencyPanel(getFilteredComboBox(currencyFilter), moAccess, selectionHandler);
    }

    private void prepareComboBoxWhenDifferentObjectType(JMoComboBox ccyComboBox) {
        // The combo takes the full name of the linked field as its component name.
        ccyComboBox.setName(
                MoGuiUtils.getFieldFullName(currencyField));

        // If an object of the holder type is already selected, its currency ID is made into a
        // single key on the currency type, resolved in moSet and selected in the handler before
        // any listener below is added.
        ManagedObject lastSelectedTargetMo = selectionHandler.getLastSelectedMo(currencyField.getObjectType());

        if(lastSelectedTargetMo != null) {
            Integer currencyId = lastSelectedTargetMo.get(currencyField);
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
            selectionHandler.select(currencyMo);
        }

        //When an object holding the currency field is selected, update the currency combo
        selectionHandler.addListener(currencyField.getObjectType(), new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject ccyTargetmo) {
                updateCcyCombo(ccyTargetmo, ccyComboBox);
            }
        });

        // Write-back direction: a non-null currency selection stores that currency's ID into
        // currencyField of the last selected holder object; when no holder is selected, or the
        // currency is null, nothing is written.
        selectionHandler.addListener(TCurrencyType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject ccyMo) {
                if(ccyMo != null) {
                    ManagedObject selectedMo =  selectionHandler.getLastSelectedMo(currencyField.getObjectType());
                    if(selectedMo != null) {
                        moSet.update(selectedMo.getKey(), currencyField, ccyMo.get(TCurrencyType.ID));
                    }
                }
            }
        });

        //When an object holding the currency field is updated elsewhere,
        //update the currency combo of this panel
        moSet.addUpdateChangeListener(currencyField.getObjectType(), (ccyTargetMo, field, value) -> {
            // Updates to any holder object reach this listener, but only one whose key equals the
            // selected holder's key resyncs the combo; for example, an update to object B while A
            // is selected is ignored.
            ManagedObject selectedMo = selectionHandler.getLastSelectedMo(currencyField.getObjectType());
            if(ccyTargetMo != null && selectedMo != null && selectedMo.getKey().equals(ccyTargetMo.getKey())) {
                updateCcyCombo(ccyTargetMo, ccyComboBox);
            }
        });
    }

    /**
     * Reads the currency ID from the holder's link field, finds that currency in moSet by a single
     * key and sets it in the combo; a null holder leaves the combo unchanged.
     */
    private void updateCcyCombo(ManagedObject ccyTargetmo, JMoComboBox ccyComboBox) {
        if(ccyTargetmo != null) {
            Integer ccyId = ccyTargetmo.get(currencyField);
            ManagedObject ccyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, ccyId));
            ccyComboBox.setSelectedItem(ccyMo);
        }
    }
}
