/*
 * Shows one advert image as a pager page and opens a target when the image is tapped. newInstance
 * puts the image file name, web site and place id into the fragment's arguments. onCreateView
 * reads them back to load the image from the shared images folder and to pick the click target: a
 * browser for a web site, otherwise the single-item screen for the place.
 */
package com.fenmelix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmelix.android.views.ScaledImageView;

import java.io.File;

public class AdvertFragment extends Fragment {

  public static final String IMAGE = "IMAGE";
  public static final String WEB_SITE = "WEB_SITE";
  public static final String PLACE_ID = "PLACE_ID";

  /**
   * Values travel in the argument bundle rather than in fields, so they survive when the system
   * recreates the fragment.
   */
  public static final AdvertFragment newInstance(String advertImage, String webSite, String placeId) {
    AdvertFragment f = new AdvertFragment();

    Bundle args = new Bundle(3);
    args.putString(IMAGE, advertImage);
    args.putString(WEB_SITE, webSite);
    args.putString(PLACE_ID, placeId);
    f.setArguments(args);

    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    String advertImageLocation = getArguments().getString(IMAGE);
    final String webSite = getArguments().getString(WEB_SITE);
    final String placeId = getArguments().getString(PLACE_ID);

    View v = inflater.inflate(R.layout.advert_single_item, container, false);
    ScaledImageView advertImage = (ScaledImageView) v.findViewById(R.id.advert_image);
    // The name is resolved against BaseActivity.imagesFolder, so a BaseActivity's onCreate must
    // have set that folder before this view is built.
    advertImage.setImageURI(Uri.fromFile(new File(BaseActivity.imagesFolder, advertImageLocation)));
    advertImage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent;
        if (webSite != null) {
          if (webSite.startsWith("https://") || webSite.startsWith("http://")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webSite));
          } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://" + webSite));
          }

        } else {
          intent = new Intent(getActivity(), ViewSingleItemActivity.class);
          Log.v("placeId null?", String.valueOf(placeId == null));
          intent.putExtra("id", placeId);
        }
        startActivity(intent);
      }
    });
    return v;
  }
}
