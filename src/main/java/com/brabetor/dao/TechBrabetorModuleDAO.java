/*
 * Reads and writes modules together with their profiles and user-profile links, and lists the
 * languages. Every module read goes through loadModules. It runs one query for the modules, one
 * for the profiles of all those modules and one for their links, then builds each module from the
 * two grouped maps. updateTechBrabetorModule rewrites a module's name, code and full link set in
 * one commit, then re-reads the module through the same path. loadLanguages is package-level
 * static so that TechUserDAO can reuse the language list.
 */
package com.brabetor.dao;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.metamodel.tech.TechUserProfileType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.model.drim.typology.TLanguage;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUserProfile;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

public class TechBrabetorModuleDAO extends AbstractDAO {

    private final static Log log = LogFactory.getLog(TechBrabetorModuleDAO.class);

    public TechBrabetorModuleDAO(Db db) {
        super(db);
    }

    public TechBrabetorModule getTechBrabetorModule(int id) {
        if (log.isDebugEnabled()) {
            log.debug("getTechBrabetorModule(long id)::id=" + id);
        }
        // Returns null when no row has this id; findFirst keeps only the first row if several
        // match.
        return loadModules(db, Constraints.equal(TechBrabetorModuleType.ID, id)).findFirst().orElse(null);
    }

    public List<TechBrabetorModule> getAllModuleList() {
        if (log.isDebugEnabled()) {
            log.debug("getAllModuleList()");
        }
        // NULL_CONSTRAINT selects every module, and the list keeps the name order that loadModules
        // applies.
        return loadModules(db, Constraint.NULL_CONSTRAINT).toList();
    }


    public List<TLanguage> getAllLanguageList() {
        if (log.isDebugEnabled()) {
            log.debug("getAllLanguageList()");
        }
        // Languages come back ordered by EXT_NAME, the order set in the query.
        return loadLanguages(db).toList();
    }


    public TechBrabetorModule updateTechBrabetorModule(int id, TechBrabetorModule module)
        throws PersistenceException {
        if (log.isDebugEnabled()) {
            log.debug("updateTechBrabetorModule(long id, TechBrabetorModule module)::id=" + id + ",module=" + module);
        }
        // Checked before any write, so a null module leaves the tables untouched.
        if (module == null) {
            throw new PersistenceException("module is null");
        }

        // Only name and code are written to the module row; the row is picked by the id parameter,
        // not by the module object.
        db.getUpdateBuilder(TechBrabetorModuleType.INSTANCE,
                    Constraints.equal(TechBrabetorModuleType.ID, id))
            .update(TechBrabetorModuleType.TECH_BRABETOR_MODULE_NAME, module.getTechBrabetorModuleName())
            .update(TechBrabetorModuleType.TECH_BRABETOR_MODULE_CODE, module.getTechBrabetorModuleCode())
            .getUpdater().update();

        // Links are replaced rather than merged: all rows for this module are deleted, then one
        // row is inserted for each entry of getUserProfiles. For example, a module with 3 stored
        // links passed with 2 ends with exactly those 2, and an empty collection leaves it with
        // none.
        db.getDeleteBuilder(TechUserProfileType.INSTANCE,
            Constraints.equal(TechUserProfileType.TECH_BRABETOR_MODULE_ID, id))
            .getDeleter().delete();

        for (TechUserProfile userProfile : module.getUserProfiles()) {
            db.getCreateBuilder(TechUserProfileType.INSTANCE)
                .insert(TechUserProfileType.TECH_BRABETOR_MODULE_ID, id)
                .insert(TechUserProfileType.TECH_PROFILE_ID, userProfile.getTechProfileId())
                .insert(TechUserProfileType.TECH_GUID, userProfile.getTechUser())
                .getCreator().create();

        }

        // One commit after the update, the delete and the inserts.
        db.commit();
        // Re-reads the module so the caller gets the stored state with profiles resolved, not the
        // object that was passed in.
        return getTechBrabetorModule(id);
    }

    @NotNull
    static Stream<TLanguage> loadLanguages(Db db) {
        return db.getQueryBuilder(TLanguageType.INSTANCE)
            .selectAll()
            .orderBy(TLanguageType.EXT_NAME)
            .getQuery()
            .executeAsMoList()
            .stream()
            .map(TLanguage::of);
    }

    @NotNull
    static Stream<TechBrabetorModule> loadModules(Db db, Constraint constraint) {
        var moduleMos = db.getQueryBuilder(TechBrabetorModuleType.INSTANCE, constraint)
            .selectAll()
            .orderBy(TechBrabetorModuleType.TECH_BRABETOR_MODULE_NAME)
            .getQuery()
            .executeAsMoList();

        // With no modules there are no ids for the IN constraints below, so both follow-up queries
        // are skipped.
        if (moduleMos.isEmpty()) {
            return Stream.of();
        }

        // One query fetches the profiles of all loaded modules, grouped by module id; a module
        // with no profile has no key in this map.
        Map<Integer, Set<TechProfile>> profileByModuleId = TechProfileDAO.loadTechProfile(
                        db,
                        Constraints.in(TechProfileType.TECH_BRABETOR_MODULE_ID, moduleMos.getUniqueValues(TechBrabetorModuleType.ID))
                )
            .collect(Collectors.groupingBy(
                TechProfile::getTechBrabetorModuleId,
                Collectors.toSet()
                )
            );

        // Each link is built with the profile map so it can resolve its profile; it is then
        // grouped by module id for TechBrabetorModule.of.
        Map<Integer, Set<TechUserProfile>> userProfileByModuleId = db.getQueryBuilder(
                        TechUserProfileType.INSTANCE,
                        Constraints.in(TechUserProfileType.TECH_BRABETOR_MODULE_ID, moduleMos.getUniqueValues(TechBrabetorModuleType.ID))
                ).selectAll()
            .getQuery().executeAsMoList()
            .stream()
            .map(mo -> TechUserProfile.of(mo, profileByModuleId))
            .collect(Collectors.groupingBy(
                TechUserProfile::getBrabetorModuleId,
                Collectors.toSet()
                )
            );

        // Modules keep the name order of the first query, and the two maps are shared by every
        // module built here.
        return moduleMos.stream().map(moduleMo ->
            TechBrabetorModule.of(moduleMo, profileByModuleId, userProfileByModuleId)
        );
    }
}
