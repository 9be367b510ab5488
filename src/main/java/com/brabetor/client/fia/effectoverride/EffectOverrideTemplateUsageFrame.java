/*
 * Internal frame that shows the usage of one effect override template inside a single
 * EffectOverrideTemplateUsagePanel. The no-argument frame-builder constructor supplies the effect
 * override unit right and the template-usage screen code. The frame relabels Cancel as Close and
 * hides OK. The panel is constructed without a template and receives the template id afterwards,
 * through the @FrameInit method.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class EffectOverrideTemplateUsageFrame extends ATRInternalFrame {
    private final EffectOverrideTemplateUsagePanel effectOverrideTemplateUsagePanel;

    @FrameBuilder
    public EffectOverrideTemplateUsageFrame() {
        this(TechUnitRightType.EFFECT_OVERRIDE, ScreenCodesType.EFFECT_OVERRIDE_TEMPLATE_USAGE);
    }

    public EffectOverrideTemplateUsageFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        setFrameIcon(IconsResource.getImageIcon("effectOverrideTemplateUsage"));
        setName(EffectOverrideTemplateUsageFrame.class.getName());
        setTitle(ATRResource.getString("menus.effectOverrideTemplateUsage"));
        getBtCancel().setText(ATRResource.getString("button.Close"));
        getBtOk().setVisible(false);

        effectOverrideTemplateUsagePanel = new EffectOverrideTemplateUsagePanel(moAccess);
        getContentPane().add(effectOverrideTemplateUsagePanel, BorderLayout.CENTER);

        // One 500 by 500 size is used as the current, minimum and preferred size, so pack leaves
        // the frame at that size.
        Dimension dimension = new Dimension(500, 500);
        setSize(dimension);
        setMinimumSize(dimension);
        setPreferredSize(dimension);

        pack();
    }

    @FrameInit
    public void viewTemplateUsage(@FrameParameter("templateId") Integer templateId) {
        effectOverrideTemplateUsagePanel.viewTemplateUsage(templateId);
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }
}
