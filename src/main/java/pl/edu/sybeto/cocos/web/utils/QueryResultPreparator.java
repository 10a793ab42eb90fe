/*
 * Produces one page of the caller's queries for a simulation. It merges the session's anonymous
 * queries with the logged-in user's queries, optionally filters them by status and sorts them
 * newest first.
 */
package pl.edu.sybeto.cocos.web.utils;

import java.util.*;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.support.PagedListHolder;
import org.springframework.stereotype.Component;

import pl.edu.sybeto.cocos.services.api.CocosQueryService;
import pl.edu.sybeto.cocos.services.api.model.query.*;

@Component
public class QueryResultPreparator {

    @Autowired
    private CocosQueryService cocosQueryService;

    public PagedListHolder<CocosQuery> prepareQueryResult(Long simulationId, String sessionId, CocosQueryStatus status, int page) {

        List<CocosQuery> queries = new ArrayList<>(cocosQueryService.getCurrentSessionQueries(sessionId));
        queries.addAll(cocosQueryService.getUserQueries());
        // A null status keeps every status. Because && binds tighter than ||, a query is dropped
        // when its simulation differs, or when a status is given and the query's status doesn't
        // match.
        queries.removeIf(query -> !query.getSimulation().getId().equals(simulationId)
                || status != null && query.getStatus() != status);
        queries.sort(Comparator.comparing(CocosQuery::getId).reversed());
        PagedListHolder<CocosQuery> holder = new PagedListHolder<>(queries);
        // Callers pass a 1-based page number and PagedListHolder counts from 0, so page 1 becomes
        // index 0.
        holder.setPage(page - 1);
        return holder;
    }
}
