/*
 * Fills the main screen's category rows, each with an image, a plain title and a subtitle rendered
 * from HTML. All three come from parallel lists at the same position. A tap on a row hands that
 * row's adapter position to Main.tryToLaunchCategory, which decides what opens.
 */
package com.jalsania.nutritionalvalues.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsania.nutritionalvalues.R;
import com.jalsania.nutritionalvalues.activities.Main;

import java.util.ArrayList;

public class MainItemlistRecyclerAdapter extends RecyclerView.Adapter<MainItemlistRecyclerAdapter.ItemListViewHolder> {

    private ArrayList<Drawable> images;
    /**
     * Parallel to images: entry i of each list describes row i.
     */
    private ArrayList<String> superclasses, subclasses;

    public MainItemlistRecyclerAdapter(ArrayList<Drawable> images, ArrayList<String> superclasses, ArrayList<String> subclasses)
    {
        this.images = images;
        this.superclasses = superclasses;
        this.subclasses = subclasses;
    }

    public static class ItemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView imgHeader;
        protected TextView textSuperclass;
        protected TextView textSubclass;

        // Constructor for view holder
        public ItemListViewHolder(View v) {
            super(v);
            imgHeader = (ImageView) v.findViewById(R.id.imageViewGroup);
            textSuperclass = (TextView) v.findViewById(R.id.tvSuperclass);
            textSubclass = (TextView) v.findViewById(R.id.tvSubclass);
            // The whole row is clickable, not just the image or the texts.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position is passed as is; RecyclerView reports
            // NO_POSITION (-1) while an update is pending.
            Main.tryToLaunchCategory(getAdapterPosition());
        }

    }

    @Override
    public void onBindViewHolder(ItemListViewHolder holder, int position)
    {
        holder.imgHeader.setImageDrawable(images.get(position));
        holder.textSuperclass.setText(superclasses.get(position));
        // Markup in the subclass string is interpreted, so "<b>Fruit</b>" shows bold; the
        // superclass text is shown literally.
        holder.textSubclass.setText(Html.fromHtml(subclasses.get(position)));
    }

    @Override
    public ItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mainscreen_compositeitem, parent, false);
        return new ItemListViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Rows are counted from superclasses, so images and subclasses need at least as many
        // entries or get throws during binding.
        return superclasses.size();
    }

}
