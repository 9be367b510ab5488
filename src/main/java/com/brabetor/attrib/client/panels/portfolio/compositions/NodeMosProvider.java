/*
 * Builds the rows of a composition tree as PortfolioCompoNode objects derived from the portfolios
 * and hierarchy compositions in a MoSet. createRootPtfCompoNodeMo must run first: it makes the
 * root node for the displayed portfolio and stores it. createNodeMos then reads that root's
 * portfolio ID to pick its compositions and attaches one node per composition row below it. Node
 * IDs come from an in-memory NextIdProvider that is replaced on each root creation. Each node
 * copies the portfolio's same-named fields, plus dates, lock flag and reason texts from its
 * composition row.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NodeMosProvider
{
    private final MoSet moSet;
    /**
     * Gives node IDs without a database; every node built, the root included, takes one ID.
     */
    private NextIdProvider nextIdProvider;
    /**
     * Set by createRootPtfCompoNodeMo; createNodeMos reads its PORTF_ID and ID.
     */
    private ManagedObject rootPtfCompoNode;

    public NodeMosProvider(MoSet moSet)
    {
        this.moSet = moSet;
        nextIdProvider = NextIdUtils.getNextIdProviderWithoutDb();
    }

    public ManagedObject createRootPtfCompoNodeMo(ManagedObject displayedPtfMo)
    {
        // A new provider is taken before building the root, so each tree draws its IDs from a
        // provider of its own.
        nextIdProvider = NextIdUtils.getNextIdProviderWithoutDb();
        rootPtfCompoNode = createPtfCompoNodeMoBuilderFromPtfMo(displayedPtfMo).getMo();
        return rootPtfCompoNode;
    }

    /**
     * Returns one node per composition whose parent is the root portfolio and that passes
     * dateMoFilter, in child-ID then begin-date order.
     */
    public List<ManagedObject> createNodeMos(MoFilter dateMoFilter)
    {
        final MoFieldFilter compoMoFilter = new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                rootPtfCompoNode.get(PortfolioCompoNodeType.PORTF_ID));
        List<ManagedObject> ptfCompoMos = moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
                new AndFilter(compoMoFilter, dateMoFilter));

        // Sorting by child ID, then begin date, puts all rows of one child side by side with the
        // earliest first; the loop below relies on this to group them.
        Collections.sort(ptfCompoMos, new AbstractComparator<ManagedObject>()
        {
            @Override
            protected int safeCompare(ManagedObject mo1, ManagedObject mo2)
            {
                Integer chilpPtfId1 = mo1.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
                Integer chilpPtfId2 = mo2.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);

                int result = Utils.compare(chilpPtfId1, chilpPtfId2);
                if (result != 0)
                {
                    return result;
                }

                Date begindDate1 = mo1.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
                Date begindDate2 = mo2.get(PortfolioHierarchyCompositionType.BEGIN_DATE);

                return DateUtils.compare(begindDate1, begindDate2);
            }
        });

        List<ManagedObject> nodeMos = new ArrayList<>();
        ManagedObject childPtfMo = null;
        Integer subPtfParentId = null;
        // The first row of a child creates a node under the root, and each later row of the same
        // child creates a node whose parent is that first node. For child 7 with rows beginning on
        // days 1 and 30, node A hangs under the root and node B under A.
        for (ManagedObject ptfCompoMo : ptfCompoMos)
        {
            Integer currentChildPtfId = ptfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
            ManagedObjectBuilder builder;
            if (childPtfMo != null
                    && childPtfMo.get(PortfolioType.ID).equals(currentChildPtfId))
            {
                // Sub-path elements
                builder = createPtfCompoNodeMoBuilderFromPtfMo(childPtfMo)
                        .set(PortfolioCompoNodeType.PARENT_ID, subPtfParentId);
            }
            else
            {
                // First element of a child portfolio, attached to the root node
                childPtfMo = MoLinkUtils.findTargetMo(ptfCompoMo, PortfolioHierarchyCompositionType.CHILD_PTF_ID, moSet);
                // A child portfolio not found in the set drops the row; childPtfMo is then null,
                // so the next row of the same child tries the lookup again.
                if (childPtfMo == null)
                {
                    continue;
                }
                builder = createPtfCompoNodeMoBuilderFromPtfMo(childPtfMo)
                        .set(PortfolioCompoNodeType.PARENT_ID,
                        rootPtfCompoNode.get(PortfolioCompoNodeType.ID));

                // For sub path elements
                subPtfParentId = builder.getMo().get(PortfolioCompoNodeType.ID);
            }

            ManagedObject compoNodePtf = builder
                    .set(PortfolioCompoNodeType.BEGIN_DATE, ptfCompoMo.<Date>get(PortfolioHierarchyCompositionType.BEGIN_DATE))
                    .set(PortfolioCompoNodeType.END_DATE, ptfCompoMo.<Date> get(PortfolioHierarchyCompositionType.END_DATE))
                    .set(PortfolioCompoNodeType.REASON_IN, getReason(ptfCompoMo, PortfolioHierarchyCompositionType.DISCLOSURE_IN))
                    .set(PortfolioCompoNodeType.REASON_OUT, getReason(ptfCompoMo, PortfolioHierarchyCompositionType.DISCLOSURE_OUT))
                    .set(PortfolioCompoNodeType.PARENT_PORTF_ID, ptfCompoMo.<Integer> get(PortfolioHierarchyCompositionType.PARENT_PTF_ID))
                    .set(PortfolioCompoNodeType.IS_LOCKED, ptfCompoMo.<Boolean> get(PortfolioHierarchyCompositionType.IS_LOCKED))
                    .set(PortfolioCompoNodeType.AUM_CALCULATION_TYPE_ID, ptfCompoMo.<Integer> get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID))
                    .set(PortfolioCompoNodeType.SOURCE_ID, ptfCompoMo.<Integer> get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID))
                    .getMo();

            nodeMos.add(compoNodePtf);
        }

        return nodeMos;
    }

    /**
     * Text of the disclosure linked through disclosureField. It is looked up first in the default
     * language of the composition's parent portfolio, then in the language of the set's current
     * locale, and an empty string is returned when neither row exists.
     */
    private String getReason(ManagedObject ptfCompoMo, LinkField disclosureField)
    {
        ManagedObject disclosureMo = null;
        ManagedObject defaultLanguageMo = moSet
                .getAll(PortfolioLanguageType.INSTANCE, new AndFilter(
                        new MoFieldFilter(PortfolioLanguageType.PORTF_ID, ptfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)),
                        new MoFieldFilter(PortfolioLanguageType.IS_DEFAULT, Boolean.TRUE)))
                .getFirstOrNull();
        if (defaultLanguageMo != null)
        {
            String language = defaultLanguageMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
            Key key = KeyBuilder.init(DisclosureLgType.INSTANCE)
                    .set(DisclosureLgType.DISCLOSURE_ID, ptfCompoMo.get(disclosureField))
                    .set(DisclosureLgType.LANGUAGE_ISO_CODE, language)
                    .getKey();
            disclosureMo = moSet.findMo(key);
        }

        // Also reached when the parent portfolio has no default language.
        if (disclosureMo == null)
        {
            Key key = KeyBuilder.init(DisclosureLgType.INSTANCE)
            .set(DisclosureLgType.DISCLOSURE_ID, ptfCompoMo.get(disclosureField))
            .set(DisclosureLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage())
            .getKey();
            disclosureMo = moSet.findMo(key);
        }
        if (disclosureMo == null)
        {
            return "";
        }
        return disclosureMo.get(DisclosureLgType.DISCLOSURE);
    }


    /**
     * Starts a node with a fresh ID and PORTF_ID set to the portfolio's ID, then copies each
     * non-key portfolio field whose name the node type also has; fields are matched by name only.
     */
    private ManagedObjectBuilder createPtfCompoNodeMoBuilderFromPtfMo(ManagedObject ptfMo)
    {

        ManagedObjectBuilder builder = ManagedObjectBuilder
                .init(PortfolioCompoNodeType.INSTANCE,
                        KeyBuilder.createSingle(PortfolioCompoNodeType.INSTANCE, nextIdProvider.nextId()))
                .set(PortfolioCompoNodeType.PORTF_ID, ptfMo.<Integer> get(PortfolioType.ID));

        List<Field> ptfFields = PortfolioType.INSTANCE.getFieldsWithoutKeyFields();
        for (Field ptfField : ptfFields)
        {
            if (PortfolioCompoNodeType.INSTANCE.hasField(ptfField.getName()))
            {
                builder.set(PortfolioCompoNodeType.INSTANCE.getField(ptfField.getName()), ptfMo.get(ptfField));
            }
        }
        return builder;
    }
}
