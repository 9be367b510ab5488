package com.brabetor.framework.baas.dao;

import com.brabetor.core.sql.Db;
import com.brabetor.dao.TechBrabetorModuleDAO;
import com.brabetor.dao.TechEntityDAO;
import com.brabetor.dao.TechProfileDAO;
import com.brabetor.dao.TechUserDAO;
import com.brabetor.dao.TechUserDataDAO;
import com.brabetor.dao.TechUserModuleDAO;

/**
 * Hands out the DAOs used by the baas services; each DAO works on the Db given, which the caller
 * opens and closes.
 */
public final class DAOFactory {

    private DAOFactory() {
    }

    public static TechBrabetorModuleDAO getTechBrabetorModuleDAO(Db db) {
        return new TechBrabetorModuleDAO(db);
    }

    public static TechEntityDAO getTechEntityDAO(Db db) {
        return new TechEntityDAO(db);
    }

    public static TechProfileDAO getTechProfileDAO(Db db) {
        return new TechProfileDAO(db);
    }

    public static TechUserDAO getTechUserDAO(Db db) {
        return new TechUserDAO(db);
    }

    public static TechUserDataDAO getTechUserDataDAO(Db db) {
        return new TechUserDataDAO(db);
    }

    public static TechUserModuleDAO getTechUserModuleDAO(Db db) {
        return new TechUserModuleDAO(db);
    }
}
