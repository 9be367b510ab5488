package com.brabetor.client.utils.sorter;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.misc.FolderType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Tri des noeuds de l'arbre : les dossiers en premier, puis par libelle
 */
public class FolderTreeSorter implements HierarchyManagerBuilder.Sorter
{
	/** le moSet */
    private final ReadOnlyMoSet moSet;

    /** le handler de description */
    private final MoDescriptionHandler descriptionHandler;

    /**
     * le constructeur
     * @param moSet  le moSet
     * @param descriptionHandler le handler
     */
    public FolderTreeSorter(final ReadOnlyMoSet moSet, final MoDescriptionHandler descriptionHandler)
    {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearCache()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes)
    {
        // Order is folders before other types, then same-type nodes by label ignoring case, with
        // the key as tie-breaker so equal labels keep a stable order.
        Arrays.sort(nodes, new Comparator<HierarchyManager.Node>()
        {
            @Override
            public int compare(final HierarchyManager.Node o1, final HierarchyManager.Node o2)
            {
                // Retrieve the types
                final ObjectType objectType1 = o1.getMo().getObjectType();
                final ObjectType objectType2 = o2.getMo().getObjectType();

                // If the types are equals
                if (objectType1.equals(objectType2))
                {
                    // retrieve the strings.
                    final String string1 = getStringFromNode(o1);
                    final String string2 = getStringFromNode(o2);

                    // Compare strings => null strings come first.
                    if (string1 == null)
                    {
                        // A null label sorts before any non-null one, and two nulls are equal
                        // before the key is checked.
                        return (string2 == null ? 0 : -1);
                    }
                    if (string2 == null)
                    {
                        return 1;
                    }

                    // Compare strings ignoring case
                    int compare = string1.compareToIgnoreCase(string2);

                    // if equals; compare on key
                    if (compare == 0)
                    {
                        // Without the key, distinct nodes with the same label would compare as
                        // equal and could swap order between sorts.
                        compare = o1.getMo().getKey().compareTo(o2.getMo().getKey());
                    }
                    return compare;
                }
                // Folders come first; two other types are ordered by their string form so the
                // result is the same both ways.
                if (objectType1.equals(FolderType.INSTANCE))
                {
                    return -1;
                }
                if (objectType2.equals(FolderType.INSTANCE))
                {
                    return 1;
                }
                return objectType1.toString().compareTo(objectType2.toString());
            }
        });
    }

    /**
     * Retrieve the string from a node.
     * 
     * @param node the node.
     * @return the string.
     */
    private String getStringFromNode(final Object node)
    {
        // The label is the one the description handler's stringifier produces for this type,
        // resolved against the shared moSet.
        final ManagedObject mo = ((HierarchyManager.Node) node).getMo();
        final MoStringifier stringifier = this.descriptionHandler.getStringifier(mo.getObjectType());
        return stringifier.toString(mo, this.moSet);
    }
}
