/*
 * Builds the settings dashboard that the menu opens as an internal frame. create hands
 * SettingDashboardFrame an array of setting definitions that getGuiSettingDefinitions rebuilds on
 * every call. The helper methods fill two of its groups: one is read from the client typologies in
 * the types repository, and the other is a fixed list of lot types. No state is kept between
 * calls, so each frame gets fresh definition objects.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.setting.ClassificationGuiSettingDefinition;
import com.brabetor.client.datamgt.setting.CalcOptionGuiSettingDefinition;
import com.brabetor.client.datamgt.setting.TypogenTypeGuiSettingDefinition;
import com.brabetor.client.reporting.setting.RepTemplateGuiSettingDefinition;
import com.brabetor.client.settings.CompositeSettingGuiDefinition;
import com.brabetor.client.settings.FlatSettingGuiDefinition;
import com.brabetor.client.settings.FolderGuiSettingDefinition;
import com.brabetor.client.settings.GuiSettingDefinition;
import com.brabetor.client.settings.MultiObjectTypesFlatSettingGuiDefinition;
import com.brabetor.client.settings.SettingDashboardFrame;
import com.brabetor.client.settings.WorkflowVersionGuiSettingDefinition;
import com.brabetor.client.tech.setting.AdditionnalProcessGuiSettingDefinition;
import com.brabetor.client.tech.tablemodels.TableModelInstanceGuiSettingDefinition;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.param.AssetClassLotType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.LinkedFundLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.param.YieldCurveLotType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;

import java.awt.event.ActionListener;
import java.util.stream.Stream;

import javax.swing.JInternalFrame;

public class SettingsDashboardBuilder implements FrameBuilder {

	/**
	 * Static factory used by the menu setup. It returns a new builder each time, which is harmless
	 * because the builder has no fields.
	 */
	public static SettingsDashboardBuilder frame() {
		return new SettingsDashboardBuilder();
	}

	@Override
	public JInternalFrame create(final ManagedObject unitRight, final ManagedObject screenCode, Context context,
			ActionListener actionListener) {
		// The context and actionListener arguments are not passed on. The frame gets null in their
		// place, plus a definition array built at this moment, so typologies added to the
		// repository show up in the next frame opened.
		return new SettingDashboardFrame(unitRight, screenCode, null, getGuiSettingDefinitions());
	}

	@Override
	public Context getContext() {
		// The menu context label comes from the resource bundle key, not from a literal.
		return new SimpleContext(ATRResource.getString("menus.settings.name"));
	}

	@Override
	public void updatePreviouslyOpened(JInternalFrame frame) {
	}

	/**
	 * Each element is either a single definition or a CompositeSettingGuiDefinition, which nests
	 * further definitions under a key such as "typo" or "Workflow". The array is handed to the
	 * frame in the order written here. TDataProviderType appears twice, once with the filter from
	 * getNotSourceSettingMoFilter and once with the filter from getSourceSettingMoFilter, so its
	 * objects are split over two entries. The Workflow group lists only process templates whose
	 * IS_ACTIVE field is TRUE.
	 */
	private GuiSettingDefinition[] getGuiSettingDefinitions() {
		return new GuiSettingDefinition[] {
				new CompositeSettingGuiDefinition("typo", getTypologiesGuiSettingDefinitions()),
				new TableModelInstanceGuiSettingDefinition(), new CalcOptionGuiSettingDefinition(),
				new FolderGuiSettingDefinition(DIFormatType.INSTANCE, DIFormatType.FOLDER_ID, 0x6),
				new FolderGuiSettingDefinition(DETemplateType.INSTANCE, DETemplateType.FOLDER_ID, 0x2),
				new ClassificationGuiSettingDefinition(), new RepTemplateGuiSettingDefinition(),
				new AdditionnalProcessGuiSettingDefinition(),
				new FlatSettingGuiDefinition(DIExternalTranscoType.INSTANCE), new TypogenTypeGuiSettingDefinition(),
				new CompositeSettingGuiDefinition("assetAllocation",
						new FolderGuiSettingDefinition(AssetAllocationReportSettingType.INSTANCE,
								AssetAllocationReportSettingType.FOLDER_ID, 5),
						new FolderGuiSettingDefinition(AssetAllocationReportComponentSettingType.INSTANCE,
								AssetAllocationReportComponentSettingType.FOLDER_ID, 4)),
				new FlatSettingGuiDefinition(CompositeReturnSettingType.INSTANCE),
				new CompositeSettingGuiDefinition("checks.data",
						new FolderGuiSettingDefinition(InstrumentCheckRuleType.INSTANCE,
								InstrumentCheckRuleType.FOLDER_ID, 7),
						new FolderGuiSettingDefinition(InstrumentCheckTemplateType.INSTANCE,
								InstrumentCheckTemplateType.FOLDER_ID, 3)),
				new FlatSettingGuiDefinition(CalendarType.INSTANCE), new MultiObjectTypesFlatSettingGuiDefinition(
						FundInFundDynamicSettingsType.INSTANCE, FundInFundSettingsNameType.INSTANCE),
				new FlatSettingGuiDefinition("data.source", TDataProviderType.INSTANCE, TDataProviderType.getNotSourceSettingMoFilter()),
				new FlatSettingGuiDefinition("source.settings", TDataProviderType.INSTANCE, TDataProviderType.getSourceSettingMoFilter()),
				new FlatSettingGuiDefinition(CompositeStrategyRuleType.INSTANCE),
				new CompositeSettingGuiDefinition("Workflow",
						new FlatSettingGuiDefinition(WFProcessTemplateType.INSTANCE,
								new MoFieldFilter(WFProcessTemplateType.IS_ACTIVE, Boolean.TRUE)),
						new WorkflowVersionGuiSettingDefinition()),
				new CompositeSettingGuiDefinition("Group", getLotAndLotCompoGuiSettingDefinition()) };
	}

	/**
	 * Keeps every client typology except four types, in repository order, and wraps each one with
	 * createTypologyGuiSettingDefinition. For example, [A, TDataProviderType, B] gives two
	 * entries, A then B. TDataProviderType is dropped because getGuiSettingDefinitions already
	 * gives it its own two entries. If the repository returns no typologies, the "typo" group is
	 * empty.
	 */
	private GuiSettingDefinition[] getTypologiesGuiSettingDefinitions() {
		return BrabetorTypesRepository.get().getClientTypologies().stream()
				.filter(typologyType -> !TTypogenTypeType.INSTANCE.equals(typologyType))
				.filter(typologyType -> !TTypogenValueType.INSTANCE.equals(typologyType))
				.filter(typologyType -> !TTypogenClassType.INSTANCE.equals(typologyType))
				.filter(typologyType -> !TDataProviderType.INSTANCE.equals(typologyType))
				.map(SettingsDashboardBuilder::createTypologyGuiSettingDefinition)
				.toArray(GuiSettingDefinition[]::new);
	}

	/**
	 * Always yields exactly ten entries, one per lot type and in the order listed. The constructor
	 * reference picks the single-argument FlatSettingGuiDefinition constructor, so these entries
	 * keep the default naming.
	 */
	private GuiSettingDefinition[] getLotAndLotCompoGuiSettingDefinition() {
		return Stream.of(PortfolioLotType.INSTANCE, BenchmarkLotType.INSTANCE, IndexLotType.INSTANCE,
				CompositeLotType.INSTANCE, AssetClassLotType.INSTANCE, IndicatorLotType.INSTANCE,
				CurrencyLotType.INSTANCE, LinkedFundLotType.INSTANCE, PeriodLotType.INSTANCE,
				YieldCurveLotType.INSTANCE)
				.map(FlatSettingGuiDefinition::new)
				.toArray(GuiSettingDefinition[]::new);
	}

	/**
	 * Typology entries take their display name from the typology name, not from the default
	 * naming. The cast assumes the caller always passes a BrabetorMoDescriptionHandler; any other
	 * handler throws ClassCastException.
	 */
	private static FlatSettingGuiDefinition createTypologyGuiSettingDefinition(ObjectType typoType) {
		// The anonymous subclass captures typoType, so each entry overrides getName to look up its
		// own typology's name.
		return new FlatSettingGuiDefinition(typoType) {
			@Override
			public String getName(MoDescriptionHandler descriptionHandler) {
				BrabetorMoDescriptionHandler brabetorMoDescriptionHandler = (BrabetorMoDescriptionHandler) descriptionHandler;
				return brabetorMoDescriptionHandler.getTypoName(typoType);
			}
		};
	}

}
