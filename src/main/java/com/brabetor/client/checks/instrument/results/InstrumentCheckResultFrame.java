/*
 * Internal frame that shows instrument data-check results in an InstrumentCheckResultPanel and
 * lets the user save edits. The frame manager builds it through the no-argument constructor, which
 * fixes the unit right, then calls showResults with the template id, rule id and check date taken
 * from the frame parameters. Modification tracking and saving are delegated to the panel. Category
 * maps static and dynamic checks to their table-model object types and template link fields.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;
import com.brabetor.tablemodel.data.instruments.InstrFreeIndicatorsTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class InstrumentCheckResultFrame extends ATRInternalFrame {
    private final InstrumentCheckResultPanel panel;

    @FrameBuilder
    public InstrumentCheckResultFrame() {
        this(TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS);
    }

    private InstrumentCheckResultFrame(ManagedObject unitRightMo) {
        super(unitRightMo, ScreenCodesType.INSTRUMENT_DATA_CHECKS_RESULT);

        setTitle(ATRResource.getString("menu.instruments.data.checks") + " - "
            + ATRResource.getString("instrumentCheckResult.title"));
        setFrameIcon(IconsResource.getImageIcon("results.check"));

        // OK and Close are hidden. Apply, relabelled Save, and Cancel, given Close's caption, are
        // shown in their place; Close's text is still readable while it is hidden.
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);

        getBtApply().setVisible(true);
        getBtApply().setText(ATRResource.getString("button.Save"));

        getBtCancel().setVisible(true);
        getBtCancel().setText(getBtClose().getText());

        // The panel receives the superclass's MO access and read-only flag, which are available
        // once the super call has run.
        panel = new InstrumentCheckResultPanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);

        setMinimumSize(new Dimension(800, 600));
        pack();

        setHelpIDProvider(panel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            // Any exception from the panel's commit is shown in an ExceptionDialog and reported as
            // false instead of being propagated.
            return panel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    /**
     * Each parameter may arrive as whatever the frame MO carries, including null template or rule
     * ids from the open action.
     */
    @FrameInit
    public void showResults(@FrameParameter("templateId") Integer templateId, @FrameParameter("ruleId") Integer ruleId,
                            @FrameParameter("checkDate") Date calculationDate) {
        panel.showResults(templateId, ruleId, calculationDate);
    }

    /**
     * STATIC has category type 0 and uses the ATTRInstrument table model with the template's
     * static table-model link. DYNAMIC has type 1 and uses the free-indicators table with the
     * dynamic link.
     */
    public enum Category {
        STATIC(0),
        DYNAMIC(1);

        private final int categoryType;

        Category(int categoryType) {
            this.categoryType = categoryType;
        }

        public int getCategoryType() {
            return categoryType;
        }

        public ObjectType getTableModelObjectType() {
            return this == STATIC ? ATTRInstrumentTableType.INSTANCE : InstrFreeIndicatorsTableType.INSTANCE;
        }

        public LinkField getTemplateTableModelField() {
            return this == STATIC ? InstrumentCheckTemplateXmlType.STATIC_TABLE_MODEL_ID : InstrumentCheckTemplateXmlType.DYNAMIC_TABLE_MODEL_ID;
        }
    }
}
