/*
 * Reads, creates, updates and deletes entity rows, and each write is committed at once. Reads map
 * rows through TechEntity.of, and TechUserDAO uses the package-level loadTechEntity to build its
 * entity lookup. createTechEntity assigns a fresh id before inserting. updateTechEntity writes
 * every column except the id and returns the object it was given.
 */
package com.brabetor.dao;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.model.tech.TechEntity;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

public class TechEntityDAO extends AbstractDAO {


    private final static Log log = LogFactory.getLog(TechEntityDAO.class);

    public TechEntityDAO(Db db) {
        super(db);
    }


    /**
     * Works as an existence check. It selects the distinct ids with this name, returns normally if
     * any exist and throws ObjectNotFoundException when none do; the ids themselves are discarded.
     */
    public void findTechEntityByName(String name) throws ObjectNotFoundException {
        log.debug("findTechEntityByName(String name)::name=" + name);
        var result = db.getQueryBuilder(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.NAME, name))
            .select(TechEntityType.ID).getDistinctQuery().get(TechEntityType.ID);

        if (result.isEmpty()) {
            throw new ObjectNotFoundException();
        }
    }


    public TechEntity getTechEntity(int id) {
        log.debug("getTechEntity(int id)::id=" + id);
        // Expects exactly one row for the id; executeAsUniqueMo with the default message functor
        // decides what happens on zero or several rows.
        ManagedObject mo = db.getQueryBuilder(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, id)).selectAll()
            .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        return TechEntity.of(mo);
    }

    public TechEntity createTechEntity(TechEntity entity) throws PersistenceException {
        log.debug("createTechEntity(TechEntity Entity)::Entity=" + entity);
        // Rejected before an id is drawn, so a null entity uses up no id.
        if (entity == null) {
            throw new PersistenceException("Entity is null");
        }


        // A fresh id is always drawn and written into the entity, replacing any id it already had;
        // the caller's object is changed and returned.
        Integer id = db.getNextId(TechEntityType.INSTANCE, 1);
        entity.setId(id);
        // The alive flag is stored as a boolean: a getAliveFlag of 1 becomes true, and any other
        // value, such as 0 or 2, becomes false.
        db.getCreateBuilder(TechEntityType.INSTANCE)
            .insert(TechEntityType.ID, entity.getId())
            .insert(TechEntityType.NAME, entity.getName())
            .insert(TechEntityType.CODE, entity.getCode())
            .insert(TechEntityType.TYPE, entity.getType())
            .insert(TechEntityType.SECURITY_FLAG, entity.getSecurityFlag())
            .insert(TechEntityType.CREATION_DATE, entity.getCreationDate())
            .insert(TechEntityType.UPDATE_DATE, entity.getUpdateDate())
            .insert(TechEntityType.DESCRIPTION, entity.getDescription())
            .insert(TechEntityType.ALIVE_FLAG, entity.getAliveFlag() == 1)
            .getCreator().create();

        db.commit();

        return entity;
    }

    public void deleteTechEntity(int id) {
        log.debug("deleteTechEntity(long id)::id=" + id);

        // Deletes the rows with this id and commits at once; nothing checks that a row existed.
        db.getDeleteBuilder(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, id)).getDeleter().delete();

        db.commit();
    }


    public List<TechEntity> getAllEntityList() {
        log.debug("getAllEntityList()");
        return loadTechEntity(db, Constraint.NULL_CONSTRAINT).collect(Collectors.toList());
    }

    @NotNull
    static Stream<TechEntity> loadTechEntity(Db db, Constraint constraint) {
        // The constraint filters the rows, and the results are ordered by name so that callers get
        // a stable order.
        return db.getQueryBuilder(TechEntityType.INSTANCE, constraint)
            .selectAll()
            .orderBy(TechEntityType.NAME)
            .getQuery()
            .executeAsMoList()
            .stream()
            .map(TechEntity::of);
    }


    public TechEntity updateTechEntity(int id, TechEntity entity) throws PersistenceException {
        log.debug("updateTechEntity(long id,TechEntity Entity)::id=" + id + ",entity=" + entity);

        if (entity == null) {
            throw new PersistenceException("entity is null");
        }

        // Every column except ID is overwritten, creation date included, so the entity must carry
        // all its values and not just the changed ones. The alive flag maps 1 to true, as in
        // createTechEntity.
        db.getUpdateBuilder(TechEntityType.INSTANCE, Constraints.equal(TechEntityType.ID, id))
            .update(TechEntityType.NAME, entity.getName())
            .update(TechEntityType.CODE, entity.getCode())
            .update(TechEntityType.TYPE, entity.getType())
            .update(TechEntityType.SECURITY_FLAG, entity.getSecurityFlag())
            .update(TechEntityType.CREATION_DATE, entity.getCreationDate())
            .update(TechEntityType.UPDATE_DATE, entity.getUpdateDate())
            .update(TechEntityType.DESCRIPTION, entity.getDescription())
            .update(TechEntityType.ALIVE_FLAG, entity.getAliveFlag() == 1)
            .getUpdater().update();


        db.commit();
        // The id is set on the passed object, which is returned as it is and not re-read from the
        // table.
        entity.setId(id);

        return entity;
    }


}
