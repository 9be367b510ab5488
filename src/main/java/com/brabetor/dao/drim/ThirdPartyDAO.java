/*
 * Lists the third parties visible to an organization, sorted by NAME. For the admin entity id the
 * query carries Constraint.NULL_CONSTRAINT instead of an entity filter.
 */
package com.brabetor.dao.drim;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.model.drim.ThirdParty;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.metamodel.misc.ThirdPartyType.NAME;
import static com.brabetor.metamodel.misc.ThirdPartyType.TECH_ENTITY_ID;

public class ThirdPartyDAO extends AbstractDAO {

  private final Log log = LogFactory.getLog(ThirdPartyDAO.class);

  public ThirdPartyDAO(Db db) {
    super(db);
  }

  /**
   * Function that find all ThirdParty for a given organization
   *
   * @param techEntityId the identifier of the organization
   */
  public List<ThirdParty> getThirdPartyList(int techEntityId) {

    if (log.isDebugEnabled()) {
      log.debug("Loads ThirdParty from database");
    }

    Constraint constraints;
    // equals compares ADMIN_ENTITY_TYPE against the boxed techEntityId, so only an exact match
    // takes the admin branch.
    if (TechEntityType.ADMIN_ENTITY_TYPE.equals(techEntityId)) {
      constraints = Constraint.NULL_CONSTRAINT;
    } else {
      // With or, a row matches when its TECH_ENTITY_ID is either the shared entity id or the given
      // organization id.
      constraints =
          or(
              equal(TECH_ENTITY_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID),
              equal(TECH_ENTITY_ID, techEntityId));
    }
    // Each row is mapped through ThirdParty::of, and the resulting list cannot be modified.
    return db.getQueryBuilder(ThirdPartyType.INSTANCE, constraints)
        .selectAll()
        .orderBy(NAME)
        .getQuery()
        .executeAsMoList()
        .stream()
        .map(ThirdParty::of)
        .toList();
  }
}
