/*
 * Builds the editor for an instrument's underlying, choosing its form from the system instrument
 * type stored on a typology object. A visitor maps that type to one of three underlying kinds. For
 * index and basket, all objects of that kind are loaded into the shared MoSet and a selection
 * combo box is built. Its listener writes the chosen id and the kind's type onto the last selected
 * ATTR instrument. For an instrument underlying, a LinkedInstrumentPanelManager supplies a
 * read-only text field and a shortcut button. create must run before the getters,
 * loadInstrumentLinkUnderLying or setSelectedUnderLyingInstrument, since they read the component,
 * kind and linked manager it sets.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrBasketType;
import com.brabetor.metamodel.instrument.UnderInstrType;
import com.brabetor.metamodel.instrument.UnderInstrVisitor;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.util.Optional;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * <code>InstrumentUnderlyingPanelManager</code> manages the underlying components of the currently opened instrument.
 */
class InstrumentUnderlyingPanelManager {
    private final MoPanelContext panelContext;
    /**
     * Holds a combo box for the index and basket kinds, or the linked manager's text field for the
     * instrument kind; it stays null until create runs.
     */
    private JComponent underlyingComponent;
    private String underlyingLabel;
    /**
     * Set only for the instrument kind and null otherwise, which is why
     * loadInstrumentLinkUnderLying checks it.
     */
    private LinkedInstrumentPanelManager linkedInstrumentPanelManager;
    /**
     * Set only for the instrument kind; the getter returns null for the other kinds.
     */
    private JMoButton underInstrButton;
    /**
     * Kind chosen in create; the selection listeners and setSelectedUnderLyingInstrument read it
     * later.
     */
    private UnderInstrType underInstrType;

    /**
     * Only stores the context; create must be called on the result before any component is
     * available.
     */
    static InstrumentUnderlyingPanelManager init(final MoPanelContext panelContext) {
        return new InstrumentUnderlyingPanelManager(panelContext);
    }

    private InstrumentUnderlyingPanelManager(final MoPanelContext panelContext) {
        this.panelContext = panelContext;
        this.linkedInstrumentPanelManager = null;
    }

    /**
     * Only the three cases below assign underlyingComponent, so a kind outside them leaves it null
     * and the setName call after the switch throws.
     */
    InstrumentUnderlyingPanelManager create(final ManagedObject instrumentTypeMo, final JMoEditorFactory editorFactory) {
        UnderInstrVisitor instrTypeVisitor = new UnderInstrVisitor();
        TSysInstrTypeType.visitType(instrumentTypeMo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID), instrTypeVisitor);
        underInstrType = instrTypeVisitor.getUnderInstrType();
        setUnderlyingLabel(underInstrType);
        switch(underInstrType) {
            case UNDER_TYPE_INDEX:
                loadIndexMos();
                underlyingComponent = editorFactory.getSelectionComboBox(underInstrType.getTargetFieldId(), MoFilter.ALL, true, getUnderTypeIndexSelectionChange());
                break;
            case UNDER_TYPE_BASKET:
                loadBasketMos();
                underlyingComponent = editorFactory.getSelectionComboBox(underInstrType.getTargetFieldId(), MoFilter.ALL, true, getUnderTypeBasketSelectionChange());
                break;
            case UNDER_TYPE_INSTR:
                // Links through the UNDER_INSTR and UNDER_TYPE fields and passes this kind's
                // instrument field, so the linked manager searches on it and records its
                // under-type id; the text field name is empty.
                linkedInstrumentPanelManager = LinkedInstrumentPanelManager.init(panelContext)
                                                                           .create(ATTRInstrumentType.UNDER_INSTR, "UnderlyingInstrument.title", false, ATTRInstrumentType.UNDER_TYPE,
                                                                                   underInstrType.getInstrumentField(),
                                                                                   new LinkedInstrumentPanelManager.PanelFields("", "SelectedUnderlyingInstrument", "UnderlyingInstrument"));
                underlyingComponent = linkedInstrumentPanelManager.getTextField();
                underInstrButton = linkedInstrumentPanelManager.getShortCutButton();
                underInstrButton.setName("underInstrButton");
                break;
        }
        // Each component is named after the kind's constant, e.g. "UNDER_TYPE_INDEX".
        underlyingComponent.setName(underInstrType.name());
        return this;
    }

    @NotNull
    private SelectionChange getUnderTypeBasketSelectionChange() {
        // When no ATTR instrument is selected, nothing is written. A null selection maps to a null
        // UNDER_INSTR, while UNDER_TYPE is still set to the basket kind's type.
        return basketMo -> {
            Optional<ManagedObject> moPossibleNullable = Optional.ofNullable(basketMo);

            Optional<ManagedObject> selectedAttrInstrumentMoOptional = Optional.ofNullable(panelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE));
            selectedAttrInstrumentMoOptional.ifPresent(selectedAttrInstrumentMo -> {
                panelContext.getMoSet().update(selectedAttrInstrumentMo.getKey(), ATTRInstrumentType.UNDER_INSTR,
                                               moPossibleNullable.map(mo -> mo.get(InstrBasketType.ID)).orElse(null));
                panelContext.getMoSet().update(selectedAttrInstrumentMo.getKey(), ATTRInstrumentType.UNDER_TYPE, underInstrType.getType());
            });
        };
    }

    @NotNull
    private SelectionChange getUnderTypeIndexSelectionChange() {
        // Works like the basket listener but takes the id from CompositeIndexType.ID; a cleared
        // selection writes null to UNDER_INSTR and still sets UNDER_TYPE.
        return indexMo -> {
            Optional<ManagedObject> indexMoPossibleNullable = Optional.ofNullable(indexMo);

            Optional<ManagedObject> selectedAttrInstumentMoOptional = Optional.ofNullable(panelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE));
            selectedAttrInstumentMoOptional.ifPresent(selectedAttrInstrumentMo -> {
                panelContext.getMoSet().update(selectedAttrInstrumentMo.getKey(), ATTRInstrumentType.UNDER_INSTR,
                                               indexMoPossibleNullable.map(mo -> mo.get(CompositeIndexType.ID)).orElse(null));
                panelContext.getMoSet().update(selectedAttrInstrumentMo.getKey(), ATTRInstrumentType.UNDER_TYPE, underInstrType.getType());
            });

        };
    }

    private void loadIndexMos() {
        // The null constraint fetches every composite index with its name selected, and reset then
        // replaces the MoSet's index objects with this list.
        MoList indexMos = this.panelContext.getMoAccess().startQuery(CompositeIndexType.INSTANCE, Constraint.NULL_CONSTRAINT)
                .select(CompositeIndexType.INDEX_NAME)
                .execute();
        this.panelContext.getMoSet().reset(CompositeIndexType.INSTANCE, indexMos);
    }

    private void loadBasketMos() {
        MoList basketMos = this.panelContext.getMoAccess().startQuery(InstrBasketType.INSTANCE, Constraint.NULL_CONSTRAINT)
                .select(InstrBasketType.NAME)
                .execute();
        panelContext.getMoSet().reset(InstrBasketType.INSTANCE, basketMos);
    }

    /**
     * Does nothing unless create chose the instrument kind, because only that kind builds a linked
     * manager.
     */
    void loadInstrumentLinkUnderLying(final ManagedObject attrInstrumentMo) {
        if(linkedInstrumentPanelManager != null){
            this.linkedInstrumentPanelManager.setLinkedInstrument(attrInstrumentMo);
        }
    }

    /**
     * Picks the resource key by kind; a kind outside these cases leaves the label null.
     */
    private void setUnderlyingLabel(UnderInstrType underInstrType) {
        switch(underInstrType) {
            case UNDER_TYPE_INDEX:
                this.underlyingLabel = ATRResource.getString("InstrCarac.obligation.CompositeUnderInstr");
                break;
            case UNDER_TYPE_BASKET:
                this.underlyingLabel = ATRResource.getString("InstrCarac.obligation.BasketUnderInstr");
                break;
            case UNDER_TYPE_INSTR:
                this.underlyingLabel = ATRResource.getString("InstrCarac.obligation.AttrUnderInstr");
                break;
        }
    }

    JComponent getUnderlyingComponent() {
        return underlyingComponent;
    }

    String getUnderlyingLabel() {
        return underlyingLabel;
    }

    JMoButton getUnderInstrButton() {
        return underInstrButton;
    }

    /**
     * Valid only for the combo kinds, since the cast fails when the component is the instrument
     * kind's text field. A null UNDER_INSTR leaves the selection as it was. Otherwise the key
     * pairs the target field's object type with the id, e.g. basket id 7 looks up basket 7 in the
     * MoSet.
     */
    void setSelectedUnderLyingInstrument(final ManagedObject attrInstrumentMo) {
        Integer underInstrId = attrInstrumentMo.get(ATTRInstrumentType.UNDER_INSTR);
        if(underInstrId != null){
            ManagedObject underInstrMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(underInstrType.getTargetFieldId().getObjectType(), underInstrId));
            ((JMoComboBox)underlyingComponent).setSelectedItem(underInstrMo);
        }
    }
}
