/*
 * Accepts SQL from an anonymous session or a logged-in user, checks it and queues it as a WAITING
 * query; a scheduled task then runs the oldest waiting query. The two createQuery overloads build
 * different CocosQuery subtypes and share queueQuery. Every status change goes through
 * changeStatus, which saves the query and publishes a queue-change event. Listeners therefore see
 * WAITING, then EXECUTING, then EXECUTED or ABORTED.
 */
package pl.edu.sybeto.cocos.services.api;

import java.util.*;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.*;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.cocos.services.api.exceptions.*;
import pl.edu.sybeto.cocos.services.api.model.CocosUser;
import pl.edu.sybeto.cocos.services.api.model.query.*;
import pl.edu.sybeto.cocos.services.api.model.query.events.*;
import pl.edu.sybeto.cocos.services.api.repositories.*;

@Service
public class CocosQueryService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private CocosQueryRepository queryRepository;

    @Autowired
    private CocosSimulationRepository simulationRepository;

    @Autowired
    private CocosQueryResultService cocosQueryResultService;

    @Autowired
    private ApplicationEventPublisher publisher;

    public void createQuery(Long simulationId, String sessionId, String query) throws CocosQueryErrorException, SqlProcessingException {

        CocosAnonymousQuery cocosQuery = new CocosAnonymousQuery();
        cocosQuery.setSessionId(sessionId);
        queueQuery(cocosQuery, simulationId, query);
    }

    public void createQuery(String tableName, String description, Long simulationId, String query) throws CocosQueryErrorException, SqlProcessingException {

        CocosUser user = new CocosUser();
        user.setUsername(currentUsername());
        CocosUserQuery cocosQuery = new CocosUserQuery();
        cocosQuery.setUser(user);
        cocosQuery.setTableName(tableName);
        cocosQuery.setDescription(description);
        queueQuery(cocosQuery, simulationId, query);
    }

    private void queueQuery(CocosQuery cocosQuery, Long simulationId, String query) throws CocosQueryErrorException, SqlProcessingException {

        // Only the first whitespace-separated word is checked. "  Select 1" yields "Select" and
        // passes, while "delete from x" yields "delete", which becomes the exception message.
        String statement = query.trim().split("\\s+")[0];
        if(!statement.equalsIgnoreCase("select")) {
            throw new SqlProcessingException(statement);
        }
        try {
            // Preparing the statement and reading its metadata makes the database parse and check
            // the query without running it. For example, "select * from nothere" fails here, and
            // the database's own error becomes the cause.
            jdbcTemplate.execute(query, (PreparedStatementCallback<Object>) prepared -> prepared.getMetaData());
        } catch (DataAccessException e) {
            throw new CocosQueryErrorException(e.getMostSpecificCause());
        }
        // Optional.get throws when no simulation has this id.
        cocosQuery.setSimulation(simulationRepository.findById(simulationId).get());
        cocosQuery.setQuery(query);
        changeStatus(cocosQuery, CocosQueryStatus.WAITING);
    }

    private void changeStatus(CocosQuery query, CocosQueryStatus status) {

        query.setStatus(status);
        queryRepository.save(query);
        publisher.publishEvent(new CocosSimulationQueryQueueChangeEvent(query));
    }

    /**
     * Handles at most one query per run; the pause between the end of one run and the start of the
     * next comes from cocos.queue.delay, 1000 ms by default.
     */
    @Scheduled(fixedDelayString = "${cocos.queue.delay:1000}")
    public void executeNextQuery() {

        // Taking the lowest id gives first-in, first-out order across anonymous and user queries.
        CocosQuery query = queryRepository.findFirstByStatusOrderByIdAsc(CocosQueryStatus.WAITING);
        if(query == null) {
            return;
        }
        // Once marked EXECUTING, the query is no longer WAITING, so a later run will not pick it
        // up again.
        changeStatus(query, CocosQueryStatus.EXECUTING);
        try {
            cocosQueryResultService.storeResult(query);
        } catch (DataAccessException e) {
            changeStatus(query, CocosQueryStatus.ABORTED);
            return;
        }
        changeStatus(query, CocosQueryStatus.EXECUTED);
        publisher.publishEvent(new CocosSimulationQueryExecutedEvent(query));
    }

    /**
     * Returns null when no query has this id.
     */
    public CocosQuery fetchQuery(Long id) {
        return queryRepository.findById(id).orElse(null);
    }

    public void abortQuery(Long id) {
        changeStatus(fetchQuery(id), CocosQueryStatus.ABORTED);
    }

    public void cancelQuery(Long id) {
        changeStatus(fetchQuery(id), CocosQueryStatus.CANCELLED);
    }

    public void removeQuery(Long id) {
        queryRepository.deleteById(id);
    }

    public List<CocosAnonymousQuery> getCurrentSessionQueries(String sessionId) {
        return queryRepository.findAnonymousQueries(sessionId);
    }

    public List<CocosUserQuery> getUserQueries() {
        return queryRepository.findUserQueries(currentUsername());
    }

    private String currentUsername() {
        return SecurityContextHolder.getContext().getAuthentication().getName();
    }
}
