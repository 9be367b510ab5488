/*
 * A favourite bucket reference with the same shape as BucketSetting, using the favourite bucket
 * type. It is keyed by CODE with its parent component under REPORT_COMPONENT_SETTING, and it has
 * no setter of its own for that parent code.
 */
package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.assetallocation.settings.type.FavoriteBucketType;
import com.brabetor.metamodel.settings.CodeReferenceWithParent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class FavoriteBucketSetting extends CodeReferenceWithParent {

	public FavoriteBucketSetting() {
		super(FavoriteBucketType.INSTANCE, FavoriteBucketType.CODE,
				FavoriteBucketType.REPORT_COMPONENT_SETTING);
	}
	
	public FavoriteBucketSetting(ManagedObject pBucketMo) {
		super(pBucketMo, FavoriteBucketType.CODE, FavoriteBucketType.REPORT_COMPONENT_SETTING);
	}
}
