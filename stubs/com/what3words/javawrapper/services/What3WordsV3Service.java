// Stand-in for com.what3words.javawrapper.services.What3WordsV3Service (what3words Java wrapper,
// not served): the Retrofit declaration of the API v3 call the app makes.
package com.what3words.javawrapper.services;

import com.what3words.javawrapper.response.ConvertToCoordinates;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface What3WordsV3Service {
    @GET("convert-to-coordinates")
    Call<ConvertToCoordinates> convertToCoordinates(@Query("words") String words);
}
