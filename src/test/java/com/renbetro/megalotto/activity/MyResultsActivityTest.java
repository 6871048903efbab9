/*
 * Drives MyResultsActivity against a MockWebServer on 8080, the port in AppConstant.BASE_URL, with
 * KEY_USER_ID 7 and KEY_CONSTANT_ID 3 stored. Each test queues JSON pages built by page, opens the
 * screen, and lets Retrofit's answer reach the main looper through settle. It then checks the
 * list, the no-data panel, toasts and the requests the server recorded.
 */
package com.renbetro.megalotto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetro.megalotto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MyResultsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The port is fixed because the base URL is a constant; another server already bound to
        // 8080 makes start throw.
        server.start(8080);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("KEY_USER_ID", "7").putString("KEY_CONSTANT_ID", "3").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a JSON array of count tickets numbered from first: page(1, 3) gives fees_id 1 to 3
     * and ticket_no T1 to T3, each with fee 10, prize 500 and package Gold.
     */
    private static String page(int first, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = first; i < first + count; i++)
            json.append(i == first ? "" : ",").append("{\"fees_id\":\"").append(i).append("\",\"ticket_no\":\"T")
                    .append(i).append("\",\"entry_fee\":\"10\",\"win_prize\":\"500\",\"pkg_name\":\"Gold\"}");
        return json.append("]").toString();
    }

    // Lets the posted call go out, then waits (3 s at most) for its answer to come back on the main looper
    private static void settle(Duration delay) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        // Stops early once anything is queued on the main looper, which is taken to be the answer.
        for (int i = 0; i < 30 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(100);
        // Runs that queued answer and whatever it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyResultsActivity openAndLoad() throws InterruptedException {
        MyResultsActivity activity = Robolectric.buildActivity(MyResultsActivity.class).setup().get();
        settle(Duration.ofSeconds(1));
        return activity;
    }

    private static String noData(MyResultsActivity activity) {
        // Asserts that the panel is shown and the list is gone, then returns the panel's message
        // for the caller to compare.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataLyt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        return ((TextView) activity.findViewById(R.id.noContentTxt)).getText().toString();
    }

    @Test
    public void showsFirstPageOfUsersResults() throws Exception {
        server.enqueue(new MockResponse().setBody(page(1, 3)));
        MyResultsActivity activity = openAndLoad();
        assertEquals(app.getString(R.string.my_results), activity.getSupportActionBar().getTitle());
        assertEquals(androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        // The api_key is expected as the literal YOUR_API_KEY, and page numbering starts at 1.
        assertEquals("/my_results?api_key=YOUR_API_KEY&page=1&user_id=7&constant_id=3", request.getPath());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerLayout).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 has a view only because setup has already laid the list out; otherwise this gives
        // null.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Ticket no: T1", ((TextView) row.findViewById(R.id.ticketNoTxt)).getText().toString());
        assertEquals("Gold", ((TextView) row.findViewById(R.id.pkgNameTxt)).getText().toString());
    }

    @Test
    public void emptyAnswerOrServerErrorShowsNoData() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        assertEquals(app.getString(R.string.you_don_t_have_purchased_ticket), noData(openAndLoad()));
        // A 500 with no body is expected to look the same to the user as an empty list.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(app.getString(R.string.you_don_t_have_purchased_ticket), noData(openAndLoad()));
    }

    @Test
    public void noNetworkShowsNoInternet() throws Exception {
        // Null active network info is what Function.checkNetworkConnection treats as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.no_internet_connection), noData(openAndLoad()));
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void scrollingToEndAppendsNextPage() throws Exception {
        // A full page of ten and then a short page of two: scrolling to position 9, the last,
        // should fetch page 2 and bring the count to 12.
        server.enqueue(new MockResponse().setBody(page(1, 10)));
        server.enqueue(new MockResponse().setBody(page(11, 2)));
        MyResultsActivity activity = openAndLoad();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.smoothScrollToPosition(9);
        settle(Duration.ofSeconds(2));
        // Discards the page 1 request so the next one taken is page 2.
        server.takeRequest();
        assertEquals("/my_results?api_key=YOUR_API_KEY&page=2&user_id=7&constant_id=3", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // With the server gone, the next page request fails, and the test expects the
        // no_more_result toast for that failure.
        server.shutdown();
        list.smoothScrollToPosition(11);
        settle(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.no_more_result), ShadowToast.getTextOfLatestToast());
    }
}
