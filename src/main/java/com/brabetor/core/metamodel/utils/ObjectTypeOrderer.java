/*
 * Orders object types so that each one comes after the types its constraint fields point to and
 * after its AdditionalObjectTypeOrder dependencies. It does this with a depth-first walk started
 * from every type in the repository. hasCycle holds the types on the current path, each mapped to
 * the field being followed out of it. When a walk reaches a type already on its path, that is a
 * cycle. If the field leaving the type is nullable, the type is added to postUpdate and the walk
 * goes on; otherwise InternalException is thrown with the path.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.exception.InternalException;
import com.brabetor.core.metamodel.AdditionalObjectTypeOrder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectTypeOrderer {

    /**
     * postUpdate is filled as an output with the types whose cycles were passed through nullable
     * fields.
     */
    public static List<ObjectType> getOrder(ObjectTypesRepository objectTypesRepository, Set postUpdate) {
        List<ObjectType> order = new ArrayList<>();
        Set<ObjectType> dones = new HashSet<>();

        for (ObjectType objectType : objectTypesRepository) {
            Map<ObjectType, Field> hasCycle = new HashMap<>();
            if (!follow(objectType, hasCycle, order, dones, postUpdate)) {
                throw new InternalException("cycle found without nullable field " + hasCycle);
            }
        }

        return order;
    }

    private static boolean follow(ObjectType objectType, Map<ObjectType, Field> hasCycle, List<ObjectType> order, Set<ObjectType> dones, Set postUpdate) {
        // A type already placed ends the walk; a type still on the current path reports a cycle to
        // its caller.
        if (dones.contains(objectType)) {
            return true;
        } else if (hasCycle.containsKey(objectType)) {
            return false;
        }
        {
            Map<String, ObjectType.Constraint> additionnalConstraint = objectType.getAdditionnalConstraint();
            Collection<ObjectType.Constraint> collection = additionnalConstraint.values();
            for (ObjectType.Constraint constraint : collection) {
                List<ObjectType.FieldPairConstraint> fieldsPair = constraint.getFieldsPair();
                for (ObjectType.FieldPairConstraint fieldPairConstraint : fieldsPair) {

                    hasCycle.remove(objectType);
                    hasCycle.put(objectType, fieldPairConstraint.getFromField());
                    if (!follow(fieldPairConstraint.getToField().getObjectType(), hasCycle, order, dones, postUpdate)) {
                        if (!fieldPairConstraint.getFromField().isNullAllowed()) {
                            hasCycle.remove(objectType);
                            return false;
                        }
                        postUpdate.add(objectType);
                    }
                }
            }
        }
        ObjectType[] dependenciesOn = AdditionalObjectTypeOrder.getDependOn(objectType);
        if (dependenciesOn != null) {
            for (ObjectType dependOn : dependenciesOn) {
                // The result here is ignored, so a cycle reached through these dependencies does
                // not raise an error.
                follow(dependOn, hasCycle, order, dones, postUpdate);
            }
        }
        // A type is added only after all the types it points to, so those types come earlier in
        // order.
        dones.add(objectType);
        order.add(objectType);
        hasCycle.remove(objectType);
        return true;
    }

}
