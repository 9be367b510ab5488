package com.brabetor.treatments.exclusion;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Computes this server node's IP text and configured node name once, when the class is
 * initialised, and serves the cached values from static getters. Each value is cut to the size of
 * its TreatmentExecType field. Any exception is logged and turned into an empty string, so a
 * lookup failure never stops the class from loading.
 */
public final class ClusterNodeInformationProvider {

    private static final Log LOG = LogFactory.getLog(ClusterNodeInformationProvider.class);

    /**
     * Static initialisers run in declaration order, once per class loader; later changes to host
     * or config are not seen.
     */
    private static final String serverNodeIp = initClusterNodeIp();
    private static final String serverNodeName = initClusterNodeName();

    private static String initClusterNodeIp() {
        try {
            final InetAddress ownNode = InetAddress.getLocalHost();
            if (ownNode == null) {
                return "";
            }

            // InetAddress.toString yields "hostname/address", so the stored text can include the
            // host name as well as the IP.
            return StringUtils.truncate(ownNode.toString(), TreatmentExecType.NODE_IP);
        } catch (final Exception ex) {
            LOG.error("Error occured while retrieving Cluster Nodes IP", ex);
            return "";
        }

    }

    private static String initClusterNodeName() {
        try {
            final String nodeName = BOneProperties.init().getNodeName();
            // An empty or missing node name yields "" without logging an error.
            if (StringUtils.isEmptyString(nodeName)) {
                return "";
            }

            return StringUtils.truncate(nodeName, TreatmentExecType.NODE_NAME);
        } catch (final Exception ex) {
            LOG.error("Error occured while retrieving Cluster Nodes Name", ex);
            return "";
        }

    }

    public static String getServerNodeIp() {
        return serverNodeIp;
    }

    public static String getServerNodeName() {
        return serverNodeName;
    }
}
