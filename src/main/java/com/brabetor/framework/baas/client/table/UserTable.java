/*
 * Shows the users and groups of the current user's module in a sortable, non-editable table and
 * runs create, view, update and delete through wizard and detail dialogs. The model is wrapped in
 * a FilterTableModel whose MultiTableFilters holds two predicates, one for user versus group and
 * one for status; the popup's filter submenu switches them through process. Before a TechUser is
 * fetched, the selected view row is translated through the sorter and the filter back to a model
 * index. After each successful server-side change, the model is reloaded or patched and
 * updateTable is called with a matching TableModelEvent.
 */
package com.brabetor.framework.baas.client.table;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.framework.baas.client.UserGroupActivePredicate;
import com.brabetor.framework.baas.client.UserPredicate;
import com.brabetor.framework.baas.client.message.DuplicateLoginMessage;
import com.brabetor.framework.baas.client.message.DuplicateUserNameMessage;
import com.brabetor.framework.baas.client.panel.UserGroupPanel;
import com.brabetor.framework.baas.client.wizard.UserWizardPanel;
import com.brabetor.framework.baas.exception.DuplicateLoginException;
import com.brabetor.framework.baas.exception.DuplicateUsernameException;
import com.brabetor.framework.baas.exception.NoSuchUserException;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.framework.baas.wservices.interfaces.UserService;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.CRUDTable;
import com.brabetor.gui.ExceptionHandler;
import com.brabetor.gui.GUIPopupMenu;
import com.brabetor.gui.GUISeparator;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.model.FilterTableModel;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.MultiTableFilters;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserData;
import com.brabetor.model.tech.TechUserModule;
import com.brabetor.model.tech.TechUserProfile;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * The list of users
 */
public class UserTable extends  CRUDTable implements FilterMenu.Functor {

  private static final Logger LOG= LogManager.getLogger(UserTable.class );


  /**
   * The unfiltered model that holds the TechUser rows; code must index it with model indexes from
   * getRowIndex, never with view rows.
   */
  private final UserTableModel userTableModel;

  /**
   * Both predicates are registered disabled in the constructor; process sets their mode and
   * switches them on or off.
   */
  private final UserPredicate userPredicate = new UserPredicate() ;
  private final UserGroupActivePredicate userGroupeActivePredicate = new UserGroupActivePredicate();
  /**
   * Assigned by setModel, which builds a new MultiTableFilters on each call, so the predicates
   * added in the constructor belong only to the filter created there.
   */
  private MultiTableFilters filter;
  /**
   * Built on the first popup request and reused afterwards.
   */
  private GUIPopupMenu popupMenu;
  /**
   * Used only to build the create and update wizard panels.
   */
  private final boolean isGipsAlone;
  private final MoAccess moAccess;

  private final UserConnectionMode userConnectionMode;

  /**
   * constructor
   * @param isGipsAlone passed on to the user wizard panels
   * @param moAccess MoAccess object
   * @param userConnectionMode the user connection mode
   */
  public UserTable(boolean isGipsAlone, MoAccess moAccess, UserConnectionMode userConnectionMode){
    this.isGipsAlone = isGipsAlone;
    this.moAccess = moAccess;
    this.userConnectionMode = userConnectionMode ;

    // Delete is disabled and hidden here, and popupMenu also forces the DELETE command off.
    this.setSortable(true);
    this.setEditable(false);
    this.setDeleteActionEnabled(false);
    this.setDeleteActionVisible(false);

    // The overridden setModel wraps this model in a FilterTableModel and creates this.filter,
    // which the predicate registration at the end of the constructor depends on.
    this.userTableModel = new UserTableModel(moAccess);
    this.setModel(this.userTableModel);
    // One renderer instance serves both icon columns: 0 (user flag) and 4 (status).
    final UserTableRenderer renderer = new UserTableRenderer();
    this.setDefaultRenderer(0, renderer);
    this.setDefaultRenderer(4, renderer);

    //set columns width
    final int width = 20;
    TableColumn col = this.getColumnModel().getColumn(0);
    col.setMinWidth(width);
    col.setMaxWidth(width);
    col.setPreferredWidth(width);
    col = this.getColumnModel().getColumn(4);
    col.setMinWidth(width);
    col.setMaxWidth(width);
    col.setPreferredWidth(width);


    // The model returned here is taken to be the sorter; column 1 is the short user name, sorted
    // ascending.
    final TableSorter sorter = (TableSorter) this.getModel();
    sorter.sortByColumn(1, true);

    // Passing false registers each predicate switched off, so every row shows at first, which
    // matches the "all" radio items that start selected.
    this.filter.addPredicate(this.userPredicate, false);
    this.filter.addPredicate(this.userGroupeActivePredicate, false);
  }

  /**
   * Puts a filter layer between the table and the given model and listens for filter changes
   * through addTableFilterListener.
   */
  public void setModel(final TableModel model) {
    final FilterTableModel filterModel = new FilterTableModel(model);
    super.setModel(filterModel);
    this.filter = new MultiTableFilters();
    this.filter.addTableFilterListener(this);
    filterModel.setFilter(this.filter);
  }

  /**
   * Right-clicking does not change the selection, so the row under the cursor is selected first
   * and RETRIEVE and UPDATE then act on that row.
   */
  public void popupMenu(final MouseEvent evt) {    
    final int x = evt.getX();
    final int y = evt.getY();

    //the event is not fired on the selected row
    final int row = this.rowAtPoint(evt.getPoint());
    this.getSelectionModel().setSelectionInterval(row, row);

    if (this.popupMenu == null) {
      this.popupMenu = this.createDefaultPopupMenu();
      this.popupMenu.addSeparator();
      this.popupMenu.add(this.createFilterMenu());
    }

    // RETRIEVE and UPDATE are enabled only when the click came from the table itself, not from the
    // empty area of the scroll pane.
    Object obj = evt.getSource();
    this.popupMenu.setEnabledActionCommand("RETRIEVE", (obj instanceof JTable) && this.isDetailsActionEnabled());
    this.popupMenu.setEnabledActionCommand("DELETE", false);
    this.popupMenu.setEnabledActionCommand("UPDATE", (obj instanceof JTable) && this.isEditActionEnabled());
    // For a click on the scroll pane, the menu is anchored on the viewport's view.
    if (obj instanceof JScrollPane) {
      obj = ((JScrollPane)obj).getViewport().getView();
    }
    this.popupMenu.show((JComponent) obj, x, y);
  }

  @NotNull
  private FilterMenu createFilterMenu() {
    final FilterMenu subMenu = new FilterMenu(this);

    subMenu.add( new GUISeparator(ATRResource.getString("label.text.type") ));
    ButtonGroup group = new ButtonGroup();
    JRadioButtonMenuItem rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.all"), FILTER_ALL_USERS_GROUPS, true);
    group.add(rbMenuItem);
    rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.group"), FILTER_GROUPS_ONLY, false);
    rbMenuItem.setIcon(AASIcons.GROUP_ICON_16);
    group.add(rbMenuItem);
    rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.user"), FILTER_USERS_ONLY, false);
    rbMenuItem.setIcon(AASIcons.USER_ICON_16);
    group.add(rbMenuItem);

    subMenu.add( new GUISeparator(ATRResource.getString("label.text.status") ));
    group = new ButtonGroup();
    rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.all"), FILTER_ALL_USERS_STATUS, true);
    group.add(rbMenuItem);
    rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.enabled"), FILTER_ENABLED_USERS_STATUS, false);
    group.add(rbMenuItem);
    rbMenuItem.setIcon(AASIcons.ENABLE_ICON_16);
    rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.disabled"), FILTER_DISABLED_USERS_STATUS, false);
    group.add(rbMenuItem);
    rbMenuItem.setIcon(AASIcons.DISABLE_ICON_16);
    return subMenu;
  }


  /**
   * Command strings that FilterMenu passes back to process; they must match the switch cases
   * there.
   */
  private static final String FILTER_ALL_USERS_GROUPS = "FILTER_ALL_USERS_GROUPS";
  private static final String FILTER_GROUPS_ONLY = "FILTER_GROUPS_ONLY";
  private static final String FILTER_USERS_ONLY = "FILTER_USERS_ONLY";
  private static final String FILTER_ALL_USERS_STATUS = "FILTER_ALL_USERS_STATUS";
  private static final String FILTER_ENABLED_USERS_STATUS = "FILTER_ENABLED_USERS_STATUS";
  private static final String FILTER_DISABLED_USERS_STATUS = "FILTER_DISABLED_USERS_STATUS";


  /**
   * The "all" choices switch a predicate off; the other choices set its mode first and then switch
   * it on, so the predicate is enabled already holding its new mode. Unknown commands are ignored,
   * and the busy cursor is released in finally.
   */
  public void process(final String action) {
    try {
      GUIUtils.busyOn(this);
      switch (action) {
      case FILTER_ALL_USERS_GROUPS:
        this.filter.enabledPredicate(this.userPredicate, false);
        break;
      case FILTER_GROUPS_ONLY:
        this.userPredicate.setLookForUsers(false);
        this.filter.enabledPredicate(this.userPredicate, true);
        break;
      case FILTER_USERS_ONLY:
        this.userPredicate.setLookForUsers(true);
        this.filter.enabledPredicate(this.userPredicate, true);
        break;
      case FILTER_ALL_USERS_STATUS:
        this.filter.enabledPredicate(this.userGroupeActivePredicate, false);
        break;
      case FILTER_ENABLED_USERS_STATUS:
        this.userGroupeActivePredicate.setEnabled(true);
        this.filter.enabledPredicate(this.userGroupeActivePredicate, true);
        break;
      case FILTER_DISABLED_USERS_STATUS:
        this.userGroupeActivePredicate.setEnabled(false);
        this.filter.enabledPredicate(this.userGroupeActivePredicate, true);
        break;
      default:
        break;
      }
    } finally {
      GUIUtils.busyOff(this);
    }
  }

  /**
   * This method is called when a mouse button has been pressed and released on the
   * table.
   * @param evt Mouse event
   */
  public void mouseClicked(final MouseEvent evt) {

    // A double-click records the click point in the inherited popupMenuLocation field and then
    // dispatches an UPDATE action, the same path the popup's update item takes.
    if ( evt.getClickCount()==2 ) {
      this.popupMenuLocation = new Point(evt.getX(), evt.getY());
      GUIUtils.busyOn(this);
      this.actionPerformed(new ActionEvent(evt.getSource(), 0, "UPDATE"));
      GUIUtils.busyOff(this);
    }

  }

  /**
   * Creates a new user or group in the table
   */
  public boolean create() {
    // Create the User Creation UserWizardPanel and show it into a dialog
    final UserWizardPanel userWizardPanel = new UserWizardPanel(this.isGipsAlone, this.moAccess,false, this.userConnectionMode) {

      /**
       * {@inheritDoc}
       */
      public void doFinish() {

        final UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
        final TechUser techUser = this.getUserCreationPane().getUserData() ;
        final TechUserModule techUserModule = this.getUserCreationPane().getUserInfoData() ;

        final Integer flag = techUser.getTechUserFlag() ;

        // A null flag counts as a group, as does flag 1, so with flag 0 the user's password is
        // encoded, while a group, or a record with no flag, keeps its password field unchanged.
        boolean isGroup = (flag == null || flag.intValue() == 1) ;

        if ( ! isGroup) {

          try {
            // The password is Base64-encoded and then encrypted; if either step throws, the
            // ApplicationException is only logged, setTechUserPasswd is not reached, and creation
            // continues.
            if (techUserModule.getTechUserPasswd() != null) {
              // Gets the encoded (with B64 encoding) password
              final String encB64Pass = SecurityServiceUtils.encodeBase64(techUserModule.getTechUserPasswd());

              // Encrypts the password
              techUserModule.setTechUserPasswd(SecurityServiceUtils.encrypt(encB64Pass));
            }
          } catch (ApplicationException ex) {
            LOG.error(ex);
          }
        }

        techUserModule.setTechUserCreationDate(new Date());
        
        // The profiles ticked in the wizard's profile pane are sent along with the new user-module
        // link.
        Set<TechProfile> selectedProfiles=getProfileAssocPane().getUserModuleProfiles();
        
        try {
          // The module is looked up from the logged-in user's id, so new users are created in that
          // module.
          TechBrabetorModule module=userManagementDataAccess.getModule(UserTable.this.moAccess.getUserId());
          TechUserModule um=userManagementDataAccess.getUserService().create(techUser, techUserModule, module,selectedProfiles) ;
          // The row added is the TechUser taken from the TechUserModule the service returns, not
          // the object the wizard built.
          TechUser user=um.getId().getTechUser();
          // Row count is taken before the add, so with 5 rows the insert event names row
          // 5.
          final int row=UserTable.this.userTableModel.getRowCount();
          UserTable.this.userTableModel.addObject(user);
          UserTable.this.updateTable(new TableModelEvent(UserTable.this.userTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
        } catch (ApplicationException ex) {
          LOG.error(ex);
          ExceptionHandler.handleException(ex, this);
          return;
        } catch (DuplicateUsernameException ex) {
          new DuplicateUserNameMessage(this).show();
          return;
        } catch (DuplicateLoginException ex) {
          new DuplicateLoginMessage(this).show();
          return;
        }
         
        // Fired only after a successful create, so the dialog stays open after any failure.
        firePropertyChange("disposable", null, Boolean.TRUE);
      }
    };

    // The dialog is modal, so create blocks until it closes and then returns true whether or not a
    // user was created.
    final JDialog dialog = GUIUtils.createDialog(SwingUtilities.getRoot(this),
                                                 ATRResource.getString("dialog.title.user_group_creation"),
                                                 userWizardPanel);
    dialog.setModal(true);
    dialog.setVisible(true);

    return true;
  }
  
  

  /**
   * Delete the TechUser of selected row
   */
  public boolean delete() {
    // The view row is mapped to a model index before lookup, so the row found is the right one
    // under sorting and filtering.
    final int row = getRowIndex(this.getSelectedRow());
    final TechUser user = (TechUser)this.userTableModel.getRowObject(row);

    // The confirmation text key depends on whether the record is a group.
    String msg = "dialog.title.confirm_user_delete" ;
    if (user.group()) {
      msg = "dialog.title.confirm_group_delete" ;
    }


    final int n = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this),
                                                ATRResource.getMessage(msg, user),
                                                ATRResource.getString("dialog.title.confirm_delete"),
                                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                IconsResource.getImageIcon("button-delete"));
    if (n == JOptionPane.YES_OPTION) {
      try {
        UserManagementDataAccess userManagementDataAccess=UserManagementDataAccess.getProvider();

        // The user's TechUserData records are deleted one by one before the user itself is
        // deleted.
        Collection<TechUserData> userDatas= userManagementDataAccess.getEntityService().searchTechUserDatas(1, user.getId());

        for(TechUserData ud : userDatas) {
          userManagementDataAccess.getEntityService().deleteTechUserData(ud);
        }

        boolean res=userManagementDataAccess.getUserService().delete(user);

        // The row is removed only when the service reports success; setDefaultData then reloads
        // the whole list from the server.
        if (res) {
          this.userTableModel.removeObject(user);
          this.userTableModel.setDefaultData();
          updateTable(new TableModelEvent(this.userTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
        }

      } catch (ApplicationException | NoSuchUserException e) {
          LOG.error(e);
      }

    }
    return true;
  }

  /**
   * Converts a view row to a model index in two steps: the sorter's translation gives the
   * filter-model row, and the FilterTableModel maps that row to its index in UserTableModel. For
   * example, view row 0 may end up as model row 3 when earlier rows are hidden.
   */
  private int getRowIndex(final int row) {
    final FilterTableModel filterModel = (FilterTableModel) this.getRealModel();
    final int realRow = super.getRowTranslation(row);
    return filterModel.getRowIndex(realRow);
  }

  /**
   * Shows the details of selected user/group
   */
  public boolean retrieve() {
    // With no selection this returns false and shows nothing.
    int row = this.getSelectedRow();
    if (row < 0) {
      return false;
    }
    row = getRowIndex(row);
    final TechUser user = (TechUser)this.userTableModel.getRowObject(row);

    final UserGroupPanel panel = new UserGroupPanel(this.moAccess,this.userConnectionMode);
    
    panel.setUserData( user);
    UserManagementDataAccess userManagementDataAccess=UserManagementDataAccess.getProvider();
    
    TechBrabetorModule module;
    // If loading the module details fails, the exception is logged and the panel opens with only
    // the basic user data.
    try {
      module = userManagementDataAccess.getModule(moAccess.getUserId());
      
      TechUserModule userModule = userManagementDataAccess.getUserService().getTechUserModuleDetails(user.getId(), module.getId());
      
      panel.setUserInfoData(userModule);
      
    } catch (Exception ex) {
        LOG.error(ex);
    }

    panel.setEditable(false);
    final CRUDPanel crudPanel = new CRUDPanel();
    crudPanel.setMode(1);
    crudPanel.setContentPane(panel);

    String title = "dialog.title.user_details" ;
    // A flag of 1 marks a group; the title then appends the TechUser's string form in quotes.
    if ( (user.getTechUserFlag() != null) && (user.getTechUserFlag().intValue() == 1) ) {
      title = "dialog.title.group_details" ;
    }
    crudPanel.showCRUDDialog(SwingUtilities.getRoot(this), ATRResource.getString(title) + " \"" + user + "\"");

    return true;
  }

  /**
   * Update the selected row with user/group info
   */
  public boolean update() {

    // Converts the selected view row to a model index, as delete does.
    final int row = getRowIndex(this.getSelectedRow());
    final TechUser user = (TechUser) this.userTableModel.getRowObject(row);

    // Create the User Update UserWizardPanel and show it into a dialog
    final UserWizardPanel userWizardPanel = new UserWizardPanel(this.isGipsAlone, this.moAccess,true, this.userConnectionMode) {


      // The wizard's own doFinish saves the changes; then the full list is reloaded from the
      // server and an UPDATE event covering rows 0 through getRowCount repaints everything.
      public void doFinish() {
        super.doFinish();
        UserTable.this.userTableModel.setDefaultData();

        // fire table refresh
        UserTable.this.updateTable(new TableModelEvent(UserTable.this.userTableModel, 0, UserTable.this.userTableModel.getRowCount(), TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
      }
    };
    // The wizard is filled with the selected user's data before the dialog opens.
    userWizardPanel.getUserCreationPane().setUserData(user);

    UserManagementDataAccess userManagementDataAccess=UserManagementDataAccess.getProvider();
    TechBrabetorModule module;
    try {
      module = userManagementDataAccess.getModule(true,moAccess.getUserId());

      UserService userSrv = userManagementDataAccess.getUserService();
     
      // Collects the profiles from the module's user-profile links whose user equals the selected
      // user's id; the HashSet then removes duplicates.
      List<TechProfile> profilesList=new ArrayList<TechProfile>() ;
      for (TechUserProfile up : module.getUserProfiles()) {
          if (up.getTechUser().equals(user.getId())) {
              profilesList.add(up.getTechProfile()) ;
          }
      }

      Set<TechProfile> profiles=new HashSet<TechProfile>(profilesList) ;
      
      TechUserModule techUserModule = userSrv.getTechUserModuleDetails(user.getId(), module.getId());
      
      // When no module details exist for this user, the wizard opens with only the user data from
      // above.
      if (techUserModule != null) {
        techUserModule.setProfiles(profiles);
      
        userWizardPanel.setUserModule(techUserModule);
        userWizardPanel.getUserCreationPane().setUserInfoData( techUserModule );
        userWizardPanel.getProfileAssocPane().setUserModuleData(techUserModule);
      }
      
    } catch (ApplicationException e) {
        ExceptionHandler.handleException(e, this);
        return false;
        
    }

    final JDialog dialog = GUIUtils.createDialog(SwingUtilities.getRoot(this),
                                                 ATRResource.getString("dialog.title.user_group_update"),
                                                 userWizardPanel);
    dialog.setMinimumSize(new Dimension(820, 620));
    dialog.setModal(true);
    dialog.setVisible(true);

    return true;
  }

  /**
   * Returning null turns off cell tooltips for this table.
   */
  public String getToolTipText(final MouseEvent event) {
    return null;
  }

  /**
   * Gives the renderer access to the unfiltered model, which it indexes with translated rows.
   */
  public UserTableModel getUserTableModel() {
    return userTableModel;
  }
}
