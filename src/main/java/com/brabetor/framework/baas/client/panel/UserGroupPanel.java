/*
 * Builds a Swing form for editing one user or group record together with its account in the
 * current module (login, password, group, lock status), and converts between the widgets and
 * TechUser / TechUserModule objects. The constructor lays out the widgets and fills the language,
 * group and entity combos from UserManagementDataAccess. Callers then load a record with
 * setUserData and setUserInfoData, and read the edited values back with getUserData and
 * getUserInfoData. isValidate runs the name, login and password checks in a fixed order and stops
 * at the first one that fails, after it has shown a dialog. Item listeners keep the account
 * fields, the entity combo and the detail buttons in step with the user/group choice and the
 * selected group, while the user, userInfo and entity fields keep the last loaded values so edits
 * can be compared against them.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.framework.baas.client.TechEntityCellRenderer;
import com.brabetor.framework.baas.client.message.DuplicateLoginMessage;
import com.brabetor.framework.baas.client.message.DuplicateUserNameMessage;
import com.brabetor.framework.baas.client.message.InvalidPasswordMessage;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.LabelledItemPanel;
import com.brabetor.gui.Validatable;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.drim.typology.TLanguage;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserModule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

/**
 * Panel for <code>TechUser</code> objects
 *
 */
@SuppressWarnings("unchecked")
public class UserGroupPanel extends LabelledItemPanel implements Validatable, ActionListener
{
  /**
   * Logging log
   */
  private static final Log log = LogFactory.getLog(UserGroupPanel.class);

  /**
   * User/Group name  text field
   */
  private final GUITextField tfName = new GUITextField();
  /**
   * User/Group long name text field
   */
  private final GUITextField tfLongName = new GUITextField();
  /**
   * Mail text field
   */
  private final GUITextField tfMail = new GUITextField();
  /**
   * Code textField
   */
  private final GUITextField tfCode = new GUITextField();
  /**
   * Language combobox
   */
  private JComboBox cbLangs = new JComboBox();
  /**
   * User radio button
   */
  private final JRadioButton rbUser = new JRadioButton();
  /**
   * Group radio button
   */
  private final JRadioButton rbGroup = new JRadioButton();
  /**
   * Enable radio button
   */
  private final JRadioButton rbUserGroupEnable = new JRadioButton();
  /**
   * Disable radio button
   */
  private final JRadioButton rbUserGroupDisable = new JRadioButton();
  /**
   * Button group
   */
  private final ButtonGroup groupUserGroupActivation = new ButtonGroup();
  /**
   * Makes rbUser and rbGroup mutually exclusive, so selecting one deselects the other and fires
   * both of their item listeners.
   */
  private final ButtonGroup group = new ButtonGroup();
  /**
   * user attribute
   */
  private TechUser user;
  /**
   * login text Field
   */
  private final GUITextField tfLogin = new GUITextField();
  /**
   * Password text Field
   */
  private final JPasswordField tfPassword = new JPasswordField();
  /**
   * Password confirmation text Field
   */
  private final JPasswordField tfPasswordAgain = new JPasswordField();
  /**
   * Group combobox
   */
  private JComboBox cbGroups = new JComboBox();
  /**
   * Entity combobox
   */
  private JComboBox cbEntities = new JComboBox();
  /**
   * Manager combobox
   */
  private JComboBox cbManagers = new JComboBox();
  /**
   * Group details button
   */
  private final JButton btGroupDetail = new JButton(AASIcons.ZOOM_ICON_22);
  /**
   * Manager details button
   */
  private final JButton btManagerDetail = new JButton(AASIcons.ZOOM_ICON_22);
  /**
   * Entity details button
   */
  private final JButton btEntityDetail = new JButton(AASIcons.ZOOM_ICON_22);
  /**
   * <tt>TechUserModule</tt> of the <tt>TechUser</tt> for the current application
   */
  private TechUserModule userInfo;

  /**
   * Password state (modified or not)
   */
  private boolean passwordModified = false;

  /**
   * Unlock radio button
   */
  private final JRadioButton rbUnlockAccount = new JRadioButton();
  /**
   * Lock radio button
   */
  private final JRadioButton rbLockAccount = new JRadioButton();
  /**
   * Button group
   */
  private final ButtonGroup groupLockAccount = new ButtonGroup();
  /**
   * OldTechUserEntity
   */
  private TechEntity oldTechUserEntity = null;
  /**
   * NewTechUserEntity
   */
  private TechEntity newTechUserEntity = null;
  /**
   * DefaultEntity
   */
  private TechEntity defaultEntity = null;
  /**
   * Placeholder entry meaning "no group"
   */
  private static final TechUser NULL_TECH_USER;

  /**
   * Builds the placeholder entry shown first in cbGroups. The group listener, getUserInfoData and
   * setUserInfoData compare against this instance to mean "no group".
   */
  static
  {
    NULL_TECH_USER = new TechUser();
    NULL_TECH_USER.setId(-1);
    NULL_TECH_USER.setTechUserName("-");
    NULL_TECH_USER.setTechUserLongName("-");
    NULL_TECH_USER.setTechUserFlag(1);
  }

  /**
   * Decides whether the password fields are enabled at construction and whether isValidate checks
   * the passwords at all.
   */
  private final UserConnectionMode userConnectionMode;

  /**
   * Functor called when user type or entity combobox has changed
   */
  public interface ChangeFunctor
  {
    /**
     * A no-op functor, so the listeners can always call the functor without a null check.
     */
    ChangeFunctor NULL = () -> {
    };

    /**
     * called when user type or user entity changed
     */
    void userTypeOrEntityHasChanged();
  }

  /**
   * @param moAccess contains current user data
   */
  public UserGroupPanel(final MoAccess moAccess, final UserConnectionMode userConnectionMode)
  {
    // Delegates with the no-op functor, so user-type and entity changes notify nobody.
    this(ChangeFunctor.NULL, moAccess, userConnectionMode);
  }

  /**
   * @param entityComboBoxChangeFunctor functor to call when user type or entity combobox has changed
   */
  protected UserGroupPanel(final ChangeFunctor entityComboBoxChangeFunctor,
                           final MoAccess moAccess,
                           final UserConnectionMode userConnectionMode)
  {
    // Must be set before createLayout runs, because createLayout reads the current user id from it
    // to load the module's groups.
    this.moAccess = moAccess;
    this.userConnectionMode = userConnectionMode;
    try
    {
      // Any exception from layout or data loading is logged and swallowed, so the constructor
      // still returns, keeping whatever widgets were added before the failure.
      createLayout(entityComboBoxChangeFunctor);
    }
    catch (final Exception ex)
    {
      log.error("An error occured while creating User Groups Screen", ex);
    }
  }

  /**
   * creat the panel layout
   */
  private void createLayout(ChangeFunctor changeFunctor) throws Exception
  {
    JComponentUtils.clearButtonBorder(btEntityDetail);
    JComponentUtils.clearButtonBorder(btGroupDetail);
    JComponentUtils.clearButtonBorder(btManagerDetail);

    // Caps the text fields at the column lengths declared in the metamodel, so typed values cannot
    // exceed them.
    tfName.setMaxCharacters(TechUserType.NAME.getMaxLength());
    tfLongName.setMaxCharacters(TechUserType.LONG_NAME.getMaxLength());
    tfMail.setMaxCharacters(TechUserType.MAIL.getMaxLength());
    tfCode.setMaxCharacters(TechUserType.CODE.getMaxLength());

    // by default
    rbUser.setSelected(true);
    // Together with the line above, a new form starts as an enabled, unlocked user. These
    // selections happen before the item listeners are attached, so they do not call the change
    // functor.
    rbUnlockAccount.setSelected(true);
    rbUserGroupEnable.setSelected(true);

    group.add(rbUser);
    group.add(rbGroup);

    groupLockAccount.add(rbUnlockAccount);
    groupLockAccount.add(rbLockAccount);

    groupUserGroupActivation.add(rbUserGroupEnable);
    groupUserGroupActivation.add(rbUserGroupDisable);

    tfLogin.setMaxCharacters(TechUserModuleType.TECH_USER_LOGIN.getMaxLength());
    // The password fields are enabled only when the connection mode reports
    // isUserPasswordManagedByBone; otherwise they stay disabled whatever the user/group choice.
    tfPassword.setEnabled(userConnectionMode.isUserPasswordManagedByBone());
    tfPasswordAgain.setEnabled(userConnectionMode.isUserPasswordManagedByBone());
    // Fires on both selection and deselection. Selecting "user" enables the login and lock radios
    // and makes the passwords editable, while deselecting reverses this; either way the functor is
    // notified.
    rbUser.addItemListener(evt -> {
      final JRadioButton rb = (JRadioButton) evt.getSource();
      final boolean flag = rb.isSelected();
      tfLogin.setEnabled(flag);
      tfPassword.setEditable(flag);
      tfPasswordAgain.setEditable(flag);
      rbUnlockAccount.setEnabled(flag);
      rbLockAccount.setEnabled(flag);
      changeFunctor.userTypeOrEntityHasChanged();
    });

    // Mirrors the user listener with the flag inverted: selecting "group" makes login and password
    // read-only and disables the lock radios. A switch fires both listeners, once for each button.
    rbGroup.addItemListener(evt -> {
      final JRadioButton rb = (JRadioButton) evt.getSource();
      final boolean flag = rb.isSelected();
      tfLogin.setEditable(flag ? false : true);
      tfPassword.setEditable(flag ? false : true);
      tfPasswordAgain.setEditable(flag ? false : true);
      rbUnlockAccount.setEnabled(flag ? false : true);
      rbLockAccount.setEnabled(flag ? false : true);
      changeFunctor.userTypeOrEntityHasChanged();
    });

    //fills the lang combo
    final Collection<TLanguage> langs = new ArrayList<>(0);
    // Puts the placeholder language first so the combo can show "no language"; getUserData turns
    // it back into null.
    langs.add(TLanguage.NULL_TLANGUAGE);
    UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
    langs.addAll(userManagementDataAccess.getModuleService().getAllLanguages());

    final TLanguage[] array = langs.toArray(new TLanguage[langs.size()]);
    // Replaces the combo instead of filling it, which is why the field is not final. This must
    // happen before the combo is added to userInfoPanel below, or the old empty combo would be
    // shown.
    cbLangs = new JComboBox(array);

    // The user/group choice row goes at the top of the panel with no label.
    JPanel panel = getUserPanel(rbUser,
                                new JLabel(ATRResource.getString("label.text.user"), AASIcons.USER_ICON_16, JLabel.LEADING),
                                rbGroup,
                                new JLabel(ATRResource.getString("label.text.group"), AASIcons.GROUP_ICON_16, JLabel.LEADING));
    addItem(null, panel);

    final LabelledItemPanel userInfoPanel = new LabelledItemPanel();
    userInfoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("label.text.user_group_info")));
    addItem("", userInfoPanel);

    // Name and code share one left-aligned row, so one label covers both.
    JPanel xpanel = new JPanel();
    xpanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    tfName.setPreferredSize(new Dimension(200,20));
    tfCode.setPreferredSize(new Dimension(120,20));
    xpanel.add(tfName);
    xpanel.add(new JLabel("   "+ATRResource.getString("label.text.code") + " :   "));
    xpanel.add(tfCode);
    userInfoPanel.addItem(ATRResource.getString("label.text.short_username") + " :", xpanel);
    userInfoPanel.addItem(ATRResource.getString("label.text.long_username") + " :", tfLongName);
    userInfoPanel.addItem(ATRResource.getString("label.text.mail") + " :", tfMail);
    userInfoPanel.addItem(ATRResource.getString("label.text.language") + " :", AASIcons.LANG_ICON_16, cbLangs);

    final List<TechUser> groups = new ArrayList<>(0);
    // The placeholder is first, so a fresh form has "no group" selected and the group detail
    // button stays disabled.
    groups.add(NULL_TECH_USER);
    // Groups come from the module of the logged-in user (moAccess), not of the record being
    // edited.
    @SuppressWarnings("deprecation") final TechBrabetorModule module = userManagementDataAccess.getModule(moAccess.getUserId());
    groups.addAll(userManagementDataAccess.getUserService().getAllGroupsFromModule(module));
    cbGroups = new JComboBox(groups.toArray(new TechUser[groups.size()]));
    // fills the entity combo
    final Collection<TechEntity> allEntities = userManagementDataAccess.getEntityService().getAllEntities();
    // The array is sized from the collection so each entity fills one slot, in the collection's
    // order.
    TechEntity entities[] = new TechEntity[allEntities.size()];

    int i = 0;
    for (final TechEntity entity : allEntities)
    {
      // sets the default entity
      if (entity.getId().intValue() == -1)
        defaultEntity = entity;
      entities[i++] = entity;
    }

    cbEntities = new JComboBox(entities);
    cbEntities.setRenderer(new TechEntityCellRenderer());
    panel = getComboPanel(cbGroups, btGroupDetail);
    userInfoPanel.addItem(ATRResource.getString("label.text.group") + " :", AASIcons.GROUP_ICON_16, panel);

    btGroupDetail.addActionListener(this);
    btGroupDetail.setEnabled(false);
    // Reacts to the deselect event of the old item and the select event of the new one, and the
    // last event wins. Example: going from group A to the placeholder first selects A's entity and
    // disables cbEntities, then disables the detail button, re-enables cbEntities and selects
    // defaultEntity.
    cbGroups.addItemListener(evt -> {
      final Object item = evt.getItem();
      btGroupDetail.setEnabled(!item.equals(NULL_TECH_USER));
      cbEntities.setEnabled(item.equals(NULL_TECH_USER));
      if (!item.equals(NULL_TECH_USER))
      {
        final TechUser selectedGroup = (TechUser) item;
        // This selection fires the entity listener, which records newTechUserEntity and notifies
        // the functor.
        cbEntities.setSelectedItem(selectedGroup.getTechUserEntity());// the entity of the user takes the same of his group
      }
      else
      {
        cbEntities.setSelectedItem(defaultEntity);
      }
    });
    // manager section
    cbManagers = new JComboBox();
    panel = getComboPanel(cbManagers, btManagerDetail);
    userInfoPanel.addItem(ATRResource.getString("label.text.manager") + " :", AASIcons.MANAGER_ICON_16, panel);
    btManagerDetail.addActionListener(this);

    panel = getComboPanel(cbEntities, btEntityDetail);
    userInfoPanel.addItem(ATRResource.getString("label.text.entity") + " :", AASIcons.ENTITY_ICON_16, panel);

    btEntityDetail.addActionListener(this);
    btEntityDetail.setEnabled(false);
    // Also runs for deselect events, but the select event comes last, so newTechUserEntity ends as
    // the newly selected entity; hasEntityChanged compares it with the loaded one.
    cbEntities.addItemListener(evt -> {
      final Object item = evt.getItem();
      // Entity details are offered for any entity except TechEntityType.NULL_TECH_ENTITY.
      btEntityDetail.setEnabled(!item.equals(TechEntityType.NULL_TECH_ENTITY));
      changeFunctor.userTypeOrEntityHasChanged();
      setNewTechUserEntity((TechEntity) item);
    });

    // set activate / disabled from the user's enumerator
    final JPanel pp = getUserPanel(rbUserGroupEnable,
                                   new JLabel(ATRResource.getString("label.text.user.enabled"),
                                              AASIcons.ENABLE_ICON_16, JLabel.LEADING),
                                   rbUserGroupDisable,
                                   new JLabel(ATRResource.getString("label.text.user.disabled"),
                                              AASIcons.DISABLE_ICON_16, JLabel.LEADING));
    // The enabled/disabled row goes at the bottom of the info section.
    userInfoPanel.addItem(null, pp);

    // Apart from returning it, getLabelledItemPanel adds the account section to this panel, so it
    // lands below the info section and the lock row is appended to it.
    final LabelledItemPanel labelledItemPanel = getLabelledItemPanel();

    xpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    xpanel.add(rbUnlockAccount);
    xpanel.add(new JLabel(ATRResource.getString("label.text.account.unlocked"),
                          AASIcons.USER_ACCOUNT_UNLOCK_ICON_16, JLabel.LEADING));
    xpanel.add(rbLockAccount);
    xpanel.add(new JLabel(ATRResource.getString("label.text.account.locked"),
                          AASIcons.USER_ACCOUNT_LOCK_ICON_16, JLabel.LEADING));

    labelledItemPanel.addItem(null, xpanel);

  }

  @NotNull
  private JPanel getComboPanel(final JComboBox comboBox, final JButton button)
  {
    // The combo fills the center and stretches with the width, while the detail button keeps its
    // own size on the right.
    final JPanel managerPanel = new JPanel(new BorderLayout());
    managerPanel.add(comboBox, BorderLayout.CENTER);
    managerPanel.add(button, BorderLayout.EAST);
    return managerPanel;
  }

  @NotNull
  private JPanel getUserPanel(final JRadioButton rbUser, final JLabel userLabel, final JRadioButton rbGroup, final JLabel groupLabel)
  {
    // A left-aligned row pairing each radio button with its labelled icon, in argument order.
    final JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    userPanel.add(rbUser);
    userPanel.add(userLabel);
    userPanel.add(rbGroup);
    userPanel.add(groupLabel);
    return userPanel;
  }

  @NotNull
  private LabelledItemPanel getLabelledItemPanel()
  {
    // Password Section
    final LabelledItemPanel accountPanel = new LabelledItemPanel();
    accountPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("label.text.user_account")));
    // Adding the section here, not in the caller, fixes its place right after the info section.
    addItem("", accountPanel);
    accountPanel.addItem(ATRResource.getString("label.text.login") + " :", tfLogin);
    accountPanel.addItem(ATRResource.getString("label.text.password") + " :", tfPassword);
    accountPanel.addItem(ATRResource.getString("label.text.confirm_password") + " :", tfPasswordAgain);
    return accountPanel;
  }

  /**
   * fill the manager combobox w/ current tech user's authorized managers. The authorized managers are all the users of the
   * module except the current user and the users that are under this user.
   *
   * @param techUser the tech user
   * @throws ApplicationException if something goes wrong
   */
  @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
  private void fillManagerCombo(final TechUser techUser) throws ApplicationException
  {
    // Builds the new filtered array of managers
    final List<TechUser> managers = new ArrayList<>(0);
    // Candidates are every user of the logged-in user's module, loaded afresh on each call.
    UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
    @SuppressWarnings("deprecation") final TechBrabetorModule module = userManagementDataAccess.getModule(moAccess.getUserId());
    managers.addAll(userManagementDataAccess.getUserService().getAllUsersFromModule(module));

    // Builds a map from each manager id to the ids of its direct subordinates by checking every
    // pair, which is quadratic in the number of users. Example: if users 2 and 3 have managerId 1,
    // the map holds 1 -> {2, 3}.
    final MultiValuesHashMap<Integer, Integer> userIdsByManagerIds = new MultiValuesHashMap<>();
    for (final TechUser manager : managers)
    {
      for (final TechUser managerUser : managers)
      {
        final Integer userManagerId = managerUser.getManagerId();
        if (userManagerId != null && (userManagerId.equals(manager.getId())))
        {
          userIdsByManagerIds.add(manager.getId(), managerUser.getId());
        }
      }
    }
    // find and filters low level users
    final Set<Integer> subUserIds = TechUserType.findLowerUsers(techUser.getId(), userIdsByManagerIds);

    // Filters the list in place, keeping only users who are neither in subUserIds nor the edited
    // user. Example: editing user 1 with the map above removes users 1, 2 and 3.
    CollectionUtils.filter(managers, o -> {
      final TechUser manager = (TechUser) o;
      // adds only the managers who aren't subordinated by this user and not the current user
      return !(subUserIds.contains(manager.getId()) || manager.getId().equals(techUser.getId()));
    });

    // find the current manager of the user, if any
    final TechUser userManager = (TechUser) CollectionUtils.find(managers, o -> {
      final TechUser manager = (TechUser) o;
      return manager.getId().equals(techUser.getManagerId());
    });

    // The null entry at index 0 stands for "no manager". DefaultComboBoxModel selects its first
    // element, so null is selected unless a manager is found.
    managers.add(0, null);
    final TechUser[] filteredManagers = managers.toArray(new TechUser[managers.size()]);
    cbManagers.setModel(new DefaultComboBoxModel<>(filteredManagers));

    if (userManager != null)
    {
      cbManagers.setSelectedItem(userManager);
    }
  }

  /**
   * Get the user Information
   *
   * @return the user data
   */
  public com.brabetor.model.tech.TechUser getUserData()
  {
    // Builds a new object on each call. Only the id comes from the loaded record, and every other
    // value is read from the widgets.
    final TechUser techUser = new com.brabetor.model.tech.TechUser();

    // No loaded record means a new user or group, so the id is left unset.
    if (user != null)
    {
      techUser.setId(user.getId());
    }

    techUser.setTechUserName(tfName.getText());
    techUser.setTechUserLongName(tfLongName.getText());
    techUser.setTechUserMail(tfMail.getText());

    // if no language is selected, the property must be set to null
    if (!TLanguage.NULL_TLANGUAGE.equals(cbLangs.getModel().getSelectedItem()))
    {
      techUser.setLanguage((TLanguage) cbLangs.getModel().getSelectedItem());
    }
    else
    {
      techUser.setLanguage(null);
    }

    // le user prend le meme entity que son group
    final TechEntity groupEntity = (TechEntity) cbEntities.getModel().getSelectedItem();

    // A null selection is stored as TechEntityType.NULL_TECH_ENTITY rather than null.
    if (groupEntity != null)
    {
      techUser.setTechUserEntity(groupEntity);
    }
    else
    {
      techUser.setTechUserEntity(TechEntityType.NULL_TECH_ENTITY);
    }

    // the selected manager, if any
    final TechUser manager = (TechUser) cbManagers.getSelectedItem();

    // The leading null entry of the manager combo maps to a null managerId.
    if (manager == null)
    {
      techUser.setManagerId(null);
    }
    else
    {
      techUser.setManagerId(manager.getId());
    }

    techUser.setTechUserCode(tfCode.getText());
    // flag: 0 = user, 1 = group; status: 1 = enabled, 2 = disabled
    techUser.setTechUserFlag(rbUser.isSelected() ? 0 : 1);
    techUser.setTechUserStatus(rbUserGroupEnable.isSelected() ? 1 : 2);

    return techUser;
  }

  /**
   * Set the on user Information
   *
   * @param userData the user data
   */
  public void setUserData(final com.brabetor.model.tech.TechUser userData)
  {
    // Loads in order: text fields, user/group choice, language, entity, status, then the baseline
    // copy (which also removes the record from the group list), and finally the manager list.
    this.fillTechUserFields(userData);
    final Integer flagInt = userData.getTechUserFlag();

    if (flagInt != null)
    {
      // A flag of 1 selects the group button, which deselects the user button through the shared
      // ButtonGroup and fires both listeners; a null flag leaves the choice as it is.
      rbGroup.setSelected(flagInt.intValue() == 1);
    }

    selectComboLanguage(userData);

    if (userData.getTechUserEntity() == null)
    {
      // A record with no entity leaves oldTechUserEntity untouched, so hasEntityChanged stays
      // false for it.
      cbEntities.setSelectedItem(TechEntityType.NULL_TECH_ENTITY);
    }
    else
    {
      cbEntities.setSelectedItem(userData.getTechUserEntity());
      // Selecting the entity first lets the listener record newTechUserEntity; hasEntityChanged
      // later compares it with this loaded value.
      this.setOldTechUserEntity(userData.getTechUserEntity());
    }

    final Integer status = userData.getTechUserStatus();
    // A null status counts as enabled. Example: status 2 selects "disabled", while null or 1
    // selects "enabled".
    final boolean flag = status == null || status.intValue() == 1;
    rbUserGroupEnable.setSelected(flag);
    rbUserGroupDisable.setSelected(!flag);
    // The copy carries only the id and name, and removeItem matches it against the group entries
    // through equals, so a group cannot be picked as its own group.
    this.manageTechUser(userData);

    try
    {
      // On failure the error is logged and the manager combo keeps its previous model.
      this.fillManagerCombo(userData);
    }
    catch (ApplicationException e)
    {
      log.error("An error occured while creating User Groups Screen", e);
    }
  }

  /**
   * Copies only the four text values; it touches no other widget or field.
   */
  public void fillTechUserFields(final com.brabetor.model.tech.TechUser userData)
  {
    tfName.setText(userData.getTechUserName());
    tfLongName.setText(userData.getTechUserLongName());
    tfMail.setText(userData.getTechUserMail());
    tfCode.setText(userData.getTechUserCode());
  }

  public void manageTechUser(final TechUser userData)
  {
    // This copy is the baseline that checkNewUserOrModifiedName compares the name against and
    // gives getUserData its id.
    this.user = new TechUser();
    this.user.setId(userData.getId());
    this.user.setTechUserName(userData.getTechUserName());
    this.cbGroups.removeItem(user);
  }

  /**
   * Picks the model entry equal to the record's language by a linear search. If none matches, the
   * current selection is kept, and a null language selects the placeholder.
   */
  public void selectComboLanguage(final com.brabetor.model.tech.TechUser userData)
  {
    if (userData.getLanguage() != null)
    {

      for (int i = 0; i < cbLangs.getModel().getSize(); i++)
      {
        final TLanguage lg = (TLanguage) cbLangs.getModel().getElementAt(i);

        if (lg.equals(userData.getLanguage()))
        {
          cbLangs.setSelectedItem(lg);
          return;
        }
      }
    }
    else
    {
      cbLangs.setSelectedItem(TLanguage.NULL_TLANGUAGE);
    }

  }

  /**
   * Get the user account info : the enumerator.
   *
   * @return the user info data
   */
  public TechUserModule getUserInfoData()
  {
    // Updates passwordModified first, so isPasswordModified reflects the fields as they were when
    // this data was built.
    refreshModified();
    final TechUserModule techUserModule = new TechUserModule();

    if (userInfo != null)
    {
      techUserModule.setId(userInfo.getId());
    }

    techUserModule.setTechUserLogin(tfLogin.getText());

    final char[] pass = tfPassword.getPassword();

    // An empty password field leaves the password unset instead of sending an empty string.
    if (pass != null && pass.length > 0)
    {
      techUserModule.setTechUserPasswd(new String(pass));
    }

    // the user's group
    final TechUser selectedGroup = (TechUser) cbGroups.getModel().getSelectedItem();

    // Both the placeholder and a null selection are stored as "no group".
    if (selectedGroup != null && !selectedGroup.equals(NULL_TECH_USER))
    {
      techUserModule.setTechGroup(selectedGroup);
    }
    else
    {
      techUserModule.setTechGroup(null);
    }

    // set active / inactive from the user's enumerator
    final Integer status = rbUnlockAccount.isSelected() ? TechUserModuleType.ACTIVATED_STATUS : TechUserModuleType.LOCK_STATUS;
    techUserModule.setTechUserModuleStatus(status);
    return techUserModule;
  }

  /**
   * Set the user account info : the enumerator.
   *
   * @param techUserInfo the user info
   */
  public void setUserInfoData(final TechUserModule techUserInfo)
  {
    // Kept as the baseline for the duplicate-login check and for detecting a password change in
    // refreshModified.
    userInfo = techUserInfo;

    tfLogin.setText(techUserInfo.getTechUserLogin());
    // Putting the stored password in both fields makes refreshModified report no change until the
    // user edits them.
    tfPassword.setText(techUserInfo.getTechUserPasswd());
    tfPasswordAgain.setText(techUserInfo.getTechUserPasswd());

    if (techUserInfo.getTechGroup() == null)
    {
      cbGroups.setSelectedItem(NULL_TECH_USER);
    }
    else
    {
      cbGroups.setSelectedItem(techUserInfo.getTechGroup());
    }

    // A null status is treated as unlocked. Example: ACTIVATED_STATUS or null selects "unlocked",
    // and any other value selects "locked".
    boolean activated = TechUserModuleType.ACTIVATED_STATUS.equals(techUserInfo.getTechUserModuleStatus());

    if (techUserInfo.getTechUserModuleStatus() == null)
    {
      activated = true;
    }

    rbUnlockAccount.setSelected(activated);
    rbLockAccount.setSelected(!activated);
  }

  /**
   * Check the validity of all the edited values.
   *
   * @return true, if all the informations are fit
   */
  public boolean isValidate()
  {
    // Each check shows its own message and returns true when it fails, so the first failure makes
    // isValidate return false. Groups skip every account check below.
    if (checkEmptyName()) return false;
    if (checkNewUserOrModifiedName()) return false;

    if (rbUser.isSelected())
    {
      // Refreshes passwordModified so the password check below sees the current fields.
      refreshModified();

      if (checkLoginRequired()) return false;
      if (checkNewOrModifiedLogin()) return false;

      /*
       * CHECK PASSWORD
       */
      if (passwordModified && userConnectionMode.isUserPasswordManagedByBone())
      {
        String pass = new String(tfPassword.getPassword());

        if (checkEmptyFirstAttemptPassword(pass)) return false;
        String pass2 = new String(tfPasswordAgain.getPassword());
        if (checkEmptySecondAttemptPassword(pass2)) return false;
        if (checkInvalidPassword(pass, pass2)) return false;
      }
    }

    return true;
  }

  /**
   * Check that the login have been entered
   *
   * @return true if the login is blank
   */
  public boolean checkLoginRequired()
  {
    // Only an empty login is rejected here; a login made of spaces passes this check.
    if (tfLogin.getText().isEmpty())
    {
      JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.enter_login"),
                                    ATRResource.getString("dialog.msg.blank_login"), JOptionPane.WARNING_MESSAGE);
      tfLogin.requestFocus();
      return true;
    }

    return false;
  }

  /**
   * Check that the first password have been entered
   *
   * @param pass first password entered
   * @return true if the password is blank
   */
  public boolean checkEmptyFirstAttemptPassword(final String pass)
  {
    if ((StringUtils.isEmptyString(pass)))
    {
      // A blank first password shows a warning and moves focus to the password field.
      JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.enter_password"),
                                    ATRResource.getString("dialog.msg.blank_password"), JOptionPane.WARNING_MESSAGE);
      tfPassword.requestFocus();
      return true;
    }

    return false;
  }

  /**
   * Check that the password are the same
   *
   * @param pass first password entered
   * @param pass2 second password entered
   * @return true if the two passwords are different
   */
  public boolean checkInvalidPassword(final String pass, final String pass2)
  {
    // On a mismatch the confirmation is cleared and focused, while the first password is kept.
    if (!pass.equals(pass2))
    {
      new InvalidPasswordMessage(this).show();
      tfPasswordAgain.setText("");
      tfPasswordAgain.requestFocus();
      return true;
    }

    return false;
  }

  /**
   * Check that the password have been entered
   *
   * @param pass2 second password entered
   * @return true if the password is blank
   */
  public boolean checkEmptySecondAttemptPassword(final String pass2)
  {
    // A blank confirmation gets the same message as a mismatch.
    if (StringUtils.isEmptyString(pass2))
    {
      new InvalidPasswordMessage(this).show();
      tfPasswordAgain.setText("");
      tfPasswordAgain.requestFocus();
      return true;
    }

    return false;
  }

  /**
   * Check that the login is not already taken.
   *
   * @return true if the login was currently assigned to an other user
   */
  public boolean checkNewOrModifiedLogin()
  {
    // The login service is called only for a new account (no userInfo or no id) or when the login
    // differs from the loaded one, so an unchanged login is never rejected as a duplicate.
    if ((userInfo == null || userInfo.getId() == null ||
            (tfLogin.getText().equals(userInfo.getTechUserLogin()) == false)))
    {
      final UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
      boolean valid = false;

      try
      {
        @SuppressWarnings("deprecation") final TechBrabetorModule module =
                userManagementDataAccess.getModule(moAccess.getUserId());
        valid = userManagementDataAccess.getUserService().checkLogin(module, tfLogin.getText()); // Check if login is valid or not
      }
      catch (final ApplicationException e)
      {
        // A service failure is logged and valid stays false, so it is reported as a duplicate
        // login.
        log.error("An error occured while checking Login", e);
      }

      if (!valid)
      {
        new DuplicateLoginMessage(this).show();
        // For an existing account, the previously loaded login is put back.
        if (userInfo != null)
        {
          tfLogin.setText(userInfo.getTechUserLogin());
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Check the username is not already taken.
   *
   * @return true if the username was currently assigned to an other user
   */
  public boolean checkNewUserOrModifiedName()
  {
    // Same rule as for logins: the name service is asked only for a new record or a changed name.
    if (user == null || user.getId() == null || (tfName.getText().equals(user.getTechUserName()) == false))
    {
      final UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
      final boolean valid = userManagementDataAccess.getUserService().checkUsername(tfName.getText()); // Check if username is valid or not

      if (!valid)
      {
        new DuplicateUserNameMessage(this).show();

        // The loaded name is restored only when one exists, so a new record keeps the text that
        // was typed.
        if (user != null && user.getTechUserName() != null)
        {
          tfName.setText(user.getTechUserName());
        }

        tfName.requestFocus();
        return true;
      }
    }

    return false;
  }

  /**
   * Check the user/group name isn't blank
   *
   * @return true if the user name is blank
   */
  public boolean checkEmptyName()
  {
    // Only an empty name fails; whitespace is not trimmed.
    if (tfName.getText().isEmpty())
    {
      JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.enter_user_group_name"),
                                    ATRResource.getString("dialog.msg.blank_user_group_name"), JOptionPane.WARNING_MESSAGE);
      tfName.requestFocus();
      return true;
    }

    return false;
  }

  public void actionPerformed(final ActionEvent evt)
  {
    // All three detail buttons register this panel as their listener, so the event source decides
    // which dialog to open.
    if (btGroupDetail.equals(evt.getSource()))
    {
      // The group listener disables this button while the placeholder is selected, so the item
      // shown is a real group.
      showUserDetailDialog((TechUser) cbGroups.getSelectedItem());
    }
    else if (btManagerDetail.equals(evt.getSource()))
    {
      final TechUser manager = (TechUser) cbManagers.getSelectedItem();
      // The leading null entry opens no dialog.
      if (manager != null)
      {
        showUserDetailDialog(manager);
      }
    }
    else if (btEntityDetail.equals(evt.getSource()))
    {
      final EntityPanel panel = new EntityPanel();
      final TechEntity entity = (TechEntity) cbEntities.getSelectedItem();
      // The entity panel is filled and made read-only before it is placed in the dialog.
      panel.setEntityData(entity, true);
      panel.setEditable(false);

      final CRUDPanel crudPanel = new CRUDPanel();
      crudPanel.setMode(1);
      crudPanel.setContentPane(panel);
      crudPanel.showCRUDDialog(this, ATRResource.getString("dialog.title.entity_details") + " \"" + entity + "\"");
    }
  }

  /**
   * Shows the details of a user or group in a read-only dialog
   *
   * @param userGroup the user or group
   */
  private void showUserDetailDialog(final TechUser userGroup)
  {
    // The nested panel is a fresh instance of this class, so it reloads languages, groups and
    // entities from the services before the record is loaded.
    final UserGroupPanel panel = new UserGroupPanel(moAccess, userConnectionMode);
    panel.setUserData(userGroup);

    UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
    try
    {
      final TechBrabetorModule module = userManagementDataAccess.getModule(moAccess.getUserId());
      // Account details are fetched for the shown user in the logged-in user's module. On failure
      // the error is logged and the dialog shows only the user data.
      panel.setUserInfoData(userManagementDataAccess.getUserService().getTechUserModuleDetails(userGroup.getId(), module.getId()));
    }
    catch (Exception ex)
    {
      log.error("An error occured while retrieving USer Modules Details", ex);
    }

    // Disables every input, so the detail dialog is read-only, while its own detail buttons stay
    // usable.
    panel.setEditable(false);

    final CRUDPanel crudPanel = new CRUDPanel();
    crudPanel.setMode(1);
    crudPanel.setContentPane(panel);
    crudPanel.showCRUDDialog(this, ATRResource.getString("dialog.title.group_details") + " \"" + userGroup + "\"");
  }

  private void refreshModified()
  {
    // Without a loaded account, any password counts as modified, so a new account always gets the
    // password checks.
    if (userInfo == null)
    {
      passwordModified = true;
    }
    else
    {
      // The password is modified unless both fields equal the stored password. Example: stored "x"
      // with fields "x"/"x" gives false, while "x"/"y" gives true; a stored null with empty fields
      // gives true.
      passwordModified = !(new EqualsBuilder().append(userInfo.getTechUserPasswd(), new String(
              tfPassword.getPassword())).append(userInfo.getTechUserPasswd(), new String(tfPasswordAgain.getPassword()))
                                              .isEquals());
    }
  }

  /**
   * Returns the value from the last refreshModified call, made by isValidate or getUserInfoData.
   */
  public boolean isPasswordModified()
  {
    return passwordModified;
  }

  /**
   * Set the form to editable/not editable
   *
   * @param flag boolean
   */
  public void setEditable(final boolean flag)
  {
    // Uses setEnabled on every input, overriding what the user/group listeners set, while the
    // detail buttons are left alone.
    tfName.setEnabled(flag);
    tfLongName.setEnabled(flag);
    tfMail.setEnabled(flag);
    tfCode.setEnabled(flag);
    cbLangs.setEnabled(flag);
    rbUser.setEnabled(flag);
    rbGroup.setEnabled(flag);
    rbUserGroupEnable.setEnabled(flag);
    rbUserGroupDisable.setEnabled(flag);
    tfPassword.setEnabled(flag);
    tfPasswordAgain.setEnabled(flag);
    tfLogin.setEnabled(flag);
    cbGroups.setEnabled(flag);
    cbManagers.setEnabled(flag);
    cbEntities.setEnabled(flag);
    rbUnlockAccount.setEnabled(flag);
    rbLockAccount.setEnabled(flag);
  }

  /**
   * Enable or disable the "User" and "Group" radio buttons.
   *
   * @param flag enable or disable
   */
  public void setEnabledUserGroupButtons(boolean flag)
  {
    // Only the two type buttons change; the account fields keep whatever state the type listeners
    // gave them.
    rbGroup.setEnabled(flag);
    rbUser.setEnabled(flag);
  }

  /**
   * @param newTechUserEntity the newTechUserEntity to set
   */
  private void setNewTechUserEntity(final TechEntity newTechUserEntity)
  {
    this.newTechUserEntity = newTechUserEntity;
  }

  /**
   * @param oldTechUserEntity the oldTechUserEntity to set
   */
  private void setOldTechUserEntity(final TechEntity oldTechUserEntity)
  {
    this.oldTechUserEntity = oldTechUserEntity;
  }

  /**
   * Test if the TechEntity is changed
   *
   * @return true or false
   */
  public boolean hasEntityChanged()
  {
    // True only when both the loaded and the selected entity are known and differ, so a record
    // loaded without an entity never reports a change.
    return oldTechUserEntity != null && newTechUserEntity != null &&
            !oldTechUserEntity.equals(newTechUserEntity);
  }

  /**
   * the mo access
   */
  private final MoAccess moAccess;
}
