package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;

import java.util.List;

public interface TypologyDescriptorManager extends StatelessService<TypologyDescriptorManager> {

    /**
     * Callback receiving the target field, which may be null, and the typology descriptor row.
     */
    interface TypoDescrProcessor {
        void process(Field segmFieldToOverride, ManagedObject typoDescr);
    }

    List<Field> getSegmentableFieldsForAttrInstrument();

    /**
     * False when no Segmentable is defined for typoDescrId; otherwise the Segmentable decides
     * whether it fits the classification type.
     */
    boolean isValid(Integer typoDescrId, Integer classifType);

    /**
     * Called when the user select the typo desc id in the segmentation dialog.
     */
    ManagedObject useTypologyDescrId(Integer segmentId, Integer typoDescrId);

    /**
     * Get the used typo descriptions for the given segmentId and detect for each one the field where
     * the attribute must be written.
     *
     * @param segmentId  the segmentation id
     * @param objType    the typo type
     * @param processor: callback for each typo
     */
    public void processUsedTypos(Integer segmentId, ObjectType objType, TypoDescrProcessor processor);

    /**
     * Runs the processor once per distinct descriptor id recorded by useTypologyDescrId across
     * every segmentation.
     */
    public void processAllUsedTypos(ObjectType objType, TypoDescrProcessor processor);

    /**
     * Get the field (typoTypeDescrMO.xx) that correspond to the field value to create
     */
    public Field getSegmentedField(Integer typoDescrId, ObjectType objType);


    /**
     * Get the typology descriptor for the given typology descriptor id.
     */
    public ManagedObject getTypologyDescriptor(Integer typologyDescriptorId);

}
