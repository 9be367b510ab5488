/*
 * Static icon constants for classification, typology and group screens, plus two selectors: one
 * picks a classification icon from a segment's type and flags, the other picks a category icon
 * from how a ClassificationDefinition classifies a typology id.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class ClassificationIcons {



    public static final ImageIcon ClASSIFICATION_ICON = IconsResource.getImageIcon("ClassificationSmall");


    /**
     * Private: reachable only as the result of getClassificationIcon for external instrument
     * classifications.
     */
    private static final ImageIcon EXTERNAL_CLASSIFICATION_ICON = IconsResource.getImageIcon("closed");

    private static final ImageIcon SHARE_ClASSIFICATION_ICON = IconsResource.getImageIcon("ShareClassification");

    private static final ImageIcon ClASSIFICATION_REPORTING_ICON = IconsResource.getImageIcon("classification.reporting");

    public static final ImageIcon GROUP_CLASSIFICATION_ICON = IconsResource.getImageIcon("regroup16");

    public static final ImageIcon FILTERING_AXIS_ICON = IconsResource.getImageIcon("sphere16");

    public static final ImageIcon TYPOLOGY_ICON = IconsResource.getImageIcon("typology16");

    public static final ImageIcon TYPOLOGY_GRAY_ICON = IconsResource.getImageIcon("typology16.gray");

    public static final ImageIcon TYPOLOGY_EXTENDED_ICON = IconsResource.getImageIcon("typology-extended");

    public static final ImageIcon SHARE_TYPOLOGY_ICON = IconsResource.getImageIcon("share-typology16");

    public static final ImageIcon FREE_TYPOLOGY_ICON = IconsResource.getImageIcon("freeTypology16");

    public static final ImageIcon FREE_INDICATOR_ICON = IconsResource.getImageIcon("dynamicTypo");

    public static final ImageIcon USER_DEFINED_TYPO_INTEGER = IconsResource.getImageIcon("udInteger");

    public static final ImageIcon USER_DEFINED_TYPO_NUMBER = IconsResource.getImageIcon("udNumber");

    public static final ImageIcon USER_DEFINED_TYPO_DATE = IconsResource.getImageIcon("udDate");

    public static final ImageIcon USER_DEFINED_TYPO_BOOLEAN = IconsResource.getImageIcon("udBoolean");

    public static final ImageIcon USER_DEFINED_TYPO_PERCENT= IconsResource.getImageIcon("udPercent");

    public static final ImageIcon USER_DEFINED_TYPO_TEXT = IconsResource.getImageIcon("udText");

    public static final ImageIcon USER_DEFINED_TYPO_BP = IconsResource.getImageIcon("udBasepoint");

    /**
     * Alias of IconRepository.EMPTY_ICON; getClassificationIcon returns it for unmatched segment
     * types.
     */
    public static final ImageIcon EMPTY_ICON = IconRepository.EMPTY_ICON;

    public static final ImageIcon UD_GROUP_OPENED_ICON = IconsResource.getImageIcon("folder");

    public static final ImageIcon UD_GROUP_OPEN_BLUE = IconsResource.getImageIcon("folderBlue");

    public static final ImageIcon UD_GROUP_CLOSED_BLUE= IconsResource.getImageIcon("folderClosedBlue");

    public static final ImageIcon UD_GROUP_CLOSED_ICON = IconsResource.getImageIcon("folder_closed");

    public static final ImageIcon TYPO_VALUE_ICON = IconsResource.getImageIcon("yield.selected.tab");

    public static final ImageIcon ICON_FAVORITE_TYPO = IconsResource.getImageIcon("star");

    public static final ImageIcon ICON_CLEAR = IconsResource.getImageIcon("clear.icon");

    public static final ImageIcon ICON_COPY = IconsResource.getImageIcon("copy.icon");

    public static final ImageIcon ICON_CUT = IconsResource.getImageIcon("cut");

    /**
     * Loaded from the same resource name as ClassificationIconCache.ICON_PASTE; the group icons
     * below also repeat resource names used there.
     */
    public static final ImageIcon ICON_PASTE = IconsResource.getImageIcon("paste");

    public static final ImageIcon ICON_CASH_GROUP = IconsResource.getImageIcon("cash_group");

    public static final ImageIcon ICON_AGGREGATED_GROUP = IconsResource.getImageIcon("aggregated_group");

    public static final ImageIcon ICON_CASH_GROUP_HISTORY = IconsResource.getImageIcon("cash_group-history");

    public static final ImageIcon SHARED_CATEGORY_ICON =IconsResource.getImageIcon("sharedTypo");

    public static final ImageIcon USED_TYPO_DESCR = IconsResource.getImageIcon("icon.activate");

    public static final ImageIcon UNASSIGNED_GROUP_ICON= IconsResource.getImageIcon("unassignedGroup");

    public static final ImageIcon IN_CONFLICT_ICON = IconsResource.getImageIcon("warning.icon");

    public static final ImageIcon UD_GROUP_HISTORY_CLOSE_ICON = IconsResource.getImageIcon("tree.FolderClosedHistory");

    public static final ImageIcon UD_GROUP_HISTORY_OPEN_ICON = IconsResource.getImageIcon("tree.FolderOpenedHistory");

    public static final ImageIcon BACK_AUDIT_NAVIGATION_ICON = IconsResource.getImageIcon("back.icon");

    public static final ImageIcon FORWARD_AUDIT_NAVIGATION_ICON = IconsResource.getImageIcon("forward.icon");

    public static final ImageIcon CREATE_RELEASE_ICON = IconsResource.getImageIcon("beginRelease");

    public static final ImageIcon CLOSE_RELEASE_ICON = IconsResource.getImageIcon("endRelease");

    /**
     * Each type test calls equals on the constant, so a null SEGMENT_TYPE_ID matches no branch and
     * ends at EMPTY_ICON instead of throwing.
     */
    public static ImageIcon getClassificationIcon(ManagedObject udSegmentMo){
        Integer segmentTypeId = udSegmentMo.get(UdSegmentType.SEGMENT_TYPE_ID);
        if(TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(segmentTypeId)) {
            // Instrument classifications flagged IS_EXTERNAL get the external icon; all others use
            // the plain classification icon.
            if(BooleanUtils.getBoolean(udSegmentMo.get(UdSegmentType.IS_EXTERNAL))){
                return EXTERNAL_CLASSIFICATION_ICON;
            }else{
                return ClASSIFICATION_ICON;
            }
        }else if(TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentTypeId)){
            // Comparing with Boolean.TRUE makes a null IS_REPORTING count as not reporting.
            Boolean isReporting = udSegmentMo.get(UdSegmentType.IS_REPORTING);
            if(Boolean.TRUE.equals(isReporting)) {
                return ClASSIFICATION_REPORTING_ICON;
            } else {
               return ClASSIFICATION_ICON;
           }
        }else if(TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentTypeId)) {
            return SHARE_ClASSIFICATION_ICON;
        }else if(TSegmentTypeType.GROUP_ID.equals(segmentTypeId)) {
            return GROUP_CLASSIFICATION_ICON;
        }else if(TSegmentTypeType.FILTERING_AXIS_ID.equals(segmentTypeId)) {
            return FILTERING_AXIS_ICON;
        }
        // Unmatched types return EMPTY_ICON rather than null, so this method has no null result.
        return EMPTY_ICON;
    }

    /**
     * The checks run in a fixed order and the first match wins: a category that is both extended
     * and shared gets the extended icon, and share typology is only tested once the free-typo test
     * has failed.
     */
    public static ImageIcon getCategoryIcon(Integer typoDescrId, ClassificationDefinition classificationDefinition) {
        ImageIcon categoryIcon;
        if (classificationDefinition.isExtendedCategory(typoDescrId)) {
            categoryIcon = TYPOLOGY_EXTENDED_ICON;
        } else if (classificationDefinition.isSharedCategory(typoDescrId)) {
            categoryIcon = SHARED_CATEGORY_ICON;
        } else if (classificationDefinition.isFreeTypo(typoDescrId)) {
            // Inside free typos, indicators get their own icon; other free typos get the free
            // typology icon.
            categoryIcon = classificationDefinition.isFreeIndicator(typoDescrId) ?  FREE_INDICATOR_ICON :FREE_TYPOLOGY_ICON;
        } else if (classificationDefinition.isShareTypology(typoDescrId)) {
            categoryIcon = SHARE_TYPOLOGY_ICON;
        } else {

            // Categories matching none of the tests above use the standard typology icon.
            categoryIcon = TYPOLOGY_ICON;
        }
        return categoryIcon;
    }
}
