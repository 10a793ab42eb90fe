/*
 * Execution repository. findByQuery is derived from its name and returns the query's single
 * execution, or null when there is none.
 */
package pl.edu.sybeto.cocos.services.api.repositories;

import org.springframework.data.jpa.repository.JpaRepository;

import pl.edu.sybeto.cocos.services.api.model.query.*;

public interface CocosQueryExecutionRepository extends JpaRepository<CocosQueryExecution, Long> {

    CocosQueryExecution findByQuery(CocosQuery query);
}
