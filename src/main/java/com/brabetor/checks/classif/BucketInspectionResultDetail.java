/*
 * Holds one parsed inspection result for a bucket group and turns it into readable text. There are
 * two shapes: an unvalid-bucket result that only names the group, and a conflict result. A
 * conflict result names a second group by bucketConflictId and lists, per typology description id,
 * the typology value ids in conflict. Instances are created only by the nested XML node classes
 * while a result stream is parsed, and each new detail is added to a shared result list. toString
 * formats it with names and stringifiers taken from a BucketInspectionResultDetailContainer, whose
 * loadTypologies relies on processTypos to find the values to load.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionStringifier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

/**
 * Represents the result of the inspection : common parts for unvalid bucket or typologies conflicting in a bucket. Typologies
 * conflicting in a bucket are identified with their typoDescriptionId and their typoValueIds.
 */
public class BucketInspectionResultDetail implements InspectionResultDetail {

    /**
     * Keyed by typology description id; each value set holds distinct typology value ids, so
     * repeated additions collapse.
     */
    private final Map<Integer, Set<Integer>> typoValueIdsByTypoDescrId = new HashMap<Integer, Set<Integer>>();
    /**
     * Set only by the constructor chosen, and decides which message layout toString uses.
     */
    private final boolean inUnvalid;
    private String typeKey;
    /**
     * Id of the other group in a conflict; it stays unset for unvalid-bucket results and is -1
     * when the XML attribute is absent.
     */
    private int bucketConflictId;

    private BucketInspectionResultDetail(int bucketConflictId) {
        this.bucketConflictId = bucketConflictId;
        this.inUnvalid = false;
    }

    private BucketInspectionResultDetail() {
        this.inUnvalid = true;
    }

    /**
     * Messages are generated according to the type key of this detail.
     */
    public String toString(final Integer groupId, final BucketInspectionResultDetailContainer container) {
        // The group id serves both as a plain ID parameter and as the key for resolving the
        // group's display name.
        StringBuilder buffer = new StringBuilder();
        if (inUnvalid) {
            Message message = Message.info(typeKey).setLgEntity("NAME", KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId))
                    .set("ID", groupId);
            buffer.append(message.format(container.getParamStringifier())).append("\n");
            return buffer.toString();
        } else {
            // Both groups are named, with this group first and the conflicting one second.
            Message message = Message.info(typeKey)
                    .setLgEntity("NAME1", KeyBuilder.createSingle(UdGroupType.INSTANCE, groupId))
                    .set("ID1", groupId)
                    .setLgEntity("NAME2", KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketConflictId))
                    .set("ID2", bucketConflictId);
            buffer.append(message.format(container.getParamStringifier())).append("\n");

            // Each typology yields a tab-indented heading with its name, then one line per value
            // name, indented by two tabs and a dash; the container returns the value names already
            // sorted.
            processTypos(new Processor() {
                @Override
                public void process(Integer typoDescrId, Set<Integer> typoValueIds) {
                    List<String> typologyValueNames = container.getTypologyValueNames(typoDescrId, typoValueIds);
                    String typoName = TypologyDescriptionStringifier.getName(typoDescrId, container.getMoSet(),
                            container.getClassificationDefinition());
                    Message typoNameMsg = Message.info("msg.typo.name").set("TYPO_NAME", typoName);
                    buffer.append("\t").append(typoNameMsg.format(container.getParamStringifier())).append("\n");
                    for (String typoValueName : typologyValueNames) {
                        buffer.append("\t\t").append("- ").append(typoValueName).append("\n");
                    }
                }
            });
            // The blank lines separate consecutive conflict details when several are concatenated.
            buffer.append("\n\n");
            return buffer.toString();
        }
    }

    interface Processor {
        void process(Integer typoDescrId, Set<Integer> typoValueId);
    }

    /**
     * Iterates descriptions in ascending id order, so the output is stable whatever the HashMap
     * order; the value set handed over is the live internal set.
     */
    void processTypos(Processor processor) {
        SortedSet<Integer> sortedTypoDescrId = new TreeSet<Integer>(typoValueIdsByTypoDescrId.keySet());
        for (Integer typoDescrId : sortedTypoDescrId) {
            Set<Integer> typoValueIds = typoValueIdsByTypoDescrId.get(typoDescrId);
            processor.process(typoDescrId, typoValueIds);
        }
    }

    private void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    /**
     * Creates the value set on the first value for a description, then adds to it.
     */
    void addTypoValue(Integer typoDescrId, Integer typoId) {
        if (typoValueIdsByTypoDescrId.containsKey(typoDescrId)) {
            Set<Integer> typoValues = typoValueIdsByTypoDescrId.get(typoDescrId);
            typoValues.add(typoId);
        } else {
            Set<Integer> typoValues = new HashSet<Integer>();
            typoValues.add(typoId);
            typoValueIdsByTypoDescrId.put(typoDescrId, typoValues);
        }
    }

    /**
     * Dedicated XMLNode for parsing input stream.
     */
    public static class ConflictXmlNode extends DefaultXmlNode {

        private final BucketInspectionResultDetail detail;

        public ConflictXmlNode(Attributes xmlAttrs, List<BucketInspectionResultDetail> results) {
            // A missing bucketConflictId attribute yields -1.
            int conflictId = XmlUtils.getIntAttrValue("bucketConflictId", xmlAttrs, -1);
            detail = new BucketInspectionResultDetail(conflictId);
            detail.setTypeKey(XmlUtils.getAttrValue("type", xmlAttrs));
            // The detail is appended to the shared list at element start, before its typology
            // children are parsed.
            results.add(detail);
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            // Typology children are handed to TypologyXmlNode together with this detail; any other
            // child element is ignored.
            if ("typology".equals(childName)) {
                return new TypologyXmlNode(xmlAttrs, detail);
            }
            return SilentXmlNode.INSTANCE;
        }
    }

    /**
     * Dedicated XMLNode for parsing input stream.
     */
    public static class UnvalidXmlNode extends DefaultXmlNode {

        public UnvalidXmlNode(List<BucketInspectionResultDetail> results) {
            BucketInspectionResultDetail detail = new BucketInspectionResultDetail();
            // Unvalid-bucket results always use this message key, whatever the element's
            // attributes.
            detail.setTypeKey("msg.check.classification.unvalidBucket");
            results.add(detail);
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            return SilentXmlNode.INSTANCE;
        }
    }

}
