/*
 * Main screen of the app: it shows ten food categories in a list and, while the device is online
 * and no token is held, starts Google sign-in, whose result arrives in onActivityResult and starts
 * a MagicTokenGen task with the shared static token and tokenSHA builders. The static method
 * tryToLaunchCategory puts a food-group filter and a category index into the shared static
 * listIntent. If the token is held, it starts ItemList directly; otherwise it hands the work to
 * another MagicTokenGen task. It reads mContext and acct, so onCreate must have run first, and
 * acct is only set after a successful sign-in. The images, superclasses and subclasses lists are
 * filled in the same order, so index i in each, and case i in the switch, all refer to one
 * category.
 */
package com.jalsania.nutritionalvalues.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalsania.nutritionalvalues.R;
import com.jalsania.nutritionalvalues.adapters.MainItemlistRecyclerAdapter;
import com.jalsania.nutritionalvalues.asynctask.MagicTokenGen;
import com.jalsania.nutritionalvalues.utils.NetworkAvailabilityCheck;
import com.jalsania.nutritionalvalues.utils.SnackbarUtil;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class Main extends AppCompatActivity {

    private RecyclerView rvMenu;
    private RecyclerView.Adapter rvAdapter;
    private RecyclerView.LayoutManager rvLayoutManager;
    /**
     * Set by onActivityResult on a successful sign-in and read by the static tryToLaunchCategory;
     * it stays null until then, and that null is what gets passed to MagicTokenGen.
     */
    private static GoogleSignInAccount acct;
    private static final int RC_SIGN_IN = 1;
    /**
     * Application context saved in onCreate so the static tryToLaunchCategory can check the
     * network, read resources and start activities; it is null until an instance has been created.
     */
    private static Context mContext;
    /**
     * Mutable builders shared by reference with every MagicTokenGen task; a length below 2 is
     * treated throughout as "no token yet", so they keep their content for the life of the
     * process, across activity recreation.
     */
    public static StringBuilder token = new StringBuilder();
    public static StringBuilder tokenSHA = new StringBuilder();
    /**
     * One Intent reused for every launch, so extras build up across calls; each putExtra with an
     * existing key replaces the earlier value, which is why every switch case sets both foodgroup
     * and category.
     */
    static Intent listIntent = new Intent();
    /**
     * Parallel lists handed to the adapter; each must hold the ten categories in the order 0 to 9
     * used by the switch in tryToLaunchCategory.
     */
    ArrayList<Drawable> images = new ArrayList<>();
    ArrayList<String> superclasses = new ArrayList<>();
    ArrayList<String> subclasses = new ArrayList<>();
    private final int REQUEST_PERMISSION_CODE_GET_ACCOUNTS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crash reporting is registered before the layout is inflated, so failures from that point
        // on are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        final CollapsingToolbarLayout collapsingToolbarLayout                 = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout   = (AppBarLayout) findViewById(R.id.appbar);

        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                // Per-listener state: scrollRange is read on the first callback because the total
                // range is only known once layout has run, and -1 marks it as not yet read.
                boolean isShow = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when fully expanded down to minus the scroll
                    // range when fully collapsed, e.g. a range of 300 with an offset of -300 gives
                    // 0, so the app name is shown only in the collapsed state.
                    if (scrollRange + verticalOffset == 0) {
                        collapsingToolbarLayout.setTitle(getResources().getString(R.string.app_name));
                        isShow = true;
                    } else if (isShow) {
                        collapsingToolbarLayout.setTitle("");
                        isShow = false;
                    }
                }
            });
        }




        // Must come before any launchSnackbar call, including the offline message just below and
        // the one in tryToLaunchCategory.
        SnackbarUtil.initialize(findViewById(android.R.id.content));
        listIntent.setClass(getApplicationContext(), ItemList.class);

        //Process for Google API authentication
        if(!NetworkAvailabilityCheck.isNetworkAvailable(getApplicationContext())) {

            SnackbarUtil.launchSnackbar(getResources().getString(R.string.networkOffline), 6000);

        } else {

            // Because token is static, sign-in is skipped when the activity is recreated after a
            // token was already obtained in this process.
            if (token.length() < 2) {

                // Configure sign-in to request the user's ID, email address, and basic
                // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                // Build a GoogleApiClient with access to the Google Sign-In API and the
                // options specified by gso.
                GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                            // enableAutoManage ties the client's connect and disconnect to this
                            // activity's lifecycle; a failed connection only shows the logged-out
                            // message.
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                SnackbarUtil.launchSnackbar(getResources().getString(R.string.auth_logout), 5000);
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The sign-in screen runs separately and its answer comes back later in
                // onActivityResult with request code RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);

                // Runs straight after starting sign-in, so the builders still hold the
                // under-two-character value that entered this branch; tryToLaunchCategory writes
                // them again before launching ItemList.
                listIntent.putExtra("token", token.toString());
                listIntent.putExtra("tokenSHA", tokenSHA.toString());
            }
        }

        //RecyclerViewMenu conf
        populateImagesArray();
        populateSuperclassesArray();
        populateSubclassesArray();

        rvMenu = (RecyclerView) findViewById(R.id.rvMenu);
        rvLayoutManager = new LinearLayoutManager(this);
        rvMenu.setLayoutManager(rvLayoutManager);

        rvAdapter = new MainItemlistRecyclerAdapter(images, superclasses, subclasses);
        rvMenu.setAdapter(rvAdapter);

    }//End onCreate

    //Getting result from Google API auth intent
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // data is null if the sign-in screen was cancelled, and so is the result; it decides
            // between the success and logged-out messages.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            boolean signedIn = result != null && result.isSuccess();
            Log.d("LoginPLS", "handleSignInResult:" + signedIn);
            // A successful sign-in stores the account, then starts MagicTokenGen with false and 0,
            // unlike tryToLaunchCategory, which passes true and the chosen category.
            if (signedIn) {
                // Signed in successfully
                acct = result.getSignInAccount();

                SnackbarUtil.launchSnackbar(getResources().getString(R.string.auth_google_done), 1500);

                //Get Magic Token async
                MagicTokenGen magicTokenGen = new MagicTokenGen(getApplicationContext(),
                        token, tokenSHA, acct, false, 0);

                //get magic token and other extra parameters
                magicTokenGen.execute();

            } else {
                // Signed out
                SnackbarUtil.launchSnackbar(getResources().getString(R.string.auth_logout), 6000);

            }
        }
    }

    /*
     * @return true Permissions granted
     * @return false Missing permissions
     */
    private boolean permissionCheckPass() {

        // Returns true only when GET_ACCOUNTS is already granted; otherwise it asks the system and
        // returns false at once, and the user's answer arrives later under
        // REQUEST_PERMISSION_CODE_GET_ACCOUNTS.
        boolean granted = true;

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS);

        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.GET_ACCOUNTS},
                    REQUEST_PERMISSION_CODE_GET_ACCOUNTS);

            granted = false;
        }

        return granted;

    }

    /*
     * @param selection shows the category index to set the correspondent foodgroup query.
     * We first check the Internet connection before launching the following intent
     */
    public static void tryToLaunchCategory(Integer selection) {

        // Precondition: onCreate has run, since mContext is dereferenced here.
        if (!NetworkAvailabilityCheck.isNetworkAvailable(mContext.getApplicationContext())) {
            SnackbarUtil.launchSnackbar(mContext.getResources().getString(R.string.networkOffline),
                    6000);
        } else {

            // selection is unboxed for the switch, so it must be non-null; the foodgroup strings
            // are filter expressions passed to ItemList as they are.
            switch (selection){

                case 0://Dairy products

                    listIntent.putExtra("foodgroup", "FoodGroup = 100");
                    listIntent.putExtra("category", selection);
                    break;

                case 1://Meat, eggs, nuts

                    listIntent.putExtra("foodgroup", "FoodGroup = 500 OR FoodGroup = 700 OR " +
                            "FoodGroup = 1000 OR FoodGroup = 1300 OR FoodGroup = 1500 OR FoodGroup = 1700");
                    listIntent.putExtra("category", selection);

                    break;

                case 2://Legumes

                    listIntent.putExtra("foodgroup", "FoodGroup = 1200 OR FoodGroup = 1600");
                    listIntent.putExtra("category", selection);
                    break;

                case 3://Vegetables and derivatives

                    listIntent.putExtra("foodgroup", "FoodGroup = 1100 OR FoodGroup = 200");
                    listIntent.putExtra("category", selection);
                    break;

                case 4://Fruits and derivatives

                    listIntent.putExtra("foodgroup", "FoodGroup = 900");
                    listIntent.putExtra("category", selection);
                    break;

                case 5://Cereals and derivatives

                    listIntent.putExtra("foodgroup", "FoodGroup = 800 OR FoodGroup = 2000");
                    listIntent.putExtra("category", selection);
                    break;

                case 6://Fats and oils

                    listIntent.putExtra("foodgroup", "FoodGroup = 400 OR FoodGroup = 1900");
                    listIntent.putExtra("category", selection);
                    break;

                case 7://Pre-prepared foods

                    listIntent.putExtra("foodgroup", "FoodGroup = 300 OR FoodGroup = 600 OR " +
                            "FoodGroup = 1800 OR FoodGroup = 2100 OR FoodGroup = 2200 OR " +
                            "FoodGroup = 2500 OR FoodGroup = 3500 OR FoodGroup = 3600");
                    listIntent.putExtra("category", selection);
                    break;

                case 8://Beverages

                    listIntent.putExtra("foodgroup", "FoodGroup = 1400");
                    listIntent.putExtra("category", selection);
                    break;

                case 9://Product catalog

                    // Case 9 and the default store the same "1" filter; the default also forces
                    // category to 9, so an out-of-range index such as 12 is treated as the
                    // catalog.
                    listIntent.putExtra("foodgroup", "1");
                    listIntent.putExtra("category", selection);
                    break;

                default://Product catalog

                    listIntent.putExtra("foodgroup", "1");
                    listIntent.putExtra("category", 9);
                    break;

            }//End switch

            //First time we get the Magic Token
            if(token.length() < 2) {

                //Get Magic Token async
                MagicTokenGen magicTokenGen = new MagicTokenGen(mContext.getApplicationContext(),
                        token, tokenSHA, acct, true, selection);

                // In this branch ItemList is not started here; the task is given true and the
                // selection instead.
                magicTokenGen.execute();

            } else {//if is not the 1st time we can launch the next category

                //Report to Intent user Magic Token
                listIntent.putExtra("token", token.toString());
                listIntent.putExtra("tokenSHA", tokenSHA.toString());

                //Launch item list activity.
                listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // mContext is the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK
                // is required; Android refuses startActivity from a non-activity context without
                // it.
                mContext.startActivity(listIntent);

            }

        }

    }

    private void populateSubclassesArray() {
        // Clearing first keeps exactly ten entries even if the method runs twice on the same
        // instance; the order must match superclasses, images and the switch indexes.
        subclasses.clear();
        subclasses.add(getResources().getString(R.string.groupedg01));
        subclasses.add(getResources().getString(R.string.groupedg02));
        subclasses.add(getResources().getString(R.string.groupedg03));
        subclasses.add(getResources().getString(R.string.groupedg04));
        subclasses.add(getResources().getString(R.string.groupedg05));
        subclasses.add(getResources().getString(R.string.groupedg06));
        subclasses.add(getResources().getString(R.string.groupedg07));
        subclasses.add(getResources().getString(R.string.groupedg08));
        subclasses.add(getResources().getString(R.string.groupedg09));
        subclasses.add(getResources().getString(R.string.groupedg10));
    }

    private void populateSuperclassesArray() {
        // Ten category titles, index-aligned with subclasses and images.
        superclasses.clear();
        superclasses.add(getResources().getString(R.string.g01));
        superclasses.add(getResources().getString(R.string.g02));
        superclasses.add(getResources().getString(R.string.g03));
        superclasses.add(getResources().getString(R.string.g04));
        superclasses.add(getResources().getString(R.string.g05));
        superclasses.add(getResources().getString(R.string.g06));
        superclasses.add(getResources().getString(R.string.g07));
        superclasses.add(getResources().getString(R.string.g08));
        superclasses.add(getResources().getString(R.string.g09));
        superclasses.add(getResources().getString(R.string.g10));
    }

    private void populateImagesArray() {
        // Ten drawables in category order; slot 9 is the catalog entry that the default switch
        // case also maps to.
        images.clear();
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.dairy1));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meat2));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.legume3));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.vegetables4));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.fruit5));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.cereales6));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.fats7));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.prepared8));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.beverages9));
        images.add(ContextCompat.getDrawable(getApplicationContext(),R.drawable.asterisk10));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            // The Up arrow simply finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;

            case R.id.settings:
                // build intent and open settings activity
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;

            case R.id.vote:

                // Shows the rating dialog; the item is reported as handled.
                showVoteDialog();

                return true;

            default:
                // Unknown items go to the default handling, which returns false if nothing handles
                // them.
                return super.onOptionsItemSelected(item);

        }
    }

    private void showVoteDialog() {

        final Dialog voteDialog = new Dialog(this,R.style.customDialogStyle);
        voteDialog.setContentView(R.layout.main_vote_dialog);
        Button vote = (Button) voteDialog.findViewById(R.id.buttonVote);
        // Removing the transformation method stops the button's default all-caps styling, so the
        // label shows as written.
        vote.setTransformationMethod(null);
        vote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market scheme opens the store app; if no installed app handles it,
                // startActivity throws ActivityNotFoundException and the catch opens the same page
                // over the web instead.
                final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                    voteDialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    // The dialog is dismissed on both the store-app and the web paths.
                    voteDialog.dismiss();
                }

            }
        });
        // The later button only dismisses the dialog; nothing is recorded about the choice.
        Button close = (Button) voteDialog.findViewById(R.id.buttonLater);
        close.setTransformationMethod(null);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                voteDialog.dismiss();
            }
        });
        // The dialog is built anew on every menu selection and shown without being kept in a
        // field.
        voteDialog.show();

    }


}
