/*
 * Groups period time lines by typology id in a multi-value map, so a detail filter can list its
 * selected typology ids and fetch the time lines of each.
 */
package com.brabetor.functionaltools.classification.filter.details;

import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.segmentation.TimeLine;

import java.util.List;
import java.util.Set;

public class TimeLinesAndTypology {

    private final MultiValuesHashMap<Integer, TimeLine> timeLinesByTypologyId = new MultiValuesHashMap<>();

    /**
     * periodTimeLines must not be null. An empty list takes the key-only add rather than addAll,
     * and getTypologyIds reads the map's keys.
     */
    public void addPeriodTimeLines(Integer typologyId, List<TimeLine> periodTimeLines) {
        if (periodTimeLines.isEmpty()) {
            timeLinesByTypologyId.add(typologyId);
        } else {
            timeLinesByTypologyId.addAll(typologyId, periodTimeLines);
        }

    }

    public Set<Integer> getTypologyIds() {
        return timeLinesByTypologyId.keySet();
    }

    /**
     * @return liste des time line de la typologie dont l'identifiant est donnée en paramètre.
     */
    public List<TimeLine> getTimeLines(Integer typologyId) {
        return timeLinesByTypologyId.get(typologyId);
    }

}
