/*
 * Shows the foods of one group as a paged list loaded from a server, 200 rows at a time, sorted by
 * the nutrient chosen in a spinner, with a name or ID search and a switch of the description
 * language. Each load is a chain of two Volley POSTs: a count request followed by a page request.
 * volleyQueueStarted runs before the chain and volleyQueueFinished at its end, and between them
 * the paging buttons are locked. Browsing keeps its offset and total in start and entrytotal, and
 * searching keeps them in startsearch and entrytotalperso; both share entryqty and the same
 * RecyclerView, and leaving a search redraws the cached browse rows without a request. Intent
 * extras give the food group, the two tokens and a category icon, and they are kept in static
 * fields so that the static tryToLaunchNextIntent can pass them on to DatosItem.
 */
package com.jalsania.nutritionalvalues.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalsania.nutritionalvalues.R;
import com.jalsania.nutritionalvalues.adapters.ItemlistFoodListRecyclerAdapter;
import com.jalsania.nutritionalvalues.utils.NukeVolleySSLCerts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity whose fields hold the paging and search state. They are read by the click handlers
 * and by the Volley callbacks, which all run on the main thread. The static fields are shared by
 * every instance, so each onCreate overwrites what an earlier instance stored there.
 */
public class ItemList extends AppCompatActivity {
    private RecyclerView rvItems;
    /**
     * Never updated in place. Every loaded page, search result or restored list builds a new
     * ItemlistFoodListRecyclerAdapter and attaches it to rvItems.
     */
    private RecyclerView.Adapter rvAdapter;
    private RecyclerView.LayoutManager rvItemsLayoutManager;

    ListAdapter lda;

    ImageButton btnFirst, btnPrevious, btnLast, btnNext;
    TextView tvInfo;
    String[] datos;
    String IPConexion, orderBy;
    AdView adView;

    RelativeLayout pgbarLayout;
    ImageView imgViewCat;

    Vibrator vibe;
    MediaPlayer goSound, nopeSound;
    Intent intent;

    /**
     * Written in onCreate from the launching intent and sent with every request. They are static
     * so that tryToLaunchNextIntent, which has no instance, can copy them into the DatosItem
     * intent. A missing extra leaves the field null; String.valueOf then sends foodgroup as the
     * text "null", while the tokens are put into the parameter map as they are.
     */
    static String tokenpropagado, tokenSHApropagado, foodgroup = "";

    /**
     * Holds a description column key such as DescES or DescEN. It is used twice: it is sent as the
     * "language" parameter, and it is the JSON key read from every returned row. A key that the
     * server rows lack therefore makes getString throw JSONException in the page callbacks.
     */
    String language;

    Button btnExecuteSearch;
    EditText etBuscar;

    ImageButton btnFind;

    // VOLLEY STUFF
    RequestQueue queue;

    /**
     * Holds the application context and is set at the start of onCreate. It is static so that the
     * static helpers isNetworkAvailable and tryToLaunchNextIntent can use it. It stays null until
     * an ItemList has been created, and any call that uses it before then throws
     * NullPointerException.
     */
    private static Context mContext;

    Spinner spinnerOrderBy;
    ArrayAdapter<String> spinnerAdapter;

    ArrayAdapter<String> arrayAdapter;

    Boolean svrUnavailToken = false;

    /**
     * Builds 71 labels of the form "orderBy <nutrient> higher", with "lower" only for the ID
     * entry. The order of this list is the contract with spinnerListener: index n here must match
     * case n there, so adding, removing or moving a label needs the same change in that switch.
     */
    public void populateSpinner() {
        ArrayList<String> data = new ArrayList<String>();

        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.ID) + " " + getResources().getString(R.string.lower));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleProtein) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleEnergy) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleWater) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleFiber) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.summaryFat) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleFatSat) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleFatMono) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleFatPoly) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.symbolOmega3) + " " + getResources().getString(R.string.titleOmega3DHA) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.symbolOmega3) + " " + getResources().getString(R.string.titleOmega3EPA) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.symbolOmega3) + " " + getResources().getString(R.string.titleOmega3DPA) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.symbolOmega3) + " " + getResources().getString(R.string.titleOmega3ALA) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.symbolOmega6) + " " + getResources().getString(R.string.titleOmega6Gamma) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.symbolOmega6) + " " + getResources().getString(R.string.titleOmega6Trienoic) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.symbolOmega6) + " " + getResources().getString(R.string.titleOmega6Tetraenoic) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleTrans) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleCarb) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleStarch) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleSugars) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleSucrose) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleGlucose) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleFructose) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleGalactose) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleLactose) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleMaltose) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleAsh) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleTheobromine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleAlcohol) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleCaffeine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleCholesterol) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titlePhytosterols) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleIron) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleMagnesium) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titlePhosphorus) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titlePotassium) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleSodium) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleCalcium) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleZinc) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleCopper) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleFluoride) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleManganese) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleSelenium) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitA) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitC) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitD) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitE) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleThiamin) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleRiboflavin) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleNiacin) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitB5) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitB6) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitB12) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleVitK) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleRetinol) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleBetaCarotene) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleFolate) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleLycopene) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titlePhenylanine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleArginine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleLutzea) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleCholine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleTryptophan) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleThreonine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleIsoleucine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleLeucine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleLysine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleTyrosine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleValine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleHistidine) + " " + getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.orderBy) + " " + getResources().getString(R.string.titleCLAs) + " " + getResources().getString(R.string.higher));

        // The adapter is built on the application context and uses spinnerdropdownitem for the
        // open list. The two overrides below style the dropdown rows and the collapsed view.
        final ArrayAdapter<String> adapterSpin = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinnerdropdownitem, data) {

            private LayoutInflater inflater = null;
            Context context = getContext();

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                View row = super.getDropDownView(position, convertView, parent);

                // Stripes the dropdown by parity. Position 0 gets colorPrimaryTransparent,
                // position 1 gets whitey, position 2 gets colorPrimaryTransparent again, and so
                // on.
                if (position % 2 == 0) {
                    row.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryTransparent));
                } else {
                    row.setBackgroundColor(ContextCompat.getColor(context, R.color.whitey));
                }

                return row;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Gets the inflater again on every call. It inflates spinnerselecteditem only when
                // no recycled view is passed in. The text is set after that on every call, so a
                // reused view shows the label at the current position and not an old one.
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View vi = convertView;
                if (vi == null)
                    vi = inflater.inflate(R.layout.spinnerselecteditem, null);

                TextView textData = (TextView) vi.findViewById(R.id.tvSpinnerSelected);
                textData.setText(data.get(position));

                return vi;
            }
        };

        // spinnerOrderBy must already be found by findViewById before this runs; onCreate looks it
        // up before it calls populateSpinner.
        spinnerOrderBy.setAdapter(adapterSpin);
    }

    /**
     * Turns the spinner index into the column name that cargaDatosTask sends as "orderby". When
     * the device is offline, orderBy is left unchanged and nothing loads, so the spinner can show
     * a new label while the list keeps the old order.
     */
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            if (!isNetworkAvailable(mContext)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
            } else {
                // The case numbers follow the label order in populateSpinner. For example,
                // position 1 gives "Protein" and position 70 gives "CLAs", and any index outside 0
                // to 70 falls back to "ID".
                switch (position) {
                    case 0:
                        orderBy = "ID";
                        break;
                    case 1:
                        orderBy = "Protein";
                        break;
                    case 2:
                        orderBy = "Energy";
                        break;
                    case 3:
                        orderBy = "Water";
                        break;
                    case 4:
                        orderBy = "Fiber";
                        break;
                    case 5:
                        orderBy = "TotalLipid";
                        break;
                    case 6:
                        orderBy = "FattyAcidsSat";
                        break;
                    case 7:
                        orderBy = "FattyAcidsMono";
                        break;
                    case 8:
                        orderBy = "FattyAcidsPoly";
                        break;
                    case 9:
                        orderBy = "w3DHA";
                        break;
                    case 10:
                        orderBy = "w3EPA";
                        break;
                    case 11:
                        orderBy = "w3DPA";
                        break;
                    case 12:
                        orderBy = "w3ALA";
                        break;
                    case 13:
                        orderBy = "w6Linolenic";
                        break;
                    case 14:
                        orderBy = "w6Trienoic";
                        break;
                    case 15:
                        orderBy = "w6Tetraenoic";
                        break;
                    case 16:
                        orderBy = "FattyAcidsTrans";
                        break;
                    case 17:
                        orderBy = "Carbohydrate";
                        break;
                    case 18:
                        orderBy = "Starch";
                        break;
                    case 19:
                        orderBy = "SugarsTotal";
                        break;
                    case 20:
                        orderBy = "Sucrose";
                        break;
                    case 21:
                        orderBy = "Glucose";
                        break;
                    case 22:
                        orderBy = "Fructose";
                        break;
                    case 23:
                        orderBy = "Galactose";
                        break;
                    case 24:
                        orderBy = "Lactose";
                        break;
                    case 25:
                        orderBy = "Maltose";
                        break;
                    case 26:
                        orderBy = "Ash";
                        break;
                    case 27:
                        orderBy = "Theobromine";
                        break;
                    case 28:
                        orderBy = "AlcoholEthyl";
                        break;
                    case 29:
                        orderBy = "Caffeine";
                        break;
                    case 30:
                        orderBy = "Cholesterol";
                        break;
                    case 31:
                        orderBy = "Phytosterols";
                        break;
                    case 32:
                        orderBy = "Iron";
                        break;
                    case 33:
                        orderBy = "Magnesium";
                        break;
                    case 34:
                        orderBy = "Phosphorus";
                        break;
                    case 35:
                        orderBy = "Potassium";
                        break;
                    case 36:
                        orderBy = "Sodium";
                        break;
                    case 37:
                        orderBy = "Calcium";
                        break;
                    case 38:
                        orderBy = "Zinc";
                        break;
                    case 39:
                        orderBy = "Copper";
                        break;
                    case 40:
                        orderBy = "Fluoride";
                        break;
                    case 41:
                        orderBy = "Manganese";
                        break;
                    case 42:
                        orderBy = "Selenium";
                        break;
                    case 43:
                        orderBy = "VitaminA";
                        break;
                    case 44:
                        orderBy = "VitaminC";
                        break;
                    case 45:
                        orderBy = "VitaminD";
                        break;
                    case 46:
                        orderBy = "VitaminE";
                        break;
                    case 47:
                        orderBy = "Thiamin";
                        break;
                    case 48:
                        orderBy = "Riboflavin";
                        break;
                    case 49:
                        orderBy = "Niacin";
                        break;
                    case 50:
                        orderBy = "PantothenicAcid";
                        break;
                    case 51:
                        orderBy = "VitaminB6";
                        break;
                    case 52:
                        orderBy = "VitaminB12";
                        break;
                    case 53:
                        orderBy = "VitaminK";
                        break;
                    case 54:
                        orderBy = "Retinol";
                        break;
                    case 55:
                        orderBy = "CaroteneBeta";
                        break;
                    case 56:
                        orderBy = "FolateTotal";
                        break;
                    case 57:
                        orderBy = "Lycopene";
                        break;
                    case 58:
                        orderBy = "Phenylalanine";
                        break;
                    case 59:
                        orderBy = "Arginine";
                        break;
                    case 60:
                        orderBy = "Lutzea";
                        break;
                    case 61:
                        orderBy = "Choline";
                        break;
                    case 62:
                        orderBy = "Tryptophan";
                        break;
                    case 63:
                        orderBy = "Threonine";
                        break;
                    case 64:
                        orderBy = "Isoleucine";
                        break;
                    case 65:
                        orderBy = "Leucine";
                        break;
                    case 66:
                        orderBy = "Lysine";
                        break;
                    case 67:
                        orderBy = "Tyrosine";
                        break;
                    case 68:
                        orderBy = "Valine";
                        break;
                    case 69:
                        orderBy = "Histidine";
                        break;
                    case 70:
                        orderBy = "CLAs";
                        break;
                    default:
                        orderBy = "ID";
                        break;
                }
                // The spinner reports its first selection, position 0, after the listener is
                // attached. onCreate has already asked for the first page, so that one callback is
                // dropped to avoid a second identical chain. If the device is offline during that
                // callback the flag is not cleared, and the next real selection is the one
                // dropped. start is not reset here, so a new order is fetched at the current
                // offset.
                if (!firstExec) {
                    cambiarPaginaDatos();
                } else {
                    firstExec = false;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

    };

    /**
     * firstExec lets spinnerListener skip its first callback. dbchanging is raised by the language
     * menu so that volleyQueueStarted shows the dblang message once and then clears the flag.
     */
    Boolean firstExec = true, dbchanging = false;

    /**
     * start and startsearch are row offsets sent to the server as "start", and entryqty is the
     * page size sent as "entryqty". entrytotal is the browse row count and entrytotalperso the
     * search row count, each taken from the count request. A search lowers entryqty to a smaller
     * result count, and the places that leave or start a search set it back to 200.
     */
    int start = 0, startsearch = 0, entrytotal, entryqty = 200, entrytotalperso;
    /**
     * searchtoken is true while the search controls are open. searchtokenactivity is true once a
     * search has been sent. searchID chooses the ByID endpoints when the trimmed query parses as a
     * number.
     */
    boolean searchtoken = false, searchtokenactivity = false, searchID = false;

    /**
     * Back undoes one level at a time. If a search was sent, it leaves the search and redraws the
     * cached browse page. If only the search box is open, it closes the box and redraws the cached
     * page. Otherwise it closes the activity. The first two levels need the network check to pass,
     * even though recuperarDatosAnteriores sends no request.
     */
    @Override
    public void onBackPressed() {
        if (searchtoken && searchtokenactivity) {
            if (!isNetworkAvailable(mContext)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
            } else {
                Log.e("onBackPressed Called", "Cancelando búsqueda en ejecución");
                if (svrUnavailToken) {
                    tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                } else {
                    btnFind.setImageResource(R.drawable.ic_search_black_48dp);
                    searchtoken = false;
                    searchtokenactivity = false;
                    spinnerOrderBy.setVisibility(View.VISIBLE);
                    // entryqty goes back to 200 before the redraw because the search may have
                    // lowered it, and recuperarDatosAnteriores uses it to build the "from–to of"
                    // label.
                    entryqty = 200;
                    recuperarDatosAnteriores();
                }
            }
        } else if (searchtoken) {
            if (!isNetworkAvailable(mContext)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
            } else {
                Log.e("onBackPressed Called", "Cancelando controles de búsqueda");
                if (svrUnavailToken) {
                    tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                } else {
                    btnFind.setImageResource(R.drawable.ic_search_black_48dp);
                    btnExecuteSearch.setVisibility(View.GONE);
                    etBuscar.setVisibility(View.GONE);
                    spinnerOrderBy.setVisibility(View.VISIBLE);
                    searchtoken = false;
                    recuperarDatosAnteriores();
                }
            }
        } else {
            Log.e("onBackPressed Called", "Finalizando activity");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.activity_item_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A vertical LinearLayoutManager is set once; later pages only swap the adapter.
        rvItems = (RecyclerView) findViewById(R.id.rvItems);
        rvItemsLayoutManager = new LinearLayoutManager(this);
        rvItems.setLayoutManager(rvItemsLayoutManager);

        btnExecuteSearch = (Button) findViewById(R.id.btnExecuteSearch);
        // setTransformationMethod(null) removes the Button's default all-caps text transformation,
        // so the label shows as written in the resources.
        btnExecuteSearch.setTransformationMethod(null);

        // This one queue serves all four request methods below. It is created before
        // cambiarPaginaDatos because contarEntradasTask adds to it straight away.
        queue = Volley.newRequestQueue(this);
        NukeVolleySSLCerts.nuke();

        tvInfo = (TextView) findViewById(R.id.tvInfo);
        btnFirst = (ImageButton) findViewById(R.id.btnFirst);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnLast = (ImageButton) findViewById(R.id.btnLast);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnExecuteSearch = (Button) findViewById(R.id.btnExecuteSearch);
        btnFind = (ImageButton) findViewById(R.id.btnFind);
        etBuscar = (EditText) findViewById(R.id.etBuscar);
        spinnerOrderBy = (Spinner) findViewById(R.id.spinnerOrderBy);
        imgViewCat = (ImageView) findViewById(R.id.imageViewCategory);

        pgbarLayout = (RelativeLayout) findViewById(R.id.progressContainer);

        adView = (AdView) findViewById(R.id.adView);
        // The banner request lists fixed test device identifiers and is loaded at once. The
        // listener only logs when an ad arrives. pause, resume and destroy follow the activity
        // lifecycle further down.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("1649E7541C8DCA586509A1C4EE30A5F3")
                .addTestDevice("BB5D1808AD7119F5EECDF37FED1E441B")
                .addTestDevice("E1D7503F9191BE5F3AC0F168E1B3AED8")
                .addTestDevice("D04627D0C1566E50769F02979F2711D7")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("Anuncio cargado", "YAY");

            }
        });

        // The spinner is filled before orderBy gets its starting value "ID", which matches label
        // 0, so the first page uses the same order the spinner shows.
        populateSpinner();
        orderBy = "ID";

        // Both players are created once, started by sonidoGo and sonidoNope, and released in
        // onDestroy.
        goSound = MediaPlayer.create(this, R.raw.go);
        nopeSound = MediaPlayer.create(this, R.raw.nope);
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        IPConexion = PreferenceManager.getDefaultSharedPreferences(this).getString("server", getResources().getString(R.string.serverDefault));
        intent = getIntent();

        foodgroup = intent.getStringExtra("foodgroup");
        tokenpropagado = intent.getStringExtra("token");
        tokenSHApropagado = intent.getStringExtra("tokenSHA");

        // The category extra picks the header icon, and its default 9 gives the asterisk image. A
        // value outside 0 to 9 matches no case and leaves the layout's image unchanged.
        switch (intent.getIntExtra("category", 9)) {
            case 0:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dairy1));
                break;
            case 1:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.meat2));
                break;
            case 2:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.legume3));
                break;
            case 3:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vegetables4));
                break;
            case 4:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fruit5));
                break;
            case 5:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.cereales6));
                break;
            case 6:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fats7));
                break;
            case 7:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.prepared8));
                break;
            case 8:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.beverages9));
                break;
            case 9:
                imgViewCat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.asterisk10));
                break;
        }

        // Chooses the description column from the device language. For example, a French device
        // gives DescFR, and a language not listed here, such as Japanese, falls back to DescEN.
        if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("es")) {
            language = "DescES";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("en")) {
            language = "DescEN";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("fr")) {
            language = "DescFR";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("pt")) {
            language = "DescPT";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("de")) {
            language = "DescDE";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("it")) {
            language = "DescIT";
        } else {
            language = "DescEN";
        }

        // The search field and its button start hidden; btnFind shows them.
        btnExecuteSearch.setVisibility(View.GONE);
        etBuscar.setVisibility(View.GONE);

        // The first page load: a count request followed by the page at start 0, ordered by ID.
        cambiarPaginaDatos();

        spinnerOrderBy.setOnItemSelectedListener(spinnerListener);

        // Jumps to offset 0 of whichever list is shown, either the search results or the browse
        // list. If the offset is already 0 it only plays the "nope" sound and sends no request.
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable(mContext)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
                } else {
                    if (searchtoken) {
                        if (startsearch > 0) {
                            startsearch = 0;
                            sonidoGo();
                            vibrar();
                            mostrarBusquedaPersonalizada();
                        } else {
                            sonidoNope();
                        }
                    } else {
                        if (start > 0) {
                            start = 0;
                            sonidoGo();
                            vibrar();
                            cambiarPaginaDatos();
                        } else {
                            sonidoNope();
                        }
                    }
                }
            }
        });

        // Moves back one page, or to 0 when less than a page remains. For example, with entryqty
        // 200, a browse start of 250 goes to 50, then to 0, and after that only plays "nope".
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable(mContext)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
                } else {
                    if (searchtoken) {
                        // The extra startsearch > 0 test matters when a search found nothing. The
                        // count callback then sets entryqty to 0, so startsearch >= entryqty would
                        // hold even at offset 0.
                        if (startsearch >= entryqty && startsearch > 0) {
                            startsearch = startsearch - entryqty;
                            sonidoGo();
                            vibrar();
                            mostrarBusquedaPersonalizada();
                        } else if (startsearch > 0) {
                            startsearch = 0;
                            sonidoGo();
                            vibrar();
                            mostrarBusquedaPersonalizada();
                        } else {
                            sonidoNope();
                        }
                    } else {
                        if (start >= entryqty) {
                            start = start - entryqty;
                            sonidoGo();
                            vibrar();
                            cambiarPaginaDatos();
                        } else if (start > 0) {
                            start = 0;
                            sonidoGo();
                            vibrar();
                            cambiarPaginaDatos();
                        } else {
                            sonidoNope();
                        }
                    }
                }
            }
        });

        // Moves forward one page while a full page still fits before the total. For example, with
        // 450 rows and entryqty 200, start goes 0, 200, 400; at 400 the test 400 < 250 fails and
        // only "nope" plays.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable(mContext)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
                } else {
                    if (searchtoken) {
                        // Once a search has lowered entryqty to a count under 200, entrytotalperso
                        // - entryqty is 0, so a single page of results never moves forward.
                        if (startsearch < entrytotalperso - entryqty) {
                            startsearch = startsearch + entryqty;
                            sonidoGo();
                            vibrar();
                            mostrarBusquedaPersonalizada();
                        } else {
                            sonidoNope();
                        }
                    } else {
                        if (start < entrytotal - entryqty) {
                            start = start + entryqty;
                            sonidoGo();
                            vibrar();
                            cambiarPaginaDatos();
                        } else {
                            sonidoNope();
                        }
                    }
                }
            }
        });

        // Jumps so that the last entryqty rows are shown. For example, 450 rows give start 250,
        // and the label becomes 251 to 450 of 450. With fewer rows than one page the difference is
        // negative, so only "nope" plays.
        btnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable(mContext)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
                } else {
                    if (searchtoken) {
                        if (startsearch < entrytotalperso - entryqty) {
                            startsearch = entrytotalperso - entryqty;
                            sonidoGo();
                            vibrar();
                            mostrarBusquedaPersonalizada();
                        } else {
                            sonidoNope();
                        }
                    } else {
                        if (start < entrytotal - entryqty) {
                            start = entrytotal - entryqty;
                            sonidoGo();
                            vibrar();
                            cambiarPaginaDatos();
                        } else {
                            sonidoNope();
                        }
                    }
                }
            }
        });

        // Toggles the search controls. Opening them only shows the field, focuses it, hides the
        // spinner and turns the icon into a close icon; nothing is sent. Closing them clears both
        // search flags, puts the spinner back, and redraws the cached browse page without a
        // request.
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable(mContext)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
                } else {
                    if (searchtoken) {
                        searchtoken = false;
                        searchtokenactivity = false;
                        btnFind.setImageResource(R.drawable.ic_search_black_48dp);
                        btnExecuteSearch.setVisibility(View.GONE);
                        etBuscar.setVisibility(View.GONE);
                        spinnerOrderBy.setVisibility(View.VISIBLE);
                        sonidoGo();
                        vibrar();
                        // This is reset before recuperarDatosAnteriores for the same reason as in
                        // onBackPressed: a search may have lowered the page size, and the browse
                        // label and later browse pages read this field.
                        entryqty = 200;
                        recuperarDatosAnteriores();
                    } else {
                        sonidoGo();
                        vibrar();
                        btnExecuteSearch.setVisibility(View.VISIBLE);
                        etBuscar.setVisibility(View.VISIBLE);
                        etBuscar.requestFocus();
                        searchtoken = true;
                        btnFind.setImageResource(R.drawable.ic_close_black_48dp);
                        spinnerOrderBy.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Sends the search. The count request here and the page request after it both read the
        // field text when Volley builds the request body. The field is then hidden but keeps its
        // text, so later paging repeats the same query.
        btnExecuteSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ItemList.isNetworkAvailable(mContext)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
                } else {
                    tvInfo.setText(getResources().getString(R.string.sendingReq));
                    // The trimmed text is written back into the field, so the numeric check, the
                    // length check and the request parameters all see the same string.
                    etBuscar.setText(String.valueOf(etBuscar.getText()).trim());
                    try {
                        // Any text that Double.parseDouble accepts, such as "12" or "1.5", chooses
                        // the ID endpoints; text like "egg" chooses the name endpoints. searchID
                        // is set before the length check, so a rejected one-character query still
                        // changes it.
                        Double.parseDouble(String.valueOf(etBuscar.getText()));
                        searchID = true;
                    } catch (NumberFormatException e) {
                        searchID = false;
                    }
                    // A query shorter than two characters, counted after trimming, only shows
                    // errorLength. The search box stays open and no request is sent.
                    if (etBuscar.getText().length() < 2) {
                        sonidoGo();
                        vibrar();
                        tvInfo.setText(getResources().getString(R.string.errorLength));
                    } else {
                        sonidoGo();
                        vibrar();
                        btnExecuteSearch.setVisibility(View.GONE);
                        etBuscar.setVisibility(View.GONE);
                        // A new search starts at offset 0 with a full page size. The count
                        // callback may lower entryqty again to this search's result count.
                        startsearch = 0;
                        entryqty = 200;
                        searchtokenactivity = true;
                        btnFind.setImageResource(R.drawable.ic_close_black_48dp);
                        // Hides the soft keyboard that etBuscar opened, using the field's window
                        // token.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etBuscar.getWindowToken(), 0);
                        mostrarBusquedaPersonalizada();
                    }
                }
            }
        });
    }

    /**
     * Opens DatosItem for one "ID - name" row. It is static and runs on the stored application
     * context, so it can be called without an ItemList instance, but only after some ItemList's
     * onCreate has set mContext and the token fields.
     */
    public static void tryToLaunchNextIntent(String dataSelected) {
        if (!isNetworkAvailable(mContext)) {
            Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.networkOffline), Toast.LENGTH_LONG).show();
        } else {
            // Splits the row text that the page callbacks build. For "01001 - Butter", characters
            // 0 to 4 give "01001", and from index 7 on gives " Butter", which is trimmed to
            // "Butter". The split assumes the ID takes the first five characters. A string shorter
            // than seven characters throws StringIndexOutOfBoundsException.
            String selectedItemID = dataSelected.substring(0, 5);
            String selectedItemName = dataSelected.substring(7, dataSelected.length());

            selectedItemName = selectedItemName.trim();
            selectedItemID = selectedItemID.trim();

            Intent datosItemIntent = new Intent(mContext.getApplicationContext(), DatosItem.class);
            datosItemIntent.putExtra("ID", selectedItemID);
            datosItemIntent.putExtra("foodgroup", String.valueOf(foodgroup));
            datosItemIntent.putExtra("ItemName", selectedItemName);
            datosItemIntent.putExtra("token", tokenpropagado);
            datosItemIntent.putExtra("tokenSHA", tokenSHApropagado);
            // Starting an activity from a non-Activity context such as the application context
            // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            datosItemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(datosItemIntent);
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it does
        // not refresh while the activity is hidden.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NukeVolleySSLCerts.nuke();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        // The ad view and both MediaPlayers are released here, once the activity is finished with
        // them.
        adView.destroy();
        goSound.release();
        nopeSound.release();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every queued or running request tagged "ItemList". Volley does not call back a
        // cancelled request, so volleyQueueFinished never runs for it, and the progress layout
        // stays visible. onRestart reads that visibility.
        if (queue != null) {
            queue.cancelAll("ItemList");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A page that was loading when onStop cancelled its requests is asked for again.
        if (pgbarLayout.getVisibility() == View.VISIBLE) {
            if (searchtoken) {
                mostrarBusquedaPersonalizada();
            } else {
                cambiarPaginaDatos();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the settings and the database-language items.
        getMenuInflater().inflate(R.menu.activity_item_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity. Settings opens SettingsActivity. The language item switches
        // the description column. Any other item goes to the superclass.
        boolean toret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.dblangoption:
                // The language cannot change while the search box is open or a search is shown.
                // The search text and its results were fetched with the current column.
                if (searchtoken || searchtokenactivity) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.dbchangedenied), Toast.LENGTH_LONG).show();
                } else {
                    // For es, fr, pt, de and it, this switches between the device-language column
                    // and DescEN. On a Spanish device, DescES becomes DescEN and DescEN becomes
                    // DescES. dbchanging is raised first so that the reload shows the dblang text.
                    // Each switch reloads the browse list at the current start and orderBy.
                    if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("es")) {
                        dbchanging = true;
                        if (language.equals("DescES")) {
                            language = "DescEN";
                            cambiarPaginaDatos();
                        } else {
                            language = "DescES";
                            cambiarPaginaDatos();
                        }
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("en")) {
                        // English devices already use DescEN, so there is nothing to switch to and
                        // a toast says so. Devices in other languages match no branch, and the
                        // item does nothing.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.dblangchangeunable), Toast.LENGTH_LONG).show();
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("fr")) {
                        dbchanging = true;
                        if (language.equals("DescFR")) {
                            language = "DescEN";
                            cambiarPaginaDatos();
                        } else {
                            language = "DescFR";
                            cambiarPaginaDatos();
                        }
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("pt")) {
                        dbchanging = true;
                        if (language.equals("DescPT")) {
                            language = "DescEN";
                            cambiarPaginaDatos();
                        } else {
                            language = "DescPT";
                            cambiarPaginaDatos();
                        }
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("de")) {
                        dbchanging = true;
                        if (language.equals("DescDE")) {
                            language = "DescEN";
                            cambiarPaginaDatos();
                        } else {
                            language = "DescDE";
                            cambiarPaginaDatos();
                        }
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.US).equals("it")) {
                        dbchanging = true;
                        if (language.equals("DescIT")) {
                            language = "DescEN";
                            cambiarPaginaDatos();
                        } else {
                            language = "DescIT";
                            cambiarPaginaDatos();
                        }
                    }
                }
                break;
            default:
                toret = super.onOptionsItemSelected(item);
        }

        return toret;
    }

    /**
     * The last browse page and the last search page, each kept as the list given to its adapter.
     * recuperarDatosAnteriores redraws datosRecogidos when a search is left.
     */
    ArrayList<String> datosRecogidos, datosRecogidosPerso;

    /**
     * Starts a browse chain: contarEntradasTask fetches the count and then calls cargaDatosTask
     * with the current start, entryqty, orderBy and language.
     */
    private void cambiarPaginaDatos() {
        rvItems.setEnabled(true);
        contarEntradasTask();
    }

    /**
     * Redraws the cached browse rows and their label from start, entryqty and entrytotal, without
     * any request. For example, with start 400 and a total of 450 it shows 401 to 450 of 450; with
     * start 0 it shows 1 to 200 of 450.
     */
    private void recuperarDatosAnteriores() {
        rvItems.setEnabled(true);
        rvAdapter = new ItemlistFoodListRecyclerAdapter(datosRecogidos);
        rvAdapter.notifyDataSetChanged();
        rvItems.setAdapter(rvAdapter);

        if (entrytotal <= start + entryqty) {
            tvInfo.setText(getResources().getString(R.string.navDetails) + " " + String.valueOf(start + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(entrytotal) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotal));
        } else {
            tvInfo.setText(getResources().getString(R.string.navDetails) + " " + String.valueOf(start + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(start + entryqty) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotal));
        }
    }

    /**
     * Starts a search chain: contarEntradasPersoTask fetches the result count and then calls
     * busquedaPersonalizadaTask.
     */
    private void mostrarBusquedaPersonalizada() {
        contarEntradasPersoTask();
    }

    // VOLLEY STUFF

    private void contarEntradasTask() {
        // First step of a browse load. It locks the paging controls, then POSTs foodgroup and the
        // tokens to getIDCount.php. On success it stores the count and calls cargaDatosTask. On a
        // parse failure or a Volley error it shows svrUnavailable and unlocks the controls.
        volleyQueueStarted();

        StringRequest sReq = new StringRequest(Request.Method.POST, "https://" + IPConexion + "/getIDCount.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray resp = new JSONArray(response);
                            Log.e("Volley resp EntryCount:", response);
                            // The body must be a JSON array whose first object has an integer
                            // "COUNT(ID)", for example [{"COUNT(ID)":450}]. The count is fetched
                            // again before every page, so the paging limits follow the server's
                            // current total.
                            entrytotal = resp.getJSONObject(0).getInt("COUNT(ID)");

                            // cargaDatosTask is called only after entrytotal is set, because its
                            // label uses the new total.
                            cargaDatosTask();
                        } catch (JSONException e) {
                            Log.e("Failed hard volley", e.toString());
                            tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                            volleyQueueFinished();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley bad response:", "meeec -> " + error.getMessage());
                        tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                        volleyQueueFinished();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // getParams is called when Volley builds the form body, so the fields are read at
                // that moment and not when the request is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("foodgroup", String.valueOf(foodgroup));
                params.put("token", tokenpropagado);
                params.put("tokenSHA", tokenSHApropagado);

                return params;
            }
        };

        // The tag lets onStop cancel this request.
        sReq.setTag("ItemList");
        queue.add(sReq);
    }

    private void contarEntradasPersoTask() {
        // First step of a search. It POSTs the search text and language to a count endpoint,
        // either the ByID one or the name one. On success it stores the result count, lowers the
        // page size to that count when the count is smaller, and calls busquedaPersonalizadaTask.
        volleyQueueStarted();

        String location;

        if (searchID) {
            location = "/getIDCountPersoByID.php";
        } else {
            location = "/getIDCountPerso.php";
        }

        StringRequest sReq = new StringRequest(Request.Method.POST, "https://" + IPConexion + location,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray resp = new JSONArray(response);
                            Log.e("Volley resp CountPerso:", response);
                            entrytotalperso = resp.getJSONObject(0).getInt("COUNT(ID)");
                            rvItems.setEnabled(true);

                            // For example, 37 results turn entryqty 200 into 37, so the first page
                            // asks for 37 rows and the label reads 1 to 37 of 37. With 0 results
                            // entryqty becomes 0. entryqty goes back to 200 only when a search is
                            // sent or left.
                            if (entrytotalperso < entryqty) {
                                entryqty = entrytotalperso;
                            }

                            busquedaPersonalizadaTask();
                        } catch (JSONException e) {
                            Log.e("Failed hard volley", e.toString());
                            tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                            volleyQueueFinished();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley bad response:", "meeec -> " + error.getMessage());
                        tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                        volleyQueueFinished();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("foodgroup", String.valueOf(foodgroup));
                params.put("token", tokenpropagado);
                params.put("tokenSHA", tokenSHApropagado);
                params.put("language", String.valueOf(language));
                // The field text is read when the body is built, so each request sends whatever
                // the hidden search field holds at that time.
                params.put("search", etBuscar.getText().toString());

                return params;
            }
        };

        sReq.setTag("ItemList");
        queue.add(sReq);
    }

    /**
     * Marks the start of a request chain. The progress layout is shown and the category icon
     * hidden. While the progress layout is visible it also marks a chain in flight, which
     * onRestart checks.
     */
    private void volleyQueueStarted() {
        pgbarLayout.setVisibility(View.VISIBLE);
        imgViewCat.setVisibility(View.INVISIBLE);

        // Only one message is shown, in this order of priority: the language-change message, which
        // clears its one-time flag, then the search loading text, then the browse loading text.
        if (dbchanging) {
            tvInfo.setText(getResources().getString(R.string.dblang));
            dbchanging = false;
        } else {
            if (searchtoken) {
                tvInfo.setText(getResources().getString(R.string.loading2));
            } else {
                tvInfo.setText(getResources().getString(R.string.loading));
            }
        }

        // The four paging buttons are disabled and dimmed to half opacity, so their handlers
        // cannot change start or startsearch while a chain is running. btnFind and the spinner
        // stay active.
        btnFirst.setEnabled(false);
        btnFirst.setAlpha(0.5f);

        btnPrevious.setEnabled(false);
        btnPrevious.setAlpha(0.5f);

        btnLast.setEnabled(false);
        btnLast.setAlpha(0.5f);

        btnNext.setEnabled(false);
        btnNext.setAlpha(0.5f);
    }

    /**
     * Undoes volleyQueueStarted. Every completion path of both chains calls it: a page success, a
     * parse failure, or a Volley error. A cancelled request does not call it.
     */
    private void volleyQueueFinished() {
        pgbarLayout.setVisibility(View.INVISIBLE);
        imgViewCat.setVisibility(View.VISIBLE);

        btnFirst.setEnabled(true);
        btnFirst.setAlpha(1f);

        btnPrevious.setEnabled(true);
        btnPrevious.setAlpha(1f);

        btnLast.setEnabled(true);
        btnLast.setAlpha(1f);

        btnNext.setEnabled(true);
        btnNext.setAlpha(1f);
    }

    /**
     * Second step of a browse load. It POSTs the offset, page size, order column and language to
     * getNameList.php. It then builds one "ID - description" string per row, caches the list,
     * swaps in a new adapter, writes the range label and unlocks the controls.
     */
    private void cargaDatosTask() {
        StringRequest sReq = new StringRequest(Request.Method.POST, "https://" + IPConexion + "/getNameList.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<String> itemList = new ArrayList<String>();
                            // The first three characters of this response are dropped before
                            // parsing; the count response is parsed whole. A body shorter than
                            // three characters throws StringIndexOutOfBoundsException, which the
                            // JSONException handler does not catch.
                            String s = response.substring(3);
                            JSONArray resp = new JSONArray(s);
                            Log.e("Volley response CDTask:", s);

                            String[] datos = new String[resp.length()];

                            // Each row becomes the ID, then " - ", then the value under the
                            // current language key. For example, ID "01001" with DescEN "Butter"
                            // becomes "01001 - Butter", the format that tryToLaunchNextIntent
                            // splits again.
                            for (int i = 0; i < resp.length(); i++) {
                                JSONObject json_data = resp.getJSONObject(i);
                                datos[i] = json_data.getString("ID");
                                datos[i] = datos[i].concat(" - ".concat(json_data.getString(language)));
                            }

                            itemList.addAll(Arrays.asList(datos));
                            // Kept so that leaving a search can redraw this page without asking
                            // the server again.
                            datosRecogidos = itemList;

                            rvAdapter = new ItemlistFoodListRecyclerAdapter(datosRecogidos);
                            rvAdapter.notifyDataSetChanged();
                            rvItems.setAdapter(rvAdapter);

                            // Same range logic as recuperarDatosAnteriores. When the page reaches
                            // the end, the upper bound is the total: start 400 of 450 gives 401 to
                            // 450 of 450. Otherwise it is start + entryqty: start 200 of 450 gives
                            // 201 to 400 of 450.
                            if (entrytotal <= start + entryqty) {
                                tvInfo.setText(getResources().getString(R.string.navDetails) + " " + String.valueOf(start + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(entrytotal) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotal));
                            } else {
                                tvInfo.setText(getResources().getString(R.string.navDetails) + " " + String.valueOf(start + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(start + entryqty) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotal));
                            }

                            volleyQueueFinished();
                        } catch (JSONException e) {
                            Log.e("Failed hard volley", e.toString());
                            tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                            volleyQueueFinished();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley bad response:", "meeec -> " + error.getMessage());
                        tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                        volleyQueueFinished();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // The count request sends only foodgroup and the tokens. This page request also
                // sends language, start, entryqty and orderby, so a spinner or language change
                // alters only the rows that come back.
                Map<String, String> params = new HashMap<String, String>();
                params.put("foodgroup", String.valueOf(foodgroup));
                params.put("token", tokenpropagado);
                params.put("tokenSHA", tokenSHApropagado);
                params.put("language", String.valueOf(language));
                params.put("start", String.valueOf(start));
                params.put("entryqty", String.valueOf(entryqty));
                params.put("orderby", String.valueOf(orderBy));

                return params;
            }
        };

        sReq.setTag("ItemList");
        queue.add(sReq);
    }


    /**
     * Second step of a search. It chooses getPersonalizadoByID.php or getPersonalizado.php using
     * searchID, POSTs the search offset and page size, and shows the rows in the same "ID -
     * description" form. A body that is not valid JSON is treated as no results.
     */
    private void busquedaPersonalizadaTask() {
        String searchLocation;

        if (searchID) {
            searchLocation = "/getPersonalizadoByID.php";
        } else {
            searchLocation = "/getPersonalizado.php";
        }

        StringRequest sReq = new StringRequest(Request.Method.POST, "https://" + IPConexion + searchLocation,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<String> itemList = new ArrayList<String>();

                            Log.e("Volley response CDTask:", response);
                            JSONArray resp = new JSONArray(response);
                            String[] datos = new String[resp.length()];

                            for (int i = 0; i < resp.length(); i++) {
                                JSONObject json_data = resp.getJSONObject(i);
                                datos[i] = json_data.getString("ID");
                                datos[i] = datos[i].concat(" - ".concat(json_data.getString(language)));
                            }

                            itemList.addAll(Arrays.asList(datos));
                            // Kept apart from datosRecogidos, so the browse cache is still there
                            // when the search is left.
                            datosRecogidosPerso = itemList;

                            rvAdapter = new ItemlistFoodListRecyclerAdapter(datosRecogidosPerso);
                            rvAdapter.notifyDataSetChanged();
                            rvItems.setAdapter(rvAdapter);

                            // The first branch covers the last page of a non-empty search: 37
                            // results at offset 0 show 1 to 37 of 37. The second covers a page
                            // before the end: 450 results at offset 200 show 201 to 400 of 450.
                            // With a count of 0 neither branch runs, and the label keeps its
                            // loading text unless the parse below fails.
                            if (entrytotalperso <= startsearch + entryqty && entrytotalperso >= 1) {
                                if (searchID) {
                                    tvInfo.setText(getResources().getString(R.string.navSearch) + " " + String.valueOf(entrytotalperso) + " " + getResources().getString(R.string.navSearchByID) + " \"" + etBuscar.getText() + "\". " + getResources().getString(R.string.navDetails) + " " + String.valueOf(startsearch + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(entrytotalperso) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotalperso));
                                } else {
                                    tvInfo.setText(getResources().getString(R.string.navSearch) + " " + String.valueOf(entrytotalperso) + " " + getResources().getString(R.string.navSearch2) + " \"" + etBuscar.getText() + "\". " + getResources().getString(R.string.navDetails) + " " + String.valueOf(startsearch + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(entrytotalperso) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotalperso));
                                }
                            } else if (entrytotalperso != 0) {
                                if (searchID) {
                                    tvInfo.setText(getResources().getString(R.string.navSearch) + " " + String.valueOf(entrytotalperso) + " " + getResources().getString(R.string.navSearchByID) + " \"" + etBuscar.getText() + "\". " + getResources().getString(R.string.navDetails) + " " + String.valueOf(startsearch + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(startsearch + entryqty) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotalperso));
                                } else {
                                    tvInfo.setText(getResources().getString(R.string.navSearch) + " " + String.valueOf(entrytotalperso) + " " + getResources().getString(R.string.navSearch2) + " \"" + etBuscar.getText() + "\". " + getResources().getString(R.string.navDetails) + " " + String.valueOf(startsearch + 1) + " " + getResources().getString(R.string.navDetails2) + " " + String.valueOf(startsearch + entryqty) + " " + getResources().getString(R.string.navDetails3) + " " + String.valueOf(entrytotalperso));
                                }
                            }

                            volleyQueueFinished();
                        } catch (JSONException e) {
                            // A parse failure here shows a single noresults1 row and a "no results
                            // for" message that quotes the search text. The ID wording is used
                            // when searchID is set and the name wording otherwise. After that the
                            // controls are unlocked as on success.
                            Log.e("Failed volley perso", e.toString());
                            ArrayList<String> itemList = new ArrayList<String>();
                            datosRecogidosPerso = itemList;
                            datosRecogidosPerso.add(0, getResources().getString(R.string.noresults1));
                            rvAdapter = new ItemlistFoodListRecyclerAdapter(datosRecogidosPerso);
                            rvAdapter.notifyDataSetChanged();
                            rvItems.setAdapter(rvAdapter);

                            if (searchID) {
                                tvInfo.setText(getResources().getString(R.string.noresults1) + ". " + getResources().getString(R.string.noresultsByID) + " \"" + etBuscar.getText() + "\". ");
                            } else {
                                tvInfo.setText(getResources().getString(R.string.noresults1) + ". " + getResources().getString(R.string.noresults2) + " \"" + etBuscar.getText() + "\". ");
                            }

                            volleyQueueFinished();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley bad response:", "meeec -> " + error.getMessage());
                        tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                        volleyQueueFinished();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // Same fields as the count request, plus startsearch as "start" and the possibly
                // lowered entryqty, so the server returns only the current page of the search.
                Map<String, String> params = new HashMap<String, String>();
                params.put("foodgroup", String.valueOf(foodgroup));
                params.put("token", tokenpropagado);
                params.put("tokenSHA", tokenSHApropagado);
                params.put("language", String.valueOf(language));
                params.put("start", String.valueOf(startsearch));
                params.put("entryqty", String.valueOf(entryqty));
                params.put("search", etBuscar.getText().toString());

                return params;
            }
        };

        sReq.setTag("ItemList");
        queue.add(sReq);
    }



    // HELPER METHODS
    private void vibrar() {
        // Reads the "vibration" preference on every call, with default true, so a change in
        // settings applies at once. When it is on, the device vibrates for 60 ms.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean switchPreference = prefs.getBoolean("vibration", true);

        if (switchPreference) {
            vibe.vibrate(60);
        }
    }
    /**
     * Plays the "go" clip only when the "sound" preference is on, with default true. The paging,
     * search and back handlers call it to confirm an accepted action.
     */
    private void sonidoGo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean switchPreference = prefs.getBoolean("sound", true);

        if (switchPreference) {
            goSound.start();
        }
    }
    /**
     * Uses the same "sound" preference to play the "nope" clip. The paging buttons call it when
     * their offset test fails, and in that case no request is sent.
     */
    private void sonidoNope() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean switchPreference = prefs.getBoolean("sound", true);

        if (switchPreference) {
            nopeSound.start();
        }
    }

    /**
     * Reports true only when there is an active network and it is connected; with no active
     * network, getActiveNetworkInfo returns null and the result is false. Every handler calls this
     * before it sends a request.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
