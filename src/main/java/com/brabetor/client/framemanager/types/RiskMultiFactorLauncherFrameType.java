/*
 * Describes a screen object type named "RiskMultiFactorLauncherFrame", built with
 * setNotInDatabase, whose four nullable fields carry a portfolio object, a configuration object
 * and two dates. Every static field registers on the shared builder as the class initializes.
 * frameMo fills all four fields into a new ManagedObject of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

@Screen
public class RiskMultiFactorLauncherFrameType {
	/**
	 * Must stay declared before INSTANCE and the fields, because each of their initializers reads
	 * builder. Java runs static initializers from top to bottom, and a reference to builder from
	 * an earlier initializer would not compile.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskMultiFactorLauncherFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<ManagedObject> PORTFOLIO_MO = FieldFactory.init(builder, "portfolioMo", "PORTFOLIO_MO").setNullAllowed(true)
			.asBlob(ManagedObject.class);
	public static final BlobField<ManagedObject> CONFIG_MO = FieldFactory.init(builder, "configMo", "CONFIG_MO").setNullAllowed(true)
			.asBlob(ManagedObject.class);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(true).asDate();

	public static ManagedObject frameMo(final ManagedObject portfolioMo, final ManagedObject configMo, final Date beginDate,
			final Date calculDate) {
		// Each set returns the builder, so the calls chain, and getMo ends the chain. Null
		// arguments are allowed by the field declarations.
		return ManagedObjectBuilder.init(INSTANCE).set(PORTFOLIO_MO, portfolioMo).set(CONFIG_MO, configMo)
				.set(BEGIN_DATE, beginDate).set(CALCUL_DATE, calculDate).getMo();
	}
}
