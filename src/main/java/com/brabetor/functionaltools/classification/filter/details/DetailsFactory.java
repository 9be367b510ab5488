/*
 * Chooses how a detail filter is built. WITHOUT_DETAILS discards the period time lines and keeps
 * only the descriptor and typology ids, while WITH_DETAILS keeps them through the time-line
 * constructor.
 */
package com.brabetor.functionaltools.classification.filter.details;

import com.brabetor.metamodel.segmentation.TimeLine;

import java.util.List;

public interface DetailsFactory {
    DetailsFactory WITHOUT_DETAILS = (typoDescrId, typoId, periodTimeLines) -> new DetailsFilterWithoutTimeLines(typoDescrId, typoId);

    DetailsFactory WITH_DETAILS = DetailsFilterWithTimeLines::new;

    DetailsFilter create(Integer typoDescrId, Integer typoId, List<TimeLine> periodTimeLines);
}
