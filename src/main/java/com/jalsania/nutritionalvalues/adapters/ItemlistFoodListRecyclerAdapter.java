/*
 * Shows a list of strings, one per row. Tapping a row whose text starts with a digit passes the
 * full row text to ItemList.tryToLaunchNextIntent, while any other text only logs an error.
 */
package com.jalsania.nutritionalvalues.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsania.nutritionalvalues.R;
import com.jalsania.nutritionalvalues.activities.ItemList;

import java.util.ArrayList;

public class ItemlistFoodListRecyclerAdapter extends RecyclerView.Adapter<ItemlistFoodListRecyclerAdapter.ItemListViewHolder>{

    /**
     * Null is accepted and shows as an empty list.
     */
    private ArrayList<String> data; //data array

    public ItemlistFoodListRecyclerAdapter(ArrayList<String> data)
    {
        this.data = data;
    }

    public static class ItemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView textContent;

        // Constructor for view holder
        public ItemListViewHolder(View v) {
            super(v);
            this.textContent = (TextView) v.findViewById(R.id.tvRecyclerCustomItem);
            // The holder listens to the whole row, so a tap anywhere on it reaches onClick.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            try {
                // Only the first character is parsed: "3 Apple" parses "3" and launches, while "No
                // results" or an empty text throws and goes to the log.
                Double.parseDouble(String.valueOf(this.textContent.getText().toString().charAt(0))); //try to parse a double to launch intent, if throws, is not a valid answer or there is no answers
                ItemList.tryToLaunchNextIntent(this.textContent.getText().toString()); //launch next intent
            }catch (Exception e){Log.e("Custom query","No results found and recycler clicked");}
        }

    }

    @Override
    public void onBindViewHolder(ItemListViewHolder holder, int position) {
        holder.textContent.setText(String.valueOf(data.get(position)));
    }

    @Override
    public ItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_recycler_view_item, parent, false);
        return new ItemListViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
            // With no list, zero rows are reported, so onBindViewHolder is never called on null.
            return data == null ? 0 : data.size();
    }
}
