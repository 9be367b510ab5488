/*
 * Declares the metamodel for the FIF_PARENTHOOD table, where each row has a non-null long id, an
 * optional soft link to another row of the same type as its ancestor, a portfolio link and a
 * non-null level. The static block makes ID the key and indexes both the key and ANCESTOR_ID.
 * getAncestorParenthoodIds returns the distinct parenthood ids referenced through
 * FIF_PARENTHOOD_ID by those asset-allocation result rows whose id is in the given subquery.
 */
package com.brabetor.metamodel.lookthrough;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Set;

/**
 * Reference table of Fund in fund parenthood hierarchy. 
 */
public class FundInFundParenthoodType {


  /**
   * Level value used as the default for PARENTHOOD_LEVEL.
   */
  public static final int FIRST_LEVEL = 0;
  /**
   * The metamodel builder of this type.  
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "FundInFundParenthood").setTableName("FIF_PARENTHOOD");

  /**
   * The instance of this type.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * The id of the entity 
   */
  public static final LongField ID = FieldFactory.init(builder, "id",
      "ID").setNullAllowed(false).asLong();
  
  /**
   * The id of the ancestor parenthood.
   */
  public static final LongLinkField ANCESTOR_ID = FieldFactory.init(builder, "ancestorId",
      "ANCESTOR_ID").setNullAllowed(true).asSoftLongLink(INSTANCE);
  
  /** The id of the portfolio. */
  public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder,
      "portfolioId", "PORTFOLIO_ID").asLink(
      PortfolioType.INSTANCE);
  
  
  /**
   * Non-null, so a row saved without an explicit level gets FIRST_LEVEL (0).
   */
  public static final IntegerField PARENTHOOD_LEVEL = FieldFactory.init(builder,
      "parenthoodLevel", "PARENTHOOD_LEVEL").setNullAllowed(false).setDefaultValue(FIRST_LEVEL).asInteger();
  
  
  static {
    builder.addKey(ID);

    builder.createIndexFromPk();
    
    // Lets queries that filter on ANCESTOR_ID use an index.
    builder.createIndex("FIF_PARENTHOOD_ANCESTOR_IDX").add(ANCESTOR_ID);
  }
  
  public static Set<Long> getAncestorParenthoodIds(Db db,
      SubQuery subQueryResultsId) {
    // The constraint ties this type's ID to AssetAllocationReportResultType.FIF_PARENTHOOD_ID and
    // restricts result rows to ids from subQueryResultsId; only ID is selected.
    MoList moList = db.getQueryBuilder(
        FundInFundParenthoodType.INSTANCE,
        Constraints.and(Constraints.equal(ID, AssetAllocationReportResultType.FIF_PARENTHOOD_ID),
            Constraints.in(AssetAllocationReportResultType.ID,
                subQueryResultsId))).select(ID).getQuery()
        .executeAsMoList();
    // getUniqueValues collapses repeated ids, since several result rows can point at the same
    // parenthood row.
    return moList.getUniqueValues(ID);
  }
}
