package com.zallevio.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallevio.library.workout.ItemDataSource;

import java.util.ArrayList;

/**
 * The workout list: the presets, then the user's workouts. The host activity handles the clicks.
 */
public class ItemListFragment extends Fragment {

    public interface OnItemInteractionListener {
        void onItemClicked(ItemDataSource.Workout workout);

        void onPowerClicked(ItemDataSource.Workout workout);
    }

    private final ArrayList<ItemDataSource.Workout> workouts = new ArrayList<ItemDataSource.Workout>();
    private OnItemInteractionListener listener;
    private WorkoutAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnItemInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(AppResources.Layouts.fragment_item_list, container, false);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        view.setBackgroundColor(ThemeManager.getInstance(getContext()).getLayoutBackground());
        adapter = new WorkoutAdapter(getContext(), workouts, listener);
        view.setAdapter(adapter);
        reload();
        return view;
    }

    public void reload() {
        workouts.clear();
        workouts.addAll(new ItemDataSource(getContext(), true).getWorkouts());
        workouts.addAll(new ItemDataSource(getContext(), false).getWorkouts());
        adapter.notifyDataSetChanged();
    }
}
