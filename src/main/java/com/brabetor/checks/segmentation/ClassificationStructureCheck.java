/*
 * Validates the structure of a user-defined segmentation and reports errors against the segment
 * and its links. process runs four passes in a fixed order: no typology at the root, checks on the
 * cash, aggregated and unassigned groups by segment type, a single-typology rule for groupings,
 * and a ban on those groups for groupings and filtering axes. Portfolio and share classifications
 * skip the root, grouping and ban passes and only get the unassigned-group check. Each referenced
 * group is first looked up by key, and only when it exists are the root, typology and child checks
 * run against the UdHierarchyType and TypologyGroupType rows of the read-only set.
 */
package com.brabetor.checks.segmentation;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.util.Date;
import java.util.List;

public class ClassificationStructureCheck extends AbstractMoCheck {

	/**
	 * Set only by the second constructor, it limits the check to the segment with this key; left
	 * null by the default constructor, so every segment is checked.
	 */
	private final ManagedObject segmentMo;

	public ClassificationStructureCheck() {
		super(UdSegmentType.INSTANCE);
		segmentMo = null;
	}

	public ClassificationStructureCheck(ManagedObject segmentMo) {
		super(UdSegmentType.INSTANCE);
		this.segmentMo = segmentMo;

	}

	/**
	 * Lists the types besides UdSegmentType that the check expects in the set; groups, hierarchy
	 * rows and typology links are all queried by the methods below.
	 */
	@Override
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[] { UdSegmentLgType.INSTANCE, UdGroupType.INSTANCE, UdGroupLgType.INSTANCE,
		        UdHierarchyType.INSTANCE, TypologyGroupType.INSTANCE };
	}

	@Override
	public void process(ManagedObject segmentMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
	        QueryBuilderFactory queryBuilderFactory, MoReport report) {
		// Comparison is by key, so the match does not depend on the set returning the same
		// instance that was passed to the constructor.
		if (this.segmentMo != null) {
			if (!segmentMo.getKey().equals(this.segmentMo.getKey())) {
				return;
			}
		}

		// Every pass runs whatever earlier passes reported, so a single segment can collect
		// several messages.
		checkTypoAtRoot(moSet, report, segmentMo);

		checkSegmentation(segmentMo, moSet, report);

		checkGrouping(segmentMo, moSet, report);

		checkNoSpecificBuckets(segmentMo, report);
	}

	/**
	 * Instrument classifications get the cash, aggregated and unassigned checks, and portfolio or
	 * share classifications only the unassigned one. Since checkUnassignedGroup reports a missing
	 * unassigned link, every classification of these three kinds must define one. Other segment
	 * types get nothing here.
	 */
	private void checkSegmentation(ManagedObject segmentMo, ReadOnlyMoSet moSet, MoReport report) {
		if (TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))) {
			checkCashGroup(segmentMo, moSet, report);
			checkAggregatedGroup(segmentMo, moSet, report);
			checkUnassignedGroup(segmentMo, moSet, report);
		}
		if (TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))
		        || TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))) {
			checkUnassignedGroup(segmentMo, moSet, report);
		}
	}

	private void checkGrouping(ManagedObject segmentMo, ReadOnlyMoSet moSet, MoReport report) {
		if (TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))
		        || TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))) {
			return;
		}
		final Integer segmentId = segmentMo.get(UdSegmentType.ID);

		// Only segments of type GROUP_ID go further; other non-classification types end here
		// without a message.
		if (TSegmentTypeType.GROUP_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))) {
			List<ManagedObject> groupMos = moSet.getAll(UdGroupType.INSTANCE, new MoFilter() {

				@Override
				public boolean accept(ManagedObject groupMo) {
					return groupMo.get(UdGroupType.UD_SEGMENT_ID).equals(segmentId);
				}
			});

			// all groups of a grouping must share a single typology
			Integer typoDescId = null;
			for (ManagedObject groupMo : groupMos) {
				final Integer groupId = groupMo.get(UdGroupType.ID);

				List<ManagedObject> typoGroupMos = moSet.getAll(TypologyGroupType.INSTANCE, new MoFilter() {

					@Override
					public boolean accept(ManagedObject typoGroupMo) {

						return typoGroupMo.get(TypologyGroupType.GROUP_ID).equals(groupId);
					}
				});

				for (ManagedObject typoGroupMo : typoGroupMos) {
					Integer currentTypoDescId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
					// The first typology row found becomes the reference. For example, rows with
					// typologies 4, 4 and 9 report on the row holding 9.
					if (typoDescId == null) {
						typoDescId = currentTypoDescId;
					}
					if (!typoDescId.equals(currentTypoDescId)) {
						report.addMessage(typoGroupMo.getKey(), TypologyGroupType.TYPOLOGY_DESCR_ID,
						        Message.error("msg.segmentation.grouping.mustHaveOnlyOneTypo"));
						// Returning here stops both loops, so only the first mismatch of a
						// grouping is reported.
						return;
					}
				}
			}
		}
	}

	/**
	 * Groupings and filtering axes may not point to any special group, and each of the three links
	 * that is set gets its own error naming the segment through EXT_NAME. Instrument
	 * classifications are neither type and pass without messages.
	 */
	private void checkNoSpecificBuckets(ManagedObject segmentMo, MoReport report) {
		if (TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))
		        || TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))) {
			return;
		}

		Integer segmentTypeId = segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID);
		if (TSegmentTypeType.GROUP_ID.equals(segmentTypeId) || TSegmentTypeType.FILTERING_AXIS_ID.equals(segmentTypeId)) {
			if (segmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID) != null) {
				report.addMessage(
				        segmentMo.getKey(),
				        UdSegmentType.UNASSIGNED_GROUP_ID,
				        Message.error("msg.segmentation.unassignedGroupForbidden").set("SEGM_NAME",
				                segmentMo.get(UdSegmentType.EXT_NAME)));
			}
			if (segmentMo.get(UdSegmentType.CASH_GROUP_ID) != null) {
				report.addMessage(
				        segmentMo.getKey(),
				        UdSegmentType.CASH_GROUP_ID,
				        Message.error("msg.segmentation.cashGroupForbidden").set("SEGM_NAME",
				                segmentMo.get(UdSegmentType.EXT_NAME)));
			}
			if (segmentMo.get(UdSegmentType.AGGREGATED_GROUP_ID) != null) {
				report.addMessage(
				        segmentMo.getKey(),
				        UdSegmentType.AGGREGATED_GROUP_ID,
				        Message.error("msg.segmentation.aggregatedGroupForbidden").set("SEGM_NAME",
				                segmentMo.get(UdSegmentType.EXT_NAME)));
			}
		}
	}

	/**
	 * Matches typology rows whose GROUP_ID equals the segment's own id, which the error treats as
	 * typology placed at the root. Any number of matches gives a single error on the segment's ID
	 * field.
	 */
	private void checkTypoAtRoot(ReadOnlyMoSet moSet, MoReport report, ManagedObject segmentMo) {
		if (TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))
		        || TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))) {
			return;
		}
		final Integer segmentId = segmentMo.get(UdSegmentType.ID);
		List typoGroupMos = moSet.getAll(TypologyGroupType.INSTANCE, new MoFilter() {

			@Override
			public boolean accept(ManagedObject typoGroupMo) {
				return typoGroupMo.get(TypologyGroupType.GROUP_ID).equals(segmentId);
			}
		});

		if (!typoGroupMos.isEmpty()) {
			report.addMessage(segmentMo.getKey(), UdSegmentType.ID,
			        Message.error("msg.segmentation.typoForbiddenAtRoot"));
		}

	}

	/**
	 * Existence is checked first, and a missing group gets only the hasBeenDeleted message,
	 * because the later checks would have no group to look at. Unlike the aggregated and
	 * unassigned groups, the cash group is not checked for typology.
	 */
	private void checkCashGroup(ManagedObject segmentMo, ReadOnlyMoSet moSet, MoReport report) {
		Integer cashGroupId = segmentMo.get(UdSegmentType.CASH_GROUP_ID);
		if (cashGroupId != null) {
			boolean groupExist = checkGroupExist(moSet, cashGroupId, report, segmentMo, UdSegmentType.CASH_GROUP_ID,
			        Message.error("msg.segmentation.cashGroup.hasBeenDeleted").set("GROUP_ID", cashGroupId));
			if (!groupExist) {
				return;
			}
			checkGroupIsAtRoot(moSet, cashGroupId, report, segmentMo, UdSegmentType.CASH_GROUP_ID,
			        Message.error("msg.segmentation.cashGroup.mustBeAtRoot"));
			checkGroupHasNoChilds(moSet, cashGroupId, report, segmentMo, UdSegmentType.CASH_GROUP_ID,
			        Message.error("msg.segmentation.cashGroup.cantHaveChild"));
		}
	}

	/**
	 * Same order as the cash group: existence, then root position, then no typology and no
	 * children, each adding its own message.
	 */
	private void checkAggregatedGroup(ManagedObject segmentMo, ReadOnlyMoSet moSet, MoReport report) {
		Integer aggregatedGroupId = segmentMo.get(UdSegmentType.AGGREGATED_GROUP_ID);
		if (aggregatedGroupId != null) {
			boolean groupExist = checkGroupExist(moSet, aggregatedGroupId, report, segmentMo,
			        UdSegmentType.AGGREGATED_GROUP_ID,
			        Message.error("msg.segmentation.aggregatedGroup.hasBeenDeleted").set("GROUP_ID", aggregatedGroupId));
			if (!groupExist) {
				return;
			}
			checkGroupIsAtRoot(moSet, aggregatedGroupId, report, segmentMo, UdSegmentType.AGGREGATED_GROUP_ID,
			        Message.error("msg.segmentation.aggregatedGroup.mustBeAtRoot"));
			checkGroupHasNoTypology(moSet, aggregatedGroupId, report, segmentMo, UdSegmentType.AGGREGATED_GROUP_ID,
			        Message.error("msg.segmentation.aggregatedGroup.typoForbidden"));
			checkGroupHasNoChilds(moSet, aggregatedGroupId, report, segmentMo, UdSegmentType.AGGREGATED_GROUP_ID,
			        Message.error("msg.segmentation.aggregatedGroup.cantHaveChild"));
		}

	}

	/**
	 * Unlike the cash and aggregated groups, an unset link is itself an error, so every
	 * classification that reaches this method must name an unassigned group.
	 */
	private void checkUnassignedGroup(ManagedObject segmentMo, ReadOnlyMoSet moSet, MoReport report) {
		Integer unassignedGroupId = segmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID);
		if (unassignedGroupId != null) {

			boolean groupExist = checkGroupExist(moSet, unassignedGroupId, report, segmentMo,
			        UdSegmentType.UNASSIGNED_GROUP_ID,
			        Message.error("msg.segmentation.unassignedGroup.hasBeenDeleted").set("GROUP_ID", unassignedGroupId));
			if (!groupExist) {
				return;
			}

			checkGroupIsAtRoot(moSet, unassignedGroupId, report, segmentMo, UdSegmentType.UNASSIGNED_GROUP_ID,
			        Message.error("msg.segmentation.unassignedGroup.mustBeAtRoot"));
			checkGroupHasNoTypology(moSet, unassignedGroupId, report, segmentMo, UdSegmentType.UNASSIGNED_GROUP_ID,
			        Message.error("msg.segmentation.unassignedGroup.typoForbidden"));
			checkGroupHasNoChilds(moSet, unassignedGroupId, report, segmentMo, UdSegmentType.UNASSIGNED_GROUP_ID,
			        Message.error("msg.segmentation.UnassignedGroup.cantHaveChild"));
		} else {
			report.addMessage(segmentMo.getKey(), UdSegmentType.UNASSIGNED_GROUP_ID,
			        Message.error("msg.segmentation.noUnassignedGroup"));
		}
	}

	/**
	 * Check the existence of the group
	 * @return true if group exist false otherwise
	 */
	private boolean checkGroupExist(ReadOnlyMoSet moSet, Integer groupId, MoReport report, ManagedObject segmentMo,
	        LinkField fieldToCheck, Message message) {
		// The key is built from UdGroupType and the id, and a null result means the referenced
		// group is not in the set. The caller's message is then attached to the caller's link
		// field.
		ManagedObject groupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId));
		if (groupMo == null) {
			report.addMessage(segmentMo.getKey(), fieldToCheck, message);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Called for all three special groups whatever the parameter name. A group has children when
	 * any hierarchy row names it as ANCESTOR_ID, and one error is added however many rows match.
	 */
	private void checkGroupHasNoChilds(ReadOnlyMoSet moSet, final Integer unassignedGroupId, MoReport report,
	        ManagedObject segmentMo, LinkField fieldToCheck, Message message) {
		List hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE, new MoFilter() {

			@Override
			public boolean accept(ManagedObject hierarchyMo) {
				return unassignedGroupId.equals(hierarchyMo.get(UdHierarchyType.ANCESTOR_ID));
			}
		});

		if (!hierarchyMos.isEmpty()) {
			report.addMessage(segmentMo.getKey(), fieldToCheck, message);
		}
	}

	/**
	 * The group counts as at the root when exactly one hierarchy row has it as GROUP_ID and the
	 * segment as ANCESTOR_ID. Zero such rows, or two or more, both produce the message.
	 */
	private void checkGroupIsAtRoot(ReadOnlyMoSet moSet, final Integer unassignedGroupId, MoReport report,
	        ManagedObject segmentMo, LinkField fieldToCheck, Message message) {
		final Integer segmentId = segmentMo.get(UdSegmentType.ID);
		List hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE, new MoFilter() {

			@Override
			public boolean accept(ManagedObject hierarchyMo) {
				return unassignedGroupId.equals(hierarchyMo.get(UdHierarchyType.GROUP_ID))
				        && segmentId.equals(hierarchyMo.get(UdHierarchyType.ANCESTOR_ID));
			}
		});
		if (hierarchyMos.size() == 1) {
			return;
		} else {
			report.addMessage(segmentMo.getKey(), fieldToCheck, message);
		}

	}

	/**
	 * Any typology row attached to the group is an error, and one message is added however many
	 * rows exist.
	 */
	private void checkGroupHasNoTypology(ReadOnlyMoSet moSet, final Integer unassignedGroupId, MoReport report,
	        ManagedObject segmentMo, LinkField groupIdField, Message message) {
		List typoGroupMos = getTypoGroupMos(moSet, unassignedGroupId);
		if (!typoGroupMos.isEmpty()) {
			report.addMessage(segmentMo.getKey(), groupIdField, message);
		}
	}

	/**
	 * Null objects are skipped, and groupId.equals is called on the row's value, so a row with a
	 * null GROUP_ID simply does not match.
	 */
	private List getTypoGroupMos(ReadOnlyMoSet moSet, final Integer groupId) {
		return moSet.getAll(TypologyGroupType.INSTANCE, new MoFilter() {

			@Override
			public boolean accept(ManagedObject typoGroupMo) {

				return typoGroupMo != null && groupId.equals(typoGroupMo.get(TypologyGroupType.GROUP_ID));
			}
		});
	}
}
