/*
 * A Parcelable model of one community, filled from JSON through Gson's @SerializedName keys and
 * handed between Android components by parcelling. Most fields hold resource names rather than
 * ids, and each name is resolved at runtime with getIdentifier against a fixed package name. Icon
 * getters resolve a drawable name this way and, when the section_community_paint_icons flag is
 * set, tint it with the colour named by colorRes. Nested EventFilter entries pair a name resource
 * with a filter key and parcel in the same way. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.dravonor.android.database.bean;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dravonor.android.R;
import com.dravonor.android.views.TintedBitmapDrawable;

import java.util.List;

public class Community implements Parcelable{
    @SerializedName("name_res")
    private String nameRes;
    @SerializedName("subtitle_res")
    private String subtitleRes;
    @SerializedName("filter_name")
    private String filterName;
    @SerializedName("description_res")
    private String descriptionRes;
    @SerializedName("icon_res")
    private String iconRes;
    @SerializedName("big_icon_res")
    private String bigIconRes;
    @SerializedName("color_res")
    private String colorRes;

    private int position;
    /**
     * Gson runs the no-arg constructor when one exists, so a JSON object without this key keeps
     * the default of true.
     */
    @SerializedName("has_exhibitors")
    private boolean hasExhibitors = true;
    @SerializedName("events_filters")
    private List<EventFilter> eventFilters;

    @SerializedName("has_external_link")
    private boolean hasExternalLink = false;

    @SerializedName("external_link_title_res")
    private String externalLinkTitleRes;

    @SerializedName("external_link_dest_res")
    private String externalLinkDestRes;

    public Community() {
    }

    public int getPosition() {
        return position;
    }

    public boolean isHasExhibitors() {
        return hasExhibitors;
    }

    public String getNameRes() {
        return nameRes;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getColorRes() {
        return colorRes;
    }

    public String getSubtitleRes() {
        return subtitleRes;
    }

    public String getDescriptionRes() {
        return descriptionRes;
    }

    public String getIconRes() {
        return iconRes;
    }

    public Drawable getIcon(Context context) {
        return getIconInternal(context, getIconRes());
    }

    public String getBigIconRes() {
        return bigIconRes;
    }

    public Drawable getBigIcon(Context context) {
        return getIconInternal(context, getBigIconRes());
    }

    /**
     * Resolves res as a drawable name; if no such drawable exists, getIdentifier returns 0 and
     * getDrawable throws Resources.NotFoundException. Both tinting branches also need colorRes to
     * name a colour resource, or getColor fails the same way.
     */
    private Drawable getIconInternal(Context context, String res) {
        if (context.getResources().getBoolean(R.bool.section_community_paint_icons)) {
            Drawable iegOttoDrawable = context.getResources().getDrawable(context.getResources().getIdentifier(res, "drawable", "it.iegexpo.sig"));

            // Bitmaps are rebuilt as a TintedBitmapDrawable. Any other drawable gets a SRC_IN colour
            // filter, which paints its opaque pixels, applied to the instance returned by getDrawable.
            if (iegOttoDrawable instanceof BitmapDrawable) {
                return new TintedBitmapDrawable(context.getResources(),
                        context.getResources().getIdentifier(res, "drawable", "it.iegexpo.sig"),
                        context.getResources().getColor(context.getResources().getIdentifier(getColorRes(), "color", "it.iegexpo.sig")));
            } else {
                iegOttoDrawable.setColorFilter(
                        new PorterDuffColorFilter(context.getResources().getColor(context.getResources().getIdentifier(getColorRes(), "color", "it.iegexpo.sig")), PorterDuff.Mode.SRC_IN));

                return  iegOttoDrawable;
            }
        } else {
            // With the flag off, the drawable is returned as defined, untinted.
            return context.getResources().getDrawable(context.getResources().getIdentifier(res, "drawable", "it.iegexpo.sig"));
        }
    }

    public List<EventFilter> getEventFilters() {
        return eventFilters;
    }

    public boolean isHasExternalLink() {
        return hasExternalLink;
    }

    public String getExternalLinkTitleRes() {
        return externalLinkTitleRes;
    }

    public String getExternalLinkDestRes() {
        return externalLinkDestRes;
    }

    /**
     * Reads in the same order writeToParcel writes. Adding, removing or reordering a field on only
     * one side shifts every later read, so the two must change together.
     */
    protected Community(Parcel in) {
        position = in.readInt();
        // Booleans travel as one byte: 1 for true, 0 for false.
        hasExhibitors = in.readByte() != 0;
        nameRes = in.readString();
        filterName = in.readString();
        colorRes = in.readString();
        subtitleRes = in.readString();
        descriptionRes = in.readString();
        iconRes = in.readString();
        bigIconRes = in.readString();
        // Pairs with writeTypedList; a null list is written as length -1 and read back here as
        // null, not as an empty list.
        eventFilters = in.createTypedArrayList(EventFilter.CREATOR);
        hasExternalLink = in.readByte() != 0;
        externalLinkTitleRes = in.readString();
        externalLinkDestRes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeByte((byte) (hasExhibitors ? 1 : 0));
        dest.writeString(nameRes);
        dest.writeString(filterName);
        dest.writeString(colorRes);
        dest.writeString(subtitleRes);
        dest.writeString(descriptionRes);
        dest.writeString(iconRes);
        dest.writeString(bigIconRes);
        dest.writeTypedList(eventFilters);
        dest.writeByte((byte) (hasExternalLink ? 1 : 0));
        dest.writeString(externalLinkTitleRes);
        dest.writeString(externalLinkDestRes);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are set.
        return 0;
    }

    /**
     * Required by Parcelable so that Parcel and Intent readers can rebuild a Community.
     */
    public static final Creator<Community> CREATOR = new Creator<Community>() {
        @Override
        public Community createFromParcel(Parcel in) {
            return new Community(in);
        }

        @Override
        public Community[] newArray(int size) {
            return new Community[size];
        }
    };

    /**
     * One event filter choice: a name resource and a filter key. Both are parcelled as strings in
     * the order they are declared.
     */
    public static class EventFilter implements Parcelable {
        @SerializedName("name_res")
        private String nameRes;

        @SerializedName("filter_res")
        private String filterRes;

        public String getNameRes() {
            return nameRes;
        }

        public String getFilterRes() {
            return filterRes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.nameRes);
            dest.writeString(this.filterRes);
        }

        public EventFilter() {
        }

        /**
         * Must read nameRes before filterRes, matching writeToParcel.
         */
        protected EventFilter(Parcel in) {
            this.nameRes = in.readString();
            this.filterRes = in.readString();
        }

        public static final Parcelable.Creator<EventFilter> CREATOR = new Parcelable.Creator<EventFilter>() {
            @Override
            public EventFilter createFromParcel(Parcel source) {
                return new EventFilter(source);
            }

            @Override
            public EventFilter[] newArray(int size) {
                return new EventFilter[size];
            }
        };
    }
}
