/*
 * Acts as a single shared access point for the user-management client. It hands out remote proxies
 * for the entity, module and user services, creating each proxy on its first request and reusing
 * it afterwards. It also caches the module linked to a user. Callers get the instance through
 * getProvider, and getModule loads through getUserService.
 */
package com.brabetor.framework.baas;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.wservices.interfaces.EntityService;
import com.brabetor.framework.baas.wservices.interfaces.ModuleService;
import com.brabetor.framework.baas.wservices.interfaces.UserService;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechUserModule;
import com.brabetor.wservices.ServiceProxyFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserManagementDataAccess {

    private static final Log log = LogFactory.getLog(UserManagementDataAccess.class);

    private EntityService entityService;

    private ModuleService moduleService;

    private UserService userService;

    /**
     * There is one cached module for every caller, not one per user: after the first successful
     * load, getModule returns it for any userId until a reload is requested.
     */
    private TechBrabetorModule module = null;

    private static UserManagementDataAccess instance = null;

    private UserManagementDataAccess() {
    }

    public static synchronized UserManagementDataAccess getProvider() {
        if (instance == null) {
            instance = new UserManagementDataAccess();
        }
        return instance;
    }

    public EntityService getEntityService() {
        if (entityService == null) {
            entityService = ServiceProxyFactory.getProxyInstance(EntityService.class);
        }
        return entityService;
    }

    public ModuleService getModuleService() {
        if (moduleService == null) {
            moduleService = ServiceProxyFactory.getProxyInstance(ModuleService.class);
        }
        return moduleService;
    }

    public UserService getUserService() {
        if (userService == null) {
            userService = ServiceProxyFactory.getProxyInstance(UserService.class);
        }
        return userService;
    }

    public TechBrabetorModule getModule(final int userId) {
        return this.getModule(false, userId);
    }

    /**
     * It loads when nothing is cached or reloadModule is true; e.g. getModule(5) then getModule(7)
     * returns user 5's module, while getModule(true, 7) fetches user 7's.
     */
    public TechBrabetorModule getModule(final boolean reloadModule, final int userId) {
        if (module == null || reloadModule) {
            try {
                TechUserModule userModule = this.getUserService().getTechUserModuleDetails(userId, TechBrabetorModuleType.B_ONE);
                module = userModule.getId().getTechBrabetorModule();
            } catch (ApplicationException e) {
                log.error("An error occured while retrieving modules", e);
            }
        }
        return module;
    }

}
