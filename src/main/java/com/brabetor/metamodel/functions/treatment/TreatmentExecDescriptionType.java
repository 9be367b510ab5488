package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;

/**
 * <p>
 * Helps to save the modifications made to parameters values during a treatment execution.
 * </p>
 */
public class TreatmentExecDescriptionType
{

   /** The Object Type builder. */
   private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentExecDescription")
         .setTableName("TREATMENT_EXEC_DESC")
         .setAsSystem()
         .asDocumentable(DocCategory.PROCESSES);

   /** The resulting Object Type instance, ready to use. */
   public static final ObjectType INSTANCE = builder.getObjectType();

   /** Execution ID of the treatment execution. */
   public static final LongLinkField TREATMENT_EXECUTION_ID = FieldFactory.init(builder, "treatmentExecutionId", "EXEC_ID")
         .asLongLink(TreatmentExecType.INSTANCE);

   /** ID of the parameter whose value has been modified. */
   public static final LinkField TREATMENT_PARAMETER_ID = FieldFactory.init(builder, "treatmentParameterId", "PARAM_ID")
         .asLink(TreatmentParameterType.INSTANCE);

   /** Viewable status of the modification. */
   public static final ShortField VIEWABLE_STATUS = FieldFactory.init(builder, "viewableStatus", "EX_DESC_VIEWABLE_STATUS")
         .asShort();

   /** Free value which may be put in the relation between the treatment execution and the parameter performing the modification. */
   public static final StringField EXEC_DESC_PARAM_VALUE = FieldFactory.init(builder, "execDescParamValue", "EX_DESC_PARAM_VALUE")
         .asString(255);

   /** Rank in the relation between the treatment execution and the parameter performing the modification. */
   public static final IntegerField EX_DESC_PARAM_RANK = FieldFactory.init(builder, "descParamRank", "EX_DESC_PARAM_RANK")
         .asInteger();

   /** Signature of the modification. */
   public static final IntegerField EX_DESC_SIGNATURE = FieldFactory.init(builder, "signature", "EX_DESC_SIGNATURE")
         .asInteger();

   /**
    * Runs after the field declarations, so both key fields are already initialised; declaring this
    * block earlier would hand null fields to the builder.
    */
   static
   {
      // The key is composite, execution then parameter, so each parameter can be recorded at most
      // once per execution. A second modification of the same parameter in the same run would
      // collide on this key.
      builder.addKey(TREATMENT_EXECUTION_ID);
      builder.addKey(TREATMENT_PARAMETER_ID);
      // Called after both addKey calls, so the index covers the full two-column key in the order
      // the columns were added.
      builder.createIndexFromPk();
   }
}
