/*
 * Fetches the category list through ApiClient's shared proxy. The answer, or null for an HTTP
 * error, and any failure arrive on the main thread in the given listeners.
 */
package com.taltevex.megatoon.restapi.services;

import com.taltevex.megatoon.models.Category;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.OnRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.services.interfaces.ICategoriesService;

import java.util.ArrayList;

public class CategoriesService {

    public static void getCategories(OnResponseListener<ResponseMetadata, ArrayList<Category>> listener,
                                     OnRequestFailureListener failureListener) {
        ApiClient.enqueue(ApiClient.create(ICategoriesService.class).getCategories(), listener, failureListener);
    }
}
