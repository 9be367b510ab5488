package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

/**
 * Flag TAB_TYPOLOGY_DESCR entries that associated to free indicator TTYPOGEN_TYPE
 */
public interface TypogenForFreeIndicatorManager extends StatelessService<TypogenForFreeIndicatorManager> {

    /**
     * TABLE TAB_TYPOLOGY_DESCR with link to TTYPOGEN_TYPE that has indicator_type_id (i.e. describes an indicator)
     *
     * @return A List of TAB_TYPOLOGY_DESCR Mos
     */
    MoList getTypoDescrMosForFreeIndicator();

    /**
     * TTYPOGEN_VALUE with link to TTYPOGEN_TYPE that has indicator_type_id (i.e. describes an indicator)
     *
     * @return A List of TTYPOGEN_VALUE Mos
     */
    MoList getTypoValueBoundedMos();

    /**
     * ID of TAB_TYPOLOGY_DESCR
     *
     * @param typoDescrId ID of TAB_TYPOLOGY_DESCR
     * @return Is this ID link to TTYPOGEN_TYPE that has indicator_type_id (i.e. describes an indicator)
     */
    boolean isFreeIndicatorTypoDescr(Integer typoDescrId);

}
