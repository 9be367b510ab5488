/*
 * Tree node that loads its children on first use. It holds one user module (null for the root) and
 * an optional entity filter. On the first getChildren call it queries the user service and wraps
 * each matching module in a child node. The root collects modules that have no tech group. A node
 * whose user has flag 1 collects that group's members, limited to the connected user's module.
 * Results are cached; a failure is logged, leaves children null and is retried on the next call.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.wservices.interfaces.UserService;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUserModule;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

class UserGroupNode {

    private static final Log log = LogFactory.getLog(UserGroupNode.class);

    /**
     * Null for the root node.
     */
    private final TechUserModule userModule;

    /**
     * Compared with each module's user entity; null keeps every module. Children are built without
     * it, so it filters only the root's direct children.
     */
    private final TechEntity entity;

    /**
     * Null until a load succeeds with at least one match.
     */
    private Object[] children;

    private final UserManagementDataAccess userManagementDataAccess;
    private final MoAccess moAccess;

    UserGroupNode(
            final UserManagementDataAccess userManagementDataAccess,
            final TechUserModule userModule, final MoAccess moAccess) {
        this(userManagementDataAccess, userModule, null, moAccess);
    }

    UserGroupNode(
            final UserManagementDataAccess userManagementDataAccess,
            final TechUserModule userModule, final TechEntity entity, final MoAccess moAccess) {
        this.userModule = userModule;
        this.entity = entity;
        this.userManagementDataAccess = userManagementDataAccess;
        this.moAccess = moAccess;
    }

    public TechUserModule getUserModule() {
        return this.userModule;
    }

    /**
     * The root, or a user with no name, shows as an empty label.
     */
    public String toString() {
        if (this.userModule == null) {
            return "";
        }
        return (userModule.getId().getTechUser().getTechUserName() != null) ? userModule
                .getId().getTechUser().getTechUserName()
                : "";
    }

    Object[] getChildren() {
        Collection<TechUserModule> techUserModules;

        if (children != null) {
            return children;
        }

        // Any exception is logged and children stays null, so the model shows no children and the
        // next call tries again.
        try {
            techUserModules = this.getTechUserModules();
            this.getChildren(techUserModules);
        } catch (Exception ex) {
            log.error(
                    "An error occured while creating User Groups Tree",
                    ex);
        }

        return children;
    }

    @Nullable
    private Collection<TechUserModule> getTechUserModules()
            throws ApplicationException {
        UserService userService = userManagementDataAccess.getUserService();
        Collection<TechUserModule> all;
        // The connected user's module is used by both branches: it scopes the root query and
        // filters group members.
        TechBrabetorModule module  = userManagementDataAccess.getModule(moAccess.getUserId());
        Collection<TechUserModule> childrens = null;

        if (userModule == null) {

            all = userService.getAllUserModuleList(module);

            // At root level, only modules without a tech group are kept, so grouped users appear
            // under their group instead of at the top.
            for (TechUserModule um : all) {
                if (um.getTechGroup()==null) {
                    // The list is created only on the first match, so no matches returns null and
                    // the node shows zero children.
                    if (childrens == null) {
                        childrens = new ArrayList<>();
                    }
                    if (entity == null) {
                        childrens.add(um);
                    } else {
                        if (entity.equals(um.getId().getTechUser()
                                .getTechUserEntity())) {
                            childrens.add(um);
                        }
                    }
                }
            }

        } else {

            // Only a flag of 1 triggers the group lookup; any other flag leaves the node without
            // children.
            if (userModule.getId().getTechUser().getTechUserFlag().intValue() == 1) {

                all = userService.getAllUserModuleListForGroup(userModule
                        .getId().getTechUser());

                for (TechUserModule um : all) {
                    // With no module for the connected user, every member is kept; otherwise only
                    // members of that module are kept.
                    if ((module == null)
                            || um.getId().getTechBrabetorModule().equals(module)) {
                        if (childrens == null) {
                            childrens = new ArrayList<>();
                        }
                        if (entity == null) {
                            childrens.add(um);
                        } else {
                            if (entity.equals(um.getId().getTechUser()
                                    .getTechUserEntity())) {
                                childrens.add(um);
                            }
                        }
                    }
                }

            }

        }

        return childrens;
    }

    /**
     * A null collection leaves children null. Otherwise the array is sized to the collection and
     * each module becomes a child node with no entity filter.
     */
    private void getChildren(Collection<TechUserModule> childrens) {
        if (childrens != null) {
            this.children = new UserGroupNode[childrens.size()];
            int i = 0;
            for (TechUserModule childUserGroup : childrens) {
                this.children[i] = new UserGroupNode(userManagementDataAccess,
                        childUserGroup, moAccess);
                i++;
            }
        }
    }

}
