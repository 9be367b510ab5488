/*
 * Hosts the transco definition panel in an internal frame. The no-argument constructor uses the
 * transco-definition right and the data-mapping screen code. Only two buttons are shown: Apply,
 * relabelled Save with the OK icon, and Close, with the Cancel icon. Modification checks, commits
 * and entity selection are passed to the panel, and a failing commit shows the exception and
 * reports false.
 */
package com.brabetor.client.di.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class DITranscodificationFrame extends ATRInternalFrame implements FixableActionFrame
{
    private final DITranscodificationPanel transcoPanel;
    
    @FrameBuilder
    public DITranscodificationFrame()
    {
        this(TechUnitRightType.TRANSCO_DEFINITION, ScreenCodesType.DATA_MAPPING_MANAGEMENT);
    }
    
    public DITranscodificationFrame(final ManagedObject techUnitRightMO, final ManagedObject screencodeMO)
    {
        super(techUnitRightMO, screencodeMO);
        this.getBtApply().setVisible(true);
        this.getBtOk().setVisible(false);
        this.getBtClose().setVisible(true);
        this.getBtCancel().setVisible(false);
        // The hidden OK and Cancel buttons still supply their icons to Apply and Close.
        getBtApply().setIcon(this.getBtOk().getIcon());
        this.getBtApply().setText(ATRResource.getString("button.Save"));
        getBtClose().setIcon(getBtCancel().getIcon());
        this.setTitle(ATRResource.getString("menus.DataTransco.name"));
        this.setFrameIcon(IconsResource.getImageIcon("transco"));

        // The panel receives the frame's moAccess and the same right object the frame was built
        // with.
        this.transcoPanel = new DITranscodificationPanel(this.moAccess, techUnitRightMO);
        this.getContentPane().add(this.transcoPanel, BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(800, 600));
        this.setPreferredSize(new Dimension(800, 600));
        // pack sizes the frame from the 800 by 600 preferred size, which is also set as the
        // minimum.
        this.pack();
        this.setHelpIDProvider(this.transcoPanel.getHelpIDProvider());
    }
    
    @FrameName
    public static String getFrameName() {
        return "DI_TRANSCO_MENU_ACTION";
    }
    
    @Override
    protected boolean isModified() {
        return this.transcoPanel.isModified();
    }
    
    @Override
    protected boolean commit() {
        try {
            return this.transcoPanel.commit();
        } catch (final Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }
    
    @FrameInit
    public void selectEntity(@FrameParameter("type") final ObjectType objectType,
            @FrameParameter("id") final Integer id) {
        // Forwards the type and id frame parameters so the panel can select that entity.
        this.transcoPanel.selectEntity(objectType, id);
    }
}
