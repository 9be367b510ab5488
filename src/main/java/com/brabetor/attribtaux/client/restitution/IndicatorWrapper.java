package com.brabetor.attribtaux.client.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tablemodels.deprecated.AttrField;

/**
 * Holds one indicator with its portfolio and benchmark fields, raw and contributed.
 */
public class IndicatorWrapper {
    public String name;
    public AttrField portfField;
    public AttrField portfFieldContrib;
    public AttrField benchField;
    public AttrField benchFieldContrib;

    /**
     * True when the raw and contributed fields are the same objects, so no separate contribution
     * exists.
     */
    public boolean alreadyContributed = false;

    /**
     * Constructeur
     *
     * @param n            le nom de l'indicateur
     * @param ptf          la donnee portefeuille
     * @param ptfContrib   la contribution portefeuille
     * @param bench        la donnee benchmark
     * @param benchContrib la contribution benchmark
     */
    public IndicatorWrapper(String n, AttrField ptf, AttrField ptfContrib,
                            AttrField bench, AttrField benchContrib) {
        name = n;
        portfField = ptf;
        portfFieldContrib = ptfContrib;
        benchField = bench;
        benchFieldContrib = benchContrib;
    }

    /**
     * Constructeur
     *
     * @param n     le nom de l'indicateur
     * @param ptf   la donnee portefeuille, deja contribuee
     * @param bench la donnee benchmark, deja contribuee
     */
    public IndicatorWrapper(String n, AttrField ptf, AttrField bench) {
        name = n;
        portfField = portfFieldContrib = ptf;
        benchField = benchFieldContrib = bench;
        alreadyContributed = true;
    }

    /**
     * The same field serves for portfolio and benchmark, and the display name is the resource
     * string keyed by the field header.
     */
    public IndicatorWrapper(AttrField field) {
        this.name = ATRResource.getString(field.getHeader());
        portfField = portfFieldContrib = field;
        benchField = benchFieldContrib = field;
        alreadyContributed = true;
    }

    public String toString() {
        return name;
    }
}
