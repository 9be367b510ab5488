/*
 * Gathers collections of managed objects by object type and writes them to one stream as chained
 * MoSerializer blocks. Blocks come out in HashMap iteration order, which is unspecified. Every
 * follow flag is true except the last, so a reader sees the blocks as one sequence.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MosSerializer {
    private final ObjectOutputStream objectOutputStream;
    private final Map<ObjectType, Collection<ManagedObject>> mosByObjectType = new HashMap<>();

    private MosSerializer(ObjectOutputStream objectOutputStream) {
        this.objectOutputStream = objectOutputStream;
    }

    public static MosSerializer init(ObjectOutputStream objectOutputStream) {
        return new MosSerializer(objectOutputStream);
    }

    /**
     * Adding the same type again replaces its earlier collection.
     */
    public MosSerializer add(ObjectType objectType, Collection<ManagedObject> mos) {
        mosByObjectType.put(objectType, mos);
        return this;
    }

    /**
     * If nothing was added, this writes no block at all.
     */
    public void serialise() throws IOException {
        Iterator<Map.Entry<ObjectType, Collection<ManagedObject>>> iterator = mosByObjectType.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ObjectType, Collection<ManagedObject>> entry = iterator.next();
            MoSerializer.serialize(objectOutputStream, entry.getKey(), entry.getValue(), iterator.hasNext());
        }
    }
}
