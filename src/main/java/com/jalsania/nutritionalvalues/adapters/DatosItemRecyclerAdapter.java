/*
 * Binds three parallel string lists into nutrient rows: each row shows a header, its value and a
 * third text column, all read from the same position. When the DRI flag is set, a number is parsed
 * out of the third column's text and used to pick one of seven greens, from light for low values
 * to dark for high ones. Otherwise, or when parsing fails, that column stays grey. Rows alternate
 * between two background colours, and the headers list alone decides how many rows there are.
 */
package com.jalsania.nutritionalvalues.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsania.nutritionalvalues.R;

import java.util.ArrayList;

public class DatosItemRecyclerAdapter extends RecyclerView.Adapter<DatosItemRecyclerAdapter.ItemListViewHolder> {

    /**
     * Parallel lists indexed by adapter position; the constructor stores the caller's lists
     * themselves, so later changes to them show on the next bind.
     */
    ArrayList<String> data, headers, avg;
    Context context;
    /**
     * When false, every path in the tinting code below ends in grey.
     */
    boolean DRI;

    public DatosItemRecyclerAdapter(Context context, ArrayList<String> receivedHeaders, ArrayList<String> receivedData, ArrayList<String> receivedAvg, boolean DRI)
    {
        this.data = receivedData;
        this.context = context;
        this.headers = receivedHeaders;
        this.avg = receivedAvg;
        this.DRI = DRI;
    }

    /**
     * Caches the four views of one inflated row so binding does not look them up again.
     */
    public static class ItemListViewHolder extends RecyclerView.ViewHolder {

        protected TextView textHeaders;
        protected TextView textData;
        protected TextView textAvg;
        protected RelativeLayout rvRow;

        // Constructor for view holder
        public ItemListViewHolder(View v) {
            super(v);
            this.textHeaders = (TextView) v.findViewById(R.id.headersordered);
            this.textData = (TextView) v.findViewById(R.id.datosretrieved);
            this.textAvg = (TextView) v.findViewById(R.id.avgretrieved);
            this.rvRow = (RelativeLayout) v.findViewById(R.id.rvRow);
        }

    }

    @Override
    public void onBindViewHolder(ItemListViewHolder holder, int position)
    {
        // Any exception from a get, such as a position past the end of data or avg, is swallowed,
        // and the setters after the failing one are skipped for this bind.
        try {
            holder.textData.setText(String.valueOf(data.get(position))); //data info (e.g. 0.115g)
            holder.textHeaders.setText(String.valueOf(headers.get(position))); //headers info (e.g. water)
            holder.textAvg.setText(String.valueOf(avg.get(position)));

        }catch (Exception e){}


        //Try to cast the average value, if it isnt a numeric pass
        try {

            //Cast String to float values for user DRI
            if (Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) < 15f && DRI)
            {
                // Each test strips the text to digits, dots and commas and turns commas into dots,
                // e.g. "12,5 %" becomes "12.5", which is under 15, so this lightest green is used.
                holder.textAvg.setTextColor(Color.rgb(119,139,119)); // nearly invisible color (very low value)
            }
            else if (Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) < 30f  && Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) > 14f   && DRI)
            {
                // Bands are tested in order and the first match wins, so the lower bounds only
                // need to sit below the previous limit; e.g. 20 fails "< 15" and then matches
                // here.
                holder.textAvg.setTextColor(Color.rgb(102,135,102)); // wood green
            }
            else if (Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) < 45f  && Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) > 29f  && DRI)
            {
                holder.textAvg.setTextColor(Color.rgb(83,131,83)); // serene green
            }
            else if (Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) < 60f  && Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) > 44f  && DRI)
            {
                // For example, 50 fails the 15, 30 and 45 tests and lands in this band.
                holder.textAvg.setTextColor(Color.rgb(66,127,66)); // olive green
            }
            else if (Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) < 75f  && Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) > 59f && DRI)
            {
                holder.textAvg.setTextColor(Color.rgb(44,122,44));  // enchanted green
            }
            else if (Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) < 90f  && Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) > 74f  && DRI)
            {
                holder.textAvg.setTextColor(Color.rgb(23,119,23));  // shadow green (high value)
            }
            else if (Float.parseFloat(((String) holder.textAvg.getText()).replaceAll("[^\\d.,]", "").replaceAll("[,]",".")) >= 90f && DRI)
            {
                // Any value of 90 or more, including values far above 100, gets the darkest green.
                holder.textAvg.setTextColor(Color.rgb(13,114,13));  // abysmal/heroe green (highest value)
            }
            else if (DRI)
            {
                holder.textAvg.setTextColor(Color.rgb(136, 136, 136));
            }
            else {
                // Grey is set explicitly on every path because holders are recycled and may still
                // carry a green from an earlier row; the catch does the same when the text cannot
                // be parsed.
                holder.textAvg.setTextColor(Color.rgb(136, 136, 136));
            }

        }catch (Exception e){holder.textAvg.setTextColor(Color.rgb(136, 136, 136));}


        // Odd positions get the translucent primary colour and even ones whitey, which gives the
        // stripes; it is set on every bind so a recycled row never keeps its old background.
        if (position % 2 != 0 )
            holder.rvRow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryTransparent));
        else
            holder.rvRow.setBackgroundColor(ContextCompat.getColor(context, R.color.whitey));

    }

    @Override
    public ItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.relativelayoutnutrientes, parent, false);
        return new ItemListViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Only headers is counted, so data and avg need at least this many entries for every cell
        // to fill.
        return headers.size();
    }
}
