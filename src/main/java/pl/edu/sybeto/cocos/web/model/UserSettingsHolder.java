/*
 * Holds one simulation choice per HTTP session and defaults, on first access, to the simulation
 * with the highest id.
 */
package pl.edu.sybeto.cocos.web.model;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.SessionScope;

import pl.edu.sybeto.cocos.services.api.model.CocosSimulation;
import pl.edu.sybeto.cocos.services.api.repositories.CocosSimulationRepository;

@Component
@SessionScope
public class UserSettingsHolder {

    @Autowired
    private CocosSimulationRepository simulationRepository;

    private CocosSimulation currentSimulationData;

    public CocosSimulation getCurrentSimulationData() {

        // The lookup runs on first access and afterwards the cached instance is returned even if
        // newer simulations appear; a null result is looked up again on the next call.
        if(currentSimulationData == null) {
            currentSimulationData = simulationRepository.findFirstByOrderByIdDesc();
        }
        return currentSimulationData;
    }
}
