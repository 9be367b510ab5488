/*
 * Frame builder that opens a dynamic managed-object frame for one object type, filtered by
 * constraints collected per object type. Callers chain withContraint after init. create then
 * passes the object type, the constraint map, and the caller's unit right and screen code to
 * DynamicMoIFrame.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.frames.DynamicMoIFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.menus.FrameBuilder;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JInternalFrame;

public class Dynamic implements FrameBuilder {

    private final ObjectType objectType;
    private final Map<ObjectType, Constraint> constraintsByObjectType = new HashMap<ObjectType, Constraint>();

    private Dynamic(ObjectType objectType) {
        this.objectType = objectType;
    }

    public static Dynamic init(ObjectType objectType) {
        return new Dynamic(objectType);
    }

    public Dynamic withContraint(ObjectType objectType, Constraint contraint) {
        // HashMap put, so a second constraint for the same object type replaces the first;
        // returning this lets calls be chained.
        constraintsByObjectType.put(objectType, contraint);
        return this;
    }

    public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, FrameBuilder.Context context, ActionListener actionListener) throws Exception {
        return new DynamicMoIFrame(objectType, constraintsByObjectType, unitRight, screenCode);
    }

    public FrameBuilder.Context getContext() {
        // Returns the shared NULL context rather than a per-type key like the ones CheckResults
        // and Checks build.
        return FrameBuilder.Context.NULL;
    }

    public void updatePreviouslyOpened(JInternalFrame frame) {
    }

}
