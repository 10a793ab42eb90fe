/*
 * One stored result row of an execution, holding its 1-based position and its cell strings in
 * column order, each cell mapped as a large object.
 */
package pl.edu.sybeto.cocos.services.api.model.query;

import java.util.List;

import javax.persistence.*;

import lombok.*;

@Entity
@Getter
@Setter
public class CocosQueryResultRow {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private CocosQueryExecution execution;

    private int rowNumber;

    @ElementCollection
    @OrderColumn
    @Lob
    private List<String> cells;
}
