/*
 * Shows the user's favourite skins in a three-column grid through a static SkinRecycleAdapter
 * built from a Context, and opens PreviewActivity for a tapped favourite. Because the adapter is
 * static, other code can call notifyAdapter to reload favourites without holding a reference to
 * the fragment.
 */
package com.sydarex.skins.noob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydarex.skins.noob.App;
import com.sydarex.skins.noob.MainActivity;
import com.sydarex.skins.noob.PreviewActivity;
import com.sydarex.skins.noob.R;
import com.sydarex.skins.noob.SkinRecycleAdapter;

public class FavFragment extends Fragment {
    /**
     * Shared through a static field so notifyAdapter can reach it; each onCreate replaces it.
     */
    public static SkinRecycleAdapter adapter;


    public FavFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new SkinRecycleAdapter(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fav, container, false);
        TextView t = view.findViewById(R.id.textViewFavoritesIsEmpty);
        // The empty-list label is decided only when the view is built, so later reloads through
        // notifyAdapter do not toggle it.
        if (adapter.getFavSize() > 0) {
            t.setVisibility(View.GONE);
        } else {
            t.setVisibility(View.VISIBLE);
        }
        RecyclerView mainRecycler = view.findViewById(R.id.mainRecycler);
        mainRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        mainRecycler.setAdapter(adapter);

        adapter.setOnItemClickListener(new SkinRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), PreviewActivity.class);

                intent.putExtra("Skin", adapter.getFavItem(position));
                // Marks the preview as opened from favourites, next to the skin taken from the
                // favourites list.
                intent.putExtra("fav", 1);
                startActivity(intent);
                // interFlowType defaults to true, so the interstitial is shown unless the setting
                // was stored as false.
                if (App.getSharedPreferences().getBoolean("interFlowType", true)) {
                    MainActivity.showInter();
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Reloads favourites into the adapter. The null check makes it a no-op before the fragment's
     * first onCreate.
     */
    public static void notifyAdapter() {
        if (adapter != null) {
            adapter.load_fav();
        }

    }
}
