/*
 * Reports an error when more than one parameter of the same portfolio and segment is flagged as
 * lever. Each parameter flagged TRUE scans the loaded set for parameters sharing its portfolio and
 * segment ids and counts those flagged as lever. The parameter being checked matches its own
 * filter, so the count includes it. Every lever parameter in the group runs the same scan, so each
 * of them gets its own message.
 */
package com.brabetor.checks.functions.params;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SegmentationParamUniqueLeverCheck extends AbstractMoCheck
{

    public SegmentationParamUniqueLeverCheck()
    {
        super(AttrUdgroupParamType.INSTANCE);
    }

    @Override
    public void process(final ManagedObject paramMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report)
    {
        // Only a parameter explicitly marked as lever runs the count; FALSE or null skips the check.
        if (!Boolean.TRUE.equals(paramMo.get(AttrUdgroupParamType.IS_LEVER)))
        {
            return;
        }
        final Integer portfId = paramMo.get(AttrUdgroupParamType.ATPTF_ID);
        final Integer udSegmentId = paramMo.get(AttrUdgroupParamType.UD_SEGMENT_ID);
        // The anonymous filter compares against the checked parameter's portfolio and segment ids,
        // captured through the final locals above.
        List<ManagedObject> paramMos = moSet.getAll(AttrUdgroupParamType.INSTANCE, new MoFilter()
        {
            @Override
            public boolean accept(ManagedObject paramMo)
            {
                // Null entries are rejected before their attributes are read.
                if (paramMo != null)
                {
                    return portfId.equals(paramMo.get(AttrUdgroupParamType.ATPTF_ID))
                            && udSegmentId.equals(paramMo.get(AttrUdgroupParamType.UD_SEGMENT_ID));
                }
                return false;
            }
        });
        // Because the checked parameter is counted too, three lever parameters in one portfolio
        // and segment give a count of 3, reported on each of the three.
        int count = 0;
        for (ManagedObject param : paramMos)
        {
            if (Boolean.TRUE.equals(param.get(AttrUdgroupParamType.IS_LEVER)))
            {
                count++;
            }
        }
        // More than one is needed, since the parameter itself always adds one.
        if (count > 1)
        {
            ManagedObject portfolioMo = MoLinkUtils.findTargetMo(paramMo, AttrUdgroupParamType.ATPTF_ID, moSet);

            Message message = Message.error("msg.notUnique.lever")
                    .set("NAME", (Serializable) portfolioMo.get(PortfolioType.NAME))
                    .set("COUNT", count);
            report.addMessage(paramMo.getKey(), AttrUdgroupParamType.IS_LEVER, message);

        }
    }
}
