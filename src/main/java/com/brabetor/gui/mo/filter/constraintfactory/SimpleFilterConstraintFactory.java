/*
 * Renders a plain filter as text. The constructor resolves the first and second source labels and
 * ids once through the SourceProvider. display joins the localized field name, the first source
 * label, the operation with its stringified operands, and the second source label. Unlike the
 * conditional variant, this class keeps the second source id and exposes it through a getter.
 */
package com.brabetor.gui.mo.filter.constraintfactory;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the display text for a plain filter on one field, with optional first and second source
 * labels.
 */
public class SimpleFilterConstraintFactory extends ConstraintFactory {

   private final MoSet moSet;
   private Integer firstSourceId;
   private String firstSourceLabel;
   /**
    * Null when the provider has no second source object for the field.
    */
   private Integer secondSourceId;
   private String secondSourceLabel;

   public SimpleFilterConstraintFactory(Field field, FilterOperation operation, FieldNameProvider nameProvider,
                                        boolean isBenchmarkFromPtfCharac, MoSet moSet, SourceProvider sourceProvider,
                                        Object[] operands) {
      super(field, operation, nameProvider, isBenchmarkFromPtfCharac, operands);
      this.moSet = moSet;
      // The first source id is read only when a first source object exists, so a null object
      // leaves both the id and the label null.
      ManagedObject firstSourceMo = sourceProvider.getFirstSourceMo();
      if (firstSourceMo != null) {
         this.firstSourceId = sourceProvider.getFirstSourceId();
         this.firstSourceLabel = stringifySource(firstSourceMo);
      }
      // The second source id is read only when a second source object exists.
      ManagedObject secondSourceMo = sourceProvider.getSecondSourceMo(field);
      if (secondSourceMo != null) {
         this.secondSourceId = sourceProvider.getSecondSourceId(field);
         this.secondSourceLabel = stringifySource(secondSourceMo);
      }
   }

   @Override
   public String display() {
      // Example: field name Price, first label " (A)" and second label " (B)" give "Price (A)",
      // then the operation text, then " (B)".
      String fieldName = nameProvider.getLocalizedName(field, false);
      if (firstSourceLabel != null) {
         fieldName += firstSourceLabel;
      }
      // Operands come from the current operands array at call time, so setOperands after
      // construction changes the output.
      fieldName += operation.displayOperationAndOperands(stringifyOperand(this.moSet));
      if (secondSourceLabel != null) {
         fieldName += secondSourceLabel;
      }
      return fieldName;
   }

   /**
    * The second source id does not take part in equality, only the first one does.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      SimpleFilterConstraintFactory that = (SimpleFilterConstraintFactory) o;
      if (!field.equals(that.field)) return false;
      if (field.equals(that.field) && !Objects.equals(firstSourceId, that.getFirstSourceId())) return false;
      if (!operation.equals(that.operation)) return false;
      return Arrays.equals(operands, that.getOperands());
   }

   @NotNull
   private String stringifySource(ManagedObject sourceMo) {
      // Returns a space plus the parenthesised stringifier text, so it can be appended directly;
      // the stringifier is looked up by the source's object type with no field.
      return " " + StringUtils.surroundWithParentheses(nameProvider.getStringifier(sourceMo.getObjectType(), null).toString(sourceMo, this.moSet));
   }

   public Integer getFirstSourceId() {
      return firstSourceId;
   }

   public SourceProvider getSourceProvider() {
      return null;
   }

   public Integer getSecondSourceId() {
      return secondSourceId;
   }

}
