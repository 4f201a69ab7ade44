/*
 * Groups three package-private callback interfaces for the gallery list: a progress view, the
 * loader-to-presenter callback that GetServerImages calls, and the presenter-to-UI callback that
 * MainPresenter forwards to with the same arguments.
 */
package com.velranex.trackd.Gallery.GalleryList;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresenterInterfaces {
     interface  MainView{
          void showProgress();
          void hideProgress();
     }
    interface  presenter {
        void onFailure(int statusCode, Header[] headers, JSONObject response);

        void dataLoaded(ArrayList <imagesmodel>gallerylist, HashMap<String, JSONArray> imagesmap);
    }
    interface  PresenterUiUpdater {
        void apiFailed(int statusCode, Header[] headers, JSONObject response);

        void updateUi(ArrayList<imagesmodel> gallerylist, HashMap<String, JSONArray> imagesmap);
    }

}
