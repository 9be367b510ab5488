/*
 * Single shared registry that maps each object type to the callback supplying icons for its
 * managed objects. Types are registered once, and getIcon finds the callback by the object's type,
 * returning null when there is no object or no callback.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class MoIconRepository {
    private static final MoIconRepository INSTANCE = new MoIconRepository();

    private final Map<ObjectType, IconRetreiver> retreiverByObjectType = new HashMap<ObjectType, IconRetreiver>();

    public static MoIconRepository getInstance() {
        return INSTANCE;
    }

    private MoIconRepository() {

    }

    public void register(ObjectType type, IconRetreiver retreiver) {
        // A second registration for the same type throws InvalidCodeException instead of replacing
        // the first, so each type keeps the retriever it was first given.
        if (retreiverByObjectType.containsKey(type)) {
            throw new InvalidCodeException("Icon Retreiver already register for " + type.getName());
        }

        retreiverByObjectType.put(type, retreiver);
    }

    public ImageIcon getIcon(ManagedObject mo) {
        if (mo == null) {
            return null;
        }

        if (!retreiverByObjectType.containsKey(mo.getObjectType())) {
            return null;
        }

        IconRetreiver retreiver = retreiverByObjectType.get(mo.getObjectType());
        return retreiver.getIcon(mo);
    }

    public interface IconRetreiver {
        public ImageIcon getIcon(ManagedObject mo);
    }
}
