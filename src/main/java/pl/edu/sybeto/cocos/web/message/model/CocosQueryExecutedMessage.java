/*
 * Message payload announcing an executed query, together with its simulation id and a username.
 */
package pl.edu.sybeto.cocos.web.message.model;

import lombok.Value;
import pl.edu.sybeto.cocos.services.api.model.query.CocosQuery;

@Value
public class CocosQueryExecutedMessage {

    Long simulationId;

    String username;

    CocosQuery query;
}
