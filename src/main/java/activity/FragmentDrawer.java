/*
 * Shows the navigation drawer's menu as a vertical list and reports taps to a listener supplied by
 * the host. onCreate loads the label array into a static field. onCreateView turns those labels
 * into NavItem rows through DrawerAdapter and attaches a RecyclerTouchListener. setupDrawer,
 * called by the host, links the DrawerLayout, toolbar and toggle. A tap is recognised by a
 * GestureDetector, passed to the anonymous RecyclerClickListener, forwarded to the
 * DrawerItemListener, and then closes the drawer, so setListener and setupDrawer must both have
 * been called before the first tap.
 */
package activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.adapters.DrawerAdapter;

import models.NavItem;

import java.util.ArrayList;
import java.util.List;

import notificon.gsy.com.notificon.R;

/**
 * Fragment class to handle the navigation drawer.
 */
public class FragmentDrawer extends Fragment {
    private static String TAG = FragmentDrawer.class.getSimpleName();

    private RecyclerView recyclerView;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private DrawerAdapter adapter;
    /**
     * The drawer's own view, looked up by id in setupDrawer and handed to closeDrawer after a tap.
     */
    private View container;
    /**
     * Static, so every instance shares it; it is null until onCreate of some instance has run.
     */
    private static String[] navLabels = null;
    private DrawerItemListener listener;

    /**
     * Builds the drawer items from the navigation labels.
     */
    public static List<NavItem> createNavItems() {
        List<NavItem> data = new ArrayList<>();
        NavItem nav;
        // Relies on onCreate having filled navLabels. It makes one NavItem per label in array
        // order, so a row's position equals its label's index.
        for (int x = 0; x < navLabels.length; x++) {
            nav = new NavItem();
            nav.setTitle(navLabels[x]);
            data.add(nav);
        }
        return data;
    }

    /**
     * Configuration and initialization of the navigation drawer.
     */
    public void setupDrawer(int fragmentID, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // fragmentID must name a view in the host activity's layout; this is the child the drawer
        // opens and closes.
        container = getActivity().findViewById(fragmentID);
        this.drawerLayout = drawerLayout;
        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Asks the activity to rebuild its options menu so the menu can reflect the
                // drawer's new state.
                getActivity().invalidateOptionsMenu();
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer opens. slideOffset runs from 0 (closed) to 1
                // (open), so alpha goes from 1 to 0.5; half open (0.5) gives 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState is posted so it runs on a later turn of the UI thread, after the setup in
        // progress, letting the toggle icon match the drawer's state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                actionBarDrawerToggle.syncState();
            }
        });

    }

    /**
     * Setter for the fragment drawer's DrawerItemListener.
     */
    public void setListener(DrawerItemListener listener) {
        this.listener = listener;
    }

    /**
     * Preps sub-items for the drawer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here rather than in onCreateView because createNavItems, called there, reads this
        // array.
        navLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    /**
     * Fragment initialization.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = view.findViewById(R.id.drawerList);

        adapter = new DrawerAdapter(getActivity(), createNavItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // listener must already be set through setListener. position is the tapped row's
                // index in the adapter, which matches the navLabels index.
                listener.onItemSelected(view, position);
                drawerLayout.closeDrawer(FragmentDrawer.this.container);
            }
            // Long presses are recognised by the touch listener but do nothing for drawer items.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return view;
    }

    /**
     * Listener for drawer item selection.
     */
    public interface DrawerItemListener {
        /**
         * Called when a drawer item is selected.
         */
        public void onItemSelected(View view, int position);
    }

    /**
     * Class to listen for touch events.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private RecyclerClickListener clickListener;

        /**
         * Parameterized constructor for RecyclerTouchListener class.
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returning true makes the detector's onTouchEvent return true on the up
            // event of a tap. Long presses arrive through onLongPress instead.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e){
                    // A long press outside any row finds no child and is dropped.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        /**
         * Handles a touch event(s) and responses.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            // Because of the short-circuit, events over no row, or with no click listener, never
            // reach the detector. onClick fires only when the detector reports a completed single
            // tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(event)) {
                clickListener.onClick(child, recyclerView.getChildPosition(child));
            }
            // Returning false leaves the touch with the RecyclerView, so scrolling and row presses
            // still work.
            return false;
        }

        /**
         * Not called for this listener, since onInterceptTouchEvent never returns true.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent event) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }

    /**
     * Listener for click events on drawer items.
     */
    public static interface RecyclerClickListener {
        /**
         * Method to be implemented to respond to an event.
         */
        public void onClick(View view, int position);
        /**
         * Method to be implemented to respond to an event.
         */
        public void onLongClick(View view, int position);
    }
}
