/*
 * Static helpers for the classification client that answer questions about the selected segment
 * and groups, load a segment's groups with related typology, hierarchy, currency and audit data
 * into a MoSet, create groups and test timelines against currency dates. Loading runs one batch of
 * queries scoped by the segment ID and may add audit comments. It then resets the MoSet for those
 * types and loads typology values taken from the typology groups just placed there, so the second
 * step depends on the first. Copying between segments reuses the given set or loads a fresh one
 * for the other segment.
 */
package com.brabetor.client.classification.mo.utils;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.client.utils.classification.UdGroupChildrenHelper;
import com.brabetor.client.utils.classification.UdGroupChildrenHelperFactory;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.segmentation.CategoryLoader;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.awt.Color;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ClassificationMoUtils {

	public static final Color UNASSIGNED_GROUP_COLOR = new Color(255, 94, 94);
	public static final Color CASH_GROUP_COLOR = Color.BLUE;
	public static final Color OTHER_GROUP_COLOR = new Color(255, 128, 0);
	public static final Color SELECTED_GROUP_COLOR = Color.YELLOW;
	public static final Color IN_CONFLICT_COLOR = Color.RED;

	public static final int MAX_FAVORITES_TYPODESCR_NUMBER = 10;

	/**
	 * A group is the root of its segment when both have the same ID: segment 7 with group 7 gives
	 * true. Returns false when either selection is missing or the selected object is of another
	 * object type.
	 */
	public static boolean isRootSelected(MoSelectionHandler moSelectionHandler){
		ManagedObject lastSelectedUdSegmentMo = moSelectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
		ManagedObject lastSelectedUdGroupMo = moSelectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
		if (lastSelectedUdSegmentMo == null || lastSelectedUdGroupMo == null){
			return false;
		}
		if ( ! UdGroupType.INSTANCE.equals(lastSelectedUdGroupMo.getObjectType()) ){
			return false;
		}
		return lastSelectedUdSegmentMo.get(UdSegmentType.ID).equals(lastSelectedUdGroupMo.get(UdGroupType.ID));
	}

	/**
	 * Same root test against a MoSet: the group is root when the set holds a segment whose key is
	 * the group's ID.
	 */
	public static boolean isRootSelected(ManagedObject selectedUdGroupMo, MoSet moSet){
		if (!selectedUdGroupMo.getObjectType().equals(UdGroupType.INSTANCE)){
			return false;
		}
		ManagedObject linkedUdSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, selectedUdGroupMo.get(UdGroupType.ID)));
		return linkedUdSegmentMo != null;
	}

	/**
	 * Finds the root group by reusing the segment's ID as the group key, and returns whatever
	 * findMo gives when no such group is loaded.
	 */
	public static ManagedObject findRootUdGroupMo(ManagedObject udSegmentMo,
			MoSet moSet) {
		
		Integer segmentId = udSegmentMo.get(UdSegmentType.ID);
		return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));
		
	}

	public static Access getAccess(boolean isReadOnly) {
		return isReadOnly ? Access.NONE : Access.FULL;
	}

	/**
	 * Null input counts as containing children. Otherwise every ordered pair, including each group
	 * paired with itself, goes through isAChildOrSubChild, so n groups cost up to n*n calls,
	 * stopping at the first hit.
	 */
	public static boolean udGroupContainsChildren(ManagedObject[] udGroupMos, ReadOnlyMoSet moSet) {
		if (udGroupMos==null){
			return true;
		}
		
		UdGroupChildrenHelper childrenHelper = UdGroupChildrenHelperFactory.get(moSet);
		for (ManagedObject udGroupMo : udGroupMos){
			for (ManagedObject otherUdGroupMo : udGroupMos){
				if ( childrenHelper.isAChildOrSubChild(udGroupMo, otherUdGroupMo) ){
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the object type shared by all entries, null as soon as two differ, and null for an
	 * empty list.
	 */
	public static ObjectType getAndCheckObjectType(List<ManagedObject> mos) {
		ObjectType objectType = null;
		for ( ManagedObject mo : mos ){
			if (objectType == null){
				objectType = mo.getObjectType();
			}else if (!mo.getObjectType().equals(objectType)){
				return null; /* NOSONAR */
			}
		}
		return objectType;
	}

	/**
	 * Only instrument classification segments are checked, and any other segment type reports the
	 * special group as existing. For those segments, the group exists when the given link field is
	 * non-null.
	 */
	public static boolean specialGroupExists(ManagedObject udSegmentMo, LinkField groupIdField) {
		if (!Utils.equals(TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID,udSegmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))){
			return true;
		}
		Integer specialGroupId = udSegmentMo.get(groupIdField);
		return specialGroupId!=null;
	}

	/**
	 * Segments that are neither instrument nor portfolio classifications always pass; for those
	 * two types, the unassigned group ID must be set and must not be -1.
	 */
	public static boolean unassignedGroupExists(ManagedObject udSegmentMo) {
		if (!Utils.equals(TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID,udSegmentMo.get(UdSegmentType.SEGMENT_TYPE_ID))
				&& !isPortfolioClassifType(udSegmentMo)){
			return true;
		}
		Integer unassignedGroupId = udSegmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID);
		return unassignedGroupId!=null && ! Integer.valueOf(-1).equals(unassignedGroupId);
	}

	/**
	 * Expects the group's segment to be loaded in moSet, since the segment type is read from the
	 * object that lookup finds.
	 */
	public static boolean isGroupClassifType(ManagedObject udGroupMo, ReadOnlyMoSet moSet) {
		ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE,udGroupMo.get(UdGroupType.UD_SEGMENT_ID)));
		return Utils.equals(TSegmentTypeType.GROUP_ID, udSegmentMo.get(UdSegmentType.SEGMENT_TYPE_ID));
	}

	/**
	 * Collects the typology groups attached to this group whose description differs from
	 * favoritesTypoDescrId; with a null favorite ID, every attached typology group is kept.
	 */
	public static List getTypoGroupMosWithDifferentTypoDesc(ManagedObject udGroupMo, MoSet moSet, final Integer favoritesTypoDescrId) {
		final Integer udGroupId = udGroupMo.get(UdGroupType.ID);
		return moSet.getAll(TypologyGroupType.INSTANCE, new MoFilter(){

			@Override
			public boolean accept(ManagedObject mo) {
				if (mo == null){
					return false;
				}
				if (! udGroupId.equals(mo.get(TypologyGroupType.GROUP_ID))){
					return false;
				}
				return ! mo.get(TypologyGroupType.TYPOLOGY_DESCR_ID).equals(favoritesTypoDescrId);
			}});
	}

	/**
	 * Expects a non-empty list, because the first group's segment decides. When that segment
	 * matches the current one, moSetToCopy is returned as it is; otherwise a new set is filled for
	 * the other segment.
	 */
	public static ReadOnlyMoSet getMoSetForCopy(List<ManagedObject> udGroupMos, MoSet moSet, ReadOnlyMoSet moSetToCopy, MoAccess moAccess, Integer currentSegmentId) {
		Integer copiedSegId = udGroupMos.get(0).get(UdGroupType.UD_SEGMENT_ID);
		boolean isSameSegmentation = Utils.equals(copiedSegId,currentSegmentId);
		if (isSameSegmentation) {
			return moSetToCopy;
		} else {
			return ClassificationMoUtils.getLoadedMoSet(copiedSegId, moSet, moAccess);
		}
	}

	public static void loadDataForSelectedClassification(ManagedObject selectedUdSegMo, final MoSet moSet,
			MoAccess moAccess)   {
		
		// Returns without querying when nothing is selected or when the segment is new in this
		// set.
		if (selectedUdSegMo == null){
			return;
		}
		if ( moSet.isNew(selectedUdSegMo.getKey()) ){
			return;
		}
		
		final Integer udSegmentId = selectedUdSegMo.get(UdSegmentType.ID);
		
		// All seven queries run as one batch, and each is scoped to the segment, either directly
		// or by joining through the group's UD_SEGMENT_ID.
		List<ManagedObject> loadedClassifMos = moAccess.runQueries(new MoQuery[]{
			moAccess.startQuery(UdGroupType.INSTANCE, equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)).selectAll(),
			moAccess.startQuery(UdGroupLgType.INSTANCE,and(
				equal(UdGroupType.UD_SEGMENT_ID, udSegmentId),
				equal(UdGroupType.ID, UdGroupLgType.UD_GROUP_ID)
			)).selectAll(),
			moAccess.startQuery(TypologyGroupType.INSTANCE, and(
				equal(UdGroupType.UD_SEGMENT_ID, udSegmentId),
				equal(TypologyGroupType.GROUP_ID, UdGroupType.ID)
			)).selectAll(),
			moAccess.startQuery(TypologyGroupTimeLineType.INSTANCE, and(
				equal(UdGroupType.UD_SEGMENT_ID, udSegmentId),
				equal(TypologyGroupTimeLineType.GROUP_ID, UdGroupType.ID)
			)).selectAll(),
			moAccess.startQuery(UdHierarchyType.INSTANCE, and(
				equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
				equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)
			)).selectAll(),
			moAccess.startQuery(ClassifAuditType.INSTANCE,equal(ClassifAuditType.UD_SEGMENT_ID, udSegmentId)).selectAll(),
			moAccess.startQuery(UdGroupCurrencyType.INSTANCE,and(
				equal(UdGroupCurrencyType.UD_GROUP_ID, UdGroupType.ID),
				equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)
			)).selectAll()
		});
		
		if (moAccess.isWithAuditComment()) {
			// audit type 14: classification audit
			loadedClassifMos.addAll(
				moAccess.runQueries(new MoQuery[]{
					moAccess.startQuery(AuditCommentAssocType.INSTANCE, and(new Constraint[]{
							equal(AuditCommentAssocType.AUDIT_ID, ClassifAuditType.ID),
							equal(ClassifAuditType.UD_SEGMENT_ID, udSegmentId),
							equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(14))
						})).selectAll(),
					moAccess.startQuery(AuditCommentType.INSTANCE, and(new Constraint[]{
							equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
							equal(AuditCommentAssocType.AUDIT_ID, ClassifAuditType.ID),
							equal(ClassifAuditType.UD_SEGMENT_ID, udSegmentId),
							equal(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(14))
						})).selectAll()
				})
			);
		}
		
		// Replaces these nine types with the loaded objects; the two audit comment types are
		// listed even when no audit comments were queried.
		moSet.reset(new ObjectType[]{
				UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE,
				TypologyGroupType.INSTANCE, TypologyGroupTimeLineType.INSTANCE,
				ClassifAuditType.INSTANCE, UdGroupCurrencyType.INSTANCE,
				AuditCommentAssocType.INSTANCE,	AuditCommentType.INSTANCE
				}, loadedClassifMos);

		// Must come after the reset, because the typology value load reads the typology groups now
		// held in moSet.
		loadTypoValuesForSelectedClassification(selectedUdSegMo, moSet, moAccess);
	}

	public static ManagedObject createGroup(MoSet moSet, MoAccess moAccess, String groupName, ManagedObject fatherMo) {
		// One ID is reserved, and it serves as the new group's key and as GROUP_ID in the
		// hierarchy row that links it to the father's ID as ANCESTOR_ID.
		Integer newUdGroupId = moAccess.getNextId(UdGroupType.INSTANCE,1);
		ManagedObject udGroupMo = moSet.create(KeyBuilder.createSingle(UdGroupType.INSTANCE,newUdGroupId));
		moSet.update(udGroupMo.getKey(), UdGroupType.UD_SEGMENT_ID,fatherMo.get(UdGroupType.UD_SEGMENT_ID));
		moSet.update(udGroupMo.getKey(), UdGroupType.EXT_NAME, groupName);
		moSet.update(udGroupMo.getKey(), UdGroupType.EXT_CODE, groupName);//code is mandatory
		
		moSet.create(KeyBuilder.init(UdHierarchyType.INSTANCE)
			.set(UdHierarchyType.ANCESTOR_ID,fatherMo.get(UdGroupType.ID))
			.set(UdHierarchyType.GROUP_ID, newUdGroupId)
			.getKey()
		);
		
		return udGroupMo;
	}

	/**
	 * True only for instrument classification and filtering axis segments; a null selection gives
	 * false.
	 */
	public static boolean isTimeLinesAllowed(ManagedObject selectedUdSegMo) {
		if (selectedUdSegMo == null){
			return false;
		}
		Integer segmentTypeId = selectedUdSegMo.get(UdSegmentType.SEGMENT_TYPE_ID);
		return TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(segmentTypeId) ||
		TSegmentTypeType.FILTERING_AXIS_ID.equals(segmentTypeId);
		
	}
	
	/**
	 * An empty timeline list means no restriction. Otherwise the span runs from startDate to the
	 * next currency date after it (null when there is none, which the third check treats as
	 * open-ended). The span passes when it overlaps any timeline: the start falls inside, the end
	 * falls inside, or the start is before the timeline's begin and the end is after it or open.
	 * Example: a timeline from day 10 to day 20 with a start on day 5 and an end on day 25 fails
	 * the first two checks and passes the third.
	 */
	public static boolean isPresentInAValidTimeLine(List<ManagedObject> typologyGroupTimelinesMos,  MoSet moSet, Date startDate, Integer udGroupId){
		if (typologyGroupTimelinesMos.isEmpty()){
			return true;
		}
		Date endDate = getEndDate(udGroupId, startDate, moSet);
		for (ManagedObject timelineGroupsMo : typologyGroupTimelinesMos){
			Date timelineBeginDate = timelineGroupsMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
			Date timelineEndDate = timelineGroupsMo.get(TypologyGroupTimeLineType.END_DATE);
			if (DateUtils.isBetween(startDate, timelineBeginDate, timelineEndDate)){
				return true;
			}
			
			if (DateUtils.isBetween(endDate, timelineBeginDate, timelineEndDate)){
				return true;
			}
			
			if (DateUtils.isBefore(startDate, timelineBeginDate) && 
					(DateUtils.isAfter(endDate, timelineBeginDate)
					|| endDate == null)){
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Returns the first currency date of the group, after sorting by DATE, that is after
	 * udGroupCurrencyDate, or null when there is none.
	 */
	private static Date getEndDate(final Integer udGroupId,
			final Date udGroupCurrencyDate,  MoSet moSet) {
		MoList currencies = moSet.find(UdGroupCurrencyType.INSTANCE, UdGroupCurrencyType.UD_GROUP_ID, udGroupId);
		currencies.sort(new MoFieldComparator(UdGroupCurrencyType.DATE));
		for (ManagedObject currency: currencies){
			if ( DateUtils.isAfter(currency.get(UdGroupCurrencyType.DATE), udGroupCurrencyDate) ){
				return currency.get(UdGroupCurrencyType.DATE);
			}
		}
		return null;
	}

	/**
	 * Builds a fresh MoSet in the current locale and loads the copied segment into it, so the
	 * caller's set is only read, never reset.
	 */
	private static ReadOnlyMoSet getLoadedMoSet(Integer copiedSegId, MoSet moSet, MoAccess moAccess) {
		MoSet moSetForCopy = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
		ManagedObject selectedUdSegMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE,copiedSegId));
		ClassificationMoUtils.loadDataForSelectedClassification(selectedUdSegMo, moSetForCopy, moAccess);
		return moSetForCopy;
	}

	private static void loadTypoValuesForSelectedClassification(ManagedObject selectedUdSegMo, MoSet moSet,
			MoAccess moAccess)   {
		// Collects the typology description IDs used by this segment's groups, through the
		// typology groups whose GROUP_ID is among the group IDs.
		final MoList udGroupMos = moSet.find(UdGroupType.INSTANCE, UdGroupType.UD_SEGMENT_ID, selectedUdSegMo.get(UdSegmentType.ID));
		final List<Integer> udGroupIds = MoUtils.getValues(udGroupMos, UdGroupType.ID);
		MoList typoMosTolLoad = moSet.getAll(TypologyGroupType.INSTANCE, new MoFilter(){

			@Override
			public boolean accept(ManagedObject mo) {
				return mo != null && udGroupIds.contains(mo.get(TypologyGroupType.GROUP_ID));
			}});
		List<Integer> typoDescrIds = MoUtils.getValues(typoMosTolLoad, TypologyGroupType.TYPOLOGY_DESCR_ID);
		loadTypologyValues(typoDescrIds, moSet, moAccess);
	}

	private static void loadTypologyValues(List<Integer> typoDescrIds,MoSet moSet,MoAccess moAccess)   {
		CategoryLoader categoryLoader = CategoryLoader.initialise(moSet,moAccess,true);
		// The HashSet drops duplicate IDs, so each description's values are loaded once; the set
		// is then reset with every type the loader reports.
		for ( Integer typoDescrId : new HashSet<Integer>(typoDescrIds) ){
			categoryLoader.loadValues(typoDescrId);
		}
		moSet.reset(categoryLoader.getLoadedTypes(),categoryLoader.getLoadedValuesMos());
		
	}

	public static boolean isPortfolioClassifType(ManagedObject selectedUdSegMo) {
		return Utils.equals(TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID, selectedUdSegMo.get(UdSegmentType.SEGMENT_TYPE_ID));
	}
	
}
