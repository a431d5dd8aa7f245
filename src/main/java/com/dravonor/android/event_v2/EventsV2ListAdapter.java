/*
 * Shows a filterable RecyclerView list of events, each row with formatted start/end dates, title,
 * place, an optional category tag and an optional show logo. Callers hand in the full list with
 * setEventList, set any number of criteria through the setters, then call doFilter, which rebuilds
 * mFilteredEventList from mEventList and tells the FilterResultListener whether anything matched.
 * Positions, item ids and clicks all refer to the filtered list. A row click reaches onItemClick
 * through the holder's SimpleClickListener and is passed on to the EventClickListener.
 */
package com.dravonor.android.event_v2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.omnys.recyclerview.utils.ClickableViewHolderV2;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Event;
import com.dravonor.android.database.bean.Fair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The adapter is its own click target: each holder gets a SimpleClickListener wrapping this
 * adapter, so row clicks come back to onItemClick.
 */
public class EventsV2ListAdapter extends RecyclerView.Adapter<EventsV2ListAdapter.ViewHolder> implements ClickableViewHolderV2.SimpleClickViewHolderInterface<Event> {

    /**
     * mEventList is the unfiltered source; only mFilteredEventList is shown, so every
     * position-based method indexes the filtered list.
     */
    private List<Event> mEventList;
    private List<Event> mFilteredEventList;
    private final SimpleDateFormat mDateTimeFormat;
    private final SimpleDateFormat mDateYearTimeFormat;
    private final SimpleDateFormat mHourFormat;
    private final SimpleDateFormat mDayFilterFormat;

    private EventClickListener mClickListener;
    private FilterResultListener mFilterResultListener;

    /**
     * A null criterion (or empty search text) disables that filter. The setters only store values;
     * doFilter must be called for them to take effect.
     */
    private String mSearchText = null;
    private String mSelectedFair = null;
    private String mSelectedCategory = null;
    private Date mSelectedDate = null;
    private String mSelectedHall = null;

    public EventsV2ListAdapter(Context context, EventClickListener clickListener, FilterResultListener filterResultListener) {
        // Stable ids come from getCodiceEvento, so event codes are expected to be unique within
        // the filtered list.
        setHasStableIds(true);

        mEventList = new ArrayList<>();
        mFilteredEventList = new ArrayList<>();
        mClickListener = clickListener;
        mFilterResultListener = filterResultListener;
        // No Locale is passed, so day and month names follow the device default locale; the time
        // part comes from the time_format string resource.
        mDateTimeFormat = new SimpleDateFormat("EEEE dd MMMM" + " - " + context.getResources().getString(R.string.time_format));
        mDateYearTimeFormat = new SimpleDateFormat("EEEE dd MMMM yyyy" + " - " + context.getResources().getString(R.string.time_format));
        mHourFormat = new SimpleDateFormat(context.getResources().getString(R.string.time_format));
        mDayFilterFormat = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * Keeps the caller's list reference and refilters at once, so the current criteria apply to
     * the new data.
     */
    public void setEventList(List<Event> eventList) {
        this.mEventList = eventList;
        doFilter();
    }

    @NonNull
    @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_events_v2_list, parent, false);
        return new ViewHolder(view, new ClickableViewHolderV2.SimpleClickListener<Event>(this));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Event item = getItem(position);
        holder.bind(item);

        // A null start or end date leaves its calendar at the current time, so the day and year
        // comparisons below treat that side as now.
        Date dataInizio = item.getDataInizio(), dataFine = item.getDataFine();
        Calendar calendarStart = GregorianCalendar.getInstance(), calendarEnd = GregorianCalendar.getInstance(), calendarNow = GregorianCalendar.getInstance();

        if (dataInizio != null) calendarStart.setTime(dataInizio);
        if (dataFine != null) calendarEnd.setTime(dataFine);
        // Chooses the date text: if the days differ, the year is shown on both ends when the years
        // differ, or only on the start when the event is not in the current year. Example: a start
        // in the current year on 12 March and an end on 14 March give both ends without a year.
        if (calendarEnd.get(Calendar.DAY_OF_YEAR) != calendarStart.get(Calendar.DAY_OF_YEAR)) {
            if (calendarEnd.get(Calendar.YEAR) != calendarStart.get(Calendar.YEAR)) {
                holder.mEventDate.setText(mDateYearTimeFormat.format(dataInizio) + " - " + mDateYearTimeFormat.format(dataFine));
            } else if (calendarNow.get(Calendar.YEAR) != calendarStart.get(Calendar.YEAR)) {
                holder.mEventDate.setText(mDateYearTimeFormat.format(dataInizio) + " - " + mDateTimeFormat.format(dataFine));
            } else {
                holder.mEventDate.setText(mDateTimeFormat.format(dataInizio) + " - " + mDateTimeFormat.format(dataFine));
            }
        } else if (calendarNow.get(Calendar.YEAR) != calendarStart.get(Calendar.YEAR)) {
            // Same-day events show the full start date and time, then " / " and only the end time.
            holder.mEventDate.setText(mDateYearTimeFormat.format(dataInizio) + " / " + mHourFormat.format(dataFine));
        } else {
            holder.mEventDate.setText(mDateTimeFormat.format(dataInizio) + " / " + mHourFormat.format(dataFine));
        }

        holder.mEventTitle.setText(item.getTitolo());
        holder.mEventPlace.setText(item.getLuogo());

        // The tag appears only when the section_events_v2 flag is on and the event has a category
        // tag; otherwise the view is hidden.
        if (holder.getContext().getResources().getBoolean(R.bool.section_events_v2) && item.getCategoriaTag() != null) {
            holder.mEventTag.setVisibility(VISIBLE);
            holder.mEventTag.setText(item.getCategoriaTag().toUpperCase(Locale.US));
        } else {
            holder.mEventTag.setVisibility(GONE);
        }

        // The logo is set only when both flags are on. The fair is looked up by the event's sigla,
        // and its icon name is resolved as a drawable resource identifier.
        if (holder.getContext().getResources().getBoolean(R.bool.section_events_v2)
                && holder.getContext().getResources().getBoolean(R.bool.has_events_from_multifair)) {
            Fair fair = DatabaseManager.getInstance(holder.getContext()).getFair(item.getSigla());
            if (fair != null) {
                String iconRes = fair.getIconRes();
                holder.mEventShowLogo.setVisibility(VISIBLE);
                holder.mEventShowLogo.setImageResource(holder.getContext().getResources().getIdentifier(iconRes, "drawable", "it.iegexpo.sig"));
            } else {
                holder.mEventShowLogo.setVisibility(GONE);
            }
        }
    }

    @Override public int getItemCount() {
        return mFilteredEventList.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getCodiceEvento();
    }

    private Event getItem(int position) {
        return mFilteredEventList.get(position);
    }

    @Override
    public void onItemClick(Event data) {
        mClickListener.onEventClick(data);
    }

    public static class ViewHolder extends ClickableViewHolderV2<Event> {

        @BindView(R.id.event_date)      TextView mEventDate;
        @BindView(R.id.event_title)     TextView mEventTitle;
        @BindView(R.id.event_tag)       TextView mEventTag;
        @BindView(R.id.event_place)     TextView mEventPlace;
        @BindView(R.id.event_show_logo) ImageView mEventShowLogo;

        public ViewHolder(View itemView, ClickableViewHolderInterface<Event> listener) {
            super(itemView, listener);

            ButterKnife.bind(this, itemView);
        }

    }

    public interface EventClickListener {
        void onEventClick(Event data);
    }

    /**
     * Rebuilds the filtered list from scratch on every call. An event must pass the text, fair,
     * category, date and hall criteria to be kept, and the original order is preserved.
     */
    public void doFilter() {
        mFilteredEventList.clear();

        // A null or empty source leaves the result empty, so the listener receives onNothingFound.
        if (mEventList != null && mEventList.size() != 0) {
            Calendar calendarFilter = null, calendarFilterEnd = null, calendarEvent = null;
            // The date window runs from the selected instant to exactly one day later. Example:
            // selecting 10/03 00:00 keeps an event starting at 11/03 00:00 but drops one starting
            // at 11/03 00:01, because both before and after are strict.
            if (mSelectedDate != null) {
                calendarFilter = GregorianCalendar.getInstance();
                calendarFilter.setTime(mSelectedDate);

                calendarFilterEnd = GregorianCalendar.getInstance();
                calendarFilterEnd.setTime(mSelectedDate);
                calendarFilterEnd.add(Calendar.DAY_OF_YEAR, 1);
            }

            for (Event event : mEventList) {
                // Search and category use case-insensitive contains, and category also ignores
                // spaces. Events with a null title or null category tag pass those two checks. The
                // fair check is an exact equals, so a null sigla fails whenever a fair is
                // selected.
                if ((!TextUtils.isEmpty(mSearchText) && event.getTitolo() != null
                        && !event.getTitolo().toUpperCase(Locale.US).contains(mSearchText.toUpperCase(Locale.US))
                ) || (mSelectedFair != null && !mSelectedFair.equals(event.getSigla())
                ) || (mSelectedCategory != null && event.getCategoriaTag() != null && !event.getCategoriaTag().toUpperCase(Locale.US).replace(" ", "").contains(mSelectedCategory.toUpperCase(Locale.US).replace(" ", "")))) {
                    continue;
                }

                if (calendarFilter != null) {
                    calendarEvent = GregorianCalendar.getInstance();
                    calendarEvent.setTime(event.getDataInizio());

                    if (calendarEvent.before(calendarFilter) || calendarEvent.after(calendarFilterEnd)) {
                        continue;
                    }
                }

                // The hall must equal the event's place exactly, with case significant.
                if (mSelectedHall != null && !mSelectedHall.equals(event.getLuogo())) {
                    continue;
                }

                mFilteredEventList.add(event);
            }
        }

        // The listener is notified before the RecyclerView is refreshed, so it can toggle
        // empty-state views in the same pass.
        if (mFilterResultListener != null) {
            if (mFilteredEventList.size() == 0) {
                mFilterResultListener.onNothingFound();
            } else {
                mFilterResultListener.onSomethingFound();
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Clears every criterion and refilters, so the whole source list is shown again.
     */
    public void resetFilters() {
        mSearchText = null;
        mSelectedFair = null;
        mSelectedCategory = null;
        mSelectedDate = null;
        mSelectedHall = null;

        doFilter();
    }

    /**
     * Takes effect only on the next doFilter call.
     */
    public void setSearchText(String searchText) {
        this.mSearchText = searchText;
    }

    public void setSelectedFair(String selectedFair) {
        this.mSelectedFair = selectedFair;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.mSelectedCategory = selectedCategory;
    }

    public void setSelectedDate(Date selectedDate) {
        this.mSelectedDate = selectedDate;
    }

    public void setSelectedHall(String selectedHall) {
        this.mSelectedHall = selectedHall;
    }

    public interface FilterResultListener {
        void onSomethingFound();
        void onNothingFound();
    }
}
