/*
 * Adds a template variable that a check found missing, then puts its name into the inputs of the
 * generations tied to the template. run stages the new template variable in a MoSet of its own and
 * applies it through MoAccess. Only when that change is saved does the audit callback go further.
 * It loads the expert and standard inputs of generations that use the template directly, then
 * those of books holding a document with that template, each into a separate MoSet. Expert inputs
 * without a variable of that name get one, and standard inputs without a column of that name get
 * an extra column. Each MoSet is applied on its own, and wasExecuted reports whether the save path
 * finished.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.input.RepStandardInputColumnsType;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.input.TVariableTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class MissingTemplateFixAction implements FixAction
{
   /**
    * Written to the new template variable, to each created expert variable and to each appended
    * standard input column; existence checks compare it with equals, so matching is
    * case-sensitive.
    */
   private final String templateVariableName;
   /**
    * Stored only on the new template variable row.
    */
   private final int fieldTypeId;
   /**
    * Owner of the new template variable and the filter in every query that chooses which
    * generations and books get updated.
    */
   private final int templateId;
   /**
    * Becomes true only inside onSave, after both propagation passes return.
    */
   private boolean isExecuted = false;

   /**
    * Ties this action to the MISSING_TEMPLATE_VARIABLE code (2) from RepCheckResultType.
    */
   public int getErrorType()
   {
      return RepCheckResultType.MISSING_TEMPLATE_VARIABLE;
   }

   public MissingTemplateFixAction(String templateVariableName, int fieldTypeId, int templateId)
   {
      this.templateVariableName = templateVariableName;
      this.fieldTypeId = fieldTypeId;
      this.templateId = templateId;
   }

   /**
    * The template variable is applied first; propagation runs only from the onSave callback, so it
    * depends on the audited change being saved.
    */
   public void run(final MoAccess moAccess)
   {
      MoSet moSet = MoSetBuilder.init().getMoSet();
      createTemplateVariable(moAccess, moSet);

      moAccess.applyChanges(moSet, new AuditCommentFunctor()
      {
         // Nothing happens on cancel, so isExecuted stays false.
         public void onCancelWithoutSaving()
         {
         }

         public void onSave()
         {
            // Direct generations are handled before books; each pass runs its queries after the
            // previous pass has applied its changes.
            fixGenerationsOutOfBooks(moAccess);
            fixGenerationsInBooks(moAccess);
            // Set after both apply calls return, so an exception in either pass leaves the action
            // reported as not executed.
            isExecuted = true;
         }
      });
   }

   /**
    * Same flow as fixGenerationsOutOfBooks, but for inputs reached through book documents that
    * reference the template.
    */
   private void fixGenerationsInBooks(MoAccess moAccess)
   {
      MoSet moSet = loadDataForBook(moAccess);

      // With no expert or standard input loaded there is nothing to add, so applyChanges is
      // skipped.
      if (hasGeneration(moSet))
      {
         createInputForGenerations(moSet, moAccess);
         moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
      }
   }

   private void fixGenerationsOutOfBooks(MoAccess moAccess)
   {
      MoSet moSet = loadDataForGeneration(moAccess);

      if (hasGeneration(moSet))
      {
         createInputForGenerations(moSet, moAccess);
         moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
      }
   }

   /**
    * True when the loaded set holds at least one expert or standard input; loaded variables or
    * column rows alone do not count.
    */
   private boolean hasGeneration(MoSet moSet)
   {
      List expertInputMos = moSet.getAll(RepExpertInputType.INSTANCE);
      List standardInputMos = moSet.getAll(RepStandardInputType.INSTANCE);

      return !standardInputMos.isEmpty() || !expertInputMos.isEmpty();
   }

   public boolean wasExecuted()
   {
      return isExecuted;
   }

   /**
    * Searches only the expert variables already in moSet whose EXPERT_INPUT_ID matches, so the
    * loading queries must have fetched them.
    */
   private boolean variableNameExistsInExpert(Integer expertInputId, MoSet moSet)
   {
      List<ManagedObject> expertVariableMos = moSet.getAll(RepExpertVariableType.INSTANCE, new MoFieldFilter(RepExpertVariableType.EXPERT_INPUT_ID, expertInputId));
      for (ManagedObject expertVariableMo : expertVariableMos)
      {
         if (templateVariableName.equals(expertVariableMo.get(RepExpertVariableType.VARIABLE_NAME)))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Reads NUMBER_OF_COLUMNS and compares the name with COLUMN1_NAME up to COLUMNn_NAME of the
    * column row the input points to. For example, with 3 columns it checks COLUMN1_NAME to
    * COLUMN3_NAME and ignores higher slots.
    */
   private boolean variableNameExistsInStandard(Integer inputId, MoSet moSet)
   {
      ManagedObject standardInputMo = getStandardInputMo(inputId, moSet);

      int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
      Integer arrayInputColumnsId = standardInputMo.get(RepStandardInputType.ARRAY_INPUT_COLUMNS_ID);
      List<ManagedObject> standardInputColumnsMos = moSet.getAll(RepStandardInputColumnsType.INSTANCE, new MoFieldFilter(RepStandardInputColumnsType.ID, arrayInputColumnsId));
      for (ManagedObject standardInputColumnsMo : standardInputColumnsMos)
      {
         for (int i = 1; i <= numberOfColumns; i++)
         {
            Field field = RepStandardInputColumnsType.INSTANCE.getFieldForColumn("COLUMN" + i + "_NAME");
            if (templateVariableName.equals(standardInputColumnsMo.get(field)))
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Appends the name as a new last column. The count is raised first and the new count picks the
    * slot, so 3 columns become 4 and COLUMN4_NAME gets the name.
    */
   private void updateStandardInput(Integer inputId, MoSet moSet)
   {
      ManagedObject standardInputMo = getStandardInputMo(inputId, moSet);
      Integer arrayInputColumnsId = standardInputMo.get(RepStandardInputType.ARRAY_INPUT_COLUMNS_ID);
      int numberOfColumns = updateNumberOfColumns(standardInputMo, moSet);
      updateColumnName(moSet, arrayInputColumnsId, numberOfColumns);
   }

   private ManagedObject getStandardInputMo(Integer inputId, MoSet moSet)
   {
      return moSet.getMo(KeyBuilder.createSingle(RepStandardInputType.INSTANCE, inputId));
   }

   /**
    * Expert inputs are handled before standard inputs; both read and stage changes in the same
    * moSet, which the caller applies afterwards.
    */
   private void createInputForGenerations(MoSet moSet, MoAccess moAccess)
   {
      MoList expertInputMos = moSet.getAll(RepExpertInputType.INSTANCE);
      for (ManagedObject expertInputMo : expertInputMos)
      {
         Integer expertInputId = expertInputMo.get(RepExpertInputType.ID);

         if (!variableNameExistsInExpert(expertInputId, moSet))
         {
            createExpertVariable(moAccess, moSet, expertInputId);
         }
      }

      MoList standardInputMos = moSet.getAll(RepStandardInputType.INSTANCE);
      for (ManagedObject standardInputMo : standardInputMos)
      {
         Integer inputId = standardInputMo.get(RepStandardInputType.ID);
         if (!variableNameExistsInStandard(inputId, moSet))
         {
            updateStandardInput(inputId, moSet);
         }
      }
   }

   /**
    * Four queries load expert inputs, their variables, standard inputs and their column rows for
    * books. They are reached by matching a generation ID to the BOOK_ID of a book document whose
    * TEMPLATE_ID is this template. The existence checks look only inside the returned set, so all
    * four types are needed.
    */
   private MoSet loadDataForBook(MoAccess moAccess)
   {
      return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(
         moAccess.startQuery(RepExpertInputType.INSTANCE,
            and(
               equal(RepExpertInputType.GENERATION_ID, RepGenerationType.ID),
               equal(RepGenerationType.ID, RepBookDocumentType.BOOK_ID),
               equal(RepBookDocumentType.TEMPLATE_ID, templateId)
            )
         ).selectAll(),
         moAccess.startQuery(RepExpertVariableType.INSTANCE,
            and(
               equal(RepExpertVariableType.EXPERT_INPUT_ID, RepExpertInputType.ID),
               equal(RepExpertInputType.GENERATION_ID, RepGenerationType.ID),
               equal(RepGenerationType.ID, RepBookDocumentType.BOOK_ID),
               equal(RepBookDocumentType.TEMPLATE_ID, templateId)
            )
         ).selectAll(),
         moAccess.startQuery(RepStandardInputType.INSTANCE,
            and(
               equal(RepStandardInputType.GENERATION_ID, RepGenerationType.ID),
               equal(RepGenerationType.ID, RepBookDocumentType.BOOK_ID),
               equal(RepBookDocumentType.TEMPLATE_ID, templateId)
            )
         ).selectAll(),
         moAccess.startQuery(RepStandardInputColumnsType.INSTANCE,
            and(
               equal(RepStandardInputColumnsType.ID, RepStandardInputType.ARRAY_INPUT_COLUMNS_ID),
               equal(RepStandardInputType.GENERATION_ID, RepGenerationType.ID),
               equal(RepGenerationType.ID, RepBookDocumentType.BOOK_ID),
               equal(RepBookDocumentType.TEMPLATE_ID, templateId)
            )
         ).selectAll()
      )).getMoSet();
   }

   /**
    * Loads the same four object types, but for generations whose own TEMPLATE_ID is this template,
    * with no book document in the join.
    */
   private MoSet loadDataForGeneration(MoAccess moAccess)
   {
      return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(
         moAccess.startQuery(RepStandardInputType.INSTANCE,
            and(
               equal(RepGenerationType.TEMPLATE_ID, templateId),
               equal(RepGenerationType.ID, RepStandardInputType.GENERATION_ID)
            )
         ).selectAll(),
         moAccess.startQuery(RepStandardInputColumnsType.INSTANCE,
            and(
               equal(RepGenerationType.TEMPLATE_ID, templateId),
               equal(RepStandardInputType.GENERATION_ID, RepGenerationType.ID),
               equal(RepStandardInputType.ARRAY_INPUT_COLUMNS_ID, RepStandardInputColumnsType.ID)
            )
         ).selectAll(),
         moAccess.startQuery(RepExpertInputType.INSTANCE,
            and(
               equal(RepGenerationType.TEMPLATE_ID, templateId),
               equal(RepGenerationType.ID, RepExpertInputType.GENERATION_ID)
            )
         ).selectAll(),
         moAccess.startQuery(RepExpertVariableType.INSTANCE,
            and(
               equal(RepGenerationType.TEMPLATE_ID, templateId),
               equal(RepGenerationType.ID, RepExpertInputType.GENERATION_ID),
               equal(RepExpertInputType.ID, RepExpertVariableType.EXPERT_INPUT_ID)
            )
         ).selectAll()
      )).getMoSet();
   }

   /**
    * Takes one fresh ID from MoAccess and stages a template variable row carrying template, field
    * type and name; nothing is stored until the caller applies moSet.
    */
   private void createTemplateVariable(MoAccess moAccess, MoSet moSet)
   {
      Integer templateVariableId = moAccess.getNextId(RepTemplateVariableType.INSTANCE, 1);
      Key templateVariableKey = KeyBuilder.createSingle(RepTemplateVariableType.INSTANCE, templateVariableId);
      moSet.create(templateVariableKey);
      moSet.update(templateVariableKey, RepTemplateVariableType.TEMPLATE_ID, templateId);
      moSet.update(templateVariableKey, RepTemplateVariableType.FIELD_TYPE_ID, fieldTypeId);
      moSet.update(templateVariableKey, RepTemplateVariableType.NAME, templateVariableName);
   }

   /**
    * Uses findMo, so if the column row is not in moSet no name is written here.
    */
   private void updateColumnName(MoSet moSet, Integer arrayInputColumnsId, int numberOfColumns)
   {
      ManagedObject arrayInputColumnsMo = moSet.findMo(KeyBuilder.createSingle(RepStandardInputColumnsType.INSTANCE, arrayInputColumnsId));
      if (arrayInputColumnsMo != null)
      {
         // The target field is looked up by the built name, for example count 4 gives
         // COLUMN4_NAME.
         moSet.update(arrayInputColumnsMo.getKey(), RepStandardInputColumnsType.INSTANCE.getFieldForColumn("COLUMN" + (numberOfColumns) + "_NAME"), templateVariableName);
      }
   }

   /**
    * The pre-increment makes the stored value and the returned value both the new count, which
    * updateColumnName uses as the slot number.
    */
   private int updateNumberOfColumns(ManagedObject standardInputMo, MoSet moSet)
   {
      Key standardInputKey = standardInputMo.getKey();
      int numberOfColumns = standardInputMo.get(RepStandardInputType.NUMBER_OF_COLUMNS);
      moSet.update(standardInputKey, RepStandardInputType.NUMBER_OF_COLUMNS, ++numberOfColumns);
      return numberOfColumns;
   }

   /**
    * Each call takes a new ID and stages, under the given expert input, a variable of the
    * undefined variable type with the template variable's name and an empty value.
    */
   private void createExpertVariable(MoAccess moAccess, MoSet moSet, Integer expertInputId)
   {
      Integer expertVariableId = moAccess.getNextId(RepExpertVariableType.INSTANCE, 1);
      Key expertVariableKey = KeyBuilder.createSingle(RepExpertVariableType.INSTANCE, expertVariableId);
      moSet.create(expertVariableKey);
      moSet.update(expertVariableKey, RepExpertVariableType.EXPERT_INPUT_ID, expertInputId);
      moSet.update(expertVariableKey, RepExpertVariableType.VARIABLE_TYPE_ID, TVariableTypeType.MO_UNDEFINED.get(TVariableTypeType.ID));
      moSet.update(expertVariableKey, RepExpertVariableType.VARIABLE_NAME, templateVariableName);
      moSet.update(expertVariableKey, RepExpertVariableType.VARIABLE_VALUE, "");
   }
}
