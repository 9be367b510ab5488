/*
 * Builds a user administration screen with a task panel on the left and a card area on the right.
 * The task panel's actions call TaskActionsImpl. Its view methods switch the card area to one of
 * five list panels and refresh it, and its create methods open internal frames that are handed to
 * FrameHandler. The list panels are found through refreshFunctors, keyed by PanelKey and filled
 * while the card area is built. A successful create refreshes the matching list and closes its
 * frame.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.RightsChangesListener;
import com.brabetor.core.util.StringUtils;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.client.action.TaskActions;
import com.brabetor.framework.baas.client.panel.EntityPanel;
import com.brabetor.framework.baas.client.panel.ProfileEditionPanel;
import com.brabetor.framework.baas.client.wizard.UserWizardPanel;
import com.brabetor.framework.baas.exception.DuplicateEntityException;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.ExceptionHandler;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.model.tech.TechEntity;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserManagementPanel extends JPanel {
    private static final Logger LOG = LogManager.getLogger(UserManagementPanel.class);

    /**
     * Passed unchanged to the profile, user group, profile edition and user wizard panels; it is
     * not read anywhere else here.
     */
    private final boolean isGipsAlone;
    private final MoAccess moAccess;
    private final RightsChangesListener rightsChangesListener;
    /**
     * Receives every frame built by the create methods, so this panel only builds those frames and
     * never displays them itself.
     */
    private final FrameHandler frameHandler;

    /**
     * Must be the same container that cardLayout manages, because showPanel switches cards by
     * calling cardLayout.show(rightPanel, ...).
     */
    private final JPanel rightPanel;
    private final CardLayout cardLayout;
    /**
     * Filled by addPanel for all five PanelKey values in createRightPanel, so each get() on it in
     * this class finds a panel. The field initializer runs before the constructor body, so it
     * exists by the time addPanel is called.
     */
    private final Map<PanelKey, RefreshFunctor> refreshFunctors = new HashMap<>();
    private final UserConnectionMode userConnectionMode;

    public UserManagementPanel(final boolean isGipsAlone,
                               final MoAccess moAccess,
                               final RightsChangesListener rightsChangesListener,
                               final FrameHandler frameHandler,
                               UserConnectionMode userConnectionMode) {
        super(new BorderLayout());
        this.isGipsAlone = isGipsAlone;
        this.moAccess = moAccess;
        this.rightsChangesListener = rightsChangesListener;
        this.frameHandler = frameHandler;
        this.userConnectionMode = userConnectionMode;
        // TaskActionsImpl is an inner class, so its callbacks read cardLayout, rightPanel and
        // refreshFunctors when they run rather than when they are created.
        TaskPanel mainTaskPanel = new TaskPanel(moAccess, new TaskActionsImpl());

        // cardLayout is assigned before createRightPanel so the same instance becomes the card
        // container's layout and later drives showPanel.
        cardLayout = new CardLayout();
        rightPanel = createRightPanel(cardLayout);

        add(BorderLayout.WEST, mainTaskPanel);
        add(BorderLayout.CENTER, rightPanel);
    }

    private JPanel createRightPanel(CardLayout cardLayout) {
        // All five list panels are built once, share the constructor's dependencies, and are
        // reused on every switch.
        EntityGroupMainPanel entityGroupPanel = new EntityGroupMainPanel(moAccess, userConnectionMode);
        EntitiesPanel entitiesPanel = new EntitiesPanel();
        ProfilesPanel profilesPanel = new ProfilesPanel(isGipsAlone, moAccess, frameHandler, rightsChangesListener);
        EntityUserGroupExplorerPanel entityUserGroupExplorerPanel = new EntityUserGroupExplorerPanel(moAccess);
        UserGroupExplorerPanel userGroupExplorerPanel = new UserGroupExplorerPanel(isGipsAlone, moAccess, userConnectionMode);


        JPanel panel = new JPanel(cardLayout);
        // Added first so CardLayout shows it at start-up. It has no PanelKey, so it never
        // refreshes and no action returns to it.
        panel.add("EMPTY", new JPanel());
        addPanel(PanelKey.ENTITY_GROUP_PANEL, entityGroupPanel, panel);
        addPanel(PanelKey.ENTITIES_PANEL, entitiesPanel, panel);
        addPanel(PanelKey.PROFILES_PANEL, profilesPanel, panel);
        addPanel(PanelKey.ENTITY_USER_GROUP_EXPLORER_PANEL, entityUserGroupExplorerPanel, panel);
        addPanel(PanelKey.USER_GROUP_EXPLORER_PANEL, userGroupExplorerPanel, panel);
        return panel;
    }

    /**
     * The card name is the enum constant's name, the same string showPanel uses. The cast means
     * every panel passed in must implement RefreshFunctor, or a ClassCastException is thrown.
     */
    private void addPanel(PanelKey panelKey, JPanel panelToAdd, JPanel panel) {
        panel.add(panelKey.toString(), panelToAdd);
        panelToAdd.setBorder(BorderFactory.createTitledBorder(panelKey.getTitle()));
        refreshFunctors.put(panelKey, (RefreshFunctor) panelToAdd);
    }

    /**
     * Switches the card first and then refreshes it, so a list reloads each time it is chosen. For
     * example, viewProfiles shows card "PROFILES_PANEL" and calls the profiles panel's refresh().
     */
    private void showPanel(PanelKey key) {
        cardLayout.show(rightPanel, key.toString());
        refreshFunctors.get(key).refresh();
    }

    /**
     * Each constant's name is its card name, and its title, read from resources when the enum is
     * first loaded, becomes that panel's border.
     */
    private enum PanelKey {
        USER_GROUP_EXPLORER_PANEL(ATRResource.getString("action.all_user_accounts.name")),
        PROFILES_PANEL(ATRResource.getString("action.all_profiles.name")),
        ENTITIES_PANEL(ATRResource.getString("action.all_entities.name")),
        ENTITY_GROUP_PANEL(ATRResource.getString("entity.group.action.name")),
        ENTITY_USER_GROUP_EXPLORER_PANEL(ATRResource.getString("action.entity_data.name"));

        private final String title;

        PanelKey(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Implemented by the code that owns this panel, which decides where created frames are shown.
     */
    public interface FrameHandler {
        void addInternalFrame(GUIInternalFrame frame);
    }

    private class TaskActionsImpl implements TaskActions {
        @Override
        public void viewEntityGroup() {
            showPanel(PanelKey.ENTITY_GROUP_PANEL);
        }

        @Override
        public void viewEntities() {
            showPanel(PanelKey.ENTITIES_PANEL);
        }

        @Override
        public void viewProfiles() {
            showPanel(PanelKey.PROFILES_PANEL);
        }

        @Override
        public void viewEntitiesData() {
            showPanel(PanelKey.ENTITY_USER_GROUP_EXPLORER_PANEL);
        }

        @Override
        public void viewUsers() {
            showPanel(PanelKey.USER_GROUP_EXPLORER_PANEL);
        }

        @Override
        public void newEntity() {
            // Built with an empty title that is set further down, and bound to the ENTITY right
            // type.
            final GUIInternalFrame frame = new GUIInternalFrame("", ScreenCodesType.UNDEFINED,
                    TechUnitRightType.ENTITY, moAccess);
            final EntityPanel entityPanel = new EntityPanel();
            final CRUDPanel comp = new CRUDPanel() {

                // Validation checks the name and then the code. An empty value shows a message and
                // returns, leaving the frame open with its input intact.
                public void doCreate(ActionEvent event) {
                    // first check input data
                    if (StringUtils.isEmptyString(entityPanel.getTfName().getText())) {
                        JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.enter_entity_name"));
                        return;
                    }

                    if (StringUtils.isEmptyString(entityPanel.getTfCode().getText())) {
                        JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.enter_entity_code"));
                        return;
                    }

                    // Populate the TechEntity from the form
                    GUIUtils.busyOn(entityPanel);
                    TechEntity entity = entityPanel.getEntityData();

                    // Save the entity
                    UserManagementDataAccess userManagementDataAccess = UserManagementDataAccess.getProvider();
                    // The finally block clears the busy state after a success, a duplicate or any
                    // other ApplicationException.
                    try {
                        // The creation date is set here, just before the create call.
                        entity.setCreationDate(new Date());
                        userManagementDataAccess.getEntityService().create(entity);
                        // Reached only if create did not throw. The entities list is refreshed
                        // before the frame closes so the new row is visible.
                        refreshFunctors.get(PanelKey.ENTITIES_PANEL).refresh();
                        frame.dispose();
                    } catch (DuplicateEntityException ex) {
                        String msg = ATRResource.getString("dialog.msg.entity_duplicate_name") + " : " + ex.getLocalizedMessage();
                        String title = ATRResource.getString("dialog.msg.invalid_user_group_name");
                        JOptionPane.showMessageDialog(frame, msg, title, JOptionPane.WARNING_MESSAGE);
                    } catch (ApplicationException ex) {
                        // Failures other than duplicates are logged and shown to the user.
                        LOG.error(ex);
                        ExceptionHandler.handleException(ex, frame);
                    } finally {
                        GUIUtils.busyOff(entityPanel);
                    }
                }

                // Closes without saving or refreshing anything.
                public void doCancel(ActionEvent event) {
                    frame.dispose();
                }
            };

            comp.setMode(0);

            frame.setTitle(ATRResource.getString("action.new_entity.name"));
            frame.setFrameIcon(AASIcons.ENTITY_ICON_16);
            comp.setContentPane(entityPanel);
            frame.getContentPane().add(comp);
            comp.getBtCreate().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            comp.getBtCancel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // Preferred and minimum sizes are equal, so the frame cannot shrink below 640 by 300,
            // and it cannot be maximized.
            frame.setPreferredSize(new Dimension(640, 300));
            frame.setMinimumSize(new Dimension(640, 300));
            frame.setMaximizable(false);
            frameHandler.addInternalFrame(frame);
        }

        @Override
        public void newProfiles() {
            final GUIInternalFrame frame = new GUIInternalFrame("", ScreenCodesType.UNDEFINED,
                    TechUnitRightType.PROFILE, moAccess);
            // A new empty profile is prepared before the panel is wrapped in the CRUD panel.
            final ProfileEditionPanel panel = new ProfileEditionPanel(true, isGipsAlone, moAccess);
            panel.createNewProfile();
            final CRUDPanel comp = new CRUDPanel() {
                @Override
                public void doCreate(ActionEvent evt) {
                    // Only a true result refreshes the profiles list and closes the frame; false
                    // leaves the frame open.
                    if (panel.commit()) {
                        refreshFunctors.get(PanelKey.PROFILES_PANEL).refresh();
                        frame.dispose();
                    }
                }

                @Override
                public void doCancel(ActionEvent evt) {
                    frame.dispose();
                }
            };
            comp.setMode(0);
            comp.setContentPane(panel);
            comp.getBtCreate().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            comp.getBtCancel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            frame.setTitle(ATRResource.getString("action.new_profile.name"));
            frame.setFrameIcon(AASIcons.NEW_PROFILE_ICON);
            frame.getContentPane().add(comp);
            // The minimum is smaller than the preferred size, so the user can shrink the frame
            // down to 720 by 500. pack() applies the preferred size of 825 by 550.
            frame.setMinimumSize(new Dimension(720, 500));
            frame.setPreferredSize(new Dimension(825, 550));
            frame.pack();
            frameHandler.addInternalFrame(frame);
        }

        @Override
        public void newUser() {
            final GUIInternalFrame frame = new GUIInternalFrame(
                    "",
                    ScreenCodesType.UNDEFINED,
                    TechUnitRightType.USER_ACCOUNT,
                    moAccess
            );

            // Unlike the other two frames, this one has no CRUD panel, and closing is left to the
            // wizard's "disposable" event.
            UserWizardPanel userWizardPanel = new UserWizardPanel(isGipsAlone, moAccess, false, userConnectionMode);
            // The wizard fires "disposable" on cancel and after a successful finish only, so a
            // failed save keeps the frame and the user's input.
            userWizardPanel.addPropertyChangeListener("disposable", evt -> frame.dispose());

            frame.setTitle(ATRResource.getString("action.new_user_account.name"));
            frame.setFrameIcon(AASIcons.USER_ICON_16);
            frame.getContentPane().add(userWizardPanel);
            frame.setPreferredSize(new Dimension(820, 620));
            frame.setMinimumSize(new Dimension(820, 620));
            frameHandler.addInternalFrame(frame);
        }
    }
}
