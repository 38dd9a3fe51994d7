/*
 * Shows workouts in a RecyclerView, one card per workout with its warm-up, round, rest and
 * cool-down times, its round count and its total time. Each view holder looks up its views and
 * applies the theme once when it is created. onBindViewHolder then attaches the click handlers and
 * calls bindData to fill the card from the workout at that position. Clicks on a row or its power
 * button go to the listener with the holder's current workout. The list is kept as passed in, so
 * the item count and items follow what the caller puts in it.
 */
package com.zallevio.library;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevio.library.workout.ItemDataSource;

import java.util.List;

public class WorkoutAdapter extends
        RecyclerView.Adapter<WorkoutAdapter.WorkoutViewHolder> {
    /**
     * Shared by every holder of this adapter.
     */
    TimeFormatter timeFormatter = new TimeFormatter();
    /**
     * Used by every holder to get its ThemeManager.
     */
    private Context context;
    private final List<ItemDataSource.Workout> workouts;
    /**
     * May be null: row and power button clicks check for that.
     */
    private final ItemListFragment.OnItemInteractionListener listener;

    public WorkoutAdapter(Context ctx, List<ItemDataSource.Workout> workouts, ItemListFragment.OnItemInteractionListener listener) {
        this.context = ctx;
        this.workouts = workouts;
        this.listener = listener;
    }

    @Override
    public WorkoutAdapter.WorkoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot false, since RecyclerView adds the
        // view to the list itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layouts.fragment_item, parent, false);
        return new WorkoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WorkoutViewHolder holder, final int position) {
        // Set before the handlers and bindData, which both read the workout from the holder.
        holder.workout = workouts.get(position);

        // The handlers read holder.workout at click time rather than capturing position, so a
        // recycled holder reports the workout it shows at that moment; each bind replaces them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the listener that an item has been selected.
                    listener.onItemClicked(holder.workout);
                }
            }
        });

        holder.powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onPowerClicked(holder.workout);
                }
            }
        });

        holder.bindData();
    }

    @Override
    public int getItemCount() {
        return workouts.size();
    }

    /**
     * Holds the views of one card; onBindViewHolder sets workout before bindData runs.
     */
    public class WorkoutViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        private final TextView workoutName;
        private final TextView warmUpLabel;
        private final TextView warmUpValue;
        private final TextView roundLabel;
        private final TextView roundValue;
        private final TextView restLabel;
        private final TextView restValue;
        private final TextView coolDownLabel;
        private final TextView coolDownValue;
        private final TextView intervalLabel;
        private final TextView intervalValue;
        private final TextView totalTimeLabel;
        private final TextView totalTimeValue;
        private final ImageView warmUpIcon;
        private final ImageView roundIcon;
        private final ImageView restIcon;
        private final ImageView coolDownIcon;
        private final AppCompatButton powerButton;
        private final CardView cardView;

        public ItemDataSource.Workout workout;

        private WorkoutViewHolder(View view) {
            super(view);

            this.itemView = view;

            cardView = (CardView) view.findViewById(AppResources.Ids.card_view);
            workoutName = (TextView) view.findViewById(AppResources.Ids.workout_name);

            warmUpLabel = (TextView) view.findViewById(AppResources.Ids.warm_up_text);
            warmUpValue = (TextView) view.findViewById(AppResources.Ids.warm_up_value);

            roundLabel = (TextView) view.findViewById(AppResources.Ids.round_text);
            roundValue = (TextView) view.findViewById(AppResources.Ids.round_value);

            restLabel = (TextView) view.findViewById(AppResources.Ids.rest_text);
            restValue = (TextView) view.findViewById(AppResources.Ids.rest_value);

            coolDownLabel = (TextView) view.findViewById(AppResources.Ids.cool_down_text);
            coolDownValue = (TextView) view.findViewById(AppResources.Ids.cool_down_value);

            intervalLabel = (TextView) view.findViewById(AppResources.Ids.interval_text);
            intervalValue = (TextView) view.findViewById(AppResources.Ids.interval_value);

            totalTimeLabel = (TextView) view.findViewById(AppResources.Ids.total_time_text);
            totalTimeValue = (TextView) view.findViewById(AppResources.Ids.total_time_value);

            warmUpIcon = (ImageView) view.findViewById(AppResources.Ids.warm_up_counting);
            roundIcon = (ImageView) view.findViewById(AppResources.Ids.round_counting);
            restIcon = (ImageView) view.findViewById(AppResources.Ids.rest_counting);
            coolDownIcon = (ImageView) view.findViewById(AppResources.Ids.cooldown_counting);

            powerButton = (AppCompatButton) view.findViewById(AppResources.Ids.power_button);

            // Theme colors do not depend on the workout, so they are applied once per holder
            // rather than on each bind; holders already created keep the colors they got.
            applyTheme();
        }

        private void applyTheme() {
            ThemeManager manager = ThemeManager.getInstance(context);
            cardView.setCardBackgroundColor(manager.getCardBackground());
            int shadowColor = manager.getTextShadow();

            workoutName.setTextColor(manager.cardTextColor);
            workoutName.setBackgroundColor(manager.getCardInnerBackground());

            warmUpLabel.setTextColor(manager.cardTextColor);
            warmUpValue.setTextColor(manager.cardTextColor);

            roundLabel.setTextColor(manager.cardTextColor);
            roundValue.setTextColor(manager.cardTextColor);

            restLabel.setTextColor(manager.cardTextColor);
            restValue.setTextColor(manager.cardTextColor);

            intervalLabel.setTextColor(manager.cardTextColor);
            intervalValue.setTextColor(manager.cardTextColor);

            coolDownLabel.setTextColor(manager.cardTextColor);
            coolDownValue.setTextColor(manager.cardTextColor);

            totalTimeLabel.setTextColor(manager.cardTextColor);
            totalTimeValue.setTextColor(manager.cardTextColor);

            // The power icon is tinted with the bar color, not the card text color.
            powerButton.setBackgroundDrawable(manager.getTintedDrawable(AppResources.Drawables.icon_power_to_list, manager.getBarColor()));

            // Shadows are set only in the dark theme; in a light theme the layout's own shadow
            // settings stay.
            if (manager.isDarkTheme()) {
                float shadowRadius = 2f;
                float shadowOffset = 2f;

                workoutName.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);

                warmUpLabel.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);
                warmUpValue.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);

                roundLabel.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);
                roundValue.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);

                restLabel.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);
                restValue.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);

                intervalLabel.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);
                intervalValue.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);

                coolDownLabel.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);
                coolDownValue.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);

                totalTimeLabel.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);
                totalTimeValue.setShadowLayer(shadowRadius, 0f, shadowOffset, shadowColor);
            }
        }

        /**
         * Each duration is multiplied by 1000 before formatting, so a duration of 20 reaches
         * formatTime as 20000; the total time is scaled the same way.
         */
        public void bindData() {
            ThemeManager manager = ThemeManager.getInstance(context);

            workoutName.setText(workout.name);

            warmUpValue.setText(timeFormatter.formatTime(workout.warmup.duration * 1000));
            roundValue.setText(timeFormatter.formatTime(workout.work.duration * 1000));
            restValue.setText(timeFormatter.formatTime(workout.rest.duration * 1000));
            coolDownValue.setText(timeFormatter.formatTime(workout.cooldown.duration * 1000));

            // rounds is an object shown through its toString, so it must not be null here.
            intervalValue.setText(workout.rounds.toString());
            totalTimeValue.setText(timeFormatter.formatTime(workout.getTotalTime() * 1000));

            setCountingIcon(warmUpIcon, manager, workout.warmup.mode);
            setCountingIcon(roundIcon, manager, workout.work.mode);
            setCountingIcon(restIcon, manager, workout.rest.mode);
            setCountingIcon(coolDownIcon, manager, workout.cooldown.mode);
        }

        /**
         * countdown shows a down arrow and countup an up arrow, both tinted with the primary text
         * color; any other interval type clears the icon.
         */
        private void setCountingIcon(ImageView icon, ThemeManager manager, ItemDataSource.IntervalType intervalType) {
            switch (intervalType) {
                case countdown: {
                    icon.setImageDrawable(manager.getTintedDrawable(AppResources.Drawables.ic_arrow_down, manager.getTextColorPrimary()));
                    break;

                }
                case countup: {
                    icon.setImageDrawable(manager.getTintedDrawable(AppResources.Drawables.ic_arrow_up, manager.getTextColorPrimary()));
                    break;
                }
                default: {
                    icon.setImageDrawable(null);
                    break;
                }
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
