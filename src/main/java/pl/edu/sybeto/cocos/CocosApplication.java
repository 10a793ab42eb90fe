/*
 * Starts the Spring application with scheduled tasks enabled and a STOMP-over-WebSocket message
 * broker. Clients connect at the "/messages" endpoint, and the in-memory simple broker relays
 * messages sent to destinations under "/topic".
 */
package pl.edu.sybeto.cocos;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.socket.config.annotation.*;

@SpringBootApplication
@EnableScheduling
@EnableWebSocketMessageBroker
public class CocosApplication implements WebSocketMessageBrokerConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(CocosApplication.class, args);
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/messages");
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // Only destinations prefixed with "/topic" are brokered, so the "/topic/messages"
        // destination used by CocosMessagesHandler is covered.
        registry.enableSimpleBroker("/topic");
    }
}
