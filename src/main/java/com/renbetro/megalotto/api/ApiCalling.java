/*
 * Declares the single results call, which Retrofit sends as GET my_results with four query
 * parameters and reads back as a JSON list of ContestModel.
 */
package com.renbetro.megalotto.api;

import com.renbetro.megalotto.model.ContestModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiCalling {
    @GET("my_results")
    Call<List<ContestModel>> getMyResults(@Query("api_key") String apiKey, @Query("page") int page,
                                          @Query("user_id") String userId, @Query("constant_id") String constantId);
}
