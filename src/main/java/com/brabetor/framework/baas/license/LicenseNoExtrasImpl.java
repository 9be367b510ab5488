/*
 * A license with fixed fields and no extra entries: getExtraKeys is always empty and getExtra is
 * always null. Getters and setters read and write the fields, and the signature is held apart from
 * the license data. convert turns any AbstractLicense into this type. equals and hashCode use the
 * same six fields, signature included. accept passes the object to the visitor's
 * LicenseNoExtrasImpl overload, which Licenses uses to tell real licenses from not-available ones.
 */
package com.brabetor.framework.baas.license;

import com.brabetor.core.util.DateUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class LicenseNoExtrasImpl extends AbstractLicense {
    /**
     * Neither constructor sets this field; only setSignature and clearSignature change it.
     */
    private String signature;
    private String issuer;
    private Date issueDate;
    private String clientName;
    private String productName;
    private Date endDate;

    /**
     * Every field starts null; equals treats two nulls as equal, so two empty instances compare
     * equal.
     */
    public LicenseNoExtrasImpl(){
    }

    public LicenseNoExtrasImpl(String productName, String issuer, Date issueDate, String clientName, Date endDate) {
        this.productName = productName;
        this.issuer = issuer;
        this.issueDate = issueDate;
        this.clientName = clientName;
        this.endDate = endDate;
    }

    /**
     * An instance that is already this type is returned as is, with no copy, so later setter calls
     * also change the caller's object. Any other license is rebuilt from its five getters, which
     * leaves the signature null and drops its extras. A null argument throws NullPointerException
     * at the first getter.
     */
    public static LicenseNoExtrasImpl convert(AbstractLicense license) {
        if (license instanceof LicenseNoExtrasImpl) {
            return  (LicenseNoExtrasImpl) license;
        }
        return new LicenseNoExtrasImpl(license.getProductName(),license.getIssuer(),license.getIssueDate(),license.getClientName(),license.getEndDate());
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getExtraKeys() {
        // The empty list matches getExtra returning null for every key.
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtra(String key) {
        return null;
    }

    @Override
    public Date getIssueDate() {
        return this.issueDate;
    }

    @Override
    public String getIssuer() {
        return this.issuer;
    }

    @Override
    public String getProductName() {
        return this.productName;
    }

    @Override
    public String getClientName() {
        return this.clientName;
    }

    /**
     * Package-private. After this call a signed copy no longer equals its unsigned twin in equals,
     * and it hashes as if unsigned. Example: two instances that differ only by signature "abc"
     * stop being unequal once this is called on the signed one.
     */
    void clearSignature() {
        signature = null;
    }

    @Override
    public Date getEndDate() {
        return this.endDate;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }


    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    //equals /hashCode / toString

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rejects every other license class, so a LicenseImpl with identical field
        // values is never equal to this one.
        if (!(o instanceof LicenseNoExtrasImpl)) return false;

        LicenseNoExtrasImpl license = (LicenseNoExtrasImpl) o;

        // Each field is compared null-safely: two nulls match, and a null never matches a non-null
        // value.
        if (clientName != null ? !clientName.equals(license.clientName) : license.clientName != null) return false;
        if (endDate != null ? !endDate.equals(license.endDate) : license.endDate != null) return false;
        if (issueDate != null ? !issueDate.equals(license.issueDate) : license.issueDate != null) return false;
        if (issuer != null ? !issuer.equals(license.issuer) : license.issuer != null) return false;

        if (productName != null ? !productName.equals(license.productName) : license.productName != null) return false;
        return signature != null ? signature.equals(license.signature) : license.signature == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // The fields are the same as in equals, so equal objects get equal hashes. A null field
        // adds 0, and the result is folded with 31 in the order signature, issuer, issueDate,
        // clientName, productName, endDate.
        int result = signature != null ? signature.hashCode() : 0;
        result = 31 * result + (issuer != null ? issuer.hashCode() : 0);
        result = 31 * result + (issueDate != null ? issueDate.hashCode() : 0);
        result = 31 * result + (clientName != null ? clientName.hashCode() : 0);
        result = 31 * result + (productName != null ? productName.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The dates go through DateUtils.format, and the other fields are printed as they are,
        // quoted.
        return "LicenseNoExtrasImpl{" +
                "signature='" + signature + '\'' +
                ", issuer='" + issuer + '\'' +
                ", issueDate=" + DateUtils.format(issueDate) +
                ", clientName='" + clientName + '\'' +
                ", productName='" + productName + '\'' +
                ", endDate=" + DateUtils.format(endDate) +
                '}';
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void accept(LicenseVisitor licenseVisitor) {
    	// Double dispatch: the static type of this selects the LicenseNoExtrasImpl overload of
    	// visit.
    	licenseVisitor.visit(this);
    }
}
