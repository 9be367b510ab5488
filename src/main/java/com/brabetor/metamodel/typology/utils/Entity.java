package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.util.IntegerUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Represents an uniquely identified entity. The entity is uniquely
 * identified by its entity type and an entity identifier.
 * 
 */
public class Entity
        implements Comparable<Entity>, Serializable {

    private int entityTypeId;
    private int entityId;

    /**
     * Constructor.
     * 
     * @param entityTypeId Type of the entity.
     * @param id Identifier of the entity.
     */
    public Entity(final int entityTypeId,
            final int id) {
        this.entityTypeId = entityTypeId;
        entityId = id;
    }

    /**
     * Entity Type Accessor.
     * 
     * @return Entity type.
     */
    public int getEntityTypeId() {
        return entityTypeId;
    }

    /**
     * Entity Identifier Accessor.
     * 
     * @return Entity Identifier.
     */
    public int getEntityId() {
        return entityId;
    }

    @Override
    public int compareTo(final Entity o) {
        if (o == null) {
            return 1;
        }
        // Orders first by type, then by id within a type, which matches equals. A null argument
        // sorts before this entity.
        if (IntegerUtils.equals(Integer.valueOf(entityTypeId), Integer.valueOf(o.entityTypeId))) {
            return IntegerUtils.compare(entityId, o.entityId);
        }

        return IntegerUtils.compare(entityTypeId, o.entityTypeId);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Entity)) {
            return false;
        }
        final Entity entity = (Entity) other;

        if (entityId != entity.entityId) {
            return false;
        }
        if (entityTypeId != entity.entityTypeId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Worked example: type 2, id 5 gives 31*2+5 = 67.
        int result;
        result = entityTypeId;
        result = 31 * result + entityId;
        return result;
    }

    /**
     * Only the two ints are written, in type-then-id order. readObject must read them back in the
     * same order.
     */
    private void writeObject(final ObjectOutputStream os) throws IOException {
        os.writeInt(entityTypeId);
        os.writeInt(entityId);
    }

    private void readObject(final ObjectInputStream is) throws IOException, ClassNotFoundException {
        entityTypeId = is.readInt();
        entityId = is.readInt();
    }

}
