/*
 * Reports an error on a segmentation parameter flagged TRUE as diversified when a parameter for
 * the same portfolio, on a parent or child group reached through the hierarchy manager, is flagged
 * as lever or as diversified. process reads the flag first and calls checkHierarchy only for TRUE.
 * checkHierarchy walks the parents and then the children of the parameter's group, and for each
 * visited group findParamMo builds that group's parameter key and looks it up in the loaded set.
 * The error goes on the IS_DIVERSIFIED attribute and carries the portfolio name.
 */
package com.brabetor.checks.functions.params;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.io.Serializable;
import java.util.Date;

public class SegmentationParamDiversifiedCheck extends AbstractMoCheck
{

    /**
     * Supplies the group tree that checkHierarchy walks; it is injected and kept for every call of
     * process.
     */
    private final DefaultHierarchyManager hierarchyManager;

    public SegmentationParamDiversifiedCheck(DefaultHierarchyManager hierarchyManager)
    {
        super(AttrUdgroupParamType.INSTANCE);
        this.hierarchyManager = hierarchyManager;
    }

    @Override
    public void process(ManagedObject paramMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report)
    {
        // FALSE or null makes the parameter valid without touching the hierarchy, because the ||
        // short-circuits; only TRUE runs checkHierarchy.
        boolean isValid = !Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_DIVERSIFIED))
                || checkHierarchy(paramMo, moSet);
        if (!isValid)
        {
            // The portfolio is looked up only to put its name into the message.
            ManagedObject portfolioMo = MoLinkUtils.findTargetMo(paramMo, AttrUdgroupParamType.ATPTF_ID, moSet);

            Message message = Message.error("msg.notValid.diversified.classification")
                    .set("NAME", (Serializable) portfolioMo.get(PortfolioType.NAME));
            report.addMessage(paramMo.getKey(), AttrUdgroupParamType.IS_DIVERSIFIED, message);
        }
    }

    private boolean checkHierarchy(ManagedObject paramMo, ReadOnlyMoSet moSet)
    {
        // A one-element array, because a lambda cannot assign a captured local; a visitor sets it
        // to false on the first conflict.
        boolean[] state = { true };
        Integer portfId = paramMo.get(AttrUdgroupParamType.ATPTF_ID);
        ManagedObject groupMo = MoLinkUtils.findTargetMo(paramMo, AttrUdgroupParamType.USER_DEFINED_GROUP_ID, moSet);
        // The visitor returns false on a conflicting parent and true otherwise, so the walk can
        // continue after a group without a conflict.
        hierarchyManager.processParents(hierarchyManager.findNode(groupMo.getKey()), node ->
        {
            // A visited group with no parameter for this portfolio gives null and is passed over,
            // so only groups carrying their own parameter can conflict.
            ManagedObject parentParamMo = findParamMo(node.getMo(), portfId, moSet);
            if (parentParamMo != null && (Boolean.TRUE.equals(parentParamMo.get(AttrUdgroupParamType.IS_LEVER))
                    || Boolean.TRUE.equals(parentParamMo.get(AttrUdgroupParamType.IS_DIVERSIFIED))))
            {
                state[0] = false;
                return false;
            }
            return true;
        });
        // A conflict among the parents already decides the result, so the children are not walked.
        if (!state[0])
        {
            return false;
        }
        // The descendants get the same test as the parents, so a lever or diversified parameter
        // either above or below the group fails the check.
        hierarchyManager.processChildren(hierarchyManager.findNode(groupMo.getKey()), node ->
        {
            ManagedObject childParamMo = findParamMo(node.getMo(), portfId, moSet);
            if (childParamMo != null && (Boolean.TRUE.equals(childParamMo.get(AttrUdgroupParamType.IS_LEVER))
                    || Boolean.TRUE.equals(childParamMo.get(AttrUdgroupParamType.IS_DIVERSIFIED))))
            {
                state[0] = false;
                return false;
            }
            return true;
        });
        return state[0];
    }

    private ManagedObject findParamMo(ManagedObject groupMo, Integer portfId, ReadOnlyMoSet moSet)
    {
        // The key is made of the checked portfolio and the visited group's segment and id; for
        // example, portfolio 7 and group 12 of segment 3 give the key (7, 3, 12).
        Key parentParamKey = KeyBuilder.init(AttrUdgroupParamType.INSTANCE)
                .set(AttrUdgroupParamType.ATPTF_ID, portfId)
                .set(AttrUdgroupParamType.UD_SEGMENT_ID, groupMo.get(UdGroupType.UD_SEGMENT_ID))
                .set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, groupMo.get(UdGroupType.ID))
                .getKey();
        return moSet.findMo(parentParamKey);
    }

}
