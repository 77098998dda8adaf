package app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import models.NavItem;

import java.util.Collections;
import java.util.List;

import notificon.gsy.com.notificon.R;

/**
 * Class to format the navigational drawer's items.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
    /**
     * The constructor replaces this empty list. Passing null there makes getItemCount throw a
     * NullPointerException.
     */
    List<NavItem> items = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Parameterized DrawerAdapter constructor.
     */
    public DrawerAdapter(Context context, List<NavItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Creates a view holder for each drawer item.
     */
    public DrawerAdapter.DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters. RecyclerView attaches the row itself,
        // so attachToRoot must stay false.
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new DrawerViewHolder(view);
    }

    /**
     * Method to assign the title of each item to its view holder.
     */
    public void onBindViewHolder(DrawerAdapter.DrawerViewHolder holder, int position) {
        // The position indexes the list in the order given to the constructor.
        NavItem current = items.get(position);
        holder.titleView.setText(current.getTitle());
    }

    /**
     * Returns the size of the items list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner class for holding view objects of a drawer item.
     */
    class DrawerViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        /**
         * Looks up the title view of a drawer row.
         */
        public DrawerViewHolder(View view) {
            super(view);
            // The id comes from the support library's R, not the app's, so the row layout must use
            // that id.
            titleView = view.findViewById(android.support.v4.R.id.title);
        }
    }
}
