package com.brabetor.framework.baas.client.table;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model of the UserTable
 */
public class UserTableModel extends ObjectTableModel {

  /** The logger */
  protected static Log log = LogFactory.getLog(UserTableModel.class);

  /**
   * The order must match accessorList: column 0 is the type flag and column 4 the status, both
   * with empty headings because they show icons.
   */
  private static final List columnHeadingList = Arrays.asList(new String[]{"",
                                                                           ATRResource.getString("label.text.short_username"),
                                                                           ATRResource.getString("label.text.long_username"),
                                                                           ATRResource.getString("label.text.code"),"" });

  private static final List accessorList = Arrays.asList(new String[]{"techUserFlag", "techUserName", "techUserLongName", "techUserCode", "techUserStatus"});

  private Collection<TechUser> users = new ArrayList<TechUser>();
  private final MoAccess moAccess;


  /**
   * Constructor
   * @param moAccess MoAccess object
   */
  public UserTableModel(final MoAccess moAccess) {
    // Starts empty, then loads all users of the current module from the server.
    super(new ArrayList<Object>(0), accessorList, columnHeadingList);
    this.moAccess = moAccess;
    setDefaultData();
  }

  /**
   * Sets users list
   */
  public void setDefaultData() {
    // Any failure is logged and the previous rows are kept.
    try {
      UserManagementDataAccess userManagementDataAccess=UserManagementDataAccess.getProvider();

      users = userManagementDataAccess.getUserService().getAllUsersFromModule(userManagementDataAccess.getModule(this.moAccess.getUserId()));

      setObjects(this.users);
    } catch (Exception ex) {
      log.error("An error occured while retrieving user information", ex);
    }
  }

  /**
   * Sets DataModel with users
   * @param userGroup The selected user/group
   * @param entity The selected entity
   */
  public void setRowData(final TechUser userGroup, final TechEntity entity) {

    // Get the module(s)
    try {
      UserManagementDataAccess userManagementDataAccess=UserManagementDataAccess.getProvider();

      // Clears the list loaded by setDefaultData; it stays empty if that load failed.
      this.users.clear();
      final Collection<TechUserModule> userModules = userManagementDataAccess.getUserService().getAllUserModuleListForGroup(userGroup);

      if (!userModules.isEmpty()) {
        // Add the users of the current module
        for (final Iterator it = userModules.iterator(); it.hasNext();) {
          final TechUserModule element = (TechUserModule)it.next();
          final TechBrabetorModule module = userManagementDataAccess.getModule(this.moAccess.getUserId());
          // A null module keeps every user module; otherwise only those of the current module are
          // kept.
          if ( module == null || element.getId().getTechBrabetorModule().equals(module)) {
            // A null entity means no entity filter.
            if (entity == null) {
              // Add the user to the table set the user object
              this.users.add(element.getId().getTechUser());
            } else {
              // Add the user to the table set the user object IF THE ENTITY OF USER == THE SELECTED ENTITY
              if (entity.equals(element.getId().getTechUser().getTechUserEntity())) {
                this.users.add(element.getId().getTechUser());
              }

            }
          }
        }
      }

      setObjects(this.users);
    } catch (final ApplicationException ex) {
      log.error("An error occured while retrieving modules information", ex);
    }
  }
}
