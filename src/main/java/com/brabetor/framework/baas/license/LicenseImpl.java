/*
 * Mutable licence value, filled field by field through its setters and addExtra, as
 * LicenseDeserializer does for each attribute and extra tag before calling clearSignature. The
 * getters then hand the values back as AbstractLicense. The signature sits beside the licence data
 * but is not part of the AbstractLicense getters. toString prints every field, with the dates
 * formatted by DateUtils.format, and accept passes the instance to the visit overload for
 * LicenseImpl.
 */
package com.brabetor.framework.baas.license;

import com.brabetor.core.util.DateUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Licence read from a licence key, with its extras kept in the order of the key (the signature is
 * checked on the licence written again in that order, see {@link LicenseSerializer}).
 */
public class LicenseImpl extends AbstractLicense {
    private String signature;
    private String issuer;
    private Date issueDate;
    private String clientName;
    private String productName;
    private Date endDate;
    /**
     * LinkedHashMap keeps insertion order and allows null keys and values; a repeated key replaces
     * the value but keeps its first position.
     */
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public LicenseImpl() {
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Package-private, so only code in the license package can reset it; LicenseDeserializer calls
     * it after reading, so the licence it returns carries no signature.
     */
    void clearSignature() {
        signature = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getExtraKeys() {
        // A read-only view backed by the map: later addExtra calls show through it, and removing
        // through it throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(extras.keySet());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtra(String key) {
        return extras.get(key);
    }

    public void addExtra(String key, String value) {
        extras.put(key, value);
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

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "LicenseImpl{" +
                "signature='" + signature + '\'' +
                ", issuer='" + issuer + '\'' +
                ", issueDate=" + DateUtils.format(issueDate) +
                ", clientName='" + clientName + '\'' +
                ", productName='" + productName + '\'' +
                ", endDate=" + DateUtils.format(endDate) +
                ", extras=" + extras +
                '}';
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(LicenseVisitor licenseVisitor) {
        licenseVisitor.visit(this);
    }
}
