/*
 * Swing action that adds a correlation to the sub query currently selected in a linked-template
 * panel. Its enabled state follows the sub-query selection. When triggered, it shows a modal
 * OK/Cancel dialog with a combo of candidate fields and reopens it until a field is chosen or the
 * user cancels. It then creates a correlation object with the next free id, copies the sub-query
 * id and the chosen field's attributes into it, and passes the new key to the after-creation
 * functor.
 */
package com.brabetor.client.dataextract.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.DELinkedTemplatePanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxCorrelationType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddCorrelationAction extends MoAction {

    private static final ImageIcon NEW_CORRELATION_ICON;

    static {
        NEW_CORRELATION_ICON = IconsResource.getImageIcon("button-new");
    }

    private final DELinkedTemplatePanel deLinkedTemplatePanel;
    private final MoPanelContext panelContext;
    private final MoSet parentMoSet;
    private final AddActionBuilder.AfterCreationFunctor afterCreationFunctor;
    private final MoStringifier selectedFieldMoStringifier;

    public AddCorrelationAction(DELinkedTemplatePanel deLinkedTemplatePanel,
            MoPanelContext panelContext, AddActionBuilder.AfterCreationFunctor functor,
                                MoStringifier selectedFieldMoStringifier) {
        // The superclass is given the correlation type, the panel's selection handler and full
        // access.
        super(DEGfxCorrelationType.INSTANCE, panelContext.getSelectionHandler(), Access.FULL);
        this.deLinkedTemplatePanel = deLinkedTemplatePanel;
        this.panelContext = panelContext;
        // The set is read once here and all creation happens in it, while the dialog panel
        // receives panelContext.getMoSet() at the time of the call.
        this.parentMoSet = panelContext.getMoSet();
        this.afterCreationFunctor = functor;
        this.selectedFieldMoStringifier = selectedFieldMoStringifier;
        String label = ATRResource.getString("deformat.correlation.create");
        putValue(Action.SHORT_DESCRIPTION, label);
        putValue(Action.LONG_DESCRIPTION, label);
        putValue(Action.NAME, label);
        putValue(Action.SMALL_ICON, NEW_CORRELATION_ICON);
        
        
        // Enabled only while a sub query is selected
        panelContext.getSelectionHandler().addListener(DEGfxSubQueryType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                setEnabled(mo != null);
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // A multi-selection is forwarded as null, so the action is disabled unless exactly
                // one sub query is selected.
                moSelected(null);
            }
        });
        // Disabled at start, until the listener sees a sub query selected.
        setEnabled(false);

    }
    
    
    @Override
    protected boolean specificallyEnabled() {
        // Mirrors the listener: enabled only while a last-selected sub query exists.
        return selectionHandler.getLastSelectedMo(DEGfxSubQueryType.INSTANCE) != null;
    }

    public void actionPerformed() {
        final ManagedObject lastSelectedSubQueryMo = panelContext.getSelectionHandler()
        		.getLastSelectedMo(DEGfxSubQueryType.INSTANCE);
        // Guards against the action running with no sub query selected, which would otherwise
        // create a correlation with no sub-query id.
        if (lastSelectedSubQueryMo == null) {
        	return;
        }

        final AddCorrelationPanel addCorrelationPanel = new AddCorrelationPanel(panelContext.getMoSet(),
                panelContext.getDescriptionHandler(), selectedFieldMoStringifier, lastSelectedSubQueryMo);
        final JOptionPane opt = new JOptionPane(addCorrelationPanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = opt.createDialog(deLinkedTemplatePanel,
                ATRResource.getString("deformat.correlation.create"));
        opt.selectInitialValue();
        // OK with no field chosen fails isOk and shows the dialog again. Cancel or closing the
        // window leaves a value other than OK_OPTION, so the action returns without creating
        // anything.
        do {
            dialog.pack();
            dialog.setVisible(true);

            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
                dialog.dispose();
                return;
            }
        } while (!addCorrelationPanel.isOk());
        dialog.dispose();

        // New keys
        Integer nextId = IntegerUtils.getInt(parentMoSet.getAll(DEGfxCorrelationType.INSTANCE)
                .findMax(DEGfxCorrelationType.ID)) + 1;
        final Key key = KeyBuilder.createSingle(DEGfxCorrelationType.INSTANCE, nextId);
        parentMoSet.create(key);
        // Listeners are paused after the creation and before the four attribute updates, and
        // resumed before the functor runs.
        parentMoSet.pauseListeners();

        // Mo Update
        parentMoSet.update(key, DEGfxCorrelationType.SUB_QUERY_ID, lastSelectedSubQueryMo.get(DEGfxSubQueryType.ID));

        // The dialog loop only ends through isOk, so the selected field is non-null here.
        final ManagedObject selectedSubField = addCorrelationPanel.getSelectedField(); 
        parentMoSet.update(key, DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME, selectedSubField.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
        parentMoSet.update(key, DEGfxCorrelationType.SUB_FIELD, selectedSubField.get(DEGfxFormatSelectedFieldType.ID));
        // The correlation's data type is copied from the chosen field's type.
        parentMoSet.update(key, DEGfxCorrelationType.FIELD_DATA_TYPE, selectedSubField.get(DEGfxFormatSelectedFieldType.TYPE_ID));
        parentMoSet.resumeListeners();

        // The functor receives the action's selection handler, the set and the new key.
        afterCreationFunctor.process(selectionHandler, parentMoSet, key);
    }
    
    /**
     * Dialog body that holds its own selection handler, so picking a field in the combo does not
     * change the main panel's selection; isOk and getSelectedField read from it.
     */
    private static class AddCorrelationPanel extends JPanel {
        private final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();

        private AddCorrelationPanel(final MoSet moSet, MoDescriptionHandler descriptionHandler, 
                MoStringifier selectedFieldMoStringifier, final ManagedObject lastSelectedSubQueryMo) {
            super(new BorderLayout());        	
            JMoFilterableCombo subQueryFieldsCombo = JMoFilterableComboBuilder.initWith(
                    DEGfxCorrelationType.SUB_FIELD, 
                    moSet,
                    localSelectionHandler, 
                    descriptionHandler)
                    .withStringifier(selectedFieldMoStringifier)
                    .withMoFilter( 
                            mo -> {
                                // Formula fields are excluded. Each remaining candidate is kept
                                // only if its format id matches the template whose code equals the
                                // sub query's format code, and that lookup is repeated for every
                                // candidate.
                                if (DEGfxFormatSelectedFieldType.isFormula(mo)) {
                                    return false;
                                }
                                
                                String subQueryFormatCode = lastSelectedSubQueryMo.get(DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE);
                                ManagedObject subQueryFormatMo = moSet.find(DETemplateType.INSTANCE, DETemplateType.CODE, subQueryFormatCode).getFirstOrNull();
                                
                                // If no template has that code, every field is filtered out, so OK
                                // can never pass and only cancel leaves the dialog.
                                if (subQueryFormatMo == null) {
                                    return false;
                                }
                                
                                Integer subQueryFormatId = subQueryFormatMo.get(DETemplateType.ID);
                                return IntegerUtils.equals(subQueryFormatId, mo.get(DEGfxFormatSelectedFieldType.FORMAT_ID));

                            }
                    ).getCombo();

            
            GUIGridPanelBuilder gridPanelBuilder = GUIGridPanelBuilder.init(2, true);
            gridPanelBuilder.add(descriptionHandler.getName(DEGfxCorrelationType.SUB_FIELD), subQueryFieldsCombo);
            add(gridPanelBuilder.getFilledPanel(), BorderLayout.CENTER);
        }

        boolean isOk() {
            return getSelectedField() != null;
        }

        ManagedObject getSelectedField() {
            // Returns the field last chosen in the combo, or null before any choice.
            return localSelectionHandler.getLastSelectedMo(DEGfxFormatSelectedFieldType.INSTANCE);
        }
    }
}
