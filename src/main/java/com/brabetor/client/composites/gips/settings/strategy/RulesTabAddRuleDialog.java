/*
 * Runs a modal dialog that creates one new composite strategy rule and lets the user fill in its
 * code, name and type. The constructor copies the lookup data and existing rules into a private
 * object set, adds a blank rule under a freshly drawn key, then builds the editors bound to that
 * set. accept validates the rule objects in the set and refuses while any message remains. The
 * caller reads the result back through getMo.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialogMO;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

class RulesTabAddRuleDialog extends ATRDialogMO {

    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;

    private MoSet localMoSet;
    private final boolean isReadOnly;
    private MoSetStatusHandler statusProvider;
    private final Key ruleXmlKey;

    RulesTabAddRuleDialog(ManagedObject selectedRuleMo, Component parent, MoPanelContext parentPanelContext) {
        // The final true makes the dialog modal; its owner is the frame that contains the given
        // component.
        super(com.brabetor.gui.mo.utils.JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("rule.definition"), true);

        this.moAccess = parentPanelContext.getMoAccess();
        this.isReadOnly = parentPanelContext.isReadOnly();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // loadData must run first because it assigns localMoSet, which the next steps create into
        // and validate.
        loadData(parentPanelContext.getMoSet(), selectedRuleMo);
        // The id comes from the CompositeStrategyRuleType sequence, but the key is built for the
        // XML rule type that the editors and the validation work on.
        ruleXmlKey = KeyBuilder.createSingle(CompositeStrategyRuleXmlType.INSTANCE, moAccess.getNextId(CompositeStrategyRuleType.INSTANCE, 1));
        // The blank rule has to exist before the status handler and the editors are set up,
        // because both look it up in localMoSet.
        localMoSet.create(ruleXmlKey);
        initStatusProvider();
        createLayout();
    }

    @Override
    protected boolean accept() {
        // Refreshing first makes the check reflect the latest edits rather than the state when the
        // dialog opened.
        statusProvider.refresh();

        if (statusProvider.hasMessages()) {
            // Every pending message is listed in a status table, and returning false refuses to
            // accept the edit.
            JMoStatusTableDialog.init(localMoSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this).get().showDialog();
            return false;
        }

        return true;
    }

    /**
     * Looks the rule up by the key drawn in the constructor, so it returns the same object the
     * editors changed.
     */
    public ManagedObject getMo() {
        return localMoSet.findMo(ruleXmlKey);
    }

    /**
     * Copies the rule type, currency, reference date and generic typology lists that the editors
     * may need, together with all existing rules, into a new set. The existing rules are read from
     * the parent's set, not copied from the parent panel's live objects. selectedRuleMo is
     * optional and is added only when it is non-null.
     */
    private void loadData(ReadOnlyMoSet readOnlyMoSet, ManagedObject selectedRuleMo) {
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(readOnlyMoSet.getAll(TStrategyRuleTypeType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TCurrencyType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TMasRefDateType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TTypogenTypeType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TTypogenTypeLgType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(CompositeStrategyRuleXmlType.INSTANCE));
        if (selectedRuleMo != null) {
            builder.add(selectedRuleMo);
        }
        localMoSet = builder.getMoSet();
    }

    private void initStatusProvider() {
        // Validation covers only the XML rule type, so the copied lookup objects never produce
        // messages.
        statusProvider = new MoSetStatusHandler(localMoSet, new ObjectType[]{CompositeStrategyRuleXmlType.INSTANCE}, false, descriptionHandler);
    }

    private void createLayout() {
        MoSelectionHandler selectionHandler = new MoSelectionHandler();
        // The editors write into localMoSet and follow this dialog's own selection handler, and
        // they are locked when the parent context is read-only.
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, isReadOnly);

        JComponent codeTextBox = editorFactory.getEditor(CompositeStrategyRuleXmlType.CODE);
        JComponent nameTextBox = editorFactory.getEditor(CompositeStrategyRuleXmlType.NAME);
        // The TYPE editor is cast to a combo box, so the factory has to return a JMoComboBox for
        // this field.
        JMoComboBox typeCombo = (JMoComboBox) editorFactory.getEditor(CompositeStrategyRuleXmlType.TYPE);

        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(CompositeStrategyRuleXmlType.CODE), codeTextBox).newRow()
                .add(descriptionHandler.getName(CompositeStrategyRuleXmlType.NAME), nameTextBox).newRow()
                .add(descriptionHandler.getName(CompositeStrategyRuleXmlType.TYPE), typeCombo).getFilledPanel();

        // Both text fields are fixed at 400 by 20 after the grid is built, so the dialog packs to
        // that width.
        JComponentUtils.resizeComponent(codeTextBox, new Dimension(400, 20));
        JComponentUtils.resizeComponent(nameTextBox, new Dimension(400, 20));

        getMainContainer().add(panel, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getParent());
        // Selecting the new rule last points the editors created above at it; without this step
        // they would have no rule to edit.
        selectionHandler.select(localMoSet.findMo(ruleXmlKey));
    }
}
