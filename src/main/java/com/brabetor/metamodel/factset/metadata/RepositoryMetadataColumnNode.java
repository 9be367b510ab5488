/*
 * Turns each child element of the repositoryMetadata element into a RepositoryMetadataColumn and
 * appends it to the RepositoryMetadata shared with the RepositoryMetadataNode that created this
 * node. The attributes are read in getSubNode as each child element opens. Elements whose
 * chainLinkingFormula counts as cash are passed over without a column. Which param attributes are
 * read depends on the chain linking formula.
 */
package com.brabetor.metamodel.factset.metadata;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

/**
 * Metadata columns after metadata document parsing
 * @see RepositoryMetadataNode
 */
public class RepositoryMetadataColumnNode extends DefaultXmlNode {
    private static final String POSITION_ATTRIBUTE = "position";
    private static final String BRABETOR_COLUMN_NAME_ATTRIBUTE = "brabetorColumnName";
    private static final String REPO_COLUMN_NAME_ATTRIBUTE = "repoColumnName";
    private static final String CHAIN_LINKING_FORMULA_ATTRIBUTE = "chainLinkingFormula";
    private static final String PARAM_1 = "param1";
    private static final String PARAM_2 = "param2";
    private static final String PARAM_3 = "param3";

    private static final String PARAM_4 = "param4";

    private final RepositoryMetadata repositoryMetadata;

    RepositoryMetadataColumnNode(RepositoryMetadata repositoryMetadata){
        this.repositoryMetadata = repositoryMetadata;
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
        // Cash columns are skipped before anything is built, so no column is added for them.
        if(RepoChainLinkFormulaEnum.isCash(xmlAttrs.getValue(CHAIN_LINKING_FORMULA_ATTRIBUTE))){
            return super.getSubNode(childName, xmlAttrs);
        }
        RepositoryMetadataColumn repositoryMetadataColumn = new RepositoryMetadataColumn();
        String attributePosition = xmlAttrs.getValue(POSITION_ATTRIBUTE);
        if(attributePosition!=null){
            // Position stays unset when the attribute is absent; a non-numeric value makes
            // parseInt throw NumberFormatException.
            repositoryMetadataColumn.setPosition(Integer.parseInt(attributePosition));
        }
        repositoryMetadataColumn.setBrabetorColumnName(xmlAttrs.getValue(BRABETOR_COLUMN_NAME_ATTRIBUTE));
        repositoryMetadataColumn.setRepoColumnName(xmlAttrs.getValue(REPO_COLUMN_NAME_ATTRIBUTE));
        repositoryMetadataColumn.setChainLinkingFormula(RepoChainLinkFormulaEnum.getEnum(xmlAttrs.getValue(CHAIN_LINKING_FORMULA_ATTRIBUTE)));
        // For GRAP, param1 to param3 hold return level, backward return and forward return; for
        // difference, param1 and param2 are the two arguments.
        if(repositoryMetadataColumn.getChainLinkingFormula()==RepoChainLinkFormulaEnum.CHAINING_GRAP){
            repositoryMetadataColumn.setGrapReturnLevel(xmlAttrs.getValue(PARAM_1));
            repositoryMetadataColumn.setGrapBackwardReturn(xmlAttrs.getValue(PARAM_2));
            repositoryMetadataColumn.setGrapForwardReturn(xmlAttrs.getValue(PARAM_3));
        }
        if(repositoryMetadataColumn.getChainLinkingFormula()==RepoChainLinkFormulaEnum.CHAINING_DIFFERENCE){
            repositoryMetadataColumn.setDiffArg1(xmlAttrs.getValue(PARAM_1));
            repositoryMetadataColumn.setDiffArg2(xmlAttrs.getValue(PARAM_2));
        }
        // param4 is read for every non-cash column whatever the formula, and is null when the
        // attribute is absent.
        repositoryMetadataColumn.setTypeOfValue(xmlAttrs.getValue(PARAM_4));
        repositoryMetadata.addColumn(repositoryMetadataColumn);
        // The column is recorded first, then nested elements are left to the inherited getSubNode.
        return super.getSubNode(childName, xmlAttrs);
    }
}
