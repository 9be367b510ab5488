/*
 * Exposes user, user-module and profile operations as a SOAP endpoint. Each public method opens
 * its own Db through DbFactory in try-with-resources, gets the DAOs it needs from DAOFactory for
 * that Db, and closes the Db when it returns or fails. No state is kept between calls except the
 * logger, so calls may come in any order. Persistence failures are logged and rewrapped as
 * ApplicationException, while duplicate-name and missing-user exceptions reach callers with their
 * own types. create chains the steps of a new account: name check, user insert, module link with
 * profiles, then a module update holding the user-profile entries.
 */
package com.brabetor.framework.baas.wservices.impl;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.dao.ObjectNotFoundException;
import com.brabetor.dao.PersistenceException;
import com.brabetor.dao.TechBrabetorModuleDAO;
import com.brabetor.dao.TechEntityDAO;
import com.brabetor.dao.TechProfileDAO;
import com.brabetor.dao.TechUserDAO;
import com.brabetor.dao.TechUserModuleDAO;
import com.brabetor.framework.baas.dao.DAOFactory;
import com.brabetor.framework.baas.exception.DuplicateLoginException;
import com.brabetor.framework.baas.exception.DuplicateUsernameException;
import com.brabetor.framework.baas.exception.NoSuchUserException;
import com.brabetor.framework.baas.wservices.interfaces.UserService;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserModule;
import com.brabetor.model.tech.TechUserModuleCompositeID;
import com.brabetor.model.tech.TechUserProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * User Business Service. It is annotated as a SOAP web service.
 */
@WebService(endpointInterface = "com.brabetor.framework.baas.wservices.interfaces.UserService",
        serviceName = "UserService")
public class UserServiceImpl implements UserService {
	/**
	 * Shared class logger; every public method logs its entry at debug level and most log failures
	 * at error level before rethrowing.
	 */
	private static final Log log = LogFactory.getLog(UserServiceImpl.class);

	/**
	 * Rejects a taken name before any insert, so the DAO only creates users whose name the query
	 * found free. A user with no entity gets the entity with id -1 from TechEntityDAO before it is
	 * stored. The method returns what the DAO hands back, not the argument.
	 */
	@Override
	public TechUser createTechUser(TechUser user)
            throws ApplicationException,
            DuplicateUsernameException {
		log.debug("UserBusinessServiceImpl.createTechUser");
		try (Db db = DbFactory.getDb()) {
			assertUsernameExists(user.getTechUserName(), db);
			if (user.getTechUserEntity() == null) {
				TechEntityDAO techEntityDAO = DAOFactory.getTechEntityDAO(db);
				user.setTechUserEntity(techEntityDAO.getTechEntity(-1));
			}
			TechUserDAO techUserDAO = DAOFactory.getTechUserDAO(db);
			TechUser u = techUserDAO.createTechUser(user);
			log.debug("TechUser created:" + u);
			return u;
		} catch (DuplicateUsernameException ex) {
			log.error("Failed to create TechUser:" + user, ex);
			throw ex;
		} catch (Exception ex) {
			log.error("Failed to create TechUser:" + user, ex);
			throw new ApplicationException(ex);
		}
	}

	/**
	 * Stores the link as given, with no name or login check; any failure, runtime ones included,
	 * becomes an ApplicationException.
	 */
	@Override
	public TechUserModule createTechUserModule(TechUserModule userModule)
			throws ApplicationException {
		log.debug("UserBusinessServiceImpl.createTechUserModule");
		try (Db db = DbFactory.getDb()) {
			TechUserModuleDAO techUserModuleDAO = DAOFactory
					.getTechUserModuleDAO(db);
			TechUserModule u = techUserModuleDAO
					.createTechUserModule(userModule);
			log.debug("TechUserModule created:" + u);
			return u;
		} catch (Exception ex) {
			log.error("Failed to create TechUserModule:" + userModule, ex);
			throw new ApplicationException(ex);
		}
	}

	/**
	 * Removes the user in three steps: its module links, then its group assignments, then the user
	 * row. The links go first so that no TechUserModule still points at the user when it is
	 * deleted.
	 */
	@Override
	public boolean delete(TechUser user) throws ApplicationException,
			NoSuchUserException {
		log.debug("UserBusinessServiceImpl.delete");
		try (Db db = DbFactory.getDb()) {
			TechUserModuleDAO techUserModuleDAO = DAOFactory
					.getTechUserModuleDAO(db);

			// Loads every link in the system and filters in memory by comparing the user with each
			// link's user through equals, so the cost grows with the whole table, not with this
			// user's links.
			Collection<TechUserModule> allUserModules = techUserModuleDAO
					.getAllUserModuleList();
			// First delete the user's module assignments
			for (TechUserModule userModule : allUserModules) {
				if (user != null && user.equals(userModule.getId().getTechUser()))
					// Only delete entries belonging to this user
					techUserModuleDAO.deleteTechUserModule(userModule.getId());
			}

			TechUserDAO techUserDAO = DAOFactory.getTechUserDAO(db);
			// With a null user the id is -1, the loop above deletes nothing, and the two calls
			// below receive -1.
			int id = user != null ? user.getId().intValue() : -1;

			techUserModuleDAO.unassignAllUserGroups(id);
			techUserDAO.deleteTechUser(id);
			log.debug("TechUser deleted:" + user);
			return true;
		} catch (ObjectNotFoundException ex) {
			log.error("Failed to delete user:" + user, ex);
			throw new NoSuchUserException(user != null ? user.getTechUserCode()
					: null);
		} catch (Exception ex) {
			log.error("Failed to delete user:" + user, ex);
			throw new ApplicationException(ex);
		}
	}

	/**
	 * Both ids go to the DAO unchecked; whatever it throws reaches the caller as
	 * ApplicationException.
	 */
	@Override
	public TechUserModule getTechUserModuleDetails(Integer userId,
			Integer moduleId) throws ApplicationException {
		log.debug("UserBusinessServiceImpl.getTechUserModuleDetails");
		try (Db db = DbFactory.getDb()) {
			TechUserModuleDAO techUserModuleDAO = DAOFactory
					.getTechUserModuleDAO(db);
			return techUserModuleDAO.getTechUserModule(userId, moduleId);
		} catch (Exception ex) {
			log.error("Failed to get user details:", ex);
			throw new ApplicationException(ex);
		}
	}

	@Override
	public TechUser updateTechUser(TechUser user) throws ApplicationException {
		log.debug("UserBusinessServiceImpl.updateTechUser");
		try (Db db = DbFactory.getDb()) {
			TechUserDAO techUserDAO = DAOFactory.getTechUserDAO(db);
			// The id is read from the user itself, so the DAO gets the same object twice: once as
			// key and once as the new values.
			int id = user != null ? user.getId().intValue() : -1;
			TechUser u = techUserDAO.updateTechUser(id, user);
			log.debug("TechUser updated:" + u);
			return u;
		} catch (Exception e) {
			log.error("Failed to update user:" + user, e);
			throw new ApplicationException(e);
		}
	}

	/**
	 * Picks the DAO query by which arguments are present. Both present gives that user's profiles
	 * in that module, neither gives all profiles, and module only gives the module's profiles. A
	 * user with no module matches no branch and returns the empty list created first.
	 */
	@Override
	public List<TechProfile> getAllProfiles(TechBrabetorModule techModule, TechUser techUser)
			throws ApplicationException {
		log.debug("UserBusinessServiceImpl.getAllProfiles");
		try (Db db = DbFactory.getDb()) {
			TechProfileDAO techProfileDAO = DAOFactory.getTechProfileDAO(db);
			List<TechProfile> profiles = new ArrayList<>(0);
            if (techModule != null && techUser != null) {
                profiles = techProfileDAO.getAllProfileList(techModule, techUser);
            } else if (techModule == null && techUser == null) {
                profiles = techProfileDAO.getAllProfileList();
            } else if (techModule != null) {
                profiles = techProfileDAO.getAllProfileList(techModule);
            }
			return profiles;
		} catch (PersistenceException ex) {
			log.error("Failed to get all profiles for module:" + techModule
					+ " and user:" + techUser, ex);
			throw new ApplicationException(ex);
		}
	}

	/**
	 * Same lookup as getAllUsersFromModule, but keeping only entries whose flag is 1.
	 */
	@Override
	public List<TechUser> getAllGroupsFromModule(TechBrabetorModule techModule)
			throws ApplicationException {
		log.debug("UserBusinessServiceImpl.getAllGroupsFromModule");
		return getAllUsers(techModule, true);
	}

	@Override
	public List<TechUser> getAllUsersFromModule(TechBrabetorModule techModule)
            throws ApplicationException {
        log.debug("UserBusinessServiceImpl.getAllUsersFromModule");
        return getAllUsers(techModule, false);
    }

    /**
     * Fetches the users of one module, or of all modules when techModule is null, then, if
     * onlyGroup is set, keeps the entries whose TechUserFlag equals 1. Example: flags 0, 1, 1
     * yield a list of the last two users. An empty result is returned as it is.
     */
    private List<TechUser> getAllUsers(TechBrabetorModule techModule,
                        boolean onlyGroup) throws ApplicationException {
        log.debug("UserBusinessServiceImpl.getAllUsers");
        try (Db db = DbFactory.getDb()) {
            TechUserDAO techUserDAO = DAOFactory.getTechUserDAO(db);
            List<TechUser> users;
            if (techModule != null) {
                users = techUserDAO.getAllUserListByModule(techModule.getId());
            } else {
                users = techUserDAO.getAllUserList();
            }
            // Check if only groups should be returned
            if (onlyGroup && !users.isEmpty()) {
                List<TechUser> groups = new ArrayList<>(0);
                for (TechUser u : users) {
                    if (u.getTechUserFlag().longValue() == 1L) {
                        groups.add(u);
                    }
                }
                users = groups;
            }
            return users;
        } catch (PersistenceException e) {
            throw new ApplicationException(e);
        }
    }

	/**
	 * A null module means all links across every module.
	 */
	@Override
	public List<TechUserModule> getAllUserModuleList(TechBrabetorModule techModule)
			throws ApplicationException {
		log.debug("getAllUserModuleList " + techModule);
		try (Db db = DbFactory.getDb()) {
			TechUserModuleDAO techUserModuleDAO = DAOFactory
					.getTechUserModuleDAO(db);
			List<TechUserModule> userModules;
			if (techModule != null) {
				userModules = techUserModuleDAO.getAllUserModuleList(techModule
						.getId());
			} else {
				userModules = techUserModuleDAO.getAllUserModuleList();
			}
			return userModules;
		} catch (PersistenceException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * A null group falls back to every link, not to an empty list.
	 */
	@Override
	public List<TechUserModule> getAllUserModuleListForGroup(TechUser group)
			throws ApplicationException {
		log.debug("getAllUserModuleListForGroup " + group);
		try (Db db = DbFactory.getDb()) {
			TechUserModuleDAO techUserModuleDAO = DAOFactory
					.getTechUserModuleDAO(db);
			List<TechUserModule> userModules;
			if (group != null) {
				userModules = techUserModuleDAO.getAllUserModuleListForGroup(group
						.getId());
			} else {
				userModules = techUserModuleDAO.getAllUserModuleList();
			}
			return userModules;
		} catch (PersistenceException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * True when the name is free; opens a Db only for this lookup.
	 */
	@Override
	public boolean checkUsername(String username) {
    	try (Db db = DbFactory.getDb()) {
    		return checkUsernamImpl(username, db);
	    }
	}

    // Returns true if no user with this name exists yet
    private boolean checkUsernamImpl(String username, Db db) {
        // Queries TechUser rows whose NAME equals the argument and takes only the first match, so
        // one hit is enough to report the name as taken.
        ManagedObject techUserMo = db
                .getQueryBuilder(TechUserType.INSTANCE, Constraints.equal(
                        TechUserType.NAME, username))
                .getQuery().executeAsMoList().getFirstOrNull();
        return techUserMo == null;
    }

    // Throws if the username is already taken
    private void assertUsernameExists(String username, Db db) throws DuplicateUsernameException {
        if (!checkUsernamImpl(username, db)) {
            throw new DuplicateUsernameException(username);
        }
    }

	/**
	 * Returns true when no user-module link in the module already uses this login and false when
	 * one does. The private overload signals a hit with DuplicateLoginException, which is turned
	 * into the boolean here.
	 */
	@Override
	public boolean checkLogin(TechBrabetorModule module, String username)
			throws ApplicationException {
        log.debug("UserBusinessServiceImpl.checkLogin");

        try (Db db = DbFactory.getDb()) {
            TechUserModuleDAO techUserModuleDAO = DAOFactory
                    .getTechUserModuleDAO(db);
            checkLogin(techUserModuleDAO, module, username);
        } catch (DuplicateLoginException e) {
            return false;
        }

		return true;
	}

    /**
     * Uses exceptions for both outcomes: a found link leads to DuplicateLoginException, and the
     * DAO's ObjectNotFoundException is swallowed as the free case.
     */
    private void checkLogin(TechUserModuleDAO techUserModuleDao,
            TechBrabetorModule module, String login) throws DuplicateLoginException {
        try {
            techUserModuleDao.findTechUserModule(login, module);
            throw new DuplicateLoginException(login);
        } catch (ObjectNotFoundException e) {
            // Not found: the login is still free
        }
    }

	/**
	 * Builds a full account in one Db. It checks the name, inserts the user, reloads the module by
	 * id and links the two through a composite id. The link gets a copy of profiles and a retry
	 * count of 3 before it is stored. Each profile then becomes a TechUserProfile on the module,
	 * saved by the final module update. A null profiles set fails at the copy and is rethrown as
	 * ApplicationException.
	 */
	@Override
	public TechUserModule create(TechUser user, TechUserModule userModule,
			TechBrabetorModule module, Set<TechProfile> profiles)
			throws ApplicationException,
            DuplicateUsernameException,
            DuplicateLoginException {
		log.debug("UserBusinessServiceImpl.create");

		try (Db db = DbFactory.getDb()) {
            assertUsernameExists(user.getTechUserName(), db);
			TechUserDAO techUserDAO = DAOFactory.getTechUserDAO(db);
			TechUser techUser = techUserDAO.createTechUser(user);

			TechUserModuleCompositeID id = new TechUserModuleCompositeID();
			id.setTechUser(techUser);
			TechBrabetorModuleDAO techBrabetorModuleDAO = DAOFactory
					.getTechBrabetorModuleDAO(db);
			// The module is reloaded through the DAO, so only its id is read from the caller's
			// object, and the profile entries are added to the loaded module.
			TechBrabetorModule m = techBrabetorModuleDAO.getTechBrabetorModule(module
					.getId());
			id.setTechBrabetorModule(m);

			userModule.setId(id);
			// Copying into a new HashSet keeps the link's profile set separate from the caller's
			// set, which is iterated again below.
			userModule.setProfiles(new HashSet<>(profiles));
			userModule.setTechRetryCount(3);

			TechUserModuleDAO techUserModuleDAO = DAOFactory
					.getTechUserModuleDAO(db);
			TechUserModule techUserModule = techUserModuleDAO
                    .createTechUserModule(userModule);

			// Assign users to profiles
			for (TechProfile profile : profiles) {
				TechUserProfile userProfile = new TechUserProfile();
				// The entry stores the user by id, taken from the object the DAO returned on
				// insert rather than from the argument.
				userProfile.setTechUser(techUser.getId());
				userProfile.setTechProfile(profile);
				m.addUserProfile(userProfile);
			}

			// Without this update, the TechUserProfile entries added to m in the loop are never
			// passed to any DAO.
			techBrabetorModuleDAO.updateTechBrabetorModule(m.getId(), m);

			log.debug("User created: " + user);
			return techUserModule;
		} catch (DuplicateUsernameException ex) {
			log.error("Failed to create User " + user, ex);
			throw ex;
		} catch (Exception ex) {
			log.error("Failed to create User " + user, ex);
			throw new ApplicationException(ex);
		}
	}

	/**
	 * Hands the link to the DAO unchanged; only PersistenceException is wrapped, unlike the create
	 * methods, which wrap everything.
	 */
	@Override
	public TechUserModule updateTechUserModule(TechUserModule userModule)
			throws ApplicationException {
		log.debug("UserBusinessServiceImpl.updateTechUserModule");
		try (Db db = DbFactory.getDb()) {
			TechUserModuleDAO techUserModuleDAO = DAOFactory.getTechUserModuleDAO(db);
			TechUserModule u = techUserModuleDAO.updateTechUserModule(userModule);
			log.debug("TechUserModule updated:" + u);
			return u;
		} catch (PersistenceException e) {
			throw new ApplicationException(e);
		}
	}
}
