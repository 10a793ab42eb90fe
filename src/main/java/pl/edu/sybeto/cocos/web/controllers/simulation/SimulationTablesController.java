/*
 * Manages the simulation's user-defined tables: showing the creation form, creating a table from a
 * name, description and query, listing existing tables, and removing one by name. Creation checks
 * the name before the query service is called, and a blank name or one the metadata service
 * already knows becomes a field error on tableName in the AjaxResponse. Query failures become
 * field errors on "query", built the same way as the error text of the query console. Removal
 * answers 200 when the named table exists and 401 otherwise.
 */
package pl.edu.sybeto.cocos.web.controllers.simulation;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import pl.edu.sybeto.cocos.services.api.CocosDatabaseMetadataService;
import pl.edu.sybeto.cocos.services.api.CocosQueryService;
import pl.edu.sybeto.cocos.services.api.exceptions.CocosQueryErrorException;
import pl.edu.sybeto.cocos.services.api.exceptions.SqlProcessingException;
import pl.edu.sybeto.cocos.web.model.UserSettingsHolder;
import pl.edu.sybeto.cocos.web.utils.AjaxResponse;

@Controller
@RequestMapping(path = "/simulation/tables", method = RequestMethod.GET)
public class SimulationTablesController {

    @Autowired
    private UserSettingsHolder userSettingsHolder;

    @Autowired
    private CocosDatabaseMetadataService metadataService;

    @Autowired
    private CocosQueryService cocosQueryService;

    @RequestMapping(path = "/creation")
    public ModelAndView handleCreationRequest() {

        return new ModelAndView("simulation/tables/creation.xhtml");
    }

    @RequestMapping(path = "/create", method = RequestMethod.POST)
    @ResponseBody
    public AjaxResponse handleCreatePost(@RequestParam String tableName,
                                         @RequestParam String description,
                                         @RequestParam String query) {

        Long simulationId = userSettingsHolder.getCurrentSimulationData().getId();
        AjaxResponse response = new AjaxResponse();
        boolean tableNameValid = true;

        // Both name checks run even after the first one fails, so a single response can carry two
        // tableName errors.
        if(StringUtils.isBlank(tableName)) {
            response.appendFieldError("tableName", "tableNameBlank");
            tableNameValid = false;
        }

        if(checkIfTableExist(tableName)) {
            response.appendFieldError("tableName", "tableExist");
            tableNameValid = false;
        }

        // do not create the table query when the name was rejected
        if(!tableNameValid) {
            return response;
        }

        try {
            cocosQueryService.createQuery(tableName, description, simulationId, query);
        } catch (CocosQueryErrorException e) {
            String message = e.getCause().getMessage();
            if(StringUtils.isNotBlank(message)) {
                return response.appendFieldError("query", message);
            }
            return response.appendFieldError("query", e.getMessage());
        } catch (SqlProcessingException e) {
            return response.appendFieldError("query", "Unsupported statement: " + e.getMessage());
        }
        return response;
    }

    /**
     * A table counts as existing when the metadata service returns a non-null entry for the name.
     */
    private boolean checkIfTableExist(String tableName) {
        return metadataService.getUserTableByName(tableName) != null;
    }

    @RequestMapping(path = "/explore")
    public ModelAndView handleExploreRequest() {

        ModelAndView modelAndView = new ModelAndView("simulation/tables/explore.xhtml");
        modelAndView.addObject("userTables", metadataService.getUserTables());
        return modelAndView;
    }

    @RequestMapping(path = "/remove", method = RequestMethod.POST)
    public void handleRemovePost(@RequestParam String tablename, HttpServletResponse response) {

        // An unknown table name is answered with 401 and nothing is removed.
        if(checkIfTableExist(tablename)) {
            metadataService.removeUserTable(tablename);
            response.setStatus(200);
        } else {
            response.setStatus(401);
        }
    }
}
