/*
 * Gives UI text in Serbian or English from in-memory key-value tables built in code instead of
 * Android resources. getString picks a table by a static language id, taken from the app
 * configuration when the id is still null, rebuilds that table on every call and looks the key up
 * in it. The id stays cached across calls until setLanguageId replaces it; setting it to null
 * makes the next lookup read the configuration again. Both tables are filled with the same set of
 * keys, so a key found in one is found in the other.
 */
package com.fenmelix.android.strings;

import com.fenmelix.android.BaseActivity;

import java.util.HashMap;

public class AllStrings {

	/**
	 * Static and shared by every caller; null means not chosen yet, and getString fills it from
	 * the configuration on first use.
	 */
	private static String languageId;
	
	/**
	 * An instance method that returns the static value, so every instance reports the same id,
	 * including one set through the static setter.
	 */
	public String getLanguageId() {
		return languageId;
	}

	/**
	 * Takes effect on the next getString call, since each call picks its table from this value;
	 * "1" selects Serbian, "2" English, anything else Serbian.
	 */
	public static void setLanguageId(String languageId) {
		AllStrings.languageId = languageId;
	}

	/**
	 * Both stay null until getString builds the one it needs; only the table for the current
	 * language is ever filled in a call.
	 */
	private static HashMap<String, String> all_strings_sr, all_strings_en;

	/**
	 * Assigns a fresh map each time, discarding the previous one, so calling it again gives the
	 * same content and never adds stale entries.
	 */
	private static void setStringsEn(){
		all_strings_en = new HashMap<String, String>();

		// Same value in both tables, so the app name does not change with the language.
		all_strings_en.put("app_name", "BL Genie");

		all_strings_en.put("action_settings", "Settings");
	
		all_strings_en.put("about_town", "About Town");
		
		all_strings_en.put("food", "Food");
		
		all_strings_en.put("drink_plus_night_life", "Drink and Nightlife");
		
		all_strings_en.put("accommodation", "Accommodation");
		
		all_strings_en.put("news", "Recommended");
		
		all_strings_en.put("service_info", "Service Info");
		
		all_strings_en.put("shoping", "Shopping");
		
		all_strings_en.put("joke_of_the_day", "Joke of the day");
		
		all_strings_en.put("gallery", "Gallery");
		
		// Uppercase and "_small" keys hold the same word in two cases, for example "FAVORITES" and
		// "Favorites"; a new label of this kind needs both keys in both tables.
		all_strings_en.put("favourites", "FAVORITES");
		
		all_strings_en.put("favourites_small", "Favorites");
		
		all_strings_en.put("map", "MAP");
		
		all_strings_en.put("search", "SEARCH");
		
		all_strings_en.put("search_small", "Search");
		
		all_strings_en.put("attraction", "Attractions");
		
		all_strings_en.put("taxi", "Taxi");
		
		all_strings_en.put("bus", "Bus");
		
		all_strings_en.put("parking", "Parking");
		
		all_strings_en.put("mylocation", "My location");
		
		all_strings_en.put("address", "ADDRESS");
		
		all_strings_en.put("phone", "PHONE");
		
		all_strings_en.put("email", "EMAIL");
		
		all_strings_en.put("web", "WEB");
		
		all_strings_en.put("review", "Review");
		
		all_strings_en.put("reviews", "Reviews");
		
		all_strings_en.put("no_reviews", "No reviews");
		
		all_strings_en.put("rating_and_comments", "RATINGS AND COMMENTS");

		// The number at the end of the key runs from 5 for the best label down to 1 for the worst,
		// so "star_rating_text_4" gives "Very Good".
		all_strings_en.put("star_rating_text_5", "Excellent");
		
		all_strings_en.put("star_rating_text_4", "Very Good");
		
		all_strings_en.put("star_rating_text_3", "Average");
		
		all_strings_en.put("star_rating_text_2", "Poor");
		
		all_strings_en.put("star_rating_text_1", "Very Bad");
		
		all_strings_en.put("load_more_comments", "Load More Comments");
		
		all_strings_en.put("rate_and_comment", "Rate & comment");
		
		all_strings_en.put("remove_from_favourites", "Remove from favourites");
		
		all_strings_en.put("i_will_go", "I will go there...");
		
		all_strings_en.put("i_was_there", "I was there...");
		
		// Second put of "gallery" with the same text; HashMap.put replaces the value under an
		// existing key, so the table still has one entry and the result is unchanged.
		all_strings_en.put("gallery", "Gallery");
		
		all_strings_en.put("language", "Language");
		
		all_strings_en.put("save", "Save");
		
		all_strings_en.put("cancel", "Cancel");
		
		all_strings_en.put("general_settings", "General settings");
		
		all_strings_en.put("town", "Town");
		
		// Text for a question; its answer is handled by the caller, not here.
		all_strings_en.put("language_changed", "You changed language, would you like to download new data for this language?");
		
		all_strings_en.put("ok", "OK");
		
		all_strings_en.put("dismiss", "Dismiss");
		
		all_strings_en.put("refresh", "Refresh");
		
		all_strings_en.put("db_sync_failed", "Synchronisation failed.");
		
		all_strings_en.put("share", "Share");
		
		// Ends with "to " including the trailing space, so text joined directly after it reads as
		// one sentence.
		all_strings_en.put("share_body", "BL Genie - Banjaluka Tourist Guide\nDo not wander about! Spirit of the city is guiding you to ");

		// Language names are identical in both tables, so each language is always shown under its
		// own name whichever language is active.
		all_strings_en.put("srpski", "Srpski");
		
		all_strings_en.put("english", "English");
		
		all_strings_en.put("login", "Log in");
		
		all_strings_en.put("logout", "Log out");
		
		all_strings_en.put("skip", "Skip");

		all_strings_en.put("download_data_text", "Download data to use app properly.");
		
		all_strings_en.put("yes", "Yes");
		
		all_strings_en.put("no", "No");
		
		all_strings_en.put("welcome_back", "Welcome back");

		all_strings_en.put("download_data", "Download data");
		
		all_strings_en.put("successful_register", "You successfully registered.");
		
		all_strings_en.put("unsuccessful_register", "The username already exists, please choose another username.");		

		all_strings_en.put("register", "Register");
		
		all_strings_en.put("register_text", "Enter username.");
		
		all_strings_en.put("banja_luka_at_your_hand", "Banja Luka on your hand");
		
		all_strings_en.put("should_be_logged_in_favourites", "You should be logged in to see favourites.");
		
		all_strings_en.put("should_be_logged_in_add_favourite", "You should be logged in to add favourites.");
		
		all_strings_en.put("should_be_logged_in_add_comment", "You should be logged in to rate and comment.");
		
		all_strings_en.put("successful_logout", "You successfully logged out.");
		
		all_strings_en.put("choose_language", "Choose language");
		
		all_strings_en.put("no_images", "Only map and data");
		
		all_strings_en.put("with_images", "With all images (may last couple of minutes)");
		
		all_strings_en.put("would_you_like_to_refresh", "New data has been added to server, would you like to download them?");
		
		all_strings_en.put("action_order", "Sort by");
		
		all_strings_en.put("order_by_recommanded", "Recommanded");
		
		all_strings_en.put("order_by_rating", "Rating");
		
		all_strings_en.put("order_by_distance", "Distance");
		
		all_strings_en.put("taxi_station", "Taxi station");
		
		all_strings_en.put("wi_fi_spot", "Wi-Fi Spot");
		
		all_strings_en.put("line", "Line");
		
		// Repeats the "parking" key already set above with the same value, so the later put leaves
		// the table as it was.
		all_strings_en.put("parking", "Parking");
		
		all_strings_en.put("downloading_map", "Downloading map");
		
		all_strings_en.put("downloading_data", "Downloading data");
		
		all_strings_en.put("downloading_images", "Downloading images");
		all_strings_en.put("deleting_images", "Deleting images");
		
		all_strings_en.put("calculating_size", "Calculating size");
		
		all_strings_en.put("rating", "Rating");
		
		all_strings_en.put("no_internet_connection", "No internet connection.");
		
		all_strings_en.put("go_to_settings", "Go to settings.");
		
		all_strings_en.put("help", "Help");
		
		all_strings_en.put("faq", "FAQ");
		
		all_strings_en.put("faq_1", "Why map is so slow?");
		
		all_strings_en.put("faq_sub_1", "If your map is slow and laggy, close other opened apps so this app could have more resources to run it.");
		
		all_strings_en.put("faq_2", "How do I change language?");
		
		// The backslash escapes keep the quotation marks inside the Java literal; the stored text
		// contains plain double quotes.
		all_strings_en.put("faq_sub_2", "You can change language by clicking Settings when you click on \"Menu\" button or three dots, depending on phone you were using.");
	}

	/**
	 * Built the same way as the English table: a new map per call, with the same keys so lookups
	 * never depend on which table is active.
	 */
	private static void setStringsSr() {
		all_strings_sr = new HashMap<String, String>();

		// Same app name as in the English table.
		all_strings_sr.put("app_name", "BL Genie");
		
		all_strings_sr.put("action_settings", "Podešavanja");

		all_strings_sr.put("about_town", "Upoznaj grad");
		
		all_strings_sr.put("food", "Hrana");
		
		all_strings_sr.put("drink_plus_night_life", "Piće i noćni život");
		
		all_strings_sr.put("accommodation", "Smještaj");
		
		all_strings_sr.put("news", "Preporučujemo");
		
		all_strings_sr.put("service_info", "Servisne informacije");
		
		all_strings_sr.put("shoping", "Šoping");
		
		all_strings_sr.put("joke_of_the_day", "Vic dana");
		
		all_strings_sr.put("gallery", "Galerija");
		
		all_strings_sr.put("favourites", "OMILJENO");
		
		all_strings_sr.put("favourites_small", "Omiljeno");
		
		all_strings_sr.put("map", "MAPA");
		
		all_strings_sr.put("search", "TRAŽI");
		
		all_strings_sr.put("search_small", "Traži");
		
		all_strings_sr.put("attraction", "Atrakcije");
		
		all_strings_sr.put("taxi", "Taksi");
		
		all_strings_sr.put("bus", "Bus");
		
		all_strings_sr.put("parking", "Parking");
		
		all_strings_sr.put("mylocation", "Moja lokacija");
		
		all_strings_sr.put("address", "ADRESA");
		
		all_strings_sr.put("phone", "TELEFON");
		
		all_strings_sr.put("email", "EMAIL");
		
		all_strings_sr.put("web", "WEB");
		
		all_strings_sr.put("review", "ocjena");
		
		all_strings_sr.put("reviews", "ocjene");
		
		all_strings_sr.put("no_reviews", "Nema ocjena");
		
		all_strings_sr.put("rating_and_comments", "OCJENE I KOMENTARI");

		all_strings_sr.put("star_rating_text_5", "Odlično");
		
		all_strings_sr.put("star_rating_text_4", "Vrlo dobro");
		
		all_strings_sr.put("star_rating_text_3", "Dobro");
		
		all_strings_sr.put("star_rating_text_2", "Loše");
		
		all_strings_sr.put("star_rating_text_1", "Veoma loše");
		
		all_strings_sr.put("load_more_comments", "Učitaj još komentara");
		
		all_strings_sr.put("rate_and_comment", "Ocijeni i komentariši");
		
		all_strings_sr.put("remove_from_favourites", "Ukloni iz omiljenih");
		
		all_strings_sr.put("i_will_go", "Ići ću tamo...");
		
		all_strings_sr.put("i_was_there", "Bio/la sam tamo...");		
		
		// Duplicate "gallery" put, same value as above, so the map keeps one entry.
		all_strings_sr.put("gallery", "Galerija");
		
		all_strings_sr.put("language", "Jezik");

		all_strings_sr.put("save", "Sačuvaj");
		
		all_strings_sr.put("cancel", "Odustani");
		
		all_strings_sr.put("general_settings", "Opšta podešavanja");
		
		all_strings_sr.put("town", "Grad");
		
		all_strings_sr.put("language_changed", "Promijenili ste jezik, da li želite da skinete nove podatke sa interneta za ovaj jezik?");
		
		all_strings_sr.put("ok", "OK");
		
		all_strings_sr.put("dismiss", "Odustani");
		
		all_strings_sr.put("refresh", "Osvježi");
		
		all_strings_sr.put("db_sync_failed", "Sinhronizacija nije uspjela.");
		
		all_strings_sr.put("share", "Podijeli");
		
		// Like the English entry it ends with a trailing space after "u/na", so following text
		// attaches directly.
		all_strings_sr.put("share_body", "BL Genie – Vodič za grad Banjaluku\nNe lutaj, duh grada te vodi u/na ");

		all_strings_sr.put("srpski", "Srpski");
		
		all_strings_sr.put("english", "English");
		
		all_strings_sr.put("login", "Prijavi se");
		
		all_strings_sr.put("logout", "Odjavi se");
		
		all_strings_sr.put("skip", "Preskoči");
		
		all_strings_sr.put("download_data_text", "Skinite podatke da biste mogli koristiti aplikaciju.");
		
		all_strings_sr.put("yes", "Da");
		
		all_strings_sr.put("no", "Ne");
		
		all_strings_sr.put("welcome_back", "Dobrodošao nazad");

		all_strings_sr.put("download_data", "Skini podatke");
		
		all_strings_sr.put("successful_register", "Uspješno ste se registrovali.");
		
		all_strings_sr.put("unsuccessful_register", "Ovo korisničko ime već postoji, izaberite drugo.");

		all_strings_sr.put("register", "Registruj se");
		
		all_strings_sr.put("register_text", "Unesite korisničko ime.");
		
		all_strings_sr.put("banja_luka_at_your_hand", "Banja Luka na vašem dlanu");
		
		all_strings_sr.put("should_be_logged_in_favourites", "Trebalo bi da ste prijavljeni da biste vidjeli favorite.");
		
		all_strings_sr.put("should_be_logged_in_add_favourite", "Trebalo bi da ste prijavljeni da biste dodali u favorite.");
		
		all_strings_sr.put("should_be_logged_in_add_comment", "Trebalo bi da ste prijavljeni da biste ocijenili i dodali komentar.");
		
		all_strings_sr.put("successful_logout", "Uspješno ste se odjavili.");
		
		all_strings_sr.put("choose_language", "Izaberite jezik");
		
		all_strings_sr.put("no_images", "Samo mapa i podaci");
		
		all_strings_sr.put("with_images", "Sa svim slikama (može potrajati nekoliko minuta)");
		
		all_strings_sr.put("would_you_like_to_refresh", "Novi podaci su dodani na server, da li želite da ih skinete?");
		
		all_strings_sr.put("action_order", "Sortiraj po");
		
		all_strings_sr.put("order_by_recommanded", "Preporučenim");
		
		all_strings_sr.put("order_by_rating", "Ocjeni");
		
		all_strings_sr.put("order_by_distance", "Udaljenosti");  
		
		all_strings_sr.put("taxi_station", "Taksi stajalište");
		
		all_strings_sr.put("wi_fi_spot", "Wi-Fi spot");
		
		all_strings_sr.put("line", "Linija");
		
		// Duplicate "parking" key with the same value as the earlier put, so no entry changes.
		all_strings_sr.put("parking", "Parking");
		
		all_strings_sr.put("downloading_map", "Skidam mapu");
		
		all_strings_sr.put("downloading_data", "Skidam podatke");
		
		all_strings_sr.put("downloading_images", "Skidam slike");
		all_strings_sr.put("deleting_images", "Brišem slike");
		
		all_strings_sr.put("calculating_size", "Računam veličinu");
		
		all_strings_sr.put("rating", "Ocjena");		
		
		all_strings_sr.put("no_internet_connection", "Nema interneta.");
		
		all_strings_sr.put("go_to_settings", "Idi na podesavanja.");
		
		all_strings_sr.put("help", "Pomoć");
		
		all_strings_sr.put("faq", "Često postavljena pitanja:");
		
		all_strings_sr.put("faq_1", "Zašto mapa  radi  sporo?");
		
		all_strings_sr.put("faq_sub_1", "Ukoliko vam se desi da mapa i navigacija rade usporeno, zatvorite sve aktivne aplikacije na vašem uređaju da bi aplikacija imala više resursa za brži rad.");
		
		all_strings_sr.put("faq_2", "Kako da promijenim jezik?");
		
		all_strings_sr.put("faq_sub_2", "Jezik na aplikaciji možete promijeniti u opciji \u201epodešavanja\u201c pritiskom na \u201emeni\u201c dugme zavisno od vrste telefona koji posjedujete.");
	}

	/**
	 * Example: with languageId "2" and key "save", it builds the English table and returns "Save";
	 * with "1" it returns "Sačuvaj"; with "7" it falls back to Serbian and also returns "Sačuvaj".
	 */
	public static String getString(String key) {

		// The empty string never reaches the caller: each branch overwrites it with get, which
		// gives null for a key absent from the table.
		String result = "";
		
		// Only the first lookup, or one after setLanguageId(null), reads the configuration; later
		// calls reuse the cached id.
		if (languageId == null) {
			languageId = BaseActivity.fenmelixConfig.getLanguage();
		}

		// Compared as strings, so the id must be the text "1", not a number.
		if (languageId.equals("1")) {
			setStringsSr();
			result = all_strings_sr.get(key);
		} else if (languageId.equals("2")) {
			setStringsEn();
			result = all_strings_en.get(key);
		} else {
			setStringsSr();
			result = all_strings_sr.get(key);
		}
		
		// May be null when the key is absent; callers that print it directly would show "null" or
		// fail.
		return result;
	}

}
