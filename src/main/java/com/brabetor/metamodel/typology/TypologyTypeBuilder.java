/*
 * Builds typology object types with an integer id primary key, a unique code and a name,
 * registering code and name fields for stringifiers. Static factories choose code length, name
 * length, name nullability and the system flag, and codeNameAsUnique also makes names
 * case-insensitively unique. Callers add entries with addInitialMo; a createLgInstance variant
 * adds a translation table whose name translation is wired in a post-init step. The translating
 * addInitialMo overloads and addLgMo go through that table, so a createLgInstance variant must run
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.function.Supplier;

public class TypologyTypeBuilder extends ObjectTypeBuilder {

   /**
    * Public field names used for the id, code and name fields of every typology built here.
    */
   public static final String ID = "id";

   public static final String EXT_CODE = "extCode";
   public static final String EXT_NAME = "extName";

   private static final String CODE_COLUMN_NAME = "EXT_CODE";

   private static final String NAME_COLUMN_NAME = "EXT_NAME";

   private final IntegerField idField;
   private final StringField extCodeField;
   private final StringField extNameField;

   /**
    * Stays null until a createLgInstance variant runs; each call replaces it, so later
    * translations go to the latest translation builder.
    */
   private TypologyLgTypeBuilder lgBuilder;


   /**
    * Defaults: not a system type, nullable names, codes up to 20 and names up to 40 characters.
    */
   public static TypologyTypeBuilder codeAsUnique(String targetClassName, String tableName, String idColumnName) {
      return codeAsUnique(targetClassName, tableName, idColumnName, false, true, initCodeNameLength(20, 40));
   }

   private TypologyTypeBuilder(String targetClassName, String tableName, String idColumnName, int codeMaxlength, int nameMaxlength, boolean isSystem, boolean nameNullable) {
      super(targetClassName);
      setAsTypology();
      setTableName(tableName);
      if (isSystem) {
         setAsSystem();
      }
      idField = FieldFactory.init(this, ID, idColumnName).setNullAllowed(false).asInteger();
      // Only the code column is marked unique here; name uniqueness is added by codeNameAsUnique.
      extCodeField = FieldFactory.init(this, EXT_CODE, CODE_COLUMN_NAME).setAsUnique().asString(codeMaxlength);
      extNameField = FieldFactory.init(this, EXT_NAME, NAME_COLUMN_NAME).setNullAllowed(nameNullable).asString(nameMaxlength);
      addKey(idField);
      createIndexFromPk();
      TypeStringifiers.setCodeField(this, extCodeField);
      TypeStringifiers.setNamingField(this, extNameField);
   }


   /**
    * Always builds with non-null names, then tags the name field as a case-insensitive unique key.
    */
   static TypologyTypeBuilder codeNameAsUnique(String targetClassName, String tableName, String idColumnName, boolean isSystem, CodeNameLength codeNameLength) {
      TypologyTypeBuilder typologyTypeBuilder = new TypologyTypeBuilder(targetClassName, tableName, idColumnName, codeNameLength.getCodeLength(), codeNameLength.getNameLength(), isSystem, false);
      typologyTypeBuilder.getExtNameField().registerAdditionalData(FieldUtils.UNIQUE_KEY, FieldFactory.Unicity.UNSENSITIVE_CASE_UNICITY);
      return typologyTypeBuilder;
   }

   public static TypologyTypeBuilder codeAsUnique(String targetClassName, String tableName, String idColumnName, boolean isSystem, boolean nameNullable, CodeNameLength codeNameLength) {
      return new TypologyTypeBuilder(targetClassName, tableName, idColumnName, codeNameLength.getCodeLength(), codeNameLength.getNameLength(), isSystem, nameNullable);
   }

   /**
    * Add Typology type entry
    *
    * @param id   id
    * @param code code
    * @param name name
    * @return MoTTypoType
    */
   public MoTTypoType addInitialMo(int id, String code, String name) {
      return new MoTTypoType(id, code, name, this);
   }

   /**
    * Reuses the English name as the main name, e.g. (5, "X", "Yes", "Oui") stores name "Yes", en
    * "Yes" and fr "Oui".
    */
   public MoTTypoType addInitialMo(int id, String code, String enName, String frName) {
      return addInitialMo(id, code, enName, enName, frName);
   }

   /**
    * Creates the main object before the two translations; without a prior createLgInstance call,
    * lgBuilder is null and the next lines throw NullPointerException.
    */
   public MoTTypoType addInitialMo(int id, String code, String name, String enName, String frName) {
      MoTTypoType typoType = new MoTTypoType(id, code, name, this);
      lgBuilder.addInitialMo(id, "en", enName);
      lgBuilder.addInitialMo(id, "fr", frName);
      return typoType;
   }

   /**
    * Accepts any language code, not only en and fr, within the 3-character code column.
    */
   public TypologyLgTypeBuilder.MoLgType addLgMo(int id, String code, String name) {
      return lgBuilder.addInitialMo(id, code, name);
   }

   public IntegerField getIdField() {
      return idField;
   }

   public StringField getExtCodeField() {
      return extCodeField;
   }

   public StringField getExtNameField() {
      return extNameField;
   }

   /**
    * Defers calling the supplier to the post-init step, then passes the returned field and its
    * object type to createLg and translateName, as createLgInstance does with its own translation
    * builder.
    */
   void addLgPostInit(Supplier<StringField> supplier) {
      postInit(() -> {
         StringField lgNameField = supplier.get();
         createLg(lgNameField.getObjectType())
                 .translateName(lgNameField);
      });
   }

   /**
    * Uses the parent id column name for the link, 40-character names, a link-first key and
    * non-null names.
    */
   public LgObjectType createLgInstanceWithNameNotNull() {
      return createLgInstance(getIdField().getColumnName(), 40, false,false);
   }

   public LgObjectType createLgInstance() {
      return createLgInstance(40);
   }

   /**
    * Same as createLgInstance() but with the language code first in the key.
    */
   public LgObjectType createLgInstanceWithReverseKeyOrder() {
      return createLgInstance(40, true);
   }
   public LgObjectType createLgInstance(int nameMaxlength) {
      return createLgInstance(nameMaxlength, false);
   }

   /**
    * Lets the link column in the translation table differ from the parent's id column name.
    */
   public LgObjectType createLgInstanceWithId(String idColumnName, int nameMaxlength) {
      return createLgInstance(idColumnName, nameMaxlength, false, true);
   }

   public LgObjectType createLgInstanceWithId(String idColumnName, int nameMaxlength, boolean nameNullable) {
      return createLgInstance(idColumnName, nameMaxlength, false, nameNullable);
   }

   public LgObjectType createLgInstance(int nameMaxlength, boolean reverseOrder) {
      return createLgInstance(nameMaxlength, reverseOrder, true);
   }

   public LgObjectType createLgInstance(int nameMaxlength, boolean reverseOrder, boolean nameNullable) {
      return createLgInstance(getIdField().getColumnName(), nameMaxlength, reverseOrder, nameNullable);
   }

   /**
    * All public variants end here; the post-init lambda reads lgBuilder only when it runs, so it
    * sees whichever builder was assigned last.
    */
   private LgObjectType createLgInstance(String idColumnName, int nameMaxlength, boolean reverseOrder, boolean nameNullable) {
      lgBuilder = new TypologyLgTypeBuilder(idColumnName, getObjectType(), nameMaxlength, reverseOrder, nameNullable);
      postInit(() -> createLg(lgBuilder.getObjectType())
              .translateName(lgBuilder.getNameField()));
      return new LgObjectType(lgBuilder.getObjectType(), lgBuilder.getIdField(), lgBuilder.getIsoCodeField(), lgBuilder.getNameField());
   }

   public static CodeNameLength initCodeNameLength(int codeLength, int nameLength) {
      return new CodeNameLength(codeLength, nameLength);
   }

   /**
    * Immutable pair of maximum code and name lengths; values are passed on without checks.
    */
   public static class CodeNameLength {

      private final int codeLength;

      private final int nameLength;

      CodeNameLength(int codeLength, int nameLength) {
         this.codeLength = codeLength;
         this.nameLength = nameLength;
      }

      int getCodeLength() {
         return codeLength;
      }

      int getNameLength() {
         return nameLength;
      }
   }
}
