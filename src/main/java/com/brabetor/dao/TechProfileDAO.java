/*
 * Lists profiles: all of them, those of one module, or those a given user holds within a module.
 * The first two query through loadTechProfile and sort by profile name in memory, because that
 * query applies no order. The third runs no query and filters the module's already loaded
 * user-profile links.
 */
package com.brabetor.dao;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

public class TechProfileDAO extends AbstractDAO {

    private final Log log = LogFactory.getLog(TechProfileDAO.class);

    public TechProfileDAO(Db db) {
        super(db);
    }

    public List<TechProfile> getAllProfileList() throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllProfileList()");
        }
        return loadTechProfile(db, Constraint.NULL_CONSTRAINT)
            .sorted(Comparator.comparing(TechProfile::getTechProfileName))
            .toList();
    }


    public List<TechProfile> getAllProfileList(TechBrabetorModule techModule) throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllProfileList(TechBrabetorModule techModule)::techModule=" + techModule);
        }
        // techModule must be non-null, and only its id is used to filter the query.
        return loadTechProfile(db, Constraints.equal(TechProfileType.TECH_BRABETOR_MODULE_ID, techModule.getId()))
            .sorted(Comparator.comparing(TechProfile::getTechProfileName))
            .toList();
    }


    public List<TechProfile> getAllProfileList(TechBrabetorModule techModule, TechUser techUser)
        throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("getAllProfileList(TechBrabetorModule techModule, TechUser techUser)::techModule=" + techModule
                + ",techUser=" + techUser);
        }

        try {
            List<TechProfile> list = new ArrayList<TechProfile>(0);

            // Uses only the links already held by techModule, so they must have been loaded, as
            // loadModules does. A profile is added once for each matching link, in the links'
            // iteration order.
            for (TechUserProfile up : techModule.getUserProfiles()) {
                if (up.getTechUser().equals(techUser.getId())) {
                    list.add(up.getTechProfile());
                }
            }

            return list;
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Shared with TechBrabetorModuleDAO, which groups these profiles by module id.
     */
    @NotNull
    static Stream<TechProfile> loadTechProfile(Db db, Constraint constraint) {
        return db.getQueryBuilder(TechProfileType.INSTANCE, constraint)
            .selectAll()
            .getQuery()
            .executeAsMoList()
            .stream()
            .map(TechProfile::of);
    }

}
