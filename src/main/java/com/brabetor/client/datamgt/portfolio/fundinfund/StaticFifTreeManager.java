package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Builds the fund-in-fund tree once from the structure mos of the given set and maps each
 * structure key to its node, attaching the matching fif setting key where one exists.
 */
class StaticFifTreeManager
{
	private final MoSet moSet;

	private final Map<Key, FifNode> fifNodeByFifStructureKey = new HashMap<>();

	static StaticFifTreeManager init(MoSet moSet)
	{
		return new StaticFifTreeManager(moSet);
	}

	private StaticFifTreeManager(MoSet moSet)
	{
		this.moSet = moSet;
		this.buildTree();
	}

	FifNode getFifNode(Key key)
	{
		return this.fifNodeByFifStructureKey.get(key);
	}

	@SuppressWarnings("unchecked")
	private void buildTree()
	{
		MoList fifStructureMos = this.moSet.getAll(FundInFundStructureType.INSTANCE);

		// May be null when no setting has a null father id; the setting pass is then skipped for
		// every structure.
		ManagedObject rootSettingMo = this.getRootMo();
		// The root structure is looked up under the fixed id -1000; createRootNode dereferences
		// it, so it must be in the set before init is called.
		ManagedObject rootStructureMo = this.moSet.findMo(KeyBuilder.createSingle(FundInFundStructureType.INSTANCE, -1000));

		FifNode rootNode = this.createRootNode(rootSettingMo, rootStructureMo);

		for (ManagedObject fifStructureMo : fifStructureMos)
		{
			// The root already has its node and an empty path would make pop throw, so it is
			// skipped.
			if (fifStructureMo.equals(rootStructureMo))
			{
				continue;
			}

			// The path holds every ancestor below the root, with the topmost at the top of the
			// stack and the structure itself at the bottom.
			Stack<KeyNode> path = this.getPath(fifStructureMo);

			// Stack is in LIFO, so we need to clone this one because of the pop below (on processPaths)
			Stack<KeyNode> clonedPath = (Stack<KeyNode>) path.clone();

			// Here the KeyNodes are removed from the path
			this.processPaths(path, rootStructureMo, rootNode);

			if (rootSettingMo != null)
			{
				// Runs after processPaths because it only attaches setting keys to child nodes
				// that the structure pass has already added.
				this.processSettingPaths(clonedPath, rootSettingMo, rootNode);
			}
		}
	}

	private FifNode createRootNode(ManagedObject rootSettingMo, ManagedObject rootStructureMo)
	{
		FifNode rootNode = new FifNode(rootStructureMo.getKey(), new KeyNode(rootStructureMo.get(FundInFundStructureType.PTF_ID),
				rootStructureMo.get(FundInFundStructureType.INSTR_ID), rootStructureMo.get(FundInFundStructureType.INSTRUMENT_TYPE_ID)));

		this.fifNodeByFifStructureKey.put(rootStructureMo.getKey(), rootNode);

		if (rootSettingMo != null)
		{
			rootNode.setFifSettingKey(rootSettingMo.getKey());
		}

		return rootNode;
	}

	/**
	 * Recursively add children based on paths. The paths contain the key of a fif-structure.
	 *
	 * @param portfPaths The current list of portfolio keys of the child
	 * @param fifStructureMo The father mo
	 * @param node The father node
	 */
	private void processPaths(Stack<KeyNode> portfPaths, ManagedObject fifStructureMo, FifNode node)
	{
		KeyNode keyNode = portfPaths.pop();

		MoList childMos = this.moSet.getAll(FundInFundStructureType.INSTANCE, new MoFieldFilter(FundInFundStructureType.PARENT_ID, fifStructureMo.get(FundInFundStructureType.ID)));

		for (ManagedObject childMo : childMos)
		{
			if (childMo.get(FundInFundStructureType.PTF_ID).equals(keyNode.portfId) &&
					IntegerUtils.equals(childMo.get(FundInFundStructureType.INSTR_ID), keyNode.instrId))
			{
				// Checked before the recursion pops further, so it means this KeyNode was the last
				// one, the structure that the path was built for.
				boolean isLeaf = portfPaths.isEmpty();

				// Get node corresponding to current portfolio key
				FifNode childNode = getOrCreateChildNode(keyNode, childMo);

				node.addChildNode(childNode);

				// we reached a leaf
				if (isLeaf)
				{
					return;
				}

				// Else we now need to process the child
				this.processPaths(portfPaths, childMo, childNode);
				return;
			}
		}
	}

	/**
	 * One node per structure key; the first KeyNode seen for a key is kept.
	 */
	private FifNode getOrCreateChildNode(KeyNode keyNode, ManagedObject childMo)
	{
		if (this.fifNodeByFifStructureKey.containsKey(childMo.getKey()))
		{
			return this.fifNodeByFifStructureKey.get(childMo.getKey());
		}
		else
		{
			FifNode newNode = new FifNode(childMo.getKey(), keyNode);

			this.fifNodeByFifStructureKey.put(childMo.getKey(), newNode);

			return newNode;
		}
	}

	/**
	 * Recursively add children based on paths. The paths contain the key of a fif-setting. We wish to map the portfolio key of the settings and the structures in order to display
	 * date-search-algorithm (or possible other overriden properties) in the Grid.
	 *
	 * @param portfPaths The current list of portfolio keys of the child
	 * @param fifSettingMo The father mo
	 * @param node The father node
	 */
	private void processSettingPaths(Stack<KeyNode> portfPaths, ManagedObject fifSettingMo, FifNode node)
	{
		KeyNode keyNode = portfPaths.pop();

		MoList childMos = this.moSet.getAll(FundInFundSettingsType.INSTANCE, new MoFieldFilter(FundInFundSettingsType.FATHER_ID, fifSettingMo.get(FundInFundSettingsType.ID)));

		for (ManagedObject childSettingMo : childMos)
		{
			if (Utils.equals(childSettingMo.get(FundInFundSettingsType.PORTF_ID), keyNode.portfId)
					&& Utils.equals(childSettingMo.get(FundInFundSettingsType.INSTRUMENT_ID), keyNode.instrId))
			{
				boolean isLeaf = portfPaths.isEmpty();

				List<FifNode> childNodes = node.getChildNodes();

				for (FifNode childNode : childNodes)
				{
					// Compares full KeyNodes, instrument type included, while the settings were
					// matched on portfolio id and instrument id only.
					if (childNode.getKeyNode().equals(keyNode))
					{

						childNode.setFifSettingKey(childSettingMo.getKey());

						// we reached a leaf
						if (isLeaf)
						{
							return;
						}

						// Else we now need to process the child
						this.processSettingPaths(portfPaths, childSettingMo, childNode);
						return;
					}
				}
			}
		}
	}

	/**
	 * Gets recursively all parents until the root mo is found. It creates a stack of keys of fundInFundStructureMos.
	 *
	 * @param fifStructureMo The structure mo
	 * @return The recursive path
	 */
	private Stack<KeyNode> getPath(ManagedObject fifStructureMo)
	{
		Integer parentId = fifStructureMo.get(FundInFundStructureType.PARENT_ID);

		Stack<KeyNode> portfPaths = new Stack<>();
		portfPaths.push(new KeyNode(fifStructureMo.get(FundInFundStructureType.PTF_ID), fifStructureMo.get(FundInFundStructureType.INSTR_ID),
				fifStructureMo.get(FundInFundStructureType.INSTRUMENT_TYPE_ID)));

		while (parentId != null)
		{
			ManagedObject parentMo = this.moSet.findMo(KeyBuilder.createSingle(FundInFundStructureType.INSTANCE, parentId));
			parentId = parentMo.get(FundInFundStructureType.PARENT_ID);

			if (parentId != null)
			{
				portfPaths.push(new KeyNode(parentMo.get(FundInFundStructureType.PTF_ID), parentMo.get(FundInFundStructureType.INSTR_ID),
						parentMo.get(FundInFundStructureType.INSTRUMENT_TYPE_ID)));
			}
		}

		return portfPaths;
	}

	/**
	 * Returns root Mo of the fif settings.
	 * 
	 * @return The root setting mo : the first setting mo with null father id
	 */
	private ManagedObject getRootMo()
	{
		MoList mos = this.moSet.getAll(FundInFundSettingsType.INSTANCE, new IsNullFilter(FundInFundSettingsType.FATHER_ID));
		return mos.getFirstOrNull();
	}
}
