package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Delete button of the panel
 *
 */
class FreeTypologiesDeletionButton {

    /** Display panel : used for dialog display. */
    private final FreeTypologiesPanel freeTypologiesPanel;
    /** Factory for Buttons */
    private final JMoEditorFactory editorFactory;
    /** ManagedObject set */
    private final MoSet moSet;
    /** MOAccess. used for checking FK dependencies */
    private final MoAccess moAccess;
    /** Mos selection handler. those mos are used to decide if a button is active or not */
    private final MoSelectionHandler selectionHandler;

    /**
     * Constructor
     *
     * @param freeTypologiesPanel display panel for the typologies
     * @param editorFactory factory for buttons
     * @param moSet {@link ManagedObject} set
     * @param moAccess access. used for checking FK dependencies
     * @param selectionHandler selection Handler.
     */
    FreeTypologiesDeletionButton(FreeTypologiesPanel freeTypologiesPanel, JMoEditorFactory editorFactory, MoSet moSet,
            MoAccess moAccess, MoSelectionHandler selectionHandler) {
        // Fields are kept as given; the panel is the parent of every dialog this button opens.
        this.freeTypologiesPanel = freeTypologiesPanel;
        this.editorFactory = editorFactory;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
    }

    /**
     * Returns a {@link JButton} hooked to delete action. Works only if button is activated. Take into account dependencies and issue a
     * warning if it contains link to other {@link ManagedObject}s
     *
     * @return automaton for delete button
     */
    JButton createDeleteActionButton() {
        // Runs on the selected object. A null selection does nothing, and object types other than
        // a class or a typology type are ignored.
        MoFunctor deleteFunctor = value -> {
            ManagedObject mo = value;
            if (mo == null) {
                return;
            }
            //if it is a Typology Class, it is deleted only when it has no Typology Type
            if (TTypogenClassType.INSTANCE.equals(mo.getObjectType())) {
                // Classes skip the integrity check and are refused only when they still hold
                // typology types.
                deleteTypogenClass(mo);
                //if it is a Typology Type, deletion is more complex : do the integrity check
            } else if (FreeTypoUtils.isTypogenMo(mo)) {
                // These links from the type's own language rows and values are left out of the
                // dependency check, so they alone do not block deletion.
                LinkField[] ignoredLinkFieldsForCheck = new LinkField[] { TTypogenTypeLgType.ID,
                        TTypogenValueType.TYPOGEN_TYPE_ID,
                        TTypogenValueLgType.TYPOGEN_TYPE_ID };
                CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(TTypogenTypeType.INSTANCE,
                        moAccess.getDescriptionHandler(), BrabetorTypesRepository.get(),
                        new MoOperationErrorCallbackDialog(freeTypologiesPanel)).addKey(mo.getKey())
                        .showMessage(new ShowMessagesDialog(freeTypologiesPanel))
                        .setIgnoredLinks(Arrays.asList(ignoredLinkFieldsForCheck));

                // The check reports through the error dialog and message dialog given above and
                // leaves its outcome in the result status.
                moAccess.runOperation(operationContext);
                // If the deletion check passed
                if (operationContext.getResultStatus()) {
                    // Typology descriptions linked to this Typology Type
                    MoList typoDescrMos = moSet.find(TypologyDescriptionType.INSTANCE, TypologyDescriptionType.TYPOGEN_TYPE_ID,
                            mo.get(TTypogenTypeType.ID));
                    // With no linked typology description the type is deleted directly.
                    if (typoDescrMos.isEmpty()) {
                        deleteTypogenType(mo);
                    } else {
                        // Only the first linked description is checked and deleted, before the
                        // type itself.
                        ManagedObject typoDescrMo = typoDescrMos.get(0);
                        if (freeTypologiesPanel.isTypoDescriptionDeletable(typoDescrMo.getKey())) {
                            moSet.delete(typoDescrMo.getKey());
                            deleteTypogenType(mo);
                        } else {
                            // A description the panel reports as not deletable stops the whole
                            // deletion, and the type is kept.
                            JOptionPane.showMessageDialog(freeTypologiesPanel,
                                    ATRResource.getString("typogen.used.in.classification"), ATRResource.getString("objectType.cannotBeDeleted"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        };
        // The button is enabled only for class or typology type selections, matching the two
        // branches of the functor.
        JButton deleteTypogenClassBtn = editorFactory.getJMoButton(FreeTypoUtils.Icon.DELETE,
                new ObjectType[] { TTypogenClassType.INSTANCE, TTypogenTypeType.INSTANCE }, selectionHandler, deleteFunctor, null);
        // Sets the information text for that button
        deleteTypogenClassBtn.setToolTipText(ATRResource.getString("freeTypologiesPanel.delete"));
        deleteTypogenClassBtn.setName("delete");
        return deleteTypogenClassBtn;
    }

    /**
     * Delete a Typology type and parse the next mos orders to properly adjust the order field
     *
     * @param typoTypeMo the mo that contains the typology
     */
    private void deleteTypogenType(ManagedObject typoTypeMo) {
        // Siblings are the types with the same entity type and class whose order is greater than
        // the deleted one.
        Integer order = typoTypeMo.get(TTypogenTypeType.ORDER);
        Integer typoTypeEntityId = typoTypeMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
        Integer typoTypeClassId = typoTypeMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID);
        List<ManagedObject> nextTypeMos = moSet.getAll(TTypogenTypeType.INSTANCE, mo -> {
            if (mo != null) {
                return Utils.equals(mo.get(TTypogenTypeType.ENTITY_TYPE_ID), typoTypeEntityId)
                        && Utils.equals(mo.get(TTypogenTypeType.TYPOGEN_CLASS_ID), typoTypeClassId)
                        && Utils.compare((Comparable) mo.get(TTypogenTypeType.ORDER), (Comparable) order) > 0;
            }
            return false;
        });
        // Orders are shifted before the delete, so the tree refresh shows an unbroken sequence.
        updateNextMosOrderAfterDelete(TTypogenTypeType.ORDER, nextTypeMos);
        // The delete and refresh run only when the object really is a typology type, but the
        // sibling orders above are shifted in every case.
        if (TTypogenTypeType.INSTANCE.equals(typoTypeMo.getObjectType())) {
            moSet.delete(typoTypeMo.getKey());
            freeTypologiesPanel.refreshTree();
        }
    }

    /**
     * Delete the typogenClassMo object and parse the next mos orders to properly adjust the order field. The function can only
     * delete class that do not contained some sub TTypogenType mos.
     *
     * @param typogenClassMo the mo that contain the typology class
     */
    private void deleteTypogenClass(ManagedObject typogenClassMo) {
        // Children are counted by class id and entity type together, so types of another entity
        // type do not block deletion.
        Integer typogenClassId = typogenClassMo.get(TTypogenClassType.ID);
        Integer typogenEntityTypeId = typogenClassMo.get(TTypogenClassType.ENTITY_TYPE_ID);
        Integer parentClassId = typogenClassMo.get(TTypogenClassType.PARENT_CLASS);
        List<ManagedObject> typogenTypesChildren = moSet.getAll(TTypogenTypeType.INSTANCE, mo -> Utils.equals(typogenClassId, mo.get(TTypogenTypeType.TYPOGEN_CLASS_ID))
                && Utils.equals(typogenEntityTypeId, mo.get(TTypogenTypeType.ENTITY_TYPE_ID)));
        // A class that still has types is left untouched, and its sibling orders are not changed.
        if (!typogenTypesChildren.isEmpty()) {
            JOptionPane.showMessageDialog(freeTypologiesPanel, ATRResource.getString("freeTypologiesPanel.cannotDeleteGroup"),
                    ATRResource.getString("freeTypologiesPanel.cannotDeleteGroup"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Siblings share the entity type and parent class and come after this class in order.
        Integer order = typogenClassMo.get(TTypogenClassType.ORDER);
        List<ManagedObject> nextClassesMos = moSet.getAll(TTypogenClassType.INSTANCE, mo -> {
            if (mo != null) {
                return Utils.equals(mo.get(TTypogenClassType.ENTITY_TYPE_ID), typogenEntityTypeId)
                        && Utils.equals(mo.get(TTypogenClassType.PARENT_CLASS), parentClassId)
                        && Utils.compare((Comparable) mo.get(TTypogenClassType.ORDER), (Comparable) order) > 0;
            }
            return false;
        });
        updateNextMosOrderAfterDelete(TTypogenClassType.ORDER, nextClassesMos);
        // The class is deleted only after its following siblings have been moved up by one.
        moSet.delete(typogenClassMo.getKey());
        freeTypologiesPanel.refreshTree();
    }

    /**
     * Update the list of next MOs and shift the order by 1 index. So order is updated properly after deleting some element.
     *
     * @param orderField   orderField of the ManagedObject
     * @param nextMos      list of the next mos
     */
    private void updateNextMosOrderAfterDelete(IntegerField orderField, List<ManagedObject> nextMos) {
        // Example: deleting order 2 out of 0..4 turns orders 3 and 4 into 2 and 3. Each order is
        // read as an Integer and unboxed, so a null order fails here.
        for (ManagedObject nextMo : nextMos) {
            Integer newOrder = nextMo.get(orderField) - 1;
            moSet.update(nextMo.getKey(), orderField, newOrder);
        }
    }
}
