package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.metamodel.settings.CodeReference;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML form of an asset allocation template (the XML column of the report setting): its code and
 * name, and the report components it holds. Each component entry takes the template code as its
 * parent code when it is read back.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "template")
public class AssetAllocationReportSetting implements CodeReference {

	private String code;
	private String name;
	private List<ComponentSetting> assetAllocationReportComponentSettings = new ArrayList<>();

	@Override
	@XmlAttribute
	public String getCode() {
		return code;
	}

	public void setCode(String pCode) {
		this.code = pCode;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	@XmlElementWrapper(name = "componentSettings")
	@XmlElement(name = "componentSetting")
	public List<ComponentSetting> getAssetAllocationReportComponentSettings() {
		return assetAllocationReportComponentSettings;
	}

	public void setAssetAllocationReportComponentSettings(List<ComponentSetting> pComponentSettings) {
		this.assetAllocationReportComponentSettings = pComponentSettings;
	}

	@Override
	public String toString() {
		return "" + getCode();
	}
}
