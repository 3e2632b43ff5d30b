/*
 * Shows the full skin list from MainActivity.skins in a three-column grid and opens
 * PreviewActivity for a tapped skin, showing an interstitial when interFlowType is on.
 */
package com.sydarex.skins.noob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydarex.skins.noob.App;
import com.sydarex.skins.noob.MainActivity;
import com.sydarex.skins.noob.PreviewActivity;
import com.sydarex.skins.noob.R;
import com.sydarex.skins.noob.SkinRecycleAdapter;

public class MainFragment extends Fragment {

    public static SkinRecycleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // A new adapter is built on each view creation from whatever MainActivity.skins holds at
        // that moment, replacing the static one.
        adapter = new SkinRecycleAdapter(MainActivity.skins);

        RecyclerView mainRecycler = view.findViewById(R.id.mainRecycler);
        mainRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));

        mainRecycler.setAdapter(adapter);

        adapter.setOnItemClickListener(new SkinRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), PreviewActivity.class);

                intent.putExtra("Skin", adapter.getItem(position));
                startActivity(intent);
                // interFlowType defaults to true, so the interstitial follows the preview launch
                // unless it was turned off.
                if (App.getSharedPreferences().getBoolean("interFlowType", true)) {
                    MainActivity.showInter();
                }

            }
        });
        return view;
    }


    /**
     * Uses the adapter without a null check, so callers rely on onCreateView having run at least
     * once.
     */
    public static void notifyAdapter() {

        // Rebinds the current MainActivity.skins, which may be a new list, then redraws every
        // item.
        adapter.setSkins(MainActivity.skins);
        adapter.notifyDataSetChanged();


    }
}
