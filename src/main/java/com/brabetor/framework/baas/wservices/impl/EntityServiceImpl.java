/*
 * Exposes SOAP operations on entities and on per-user data records, each opening a Db in
 * try-with-resources and delegating to a DAO from DAOFactory. Before creating an entity, the DAO
 * is asked for an entity of that name, and only ObjectNotFoundException lets creation go ahead.
 * Deletion returns false, without deleting, while any portfolio or tech user still refers to the
 * entity. Failures from the DAOs or queries are rethrown as ApplicationException, and all but the
 * search are logged first.
 */
package com.brabetor.framework.baas.wservices.impl;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.dao.ObjectNotFoundException;
import com.brabetor.dao.PersistenceException;
import com.brabetor.dao.TechEntityDAO;
import com.brabetor.dao.TechUserDataDAO;
import com.brabetor.framework.baas.dao.DAOFactory;
import com.brabetor.framework.baas.exception.DuplicateEntityException;
import com.brabetor.framework.baas.wservices.interfaces.EntityService;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUserData;

import java.util.Collections;
import java.util.List;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Web services for entities and tech user datas.
 */
@WebService(endpointInterface = "com.brabetor.framework.baas.wservices.interfaces.EntityService", serviceName = "EntityService")
public class EntityServiceImpl implements EntityService {
    private static final Log log = LogFactory.getLog(EntityServiceImpl.class);

    //-------------------------------------------------------------------------------
    // DIM - TABLE TECH_ENTITY
    //-------------------------------------------------------------------------------

    @Override
    public TechEntity create(TechEntity entity) throws ApplicationException, DuplicateEntityException {
        log.debug("EntityBusinessServiceImpl.create");

        // Only PersistenceException is wrapped, so DuplicateEntityException from the name check
        // reaches the caller unchanged.
        try (Db db = DbFactory.getDb()) {
            TechEntityDAO techEntityDAO = DAOFactory.getTechEntityDAO(db);
            // Check entity name already exists
            checkEntityName(techEntityDAO, entity.getName());
            // Create entity
            TechEntity m = techEntityDAO.createTechEntity(entity);
            log.debug("Entity created:" + m);
            return m;
        } catch (PersistenceException pe) {
            log.error("Failed to create entity:" + entity, pe);
            throw new ApplicationException(pe);
        }
    }

    @Override
    public boolean deleteTechEntity(TechEntity entity) throws ApplicationException {
        log.debug("EntityBusinessServiceImpl.deleteTechEntity");

        try (Db db = DbFactory.getDb()) {
            TechEntityDAO techEntityDAO = DAOFactory.getTechEntityDAO(db);
            // A null entity maps to id -1, which both queries and the delete then use.
            int id = entity != null ? entity.getId() : -1;

            List<ManagedObject> portfolioMos = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.TECH_ENTITY_ID, id))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();

            List<ManagedObject> techUserMos = db.getQueryBuilder(TechUserType.INSTANCE, Constraints.equal(TechUserType.TECH_USER_ENTITY_ID, id))
                    .selectAll()
                    .getQuery()
                    .executeAsMoList();
            // Any portfolio or tech user row with this entity id blocks deletion, and the caller
            // gets false instead of an exception.
            if (!portfolioMos.isEmpty() || !techUserMos.isEmpty()) {
                return false;
            }

            // Delete entity
            techEntityDAO.deleteTechEntity(id);
            log.debug("Entity deleted:" + entity);
            return true;
        } catch (Exception ex) {
            log.error("Failed to delete entity:" + entity, ex);
            throw new ApplicationException(ex);
        }
    }

    @Override
    public List<TechEntity> getAllEntities() throws ApplicationException {
        log.debug("EntityBusinessServiceImpl.getAllEntities");

        try (Db db = DbFactory.getDb()) {
            TechEntityDAO techEntityDAO = DAOFactory.getTechEntityDAO(db);
            List<TechEntity> techEntities = techEntityDAO.getAllEntityList();
            // Collections.sort needs a modifiable list from the DAO and orders it by TechEntity's
            // natural ordering.
            Collections.sort(techEntities);
            return techEntities;
        } catch (Exception e) {
            log.error("Failed to get all entities", e);
            throw new ApplicationException(e);
        }
    }

    @Override
    public TechEntity update(TechEntity entity) throws ApplicationException {
        log.debug("EntityBusinessServiceImpl.update");
        try (Db db = DbFactory.getDb()) {
            TechEntityDAO techEntityDAO = DAOFactory.getTechEntityDAO(db);
            int id = entity != null ? entity.getId() : -1;
            // A null entity gives id -1, and the null object is still passed to the DAO.
            TechEntity m = techEntityDAO.updateTechEntity(id, entity);
            log.debug("Entity updated: " + m);
            return m;
        } catch (Exception e) {
            log.debug("Failed to update entity " + entity, e);
            throw new ApplicationException(e);
        }
    }

    @Override
    public boolean deleteTechUserData(TechUserData techUserData) throws ApplicationException {
        try (Db db = DbFactory.getDb()) {
            TechUserDataDAO dao = DAOFactory.getTechUserDataDAO(db);
            // The row is found by the three parts of its composite key: user, data id and data
            // type; a null record or key throws inside the try and is rewrapped as
            // ApplicationException.
            dao.deleteTechUserData(techUserData.getPk().getTechUser(), techUserData.getPk().getDataId(), techUserData.getPk()
                    .getDataTypeId());
            log.debug("TechUserData deleted:" + techUserData);
            return true;
        } catch (Exception ex) {
            log.error("Failed to delete techUserData:" + techUserData);
            throw new ApplicationException(ex);
        }
    }

    @Override
    public List<TechUserData> searchTechUserDatas(int dataTypeId, int userId) throws ApplicationException {
        log.debug("EntityBusinessServiceImpl.searchTechUserDatas");

        try (Db db = DbFactory.getDb()) {
            TechUserDataDAO dao = DAOFactory.getTechUserDataDAO(db);
            // The DAO takes userId first, while this method receives dataTypeId first.
            return dao.searchTechUserDatas(userId, dataTypeId);
        } catch (PersistenceException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Checks the entity name.
     *
     * @param techEntityDAO techEntityDAO
     * @param entityName    name to check
     * @throws DuplicateEntityException if an entity with this name already exists
     */
    private void checkEntityName(TechEntityDAO techEntityDAO, String entityName) throws DuplicateEntityException {
        log.debug("EntityBusinessServiceImpl.checkEntityName");

        try {
            // Finding the name means it is taken, so DuplicateEntityException is thrown;
            // ObjectNotFoundException means it is free and is swallowed.
            techEntityDAO.findTechEntityByName(entityName);
            // value already exists
            throw new DuplicateEntityException(entityName);
        } catch (ObjectNotFoundException e) {
            // value doesn't exist yet: ok
        }
    }
}
