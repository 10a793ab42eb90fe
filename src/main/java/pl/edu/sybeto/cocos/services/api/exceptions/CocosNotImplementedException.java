/*
 * An unchecked exception that Spring MVC turns into an HTTP 501 Not Implemented response when it
 * escapes a handler.
 */
package pl.edu.sybeto.cocos.services.api.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_IMPLEMENTED)
public class CocosNotImplementedException extends RuntimeException {
}
