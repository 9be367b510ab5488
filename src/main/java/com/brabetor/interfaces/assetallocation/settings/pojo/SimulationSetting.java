/*
 * Wraps a simulation object for XML and exposes its benchmark id as an attribute. It reads through
 * the wrapped object and writes through the wrapper's builder.
 */
package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.interfaces.assetallocation.settings.type.SimulationType;
import com.brabetor.metamodel.settings.XmlMoWrapper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class SimulationSetting extends XmlMoWrapper {

    public SimulationSetting() {
        super(SimulationType.INSTANCE);
    }

    @XmlAttribute
    public Integer getBenchmarkId() {
        return getMo().get(SimulationType.BENCHMARK_ID);
    }

    public void setBenchmarkId(Integer benchmarkId) {
        // A null id is passed on to the builder unchanged.
        getMoBuilder().set(SimulationType.BENCHMARK_ID, benchmarkId);
    }
}
