/*
 * Query lifecycle states; they are persisted by name, so renaming a constant leaves already stored
 * rows unmatched.
 */
package pl.edu.sybeto.cocos.services.api.model.query;

public enum CocosQueryStatus {
    WAITING, EXECUTING, EXECUTED, ABORTED, CANCELLED, OBSOLETE
}
