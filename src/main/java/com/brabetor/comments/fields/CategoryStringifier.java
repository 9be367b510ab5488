/*
 * Gives a category's display label for a requested locale.
 */
package com.brabetor.comments.fields;

import java.util.Locale;

interface CategoryStringifier {

    String toString(Locale locale);

}
