/*
 * Abstract base entity for queued SQL queries. All subtypes share one table, so anonymous and user
 * queries draw ids from one generator and are matched together by status lookups.
 */
package pl.edu.sybeto.cocos.services.api.model.query;

import javax.persistence.*;

import lombok.*;
import pl.edu.sybeto.cocos.services.api.model.CocosSimulation;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Getter
@Setter
public abstract class CocosQuery {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private CocosSimulation simulation;

    /**
     * Mapped as a large object so the SQL text is not limited to an ordinary column length.
     */
    @Lob
    private String query;

    @Enumerated(EnumType.STRING)
    private CocosQueryStatus status;
}
