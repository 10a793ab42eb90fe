/*
 * Collects error codes per form field. appendFieldError returns this so calls can be chained, and
 * a repeated field gets another code added to its list.
 */
package pl.edu.sybeto.cocos.web.utils;

import java.util.*;

import lombok.Getter;

@Getter
public class AjaxResponse {

    private Map<String, List<String>> fieldErrors = new HashMap<>();

    public AjaxResponse appendFieldError(String field, String code) {

        fieldErrors.computeIfAbsent(field, key -> new ArrayList<>()).add(code);
        return this;
    }
}
