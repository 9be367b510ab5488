package com.brabetor.metamodel.param;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;

import org.junit.Test;

/**
 * The group screen keys a member of a group by the lot field and the underlying field, as
 * GroupCreationPanel builds its composition keys.
 */
public class GroupTypeTest {

	@Test
	public void assetClassGroupMemberKeyKeepsTheLotAndThePortfolio() {
		GroupType groupType = GroupType.ASSET_CLASS_GROUP;
		Key key = KeyBuilder.init(groupType.getLotCompoObjectType())
				.set(groupType.getLotField(), 5)
				.set(groupType.getUnderlyingField(), 9)
				.getKey();
		assertEquals(Integer.valueOf(5), key.getValue(AssetClassLotCompoType.ASSET_CLASS_LOT_ID));
		assertEquals(Integer.valueOf(9), key.getValue(AssetClassLotCompoType.PORTFOLIO_ID));
	}
}
