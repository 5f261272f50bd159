package com.jalsania.nutritionalvalues;

import static com.jalsania.nutritionalvalues.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsania.nutritionalvalues.activities.DatosItem;
import com.jalsania.nutritionalvalues.activities.ItemList;
import com.jalsania.nutritionalvalues.adapters.DatosItemRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatosItemTest {

    /** Taps the first food of the legumes, almonds, and opens its detail once it has come. */
    private static DatosItem openAlmonds() throws Exception {
        // Category 2's list has almonds as its first row, in the default order shown in
        // ItemListTest.
        ItemList list = Flow.openList(2);
        Flow.rows(list.findViewById(R.id.rvItems)).get(0).performClick();
        // Takes the intent that the tap started, so DatosItem is built with the same extras
        // ItemList put in.
        Intent detail = shadowOf(list.getApplication()).getNextStartedActivity();
        DatosItem item = Robolectric.buildActivity(DatosItem.class, detail).setup().get();
        // Rows exist only after every reply has arrived: the food and its averages, or the food
        // alone under DRI.
        Flow.waitFor(() -> !Flow.rows(item.findViewById(R.id.rvDatos)).isEmpty());
        return item;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEveryNutrientWithItsValueAndTheGroupAverage() throws Exception {
        DatosItem item = openAlmonds();
        List<View> rows = Flow.rows(item.findViewById(R.id.rvDatos));

        assertEquals("Nuts, almonds", item.getActionBar().getTitle());
        // One row per entry of the nutrient column array.
        assertEquals(70, rows.size());
        assertEquals("Protein", cell(rows.get(0), R.id.headersordered));
        assertEquals("21.15 g", cell(rows.get(0), R.id.datosretrieved));
        assertEquals("22.89 g", cell(rows.get(0), R.id.avgretrieved));
        // Row 8's column starts with "w3", so its title gets the omega-3 symbol prefix.
        assertEquals("ω-3 DHA", cell(rows.get(8), R.id.headersordered));
        // DecimalFormat drops the ".0" of a whole value.
        assertEquals("579 kcal", cell(rows.get(1), R.id.datosretrieved));
        // Rows 0 and 1 get different backgrounds, and the adapter picks the background by row
        // position.
        assertEquals(item.getColor(R.color.whitey), ((ColorDrawable) rows.get(0).getBackground()).getColor());
        assertEquals(item.getColor(R.color.colorPrimaryTransparent), ((ColorDrawable) rows.get(1).getBackground()).getColor());
    }

    @Test
    public void driSettingShowsTintedPercentagesOfTheDailyIntake() throws Exception {
        // Written before openAlmonds builds the activity, since onCreate is the only place DRI is
        // read.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DRI", true).commit();
        List<View> rows = Flow.rows(openAlmonds().findViewById(R.id.rvDatos));

        TextView protein = rows.get(0).findViewById(R.id.avgretrieved);
        assertEquals("42%", protein.getText().toString());
        assertEquals(Color.rgb(83, 131, 83), protein.getCurrentTextColor());
        TextView water = rows.get(2).findViewById(R.id.avgretrieved);
        // The water row has a "-" reference entry, so it shows "-" in grey instead of a
        // percentage.
        assertEquals("-", water.getText().toString());
        assertEquals(Color.rgb(136, 136, 136), water.getCurrentTextColor());
    }

    @Test
    public void unreachableServerIsUnavailable() throws Exception {
        // A loopback port the test expects to refuse connections, so Volley's error listener sets
        // the message.
        Flow.setServer("127.0.0.1:9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatosItem.class)
                .putExtra("ID", "12061").putExtra("foodgroup", "1").putExtra("token", "t").putExtra("tokenSHA", "s");
        DatosItem item = Robolectric.buildActivity(DatosItem.class, intent).setup().get();

        Flow.waitFor(() -> text(item, R.id.tvInfo).equals(item.getString(R.string.svrUnavailable)));
    }

    /**
     * Puts the same string in the header, data and average lists of a one-row adapter, binds that
     * row and returns the average cell's text colour.
     */
    private static int tint(String average, boolean dri) {
        ArrayList<String> one = new ArrayList<>(List.of(average));
        DatosItemRecyclerAdapter adapter = new DatosItemRecyclerAdapter(RuntimeEnvironment.getApplication(), one, one, one, dri);
        DatosItemRecyclerAdapter.ItemListViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.avgretrieved)).getCurrentTextColor();
    }

    @Test
    public void driTintFollowsTheLevelBounds() {
        // Each pair straddles a bound (15, 30 and 90 percent), while 45 and 60 show the steps
        // between. "-" and a non-DRI adapter both give grey.
        assertEquals(Color.rgb(119, 139, 119), tint("14.9%", true));
        assertEquals(Color.rgb(102, 135, 102), tint("15%", true));
        assertEquals(Color.rgb(102, 135, 102), tint("29.9%", true));
        assertEquals(Color.rgb(83, 131, 83), tint("30%", true));
        assertEquals(Color.rgb(66, 127, 66), tint("45%", true));
        assertEquals(Color.rgb(44, 122, 44), tint("60%", true));
        assertEquals(Color.rgb(23, 119, 23), tint("89.9%", true));
        assertEquals(Color.rgb(13, 114, 13), tint("90%", true));
        assertEquals(Color.rgb(136, 136, 136), tint("-", true));
        assertEquals(Color.rgb(136, 136, 136), tint("95%", false));
    }
}
