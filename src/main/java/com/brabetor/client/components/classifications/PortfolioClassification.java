/*
 * Answers bucket queries for one user-defined segment from the rows a classification operation
 * returned, which the constructor copies into a private MoSet in the main set's locale. A
 * classification row with a portfolio id places that portfolio in a group. A row without one
 * stands for the group itself and carries the parent link. Group texts and order come from UdGroup
 * rows in that copy, while portfolio names, codes and the root name come from the main MoSet.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PortfolioClassification implements EntityClassification {

    /**
     * Holds only the result rows, so getName, getCode and getOrder find a group only if its
     * UdGroup row was among the results.
     */
    private final MoSet tmpMoSet;
    private final MoStringifier stringifier;
    private final MoSet moSet;
    private final ManagedObject udSegmentMo;
    private final MoStringifier classifStringifier;

    public PortfolioClassification(List<ManagedObject> resultMos,
            MoDescriptionHandler descriptionHandler, MoSet moSet,
            ManagedObject udSegmentMo) {
        this.moSet = moSet;
        this.udSegmentMo = udSegmentMo;
        this.tmpMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(resultMos).getMoSet();
        this.stringifier = descriptionHandler.getStringifier(UdGroupType.INSTANCE);
        this.classifStringifier = descriptionHandler.getStringifier(UdSegmentType.INSTANCE);
    }

    public ManagedObject getUdSegmentMo() {
        return udSegmentMo;
    }

    /**
     * Uses the portfolio's first classification row and returns its group id, or null when the
     * portfolio has no row.
     */
    public Integer getBucket(Integer portfolioId) {
        MoList classifMos = tmpMoSet.find(PortfolioClassificationType.INSTANCE, PortfolioClassificationType.PORTFOLIO_ID, portfolioId);
        ManagedObject classifMo = classifMos.getFirstOrNull();
        if (classifMo == null) return null;
        return classifMo.get(PortfolioClassificationType.UD_GROUP_ID);
    }

    /**
     * Returns only the rows that place a portfolio, leaving out group rows whose PORTFOLIO_ID is
     * null.
     */
    public MoList getBuckets() {
        return tmpMoSet.getAll(PortfolioClassificationType.INSTANCE, new IsNotNullFilter(PortfolioClassificationType.PORTFOLIO_ID));
    }

    /**
     * Looks up by the row's own classification id, not by portfolio id.
     */
    public Integer getGroupId(Integer entityClassficationId) {
        ManagedObject classifMo = tmpMoSet.findMo(KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, entityClassficationId));
        if (classifMo == null) {
            return null;
        }
        return classifMo.get(PortfolioClassificationType.UD_GROUP_ID);
    }

    public Integer getParentBucket(Integer bucketId) {
        // Only the group's own row, the one with a null PORTFOLIO_ID, holds the parent link, so
        // portfolio rows of the same group are dropped.
        MoList classifMos = tmpMoSet.find(PortfolioClassificationType.INSTANCE, PortfolioClassificationType.UD_GROUP_ID, bucketId);
        classifMos = MoUtils.filter(classifMos, new IsNullFilter(PortfolioClassificationType.PORTFOLIO_ID));
        if (classifMos.isEmpty()) return null;
        
        ManagedObject classifMo = classifMos.getFirstOrNull();
        // PARENT_ID names another classification row, not a group, so the parent row is fetched by
        // key and then turned into its group id.
        Integer parentClassifId = classifMo.get(PortfolioClassificationType.PARENT_ID);

        Key key = KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, parentClassifId);
        ManagedObject parentClassifMo = tmpMoSet.findMo(key);
        if (parentClassifMo == null) {
            return null;
        }

        // Example: group 7's row has PARENT_ID 3, and row 3 has UD_GROUP_ID 5 and UD_SEGMENT_ID 9,
        // so 5 is returned. Had row 3 held group id 9, the result would be null.
        Integer groupId = parentClassifMo.get(PortfolioClassificationType.UD_GROUP_ID);

        // the segment root itself is not a parent bucket
        if (groupId.equals(parentClassifMo.get(PortfolioClassificationType.UD_SEGMENT_ID))) {
            return null;
        }
        return groupId;
    }

    /**
     * A group missing from the result yields the literal "????" rather than null.
     */
    public String getName(Integer bucketId) {
        Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
        ManagedObject classifMo = tmpMoSet.findMo(key);
        if (classifMo == null) {
            return "????";
        }
        return stringifier.toString(classifMo, tmpMoSet);
    }

    public String getCode(Integer bucketId) {
        Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
        ManagedObject classifMo = tmpMoSet.findMo(key);
        if (classifMo == null) {
            return "";
        }
        return classifMo.get(UdGroupType.EXT_CODE);
    }

	public Integer getOrder(Integer bucketId) {
		Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
        ManagedObject classifMo = tmpMoSet.findMo(key);
        if (classifMo == null) {
            return null;
        }
        return classifMo.get(UdGroupType.GROUP_ORDER);
	}

    /**
     * Renders the segment passed to the constructor against the main MoSet, not tmpMoSet.
     */
    public String getRootName() {
        return classifStringifier.toString(udSegmentMo, moSet);
    }

    /**
     * True only when the operation returned no classification rows at all, group rows included.
     */
    public boolean isWithoutClassification() {
        return tmpMoSet.getAll(PortfolioClassificationType.INSTANCE).isEmpty();
    }

    /**
     * Maps each row to an EntityClassification row, keeping its id and parent link. ORDER always
     * comes from the row's group, so a portfolio sorts by its group's order.
     */
    public Collection<ManagedObject> getClassificationMos() {
        List<ManagedObject> result = new ArrayList<ManagedObject>();
        List<ManagedObject> classifMos = tmpMoSet.getAll(PortfolioClassificationType.INSTANCE);
        for (ManagedObject classifMo : classifMos) {
            ManagedObject mo = ManagedObjectBuilder.init(EntityClassificationType.INSTANCE).
                    set(EntityClassificationType.ID, classifMo.get(PortfolioClassificationType.ID)).
                    set(EntityClassificationType.ENTITY_ID, classifMo.get(PortfolioClassificationType.PORTFOLIO_ID)).
                    set(EntityClassificationType.NAME, getName(classifMo)).
                    set(EntityClassificationType.CODE, getCode(classifMo)).
                    set(EntityClassificationType.ORDER, getOrder(classifMo.get(PortfolioClassificationType.UD_GROUP_ID))).
                    set(EntityClassificationType.PARENT_ID, classifMo.get(PortfolioClassificationType.PARENT_ID)).
                    getMo();
            result.add(mo);
        }
        return result;
    }

    /**
     * Group rows delegate to getName(Integer). A portfolio row reads the name from the main MoSet,
     * and a portfolio missing there shows its id, so id 42 yields "42".
     */
    private String getName(ManagedObject classifMo) {
        Integer portfId = classifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
        if (portfId == null) return getName(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
        
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        if (portfMo != null) {
            return portfMo.get(PortfolioType.NAME);
        }
        return "" + portfId;
    }

    /**
     * Follows the same path as the name overload, reading the portfolio's CODE, the group's
     * EXT_CODE, or the portfolio id as text.
     */
    private String getCode(ManagedObject classifMo) {
        Integer portfId = classifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
        if (portfId == null) return getCode(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
        
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        if (portfMo != null) {
            return portfMo.get(PortfolioType.CODE);
        }
        return "" + portfId;
    }
}
