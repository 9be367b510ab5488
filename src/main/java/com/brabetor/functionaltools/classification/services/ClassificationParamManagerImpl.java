/*
 * Builds a ClassificationParam for duration analysis. It queries the group parameter rows of one
 * portfolio and segmentation that are flagged diversified, then those flagged lever, and then
 * loads the lever group row by its id. Each missing or ambiguous setting is logged as an error
 * through the supplied message handler for the begin and end dates. Loading then goes on with
 * whatever was found instead of stopping.
 */
package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static java.lang.Boolean.TRUE;

public class ClassificationParamManagerImpl implements ClassificationParamManager {

    private final Db db;

    public ClassificationParamManagerImpl(Db db) {
        this.db = db;
    }

    @Override
    public ClassificationParam loadForDurationAnalysis(Integer portfId,
                                                       String portfName,
                                                       Integer segmentId,
                                                       Date beginDate,
                                                       Date endDate,
                                                       TechnicalMessageHandler messageHandler) {
        // get diversified groups
        MoList diversifiedGroupMos = getGroupsByType(portfId, segmentId, AttrUdgroupParamType.IS_DIVERSIFIED);
        // An empty diversified list is only logged and is still put into the result, so
        // getDiversifiedParamMo then returns null for every id.
        if (diversifiedGroupMos.isEmpty()) {
            messageHandler.log(Message.error("msg.attrEffect.noDiversifiedGroup")
                    .set("PORTF_NAME", portfName)
                    .set("PORTF_ID", portfId)
                    .set("SEGMENTATION_ID", segmentId), beginDate, endDate);
        }

        // get lever groups
        MoList leverGroupMos = getGroupsByType(portfId, segmentId, AttrUdgroupParamType.IS_LEVER);
        if (leverGroupMos.isEmpty()) {
            messageHandler.log(Message.error("msg.attrEffect.noLeverGroup")
                    .set("PORTF_NAME", portfName)
                    .set("PORTF_ID", portfId)
                    .set("SEGMENTATION_ID", segmentId), beginDate, endDate);
            // With no lever row there is no id to read, so the result carries a null lever id and
            // a null lever object.
            return new ClassificationParam(diversifiedGroupMos, null, null);
        } else if (leverGroupMos.size() > 1) {
            // With several lever rows the error is logged, but the first row of the query result
            // is still used below.
            messageHandler.log(Message.error("msg.attrEffect.tooManyLeverGroups")
                    .set("PORTF_NAME", portfName)
                    .set("PORTF_ID", portfId)
                    .set("SEGMENTATION_ID", segmentId), beginDate, endDate);
        }
        // The list cannot be empty here, so getFirstOrNull returns a row.
        Integer leverGroupId = leverGroupMos.getFirstOrNull().get(AttrUdgroupParamType.USER_DEFINED_GROUP_ID);
        // if set, find Lever Group (UDGROUP) from database
        if (leverGroupId == null) {
            // A lever row without a group id gives the same empty lever result, and nothing is
            // logged for it.
            return new ClassificationParam(diversifiedGroupMos, null, null);
        }
        MoList groupMos = db.getQueryBuilder(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.ID, leverGroupId)).selectAll().getQuery().executeAsMoList();
        ManagedObject leverGroupMo = groupMos.getFirstOrNull();
        // When the id matches no UDGROUP row, the noLeverGroup error is logged again. The returned
        // param still carries the id, paired with a null group object.
        if (leverGroupMo == null) {
            messageHandler.log(Message.error("msg.attrEffect.noLeverGroup")
                    .set("PORTF_NAME", portfName)
                    .set("PORTF_ID", portfId)
                    .set("SEGMENTATION_ID", segmentId), beginDate, endDate);
        }
        return new ClassificationParam(diversifiedGroupMos, leverGroupId, leverGroupMo);
    }

    /**
     * Shared query for both group kinds: parameter rows matching the portfolio, the segmentation
     * and the given boolean flag set to TRUE.
     */
    private MoList getGroupsByType(Integer portfId, Integer segmentId, BooleanField paramTypeField) {
        return db.getQueryBuilder(AttrUdgroupParamType.INSTANCE,
                and(equal(AttrUdgroupParamType.ATPTF_ID, portfId),
                        equal(AttrUdgroupParamType.UD_SEGMENT_ID, segmentId),
                        equal(paramTypeField, TRUE)
                )).selectAll().getQuery().executeAsMoList();
    }

}
