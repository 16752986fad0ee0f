/*
 * Shows current conditions and a six-day forecast from a Weather model by filling a fixed set of
 * text and image views. onCreate binds the views, sets typefaces, renders any model returned by
 * Weather.load and wires the refresh icon. A tap disables the icon and, when online, starts
 * GetWeather, which fetches a new model off the UI thread, saves it and records the sync time.
 * onPostExecute then re-enables the icon and either calls setWeather or shows a toast. setWeather
 * reads the shared weatherModel field, so it may run only once that field is non-null.
 */
package com.fenmelix.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelix.android.controllers.WeatherController;
import com.fenmelix.android.models.weather.Weather;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.util.UtilityDialogs;

/**
 * The typefaces, fenmelixConfig and makeToast used below are not declared here and are reached
 * through BaseActivity.
 */
public class WeatherActivity extends BaseActivity {

    /**
     * Image slot N shows forecast entry N for N from 1 to 6. image_weather_refresh is both the
     * refresh button and its busy indicator.
     */
    ImageView image_current_weather,
              image_day_1,
              image_day_2,
              image_day_3,
              image_day_4,
              image_day_5,
              image_day_6,
              image_weather_refresh;

    /**
     * text_day_N_* follows the same numbering as the images: it shows the date, high and low of
     * forecast entry N.
     */
    TextView text_current_date,
            text_current_temperature,
            text_current_weather,
            text_day_1_high_temperature,
            text_day_1_low_temperature,
            text_day_1_date,
            text_day_2_high_temperature,
            text_day_2_low_temperature,
            text_day_2_date,
            text_day_3_high_temperature,
            text_day_3_low_temperature,
            text_day_3_date,
            text_day_4_high_temperature,
            text_day_4_low_temperature,
            text_day_4_date,
            text_day_5_high_temperature,
            text_day_5_low_temperature,
            text_day_5_date,
            text_day_6_high_temperature,
            text_day_6_low_temperature,
            text_day_6_date,
            text_weather_last_refresh;

    /**
     * Written by GetWeather on a background thread and read on the UI thread. It stays null until
     * a saved model loads or a fetch succeeds, and setWeather dereferences it without a check.
     */
    Weather weatherModel = null;

    private UtilityDialogs utilityDialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null until a layout is set.
        setContentView(R.layout.weather_layout);

        // Created before the listener is attached because the click handler uses it for the online
        // check and the no-connection dialog.
        utilityDialogs = new UtilityDialogs(this, null, null);

        // Initialize GUI components (=TextViews & ImageViews)
        text_current_date = (TextView)findViewById(R.id.text_current_date);
        text_current_temperature = (TextView)findViewById(R.id.text_current_temperature);
        text_current_weather = (TextView)findViewById(R.id.text_current_weather);
        image_current_weather = (ImageView)findViewById(R.id.image_current_weather);

        text_day_1_date = (TextView)findViewById(R.id.text_day_1_date);
        text_day_1_high_temperature = (TextView)findViewById(R.id.text_day_1_high_temperature);
        text_day_1_low_temperature = (TextView)findViewById(R.id.text_day_1_low_temperature);
        image_day_1 = (ImageView)findViewById(R.id.image_day_1);

        text_day_2_date = (TextView)findViewById(R.id.text_day_2_date);
        text_day_2_high_temperature = (TextView)findViewById(R.id.text_day_2_high_temperature);
        text_day_2_low_temperature = (TextView)findViewById(R.id.text_day_2_low_temperature);
        image_day_2 = (ImageView)findViewById(R.id.image_day_2);

        text_day_3_date = (TextView)findViewById(R.id.text_day_3_date);
        text_day_3_high_temperature = (TextView)findViewById(R.id.text_day_3_high_temperature);
        text_day_3_low_temperature = (TextView)findViewById(R.id.text_day_3_low_temperature);
        image_day_3 = (ImageView)findViewById(R.id.image_day_3);

        text_day_4_date = (TextView)findViewById(R.id.text_day_4_date);
        text_day_4_high_temperature = (TextView)findViewById(R.id.text_day_4_high_temperature);
        text_day_4_low_temperature = (TextView)findViewById(R.id.text_day_4_low_temperature);
        image_day_4 = (ImageView)findViewById(R.id.image_day_4);

        text_day_5_date = (TextView)findViewById(R.id.text_day_5_date);
        text_day_5_high_temperature = (TextView)findViewById(R.id.text_day_5_high_temperature);
        text_day_5_low_temperature = (TextView)findViewById(R.id.text_day_5_low_temperature);
        image_day_5 = (ImageView)findViewById(R.id.image_day_5);

        text_day_6_date = (TextView)findViewById(R.id.text_day_6_date);
        text_day_6_high_temperature = (TextView)findViewById(R.id.text_day_6_high_temperature);
        text_day_6_low_temperature = (TextView)findViewById(R.id.text_day_6_low_temperature);
        image_day_6 = (ImageView)findViewById(R.id.image_day_6);

        image_weather_refresh = (ImageView)findViewById(R.id.image_weather_refresh);

        text_weather_last_refresh = (TextView)findViewById(R.id.text_weather_last_refresh);

        // Set fonts
        text_weather_last_refresh.setTypeface(robotoLight);

        text_current_date.setTypeface(robotoLight);
        text_current_temperature.setTypeface(robotoThin);
        text_current_weather.setTypeface(robotoLight);

        text_day_1_date.setTypeface(robotoLight);
        text_day_1_high_temperature.setTypeface(robotoBlack);
        text_day_1_low_temperature.setTypeface(robotoBlack);
        text_day_2_date.setTypeface(robotoLight);
        text_day_2_high_temperature.setTypeface(robotoBlack);
        text_day_2_low_temperature.setTypeface(robotoBlack);
        text_day_3_date.setTypeface(robotoLight);
        text_day_3_high_temperature.setTypeface(robotoBlack);
        text_day_3_low_temperature.setTypeface(robotoBlack);
        text_day_4_date.setTypeface(robotoLight);
        text_day_4_high_temperature.setTypeface(robotoBlack);
        text_day_4_low_temperature.setTypeface(robotoBlack);
        text_day_5_date.setTypeface(robotoLight);
        text_day_5_high_temperature.setTypeface(robotoBlack);
        text_day_5_low_temperature.setTypeface(robotoBlack);
        text_day_6_date.setTypeface(robotoLight);
        text_day_6_high_temperature.setTypeface(robotoBlack);
        text_day_6_low_temperature.setTypeface(robotoBlack);

        // A saved model lets the screen show data without a network call. When nothing is
        // returned, the views keep their layout defaults until the first successful refresh.
        weatherModel = Weather.load(this);
        if (weatherModel != null) {
            setWeather();
        }

        image_weather_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first keeps repeated taps from starting several GetWeather tasks at
                // once. Every path re-enables the icon: directly below when offline, or in
                // onPostExecute once the task ends.
                setEnabledAndChangeIcon(false);
                if (utilityDialogs.isOnline()) {
                    new GetWeather().execute();
                } else {
                    setEnabledAndChangeIcon(true);
                    utilityDialogs.showNoInternetDialog();
                }
            }
        });
    }

    /**
     * Shows refresh_dark while disabled so the busy state is visible, and restores refresh when
     * enabled.
     */
    private void setEnabledAndChangeIcon(boolean enabled) {
        image_weather_refresh.setEnabled(enabled);
        if (enabled) {
            image_weather_refresh.setImageResource(R.drawable.refresh);
        } else {
            image_weather_refresh.setImageResource(R.drawable.refresh_dark);
        }
    }

    /**
     * A non-static inner class, so it can write weatherModel and call activity methods. It reports
     * TRUE only when the fetch, the save and the sync-time update all complete.
     */
    class GetWeather extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = Boolean.FALSE;
            try {
                // An exception from any of these three steps reaches the catch and leaves result
                // FALSE. The field is assigned before save, so if saving throws, the new model
                // stays in memory but the screen is not redrawn.
                weatherModel = WeatherController.getWeather(fenmelixConfig.getLanguage());
                weatherModel.save(WeatherActivity.this);
                // Runs only after a successful save, so the last-refresh text matches the model on
                // disk.
                fenmelixConfig.setLastWeatherSync();
                result = Boolean.TRUE;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, where view changes are allowed. The icon is re-enabled
            // whether or not the fetch worked.
            setEnabledAndChangeIcon(true);
            // result is never null, because doInBackground always returns a Boolean constant.
            if (result.equals(Boolean.TRUE)) {
                setWeather();
            } else {
                makeToast(AllStrings.getString("db_sync_failed"));
            }
        }
    }

    /**
     * Needs a non-null weatherModel with a current observation and at least seven forecast
     * entries. A shorter list throws IndexOutOfBoundsException partway through, leaving the
     * earlier views already updated.
     */
    public void setWeather() {
        // Today's date
        text_weather_last_refresh.setText(fenmelixConfig.getLastWeatherSync());
        String rfc822_date = weatherModel.getCurrent_observation().getLocal_time_rfc822();
        // Given text such as "Wkd, DD Mon YYYY hh:mm:ss zone", splitting on ", " puts "DD Mon YYYY
        // hh:mm:ss zone" at index 1. Splitting that on spaces yields DD, Mon and YYYY, which are
        // assembled into "DD. Mon YYYY.". Text without ", " makes index 1 throw.
        String[] first_values = rfc822_date.split(", ");
        String[] second_values = first_values[1].split(" ");
        String todays_date = second_values[0] + ". " + second_values[1] + " " + second_values[2] + ".";
        text_current_date.setText(todays_date);
        // Today's temperature
        text_current_temperature.setText(weatherModel.getCurrent_observation().getTemp_c() + "" + (char)0x00B0+"C");
        text_current_weather.setText(weatherModel.getCurrent_observation().getWeather());
        // An icon name with no match in getWeatherIcon yields 1, which is passed on as the
        // resource id.
        image_current_weather.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getCurrent_observation().getIcon()));

        // Forecast day 0 is skipped

        // First day
        text_day_1_date.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(1).getDate().getWeekday_short() + "\n" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(1).getDate().getDay() + "/" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(1).getDate().getMonth());
        // Each day block repeats this pattern for index N. The date view gets the short weekday, a
        // newline, then day/month. The icon goes through getWeatherIcon, and the high and low
        // Celsius values get a degree sign but no unit letter.
        image_day_1.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getForecast().getSimpleforecast().getForecastday().get(1).getIcon()));
        text_day_1_high_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(1).getHigh().getCelsius() + "" + (char)0x00B0);
        text_day_1_low_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(1).getLow().getCelsius() + "" + (char)0x00B0);

        // Second day
        text_day_2_date.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(2).getDate().getWeekday_short() + "\n" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(2).getDate().getDay() + "/" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(2).getDate().getMonth());
        image_day_2.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getForecast().getSimpleforecast().getForecastday().get(2).getIcon()));
        text_day_2_high_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(2).getHigh().getCelsius() + "" + (char)0x00B0);
        text_day_2_low_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(2).getLow().getCelsius() + "" + (char)0x00B0);

        // Third day
        text_day_3_date.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(3).getDate().getWeekday_short() + "\n" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(3).getDate().getDay() + "/" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(3).getDate().getMonth());
        image_day_3.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getForecast().getSimpleforecast().getForecastday().get(3).getIcon()));
        text_day_3_high_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(3).getHigh().getCelsius() + "" + (char)0x00B0);
        text_day_3_low_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(3).getLow().getCelsius() + "" + (char)0x00B0);

        // Fourth day
        text_day_4_date.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(4).getDate().getWeekday_short() + "\n" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(4).getDate().getDay() + "/" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(4).getDate().getMonth());
        image_day_4.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getForecast().getSimpleforecast().getForecastday().get(4).getIcon()));
        text_day_4_high_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(4).getHigh().getCelsius() + "" + (char)0x00B0);
        text_day_4_low_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(4).getLow().getCelsius() + "" + (char)0x00B0);

        // Fifth day
        text_day_5_date.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(5).getDate().getWeekday_short() + "\n" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(5).getDate().getDay() + "/" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(5).getDate().getMonth());
        image_day_5.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getForecast().getSimpleforecast().getForecastday().get(5).getIcon()));
        text_day_5_high_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(5).getHigh().getCelsius() + "" + (char)0x00B0);
        text_day_5_low_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(5).getLow().getCelsius() + "" + (char)0x00B0);

        // Sixth day
        text_day_6_date.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(6).getDate().getWeekday_short() + "\n" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(6).getDate().getDay() + "/" +
                                weatherModel.getForecast().getSimpleforecast().getForecastday().get(6).getDate().getMonth());
        // Index 6 is the highest read, which sets the seven-entry minimum for the forecast list.
        image_day_6.setImageResource(WeatherUtils.getWeatherIcon(weatherModel.getForecast().getSimpleforecast().getForecastday().get(6).getIcon()));
        text_day_6_high_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(6).getHigh().getCelsius() + "" + (char)0x00B0);
        text_day_6_low_temperature.setText(weatherModel.getForecast().getSimpleforecast().getForecastday().get(6).getLow().getCelsius() + "" + (char)0x00B0);

    }
}
