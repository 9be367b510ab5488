/*
 * Builds the Administration menu through the fluent MenuBarBuilder, where enterMenu or
 * enterSubMenu opens a level, each newMenuItem chain configures one entry and leave closes the
 * current level. addAdministrationSubMenu is the only public entry point: it delegates to
 * DataSubMenuHelper, then adds the synchronisation and treatment submenus, then the user, security
 * group and audit entries. Every entry is tied to a TechUnitRightType right; the synchronisation
 * entries add Refresh actions and the others add Frame.single over a frame class.
 */
package com.brabetor.attrib.client.menus.bone.administration;

import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.menus.functors.Refresh;
import com.brabetor.attrib.client.panels.batch.BatchControlFrame;
import com.brabetor.attrib.client.panels.batch.BatchHistoryFrame;
import com.brabetor.attrib.client.panels.batch.MyProcessControlFrame;
import com.brabetor.client.datamgt.securitygroup.SecurityGroupIFrame;
import com.brabetor.client.menu.ATRMenu;
import com.brabetor.client.tech.audit.AuditLogIFrame;
import com.brabetor.client.tech.processes.ProcessInProgressFrame;
import com.brabetor.client.tech.session.SessionAdministrationFrame;
import com.brabetor.client.tech.users.UserManagementFrame;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class AdministrationMenuHelper implements ATRMenu {


    public static void addAdministrationSubMenu(BOneMenuBuilder builder) {

        // Order matters here: addDataSubMenu's own calls enter two levels (Administration and the
        // data submenu) but leave only one, so the two submenus below and the entries after them
        // are added inside Administration.
        DataSubMenuHelper.addDataSubMenu(builder);
        addSynchronizeDataSubMenu(builder);
        addProcessSubMenu(builder.getMenuBarBuilder());
        // These entries go at the level addDataSubMenu left open, after the submenus, and the
        // trailing leave at the end of this chain closes that level. Both user entries require the
        // same USER_MANAGEMENT right despite having different screen codes.
        builder.getMenuBarBuilder().addSeparator()
                .newMenuItem("action.aas_module.name", "launch-aas-module-command").ellipse().setIcon("user_password")
                .setDesc("action.aas_module.longDescription", "action.aas_module.shortDescription")
                .setRight(TechUnitRightType.USER_MANAGEMENT).setScreenCode(ScreenCodesType.AAS_USER_MANAGEMENT).setItemMnemo('H').add(Frame.single(UserManagementFrame.class))
                .newMenuItem("security.groups", "SECURITY_GROUP").ellipse().setIcon("userGroup")
                .setDesc("security.groups").setRight(TechUnitRightType.USER_MANAGEMENT).setItemMnemo('G')
                .setScreenCode(ScreenCodesType.SECURITY_GROUP).add(Frame.single(SecurityGroupIFrame.class))
                .addSeparator()
                .newMenuItem("audit.log", "AUDIT_LOG").ellipse()
                .setIcon("audit.blue.16").setDesc("audit.log").setRight(TechUnitRightType.AUDIT_LOG).setItemMnemo('L').setScreenCode(ScreenCodesType.AUDIT_LOG).add(Frame.single(AuditLogIFrame.class)).leave();


    }

    /**
     * Needs only the MenuBarBuilder because none of these actions go through BOneMenuBuilder. The
     * batch control and in-progress entries share the BATCH_CONTROL right but use different screen
     * codes.
     */
    private static void addProcessSubMenu(MenuBarBuilder mbb) {
        mbb.enterSubMenu("Treatment").setMenuMnemo('S')
                .newMenuItem("menu.ControlBatch", "CONTROL_BATCH").ellipse()
                .setRight(TechUnitRightType.BATCH_CONTROL).setItemMnemo('T').setScreenCode(ScreenCodesType.BATCH_CONTROL).add(Frame.single(BatchControlFrame.class))
                .newMenuItem("menu.HistoryBatch", "HISTORY_BATCH").ellipse().setRight(TechUnitRightType.BATCH_HISTORY)
                .setItemMnemo('S').setScreenCode(ScreenCodesType.BATCH_HISTORY).add(Frame.single(BatchHistoryFrame.class))
                .newMenuItem("menu.NotificationBatch", "NOTIFICATION_BATCH").ellipse()
                .setRight(TechUnitRightType.BATCH_NOTIFICATION).setScreenCode(ScreenCodesType.BATCH_NOTIFICATION).add(Frame.single(MyProcessControlFrame.class))
                .newMenuItem("menu.InProgress", "IN_PROGRESS")
                .ellipse().setRight(TechUnitRightType.BATCH_CONTROL).setScreenCode(ScreenCodesType.BATCH_IN_PROGRESS).add(Frame.single(ProcessInProgressFrame.class))
                .addSeparator()
                .newMenuItem("administration.session", "ADMINISTRATION_SESSION").ellipse()
                .setIcon("Icon.Administration").setDesc("administration.session").setRight(TechUnitRightType.SESSION_ADMIN).setItemMnemo('A').setScreenCode(ScreenCodesType.ADMINISTRATION_SESSION).add(Frame.single(SessionAdministrationFrame.class))
                .leave();
    }

    /**
     * Takes the whole BOneMenuBuilder because the instrument refresh is passed through its
     * refreshSpotlightIndexAfter before being added, while Refresh.all is added directly. No
     * screen codes are set, since these entries run Refresh actions rather than frames.
     */
    private static void addSynchronizeDataSubMenu(BOneMenuBuilder builder) {
        builder.getMenuBarBuilder().enterSubMenu("menus.RefreshTypologyAction.name").setMenuMnemo('S')
                .newMenuItem("menus.RefreshTypologyInstrumentsAction.name", "REFRESH_TYPOLOGY_INSTRUMENTS_ACTION")
                .setIcon("IN01").setRight(TechUnitRightType.INSTRUMENT_SYNCHRO).setItemMnemo('I')
                .add(builder.refreshSpotlightIndexAfter(Refresh.instrument()))
                .newMenuItem("menus.RefreshTypologyAllAction.name", "REFRESH_TYPOLOGY_ALL_ACTION")
                .setRight(TechUnitRightType.ALL_SYNCHRO).setItemMnemo().add(Refresh.all()).leave();
    }

}
