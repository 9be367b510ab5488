/*
 * Checks that the hierarchy composition lines selected by a constraint do not overlap in time. The
 * lines are read from the formatted-data type sorted by begin date, and each period is compared
 * only with the one just before it. The first conflicting pair stops the scan and adds one error
 * message to the followup handler. The type and the four fields come from the constructor, so the
 * same logic works with whichever stream layout the caller supplies.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.di.followup.FollowupHandler;

import java.io.Serializable;
import java.util.Date;

/**
 * Outils pour les contrôles concernant les lignes de composition hiérarchique de portefeuille
 */
class PortfolioHierarchyCompositionUtils {

    /**
     * Formatted-data object type queried for the lines in scope; the four fields below are read
     * from rows of this type.
     */
    private final ObjectType formatedDataType;

    private final Field beginDateField;

    private final Field endDateField;

    private final StringField masterPortfCodeField;

    private final StringField portfCodeField;

    PortfolioHierarchyCompositionUtils(ObjectType formatedDataType,
                                       Field beginDateField,
                                       Field endDateField,
                                       StringField masterPortfCodeField,
                                       StringField portfCodeField) {
        this.formatedDataType = formatedDataType;
        this.beginDateField = beginDateField;
        this.endDateField = endDateField;
        this.masterPortfCodeField = masterPortfCodeField;
        this.portfCodeField = portfCodeField;
    }

    /**
     * Rajoute un message d'erreur à la première ligne incohérente
     */
    boolean allLinesAreCoherent(Constraint scopedLinesConstraint, FollowupHandler followupHandler, Db db) {

        // recherche de compositions hiérarchiques de portefeuille incohérentes
        MoList disHierarchyCompositionMos = db
                .getQueryBuilder(formatedDataType, scopedLinesConstraint)
                .orderBy(beginDateField)
                .selectAll()
                .getQuery()
                .executeAsMoList();

        // An empty selection has nothing to compare and falls through to return true; a single
        // line enters the block, but the loop body never runs.
        if (disHierarchyCompositionMos.isNotEmpty()) {
            ManagedObject compositionMo = disHierarchyCompositionMos.get(0);
            Period previousPeriod = new PeriodImpl(
                    (Date) compositionMo.get(beginDateField),
                    (Date) compositionMo.get(endDateField));
            for (int i = 1; i < disHierarchyCompositionMos.size(); i++) {
                compositionMo = disHierarchyCompositionMos.get(i);
                Period period = new PeriodImpl(
                        (Date) compositionMo.get(beginDateField),
                        (Date) compositionMo.get(endDateField));
                // Only adjacent lines in begin-date order are compared, and two equal periods are
                // not reported. For lines covering 1–10 and 5–15, if cross reports an overlap, the
                // message names the parent and child codes of the second line and the dates of the
                // first.
                if (!previousPeriod.equals(period) && previousPeriod.cross(period)) {
                    followupHandler.addMessage(
                            "BEGIN_DATE",
                            Message
                                    .error("portfolioMemberShips.time.periods.overlap.between")
                                    .set("PARENT_PTF_NAME", (Serializable) compositionMo.get((Field) masterPortfCodeField))
                                    .set("CHILD_PTF_NAME", (Serializable) compositionMo.get((Field) portfCodeField))
                                    .set("BEGIN_DATE", previousPeriod.getBeginDate())
                                    .set("END_DATE", previousPeriod.getEndDate()),
                            null);
                    // Stops at the first conflict, so at most one message is added per call.
                    return false;
                }
                // The current period becomes the reference for the next line, so each line is
                // judged only against the line just before it.
                previousPeriod = period;
            }
        }
        return true;
    }
}
