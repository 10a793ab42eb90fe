/*
 * Simulation repository; findFirstByOrderByIdDesc returns the simulation with the highest id, or
 * null when there are none.
 */
package pl.edu.sybeto.cocos.services.api.repositories;

import org.springframework.data.jpa.repository.JpaRepository;

import pl.edu.sybeto.cocos.services.api.model.CocosSimulation;

public interface CocosSimulationRepository extends JpaRepository<CocosSimulation, Long> {

    CocosSimulation findFirstByOrderByIdDesc();
}
