package com.jalsania.nutritionalvalues;

import static com.jalsania.nutritionalvalues.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsania.nutritionalvalues.activities.DatosItem;
import com.jalsania.nutritionalvalues.activities.ItemList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

    /**
     * Locale.setDefault changes the whole JVM, so the Spanish default set in one test would
     * otherwise carry into later tests.
     */
    @After
    public void englishAgain() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Each list row is itself a TextView, so its text is read directly.
     */
    private static List<String> rows(ItemList list) {
        List<String> texts = new ArrayList<>();
        for (android.view.View row : Flow.rows(list.findViewById(R.id.rvItems))) {
            texts.add(((TextView) row).getText().toString());
        }
        return texts;
    }

    /**
     * Waiting for the info line's prefix is the sign that the new page has arrived, since the
     * click returns before the reply.
     */
    private static void click(ItemList list, int id, String infoStart) throws Exception {
        list.findViewById(id).performClick();
        Flow.waitFor(() -> text(list, R.id.tvInfo).startsWith(infoStart));
    }

    @Test
    public void categoryShowsItsFoodsWithTheCountLine() throws Exception {
        ItemList list = Flow.openList(0);

        assertEquals(List.of("01077 - Milk, whole, 3.25% milkfat", "01123 - Egg, whole, raw, fresh"), rows(list));
        assertEquals("Showing 1 to 2 of 2", text(list, R.id.tvInfo));
    }

    @Test
    public void buttonsPageThroughTheList() throws Exception {
        // Category 7 holds 258 foods, so with pages of 200 it spans two pages.
        ItemList list = Flow.openList(7);
        assertEquals("Showing 1 to 200 of 258", text(list, R.id.tvInfo));
        assertEquals(200, rows(list).size());

        click(list, R.id.btnNext, "Showing 201");
        assertEquals("Showing 201 to 258 of 258", text(list, R.id.tvInfo));
        assertEquals(58, rows(list).size());
        // Next on the last page leaves the page as it is, so the check follows at once with no
        // wait.
        list.findViewById(R.id.btnNext).performClick();
        assertEquals("Showing 201 to 258 of 258", text(list, R.id.tvInfo));

        click(list, R.id.btnFirst, "Showing 1 ");
        // Last shows the final 200 rows, so it starts at 258 - 200 + 1 = 59 rather than at 201.
        click(list, R.id.btnLast, "Showing 59 to 258");
        // Previous from the page starting at 59 lands on 1 to 200, not on a start below 1.
        click(list, R.id.btnPrevious, "Showing 1 to 200");
        // The shadow keeps the duration of the last vibration, which the paging taps set to 60 ms.
        assertEquals(60L, shadowOf(list.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void vibrationSwitchOffPagesWithoutVibrating() throws Exception {
        // Saved before the list is created, so ItemList starts with vibration off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("vibration", false).commit();
        ItemList list = Flow.openList(7);

        click(list, R.id.btnNext, "Showing 201");
        // 0 means no paging tap vibrated at all.
        assertEquals(0L, shadowOf(list.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void spinnerOrdersByItsColumn() throws Exception {
        ItemList list = Flow.openList(2);
        assertEquals(List.of("12061 - Nuts, almonds", "16069 - Lentils, raw"), rows(list));

        Spinner spinner = list.findViewById(R.id.spinnerOrderBy);
        // Choosing index 1 then 2 reverses the two foods' order, which shows the spinner's choice
        // reaches the request.
        assertEquals(71, spinner.getCount());
        spinner.setSelection(1);
        Flow.waitFor(() -> rows(list).get(0).startsWith("16069"));
        spinner.setSelection(2);
        Flow.waitFor(() -> rows(list).get(0).startsWith("12061"));
    }

    /**
     * btnFind opens the search field, then the query is typed and run, and the helper waits for
     * the reply.
     */
    private static void search(ItemList list, String text, String infoStart) throws Exception {
        list.findViewById(R.id.btnFind).performClick();
        ((TextView) list.findViewById(R.id.etBuscar)).setText(text);
        click(list, R.id.btnExecuteSearch, infoStart);
    }

    @Test
    public void searchByNameAndByIdPages() throws Exception {
        ItemList list = Flow.openList(7);
        // The names match in a different case ("Test snack 201"), and the 250 results are paged
        // like a category.
        search(list, "test SNACK", "Found");
        assertEquals("Found 250 foods named \"test SNACK\". Showing 1 to 200 of 250", text(list, R.id.tvInfo));
        click(list, R.id.btnNext, "Found 250 foods named \"test SNACK\". Showing 201");
        assertEquals("90201 - Test snack 201", rows(list).get(0));

        // Two back presses return from the search results to the category's own 258-food listing.
        list.onBackPressed();
        list.onBackPressed();
        Flow.waitFor(() -> text(list, R.id.tvInfo).equals("Showing 1 to 200 of 258"));
        // An all-digit query is searched as an ID, as the "with the ID" wording shows.
        search(list, "22904", "Found");
        assertEquals(List.of("22904 - Lasagna with meat and sauce, frozen entree"), rows(list));
        assertEquals("Found 1 foods with the ID \"22904\". Showing 1 to 1 of 1", text(list, R.id.tvInfo));
    }

    @Test
    public void shortOrUnmatchedSearchesSaySo() throws Exception {
        ItemList list = Flow.openList(9);
        // A one-letter query is rejected with the length message before any search runs.
        search(list, "a", list.getString(R.string.errorLength));

        ((TextView) list.findViewById(R.id.etBuscar)).setText("zzzz");
        click(list, R.id.btnExecuteSearch, "No results");
        assertEquals("No results. for the name \"zzzz\". ", text(list, R.id.tvInfo));
        // An empty result shows one "No results" row, and tapping it starts no activity.
        assertEquals(List.of("No results"), rows(list));
        Flow.rows(list.findViewById(R.id.rvItems)).get(0).performClick();
        assertEquals(null, shadowOf(list.getApplication()).getNextStartedActivity());

        ((TextView) list.findViewById(R.id.etBuscar)).setText("test SNACK");
        click(list, R.id.btnExecuteSearch, "Found");
        assertEquals("Found 250 foods named \"test SNACK\". Showing 1 to 200 of 250", text(list, R.id.tvInfo));
        assertEquals(200, rows(list).size());

        // Pressing btnFind again closes the search and reloads category 9's full listing of 276.
        list.findViewById(R.id.btnFind).performClick();
        Flow.waitFor(() -> text(list, R.id.tvInfo).equals("Showing 1 to 200 of 276"));
    }

    @Test
    public void languageMenuSwitchesTheDescriptionColumn() throws Exception {
        // Set before the list opens, so the first page comes with the Spanish descriptions.
        Locale.setDefault(new Locale("es", "ES"));
        ItemList list = Flow.openList(4);
        assertEquals(List.of("09003 - Manzanas crudas, con piel"), rows(list));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.dblangoption));
        Flow.waitFor(() -> rows(list).get(0).equals("09003 - Apples, raw, with skin"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.dblangoption));
        Flow.waitFor(() -> rows(list).get(0).equals("09003 - Manzanas crudas, con piel"));

        // While the search field is open, a language switch is refused with a toast.
        list.findViewById(R.id.btnFind).performClick();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.dblangoption));
        assertEquals(list.getString(R.string.dbchangedenied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void englishCannotSwitchTheDatabaseLanguage() throws Exception {
        // The default US locale has no other description language to switch to.
        ItemList list = Flow.openList(4);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.dblangoption));

        assertEquals(list.getString(R.string.dblangchangeunable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFoodOpensItsDetail() throws Exception {
        ItemList list = Flow.openList(4);
        Flow.rows(list.findViewById(R.id.rvItems)).get(0).performClick();

        Intent detail = shadowOf(list.getApplication()).getNextStartedActivity();
        assertEquals(DatosItem.class.getName(), detail.getComponent().getClassName());
        assertEquals("09003", detail.getStringExtra("ID"));
        assertEquals("Apples, raw, with skin", detail.getStringExtra("ItemName"));
        // The foodgroup extra carries a condition string taken from the category, not a bare group
        // number.
        assertEquals("FoodGroup = 900", detail.getStringExtra("foodgroup"));
        assertEquals(list.getIntent().getStringExtra("tokenSHA"), detail.getStringExtra("tokenSHA"));
    }

    @Test
    public void unreachableOrRefusingServerIsUnavailable() throws Exception {
        // The intent is taken first, with the working server. The bad address is saved only
        // afterwards, so just the list's own request fails.
        Intent intent = Flow.tapCategory(0);
        Flow.setServer("127.0.0.1:9");
        ItemList list = Flow.list(intent);
        Flow.waitFor(() -> text(list, R.id.tvInfo).equals(list.getString(R.string.svrUnavailable)));
        // After a failure the progress view is hidden and the paging buttons are usable again.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.progressContainer).getVisibility());
        assertTrue(list.findViewById(R.id.btnNext).isEnabled());

        Flow.setServer(Flow.startServer(false));
        ItemList untrusted = Flow.list(intent);
        Flow.waitFor(() -> text(untrusted, R.id.tvInfo).equals(list.getString(R.string.svrUnavailable)));

        Flow.useServer();
        // The trusted server is back, but a wrong tokenSHA makes it refuse the request.
        ItemList refused = Flow.list(intent.putExtra("tokenSHA", "0000"));
        Flow.waitFor(() -> text(refused, R.id.tvInfo).equals(list.getString(R.string.svrUnavailable)));
    }
}
