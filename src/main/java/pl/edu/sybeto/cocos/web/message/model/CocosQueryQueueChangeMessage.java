/*
 * Message payload describing a simulation's current query queue: the queries and how many there
 * are.
 */
package pl.edu.sybeto.cocos.web.message.model;

import java.util.List;

import lombok.Value;
import pl.edu.sybeto.cocos.services.api.model.query.CocosQuery;

@Value
public class CocosQueryQueueChangeMessage {

    Long simulationId;

    List<CocosQuery> queries;

    int querySize;
}
