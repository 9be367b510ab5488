/*
 * Builds a frame object from a calculation-setting id and an optional tab, storing the tab as its
 * integer index rather than as the enum. The one-argument frameMo passes a null tab to the
 * two-argument form, which then sets TAB_INDEX to null.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.CalcSettingType;

@Screen
public class CalculationSettingFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CalculationSettingFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final LinkField SETTING_ID = FieldFactory.init(builder, "settingId", "SETTING_ID").setNullAllowed(true).asLink(CalcSettingType.INSTANCE);
	public static final IntegerField TAB_INDEX = FieldFactory.init(builder, "tab", "TAB").setNullAllowed(true).asInteger();

	public static ManagedObject frameMo(Integer settingId) {
		return frameMo(settingId, null);
	}

	public static ManagedObject frameMo(Integer settingId, Tab tab) {
		// The null check keeps getTabIndex from being called on null; for example, Tab.EQUITY
		// stores 2, while a missing tab stores null.
		return ManagedObjectBuilder.init(INSTANCE).set(SETTING_ID, settingId).set(TAB_INDEX, tab == null ? null : tab.getTabIndex()).getMo();
	}

	public static enum Tab {
		/**
		 * Indices run from 0 to 6 in declaration order, and frameMo stores these numbers, so
		 * changing one changes what existing callers put into TAB_INDEX.
		 */
		SECURITY(0), TOTAL_RETURN(1), EQUITY(2), FIXED_INCOME(3), RISK_EX_ANTE(4), RISK_AMPERE(5), IRR(6);

		private final int tabIndex;

		private Tab(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		public int getTabIndex() {
			return tabIndex;
		}
	}
}
