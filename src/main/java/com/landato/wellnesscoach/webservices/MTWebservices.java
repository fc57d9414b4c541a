/*
 * Client for a wellness portal's web API: each public static method builds a request body from a
 * user or health model, sends it through callHttpWithPostBody, and turns the JSON reply into a
 * boolean, a model object or a list of models. Create, delete and account methods report success
 * only when the reply has a "code" of exactly "SUCCESS". Read methods build models from the
 * reply's "data" array. Methods taking an MTUser read its token and id on every call, so that user
 * must already hold both. Every failure, whether network, HTTP or JSON, is caught inside the
 * method and surfaces as false, null or an empty list, never as an exception. Each call blocks its
 * thread until the reply arrives or a timeout fires.
 */
package com.landato.wellnesscoach.webservices;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.utils.MTUnitUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTWebservices {
	
	/**
	 * Equals 30 000 ms; callHttpWithPostBody sets its connect and read timeouts with the same
	 * literal value, not through this field.
	 */
	public static int kRequestTimeout = 30 * 1000;
	
	/**
	 * Base for every portal call; it ends with '/', so the service paths below are appended by
	 * plain concatenation.
	 */
	public static String kApiHost = "https://portal.example/api/";
	
	/**
	 * Paths relative to kApiHost; a method forms its URL as kApiHost plus one of these, with no
	 * separator added.
	 */
	public static String kServiceAddUser 	 = "user/add";
	public static String kServiceUpdateUser  = "user/update";
	public static String kServiceCurrent 	 = "user/current";
	public static String kServiceResetPwdUser = "user/reset-password";
	public static String kServiceLoginUser   = "user/login";
	public static String kServiceLogoutUser   = "user/logout";
	public static String kServiceConvertProfilUser   = "user/convert-existing-subprofile";
	public static String kServiceListProfilUser   = "user/list-existing-subprofile";
	
	public static String kServiceCreateTrophy = "trophy/create";
	public static String kServiceCreatePedometer   = "pedometer/create";
	public static String kServiceCreateWeight  = "weight/create";
	public static String kServiceCreateSleep  = "sleep/create";
	public static String kServiceCreateTensiometer  = "tensiometer/create";
	public static String kServiceCreateRecipe  = "cooking/recipe/create";
	public static String kServiceCreateProduct = "cooking/product/create";
	
	public static String kServiceReadTrophy = "trophy/read";
	public static String kServiceReadPedometer   = "pedometer/read";
	public static String kServiceReadWeight  = "weight/read";
	public static String kServiceReadSleep  = "sleep/read";
	public static String kServiceReadTensiometer  = "tensiometer/read";
	public static String kServiceReadRecipe  = "cooking/recipe/read";
	public static String kServiceReadProduct = "cooking/product/read";
	
	public static String kServiceDeleteTrophy = "trophy/delete";
	public static String kServiceDeletePedometer   = "pedometer/delete";
	public static String kServiceDeleteWeight  = "weight/delete";
	public static String kServiceDeleteSleep  = "sleep/delete";
	public static String kServiceDeleteTensiometer  = "tensiometer/delete";
	public static String kServiceDeleteRecipe  = "cooking/recipe/delete";
	public static String kServiceDeleteProduct = "cooking/product/delete";
	
	/**
	 * A complete URL used as is by promo, not joined to kApiHost.
	 */
	public static String kServicePromo = "http://promo.example/mobileapp/getpromo.php";
	
	/**
	 * Prefix for getOpenFoodFactsResult, which appends the barcode and then ".json" to form the
	 * full request URL.
	 */
	public static String kServiceOpenFoodFacts = "https://world.openfoodfacts.org/api/v0/produit/";
		
	/**
	 * Sends a POST to url, writes postBody as the request body when it is not empty, and returns
	 * the reply body as one string. It never returns null: any failure yields the empty string, or
	 * whatever part of the reply was read before the failure, so callers test for length zero.
	 */
	public static String callHttpWithPostBody(String url, String postBody) {
		String response = "";
		
		try {
			URL obj = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) obj.openConnection();
			
			// Both timeouts are in milliseconds, so a dead host fails after at most about 30
			// seconds per phase instead of hanging the calling thread.
			urlConnection.setReadTimeout(30000);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			// A null or empty body writes nothing but still sends a POST; getOpenFoodFactsResult
			// relies on this by passing null.
			if (postBody != null && postBody.length() > 0) {
				OutputStream os = urlConnection.getOutputStream();
				// encodeParam already reduces form values to ASCII, but promo writes raw JSON
				// text, so UTF-8 here decides how non-ASCII characters in that body reach the
				// server.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(postBody);
				writer.flush();
				writer.close();
				os.close();
			}

		    // HttpURLConnection throws an IOException here for error statuses such as 404 or 500,
		    // which lands in the catch below, so the caller sees an empty reply, not the error
		    // page. Without a charset, the reader decodes with the platform default.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

		    String line;

		    // readLine strips line breaks and the lines are joined with no separator, so a
		    // multi-line JSON reply still parses, but any newline inside the reply text is lost.
		    while ((line = reader.readLine()) != null)
		    	response += line;
		}
		catch (Exception e) {
			// The exception is only printed, and the method falls through to return whatever was
			// read, possibly nothing.
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Percent-encodes the value's string form for a form body; a null value becomes the literal
	 * text "null", which is sent as is.
	 */
	private static String encodeParam(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	/**
	 * Signs in with a login name and password and returns the parsed reply object, leaving the
	 * caller to read its fields. It returns null when the reply is empty or is not a JSON object.
	 */
	public static JSONObject loginWithUser(MTMainActivity mainActivity, String login, String password) {
		JSONObject jsonObject = null;
		
		try {
			String url = kApiHost + kServiceLoginUser;
			String post = "";
			
			// Body has the form "name=<login>&password=<password>", and both values are
			// percent-encoded.
			post += "name=";
			post += encodeParam(login);
			post += "&password=";
			post += encodeParam(password);
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			// Print the response in chunks of 1000 characters
			for (int i = 0; i <= (response.length() / 1000); i++) {
				// For a 2500-character reply, i runs 0 to 2 and prints [0,1000), [1000,2000) and
				// [2000,2500); for exactly 2000 characters the last pass prints the empty
				// substring [2000,2000).
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			// A reply that is not a JSON object throws here, is caught, and leaves jsonObject
			// null.
			jsonObject = new JSONObject(response);
			
			// Runs only after the reply parsed, so a failed login never tags crash reports with
			// the login name.
			logUser(login);
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return jsonObject;
	}
	
	/**
	 * Tags later Crashlytics crash reports with the given string as the user's email.
	 */
	public static void logUser(String log) {
		Crashlytics.setUserEmail(log);
	}
	
	/**
	 * Ends the session for the token on the server and returns true only for a "SUCCESS" code; an
	 * empty reply, a missing code or a parse error gives false.
	 */
	public static boolean logoutWithToken(MTMainActivity mainActivity, String token) {
		boolean logoutWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceLogoutUser;
			String post = "";
			
			post += "token=";
			// The token is appended verbatim, so it must already consist only of characters valid
			// in a form body.
			post += token;
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			// Same result rule as every create and delete method below: no "code" key means
			// failure, whatever else the reply holds.
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			// contentEquals is an exact, case-sensitive match, so a code of "success" counts as
			// failure.
			if (code.contentEquals("SUCCESS"))
				logoutWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return logoutWithSuccess;
	}
	
	/**
	 * Sends an existing sub-profile's login name and password together with the new account's
	 * profile, asking the server to convert that sub-profile, and returns true only on a "SUCCESS"
	 * code.
	 */
	public static boolean convertExistingSubProfileWithUser(MTMainActivity mainActivity, MTUser user) {
		boolean convertSubProfilWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceConvertProfilUser;
			String post = "";
			
			// Only this first field lacks a leading '&'; every later field prefixes one, so when
			// the parent mail is empty the body starts with "&subprofilePassword=".
			if (user.getParentMail() != null && user.getParentMail().length() > 0) {
				post += "subprofileLoginName=";
				post += encodeParam(user.getParentMail());
			}
			
			if (user.getParentPassword() != null && user.getParentPassword().length() > 0) {
				post += "&subprofilePassword=";
				post += encodeParam(user.getParentPassword());
			}
			
			if (user.getIdUser() != null && user.getIdUser().length() > 0) {
				post += "&memberId=";
				post += encodeParam(user.getIdUser());
			}
			
			if (user.getMail() != null && user.getMail().length() > 0) {
				post += "&email=";
				post += encodeParam(user.getMail());
			}
			
			if (user.getPassword() != null && user.getPassword().length() > 0) {
				post += "&password=";
				post += encodeParam(user.getPassword());
			}
			
			if (user.getFirstname() != null && user.getFirstname().length() > 0) {
				post += "&firstname=";
				post += encodeParam(user.getFirstname());
			}
			
			if (user.getLastname() != null && user.getLastname().length() > 0) {
				post += "&lastname=";
				post += encodeParam(user.getLastname());
			}

			if (user.getGender() != null && user.getGender().length() > 0) {
				post += "&gender=";
				post += encodeParam(user.getGender());
			}
			
			if (user.getBirthday() != null && user.getBirthday().length() > 0) {
				post += "&birthday=";
				// Sends the birthday reformatted by getFormatBirthday with the dd-MMM-yyyy
				// pattern, not the raw getBirthday string tested above.
				post += encodeParam(user.getFormatBirthday("dd-MMM-yyyy"));
			}
		
			post += "&size=";
			// size and height are both filled from getSize() through the "Size" unit kind, and the
			// weight and waist values pass through the same helper for their own kinds.
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getSize());
			
			post += "&height=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getSize());
			
			post += "&weight=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Weight", user.getWeight());
			
			post += "&waist=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getWaist());
			
			// Locale.ENGLISH fixes the month abbreviation, so the date text stays the same
			// whatever the device language.
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date date = new Date();
			String currentDate = sdf1.format(date);
			
			post += "&inscriptionDate=";
			// Encoded because the formatted date contains a space and colons.
			post += URLEncoder.encode(currentDate, "utf-8");
			
			post += "&optin=";
			// optin travels as "1" or "0", while premium below is appended as a boolean and so
			// arrives as "true" or "false".
			post += (user.isOptin() ? "1" : "0");
			
			if (user.getAddress() != null && user.getAddress().length() > 0) {
				post += "&address=";
				post += encodeParam(user.getAddress());
			}
			
			post += "&premium=";
			post += user.isPremium();
		
			System.out.println("url " + "convertExistingSubProfileWithUser " + url);
			
			String response = callHttpWithPostBody(url, post);
			
			// Runs before the empty check; since callHttpWithPostBody returns "" rather than null
			// on failure, an empty reply prints one blank line and then returns false just below.
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				convertSubProfilWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return convertSubProfilWithSuccess;
	}
	
	/**
	 * Lists the sub-profiles stored under an existing login and password. It returns null for an
	 * empty reply, a missing "data" key or a parse failure before the list exists, and an empty
	 * list when "data" is not an array.
	 */
	public static ArrayList<MTUser> listExistingSubProfileWithOldLogin(MTMainActivity mainActivity, String login, String password) {
		ArrayList<MTUser> users = null;
		
		try {
			String url = kApiHost + kServiceListProfilUser;
			String post = "";
			
			post += "subprofileLoginName=";
			post += encodeParam(login);
			
			post += "&subprofilePassword=";
			post += encodeParam(password);
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			JSONObject jsonObject = new JSONObject(response);
			
			// Here users is still null, so a reply without "data" returns null, not an empty list.
			if (!jsonObject.has("data"))
				return users;
			
			users = new ArrayList<MTUser>();

			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject userJson = jsonArray.getJSONObject(i);
					// Each array entry becomes an MTUser through its two-argument constructor with
					// true; entries are kept in reply order without filtering.
					MTUser parentUser = new MTUser(userJson, true);
						
					users.add(parentUser);
				}
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return users;
	}
	
	/**
	 * Fetches the profile behind a token and returns it as an MTUser, or null when the reply is
	 * empty, has no "data", or its "data" is not a JSON object.
	 */
	public static MTUser currentUser(MTMainActivity mainActivity, String token) {
		MTUser user = null;
		
		try {
			String url = kApiHost + kServiceCurrent;
			String post = "";
			
			post += "token=";
			post += token;
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("data"))
				return null;
			
			// Unlike the list reads, this call expects "data" to be a single object; an array
			// there leaves user null.
			if (jsonObject.get("data") instanceof JSONObject) {
				JSONObject jsonArray = jsonObject.getJSONObject("data");
				
				user = new MTUser(jsonArray);
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return user;
	}
	
	/**
	 * Asks the server to start a password reset for the given email and returns true only on a
	 * "SUCCESS" code.
	 */
	public static boolean resetPassword(MTMainActivity mainActivity, String mail) {
		boolean addUserWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceResetPwdUser;
			String post = "";
			
			post += "email=";
			post += encodeParam(mail);
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addUserWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addUserWithSuccess;
	}
	
	/**
	 * Pushes the user's editable profile fields to the server, identified by the token, and
	 * returns true only on a "SUCCESS" code.
	 */
	public static boolean updateWithUser(MTMainActivity mainActivity, MTUser user) {
		boolean addUserWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceUpdateUser;
			String post = "";
			
			post += "token=";
			// The token comes first without a leading '&', so each optional field below can safely
			// start with '&'.
			post += user.getToken();
			
			if (user.getPassword() != null && user.getPassword().length() > 0) {
				post += "&password=";
				post += encodeParam(user.getPassword());
			}
			
			if (user.getFirstname() != null && user.getFirstname().length() > 0) {
				post += "&firstname=";
				post += encodeParam(user.getFirstname());
			}
			
			if (user.getLastname() != null && user.getLastname().length() > 0) {
				post += "&lastname=";
				post += encodeParam(user.getLastname());
			}
			
			if (user.getGender() != null && user.getGender().length() > 0) {
				post += "&gender=";
				post += encodeParam(user.getGender());
			}
			
			if (user.getBirthday() != null && user.getBirthday().length() > 0) {
				post += "&birthday=";
				// Unlike addUser and the sub-profile conversion, this sends the birthday string
				// exactly as stored, without reformatting it.
				post += encodeParam(user.getBirthday());
			}
			
			post += "&size=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getSize());
		
			post += "&height=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getSize());
			
			post += "&weight=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Weight", user.getWeight());
			
			post += "&waist=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getWaist());
			
			post += "&optin=";
			// optin is sent as "1" or "0" and premium as "true" or "false", the same encoding the
			// conversion call uses.
			post += (user.isOptin() ? "1" : "0");
			
			post += "&premium=";
			post += user.isPremium();
			
			if (user.getAddress() != null && user.getAddress().length() > 0) {
				post += "&address=";
				post += encodeParam(user.getAddress());
			}

			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addUserWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addUserWithSuccess;
	}
	
	/**
	 * Registers a new account from the user's fields and returns true only on a "SUCCESS" code; no
	 * token is sent.
	 */
	public static boolean addUser(MTMainActivity mainActivity, MTUser user) {
		boolean addUserWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceAddUser;
			String post = "";
			
			// firstname is the only field without a leading '&', so it must stay first in the
			// body.
			if (user.getFirstname() != null && user.getFirstname().length() > 0) {
				post += "firstname=";
				post += encodeParam(user.getFirstname());
			}
			
			if (user.getLastname() != null && user.getLastname().length() > 0) {
				post += "&lastname=";
				post += encodeParam(user.getLastname());
			}
			
			if (user.getMail() != null && user.getMail().length() > 0) {
				post += "&email=";
				post += encodeParam(user.getMail());
			}
			
			if (user.getPassword() != null && user.getPassword().length() > 0) {
				post += "&password=";
				post += encodeParam(user.getPassword());
			}
			
			if (user.getGender() != null && user.getGender().length() > 0) {
				post += "&gender=";
				post += encodeParam(user.getGender());
			}
			
			if (user.getBirthday() != null && user.getBirthday().length() > 0) {
				post += "&birthday=";
				post += encodeParam(user.getFormatBirthday("dd-MMM-yyyy"));
			}
			
			post += "&size=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getSize());
			
			post += "&height=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getSize());
			
			post += "&weight=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Weight", user.getWeight());
			
			post += "&waist=";
			post += MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Size", user.getWaist());
		
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date date = new Date();
			String currentDate = sdf1.format(date);
			
			// The registration time is taken from the device clock at send time, not from the user
			// object.
			post += "&inscriptionDate=";
			post += URLEncoder.encode(currentDate, "utf-8");
			
			post += "&optin=";
			post += (user.isOptin() ? "1" : "0");
			
			System.out.println("url " + "add user" + " " + url);
			
			String response = callHttpWithPostBody(url, post);
			
			// As in the conversion call, printing happens before the empty check, so a failed
			// request prints one blank line.
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addUserWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addUserWithSuccess;
	}
	
	/**
	 * Reads the user's trophies. It returns null for an empty reply, otherwise a list of MTTrophy
	 * in reply order.
	 */
	public static ArrayList<MTTrophy> getTrophies(MTMainActivity mainActivity, MTUser user) {
		ArrayList<MTTrophy> trophies = null;
		
		try {
			String url = kApiHost + kServiceReadTrophy;
			String post = "";

			post += "token=";
			post += user.getToken();

			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			// The list is created before parsing, so an unparsable reply or a missing "data" key,
			// which makes get throw, returns an empty list rather than null.
			trophies = new ArrayList<MTTrophy>();
			
			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject trophyJson = jsonArray.getJSONObject(i);
					MTTrophy trophy = new MTTrophy(trophyJson);
					
					trophies.add(trophy);
				}
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return trophies;
	}
	
	/**
	 * Records a trophy for the user, stamped with the current time, and returns true only on a
	 * "SUCCESS" code.
	 */
	public static boolean addTrophyForUser(MTMainActivity mainActivity, MTTrophy trophy, MTUser user) {
		boolean addTrophyWithSuccess = false;

		try {
			String url = kApiHost + kServiceCreateTrophy;
			String post = "";

			post += "token=";
			post += user.getToken();

			post += "&name=";
			// The name parameter carries getTrophyId(), while description and category are
			// appended unencoded.
			post += trophy.getTrophyId();

			post += "&description=";
			post += trophy.getDescription();

			post += "&category=";
			post += trophy.getCategory();
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date date = new Date();
			String currentDate = sdf1.format(date);
			
			post += "&date=";
			// Appended without encoding, so the space and colons of the formatted time go into the
			// body as raw characters.
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addTrophyWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addTrophyWithSuccess;
	}
	
	/**
	 * Reads the user's weight entries; null only for an empty reply, an empty list when parsing
	 * fails, and entries without a date are dropped.
	 */
	public static ArrayList<MTWeight> getWeights(MTMainActivity mainActivity, MTUser user) {
		ArrayList<MTWeight> weights = null;
		
		try {
			String url = kApiHost + kServiceReadWeight;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&memberId="; 
			post += user.getIdUser();
			
			System.out.println("url " + url);
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			weights = new ArrayList<MTWeight>();
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject weightJson = jsonArray.getJSONObject(i);
					MTWeight weight = new MTWeight(weightJson);
					
					// Entries whose getDate() is null or empty are skipped, so the list can be
					// shorter than the reply's array.
					if (weight.getDate() != null && weight.getDate().length() > 0)
						weights.add(weight);
				}
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return weights;
	}
	
	/**
	 * Uploads one weight entry and returns true only on a "SUCCESS" code. The weight goes through
	 * the unit helper, while the body-composition values are sent as stored.
	 */
	public static boolean addWeightForUser(MTMainActivity mainActivity, MTWeight weight, MTUser user, Date addedDate) {
		boolean addWeightsWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceCreateWeight;
			String post = "";
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			String currentDate;
			
			// An explicit addedDate wins and is formatted as dd-MMM-yyyy HH:mm:ss; with null, the
			// entry's own date string is sent unchanged in whatever format it holds.
			if (addedDate != null)
				currentDate = sdf1.format(addedDate);
			else 
				currentDate = weight.getDate();
			
			// Only the main weight value passes through MTUnitUtils; bodyWater, boneMass, fatMass
			// and muscle are appended as stored.
			double valueWeight = MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Weight", weight.getWeight());
			
			post += "token=";
			post += user.getToken();
			
			post += "&weight=";
			post += valueWeight;
			
			post += "&bodyWater=";
			post += weight.getBodyWater();
			
			post += "&boneMass=";
			post += weight.getBoneMass();
			
			post += "&fatMass=";
			post += weight.getFatMass();
			
			post += "&muscle=";
			post += weight.getMuscle();
			
			post += "&date=";
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addWeightsWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addWeightsWithSuccess;
	}
	
	/**
	 * Same request as addWeightForUser, but the weight value is sent as stored, with no unit
	 * conversion.
	 */
	public static boolean addWeightForUserSignIN(MTMainActivity mainActivity, MTWeight weight, MTUser user, Date addedDate) {
		boolean addWeightsWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceCreateWeight;
			String post = "";
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			String currentDate;
			
			if (addedDate != null)
				currentDate = sdf1.format(addedDate);
			else 
				currentDate = weight.getDate();
			
			// Read directly from the model, unlike addWeightForUser, which passes it through
			// MTUnitUtils with the "Weight" kind.
			double valueWeight = weight.getWeight();
			
			post += "token=";
			post += user.getToken();
			
			post += "&weight=";
			post += valueWeight;
			
			post += "&bodyWater=";
			post += weight.getBodyWater();
			
			post += "&boneMass=";
			post += weight.getBoneMass();
			
			post += "&fatMass=";
			post += weight.getFatMass();
			
			post += "&muscle=";
			post += weight.getMuscle();
			
			post += "&date=";
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addWeightsWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addWeightsWithSuccess;
	}
	
	/**
	 * Deletes one weight entry by its getIdWeight() together with the member id, and returns true
	 * only on a "SUCCESS" code.
	 */
	public static boolean deleteWeightForUser(MTMainActivity mainActivity, MTWeight weight, MTUser user) {
		boolean deleteWeightWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceDeleteWeight;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&id=";
			post += weight.getIdWeight();
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				deleteWeightWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return deleteWeightWithSuccess;
	}
	
	/**
	 * Reads the user's pedometer entries with the same null, empty-list and dateless-entry rules
	 * as getWeights.
	 */
	public static ArrayList<MTPedometer> getPedometers(MTMainActivity mainActivity, MTUser user) {
		ArrayList<MTPedometer> pedometers = null;
		
		try {
			String url = kApiHost + kServiceReadPedometer;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&memberId="; 
			post += user.getIdUser();
			
			System.out.println("url " + url);
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			pedometers = new ArrayList<MTPedometer>();
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject pedometerJson = jsonArray.getJSONObject(i);
					MTPedometer pedometer = new MTPedometer(pedometerJson);
					
					if (pedometer.getDate() != null && pedometer.getDate().length() > 0)
						pedometers.add(pedometer);
				}
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return pedometers;
	}
	
	/**
	 * Uploads one pedometer entry. The date follows the addedDate-or-stored-string rule of
	 * addWeightForUser, and step, calories, distance and uptime are sent as stored.
	 */
	public static boolean addPedometerForUser(MTMainActivity mainActivity, MTPedometer pedometer, MTUser user, Date addedDate) {
		boolean addPedometersWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceCreatePedometer;
			String post = "";
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			String currentDate;
			
			if (addedDate != null)
				currentDate = sdf1.format(addedDate);
			else 
				currentDate = pedometer.getDate();
			
			post += "token=";
			post += user.getToken();
			
			post += "&step=";
			post += pedometer.getStep();
			
			post += "&calories=";
			post += pedometer.getCalories();
			
			post += "&distance=";
			post += pedometer.getDistance();
			
			post += "&uptime=";
			post += pedometer.getUptime();
			
			post += "&date=";
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addPedometersWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addPedometersWithSuccess;
	}
	
	/**
	 * Deletes one pedometer entry by getIdPedometer() and returns true only on a "SUCCESS" code.
	 */
	public static boolean deletePedometerForUser(MTMainActivity mainActivity, MTPedometer pedometer, MTUser user) {
		boolean deletePedometerWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceDeletePedometer;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&id=";
			post += pedometer.getIdPedometer();
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				deletePedometerWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return deletePedometerWithSuccess;
	}
	
	/**
	 * Reads the user's sleep entries with the same null, empty-list and dateless-entry rules as
	 * getWeights.
	 */
	public static ArrayList<MTSleep> getSleeps(MTMainActivity mainActivity, MTUser user) {
		ArrayList<MTSleep> sleeps = null;
		
		try {
			String url = kApiHost + kServiceReadSleep;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&memberId="; 
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			sleeps = new ArrayList<MTSleep>();
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject sleepJson = jsonArray.getJSONObject(i);
					MTSleep sleep = new MTSleep(sleepJson);
					
					if (sleep.getDate() != null && sleep.getDate().length() > 0)
						sleeps.add(sleep);
				}
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return sleeps;
	}
	
	/**
	 * Uploads one sleep entry and returns true only on a "SUCCESS" code; the date follows the
	 * addedDate-or-stored-string rule of addWeightForUser.
	 */
	public static boolean addSleepForUser(MTMainActivity mainActivity, MTSleep sleep, MTUser user, Date addedDate) {
		boolean addSleepsWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceCreateSleep;
			String post = "";
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			String currentDate;
			
			if (addedDate != null)
				currentDate = sdf1.format(addedDate);
			else 
				currentDate = sleep.getDate();
			
			post += "token=";
			post += user.getToken();
			
			post += "&sleepTime=";
			post += sleep.getSleeptime();
			
			post += "&bedtimeInt=";
			// The bedtime and sunrise getters fill the bedtimeInt and sunriseInt parameters.
			post += sleep.getBedtime();
			
			post += "&sunriseInt=";
			post += sleep.getSunrise();
			
			post += "&deepSleep=";
			post += sleep.getDeepSleep();
			
			post += "&lightSleep=";
			post += sleep.getLightSleep();
			
			post += "&awakening=";
			post += sleep.getAwakening();
			
			post += "&date=";
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			// Negative or undefined sleep times are not sent
			if (!(sleep.getSleeptime() >= 0))
				return false;
			
			// The body above is built before the sleep-time check, but nothing is sent when that
			// check fails.
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addSleepsWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addSleepsWithSuccess;
	}
	
	/**
	 * Takes the sleep entry's id as a plain string rather than a model, and appends it unencoded.
	 */
	public static boolean deleteSleepForUser(MTMainActivity mainActivity, String idSleep, MTUser user) {
		boolean deleteSleepWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceDeleteSleep;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&id=";
			post += idSleep;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				deleteSleepWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return deleteSleepWithSuccess;
	}

	/**
	 * Reads the user's blood-pressure entries. It returns null only for an empty reply; a missing
	 * or non-array "data" gives an empty list, and dateless entries are dropped.
	 */
	public static ArrayList<MTTension> getTensions(MTMainActivity mainActivity, MTUser user) {
		ArrayList<MTTension> tensions = null;

		try {
			String url = kApiHost + kServiceReadTensiometer;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&memberId="; 
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			tensions = new ArrayList<MTTension>();
			
			JSONObject jsonObject = new JSONObject(response);
			
			// The has check means a reply without "data" yields an empty list without going
			// through the catch.
			if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tensionJson = jsonArray.getJSONObject(i);
					MTTension tension = new MTTension(tensionJson);
					
					if (tension.getDate() != null && tension.getDate().length() > 0)
						tensions.add(tension);
				}
			}
		}
		catch (Exception e) {
			// Only the exception message is logged, at verbose level, not the stack trace that the
			// other methods log.
			Log.v("getTensions", "Error : " + e.getMessage());
		}

		return tensions;
	}
	
	/**
	 * Uploads one blood-pressure entry with pressures converted through the "Pressure" unit kind,
	 * and returns true only on a "SUCCESS" code.
	 */
	public static boolean addTensionForUser(MTMainActivity mainActivity, MTTension tension, MTUser user, Date addedDate) {
		boolean addTensionWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceCreateTensiometer;
			String post = "";
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			String currentDate;
			
			if (addedDate != null)
				currentDate = sdf1.format(addedDate);
			else {
				// Without addedDate, the stored date is expected in dd/MM/yyyy - HH:mm form and is
				// rewritten to dd-MMM-yyyy HH:mm:ss; seconds always come out as 00.
				SimpleDateFormat oldSdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.ENGLISH);
				Date date = null;
				
				try {
					date = oldSdf.parse(tension.getDate());
				}
				catch (Exception e) {
					// An unparsable stored date falls back to the current time, so the entry is
					// still sent, stamped now.
					date = new Date();
					Log.e("WellnessCoach", "exception", e);
				}
				
				currentDate = sdf1.format(date);
			}
			
			double valueSystolic = MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Pressure", tension.getSystolic());
			double valueDiastolic = MTUnitUtils.recoverValueByCurrentUnit(mainActivity, "Pressure", tension.getDiastolic());
			
			post += "token=";
			post += user.getToken();
			
			post += "&heartbeat=";
			post += tension.getHearthbeat();
			
			post += "&systolic=";
			// The int cast truncates toward zero, so a converted 120.9 is sent as 120; the
			// diastolic value is treated the same way.
			post += (int)valueSystolic;
			
			post += "&diastolic=";
			post += (int)valueDiastolic;
			
			post += "&date=";
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addTensionWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addTensionWithSuccess;
	}
	
	/**
	 * Deletes one blood-pressure entry by getIdTension() and returns true only on a "SUCCESS"
	 * code.
	 */
	public static boolean deleteTensionForUser(MTMainActivity mainActivity, MTTension tension, MTUser user) {
		boolean deleteTensionWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceDeleteTensiometer;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&id=";
			post += tension.getIdTension();
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				deleteTensionWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return deleteTensionWithSuccess;
	}
	
	/**
	 * Reads the user's cooking products. It returns null for an empty reply, otherwise a list in
	 * reply order; no entry is filtered out.
	 */
	public static ArrayList<MTCookingProduct> getProducts(MTMainActivity mainActivity, MTUser user) {
		ArrayList<MTCookingProduct> products = null;
		
		try {
			String url = kApiHost + kServiceReadProduct;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&memberId="; 
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			products = new ArrayList<MTCookingProduct>();
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject fuelJson = jsonArray.getJSONObject(i);
					// Built with the two-argument constructor and false, while
					// getOpenFoodFactsResult passes true for its product JSON.
					MTCookingProduct fuel = new MTCookingProduct(fuelJson, false);
					
					products.add(fuel);
				}
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return products;
	}
	
	/**
	 * Uploads one cooking product with its nutrient values and the current time, and returns true
	 * only on a "SUCCESS" code.
	 */
	public static boolean addProductForUser(MTMainActivity mainActivity, MTCookingProduct product, MTUser user) {
		boolean addProductWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceCreateProduct;
			String post = "";
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

			String currentDate = sdf1.format(new Date());
			
			post += "token=";
			post += user.getToken();
			
			post += "&name=";
			// Only the name is percent-encoded; the numeric fields are sent through
			// String.valueOf.
			post += encodeParam(product.getName());
			
			post += "&quantity=";
			post += String.valueOf(product.getQuantity());
			
			post += "&calories=";
			post += String.valueOf(product.getCalories());
			
			post += "&protein=";
			post += String.valueOf(product.getProtein());
			
			post += "&carbohydrate=";
			post += String.valueOf(product.getCarbohydrate());
			
			post += "&lipid=";
			post += String.valueOf(product.getLipid());

			post += "&fiber=";
			post += String.valueOf(product.getFiber());
			
			post += "&sodium=";
			post += String.valueOf(product.getSodium());
		
			// The parameter key is "addedDated", the same key addRecipeForUser uses, and the time
			// is appended unencoded.
			post += "&addedDated=";
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				addProductWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addProductWithSuccess;
	}
	
	/**
	 * Deletes one cooking product by getId() and returns true only on a "SUCCESS" code.
	 */
	public static boolean deleteProductForUser(MTMainActivity mainActivity, MTCookingProduct product, MTUser user) {
		boolean deleteFuelWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceDeleteProduct;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&id=";
			post += product.getId();
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				deleteFuelWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return deleteFuelWithSuccess;
	}
	
	/**
	 * Reads the user's recipes. It returns null for an empty reply, otherwise every recipe in
	 * reply order.
	 */
	public static ArrayList<MTCookingRecipe> getRecipes(MTMainActivity mainActivity, MTUser user) {
		ArrayList<MTCookingRecipe> recipes = null;
		
		try {
			String url = kApiHost + kServiceReadRecipe;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&memberId="; 
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return null;
			
			recipes = new ArrayList<MTCookingRecipe>();
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (jsonObject.get("data") instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject fuelJson = jsonArray.getJSONObject(i);
					MTCookingRecipe fuel = new MTCookingRecipe(fuelJson);
					
					// Each recipe is stamped with the requesting user's id after parsing, whatever
					// the reply holds for it.
					fuel.setIdUser(user.getIdUser());
					
					recipes.add(fuel);
				}
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return recipes;
	}
	
	/**
	 * Uploads one recipe, with its product list serialized by getProductsJson, and returns true on
	 * a "SUCCESS" code.
	 */
	public static boolean addRecipeForUser(MTMainActivity mainActivity, MTCookingRecipe recipe, MTUser user) {
		boolean addRecipeWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceCreateRecipe;
			String post = "";
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

			String currentDate = sdf1.format(new Date());
			
			post += "token=";
			post += user.getToken();
			
			post += "&name=";
			post += encodeParam(recipe.getName());
			
			post += "&type=";
			post += encodeParam(recipe.getType());
			
			post += "&productList=";
			// The product list goes as a JSON string inside one form field, so it must be encoded
			// to keep its quotes and braces intact.
			post += encodeParam(recipe.getProductsJson());
			
			post += "&dayDate=";
			post += encodeParam(recipe.getDayDate());
			
			post += "&hourDate=";
			post += encodeParam(recipe.getHourDate());
			
			post += "&quantitiesConsumed=";
			post += String.valueOf(recipe.getQuantitiesConsumed());
			
			post += "&addedDated=";
			post += currentDate;
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				return true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return addRecipeWithSuccess;
	}
	
	/**
	 * Deletes one recipe by getId() and returns true only on a "SUCCESS" code.
	 */
	public static boolean deleteRecipeForUser(MTMainActivity mainActivity, MTCookingRecipe recipe, MTUser user) {
		boolean deleteFuelWithSuccess = false;
		
		try {
			String url = kApiHost + kServiceDeleteRecipe;
			String post = "";
			
			post += "token=";
			post += user.getToken();
			
			post += "&id=";
			post += recipe.getId();
			
			post += "&memberId=";
			post += user.getIdUser();
			
			String response = callHttpWithPostBody(url, post);
			
			if (response == null || response.length() <= 0)
				return false;
			
			JSONObject jsonObject = new JSONObject(response);
			
			if (!jsonObject.has("code"))
				return false;
			
			String code = jsonObject.getString("code");
			
			if (code == null)
				return false;
			
			if (code.contentEquals("SUCCESS"))
				deleteFuelWithSuccess = true;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return deleteFuelWithSuccess;
	}
	
	/**
	 * Looks up a barcode in the Open Food Facts product API and builds a cooking product from the
	 * reply. It returns null for an empty reply, a status other than 1, a non-object "product", or
	 * a product with no name.
	 */
	public static MTCookingProduct getOpenFoodFactsResult(MTMainActivity mainActivity, String barcode) {
		MTCookingProduct product = null;
		
		try {
			String url = kServiceOpenFoodFacts + barcode;
			String post = ".json";

			// Sent as a POST with no body, because callHttpWithPostBody skips writing when the
			// body is null.
			String response = callHttpWithPostBody(url + post, null);
			
			if (response == null || response.length() <= 0)
				return product;
			
			JSONObject jsonObject = new JSONObject(response);
			
			int code = 0;
			
			// A reply with no "status" keeps code at 0 and so is treated as not found.
			if (jsonObject.has("status"))
				code = jsonObject.getInt("status");
			
			if (code != 1)
				return null;
			
			// product is still null here, so this return also yields null.
			if (!(jsonObject.get("product") instanceof JSONObject))
				return product;

			JSONObject fuelJson = jsonObject.getJSONObject("product");
			product = new MTCookingProduct(fuelJson, true);
			
			// A product that parsed but has no name is discarded as unusable.
			if (product.getName() == null || product.getName().length() == 0)
				return null;
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return product;
	}
	
	/**
	 * Posts the user's email, last name and a numeric gender to the promo service. The reply is
	 * only printed, and the method returns false on every path.
	 */
	public static boolean promo(MTMainActivity mainActivity, MTUser user) {
		// {"email":"...","lastname":"...","gender":1}
		
		try {
			String url = kServicePromo;
			String post = "";
			
			// The JSON is built by hand: mail and last name are inserted verbatim between quotes,
			// so a value containing a quote or backslash changes the JSON text.
			post += "{";
			post += "\"email\":\"";
			post += user.getMail();
			post += "\",";
			post += "\"lastname\":\"";
			post += user.getLastname();
			post += "\",";
			post += "\"gender\":";
			
			// "M" maps to 1, "F" to 2 and any other string to 3; a null gender throws at
			// contentEquals and is caught, so nothing is sent.
			int gender = 3;
			
			if (user.getGender().contentEquals("M"))
				gender = 1;
			else if (user.getGender().contentEquals("F"))
				gender = 2;
			
			post += gender;
			post += "}";
			
			System.out.println("url " + "promo" + " " + url);
			System.out.println("post " + "promo" + " " + post);
			
			// Goes through the same helper as the form posts, so the JSON is written as UTF-8
			// text.
			String response = callHttpWithPostBody(url, post);
			
			// The response is only printed; the result is always false
			for (int i = 0; i <= (response.length() / 1000); i++) {
				int start = i * 1000;
				int end = (i + 1) * 1000;

				if (end > response.length())
					end = response.length();
				
				System.out.println(response.substring(start, end));
			}
		}
		catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		return false;
	}
}
