package com.brabetor.core.util;

import java.util.Date;
import java.util.function.Supplier;

/**
 * syntactic sugar interface of Supplier&lt;Date&gt;<br>
 * used to get/inject current date in methods
 */
public interface CurrentDateProvider extends Supplier<Date> {

    /**
     * Each call returns a new Date holding the current time.
     */
    CurrentDateProvider DEFAULT = () -> new Date();

}
