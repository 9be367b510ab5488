/*
 * Flags a changed total-return setting when other settings in the set have the same values on all
 * thirteen filtered fields. These fields are the reference, NAV options, source holding, currency,
 * entity, category, frequency, backfill, B-to-A and valuation type. The query matches on equality
 * of every field at once, so settings that differ in even one field are not duplicates. One error
 * naming the setting's entity is attached to the changed setting as a whole.
 */
package com.brabetor.checks.functions.externalperf;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.AbstractChangeMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.io.Serializable;

/**
 * Check if a setting for TR function has unique references ie. a source holding and entity id and reference to check against if no other setting exist with the same references
 */
public class TotalReturnSettingUnicityCheck extends AbstractChangeMoCheck {

    @Override
    public ObjectType getTargetType() {
        return TotalReturnSettingType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // Duplicates are searched among other settings of the same type, so no further type is
        // declared.
        return new ObjectType[] {/*No other type per se, we search in the same type */};
    }

    @Override
    public void reset() {
        // Nothing to reset
    }

    @Override
    protected void processChangedMo(ManagedObject settingMo, ReadOnlyMoSet readOnlyMoSet, MoReport report) {
        // Every filter compares a field with the changed setting's own value on that field. If the
        // set contains the changed setting, it matches itself and appears in this list.
        MoList duplicateMos = readOnlyMoSet.getAll(TotalReturnSettingType.INSTANCE, new AndFilter(
                new MoFieldFilter(TotalReturnSettingType.REF_ID, settingMo.get(TotalReturnSettingType.REF_ID)),
                new MoFieldFilter(TotalReturnSettingType.REF_ENTITY_TYPE_ID, settingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID)),
                new MoFieldFilter(TotalReturnSettingType.NAV_TYPE_ID, settingMo.get(TotalReturnSettingType.NAV_TYPE_ID)),
                new MoFieldFilter(TotalReturnSettingType.NAV_PRICE_ASSOC_ID, settingMo.get(TotalReturnSettingType.NAV_PRICE_ASSOC_ID)),
                new MoFieldFilter(TotalReturnSettingType.SOURCE_HOLDING_ID, settingMo.get(TotalReturnSettingType.SOURCE_HOLDING_ID)),
                new MoFieldFilter(TotalReturnSettingType.TARGET_CURRENCY_ID, settingMo.get(TotalReturnSettingType.TARGET_CURRENCY_ID)),
                new MoFieldFilter(TotalReturnSettingType.ENTITY_ID, settingMo.get(TotalReturnSettingType.ENTITY_ID)),
                new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID)),
                new MoFieldFilter(TotalReturnSettingType.CATEGORY_ID, settingMo.get(TotalReturnSettingType.CATEGORY_ID)),
                new MoFieldFilter(TotalReturnSettingType.PERF_FREQUENCY_ID, settingMo.get(TotalReturnSettingType.PERF_FREQUENCY_ID)),
                new MoFieldFilter(TotalReturnSettingType.USE_BACKFILL, settingMo.get(TotalReturnSettingType.USE_BACKFILL)),
                new MoFieldFilter(TotalReturnSettingType.USE_B_TO_A, settingMo.get(TotalReturnSettingType.USE_B_TO_A)),
                new MoFieldFilter(TotalReturnSettingType.VALUATION_TYPE_ID, settingMo.get(TotalReturnSettingType.VALUATION_TYPE_ID))));


        // A size above one is the duplicate test, so a list holding only the changed setting
        // raises nothing.
        if (duplicateMos.size() > 1) {
            // Display the link on the last modified
            ManagedObject displaySettingMo = settingMo;

            // Takes the first match as the other setting, or the last match if the first is the
            // changed setting itself. With exactly two matches, this always yields the one that is
            // not the changed setting.
            ManagedObject oldSettingMo = duplicateMos.getFirstOrNull();
            if (MoUtils.equals(oldSettingMo, settingMo)) {
                oldSettingMo = duplicateMos.getLastOrNull();
            }

            // The entity type id on the setting picks the object type used both to find the entity
            // and to render its name.
            ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(displaySettingMo.<Integer>get(TotalReturnSettingType.ENTITY_TYPE_ID));
            ManagedObject targetMo = MoLinkUtils.findTargetMo(displaySettingMo, TotalReturnSettingType.ENTITY_ID, entityObjectType, readOnlyMoSet);
            // The field argument is null, so the error refers to the setting as a whole rather
            // than to one field.
            report.addMessage(
                    displaySettingMo.getKey(),
                    null,
                    Message.error("msg.externalPerf.identical.setting")
                            .set("ENTITY_TYPE", entityObjectType)
                            .set("ENTITY_NAME", TypeStringifiers.getStringifier(entityObjectType).toString(targetMo, readOnlyMoSet))
                            .set("ENTITY_ID", (Serializable) displaySettingMo.get(TotalReturnSettingType.ENTITY_ID)));
        }
    }
}
