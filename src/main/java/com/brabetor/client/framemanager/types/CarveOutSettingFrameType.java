/*
 * Defines a frame object that holds a carve-out variant and a portfolio configuration context,
 * both as nullable blob fields, and builds it from those two values. Each Type constant bundles
 * the managed objects and strings for its variant, read from TechUnitRightType and ScreenCodesType
 * when the enum initialises, so the frame carries all of them through one field.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

@Screen
public class CarveOutSettingFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CarveOutSettingFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final BlobField<Type> TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(true).asBlob(Type.class);
	public static final BlobField<PortfolioConfigContext> CONTEXT = FieldFactory.init(builder, "context", "CONTEXT").setNullAllowed(true).asBlob(PortfolioConfigContext.class);

	public static ManagedObject frameMo(Type type, PortfolioConfigContext context) {
		return ManagedObjectBuilder.init(INSTANCE).set(TYPE, type).set(CONTEXT, context).getMo();
	}

	/**
	 * FIA and EQA differ only in the constants and key suffixes they hold. A new variant needs all
	 * six constructor arguments in this order: unit right, screen code, title, view, icon and
	 * frame name.
	 */
	public static enum Type {
		FIA(TechUnitRightType.CARVE_OUT_FIA, ScreenCodesType.CARVE_OUT_FIA, "carve.out.fia", "view.carve.out.fia", "carve.out.fia", "CARVE_OUT_FIA_MENU_ACTION"),
		EQA(TechUnitRightType.CARVE_OUT_EQA, ScreenCodesType.CARVE_OUT_EQA, "carve.out.eqa", "view.carve.out.eqa", "carve.out.eqa", "CARVE_OUT_EQA_MENU_ACTION");

		public final ManagedObject unitRightMo;
		public final ManagedObject screenCodeMo;
		public final String resourceTitle;
		public final String resourceView;
		public final String resourceIcon;
		public final String frameName;

		private Type(ManagedObject unitRightMo, ManagedObject screenCodeMo, String resourceTitle, String resourceView, String resourceIcon, String frameName) {
			this.unitRightMo = unitRightMo;
			this.screenCodeMo = screenCodeMo;
			this.resourceTitle = resourceTitle;
			this.resourceView = resourceView;
			this.resourceIcon = resourceIcon;
			this.frameName = frameName;
		}
	}

	/**
	 * A context exposes two ids that may be null. NULL returns null from both, so a caller can
	 * pass it in place of a real context and still call the getters.
	 */
	public static interface PortfolioConfigContext {

		public static final PortfolioConfigContext NULL = new PortfolioConfigContext() {

			@Override
			public Integer getPortfolioId() {
				return null;
			}

			@Override
			public Integer getPortfolioConfigId() {
				return null;
			}
		};

		Integer getPortfolioId();

		Integer getPortfolioConfigId();
	}
}
