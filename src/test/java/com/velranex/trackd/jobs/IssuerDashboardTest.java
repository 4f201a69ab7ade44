package com.velranex.trackd.jobs;

import static com.velranex.trackd.TestSupport.click;
import static com.velranex.trackd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Activities.Dashboard;
import com.velranex.trackd.Issues.DashboardIssuer;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.Issues.IssuesListActivity;
import com.velranex.trackd.Menu.OldMainMenu;
import com.velranex.trackd.R;
import com.velranex.trackd.Schedules.AllSchedulestoSubmit;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The issuer's dashboard (issues raised, by status, and the closed ones) and the legacy dashboard
 * with its old menu (issue counts of newDashboardApi).
 */
@RunWith(RobolectricTestRunner.class)
public class IssuerDashboardTest extends JobTest {
    static Activity issuerDashboard() {
        Activity sites = TestSupport.login("9000000002", "2222");
        ListView list = sites.findViewById(R.id.lvsites);
        waitFor("the sites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        IssuesTest.pick(list, "Harbour View Hotel");
        Activity dash = TestSupport.next(sites);
        assertEquals(DashboardIssuer.class, dash.getClass());
        return dash;
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void theIssuerSeesRaisedIssuesByStatusAndClosedOnes() throws Exception {
        Activity dash = issuerDashboard();
        ListView issues = dash.findViewById(R.id.lvissuerlist);
        waitFor("the raised issues", () -> IssuesTest.rows(issues).contains("Leaking tap in kitchen"));
        assertEquals("1", DashboardTest.text(dash, R.id.tvopencount));
        assertEquals("0", DashboardTest.text(dash, R.id.tvclosedcount));
        IssuesTest.pick(issues, "Leaking tap in kitchen");
        assertEquals(IssueConversation.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());

        Background.as(Background.apiKey("9000000002", "2222"), "changeStatus", "issueId", PushMessagesTest.ISSUE, "status", "3", "comment", "Fixed");
        // The user pulls the list down to refresh it.
        pullToRefresh(dash.findViewById(R.id.swipe_refresh_layout_issuer));
        // The open and the closed lists come from two requests.
        waitFor("the lists again", () -> DashboardTest.text(dash, R.id.tvclosedcount).equals("1")
                && DashboardTest.text(dash, R.id.tvopencount).equals("0"));
        click(dash, R.id.layoutclosed);
        assertTrue(IssuesTest.rows(issues), IssuesTest.rows(issues).contains("Leaking tap in kitchen"));
    }

    @Test
    public void theLegacyDashboardShowsTheIssueCountsAndItsOldMenuOpensIt() throws Exception {
        Activity home = DashboardTest.dashboard();
        Activity menu = TestSupport.open(new Intent(home, OldMainMenu.class));
        click(menu, R.id.dashboard);
        Activity dash = TestSupport.next(menu);
        assertEquals(Dashboard.class, dash.getClass());
        // The counts are drawn with the reports of the next refresh after they arrive.
        pullToRefresh(dash.findViewById(R.id.swipe_refresh_layout));
        waitFor("the issue counts", () -> Global.appPref.contains(PushMessagesTest.S1 + "overDueCount"));
        pullToRefresh(dash.findViewById(R.id.swipe_refresh_layout));
        JSONObject counts = Background.as(Background.apiKey("9000000001", "1111"), "newDashboardApi", "siteId", PushMessagesTest.S1);
        // Ravi's one open issue is due today (overdue once its time has passed).
        assertEquals(1, counts.getInt("overDue") + counts.getInt("dueToday"));
        int[] views = {R.id.tv_set1_1, R.id.tv_set1_2, R.id.tv_set1_3, R.id.tv_set1_4, R.id.tv_set1_5};
        String[] keys = {"overDue", "dueToday", "dueTomo", "pendingClosure", "raisedToday"};
        waitFor("the counts", () -> DashboardTest.text(dash, views[0]).equals(counts.optString("overDue"))
                && DashboardTest.text(dash, views[1]).equals(counts.optString("dueToday")));
        for (int i = 0; i < views.length; i++) {
            assertEquals(keys[i], counts.getString(keys[i]), DashboardTest.text(dash, views[i]));
        }
        click(dash, R.id.ll_raisedtoday);
        Intent raised = shadowOf(dash).getNextStartedActivity();
        assertEquals(IssuesListActivity.class.getName(), raised.getComponent().getClassName());
        assertEquals("yes", raised.getStringExtra("raised"));
        // The day's total opens the schedules to submit today.
        click(dash, R.id.ll_totaltoday);
        assertEquals(AllSchedulestoSubmit.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        click(menu, R.id.issue);
        assertEquals(IssuesListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
