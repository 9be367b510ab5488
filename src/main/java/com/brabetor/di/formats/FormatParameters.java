package com.brabetor.di.formats;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public interface FormatParameters
{
    SimpleDateFormat getDateFormat();

    SimpleDateFormat getDateTimeFormat();

    DecimalFormat getDecimalFormat();

    String getFalseValue();

    String getTrueValue();

    String getNullValue();

    boolean shouldFailOnTrueDoubles();

    int getCommitFrequency();

    boolean isBestEffort();

    boolean isDebugMode();

    /**
     * May be null.
     */
    Integer getImpactAnalysisMode();

    /**
     * @return <code>true</code> for reading only mode ; <code>false</code> otherwise
     */
    boolean isReadOnly();

    /**
     * @return the position of the first optional column
     */
    Integer getFirstOptionalColumnPosition();
}
