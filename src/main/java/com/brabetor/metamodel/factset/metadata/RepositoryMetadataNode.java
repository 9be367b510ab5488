package com.brabetor.metamodel.factset.metadata;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.factset.RepoMetadataType;

import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Root of the metadata xml document after parsing
 * @see RepositoryMetadataColumnNode for column details
 */
public class RepositoryMetadataNode extends DefaultXmlNode {
    /**
     * Attribute names read from the document; they must match the metadata xml exactly.
     */
    private static final String MAPPING_VERSION_ATTRIBUTE = "mappingVersion";
    private static final String CONFIG_ID_ATTRIBUTE = "configId";
    private static final String REPOSITORY_METADATA_NODE_LABEL = "repositoryMetadata";
    private final RepositoryMetadata repositoryMetadata = new RepositoryMetadata();

    /**
     * Private so instances come only from buildRepositoryMetadata, which owns one node per parse.
     */
    private RepositoryMetadataNode(){}

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        String mappingVersion = xmlAttrs.getValue(MAPPING_VERSION_ATTRIBUTE);
        if(mappingVersion!=null){
            repositoryMetadata.setMappingVersion(mappingVersion);
        }
        String configId = xmlAttrs.getValue(CONFIG_ID_ATTRIBUTE);
        if(configId!=null){
            // A non-numeric configId throws NumberFormatException and stops the parse.
            repositoryMetadata.setConfigId(Integer.parseInt(configId));
        }
        // Only repositoryMetadata elements get a column node; other children use the default node.
        if(REPOSITORY_METADATA_NODE_LABEL.equals(childName)){
            return new RepositoryMetadataColumnNode(repositoryMetadata);
        }
        return super.getSubNode(childName, xmlAttrs);
    }

    public RepositoryMetadata getRepositoryMetadata() {
        return repositoryMetadata;
    }

    /**
     * Build {@link RepositoryMetadata} from a {@link ManagedObject}
     * @param repoMetadataMo {@link ManagedObject} containing the metadata stream
     * @return {@link RepositoryMetadata}
     */
    public static RepositoryMetadata buildRepositoryMetadata(ManagedObject repoMetadataMo) {
        // The stream is cast to String; a value of another type throws ClassCastException.
        return buildRepositoryMetadata(repoMetadataMo.get(RepoMetadataType.METADATA_STREAM));
    }

    /**
     * Build {@link RepositoryMetadata} from a {@link String} containing the metadata xml document
     * @param metadataXml {@link String} containing the metadata xml document
     * @return {@link RepositoryMetadata}
     */
    public static RepositoryMetadata buildRepositoryMetadata(String metadataXml) {
        // A fresh node and parser per call, so results from separate documents never mix.
        RepositoryMetadataNode repositoryMetadataNode = new RepositoryMetadataNode();
        SAXParser parser = new SAXParser();
        // keep external entities and DTDs out of parsing
        try {
            // Disabling external entities and external DTD loading stops the parser from reading
            // files or URLs named in the document.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A parser that rejects these features is treated as a setup error rather than parsed
            // without them.
            throw new IllegalStateException(e);
        }
        SaxStackParser.parse(parser, repositoryMetadataNode, new StringReader(metadataXml));
        return repositoryMetadataNode.getRepositoryMetadata();
    }

}
