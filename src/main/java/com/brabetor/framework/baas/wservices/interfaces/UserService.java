/*
 * Declares a SOAP web service contract for managing users, user-module records, profiles and
 * groups. The create method builds everything in one call from a user, a user-module record, a
 * module and a set of profiles, while createTechUser and createTechUserModule create the two
 * records separately. Each list result is wrapped by ListWrapper under an element named values.
 */
package com.brabetor.framework.baas.wservices.interfaces;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.exception.DuplicateLoginException;
import com.brabetor.framework.baas.exception.DuplicateUsernameException;
import com.brabetor.framework.baas.exception.NoSuchUserException;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserModule;

import java.util.List;
import java.util.Set;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.ResponseWrapper;

/**
 * Web Service that allow to manage users.
 */

@WebService
public interface UserService {

    /**
     * The login check is tied to a module, whereas checkUsername takes only the name and declares
     * no checked exception.
     */
    public boolean checkLogin(@WebParam(name = "module") TechBrabetorModule module,
                                     @WebParam(name = "username") String username) throws ApplicationException;
	public boolean checkUsername(@WebParam(name = "username") String username);

	/**
	 * Declares DuplicateUsernameException and DuplicateLoginException as separate checked faults;
	 * the second argument is exposed as userModule though its Java name is techSystemUser.
	 */
	public TechUserModule create(@WebParam(name = "user") TechUser techUser,
			@WebParam(name = "userModule") TechUserModule techSystemUser,
			@WebParam(name = "module") TechBrabetorModule techBrabetorModule,
			@WebParam(name = "profiles") Set<TechProfile> profiles)
			throws ApplicationException, DuplicateUsernameException, DuplicateLoginException;

	/**
	 * Both ids are boxed Integer, so unlike the int filters of searchTechUserDatas they can be
	 * sent as null.
	 */
	public TechUserModule getTechUserModuleDetails(
			@WebParam(name = "userId") Integer techUserId,
			@WebParam(name = "moduleId") Integer techBrabetorModuleId)
			throws ApplicationException;

	public boolean delete(
			@WebParam(name = "user") TechUser usr)
			throws ApplicationException, NoSuchUserException;
	
	/**
	 * Creation declares DuplicateUsernameException, while updateTechUser declares only
	 * ApplicationException.
	 */
	public TechUser createTechUser(
			@WebParam(name = "user") TechUser usr)
			throws ApplicationException, DuplicateUsernameException;
	
	public TechUser updateTechUser(
			@WebParam(name = "user") TechUser usr)
			throws ApplicationException;
	
	public TechUserModule createTechUserModule(
			@WebParam(name = "userModule") TechUserModule usr)
			throws ApplicationException;
	
	public TechUserModule updateTechUserModule(
			@WebParam(name = "userModule") TechUserModule usr)
			throws ApplicationException;
	
	/**
	 * The second argument is exposed as techUser though its Java name is techAdmin.
	 */
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TechProfile> getAllProfiles(@WebParam(name = "techModule") TechBrabetorModule techModule, @WebParam(name = "techUser") TechUser techAdmin) throws ApplicationException;

	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TechUser> getAllUsersFromModule(@WebParam(name = "techModule") TechBrabetorModule techModule) throws ApplicationException;
	
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TechUserModule> getAllUserModuleList(@WebParam(name = "techModule") TechBrabetorModule techModule) throws ApplicationException;
	
	/**
	 * A group is passed as a TechUser, the same type getAllGroupsFromModule returns.
	 */
	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TechUserModule> getAllUserModuleListForGroup(@WebParam(name = "group") TechUser group) throws ApplicationException;

	@ResponseWrapper(className = "com.brabetor.core.ws.ListWrapper")
	@WebResult(name = "values")
	public List<TechUser> getAllGroupsFromModule(@WebParam(name = "techModule") TechBrabetorModule techModule) throws ApplicationException;
}
