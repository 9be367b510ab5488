package com.brabetor.metamodel.misc.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * {@link MoStringifier} where string representations of other {@link ManagedObject}s are delimited by a comma "," and can be followed
 * by an optional non-static text.
 * 
 */
public class PrettyLinkedFieldsMoStringifier implements MoStringifier {

  /**
   * Separates the rendered linked fields and the optional postfix, with no added space.
   */
  private static final String DELIMITER = ",";

  private final List<LinkField> fields;
  /**
   * May be null, and then nothing is appended.
   */
  private final BiFunction<ManagedObject, ReadOnlyMoSet, String> postfix;


  public PrettyLinkedFieldsMoStringifier(LinkField... fieldsToDisplay) {
    this(null, fieldsToDisplay);
  }

  /**
   * Create a string representation using string descriptions of linked fields.
   * 
   * @param postfixSupplier optional supplier for a postfix text. If {@code null} no postfix will be appended.
   * @param fieldsToDisplay fields which are represented by their string representation.
   */
  public PrettyLinkedFieldsMoStringifier(BiFunction<ManagedObject, ReadOnlyMoSet, String> postfixSupplier,
      LinkField... fieldsToDisplay) {
    // The list is backed by the given array, so it follows later changes to that array.
    this.fields = Arrays.asList(fieldsToDisplay);
    this.postfix = postfixSupplier;
  }

  @Override
  public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

    // Each field value is cast to Integer to build a single-field key of the target type; a field
    // with more than one key would not fit this. Output keeps the given field order.
    Stream<String> prettyLinkedFields = fields.stream().map(field -> {
      ObjectType targetType = field.getTargetType();
      Key key = KeyBuilder.createSingle(targetType, mo.get(field));
      return TypeStringifiers.getStringifier(targetType).toString(moSet.findMo(key), moSet);
    });
    // Wrapping the postfix in a stream lets a null supplier add no element, so no trailing comma
    // appears. Example: two fields giving "EUR" and "FR" plus postfix "x" give "EUR,FR,x".
    Stream<String> toAppend = Stream.of(postfix).filter(Objects::nonNull).map(pf -> pf.apply(mo, moSet));

    return Stream.concat(prettyLinkedFields, toAppend).collect(Collectors.joining(DELIMITER));
  }

}
