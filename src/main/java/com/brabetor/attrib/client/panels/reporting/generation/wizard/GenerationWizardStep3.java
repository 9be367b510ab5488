/*
 * Final wizard step, where the user picks an output format and a delivery target for the
 * generation being created. Both combo boxes report choices to this panel through selected(),
 * which keeps them in two fields and recomputes whether End is allowed. Changing the format clears
 * and refills the delivery list, whose filter reads the current format, so printer targets appear
 * only for the standard PDF format type. On End, updateData turns the recorded format and delivery
 * into a new generation output link in the shared MoSet and hands the generation key back to the
 * context.
 */
package com.brabetor.attrib.client.panels.reporting.generation.wizard;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.wizard.AbstractJMoWizardInternalPanel;
import com.brabetor.gui.mo.wizard.JMoWizardContext;
import com.brabetor.gui.mo.wizard.WizardStep;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

public class GenerationWizardStep3 extends AbstractJMoWizardInternalPanel
        implements SelectionChange, ItemListener {
    private JMoComboBox selectionComboFormats;
    private JMoComboBox selectionComboDeliveries;
    /**
     * Format and delivery last reported through selected(); updateData reads both without null
     * checks, so each must have been recorded before End is pressed.
     */
    private ManagedObject formatSelectedMo;
    private ManagedObject deliverySelectedMo;

    private GenerationWizardStep3(JMoWizardContext context) {
        super(context);
        createLayout();
    }

    @Override
    public AbstractJMoWizardInternalPanel next() {
        // No further step exists, so Next is hidden as well.
        return null;
    }

    @Override
    public void end() {
        // All output choices of the wizard are written here, only when End is pressed.
        updateData();
    }

    @Override
    public boolean checkData() {
        return true;
    }

    @Override
    public boolean isNextVisible() {
        return false;
    }

    @Override
    public boolean isEndVisible() {
        return true;
    }

    @Override
    public void requestNavigationInfo() {
        fireChanges();
    }

    @Override
    public WizardStep getStep() {
        return STEP_3;
    }

    public final static WizardStep STEP_3 = new WizardStep() {

        @Override
        public String getStepName() {
            return GUIResource.getGuiString("generation.wizard.outputSelection");
        }

        @Override
        public AbstractJMoWizardInternalPanel create(JMoWizardContext context) {
            return new GenerationWizardStep3(context);
        }
    };

    protected void createLayout() {
        JMoEditorFactory factory = new JMoEditorFactory(getContext().getMoSet(), getContext().getSelectionHandler(), getContext()
                .getDescriptionHandler(), false);

        // A format is listed only when FORMAT_TYPE_ID is above zero, so a type id of 3 is listed
        // and one of 0 or null is not.
        selectionComboFormats = factory.getSelectionComboBox(RepFormatType.NAME, new MoFilter() {
            @Override
            public boolean accept(ManagedObject repFormatMo) {
                // only formats with a positive format type id are offered
                if (repFormatMo == null) return false;
                Integer formatTypeId = repFormatMo.get(RepFormatType.FORMAT_TYPE_ID);

                if (formatTypeId == null) return false;

                return formatTypeId > 0;
            }
        }, false, this);

        // The default is selected before the item listener is attached, so this first choice does
        // not trigger a delivery reset.
        selectionComboFormats.setSelectedItem(getDefaultFormat());
        selectionComboFormats.setName("formats");
        selectionComboFormats.addItemListener(this);

        // One combo lists all four delivery types together, each shown by its own NAME field;
        // DeliveryFilter decides per object which ones appear.
        selectionComboDeliveries = factory.getSelectionComboBox(new Field[] {
                        RepDeliveryFileSystemType.NAME, RepDeliveryPrinterType.NAME,
                        RepDeliveryMailType.NAME, RepDeliveryBPortalType.NAME},
                new DeliveryFilter(), false, this);
        selectionComboDeliveries.setName("deliveries");

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
                .add(factory.getLabel(RepGenerationOutputLinkType.FORMAT_ID)).add(selectionComboFormats).newRow()
                .add(factory.getLabel(RepGenerationOutputLinkType.DELIVERY_ID)).add(selectionComboDeliveries);

        add(guiGridPanelBuilder.getFilledPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private ManagedObject getDefaultFormat() {
        // The first format flagged IS_DEFAULT in the MoSet wins; if none is flagged, the built-in
        // standard PDF format is used.
        ManagedObject repFormatMo = getContext().getMoSet().find(RepFormatType.INSTANCE, RepFormatType.IS_DEFAULT, true).getFirstOrNull();
        return repFormatMo == null ? RepFormatType.MO_STANDARD_PDF : repFormatMo;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        // Only reports success; the actual writes are the MoSet updates made in updateData.
        return true;
    }

    @Override
    public void selected(ManagedObject mo) {
        // A null selection records nothing but still reruns fireChanges, so clearing a combo
        // disables End.
        if (mo != null) {
            // The object type picks the field: the four delivery types all go to
            // deliverySelectedMo, and any other type is ignored.
            if (RepFormatType.INSTANCE.equals(mo.getObjectType())) {
                formatSelectedMo = mo;
            } else if (RepDeliveryFileSystemType.INSTANCE.equals(mo.getObjectType())) {
                deliverySelectedMo = mo;
            } else if (RepDeliveryPrinterType.INSTANCE.equals(mo.getObjectType())) {
                deliverySelectedMo = mo;
            } else if (RepDeliveryMailType.INSTANCE.equals(mo.getObjectType())) {
                deliverySelectedMo = mo;
            } else if (RepDeliveryBPortalType.INSTANCE.equals(mo.getObjectType())) {
                deliverySelectedMo = mo;
            }
        }

        fireChanges();
    }

    private void updateData() {
        GenerationWizardContext context = (GenerationWizardContext) getContext();
        ManagedObject generationMo = context.getSelectionHandler().getLastSelectedMo(RepGenerationType.INSTANCE);
        MoSet moSet = getContext().getMoSet();
        MoAccess moAccess = getContext().getMoAccess();

        // create the output link
        ManagedObject outputMo = moSet.create(KeyBuilder.createSingle(RepGenerationOutputLinkType.INSTANCE,
                moAccess.getNextId(RepGenerationOutputLinkType.INSTANCE, 1)));

        // The generation is the selection handler's last selected generation, which must be set by
        // the time End is pressed.
        moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.GENERATION_ID, generationMo.get(RepGenerationType.ID));
        moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.FORMAT_ID, formatSelectedMo.get(RepFormatType.ID));

        // NOTE: Currently no page configuration is possible!
        moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.PAGE_ID, null);

        // Each delivery type maps to its TDeliveryTypeType constant plus the target's id read
        // through that type's own ID field; for example a printer choice stores the printer
        // delivery type id and the printer's ID. A delivery of any other type leaves both fields
        // unset.
        ObjectType deliveryType = deliverySelectedMo.getObjectType();
        if (RepDeliveryFileSystemType.INSTANCE.equals(deliveryType)) {
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID, TDeliveryTypeType.MO_FILE_SYSTEM.get(TDeliveryTypeType.ID));
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID, deliverySelectedMo.get(RepDeliveryFileSystemType.ID));
        } else if (RepDeliveryPrinterType.INSTANCE.equals(deliveryType)) {
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID, TDeliveryTypeType.MO_PRINTER.get(TDeliveryTypeType.ID));
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID, deliverySelectedMo.get(RepDeliveryPrinterType.ID));
        } else if (RepDeliveryMailType.INSTANCE.equals(deliveryType)) {
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID, TDeliveryTypeType.MO_MAIL.get(TDeliveryTypeType.ID));
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID, deliverySelectedMo.get(RepDeliveryMailType.ID));
        } else if (RepDeliveryBPortalType.INSTANCE.equals(deliveryType)) {
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID, TDeliveryTypeType.MO_B_PORTAL.get(TDeliveryTypeType.ID));
            moSet.update(outputMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID, deliverySelectedMo.get(RepDeliveryBPortalType.ID));
        }

        // This calls the class's own commit, which only returns true.
        commit();

        // Hands the generation's key to the context once the output link has been added.
        context.setGenerationMokey(context.getSelectionHandler().getLastSelectedMo(RepGenerationType.INSTANCE).getKey());
    }

    private ManagedObject getSelectedTemplateMo() {
        return getContext().getSelectionHandler().getLastSelectedMo(RepTemplateType.INSTANCE);
    }

    private void fireChanges() {
        // End is allowed only when both combos exist and both show a selection; the null checks
        // also cover calls made before createLayout has assigned both fields.
        if (selectionComboDeliveries != null && selectionComboFormats != null && selectionComboDeliveries.getSelectedItem() != null && selectionComboFormats.getSelectedItem() != null) {
            getNavigation().setEndAllowed(true);
        } else {
            getNavigation().setEndAllowed(false);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Swing fires item events for both deselect and select, so a format switch resets the
        // delivery list. Clearing the selection first stops a delivery that the new format filters
        // out from staying selected.
        if (selectionComboDeliveries != null) {
            selectionComboDeliveries.setSelectedItem(null);

            MoSelectionComboModel moSelectionComboModel = (MoSelectionComboModel) selectionComboDeliveries.getModel();
            ObjectType[] objectTypes = { RepDeliveryFileSystemType.INSTANCE, RepDeliveryPrinterType.INSTANCE,
                    RepDeliveryMailType.INSTANCE, RepDeliveryBPortalType.INSTANCE };
            // Reloading the four delivery types applies DeliveryFilter again against the newly
            // chosen format.
            moSelectionComboModel.moSetReset(Arrays.asList(objectTypes));

            // If no delivery passes the filter, the combo is disabled and its empty selection
            // keeps End disallowed.
            selectionComboDeliveries.setEnabled(moSelectionComboModel.getSize() != 0);
        }
    }

    /**
     * Filters delivery targets by the format currently shown in the format combo.
     */
    private class DeliveryFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject deliveryMo) {
            if (selectionComboFormats != null) {
                ManagedObject formatMo = (ManagedObject) selectionComboFormats.getSelectedItem();

                // With no format chosen, no delivery of any type is offered.
                if (formatMo == null) return false;

                // Printers are offered only when the format's type id equals that of the standard
                // PDF format type; for example, choosing a format of any other type drops all
                // printer targets. File system, mail and portal targets pass for any chosen
                // format.
                if (RepDeliveryPrinterType.INSTANCE.equals(deliveryMo.getObjectType())) {
                    Integer formatId = formatMo.get(RepFormatType.FORMAT_TYPE_ID);
                    return TFormatTypeType.MO_STANDARD_PDF.get(TFormatTypeType.ID).equals(formatId);
                }
            }
            // Also reached while the format combo is not yet assigned, in which case every
            // delivery is accepted.
            return true;
        }
    }
}
