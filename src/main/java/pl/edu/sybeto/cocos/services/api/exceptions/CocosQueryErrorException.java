/*
 * A checked exception carrying, as its cause, the database error that rejected a submitted query.
 */
package pl.edu.sybeto.cocos.services.api.exceptions;

public class CocosQueryErrorException extends Exception {

    public CocosQueryErrorException(Throwable cause) {
        super(cause);
    }
}
