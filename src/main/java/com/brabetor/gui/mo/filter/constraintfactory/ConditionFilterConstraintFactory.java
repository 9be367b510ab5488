/*
 * Renders one filter condition as text. The constructor resolves the source labels once through
 * the SourceProvider. display then joins, in this order, the localized field name, an IF or THEN
 * prefix chosen from conditionIsSelected, the first source label, the operation with its
 * stringified operands, and the second source label. Operands are read each time display runs, so
 * a later setOperands changes the text.
 */
package com.brabetor.gui.mo.filter.constraintfactory;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the display text for one branch of a conditional filter, prefixed "IF " or "THEN ".
 */
public class ConditionFilterConstraintFactory extends ConstraintFactory {

   /**
    * Used both to stringify the source objects in the constructor and to resolve operands each
    * time display runs.
    */
   private final MoSet moSet;
   private final String conditionIsSelected;
   /**
    * Stays null when the provider has no first source object; equals compares it with
    * Objects.equals, so two unset ids match.
    */
   private Integer firstSourceId;
   private String firstSourceLabel;
   private String secondSourceLabel;

   public ConditionFilterConstraintFactory(Field field, FilterOperation operation, String conditionIsSelected, FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac,
                                           MoSet moSet,
                                           SourceProvider sourceProvider,
                                           Object[] operands) {
      super(field, operation, nameProvider, isBenchmarkFromPtfCharac, operands);
      this.moSet = moSet;
      // Kept as text; null means neither prefix is added.
      this.conditionIsSelected = conditionIsSelected;
      // Labels are computed once here and stored as strings, so display shows the source text as
      // it was at construction.
      ManagedObject firstSourceMo = sourceProvider.getFirstSourceMo();
      if (firstSourceMo != null) {
         this.firstSourceId = sourceProvider.getFirstSourceId();
         this.firstSourceLabel = stringifySource(firstSourceMo);
      }
      // The second source is looked up for this field and only its label is kept; its id is never
      // read in this class.
      ManagedObject secondSourceMo = sourceProvider.getSecondSourceMo(field);
      if (secondSourceMo != null) {
         this.secondSourceLabel = stringifySource(secondSourceMo);
      }
   }

   public String getConditionIsSelected() {
      return conditionIsSelected;
   }

   @Override
   public String display() {
      String fieldName = nameProvider.getLocalizedName(field, false);
      // A true value gives "IF name" and a false value gives "THEN name"; both checks guard
      // against null.
      if (conditionIsSelected != null && BooleanUtils.getBooleanValue(conditionIsSelected)) {
         fieldName = "IF " + fieldName;
      }
      if (conditionIsSelected != null && !BooleanUtils.getBooleanValue(conditionIsSelected)) {
         fieldName = "THEN " + fieldName;
      }
      // The first source label follows the prefix, so a true condition on a field named Price with
      // first label " (A)" starts "IF Price (A)" before the operation text.
      if (firstSourceLabel != null) {
         fieldName += firstSourceLabel;
      }
      fieldName += operation.displayOperationAndOperands(stringifyOperand(this.moSet));
      if (secondSourceLabel != null) {
         fieldName += secondSourceLabel;
      }

      return fieldName;
   }

   /**
    * conditionIsSelected and the second source are left out of equality, so an IF and a THEN on
    * the same field, source, operation and operands are equal.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ConditionFilterConstraintFactory that = (ConditionFilterConstraintFactory) o;
      if (!field.equals(that.field)) return false;
      if (field.equals(that.field) && !Objects.equals(firstSourceId, that.getFirstSourceId())) return false;
      if (!operation.equals(that.operation)) return false;
      return Arrays.equals(operands, that.getOperands());
   }

   @NotNull
   private String stringifySource(ManagedObject sourceMo) {
      // Returns a space plus the parenthesised stringifier text, so the label can be appended
      // straight to the field name; the stringifier is chosen by the source's object type with no
      // field.
      return " " + StringUtils.surroundWithParentheses(nameProvider.getStringifier(sourceMo.getObjectType(), null).toString(sourceMo, this.moSet));
   }

   public Integer getFirstSourceId() {
      return firstSourceId;
   }

}
