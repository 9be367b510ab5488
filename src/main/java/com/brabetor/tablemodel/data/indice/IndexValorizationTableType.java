/*
 * Defines the metamodel for the index valorization table, a type kept out of the database whose
 * columns are bound one by one to fields of the index quote type. The field constants are built
 * through the shared builder as the class initializes. The static block then sets the id key,
 * declares the underlying type and the optional extended joined type, binds each column and
 * attaches translated headers to some of them. Work that needs the finished type, namely the
 * extended columns and the default instance layout, is handed to the builder's postInit callback.
 */
package com.brabetor.tablemodel.data.indice;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.resources.ModelDescResource;

public class IndexValorizationTableType {

	/**
	 * Declared first because every field initializer below uses it, and static initializers run in
	 * textual order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndexValorizationTable").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Key of the type, and the only field here that is bound to no index quote column.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
			.asInteger();

	public static final DateField DATE = FieldFactory.init(builder, "date",
			"DATE").asDate();

	public static final DoubleField QUOTATION = FieldFactory.init(builder,
			"quotation", "QUOTATION").asDouble();

	public static final DoubleField QUOTATION_UNHEDGED = FieldFactory.init(
			builder, "quotationUnhedged", "QUOTATION_UNHEDGED").asDouble();

	public static final DoubleField SMOOTHING_FACTOR = FieldFactory.init(
			builder, "smoothingFactor", "SMOOTHING_FACTOR").asDouble();

	/**
	 * Rate, yield, base return and local return use the percent format, spread uses basis points,
	 * and the other doubles use the default format.
	 */
	public static final DoubleField RATE = FieldFactory.init(builder, "rate",
			"RATE").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField DURATION = FieldFactory.init(builder,
			"duration", "DURATION").asDouble();

	public static final DoubleField MODIF_DURATION = FieldFactory.init(builder,
			"modifDuration", "MODIF_DURATION").asDouble();

	public static final DoubleField YIELD = FieldFactory.init(builder, "yield",
			"YIELD").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField SPREAD = FieldFactory.init(builder,
			"spread", "SPREAD").asDouble(DoubleFormat.BP);

	public static final DoubleField MARKET_CAP = FieldFactory.init(builder,
			"MarketCap", "MARKET_CAP").asDouble();

	public static final DoubleField FLOATING_CAP = FieldFactory.init(builder,
			"floatingCap", "FLOATING_CAP").asDouble();

	public static final DoubleField BASE_RETURN = FieldFactory.init(builder,
			"baseReturn", "BASE_RETURN").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField LOCAL_QUOTATION = FieldFactory.init(
			builder, "localQuotation", "LOCAL_QUOTATION").asDouble();

	public static final DoubleField LOCAL_RETURN = FieldFactory.init(builder,
			"localReturn", "LOCAL_RETURN").asDouble(DoubleFormat.PERCENT);

    public static final DateField RETURN_BEGIN_DATE = FieldFactory.init(builder,"beginDate","RETURN_BEGIN_DATE").asDate();

	public static final DoubleField IDXQ_FREE_VALUE_1 = FieldFactory.init(
			builder, "idxqFreeValue1", "IDXQ_FREE_VALUE_1").asDouble();

	public static final DoubleField IDXQ_FREE_VALUE_2 = FieldFactory.init(
			builder, "idxqFreeValue2", "IDXQ_FREE_VALUE_2").asDouble();

	public static final DoubleField IDXQ_FREE_VALUE_3 = FieldFactory.init(
			builder, "idxqFreeValue3", "IDXQ_FREE_VALUE_3").asDouble();

	static {

		builder.addKey(ID);

		// On fixe le type de table sous jacent
		TableModels.registerUnderlyingType(INSTANCE, IndexQuoteType.INSTANCE);
		// on va recuperer si on a une table etendue pour les indices
		// notamment tous les champs specifiques
		final ObjectType extendedType = ExtendedModel.getExtendedType(IndexQuoteType.INSTANCE);
		// With no extended table, the type maps onto the index quote type alone, and the postInit
		// callback skips the extended columns as well.
		if (extendedType != null)
		{
			TableModels.registerUnderlyingJoinedType(INSTANCE, IndexQuoteType.INSTANCE, extendedType);
		}
		TableModels.registerColumn(DATE, IndexQuoteType.IDXQ_DATE);
		// Six columns get a header stringifier: quotation, rate, yield, market cap, floating cap
		// and local quotation. The others are registered without one.
		TableModels.registerColumn(QUOTATION, IndexQuoteType.IDXQ_VALUE)
				.registerHeaderStringifier(new TableModelStringifier(QUOTATION));
		TableModels.registerColumn(QUOTATION_UNHEDGED, IndexQuoteType.IDXQ_VALUE_UNHEDGED);
		TableModels.registerColumn(SMOOTHING_FACTOR, IndexQuoteType.IDXQ_FWD_SMOOTHING_FACTOR);
		TableModels.registerColumn(RATE, IndexQuoteType.IDXQ_RATE).registerHeaderStringifier(
				new TableModelStringifier(RATE));
		TableModels.registerColumn(DURATION, IndexQuoteType.IDXQ_DURATION);
		TableModels.registerColumn(MODIF_DURATION, IndexQuoteType.IDXQ_MODIF_DURATION);
		TableModels.registerColumn(YIELD, IndexQuoteType.IDXQ_YIELD).registerHeaderStringifier(
				new TableModelStringifier(YIELD));
		TableModels.registerColumn(SPREAD, IndexQuoteType.IDXQ_SPREAD);
		TableModels.registerColumn(MARKET_CAP, IndexQuoteType.IDXQ_MARKET_CAP)
				.registerHeaderStringifier(new TableModelStringifier(MARKET_CAP));
		TableModels.registerColumn(FLOATING_CAP, IndexQuoteType.IDXQ_FLOATING_CAP)
				.registerHeaderStringifier(new TableModelStringifier(FLOATING_CAP));
		TableModels.registerColumn(BASE_RETURN, IndexQuoteType.IDXQ_BASE_RETURN);
		TableModels.registerColumn(LOCAL_RETURN, IndexQuoteType.IDXQ_LOCAL_RETURN);
		TableModels.registerColumn(LOCAL_QUOTATION, IndexQuoteType.IDXQ_LOCAL_VALUE)
				.registerHeaderStringifier(new TableModelStringifier(
						LOCAL_QUOTATION));
		TableModels.registerColumn(RETURN_BEGIN_DATE, IndexQuoteType.IDXQ_RETURN_BEGIN_DATE);
		TableModels.registerColumn(IDXQ_FREE_VALUE_1, IndexQuoteType.IDXQ_FREE_VALUE_1);
		TableModels.registerColumn(IDXQ_FREE_VALUE_2, IndexQuoteType.IDXQ_FREE_VALUE_2);
		TableModels.registerColumn(IDXQ_FREE_VALUE_3, IndexQuoteType.IDXQ_FREE_VALUE_3);

        // Deferred through postInit rather than run here. The callback captures extendedType,
        // which is why that variable is final.
        builder.postInit(new ObjectType.CompleteInit() {
            public void complete() {
                if (extendedType!=null)
                {
                    // les proprietes etendues de l'indice
                    TableModels.registerExtendedColumnsInTableType(extendedType,builder);
                }
                 // The default instance lists this class's field constants, which are all assigned
                 // before the static block registers this callback.
                 IndexValorizationTableInstances.registerAllInitialInstances();
            }
        });

	}

	/**
	 * Produces a column header by translating its field through the model description resource for
	 * the set's current locale, so the header follows the locale of each set it is asked for.
	 */
	private static class TableModelStringifier implements SimpleStringifier {

		private final DoubleField field;

		private TableModelStringifier(DoubleField field) {
			this.field = field;
		}

		public String toString(ReadOnlyMoSet moSet) {
			ModelDescResource resource = ModelDescResource.getResource(moSet
					.getCurrentLocale());
			return resource.translate(field);
		}

	}

}
