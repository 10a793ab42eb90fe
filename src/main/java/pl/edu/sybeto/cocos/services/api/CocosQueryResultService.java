/*
 * Turns a query's result into JPA entities and removes them again. storeResult runs the SQL
 * through JdbcTemplate. It records the column labels in one CocosQueryExecution and saves a
 * CocosQueryResultRow for each result row; for a user query it first creates a database table from
 * the same SQL. removeResult undoes these steps in reverse dependency order, marks the query
 * OBSOLETE and publishes an event.
 */
package pl.edu.sybeto.cocos.services.api;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.*;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import pl.edu.sybeto.cocos.services.api.model.query.*;
import pl.edu.sybeto.cocos.services.api.model.query.events.CocosSimulationQueryObsoletedEvent;
import pl.edu.sybeto.cocos.services.api.repositories.*;

@Service
public class CocosQueryResultService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private CocosQueryRepository queryRepository;

    @Autowired
    private CocosQueryExecutionRepository executionRepository;

    @Autowired
    private CocosQueryResultRowRepository resultRowRepository;

    @Autowired
    private ApplicationEventPublisher publisher;

    public CocosQueryExecution getExecution(CocosQuery query) {
        return executionRepository.findByQuery(query);
    }

    public Page<CocosQueryResultRow> getResultRows(CocosQueryExecution execution, Pageable pageable) {
        return resultRowRepository.findByExecution(execution, pageable);
    }

    @Transactional
    public void storeResult(CocosQuery query) {

        if(query instanceof CocosUserQuery) {
            // Creating the table runs the query once, and the select below runs it a second time,
            // so the stored rows come from that second run.
            jdbcTemplate.execute("CREATE TABLE " + ((CocosUserQuery) query).getTableName() + " AS " + query.getQuery());
        }
        SqlRowSet rowSet = jdbcTemplate.queryForRowSet(query.getQuery());
        CocosQueryExecution execution = new CocosQueryExecution();
        execution.setQuery(query);
        execution.setColumns(new ArrayList<>());
        // JDBC metadata columns are 1-based, so i runs from 1 up to the column count inclusive;
        // getColumnLabel returns the alias, for example SQ for "x * x as sq".
        for(int i = 1; i <= rowSet.getMetaData().getColumnCount(); i++) {
            execution.getColumns().add(rowSet.getMetaData().getColumnLabel(i));
        }
        // The execution is saved before any row because each row refers to it through its
        // many-to-one link.
        executionRepository.save(execution);
        while(rowSet.next()) {
            CocosQueryResultRow row = new CocosQueryResultRow();
            row.setExecution(execution);
            // getRow is the 1-based cursor position, so the first result row gets rowNumber 1.
            row.setRowNumber(rowSet.getRow());
            row.setCells(new ArrayList<>());
            for(int i = 1; i <= execution.getColumns().size(); i++) {
                // Every cell is read as a string, whatever its SQL type.
                row.getCells().add(rowSet.getString(i));
            }
            resultRowRepository.save(row);
        }
    }

    @Transactional
    public void removeResult(CocosQuery query) {

        if(query instanceof CocosUserQuery) {
            jdbcTemplate.execute("DROP TABLE " + ((CocosUserQuery) query).getTableName());
        }
        CocosQueryExecution execution = executionRepository.findByQuery(query);
        // Rows go before their execution because each row references it.
        resultRowRepository.deleteByExecution(execution);
        executionRepository.delete(execution);
        query.setStatus(CocosQueryStatus.OBSOLETE);
        queryRepository.save(query);
        publisher.publishEvent(new CocosSimulationQueryObsoletedEvent(query));
    }
}
