/*
 * A bucket reference whose MO is of the bucket setting type. It is keyed by CODE and linked to its
 * parent report component through REPORT_COMPONENT_SETTING. It is created either empty for XML
 * binding or around an existing bucket MO.
 */
package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.assetallocation.settings.type.BucketSettingType;
import com.brabetor.metamodel.settings.CodeReferenceWithParent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class BucketSetting extends CodeReferenceWithParent {

	public BucketSetting() {
		super(BucketSettingType.INSTANCE, BucketSettingType.CODE,
				BucketSettingType.REPORT_COMPONENT_SETTING);
	}
	
	public BucketSetting(ManagedObject pBucketMo) {
		super(pBucketMo, BucketSettingType.CODE, BucketSettingType.REPORT_COMPONENT_SETTING);
	}

	@XmlTransient
	public void setReportComponentCode(String pCompCode) {
		this.getMoBuilder().set(BucketSettingType.REPORT_COMPONENT_SETTING, pCompCode);
	}
}
