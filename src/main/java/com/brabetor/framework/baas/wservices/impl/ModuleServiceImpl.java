/*
 * Exposes two SOAP operations on modules: listing every language and updating one module. Each
 * uses a TechBrabetorModuleDAO from DAOFactory on a Db opened and closed by try-with-resources.
 * Any exception is logged and rethrown as ApplicationException.
 */
package com.brabetor.framework.baas.wservices.impl;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.dao.TechBrabetorModuleDAO;
import com.brabetor.framework.baas.dao.DAOFactory;
import com.brabetor.framework.baas.wservices.interfaces.ModuleService;
import com.brabetor.model.drim.typology.TLanguage;
import com.brabetor.model.tech.TechBrabetorModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Web services for modules.
 */
@WebService(endpointInterface = "com.brabetor.framework.baas.wservices.interfaces.ModuleService", serviceName = "ModuleService")
public class ModuleServiceImpl implements ModuleService {
    private static final Log log = LogFactory.getLog(ModuleServiceImpl.class);
    //-------------------------------------------------------------------------------
    // DIM - TABLE TECH_MODULE
    //-------------------------------------------------------------------------------

    @Override
    public List<TLanguage> getAllLanguages() throws ApplicationException {
        log.debug("ModuleBusinessServiceImpl.getAllLanguages");
        try (Db db = DbFactory.getDb()) {
            TechBrabetorModuleDAO techModuleDAO = DAOFactory.getTechBrabetorModuleDAO(db);
            // Copies the DAO's Collection into a new ArrayList so a List is returned whatever
            // collection type the DAO yields.
            List<TLanguage> allLanguages = new ArrayList<>(0);
            Collection<TLanguage> langs = techModuleDAO.getAllLanguageList();
            allLanguages.addAll(langs);
            return allLanguages;
        } catch (Exception e) {
            log.error("Failed to get all languages", e);
            throw new ApplicationException(e);
        }
    }

    @Override
    public TechBrabetorModule update(TechBrabetorModule module) throws ApplicationException {
        log.debug("ModuleBusinessServiceImpl.update");
        try (Db db = DbFactory.getDb()) {
            TechBrabetorModuleDAO techModuleDAO = DAOFactory.getTechBrabetorModuleDAO(db);
            // A null module maps to id -1 and is still passed to the DAO.
            int id = module != null ? module.getId() : -1;
            TechBrabetorModule m = techModuleDAO.updateTechBrabetorModule(id, module);
            log.debug("Module updated: " + m);
            return m;
        } catch (Exception e) {
            log.error("Failed to update module " + module, e);
            throw new ApplicationException(e);
        }
    }
}
