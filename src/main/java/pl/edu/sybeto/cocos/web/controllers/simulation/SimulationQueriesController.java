/*
 * Serves the simulation's query pages and AJAX endpoints: paged lists of query results, the
 * current queue, submitting a trimmed SQL query, and aborting, cancelling or deleting queries or
 * their results. Every handler takes the simulation from the shared UserSettingsHolder and uses
 * the HTTP session id to decide which queries the caller may see. Each action on one query first
 * passes validateRight, which accepts an id found among the session's anonymous queries or among
 * the user queries from the service. Abort, cancel and both removals also require a
 * CocosUserQuery. The mutating endpoints reply only with a status code, 200 on success and 401
 * otherwise.
 */
package pl.edu.sybeto.cocos.web.controllers.simulation;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import pl.edu.sybeto.cocos.services.api.CocosQueryResultService;
import pl.edu.sybeto.cocos.services.api.CocosQueryService;
import pl.edu.sybeto.cocos.services.api.exceptions.CocosNotImplementedException;
import pl.edu.sybeto.cocos.services.api.exceptions.CocosQueryErrorException;
import pl.edu.sybeto.cocos.services.api.exceptions.SqlProcessingException;
import pl.edu.sybeto.cocos.services.api.model.query.CocosAnonymousQuery;
import pl.edu.sybeto.cocos.services.api.model.query.CocosQuery;
import pl.edu.sybeto.cocos.services.api.model.query.CocosQueryExecution;
import pl.edu.sybeto.cocos.services.api.model.query.CocosQueryStatus;
import pl.edu.sybeto.cocos.services.api.model.query.CocosUserQuery;
import pl.edu.sybeto.cocos.web.model.UserSettingsHolder;
import pl.edu.sybeto.cocos.web.utils.QueryQueuePreparator;
import pl.edu.sybeto.cocos.web.utils.QueryResultPreparator;

@Controller
@RequestMapping(path = "/simulation/queries", method = RequestMethod.GET)
public class SimulationQueriesController {

    @Autowired
    private UserSettingsHolder userSettingsHolder;

    @Autowired
    private CocosQueryService cocosQueryService;

    @Autowired
    private CocosQueryResultService cocosQueryResultService;

    @Autowired
    private QueryQueuePreparator queryQueuePreparator;

    @Autowired
    private QueryResultPreparator queryResultPreparator;

    @RequestMapping(path = "/execution")
    public ModelAndView handleExecutionsShow(HttpServletRequest request,
                                             HttpSession session) {

        // Renders the full executions page, and fetchResultsList fills the same model for the list
        // fragment alone.
        ModelAndView modelAndView = new ModelAndView("simulation/queriesExecutions.xhtml");
        populateModelWithResultList(request, session, modelAndView);
        return modelAndView;
    }

    @RequestMapping(path = "/fetchQueue")
    @ResponseBody
    public Object[] fetchQueue() {

        // The queue depends only on the simulation id, not on the session, so every viewer of a
        // simulation gets the same list.
        Long simulationId = userSettingsHolder.getCurrentSimulationData().getId();
        QueryQueuePreparator.QueryQueueHolder queue = queryQueuePreparator.prepareQueryQueue(simulationId);
        // The queue goes back as a two-element array, the queries followed by their size, and the
        // response body serializes it.
        return new Object[]{queue.getQueries(), queue.getQuerySize()};
    }

    @RequestMapping(path = "/fetchResultsList")
    public ModelAndView fetchResultsList(HttpServletRequest request,
                                  HttpSession session) {
        ModelAndView modelAndView = new ModelAndView("simulation/queryResultsList.xhtml");
        populateModelWithResultList(request, session, modelAndView);
        return modelAndView;
    }

    @RequestMapping(path = "/fetchResultData")
    public ModelAndView fetchResultData(HttpServletRequest request,
                                        HttpSession session) {

        // Request pages are 1-based and PageRequest is 0-based: page=3 becomes PageRequest(2, 50),
        // which is the 101st to 150th rows ordered by rowNumber.
        int page = ServletRequestUtils.getIntParameter(request, "page", 1);
        Long queryId = ServletRequestUtils.getLongParameter(request, "queryId", -1L);
        // A missing queryId defaults to -1 and fails the positive check, as does an id the session
        // cannot see. Both cases throw CocosNotImplementedException instead of returning a view.
        if(queryId > 0L && validateRight(queryId, session.getId())) {
            ModelAndView modelAndView = new ModelAndView("simulation/queryResultsData.xhtml");
            // The execution found for the fetched query is shown and is also the source of the
            // result rows.
            CocosQueryExecution queryResult = cocosQueryResultService.getExecution(cocosQueryService.fetchQuery(queryId));
            modelAndView.addObject("queryResult", queryResult);
            modelAndView.addObject("resultRows", cocosQueryResultService.getResultRows(
                    queryResult, new PageRequest(page - 1, 50,
                            Sort.Direction.ASC, "rowNumber")));
            return modelAndView;
        } else {
            throw new CocosNotImplementedException();
        }
    }

    /**
     * Puts the requested page of the simulation's results, as seen from this session, under
     * "results". The null argument is passed on unchanged, and page defaults to 1.
     */
    private void populateModelWithResultList(HttpServletRequest request, HttpSession session, ModelAndView modelAndView) {

        int page = ServletRequestUtils.getIntParameter(request, "page", 1);
        Long simulationId = userSettingsHolder.getCurrentSimulationData().getId();
        modelAndView.addObject("results", queryResultPreparator.prepareQueryResult(simulationId, session.getId(), null, page));
    }

    @RequestMapping(path = "/execute", method = RequestMethod.POST)
    @ResponseBody
    public String handleQueryExecution(@RequestParam String query,
                                 HttpSession session) {

        Long simulationId = userSettingsHolder.getCurrentSimulationData().getId();
        try {
            // Surrounding whitespace is trimmed before the query is handed to the service.
            cocosQueryService.createQuery(simulationId, session.getId(), StringUtils.trim(query));
        } catch (CocosQueryErrorException e) {
            String message = e.getCause().getMessage();
            if(StringUtils.isNotBlank(message)) {
                return message;
            }
            return e.getMessage();
        } catch (SqlProcessingException e) {
            return "Unsupported statement: " + e.getMessage();
        }
        return "";
    }

    @RequestMapping(path = "/abort", method = RequestMethod.POST)
    public void handleAbortExecution(@RequestParam Long queryId,
                                     HttpSession session, HttpServletResponse response) {

        // Besides being visible to the session, the query must be a CocosUserQuery. Other query
        // types get 401 even when the session owns them.
        if(validateRight(queryId, session.getId()) && isUserQuery(queryId)) {
            cocosQueryService.abortQuery(queryId);
            response.setStatus(200);
        } else {
            response.setStatus(401);
        }
    }

    @RequestMapping(path = "/cancel", method = RequestMethod.POST)
    public void handleCancelExecution(@RequestParam Long queryId,
                                     HttpSession session, HttpServletResponse response) {

        // Uses the same guard as abort, and only the service call differs.
        if(validateRight(queryId, session.getId()) && isUserQuery(queryId)) {

            cocosQueryService.cancelQuery(queryId);
            response.setStatus(200);
        } else {
            response.setStatus(401);
        }
    }

    @RequestMapping(path = "/removeResults", method = RequestMethod.POST)
    public void handleRemoveResults(@RequestParam Long queryId, HttpSession session, HttpServletResponse response) {
        // The query is loaded before the checks so that its status can be compared.
        CocosQuery query = cocosQueryService.fetchQuery(queryId);
        // Results may be removed only from a query whose status is EXECUTED.
        if(validateRight(queryId, session.getId()) && isUserQuery(queryId) && query.getStatus().equals(CocosQueryStatus.EXECUTED)) {
            cocosQueryResultService.removeResult(query);
            response.setStatus(200);
        } else {
            response.setStatus(401);
        }
    }

    @RequestMapping(path = "/remove", method = RequestMethod.POST)
    public void handleDeleteExecution(@RequestParam Long queryId, HttpSession session, HttpServletResponse response) {

        // Deletion is allowed only for a query whose status is ABORTED, CANCELLED or OBSOLETE. Any
        // other status answers 401.
        if(validateRight(queryId, session.getId()) && isUserQuery(queryId) && hasAppropriateStatus(queryId)) {
            cocosQueryService.removeQuery(queryId);
            response.setStatus(200);
        } else {
            response.setStatus(401);
        }
    }

    private boolean isUserQuery(Long queryId) {
        return (cocosQueryService.fetchQuery(queryId)) instanceof CocosUserQuery;
    }

    private boolean hasAppropriateStatus(Long queryId) {
        CocosQuery query = cocosQueryService.fetchQuery(queryId);
        return Arrays.asList(CocosQueryStatus.ABORTED, CocosQueryStatus.CANCELLED, CocosQueryStatus.OBSOLETE).contains(query.getStatus());
    }

    /**
     * Searches linearly, first the anonymous queries bound to this session id and then every user
     * query. The first matching id grants access, and no match returns false.
     */
    private boolean validateRight(Long queryId, String sessionId) {
        for(CocosAnonymousQuery query : cocosQueryService.getCurrentSessionQueries(sessionId)){
            if(query.getId().equals(queryId)) {
                return true;
            }
        }

        for(CocosUserQuery query : cocosQueryService.getUserQueries()){
            if(query.getId().equals(queryId)) {
                return true;
            }
        }

        return false;
    }
}
