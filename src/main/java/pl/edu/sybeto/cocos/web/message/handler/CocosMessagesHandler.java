/*
 * Pushes any object to the "/topic/messages" destination, where the simple broker hands it to
 * every subscribed client after the messaging template has converted it.
 */
package pl.edu.sybeto.cocos.web.message.handler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

@Component
public class CocosMessagesHandler {

    @Autowired
    private SimpMessagingTemplate messagingTemplate;

    public void deliverMessage(Object message) {
        messagingTemplate.convertAndSend("/topic/messages", message);
    }
}
