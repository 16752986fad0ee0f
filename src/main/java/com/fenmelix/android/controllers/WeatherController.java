/*
 * Downloads a weather JSON feed chosen by language id and parses it with Gson into Weather.
 */
package com.fenmelix.android.controllers;

import com.fenmelix.android.models.weather.Weather;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WeatherController {

	public static Weather getWeather(String languageId) {
		String url= "http://api.cityguide.example/services/weather_sr.json";
		
		// Id "2" selects the _en feed; "1" and any other id keep the default _sr feed, and a null
		// id throws NullPointerException.
		if(languageId.equals("1"))	
			url= "http://api.cityguide.example/services/weather_sr.json";
		else if(languageId.equals("2"))
			url = "http://api.cityguide.example/services/weather_en.json";
		
		String result = "";
		URL targetUrl;
		try {
			targetUrl = new URL(url);
			URLConnection connection = targetUrl.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				result += inputLine;
			}
			in.close();

			Gson gson = new Gson();
			Weather weather = gson.fromJson(result, Weather.class);
			
			return weather;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
