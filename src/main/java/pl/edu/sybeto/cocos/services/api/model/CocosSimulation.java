/*
 * JPA entity for a simulation, identified by an id that is assigned rather than generated.
 */
package pl.edu.sybeto.cocos.services.api.model;

import javax.persistence.*;

import lombok.Getter;

@Entity
@Getter
public class CocosSimulation {

    @Id
    private Long id;
}
