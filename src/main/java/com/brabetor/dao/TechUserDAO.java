/*
 * Creates, lists, updates and deletes users, and each write is committed at once. Every read goes
 * through loadTechUser. It first loads the full language and entity lists into maps keyed by id,
 * so each user row can be built with its language and entity resolved. updateTechUser re-reads the
 * stored row through this path after committing. createTechUser returns the object it was given,
 * with its id filled in.
 */
package com.brabetor.dao;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.drim.typology.TLanguage;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUser;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

public class TechUserDAO extends AbstractDAO {

    private final static Log log = LogFactory.getLog(TechUserDAO.class);

    public TechUserDAO(Db db) {
        super(db);
    }

    /**
     * Créé le TechUser ; l'identifiant est généré s'il n'est pas renseigné.
     */
    public TechUser createTechUser(TechUser user) throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("createTechUser(TechUser user)::user=" + user);
        }
        if (user == null) {
            throw new PersistenceException("user is null");
        }

        Integer id = user.getId();
        // A caller-supplied id is kept; only a null id draws a new one, which is then written back
        // into the user.
        if (id == null) {
            id = db.getNextId(TechUserType.INSTANCE, 1);
            user.setId(id);
        }

        // Here the language and entity columns take the user's plain ids, whereas updateTechUser
        // reads them from the nested language and entity objects.
        db.getCreateBuilder(TechUserType.INSTANCE)
            .insert(TechUserType.ID, id)
            .insert(TechUserType.LANGUAGE_ISO_CODE, user.getLanguageId())
            .insert(TechUserType.NAME, user.getTechUserName())
            .insert(TechUserType.LONG_NAME, user.getTechUserLongName())
            .insert(TechUserType.GENDER, user.getTechUserGender())
            .insert(TechUserType.CODE, user.getTechUserCode())
            .insert(TechUserType.STATUS, user.getTechUserStatus())
            .insert(TechUserType.IS_GROUP, user.isGroup())
            .insert(TechUserType.TECH_USER_ENTITY_ID, user.getTechUserEntityId())
            .insert(TechUserType.TECH_GROUP_ID, user.getGroupId())
            .insert(TechUserType.MANAGER_ID, user.getManagerId())
            .insert(TechUserType.MAIL, user.getTechUserMail())
            .getCreator().create();

        db.commit();

        return user;
    }

    public void deleteTechUser(int id) throws PersistenceException, ObjectNotFoundException {
        if (log.isDebugEnabled()) {
            log.debug("deleteTechUser(long id)::id=" + id);
        }

        // Deletes the rows with this id and commits; no existence check is made.
        db.getDeleteBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, id)).getDeleter().delete();

        db.commit();
    }


    public List<TechUser> getAllUserList() throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllUserList");
        }
        // Sorted by user name in memory, because loadTechUser applies no order.
        return loadTechUser(db, Constraint.NULL_CONSTRAINT)
            .sorted(Comparator.comparing(TechUser::getTechUserName))
            .toList();
    }

    public List<TechUser> getAllUserListByModule(Integer moduleId) throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllUserList " + moduleId);
        }

        // The first equal ties the user id to the user-module link's user column and the second
        // picks the module, so only users linked to moduleId are returned.
        return loadTechUser(
            db,
            Constraints.and(
                Constraints.equal(TechUserType.ID, TechUserModuleType.TECH_USER_ID),
                Constraints.equal(TechUserModuleType.TECH_BRABETOR_MODULE_ID, moduleId)
            )
        )
            .sorted(Comparator.comparing(TechUser::getTechUserName))
            .toList();
    }

    public TechUser updateTechUser(int id, TechUser user) throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("updateTechUser(long id, TechUser user)::id=" + id + ",user=" + user);
        }
        if (user == null) {
            throw new PersistenceException("user is null");
        }

        // The language column is set to null when the user has no language, which clears any
        // stored value. The group id column is not part of this update.
        var updateBuilder = db.getUpdateBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, id))
            .update(TechUserType.LANGUAGE_ISO_CODE, user.getLanguage() != null ? user.getLanguage().getId() : null)
            .update(TechUserType.NAME, user.getTechUserName())
            .update(TechUserType.LONG_NAME, user.getTechUserLongName())
            .update(TechUserType.GENDER, user.getTechUserGender())
            .update(TechUserType.CODE, user.getTechUserCode())
            .update(TechUserType.STATUS, user.getTechUserStatus())
            .update(TechUserType.IS_GROUP, user.isGroup())
            .update(TechUserType.MANAGER_ID, user.getManagerId())
            .update(TechUserType.MAIL, user.getTechUserMail());

        // Unlike the language, a missing entity leaves the stored entity id unchanged instead of
        // clearing it.
        if (user.getTechUserEntity() != null) {
            updateBuilder.update(TechUserType.TECH_USER_ENTITY_ID, user.getTechUserEntity().getId());
        }

        updateBuilder.getUpdater().update();

        db.commit();
        // Returns the re-read row, or null when no user has this id.
        return loadTechUser(db, Constraints.equal(TechUserType.ID, id)).findFirst().orElse(null);
    }

    @NotNull
    static Stream<TechUser> loadTechUser(Db db, Constraint constraint) {
        // Both maps are rebuilt on every call and hold every language and every entity;
        // Collectors.toMap throws IllegalStateException if two of them share an id.
        var languageByIsoCode = TechBrabetorModuleDAO.loadLanguages(db)
            .collect(Collectors.toMap(TLanguage::getId, Function.identity()));
        var techEntityById = TechEntityDAO.loadTechEntity(db, Constraint.NULL_CONSTRAINT)
            .collect(Collectors.toMap(TechEntity::getId, Function.identity()));

        // The maps are built eagerly before the stream is returned, while the user rows are mapped
        // lazily as the stream is consumed.
        return db.getQueryBuilder(TechUserType.INSTANCE, constraint)
            .selectAll()
            .getQuery().executeAsMoList()
            .stream().map(mo -> TechUser.of(mo, languageByIsoCode, techEntityById));
    }

}
