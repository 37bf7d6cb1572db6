/*
 * Connects the native game code to Facebook login, sharing and app invites, and to a Parse backend
 * that stores each player's game state. onCreate initializes the SDKs and registers every Facebook
 * callback on one shared CallbackManager, which the activity must feed through onActivityResult.
 * requestMainUserInfo starts a Facebook login. A successful login leads to a Graph "me" request,
 * then a Parse login with the same token, and ends in one nativeOnMainUserInfoObtained call with
 * stored values or "-1" placeholders. requestFriendsInfo fetches the friends list from Graph, runs
 * one Parse query per friend and, once all have answered, sends each friend and then END_OF_DATA
 * to native code. The static entry points all go through pInstance, so getInstance and onCreate
 * must run before any of them.
 */
package com.selterix.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.selterix.bubblehubblegame.AppActivity;
import com.selterix.iap.util.JavaPurchaseManager;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity, access token, signed-in player and friend list that the static methods
 * called from native code reach through the singleton.
 */
public class JavaSocialManager {

    private static final String FB_LINK = "http://www.studio.example/bubble-hubble.html";
    private static final String FB_PICTURE = "http://www.studio.example/uploads/4/4/5/4/44545705/7444810_orig.png";
    private static final String FB_NAME = "Bubble Hubble!";
    private static final String FB_CAPTION = "Get this game for free now!";
    private static final String FB_INVITE_LINK = "https://social.example/game-page";

    private static final String TAG = "JavaSocialManager";

    private static final String PERMISSION_PUBLISH = "publish_actions";
    private static final String PERMISSION_FRIENDS = "user_friends";


    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String ID = "id";
    private static final String FIELDS = "fields";

    /**
     * Evaluates to "id,first_name,last_name" and is sent as the Graph "fields" parameter by both
     * the me request and the friends request.
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[]{ID,FIRST_NAME, LAST_NAME});

    /**
     * Placeholder passed to native code for every missing string, and an ID equal to it makes
     * onMainUserFacebookDataObtained treat the login as failed.
     */
    private static final String ERROR_CODE="-1";

    private static final int CONST_APP_VERSION=1;

    // Marks the end of the friends list handed to native code
    private static final String END_OF_DATA = "-99";

    /**
     * Created lazily by getInstance; the static methods dereference it without a null check, so
     * they depend on getInstance and onCreate having run.
     */
    private static JavaSocialManager pInstance = null;
    /**
     * Set from the argument of requestMainUserInfo and written under "version" by
     * uploadMainUserInfo; until then it holds a single space.
     */
    private static String APP_VERSION=" ";



    /**
     * These static dialogs and callbacks are rebuilt by every onCreate through
     * setupFacebookCallbacks, so they stay bound to the most recently passed activity.
     */
    private static AppInviteDialog appInviteDialog;
    private static ShareDialog shareDialog;
    private static CallbackManager callbackManager;
    private static FacebookCallback<Sharer.Result> shareCallback;

    /**
     * Set only in the login onSuccess callback, then read by the friends request, postOnFacebook
     * and the Parse login.
     */
    AccessToken mAccessToken;
    /**
     * Replaced by each onCreate, cleared and refilled on each friends response, and updated in
     * place as Parse answers arrive.
     */
    List<Player> myFriends;

    private static int requestCnt=0;
    /**
     * Counts Parse friend answers since the last reset in onFriendsIDobtained; reaching
     * myFriends.size() marks the last answer.
     */
    private static int parseReceivedRequestCounter=0;

    /**
     * Guards the one-time Parse setup, so a recreated activity in the same process skips
     * initializing Parse again.
     */
    private static boolean isApplicationCreated=false;



    private Activity runningActivity;
    /**
     * Stays null until a Graph me request returns a profile; onCreate and requestMainUserInfo
     * reset it to null.
     */
    Player mainUser = new Player();

    /**
     * Column names on the Parse user object; requestFriendInformation looks up friends by the
     * value stored under Key_ID.
     */
    private static final String Key_VER = "version";

    private static final String Key_ID   = "facebook_id";
    private static final String Key_FIRST_NAME   = "first_name";
    private static final String Key_LAST_NAME    = "last_name";
    private static final String Key_PIC_URL   = "pic_url";
    private static final String Key_SCORES = "scores_coded";
    private static final String Key_MAX_LEVEL = "max_level";
    private static final String Key_TIMES_PLAYED = "analytics_played";
    private static final String Key_RATED = "rated";
    private static final String Key_EARNED_COINS = "earned_coins";
    private static final String Key_USED_COINS = "used_coins";

    private static final String Key_ACTIVE_LIVES = "active_lives";
    private static final String Key_MAX_LIVES = "max_lives";
    private static final String Key_LAST_TIME_LIFE_EARNED_LIVES = "last_time_life_earned";




    /**
     * Lazily creates the one shared instance on the first call; there is no locking around the
     * check.
     */
    public static JavaSocialManager getInstance() {
        if ( pInstance == null ) {
            pInstance = new JavaSocialManager();
        }
        return pInstance;
    }



    /**
     * Must run before any static entry point; it stores the activity that every later dialog,
     * intent and preference read uses.
     */
    public void onCreate(Activity runningActivity, Bundle savedInstanceState){
        this.runningActivity = runningActivity;


        // The Facebook SDK is initialized on every call, while the Parse block below runs only
        // once per process.
        FacebookSdk.sdkInitialize(runningActivity.getApplicationContext());
        if(!isApplicationCreated) {
            Parse.enableLocalDatastore(runningActivity.getApplicationContext());

            // The application id and client key come from native code; the server address is read
            // from the "parse.server" system property, falling back to the default given.
            Parse.initialize(new Parse.Configuration.Builder(runningActivity.getApplicationContext())
                    .applicationId(nativeGetString(2))
                            .clientKey(nativeGetString(3))
                            .server(System.getProperty("parse.server", "https://parse-server.example/parse/"))
                            .build()
                        );

            ParseFacebookUtils.initialize(runningActivity.getApplicationContext());
            isApplicationCreated=true;
        }

        // Each activity starts with an empty friend list.
        myFriends = new ArrayList<Player>();
        myFriends.clear();

        // Clears any earlier profile so uploadMainUserInfo refuses to write until a new login
        // completes.
        mainUser = null;

        // Callbacks must be registered before any login or share flow starts, or their results
        // would have no listener.
        setupFacebookCallbacks();
        sendFirstTimeEventIfNeeded();

        AppEventsLogger.activateApp(pInstance.runningActivity.getApplication());

    }

    /**
     * Queues a row in a class named "Purchase_", then "DEV" in debug builds, then native string 9;
     * saveEventually keeps it until a connection allows sending.
     */
    public void sendPurchaseEvent(int purchaseCode){
        String TEST="";
        if(AppActivity.DEBUG) TEST="DEV";
        String classId = "Purchase_"+TEST+JavaPurchaseManager.nativeGetString(9);
        ParseObject event =
                new ParseObject(classId);
        event.put("purchaseCode", purchaseCode);
        event.saveEventually();
    }

    /**
     * Sends the firstTime event only when no classId of more than one character is stored. A new
     * random UUID (36 characters) is then written on every launch, so only the first launch sends
     * it.
     */
    private void sendFirstTimeEventIfNeeded(){
        SharedPreferences settings = runningActivity.getSharedPreferences("bubhub_pref", Context.MODE_PRIVATE);
        String restoredText = settings.getString("classId", null);
        if(restoredText==null || restoredText.length()<=1) {
            String TEST="";
            if(AppActivity.DEBUG) TEST="DEV";
            // The class name here has no "Purchase_" prefix, so first-time rows land apart from
            // purchase rows.
            String classId = TEST+JavaPurchaseManager.nativeGetString(9);
            ParseObject event =
                    new ParseObject(classId);
            event.put("firstTime", true);
            event.saveEventually();
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("classId", UUID.randomUUID().toString() );
        editor.commit();
    }


    /**
     * Login, share and invite callbacks all register on the one CallbackManager created here,
     * which only receives results through onActivityResult.
     */
    private void setupFacebookCallbacks(){

        callbackManager = CallbackManager.Factory.create();
        // A login that succeeds with the user_friends permission continues to a Graph me request;
        // a login without that permission, a cancel or an error all end in handleError.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mAccessToken = AccessToken.getCurrentAccessToken();

                // The user can decline the friends permission during login, and that case is
                // reported as a failed login.
                if (mAccessToken.getPermissions().contains(PERMISSION_FRIENDS)) {
                    GraphRequest request = GraphRequest.newMeRequest(
                            mAccessToken,
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject Me, GraphResponse response) {
                                    if (Me != null) {

                                        Log.d("JavaSocialManager", "____ FB: " + Me.toString());
                                        mainUser = new Player();
                                        mainUser.firstName = Me.optString(FIRST_NAME);
                                        mainUser.lastName = Me.optString(LAST_NAME);
                                        mainUser.ID = Me.optString(ID);
                                        // The Graph request does not ask for a picture, so the
                                        // stored picture URL is always an empty string.
                                        mainUser.picURL = "";

                                        // Continues to the Parse login from inside the Graph
                                        // callback, so the Facebook profile is in mainUser before
                                        // Parse is contacted.
                                        onMainUserFacebookDataObtained();
                                    }else{
                                        Log.d("JavaSocialManager", "____ FB: Me: null");
                                        handleError();
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString(FIELDS, REQUEST_FIELDS);
                    request.setParameters(parameters);
                    GraphRequest.executeBatchAsync(request);

                } else {
                    handleError();
                }

            }

            @Override
            public void onCancel() {
                handleError();
            }

            @Override
            public void onError(FacebookException e) {
                handleError();
            }

            // Clears mainUser so the validation in onMainUserFacebookDataObtained fails and native
            // code still gets exactly one result, filled with placeholders.
            private void handleError(){
                mainUser=null;
                onMainUserFacebookDataObtained();
            }

        });


        // Errors report 0 to native code and successes report 1; a cancel is only logged and
        // native code gets no call.
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d("JavaSocialManager", "____ shareCallback Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("JavaSocialManager", String.format("__ shareCallback Error: %s", error.toString()));
                nativeCallbackPostOnFacebook(0);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("JavaSocialManager", "____ shareCallback Success! " + result.getPostId());
                nativeCallbackPostOnFacebook(1);
            }
        };
        shareDialog = new ShareDialog(runningActivity);
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Invite results are only logged and never reported to native code.
        FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.d("JavaSocialManager", "__Success!");
            }

            @Override
            public void onCancel() {
                Log.d("JavaSocialManager", "__Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("JavaSocialManager", String.format("Error: %s", error.toString()));
            }
        };
        appInviteDialog = new AppInviteDialog(runningActivity);
        appInviteDialog.registerCallback(callbackManager, appInviteCallback);

    }

    /**
     * The activity must forward its own onActivityResult here, or login and share callbacks never
     * fire.
     */
    public  void onActivityResult (int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }


    public void onResume(){

    }


    public void onPause(){

    }

    /**
     * Runs on the UI thread because the share dialog must be shown from it.
     */
    public static void postOnFacebook(String message ) {
        pInstance.runningActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Log.d("JavaSocialManager", "____JAVA__ postOnFacebook()");

                if (pInstance.runningActivity == null) Log.e("JavaSocialManager", "__pInstance.runningActivity IS NULL");
                AccessToken accessToken = pInstance.mAccessToken;
                // True only when a token exists and it holds publish_actions, which this class
                // never requests at login.
                boolean havePermission = accessToken != null &&
                accessToken.getPermissions().contains(PERMISSION_PUBLISH);

                boolean canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);

                // With neither a publish permission nor a usable dialog, nothing is shown and
                // native code gets no callback.
                if (havePermission || canPresentShareDialog) {

                    Profile profile = Profile.getCurrentProfile();
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(message)
                            .setImageUrl(Uri.parse(FB_PICTURE))
                            .setContentDescription(FB_NAME)
                            .setContentUrl(Uri.parse(FB_LINK))

                            .build();


                    // The dialog is preferred; direct posting through ShareApi happens only when
                    // the dialog cannot show and there is both a current profile and publish
                    // permission. Both routes report to shareCallback.
                    if (canPresentShareDialog) {
                        shareDialog.show(content);
                    } else if (profile != null && havePermission) {
                        ShareApi.share(content, shareCallback);

                    }

                }

            }

        });

    }

    public static void rateTheApp(){
        if(JavaPurchaseManager.platformCode==2) {
            Uri uri = Uri.parse("bazaar://details?id=" + pInstance.runningActivity.getApplicationContext().getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_EDIT, uri);
            if (pInstance.runningActivity.getPackageManager().queryIntentActivities(myAppLinkToMarket, 0).size() > 0) {
                pInstance.runningActivity.startActivity(myAppLinkToMarket);
            }
        }else {
            Uri uri = Uri.parse("market://details?id=" + pInstance.runningActivity.getApplicationContext().getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            if (pInstance.runningActivity.getPackageManager().queryIntentActivities(myAppLinkToMarket, 0).size() > 0) {
                pInstance.runningActivity.startActivity(myAppLinkToMarket);
            }
        }
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI; no handler check is made
     * here.
     */
    public static void openWebsite(String link){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        pInstance.runningActivity.startActivity(i);
    }

    /**
     * Runs on the UI thread, builds an invite from the app link and preview image, and shows it
     * only when the SDK reports it can; native code gets no result.
     */
    public static void openRequestWindow(){
        pInstance.runningActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(FB_INVITE_LINK)
                        .setPreviewImageUrl(FB_PICTURE)
                        .build();

                if (AppInviteDialog.canShow()) {
                    AppInviteDialog.show(pInstance.runningActivity, content);
                }

            }

        });

    }


    /**
     * Stores the version for later uploads, clears the old profile and starts a login asking only
     * for user_friends. The result arrives through onActivityResult, the login callback and
     * finally nativeOnMainUserInfoObtained.
     */
    public static void requestMainUserInfo(int version){
        Log.d("JavaSocialManager", "__ requestMainUserInfo");
        APP_VERSION = Integer.toString(version);
        pInstance.mainUser = null;

        List<String> requestedPermission = Arrays.asList(PERMISSION_FRIENDS);
        LoginManager.getInstance().logInWithReadPermissions(pInstance.runningActivity, requestedPermission);
    }

    /**
     * Rejects a missing profile, any null or empty name or ID, or an ID of "-1", and reports
     * failure to native code. Otherwise it logs out of Parse first so the token login starts from
     * no cached user.
     */
    private void onMainUserFacebookDataObtained(){

        if(mainUser==null || mainUser.ID==null || mainUser.firstName==null || mainUser.lastName==null ||
                mainUser.ID.length()<1 || mainUser.firstName.length()<1 || mainUser.lastName.length()<1 || mainUser.ID.equals(ERROR_CODE)){
            onMainUserInfoObtained(null, true);
            return;
        }

        ParseUser.logOut();
        ParseFacebookUtils.logInInBackground(mAccessToken, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                boolean isErrorExist=false;
                Log.d("JavaSocialManager", "__ ParseFacebookUtils.logIn DONE ");
                // A null user counts as an error even when Parse reports no exception.
                if (user == null || err!=null) {
                    isErrorExist=true;
                }

                if (err != null) {
                    Log.e("JavaSocialManager", "__ ParseUser Error = "+err.toString());
                }
                onMainUserInfoObtained(user, isErrorExist);
            }
        });



    }

    /**
     * Starts from failure defaults: "-1" strings, 0 numbers, false for rated. On failure native
     * code receives, for example, ID "-1", maxLevelReached 0 and hasRated false. On success the
     * names come from mainUser and the game state from the Parse user.
     */
    private static void onMainUserInfoObtained(ParseUser parseUser, boolean isErrorExist){

        String ID = ERROR_CODE;
        String firstName = ERROR_CODE;
        String lastName = ERROR_CODE;
        String picURL = ERROR_CODE;
        String Scores=ERROR_CODE;
        String analyticsTimesPlayed=ERROR_CODE;
        int maxLevelReached=0;
        boolean hasRated=false;
        int earnedCoins=0,usedCoins=0,activeLives=0, maxLives=0;
        double lastTimeLifeEarned=0;

        if(!isErrorExist && parseUser!=null) {

            ID              = pInstance.mainUser.ID;
            firstName       = pInstance.mainUser.firstName;
            lastName        = pInstance.mainUser.lastName;
            picURL          = pInstance.mainUser.picURL;
            // Missing string columns become "-1" through checkStringNull, while Parse returns 0 or
            // false for missing numeric and boolean columns.
            Scores          = checkStringNull(parseUser.getString(Key_SCORES));
            analyticsTimesPlayed = checkStringNull(parseUser.getString(Key_TIMES_PLAYED));
            maxLevelReached = parseUser.getInt(Key_MAX_LEVEL);
            hasRated        = parseUser.getBoolean(Key_RATED);
            earnedCoins     = parseUser.getInt(Key_EARNED_COINS);
            usedCoins       = parseUser.getInt(Key_USED_COINS);
            activeLives     = parseUser.getInt(Key_ACTIVE_LIVES);
            maxLives        = parseUser.getInt(Key_MAX_LIVES);
            lastTimeLifeEarned = parseUser.getDouble(Key_LAST_TIME_LIFE_EARNED_LIVES);

            Log.d("JavaSocialManager", "__ onMainUserInfoObtained from Parse, max Level = "+maxLevelReached);

        }
        nativeOnMainUserInfoObtained(ID     ,
                                    firstName  ,
                                    lastName   ,
                                    picURL     ,
                                    Scores     ,
                                    maxLevelReached,
                                    hasRated,
                                    earnedCoins,
                                    usedCoins,
                                    activeLives,
                                    maxLives,
                                    lastTimeLifeEarned,
                                    analyticsTimesPlayed  );

    }


    public static void requestFriendsInfo(){
        pInstance.requestFriendsIDs();
    }


    /**
     * The result is never returned; it reaches native code through onFriendsIDobtained and, for a
     * non-empty list, the Parse answers.
     */
    public void requestFriendsIDs(){
        Log.d("JavaSocialManager", "__ requestFriendsIDs");

        Log.d("JavaSocialManager", "____ requestFriendsID ");
        // Reads mAccessToken, which only a successful login sets. Before one, or without the
        // friends permission, nothing is sent to native code, not even END_OF_DATA.
        if (mAccessToken != null && mAccessToken.getPermissions().contains(PERMISSION_FRIENDS)) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    mAccessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray users, GraphResponse response) {
                            Log.d("JavaSocialManager", "____ requestFriendsID RESPONSE=" + response.toString());
                            // Clearing first keeps repeated requests from duplicating friends.
                            myFriends.clear();
                            // On a Graph error the list stays empty, so onFriendsIDobtained sends
                            // only END_OF_DATA.
                            if(response.getError()==null) {
                                for (int i = 0; i < users.length(); i++) {
                                    try {

                                        Player newFriend = new Player();
                                        // optString yields an empty string for a missing key;
                                        // names taken here are later overwritten when a matching
                                        // Parse record answers.
                                        newFriend.ID = users.getJSONObject(i).optString(ID);
                                        newFriend.firstName = users.getJSONObject(i).optString(FIRST_NAME);
                                        newFriend.lastName = users.getJSONObject(i).optString(LAST_NAME);


                                        myFriends.add(newFriend);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Called on every response, error or not, so native code always gets
                            // at least END_OF_DATA once a request is answered.
                            onFriendsIDobtained();
                            Log.d("JavaSocialManager", "______ onFriendsIDobtained: users.size= " + (users != null ? users.length() : 0));

                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString(FIELDS, REQUEST_FIELDS);
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);

        } else {
             Log.d("JavaSocialManager", "____ requestFriendsID does not have access to friends");
        }


    }

    /**
     * Resets the answer counter before sending one Parse query per friend. An empty list sends
     * END_OF_DATA right away, since no query would ever answer to trigger it.
     */
    private void onFriendsIDobtained(){
        parseReceivedRequestCounter=0;
        if(myFriends.size()>0) {
            for (int idx = 0; idx < myFriends.size(); idx++) {
                 Log.d("JavaSocialManager", "__ onFriendsIDobtained: id= " + myFriends.get(idx).ID + "  " + myFriends.get(idx).firstName + " " + myFriends.get(idx).lastName);
                requestFriendInformation(myFriends.get(idx).ID);
            }
        }else{
            nativeOnFriendsInfoObtained(END_OF_DATA,
                                     " "  ,
                                     " " ,
                                     " " ,
                                     " ",
                                     0     );
        }
    }

    /**
     * Looks for the first Parse user whose stored facebook_id equals uID; a friend with no record
     * comes back as an error and is passed on as null.
     */
    private void requestFriendInformation(String uID){
        Log.d("JavaSocialManager", "__ requestUserInformation ID= " + uID);

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo(Key_ID, uID);
        query.getFirstInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser object, ParseException e) {
                ParseUser uObject = object;
                if (e != null) uObject=null;
                onParseUserInfoObtained(uObject);
            }
        });
    }



    /**
     * Synchronized so the counter and the list updates from separate callbacks do not interleave.
     */
    private synchronized void onParseUserInfoObtained(ParseUser parseObj){

        // Counted even for a failed lookup, so the total can still reach the list size.
        parseReceivedRequestCounter++;
        String ID=ERROR_CODE   , firstName=ERROR_CODE, lastName=ERROR_CODE, picURL=ERROR_CODE , Scores = ERROR_CODE;
        int maxLevelReached=0;

        if( parseObj!=null) {
            ID = checkStringNull(parseObj.getString(Key_ID));
            firstName = checkStringNull(parseObj.getString(Key_FIRST_NAME));
            lastName  = checkStringNull(parseObj.getString(Key_LAST_NAME));
            picURL = checkStringNull(parseObj.getString(Key_PIC_URL));
            Scores = checkStringNull(parseObj.getString(Key_SCORES));
            maxLevelReached = parseObj.getInt(Key_MAX_LEVEL);
            Log.d("JavaSocialManager", "__ onParseUserInfoObtained maxLevelReached= " + maxLevelReached);
        }

        // Matched by the ID read back from Parse. A failed lookup has ID "-1" and changes no
        // entry, so that friend keeps the Graph names and a null picture and score, which are sent
        // as "-1".
        for (int idx = 0; idx < myFriends.size(); idx++) {
            if (myFriends.get(idx).ID.equals(ID)) {
                myFriends.get(idx).firstName = firstName;
                myFriends.get(idx).lastName = lastName;
                myFriends.get(idx).picURL = picURL;
                myFriends.get(idx).scores = Scores;
                myFriends.get(idx).maxLevelReached = maxLevelReached;
                break;
            }
        }

        // Once every friend query has answered, hand the whole list to native code
        if(parseReceivedRequestCounter==myFriends.size()) {
            for (int idx = 0; idx < myFriends.size(); idx++) {
                nativeOnFriendsInfoObtained(checkStringNull(myFriends.get(idx).ID),
                        checkStringNull(myFriends.get(idx).firstName),
                        checkStringNull(myFriends.get(idx).lastName),
                        checkStringNull(myFriends.get(idx).picURL),
                        checkStringNull(myFriends.get(idx).scores),
                        myFriends.get(idx).maxLevelReached);
            }

            nativeOnFriendsInfoObtained(END_OF_DATA,
                    " "  ,
                    " " ,
                    " " ,
                    " ",
                    0     );
        }else if(parseReceivedRequestCounter>myFriends.size()) {
            Log.e("JavaSocialManager", "__ Error: Parse Received > Parse Sent");
        }
    }


    /**
     * Turns null into "-1" and returns any other string, including an empty one, unchanged.
     */
    public static String checkStringNull(String inputStr){
        String output = inputStr;
        if(inputStr==null)output=ERROR_CODE;
        return output;
    }

    /**
     * Overwrites every listed column on the current Parse user, including the Facebook name and ID
     * from mainUser, and saves in the background; the outcome is only logged.
     */
    public static void uploadMainUserInfo(String scores, int maxReachedLevel, boolean rated, int earnedCoins, int usedCoins,
                                          int activeLives, int maxLives, double lastTimeLifeEarned, String analyticsPlayed){
        // Parse keeps its current user across restarts and failed logins, while mainUser is set
        // only by a completed login, so both are needed.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if(currentUser==null || pInstance.mainUser==null){
            Log.e("JavaSocialManager", "__ uploadMainUserInfo error currentUser==null");
            return;
        }
        // The version is stored as text, so a version of 3 is saved as "3".
        currentUser.put(Key_VER,APP_VERSION);
        currentUser.put(Key_ID,pInstance.mainUser.ID);
        currentUser.put(Key_FIRST_NAME,pInstance.mainUser.firstName);
        currentUser.put(Key_LAST_NAME,pInstance.mainUser.lastName);
        currentUser.put(Key_PIC_URL,pInstance.mainUser.picURL);
        currentUser.put(Key_MAX_LEVEL,maxReachedLevel);
        currentUser.put(Key_SCORES,scores);
        currentUser.put(Key_TIMES_PLAYED,analyticsPlayed);
        currentUser.put(Key_RATED, rated);

        currentUser.put(Key_EARNED_COINS, earnedCoins);
        currentUser.put(Key_USED_COINS, usedCoins);

        currentUser.put(Key_ACTIVE_LIVES, activeLives);
        currentUser.put(Key_MAX_LIVES, maxLives);
        currentUser.put(Key_LAST_TIME_LIFE_EARNED_LIVES, lastTimeLifeEarned);

        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if(e!=null){
                    Log.e("JavaSocialManager", "__ uploadMainUserInfo: "+e.getMessage());
                }else{
                    Log.d("__ JavaSocialManager", "uploadMainUserInfo: Success ");
                }
            }
        });

    }

    /**
     * Friends arrive one call per friend, followed by a call whose id is END_OF_DATA and whose
     * other strings are single spaces.
     */
    public native static void nativeOnFriendsInfoObtained(String id, String firstName, String lastName, String picURL, String scores, int maxLevelReached);
    public native static void nativeOnMainUserInfoObtained(String id, String firstName, String lastName, String picURL, String scores, int maxLevelReached, boolean hasRated, int earnedCoins, int usedCoins, int activeLive, int maxLives, double lastTimeLifeEarned, String analyticsPlayed);
    public native static void nativeCallbackPostOnFacebook(int isSuccess );
    /**
     * Returns configuration strings from native code by numeric id; onCreate uses ids 2 and 3 for
     * the Parse application id and client key.
     */
    public native static String nativeGetString( int id );

    /**
     * Mutable record for the signed-in player and each friend; fields start null or zero until
     * filled from Graph or Parse.
     */
    class Player{
        String ID;
        String firstName;
        String lastName;
        String picURL;
        String scores;
        int maxLevelReached;
        int earnedCoins;
        int usedCoins;
        int activeLives;
        int maxLives;
        double lastTimeLifeEarned;
        boolean hasRated;
    }
}
