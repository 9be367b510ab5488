/*
 * Describes the "TotalReturnSettingFrame" object type and the TotalReturnSettings enum, which
 * chooses between share settings and benchmark index settings. Each frame object carries a
 * TotalReturnSettings value plus either a settings object or an XML filter string, depending on
 * which frameMo overload is called. Each enum constant bundles the resource keys for its titles, a
 * tab position and a screen code object.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.misc.ScreenCodesType;

import java.io.Serializable;

@Screen
public class TotalReturnSettingFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TotalReturnSettingFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<TotalReturnSettings> SETTING_TYPE = FieldFactory.init(builder, "settingType", "SETTING_TYPE").setNullAllowed(true)
			.asBlob(TotalReturnSettings.class);

	public static final BlobField<ManagedObject> SETTING_MO = FieldFactory.init(builder, "settingMo", "SETTING_MO").setNullAllowed(true)
			.asBlob(ManagedObject.class);

	/**
	 * Declared with asXml but typed as a StringField, so the filter is carried as a string.
	 */
	public static final StringField XML_FILTER = FieldFactory.init(builder, "xmlFilter", "XML_FILTER").setNullAllowed(true).asXml();

	/**
	 * Sets SETTING_MO and leaves XML_FILTER unset.
	 */
	public static ManagedObject frameMo(final TotalReturnSettings settingType, final ManagedObject settingMo) {
		return ManagedObjectBuilder.init(INSTANCE).set(SETTING_TYPE, settingType).set(SETTING_MO, settingMo).getMo();
	}

	/**
	 * Sets XML_FILTER and leaves SETTING_MO unset. A call such as frameMo(SHARES, null) matches
	 * both overloads, so it does not compile unless the null is cast.
	 */
	public static ManagedObject frameMo(final TotalReturnSettings settingType, final String xmlFilter) {
		return ManagedObjectBuilder.init(INSTANCE).set(SETTING_TYPE, settingType).set(XML_FILTER, xmlFilter).getMo();
	}

	public static enum TotalReturnSettings implements Serializable {
		/**
		 * SHARES sits at tab position 0 and BENCHMARK_INDEX at 1. Each constant's screen code
		 * comes from a ScreenCodesType constant.
		 */
		SHARES("shares", "ExternalPerfPanel.ShareSettingConfiguration", "totalReturn.shareSettings", 0,
				ScreenCodesType.TOTAL_RETURN_SHARE_SETTINGS),
		BENCHMARK_INDEX("benchmarkIndex", "ExternalPerfPanel.BenchmarkIndexSettingConfiguration", "totalReturn.benchmarkIndexSettings", 1,
				ScreenCodesType.TOTAL_RETURN_BENCHMARK_INDEX_SETTINGS);

		/**
		 * This private field is separate from Enum.name(), so SHARES.name() returns "SHARES" while
		 * toString returns "shares".
		 */
		private final String name;
		private final String titleKey;
		private final String frameTitleKey;
		private final int tabedIndex;
		private final ManagedObject screenCode;

		private TotalReturnSettings(final String name, final String titleKey, final String frameTitleKey, final int tabedIndex,
				final ManagedObject screenCode) {
			this.name = name;
			this.titleKey = titleKey;
			this.frameTitleKey = frameTitleKey;
			this.tabedIndex = tabedIndex;
			this.screenCode = screenCode;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Looks the key up in ATRResource on every call; the text is not cached.
		 */
		public String getTitle() {
			return ATRResource.getString(titleKey);
		}

		public int getTabedIndex() {
			return tabedIndex;
		}

		public String getFrameTitle() {
			return ATRResource.getString(frameTitleKey);
		}

		public ManagedObject getScreenCode() {
			return screenCode;
		}

		/**
		 * Enum constants are single instances, so an identity comparison is enough; it returns
		 * true only for SHARES.
		 */
		public boolean isForShare() {
			return SHARES == this;
		}
	}
}
