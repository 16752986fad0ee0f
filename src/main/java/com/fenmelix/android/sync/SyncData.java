/*
 * Runs a full content sync on a background thread and reports progress as {stage, current, total}
 * triples to the splash screen. The steps run in a fixed order: download the map tile file once,
 * fetch and store each content type into SQLite, optionally wipe the images folder, then download
 * the images the stored rows reference. Status codes flow through every step: 1 means success, 0
 * means the map was already present, -1 means failure, and -2 means cancelled. `placeImages` is
 * filled during the database step and read by the image step. `progress` is the stage index that
 * every published triple carries.
 */
package com.fenmelix.android.sync;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fenmelix.android.BaseActivity;
import com.fenmelix.android.MainActivity;
import com.fenmelix.android.controllers.AdvertController;
import com.fenmelix.android.controllers.JokeController;
import com.fenmelix.android.controllers.NewsCategoryController;
import com.fenmelix.android.controllers.NewsController;
import com.fenmelix.android.controllers.PlaceCategoryController;
import com.fenmelix.android.controllers.PlaceController;
import com.fenmelix.android.controllers.ReviewController;
import com.fenmelix.android.controllers.WeatherController;
import com.fenmelix.android.models.Adverts;
import com.fenmelix.android.models.Jokes;
import com.fenmelix.android.models.News;
import com.fenmelix.android.models.NewsCategories;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.PlaceCategories;
import com.fenmelix.android.models.Places;
import com.fenmelix.android.models.Reviews;
import com.fenmelix.android.models.weather.Weather;
import com.fenmelix.android.strings.AllStrings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SyncData extends AsyncTask<Void, Integer, Integer> {

    private SQLiteDatabase dataBase;
    private Context context;
    private File sdcardFolder, packageFolder, mapFolder, imagesFolder, mapFile;
    private boolean syncImages;
    /**
     * `progress` is the stage index, bumped between steps; `numberOfImages` and `imagesProgress`
     * are the total and the running count for the image step's progress bar.
     */
    private int progress, numberOfImages, imagesProgress;
    /**
     * Stays null unless the database step ran on a non-initial sync; null makes `downloadImages`
     * fall back to every place image stored locally.
     */
    private List<String> placeImages = null;

    /**
     * Builds `<external storage>/<package name>/map` and `/images` up front, so the later steps
     * can write files into them without checking first.
     */
    public SyncData(SQLiteDatabase dataBase, Context context, boolean syncImages) {

        this.dataBase = dataBase;
        this.context = context;

        this.syncImages = syncImages;
        progress = 0;
        sdcardFolder = Environment.getExternalStorageDirectory();
        packageFolder = new File(sdcardFolder, context.getPackageName());

        // Create the ./map directory if it doesn't already exist.
        mapFolder = new File(packageFolder, "map");
        if (!mapFolder.exists())
            mapFolder.mkdirs();

        // Create the ./images directory if it doesn't already exist.
        imagesFolder = new File(packageFolder, "images");
        if (!imagesFolder.exists())
            imagesFolder.mkdirs();

        // Create the ./images/.nomedia file.
        File nomedia = new File(imagesFolder, ".nomedia");
        // The .nomedia marker keeps the Android media scanner from indexing the downloaded images;
        // a failure to create it is only logged and does not stop the sync.
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The existence of this file is what makes `downloadMap` skip the download, so a partial
        // file must never be left behind.
        mapFile = new File(mapFolder, "bl.mbtiles");

        numberOfImages = 0;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // Stage 0 covers the map download; the first triple is published before any work starts.
        publishProgress(new Integer[]{0, 0, 0});

        // Only -1 aborts here, because 0 (map already on disk) counts as success.
        int status = downloadMap();
        if (status == -1)
            return status;

        publishProgress(new Integer[]{++progress, 0, 0});

        // Both -1 (exception) and -2 (cancelled) abort, so the timestamp below is recorded only
        // after every content type was stored.
        status = downloadDataBase();
        if (status < 0)
            return status;

        // Set timestamp and delete images flag.
        BaseActivity.fenmelixConfig.setTimestamp();

        publishProgress(new Integer[]{++progress, 0, 0});

        // The delete-images flag is updated even when deletion was cancelled, before the status is
        // checked.
        status = deleteImages();
        BaseActivity.fenmelixConfig.setDeleteImages();
        if (status < 0)
            return status;

        publishProgress(new Integer[]{++progress, 0, 0});

        // `downloadImages` always returns 1, since per-image failures are absorbed inside
        // `downloadImage`.
        status = downloadImages();
        if (status == -1)
            return status;

        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Cancelled runs go to `onCancelled` instead of here, so in practice the else branch sees
        // a result of 1.
        if (result == -1) {
            Toast.makeText(context, AllStrings.getString("db_sync_failed"),
                    Toast.LENGTH_LONG).show();

            if (context instanceof SplashScreenActivity) {
                ((SplashScreenActivity) context).showAll();
            }

            /*
             * Resetting timestamp, so that we have a timestamp == initial
             * db fetch every time an error occurs.
             */
            BaseActivity.fenmelixConfig.resetTimestamp();
        } else {
            // `CLEAR_TOP` drops any activities above an existing `MainActivity` instance rather
            // than stacking a new one on top of them.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            if (context instanceof SplashScreenActivity) {
                ((SplashScreenActivity) context).finish();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The triple is forwarded unchanged; progress is only shown when the sync was started from
        // the splash screen.
        if (context instanceof SplashScreenActivity) {
            ((SplashScreenActivity) context).updateProgress(values);
        }
    }

    @Override
    protected void onCancelled(Integer result) {
        // A -1 on cancel comes from an interrupted map download; the partial file is deleted so
        // the next run downloads it again instead of skipping it. A -2 comes from the database or
        // delete step, and resetting the timestamp makes the next run start from the initial
        // fetch.
        if (result == -1) {
            mapFile.delete();
        } else if (result == -2) {
            BaseActivity.fenmelixConfig.resetTimestamp();
        }
    }

    private int downloadMap() {

        // An existing file returns 0, even if an earlier run left it incomplete.
        if (mapFile.exists()) {
            return 0;
        }

        InputStream input = null;
        OutputStream output = null;

        try {
            String fileUrl = "http://api.cityguide.example/maps/bl.mbtiles";
            String modifiedUrl = fileUrl.replaceAll(" ", "%20");

            // download the file
            URL url = new URL(modifiedUrl);
            // The connection is opened only to read the content length, which is -1 when the
            // server does not report it; the bytes themselves are read through a second stream
            // from `url.openStream()`.
            URLConnection conection = url.openConnection();
            conection.connect();

            // getting file length
            int lenghtOfFile = conection.getContentLength();

            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(url.openStream());

            // Output stream to write file
            output = new FileOutputStream(mapFile);

            // Chunk size is 2048 bytes; for example, after three full reads `total` is 6144 and
            // the triple `{progress, 6144, lenghtOfFile}` is published.
            byte data[] = new byte[2 * 1024];

            int count, total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);

                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress(
                        new Integer[]{progress, total, lenghtOfFile});

                // The partial file is kept here; `onCancelled` receives -1 and deletes it.
                if (isCancelled()) {
                    return -1;
                }
            }
            output.flush();

            return 1;

        } catch (Exception e) {
            // Any exception drops the partial file and falls through to return -1.
            mapFile.delete();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                }
            }
        }

        return -1;
    }

    private int downloadDataBase() {

        String locale = BaseActivity.fenmelixConfig.getLanguage();
        String timestamp = BaseActivity.fenmelixConfig.getTimestamp();
        // This is the initial-sync sentinel: the stored timestamp is compared against it, and
        // reviews are always fetched with it.
        String timestampDefault = "2010-01-01 00:00:00";
        String selectedTown = BaseActivity.fenmelixConfig.getTown();
        // Stays 1 unless an exception occurs; cancellation returns -2 directly.
        int success = 1;

        // Each content type follows the same order: fetch from the server, store into the
        // database, publish `{progress, n, 8}`, then check for cancellation. The first exception
        // skips all remaining types and yields -1.
        try {
            // News categories
            NewsCategoryController newsCategoryController = new NewsCategoryController(
                    locale, timestamp);

            NewsCategories newsCategories = newsCategoryController.fetchOnlineNewsCategories();

            newsCategoryController.storeNewsCategories(dataBase, newsCategories);

            publishProgress(new Integer[]{progress, 1, 8});

            if (isCancelled()) {
                return -2;
            }

            // Place categories
            PlaceCategoryController placeCategoryController = new PlaceCategoryController(
                    locale, timestamp);

            PlaceCategories placeCategories = placeCategoryController
                    .fetchOnlinePlaceCategories();

            placeCategoryController.storePlaceCategories(dataBase, placeCategories);

            publishProgress(new Integer[]{progress, 2, 8});

            if (isCancelled()) {
                return -2;
            }

            // Places
            PlaceController placesController = new PlaceController(selectedTown,
                    locale, timestamp);

            Places places = placesController.fetchOnlinePlaces();

            // On a non-initial sync, only the images of the places returned by this fetch are
            // queued; on the initial sync `placeImages` stays null, so `downloadImages` takes all
            // stored place images.
            if (!BaseActivity.fenmelixConfig.getTimestamp().equals(timestampDefault)) {
                placeImages = new ArrayList<String>();
                for (Place place : places.getPlace()) {
                    placeImages.add(place.getImage());
                }
                Log.v("images to download!", placeImages.size() + "");
            }

            placesController.storePlaces(dataBase, places);

            publishProgress(new Integer[]{progress, 3, 8});

            if (isCancelled()) {
                return -2;
            }

            Log.d("new places", places.getPlace().size() + "");

            // Adverts
            AdvertController advertController = new AdvertController(
                    selectedTown, locale, timestamp);

            Adverts adverts = advertController.fetchOnlineAdvert();

            advertController.storeAdverts(dataBase, adverts);

            publishProgress(new Integer[]{progress, 4, 8});

            if (isCancelled()) {
                return -2;
            }

            // Jokes
            JokeController jokeController = new JokeController(locale, timestamp);

            Jokes jokes = jokeController.fetchOnlineJokes();

            jokeController.storeJokes(dataBase, jokes);

            publishProgress(new Integer[]{progress, 5, 8});

            if (isCancelled()) {
                return -2;
            }

            // News
            NewsController newsController = new NewsController(selectedTown,
                    locale, timestamp);

            News news = newsController.fetchOnlineNews();

            newsController.storeNews(dataBase, news);

            publishProgress(new Integer[]{progress, 6, 8});

            if (isCancelled()) {
                return -2;
            }

            // Weather
            Weather w = WeatherController.getWeather(locale);

            // Weather is saved through the context instead of the database, and its own sync time
            // is recorded separately from the main timestamp.
            w.save(context);

            BaseActivity.fenmelixConfig.setLastWeatherSync();

            publishProgress(new Integer[]{progress, 7, 8});

            if (isCancelled()) {
                return -2;
            }

            // Reviews
            ReviewController reviewController = new ReviewController(timestampDefault);

            Reviews reviews = reviewController.fetchOnlineReviews();
            dataBase.delete("review", null, null);

            reviewController.storeReviews(dataBase, reviews);

            publishProgress(new Integer[]{progress, 8, 8});

            if (isCancelled()) {
                return -2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure inside the database step is reported as -1, so `onPostExecute` shows the
            // failure toast and resets the timestamp.
            success = -1;
        }

        return success;
    }

    private int downloadImages() {
        // Reset progress
        publishProgress(new Integer[]{progress, 0, 0});

        PlaceCategories placeCategories = PlaceCategoryController
                .fetchLocalPlaceCategories(dataBase, new String[]{"_id", "image"}, null, null);

        News news = null;

        NewsCategories newsCategories = NewsCategoryController
                .fetchLocalNewsCategories(dataBase, new String[]{"_id", "image"}, null, null);

        Adverts adverts = AdvertController
                .fetchLocalAdverts(dataBase, new String[]{"_id", "image"}, null, null);

        // News images and place images are included only when the task was created with
        // `syncImages`; category and advert images are always fetched.
        if (syncImages) {
            news = NewsController.fetchLocalNews(dataBase, new String[]{"_id", "image"}, null, null);

            if (placeImages == null) {
                placeImages = PlaceController.getImages(dataBase);
            }
        }

        // The total is counted from the list sizes before any download starts, so every progress
        // triple can carry the same denominator.
        numberOfImages += placeCategories.getPlaceCategory().size();
        numberOfImages += newsCategories.getNewsCategory().size();
        numberOfImages += adverts.getAdvert().size();

        if (syncImages) {
            numberOfImages += news.getNewsis().size();
            numberOfImages += placeImages.size();
        }

        publishProgress(new Integer[]{progress, 0, numberOfImages});

        for (String oneCatImage : placeCategories.getImages()) {
            downloadImage(oneCatImage);
        }

        for (String oneNewsCatImage : newsCategories.getImages()) {
            downloadImage(oneNewsCatImage);
        }

        for (String oneAdvertImage : adverts.getImages()) {
            downloadImage(oneAdvertImage);
        }

        if (syncImages) {
            for (String oneNewsImage : news.getImages()) {
                downloadImage(oneNewsImage);
            }

            for (String onePlaceImage : placeImages) {
                downloadImage(onePlaceImage);
            }
        }

        // Returns 1 even if individual downloads failed; those files are simply missing and get
        // retried on a later sync.
        return 1;
    }

    private void downloadImage(String image) {
        // A null image name is skipped without advancing the progress counter.
        if (image != null) {
            File imageFile = new File(imagesFolder, image);
            // Files already on disk are not downloaded again, and names that resolve outside the
            // images folder (for example "../x.png") are never written. The counter still advances
            // in both cases.
            if (isInsideImagesFolder(imageFile) && !imageFile.exists()) {
                downloadImage(image, imageFile);
            }
            publishProgress(new Integer[]{
                    progress,
                    ++imagesProgress,
                    numberOfImages});

        }
    }

    private boolean isInsideImagesFolder(File file) {
        try {
            // The trailing separator stops a sibling folder such as "images2" from passing the
            // prefix test; for example, "images/../a.png" canonicalises outside the base and is
            // rejected.
            String base = imagesFolder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If the path cannot be resolved, the file is treated as outside the folder and is not
            // downloaded.
            return false;
        }
    }

    private int deleteImages() {
        int status = 1;
        boolean delete = BaseActivity.fenmelixConfig.shouldDeleteImages();

        File[] images = imagesFolder.listFiles();

        if (delete) {
            int deleteProgress = 0;
            for (File img : images) {
                // The .nomedia marker survives the wipe, so the folder stays hidden from the media
                // scanner.
                if (!img.getName().equals(".nomedia"))
                    img.delete();
                publishProgress(new Integer[]{
                        progress,
                        ++deleteProgress,
                        images.length});

                // Returns -2 so that `onCancelled` resets the timestamp; files already deleted
                // stay gone.
                if (isCancelled()) {
                    return -2;
                }
            }
        }

        return status;
    }

    /**
     * Writes the server file to `localFile`; any error removes the partial file, so the existence
     * check in the one-argument overload triggers a retry later.
     */
    private void downloadImage(String serverFile, File localFile) {
        InputStream input = null;
        OutputStream output = null;
        try {
            String fileUrl = "http://admin.cityguide.example/uploads/" + serverFile;

            // Spaces in image names are percent-encoded so the URL can be parsed.
            String modifiedUrl = fileUrl.replaceAll(" ", "%20");

            URL url = new URL(modifiedUrl);
            URLConnection conection = url.openConnection();
            conection.connect();

            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(url.openStream());

            // Output stream to write file
            output = new FileOutputStream(localFile);

            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Failed downloads are skipped; drop any partial file so it is fetched again next time.
            localFile.delete();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

}
