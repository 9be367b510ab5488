/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * BasketService, the instrument baskets of its database.
 */
package standin.server;

import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.instrument.InstrBasketCompoType;
import com.brabetor.metamodel.instrument.InstrBasketType;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.drim.InstrBasket;
import com.brabetor.model.drim.InstrBasketCompo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A basket without id is a new one; deleting a basket deletes its compositions. A composition is
 * keyed by its basket, date and instrument, whose references come through the code's InstrumentDAO.
 */
public class StandInBasketService {

	public List<InstrBasket> getInstrBasketList() {
		return StandInRows.read(db -> {
			List<InstrBasket> baskets = new ArrayList<>();
			StandInRows.rows(db, InstrBasketType.INSTANCE).forEach(mo -> baskets.add(basket(mo)));
			return baskets;
		});
	}

	public List<InstrBasketCompo> getInstrBasketCompo(Integer basketId) {
		return StandInRows.read(db -> {
			MoList basketMos = StandInRows.rows(db, InstrBasketType.INSTANCE, equal(InstrBasketType.ID, basketId));
			if (basketMos.isEmpty()) {
				return new ArrayList<>();
			}
			Map<Integer, InstrBasket> baskets = Map.of(basketId, basket(basketMos.get(0)));
			MoList compoMos = StandInRows.rows(db, InstrBasketCompoType.INSTANCE, equal(InstrBasketCompoType.BASKET_ID, basketId));
			Map<Integer, ATTRInstrRef> instrRefs = StandInRows.instrRefs(db, compoMos.getUniqueValues(InstrBasketCompoType.INSTRUMENT_ID));
			List<InstrBasketCompo> compos = new ArrayList<>();
			compoMos.forEach(mo -> compos.add(InstrBasketCompo.of(mo, baskets, instrRefs)));
			return compos;
		});
	}

	public void saveInstrBasket(InstrBasket basket) {
		StandInRows.write(db -> {
			if (basket.getId() == null) {
				basket.setId(db.getNextId(InstrBasketType.INSTANCE, 1));
			}
			StandInRows.save(db, ManagedObjectBuilder.init(InstrBasketType.INSTANCE)
					.set(InstrBasketType.ID, basket.getId())
					.set(InstrBasketType.CODE, basket.getCode())
					.set(InstrBasketType.NAME, basket.getName())
					.set(InstrBasketType.DATE, basket.getDate())
					.getMo());
		});
	}

	public boolean deleteInstrBasket(InstrBasket basket) {
		return StandInRows.write(db -> {
			db.getDeleteBuilder(InstrBasketCompoType.INSTANCE, equal(InstrBasketCompoType.BASKET_ID, basket.getId())).getDeleter().delete();
			db.getDeleteBuilder(InstrBasketType.INSTANCE, equal(InstrBasketType.ID, basket.getId())).getDeleter().delete();
		});
	}

	public boolean saveInstrBasketCompo(List<InstrBasketCompo> bcList) {
		return StandInRows.write(db -> bcList.forEach(compo -> StandInRows.save(db, compo(compo))));
	}

	public boolean deleteInstrBasketCompos(List<InstrBasketCompo> bcList) {
		return StandInRows.write(db -> bcList.forEach(compo -> StandInRows.delete(db, compo(compo))));
	}

	private static InstrBasket basket(ManagedObject mo) {
		InstrBasket basket = new InstrBasket();
		basket.setId(mo.get(InstrBasketType.ID));
		basket.setCode(mo.get(InstrBasketType.CODE));
		basket.setName(mo.get(InstrBasketType.NAME));
		basket.setDate(mo.get(InstrBasketType.DATE));
		return basket;
	}

	private static ManagedObject compo(InstrBasketCompo compo) {
		return ManagedObjectBuilder.init(InstrBasketCompoType.INSTANCE)
				.set(InstrBasketCompoType.BASKET_ID, compo.getPk().getBasket().getId())
				.set(InstrBasketCompoType.DATE, compo.getPk().getDate())
				.set(InstrBasketCompoType.INSTRUMENT_ID, compo.getPk().getInstrument().getId())
				.set(InstrBasketCompoType.CONV_FACTOR, compo.getConvFactor())
				.set(InstrBasketCompoType.OMCL_FLAG, compo.getOmclFlag())
				.getMo();
	}
}
