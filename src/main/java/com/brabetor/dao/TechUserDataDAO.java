/*
 * Deletes and searches user data rows keyed by user id, data type id and data id, committing the
 * delete at once.
 */
package com.brabetor.dao;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.model.tech.TechUserData;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TechUserDataDAO extends AbstractDAO {
    private final static Log log = LogFactory.getLog(TechUserDataDAO.class);

    public TechUserDataDAO(Db db) {
        super(db);
    }

    public void deleteTechUserData(int techUser, int dataId, int dataTypeId)
        throws PersistenceException, ObjectNotFoundException {
        if (log.isDebugEnabled()) {
            log.debug("deleteTechUserData(TechUser techUser, int dataId, int dataTypeId)::techUser=" + techUser
                + ", dataId=" + dataId + ", dataTypeId=" + dataTypeId);
        }
        // All three keys must match, so only that user's entry with this data type and data id is
        // removed.
        db.getDeleteBuilder(TechUserDataType.INSTANCE,
                Constraints.and(
                    Constraints.equal(TechUserDataType.TECH_USER_ID, techUser),
                    Constraints.equal(TechUserDataType.DATA_TYPE_ID, dataTypeId),
                    Constraints.equal(TechUserDataType.DATA_ID, dataId)
                )
            )
            .getDeleter().delete();
        db.commit();
    }

    public List<TechUserData> searchTechUserDatas(int techUser, int dataTypeId) throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("searchTechUserDatas(TechUser techUser, int dataTypeId)::dataId=" + techUser + ", dataTypeId="
                + dataTypeId);
        }

        // Returns every row for the user and data type, in the order the query yields, each mapped
        // through TechUserData::of. No match gives an empty list.
        return db.getQueryBuilder(TechUserDataType.INSTANCE,
                Constraints.and(
                    Constraints.equal(TechUserDataType.TECH_USER_ID, techUser),
                    Constraints.equal(TechUserDataType.DATA_TYPE_ID, dataTypeId)
                ))
            .selectAll()
            .getQuery()
            .executeAsMoList()
            .stream()
            .map(TechUserData::of)
            .toList();
    }
}
