/*
 * Result row repository. findByExecution returns one page of an execution's rows.
 * deleteByExecution removes all rows of an execution and needs a surrounding transaction, which
 * removeResult provides.
 */
package pl.edu.sybeto.cocos.services.api.repositories;

import org.springframework.data.domain.*;
import org.springframework.data.jpa.repository.JpaRepository;

import pl.edu.sybeto.cocos.services.api.model.query.*;

public interface CocosQueryResultRowRepository extends JpaRepository<CocosQueryResultRow, Long> {

    Page<CocosQueryResultRow> findByExecution(CocosQueryExecution execution, Pageable pageable);

    void deleteByExecution(CocosQueryExecution execution);
}
