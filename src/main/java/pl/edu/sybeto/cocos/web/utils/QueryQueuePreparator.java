/*
 * Builds a simulation's visible queue: its WAITING and EXECUTING queries, oldest first, wrapped in
 * a value holder that also reports how many there are.
 */
package pl.edu.sybeto.cocos.web.utils;

import java.util.*;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import lombok.Value;
import pl.edu.sybeto.cocos.services.api.model.query.*;
import pl.edu.sybeto.cocos.services.api.repositories.CocosQueryRepository;

@Component
public class QueryQueuePreparator {

    @Autowired
    private CocosQueryRepository queryRepository;

    public QueryQueueHolder prepareQueryQueue(Long simulationId) {
        return new QueryQueueHolder(queryRepository.findBySimulationIdAndStatusInOrderByIdAsc(simulationId,
                Arrays.asList(CocosQueryStatus.WAITING, CocosQueryStatus.EXECUTING)));
    }

    @Value
    public static class QueryQueueHolder {

        List<CocosQuery> queries;

        /**
         * Computed from the list on each call rather than stored, so it always matches the
         * queries.
         */
        public int getQuerySize() {
            return queries.size();
        }
    }
}
