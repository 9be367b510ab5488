/*
 * Defines the row layout of a local multi-factor audit result table and fills its rows from a
 * MultiFactorAuditOperationContext. One of two static factories picks series or security mode, and
 * the private constructor then declares the key, date and per-risk-factor double fields, recording
 * the generated value-field names in fieldNames. createAuditResultMos must be called later on that
 * same instance, because it looks fields up by those recorded names and by the exchange-rate flag
 * set while the type was built. It makes one row per distinct date after the first sorted date,
 * reading each series by date position.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.interfaces.risk.operations.multifactor.MultiFactorAuditOperationContext;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance both describes the result type and populates it, so the risk factor list given
 * at construction fixes which fields exist and how the later fill step indexes its series.
 */
public class RiskExAnteMultiFactorAuditResultTypeBuilder
    extends ObjectTypeBuilder
{
   /**
    * Export format shared by every double field declared here, whatever its display format.
    */
   private static final DoubleFormat.SimpleDoubleFormat EXPORT_FORMAT = new DoubleFormat.SimpleDoubleFormat(8);
   
   private static final String ID_FIELD_NAME = "id";
   
   private static final String DATE_FIELD_NAME = "date";
   
   public static final String BEGIN_DATE_FIELD_NAME = "beginDate";

   public static final String END_DATE_FIELD_NAME = "endDate";
   
   public static final String PTF_WEIGHT_FIELD_NAME = "ptfWeight";
   
   public static final String BMK_WEIGHT_FIELD_NAME = "bmkWeight";
   
   public static final String BASE_RETURN_FIELD_NAME = "baseReturn";
   
   public static final String TOTAL_INSTR_SYSTEMATIC_RETURN_FIELD_NAME = "totalInstrSystematicReturn";
   
   public static final String SPECIFIC_RETURN_FIELD_NAME = "specificReturn";

   public static final String BEGIN_EXCHANGE_RATE_FIELD_NAME = "beginExchangeRate";
   
   public static final String END_EXCHANGE_RATE_FIELD_NAME = "endExchangeRate";
   
   /**
    * Chosen once by the factory and used by both the constructor and createAuditResultMos, so the
    * fill step always matches the layout that was built.
    */
   private final boolean securityAudit;
   
   /**
    * Value-field names in declaration order. The fill step reads series i into fieldNames.get(i),
    * so this order must match the order of the context's series.
    */
   private final List<String> fieldNames;
   
   /**
    * Set only when a currency risk factor declared the begin and end exchange rate fields. Rows
    * fill those fields only when it is true, so they are never set on a type that lacks them.
    */
   private boolean hasExchangeRateFields;
   
   /**
    * Series mode skips instrument-based risk factors and stores one value per remaining factor and
    * date.
    */
   public static RiskExAnteMultiFactorAuditResultTypeBuilder initForSeriesAudit( MoList riskFactorMos )
   {
      return new RiskExAnteMultiFactorAuditResultTypeBuilder( riskFactorMos, false );
   }
   
   /**
    * Security mode keeps every risk factor and adds weights, returns, sensitivities and optional
    * exchange rates per period.
    */
   public static RiskExAnteMultiFactorAuditResultTypeBuilder initForSecurityAudit( MoList riskFactorMos )
   {
      return new RiskExAnteMultiFactorAuditResultTypeBuilder( riskFactorMos, true );
   }
   
   /**
    * Dispatches on the mode fixed at construction. The context must describe the same risk
    * factors, in the same order, as the list used to build this type.
    */
   public void createAuditResultMos( MoSetBuilder moSetBuilder, MultiFactorAuditOperationContext operationContext )
   {
      if ( !securityAudit )
      {
         createAuditResultMosForSeriesAudit( moSetBuilder, operationContext );
      }
      else
      {
         createAuditResultMosForSecurityAudit( moSetBuilder, operationContext );
      }
   }
   
   /**
    * The field set depends on riskFactorMos, so each instance fits exactly one factor list.
    */
   private RiskExAnteMultiFactorAuditResultTypeBuilder( MoList riskFactorMos, boolean securityAudit )
   {
      super( "LocalMultiFactorAuditResult" );
      this.securityAudit = securityAudit;
      this.fieldNames = new ArrayList<String>();
      setTableName( "LOCAL_MULTI_FACTOR_AUDIT_RESULT" );
      if ( securityAudit )
      {
         createResultAuditObjectTypeForSecurityAudit( riskFactorMos );
      }
      else
      {
         createResultAuditObjectTypeForSeriesAudit( riskFactorMos );
      }
   }
   
   private void createResultAuditObjectTypeForSeriesAudit( MoList riskFactorMos )
   {  
      IntegerField keyField =  FieldFactory.
         init( this, ID_FIELD_NAME, "ID").
         setNullAllowed(false).
         asInteger();
      addKey( keyField );
      FieldFactory.
         init( this, DATE_FIELD_NAME, "DATE").
         setNullAllowed(false).
         asDate();
      // Counting starts at 1 and also advances for skipped factors, so names keep each factor's
      // list position. For example, factors [X, instrument-based I, Y] give fieldName1 and
      // fieldName3, and fieldNames becomes [fieldName1, fieldName3].
      int riskFactorCount = 1;
      for ( ManagedObject riskFactorMo : riskFactorMos )
      {
         if ( TRiskFactorTypeType.isInstrumentBasedFactor( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) )
         {
            riskFactorCount++;
            continue;
         }
         String fieldName = "fieldName" + riskFactorCount;
         String fieldColumn = "fieldColumn" + riskFactorCount;
         fieldNames.add( fieldName );
         DoubleFormat doubleDisplayFormat;
         if ( isFactorDisplayedInPercent( riskFactorMo ) )
         {
            doubleDisplayFormat = DoubleFormat.PERCENT;
         }
         else
         {
            doubleDisplayFormat = DoubleFormat.SIMPLE;
         }
         FieldFactory.
            init( this, fieldName, fieldColumn).
            setNullAllowed(false).
            asDouble( doubleDisplayFormat, EXPORT_FORMAT );
         riskFactorCount++;
      }
   }
   
   /**
    * Currency, duration, government curve, swap curve, systematic spread and paydown factors are
    * shown as percentages. Every other type uses the simple format.
    */
   private boolean isFactorDisplayedInPercent( ManagedObject riskFactorMo )
   {
      return TRiskFactorTypeType.isCurrencyRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) ||
             TRiskFactorTypeType.isDurationRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) ||
             TRiskFactorTypeType.isGovCurveRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) ||
             TRiskFactorTypeType.isSwapCurveRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) ||
             TRiskFactorTypeType.isSystematicSpreadRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) ||
             TRiskFactorTypeType.isPaydownRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) ;
   }
   
   /**
    * The value fields follow the eight fixed columns. Each non-specific factor may also add a
    * return field, plus either exchange rate fields or a sensitivity field.
    */
   private void createResultAuditObjectTypeForSecurityAudit( MoList riskFactorMos )
   {
      IntegerField keyField =  FieldFactory.
         init( this, ID_FIELD_NAME, "ID").
         setNullAllowed(false).
         asInteger();
      addKey( keyField );
      FieldFactory.
         init( this, BEGIN_DATE_FIELD_NAME, "BEGIN_DATE").
         setNullAllowed(false).
         asDate();
      FieldFactory.
         init( this, END_DATE_FIELD_NAME, "END_DATE").
         setNullAllowed(false).
         asDate();
      FieldFactory.
         init( this, PTF_WEIGHT_FIELD_NAME, "PTF_WEIGHT").
         setNullAllowed(false).
         asDouble( DoubleFormat.PERCENT, EXPORT_FORMAT );
      FieldFactory.
         init( this, BMK_WEIGHT_FIELD_NAME, "BMK_WEIGHT").
         setNullAllowed(false).
         asDouble( DoubleFormat.PERCENT, EXPORT_FORMAT );
      FieldFactory.
         init( this, BASE_RETURN_FIELD_NAME, "BASE_RETURN").
         setNullAllowed(false).
         asDouble( DoubleFormat.PERCENT, EXPORT_FORMAT );
      FieldFactory.
         init( this, TOTAL_INSTR_SYSTEMATIC_RETURN_FIELD_NAME, "TOTAL_INSTR_SYSTEMATIC_RETURN").
         setNullAllowed(false).
         asDouble( DoubleFormat.PERCENT, EXPORT_FORMAT );
      FieldFactory.
         init( this, SPECIFIC_RETURN_FIELD_NAME, "SPECIFIC_RETURN").
         setNullAllowed(false).
         asDouble( DoubleFormat.PERCENT, EXPORT_FORMAT );
      // Counting starts at 0 here and every factor is kept, so fieldNames index i equals the
      // factor's position in the list.
      int riskFactorCount = 0;
      Integer previousFactorType = null;
      for ( ManagedObject riskFactorMo : riskFactorMos )
      {
         String fieldName = "fieldName" + riskFactorCount;
         String fieldColumn = "fieldColumn" + riskFactorCount;
         fieldNames.add( fieldName );
         DoubleFormat doubleDisplayFormat;
         if ( isFactorDisplayedInPercent( riskFactorMo ) )
         {
            doubleDisplayFormat = DoubleFormat.PERCENT;
         }
         else
         {
            doubleDisplayFormat = DoubleFormat.SIMPLE;
         }
         if ( !TRiskFactorTypeType.isSpecificRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) )
         {
            // One return field is declared per run of consecutive factors sharing a type, named
            // after the run's first factor. For example, types [A, A, B, specific S, A] give
            // fieldName0return, fieldName2return and fieldName4return, because S also resets the
            // run.
            if ( !riskFactorMo.get( RiskFactorType.TYPE_ID ).equals( previousFactorType ) )
            {
               FieldFactory.
                  init( this, fieldName + "return", fieldColumn + "return" ).
                  setNullAllowed(false).
                  asDouble( DoubleFormat.PERCENT, EXPORT_FORMAT );
            }
            // Currency factors get the shared exchange rate columns instead of a sensitivity field
            // of their own.
            if ( TRiskFactorTypeType.isCurrencyRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) )
            {
               FieldFactory.
                  init( this, BEGIN_EXCHANGE_RATE_FIELD_NAME, "BEGIN_EXCHANGE_RATE").
                  setNullAllowed(false).
                  asDouble( DoubleFormat.SIMPLE, EXPORT_FORMAT );
               FieldFactory.
                  init( this, END_EXCHANGE_RATE_FIELD_NAME, "END_EXCHANGE_RATE").
                  setNullAllowed(false).
                  asDouble( DoubleFormat.SIMPLE, EXPORT_FORMAT );
               hasExchangeRateFields = true;
            }
            else
            {
               FieldFactory.
                  init( this, fieldName + "sensitivity", fieldColumn + "sensitivity").
                  setNullAllowed(false).
                  asDouble( DoubleFormat.SIMPLE, EXPORT_FORMAT );
            }
         }
         FieldFactory.
            init( this, fieldName, fieldColumn).
            setNullAllowed(false).
            asDouble( doubleDisplayFormat, EXPORT_FORMAT );
         // Updated for specific factors too, so a specific factor ends the current run of types.
         previousFactorType = riskFactorMo.get( RiskFactorType.TYPE_ID );
         riskFactorCount++;
      }
   }
   
   /**
    * Row k (k from 0) covers allSortedDates[k+1] and takes returns[k] from each factor series, so
    * each array holds one value per date after the first.
    */
   private void createAuditResultMosForSeriesAudit( MoSetBuilder moSetBuilder, MultiFactorAuditOperationContext operationContext )
   {
      List<double[]> factorSeries = operationContext.getSortedFactorSeries();
      List<Date> allSortedDates = operationContext.getAllSortedDates();
      // With no dates there is nothing to fill. A single date also yields no rows, because the
      // sublist below is then empty.
      if ( allSortedDates.isEmpty() )
      {
         return;
      }
      // The first date only opens the first period and gets no row of its own.
      List<Date> sortedDates = allSortedDates.subList(1, allSortedDates.size() );
      Map<Date, ManagedObjectBuilder> managedObjectBuilderByDate = new HashMap<Date, ManagedObjectBuilder>();
      int idCount = 1;
      int dateCount = 0;
      for ( Date sortedDate : sortedDates )
      {
         // A repeated date reuses its existing row. Because dateCount still advances, the later
         // array position overwrites the factor values, and no new id is used.
         if ( managedObjectBuilderByDate.get( sortedDate ) == null )
         {
            ObjectType auditResultObjectType = getObjectType();
            ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init( auditResultObjectType );
            managedObjectBuilder.set( auditResultObjectType.getField( ID_FIELD_NAME ), idCount );
            idCount++;
            managedObjectBuilder.set( auditResultObjectType.getField( DATE_FIELD_NAME ), sortedDate );
            managedObjectBuilderByDate.put( sortedDate, managedObjectBuilder );
         }
         ManagedObjectBuilder managedObjectBuilder = managedObjectBuilderByDate.get( sortedDate );
         int factorCount = 0;
         // Series are matched to fieldNames by position, so there must be at least as many names
         // as series.
         for ( double[] returns : factorSeries )
         {
            managedObjectBuilder.set( getField( fieldNames.get( factorCount ) ), returns[dateCount] );
            factorCount++;
         }
         dateCount++;
      }
      // Rows are added in HashMap iteration order, which need not follow the date order of their
      // ids.
      for ( ManagedObjectBuilder managedObjectBuilder : managedObjectBuilderByDate.values() )
      {
         moSetBuilder.add( managedObjectBuilder.getMo() );
      }
   }
   
   /**
    * Each row covers the period from the previous sorted date to the current one. Period-level
    * lists are read at dateCount, and per-factor arrays at [dateCount].
    */
   private void createAuditResultMosForSecurityAudit( MoSetBuilder moSetBuilder, MultiFactorAuditOperationContext operationContext )
   {
      ObjectType auditResultObjectType = getObjectType();
      List<Date> allSortedDates = operationContext.getAllSortedDates();
      if ( allSortedDates.isEmpty() )
      {
         return;
      }
      List<double[]> factorSeries = operationContext.getSortedFactorSeries();
      List<Double> baseReturns = operationContext.getBaseReturns();
      // As in series mode, the first date is only the start of the first period.
      List<Date> sortedDates = allSortedDates.subList(1, allSortedDates.size() );
      List<Double> instrSensitivity = operationContext.getInstrSensitivities();
      List<double[]> allInstrSystematicReturnSerie = operationContext.getAllInstrSystematicReturnSeries();
      List<Double> totalInstrSystematicReturns = operationContext.getTotalInstrSystematicReturns();
      Map<Date, ManagedObjectBuilder> managedObjectBuilderByDate = new HashMap<Date, ManagedObjectBuilder>();
      int idCount = 1;
      int dateCount = 0;
      // Starts at the first date, so the first row runs from allSortedDates[0] to
      // allSortedDates[1].
      Date previousSortedDate = allSortedDates.get( 0 );
      for ( Date sortedDate : sortedDates )
      {
         if ( managedObjectBuilderByDate.get( sortedDate ) == null )
         {
            // Base return, total systematic return and exchange rates are read only when a date's
            // row is first created, so a repeated date keeps its first period's values.
            Double baseReturn = baseReturns.get( dateCount );
            ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init( auditResultObjectType );
            managedObjectBuilder.set( auditResultObjectType.getField( ID_FIELD_NAME ), idCount );
            idCount++;
            managedObjectBuilder.set( auditResultObjectType.getField( BEGIN_DATE_FIELD_NAME ), previousSortedDate );
            managedObjectBuilder.set( auditResultObjectType.getField( END_DATE_FIELD_NAME ), sortedDate );
            managedObjectBuilder.set( auditResultObjectType.getField( PTF_WEIGHT_FIELD_NAME ), operationContext.getInstrPtfWeight() );
            managedObjectBuilder.set( auditResultObjectType.getField( BMK_WEIGHT_FIELD_NAME ), operationContext.getInstrBmkWeight() );
            managedObjectBuilder.set( auditResultObjectType.getField( BASE_RETURN_FIELD_NAME ), baseReturn );
            managedObjectBuilder.set( auditResultObjectType.getField( TOTAL_INSTR_SYSTEMATIC_RETURN_FIELD_NAME ), totalInstrSystematicReturns.get( dateCount ) );
            // The specific return is the base return minus the total instrument systematic return
            // for the same period.
            managedObjectBuilder.set( auditResultObjectType.getField( SPECIFIC_RETURN_FIELD_NAME ), DoubleUtils.substract( baseReturn, totalInstrSystematicReturns.get( dateCount ) ) );
            if ( hasExchangeRateFields )
            {
               // Exchange rates line up with allSortedDates: the period ending at date k+1 reads
               // entries k and k+1, so the list needs one more entry than there are rows.
               managedObjectBuilder.set( auditResultObjectType.getField( BEGIN_EXCHANGE_RATE_FIELD_NAME ), operationContext.getExchangeRates().get( dateCount ) );
               managedObjectBuilder.set( auditResultObjectType.getField( END_EXCHANGE_RATE_FIELD_NAME ), operationContext.getExchangeRates().get( dateCount + 1 ) );
            }
            managedObjectBuilderByDate.put( sortedDate, managedObjectBuilder );
         }
         ManagedObjectBuilder managedObjectBuilder = managedObjectBuilderByDate.get( sortedDate );
         // factorAndMaturityCount walks every risk factor and indexes fieldNames, factorSeries and
         // instrSensitivity. factorCount counts only type runs and indexes the return series.
         int factorAndMaturityCount = 0;
         int factorCount = 0;
         // Must follow the same rule as the type-building loop, including resets by specific
         // factors, so that each return value lands on the field declared for that run.
         Integer previousFactorType = null;
         for ( ManagedObject riskFactorMo : operationContext.getRiskFactorMos() )
         {
            if ( !TRiskFactorTypeType.isSpecificRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) )
            {
               if ( !riskFactorMo.get( RiskFactorType.TYPE_ID ).equals( previousFactorType ) )
               {
                  managedObjectBuilder.set( auditResultObjectType.getField( fieldNames.get( factorAndMaturityCount ) + "return" ), allInstrSystematicReturnSerie.get( factorCount )[dateCount] );
                  factorCount++;
               }
               // Sensitivities are set only for factors that are neither currency nor paydown,
               // read by the factor's list position.
               if ( !TRiskFactorTypeType.isCurrencyRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) &&
                  !TRiskFactorTypeType.isPaydownRiskFactorType( riskFactorMo.get( RiskFactorType.TYPE_ID ) ) )
               {
                  managedObjectBuilder.set( auditResultObjectType.getField( fieldNames.get( factorAndMaturityCount ) + "sensitivity" ), instrSensitivity.get( factorAndMaturityCount ) );
               }
            }
            // Every factor, specific ones included, gets its factor series value for this period.
            managedObjectBuilder.set( auditResultObjectType.getField( fieldNames.get( factorAndMaturityCount ) ), factorSeries.get( factorAndMaturityCount )[dateCount] );
            previousFactorType = riskFactorMo.get( RiskFactorType.TYPE_ID );
            factorAndMaturityCount++;
         }
         dateCount++;
         // Advanced for every date, duplicates included, so the next new row begins at the date
         // just processed.
         previousSortedDate = sortedDate;
      }
      // As in series mode, insertion order follows the map's iteration order, not the ids.
      for ( ManagedObjectBuilder managedObjectBuilder : managedObjectBuilderByDate.values() )
      {
         moSetBuilder.add( managedObjectBuilder.getMo() );
      }
   }
}
