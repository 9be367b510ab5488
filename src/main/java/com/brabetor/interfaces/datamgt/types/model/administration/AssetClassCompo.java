package com.brabetor.interfaces.datamgt.types.model.administration;

import java.io.Serializable;

/**
 * Class for store information for portfolio tech entity or config compo
 */
public class AssetClassCompo implements Serializable {

    private int ptfId;
    private String ptfName;
    private int configId;
    private String configName;
    private int udGroupId;
    private String udGroupName;
    /**
     * -1 marks no tech entity, so it differs from a real id 0.
     */
    private int techEntityId = -1;

    /**
     * Mixes the same four ids that equals compares, so equal rows hash alike. Example: ptf 1,
     * config 2, group 3, tech -1 gives ((1*29+2)*29+3)*29-1 = 26157.
     */
    public int hashCode() {
        int result = this.ptfId;
        result = 29 * result + this.configId;
        result = 29 * result + this.udGroupId;
        result = 29 * result + this.techEntityId;

        return result;
    }

    /**
     * The three names are not compared, so rows differing only by name are equal.
     */
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AssetClassCompo)) {
            return false;
        }

        AssetClassCompo ptfCompo = (AssetClassCompo) obj;

        if (ptfId != ptfCompo.ptfId) {
            return false;
        }
        if (configId != ptfCompo.configId) {
            return false;
        }

        if (udGroupId != ptfCompo.udGroupId) {
            return false;
        }

        return techEntityId == ptfCompo.techEntityId;
    }

    /**
     * @return the ptfId
     */
    public int getPtfId() {
        return this.ptfId;
    }

    /**
     * @param ptfId The ptfId to set.
     */
    public void setPtfId(final int ptfId) {
        this.ptfId = ptfId;
    }

    /**
     * @param ptfName The ptfName to set.
     */
    public void setPtfName(final String ptfName) {
        this.ptfName = ptfName;
    }

    /**
     * @return Returns the ptfName.
     */
    public String getPtfName() {
        return this.ptfName;
    }

    /**
     * @return Returns the techEntityId.
     */
    public int getTechEntityId() {
        return this.techEntityId;
    }

    /**
     * @param techEntityId The techEntityId to set.
     */
    public void setTechEntityId(final int techEntityId) {
        this.techEntityId = techEntityId;
    }

    /**
     * @return Returns the configId.
     */
    public int getConfigId() {
        return this.configId;
    }

    /**
     * @param configId The configId to set.
     */
    public void setConfigId(final int configId) {
        this.configId = configId;
    }

    /**
     * @return Returns the configName.
     */
    public String getConfigName() {
        return this.configName;
    }

    /**
     * @param configName The configName to set.
     */
    public void setConfigName(final String configName) {
        this.configName = configName;
    }

    public int getUdGroupId() {
        return udGroupId;
    }

    public void setUdGroupId(int aUdGroupId) {
        udGroupId = aUdGroupId;
    }

    public String getUdGroupName() {
        return udGroupName;
    }

    public void setUdGroupName(String aUdGroupName) {
        udGroupName = aUdGroupName;
    }

}
