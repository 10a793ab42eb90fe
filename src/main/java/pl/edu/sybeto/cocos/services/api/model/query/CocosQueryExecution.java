/*
 * Records one run of a query: the query it belongs to and its column labels, whose order is kept
 * by an order column.
 */
package pl.edu.sybeto.cocos.services.api.model.query;

import java.util.List;

import javax.persistence.*;

import lombok.*;

@Entity
@Getter
@Setter
public class CocosQueryExecution {

    @Id
    @GeneratedValue
    private Long id;

    @OneToOne
    private CocosQuery query;

    @ElementCollection
    @OrderColumn
    private List<String> columns;
}
