/*
 * Replaces a Hibernate proxy with the entity it wraps, initialising the proxy first when needed.
 */
package pl.edu.sybeto.cocos.services.api.utils;

import org.hibernate.Hibernate;

public class HibernateProxyUtil {

    public static <T> T initializeAndUnproxy(T entity) {
        return (T) Hibernate.unproxy(entity);
    }
}
