/*
 * Caches the configurations of one portfolio, grouping its portfolio-benchmark links by portfolio
 * configuration id. The two getters share one map but fill it from different ATTRLinkPtfBenchDAO
 * queries. A flag records which query the map currently holds, so switching getters rebuilds the
 * map. setLinkPtfBenchDAO and setPortfId must be called before either getter, because the loaders
 * use both.
 */
package com.brabetor.dao.attr;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.message.Message;
import com.brabetor.dao.PersistenceException;
import com.brabetor.model.attr.ATTRLinkAttrPtfBench;
import com.brabetor.model.attr.Configuration;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ConfigDAOHelper implements Serializable {

    private ATTRLinkPtfBenchDAO linkPtfBenchDAO;
    private Integer portfId;
    /**
     * Keys are portfolio configuration ids, and each value gathers the links carrying that id;
     * each load assigns a new map rather than clearing this one. Because the flag below is
     * transient, a deserialized helper reloads on its first getter call.
     */
    private HashMap<Integer, Configuration> configMap = null;
    // TRUE when configMap holds the ex-post links, FALSE when it holds all links, null when unknown.
    private transient Boolean configMapExPost = null;


    public void setLinkPtfBenchDAO(ATTRLinkPtfBenchDAO linkPtfBenchDAO) {
        this.linkPtfBenchDAO = linkPtfBenchDAO;
    }

    private void initConfigsForRiskExPost() {
        this.configMap = new HashMap<>();
        this.configMapExPost = Boolean.TRUE;
        List<ATTRLinkAttrPtfBench> results;
        try {
            results = this.linkPtfBenchDAO.getLinkPtfBenchForExPost(this.portfId);
        } catch (PersistenceException e) {
            // A load failure becomes an unchecked BsmSystemException whose message carries the
            // portfolio id as ID.
            throw new BsmSystemException(Message.error("msg.portfolio.configLoadError").set("ID", this.portfId), e);
        }
        this.fillConfigMap(results);
    }

    private void initConfigs() {
        this.configMap = new HashMap<>();
        this.configMapExPost = Boolean.FALSE;
        List<ATTRLinkAttrPtfBench> results;
        try {
            results = this.linkPtfBenchDAO.getLinkPtfBench(this.portfId);
        } catch (PersistenceException e) {
            throw new BsmSystemException(Message.error("msg.portfolio.configLoadError").set("ID", this.portfId), e);
        }
        this.fillConfigMap(results);
    }

    private void fillConfigMap(List<ATTRLinkAttrPtfBench> results) {
        // A null list leaves the freshly created map empty instead of failing.
        if (results == null) {
            return;
        }
        for (ATTRLinkAttrPtfBench link : results) {
            Integer portfConfigId = link.getPortfConfigId();
            // Example: links with config ids 5, 5 and 7 give two entries; the first link with id 5
            // creates its Configuration and the second is added to it.
            if (this.configMap.containsKey(portfConfigId)) {
                Configuration config = this.configMap.get(portfConfigId);
                config.add(link);
            } else {
                this.configMap.put(portfConfigId, new Configuration(link));
            }
        }
    }


    public void setPortfId(Integer portfId) {
        this.portfId = portfId;
    }


    public Collection<Configuration> getConfigsForRiskExPost() {
        // The cache is reloaded when it was last filled by the other query.
        if (!Boolean.TRUE.equals(this.configMapExPost)) {
            this.initConfigsForRiskExPost();
        }
        // values() is a view of the current map; a later getConfig call assigns a new map, so a
        // collection returned here keeps showing the old ex-post map.
        return this.configMap.values();
    }

    public Configuration getConfig(Integer portfConfigId) {
        // Reloads unless the map holds all links, so alternating between the two getters runs a
        // query on each switch, and lookups here see every link, not only ex-post ones.
        if (!Boolean.FALSE.equals(this.configMapExPost)) {
            this.initConfigs();
        }
        // Returns null for an id that has no link for this portfolio.
        return this.configMap.get(portfConfigId);

    }


}
