/*
 * End-to-end tests that drive the web layer through MockMvc with one mock user and a shared mock
 * session. They run queued queries by calling executeNextQuery directly. Helpers return the
 * response status and body as one string, and assertions look for ordered fragments of that text.
 * A spied messaging template lets the last test count the messages that were pushed.
 */
package pl.edu.sybeto.cocos;

import static java.util.Arrays.asList;
import static org.hamcrest.Matchers.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.mockito.hamcrest.MockitoHamcrest.argThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;

import org.hamcrest.Matcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.mock.web.*;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.*;

import pl.edu.sybeto.cocos.services.api.CocosQueryService;

@RunWith(SpringRunner.class)
@SpringBootTest(properties = "cocos.queue.delay=3600000")
@AutoConfigureMockMvc
@WithMockUser
public class CocosApplicationTests {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private CocosQueryService cocosQueryService;

    @SpyBean
    private SimpMessagingTemplate messagingTemplate;

    private MockHttpSession session = new MockHttpSession();

    @Test
    public void queriesAreCheckedQueuedRunAndPaged() throws Exception {

        assertThat(get("queries/execution"), shows("textarea"));
        assertEquals("200 ", execute("select x, x * x as sq from system_range(1, 60)"));
        String squares = lastQueuedId();
        // Dividing by zero at x = 1 fails only when the query runs, so this query is accepted now
        // and ends ABORTED.
        execute("select 1 / (x - 1) from system_range(1, 2)");
        assertEquals("200 Unsupported statement: delete", execute("delete from x"));
        assertThat(execute("select * from nothere"), shows("NOTHERE"));
        runQueue();
        assertThat(get("queries/fetchResultsList"), shows("(1, 2)", "ABORTED", "(1, 60)", "EXECUTED"));
        // Page 2 of the 60 rows starts at x = 51, whose square is 2601, and must not contain row
        // 50.
        assertThat(get("queries/fetchResultData?page=2&queryId=" + squares), allOf(shows("<th>SQ</th>", "<td>51</td><td>2601</td>", "<td>60</td>"), not(shows("<td>50</td>"))));
        assertEquals("401 ", onQuery("abort", squares));
        session = new MockHttpSession();
        assertThat(get("queries/fetchResultData?queryId=" + squares), shows("501 "));
    }

    @Test
    public void userTablesAreCreatedChangedAndRemoved() throws Exception {

        assertThat(get("tables/creation"), shows("tableName"));
        assertThat(create(" ", "select 1"), shows("tableName", "tableNameBlank"));
        assertThat(create("t", "update x set a = 1"), shows("query", "Unsupported statement: update"));
        String[] ids = new String[4];
        for(int i = 0; i < 4; i++) {
            // For i = 0, system_range(1, 0) is an empty range. Each valid creation answers with an
            // empty fieldErrors map.
            assertEquals("200 {\"fieldErrors\":{}}", create("table" + i, "select x * x as sq from system_range(1, " + i + ")"));
            ids[i] = lastQueuedId();
        }
        // ids[0] is aborted and ids[1] cancelled before the queue runs, so runQueue executes only
        // ids[2] and ids[3]. Removing the still waiting ids[2] is expected to answer 401.
        assertEquals("200 ", onQuery("abort", ids[0]));
        assertEquals("200 ", onQuery("cancel", ids[1]));
        assertEquals("401 ", onQuery("remove", ids[2]));
        assertEquals("200 ", onQuery("remove", ids[1]));
        runQueue();
        assertThat(get("queries/fetchResultsList"), allOf(shows("(1, 0)", "ABORTED"), not(shows("(1, 1)"))));
        // Table names clash regardless of case, so TABLE2 is refused because table2 already
        // exists.
        assertThat(create("TABLE2", "select 1"), shows("tableName", "tableExist"));
        assertThat(get("tables/explore"), shows("table2", "description", "user", "table3"));
        assertEquals("200 ", execute("select sum(sq) from table3"));
        // Removing table3's results drops the table, so a second removal is refused, and a select
        // on it fails with the table name in the error.
        assertEquals("200 ", onQuery("removeResults", ids[3]));
        assertEquals("401 ", onQuery("removeResults", ids[3]));
        assertThat(execute("select * from table3"), shows("TABLE3"));
        assertEquals("401 ", post("tables/remove", "tablename", "nope"));
        assertEquals("200 ", post("tables/remove", "tablename", "table2"));
        assertThat(get("tables/explore"), not(shows("table2")));
    }

    @Test
    public void queueChangesAndExecutionsAreDelivered() throws Exception {

        runQueue();
        execute("select 1");
        create("delivered", "select 2");
        runQueue();
        // querySize 2 is expected twice: once when the second query is queued, and once when the
        // first turns EXECUTING while the second still waits.
        delivered(2, "querySize", 2);
        // Anonymous queries are expected to report the session id as username, and user queries
        // the mock user's name "user".
        delivered(1, "username", session.getId());
        delivered(1, "username", "user");
    }

    private void delivered(int times, String property, Object value) {
        // argThat is cast to Object so that the convertAndSend(destination, payload) overload is
        // chosen.
        verify(messagingTemplate, times(times)).convertAndSend(eq("/topic/messages"), (Object) argThat(hasProperty(property, is(value))));
    }

    private Matcher<String> shows(String... texts) {
        // The fragments must appear in this order, not merely somewhere in the text.
        return stringContainsInOrder(asList(texts));
    }

    private String get(String path) throws Exception {
        return perform(MockMvcRequestBuilders.get("/simulation/" + path));
    }

    /**
     * params holds name and value pairs; csrf() adds the token that Spring Security requires on
     * posts.
     */
    private String post(String path, String... params) throws Exception {

        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post("/simulation/" + path).with(csrf());
        for(int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return perform(request);
    }

    private String perform(MockHttpServletRequestBuilder request) throws Exception {

        MockHttpServletResponse response = mockMvc.perform(request.session(session)).andReturn().getResponse();
        // An empty body therefore yields "200 ".
        return response.getStatus() + " " + response.getContentAsString();
    }

    private String execute(String query) throws Exception {
        return post("queries/execute", "query", query);
    }

    private String create(String tableName, String query) throws Exception {
        return post("tables/create", "tableName", tableName, "description", "description", "query", query);
    }

    private String onQuery(String action, String queryId) throws Exception {
        return post("queries/" + action, "queryId", queryId);
    }

    private String lastQueuedId() throws Exception {
        // The greedy leading .* skips to the last id that is followed by a simulation field, which
        // is the newest query, since the queue is sorted by ascending id.
        return get("queries/fetchQueue").replaceAll(".*\"id\":(\\d+),\"simulation.*", "$1");
    }

    private void runQueue() throws Exception {

        // A queue response ending in "[],0]" means no queries and a size of 0; until then, one
        // more query is executed per loop.
        while(!get("queries/fetchQueue").endsWith("[],0]")) {
            cocosQueryService.executeNextQuery();
        }
    }
}
