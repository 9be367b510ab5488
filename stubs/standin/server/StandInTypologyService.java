/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * TypologyService.
 */
package standin.server;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.dao.TypologyDAO;
import com.brabetor.model.commons.AbstractLg;
import com.brabetor.model.commons.AbstractTypology;
import com.brabetor.model.commons.AbstractTypologyLg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The typologies of a class, as the code's {@link TypologyDAO} reads them, each with its names in the
 * language asked (the class of the same name ending with "Lg") when it has names.
 */
public class StandInTypologyService {

	public List<AbstractTypology> getAllTypologiesWithLg(String typologyClassName, String isoCode) throws ApplicationException {
		try (Db db = DbFactory.getDb()) {
			Class<?> typologyClass = Class.forName(typologyClassName);
			TypologyDAO typologyDAO = new TypologyDAO(db);
			List<AbstractTypology> typologies = new ArrayList<>(typologyDAO.getAllTypologyList(typologyClass));
			if (AbstractTypologyLg.class.isAssignableFrom(typologyClass)) {
				Map<Integer, List<AbstractLg>> lgById = typologyDAO.loadTypologyLgValues(typologyClass, Class.forName(typologyClassName + "Lg"), isoCode)
						.values().stream().collect(Collectors.groupingBy(AbstractLg::getId));
				for (AbstractTypology typology : typologies) {
					lgById.getOrDefault(typology.getId(), List.of()).forEach(((AbstractTypologyLg) typology)::addLg);
				}
			}
			return typologies;
		} catch (ClassNotFoundException e) {
			throw new ApplicationException(e);
		}
	}

	public List<AbstractTypology> getTypologies(String[] codeTypology, String isoCode) throws ApplicationException {
		List<AbstractTypology> typologies = new ArrayList<>();
		for (String typologyClassName : codeTypology) {
			typologies.addAll(getAllTypologiesWithLg(typologyClassName, isoCode));
		}
		return typologies;
	}
}
