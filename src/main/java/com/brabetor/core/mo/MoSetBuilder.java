/*
 * Builds a MoSet by wrapping one MoSetImpl created in the constructor and forwarding each call to
 * it. Every chained call returns the same builder, and getMoSet hands back that same instance, not
 * a copy, so calls made after getMoSet still change the returned set.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MoSetBuilder {
  private final MoSetImpl moSet;

  public static MoSet createFromList(List<ManagedObject> moList) {
    return MoSetBuilder.init().addAll(moList).getMoSet();
  }

  public static MoSetBuilder init() {
    return new MoSetBuilder();
  }

  public static MoSetBuilder init(Locale locale) {
    return new MoSetBuilder(locale);
  }

  /**
   * Copies each given set type by type through getContainedTypes and getAll into a new builder,
   * with the default locale.
   */
  public static MoSetBuilder init(MoSet... moSets) {
    MoSetBuilder builder = MoSetBuilder.init();
    for (MoSet moSet : moSets) {
      for (ObjectType objectType : moSet.getContainedTypes()) {
        builder.addAll(moSet.getAll(objectType));
      }
    }
    return builder;
  }

  private MoSetBuilder(Locale locale) {
    // Must run first: the final moSet field is only assigned by the no-argument constructor, so
    // setLocale would otherwise find it null.
    this();
    moSet.setLocale(locale);
  }

  private MoSetBuilder() {
    moSet = new MoSetImpl();
  }

  public MoSetBuilder addAll(Collection<? extends ManagedObject> mos) {
    moSet.addAll(mos);
    return this;
  }

  public MoSetBuilder add(ManagedObject mo) {
    // Wraps the single object so that it takes the same addAll path as bulk additions.
    moSet.addAll(Collections.singletonList(mo));
    return this;
  }

  public MoSetBuilder applyDeletionsAfterCreations() {
    moSet.applyDeletionsAfterCreations();
    return this;
  }

  public MoSetBuilder useDelegate(ObjectType objectType, ReadOnlyMoSet readOnlyMoSet) {
    moSet.addDelegate(objectType, readOnlyMoSet);
    return this;
  }

  public MoSet getMoSet() {
    return moSet;
  }
}
