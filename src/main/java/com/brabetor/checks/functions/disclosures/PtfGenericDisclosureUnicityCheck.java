/*
 * Checks a portfolio managed comment for an already existing generic disclosure by calling the
 * inherited check of AbstractGenericDisclosureUnicityCheck with the comment's portfolio id and a
 * ptfAlreadyExists error message; comments without a portfolio id are skipped.
 */
package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ReadOnlyMoAccess;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;

import java.util.Date;

public class PtfGenericDisclosureUnicityCheck extends AbstractGenericDisclosureUnicityCheck {

    public PtfGenericDisclosureUnicityCheck(ReadOnlyMoAccess moAccess) {
        super(moAccess);
    }

    @Override
    public void process(ManagedObject comment, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {
        Integer portfId = comment.get(PortfolioManagedCommentType.PORTF_ID);
        if (portfId == null) {
            return;
        }
        // The error message is built here and passed in for check to report.
        check(comment, portfId, report, Message.error("msg.disclosures.ptfAlreadyExists"));
    }
}
