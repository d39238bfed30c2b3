/*
 * Declares the server calls for Retrofit; the leading slash on each path makes it resolve against
 * the host root of the base URL.
 */
package com.fennemex.gifsub.sync;

import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.SharedGif;
import com.fennemex.gifsub.model.Template;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {
    @GET("/api/templates")
    Call<List<Template>> fetchTemplates();

    @POST("/api/gifs")
    Call<List<SharedGif>> uploadGif(@Body Gif gif);

    @GET("/api/gifs")
    Call<List<SharedGif>> fetchSharedGifs();
}
