/*
 * Defines the REP_CHECK_RESULT table as a metamodel object type whose rows form a tree of check
 * results through PARENT_ID. It also holds the integer codes for check error kinds and a visitor
 * dispatch over them. Static initializers run in textual order, so builder exists before INSTANCE
 * and the fields. The static block adds the ID key and naming field after all fields are declared.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;

public class RepCheckResultType
{
   /**
    * Error kind codes; MissingTemplateFixAction reports MISSING_TEMPLATE_VARIABLE through
    * getErrorType.
    */
   public static final int DEFAULT_ERROR = 1;
   public static final int MISSING_TEMPLATE_VARIABLE = 2;
   public static final int UNUSED_TEMPLATE_VARIABLE = 3;

   private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepCheckResult").setTableName("REP_CHECK_RESULT");

   public static final ObjectType INSTANCE = builder.getObjectType();

   public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
   /**
    * Points to another RepCheckResult row so entries nest under containers; null marks a top-level
    * entry.
    */
   public static final LinkField PARENT_ID = init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);
   public static final IntegerField ENTITY_ID = init(builder, "entityId", "ENTITY_ID").setNullAllowed(true).asInteger();
   public static final StringField TYPE = init(builder, "entityType", "ENTITY_TYPE").setNullAllowed(false).asString();
   public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(true).asString();
   public static final StringField MSG = init(builder, "msg", "MSG").setNullAllowed(true).asString();
   public static final BooleanField IS_BOOK = init(builder, "isBook", "IS_BOOK").setNullAllowed(true).asBoolean();
   /**
    * Holds a Base64 string that ReportingChecksUtils fills only for entries added with a fix
    * action.
    */
   public static final StringField SERIALIZED_FIX_ACTION = init(builder, "serializedFixAction", "SERIALIZED_FIX_ACTION").asString();

   static
   {
      builder.addKey(ID);
      builder.createIndexFromPk();
      setNamingField(builder, NAME);
   }

   /**
    * Calls the one visitor method matching the code; any other value, such as 0 or 4, throws
    * InvalidCodeException.
    */
   public static void visitErrorType(int errorType, ErrorTypeVisitor visitor)
   {
      switch (errorType)
      {
         case DEFAULT_ERROR:
            visitor.visitDefaultError();
            break;
         case MISSING_TEMPLATE_VARIABLE:
            visitor.visitMissingTemplateVariable();
            break;
         case UNUSED_TEMPLATE_VARIABLE:
            visitor.visitUnusedTemplateVariable();
            break;
         default:
            throw new InvalidCodeException("Unknown error type");
      }
   }


   public interface ErrorTypeVisitor
   {
      void visitDefaultError();
      void visitMissingTemplateVariable();
      void visitUnusedTemplateVariable();
   }
}
