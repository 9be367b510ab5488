/*
 * Builds the companion translation type of a typology, appending Lg to the parent's name and _LG
 * to its table name. It holds a non-null link to the parent id, a non-null language code of up to
 * 3 characters and a name. The primary key combines link and language code in a chosen order, with
 * an index built from it. MoLgType rows add themselves to the builder when constructed.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TypologyLgTypeBuilder extends ObjectTypeBuilder {

   private static final String CODE_COLUMN_NAME = "LANGUAGE_ISO_CODE";

   private static final String NAME_COLUMN_NAME = "NAME";

   private final LinkField idField;
   private final StringField isoCodeField;
   private final StringField nameField;

   /**
    * Default shape: link column first in the key, name nullable.
    */
   public TypologyLgTypeBuilder(String idColumnName, ObjectType instance, int nameMaxlength) {
      this(idColumnName, instance, nameMaxlength, false, true);
   }

   public TypologyLgTypeBuilder(String idColumnName, ObjectType instance, int nameMaxlength, boolean reverseOrder, boolean nameNullable) {
      super(instance.getName() + "Lg");
      setTableName(instance.getTableName() + "_LG");

      idField = FieldFactory.init(this, "id", idColumnName).setNullAllowed(false).asLink(instance);
      isoCodeField = FieldFactory.init(this, "isoCode", CODE_COLUMN_NAME).setNullAllowed(false).asString(3);
      nameField = FieldFactory.init(this, "name", NAME_COLUMN_NAME).setNullAllowed(nameNullable).asString(nameMaxlength);
      // Runs from the constructor after the fields are set; a subclass override would run before
      // that subclass's own fields are initialized.
      addKeys(reverseOrder);
      createIndexFromPk();
   }
   
   protected void addKeys(boolean reverseOrder) {
      // Reverse order puts the language code first, giving (isoCode, id) instead of (id, isoCode).
      if (reverseOrder) {
         addKey(isoCodeField);
         addKey(idField);
      } else {
         addKey(idField);
         addKey(isoCodeField);
      }
   }

   static class MoLgType extends WritableManagedObject {

      public MoLgType(int id,
                      String languageIsoCode,
                      String name,
                      TypologyLgTypeBuilder lgTypeBuilder) {
         super(lgTypeBuilder.getObjectType());
         set(lgTypeBuilder.getIdField(), id);
         set(lgTypeBuilder.getIsoCodeField(), languageIsoCode);
         set(lgTypeBuilder.nameField, name);
         // Registration is a constructor side effect, so callers may ignore the returned object.
         lgTypeBuilder.add(this);
      }
   }

   public MoLgType addInitialMo(int id, String code, String name) {
      return new MoLgType(id, code, name, this);
   }

   public LinkField getIdField() {
      return idField;
   }

   public StringField getIsoCodeField() {
      return isoCodeField;
   }

   public StringField getNameField() {
      return nameField;
   }
}
