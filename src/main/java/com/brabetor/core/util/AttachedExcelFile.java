package com.brabetor.core.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation de méthode associant un fichier Excel (et éventuellement un onglet) à la méthode annotée.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AttachedExcelFile {

    // The Excel file name; the optional tab defaults to empty.
    String value();

    // The class the file is located relative to. Leaving the annotation class itself as the
    // default marks it as "not given".
    Class excelFileLocationClass() default AttachedExcelFile.class;

    String tabName() default "";
}
