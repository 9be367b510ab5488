/*
 * Wraps a managed object as an indicator setting that is bound to a parent report component
 * setting by code, and exposes its aggregation mode and lag as XML attributes. Each getter reads
 * the wrapped object, and each setter writes through the shared builder.
 */
package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.assetallocation.settings.type.IndicatorSettingType;
import com.brabetor.metamodel.settings.CodeReferenceWithParent;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TAggregatModeType.AggregationMode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class IndicatorSetting extends CodeReferenceWithParent<AssetAllocationReportComponentSetting> {

	public IndicatorSetting() {
		super(IndicatorSettingType.INSTANCE, IndicatorSettingType.CODE, IndicatorSettingType.REPORT_COMPONENT_SETTING);
	}

	public IndicatorSetting(ManagedObject mo) {
		super(mo, IndicatorSettingType.CODE, IndicatorSettingType.REPORT_COMPONENT_SETTING);
	}

	@XmlAttribute
	public AggregationMode getAggregationMode() {
		// The mode is stored as an integer id and turned back into the enum through the typology
		// lookup, so only ids known to that lookup round-trip.
		Integer aggregatModeId = moBuilder.getMo().get(IndicatorSettingType.AGGREGATION_MODE);
		return TAggregatModeType.getAggregationModeFromId(aggregatModeId);
	}

	public void setAggregationMode(AggregationMode aggregationMode) {
		// The cast picks the Integer overload of set, because a bare null would be ambiguous
		// between overloads.
		if (aggregationMode == null) {
			moBuilder.set(IndicatorSettingType.AGGREGATION_MODE, (Integer) null);
		}
		else {
			moBuilder.set(IndicatorSettingType.AGGREGATION_MODE, aggregationMode.getId());
		}
	}

	@XmlAttribute
	public Integer getLag() {
		// The lag is returned as stored and may be null when it was never set.
		return moBuilder.getMo().get(IndicatorSettingType.LAG);
	}

	public void setLag(Integer lag) {
		moBuilder.set(IndicatorSettingType.LAG, lag);
	}

}
