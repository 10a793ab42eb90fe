/*
 * Username value embedded as a column of the owning entity's table.
 */
package pl.edu.sybeto.cocos.services.api.model;

import javax.persistence.Embeddable;

import lombok.*;

@Embeddable
@Getter
@Setter
public class CocosUser {

    private String username;
}
