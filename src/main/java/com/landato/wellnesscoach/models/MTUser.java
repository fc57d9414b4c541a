/*
 * Models a user profile that can be filled from two JSON shapes, is carried between components
 * through Java serialization, and locates, loads and deletes the user's avatar image files. Both
 * JSON constructors first call init so every field has a non-null empty or zero default, then
 * overwrite each value whose key is present; a parsing exception stops the fill midway and is only
 * logged. The avatar helpers build file paths under one fixed app-private directory, and most path
 * getters create that directory and an external-storage one before returning. The birthday is
 * parsed with a different pattern in getAge than in getFormatBirthday.
 */
package com.landato.wellnesscoach.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.landato.wellnesscoach.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MTUser extends Object implements Serializable {

	/*==================================================================================================================================================================*/
    /* Fields                                                                                                                                                           */
    /*==================================================================================================================================================================*/
	private static final long serialVersionUID = 1L;
	
	private String idUser;
	private String firstname;
	private String lastname;
	private String mail;
	private String password;
	private String gender;
	private String birthday;
	private String picture;
	private String inscriptionDate;
	private String token;
	private String address;
	/**
	 * Filled from the key height by the single-argument constructor and from the key size by the
	 * older-format constructor.
	 */
	private double size;
	private double weight;
	private double waist;
    private boolean optin;
	private boolean isPremium;
	/**
	 * Only the older-format constructor fills the two parent fields, from the subprofile login
	 * keys; otherwise they stay empty.
	 */
	private String parentMail;
	private String parentPassword;
	/**
	 * Neither constructor sets this; init clears it and only setOldUser changes it.
	 */
	private boolean oldUser;
	
    /**
     * External-storage directory that initAvatarsDirectory creates alongside the private one; no
     * path getter here builds a file name under it.
     */
    private static final String AVATAR_CAMERA_PATH = Environment.getExternalStorageDirectory() + "/myterraillon/avatars/";
    /**
     * Fixed app-private directory under which every avatar file name in this class is built.
     */
    private static final String AVATAR_PATH = "/data/data/com.landato.wellnesscoach/avatars/";
    private static final String AVATAR_SQUARE = "profil_square.png";
    private static final String AVATAR_TEMP = "profil_temp.png";
	
	/*==================================================================================================================================================================*/
    /* Init                                                                                                                                                             */
    /*==================================================================================================================================================================*/
	
	public MTUser() {
		
		init();
	}
	
	/**
	 * Each key is read only when present, so absent keys keep the init defaults. If a getter
	 * throws, for example getDouble on a height that is not numeric, the catch logs it; fields
	 * already read keep their parsed values and the rest stay at their defaults.
	 */
	public MTUser(JSONObject json) {
		
		init();
		
		try {
				
			idUser = json.has("id")?json.getString("id"):"";
			firstname = json.has("firstname")?json.getString("firstname"):"";
			lastname = json.has("lastname")?json.getString("lastname"):"";
			mail = json.has("email")?json.getString("email"):"";
			gender = json.has("gender")?json.getString("gender"):"";
			birthday = json.has("birthday")?json.getString("birthday"):"";
			picture = json.has("picture")?json.getString("picture"):"";
			inscriptionDate = json.has("inscriptionDate")?json.getString("inscriptionDate"):"";
			size = json.has("height")?json.getDouble("height"):0.0;
			weight = json.has("weight")?json.getDouble("weight"):0.0;
			waist = json.has("waist")?json.getDouble("waist"):0.0;
			address = json.has("address")?json.getString("address"):"";
			isPremium = json.has("premium")?json.getBoolean("premium"):false;
			
		} catch (Exception e) {

			Log.v("MTUser", "Error when parsing user " + e.getMessage());
		}
	}
	
	/**
	 * Older-format variant selected by the extra boolean, whose value is never read. It differs
	 * from the other constructor by taking the first name from memberName with a fallback to
	 * firstname, reading the height from size, and also reading optin and the parent credentials.
	 */
	public MTUser(JSONObject json, boolean older) {
		
		init();
		
		try {
			
			idUser = json.has("id")?json.getString("id"):"";
			firstname = json.has("memberName")?json.getString("memberName"):"";

			// An absent or empty memberName gives an empty string, so the plain firstname key is
			// tried next; if both are missing the name stays empty.
			if (firstname==null || firstname.length()==0)
				firstname = json.has("firstname")?json.getString("firstname"):"";

			lastname = json.has("lastname")?json.getString("lastname"):"";
			mail = json.has("email")?json.getString("email"):"";
			gender = json.has("gender")?json.getString("gender"):"";
			birthday = json.has("birthday")?json.getString("birthday"):"";
			picture = json.has("picture")?json.getString("picture"):"";
			inscriptionDate = json.has("inscriptionDate")?json.getString("inscriptionDate"):"";
			size = json.has("size")?json.getDouble("size"):0.0;
			weight = json.has("weight")?json.getDouble("weight"):0.0;
			waist = json.has("waist")?json.getDouble("waist"):0.0;
			address = json.has("address")?json.getString("address"):"";
			isPremium = json.has("premium")?json.getBoolean("premium"):false;
            optin = json.has("optin")?json.getBoolean("optin"):false;

            parentMail = json.has("subprofileLoginName")?json.getString("subprofileLoginName"):"";
            parentPassword = json.has("subprofileLoginPassword")?json.getString("subprofileLoginPassword"):"";
			
		} catch (Exception e) {

			Log.v("MTUser", "Error when parsing older user " + e.getMessage());
		}
	}
	
	/**
	 * Constructors call this before parsing so that fields left unread after a parse exception,
	 * and password and token which no JSON key fills, are empty or zero instead of null.
	 */
	private void init() {
		

        idUser = "";
		firstname = "";
		lastname = "";
		mail = "";
		password = "";
		gender = "";
		birthday = "";
		size = 0.0;
		weight = 0.0;
		waist = 0.0;
		picture = "";
		inscriptionDate = "";
		token = "";
		isPremium = false;
        optin = false;
        address = "";

        parentMail = "";
        parentPassword = "";

        oldUser = false;
	}
	
	/*==================================================================================================================================================================*/
    /* Getter / Setter                                                                                                                                                  */
    /*==================================================================================================================================================================*/
	public String getAddress() {
		return address;
	}

    /**
     * Returns only the difference between the current calendar year and the birth year, so month
     * and day play no part. The birthday must match a two-digit day, an English three-letter month
     * abbreviation and a four-digit year joined by dashes; it is parsed to a Date and reformatted
     * to its year before subtracting.
     */
    public int getAge() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        Date date = null;
        SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        try {
            date = sourceFormat.parse(birthday);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        String dateString = "";
        if (date!=null) {
            dateString = dateFormat.format(date);
        }
        int birthdayYear = 0;
        try {
            birthdayYear = Integer.parseInt(dateString);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        return currentYear - birthdayYear;
    }

    /**
     * Shared temp path for the square avatar, the same for all users; creating the directories
     * first lets a caller write to the returned path straight away.
     */
    public static String getAvatarSquareTempPath() {

        // Init folder
        initAvatarsDirectory();

        return AVATAR_PATH + AVATAR_SQUARE;
    }

    /**
     * Per-user square avatar path keyed by idUser; unlike the other path getters it creates no
     * directory, and with an empty id the file name becomes square_profil_.png.
     */
    public String getAvatarSquarePath() {

        return AVATAR_PATH + "square_profil_" + idUser + ".png";
    }

    public static String getAvatarTempPath() {

        // Init folder
        initAvatarsDirectory();

        return AVATAR_PATH + AVATAR_TEMP;
    }

    public String getAvatarPath() {

        // Init folder
        initAvatarsDirectory();

        return AVATAR_PATH + "profil_" + idUser + ".png";
    }

    /**
     * Checks only the full-size avatar file; going through getAvatarPath creates the avatar
     * directories as a side effect even when the file is absent.
     */
    public boolean isAvatarCreated() {

        File f = new File(getAvatarPath());

        return f.exists();
    }

    /**
     * Tests the square temp file from getAvatarSquareTempPath; the plain temp file is not checked
     * here.
     */
    public static boolean isAvatarTempCreated() {

        File f = new File(getAvatarSquareTempPath());

        return f.exists();
    }

	public String getBirthday() {
		return birthday;
	}

    /**
     * Parses birthday with a digits-only day, month, year pattern in the default locale and
     * reformats it with the caller's pattern in English. Returns null when birthday cannot be
     * parsed.
     */
    public String getFormatBirthday(final String format) {
        Date date = null;
        SimpleDateFormat sourceFormat = new SimpleDateFormat("ddMMyyyy");
        try {
            date = sourceFormat.parse(birthday);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        String dateString = null;
        if (date!=null) {
            dateString = dateFormat.format(date);
        }
        return dateString;
    }

    /**
     * Chooses the avatar in priority order: the saved file if it exists, then the picto_poubelle
     * drawable when the last name equals the string resource effacer_cette_donnee, then
     * avatar_homme for gender M, and avatar_femme for every other gender value, empty included.
     */
    public Drawable getAvatarDrawable(Context context) {
        File f = new File(getAvatarPath());

        if (f.exists()) {

            return Drawable.createFromPath(getAvatarPath());
        }

        if (getLastname().contentEquals(context.getResources().getString(R.string.effacer_cette_donnee))) {
            return context.getResources().getDrawable(R.drawable.picto_poubelle);
        }

        if (gender.contentEquals("M"))
            return context.getResources().getDrawable(R.drawable.avatar_homme);
        else
            return context.getResources().getDrawable(R.drawable.avatar_femme);
    }

    /**
     * Static variant for an avatar being edited: loads the shared temp file if present, otherwise
     * falls back on the given user's gender, so the user must be non-null whenever no temp file
     * exists.
     */
    public static Drawable getAvatarTempDrawable(Context context, MTUser user) {
        File f = new File(getAvatarTempPath());

        if (f.exists()) {

            return Drawable.createFromPath(getAvatarTempPath());
        }

        if (user.getGender().contentEquals("M"))
            return context.getResources().getDrawable(R.drawable.avatar_homme);
        else
            return context.getResources().getDrawable(R.drawable.avatar_femme);
    }

    /**
     * Removes both shared temp files, plain and square; each path getter recreates the directories
     * first, and a failed delete is not reported.
     */
    public static void deleteTempAvatar() {
        File f = new File(getAvatarTempPath());

        if (f.exists()) {

            f.delete();
        }

        f = new File(getAvatarSquareTempPath());

        if (f.exists()) {

            f.delete();
        }
    }

    /**
     * Removes this user's full and square avatar files, both named from idUser, so it must run
     * before idUser changes to reach the old files.
     */
    public void deleteAvatars() {
        File f = new File(getAvatarPath());

        if (f.exists()) {

            f.delete();
        }

        f = new File(getAvatarSquarePath());

        if (f.exists()) {

            f.delete();
        }
    }
	
	public String getFirstname() {
		return firstname;
	}
	
	public String getGender() {
		return gender;
	}
	
	public String getIdUser() {
		return idUser;
	}
	
	public String getInscriptionDate() {
		return inscriptionDate;
	}
	
	public String getLastname() {
		return lastname;
	}
	
	public String getMail() {
		return mail;
	}

    public String getParentMail() {
        return parentMail;
    }

    public String getParentPassword() {
        return parentPassword;
    }

    public String getPassword() {
		return password;
	}
	
	public String getPicture() {
		return picture;
	}
	
	public double getSize() {
		return size;
	}
	
	public String getToken() {
		return token;
	}
	
	public double getWaist() {
		return waist;
	}
	
	public double getWeight() {
		return weight;
	}
	
	public boolean isPremium() {
		return isPremium;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}
	
	public void setInscriptionDate(String inscriptionDate) {
		this.inscriptionDate = inscriptionDate;
	}
	
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public void setMail(String mail) {
		this.mail = mail;
	}

    public void setParentMail(String parentMail) {
        this.parentMail= parentMail;
    }

    public void setParentPassword(String parentPassword) {
        this.parentPassword = parentPassword;
    }

    public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	public void setPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}
	
	public void setSize(double size) {
		this.size = size;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setWaist(double waist) {
		this.waist = waist;
	}
	
	public void setWeight(double weight) {
		this.weight = weight;
	}

    /**
     * Creates the app-private avatar directory and the external camera directory when missing;
     * mkdirs also builds absent parent folders, and its result is ignored.
     */
    private static void initAvatarsDirectory() {

        // Init folder
        File f = new File(AVATAR_PATH);

        if (!f.exists()) {

            f.mkdirs();
        }

        f = new File(AVATAR_CAMERA_PATH);

        if (!f.exists()) {

            f.mkdirs();
        }
    }

    public boolean isOptin() {
        return optin;
    }

    public void setOptin(boolean optin) {
        this.optin = optin;
    }

    public boolean isOldUser() {
        return oldUser;
    }

    public void setOldUser(boolean oldUser) {
        this.oldUser = oldUser;
    }
}
