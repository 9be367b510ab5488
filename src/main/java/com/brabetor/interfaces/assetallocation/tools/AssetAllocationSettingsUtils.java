/*
 * Loads asset-allocation report settings and component settings from the database and turns their
 * stored XML into POJOs. It then resolves the classification, look-through and fund-in-fund
 * dynamic settings that a component refers to. When a lookup finds nothing, it logs a warning
 * through the message handler and falls back to a default, null or ManagedObject.NULL rather than
 * passing the exception up. The look-through settings-name id from
 * retrieveFundInFundSettingNameIdFrom is the value that retrieveFundInFundDynamicMo filters on.
 */
package com.brabetor.interfaces.assetallocation.tools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.JaxbUtils;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportComponentSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportSetting;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationComponentAssociationXmlType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetAllocationSettingsUtils {

    /**
     * Fetches the report setting whose id is stored on the configuration row and parses it; when
     * no row matches, it logs a warning naming the portfolio, configuration and begin date and
     * returns the default association.
     */
    public static AssetAllocationReportSetting retrieveAssetAllocationReportSetting(
            ManagedObject configMo,
            TechnicalContext technicalContext) {

        IntegerField idField = AssetAllocationReportSettingType.ID;
        // getFirstOrNull gives null when no setting row has that id, and the parser below turns
        // that null into the fallback path.
        ManagedObject managedObject = technicalContext
                .getDb()
                .getQueryBuilder(idField.getObjectType(), Constraints.equal(idField, configMo.get(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID)))
                .selectAll()
                .getQuery()
                .executeAsMoList()
                .getFirstOrNull();

        // A matched row with no XML still yields an empty setting rather than null, so the warning
        // is logged only when no row matched.
        AssetAllocationReportSetting reportSetting = getAssetAllocationReportSetting(managedObject);
        if(reportSetting != null){
            return reportSetting;
        }

        technicalContext.getMessageHandler().log(Message
                .warning("assetallocation.noReportSettingFound")
                .set("PTF_NAME", (Serializable) configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
                .set("CONFIGURATION_NAME", (Serializable) configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID))
                .set("DATE", configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE))
        );

        return AssetAllocationComponentAssociationXmlType.DEFAULT;
    }

    @Nullable
    public static AssetAllocationReportSetting getAssetAllocationReportSetting(final ManagedObject settingMo) {
        if (settingMo != null) {
            final String xml = settingMo.get(AssetAllocationReportSettingType.XML);
            if (xml == null) {
                return new AssetAllocationReportSetting();
            }

            return JaxbUtils.toPojo(xml, AssetAllocationReportSetting.class);

        }

        return null;
    }

    /**
     * Loads all requested codes with one IN query, so the result follows the order of the returned
     * rows, not the input order. Each requested code with no returned row is logged once. Example:
     * asking for A, B and C when only A and C exist returns two settings and warns about B.
     * Duplicate input codes collapse in the set, so a missing duplicate warns only once.
     */
    public static List<AssetAllocationReportComponentSetting> retrieveAssetAllocationReportComponentSettings(
            Db db,
            Collection<String> codeValue,
            TechnicalMessageHandler messageHandler
    ) {

        List<AssetAllocationReportComponentSetting> values = new ArrayList<>();

        StringField codeField = AssetAllocationReportComponentSettingType.CODE;
        MoList settings = db
                .getQueryBuilder(AssetAllocationReportComponentSettingType.INSTANCE, Constraints.in(codeField, codeValue))
                .selectAll()
                .getQuery()
                .executeAsMoList();

        Set<String> notFound = new HashSet<>(codeValue);
        for (ManagedObject setting : settings) {
            final AssetAllocationReportComponentSetting pojo = getAssetAllocationReportComponentSetting(setting);
            values.add(pojo);
            // The code struck off is the one parsed from the XML, not the CODE column, so the
            // missing-code check depends on the two agreeing.
            notFound.remove(pojo.getCode());
        }

        //unknown codes should log a message
        for (String code : notFound) {
            messageHandler.log(Message.warning("assetallocation.noComponentSettingFound").set("CODE", code));
        }
        return values;
    }

    /**
     * An empty or null code returns null without querying. A unique match is returned, and a
     * failed lookup logs the exception's functional message and returns ManagedObject.NULL.
     */
    public static ManagedObject retrieveManageObjectAssetAllocationComponentFromCode(Db db,
                                                                                     String reportComponentSettingCode,
                                                                                     TechnicalMessageHandler messageHandler) {

        if (StringUtils.isEmptyString(reportComponentSettingCode)) {
            return null;
        }

        StringField codeField = AssetAllocationReportComponentSettingType.CODE;
        try {
            return db.getQueryBuilder(AssetAllocationReportComponentSettingType.INSTANCE, Constraints.equal(codeField, reportComponentSettingCode)).selectAll()
                    .getQuery().executeAsUniqueMo(new Query.MessageFunctor() {
                        public Message getMessageForNoResult() {
                            return Message.warning("assetallocation.noComponentSettingFound").set("CODE", reportComponentSettingCode);
                        }

                        public Message getMessageForMultipleResults(List mos) {
                            return null;
                        }
                    });

        } catch (InvalidDataException e) {
            messageHandler.log(e.getFunctionalMessage());
        }

        // This is reached only after an InvalidDataException, so callers can tell an empty code
        // (null) apart from a failed lookup (ManagedObject.NULL).
        return ManagedObject.NULL;

    }

    @NotNull
    public static AssetAllocationReportComponentSetting getAssetAllocationReportComponentSetting(final ManagedObject setting) {
        final String xml = setting.get(AssetAllocationReportComponentSettingType.XML);
        final AssetAllocationReportComponentSetting pojo = JAXB.unmarshal(new StringReader(xml), AssetAllocationReportComponentSetting.class);
        pojo.setDbID(setting.get(AssetAllocationReportComponentSettingType.ID));
        pojo.setExternal(IntegerUtils.equals(1, setting.get(AssetAllocationReportComponentSettingType.COMPONENT_TYPE_ID)));
        return pojo;
    }

    /**
     * A null or literal "null" classification code gives the default classification id without
     * querying. Otherwise the segmentation is looked up by external code, and when none or several
     * match, a warning naming the code and the component is logged and the default id is returned.
     */
    public static Integer retrieveClassificationSettingId(AssetAllocationReportComponentSetting reportComponentSetting, TechnicalContext technicalContext) {
        String classificationSetting = reportComponentSetting.getClassificationSetting();
        // the stored value may be the string 'null'
        if (classificationSetting == null || "null".equals(classificationSetting)) {
            return UdSegmentType.DEFAULT_CLASSIF_ID;
        }

        try {
            ManagedObject uniqueMo = technicalContext.getDb()
                    .getQueryBuilder(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.EXT_CODE, classificationSetting))
                    .select(UdSegmentType.ID)
                    .getQuery()
                    .executeAsUniqueMo(new Query.MessageFunctor() {

                        @Override
                        public Message getMessageForNoResult() {
                            return Message.warning("assetallocation.segmentation.notfound").set("CLASSIF_CODE", classificationSetting).set("COMPONENT_NAME", reportComponentSetting.getCode());
                        }

                        @Override
                        public Message getMessageForMultipleResults(List mos) {
                            return Message.warning("assetallocation.multipleSegmentationsFound").set("CLASSIF_CODE", classificationSetting).set("COMPONENT_NAME", reportComponentSetting.getCode());
                        }
                    });

            // Only ID was selected, so ID is the only field that can be read from this object.
            return uniqueMo.get(UdSegmentType.ID);
        } catch (InvalidDataException e) {
            technicalContext.getMessageHandler().log(e.getFunctionalMessage());
        }

        return UdSegmentType.DEFAULT_CLASSIF_ID;
    }

    /**
     * Resolves a component's look-through setting code to a fund-in-fund settings-name id. A null
     * or "null" code returns null silently, and a failed lookup logs the functional message and
     * also returns null.
     */
    public static Integer retrieveFundInFundSettingNameIdFrom(AssetAllocationReportComponentSetting componentSetting, TechnicalContext technicalContext) {


        String lookthroughSettingCode = componentSetting.getLookthroughSetting();
        // the stored value may be the string 'null'
        if (lookthroughSettingCode == null || "null".equals(lookthroughSettingCode)) {
            return null;
        }


        try {
            ManagedObject uniqueMo = technicalContext.getDb().getQueryBuilder(FundInFundSettingsNameType.INSTANCE, Constraints.equal(FundInFundSettingsNameType.EXT_CODE, lookthroughSettingCode)).select(FundInFundSettingsNameType.ID).getQuery()
                    .executeAsUniqueMo(
                            new Query.MessageFunctor() {

                                public Message getMessageForNoResult() {
                                    return Message.warning("lookthroughsetting.nofound").set("CODE", lookthroughSettingCode);
                                }

                                public Message getMessageForMultipleResults(List mos) {
                                    return null;
                                }
                            }

                    );
            return uniqueMo.get(FundInFundSettingsNameType.ID);

        } catch (InvalidDataException e) {
            technicalContext.getMessageHandler().log(e.getFunctionalMessage());
        }


        return null;
    }

    /**
     * A null id returns null without querying; otherwise it returns the dynamic settings row
     * linked to that settings-name id.
     */
    public static ManagedObject retrieveFundInFundDynamicMo(Integer fundinfundSettingsNameId, TechnicalContext context) {
        Optional<Integer> fundinfundSettingsNameIdOptional = Optional.ofNullable(fundinfundSettingsNameId);
        // When the helper returns null, map produces an empty Optional and orElse again gives
        // null, so both the no-id case and the failed-lookup case end in null.
        return fundinfundSettingsNameIdOptional.map(name -> createAndLaunchQueryToRetrieveStopLevel(name, context)).orElse(null);

    }

    @Nullable
    private static ManagedObject createAndLaunchQueryToRetrieveStopLevel(Integer fundinFundSettingsTypeNameId, TechnicalContext context) {
        try {
            return context.getDb()
                    .getQueryBuilder(FundInFundDynamicSettingsType.INSTANCE, Constraints.equal(FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID, fundinFundSettingsTypeNameId))
                    .selectAll()
                    .getQuery().executeAsUniqueMo(
                            new Query.MessageFunctor() {

                                public Message getMessageForNoResult() {
                                    return Message.warning("msg.fundInFundDynamicSettings.notFund").set("ID", fundinFundSettingsTypeNameId);
                                }

                                public Message getMessageForMultipleResults(List mos) {
                                    return null;
                                }
                            }
                    );
        } catch (InvalidDataException e) {
            context.getMessageHandler().log(e.getFunctionalMessage());
            return null;
        }

    }
}
