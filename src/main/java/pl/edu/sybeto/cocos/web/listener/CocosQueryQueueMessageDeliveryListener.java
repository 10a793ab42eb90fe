/*
 * Turns query lifecycle events into messages sent through CocosMessagesHandler. A queue change
 * rebuilds the whole queue of the event's simulation with QueryQueuePreparator, the same holder
 * fetchQueue returns, and sends it along with its size. An executed query is unproxied and sent
 * with its simulation id and an owner label, which is the username for a CocosUserQuery and the
 * session id otherwise. Obsoleted events are received but produce no message.
 */
package pl.edu.sybeto.cocos.web.listener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import pl.edu.sybeto.cocos.services.api.model.query.CocosAnonymousQuery;
import pl.edu.sybeto.cocos.services.api.model.query.CocosQuery;
import pl.edu.sybeto.cocos.services.api.model.query.CocosUserQuery;
import pl.edu.sybeto.cocos.services.api.model.query.events.CocosSimulationQueryExecutedEvent;
import pl.edu.sybeto.cocos.services.api.model.query.events.CocosSimulationQueryObsoletedEvent;
import pl.edu.sybeto.cocos.services.api.model.query.events.CocosSimulationQueryQueueChangeEvent;
import pl.edu.sybeto.cocos.services.api.utils.HibernateProxyUtil;
import pl.edu.sybeto.cocos.web.message.handler.CocosMessagesHandler;
import pl.edu.sybeto.cocos.web.message.model.CocosQueryExecutedMessage;
import pl.edu.sybeto.cocos.web.message.model.CocosQueryQueueChangeMessage;
import pl.edu.sybeto.cocos.web.utils.QueryQueuePreparator;

@Component
public class CocosQueryQueueMessageDeliveryListener {

    @Autowired
    private CocosMessagesHandler messagesService;

    @Autowired
    private QueryQueuePreparator queryQueuePreparator;

    @EventListener
    public void onCocosSimulationQueryQueueChangeEvent(CocosSimulationQueryQueueChangeEvent event) {

        // Only the simulation id is read from the source, so it is used without unproxying.
        CocosQuery cocosQuery = event.getSource();
        Long simulationId = cocosQuery.getSimulation().getId();
        QueryQueuePreparator.QueryQueueHolder queue = queryQueuePreparator.prepareQueryQueue(simulationId);
        CocosQueryQueueChangeMessage message = new CocosQueryQueueChangeMessage(
                simulationId, queue.getQueries(), queue.getQuerySize());
        messagesService.deliverMessage(message);
    }

    @EventListener
    public void onCocosSimulationQueryExecutedEvent(CocosSimulationQueryExecutedEvent event) {

        // The source is initialized and unproxied first, so that the instanceof check in
        // extractUsername and the message payload work with the concrete query class, not a
        // Hibernate proxy.
        CocosQuery cocosQuery = HibernateProxyUtil.initializeAndUnproxy(event.getSource());
        String username = extractUsername(cocosQuery);
        Long simulationId = cocosQuery.getSimulation().getId();
        CocosQueryExecutedMessage message = new CocosQueryExecutedMessage(
                simulationId, username, cocosQuery);
        messagesService.deliverMessage(message);
    }

    @EventListener
    public void onCocosSimulationQueryObsoletedEvent(CocosSimulationQueryObsoletedEvent event) {
    }

    /**
     * Any query that is not a CocosUserQuery is cast to CocosAnonymousQuery, and its session id
     * takes the place of a username.
     */
    private String extractUsername(CocosQuery cocosQuery) {
        if(cocosQuery instanceof CocosUserQuery) {
            return ((CocosUserQuery) cocosQuery).getUser().getUsername();
        } else {
            return ((CocosAnonymousQuery)cocosQuery).getSessionId();
        }
    }
}
