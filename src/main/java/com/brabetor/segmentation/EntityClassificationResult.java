/*
 * Builds the classification objects for one group node. The constructor creates a node object for
 * the group, apply adds one object per entity that reaches a leaf, and addChild links a child
 * group's node object to this one. The object type and fields come entirely from the
 * EntityClassification mapping, so this one class serves several entity kinds. Ids are taken from
 * the shared IdProvider in creation order, and entity values are read from the shared stream's
 * current row at the moment apply runs.
 */
package com.brabetor.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class EntityClassificationResult implements SegmentationResult<EntityClassificationResult> {

    /**
     * Holds the group's node object first, followed by one object per leaf entity in the order
     * they were added.
     */
    private final List<ManagedObject> resultMos = new ArrayList<>();
    private final ManagedObjectBuilder builder;
    private final MoStreamFromMos moStream;
    private final EntityClassification entityClassification;
    private final IdProvider idProvider;

    public EntityClassificationResult(MoStreamFromMos moStream, Map<Integer, String> groupNameByGroupId, ManagedObject udGroupMo,
                                      Integer segmentId, EntityClassification entityClassification, IdProvider idProvider) {
        this.moStream = moStream;
        this.entityClassification = entityClassification;
        this.idProvider = idProvider;
        Integer groupId = udGroupMo.get(UdGroupType.ID);
        // The node object starts with no entity and no parent; the parent result sets its parent
        // later through addChild. With a fresh factory, the first node created gets id 0.
        this.builder = ManagedObjectBuilder.init(entityClassification.getObjectType())
                .set(entityClassification.getIdField(), idProvider.getNextId())
                .set(entityClassification.getUdGroupField(), groupId)
                .set(entityClassification.getEntityField(), null)
                .set(entityClassification.getUdSegmentField(), segmentId);
        if (entityClassification.getNameField() != null) {
            String groupName = groupNameByGroupId.get(groupId);
            // A name from the map takes priority; otherwise the group's EXT_NAME is used, which
            // always happens when the map is empty.
            if (groupName == null) {
                groupName = udGroupMo.get(UdGroupType.EXT_NAME);
            }
            this.builder.set(entityClassification.getNameField(), groupName);
        }
        // The node object is stored before any leaf object, which keeps it at the head of the
        // list.
        resultMos.add(this.builder.getMo());
    }

    @Override
    public void apply(boolean isLeaf) {
        // Only leaves produce entity objects; a non-leaf call changes nothing. The entity id is
        // read from the stream's current row, so apply must run while the stream sits on the
        // entity being classified. Each leaf object copies its group and segment from the node
        // object and points its parent at the node's id.
        if (isLeaf) {
            //create a copy mo for direct parent
            ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(entityClassification.getObjectType())
                    .set(entityClassification.getIdField(), idProvider.getNextId())
                    .set(entityClassification.getUdGroupField(), builder.getMo().get(entityClassification.getUdGroupField()))
                    .set(entityClassification.getEntityField(), moStream.get(entityClassification.getEntityIdField()).get())
                    .set(entityClassification.getParentField(), builder.getMo().get(entityClassification.getIdField()))
                    .set(entityClassification.getUdSegmentField(), builder.getMo().get(entityClassification.getUdSegmentField()));
            // Name and code are copied only when the mapping declares a target field; the entity
            // name value is cast to String.
            if (entityClassification.getNameField() != null) {
                moBuilder.set(entityClassification.getNameField(), (String) moStream.get(entityClassification.getEntityNameField()).get());
            }
            if (entityClassification.getCodeField() != null) {
                moBuilder.set(entityClassification.getCodeField(), moStream.get(entityClassification.getEntityCodeField()).get());
            }
            resultMos.add(moBuilder.getMo());
        }
    }

    @Override
    public void addChild(EntityClassificationResult childResult) {
        // Sets the child's parent to this node's id; the child keeps its own id.
        childResult.builder.set(entityClassification.getParentField(), builder.getMo().get(entityClassification.getIdField()));
    }

    public Collection<ManagedObject> getResultMos()
    {
        return resultMos;
    }

    /**
     * Source of consecutive ids, supplied by the factory.
     */
    interface IdProvider {
        int getNextId();
    }

    /**
     * Maps the roles used by the result to the concrete object type and fields of one kind of
     * entity. getNameField and getCodeField may return null, which skips those values.
     */
    public interface EntityClassification {

        ObjectType getObjectType();

        IntegerField getIdField();

        StringField getNameField();

        LinkField getUdSegmentField();
        LinkField getUdGroupField();

        Field getEntityField();

        LinkField getParentField();

        Field getEntityIdField();

        StringField getEntityCodeField();

        StringField getCodeField();

        Field getEntityNameField();

    }
}
