/*
 * Feeds a RecyclerView with skin preview images loaded by Picasso and reports taps by position
 * through OnItemClickListener. The Context constructor points the adapter at the shared
 * MainActivity.skinsFav list, so changes that other screens make to that list appear here after a
 * notify. The other constructors start from a given or an empty list, which setSkins can replace.
 */
package com.sydarex.skins.noob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SkinRecycleAdapter extends RecyclerView.Adapter<SkinRecycleAdapter.MyViewHolder> {

    ArrayList<Skin> skins, skinsFav;
    private LayoutInflater mInflater;
    private SkinRecycleAdapter.OnItemClickListener listener;
    Context context;
    boolean fav = false;

    public SkinRecycleAdapter(ArrayList<Skin> pSkins) {
        this.skins = pSkins;
    }

    public SkinRecycleAdapter(Context context){
        this.context = context;
        skins = new ArrayList<>();
        // load_fav swaps in the shared list itself rather than a copy, so later adds and removes
        // on MainActivity.skinsFav are seen here.
        load_fav();
        fav = true;
    }

    public SkinRecycleAdapter(Context context, int asd){
        this.context = context;
        skins = new ArrayList<>();
        fav = true;
    }

    public void setOnItemClickListener(SkinRecycleAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int pos);
    }

    @Override
    public SkinRecycleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // When loading into an ImageView, Picasso cancels any earlier request for that recycled
        // view, so a late image does not land in the wrong row.
        Picasso.get()
                .load(skins.get(position).getPreviewUrl())
                .placeholder(R.drawable.skin_placeholder)
                .into(holder.img);

    }

    @Override
    public int getItemCount() {
        if(skins != null){
            return skins.size();
        }else return 0;
    }

    public Skin getItem(int pos){
        return skins.get(pos);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView img;

        @Override
        public void onClick(View view){

        }

        public MyViewHolder(View v){
            super(v);
            img = v.findViewById(R.id.skinImage);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION occurs when the item was removed or the layout has not
                        // caught up yet; such taps are dropped.
                        if (position != RecyclerView.NO_POSITION)
                            listener.onItemClick(position);
                    }
                }
            });
        }
    }


    public Skin getFavItem(int pos){
        return skins.get(pos);
    }

    public int getFavSize(){
        return skins.size();
    }

    public void setSkins(ArrayList<Skin> skins) {
        this.skins = skins;
    }

    /**
     * If the shared list is still null, the current list is kept; the data-changed notice is sent
     * in both cases.
     */
    public void load_fav(){
        if(MainActivity.skinsFav != null){
            setSkins(MainActivity.skinsFav);
        }
        notifyDataSetChanged();

    }

}
