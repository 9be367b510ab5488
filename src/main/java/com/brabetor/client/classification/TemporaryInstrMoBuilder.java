/*
 * Turns inspection result detail objects into temporary inspection-instrument objects, one per
 * distinct (group, instrument, message status) combination, and captures a generic message on the
 * side. createTemporaryMos parses each detail object's XML into instrument details and merges
 * details that share a DoublonKey into one DetailContainer. The container chains release numbers
 * and narrows the date range, then pushes those merged values back into its first detail before
 * the object is built. IDs come from a static counter shared by every builder instance.
 * getGenericMessage only has content after createTemporaryMos has met a generic-message detail.
 */
package com.brabetor.client.classification;

import com.brabetor.checks.InstrumentInspectionResultDetailBuilder;
import com.brabetor.checks.classif.GenericInspectionResultDetail;
import com.brabetor.checks.classif.InstrumentInfo;
import com.brabetor.checks.classif.InstrumentInspectionResultDetail;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TemporaryInstrMoBuilder
{
    /**
     * Shared by all instances and never reset, so IDs keep rising across calls and builders; the
     * first object ever built gets 1.
     */
    private static int newInstrId = 1;
    private final ReadOnlyMoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoStringifier instrMoStringifier;
    private final MessageParamStringifier paramStringifier;
    /**
     * Stays empty until createTemporaryMos meets a generic-message detail; a later such detail
     * overwrites an earlier one.
     */
    private String genericMsg = "";

    TemporaryInstrMoBuilder(ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler)
    {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        instrMoStringifier = new InstrumentMoStringifier(descriptionHandler);
        // Message parameters are rendered in the current locale of the object set given here.
        paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(),
                moSet.getCurrentLocale());
    }

    String getGenericMessage()
    {
        return genericMsg;
    }

    /**
     * Objects of any type other than InspectionResultDetailType are skipped. The returned list
     * follows HashMap iteration order, not the input order.
     */
    List<ManagedObject> createTemporaryMos(List<ManagedObject> resultMos)
    {
        Map<DoublonKey, DetailContainer> tmp = new HashMap<>();

        for(ManagedObject detailMo : resultMos) {
            if(InspectionResultDetailType.INSTANCE.equals(detailMo.getObjectType())) {
                // entity type 53 carries the generic message instead of instrument details
                if(detailMo.get(InspectionResultDetailType.ENTITY_TYPE_ID) == 53) {
                    createGenericMessage(detailMo.get(InspectionResultDetailType.XML_RESULT), paramStringifier);
                    continue;
                }

                List<InstrumentInspectionResultDetail> details = InstrumentInspectionResultDetailBuilder
                        .convert(detailMo.get(InspectionResultDetailType.XML_RESULT));

                for(InstrumentInspectionResultDetail detail : details) {
                    // Two details merge when they share the source bucket, the detail object's
                    // ENTITY_ID and the derived message status, even if they come from different
                    // detail objects.
                    DoublonKey key = new DoublonKey(detail.getSourceBucketId(), detailMo.get(InspectionResultDetailType.ENTITY_ID),
                            detail.getMessageStatus(detailMo.get(InspectionResultDetailType.STATUS_ID)));

                    // Only the first detail for a key keeps its message, wrong attributes and
                    // detail object; later ones contribute only their release number and dates.
                    if(tmp.containsKey(key)) {
                        DetailContainer detailContainer = tmp.get(key);
                        detailContainer.update(detail.getInstrumentInfo());
	    		}
	    		else {
	    			tmp.put(key, new DetailContainer(detail, detailMo));
	    		}
	    	}
	    	}
	    }

        List<ManagedObject> results = new ArrayList<>();

        for(Map.Entry<DoublonKey, DetailContainer> entry : tmp.entrySet()) {
            DetailContainer container = entry.getValue();
            // Must run before the message is built below, so the message reflects the merged
            // version and dates.
            container.complete();

            // RESULT_ID and DETAIL_ID come from the first detail object seen for this key, and
            // NAME is resolved through InstrumentMoStringifier.
            ManagedObject instrMo = ManagedObjectBuilder.init(InspectionInstrType.INSTANCE)
                    .set(InspectionInstrType.ID, newInstrId++)
                    .set(InspectionInstrType.RESULT_ID, container.detailMo.get(InspectionResultDetailType.INSPECTION_RESULT_ID))
                    .set(InspectionInstrType.DETAIL_ID, container.detailMo.get(InspectionResultDetailType.ID))
                    .set(InspectionInstrType.GROUP_ID, container.detail.getSourceBucketId())
                    .set(InspectionInstrType.INSTR_ID, container.detailMo.get(InspectionResultDetailType.ENTITY_ID))
                    .set(InspectionInstrType.RELEASE_NUMBER, container.version)
                    .set(InspectionInstrType.NAME, instrMoStringifier.toString(container.detailMo, moSet))
                    .set(InspectionInstrType.STATUS_ID, container.getStatus())
                    .set(InspectionInstrType.MESSAGE,
                            container.detail.getMessage(moSet, paramStringifier, descriptionHandler)).getMo();

            results.add(instrMo);
        }

        return results;
    }

    /**
     * Only the first parsed element is used, and it is cast to GenericInspectionResultDetail. An
     * empty parse leaves the current message unchanged.
     */
    private void createGenericMessage(String xml, MessageParamStringifier paramStringifier)
    {
        List results = InstrumentInspectionResultDetailBuilder.convert(xml);
        if(!results.isEmpty()) {
            GenericInspectionResultDetail genericInspectionResultDetail = (GenericInspectionResultDetail)results.get(0);

            this.genericMsg = genericInspectionResultDetail.getMessage(paramStringifier);
        }
    }

    /**
     * Value key for merging details; any of the three parts may be null, and two nulls in the same
     * position count as equal.
     */
    private static class DoublonKey
    {
        private final Integer statusId;
        private final Integer groupId;
        private final Integer instrId;

        private DoublonKey(Integer groupId, Integer instrId, Integer statusId)
        {
            this.groupId = groupId;
            this.instrId = instrId;
            this.statusId = statusId;
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o) {
                return true;
            }
            if(o == null || getClass() != o.getClass()) {
                return false;
            }

            DoublonKey key = (DoublonKey)o;

            if(groupId != null ? !groupId.equals(key.groupId) : key.groupId != null) {
                return false;
            }
            if(instrId != null ? !instrId.equals(key.instrId) : key.instrId != null) {
                return false;
            }
            return statusId != null ? statusId.equals(key.statusId) : key.statusId == null;
        }

        @Override
        public int hashCode()
        {
            int result = statusId != null ? statusId.hashCode() : 0;
            // Uses the same three fields as equals, so equal keys hash alike; e.g. status 2, group
            // 5, instr 7 gives (2*29+5)*29+7 = 1834.
            result = 29 * result + (groupId != null ? groupId.hashCode() : 0);
            result = 29 * result + (instrId != null ? instrId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Names a detail's instrument by looking up the ATTRInstrRefType object keyed by the detail's
     * ENTITY_ID and delegating to that type's stringifier; returns "" when the set lacks it.
     */
    private static class InstrumentMoStringifier implements MoStringifier
    {
        private final MoStringifier stringifier;

        private InstrumentMoStringifier(MoDescriptionHandler descriptionHandler)
        {
            this.stringifier = descriptionHandler.getStringifier(ATTRInstrRefType.INSTANCE);
        }

        @Override
        public String toString(ManagedObject detailMo, ReadOnlyMoSet moSet)
        {
            Integer instrId = detailMo.get(InspectionResultDetailType.ENTITY_ID);
            ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, instrId));

            if(instrMo == null) {
                return "";
            }
            else {
                return this.stringifier.toString(instrMo, moSet);
            }
        }
    }

    /**
     * Accumulates merged values for one DoublonKey, keeping the first detail and its object as the
     * base.
     */
    private static class DetailContainer
    {
        private final InstrumentInspectionResultDetail detail;
        private final ManagedObject detailMo;
        private final String wrongAttributes;
        private String version;
        private Date beginDate;
        private Date endDate;

        DetailContainer(InstrumentInspectionResultDetail detail, ManagedObject detailMo)
        {
            this.detailMo = detailMo;
            this.detail = detail;
            this.version = detail.getInstrumentInfo().getReleaseNumber().toString();
            this.beginDate = detail.getInstrumentInfo().getBeginDate();
            this.endDate = detail.getInstrumentInfo().getEndDate();
            this.wrongAttributes = detail.getInstrumentInfo().getWrongAttributes();
        }

        void update(InstrumentInfo instrumentInfo)
        {
            // Release numbers are chained in input order; e.g. first "3", then 4 and 5 gives "3 -
            // 4 - 5".
            this.version = version + " - " + instrumentInfo.getReleaseNumber().toString();

            // Keeps the later of the two begin dates and, below, the earlier of the two end dates,
            // so the range shrinks to the overlap of all merged details.
            if(DateUtils.compare(beginDate, instrumentInfo.getBeginDate()) < 0) {
                beginDate = instrumentInfo.getBeginDate();
            }

            if(DateUtils.compare(instrumentInfo.getEndDate(), endDate) < 0) {
                endDate = instrumentInfo.getEndDate();
            }
        }

        /**
         * Recomputed from the first detail and object, so it matches the status part of this
         * container's key.
         */
        Integer getStatus()
        {
            return detail.getMessageStatus(detailMo.get(InspectionResultDetailType.STATUS_ID));
        }

        void complete()
        {
            // wrongAttributes is taken from the first detail only; later merged details never
            // change it.
            detail.update(version, beginDate, endDate, wrongAttributes);
        }
    }

}
