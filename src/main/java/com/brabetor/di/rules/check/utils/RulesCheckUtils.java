package com.brabetor.di.rules.check.utils;

import com.brabetor.core.metamodel.Field;

import java.util.Set;

public class RulesCheckUtils {

  public static class ShareNotInDatabaseException extends RuntimeException {
  }

  /**
   * can be used in a check rule to verify if a field is mapped (i.e. written) by a given stream.
   */
  public static class IsMappedProvider {
    private final Set<Field> updatedFields;
    private final Set<Field> createdFields;

    public IsMappedProvider(Set<Field> updatedFields, Set<Field> createdFields) {
      this.updatedFields = updatedFields;
      this.createdFields = createdFields;
    }

    /**
     * @param field field to check
     * @return true if the field is specified in the DIS stream (either in create or update modes)
     */
    public boolean isMapped(Field field) {
      // A field counts as mapped when it appears in either set; a field in both is not treated
      // differently.
      return updatedFields.contains(field) || createdFields.contains(field);
    }
  }
}
