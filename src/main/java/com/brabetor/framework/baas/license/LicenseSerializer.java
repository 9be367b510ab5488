/*
 * The constructor writes a LicenseImpl as one XML "license" element into an in-memory buffer. The
 * element has attributes for product, issuer, client, formatted dates and signature, and one
 * "extra" child for each extra key. get then returns that text. IOExceptions are only logged, so
 * get can return partial or empty text. LicenseVerifier signs and checks these bytes.
 */
package com.brabetor.framework.baas.license;

import com.brabetor.core.util.DateUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class LicenseSerializer {
    private static final Log log = LogFactory.getLog(LicenseSerializer.class);

	private XmlTag currentTag;
	private final StringWriter stringWriter = new StringWriter();

	public LicenseSerializer(LicenseImpl license) {
		try {
			currentTag = XmlWriter.startTag(stringWriter, "license");
			// Attribute order and names fix the exact bytes that LicenseVerifier checks the
			// signature against. Reordering or renaming them changes those bytes.
			currentTag.addAttribute("product", license.getProductName());
			currentTag.addAttribute("issuer", license.getIssuer());
			currentTag.addAttribute("client", license.getClientName());
			currentTag.addAttribute("issueDate", DateUtils.format(license.getIssueDate()));
			currentTag.addAttribute("endDate", DateUtils.format(license.getEndDate()));
			currentTag.addAttribute("signature", license.getSignature());
			for (String extraKey : license.getExtraKeys()){
				addExtra(extraKey,license.getExtra(extraKey));
		   }
		    // Closing the license tag comes after every extra child has been written.
		    currentTag.end();       
		} catch (IOException e) {
			log.error("An error occured while serializing licenses", e);
		}

	}

	public String get() {
		return stringWriter.toString();
	}

	/**
	 * Child tags go under currentTag, so this is called from the constructor before
	 * currentTag.end().
	 */
	public void addExtra(String name, String value){
		try {
			XmlTag childTag = currentTag.createChildTag("extra");
			childTag.addAttribute("name", name);
			childTag.addAttribute("value", value);
			childTag.end();
		} catch (IOException e) {
			log.error("An error occured while serializing licenses", e);
		}
	}
}
