/*
 * Turns inspection result detail objects into temporary inspection-share objects for display, one
 * per distinct group, share and status, each named after the portfolio share class it points to
 * and carrying a localized message. createTemporaryMos parses the XML result of each detail, keys
 * the parsed share details in a map, then builds one object per map entry. Generic details take a
 * side path through createGenericMessage, which updates the text that getGenericMessage returns,
 * so that text is only meaningful after createTemporaryMos has run. Ids come from a static counter
 * shared by every instance.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.control;

import com.brabetor.checks.InstrumentInspectionResultDetailBuilder;
import com.brabetor.checks.classif.GenericInspectionResultDetail;
import com.brabetor.checks.classif.share.ShareInspectionResultDetail;
import com.brabetor.checks.classif.share.ShareInspectionResultDetailBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TemporaryShareMoBuilder {

	/**
	 * Static, so it is shared by all builders and never reset. Each created object consumes one
	 * value, so ids keep rising across calls and instances.
	 */
	private static int newShareId = 1; // incremental temporary id for inspection shares
	private final ReadOnlyMoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoStringifier shareMoStringifier;
	private final MessageParamStringifier paramStringifier;
	/**
	 * Stays empty when no generic detail parses to a result. Otherwise the last generic detail
	 * that parses to a non-empty list sets it.
	 */
	private String genericMsg = "";

	TemporaryShareMoBuilder(final ReadOnlyMoSet moSet, final MoDescriptionHandler descriptionHandler) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		shareMoStringifier = new ShareMoStringifier();
		// Built once from the set's current locale and reused for both the generic message and
		// every share message.
		paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale());
	}

	String getGenericMessage() {
		return genericMsg;
	}

	/**
	 * Details whose entity type id is GENERIC_ENTITY only set the generic message and yield no object. Every
	 * other detail expands into one object per parsed share detail. Duplicates on (group, share,
	 * status) collapse, and the last one seen wins. Output order follows HashMap iteration, not
	 * input order.
	 */
	List<ManagedObject> createTemporaryMos(final List<ManagedObject> resultMos) {

		Map<DoublonKey, DetailContainer> tmp = new HashMap<>();

		for (ManagedObject detailMo : resultMos) {

			// Objects of any other type are skipped without effect.
			if (InspectionResultDetailType.INSTANCE == detailMo.getObjectType()) {

				// details of this entity type only carry the generic message
				if ( detailMo.get(InspectionResultDetailType.ENTITY_TYPE_ID).intValue() == TEntityTypeType.GENERIC_ENTITY) {
					createGenericMessage(detailMo.get(InspectionResultDetailType.XML_RESULT),(paramStringifier));
					continue;
				}

				// One detail object can expand into several parsed share details, and each of them
				// gets its own key.
				List<ShareInspectionResultDetail> details = ShareInspectionResultDetailBuilder.convert(detailMo.get(InspectionResultDetailType.XML_RESULT));

				for (ShareInspectionResultDetail detail : details) {
					// The key mixes sources: the group comes from the parsed detail, the share id
					// from the detail object, and the status from getMessageStatus applied to the
					// object's status id. For example, two details for share 7 in group 3 that
					// both resolve to status 2 give equal keys, so the second replaces the first.
					DoublonKey key = new DoublonKey(detail.getSourceBucketId(), detailMo.get(InspectionResultDetailType.ENTITY_ID), detail.getMessageStatus(detailMo.get(InspectionResultDetailType.STATUS_ID)));
					tmp.put(key, new DetailContainer(detail, detailMo));
				}
			}

		}

		List<ManagedObject> results = new ArrayList<>();

		for (Map.Entry<DoublonKey, DetailContainer> entry : tmp.entrySet()) {
			DetailContainer container = entry.getValue();
			// With the counter at 5 and three map entries, the objects get ids 5, 6 and 7, and the
			// counter ends at 8. The status is recomputed through getStatus in the same way it was
			// computed for the key.
			ManagedObject shareMo = ManagedObjectBuilder.init(InspectionShareType.INSTANCE).set(InspectionShareType.ID, newShareId++)
					.set(InspectionShareType.RESULT_ID, container.detailMo.get(InspectionResultDetailType.INSPECTION_RESULT_ID))
					.set(InspectionShareType.DETAIL_ID, container.detailMo.get(InspectionResultDetailType.ID))
					.set(InspectionShareType.GROUP_ID, container.detail.getSourceBucketId())
					.set(InspectionShareType.SHARE_ID, container.detailMo.get(InspectionResultDetailType.ENTITY_ID))
					.set(InspectionShareType.NAME, shareMoStringifier.toString(container.detailMo, moSet))
					.set(InspectionShareType.STATUS_ID, container.getStatus())
					.set(InspectionShareType.MESSAGE, container.detail.getMessage(moSet, paramStringifier, descriptionHandler)).getMo();
			results.add(shareMo);
		}

		return results;
	}

	private void createGenericMessage(final String xml, MessageParamStringifier paramStringifier) {
		// Only the first converted element is used, and it is cast to
		// GenericInspectionResultDetail. An empty list leaves the previous message unchanged.
		List results = InstrumentInspectionResultDetailBuilder.convert(xml);
		if (!results.isEmpty()) {
			GenericInspectionResultDetail genericInspectionResultDetail = (GenericInspectionResultDetail) results.get(0);
			genericMsg = genericInspectionResultDetail.getMessage(paramStringifier);
		}
	}

	/**
	 * Equality treats two null components as matching, so keys with missing ids still group
	 * together.
	 */
	private static class DoublonKey {
		private final Integer groupId;
		private final Integer shareId;
		private final Integer statusId;

		private DoublonKey(final Integer groupId, final Integer shareId, final Integer statusId) {
			this.groupId = groupId;
			this.shareId = shareId;
			this.statusId = statusId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			DoublonKey key = (DoublonKey) o;

			if (groupId != null ? !groupId.equals(key.groupId) : key.groupId != null) return false;
			if (shareId != null ? !shareId.equals(key.shareId) : key.shareId != null) return false;
			return statusId != null ? statusId.equals(key.statusId) : key.statusId == null;

		}

		@Override
		public int hashCode() {
			int result = groupId != null ? groupId.hashCode() : 0;
			// The hash is built with a multiplier of 29 and uses 0 for null. Group 1, share 2,
			// status 3 gives (1*29+2)*29+3 = 902.
			result = 29 * result + (shareId != null ? shareId.hashCode() : 0);
			result = 29 * result + (statusId != null ? statusId.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Resolves the share class through the detail's entity id. It returns an empty string rather
	 * than null when the set does not hold that share class.
	 */
	private static class ShareMoStringifier implements MoStringifier {

		public String toString(final ManagedObject detailMo, final ReadOnlyMoSet moSet) {
			Integer shareId = detailMo.get(InspectionResultDetailType.ENTITY_ID);
			ManagedObject shareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId));

			if (shareMo == null) {
				return "";
			}

			return shareMo.get(PortfolioShareClassType.NAME);
		}
	}

	/**
	 * Keeps the parsed detail next to its source object because the built share object needs
	 * fields from both.
	 */
	private static class DetailContainer {
		private final ShareInspectionResultDetail detail;
		private final ManagedObject detailMo;

		DetailContainer(final ShareInspectionResultDetail detail, final ManagedObject detailMo) {
			this.detailMo = detailMo;
			this.detail = detail;
		}

		Integer getStatus() {
			return detail.getMessageStatus(detailMo.get(InspectionResultDetailType.STATUS_ID));
		}
	}
}
