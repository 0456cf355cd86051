/*
 * Inflates the slide-show layout and keeps a reference to its ViewPager; no pages or adapter are
 * set in the code shown.
 */
package com.brametix.getirali.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brametix.getirali.R;

public class SlideShowFragment extends Fragment{

    ViewPager pager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_slide_show,container,false);

        pager= view.findViewById(R.id.view_pager);



        return view;
    }




}
