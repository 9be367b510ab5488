/*
 * Builds impact-analysis rows for one composite from the pending changes in a MoSet. Each change
 * is visited, and only creates, updates and deletes of fee associations count. For each of these,
 * the composite's return settings are found through their association rows, and their XML is
 * parsed to find the fee category it holds. Settings whose category matches the fee association's
 * category each get one impact row. That row is tied to the composite and the setting, starts at
 * the relevant begin date and has an open end date. The rows gather in one MoList owned by the
 * visitor.
 */
package com.brabetor.client.datamgt.fees.associations.entity;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.interfaces.impact.types.ImpactAnalysisEntityMosRetriever;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFeeCategoryType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CompositeFeeAssocImpactEntitiesRetriever implements ImpactAnalysisEntityMosRetriever {

    private final Integer compositeId;
    private final MoSet moSet;

    CompositeFeeAssocImpactEntitiesRetriever(Integer compositeId, MoSet moSet) {
        this.compositeId = compositeId;
        this.moSet = moSet;
    }

    @Override
    public MoList retrieveImpactAnalysisEntityMos() {
        MoList impactMos = new MoList();
        // The visitor appends into impactMos; if no fee association changed, the returned list is
        // empty.
        moSet.safeVisitChanges(new FillImpacts(impactMos));
        return impactMos;
    }

    private class FillImpacts implements ChangeSetVisitor {

        private final MoList impactMos;

        FillImpacts(MoList impactMos) {
            this.impactMos = impactMos;
        }

        @Override
        public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
            if (!moKey.getObjectType().equals(FeeAssocType.INSTANCE)) {
                return;
            }
            // For a create, the current fee category and begin date of the new row are used.
            ManagedObject feeAssocMo = moSet.getMo(moKey);
            addImpacts(feeAssocMo.get(FeeAssocType.FEE_CATEGORY_ID), feeAssocMo.get(FeeAssocType.BEGIN_DATE));
        }

        @Override
        public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
            if (!moKey.getObjectType().equals(FeeAssocType.INSTANCE)) {
                return;
            }
            ManagedObject feeAssocMo = moSet.getMo(moKey);

            // impacts start from the earlier of the old and the new begin date
            Date initialBeginDate = moSet.getInitialValue(moKey, FeeAssocType.BEGIN_DATE);
            // Only the current fee category is used here, so impacts are found for settings
            // matching the new category.
            addImpacts(feeAssocMo.get(FeeAssocType.FEE_CATEGORY_ID), DateUtils.getMinBeginDate(initialBeginDate, feeAssocMo.get(FeeAssocType.BEGIN_DATE)));
        }

        @Override
        public void visitDelete(Key moKey) throws Exception {
            if (!moKey.getObjectType().equals(FeeAssocType.INSTANCE)) {
                return;
            }
            // Both values come from the initial values of the deleted row, since it no longer
            // holds current ones.
            addImpacts(moSet.getInitialValue(moKey, FeeAssocType.FEE_CATEGORY_ID), moSet.getInitialValue(moKey, FeeAssocType.BEGIN_DATE));
        }

        private void addImpacts(Integer feeCategoryId, Date beginDate) {
            List<Integer> impactedCompositeReturnSettings = retrieveImpactedCompositeReturnSettings(feeCategoryId);
            for (Integer compositeReturnSettingId : impactedCompositeReturnSettings) {

                // Ids run 1, 2, 3 in the order rows are added across all visited changes; after
                // three rows the next one gets 4.
                impactMos.add(ManagedObjectBuilder.init(ImpactAnalysisEntityType.INSTANCE)
                        .set(ImpactAnalysisEntityType.ID, impactMos.size() + 1)
                        .set(ImpactAnalysisEntityType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
                        .set(ImpactAnalysisEntityType.ENTITY_ID, compositeId)
                        .set(ImpactAnalysisEntityType.REF_ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE_RETURN_SETTING_ASSOC)
                        .set(ImpactAnalysisEntityType.REF_ENTITY_ID, compositeReturnSettingId)
                        .set(ImpactAnalysisEntityType.FROM_CHANGE_DATE, beginDate)
                        .set(ImpactAnalysisEntityType.TO_CHANGE_DATE, null)
                        .set(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, 6)
                        .getMo());
            }
        }

        private List<Integer> retrieveImpactedCompositeReturnSettings(Integer feeCategoryId) {
            // The fee category list is read again on each call and passed to the XML parser for
            // every setting.
            MoList feeCategoryList = moSet.getAll(TFeeCategoryType.INSTANCE);

            // Only setting associations that belong to this composite are considered.
            MoList compositeReturnSettingAssocMos = moSet.getAll(CompositeReturnSettingAssocType.INSTANCE,
                    new MoFieldFilter(CompositeReturnSettingAssocType.COMPOSITE_ID, compositeId));

            List<Integer> settingIds = new ArrayList<Integer>();
            for (ManagedObject compositeReturnSettingAssocMo : compositeReturnSettingAssocMos) {
                Integer settingId = compositeReturnSettingAssocMo.get(CompositeReturnSettingAssocType.SETTING_ID);
                Key settingKey = KeyBuilder.createSingle(CompositeReturnSettingType.INSTANCE, settingId);

                ManagedObject compositeReturnSettingMo = moSet.getMo(settingKey);

                ManagedObject compositeReturnSettingXmlMo = CompositeReturnSettingUtils.xmlToXmlMo(
                        compositeReturnSettingMo.get(CompositeReturnSettingType.ID),
                        compositeReturnSettingMo.get(CompositeReturnSettingType.CODE),
                        compositeReturnSettingMo.get(CompositeReturnSettingType.NAME),
                        compositeReturnSettingMo.get(CompositeReturnSettingType.XML),
                        feeCategoryList);

                // The fee category stored in the parsed setting XML is compared with the
                // association's category. Matching setting ids are returned in the order their
                // association rows are listed.
                if (IntegerUtils.equals(feeCategoryId, compositeReturnSettingXmlMo.get(CompositeReturnSettingXmlType.FEE_CATEGORY))) {
                    settingIds.add(settingId);
                }
            }
            return settingIds;
        }

    }

}
