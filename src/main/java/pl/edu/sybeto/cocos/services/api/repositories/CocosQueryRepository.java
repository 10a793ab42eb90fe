/*
 * Query repository that combines name-derived finders with JPQL. Each JPQL query selects one
 * subtype entity, so it returns only anonymous queries or only user queries.
 */
package pl.edu.sybeto.cocos.services.api.repositories;

import java.util.List;

import org.springframework.data.jpa.repository.*;

import pl.edu.sybeto.cocos.services.api.model.query.*;

public interface CocosQueryRepository extends JpaRepository<CocosQuery, Long> {

    /**
     * Returns null when no query has the given status.
     */
    CocosQuery findFirstByStatusOrderByIdAsc(CocosQueryStatus status);

    /**
     * SimulationId navigates to the id of the simulation association; the results are limited to
     * the listed statuses, oldest first.
     */
    List<CocosQuery> findBySimulationIdAndStatusInOrderByIdAsc(Long simulationId, List<CocosQueryStatus> statuses);

    @Query("select q from CocosAnonymousQuery q where q.sessionId = ?1")
    List<CocosAnonymousQuery> findAnonymousQueries(String sessionId);

    @Query("select q from CocosUserQuery q where q.user.username = ?1")
    List<CocosUserQuery> findUserQueries(String username);

    @Query("select q from CocosUserQuery q where q.status = ?1")
    List<CocosUserQuery> findUserQueriesByStatus(CocosQueryStatus status);
}
