/*
 * Template editor for effect override rules, built on AbstractTemplatePanel. The overridden
 * getters tell the base class which rule, template and rule-to-template association fields hold
 * ids, names, codes and ranks. The two filter methods use selectedRuleIds to choose the rules for
 * the source side and the destination side. Both keep only generic rules. When the show-inactive
 * box exists and is unticked, they also keep only live rules. A usage button opens the template
 * usage frame for the selected template.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.client.components.AbstractTemplatePanel;
import com.brabetor.client.fia.effectoverride.utils.renderer.EffectOverrideTemplateRuleAssocItemRenderer;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.EffectOverrideTemplateUsageFrameType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateRuleAssocType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class EffectOverrideTemplatePanel extends AbstractTemplatePanel {
    /**
     * May be null; both filters then let inactive rules through, just as when the box is ticked.
     */
    private final JCheckBox showInactivedCheckBox;

    public EffectOverrideTemplatePanel(JTextField templateNameField, JCheckBox showInactivedCheckBox,
            JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
            boolean isRightReadOnly) {
        super(templateNameField, editorFactory, selectionHandler, moAccess, moSet, isRightReadOnly);

        this.showInactivedCheckBox = showInactivedCheckBox;
    }

    @Override
    protected String getTemplatePanelTitle() {
        return "effectOverrideTemplate.title";
    }

    /**
     * Association rows link a rule to a template at a rank; this and the next two getters tell the
     * base class which of their fields hold the rule id, template id and rank.
     */
    @Override
    protected LinkField getAssocItemIdField() {
        return EffectOverrideTemplateRuleAssocType.RULE_ID;
    }

    @Override
    protected LinkField getAssocTemplateIdField() {
        return EffectOverrideTemplateRuleAssocType.TEMPLATE_ID;
    }

    @Override
    protected IntegerField getAssocRankField() {
        return EffectOverrideTemplateRuleAssocType.RANK;
    }

    /**
     * These getters name the template's id, name and code fields and the rule's id and name fields
     * for the base class.
     */
    @Override
    protected IntegerField getTemplateIdField() {
        return EffectOverrideTemplateType.ID;
    }

    @Override
    protected StringField getTemplateNameField() {
        return EffectOverrideTemplateType.NAME;
    }

    @Override
    protected StringField getTemplateCodeField() {
        return EffectOverrideTemplateType.CODE;
    }

    @Override
    protected IntegerField getItemIdField() {
        return EffectOverrideRuleType.ID;
    }

    @Override
    protected StringField getItemNameField() {
        return EffectOverrideRuleType.NAME;
    }

    @Override
    protected JButton createViewTemplateUsageButton() {
        JButton viewTemplateUsage = new JButton(IconsResource.getImageIcon("effectOverrideTemplateUsage"));
        viewTemplateUsage.setName("viewTemplateUsage");
        // selectedTemplateId is read when the button is clicked, not when it is built, so the
        // frame opens for whichever template is selected at that moment.
        viewTemplateUsage.addActionListener(
                e -> FrameManager.open(EffectOverrideTemplateUsageFrameType.frameMo(selectedTemplateId))
        );

        return viewTemplateUsage;
    }

    @Override
    protected RendererParameters getColumnRenderer() {
        return new EffectOverrideTemplateRuleAssocItemRenderer();
    }

    @Override
    protected MoFilter getSourceFilter(List<Integer> selectedRuleIds) {
        MoFilter isAliveFilter = MoFilter.ALL;
        if (showInactivedCheckBox != null && !showInactivedCheckBox.isSelected()) {
            isAliveFilter = new MoFieldFilter(EffectOverrideRuleType.IS_ALIVE, true);
        }

        // Example: with the box unticked and selectedRuleIds [3, 7], the source shows the generic
        // live rules other than 3 and 7. The destination shows rules 3 and 7 if they are generic
        // and live.
        return new AndFilter(
                new MoFieldFilter(EffectOverrideRuleType.IS_GENERIC, true),
                isAliveFilter,
                new NotInMoFilter(EffectOverrideRuleType.ID, selectedRuleIds)
        );
    }

    @Override
    protected AndFilter getDestinationFilter(List<Integer> selectedRuleIds) {
        MoFilter isAliveFilter = MoFilter.ALL;
        if (showInactivedCheckBox != null && !showInactivedCheckBox.isSelected()) {
            isAliveFilter = new MoFieldFilter(EffectOverrideRuleType.IS_ALIVE, true);
        }

        // Same conditions as getSourceFilter except InMoFilter in place of NotInMoFilter, so each
        // rule that passes the generic and alive checks lands on exactly one side.
        return new AndFilter(
                new MoFieldFilter(EffectOverrideRuleType.IS_GENERIC, true),
                isAliveFilter,
                new InMoFilter(EffectOverrideRuleType.ID, selectedRuleIds)
        );
    }
}
