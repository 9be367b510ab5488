/*
 * Loads the current user's profile rights and all module definitions through a MoAccess. It
 * filters the modules into the activated set and hands both lists to the base class's postInit.
 * initialise must run before hasModule can answer true; until then activatedModules is null and
 * hasModule returns false.
 */
package com.brabetor.client.access;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.AbstractProfileManager;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;
import com.brabetor.metamodel.tech.TechProfileRightsType;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.metamodel.tech.TechUserProfileType;

import java.util.List;

public class ClientProfileManager extends AbstractProfileManager {

    public static ClientProfileManager getNewInstance() {
        return new ClientProfileManager();
    }

    private AbstractProfileManager.ActivatedModules activatedModules;

    protected ClientProfileManager() {
    }

    public void initialise(final MoAccess moAccess) {
        final Integer userId = moAccess.getUserId();

        // The three equality constraints join rights to profiles and profiles to user-profile
        // links. Only rights of profiles linked to the user's id are selected.
        final List<ManagedObject> profileRights = moAccess.runQueries(new MoQuery[] { moAccess.startQuery(TechProfileRightsType.INSTANCE, //
                Constraints.and( //
                        Constraints.equal(TechProfileRightsType.PROFILE_ID, TechProfileType.ID),
                        Constraints.equal(TechProfileType.ID, TechUserProfileType.TECH_PROFILE_ID), //
                        Constraints.equal(TechUserProfileType.TECH_GUID, userId))).selectAll() });

        final List<ManagedObject> modules = moAccess.runQueries(new MoQuery[] { moAccess.startQuery(TechModuleDefinitionType.INSTANCE).selectAll() });

        // filterModulesAndOptions comes from the base class. Its result is kept so hasModule can
        // check membership later and postInit receives the same set.
        activatedModules = filterModulesAndOptions(modules);

        postInit(profileRights, activatedModules);
    }

    public boolean hasModule(final ManagedObject techModuleDefinition) {
        if (activatedModules == null) {
            return false;
        }
        return activatedModules.getActivatedModules().contains(techModuleDefinition);
    }
}
