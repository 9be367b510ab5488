/*
 * Supplies the report-template entry for the settings GUI: which objects to load, the category
 * typology, and how templates hang under category nodes. createHierarchyData adds one synthetic
 * node per template category in use, under the given parent id. declareHierarchy then links parent
 * to node and node to templates through the category id. The node type lives only in memory, and
 * its display text comes from the matching category object, so that category must be in the set
 * the stringifier reads.
 */
package com.brabetor.client.reporting.setting;

import com.brabetor.client.settings.GuiSettingDefinition;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.template.RepTemplateLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Setting definition for report templates, grouped by template category.
 */
public class RepTemplateGuiSettingDefinition implements GuiSettingDefinition {

	@Override
	public MoQuery[] getLoadQueries(MoAccess moAccess) {
		// Loads template names together with their category ids, which createHierarchyData and the
		// hierarchy link both read, plus the NAME field of RepTemplateLgType objects.
		return new MoQuery[] {
				moAccess.startQuery(RepTemplateType.INSTANCE).select(RepTemplateType.NAME).select(RepTemplateType.CATEGORY_ID),
				moAccess.startQuery(RepTemplateLgType.INSTANCE).select(RepTemplateLgType.NAME)
		};
	}

	@Override
	public List<ManagedObject> getTypologies(MoAccess moAccess) {
		return moAccess.getFromCache(TTemplateCategoryType.INSTANCE, MoFilter.ALL);
	}

	@Override
	public boolean createHierarchyData(Integer fatherId, ReadOnlyMoSet moSet, NextIdProvider idProvider, 
			MoSetBuilder moSetBuilder, MoDescriptionHandler descriptionHandler) {
		List<ManagedObject> categories = moSet.getAll(TTemplateCategoryType.INSTANCE);
		// Collecting into a set removes repeats, so several templates in one category still yield
		// a single node.
		Set<Integer> usedCategoryId = moSet.getAll(RepTemplateType.INSTANCE).stream().map(managedObject ->
				managedObject.get(RepTemplateType.CATEGORY_ID)).collect(Collectors.toSet());
		List<ManagedObject> hierarchyData = new ArrayList<>();
		for(ManagedObject categoryMo : categories) {
			Integer categoryId = categoryMo.get(TTemplateCategoryType.ID);
			// Only categories that some template refers to get a node; for example, categories 3,
			// 5 and 7 with templates in 3, 3 and 7 give nodes for 3 and 7, and 5 is left out.
			if(usedCategoryId.contains(categoryId)) {
				ManagedObject nodeMo = ManagedObjectBuilder.init(ReportingGUINodeType.INSTANCE)
						.set(ReportingGUINodeType.PARENT_ID, fatherId)
						.set(ReportingGUINodeType.CATEGORY_ID, categoryId)
						.getMo();
				hierarchyData.add(nodeMo);
			}
		}
		moSetBuilder.addAll(hierarchyData);
		// The result reports whether any template exists, independent of how many nodes were
		// added.
		return moSet.hasObjects(RepTemplateType.INSTANCE);
	}

	@Override
	public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType father, Field fatherField, 
			MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
		// Two links form the tree: the father's field matches a node's PARENT_ID, and a node's
		// CATEGORY_ID matches a template's CATEGORY_ID.
		hierarchyManagerBuilder.declare(fatherField, ReportingGUINodeType.PARENT_ID)
				.declare(ReportingGUINodeType.CATEGORY_ID, RepTemplateType.CATEGORY_ID);
		// One sorter instance orders both the category nodes and the templates beneath them.
		final HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);
		hierarchyManagerBuilder.registerSorter(ReportingGUINodeType.INSTANCE, sorter);
		hierarchyManagerBuilder.registerSorter(RepTemplateType.INSTANCE, sorter);
	}

	@Override
	public ObjectType[] getObjectTypes() {
		return new ObjectType[] { RepTemplateType.INSTANCE };
	}
	
	private static class ReportingGUINodeType {
		/**
		 * Marked as not stored in the database; nodes of this type are built in memory by
		 * createHierarchyData.
		 */
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingGUINodeType").setNotInDatabase();
		public static final ObjectType INSTANCE = builder.getObjectType();
		
		public static final IntegerField CATEGORY_ID = FieldFactory
				.init(builder, "id", "ID").setNullAllowed(false).asInteger();
		public static final IntegerField PARENT_ID = FieldFactory
				.init(builder, "parentId", "PARENT_ID").setNullAllowed(false).asInteger();
		
		static {
			// The category id is the key, so each node is identified by the category it stands
			// for.
			builder.addKey(CATEGORY_ID);
			// A node prints as its category: the category object is looked up by key in the same
			// set and handed to the category type's own stringifier.
			TypeStringifiers.registerStringifier(INSTANCE, (reportingGuiNodeMo, moSet) -> {
				ManagedObject templateMo = getTemplateCategoryMo(reportingGuiNodeMo, moSet);
				return TypeStringifiers.getStringifier(TTemplateCategoryType.INSTANCE).toString(templateMo, moSet);
			});
		}

		static ManagedObject getTemplateCategoryMo(ManagedObject reportingGuiNodeMo, ReadOnlyMoSet moSet) {
			return moSet.getMo(KeyBuilder.createSingle(TTemplateCategoryType.INSTANCE, reportingGuiNodeMo.get(CATEGORY_ID)));
		}
	}
}
