package com.jalsania.nutritionalvalues.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalsania.nutritionalvalues.R;
import com.jalsania.nutritionalvalues.activities.Main;
import com.jalsania.nutritionalvalues.utils.SnackbarUtil;

import java.security.MessageDigest;
import java.util.Formatter;

/**
 * Get token async class. Gets the token and its SHA-1, and shows snackbars with the progress
 */
public class MagicTokenGen extends AsyncTask<Integer, Integer, String> {

    /**
     * Static, so one failed token fetch turns it false for every later instance, which then skip
     * the fetch and report failure until something sets it back to true.
     */
    public static boolean ACCOUNT_FOUND = true;
    private final Context contexto;
    StringBuilder token;
    StringBuilder tokenSHA;
    GoogleSignInAccount acct;
    int permissionCheck;
    boolean clickedOnListItem;
    int selectedListItem;


    /**
     * token and tokenSHA are filled in place, so the caller reads the results from its own
     * builders after the task ends.
     */
    public MagicTokenGen(Context contexto, StringBuilder token, StringBuilder tokenSHA, GoogleSignInAccount acct, boolean clickedOnListItem, int selectedListItem)
    {
        this.contexto = contexto;
        this.token = token;
        this.tokenSHA = tokenSHA;
        this.acct = acct;
        this.clickedOnListItem = clickedOnListItem;
        this.selectedListItem = selectedListItem;
    }

    private static String byteArray2Hex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
             // Two lowercase hex digits per byte, zero-padded, so a 20-byte SHA-1 gives 40
             // characters; a byte 0x0a prints as "0a".
             formatter.format("%02x", b);
        }

        final String frm = formatter.toString();
        formatter.close();

        return frm;
    }

    @Override
    protected void onPreExecute() //Preparations
    {
        SnackbarUtil.launchSnackbar(contexto.getResources().getString(R.string.generatingtoken), 3000);
    }

    //Post execution actions like launches
    @Override
    protected void onPostExecute(String s) {
        // Only opens the category when the task was started by tapping a list item and the token
        // was got; after a failure the tap ends here instead of starting another fetch.
        if(clickedOnListItem && ACCOUNT_FOUND)
        Main.tryToLaunchCategory(this.selectedListItem);    // token has finished already, launch the selected category
        super.onPostExecute(s);
    }

    //In background
    @Override
    protected String doInBackground(Integer... params) {

        //The token is appended to the StringBuilder passed to the constructor. 'ACCOUNT_FOUND' starts as true
        //and is set to false when retrieving the token fails.
        if (ACCOUNT_FOUND)
        {
            try {

                // getToken blocks on the network, which is why it runs in doInBackground.
                token.append( // append token to the string as it's received
                        GoogleAuthUtil.getToken(contexto, acct.getEmail(), "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"));

                //Generate the SHA-1 of the token
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // The hash covers the whole builder, so text already in token before the call is
                // hashed too. getBytes uses the platform default charset.
                tokenSHA.append(byteArray2Hex(md.digest(token.toString().getBytes()))); //Update shaToken value

            } catch (Exception e) { //something failed, like no connected account or a network error, then set this to false
                ACCOUNT_FOUND = false;
                Log.e("Magic Token Gen Failed", e.getMessage(), e);
            }
        }

        //Publish a progress stuff for update UI
        String ret = "";
        // On success returns the token text; otherwise returns the literal "NotAuthorized", with
        // progress 1 or 2 raised for the matching snackbar.
        if (token != null && ACCOUNT_FOUND) //If everything went right
        {
            publishProgress(1); //Success
            ret = token.toString();
        }
        else  //If it failed
        {
            publishProgress(2); //Fail
            ret = "NotAuthorized";
        }

        return ret;
    }

    //Runs on the UI thread
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Progress values other than 1 and 2 show nothing.
        switch (progress[0]){
            case 1:
                SnackbarUtil.launchSnackbar(contexto.getResources().getString(R.string.success), 2500);
                break;
            case 2:
                SnackbarUtil.launchSnackbar(contexto.getResources().getString(R.string.errortoken), 5000);
                break;

        }
    }

}
