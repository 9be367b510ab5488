/*
 * Looks up the point object of a yield curve by curve id, date and maturity.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;

public interface PointCache {

    public ManagedObject getPoint(Integer curveId, Date date, Double maturity);

}
