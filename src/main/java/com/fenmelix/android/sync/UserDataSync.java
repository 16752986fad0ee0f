/*
 * Uploads locally created reviews and was-there marks that still have uploaded=0 to the server.
 * Each row is sent as its own asynchronous HTTP POST. Only a successful response sets that row's
 * uploaded column to 1, so failed posts leave the row at 0 and a later `uploadUserData` call sends
 * it again. The update runs on the activity's database if it is still open, otherwise on a
 * short-lived connection.
 */
package com.fenmelix.android.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenmelix.android.BaseActivity;
import com.fenmelix.android.controllers.ReviewController;
import com.fenmelix.android.controllers.WasThereController;
import com.fenmelix.android.models.Review;
import com.fenmelix.android.models.Reviews;
import com.fenmelix.android.models.WasThere;
import com.fenmelix.android.models.WasTheres;
import com.fenmelix.android.mysqlite.DataBaseHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserDataSync {

    /**
     * Supplies the shared database for the query and for the later success callbacks.
     */
    private BaseActivity activity;

    public UserDataSync(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns as soon as all posts are queued; row state changes only later, in the response
     * callbacks.
     */
    public void uploadUserData() {

        String userId = BaseActivity.fenmelixConfig.getUserId();

        // Reviews
        Reviews reviews = ReviewController.fetchLocalReviews(activity.getDataBase(), null, "uploaded=?", new String[]{"0"});
        for(Review r : reviews.getReview()) {
            uploadReviews(r.getId(), r.getId_place(), userId, r.getStars(), r.getText(), r.getTime());
        }

        // Was theres
        WasTheres wasTheres = WasThereController.fetchLocalWasTheres(activity.getDataBase(), null, "uploaded=?", new String[]{"0"});
        for(WasThere w : wasTheres.getWas_there()) {
            uploadWasTheres(w.getId(), w.getId_place(), userId, w.getWas_there());
        }

    }

    /**
     * `id` is final because the success callback uses it, after this method has returned, to mark
     * the matching local row.
     */
    private void uploadReviews(final String id, String placeId, String userId, String stars, String text, String time) {

        RequestParams params = new RequestParams();

        // New reviews are always submitted as unapproved.
        params.put("Review[approved]", "0");
        params.put("Review[id_place]", placeId);
        params.put("Review[id_user]", userId);
        params.put("Review[stars]", stars);
        params.put("Review[text]", text);
        params.put("Review[time]", time);

        params.put("client", "Android");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://admin.cityguide.example/index.php/review/create", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // Review row values to update.
                ContentValues values = new ContentValues();

                // New value for the uploaded column.
                values.put("uploaded", "1");

                SQLiteDatabase db = activity.getDataBase();
                DataBaseHelper tempHelper = null;
                // The callback can run after the activity has closed its database; in that case a
                // temporary helper opens a connection for the single update and closes it straight
                // away.
                if (db.isOpen()) {
                    activity.getDataBase().update("review", values, "_id=?", new String[]{id});
                } else {
                    tempHelper = new DataBaseHelper(activity);
                    db = tempHelper.openDataBase();
                    db.update("review", values, "_id=?", new String[]{id});
                    tempHelper.close();
                    db.close();
                }
            }
        });
    }

    /**
     * Same flow as `uploadReviews`, but against the was_there table and endpoint.
     */
    private void uploadWasTheres(final String id, String placeId, String userId, String wasThere) {
        RequestParams params = new RequestParams();

        params.put("WasThere[id_place]", placeId);
        params.put("WasThere[id_user]", userId);
        params.put("WasThere[was_there]", wasThere);

        params.put("client", "Android");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://admin.cityguide.example/index.php/wasThere/create", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // Was-there row values to update.
                ContentValues values = new ContentValues();

                // New value for the uploaded column.
                values.put("uploaded", "1");

                SQLiteDatabase db = activity.getDataBase();
                DataBaseHelper tempHelper = null;
                // The same open-or-temporary-connection choice as for reviews, so a late response
                // can still record the upload.
                if (db.isOpen()) {
                    db.update("was_there", values, "_id=?", new String[]{id});
                } else {
                    tempHelper = new DataBaseHelper(activity);
                    db = tempHelper.openDataBase();
                    db.update("was_there", values, "_id=?", new String[]{id});
                    tempHelper.close();
                    db.close();
                }
            }
        });
    }

}
