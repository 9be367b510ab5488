/*
 * Reads and writes user-to-module assignment rows, each identified by a module id plus a user id
 * and carrying login, password, group, status, dates and retry count. Every read goes through
 * loadTechUserModules, which fetches the matching rows in one query and then resolves their users,
 * groups and modules with one batch query per table before building the model objects. The create,
 * update and delete methods commit after their statement. Create then re-reads the new row through
 * getTechUserModule, so callers get the fully assembled object. All methods share the db handle
 * passed to the constructor.
 */
package com.brabetor.dao;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserModule;
import com.brabetor.model.tech.TechUserModuleCompositeID;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

import static com.brabetor.core.sql.constraints.Constraint.NULL_CONSTRAINT;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.metamodel.tech.TechUserModuleType.*;
import static com.brabetor.metamodel.tech.TechUserType.ID;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

public class TechUserModuleDAO extends AbstractDAO {

    private static final Log log = LogFactory.getLog(TechUserModuleDAO.class);

    public TechUserModuleDAO(Db db) {
        super(db);
    }

    /**
     * Acts as an existence check. It queries the distinct user ids of rows matching both the
     * module id and the login. Its only outcome is a normal return, or ObjectNotFoundException
     * when no row matches.
     */
    public void findTechUserModule(String login, TechBrabetorModule module) throws ObjectNotFoundException {
        if (log.isDebugEnabled()) {
            log.debug("findTechUserModule(String login, TechBrabetorModule module)::" +
                    "login=" +
                    login +
                    ",module=" +
                    module);
        }
        var list = db.getQueryBuilder(TechUserModuleType.INSTANCE
                        , and(equal(TECH_BRABETOR_MODULE_ID, module.getId())
                                , equal(TECH_USER_LOGIN, login)))
                .select(TECH_USER_ID)
                .getDistinctQuery()
                .get(TECH_USER_ID);
        if (list.isEmpty()) {
            throw new ObjectNotFoundException();
        }

    }

    /**
     * Filters on the same module-id and user-id pair that delete and update use to address a row.
     * It returns the first match, or null when nothing matches.
     */
    public TechUserModule getTechUserModule(Integer userId, Integer moduleId) throws PersistenceException, ObjectNotFoundException {

        if (log.isDebugEnabled()) {
            log.debug("getTechUserModule::moduleId=" + moduleId + " userId=" + userId);
        }

        return loadTechUserModules(and(
                equal(TECH_BRABETOR_MODULE_ID, moduleId),
                equal(TECH_USER_ID, userId)))
                .findFirst()
                .orElse(null);
    }

    public TechUserModule createTechUserModule(TechUserModule techUserModule) throws PersistenceException,
            ObjectNotFoundException {

        if (log.isDebugEnabled()) {
            log.debug("createTechUserModule(TechUserModule techUserModule)::techUserModule=" + techUserModule);
        }

        if (techUserModule == null) {
            throw new PersistenceException("techUserModule is null");
        }
        // The two key values come from the composite id's user and module objects. They are kept
        // so the row can be read back after the insert.
        var userId = techUserModule.getId().getTechUser().getId();
        var moduleId = techUserModule.getId().getTechBrabetorModule().getId();
        db.getCreateBuilder(TechUserModuleType.INSTANCE)
                .insert(TECH_BRABETOR_MODULE_ID, moduleId)
                .insert(TECH_USER_ID, userId)
                .insert(TECH_GROUP_ID, techUserModule.getTechGroupId())
                .insert(TECH_USER_DESC, techUserModule.getTechUserDesc())
                .insert(TECH_USER_LAST_LOGIN_DATE, techUserModule.getTechUserLastLoginDate())
                .insert(TECH_USER_CREATION_DATE, techUserModule.getTechUserCreationDate())
                .insert(TECH_USER_PASSWD_MODIF_DATE, techUserModule.getTechUserPasswdModificationDate())
                .insert(TECH_USER_MODULE_STATUS, techUserModule.getTechUserModuleStatus())
                .insert(TECH_USER_EXT_CODE, techUserModule.getTechUserExtCode())
                .insert(TECH_USER_LOGIN, techUserModule.getTechUserLogin())
                .insert(TECH_USER_PASSWD, techUserModule.getTechUserPasswd())
                .insert(TECH_RETRY_COUNT, techUserModule.getTechRetryCount())
                .getCreator()
                .create();
        // Commits the insert, then returns the row as re-read through getTechUserModule. The
        // result therefore carries user and module entities loaded from the database rather than
        // those on the argument.
        db.commit();
        return this.getTechUserModule(userId,moduleId);
    }

    public void deleteTechUserModule(TechUserModuleCompositeID id) throws ObjectNotFoundException {

        if (log.isDebugEnabled()) {
            log.debug("deleteTechUserModule(TechUserModuleCompositeID id)::id=" + id);
        }
        // Deletes by the module-id and user-id pair taken from the composite id, then commits.
        db.getDeleteBuilder(TechUserModuleType.INSTANCE,
                        and(equal(TECH_BRABETOR_MODULE_ID, id.getTechBrabetorModule().getId()), equal(TECH_USER_ID, id.getTechUser().getId())))
                .getDeleter()
                .delete();
        db.commit();
    }

    public List<TechUserModule> getAllUserModuleList() throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllUserModuleList");
        }
        // NULL_CONSTRAINT applies no filter, so every assignment row is loaded, in the order the
        // query returns them.
        return loadTechUserModules(NULL_CONSTRAINT).toList();
    }

    public List<TechUserModule> getAllUserModuleList(Integer moduleId) throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllUserModuleList " + moduleId);
        }
        // Filters on the module, then sorts in memory by the user's name. The name is only
        // available after loadTechUserModules has resolved the user entities.
        return loadTechUserModules(equal(TECH_BRABETOR_MODULE_ID, moduleId))
                .sorted(comparing(techUserModule -> techUserModule.getId().getTechUser().getTechUserName()))
                .toList();
    }

    public List<TechUserModule> getAllUserModuleListForGroup(Integer groupId) throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllUserModuleListForGroup " + groupId);
        }
        // Uses the same in-memory name sort as the module variant but filters on the group column,
        // e.g. all rows whose group id is 9.
        return loadTechUserModules(equal(TECH_GROUP_ID, groupId))
                .sorted(comparing(techUserModule -> techUserModule.getId().getTechUser().getTechUserName()))
                .toList();
    }

    public TechUserModule updateTechUserModule(TechUserModule techUserModule) throws PersistenceException {

        if (log.isDebugEnabled()) {
            log.debug("updateTechUserModule techUserModule=" + techUserModule);
        }
        if (techUserModule == null) {
            throw new PersistenceException("techUserModule is null");
        }
        // The key pair goes only into the constraint. All ten listed columns are overwritten from
        // the object, which is returned as passed rather than re-read.
        db.getUpdateBuilder(TechUserModuleType.INSTANCE,
                        and(equal(TECH_BRABETOR_MODULE_ID, techUserModule.getId().getTechBrabetorModule().getId())
                                , equal(TECH_USER_ID, techUserModule.getId().getTechUser().getId())))
                .update(TECH_GROUP_ID, techUserModule.getTechGroupId())
                .update(TECH_USER_DESC, techUserModule.getTechUserDesc())
                .update(TECH_USER_LAST_LOGIN_DATE, techUserModule.getTechUserLastLoginDate())
                .update(TECH_USER_CREATION_DATE, techUserModule.getTechUserCreationDate())
                .update(TECH_USER_PASSWD_MODIF_DATE, techUserModule.getTechUserPasswdModificationDate())
                .update(TECH_USER_MODULE_STATUS, techUserModule.getTechUserModuleStatus())
                .update(TECH_USER_EXT_CODE, techUserModule.getTechUserExtCode())
                .update(TECH_USER_LOGIN, techUserModule.getTechUserLogin())
                .update(TECH_USER_PASSWD, techUserModule.getTechUserPasswd())
                .update(TECH_RETRY_COUNT, techUserModule.getTechRetryCount())
                .getUpdater()
                .update();
        db.commit();
        return techUserModule;
    }

    public void unassignAllUserGroups(int id) throws ObjectNotFoundException {

        if (log.isDebugEnabled()) {
            log.debug("unassignAllUserGroups(long id)::id=" + id);
        }
        // Clears the group on every row assigned to the given group id by writing null into the
        // group column.
        db.getUpdateBuilder(TechUserModuleType.INSTANCE, equal(TECH_GROUP_ID, id))
                .update(TECH_GROUP_ID, null)
                .getUpdater()
                .update();
    }

    @NotNull
    private Stream<TechUserModule> loadTechUserModules(Constraint constraint) {
        // One query fetches the raw rows. The users and modules those rows reference are then
        // loaded with two batch IN queries and indexed by id, so building each TechUserModule is a
        // map lookup rather than a query per row.
        MoList techUserModuleMos = db.getQueryBuilder(TechUserModuleType.INSTANCE, constraint).selectAll().getQuery().executeAsMoList();
        Map<Integer, TechUser> techUserById = TechUserDAO.loadTechUser(db, in(ID, userAndGroupIds(techUserModuleMos)))
                .collect(toMap(TechUser::getId, Function.identity()));
        Map<Integer, TechBrabetorModule> moduleById = TechBrabetorModuleDAO.loadModules(db, in(TechBrabetorModuleType.ID, techUserModuleMos.getUniqueValues(TECH_BRABETOR_MODULE_ID)))
                .collect(toMap(TechBrabetorModule::getId, Function.identity()));
        // The stream is lazy: TechUserModule.of runs only when the caller consumes it, by which
        // time both lookup maps are complete.
        return techUserModuleMos.stream().map(mo -> TechUserModule.of(mo, techUserById, moduleById));
    }

    // Groups are stored as tech users too, so both ids are looked up in the user table
    @NotNull
    private static Set<Integer> userAndGroupIds(MoList techUserModuleMos) {
        // Each row contributes two ids and the set removes repeats. For example, rows (user 5,
        // group 9) and (user 7, group 9) yield {5, 7, 9}.
        return techUserModuleMos.stream()
                .flatMap(mo -> Stream.of(mo.get(TECH_USER_ID),mo.get(TECH_GROUP_ID)))
                .collect(toSet());
    }
}
