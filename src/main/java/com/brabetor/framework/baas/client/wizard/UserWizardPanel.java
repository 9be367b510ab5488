/*
 * Drives a four-step Swing wizard that creates or edits a user: user data, profile association,
 * entity group association and a finish step, held in one list and shown one at a time in the
 * panel's centre. Back and Next move through the list index, skipping the entity group step when
 * the user's entity is not group-based or the user is a group, and Next only advances once a
 * Validatable step accepts its input. OK runs doFinish, which reads the first two steps and
 * persists the user, its module link, profiles and entity group choices through the user
 * management services. It then fires a "disposable" property change so that listeners can close
 * the wizard.
 */
package com.brabetor.framework.baas.client.wizard;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.framework.baas.client.message.DuplicateUserNameMessage;
import com.brabetor.framework.baas.exception.DuplicateUsernameException;
import com.brabetor.framework.baas.wservices.impl.SecurityServiceUtils;
import com.brabetor.framework.baas.wservices.interfaces.EntityService;
import com.brabetor.framework.baas.wservices.interfaces.UserService;
import com.brabetor.gui.ExceptionHandler;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MultiLineLabel;
import com.brabetor.gui.Validatable;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUser;
import com.brabetor.model.tech.TechUserData;
import com.brabetor.model.tech.TechUserModule;
import com.brabetor.model.tech.TechUserModuleCompositeID;
import com.brabetor.model.tech.TechUserProfile;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserWizardPanel extends JPanel
{

    private static final Logger LOG = LogManager.getLogger(UserWizardPanel.class);


    private JButton btBack = new JButton("<< " + GUIResource.getGuiString("button.text.back"));

    private JButton btNext = new JButton(GUIResource.getGuiString("button.text.next") + " >>");

    private JButton btOk = new JButton(GUIResource.getGuiString("button.text.ok"));

    private JButton btCancel = new JButton(GUIResource.getGuiString("button.text.cancel"));

    private JButton btHelp = new JButton(GUIResource.getGuiString("button.text.help"));

    /**
     * Source of the TechUser and TechUserModule that doFinish saves and of the entity the other
     * steps depend on.
     */
    private UserCreationWizardPaneElement2 userCreationPane;

    private ProfileAssocWizardPaneElement profileAssocPane;

    /**
     * Steps in display order, so each step constant below is also that step's position in this
     * list.
     */
    private List<Component> vPaneElement = new ArrayList<>();

    /**
     * Starts at 0, so getCurrentPanel works before the first setCurrentPanel call.
     */
    private int currentPanelIndex;

    private JLabel lbTitle = new JLabel();

    private MultiLineLabel lbDescription = new MultiLineLabel();

    /**
     * In edition mode the steps show their edition title and description, and OK is enabled on
     * every step instead of only on the finish step.
     */
    private boolean isEditionMode = false;

    /**
     * Set through setUserModule; doFinish copies its password modification date onto the module
     * being updated.
     */
    private TechUserModule editedUserModule;

    private EntityGroupAssocWizardPaneElement entityGroupAssocPane;

    /**
     * Wizard steps index
     */
    private static final int USER_CREATION_STEP_INDEX = 0;
    /**
     * Steps 1 and 2 are the ones the navigation code treats specially; step 2 may be skipped in
     * both directions.
     */
    private static final int PROFILE_ASSOC_STEP_INDEX = 1;
    private static final int ENTITY_GROUP_ASSOC_STEP_INDEX = 2;
    private static final int FINISH_STEP_INDEX = 3;

    private final MoAccess moAccess;

    public UserWizardPanel(boolean isGipsAlone, MoAccess moAccess, boolean editionMode, UserConnectionMode userConnectionMode)
    {
        super();

        this.moAccess = moAccess;

        // Built before the user creation step, whose callback tells this pane when the user type
        // or entity changes.
        entityGroupAssocPane = new EntityGroupAssocWizardPaneElement(moAccess, userConnectionMode);
        userCreationPane = new UserCreationWizardPaneElement2(() -> entityGroupAssocPane.userTypeOrTechEntityHasChanged(), moAccess, userConnectionMode);
        isEditionMode = editionMode;
        profileAssocPane = new ProfileAssocWizardPaneElement(isGipsAlone, moAccess);

        // List.add(index, element) requires index <= size, so the steps must be added in ascending
        // index order for positions to match the constants.
        vPaneElement.add(USER_CREATION_STEP_INDEX, userCreationPane);
        vPaneElement.add(PROFILE_ASSOC_STEP_INDEX, profileAssocPane);
        vPaneElement.add(ENTITY_GROUP_ASSOC_STEP_INDEX, entityGroupAssocPane);

        // add finish panel
        UserCreationFinishWizardPaneElement userCreationFinishPane = new UserCreationFinishWizardPaneElement(moAccess);
        vPaneElement.add(FINISH_STEP_INDEX, userCreationFinishPane);
        // Gives the finish step a reference back to this wizard.
        userCreationFinishPane.setWizardContainer(this);

        // Group buttons can only be used when creating a user.
        userCreationPane.setEnabledUserGroupButtons(!isEditionMode);

        createLayout();

        // The current index is still 0 here, so the buttons are set for the user creation step.
        updateButtons();
        setCurrentPanel(0);

        this.setPreferredSize(new Dimension(800, 600));
        this.setMinimumSize(new Dimension(800, 600));
        btHelp.setEnabled(false);
        btHelp.setVisible(false);
    }

    /**
     * Set the current panel.
     *
     * @param panelIndex an int identifying the panel
     */
    public void setCurrentPanel(int panelIndex)
    {
        // The index is never -1 in this class, so the panel at the current index is always removed
        // before the new one is added.
        if (getCurrentPanelIndex() != -1)
        {
            remove(getCurrentPanel());
        }

        // The user is read before switching so that the entity group step can be refreshed with
        // the current id, entity and group flag.
        TechUser techUser = getTechUser();
        TechEntity techUserEntity = techUser.getTechUserEntity();
        Integer techUserEntityId = techUserEntity.getId();

        currentPanelIndex = panelIndex;

        // The step takes the CENTER slot of the BorderLayout set up in createLayout.
        add(getCurrentPanel(), BorderLayout.CENTER);

        if (getCurrentPanel() instanceof UserWizardPaneElement)
        {
            if (!isEditionMode)
            {
                lbTitle.setText(((UserWizardPaneElement) getCurrentPanel()).getTitle());
                lbDescription.setText(((UserWizardPaneElement) getCurrentPanel()).getDescription());
            }
            else
            {
                lbTitle.setText(((UserWizardPaneElement) getCurrentPanel()).getEditionTitle());
                lbDescription.setText(((UserWizardPaneElement) getCurrentPanel()).getEditionDescription());
            }
        }
        else
        {
            lbTitle.setText("");
            lbDescription.setText("");
        }

        // The finish step recomputes what it shows each time it becomes visible.
        if (getCurrentPanel() instanceof UserCreationFinishWizardPaneElement)
        {
            ((UserCreationFinishWizardPaneElement) getCurrentPanel()).updateComponents();
        }

        if (getCurrentPanel() instanceof EntityGroupAssocWizardPaneElement)
        {
            entityGroupAssocPane.refresh(techUser.getId(), techUserEntityId, techUser.group());
        }
        // validate and repaint are needed after swapping children so the new step is laid out and
        // drawn.
        validate();
        repaint();
    }

    private TechUser getTechUser()
    {
        return getUserCreationPane().getUserData();
    }

    /**
     * Return the current panel index
     *
     * @return the current int panel index
     */
    public int getCurrentPanelIndex()
    {
        return currentPanelIndex;
    }

    /**
     * Return the current panel
     *
     * @return the current panel
     */
    public Component getCurrentPanel()
    {
        return vPaneElement.get(currentPanelIndex);
    }

    /**
     * Call when component on previous panel has changed
     */
    public void doPrevious()
    {

        // Example: from the finish step (3) with a non group-based entity, 3 - 1 = 2 is skipped
        // and the wizard returns to step 1.
        int newStepIndex = getCurrentPanelIndex() - 1;

        if (skipEntityGroupAssocStep(newStepIndex)) {
            newStepIndex--;
        }

        setCurrentPanel(newStepIndex);
    }

    /**
     * Call when component on next panel has changed
     */
    public void doNext()
    {
        this.userCreationPane.getUserData();

        int newStepIndex = getCurrentPanelIndex() + 1;

        // Example: from the profile step (1), 1 + 1 = 2; if that step is skipped the target
        // becomes 3, the finish step.
        if (skipEntityGroupAssocStep(newStepIndex)) {
            newStepIndex++;
        }

        // The check runs on the step being left; if it is not valid the wizard stays where it is.
        if (getCurrentPanel() instanceof Validatable)
        {
            if (((Validatable) getCurrentPanel()).isValidate())
            {
                setCurrentPanel(newStepIndex);
            }
        }
        else
        {
            setCurrentPanel(newStepIndex);
        }

    }

    /**
     * Call to finish wizard
     */
    public void doFinish()
    {

        // Order of the saves matters: the user must exist and have an id before the module link,
        // profiles and entity groups refer to it.
        UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
        TechUser techUser = getUserCreationPane().getUserData();
        TechUserModule userModule = getUserCreationPane().getUserInfoData();
        TechBrabetorModule module = userManagementDataAccess.getModule(moAccess.getUserId());
        UserService userSrv = userManagementDataAccess.getUserService();

        try
        {
            // A user without an id is new and is created; otherwise it is updated, and the
            // returned instance replaces the local one.
            if (!userExist(techUser))
            {
                techUser = userSrv.createTechUser(techUser);
            }
            else
            {
                techUser = userSrv.updateTechUser(techUser);
            }
            // A module with no id but with a login has not yet been linked to this module, so a
            // link is created with the composite id.
            if (userNotAssociatedToModule(userModule))
            {
                // Only non-group users have their password encrypted before the link is created.
                if (!techUser.group())
                {
                    encryptPassword(userModule);
                }
                associateUserToModule(techUser, module, userModule);
                userModule = userSrv.createTechUserModule(userModule);
            }
            else
            {
                // The stored modification date is carried over first, so it survives unless the
                // password was changed below.
                if (editedUserModule != null)
                {
                    userModule.setTechUserPasswdModificationDate(editedUserModule.getTechUserPasswdModificationDate());
                }
                if (getUserCreationPane().isPasswordModified())
                {
                    // A changed password is encrypted and its modification date cleared.
                    encryptPassword(userModule);
                    userModule.setTechUserPasswdModificationDate(null);
                }
                userModule = userSrv.updateTechUserModule(userModule);
            }

            // Profiles are removed then re-added on the in-memory module; nothing is persisted
            // until the module service update below.
            removeOldUserProfileFromModule(techUser, module);

            addNewUserProfileToModule(techUser, module);

            // When the user's entity changed, the user data records found for this user are
            // deleted.
            if (userEntityHasChanged())
            {
                updatePortfolioUserLink(techUser);
            }

            // ajout des nouveaux items ou deleteCascade
            userManagementDataAccess.getModuleService().update(module);

            // Group members in the same module inherit the user's entity.
            updateChildrenCascade(userSrv, techUser, userModule);

            // Entity group choices are written last, once the user id is known.
            entityGroupAssocPane.commit(techUser.getId());
        }
        catch (ApplicationException ex)
        {
            LOG.error(ex);
            ExceptionHandler.handleException(ex, this);
            return;
        }
        catch (DuplicateUsernameException ex)
        {
            new DuplicateUserNameMessage(this).show();
            return;
        }

        // With null as the old value and TRUE as the new one, the change event is always
        // delivered.
        firePropertyChange("disposable", null, Boolean.TRUE);
    }

    private boolean userEntityHasChanged()
    {
        return getUserCreationPane().hasEntityChanged();
    }

    private void updatePortfolioUserLink(TechUser techUser) throws ApplicationException
    {
        EntityService entityService = UserManagementDataAccess.getProvider().getEntityService();
        // Each record returned for this user and the value 1 is deleted one by one; an
        // ApplicationException stops the loop and propagates to doFinish.
        final Collection<TechUserData> list = entityService.searchTechUserDatas(1, techUser.getId());
        for (TechUserData userData : list)
        {
            entityService.deleteTechUserData(userData);
        }
    }

    private void updateChildrenCascade(final UserService srv, final TechUser techUser, final TechUserModule userModule) throws ApplicationException
    {
        // Gathers every module link reachable from this user through group membership, then sets
        // each member's entity to this user's entity and saves that member.
        Collection<TechUserModule> children = new ArrayList<>();
        children = getChildrens(children, userModule);
        for (TechUserModule um : children)
        {
            TechUser u = um.getId().getTechUser();
            u.setTechUserEntity(techUser.getTechUserEntity());
            srv.updateTechUser(u);
        }
    }

    private void addNewUserProfileToModule(TechUser techUser, TechBrabetorModule module)
    {
        //Ajout des items à créer
        final Collection<TechProfile> userProfiles = getProfileAssocPane().getUserModuleProfiles();
        for (TechProfile profile : userProfiles)
        {
            TechUserProfile userProfile = new TechUserProfile();
            userProfile.setTechUser(techUser.getId());
            userProfile.setTechProfile(profile);
            module.addUserProfile(userProfile);
        }
    }

    private void removeOldUserProfileFromModule(TechUser techUser, TechBrabetorModule module)
    {
        // delete des profiles se qui ne sont plus associer
        final Collection<TechProfile> moduleProfiles = module.getProfiles();
        for (TechProfile profile : moduleProfiles)
        {
            TechUserProfile userProfile = new TechUserProfile();
            userProfile.setTechUser(techUser.getId());
            userProfile.setTechProfile(profile);
            if (module.getUserProfiles().contains(userProfile))
            {
                module.removeUserProfile(userProfile);
            }
        }
    }

    private void associateUserToModule(TechUser techUser, TechBrabetorModule module, TechUserModule userModule)
    {
        // The composite id made of user and module is what marks the link as new in
        // userNotAssociatedToModule and is needed before createTechUserModule.
        TechUserModuleCompositeID id = new TechUserModuleCompositeID();
        id.setTechUser(techUser);
        id.setTechBrabetorModule(module);
        userModule.setId(id);
    }

    private boolean userNotAssociatedToModule(TechUserModule userModule)
    {
        return (userModule.getId() == null) && (userModule.getTechUserLogin() != null);
    }

    private boolean userExist(TechUser techUser)
    {
        return techUser.getId() != null;
    }

    /**
     * Depth first walk: each member link of the group is added, then its own members are collected
     * into the same collection, which is returned.
     */
    private Collection<TechUserModule> getChildrens(Collection<TechUserModule> childrens, TechUserModule userModule)
    {
        UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
        Collection<TechUserModule> all = new ArrayList<>();
        try
        {
            all = userManagementDataAccess.getUserService().getAllUserModuleListForGroup(userModule.getId().getTechUser());
        }
        catch (Exception ex)
        {
            // If the lookup fails, the error is logged and this level adds no children.
            LOG.error(ex);
        }
        for (TechUserModule um : all)
        {
            TechBrabetorModule module = userManagementDataAccess.getModule(moAccess.getUserId());
            // When the current user's module is known, links to other modules are left out; a null
            // module lets every link through.
            if (module != null && !um.getId().getTechBrabetorModule().equals(module))
            {
                continue;
            }
            childrens.add(um);
            getChildrens(childrens, um);
        }

        return childrens;
    }

    /**
     * Call to cancel wizard
     */
    public void doCancel()
    {
        // Closes without saving by sending the same signal as a successful finish.
        firePropertyChange("disposable", null, Boolean.TRUE);
    }

    /**
     * Call to show help
     */
    public void doHelp()
    {
    }


    private void btBackActionPerformed()
    {
        doPrevious();
        updateButtons();
    }

    private void btNextActionPerformed()
    {
        doNext();
        updateButtons();
    }

    private void btOkActionPerformed()
    {
        // The busy state wraps the whole save, so the UI shows busy until doFinish has returned.
        GUIUtils.busyOn(this);
        updateButtons();
        doFinish();
        GUIUtils.busyOff(this);
    }

    private void btCancelActionPerformed()
    {
        updateButtons();
        doCancel();
    }

    private void btHelpActionPerformed()
    {
        updateButtons();
        doHelp();
    }

    /**
     * Update buttons according to wizard state
     */
    void updateButtons()
    {
        // Cancel stays enabled on every step.
        btCancel.setEnabled(true);
        if (getCurrentPanel() instanceof UserCreationWizardPaneElement2)
        {
            btBack.setEnabled(false);
            btNext.setEnabled(true);
            // Intermediate steps allow OK only when editing an existing user, since a new user
            // must reach the finish step.
            btOk.setEnabled(isEditionMode);
        }
        else if (getCurrentPanel() instanceof ProfileAssocWizardPaneElement)
        {
            btBack.setEnabled(true);
            btNext.setEnabled(true);
            btOk.setEnabled(isEditionMode);
        }
        else if (getCurrentPanel() instanceof EntityGroupAssocWizardPaneElement)
        {
            btBack.setEnabled(true);
            btNext.setEnabled(true);
            btOk.setEnabled(isEditionMode);
        }
        else if (getCurrentPanel() instanceof UserCreationFinishWizardPaneElement)
        {
            // On the last step Next is disabled and OK is always available.
            btBack.setEnabled(true);
            btNext.setEnabled(false);
            btOk.setEnabled(true);
        }
    }

    private void createLayout()
    {
        setLayout(new BorderLayout());

        lbTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        lbTitle.setText("Title");

        lbDescription.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lbDescription.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        lbDescription.setText("Description");

        // Placeholder in the CENTER slot until setCurrentPanel adds the first step there.
        JPanel paneElement = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        add(paneElement, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel();
        add(buttonsPanel, BorderLayout.SOUTH);
        buttonsPanel.add(btBack, null);
        btBack.addActionListener((evt) -> btBackActionPerformed());

        buttonsPanel.add(btNext, null);
        btNext.addActionListener((evt) -> btNextActionPerformed());

        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        buttonsPanel.add(btOk, null);
        // The OK button is marked busy on top of the panel-level busy state set in
        // btOkActionPerformed.
        btOk.addActionListener((evt) ->
        {
            GUIUtils.busyOn(btOk);
            btOkActionPerformed();
            GUIUtils.busyOff(btOk);
        });

        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
        buttonsPanel.add(btCancel, null);
        btCancel.addActionListener((evt) -> btCancelActionPerformed());

        buttonsPanel.add(btHelp, null);

        // North area: icon and title on the first row, description under them.
        JPanel paneTitle = new JPanel(new BorderLayout());
        add(paneTitle, BorderLayout.NORTH);

        JPanel titlePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlePane.add(new JLabel(AASIcons.GROUP_ICON_32, SwingConstants.CENTER), null);
        titlePane.add(lbTitle, null);

        paneTitle.add(lbDescription, BorderLayout.CENTER);
        paneTitle.add(titlePane, BorderLayout.NORTH);

        btHelp.addActionListener((evt) -> btHelpActionPerformed());

        btBack.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btCancel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btNext.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        btOk.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

        // Gives the four navigation buttons the same 120 by 22 size.
        Dimension dim = new Dimension(120, 22);
        JComponentUtils.resizeComponent(btOk, dim);
        JComponentUtils.resizeComponent(btCancel, dim);
        JComponentUtils.resizeComponent(btNext, dim);
        JComponentUtils.resizeComponent(btBack, dim);
    }

    /**
     * Return the profileAssocPane.
     *
     * @return the Profile Association panel
     */
    public ProfileAssocWizardPaneElement getProfileAssocPane()
    {
        return profileAssocPane;
    }

    /**
     * Return the userCreationPane.
     *
     * @return the User creation panel
     */
    public UserCreationWizardPaneElement2 getUserCreationPane()
    {
        return userCreationPane;
    }

    /**
     * A null password is left as it is. Otherwise the password is Base64 encoded, then that
     * encoding is encrypted and stored back on the module.
     */
    private void encryptPassword(TechUserModule um) {
        if(um.getTechUserPasswd() == null) {
            return;
        }

        try {
            String base64Pass = SecurityServiceUtils.encodeBase64(um.getTechUserPasswd());

            um.setTechUserPasswd(SecurityServiceUtils.encrypt(base64Pass));
        } catch (ApplicationException e) {
            LOG.error("An error occured while encrypting password", e);
        }
    }

    public void setUserModule(TechUserModule editedUserModule)
    {
        this.editedUserModule = editedUserModule;
    }

    /**
     * True only when the target is the entity group step and either the user's entity security
     * flag is not GROUP_BASED_AUTHORISATION or the user is a group.
     */
    private boolean skipEntityGroupAssocStep(int newStepIndex) {
        return ((!TechEntityType.GROUP_BASED_AUTHORISATION.equals(getTechUser().getTechUserEntity().getSecurityFlag()) || getTechUser().group()) && ENTITY_GROUP_ASSOC_STEP_INDEX == newStepIndex);
    }
}
