/*
 * Gives formatted-data computation the current session id, user id, stream and the value of a
 * given field.
 */
package com.brabetor.di.engine.dis;

import com.brabetor.core.metamodel.Field;
import com.brabetor.di.dictionaries.Dictionary;

public interface FormatedDataValueProvider {

  Integer getCurrentSessionId();

  Integer getUserId();

  Dictionary.Stream getStream();

  Object getValue(Field field);
}
