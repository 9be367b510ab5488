/*
 * Loads the portfolio-benchmark link rows for one ATPTF_ID and maps each row to
 * ATTRLinkAttrPtfBench. It can load all of them or only those flagged IS_EX_POST_RISK.
 * ConfigDAOHelper, in the same package, calls both package-private getters.
 */
package com.brabetor.dao.attr;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.dao.PersistenceException;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.model.attr.ATTRLinkAttrPtfBench;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType.ATPTF_ID;
import static com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType.IS_EX_POST_RISK;

public class ATTRLinkPtfBenchDAO extends AbstractDAO {


    private static final Log log = LogFactory.getLog(ATTRLinkPtfBenchDAO.class);

    public ATTRLinkPtfBenchDAO(Db db) {

        super(db);
    }

    List<ATTRLinkAttrPtfBench> getLinkPtfBenchForExPost(Integer atptfId) throws PersistenceException {

        // Both constraints must hold, so links whose IS_EX_POST_RISK is false are left out.
        return load(and(
                equal(ATPTF_ID, atptfId),
                equal(IS_EX_POST_RISK, true)
        ));
    }

    List<ATTRLinkAttrPtfBench> getLinkPtfBench(Integer atptfId) throws PersistenceException {
        return load(
                and(equal(ATPTF_ID, atptfId))
        );
    }


    private List<ATTRLinkAttrPtfBench> load(Constraint constraint) {
        // Both getters go through this method, so they share the select-all query and the row
        // mapping; the list built by Stream.toList cannot be modified by callers.
        MoList moList = this.db
                .getQueryBuilder(ATTRLinkAttrPtfBenchType.INSTANCE, constraint)
                .selectAll()
                .getQuery()
                .executeAsMoList();

        log.debug("Returns " + moList.size() + " elements");

        return moList.stream().map(ATTRLinkAttrPtfBench::of).toList();
    }



}
