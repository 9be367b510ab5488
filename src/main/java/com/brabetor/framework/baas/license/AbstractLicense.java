package com.brabetor.framework.baas.license;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * A module licence as read from its key: product (module name), issuer, client, issue and end
 * dates, and named extras (the options it activates). Licences travel serialized to the client
 * (see {@link Licenses}), so they are {@link Serializable}.
 */
public abstract class AbstractLicense implements Serializable {

    public abstract String getProductName();

    public abstract String getIssuer();

    public abstract Date getIssueDate();

    public abstract String getClientName();

    /**
     * @return the last day of validity, or null when the licence does not end
     */
    public abstract Date getEndDate();

    /**
     * @return the names of the extras, each one an option activated by the licence
     */
    public abstract Collection<String> getExtraKeys();

    /**
     * @return the value of the extra, or null when the licence has no such extra
     */
    public abstract String getExtra(String key);

    public abstract void accept(LicenseVisitor licenseVisitor);
}
