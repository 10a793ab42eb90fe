/*
 * Query entity owned by an HTTP session id instead of a user.
 */
package pl.edu.sybeto.cocos.services.api.model.query;

import javax.persistence.Entity;

import lombok.*;

@Entity
@Getter
@Setter
public class CocosAnonymousQuery extends CocosQuery {

    private String sessionId;
}
