/*
 * Builds the typology filter variant that matches a details mode and the presence of period
 * timelines. Its source is either a fixed segmented field or a typogen type. create picks the
 * source first, then one of four private subclasses. Variants with timelines limit isAcceptable to
 * dates inside some timeline, and variants with details answer WITH_DETAILS from the factory hook.
 */
package com.brabetor.functionaltools.classification.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.functionaltools.classification.filter.details.DetailsFactory;
import com.brabetor.metamodel.segmentation.TimeLine;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FilteredTypologyBuilder {

    private final List<TimeLine> periodTimeLines;
    private final int typoId;
    private final Integer typoDescrId;
    private final Field segmentedField;
    private final Integer typogenTypeId;
    private final DetailsFactory detailsFactory;

    private FilteredTypologyBuilder(Integer typoDescrId,
                                    int typoId,
                                    List<TimeLine> periodTimeLines,
                                    Field segmentedField,
                                    Integer typogenTypeId,
                                    DetailsFactory detailsFactory) {
        this.typoDescrId = typoDescrId;
        this.typoId = typoId;
        this.periodTimeLines = periodTimeLines;
        this.segmentedField = segmentedField;
        this.typogenTypeId = typogenTypeId;
        this.detailsFactory = detailsFactory;
    }

    public static FilteredTypologyBuilder init(Integer typoDescrId,
                                               int typoId,
                                               List<TimeLine> periodTimeLines,
                                               Field segmentedField,
                                               Integer typogenTypeId,
                                               DetailsFactory detailsFactory) {
        return new FilteredTypologyBuilder(typoDescrId, typoId, periodTimeLines, segmentedField, typogenTypeId, detailsFactory);
    }

    /**
     * Any factory other than WITHOUT_DETAILS selects a with-details variant, which returns
     * WITH_DETAILS itself; the given factory is only compared and never kept.
     */
    public FilteredTypology create() {
        FilteredTypologySource source = getSource();
        if (detailsFactory.equals(DetailsFactory.WITHOUT_DETAILS)) {
            return createWithoutDetails(source);
        } else {
            return createWithDetails(source);
        }
    }

    private FilteredTypologySource getSource() {
        // A non-null segmented field takes precedence and typogenTypeId is dropped; otherwise the
        // dynamic source keeps typogenTypeId even if it is null.
        if (segmentedField != null) {
            return new SimpleTypologySource(segmentedField, typoDescrId);
        } else {
            return new DynamicTypologySource(typogenTypeId, typoDescrId);
        }
    }

    private FilteredTypology createWithDetails(FilteredTypologySource source) {
        // An empty list selects the variant that accepts every date. The list must not be null,
        // since isEmpty is called on it.
        if (periodTimeLines.isEmpty()) {
            return new FilteredTypologyWithDetailsWithoutTimeLines(typoId, source);
        } else {
            return new FilteredTypologyWithDetailsWithTimeLines(typoId, periodTimeLines, source);
        }
    }

    private FilteredTypology createWithoutDetails(FilteredTypologySource source) {
        // Same timeline choice as the with-details branch.
        if (periodTimeLines.isEmpty()) {
            return new FilteredTypologyWithoutDetailsWithoutTimeLines(typoId, source);
        } else {
            return new FilteredTypologyWithoutDetailsWithTimeLines(typoId, periodTimeLines, source);
        }
    }

    private static class FilteredTypologyWithDetailsWithoutTimeLines extends FilteredTypology {

        FilteredTypologyWithDetailsWithoutTimeLines(int typoId, FilteredTypologySource source) {
            super(typoId, source);
        }

        @Override
        protected DetailsFactory getDetailsFilterByTypologyFactory() {
            return DetailsFactory.WITH_DETAILS;
        }

        @Override
        protected List<TimeLine> getTimeLines() {
            return Collections.emptyList();
        }

        @Override
        public boolean isAcceptable(Date date) {
            return true;
        }
    }

    private static class FilteredTypologyWithDetailsWithTimeLines extends FilteredTypology {

        private final List<TimeLine> periodTimeLines;

        FilteredTypologyWithDetailsWithTimeLines(int typoId, List<TimeLine> periodTimeLines, FilteredTypologySource source) {
            super(typoId, source);
            this.periodTimeLines = periodTimeLines;
        }

        @Override
        protected DetailsFactory getDetailsFilterByTypologyFactory() {
            return DetailsFactory.WITH_DETAILS;
        }

        @Override
        protected List<TimeLine> getTimeLines() {
            return periodTimeLines;
        }

        /**
         * A null date is always acceptable; otherwise the date must fall inside at least one
         * timeline, checked in list order and stopping at the first hit. The builder never gives
         * this class an empty list, so a non-null date always has a timeline to test.
         */
        @Override
        public boolean isAcceptable(Date date) {
            if (date == null) {
                return true;
            }
            for (TimeLine timeLine : getTimeLines()) {
                if (timeLine.isIncluded(date)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static class FilteredTypologyWithoutDetailsWithoutTimeLines extends FilteredTypology {

        FilteredTypologyWithoutDetailsWithoutTimeLines(int typoId, FilteredTypologySource source) {
            super(typoId, source);
        }

        @Override
        protected DetailsFactory getDetailsFilterByTypologyFactory() {
            return DetailsFactory.WITHOUT_DETAILS;
        }

        @Override
        protected List<TimeLine> getTimeLines() {
            return Collections.emptyList();
        }

        @Override
        public boolean isAcceptable(Date date) {
            return true;
        }
    }

    private static class FilteredTypologyWithoutDetailsWithTimeLines extends FilteredTypology {

        private final List<TimeLine> periodTimeLines;

        FilteredTypologyWithoutDetailsWithTimeLines(int typoId, List<TimeLine> periodTimeLines, FilteredTypologySource source) {
            super(typoId, source);
            this.periodTimeLines = periodTimeLines;
        }

        @Override
        protected DetailsFactory getDetailsFilterByTypologyFactory() {
            return DetailsFactory.WITHOUT_DETAILS;
        }

        @Override
        protected List<TimeLine> getTimeLines() {
            return periodTimeLines;
        }

        /**
         * Same date rule as the with-details timeline variant; only the details factory differs.
         */
        @Override
        public boolean isAcceptable(Date date) {
            if (date == null) {
                return true;
            }
            for (TimeLine timeLine : getTimeLines()) {
                if (timeLine.isIncluded(date)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Source for a fixed segmented field. It never has a typogen type, so reset queries the
     * accessor by descriptor id and field with a null typogen type.
     */
    private static class SimpleTypologySource implements FilteredTypologySource {
        private final Field segmentedField;
        private final Integer typoDescrId;

        private SimpleTypologySource(Field segmentedField, Integer typoDescrId) {
            this.segmentedField = segmentedField;
            this.typoDescrId = typoDescrId;
        }
        @Override public Field getField() {
            return segmentedField;
        }
        @Override public Integer getTypogenTypeId() {
            return null;
        }
        @Override public Integer getTypoDescrId() {
            return typoDescrId;
        }
        /**
         * Equality and hash use the field and descriptor id, so two sources built from the same
         * values are equal.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SimpleTypologySource that = (SimpleTypologySource) o;
            return Objects.equals(segmentedField, that.segmentedField) &&
                    Objects.equals(typoDescrId, that.typoDescrId);
        }
        @Override public int hashCode() {
            return Objects.hash(segmentedField, typoDescrId);
        }
    }

    /**
     * Source for a typogen-based typology; its field is always null.
     */
    private static class DynamicTypologySource implements FilteredTypologySource {
        private final Integer typogenTypeId;
        private final Integer typoDescrId;

        private DynamicTypologySource(Integer typogenTypeId, Integer typoDescrId) {
            this.typogenTypeId = typogenTypeId;
            this.typoDescrId = typoDescrId;
        }
        @Override public Field getField() {
            return null;
        }
        @Override public Integer getTypogenTypeId() {
            return typogenTypeId;
        }
        @Override public Integer getTypoDescrId() {
            return typoDescrId;
        }
        /**
         * Equality covers typogen type and descriptor id. The getClass check keeps a dynamic
         * source from ever equalling a simple one with the same descriptor id.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DynamicTypologySource that = (DynamicTypologySource) o;
            return Objects.equals(typogenTypeId, that.typogenTypeId) &&
                    Objects.equals(typoDescrId, that.typoDescrId);
        }
        @Override public int hashCode() {
            return Objects.hash(typogenTypeId, typoDescrId);
        }
    }
}
