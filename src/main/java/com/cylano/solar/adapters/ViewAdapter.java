/*
 * Drives a ViewPager with one page per saved location followed by one search page. Location pages
 * are PageFragment instances carrying their Location as an argument. The last page is a
 * SearchFragment given the whole list, and its close button either returns to the last location
 * page or swaps the pager for the activity's grid. As the page listener, it saves the selected
 * position, reports views to analytics, opens or closes search and pauses the page being left. A
 * Location-to-index map must be kept in step with the list through setDataset or
 * setObjectHashPositionsAfterDeleteElement.
 */
package com.cylano.solar.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.cylano.solar.custom.CustomViewPager;
import com.cylano.solar.dao.SharedPreffs;
import com.cylano.solar.fragments.BasePageFragment;
import com.cylano.solar.fragments.PageFragment;
import com.cylano.solar.fragments.SearchFragment;
import com.cylano.solar.holders.Location;
import com.cylano.solar.ui.SolarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ViewAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener  {
    /**
     * Chooses what the search page's close button does: true scrolls back to the last location
     * page, and false hides the pager and shows the grid and options. Every close sets it back to
     * true.
     */
    public boolean fromViewPager = true;
    private SearchFragment.IOnExistingLocationSelected onExistingLocationSelected;
    /**
     * A one-shot flag that makes the next onPageSelected update the search page even while the
     * grid is visible; it is cleared as soon as it is used.
     */
    public boolean forceKeyboard;

    private ArrayList<Fragment> fragments;
    public boolean isFaderOn;
    private ArrayList<Location> objects;
    private HashMap<Location, Integer> objectHashPositions;
    private FragmentManager fm;
    private int id;
    private CustomViewPager viewPager;
    private SolarActivity activity;

    /**
     * The previously selected position, used in onPageSelected to deselect search and to pause the
     * page being left.
     */
    int lastPage;

    public ViewAdapter(SolarActivity activity, FragmentManager fm,
                       ArrayList<Location> objects, int id, CustomViewPager viewPager) {
        super(fm);
        fragments = new ArrayList<Fragment>();
        int size = objects.size();
        objectHashPositions = new HashMap<Location, Integer>(size + 1);
        for (int i = 0; i < size; i++) {
            objectHashPositions.put(objects.get(i), i);
        }
        this.objects = objects;
        this.fm = fm;

        this.activity = activity;
        this.viewPager = viewPager;
        this.id = id;
    }
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so the pages follow a reordered or shortened list.
        return POSITION_NONE;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        if (position < objects.size()) {

            Log.d("test", "creating page fragment");

            fragment = new PageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("location", objects.get(position));
            fragment.setArguments(bundle);
            // Every created fragment is recorded here so refresh can remove it from the
            // FragmentManager.
            fragments.add(fragment);
        } else {

            fragment = SearchFragment.getInstance(fm,
                    getFragmentTag(position));
            Bundle bundle = new Bundle();
            bundle.putSerializable("locations", objects);
            // Fragment.setArguments throws IllegalStateException once a fragment is active; that
            // failure is ignored, and the fragment keeps its earlier arguments.
            try {
                fragment.setArguments(bundle);
            } catch (Exception e) {
            }

            final SearchFragment searchFragment = (SearchFragment)fragment;
            searchFragment.setOnCloseButtonClickListener(new SearchFragment.IOnCloseButtonClick() {
                @Override
                public void onClick() {
                    if (fromViewPager) {

                        activity.view_pager.setCurrentItem(objects
                                .size() - 1, true);
                    } else {

                        activity.view_pager.setVisibility(View.GONE);
                        activity.draggablegridview.setVisibility(View.VISIBLE);
                        activity.rl_options.setVisibility(View.VISIBLE);
                        activity.view_pager.setVisibility(View.GONE);
                        searchFragment.onPageDeselected();

                    }
                    fromViewPager = true;

                }
            });

            searchFragment.setOnExistingLocationSelectedListener(onExistingLocationSelected);


            fragments.add(fragment);
        }

        return fragment;
    }

    public void switchPositions(int oldPos, int newPos) {
    }




    public int getObjectPosition(Location loc) {
        // Unboxing the map value throws NullPointerException for a Location the map does not hold.
        return objectHashPositions.get(loc);
    }

    public void refresh() {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {//remove every single fragment added
                                           // by the adapter
                fm.beginTransaction().remove(fragments.get(i)).commit();
            }
        }

    }

    @Override
    public int getCount() {
        return objects.size() + 1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll, position is the leftmost page in view, and that page gets its scroll
        // state reset.
        Fragment fragment = getFragment(position);
        if (fragment != null && fragment instanceof BasePageFragment) {
            ((BasePageFragment) fragment).resetOnScroll();

        }
    }


    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < objects.size()) {
            // Only location pages save their position, so the search page at index size is
            // skipped.
            SharedPreffs.putPagePosition(activity, position, objects.get(position).l);
        }

        try {
            if(position<objects.size()) {
                EasyTracker.getTracker().sendView("Side Scroller/zmw:"+objects.get(position).zmw);
            }
        } catch (Exception e) {

        }

        try {
        // Page 0 and the search page each send a different onFreshInstall code to page 0. A
        // missing page 0 or a failed cast is swallowed.
        if(position == 0){
            ((BasePageFragment)getFragment(0)).onFreshInstall(6);
        }
            if(position == objects.size()){
                SharedPreffs.setSwipeOccured(activity);
                ((BasePageFragment)getFragment(0)).onFreshInstall(5);

            }
        } catch (Exception e) {

        }



        viewPager.setPosition(position);
        Fragment searchPage = getFragment(objects.size());
        // The search page hears about selection only while the grid is hidden, unless
        // forceKeyboard asks for it once.
        if ((searchPage != null && activity.draggablegridview.getVisibility() != View.VISIBLE)|| forceKeyboard) {
            forceKeyboard = false;


            try {
                SearchFragment searchFragment = (SearchFragment) searchPage;
                if (position == objects.size()) {

                    searchFragment.onPageSelected();
                } else if (lastPage == objects.size()) {
                    searchFragment.onPageDeselected();
                }
            } catch (Exception e) {
            }

        }
        // lastPage is read here before it is overwritten. If the same page is selected again, it
        // is paused and then unpaused, so it ends up unpaused.
        Fragment lastViewed = getFragment(lastPage);
        if (lastViewed != null && lastViewed instanceof BasePageFragment) {
            ((BasePageFragment) lastViewed).isThunderPaused = true;
        }

        lastPage = position;
        Fragment shownViewed = getFragment(position);
        if (shownViewed != null && shownViewed instanceof BasePageFragment) {
            ((BasePageFragment) shownViewed).isThunderPaused = false;
        }
    }

    public void forceKeyboard() {
        try {
            // If the search page has not been created yet, the lookup returns null and the
            // resulting failure is swallowed.
            SearchFragment searchFragment = (SearchFragment) getFragment(objects.size());
            searchFragment.onPageSelected();
        } catch (Exception e) {

        }

    }

    public void setDataset(ArrayList<Location> locations) {
        this.objects = locations;
        // the positions are those of the new list
        objectHashPositions.clear();
        for (int i = 0; i < locations.size(); i++) {
            objectHashPositions.put(locations.get(i), i);
        }

    }

    public Fragment getFragment(int position) {
        // This is the tag format FragmentPagerAdapter gives the fragments it adds, so a page is
        // found only if it has been created and id is the container id the pager uses.
        String tag = "android:switcher:" + id + ":" + position;
        return fm.findFragmentByTag(tag);
    }

    public String getFragmentTag(int position) {
        return "android:switcher:" + id + ":" + position;
    }

    public void setObjectHashPositionsAfterDeleteElement(int position) {
        // Iterating over a copy's keys lets entries in the real map be removed and re-added
        // without a ConcurrentModificationException.
        HashMap<Location, Integer> auxObjectHashPositions = (HashMap<Location, Integer>) objectHashPositions
                .clone();
        Set<Location> set = auxObjectHashPositions.keySet();

        for (Location l : set) {
            int posLocation = objectHashPositions.get(l);
            // Every index at or past the deleted one drops by one, including the deleted element's
            // own entry. For example, with A:0, B:1, C:2 and position 1, the map becomes A:0, B:0,
            // C:1.
            if (posLocation >= position) {
                objectHashPositions.remove(l);
                objectHashPositions.put(l, posLocation - 1);
            }
        }
    }

    public void setOnExistingLocationSelectedListener(SearchFragment.IOnExistingLocationSelected l ) {
        // The listener is handed only to search pages that getItem creates afterwards, so it must
        // be set before the search page is built.
        this.onExistingLocationSelected = l;
    }
}
