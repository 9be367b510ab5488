/*
 * Base class for filter constraints. It holds the field, operation, operands and name provider,
 * and turns each operand into display text by visiting the field's concrete type. stringifyOperand
 * creates one FieldVisitorImpl per operand, lets the field dispatch to the matching visit method,
 * and collects the resulting strings in operand order. Subclasses use those strings in their
 * display. equals and hashCode cover the field, the operation and the contents of the operand
 * array, but not the benchmark flag.
 */
package com.brabetor.gui.mo.filter.constraintfactory;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.gui.mo.filter.BooleanValue;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.KeyProvider;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.textfield.GUIDateFormattedField;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public abstract class ConstraintFactory {

   final Field field;
   final FilterOperation operation;
   final FieldNameProvider nameProvider;
   /**
    * This field is public and setOperands can replace it. Both change equals and hashCode, so a
    * factory must not be altered while it sits in a hash-based collection.
    */
   public Object[] operands;
   private final boolean isBenchmarkFromPtfCharac;

   ConstraintFactory(Field field, FilterOperation operation, FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac,
                            Object[] operands) {
      this.field = field;
      this.operation = operation;
      this.nameProvider = nameProvider;
      this.isBenchmarkFromPtfCharac = isBenchmarkFromPtfCharac;
      this.operands = operands;
   }

   public FilterOperation getOperation() {
      return operation;
   }

   public Field getField() {
      return field;
   }

   public boolean isBenchmarkFromPtfCharac() {
      return isBenchmarkFromPtfCharac;
   }

   /**
    * The result has the same length and order as operands. KindOfDate operands use toString
    * whatever the field type, and every other operand goes through the field visitor.
    */
   String[] stringifyOperand(MoSet moSet) {
      String[] tmp = new String[operands.length];
      int i = 0;
      for (Object operand : operands) {
         if (operand instanceof KindOfDate) {
            tmp[i++] = operand.toString();
         } else {
            FieldVisitorImpl visitor = new FieldVisitorImpl(operand, moSet);
            // The field calls the visit method for its own type, which leaves the text in
            // visitor.stringifiedOperand.
            field.safeVisitField(visitor);
            tmp[i++] = visitor.stringifiedOperand;
         }
      }
      return tmp;
   }

   public abstract String display();

   public void setOperands(Object[] operands) {
      this.operands = operands;
   }

   public Object[] getOperands() {
      return operands;
   }

   /**
    * This is an inner class, not a static one, so stringifyLink can reach the enclosing factory's
    * nameProvider.
    */
   private class FieldVisitorImpl implements FieldVisitor {
      private final Object operand;
      private final MoSet  moSet;
      String               stringifiedOperand;

      private FieldVisitorImpl(Object operand, MoSet moSet) {
         this.operand = operand;
         this.moSet = moSet;
      }


      @Override
      public void visitDate(DateField field) throws Exception {
         // One GUIDateFormattedField, built for the MoSet's current locale, is reused for each
         // list element. Every element must be a Date. Two dates give "d1, d2".
         if (operand instanceof List) {
            GUIDateFormattedField dateFormattedField = new GUIDateFormattedField(moSet.getCurrentLocale());
            this.stringifiedOperand = ((List<?>) operand).stream()
                                                         .map(date -> {
                                                            dateFormattedField.setDate((Date) date);
                                                            return dateFormattedField.getText();
                                                         })
                                                         .collect(Collectors.joining(", "));
         } else if (operand instanceof Date) {
            GUIDateFormattedField dateFormattedField = new GUIDateFormattedField(moSet.getCurrentLocale());
            dateFormattedField.setDate((Date) operand);
            this.stringifiedOperand = dateFormattedField.getText();
         } else {
            // Across the visit methods, a null operand becomes "" and any other unexpected type
            // falls back to toString.
            this.stringifiedOperand = operand == null ? "" : operand.toString();
         }
      }

      @Override
      public void visitBoolean(BooleanField field) throws Exception {
         if (operand instanceof Boolean) {
            // Boolean operands are shown as the BooleanValue constant text, not as "true" or
            // "false".
            if (Boolean.TRUE.equals(operand)) {
               this.stringifiedOperand = BooleanValue.TRUE.toString();
            } else {
               this.stringifiedOperand = BooleanValue.FALSE.toString();
            }
         } else {
            this.stringifiedOperand = operand == null ? "" : operand.toString();
         }
      }

      @Override
      public void visitInteger(IntegerField field) throws Exception {
         if (operand instanceof Integer) {
            stringifiedOperand = IntegerUtils.get((Integer) operand);
         } else {
            this.stringifiedOperand = operand == null ? "" : operand.toString();
         }
      }

      @Override
      public void visitShort(ShortField field) throws Exception {

      }

      @Override
      public void visitString(StringField field) throws Exception {
         if (operand instanceof List) {
            // This is an unchecked cast, so the list must hold Strings. For example, ["A", "B"]
            // gives "A, B".
            this.stringifiedOperand = String.join(", ", (List<String>) operand);
         } else {
            this.stringifiedOperand = operand == null ? "" : operand.toString();
         }
      }

      @Override
      public void visitFloat(FloatField field) throws Exception {

      }

      @Override
      public void visitDouble(DoubleField field) throws Exception {
         if (operand instanceof Double) {
            stringifiedOperand = DoubleUtils.toString((Double) operand);
         } else {
            this.stringifiedOperand = operand == null ? "" : operand.toString();
         }
      }

      @Override
      public void visitLink(LinkField field) throws Exception {
         // Each list element must be an Integer id, and each one resolves to an object label. An
         // id with no matching object adds "", so [3, 9] with 9 missing gives "label3, ".
         if (operand instanceof List) {
            this.stringifiedOperand = ((List<?>) operand).stream()
                                                         .map(id -> stringifyLink(field, (Integer) id))
                                                         .collect(Collectors.joining(", "));
         } else if (operand instanceof Integer) {
            this.stringifiedOperand = stringifyLink(field, (Integer) operand);
         } else {
            this.stringifiedOperand = operand == null ? "" : operand.toString();
         }
      }

      @Override
      public void visitLong(LongField field) throws Exception {
         // Long operands are formatted; list entries are joined with ", "; other operands use toString.
         if (operand instanceof Long) {
            this.stringifiedOperand = IntegerUtils.get((Long) operand);
         } else if (operand instanceof List) {
            this.stringifiedOperand = ((List<?>) operand).stream()
                                                         .map(v -> v instanceof Long ? IntegerUtils.get((Long) v) : String.valueOf(v))
                                                         .collect(Collectors.joining(", "));
         } else {
            this.stringifiedOperand = operand == null ? "" : operand.toString();
         }
      }

      @Override
      public void visitLongLink(LongLinkField field) throws Exception {
         // There is no type check here: a non-Long operand throws ClassCastException.
         this.stringifiedOperand = IntegerUtils.get((Long) operand);
      }

      /**
       * The key is built by the field's KeyProvider when it has one. Otherwise it is a single key
       * from the link's target type and the id. It is then looked up in the MoSet, and an object
       * that is not found yields "".
       */
      private String stringifyLink(LinkField field, Integer id) {
         ObjectType targetType = field.getTargetType();
         MoStringifier moStringifier = nameProvider.getStringifier(targetType, field);
         KeyProvider keyProvider = KeyProvider.KEY_PROVIDER.getAdditionalData(field);
         Key key;
         if (keyProvider == null) {
            key = KeyBuilder.createSingle(targetType, id);
         } else {
            key = keyProvider.getKeyFromOperand(id);
         }
         ManagedObject mo = moSet.findMo(key);
         if (mo == null) {
            return "";
         }
         return moStringifier.toString(mo, moSet);
      }
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ConstraintFactory that = (ConstraintFactory) o;

      // The field and operation comparisons are null-safe, and operands are compared element by
      // element.
      if (field != null ? !field.equals(that.field) : that.field != null) return false;
      if (operation != null ? !operation.equals(that.operation) : that.operation != null) return false;
      return Arrays.equals(operands, that.operands);
   }

   @Override
   public int hashCode() {
      // This uses the same three parts as equals, so equal factories hash alike. The benchmark
      // flag is left out of both.
      int result = field != null ? field.hashCode() : 0;
      result = 31 * result + (operation != null ? operation.hashCode() : 0);
      result = 31 * result + Arrays.hashCode(operands);
      return result;
   }
}
