package com.torvatec.xiaoshihuoban.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvatec.xiaoshihuoban.bean.MusicCategory;

import java.util.List;

/**
 * Pages of the music screen: one fragment per category, titled with the category's name (the
 * TabLayout takes its tab texts from these titles).
 */
public class MyMusicAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragment;
    private List<MusicCategory> listCategory;

    public MyMusicAdapter(FragmentManager fm, Context context, List<Fragment> listFragment, List<MusicCategory> listCategory) {
        super(fm);
        this.listFragment = listFragment;
        this.listCategory = listCategory;
    }

    @Override
    public Fragment getItem(int i) {
        return listFragment.get(i);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listCategory.get(position).getName();
    }
}
