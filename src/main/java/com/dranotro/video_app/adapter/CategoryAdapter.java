/*
 * Binds each CategoryImg to an item_category row, with its name as text and its image_url loaded
 * by Glide. A tap passes the bound position and the adapter's own list to the listener set through
 * setItemClickListener. The receiver can then read any entry or the whole set.
 */
package com.dranotro.video_app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranotro.video_app.R;
import com.dranotro.video_app.model.CategoryImg;

import java.util.ArrayList;

/**
 * Horizontal strip of categories (image and name); a tap hands the position and the whole list.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Activity activity;
    private final ArrayList<CategoryImg> categories;
    /**
     * Null until setItemClickListener runs; a tap calls it without a check, so it has to be set
     * before rows can be tapped.
     */
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position, ArrayList<CategoryImg> categories);
    }

    public CategoryAdapter(Activity activity, ArrayList<CategoryImg> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryImg category = categories.get(position);
        holder.name.setText(category.getCategory());
        Glide.with(activity).load(category.getImage_url()).into(holder.image);
        // position is the one given at bind time, and categories is the shared list, not a copy.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(position, categories));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up cat_image and cat_name once per inflated row, so rebinding only sets values.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        CategoryViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.cat_image);
            name = view.findViewById(R.id.cat_name);
        }
    }
}
