/*
 * A checked exception whose message is the rejected leading SQL keyword, such as "delete".
 */
package pl.edu.sybeto.cocos.services.api.exceptions;

public class SqlProcessingException extends Exception {

    public SqlProcessingException(String statement) {
        super(statement);
    }
}
