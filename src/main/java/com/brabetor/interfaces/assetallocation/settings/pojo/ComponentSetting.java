/*
 * One entry of an asset allocation template: the component code under COMPONENT_CODE and the
 * owning template under TEMPLATE_CODE. AssetAllocationArguments collects these entries' codes to
 * find which report components a template-wide run must process.
 */
package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationComponentAssociationXmlType;
import com.brabetor.metamodel.settings.CodeReferenceWithParent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ComponentSetting extends CodeReferenceWithParent<AssetAllocationReportSetting> {

	public ComponentSetting() {
		super(AssetAllocationComponentAssociationXmlType.INSTANCE,
				AssetAllocationComponentAssociationXmlType.COMPONENT_CODE,
				AssetAllocationComponentAssociationXmlType.TEMPLATE_CODE);
	}

	/**
	 * Writes the name into the MO only. It has no XML-annotated getter here, so it is not bound as
	 * an attribute by this class.
	 */
	public void setComponentName(String pCompName) {
		this.getMoBuilder().set(AssetAllocationComponentAssociationXmlType.COMPONENT_NAME, pCompName);
	}
	
	@XmlAttribute
	public Integer getPosition() {
		// Read from the MO and bound as an XML attribute; null when no position was set.
		return this.getMo().get(AssetAllocationComponentAssociationXmlType.POSITION);
	}
	
	public void setPosition(Integer pPosition) {
		this.getMoBuilder().set(AssetAllocationComponentAssociationXmlType.POSITION, pPosition);
	}
}
