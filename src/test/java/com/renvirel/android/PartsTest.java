/*
 * Checks app building blocks inside a running LoginActivity. host adds a fragment to the
 * activity's content area and waits for it to be resumed and attached, then each test inspects the
 * fragment's views. The tests cover the cart and simple list fragments, the title layouts of the
 * menu and detail fragments, and AdapterIntentFactory. They also cover BaseFragment toasts on a
 * layout without a refresh layout, and the activity's helpers that size a ListView or GridView to
 * its rows.
 */
package com.renvirel.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvirel.android.activity.CartActivity;
import com.renvirel.android.activity.LoginActivity;
import com.renvirel.android.adapter.CartAdapter;
import com.renvirel.android.base.avtivity.AdapterIntentFactory;
import com.renvirel.android.base.fragment.BaseFragment;
import com.renvirel.android.base.fragment.SimpleListFragment;
import com.renvirel.android.fragment.CartFragment;
import com.renvirel.android.fragment.ProductDetailFragment;
import com.renvirel.android.fragment.TopMenuFragment;

import org.junit.Test;

public class PartsTest extends AppTestBase {
    /**
     * Each test sets this before calling host, since host commits into this activity.
     */
    private LoginActivity act;

    private <F extends Fragment> F host(F fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists when host checks
        // it.
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        assertTrue(fragment.isResumed() && fragment.getView().isAttachedToWindow());
        return fragment;
    }

    @Test
    public void fragmentsShowTheirLayoutsAndCreateIntentCarriesTheAdapter() {
        act = launch(LoginActivity.class);
        ListView list = host(new CartFragment()).getView().findViewById(R.id.listView);
        // Position 0 is the header, positions 1 to 4 are rows with an edit button, and position 5
        // is the footer with the submit button, 6 in all.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        ListAdapter rows = list.getAdapter();
        assertEquals(6, rows.getCount());
        assertNotNull(rows.getView(0, null, list).findViewById(R.id.tv_p_list_title));
        for (int i = 1; i <= 4; i++) assertNotNull(rows.getView(i, null, list).findViewById(R.id.btn_edit));
        assertNotNull(rows.getView(5, null, list).findViewById(R.id.btn_submit));

        CartAdapter adapter = new CartAdapter(act);
        TextView header = new TextView(act);
        // The chained setters hand over the adapter, list and header; the header takes position 0,
        // so the count is 2 items plus 1.
        SimpleListFragment simple = host(new SimpleListFragment().setAdapter(adapter).setList(asList("a", "b")).setHeaderView(header));
        list = simple.getView().findViewById(R.id.listView);
        assertSame(header, list.getAdapter().getView(0, null, list));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(asList("a", "b"), adapter.items);
        // its view made again on the way back from the back stack
        act.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TopMenuFragment()).addToBackStack(null).commit();
        idle();
        act.getSupportFragmentManager().popBackStackImmediate();
        idle();
        list = simple.getView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(asList("a", "b"), adapter.items);

        assertNotNull(host(new TopMenuFragment()).getView().findViewById(R.id.rl_title));
        assertNotNull(host(new ProductDetailFragment()).getView().findViewById(R.id.rl_title));

        // The intent targets CartActivity and carries the very same adapter under "adapter"; with
        // a null context no intent is made.
        Intent intent = AdapterIntentFactory.createIntent(act, CartActivity.class, adapter);
        assertEquals(CartActivity.class.getName(), intent.getComponent().getClassName());
        assertSame(adapter, intent.getSerializableExtra("adapter"));
        assertNull(AdapterIntentFactory.createIntent(null, CartActivity.class, adapter));
    }

    /** A list layout without a refresh layout around it. */
    public static class PlainList extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            ListView list = new ListView(inflater.getContext());
            list.setId(R.id.listView);
            return list;
        }
    }

    @Test
    public void plainListFragmentToastsOnlyWhileAttached() {
        act = launch(LoginActivity.class);
        PlainList plain = host(new PlainList());
        // While attached the toast appears; after removal showToast must show nothing, so the
        // latest toast is still "shown".
        plain.showToast("shown");
        assertEquals("shown", latestToast());
        act.getSupportFragmentManager().beginTransaction().remove(plain).commitNow();
        plain.showToast("late");
        assertEquals("shown", latestToast());
    }

    @Test
    public void listAndGridHeightsFollowTheirRows() {
        act = launch(LoginActivity.class);
        ListView list = new ListView(act);
        list.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        list.setDividerHeight(2);
        list.setAdapter(new CartAdapter(act));
        // A freshly made CartAdapter leads the helper to set height 0, so the divider height of 2
        // adds nothing either.
        act.setListViewHeight(list);
        assertEquals(0, list.getLayoutParams().height);

        GridView grid = new GridView(act);
        grid.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        grid.setNumColumns(2);
        grid.setVerticalSpacing(10);
        grid.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, asList("a", "b", "c", "d", "e")));
        // The grid is measured at an exact width of 400 first, so its column layout is known
        // before its height is worked out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        View cell = grid.getAdapter().getView(0, null, grid);
        // An unconstrained measure of the first cell gives the row height that the expected value
        // is built from.
        cell.measure(0, 0);
        act.setGridViewHeight(grid);
        // Five items in two columns make three rows with two gaps of 10 between them, so the
        // height is 3 × row height + 20.
        assertEquals(3 * cell.getMeasuredHeight() + 2 * 10, grid.getLayoutParams().height);
    }
}
