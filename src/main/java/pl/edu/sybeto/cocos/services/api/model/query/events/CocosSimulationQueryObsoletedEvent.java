/*
 * Application event carrying a query whose results were removed and which is now obsolete.
 */
package pl.edu.sybeto.cocos.services.api.model.query.events;

import lombok.Value;
import pl.edu.sybeto.cocos.services.api.model.query.CocosQuery;

@Value
public class CocosSimulationQueryObsoletedEvent {

    CocosQuery source;
}
