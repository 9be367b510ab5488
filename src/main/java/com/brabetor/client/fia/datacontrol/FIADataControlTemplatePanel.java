/*
 * Configures the generic template panel for data controls by naming the fields it works with.
 * Templates are DataControlTemplate objects with an id and a name, and the items placed in them
 * are generic rules with an id and a name. Each template-rule pairing is a
 * DataControlTemplateRuleAssoc that carries a template link, a rule link and a rank. The
 * constructor only forwards its arguments to the base class.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.client.components.AbstractTemplatePanel;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateRuleAssocType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * panel to display AbstractTemplatePanel for data controls
 */
public class FIADataControlTemplatePanel extends AbstractTemplatePanel {

    public FIADataControlTemplatePanel(JTextField templateNameField, JMoEditorFactory editorFactory,
            MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, boolean isRightReadOnly) {
        super(templateNameField, editorFactory, selectionHandler, moAccess, moSet, isRightReadOnly);
    }

    @Override
    protected String getTemplatePanelTitle() {
        // Returned as a dotted string; how it becomes a title is left to the base class.
        return "fiaDataControls.template.title";
    }

    @Override
    protected LinkField getAssocItemIdField() {
        // The association's rule link pairs with getItemIdField, the generic rule id.
        return DataControlTemplateRuleAssocType.RULE_ID;
    }

    @Override
    protected LinkField getAssocTemplateIdField() {
        return DataControlTemplateRuleAssocType.TEMPLATE_ID;
    }

    @Override
    protected IntegerField getAssocRankField() {
        return DataControlTemplateRuleAssocType.RANK;
    }

    @Override
    protected IntegerField getTemplateIdField() {
        return DataControlTemplateType.ID;
    }

    @Override
    protected StringField getTemplateNameField() {
        return DataControlTemplateType.NAME;
    }

    @Override
    protected StringField getTemplateCodeField() {
        // Data control templates have no code field, so null is returned here.
        return null;
    }

    @Override
    protected IntegerField getItemIdField() {
        return DataControlGenericRuleType.ID;
    }

    @Override
    protected StringField getItemNameField() {
        return DataControlGenericRuleType.NAME;
    }

    @Override
    protected JButton createViewTemplateUsageButton() {
        // No template usage button is supplied for data controls; null is returned instead.
        return null;
    }
}
