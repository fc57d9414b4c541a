/*
 * Works out which trophies the current user has newly earned and shows each one in a popup once
 * the web service accepts it. Each check method reads counts, dates or settings through the DAO
 * classes and compares them with fixed thresholds. It then appends to the shared trophiesArray
 * queue every matching trophy whose user id is still empty. launchPopup sends the head of that
 * queue through AddTrophyTask, which shows the popup and removes the entry; closing the popup
 * calls launchPopup again, so the queue drains one trophy per close. Once the queue is empty,
 * launchPopup tries fourTrophiesInOneMonth and otherwise runs DataTask to fetch trophies from the
 * server.
 */
package com.landato.wellnesscoach.utils;

import android.util.Log;
import android.widget.RelativeLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.views.MTPopupTrophy;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Each instance owns its own queue and user, so a trophy queued through one instance is sent and
 * shown only by the tasks and popup listeners that this instance creates.
 */
public class MTTrophyUtils {

    public static final long SECOND_MILLIS = 1000;

    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;

    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

    /**
     * One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. differenceInDay, datasInOneWeek and
     * noGainWeight use it on epoch milliseconds, so a step of N days is always N × 24 hours,
     * whatever the local clock does.
     */
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Trophy ids passed to the MTTrophyDAO lookups and compared as text by isInList.
     */
    private final String TropheeGeneralDebutant = "1";
    private final String TropheeGeneralAccroPoids = "2";
    private final String TropheeGeneralAccroTension = "3";
    private final String TropheeGeneralAccroSommeil = "4";
    private final String TropheeGeneralAccroForme = "5";
    private final String TropheeGeneralAccroAlimentation = "6";
    private final String TropheeGeneralSuperExpert = "7";
    private final String TropheeGeneralChanceDeMonCote = "8";
    private final String TropheeGeneralPremierObjectif = "9";
    private final String TropheeGeneralSocialAddict = "11";
    private final String TropheeGeneral1moisDeja = "12";
    private final String TropheeGeneralPremierBulletin = "13";
    private final String TropheeGeneralMotivationHorsPair = "14";
    private final String TropheeGeneralHappyBirthday = "15";
    private final String TropheeGeneralHyperconnecte = "16";
    private final String TropheeGeneralFamilleConnectee = "17";
    private final String TropheeGeneralMoisTousRecords = "18";
    private final String TropheeGeneralNouveauLook = "19";

    /**
     * Weight trophies. gainWeight asks for the three gain ids followed by the three loss ids and
     * tests them by position in that order.
     */
    private final String TropheePoidsObjectif1KiloGagner = "201";
    private final String TropheePoidsObjectif1KiloPerdu = "202";
    private final String TropheePoidsObjectif5KiloGagner = "203";
    private final String TropheePoidsObjectif5KiloPerdu = "204";
    private final String TropheePoidsObjectif10KiloGagner = "21";
    private final String TropheePoidsObjectif10KiloPerdu = "22";
    private final String TropheePoidsLigneTop = "23";
    private final String TropheePoidsPasUnGramme6Mois = "24";
    private final String TropheePoidsCorpsReve = "25";
    private final String TropheePoidsStabiliteHorsNorme = "26";
    private final String TropheePoidsJoyeuNoel = "27";
    private final String TropheePoidsPreparerEte = "28";
    private final String TropheePoidsNouvelleResolution = "29";
    private final String TropheePoidsDefiAccepte = "30";
    private final String TropheePoidsResteraSecret = "31";

    private final String TropheeTensionAccro = "32";
    private final String TropheeTensionZen = "33";

    /**
     * countSleepDatas uses the first four ids. analysisSleeptime asks for the other eight in a
     * different order, with TropheeSommeilFetard last, and its switch depends on that order.
     */
    private final String TropheeSommeil30Nuits = "34";
    private final String TropheeSommeil50Nuits = "35";
    private final String TropheeSommeil100Nuits = "36";
    private final String TropheeSommeil365Nuits = "37";
    private final String TropheeSommeilNuitSaine = "38";
    private final String TropheeSommeilMarmotte = "39";
    private final String TropheeSommeilSuperMarmotte = "40";
    private final String TropheeSommeilHibernation = "41";
    private final String TropheeSommeilCoucherPoule = "42";
    private final String TropheeSommeilFetard = "43";
    private final String TropheeSommeilLeverCoq = "44";
    private final String TropheeSommeilGrasseMat = "45";

    /**
     * The Form ids are collected by cumulPedometerDatas. The BalanceCo ids are used by
     * recipeCreated and analysisRecipesInDay.
     */
    private final String TropheeFormMarathonSemaine = "46";
    private final String TropheeFormMillionnaire = "47";
    private final String TropheeFormPetitPasHomme = "48";
    private final String TropheeFormGrandPasHumanite = "49";
    private final String TropheeFormRoute66 = "50";
    private final String TropheeForm10000pas = "51";
    private final String TropheeFormParisNewYork = "53";
    private final String TropheeFormTourFrance = "54";
    private final String TropheeFormTraversManche = "55";
    private final String TropheeFormCaChauffe = "56";
    private final String TropheeFormPyromane = "57";
    private final String TropheeBalanceCoComisCuisine = "58";
    private final String TropheeBalanceCoChef = "59";
    private final String TropheeBalanceCoChef3Etoiles = "60";
    private final String TropheeBalanceCoPensioComplete = "62";


    /**
     * Host activity. It gives the context for every DAO and web-service call, holds the popup
     * layout, and supplies the pedometer date list read by cumulPedometerDatas.
     */
    private MTMainActivity activity;
    /**
     * User whose id scopes every trophy lookup and send here; DataTask reads activity.getUser()
     * instead.
     */
    private MTUser user;
    /**
     * Pending trophies. Check methods append at the end and AddTrophyTask sends and removes index
     * 0, so popups appear in the order the trophies were queued.
     */
    private ArrayList<MTTrophy> trophiesArray;

    /**
     * Only this constructor and fourTrophiesInOneMonth assign the queue.
     */
    public MTTrophyUtils(MTMainActivity activity, MTUser user){
        this.activity = activity;
        this.trophiesArray = new ArrayList<>();
        this.user = user;
    }

    /**
     * Starts at most one AddTrophyTask per call, always for the head of the queue. With an empty
     * queue it first lets fourTrophiesInOneMonth queue its trophy and sends that. If nothing
     * qualifies, DataTask pulls the user's trophies from the server, so a fully drained queue ends
     * with a server fetch.
     */
    public void launchPopup() {
        if (trophiesArray != null && trophiesArray.size() > 0) {
            new AddTrophyTask().startTask();
        } else {
            // This trophy is checked here, as the queue runs empty, rather than by any data-entry
            // check.
            fourTrophiesInOneMonth();

            if (trophiesArray != null && trophiesArray.size() > 0) {
                new AddTrophyTask().startTask();
            } else {
                new DataTask().startTask();
            }
        }
    }

    /**
     * Nothing is queued here. The result is true only when the single Debutant trophy is found,
     * has no user id and at least one device is paired.
     */
    public boolean showFirstDeviceTrophy() {

        // Every device returned by MTDeviceDAO counts. A null or empty list leaves the count at 0,
        // which fails the threshold of 1.
        ArrayList devices = MTDeviceDAO.getAllDevices(activity);
        int countDevice = 0;

        if (devices != null && devices.size() > 0) {
            countDevice = devices.size();
        }

        ArrayList<MTTrophy> trophies = new ArrayList<MTTrophy>();

        String[] trophiesID = new String[] { TropheeGeneralDebutant };
        ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophiesID);

        boolean success = false;

        if(secTrophies != null && secTrophies.size() > 0){
            for (int i = 0; i < secTrophies.size(); i++) {
                int countTr = 0;

                // Only one id is requested, so only position 0 is expected, and it needs at least
                // one device.
                switch(i){
                    case 0:
                        countTr = 1;
                        break;
                }

                MTTrophy trophy = secTrophies.get(i);

                // A null or empty user id marks a trophy the user has not been awarded yet. Every
                // check method here applies the same test before queuing.
                if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                    if(countDevice >= countTr){
                        trophies.add(trophy);
                    }
                }
            }

            if(trophies != null && trophies.size() > 0){
                success = true;
            }
        }
        return success;
    }

    private class DataTask extends MTAsyncTask {
        ArrayList<MTTrophy> trophies;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The result of getUnlockedTrophiesForUser is not kept; the list used afterwards
                // comes only from MTWebservices.getTrophies. Any exception is logged and leaves
                // trophies null.
                MTTrophyDAO.getUnlockedTrophiesForUser(activity, user);
                trophies = MTWebservices.getTrophies(activity, activity.getUser());
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The save and the view reload happen only for a non-empty server list, so a failed or
            // empty fetch leaves the stored trophies as they are.
            if(trophies != null && trophies.size() > 0){
                MTTrophyDAO.saveTrophiesForUser(activity, trophies, activity.getUser());
                activity.reloadTrophiesViews();
            }
        }
    }

    private class AddTrophyTask extends MTAsyncTask {
        /**
         * Stays false when the send throws. A failed send then shows nothing and leaves the trophy
         * at the head of the queue for the next launchPopup call.
         */
        private boolean success = false;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                success = MTWebservices.addTrophyForUser(activity, trophiesArray.get(0), user);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(success && trophiesArray != null && trophiesArray.size() > 0){
                // The trophy is shown before it is removed. The popup's close listener then calls
                // launchPopup, which finds the next entry at index 0.
                showPopup(trophiesArray.get(0));
                trophiesArray.remove(0);
            }
        }
    }

    /**
     * Measures the days from the user's registration date to now and queues the long-use trophies.
     * If the stored date does not parse, inscription keeps the current time, so diffDay is
     * computed from now to now.
     */
    public void appUsedSinceDay(){
        if(user != null){

            // English month abbreviations make parsing independent of the device locale. The same
            // pattern is used wherever stored timestamps are parsed here.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            Date date = new Date();

            Date inscription = new Date();
            try {
                inscription = dateFormat.parse(user.getInscriptionDate());
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }

            int diffDay = MTUtils.differenceWithDates(inscription, date);

            String[] trophiesID = new String[]{TropheeGeneral1moisDeja, TropheeGeneralPremierBulletin, TropheeGeneralMotivationHorsPair, TropheeGeneralHappyBirthday};

            ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophiesID);

            if (secTrophies != null && secTrophies.size() > 0) {
                for (int i = 0; i < secTrophies.size(); i++) {
                    int countTr = 0;

                    // Thresholds go by position in the returned list, not by id: positions 0 to 3
                    // need 30, 90, 180 and 365 days. For example, 100 days qualify positions 0 and
                    // 1 only. Like every multi-id check here, this depends on the order in which
                    // getTrophiesWithIds returns the trophies.
                    switch (i) {
                        case 0:
                            countTr = 30;
                            break;
                        case 1:
                            countTr = 90;
                            break;
                        case 2:
                            countTr = 180;
                            break;
                        case 3:
                            countTr = 365;
                            break;
                    }

                    MTTrophy trophy = secTrophies.get(i);

                    if (trophy.getUserId() == null || trophy.getUserId().length() == 0) {
                        if (diffDay >= countTr) {
                            trophiesArray.add(trophy);
                        }
                    }
                }

                // The queue may already hold trophies from earlier checks, so launchPopup can
                // start even when this call added nothing.
                if (trophiesArray != null && trophiesArray.size() > 0) {
                    launchPopup();
                }
            }
        }
    }

    /**
     * Counts the user's sleep records returned by getSleepsForUser, with the false flag passed as
     * it stands, and queues the night-count trophies.
     */
    public boolean countSleepDatas(){
        ArrayList<MTSleep> sleepArray = MTSleepDAO.getSleepsForUser(activity, user, false);
        int countSleep = 0;

        if(sleepArray != null && sleepArray.size() > 0){
            countSleep = sleepArray.size();
        }

        String[] trophiesID = new String[]{TropheeSommeil30Nuits, TropheeSommeil50Nuits, TropheeSommeil100Nuits, TropheeSommeil365Nuits};

        ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophiesID);

        boolean success = false;

        if(secTrophies != null && secTrophies.size() > 0){
            for (int i = 0; i < secTrophies.size(); i++) {
                int countTr = 0;

                // Positions 0 to 3 need 30, 50, 100 and 365 records; 60 records qualify positions
                // 0 and 1.
                switch(i){
                    case 0:
                        countTr = 30;
                        break;
                    case 1:
                        countTr = 50;
                        break;
                    case 2:
                        countTr = 100;
                        break;
                    case 3:
                        countTr = 365;
                        break;
                }

                MTTrophy trophy = secTrophies.get(i);

                if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                    if(countSleep >= countTr){
                        trophiesArray.add(trophy);
                    }
                }
            }

            // true means the queue is non-empty after this check, which also covers trophies
            // queued earlier by other methods.
            if(trophiesArray != null && trophiesArray.size() > 0){
                success = true;
                launchPopup();
            }
        }

        return success;
    }

    /**
     * Reads the stored share count from MTTrophyConfigurationDAO. A missing, empty or non-numeric
     * value leaves count at 0.
     */
    public boolean sharingSuccess(){
        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeGeneralSocialAddict);

        String shareCount = MTTrophyConfigurationDAO.valueForKey(this.activity, MTTrophyConfigurationDAO.MTTrophyShareCount, user.getIdUser());

        int count = 0;

        if(shareCount != null && shareCount.length() > 0){
            try{
                count = Integer.parseInt(shareCount);
            }catch (Exception e){
                Log.e("WellnessCoach", "exception", e);
            }
        }


        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            // This is an equality test, not a minimum. The trophy is queued only while the count
            // is exactly 5, so a count of 6 queues nothing.
            if(count == 5){
               trophiesArray.add(trophy);
            }
        }

        boolean success = false;

        if(trophiesArray != null && trophiesArray.size() > 0){
            success = true;
            launchPopup();
        }

        return success;
    }

    /**
     * Uses the same device count as showFirstDeviceTrophy, but matching trophies go into the popup
     * queue.
     */
    public void devicesApparaige(){
        ArrayList devices = MTDeviceDAO.getAllDevices(this.activity);
        int countDevice = 0;

        if(devices != null && devices.size() > 0){
            countDevice = devices.size();
        }

        String[] trophiesID = new String[]{TropheeGeneralDebutant, TropheeGeneralChanceDeMonCote, TropheeGeneralHyperconnecte};

        ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(this.activity, user.getIdUser(), trophiesID);

        if(secTrophies != null && secTrophies.size() > 0){
            for (int i = 0; i < secTrophies.size(); i++) {
                int countTr = 0;

                // Positions 0 to 2 need 1, 2 and 3 devices, so two devices qualify positions 0 and
                // 1.
                switch(i){
                    case 0:
                        countTr = 1;
                        break;
                    case 1:
                        countTr = 2;
                        break;
                    case 2:
                        countTr = 3;
                        break;
                }

                MTTrophy trophy = secTrophies.get(i);

                if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                    if(countDevice >= countTr){
                        trophiesArray.add(trophy);
                    }
                }
            }

            if(trophiesArray != null && trophiesArray.size() > 0){
                launchPopup();
            }
        }
    }

    /**
     * Counts every user stored locally and queues the family trophy once there are three or more.
     */
    public void familyUsers(){
        if(user != null){
            MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeGeneralFamilleConnectee);

            ArrayList<MTUser> userArray = MTUserDAO.getUsers(this.activity);
            int countUser = 0;

            if(userArray != null && userArray.size() > 0){
                countUser = userArray.size();
            }

            if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                if(countUser >= 3){
                    trophiesArray.add(trophy);
                }
            }

            if(trophiesArray != null && trophiesArray.size() > 0){
                // Launches only when this is the sole pending trophy. If others were already
                // queued, it relies on a later launchPopup call to reach it.
                if(trophiesArray.size() == 1){
                    launchPopup();
                }
            }
        }
    }

    /**
     * Checks whether at least four targets fall in the month before the trophy record's own date,
     * using getTargetCountWithUser. It only queues and never calls launchPopup, because
     * launchPopup calls it on an empty queue and then starts the task itself.
     */
    public boolean fourTrophiesInOneMonth(){
        boolean success = false;

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeGeneralMoisTousRecords);

        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            Date date = null;
            try {
                // If the trophy has no parsable date, date stays null, the check is skipped and
                // the method returns false.
                date = dateFormat.parse(trophy.getDate());
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }

            if(date != null){
                // Calendar steps back by one calendar month, so the window spans the month before
                // the trophy's date.
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.MONTH, -1);
                Date previousDate = c.getTime();

                // Both bounds are formatted back into the stored pattern before the query.
                int count = MTTrophyDAO.getTargetCountWithUser(activity, user.getIdUser(), dateFormat.format(previousDate), dateFormat.format(date));

                if(count >= 4){
                    if(this.trophiesArray == null){
                        this.trophiesArray = new ArrayList<>();
                    }
                    this.trophiesArray.add(trophy);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Queues the expert trophy when the stored reached-target count is exactly 1. launchPopup runs
     * whenever anything is pending, even if this call queued nothing.
     */
    public void targetReached(){

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeGeneralSuperExpert);

        String objectif = MTTrophyConfigurationDAO.valueForKey(this.activity, MTTrophyConfigurationDAO.MTTrophyTargetReachedCount, user.getIdUser());

        int count = 0;

        if(objectif != null && objectif.length() > 0){
            try{
                count = Integer.parseInt(objectif);
            }catch (Exception e){
                Log.e("WellnessCoach", "exception", e);
            }
        }


        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            if(count == 1){
                trophiesArray.add(trophy);
            }
        }

        if(trophiesArray != null && trophiesArray.size() > 0){
            launchPopup();
        }
    }

    /**
     * Follows the same pattern as targetReached, keyed on the stored target-creation count, which
     * must be exactly 1.
     */
    public boolean targetCreated(){
        boolean success = false;

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeGeneralPremierObjectif);

        String objectif = MTTrophyConfigurationDAO.valueForKey(this.activity, MTTrophyConfigurationDAO.MTTrophyTargetCreate, user.getIdUser());

        int count = 0;

        if(objectif != null && objectif.length() > 0){
            try{
                count = Integer.parseInt(objectif);
            }catch (Exception e){
                Log.e("WellnessCoach", "exception", e);
            }
        }


        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            if(count == 1){
                trophiesArray.add(trophy);
            }
        }

        if(trophiesArray != null && trophiesArray.size() > 0){
            success = true;
            launchPopup();
        }

        return  success;
    }

    /**
     * Queues the two date-window weight trophies when the current time falls inside their window
     * for the current year.
     */
    public boolean dateOfApparaige(){
        boolean sucess = false;

        if(user != null){
            String[] trophiesID = new String[]{TropheePoidsJoyeuNoel, TropheePoidsPreparerEte};

            ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophiesID);

            if(secTrophies != null && secTrophies.size() > 0){
                for (int i = 0; i < secTrophies.size(); i++) {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);

                    boolean isApparaige = false;

                    // The parsed strings carry no time, so each bound is midnight in the default
                    // time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date dateDebut = null;
                    Date dateFin = null;
                    String startDate = "";
                    String finDate = "";

                    Date now = new Date();

                    switch(i){
                        // Position 0's window crosses into the next year, so its end uses year +
                        // 1. Both ends are excluded.
                        case 0:
                            startDate = "24/12" + "/" + year;
                            finDate = "01/01" + "/" + (year + 1);

                            try {
                                dateDebut = dateFormat.parse(startDate);
                            } catch (Exception e) {
                                Log.e("WellnessCoach", "exception", e);
                            }

                            try {
                                dateFin = dateFormat.parse(finDate);
                            } catch (Exception e) {
                                Log.e("WellnessCoach", "exception", e);
                            }

                            if(dateDebut != null && dateFin != null){
                                if( now.after(dateDebut) && now.before(dateFin)){
                                    isApparaige = true;
                                }
                            }
                            break;
                        // Position 1's window lies inside the current year. A now equal to either
                        // midnight bound also counts, though that needs the exact millisecond.
                        case 1:
                            startDate = "01/03" + "/" + (year);
                            finDate = "21/06" + "/" + (year);

                            try {
                                dateDebut = dateFormat.parse(startDate);
                            } catch (Exception e) {
                                Log.e("WellnessCoach", "exception", e);
                            }
                            try {
                                dateFin = dateFormat.parse(finDate);
                            } catch (Exception e) {
                                Log.e("WellnessCoach", "exception", e);
                            }

                            if(dateDebut != null && dateFin != null){
                                if( (now.after(dateDebut) && now.before(dateFin))
                                        || (now.compareTo(dateDebut) == 0) || (now.compareTo(dateFin) == 0)){
                                    isApparaige = true;
                                }
                            }
                            break;
                    }


                    MTTrophy trophy = secTrophies.get(i);

                    if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                        if(isApparaige){
                            trophiesArray.add(trophy);
                        }
                    }
                }

                if(trophiesArray != null && trophiesArray.size() > 0){
                    // Launches and reports true only when this is the sole pending trophy.
                    if(trophiesArray.size() == 1){
                        launchPopup();
                        sucess = true;
                    }
                }
            }
        }
        return sucess;
    }

    /**
     * No data is checked here; the only condition is that TropheePoidsDefiAccepte is not yet
     * awarded. It returns true only when that trophy is the sole pending one and the popup chain
     * starts.
     */
    public boolean firstTargetWeight(){
        boolean success = false;

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheePoidsDefiAccepte);

        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            trophiesArray.add(trophy);
        }

        if(trophiesArray != null && trophiesArray.size() > 0){
            if(trophiesArray.size() == 1){
                launchPopup();
                success = true;
            }
        }

        return success;
    }

    /**
     * Same as firstTargetWeight, for TropheePoidsResteraSecret.
     */
    public boolean deleteWeightData(){
        boolean success = false;

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheePoidsResteraSecret);

        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            trophiesArray.add(trophy);
        }


        if(trophiesArray != null && trophiesArray.size() > 0){
            if(trophiesArray.size() == 1){
                launchPopup();
                success = true;
            }
        }

        return success;
    }

    /**
     * Unlike firstTargetWeight, this launches and returns true whenever the queue is non-empty,
     * not only when it holds one trophy.
     */
    public boolean updateTargetWeight(){
        boolean success = false;

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheePoidsNouvelleResolution);

        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            trophiesArray.add(trophy);
        }


        if(trophiesArray != null && trophiesArray.size() > 0){
            launchPopup();
            success = true;
        }

        return success;
    }

    /**
     * Awards the new-look trophy after the user's avatar changes, provided it is not yet awarded.
     */
    public boolean updateAvatar(){
        boolean success = false;

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeGeneralNouveauLook);

        // Unlike the other single-trophy checks, this one tolerates a missing trophy record.
        if(trophy != null && (trophy.getUserId() == null || trophy.getUserId().length() == 0)){
            trophiesArray.add(trophy);
        }

        if(trophiesArray != null && trophiesArray.size() > 0){
            success = true;
            launchPopup();
        }

        return success;
    }

    /**
     * Subtracts whole-day counts since the epoch rather than dividing the gap, so it counts UTC
     * midnights crossed. For example, 23:00 and 01:00 on the next UTC day give 1, though they are
     * only two hours apart. It returns 0 if either date is null and a negative value when
     * firstDate is later.
     */
    private int differenceInDay(Date firstDate, Date secondDate){

        int diffInDays = 0;

        if(firstDate != null && secondDate != null) {
            diffInDays = (int) ((secondDate.getTime() / DAY_MILLIS) - (firstDate.getTime() / DAY_MILLIS));
        }

        return diffInDays;
    }

    /**
     * For each date in the activity's pedometer date list, builds three aggregates from
     * MTPedometerDAO and collects the matching activity trophies. It then queues the ones not yet
     * awarded.
     */
    public boolean cumulPedometerDatas(){
        boolean success = false;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

        ArrayList<String> idsArray = new ArrayList<String>();
        ArrayList<MTTrophy> trophies = new ArrayList<MTTrophy>();

        if(activity.getDatePedometerArray() != null && activity.getDatePedometerArray().size() > 0){
            for(String dateString : activity.getDatePedometerArray()){

                Date date = null;
                try {
                    date = dateFormat.parse(dateString);
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }

                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Each window runs from seven days before the entry's date up to that date.
                c.add(Calendar.DAY_OF_YEAR, -7);
                Date previousWeek = c.getTime();

                // Builds three aggregates: the seven-day window, the whole history (null bounds),
                // and the seven-day window with 10000 passed as an extra argument. The map sizes
                // checked below gate which keys are read.
                HashMap paramsForm = MTPedometerDAO.getCumulFormForTrophiesWithIdUser(activity, user, previousWeek, date);

                HashMap paramsCumul = MTPedometerDAO.getCumulFormForTrophiesWithIdUser(activity, user, null, null);

                HashMap paramsCookingForm = MTPedometerDAO.getCumulFormForTrophiesWithIdUser(activity, user, previousWeek, date, 10000);

                MTTrophy trophy = null;

                // The casts require Double values in the map. Steps from 70000 to 99999 give
                // TropheeFormPetitPasHomme, and 100000 or more give TropheeFormGrandPasHumanite
                // instead, so one week never earns both.
                if(paramsForm != null && paramsForm.size() == 4){
                    double steps = (double) paramsForm.get("steps");
                    double distance = (double) paramsForm.get("distance");

                    if(distance > 42195){
                        // idsArray records each id once it has been looked up, so a trophy
                        // collected for an earlier date is not fetched or added again.
                        if(!idsArray.contains(TropheeFormMarathonSemaine)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormMarathonSemaine);
                            idsArray.add(TropheeFormMarathonSemaine);
                            trophies.add(trophy);
                        }
                    }

                    if(steps >= 70000 && steps <= 99999){
                        if(!idsArray.contains(TropheeFormPetitPasHomme)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormPetitPasHomme);
                            idsArray.add(TropheeFormPetitPasHomme);
                            trophies.add(trophy);
                        }
                    }

                    if(steps >= 100000){
                        if(!idsArray.contains(TropheeFormGrandPasHumanite)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormGrandPasHumanite);
                            idsArray.add(TropheeFormGrandPasHumanite);
                            trophies.add(trophy);
                        }
                    }

                    if(paramsCookingForm != null && paramsCookingForm.size() == 2){
                        double stepsMeal = (double) paramsCookingForm.get("steps");

                        if(stepsMeal >= 70000){
                            if(!idsArray.contains(TropheeForm10000pas)){
                                trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeForm10000pas);
                                idsArray.add(TropheeForm10000pas);
                                trophies.add(trophy);
                            }
                        }
                    }

                }

                // These are totals over the whole history, so they are the same for every date,
                // and idsArray stops them being added twice. For example, a cumulative distance of
                // 4000000 passes the 39000, 3664000 and 3670000 thresholds but not 5836000.
                if(paramsCumul != null && paramsCumul.size() == 4){
                    double steps = (double) paramsCumul.get("steps");
                    double distance = (double) paramsCumul.get("distance");
                    double calories = (double) paramsCumul.get("calories");

                    if(distance >= 3670000){
                        if(!idsArray.contains(TropheeFormRoute66)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormRoute66);
                            idsArray.add(TropheeFormRoute66);
                            trophies.add(trophy);
                        }
                    }

                    if(distance >= 5836000){
                        if(!idsArray.contains(TropheeFormParisNewYork)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormParisNewYork);
                            idsArray.add(TropheeFormParisNewYork);
                            trophies.add(trophy);
                        }
                    }

                    if(distance >= 3664000){
                        if(!idsArray.contains(TropheeFormTourFrance)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormTourFrance);
                            idsArray.add(TropheeFormTourFrance);
                            trophies.add(trophy);
                        }
                    }

                    if(distance >= 39000){
                        if(!idsArray.contains(TropheeFormTraversManche)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormTraversManche);
                            idsArray.add(TropheeFormTraversManche);
                            trophies.add(trophy);
                        }
                    }

                    if(steps >= 1000000){
                        if(!idsArray.contains(TropheeFormMillionnaire)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormMillionnaire);
                            idsArray.add(TropheeFormMillionnaire);
                            trophies.add(trophy);
                        }
                    }

                    // A calorie total of 12000 passes both calorie thresholds and collects both
                    // trophies.
                    if(calories >= 2000){
                        if(!idsArray.contains(TropheeFormCaChauffe)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormCaChauffe);
                            idsArray.add(TropheeFormCaChauffe);
                            trophies.add(trophy);
                        }
                    }

                    if(calories >= 10000){
                        if(!idsArray.contains(TropheeFormPyromane)){
                            trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeFormPyromane);
                            idsArray.add(TropheeFormPyromane);
                            trophies.add(trophy);
                        }
                    }
                }
            }

            // Awarded status is checked only here, after collection. Awarded trophies still occupy
            // idsArray but never reach the queue.
            for(MTTrophy trophy : trophies){
                if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                    trophiesArray.add(trophy);
                }
            }

            if(trophiesArray != null && trophiesArray.size() > 0){
                success = true;
                launchPopup();
            }
        }

        return success;
    }

    /**
     * Queues TropheeBalanceCoPensioComplete when the recipes stored for dayDate include all three
     * meal types.
     */
    public boolean analysisRecipesInDay(String dayDate){
        boolean success = false;

        MTTrophy trophy = MTTrophyDAO.getTrophyWithId(this.activity, user.getIdUser(), TropheeBalanceCoPensioComplete);

        ArrayList<MTCookingRecipe> recipes = MTCookingDAO.getRecipesForUserWithDay(activity, user, dayDate);

        boolean petitDejeuner = false;
        boolean dejeuner = false;
        boolean diner = false;

        if(recipes != null && recipes.size() > 0){
            for (MTCookingRecipe recipe : recipes){

                // Types are compared with the app's string resources, so a stored type must equal
                // the resource text exactly to count.
                if(recipe.getType().contentEquals(this.activity.getResources().getString(R.string.petit_dejeuner))){

                    if(petitDejeuner == false){
                        petitDejeuner = true;
                    }
                }else if(recipe.getType().contentEquals(this.activity.getResources().getString(R.string.dejeuner))){

                    if(dejeuner == false){
                        dejeuner = true;
                    }
                }else if(recipe.getType().contentEquals(this.activity.getResources().getString(R.string.diner))){

                    if(diner == false){
                        diner = true;
                    }
                }
            }
        }

        boolean tryAll = false;

        if(dejeuner && petitDejeuner && diner){
            tryAll = true;
        }

        if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
            if(tryAll){
                trophiesArray.add(trophy);
            }
        }

        // Launches and reports true only when this trophy is the sole pending one.
        if(trophiesArray != null && trophiesArray.size() > 0){
            if(trophiesArray.size() == 1){
                success = true;
                launchPopup();
            }
        }

        return success;
    }

    /**
     * Positions 0 to 2 need a stored recipe count of at least 1, 2 and 3, so a count of 2
     * qualifies positions 0 and 1.
     */
    public boolean recipeCreated(){
        String[] trophiesID = new String[]{TropheeBalanceCoComisCuisine, TropheeBalanceCoChef, TropheeBalanceCoChef3Etoiles};

        ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophiesID);

        boolean success = false;

        String countRecipe = MTTrophyConfigurationDAO.valueForKey(this.activity, MTTrophyConfigurationDAO.MTTrophyCookingRecipeCount, user.getIdUser());

        int count = 0;

        if(countRecipe != null && countRecipe.length() > 0){
            try{
                count = Integer.parseInt(countRecipe);
            }catch (Exception e){
                Log.e("WellnessCoach", "exception", e);
            }
        }

        if(secTrophies != null && secTrophies.size() > 0){
            for (int i = 0; i < secTrophies.size(); i++) {
                int countTr = 0;

                switch(i){
                    case 0:
                        countTr = 1;
                        break;
                    case 1:
                        countTr = 2;
                        break;
                    case 2:
                        countTr = 3;
                        break;
                }

                MTTrophy trophy = secTrophies.get(i);

                if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                    if(count >= countTr){
                        trophiesArray.add(trophy);
                    }
                }
            }

            if(trophiesArray != null && trophiesArray.size() > 0){
                success = true;
                launchPopup();
            }
        }

        return success;
    }

    /**
     * Counts tension entries, with the value 5 passed to the DAO, over a 7-day and a 30-day window
     * ending on the new measurement's date. It queues the tension trophies whose count is high
     * enough.
     */
    public void datasInOneWeek(MTTension tension){
        ArrayList<MTTrophy> trophies = new ArrayList<MTTrophy>();

        String[] trophiesID = new String[]{TropheeTensionAccro, TropheeTensionZen};

        ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), trophiesID);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

        Date date = null;

        try {
            date = dateFormat.parse(tension.getDate());
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

        if(date != null && secTrophies != null && secTrophies.size() > 0){
            for (int i = 0; i < secTrophies.size(); i++) {
                MTTrophy trophy = secTrophies.get(i);

                Date previousDate = date;

                int aboveOrBelow = 0;
                int countTr = 0;

                if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                    switch (i) {
                        case 0:
                            // 604800000 ms is 7 × DAY_MILLIS, a seven-day window; position 0 needs
                            // at least 35 entries in it.
                            long diff = date.getTime() - 604800000;

                            previousDate = new Date(diff);
                            aboveOrBelow = 5;
                            countTr = 35;
                            break;
                        // Position 1 looks back 30 days and needs at least 30 entries.
                        case 1:
                            long diff1 = date.getTime() - 30 * DAY_MILLIS;

                            previousDate = new Date(diff1);
                            aboveOrBelow = 5;
                            countTr = 30;
                            break;
                    }

                    // Both bounds are sent as yyyy-MM-dd day strings, so the time of day is
                    // dropped.
                    int count = MTTensionDAO.getCountTensionForTrophiesValue(activity, user.getIdUser(), dateFormat2.format(previousDate), dateFormat2.format(date), aboveOrBelow);

                    // The empty branch takes every case that does not qualify. Only positions 0
                    // and 1 with count >= countTr reach the else branch; any later position never
                    // does.
                    if((i != 0 || count < countTr) && (i != 1 || count < countTr)){

                    }else{
                        // isInList stops a trophy that is already pending from being queued twice.
                        if(!isInList(trophy.getTrophyId())) {
                            trophiesArray.add(trophy);
                            trophies.add(trophy);
                        }
                    }
                }
            }

            if(trophiesArray != null && trophiesArray.size() > 0){
                // Launches only when the queue holds exactly the trophies added by this call, that
                // is, when it was empty on entry.
                if(trophiesArray.size() == trophies.size()){
                    launchPopup();
                }
            }
        }
    }

    /**
     * Compares the new weight with the category-1 target and queues the gain or loss trophies
     * according to how far the weight has moved from the target's reference.
     */
    public void gainWeight(MTWeight weight){
        MTTarget target = MTTargetDAO.getTargetForUserAndCategory(activity, user, 1);

        ArrayList<MTTrophy> trophies = new ArrayList<MTTrophy>();

        // Both the target value and its reference must be positive; otherwise nothing is tested.
        if(target != null && target.getValue() > 0 && target.getReference() > 0){
            ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), new String[]{TropheePoidsObjectif1KiloGagner, TropheePoidsObjectif5KiloGagner, TropheePoidsObjectif10KiloGagner, TropheePoidsObjectif1KiloPerdu, TropheePoidsObjectif5KiloPerdu, TropheePoidsObjectif10KiloPerdu});

            if(secTrophies != null && secTrophies.size() > 0){

                boolean gain = false;

                for (int i = 0; i < secTrophies.size(); i++) {
                    MTTrophy trophy = secTrophies.get(i);

                    if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                        gain = false;

                        // Positions 0 to 2 are the gain trophies and positions 3 to 5 the loss
                        // trophies.
                        if(i < 3){
                            gain = true;
                        }

                        double difference = 0.0;

                        // difference stays 0 when the target's direction does not match the
                        // trophy's, so gain trophies cannot pass on a loss target, nor the
                        // reverse. For example, reference 70, target 80 and weight 76 give 6,
                        // enough for 1 and 5 but not 10. Reference 90, target 80 and weight 88
                        // give 2 on the loss side.
                        if( (target.getValue() > target.getReference() && gain)){
                            difference = weight.getWeight() - target.getReference();
                        }else if( (target.getValue() < target.getReference() && !gain) ){
                            difference = target.getReference() - weight.getWeight();
                        }

                        boolean success = false;

                        // && binds tighter than ||, so each test pairs one loss position with one
                        // gain position at the same threshold of 1, 5 or 10.
                        if(i == 3 && !gain || i == 0 && gain){
                            if(difference >= 1){
                                success = true;
                            }
                        }else if(i == 4 && !gain || i == 1 && gain){
                            if(difference >= 5){
                                success = true;
                            }
                        }else if(i == 5 && !gain || i == 2 && gain){
                            if (difference >= 10){
                                success = true;
                            }
                        }

                        if(success){
                            if(!isInList(trophy.getTrophyId())) {
                                // A trophy still pending from an earlier gainWeight call is not
                                // queued again.
                                trophiesArray.add(trophy);
                                trophies.add(trophy);
                            }
                        }
                    }
                }
            }
        }

        if(trophiesArray != null && trophiesArray.size() > 0){
            // Launches only if the queue was empty on entry. If earlier trophies are pending, the
            // sizes differ and nothing launches from here.
            if(trophiesArray.size() == trophies.size()){
                launchPopup();
            }
        }
    }

    /**
     * For each stability trophy, asks MTWeightDAO with the new weight and the start day of a
     * window before the weight's date, and queues the trophy when the DAO returns true.
     */
    public void noGainWeight(MTWeight weight){
        ArrayList<MTTrophy> trophies = new ArrayList<MTTrophy>();

        ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), new String[]{ TropheePoidsLigneTop, TropheePoidsStabiliteHorsNorme, TropheePoidsPasUnGramme6Mois, TropheePoidsCorpsReve });

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

        Date date = null;
        try {
            date = dateFormat.parse(weight.getDate());
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

        if(date != null && secTrophies != null && secTrophies.size() > 0){
            for (int i = 0; i < secTrophies.size(); i++) {
                MTTrophy trophy = secTrophies.get(i);

                if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                    Date startDate = date;

                    // The window length goes by position: 30, 90, 180 and 365 days.
                    switch (i) {
                        case 0:
                            long diff = date.getTime() - 30 * DAY_MILLIS;
                            startDate = new Date(diff);
                            break;
                        case 1:
                            long diff1 = date.getTime() - 90 * DAY_MILLIS;
                            startDate = new Date(diff1);
                            break;
                        case 2:
                            long diff2 = date.getTime() - 180 * DAY_MILLIS;
                            startDate = new Date(diff2);
                            break;
                        case 3:
                            long diff3 = date.getTime() - 365 * DAY_MILLIS;
                            startDate = new Date(diff3);
                            break;
                        default:
                            startDate = new Date(date.getTime() + 1702967296);
                            break;
                    }

                    // The start day is sent as a yyyy-MM-dd string.
                    if(MTWeightDAO.getWeightNoMoreWeightWithUserId(activity, user, weight.getWeight(), dateFormat2.format(startDate))){
                        if(!isInList(trophy.getTrophyId())) {
                            trophiesArray.add(trophy);
                            trophies.add(trophy);
                        }
                    }
                }
            }

            if(trophiesArray != null && trophiesArray.size() > 0){
                // Launches only when the queue was empty on entry.
                if(trophiesArray.size() == trophies.size()){
                    launchPopup();
                }
            }

        }
    }

    /**
     * Tests one sleep record against eight sleep trophies and queues those that pass and are not
     * yet awarded.
     */
    public void analysisSleeptime(MTSleep sleep){

        int countSleepDatas = 0;

        if(sleep != null){
            // Hours are formatted with HH in the default time zone, so countNuit and countMatin
            // run from 0 to 23.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH");

            // Bedtime and sunrise are multiplied by 1000, so they are taken as seconds since the
            // epoch.
            Date dateDebut = new Date(sleep.getBedtime()*1000);
            Date dateFin = new Date(sleep.getSunrise()*1000);

            String startHour = dateFormat.format(dateDebut);
            String endHour = dateFormat.format(dateFin);

            int countNuit = 0;
            try {
                countNuit = Integer.parseInt(startHour);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }

            int countMatin = 0;
            try {
                countMatin = Integer.parseInt(endHour);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }

            boolean isAlreadyInList = false;

            // This is recorded before anything is added, so the popup chain starts only when the
            // queue was empty on entry.
            if(trophiesArray != null && trophiesArray.size() > 0){
                isAlreadyInList = true;
            }

            // countSleeptime is called with 8, and position 3 needs a result of at least 7.
            countSleepDatas = MTSleepDAO.countSleeptime(activity, user, 8);

            ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), new String[]{TropheeSommeilNuitSaine, TropheeSommeilMarmotte, TropheeSommeilSuperMarmotte, TropheeSommeilHibernation, TropheeSommeilCoucherPoule, TropheeSommeilLeverCoq, TropheeSommeilGrasseMat, TropheeSommeilFetard});

            Date previousDate = null;

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            int countTr = 0;

            if(secTrophies != null && secTrophies.size() > 0){

                for (int i = 0; i < secTrophies.size(); i++) {
                    boolean isNotSaved = false;

                    MTTrophy trophy = secTrophies.get(i);

                    // The conditions by index are: sleeptime > 7; sleeptime strictly between 8 and
                    // 10; sleeptime > 10; at least 7 entries from countSleeptime; bedtime hour
                    // from 13 to 19; wake hour before 6; wake hour after 11; and, for the last,
                    // a streak of three consecutive-day steps.
                    switch (i) {
                        case 0:
                            countTr = 7;
                            if(sleep.getSleeptime() > countTr){
                                isNotSaved = true;
                            }
                            break;
                        // For example, a sleeptime of 9 passes positions 0 and 1. A sleeptime of
                        // 10 passes position 0 only, since position 1 excludes 10 and position 2
                        // needs more than 10.
                        case 1:
                            countTr = 8;
                            if(sleep.getSleeptime() > countTr && sleep.getSleeptime() < 10){
                                isNotSaved = true;
                            }
                            break;
                        case 2:
                            countTr = 10;
                            if(sleep.getSleeptime() > countTr){
                                isNotSaved = true;
                            }
                            break;
                        case 3:
                            countTr = 7;
                            if(countSleepDatas >= countTr){
                                isNotSaved = true;
                            }
                            break;
                        case 4:
                            countTr = 12;
                            if(countNuit < 20 && countNuit > 12){
                                isNotSaved = true;
                            }
                            break;
                        case 5:
                            countTr = 6;
                            if(countMatin < countTr){
                                isNotSaved = true;
                            }
                            break;
                        case 6:
                            countTr = 11;
                            if(countMatin > countTr){
                                isNotSaved = true;
                            }
                            break;
                        case 7:


                            countTr = 3;

                            // The returned day strings are parsed as yyyy-MM-dd. The arguments 0,
                            // 0 and true are passed as they stand.
                            ArrayList<String> sleepArray = MTSleepDAO.getSleepsAndWakeUpTimeValueWithIdUser(activity, user, 0, 0, true);

                            int countDay = 0;
                            if(sleepArray != null && sleepArray.size() > 0) {

                                for (String day : sleepArray) {

                                    // differenceInDay(comparator, previousDate) is 1 when the
                                    // current entry is the day before the previous one, so steps
                                    // are counted in a list that moves back in time. Gaps never
                                    // reset countDay. For entries D, D-1, D-3, D-4, D-5 the
                                    // neighbouring pairs give 1, 2, 1, 1, which reaches 3, and the
                                    // loop stops there.
                                    if (previousDate != null) {
                                        Date comparator = null;

                                        try {
                                            comparator = dateFormat3.parse(day);
                                        } catch (Exception e) {
                                            Log.e("WellnessCoach", "exception", e);
                                        }

                                        if (comparator != null) {
                                            int diffInDays = differenceInDay(comparator, previousDate);

                                            if (diffInDays == 1) {
                                                countDay++;

                                                if (countDay == 3) {
                                                    break;
                                                }
                                            }
                                        }
                                    }


                                    // An unparsable entry sets previousDate to null, so the next
                                    // entry is not compared.
                                    try {
                                        previousDate = dateFormat3.parse(day);
                                    } catch (Exception e) {
                                        previousDate = null;
                                        Log.e("WellnessCoach", "exception", e);
                                    }
                                }
                            }

                            if(countDay >= countTr){
                                isNotSaved = true;
                            }

                            break;
                    }

                    // isNotSaved means the condition held; the trophy is queued only if it is also
                    // not yet awarded.
                    if(trophy.getUserId() == null || trophy.getUserId().length() == 0){

                        if(isNotSaved){
                            trophiesArray.add(trophy);
                        }
                    }
                }

                if(trophiesArray != null && trophiesArray.size() > 0){

                    if(!isAlreadyInList){
                        launchPopup();
                    }
                }

            }
        }
    }

    /**
     * Builds a full-screen popup for one trophy. Its close listener calls launchPopup, and that is
     * what moves the queue on to its next trophy.
     */
    private void showPopup(MTTrophy trophyPopup) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        MTPopupTrophy popupView =  new MTPopupTrophy(activity, trophyPopup);
        popupView.setLayoutParams(params);
        popupView.setOnPopupTrophyListener(new MTPopupTrophy.MTPopupTrophyListener() {
            @Override
            public void close() {
                launchPopup();
            }
        });

        // When the main popup layout already has a child, the new view goes to hidePopup(true,
        // popupView) instead of showPopup.
        if(activity.getMainPopupLayout().getChildCount() > 0) {
            activity.hidePopup(true, popupView);
        }else{
            activity.showPopup(popupView);
        }
    }

    /**
     * Scans the pending queue for a trophy with the same id text; an empty queue gives false.
     */
    private boolean isInList(String trophyId) {
        boolean found = false;

        if (trophiesArray != null && trophiesArray.size() > 0) {

            for (MTTrophy trophy : trophiesArray) {

                if (trophy.getTrophyId().contentEquals(trophyId)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Maps the new record's type to a data code (0 weight, 1 tension, 2 sleep, 3 pedometer, 4
     * recipe) and to its trophy id. It queues that trophy when at least seven records of that type
     * fall in the seven days up to the record's date. It never calls launchPopup.
     */
    public boolean accrosDatas(Object object){
        boolean success = false;

        int idDatas = 0;

        String troph = "";
        String datePraise = "";

        if(object instanceof MTWeight){
            idDatas = 0;
            MTWeight weight = (MTWeight)object;
            troph = TropheeGeneralAccroPoids;
            datePraise = weight.getDate();
        }else if(object instanceof  MTTension){
            idDatas = 1;
            MTTension tension = (MTTension)object;
            troph = TropheeGeneralAccroTension;
            datePraise = tension.getDate();
        }else if(object instanceof  MTSleep){
            idDatas = 2;
            MTSleep sleep = (MTSleep)object;
            troph = TropheeGeneralAccroSommeil;
            datePraise = sleep.getDate();
        }else if(object instanceof  MTPedometer){
            idDatas = 3;
            MTPedometer pedometer = (MTPedometer)object;
            troph = TropheeGeneralAccroForme;
            datePraise = pedometer.getDate();
        }else if(object instanceof  MTCookingRecipe){
            idDatas = 4;
            MTCookingRecipe recipe = (MTCookingRecipe)object;
            troph = TropheeGeneralAccroAlimentation;
            // The recipe's day and hour are joined with a space. The result has to fit the
            // dd-MMM-yyyy HH:mm:ss pattern, or the check is skipped.
            datePraise = recipe.getDayDate() + " " + recipe.getHourDate();
        }

        ArrayList<MTTrophy> secTrophies = MTTrophyDAO.getTrophiesWithIds(activity, user.getIdUser(), new String[]{troph});

        // Exactly one trophy must come back; any other result skips the check.
        if(secTrophies != null && secTrophies.size() == 1){
            MTTrophy trophy = secTrophies.get(0);

            if(trophy.getUserId() == null || trophy.getUserId().length() == 0){
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                Date date = null;

                try {
                    date = dateFormat.parse(datePraise);
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }

                if(date != null){
                    // 604800000 ms is 7 × DAY_MILLIS.
                    long diff = date.getTime() - 604800000;
                    Date previousDate = new Date(diff);

                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

                    int countDatas = MTTrophyDAO.getDatasCountWithUser(activity, user.getIdUser(), dateFormat2.format(previousDate), dateFormat2.format(date), idDatas);

                    // true is returned even when the trophy was already pending, since the data
                    // condition was met.
                    if(countDatas >= 7){

                        if (!isInList(trophy.getTrophyId())) {
                            trophiesArray.add(trophy);
                        }
                        success = true;
                    }
                }
            }
        }



        if(trophiesArray != null && trophiesArray.size() > 0){

            // The result is also true whenever the queue holds exactly one trophy, whether or not
            // this call added it.
            if(trophiesArray.size() == 1){
                success = true;
            }
        }

        return success;
    }

}
