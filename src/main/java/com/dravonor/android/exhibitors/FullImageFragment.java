/*
 * Builds a ViewPager whose PagerAdapter creates one ImageView per ExhibitorPicture from the
 * "key_images" argument, loads its url with Ion and removes the view again when the pager destroys
 * the page.
 */
package com.dravonor.android.exhibitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.ExhibitorPicture;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * The exhibitor's pictures full screen, one per page, opened at "key_index". MainActivity adds it
 * over the current screen, so its root is opaque and takes every touch.
 */
public class FullImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exhibitor_full_image, container, false);
        // Final so the anonymous adapter can read it; whoever creates the fragment must set both
        // key_images and key_index in its arguments.
        final ArrayList<ExhibitorPicture> images = getArguments().getParcelableArrayList("key_images");
        ViewPager pager = view.findViewById(R.id.full_image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup parent, int position) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The page must be added to the pager by the adapter itself; the returned view
                // doubles as the page key, which isViewFromObject compares by identity.
                parent.addView(image);
                Ion.with(image).load(images.get(position).getUrl());
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup parent, int position, @NonNull Object object) {
                parent.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Set after the adapter so the index falls within getCount; for example key_index 2 with 5
        // images opens the third picture.
        pager.setCurrentItem(getArguments().getInt("key_index"));
        return view;
    }
}
