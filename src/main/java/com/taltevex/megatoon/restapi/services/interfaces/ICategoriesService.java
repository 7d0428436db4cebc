/*
 * Retrofit interface whose single call fetches all categories as one list, wrapped together with
 * the server's response metadata.
 */
package com.taltevex.megatoon.restapi.services.interfaces;

import com.taltevex.megatoon.models.Category;
import com.taltevex.megatoon.models.ResponseMetadata;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ICategoriesService {

    @GET("/v1/categories")
    Call<com.taltevex.megatoon.restapi.models.Response<ResponseMetadata, ArrayList<Category>>> getCategories();

}
