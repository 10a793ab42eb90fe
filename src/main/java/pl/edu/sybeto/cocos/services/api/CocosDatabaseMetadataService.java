/*
 * Treats user queries in EXECUTED status as the user's tables. It finds one of them by table name,
 * ignoring case, and removes one by handing its query to CocosQueryResultService, which drops the
 * table and its stored result.
 */
package pl.edu.sybeto.cocos.services.api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import pl.edu.sybeto.cocos.services.api.model.query.*;
import pl.edu.sybeto.cocos.services.api.repositories.CocosQueryRepository;

@Service
public class CocosDatabaseMetadataService {

    @Autowired
    private CocosQueryRepository queryRepository;

    @Autowired
    private CocosQueryResultService cocosQueryResultService;

    public List<CocosUserQuery> getUserTables() {
        return queryRepository.findUserQueriesByStatus(CocosQueryStatus.EXECUTED);
    }

    /**
     * Returns null when no executed user query has that name; when several match, the first in
     * repository order wins.
     */
    public CocosUserQuery getUserTableByName(String name) {
        return getUserTables().stream().filter(table -> table.getTableName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void removeUserTable(String name) {
        cocosQueryResultService.removeResult(getUserTableByName(name));
    }
}
