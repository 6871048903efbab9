/*
 * Shows the user's contest entries, fetched page by page from getMyResults. The first page loads
 * one second after creation behind a shimmer placeholder and replaces the list. Scrolling to the
 * bottom raises page and appends the next page behind a progress bar. Both loaders write into the
 * same dataArrayList given to MyResultAdapter and share the page counter. Each loader makes no
 * request once page goes past limit.
 */
package com.renbetro.megalotto.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetro.megalotto.MyApplication;
import com.renbetro.megalotto.R;
import com.renbetro.megalotto.adapter.MyResultAdapter;
import com.renbetro.megalotto.api.ApiCalling;
import com.renbetro.megalotto.helper.Function;
import com.renbetro.megalotto.helper.Preferences;
import com.renbetro.megalotto.model.ContestModel;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyResultsActivity extends AppCompatActivity {
    private Context context;
    private ApiCalling api;

    private RecyclerView recyclerView;
    private LinearLayout noDataLyt;
    private TextView noContentTxt;
    private ProgressBar progressBar;

    private ShimmerFrameLayout shimmerLayout;
    private MyResultAdapter myResultAdapter;
    /**
     * This list is handed to MyResultAdapter once. The loaders change it in place and then call
     * notifyDataSetChanged instead of assigning a new list.
     */
    private List<ContestModel> dataArrayList;
    /**
     * A scratch field that is reassigned for each row while copying a response.
     */
    private ContestModel contestModel;

    /**
     * Only page is sent to the server. limit is compared with page, so at most 20 pages are
     * requested; page 21 only shows the no-more-results toast.
     */
    private int page = 1;
    private final int limit = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated so that its strings follow the saved
        // language.
        loadLocal();
        setContentView(R.layout.activity_my_results);

        initObject();
        initToolbar();
        initView();
        initRecyclerView();
    }

    private void initObject() {
        context = this;
        api = MyApplication.getRetrofit().create(ApiCalling.class);
        dataArrayList = new ArrayList<>();
    }

    private void initToolbar() {
        // requireNonNull throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_results));
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        noDataLyt = findViewById(R.id.noDataLyt);
        noContentTxt = findViewById(R.id.noContentTxt);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        progressBar = findViewById(R.id.progressBar);
    }

    public void initRecyclerView() {
        myResultAdapter = new MyResultAdapter(context, dataArrayList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(myResultAdapter);

        Handler handler = new Handler(Looper.getMainLooper());
        // The first load is posted to the main thread with a 1000 ms delay and is not cancelled if
        // the activity closes first.
        handler.postDelayed(() -> getMyResultsFirstData(page, limit), 1000);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot scroll further down.
                // Together with the idle state, this fires once per stop at the bottom. page is
                // raised before the request, even when that request later fails or page is past
                // limit.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    page = page + 1;
                    getMyResultsMoreData(page, limit);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void getMyResultsFirstData(int page, int limit) {
        // The list, empty message and progress bar are hidden so that only the shimmer shows until
        // a branch below picks the final view.
        recyclerView.setVisibility(View.GONE);
        noDataLyt.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        if (page > limit) {
            Toast.makeText(context, getString(R.string.no_more_result), Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.VISIBLE);
            noDataLyt.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();
        } else {
            if (Function.checkNetworkConnection(context)) {
                Call<List<ContestModel>> call = api.getMyResults("YOUR_API_KEY", page, Preferences.getInstance(context).getString("KEY_USER_ID"),
                        Preferences.getInstance(context).getString("KEY_CONSTANT_ID"));
                // The response arrives asynchronously; each branch ends by hiding the shimmer.
                call.enqueue(new Callback<List<ContestModel>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ContestModel>> call, @NonNull Response<List<ContestModel>> response) {
                        if (response.isSuccessful()) {
                            List<ContestModel> resultData = response.body();
                            if (resultData != null) {
                                if (resultData.size() > 0) {
                                    // The list is cleared before rows are added, so reloading the
                                    // first page replaces the rows instead of duplicating them.
                                    dataArrayList.clear();
                                    // Each row is rebuilt with only fees_id, ticket_no, entry_fee,
                                    // win_prize and pkg_name; any other field in the response is
                                    // not carried over.
                                    for (ContestModel resultModel : resultData) {
                                        contestModel = new ContestModel();
                                        contestModel.setFees_id(resultModel.getFees_id());
                                        contestModel.setTicket_no(resultModel.getTicket_no());
                                        contestModel.setEntry_fee(resultModel.getEntry_fee());
                                        contestModel.setWin_prize(resultModel.getWin_prize());
                                        contestModel.setPkg_name(resultModel.getPkg_name());
                                        dataArrayList.add(contestModel);
                                    }

                                    if (!dataArrayList.isEmpty()) {
                                        myResultAdapter.notifyDataSetChanged();

                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataLyt.setVisibility(View.GONE);
                                    } else {
                                        noContentTxt.setText(getString(R.string.you_don_t_have_purchased_ticket));

                                        recyclerView.setVisibility(View.GONE);
                                        noDataLyt.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // An empty body, a null body, an unsuccessful status and a
                                    // network failure all show the same no-tickets message.
                                    noContentTxt.setText(getString(R.string.you_don_t_have_purchased_ticket));

                                    recyclerView.setVisibility(View.GONE);
                                    noDataLyt.setVisibility(View.VISIBLE);
                                }
                            } else {
                                noContentTxt.setText(getString(R.string.you_don_t_have_purchased_ticket));

                                recyclerView.setVisibility(View.GONE);
                                noDataLyt.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noContentTxt.setText(getString(R.string.you_don_t_have_purchased_ticket));

                            recyclerView.setVisibility(View.GONE);
                            noDataLyt.setVisibility(View.VISIBLE);
                        }
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ContestModel>> call, @NonNull Throwable t) {
                        noContentTxt.setText(getString(R.string.you_don_t_have_purchased_ticket));

                        recyclerView.setVisibility(View.GONE);
                        noDataLyt.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    }
                });
            } else {
                // With no connection, the empty layout shows the no-internet text and a toast
                // repeats it.
                recyclerView.setVisibility(View.GONE);
                noDataLyt.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();

                noContentTxt.setText(getString(R.string.no_internet_connection));
                Toast.makeText(context, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs for every later page while the current rows stay visible, with the progress bar showing
     * during the request.
     */
    private void getMyResultsMoreData(int page, int limit) {
        recyclerView.setVisibility(View.VISIBLE);
        noDataLyt.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        if (page > limit) {
            Toast.makeText(context, getString(R.string.no_more_result), Toast.LENGTH_SHORT).show();
            recyclerView.setVisibility(View.VISIBLE);
            noDataLyt.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            if (Function.checkNetworkConnection(context)) {
                Call<List<ContestModel>> call = api.getMyResults("YOUR_API_KEY", page, Preferences.getInstance(context).getString("KEY_USER_ID"),
                        Preferences.getInstance(context).getString("KEY_CONSTANT_ID"));
                call.enqueue(new Callback<List<ContestModel>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ContestModel>> call, @NonNull Response<List<ContestModel>> response) {
                        if (response.isSuccessful()) {
                            List<ContestModel> resultData = response.body();
                            if (resultData != null) {
                                if (resultData.size() > 0) {
                                    // Rows are appended without clearing. An empty, null or
                                    // unsuccessful response leaves the list as it was and only
                                    // hides the progress bar.
                                    for (ContestModel resultModel : resultData) {
                                        contestModel = new ContestModel();
                                        contestModel.setFees_id(resultModel.getFees_id());
                                        contestModel.setTicket_no(resultModel.getTicket_no());
                                        contestModel.setEntry_fee(resultModel.getEntry_fee());
                                        contestModel.setWin_prize(resultModel.getWin_prize());
                                        contestModel.setPkg_name(resultModel.getPkg_name());
                                        dataArrayList.add(contestModel);
                                    }
                                    myResultAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        noDataLyt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ContestModel>> call, @NonNull Throwable t) {
                        // A failed request is reported as no more results, not as an error, and
                        // the existing rows remain.
                        Toast.makeText(context, getString(R.string.no_more_result), Toast.LENGTH_SHORT).show();
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataLyt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noDataLyt.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Without a connection the rows stay on screen, and only a toast reports the
                // problem.
                Toast.makeText(context, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void loadLocal() {
        SharedPreferences prefs = getSharedPreferences("Language", Context.MODE_PRIVATE);
        // "en" is the fallback when no language has been stored.
        String language = prefs.getString("MyLanguage", "en");
        setLocate(language);
    }

    /**
     * Applies the language to the default locale and the base resources, then stores it again
     * under the key that loadLocal reads.
     */
    private void setLocate(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Language", Context.MODE_PRIVATE).edit();
        editor.putString("MyLanguage", lang);
        editor.apply();
    }
}
