/*
 * Lists the news items or the places of one category, chosen by the "LIST_CATEGORY_ACTION" extra
 * ("NEWS", or else places) and the "id" extra. Each start reloads the rows from the local
 * database, sets the title from the category name and drops the cached parcelable list. A click
 * passes all rows, the position and the title to ViewSingleItemActivity. For places, the menu
 * opens an order dialog that sets the static sort mode on Places, re-sorts in place and refreshes
 * the adapter; the menu also toggles login and logout, with "0" as the logged-out user id.
 */
package com.fenmelix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenmelix.android.controllers.NewsCategoryController;
import com.fenmelix.android.controllers.NewsController;
import com.fenmelix.android.controllers.PlaceCategoryController;
import com.fenmelix.android.controllers.PlaceController;
import com.fenmelix.android.models.News;
import com.fenmelix.android.models.Newsis;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.Places;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.util.UtilityDialogs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryListViewActivity extends BaseActivity {

    private ListView list;
    private CategoryListViewAdapter adapter;
    /**
     * Only one of `places` and `news` is loaded for a given action, and the other stays null.
     */
    private Places places;
    private News news;
    private String list_category_action;

    private UtilityDialogs utilityDialogs;
    private String categoryId;
    /**
     * Set to RATING only in `onCreate`, so a choice made in the dialog survives the reload in
     * later `onStart` calls.
     */
    private Places.OrderByEnum orderByEnum;
    private String title;
    /**
     * A null value means the list is rebuilt from the current rows on the next click.
     */
    private ArrayList<Parcelable> parcelables;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list_view);

        list = (ListView) findViewById(R.id.category_list);

        // The two flags pause image loading while the list scrolls and while it flings.
        list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
        orderByEnum = Places.OrderByEnum.RATING;

        Intent intent = getIntent();
        // `getExtras()` must be non-null, so this screen needs to be started with the action
        // extra.
        list_category_action = intent.getExtras().getString("LIST_CATEGORY_ACTION");
        categoryId = getIntent().getStringExtra("id");


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The list passed to the detail screen is built on the first click after the rows
                // are loaded or reordered, and reused on later clicks. Places take precedence over
                // news, and the clicked position indexes into this list.
                if (parcelables == null) {
                    parcelables = new ArrayList<Parcelable>();
                    if (places != null) {
                        for (Place p : places.getPlace()) {
                            parcelables.add(p);
                        }
                    } else {
                        for (Newsis n : news.getNewsis()) {
                            parcelables.add(n);
                        }
                    }
                }
                Intent intent = new Intent(CategoryListViewActivity.this,
                        ViewSingleItemActivity.class);
                intent.putExtra("LIST_CATEGORY_ACTION", list_category_action);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("parcelables", parcelables);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

        utilityDialogs = new UtilityDialogs(this, null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared so the next click builds the list from the rows fetched below, keeping positions
        // aligned.
        parcelables = null;
        if (list_category_action.equals("NEWS")) {
            news = NewsController.fetchLocalNews(getDataBase(), null,
                    "id_news_category=?", new String[]{categoryId});
            adapter = new CategoryListViewAdapter(this, news.getNewsis(),
                    list_category_action);

            // `get(0)` requires that a category with this `_id` exists; an empty result throws.
            title = NewsCategoryController.fetchLocalNewsCategories(
                    getDataBase(), new String[]{"name"}, "_id=?",
                    new String[]{categoryId}).getNewsCategory().get(0)
                    .getName();
            setTitle(title);
            list.setAdapter(adapter);
        } else {
            setAdapter();

            title = PlaceCategoryController.fetchLocalPlaceCategories(
                    getDataBase(), new String[]{"name"}, "_id=?",
                    new String[]{categoryId}).getPlaceCategory().get(0)
                    .getName();
            setTitle(title);
        }

    }

    private void setAdapter() {
        String groupBy = null;
        // Only for category "32" the query groups by name, so places sharing a name collapse into
        // one row.
        if (categoryId.equals("32")) {
            groupBy = "name";
        }
        places = PlaceController.fetchLocalPlaces(getDataBase(), this, null,
                "id_place_category=? AND is_active=1", new String[]{categoryId}, groupBy);

        // The mode is set before sorting, so this sort uses the current choice, including one kept
        // from an earlier dialog.
        Places.setOrderByEnum(orderByEnum);
        Collections.sort(places.getPlace());
        adapter = new CategoryListViewAdapter(this, places.getPlace(),
                list_category_action);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (list_category_action.equals("NEWS")) {
            getMenuInflater().inflate(R.menu.main, menu);
        } else {
            getMenuInflater().inflate(R.menu.order, menu);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 is the login/logout entry, labelled by whether a user is stored ("0" means none).
        if (fenmelixConfig.getUserId().equals("0")) {
            menu.getItem(0).setTitle(AllStrings.getString("login"));
        } else {
            menu.getItem(0).setTitle(AllStrings.getString("logout"));
        }
        // If item 1 is not the login/logout item, this is the order menu, and its items 1 to 3 are
        // titled here, which needs at least four items. Otherwise the base class prepares the
        // rest.
        if (menu.getItem(1).getItemId() != R.id.action_loginout) {
            menu.getItem(1).setTitle(AllStrings.getString("action_order"));
            menu.getItem(1).setTitleCondensed(AllStrings.getString("action_order"));
            menu.getItem(2).setTitle(AllStrings.getString("action_settings"));
            menu.getItem(3).setTitle(AllStrings.getString("help"));

        } else {
            super.onPrepareOptionsMenu(menu);
        }
        return true;

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns true for every item handled here; the home button closes the screen.
        boolean handled = true;
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, MyPreferencesActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_loginout) {
            logInOrOut();
        } else if (item.getItemId() == R.id.action_order) {
            showOrderDialog();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            // Items not handled here are passed to BaseActivity's handler (help, refresh).
            handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    private void logInOrOut() {
        // Logging out clears the user id back to "0" and empties the username; logging in opens
        // the login dialog.
        if (fenmelixConfig.getUserId().equals("0")) {
            utilityDialogs.login();
        } else {
            fenmelixConfig.setUserId("0");
            fenmelixConfig.setUsername("");
            makeToast(AllStrings
                    .getString("successful_logout"));
        }
    }

    private void showOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The preselected entry is taken from `orderByEnum.ordinal()`, and taps map 0→RECOMMANDED,
        // 1→RATING, 2→DISTANCE. The check mark matches the items only while the enum declares them
        // in that order.
        String[] items = new String[]{AllStrings.getString("order_by_recommanded"),
                AllStrings.getString("order_by_rating"),
                AllStrings.getString("order_by_distance")};
        builder.setTitle(AllStrings.getString("action_order"))
                .setSingleChoiceItems(items, orderByEnum.ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                orderByEnum = Places.OrderByEnum.RECOMMANDED;
                                break;
                            case 1:
                                orderByEnum = Places.OrderByEnum.RATING;
                                break;
                            case 2:
                                orderByEnum = Places.OrderByEnum.DISTANCE;
                                break;
                        }
                        dialog.dismiss();
                        if (places != null) {
                            Places.setOrderByEnum(orderByEnum);
                        }
                        Collections.sort(places.getPlace());
                        // Cleared so the next click passes rows in the new order, matching the
                        // positions shown.
                        parcelables = null;
                        adapter.notifyDataSetChanged();
                    }
                });
        final AlertDialog dialog = builder.create();
        // Tapping outside closes the dialog and leaves the order unchanged.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
