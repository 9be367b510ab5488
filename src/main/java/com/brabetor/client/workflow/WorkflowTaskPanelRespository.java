/*
 * Keeps one shared registry that maps a task treatment type to its TaskPanelProvider. Loading the
 * class runs the static block, which passes INSTANCE, the WorkflowTaskPanel annotation and two
 * package names to a reflective initializer; init() exists only to force that load.
 * getPanelProvider returns null when no provider is registered for the type.
 */
package com.brabetor.client.workflow;

import com.brabetor.client.actions.FrameOpeningByIntrospection;
import com.brabetor.client.injection.InjectionInitializer;
import com.brabetor.core.metamodel.ObjectType;

import java.util.HashMap;
import java.util.Map;

@FrameOpeningByIntrospection
public class WorkflowTaskPanelRespository
{
    private final static WorkflowTaskPanelRespository INSTANCE = new WorkflowTaskPanelRespository();

    /**
     * INSTANCE is declared above this block, so it already exists when the initializer receives
     * it.
     */
    static
    {
        InjectionInitializer.initializeWithReflection(INSTANCE, WorkflowTaskPanel.class, "com.brabetor.client", "com.brabetor.treatments.panelprovider");
    }

    /**
     * Utilisé pour charger la classe!
     */
    public static void init()
    {
        // Vide volontairement.
    }

    private final Map<ObjectType, TaskPanelProvider> panelProvidersByTreatmentType = new HashMap<ObjectType, TaskPanelProvider>();

    public void register(final TaskPanelProvider panelProvider)
    {
        // A second provider for the same treatment type replaces the first, because HashMap.put
        // overwrites.
        INSTANCE.panelProvidersByTreatmentType.put(panelProvider.getTreatmentType(), panelProvider);
    }

    public static TaskPanelProvider getPanelProvider(final ObjectType treatmentType)
    {
        final TaskPanelProvider taskFunctor = INSTANCE.panelProvidersByTreatmentType.get(treatmentType);
        if(taskFunctor == null)
        {
            return null;
        }
        else
        {
            return taskFunctor;
        }
    }
}
