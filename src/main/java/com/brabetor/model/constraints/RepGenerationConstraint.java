/*
 * Limits which report generations a user can query, for users outside the secured entity. It
 * returns three separate constraints: template-based generations whose template is in one of the
 * user's reporting groups, template-based generations whose template is shared, and template-less
 * generations that hold no unauthorised book document.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.tech.TechEntityType;

public class RepGenerationConstraint extends AbstractAdditionalConstraint {

    @Override
    public Constraint[] getConstraints(int userId, Db db) {
        Integer ttyId = getUserTechEntityId(userId, db);
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            // Secured-entity users receive a single null entry instead of the three constraints.
            return new Constraint[] {null};
        }
        return new Constraint[] {
                getGenerationConstraint(userId),
                getSharedGenerationConstraint(),
                getBookConstraint(userId, db)};
    }

    /**
     * Combines the template join with the user's reporting-group membership taken from
     * RepTemplateConstraint.
     */
    private static Constraint getGenerationConstraint(int userId) {
        return Constraints.and(
                getGenerationConstraint(),
                RepTemplateConstraint.getUserGroupTemplateConstraint(userId));
    }

    private static Constraint getSharedGenerationConstraint() {
        return Constraints.and(
                getGenerationConstraint(),
                RepTemplateConstraint.getSharedTemplateConstraint());
    }

    /**
     * Joins the generation to its template and keeps only generations that have one. Book
     * generations are left to getBookConstraint.
     */
    private static Constraint getGenerationConstraint() {
        return Constraints.and(
                Constraints.equal(RepGenerationType.TEMPLATE_ID, RepTemplateType.ID),
                Constraints.isNotNull(RepGenerationType.TEMPLATE_ID));
    }

    private static Constraint getBookConstraint(int userId, Db db) {
        SubQuery visibleGroupedTemplates = RepTemplateConstraint.getVisibleGroupedTemplateIds(userId, db);
        SubQuery sharedTemplates = RepTemplateConstraint.getVisibleSharedTemplateIds(db);
        // Book documents whose template is neither in the user's groups nor shared. Their BOOK_ID
        // values are collected.
        SubQuery nonAutorizedDocumentBookId = db
                .getQueryBuilder(RepBookDocumentType.INSTANCE, Constraints.and(
                        Constraints.notIn(RepBookDocumentType.TEMPLATE_ID, visibleGroupedTemplates),
                        Constraints.notIn(RepBookDocumentType.TEMPLATE_ID, sharedTemplates)))
                .select(RepBookDocumentType.BOOK_ID)
                .getSubQuery(false);

        // Keeps template-less generations whose own ID is not among those book ids. One
        // unauthorised document therefore hides the whole book generation.
        return Constraints.and(
                Constraints.isNull(RepGenerationType.TEMPLATE_ID),
                Constraints.notIn(RepGenerationType.ID, nonAutorizedDocumentBookId));
    }

    public static void register() {
        RepGenerationType.INSTANCE.registerAdditionalData(ID, new RepGenerationConstraint());
    }

}
