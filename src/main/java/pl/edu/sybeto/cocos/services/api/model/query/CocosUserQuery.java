/*
 * Query entity owned by a user, also holding the name of the database table its result is copied
 * into and a description.
 */
package pl.edu.sybeto.cocos.services.api.model.query;

import javax.persistence.*;

import lombok.*;
import pl.edu.sybeto.cocos.services.api.model.CocosUser;

@Entity
@Getter
@Setter
public class CocosUserQuery extends CocosQuery {

    @Embedded
    private CocosUser user;

    private String tableName;

    private String description;
}
