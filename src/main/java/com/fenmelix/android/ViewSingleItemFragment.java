/*
 * Shows one news item or one place on a detail screen, built from a parcelable that newInstance
 * stores in the fragment arguments. onCreateView reads the object's common fields and binds them
 * to the views that findViews looks up. It loads the image from the local images folder or from
 * the server, and queries the local review table for the average, the per-star counts and a first
 * page of commented reviews. For places it also sets up a favourite dialog that writes was_there
 * rows and a rate-and-comment dialog that saves the user's Review, and both are offered only to
 * logged-in users. Divider colours, markers, hearts and stars come from the host intent's
 * LIST_CATEGORY_ACTION extra, or from the place's category flags when that extra is absent.
 */
package com.fenmelix.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmelix.android.controllers.PlaceController;
import com.fenmelix.android.controllers.ReviewController;
import com.fenmelix.android.controllers.WasThereController;
import com.fenmelix.android.models.Newsis;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.PlaceCategory;
import com.fenmelix.android.models.Review;
import com.fenmelix.android.models.WasThere;
import com.fenmelix.android.models.WasTheres;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.util.UtilityDialogs;
import com.fenmelix.android.views.ExpandableHeightGridView;
import com.fenmelix.android.views.ScaledImageView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most per-screen state is reset at the start of each onCreateView, but myReview and stars are
 * not, and the image loader and its options are static and shared by every instance.
 */
public class ViewSingleItemFragment extends Fragment {

    /**
     * Bundle key that newInstance uses to store the parcelable and that onCreateView uses to read
     * it back.
     */
    public static final String PARCELABLE_OBJECT = "PARCELABLE_OBJECT";

    // top and bottom divider view
    private View topDivider;
    private View bottomDivider;
    private View descriptionBottomDivider;
    private View textBottomDivider;
    private View fourItemsBottomDivider;
    private View specialServicesBottomDivider;
    private View loadMoreCommentsBottomDivider;
    private View addReviewBottomDivider;

    // image view
    private ScaledImageView imageView;

    // star views
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    // marker view
    private ImageView marker;

    // favourite view
    private ImageView favourite;

    // containers views
    private View relativeLayoutTopContainer;
    private View starsContainer;
    private View fourItemsContainer;
    private View addressContainer;
    private View phoneContainer;
    private View emailContainer;
    private View webContainer;
    private View ratingContainer;

    // text views
    private TextView averageRating;
    private TextView numberOfRatings;
    private TextView preNameView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView textView;
    private TextView addressView;
    private TextView addressTitleView;
    private TextView phoneView;
    private TextView phoneTitleView;
    private TextView emailView;
    private TextView emailTitleView;
    private TextView webView;
    private TextView webTitleView;
    private TextView specialServicesView;
    private TextView commentHeader;
    private TextView starRatingText5;
    private TextView starRatingText4;
    private TextView starRatingText3;
    private TextView starRatingText2;
    private TextView starRatingText1;
    private TextView starRatingCount5;
    private TextView starRatingCount4;
    private TextView starRatingCount3;
    private TextView starRatingCount2;
    private TextView starRatingCount1;
    private TextView loadMoreComments;
    private TextView addReview;

    // progress bars
    private ProgressBar starRatingBar5;
    private ProgressBar starRatingBar4;
    private ProgressBar starRatingBar3;
    private ProgressBar starRatingBar2;
    private ProgressBar starRatingBar1;

    // grid view for comment
    private ExpandableHeightGridView commentsList;

    /**
     * Built in onCreateView from the host activity. Both click listeners use it to offer a login
     * when the configured user id is "0".
     */
    private UtilityDialogs utilityDialogs;

    /**
     * The favourite dialog's choice, in the terms the Save switch uses: -1 no choice, 0 remove, 1
     * will go, 2 was there. The two-item dialog shifts its indexes by one so that they land on the
     * same values.
     */
    private int selectedItem;
    /**
     * Stays null for news. For places it holds the was_there rows of this place; the favourite
     * listener fetches it again on each tap, edits it and stores it, and the colour setup reads
     * its first entry.
     */
    private WasTheres wasTheres;

    /**
     * Star count chosen in the rate dialog, from 0 to 5. It is set by the star taps or from
     * myReview, and the Save listener stores it as a string. It is not cleared between dialog
     * openings.
     */
    private int stars;

    /**
     * Image file name, used for the local lookup, the server path and share(). For news it is the
     * id followed by the image value.
     */
    private String image;

    /**
     * The list shown by the comments grid. Each loadReviews call appends one page of reviews to
     * this same list object.
     */
    private List<Review> reviews;
    /**
     * Row offset for the next page of commented reviews. It grows by 5 on each call, even when the
     * last page is shorter.
     */
    private int loadedReviews;
    /**
     * numberOfNotNullRatings counts the reviews of this place whose text is not null.
     */
    private int numberOfNotNullRatings;
    /**
     * The current user's review for this place, loaded in onCreateView when one exists. The Save
     * listener creates it when it is null and otherwise overwrites its fields, so repeated saves
     * on one screen reuse the same object.
     */
    private Review myReview;

    /**
     * Display options built once in newInstance: exact scaling, the default_big drawable as stub,
     * failure and empty-URI image, disk caching and RGB_565 bitmaps.
     */
    private static DisplayImageOptions options;

    /**
     * Loader singleton, fetched on the first newInstance call. onCreateView uses it together with
     * options, so it relies on newInstance having run in this process.
     */
    private static ImageLoader imageLoader;

    /**
     * Binds every view field to the freshly inflated layout. It must run before any of the setters
     * below, which all work through these fields, and once per inflation, because the old view
     * objects belong to the previous layout.
     */
    private void findViews(View v) {
        topDivider = v.findViewById(R.id.view_single_item_top_image_divider);
        bottomDivider = v.findViewById(R.id.view_single_item_bottom_image_divider);
        descriptionBottomDivider = v.findViewById(R.id.view_single_item_description_bottom_divider);
        textBottomDivider = v.findViewById(R.id.view_single_item_text_bottom_divider);
        fourItemsBottomDivider = v.findViewById(R.id.view_single_item_4_items_container_bottom_divider);
        specialServicesBottomDivider = v.findViewById(R.id.view_single_item_special_services_bottom_divider);
        loadMoreCommentsBottomDivider = v.findViewById(R.id.view_single_item_load_more_comments_bottom_divider);
        addReviewBottomDivider = v.findViewById(R.id.view_single_item_add_review_and_comment_bottom_divider);
        imageView = (ScaledImageView) v.findViewById(R.id.view_single_item_image);
        star1 = (ImageView) v.findViewById(R.id.view_single_item_star_1);
        star2 = (ImageView) v.findViewById(R.id.view_single_item_star_2);
        star3 = (ImageView) v.findViewById(R.id.view_single_item_star_3);
        star4 = (ImageView) v.findViewById(R.id.view_single_item_star_4);
        star5 = (ImageView) v.findViewById(R.id.view_single_item_star_5);
        marker = (ImageView) v.findViewById(R.id.view_single_item_marker);
        favourite = (ImageView) v.findViewById(R.id.view_single_item_favourite);
        relativeLayoutTopContainer = v.findViewById(R.id.view_single_item_relative_layout_top_container);
        starsContainer = v.findViewById(R.id.view_single_item_stars_container);
        fourItemsContainer = v.findViewById(R.id.view_single_item_4_items_container);
        addressContainer = v.findViewById(R.id.view_single_item_address_container);
        phoneContainer = v.findViewById(R.id.view_single_item_phone_container);
        emailContainer = v.findViewById(R.id.view_single_item_email_container);
        webContainer = v.findViewById(R.id.view_single_item_web_container);
        ratingContainer = v.findViewById(R.id.view_single_item_rating_container);
        averageRating = (TextView) v.findViewById(R.id.view_single_item_average_rating);
        numberOfRatings = (TextView) v.findViewById(R.id.view_single_item_number_of_ratings);
        preNameView = (TextView) v.findViewById(R.id.view_single_item_prename);
        nameView = (TextView) v.findViewById(R.id.view_single_item_name);
        descriptionView = (TextView) v.findViewById(R.id.view_single_item_description);
        textView = (TextView) v.findViewById(R.id.view_single_item_text);
        addressView = (TextView) v.findViewById(R.id.view_single_item_address);
        addressTitleView = (TextView) v.findViewById(R.id.view_single_item_address_title);
        phoneView = (TextView) v.findViewById(R.id.view_single_item_phone);
        phoneTitleView = (TextView) v.findViewById(R.id.view_single_item_phone_title);
        emailView = (TextView) v.findViewById(R.id.view_single_item_email);
        emailTitleView = (TextView) v.findViewById(R.id.view_single_item_email_title);
        webView = (TextView) v.findViewById(R.id.view_single_item_web);
        webTitleView = (TextView) v.findViewById(R.id.view_single_item_web_title);
        specialServicesView = (TextView) v.findViewById(R.id.view_single_item_special_services);
        commentHeader = (TextView) v.findViewById(R.id.view_single_item_comment_header);
        starRatingText5 = (TextView) v.findViewById(R.id.star_rating_text_5);
        starRatingText4 = (TextView) v.findViewById(R.id.star_rating_text_4);
        starRatingText3 = (TextView) v.findViewById(R.id.star_rating_text_3);
        starRatingText2 = (TextView) v.findViewById(R.id.star_rating_text_2);
        starRatingText1 = (TextView) v.findViewById(R.id.star_rating_text_1);
        starRatingCount5 = (TextView) v.findViewById(R.id.star_rating_count_5);
        starRatingCount4 = (TextView) v.findViewById(R.id.star_rating_count_4);
        starRatingCount3 = (TextView) v.findViewById(R.id.star_rating_count_3);
        starRatingCount2 = (TextView) v.findViewById(R.id.star_rating_count_2);
        starRatingCount1 = (TextView) v.findViewById(R.id.star_rating_count_1);
        loadMoreComments = (TextView) v.findViewById(R.id.view_single_item_load_more_comments);
        addReview = (TextView) v.findViewById(R.id.view_single_item_add_review_and_comment);
        starRatingBar5 = (ProgressBar) v.findViewById(R.id.star_rating_bar_5);
        starRatingBar4 = (ProgressBar) v.findViewById(R.id.star_rating_bar_4);
        starRatingBar3 = (ProgressBar) v.findViewById(R.id.star_rating_bar_3);
        starRatingBar2 = (ProgressBar) v.findViewById(R.id.star_rating_bar_2);
        starRatingBar1 = (ProgressBar) v.findViewById(R.id.star_rating_bar_1);
        commentsList = (ExpandableHeightGridView) v.findViewById(R.id.view_single_item_comment_list);
    }

    /**
     * The arguments hold only the parcelable. It must be a Newsis (describeContents() 4) or a
     * Place (6) for onCreateView to show it.
     */
    public static final ViewSingleItemFragment newInstance(Parcelable parcelableObject) {
        ViewSingleItemFragment f = new ViewSingleItemFragment();
        // Only one entry, the parcelable, is put into the bundle.
        Bundle bdl = new Bundle(2);
        bdl.putParcelable(PARCELABLE_OBJECT, parcelableObject);
        f.setArguments(bdl);

        // The static options and loader are built only on the first call; later instances share
        // them.
        if (imageLoader == null) {

            // config universal image loader
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnFail(R.drawable.default_big)
                    .showStubImage(R.drawable.default_big)
                    .showImageForEmptyUri(R.drawable.default_big).cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            imageLoader = ImageLoader.getInstance();
        }

        return f;
    }

    /**
     * Sends the item through the system chooser: the subject is the "share_body" string plus the
     * shown name and a full stop, and the body is the shown text. It reads the views and the image
     * field, so it only works after onCreateView has run.
     */
    public void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        String subject = AllStrings.getString("share_body")
                + nameView.getText().toString() + ".";
        String text = textView.getText().toString();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The attached stream is always a file URI in the local images folder, even when the image
        // on screen was downloaded from the server.
        Uri uri = Uri.parse("file://" + BaseActivity.imagesFolder + "/" + image);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(sharingIntent,
                AllStrings.getString("share")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The parcelable's describeContents value selects the handling everywhere below: 4 is cast
        // to Newsis and 6 is cast to Place.
        final Parcelable parcelableObject = getArguments().getParcelable(
                PARCELABLE_OBJECT);

        // get id_place_category from place
        String categoryId = null;
        // Only places carry a category. News leave categoryId null, and it is turned into ""
        // further down.
        if (parcelableObject.describeContents() == 6) {
            final PlaceCategory placeCategory = ((Place) parcelableObject)
                    .getPlaceCategory();
            categoryId = placeCategory.getId();
        }

        utilityDialogs = new UtilityDialogs((BaseActivity) getActivity(), null, null);

        // init fields
        loadedReviews = 0;
        reviews = new ArrayList<Review>();
        selectedItem = -1;

        // Every field starts as null, and a null field hides its view below. News never set
        // address, phone, email, web or special services, so those sections always hide for news.
        String id = null;
        image = null;
        String name = null;
        String description = null;
        String text = null;
        String address = null;
        String phone = null;
        String email = null;
        String web = null;
        String specialServices = null;

        // Get the common data for the element we show, if it is a News or Place
        switch (parcelableObject.describeContents()) {
        // The news image name is the id with the image value appended, so an id "12" with image
        // "a.jpg" gives "12a.jpg".
        case 4:
            Newsis ns = (Newsis) parcelableObject;
            id = ns.getId();
            image = ns.getId() + ns.getImage();
            name = ns.getTitle();
            description = ns.getDescription();
            text = ns.getText();
            break;
        case 6:
            Place plc = (Place) parcelableObject;
            id = plc.getId();
            image = plc.getImage();
            name = plc.getName();
            description = plc.getDescription();
            text = plc.getText();
            address = plc.getAddress();
            phone = plc.getPhone_number();
            email = plc.getE_mail();
            web = plc.getWeb_site();
            specialServices = plc.getSpecial_services();
            break;
        }

        // trim all the strings
        if (name != null)
            name = name.trim();
        if (description != null)
            description = description.trim();
        if (text != null)
            text = text.trim();
        if (specialServices != null)
            specialServices = specialServices.trim();

        // prepare the GUI
        View v = inflater.inflate(R.layout.view_single_item_single_item,
                container, false);
        findViews(v);

        // set image

        // Checking if config has been already inited
        if (!ImageLoader.getInstance().isInited()) {
            // hasn't been inited before
            // so initialize it here
            if (MainActivity.imageConfig == null)
                MainActivity.imageConfig = new ImageLoaderConfiguration.Builder(
                        getActivity()).memoryCache(new WeakMemoryCache())
                        .build();

            imageLoader.init(MainActivity.imageConfig);
        }
        try {

            // The local copy in the images folder wins. Uri.fromFile escapes spaces as %20, and
            // those escapes are turned back into spaces before the string is handed to the loader.
            File imageFile = new File(BaseActivity.imagesFolder + "/" + image);
            if (imageFile.exists()) {
                String imageUri = Uri.fromFile(imageFile).toString()
                        .replace("%20", " ");
                imageLoader.displayImage(imageUri, imageView, options);
            } else {
                // Without a local file the image is fetched from the server's uploads path using
                // the same name. The options show default_big while loading and when the download
                // fails.
                imageLoader.displayImage("http://admin.cityguide.example/uploads/" + image, imageView, options);
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while displaying is caught and printed, so a huge bitmap does
            // not abort building the rest of the view.
            e.printStackTrace();
        }

        // set name

        // if we are in servis info, taxi,parkings
        // set also a prename
        if (categoryId == null) {
            categoryId = ""; // avoid NullPointerException below
        }
        // Categories "28", "29", "32" and "33" get a label above the name from their own string
        // key, with black for the label and black italic for the name.
        if (categoryId.equals("28")) {
            preNameView.setText(AllStrings.getString("taxi_station"));
            preNameView.setTypeface(BaseActivity.robotoBlack);
            nameView.setTypeface(BaseActivity.robotoBlackItalic);
        } else if (categoryId.equals("29")) {
            preNameView.setText(AllStrings.getString("parking"));
            preNameView.setTypeface(BaseActivity.robotoBlack);
            nameView.setTypeface(BaseActivity.robotoBlackItalic);
        } else if (categoryId.equals("32")) {
            preNameView.setText(AllStrings.getString("line"));
            preNameView.setTypeface(BaseActivity.robotoBlack);
            nameView.setTypeface(BaseActivity.robotoBlackItalic);
        } else if (categoryId.equals("33")) {
            preNameView.setText(AllStrings.getString("wi_fi_spot"));
            preNameView.setTypeface(BaseActivity.robotoBlack);
            nameView.setTypeface(BaseActivity.robotoBlackItalic);
            // this is a normal service info point--> no prename for it
        } else {
            // Every other category, and all news, show the name in black with the label removed
            // from the layout.
            nameView.setTypeface(BaseActivity.robotoBlack);
            preNameView.setVisibility(View.GONE);
        }
        nameView.setText(name);

        // check if description and text are null, so we hide their dividers
        if (description == null && text == null) {
            descriptionBottomDivider.setVisibility(View.GONE);
            textBottomDivider.setVisibility(View.GONE);
        }

        // for lines, the description is built from all matching places
        if (categoryId.equals("32")) {
            // For category "32" the description is collected from all active local places whose
            // name ends with this name, because the pattern has a leading % only. For example,
            // "12" matches "12" and "Route 12" but not "12A".
            List<Place> placeList = PlaceController.fetchLocalPlaces(
                    getDatabase(),
                    getActivity(),
                    null,
                    "is_active =1 AND name LIKE ?",
                    new String[] { "%" + name }, null).getPlace();

            // Each found description is appended with a newline, and the trim afterwards drops the
            // final newline.
            for (Place plc : placeList) {
                if (plc.getDescription() != null)
                    descriptionView.append(plc.getDescription() + "\n");
            }
            descriptionView.setText(descriptionView.getText().toString()
                    .trim());

        }
        // else if we are in other cases
        // set description normally
        else {
            if (description != null) {
                descriptionView.setText(description);
                descriptionView.setTypeface(BaseActivity.robotoLightItalic);
            } else {
                descriptionView.setVisibility(View.GONE);
                descriptionBottomDivider.setVisibility(View.GONE);
            }
        }

        // set text, lines have no text
        if (!categoryId.equals("32")) {
            // When the text is missing, the divider above it is hidden too. Category "32" never
            // shows a text.
            if (text != null) {
                textView.setText(text);
                textView.setTypeface(BaseActivity.robotoLight);
            } else {
                textView.setVisibility(View.GONE);
                descriptionBottomDivider.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.GONE);
            descriptionBottomDivider.setVisibility(View.GONE);
        }

        // set the four fields(address,phone,email,web)
        // if some of them are null, we delete them
        // also if they are all null, we delete whole field
        if (address == null && phone == null && email == null && web == null) {
            fourItemsContainer.setVisibility(View.GONE);
            fourItemsBottomDivider.setVisibility(View.GONE);

        } else {
            if (address == null) {
                addressContainer.setVisibility(View.GONE);

            } else {
                addressTitleView.setText(AllStrings.getString("address"));
                addressTitleView.append(": ");
                addressTitleView.setTypeface(BaseActivity.robotoBlack);
                addressView.setText(address);
                addressView.setTypeface(BaseActivity.robotoLight);
            }
            if (phone == null) {
                phoneContainer.setVisibility(View.GONE);

            } else {
                phoneTitleView.setText(AllStrings.getString("phone"));
                phoneTitleView.append(": ");
                phoneTitleView.setTypeface(BaseActivity.robotoBlack);
                phoneView.setText(phone);
                phoneView.setTypeface(BaseActivity.robotoLight);
                // The phone row gets a white link colour but no movement method, unlike the email
                // and web rows below.
                phoneView.setLinkTextColor(Color.WHITE);

            }
            if (email == null) {
                emailContainer.setVisibility(View.GONE);

            } else {
                emailTitleView.setText(AllStrings.getString("email"));
                emailTitleView.append(": ");
                emailTitleView.setTypeface(BaseActivity.robotoBlack);
                emailView.setText(email);
                emailView.setTypeface(BaseActivity.robotoLight);
                // LinkMovementMethod lets the link spans in the email text react to taps.
                emailView.setMovementMethod(LinkMovementMethod.getInstance());
                emailView.setLinkTextColor(Color.WHITE);
            }
            if (web == null) {
                webContainer.setVisibility(View.GONE);

            } else {
                webTitleView.setText(AllStrings.getString("web"));
                webTitleView.append(": ");
                webTitleView.setTypeface(BaseActivity.robotoBlack);
                webView.setText(web);
                webView.setTypeface(BaseActivity.robotoLight);
                webView.setMovementMethod(LinkMovementMethod.getInstance());
                webView.setLinkTextColor(Color.WHITE);

            }
        }

        // set special services, hide them if null
        if (specialServices != null) {
            specialServicesView.setText(specialServices);
            specialServicesView.setTypeface(BaseActivity.robotoLight);
        } else {
            specialServicesView.setVisibility(View.GONE);
            specialServicesBottomDivider.setVisibility(View.GONE);
        }

        // placeId is a final copy of id, because id is assigned more than once and the
        // listeners need a final variable.
        final String placeId = id;

        // check if the user already checked if he went there
        // we want the state in order to choose wich one to check
        // if he is not a registered user, we offer him to login
        if (parcelableObject.describeContents() == 6) {
            wasTheres = WasThereController.fetchLocalWasTheres(
                    getDatabase(), null,
                    "id_place=?",
                    new String[] { placeId });

            // add the onclick listener to the favourite
            // so we add or remove this place from our favourites
            favourite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if we are not user we offer him to login
                    if (BaseActivity.fenmelixConfig.getUserId().equals(
                            "0")) {
                        utilityDialogs.showOfferToLoginDialog(AllStrings
                                .getString("should_be_logged_in_add_favourite"));
                    }
                    // if we are registered user
                    // we can add or remove favourite place
                    else {

                        // check the state of the place
                        // basically check if already we have added the place
                        // to
                        // our will_go or were_there or no one
                        wasTheres = WasThereController
                                .fetchLocalWasTheres(
                                        getDatabase(),
                                        null,
                                        "id_place=?",
                                        new String[] { placeId });
                        // create the dialog with radio button
                        // containing the available choices
                        AlertDialog.Builder bld = new Builder(
                                ViewSingleItemFragment.this.getActivity());
                        final String removeFromFavourites = AllStrings
                                .getString("remove_from_favourites");
                        final String iWillGoThere = AllStrings
                                .getString("i_will_go");
                        final String iWasThere = AllStrings
                                .getString("i_was_there");
                        // if we have no state for this place
                        // we hide one of the choices
                        if (wasTheres.getWas_there().size() == 0) {
                            bld.setSingleChoiceItems(new String[] {
                                    iWillGoThere, iWasThere }, -1,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            selectedItem = which + 1;

                                        }
                                    });
                        }
                        // otherwise we preselect the current state
                        // (will go or was there)
                        else {
                            // A stored was_there of "0" preselects "will go" (index 1) and any
                            // other value preselects "was there" (index 2). Here the indexes equal
                            // the switch cases directly. If the user saves without tapping,
                            // selectedItem is still -1 and nothing changes.
                            int checkedItem = wasTheres.getWas_there().get(0)
                                    .getWas_there().equals("0") ? 1 : 2;
                            bld.setSingleChoiceItems(new String[] {
                                    removeFromFavourites, iWillGoThere,
                                    iWasThere }, checkedItem,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            selectedItem = which;
                                        }
                                    });
                        }
                        // start the dialog
                        bld.setPositiveButton(AllStrings.getString("save"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        SQLiteDatabase dataBase = getDatabase();

                                        // Only a tap in the list sets selectedItem, so Save
                                        // without a choice falls through to default and stores
                                        // nothing.
                                        switch (selectedItem) {
                                        // remove the place from both lists
                                        case 0:
                                            // remove it
                                            dataBase.delete(
                                                    "was_there",
                                                    "id_place=?",
                                                    new String[] { placeId });
                                            break;
                                        // save the place in the will go
                                        // list
                                        case 1:
                                            // if there is no object in the
                                            // database,we
                                            // should create new
                                            if (wasTheres.getWas_there().size() == 0) {
                                                // A new entry is marked not uploaded and set to "0"
                                                // (will go). Setting was_there after adding it to
                                                // the list still takes effect, because the list
                                                // holds this same object.
                                                WasThere wasThere = new WasThere();
                                                wasThere.setUploaded("0");
                                                wasThere.setId_place(placeId);
                                                List<WasThere> wasThereList = new ArrayList<WasThere>();
                                                wasThereList.add(wasThere);
                                                wasTheres
                                                        .setWas_there(wasThereList);
                                                wasThere.setWas_there("0");
                                            }
                                            // we have something, so we
                                            // should change it to will_go
                                            else {
                                                // An existing first entry is updated in place, then
                                                // removed and appended again, so it moves to the end
                                                // of the list when there are several.
                                                WasThere wasThere = wasTheres
                                                        .getWas_there()
                                                        .get(0);
                                                wasThere.setUploaded("0");
                                                wasThere.setWas_there("0");
                                                wasTheres.getWas_there()
                                                        .remove(0);
                                                wasTheres.getWas_there()
                                                        .add(wasThere);
                                            }

                                            // The whole wasTheres collection is stored, not only
                                            // the changed entry.
                                            new WasThereController("", "")
                                                    .storeWasTheres(dataBase,
                                                    wasTheres);

                                            break;
                                        // save the place in the was_there
                                        // list
                                        case 2:
                                            // if there is no object in the
                                            // database,we
                                            // should create new
                                            if (wasTheres.getWas_there().size() == 0) {
                                                // Same as the will-go case, but with was_there "1".
                                                WasThere wasThere = new WasThere();
                                                wasThere.setUploaded("0");
                                                wasThere.setWas_there("1");
                                                wasThere.setId_place(placeId);
                                                List<WasThere> wasThereList = new ArrayList<WasThere>();
                                                wasThereList.add(wasThere);
                                                wasTheres
                                                        .setWas_there(wasThereList);
                                            }
                                            // we have something, so we
                                            // should change it to
                                            // was_there
                                            else {
                                                WasThere wasThere = wasTheres
                                                        .getWas_there()
                                                        .get(0);
                                                wasThere.setUploaded("0");
                                                wasThere.setWas_there("1");
                                                wasTheres.getWas_there()
                                                        .remove(0);
                                                wasTheres.getWas_there()
                                                        .add(wasThere);
                                            }

                                            new WasThereController("", "")
                                                    .storeWasTheres(dataBase,
                                                    wasTheres);

                                            break;

                                        default:
                                            // nothing had changed
                                            break;
                                        }

                                    }
                                }).setNegativeButton(AllStrings.getString("cancel"), null);

                        // show it
                        AlertDialog alert = bld.create();
                        // Touching outside the dialog cancels it, like the cancel button, and
                        // nothing is stored.
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();

                        // show() returns without waiting for the user, so this reset runs as the
                        // dialog opens and each opening starts from -1.
                        selectedItem = -1;
                    }
                }
            });
        }
        // if we are not places we don't need to show the add to favourites
        // button
        else {
            // INVISIBLE keeps the heart's space in the layout, whereas GONE would collapse it.
            favourite.setVisibility(View.INVISIBLE);
        }

        // get the average ragings and the number of ratings from database
        float average = 0;
        // Grouped by id_place, this query returns one row when the place has reviews and no row
        // otherwise. So moveToFirst chooses between the rating layout and the "no reviews" text.
        final Cursor cursor = getDatabase().query(
                "review",
                new String[] { "ROUND(COUNT(*),2)",
                        "AVG(stars)" },
                "id_place=?", new String[] { id },
                "id_place", null, null);
        // we have rating, so we should show the ratings layout
        if (cursor.moveToFirst()) {

            // numberOfRatings
            final int ratingCount = Integer.parseInt(cursor
                    .getString(0)); // number of ratings gotten from db
            String numberInString = "";

            // avarage
            average = Float.parseFloat(cursor.getString(1));
            // Two decimals in both directions, so an average of 3.5 prints as "3.50" with the
            // locale's separator.
            final NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);

            // set number of ratings
            if (BaseActivity.fenmelixConfig.getLanguage().equals("1")) {
                // With language "1" the "reviews" string is used for counts of 2, 3 and 4 and
                // "review" for all others, such as 1, 5 or 11. With language "2", "review" is used
                // only for 1. Any other language leaves the text empty.
                numberInString = ratingCount
                        + " "
                        + ((ratingCount == 2 || ratingCount == 3 || ratingCount == 4) ? AllStrings
                                .getString("reviews") : AllStrings
                                .getString("review"));
            } else if (BaseActivity.fenmelixConfig.getLanguage().equals("2")) {
                numberInString = ratingCount
                        + " "
                        + ((ratingCount == 1) ? AllStrings
                                .getString("review") : AllStrings
                                .getString("reviews"));
            }

            numberOfRatings.setText(numberInString);
            numberOfRatings.setTypeface(BaseActivity.robotoLightItalic);

            // set average rating
            averageRating.setText(nf.format(average));
            averageRating.setTypeface(BaseActivity.robotoBlackItalic);

            // rating and comments text must be translated
            commentHeader.setTypeface(BaseActivity.robotoBlack);
            commentHeader.setText(AllStrings.getString("rating_and_comments"));

            // ratings
            starRatingText5.setText(AllStrings.getString("star_rating_text_5"));
            starRatingText5.setTypeface(BaseActivity.robotoLightItalic);
            starRatingText4.setText(AllStrings.getString("star_rating_text_4"));
            starRatingText4.setTypeface(BaseActivity.robotoLightItalic);
            starRatingText3.setText(AllStrings.getString("star_rating_text_3"));
            starRatingText3.setTypeface(BaseActivity.robotoLightItalic);
            starRatingText2.setText(AllStrings.getString("star_rating_text_2"));
            starRatingText2.setTypeface(BaseActivity.robotoLightItalic);
            starRatingText1.setText(AllStrings.getString("star_rating_text_1"));
            starRatingText1.setTypeface(BaseActivity.robotoLightItalic);

            starRatingCount5.setTypeface(BaseActivity.robotoLightItalic);
            starRatingCount4.setTypeface(BaseActivity.robotoLightItalic);
            starRatingCount3.setTypeface(BaseActivity.robotoLightItalic);
            starRatingCount2.setTypeface(BaseActivity.robotoLightItalic);
            starRatingCount1.setTypeface(BaseActivity.robotoLightItalic);

            // set the number of ratings for every star value
            final Cursor cursor1 = getDatabase()
                    .query("review",
                            new String[] {
                                    "stars",
                                    "COUNT(*)" },
                            "id_place=?",
                            new String[] { id }, "stars",
                            null, null);

            if (cursor1.moveToFirst()) {
                String oneStars;
                String twoStars;
                String threeStars;
                String fourStars;
                String fiveStars;
                int ratingBar5;
                int ratingBar4;
                int ratingBar3;
                int ratingBar2;
                int ratingBar1;
                float share;
                // Each row is compared against the values 1 to 5 in turn, and at most one block
                // matches. A star value with no reviews leaves its count and bar at the layout
                // defaults. For example, 3 five-star reviews out of 8 give 3/8 = 0.375, so the bar
                // is set to 37.
                for (int i = 0; i < cursor1.getCount(); i++) {
                    oneStars = cursor1
                            .getString(cursor1
                                    .getColumnIndex("stars"));
                    if (oneStars != null && oneStars.equals("1")) {
                        starRatingCount1.setText(cursor1.getString(1));
                        ratingBar1 = Integer.parseInt(cursor1.getString(1));
                        share = (float) ratingBar1 / (float) ratingCount;
                        starRatingBar1.setProgress((int) (100 * share));
                    }
                    twoStars = cursor1
                            .getString(cursor1
                                    .getColumnIndex("stars"));
                    if (twoStars != null && twoStars.equals("2")) {
                        starRatingCount2.setText(cursor1.getString(1));
                        ratingBar2 = Integer.parseInt(cursor1.getString(1));
                        share = (float) ratingBar2 / (float) ratingCount;
                        starRatingBar2.setProgress((int) (100 * share));
                    }
                    threeStars = cursor1
                            .getString(cursor1
                                    .getColumnIndex("stars"));
                    if (threeStars != null && threeStars.equals("3")) {
                        starRatingCount3.setText(cursor1.getString(1));
                        ratingBar3 = Integer.parseInt(cursor1.getString(1));
                        share = (float) ratingBar3 / (float) ratingCount;
                        starRatingBar3.setProgress((int) (100 * share));

                    }
                    fourStars = cursor1
                            .getString(cursor1
                                    .getColumnIndex("stars"));
                    if (fourStars != null && fourStars.equals("4")) {
                        starRatingCount4.setText(cursor1.getString(1));
                        ratingBar4 = Integer.parseInt(cursor1.getString(1));
                        share = (float) ratingBar4 / (float) ratingCount;
                        starRatingBar4.setProgress((int) (100 * share));
                    }

                    fiveStars = cursor1
                            .getString(cursor1
                                    .getColumnIndex("stars"));
                    if (fiveStars != null && fiveStars.equals("5")) {
                        starRatingCount5.setText(cursor1.getString(1));
                        ratingBar5 = Integer.parseInt(cursor1.getString(1));
                        share = (float) ratingBar5 / (float) ratingCount;
                        starRatingBar5.setProgress((int) (100 * share));
                    }
                    cursor1.moveToNext();
                }
                cursor1.close();
            }

            // get the number of reviews that had text, or comment
            final Cursor notNullCursor = getDatabase().query(
                    "review", new String[] { "COUNT(*)" },
                    "id_place=? AND text NOT NULL",
                    new String[] { id }, null, null, null);
            if (notNullCursor.moveToFirst()) {
                numberOfNotNullRatings = Integer.parseInt(notNullCursor.getString(0));
                notNullCursor.close();

                // set ExpandableHeightGridView to expand
                commentsList.setExpanded(true);

                // set loadMoreComments textView
                loadMoreComments.setText(AllStrings
                        .getString("load_more_comments"));
                loadMoreComments.setTypeface(BaseActivity.robotoLightItalic);

                // set the on click listener to it we load other comments and
                // refresh the list
                loadMoreComments.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // load the new reviews
                        loadReviews(placeId);

                        // refresh the list
                        commentsList.invalidateViews();
                    }
                });

                // load the first reviews(comments)
                loadReviews(id);

                // set the adapter to the list
                commentsList.setAdapter(new ViewSingleCommentAdapter(
                        getActivity(), reviews, getActivity().getIntent()
                                .getStringExtra(
                                        "LIST_CATEGORY_ACTION")));
            }
        }

        // we have no rating, so we shouldn't display the stars and
        // the rating container, only averageRating with the "no reviews" text
        else {
            // No reviews: a larger "no reviews" text replaces the average, and both the per-star
            // breakdown and the summary stars are removed.
            averageRating.setText(AllStrings.getString("no_reviews"));
            averageRating.setTypeface(BaseActivity.robotoLightItalic);
            averageRating.setTextSize(20);

            // we hide the container which contains the stars
            ratingContainer.setVisibility(View.GONE);
            starsContainer.setVisibility(View.GONE);
        }

        // change the colors of all top and bottom divider
        // we based on this color all our editorial colors
        String wasThere = "-1";
        if (wasTheres != null) {
            if (wasTheres.getWas_there().size() == 0)
                wasThere = "-1";
            else
                wasThere = wasTheres.getWas_there().get(0).getWas_there();
        }
        // Runs after the rating query and the was_there fetch, because it needs the final average
        // and state.
        changeDividerColorAndImages(v, average, wasThere, parcelableObject);

        cursor.close();

        // get(0) throws IndexOutOfBoundsException when the user has no review for this place. The
        // catch then leaves myReview as it was. The log line uses the place id as its tag and the
        // stars as its message.
        try {
        	// the current user comment for this place
            myReview = ReviewController
                    .fetchLocalReviews(
                            getDatabase(),
                            null,
                            "id_user=? AND id_place=?",
                            new String[] { BaseActivity.fenmelixConfig
                                    .getUserId(), placeId }).getReview()
                    .get(0);

            Log.v(myReview.getId_place(), myReview.getStars());
        } catch (IndexOutOfBoundsException e) {
        }

        // If we are in places set the onclick listener
        if (parcelableObject.describeContents() == 6) {
            // Rating is offered only for places; news remove the button and its divider.
            addReview.setText(AllStrings.getString("rate_and_comment"));
            addReview.setTypeface(BaseActivity.robotoBlack);

            // user can add rating
            addReview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // If the user is not logged in we show log in dialog
                    if (BaseActivity.fenmelixConfig.getUserId().equals("0")) {
                        utilityDialogs
                                .showOfferToLoginDialog(AllStrings
                                        .getString("should_be_logged_in_add_comment"));
                    }

                    // The user is logged in, we show rate and comment dialog
                    else {

                        // A full-screen translucent dialog; its window background is set to the
                        // mask colour after show().
                        final Dialog dialog = new Dialog(getActivity(),
                                android.R.style.Theme_Translucent_NoTitleBar);

                        dialog.setContentView(R.layout.rate_and_comment_dialog);
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawableResource(
                                R.color.mask);

                        // find views
                        final EditText comment = (EditText) dialog
                                .findViewById(R.id.rate_and_comment_dialog_comment);

                        // These dialog stars shadow the fields of the same names, which hold the
                        // summary stars on the page.
                        final ImageView star1 = (ImageView) dialog
                                .findViewById(R.id.rate_and_comment_dialog_star_1);
                        final ImageView star2 = (ImageView) dialog
                                .findViewById(R.id.rate_and_comment_dialog_star_2);
                        final ImageView star3 = (ImageView) dialog
                                .findViewById(R.id.rate_and_comment_dialog_star_3);
                        final ImageView star4 = (ImageView) dialog
                                .findViewById(R.id.rate_and_comment_dialog_star_4);
                        final ImageView star5 = (ImageView) dialog
                                .findViewById(R.id.rate_and_comment_dialog_star_5);

                        final ImageView[] starImages = new ImageView[] { star1,
                                star2, star3, star4, star5 };

                        // An existing review fills in its stars and text and sets the stars field.
                        // The Save button still stays disabled until a star is tapped.
                        if (myReview != null) {// set stored data on UI
                            setStarsByNumberOfFullStars(starImages,
                                    Integer.parseInt(myReview.getStars()));
                            comment.setText(myReview.getText());
                            stars = Integer.parseInt(myReview.getStars());
                        } else {
                            setStarsByNumberOfFullStars(starImages, 0);
                        }

                        final TextView cancel = (TextView) dialog
                                .findViewById(R.id.rate_and_comment_dialog_cancel);
                        cancel.setText(AllStrings
                                .getString("cancel"));
                        cancel.setTypeface(BaseActivity.robotoLight);
                        // Closes the dialog without touching myReview or the database.
                        cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // close the dialog box
                                dialog.dismiss();
                            }
                        });

                        final TextView save = (TextView) dialog
                                .findViewById(R.id.rate_and_comment_dialog_rate);
                        // the save button stays disabled until a star is
                        // chosen
                        save.setEnabled(false);
                        save.setClickable(false);
                        save.setText(AllStrings.getString("save"));
                        save.setTypeface(BaseActivity.robotoLight);
                        save.setOnClickListener(new OnClickListener() {

                            @SuppressLint("SimpleDateFormat")
                            @Override
                            public void onClick(View v) {
                                // if myReview is null
                                // we should create a new review
                                // if myReview is not null, the current values
                                // will
                                // simply be overwritten and or deleted
                                if (myReview == null)
                                    myReview = new Review();

                                // save all the values from EditText and from
                                // ImageView
                                myReview.setId_place(placeId);
                                myReview.setStars(Integer.toString(stars));
                                String commentText = comment.getText().toString()
                                        .trim();
                                // if the text is equal to "" we have no text to
                                // store
                                myReview.setText(commentText.equals("") ? null
                                        : commentText);
                                myReview.setTime(new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss")
                                        .format(new Date()));
                                myReview.setId_user(BaseActivity.fenmelixConfig.getUserId());
                                myReview.setUploaded("0");
                                myReview.save(getDatabase());

                                // close the dialog box
                                dialog.dismiss();
                            }
                        });

                        // set the onclick listeners for every star ImageView
                        // e.g. when clicking a star ImageView we mark that star
                        // and all stars with lower importance;
                        // on all other ImageViews all stars are false
                        // also enable the save button

                        star1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                save.setEnabled(true);

                                // A ColorStateList takes the first state set that matches: pressed
                                // gives grey, focused gives grey, and the empty set matches
                                // everything else as white. The empty set therefore has to come
                                // last.
                                save.setTextColor(new ColorStateList(
                                        new int[][] {
                                                new int[] { android.R.attr.state_pressed },
                                                new int[] { android.R.attr.state_focused },
                                                new int[0] }, new int[] {
                                                Color.GRAY, Color.GRAY,
                                                Color.WHITE }));

                                setStarsByNumberOfFullStars(starImages, 1);
                                stars = 1;
                            }
                        });

                        // Same as the first star listener, with two stars.
                        star2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                save.setEnabled(true);
                                save.setTextColor(new ColorStateList(
                                        new int[][] {
                                                new int[] { android.R.attr.state_pressed },
                                                new int[] { android.R.attr.state_focused },
                                                new int[0] }, new int[] {
                                                Color.GRAY, Color.GRAY,
                                                Color.WHITE }));

                                setStarsByNumberOfFullStars(starImages, 2);
                                stars = 2;
                            }
                        });

                        // Same as the first star listener, with three stars.
                        star3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                save.setEnabled(true);
                                save.setTextColor(new ColorStateList(
                                        new int[][] {
                                                new int[] { android.R.attr.state_pressed },
                                                new int[] { android.R.attr.state_focused },
                                                new int[0] }, new int[] {
                                                Color.GRAY, Color.GRAY,
                                                Color.WHITE }));

                                setStarsByNumberOfFullStars(starImages, 3);
                                stars = 3;
                            }
                        });

                        // Same as the first star listener, with four stars.
                        star4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                save.setEnabled(true);
                                save.setTextColor(new ColorStateList(
                                        new int[][] {
                                                new int[] { android.R.attr.state_pressed },
                                                new int[] { android.R.attr.state_focused },
                                                new int[0] }, new int[] {
                                                Color.GRAY, Color.GRAY,
                                                Color.WHITE }));

                                setStarsByNumberOfFullStars(starImages, 4);
                                stars = 4;
                            }
                        });

                        // Same as the first star listener, with five stars.
                        star5.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                save.setEnabled(true);

                                save.setTextColor(new ColorStateList(
                                        new int[][] {
                                                new int[] { android.R.attr.state_pressed },
                                                new int[] { android.R.attr.state_focused },
                                                new int[0] }, new int[] {
                                                Color.GRAY, Color.GRAY,
                                                Color.WHITE }));

                                setStarsByNumberOfFullStars(starImages, 5);
                                stars = 5;
                            }
                        });

                        // Enter only hides the keyboard, and only once a star is chosen. Returning
                        // false lets the EditText still handle the key itself.
                        comment.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode,
                                    KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN
                                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                                    if (stars != 0) {
                                        InputMethodManager imm = (InputMethodManager) getActivity()
                                                .getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(
                                                comment.getWindowToken(), 0);
                                    }
                                }
                                return false;
                            }
                        });

                    }
                }
            });
        } else {
            // remove the view which enable add a rating
            addReview.setVisibility(View.GONE);
            addReviewBottomDivider.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * This method change color of top and bottom divider image depending on our
     * editorial color
     */
    private void changeDividerColorAndImages(View v, float average,
            String wasThere, Parcelable parcelableObject) {
        // get the comefrom action to see if we should set newsColor or other
        // color
        String list_category_action = getActivity().getIntent()
                .getStringExtra("LIST_CATEGORY_ACTION");
        // The intent extra takes priority over the object's own type. An action value not listed
        // here leaves the layout's default colours and icons.
        if (list_category_action != null) {

            if (list_category_action.equals("ABOUT_TOWN")) {
                setAboutTownColor(wasThere, average);
            } else if (list_category_action.equals("DRINK_NIGHT_LIFE")) {
                setNightlifeColor(wasThere, average);
            } else if (list_category_action.equals("NEWS")) {
                setNewsColor();
            } else if (list_category_action.equals("ACCOMMODATION")) {
                setAccommodationColor(wasThere, average);
            } else if (list_category_action.equals("FOOD")) {
                setFoodColor(wasThere, average);
            } else if (list_category_action.equals("SERVICE_INFO")) {
                setServiceInfoColor(wasThere, average);
            } else if (list_category_action.equals("SHOPING")) {
                setShopingColor(wasThere, average);
            }
        } else {
            // Without the extra, a describeContents() of 4 is drawn as news. Anything else is cast
            // to Place, and its category flags are checked in a fixed order where the first "1"
            // wins.
            if (parcelableObject.describeContents() == 4) {
                setNewsColor();
            } else {
                // Any value other than 4 is cast to Place here. When no flag is "1", nothing is
                // changed.
                Place plc = (Place) parcelableObject;
                PlaceCategory plcCategory = plc.getPlaceCategory();
                // for places we pick the color from the category flags
                if (plcCategory.getIs_about_town().equals("1")) {
                    setAboutTownColor(wasThere, average);
                } else if (plcCategory.getIs_nightlife().equals("1")) {
                    setNightlifeColor(wasThere, average);
                } else if (plcCategory.getIs_accommodation().equals("1")) {
                    setAccommodationColor(wasThere, average);
                } else if (plcCategory.getIs_food().equals("1")) {
                    setFoodColor(wasThere, average);
                } else if (plcCategory.getIs_service_info().equals("1")) {
                    setServiceInfoColor(wasThere, average);
                } else if (plcCategory.getIs_shoping().equals("1")) {
                    setShopingColor(wasThere, average);
                }

            }

        }
    }

    /**
     * Every category setter follows the same pattern with its own resources: both dividers, the
     * marker, all five progress bars, the heart chosen by wasThere, and the summary stars chosen
     * by average.
     */
    private void setAboutTownColor(String wasThere, float average) {
        topDivider.setBackgroundResource(R.color.about_town_color);
        bottomDivider.setBackgroundResource(R.color.about_town_color);
        marker.setImageResource(R.drawable.marker_about_town);
        setProgressBarDrawable(R.drawable.progress_bar_style_about_town);
        setFavouriteResources(wasThere, R.drawable.heart_full_checked_about_town,
                R.drawable.heart_full_about_town, R.drawable.heart_empty_about_town);
        setStarResources(average, R.drawable.star_small_full_about_town,
                R.drawable.star_small_half_about_town,
                R.drawable.star_small_empty_about_town);
    }

    private void setNightlifeColor(String wasThere, float average) {
        topDivider.setBackgroundResource(R.color.nightlife_color);
        bottomDivider.setBackgroundResource(R.color.nightlife_color);
        marker.setImageResource(R.drawable.marker_nightlife);
        setProgressBarDrawable(R.drawable.progress_bar_style_nightlife);
        setFavouriteResources(wasThere, R.drawable.heart_full_checked_nightlife,
                R.drawable.heart_full_nightlife, R.drawable.heart_empty_nightlife);
        setStarResources(average, R.drawable.star_small_full_nightlife,
                R.drawable.star_small_half_nightlife,
                R.drawable.star_small_empty_nightlife);
    }

    /**
     * News have no ratings or favourites, so the marker, heart, top container, rating container
     * and count are removed. The stars and bars are left untouched.
     */
    private void setNewsColor() {
        topDivider.setBackgroundResource(R.color.news_color);
        bottomDivider.setBackgroundResource(R.color.news_color);
        marker.setVisibility(View.GONE);
        favourite.setVisibility(View.GONE);
        relativeLayoutTopContainer.setVisibility(View.GONE);
        ratingContainer.setVisibility(View.GONE);
        numberOfRatings.setVisibility(View.GONE);
    }

    private void setAccommodationColor(String wasThere, float average) {
        topDivider.setBackgroundResource(R.color.accommodation_color);
        bottomDivider.setBackgroundResource(R.color.accommodation_color);
        marker.setImageResource(R.drawable.marker_accommodation);
        setProgressBarDrawable(R.drawable.progress_bar_style_accommodation);
        setFavouriteResources(wasThere,
                R.drawable.heart_full_checked_accommodation,
                R.drawable.heart_full_accommodation,
                R.drawable.heart_empty_accommodation);
        setStarResources(average, R.drawable.star_small_full_accommodation,
                R.drawable.star_small_half_accommodation,
                R.drawable.star_small_empty_accommodation);
    }

    private void setFoodColor(String wasThere, float average) {
        topDivider.setBackgroundResource(R.color.food_color);
        bottomDivider.setBackgroundResource(R.color.food_color);
        marker.setImageResource(R.drawable.marker_food);
        setProgressBarDrawable(R.drawable.progress_bar_style_food);
        setFavouriteResources(wasThere, R.drawable.heart_full_checked_food,
                R.drawable.heart_full_food, R.drawable.heart_empty_food);
        setStarResources(average, R.drawable.star_small_full_food,
                R.drawable.star_small_half_food,
                R.drawable.star_small_empty_food);
    }

    private void setServiceInfoColor(String wasThere, float average) {
        topDivider.setBackgroundResource(R.color.service_info_color);
        bottomDivider.setBackgroundResource(R.color.service_info_color);
        marker.setImageResource(R.drawable.marker_service_info);
        setProgressBarDrawable(R.drawable.progress_bar_style_service_info);
        setFavouriteResources(wasThere,
                R.drawable.heart_full_checked_service_info,
                R.drawable.heart_full_service_info,
                R.drawable.heart_empty_service_info);
        setStarResources(average, R.drawable.star_small_full_service_info,
                R.drawable.star_small_half_service_info,
                R.drawable.star_small_empty_service_info);

    }

    private void setShopingColor(String wasThere, float average) {
        topDivider.setBackgroundResource(R.color.shoping_color);
        bottomDivider.setBackgroundResource(R.color.shoping_color);
        marker.setImageResource(R.drawable.marker_shopping);
        setProgressBarDrawable(R.drawable.progress_bar_style_shopping);
        setFavouriteResources(wasThere, R.drawable.heart_full_checked_shopping,
                R.drawable.heart_full_shopping, R.drawable.heart_empty_shopping);
        setStarResources(average, R.drawable.star_small_full_shopping,
                R.drawable.star_small_half_shopping,
                R.drawable.star_small_empty_shopping);
    }

    /**
     * The first star is always full, even for an average of 0. Star n is full from n-0.25 and half
     * from n-0.75. For example, 3.4 gives stars one to three full, the fourth half (3.4 ≥ 3.25)
     * and the fifth empty.
     */
    private void setStarResources(float average, int full, int half, int empty) {
        // set the average rating stars

        // set the first star
        star1.setImageResource(full);

        // set the second star
        if (average >= 1.75f) {
            star2.setImageResource(full);
        } else if (average >= 1.25f) {
            star2.setImageResource(half);
        } else {
            star2.setImageResource(empty);
        }

        // set the third star
        if (average >= 2.75f) {
            star3.setImageResource(full);
        } else if (average >= 2.25f) {
            star3.setImageResource(half);
        } else {
            star3.setImageResource(empty);
        }

        // set the fourth star
        if (average >= 3.75f) {
            star4.setImageResource(full);
        } else if (average >= 3.25f) {
            star4.setImageResource(half);
        } else {
            star4.setImageResource(empty);
        }

        // set the fifth star
        if (average >= 4.75f) {
            star5.setImageResource(full);
        } else if (average >= 4.25f) {
            star5.setImageResource(half);
        } else {
            star5.setImageResource(empty);
        }
    }

    /**
     * Picks the heart icon from the stored was_there value; "-1" and any other value fall to the
     * empty heart.
     */
    private void setFavouriteResources(String wasThere, int fullChecked,
            int full, int empty) {
        // "1": was there
        if (wasThere.equals("1")) {
            favourite.setImageResource(fullChecked);
        }
        // "0": will go there
        else if (wasThere.equals("0")) {
            favourite.setImageResource(full);
        }
        // neither
        else {
            favourite.setImageResource(empty);
        }
    }

    /**
     * Applies the same drawable resource to all five per-star bars.
     */
    private void setProgressBarDrawable(int drawableId) {
        starRatingBar5.setProgressDrawable(getActivity().getResources()
                .getDrawable(drawableId));
        starRatingBar4.setProgressDrawable(getActivity().getResources()
                .getDrawable(drawableId));
        starRatingBar3.setProgressDrawable(getActivity().getResources()
                .getDrawable(drawableId));
        starRatingBar2.setProgressDrawable(getActivity().getResources()
                .getDrawable(drawableId));
        starRatingBar1.setProgressDrawable(getActivity().getResources()
                .getDrawable(drawableId));
    }

    /**
     * Reads the next page of at most 5 commented reviews into the reviews list. With 12 commented
     * reviews, the calls use "0, 5", then "5, 5", then "10, 2", and the third call also hides the
     * load-more button. With 0 the first call already uses "0, 0" and hides it.
     */
    private void loadReviews(String idPlace) {

        // get reviews, "offset, count" limit
        String limit;
        if (loadedReviews + 5 < numberOfNotNullRatings) {
            limit = loadedReviews + ", 5";
        } else {
            limit = loadedReviews + ", " + (numberOfNotNullRatings - loadedReviews);
            // if it is the last page
            // we remove the load more comments button
            loadMoreComments.setVisibility(View.GONE);
            loadMoreCommentsBottomDivider.setVisibility(View.GONE);
        }
        // increase loaded reviews
        loadedReviews += 5;

        // SQLite reads a limit of the form "a, b" as offset a followed by count b.
        final Cursor cursor = getDatabase()
                .query("review",
                        new String[] { "stars", "time",
                                "text" },
                        "id_place=? AND text NOT NULL", new String[] { idPlace }, null,
                        null, null, limit);
        // On a fresh cursor, moveToNext moves to the first row, like moveToFirst. Only stars, time
        // and text are copied into each new Review.
        if (cursor.moveToNext()) {
            // taking data from database
            for (int i = 0; i < cursor.getCount(); i++) {
                Review rev = new Review();
                rev.setStars(cursor.getString(0));
                rev.setTime(cursor.getString(1));
                rev.setText(cursor.getString(2));
                reviews.add(rev);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Fills the first n images and empties the rest; for example, 3 gives indexes 0 to 2 full and
     * 3 to 4 empty. It expects five images and a count from 0 to 5.
     */
    private void setStarsByNumberOfFullStars(ImageView[] star,
            int numberOfFullStars) {
        for (int i = 0; i < numberOfFullStars; i++)
            setStarDrawable(star[i], true);
        for (int i = numberOfFullStars; i < 5; i++)
            setStarDrawable(star[i], false);
    }

    /**
     * A missing extra falls back to the service info look; an action matching none of the checks
     * leaves the image unchanged.
     */
    private void setStarDrawable(ImageView star, boolean isFull) {
        // get the comefrom action to see the color of the stars
        String list_category_action = getActivity().getIntent()
                .getStringExtra("LIST_CATEGORY_ACTION");
        if (list_category_action == null)
            list_category_action = "SERVICE_INFO";

        // set the drawable depending on comeFrom string
        if (list_category_action.equals("FOOD")) {
            if (!isFull)
                star.setImageResource(R.drawable.star_small_empty_food);
            else
                star.setImageResource(R.drawable.star_small_full_food);
        }
        if (list_category_action.equals("ACCOMMODATION")) {
            if (!isFull)
                star.setImageResource(R.drawable.star_small_empty_accommodation);
            else
                star.setImageResource(R.drawable.star_small_full_accommodation);
        }
        if (list_category_action.equals("DRINK_NIGHT_LIFE")) {
            if (!isFull)
                star.setImageResource(R.drawable.star_small_empty_nightlife);
            else
                star.setImageResource(R.drawable.star_small_full_nightlife);
        }
        if (list_category_action.equals("SERVICE_INFO")) {
            if (!isFull)
                star.setImageResource(R.drawable.star_small_empty_service_info);
            else
                star.setImageResource(R.drawable.star_small_full_service_info);
        }
        if (list_category_action.equals("ABOUT_TOWN")) {
            if (!isFull)
                star.setImageResource(R.drawable.star_small_empty_about_town);
            else
                star.setImageResource(R.drawable.star_small_full_about_town);
        }
        if (list_category_action.equals("SHOPING")) {
            if (!isFull)
                star.setImageResource(R.drawable.star_small_empty_shopping);
            else
                star.setImageResource(R.drawable.star_small_full_shopping);
        }

    }

    /**
     * Fetched from the host activity on every call, so the fragment must be attached to a
     * BaseActivity.
     */
    private SQLiteDatabase getDatabase() {
        return ((BaseActivity) getActivity()).getDataBase();
    }
}
