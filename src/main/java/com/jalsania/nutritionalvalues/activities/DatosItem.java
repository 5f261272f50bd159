/*
 * Shows one food's nutrients in a list, fetched over HTTPS POST from the server set in the
 * preferences. onCreate reads the food's ID, group, token pair and name from the starting intent,
 * then asks getItemData.php for the food's row. The first reply fills datosItem. With DRI off, a
 * second request to getGroupAverages.php follows, and its reply becomes the averages column. With
 * DRI on, the rows are built at once from percentages. mostrarDatos turns both into three parallel
 * string lists for the adapter, and onStop cancels any request still pending under the shared tag.
 */
package com.jalsania.nutritionalvalues.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalsania.nutritionalvalues.R;
import com.jalsania.nutritionalvalues.adapters.DatosItemRecyclerAdapter;
import com.jalsania.nutritionalvalues.utils.NukeVolleySSLCerts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One food's nutrients: its value of each nutrient column and the average of that column over the
 * food's group, or, with the DRI setting, the value as a percentage of the daily reference intake.
 */
public class DatosItem extends AppCompatActivity {

    private RecyclerView rvDatos;
    TextView tvInfo;
    String IPConexion, itemID, foodgroup, token, tokenSHA;
    /**
     * Read only in onCreate, so a change made in the settings applies the next time this activity
     * is created.
     */
    boolean DRI;
    /**
     * Null until the first reply arrives. cargaDatosTask uses that null to tell the food's reply
     * from the averages reply.
     */
    JSONObject datosItem;

    // VOLLEY STUFF
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos_item);

        Intent intent = getIntent();
        itemID = intent.getStringExtra("ID");
        // Passed unchanged as the averages request's "foodgroup" parameter. The detail is never
        // filtered here.
        foodgroup = intent.getStringExtra("foodgroup");
        token = intent.getStringExtra("token");
        tokenSHA = intent.getStringExtra("tokenSHA");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(intent.getStringExtra("ItemName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvInfo = (TextView) findViewById(R.id.tvInfo);
        rvDatos = (RecyclerView) findViewById(R.id.rvDatos);
        rvDatos.setLayoutManager(new LinearLayoutManager(this));

        // Falls back to the serverDefault string resource when no "server" preference has been
        // saved.
        IPConexion = PreferenceManager.getDefaultSharedPreferences(this).getString("server", getResources().getString(R.string.serverDefault));
        DRI = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DRI", false);

        queue = Volley.newRequestQueue(this);
        // nuke replaces HttpsURLConnection's default socket factory, so it runs before the first
        // request is queued below.
        NukeVolleySSLCerts.nuke();

        cargaDatosTask("/getItemData.php", "ID", itemID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag stops Volley from delivering any reply that is still pending, so no
        // listener writes to this activity's views after it stops.
        queue.cancelAll("DatosItem");
    }

    // The food's row comes first; the group's averages follow it unless DRI percentages take their place.
    private void cargaDatosTask(final String location, final String key, final String value) {
        StringRequest sReq = new StringRequest(Request.Method.POST, "https://" + IPConexion + location,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only the first element of the reply array is read. An empty array or
                            // a non-array body throws JSONException and shows the unavailable
                            // message.
                            JSONObject json_data = new JSONArray(response).getJSONObject(0);
                            if (datosItem == null) {
                                datosItem = json_data;
                                if (DRI) {
                                    mostrarDatos(null);
                                } else {
                                    // The same method issues the second request, so its reply
                                    // comes back through this same listener, where datosItem is no
                                    // longer null.
                                    cargaDatosTask("/getGroupAverages.php", "foodgroup", foodgroup);
                                }
                            } else {
                                mostrarDatos(json_data);
                            }
                        } catch (JSONException e) {
                            Log.e("Failed hard volley", e.toString());
                            tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley bad response:", "meeec -> " + error.getMessage());
                        tvInfo.setText(getResources().getString(R.string.svrUnavailable));
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // key and value differ per call ("ID" or "foodgroup"), while the token pair goes
                // with both requests.
                Map<String, String> params = new HashMap<String, String>();
                params.put(key, value);
                params.put("token", token);
                params.put("tokenSHA", tokenSHA);

                return params;
            }
        };

        // The tag must match the one onStop cancels.
        sReq.setTag("DatosItem");
        queue.add(sReq);
    }

    // medias holds the group's averages; it is only read when DRI is off.
    private void mostrarDatos(JSONObject medias) throws JSONException {
        // The four arrays are read with the same index i, so each must be at least as long as
        // columns.
        String[] columns = getResources().getStringArray(R.array.nutrient_columns);
        String[] titles = getResources().getStringArray(R.array.nutrient_titles);
        String[] units = getResources().getStringArray(R.array.nutrient_units);
        String[] dri = getResources().getStringArray(R.array.dri_values);
        // At most three decimals, with trailing zeros dropped: 21.150 prints as "21.15" and 579.0
        // as "579".
        DecimalFormat format = new DecimalFormat("0.###");

        ArrayList<String> headers = new ArrayList<>(), data = new ArrayList<>(), avg = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            // Throws JSONException if the column is absent or not numeric.
            double value = datosItem.getDouble(columns[i]);
            if (columns[i].startsWith("w3")) {
                headers.add(getResources().getString(R.string.symbolOmega3) + " " + titles[i]);
            } else if (columns[i].startsWith("w6")) {
                headers.add(getResources().getString(R.string.symbolOmega6) + " " + titles[i]);
            } else {
                headers.add(titles[i]);
            }
            data.add(format.format(value) + " " + units[i]);
            // With DRI off, medias must be non-null. That holds because this branch runs only on
            // the second reply.
            if (!DRI) {
                avg.add(format.format(medias.getDouble(columns[i])) + " " + units[i]);
            } else if (dri[i].equals("-")) {
                avg.add("-");
            } else {
                // For example, a value of 21.15 against an entry of "50" gives 2115 / 50 = 42.3.
                // Math.round makes that 42, shown as "42%".
                avg.add(Math.round(value * 100 / Double.parseDouble(dri[i])) + "%");
            }
        }

        // The info text carries the loading and error messages, so it is hidden only once the rows
        // exist.
        tvInfo.setVisibility(View.GONE);
        rvDatos.setAdapter(new DatosItemRecyclerAdapter(this, headers, data, avg, DRI));
    }
}
