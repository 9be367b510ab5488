/*
 * Removes an unused template variable and the data tied to it. run reads the variable's name and
 * template, then looks at the books that use that template. If another template in those books has
 * a variable with the same name, fusion variables are re-pointed to it; otherwise same-named
 * expert variables of those books and the fusion variables are deleted. It then deletes same-named
 * expert variables of generations built from the template, deletes remaining fusion variables and
 * finally the variable itself, each step saving through moAccess.applyChanges.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.reporting.generation.RepGenerationFusionVariableType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.util.ArrayList;
import java.util.List;

public class UnusedTemplateFixAction implements FixAction {

    /**
     * The id of the template variable to delete; every query in this class filters on it.
     */
    private final Integer templateVariableId;

    /**
     * Set only from the save callback in run and read by wasExecuted.
     */
    private boolean isExecuted = false;

    public UnusedTemplateFixAction(Integer templateVariableId) {
        this.templateVariableId = templateVariableId;
    }

    public int getErrorType() {
        return RepCheckResultType.UNUSED_TEMPLATE_VARIABLE;
    }

    public void run(MoAccess moAccess) {
        // The affected book documents are collected before anything is deleted, because the join
        // goes through the template variable row.
        List<ManagedObject> bookDocumentList = TemplateFixActionUtils.getBookDocumentListForTemplateVariable(
                moAccess, templateVariableId);

        MoSet templateVariableToDeleteMoSet = getTemplateVariableToDeleteMoSet(moAccess);
        // The variable must still exist; an empty query result makes get(0) throw.
        ManagedObject templateVariableMo = templateVariableToDeleteMoSet.getAll(RepTemplateVariableType.INSTANCE).get(0);
        // Name and template id are read now because the row itself is deleted at the end of run.
        String templateVariableName = templateVariableMo.get(RepTemplateVariableType.NAME);
        Integer templateId = templateVariableMo.get(RepTemplateVariableType.TEMPLATE_ID);

        // Books are handled before generations, and both before the variable row is deleted.
        handleBooks(moAccess, bookDocumentList, templateVariableName, templateId);
        handleNonBooks(moAccess, templateVariableName);

        templateVariableToDeleteMoSet.delete(
                KeyBuilder.createSingle(RepTemplateVariableType.INSTANCE, templateVariableId));
        // Only onSave marks the action as executed; a cancel leaves isExecuted false.
        moAccess.applyChanges(templateVariableToDeleteMoSet, new AuditCommentFunctor() {
            public void onSave() {
                isExecuted = true;
            }

            public void onCancelWithoutSaving() {
            }
        }, new ObjectType[0]);
    }

    /**
     * Generations built from the template are cleaned whatever happened with the books, matching
     * expert variables by name.
     */
    private void handleNonBooks(MoAccess moAccess, String templateVariableName) {
        MoSet expertVariableMoSet = getExpertVariableMoSetForGeneration(moAccess);
        deleteExpertInputData(expertVariableMoSet, templateVariableName, moAccess);
        deleteFusionVariable(moAccess);
    }

    private void handleBooks(MoAccess moAccess, List<ManagedObject> bookDocumentList, String templateVariableName,
            Integer templateId) {
        // These are the variables of the other templates used in the same books.
        List<ManagedObject> otherTemplateVariables = getOtherTemplateVariables(bookDocumentList,
                templateId, moAccess);

        Integer anotherTemplateVariableIdWithSameName =
                getAnotherTemplateVariableIdWithSameName(templateVariableName, otherTemplateVariables);

        // For example, if the variable "amount" belongs to template 5 and a book holds documents
        // of templates 5 and 7, and template 7 has a variable "amount" with id 42, then fusion
        // variables pointing at this variable are moved to 42 and no book expert data is deleted.
        if( anotherTemplateVariableIdWithSameName != null ) {
            updateFusionVariable(moAccess, anotherTemplateVariableIdWithSameName);
        } else {
            // This runs once per book document, so a book with several documents is queried once
            // for each of them.
            for(final ManagedObject bookDocumentMo : bookDocumentList) {
                MoSet expertVariableMoSet = getExpertVariableMoSetForBook(bookDocumentMo, moAccess);
                deleteExpertInputData(expertVariableMoSet, templateVariableName, moAccess);
            }
            deleteFusionVariable(moAccess);
        }
    }

    /**
     * This is true only after the final save in run reported onSave. It is false before run, after
     * a cancel, or if run failed earlier.
     */
    public boolean wasExecuted() {
        return isExecuted;
    }

    /**
     * Every fusion variable that still references templateVariableId is deleted, and the change is
     * applied even when none is found.
     */
    private void deleteFusionVariable(MoAccess moAccess) {
        MoSet fusionVariableMoSet = getFusionVariableMoSet(moAccess);
        List<ManagedObject> fusionVariableMos = fusionVariableMoSet.getAll(
                RepGenerationFusionVariableType.INSTANCE);
        for(final ManagedObject fusionVariableMo : fusionVariableMos) {
            fusionVariableMoSet.delete(fusionVariableMo.getKey());
        }
        moAccess.applyChanges(fusionVariableMoSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    }

    /**
     * The TEMPLATE_VARIABLE_ID of every fusion variable referencing this variable is rewritten, so
     * the rows stay but point at the same-named variable.
     */
    private void updateFusionVariable(MoAccess moAccess, Integer newTemplateVariableId) {
        MoSet fusionVariableMoSet = getFusionVariableMoSet(moAccess);
        List<ManagedObject> fusionVariableMos = fusionVariableMoSet.getAll(
                RepGenerationFusionVariableType.INSTANCE);
        for(final ManagedObject fusionVariableMo : fusionVariableMos) {
            fusionVariableMoSet.update(fusionVariableMo.getKey(),
                    RepGenerationFusionVariableType.TEMPLATE_VARIABLE_ID,
                    newTemplateVariableId);
        }
        moAccess.applyChanges(fusionVariableMoSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    }

    /**
     * Loads the fusion variables referencing templateVariableId into a fresh MoSet that callers
     * edit and then apply.
     */
    private MoSet getFusionVariableMoSet(MoAccess moAccess) {
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.startQuery(RepGenerationFusionVariableType.INSTANCE,
                        Constraints.equal(
                                RepGenerationFusionVariableType.TEMPLATE_VARIABLE_ID,
                                templateVariableId))
                        .selectAll()
                        .execute())
                .getMoSet();
    }

    private void deleteExpertInputData(MoSet expertVariableMoSet, String templateVariableName, MoAccess moAccess) {

        List<ManagedObject> expertVariableMos = expertVariableMoSet.getAll(RepExpertVariableType.INSTANCE);
        for( final ManagedObject expertVariableMo : expertVariableMos ) {
            String variableName = expertVariableMo.get(RepExpertVariableType.VARIABLE_NAME);
            // Calling equals on the template name means a null VARIABLE_NAME simply does not
            // match.
            if( templateVariableName.equals(variableName) ) {
                expertVariableMoSet.delete(expertVariableMo.getKey());
            }
        }

        // The changes are applied even when nothing matched.
        moAccess.applyChanges(expertVariableMoSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    }

    /**
     * The first match in query order wins; null means no other template in those books shares the
     * name, which includes an empty list.
     */
    private Integer getAnotherTemplateVariableIdWithSameName(String templateVariableName,
            List<ManagedObject> otherTemplateVariables) {
        for( final ManagedObject templateVariableMo : otherTemplateVariables ) {
            if( templateVariableMo.get(RepTemplateVariableType.NAME).equals(templateVariableName)) {
                return templateVariableMo.get(RepTemplateVariableType.ID);
            }
        }
        return null;
    }

    private List<ManagedObject> getOtherTemplateVariables(List<ManagedObject> bookDocumentList, Integer templateId,
            MoAccess moAccess) {
        List<Integer> otherTemplateIds = getOtherTemplateIds(bookDocumentList, templateId);

        return moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                Constraints.in(
                        RepTemplateVariableType.TEMPLATE_ID,
                        otherTemplateIds
                ))
                .selectAll()
                .execute();
    }

    /**
     * The variable's own template and documents without a template are skipped; ids repeat when
     * several documents share a template.
     */
    private List<Integer> getOtherTemplateIds(List<ManagedObject> bookDocumentList, Integer templateId) {
        List<Integer> otherTemplateIds = new ArrayList<Integer>();
        for( final ManagedObject bookDocumentMo : bookDocumentList ) {
            Integer bookDocumentTemplateId = bookDocumentMo.get(RepBookDocumentType.TEMPLATE_ID);
            if( bookDocumentTemplateId != null && !bookDocumentTemplateId.equals(templateId) ) {
                otherTemplateIds.add(bookDocumentTemplateId);
            }
        }
        return otherTemplateIds;
    }

    private MoSet getTemplateVariableToDeleteMoSet(MoAccess moAccess) {
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                                Constraints.equal(
                                        RepTemplateVariableType.ID,
                                        templateVariableId))
                                .selectAll()))
                .getMoSet();
    }

    /**
     * Selects the expert variables of expert inputs whose GENERATION_ID equals this document's
     * BOOK_ID.
     */
    private MoSet getExpertVariableMoSetForBook(final ManagedObject bookDocumentMo, MoAccess moAccess) {
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(RepExpertVariableType.INSTANCE,
                                Constraints.and(Constraints.equal(
                                        RepExpertVariableType.EXPERT_INPUT_ID,
                                        RepExpertInputType.ID),
                                        Constraints.equal(
                                                RepExpertInputType.GENERATION_ID,
                                                bookDocumentMo.<Integer>get(RepBookDocumentType.BOOK_ID))))
                                .selectAll()))
                .getMoSet();
    }

    /**
     * Joins expert variable to expert input, generation, template and template variable, which
     * yields the expert variables of every generation built from the template that owns
     * templateVariableId; the caller filters them by name.
     */
    private MoSet getExpertVariableMoSetForGeneration(MoAccess moAccess) {
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(RepExpertVariableType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(
                                                RepExpertVariableType.EXPERT_INPUT_ID,
                                                RepExpertInputType.ID),
                                        Constraints.equal(
                                                RepExpertInputType.GENERATION_ID,
                                                RepGenerationType.ID),
                                        Constraints.equal(
                                                RepGenerationType.TEMPLATE_ID,
                                                RepTemplateType.ID),
                                        Constraints.equal(
                                                RepTemplateType.ID,
                                                RepTemplateVariableType.TEMPLATE_ID),
                                        Constraints.equal(
                                                RepTemplateVariableType.ID,
                                                templateVariableId)))
                                .selectAll()))
                .getMoSet();
    }

}
