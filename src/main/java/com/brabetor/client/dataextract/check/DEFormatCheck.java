/*
 * Validates a changed data-extract template in two stages. It first searches the set of all
 * formats for another template with the same code but a different id, and reports a code-unicity
 * error naming that template. Then, if the template model gives an editable set for the object, it
 * gathers the list-of-values ids used by that set's prompts and loads the matching list-of-values
 * objects. Each of those goes to LOVHelper, and any message it returns is reported against the
 * template.
 */
package com.brabetor.client.dataextract.check;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.client.dataextract.DETemplate;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.AbstractChangeMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;

import java.util.List;

public class DEFormatCheck extends AbstractChangeMoCheck {

    private final MoSet allFormatMoSet;
    private final DETemplate deModel;
    private final MoAccess moAccess;

    public DEFormatCheck(MoSet allFormatMoSet, DETemplate deModel, MoAccess moAccess) {
        this.allFormatMoSet = allFormatMoSet;
        this.deModel = deModel;
        this.moAccess = moAccess;
    }

    @Override
    public ObjectType getTargetType() {
        return DETemplateType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void processChangedMo(ManagedObject mo, ReadOnlyMoSet moSet, MoReport report) {
        // Both stay null unless the object's type is the template type, and are passed to the
        // filters unchanged.
        String uniqueCodeToCheck = null;
        Integer moId = null;
        if (DETemplateType.INSTANCE.equals(mo.getObjectType())) {
            uniqueCodeToCheck = mo.get(DETemplateType.CODE);
            moId = mo.get(DETemplateType.ID);
        }
        // Other templates sharing the same code
        MoList managedObjects = allFormatMoSet.getAll(DETemplateType.INSTANCE, new AndFilter(new MoFilter[]{
                new MoFieldFilter(DETemplateType.CODE, uniqueCodeToCheck),
                new MoFieldExcludedFilter(DETemplateType.ID, moId)}));
        // One error is added however many templates share the code, and only the first match's
        // name fills FORMAT_NAME.
        if (managedObjects.isNotEmpty()) {
            ManagedObject formatWithSameCode = managedObjects.get(0);
            report.addMessage(mo.getKey(),
                    DETemplateType.CODE,
                    Message.error("msg.data.extract.template.code.unicity").set("FORMAT_NAME", formatWithSameCode.get(DETemplateType.NAME)));
        }

        MoSet degfxFormatMoSet = deModel.getEditableMoSetForMo(mo);
        // Without an editable set the list-of-values check is skipped, but any code error found
        // above is already in the report.
        if (degfxFormatMoSet == null) {
            return;
        }
        LOVHelper lovHelper = LOVHelper.initForTemplate(moAccess, degfxFormatMoSet);
        MoList variableMos = degfxFormatMoSet.getAll(DEGfxPromptType.INSTANCE);
        // Ids are taken from the prompts, so only lists of values that some prompt refers to are
        // checked.
        List<Integer> lovIds = MoUtils.getValues(variableMos, DEGfxPromptType.LIST_OF_VALUE_ID);
        MoList lovMos = degfxFormatMoSet.getAll(RepListOfValueType.INSTANCE, new InMoFilter(RepListOfValueType.ID, lovIds));
        for (ManagedObject lovMo : lovMos) {
            ReportMessage message = lovHelper.checkLov(lovMo, DEGfxPromptType.LIST_OF_VALUE_ID, true, degfxFormatMoSet);
            // A null message means this list of values passed; otherwise its field and text are
            // reported under the template's key, not the list-of-values object's.
            if (message != null) {
                report.addMessage(mo.getKey(),
                        message.getField(),
                        message.getMessage());
            }
        }
    }

    @Override
    public void reset() {
    }
}
