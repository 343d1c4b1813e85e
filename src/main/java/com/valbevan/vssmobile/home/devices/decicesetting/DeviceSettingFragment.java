/*
 * Shows two settings pages, BasicConfig and AdvancedConfig, in a CustomViewPager under two text
 * tabs, and allows moving between them based on whether the current device is online. When the
 * device is online, tab clicks move the pager. Page changes, from a click or a swipe, hide the
 * soft keyboard, store the page in AppSettings, recolor the tabs, and show the host title bar's
 * right button on page 0 but hide it on page 1. onActivityCreated must build the tabs and the
 * pager before findCurrentDevice, which reads the pager. The click, touch and page listeners share
 * lastClickedId and currentDevice.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.common.AppHolder;
import com.valbevan.vssmobile.db.DeviceManager;
import com.valbevan.vssmobile.device.BaseManager;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.LocationHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Device Setting
 */
public class DeviceSettingFragment extends Fragment {
    private LinearLayout tabLayout;

    private TextView tab1Text, tab2Text;

    private View tab1Indicator, tab2Indicator;

    /**
     * Page views in tab order, index 0 basic and 1 advanced. The adapter serves this list, so a
     * tab's index is also its pager position.
     */
    private List<View> pageViews, pendingViews;

    private CustomViewPager viewPager;

    private Bundle savedInstanceState = null;

    private LocationHelper actionHelper;

    private AppSettings settingsManager;

    /**
     * View id of the tab of the page last shown, or -1 until the first accepted click or swipe.
     * A repeated click on that same tab is ignored.
     */
    private int lastClickedId = -1;

    /**
     * Device whose id matches the host's current device id, or null if none matched. When it is
     * null, tab clicks only show the offline toast.
     */
    private Channel currentDevice;

    private DeviceManager deviceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        View view = inflater.inflate(R.layout.fragment_devices_setting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingsManager = AppSettings.getInstance(getActivity());
        actionHelper = new LocationHelper();
        deviceManager = DeviceManager.getInstance(getContext());
        // Kept so onPageSelected can look up the tab views again by id.
        tabLayout = (LinearLayout) getView().findViewById(R.id.device_setting_fragment_home);


        // Order matters: findCurrentDevice calls viewPager.setScanScroll, so the pager must exist
        // first. resetTabColors, called from the page listener, needs the tab fields set by
        // initTabs.
        initTabs();
        initViewPager();
        findCurrentDevice();
    }

    /**
     * Finds the current device and passes its online state to viewPager.setScanScroll. Returns 1
     * when found and -1 when not; in that case scan scroll is left untouched.
     */
    private int findCurrentDevice() {
        int currentDeviceID = AppHolder.getInstance().getSettingHost().getCurrentDeviceId();
        for (Channel device : BaseManager.getInstance().getDeviceList()) {
            // Ids are compared as strings: a current id of 12 matches a device whose getDeviceId()
            // is "12". The loop does not stop at a match, so with duplicate ids the last match
            // wins.
            if (device.getDeviceId().equals(String.valueOf(currentDeviceID))) {
                currentDevice = device;
            }
        }
        if (currentDevice != null) {
            if (Logic.instance().getDeviceState(currentDevice.getDeviceId()).online) {
                viewPager.setScanScroll(true);
            } else {
                viewPager.setScanScroll(false);
            }
        }
        if (currentDevice == null) {
            return -1;
        } else {
            return 1;
        }

    }

    /**
     * Tab 1 is highlighted here by hand because the pager is put on item 0 before its page
     * listener is attached, so onPageSelected never runs for the first page.
     */
    private void initTabs() {
        tab1Text = (TextView) getView().findViewById(R.id.device_setting_tv01);
        tab1Indicator = getView().findViewById(R.id.device_setting_view01);
        tab2Text = (TextView) getView().findViewById(R.id.device_setting_tv02);
        tab2Indicator = getView().findViewById(R.id.device_setting_view02);
        tab1Text.setOnClickListener(new TabClickListener(0));
        tab2Text.setOnClickListener(new TabClickListener(1));

        resetTabColors();
        tab1Text.setTextColor(Color.rgb(62, 154, 255));
        tab1Indicator.setVisibility(View.VISIBLE);

    }

    private void initViewPager() {
        viewPager = (CustomViewPager) getView().findViewById(R.id.home_viewpager);
        pageViews = new ArrayList<>();
        pendingViews = new ArrayList<>();

        pageViews.add(new BasicConfig(getActivity(), null));
        pageViews.add(new AdvancedConfig(getActivity(), null));


        ViewPagerAdapter vpa = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(vpa);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Runs for every touch event, so an offline device shows the toast on each down, move and
        // up. Returning false leaves the gesture to the pager either way.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentDevice != null) {
                    if (!Logic.instance().getDeviceState(currentDevice.getDeviceId()).online) {
                        ToastUtils.showToast(R.string.alertMsg72);
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Greys both tab texts and hides both indicators; callers then highlight the selected tab.
     */
    private void resetTabColors() {
        tab1Text.setTextColor(Color.rgb(130, 130, 130));
        tab1Indicator.setVisibility(View.INVISIBLE);
        tab2Text.setTextColor(Color.rgb(130, 130, 130));
        tab2Indicator.setVisibility(View.INVISIBLE);

    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            // Hides any open soft keyboard before the page state changes.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


            switch (position) {
                // Page 0 is accepted whether or not the device is online.
                case 0:
                    lastClickedId = R.id.device_setting_tv01;
                    settingsManager.setSettingPage(position);
                    resetTabColors();
                    AppHolder.getInstance().getSettingHost().titleBar.getBtn_right().setVisibility(View.VISIBLE);
                    ((TextView) tabLayout.findViewById(R.id.device_setting_tv01)).setTextColor(Color.rgb(62, 154, 255));
                    tabLayout.findViewById(R.id.device_setting_view01).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Page 1 needs an online device. When offline, only the toast appears, and
                    // lastClickedId, the saved page, the tab colors and the title bar button stay
                    // as they were.
                    if (Logic.instance().getDeviceState(currentDevice.getDeviceId()).online) {
                        lastClickedId = R.id.device_setting_tv02;
                        settingsManager.setSettingPage(position);
                        resetTabColors();
                        AppHolder.getInstance().getSettingHost().titleBar.getBtn_right().setVisibility(View.INVISIBLE);
                        ((TextView) tabLayout.findViewById(R.id.device_setting_tv02)).setTextColor(Color.rgb(62, 154, 255));
                        tabLayout.findViewById(R.id.device_setting_view02).setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showToast(R.string.alertMsg72);
                    }
                    break;

            }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Serves the fixed, pre-built page views; nothing is created or saved per position.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }


        @Override
        public int getCount() {
            return views.size();
        }


        /**
         * Adds the pre-built view at child index 0 and returns the view itself as the page key,
         * which isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            return null;
        }


        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Click handler for one tab; index is the pager position it selects, 0 or 1.
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // A click on the tab already recorded in lastClickedId does nothing, not even the
            // offline toast.
            if (lastClickedId != view.getId()) {
                if (currentDevice != null && Logic.instance().getDeviceState(currentDevice.getDeviceId()).online) {
                    lastClickedId = view.getId();
                    // Tab recoloring is left to onPageSelected, which setCurrentItem triggers only
                    // when the position actually changes.
                    viewPager.setCurrentItem(index);
                    settingsManager.setSettingPage(index);

                    // Same title bar rule as onPageSelected: the right button is shown on page 0
                    // and hidden on page 1.
                    if (index == 0) {
                        AppHolder.getInstance().getSettingHost().titleBar.getBtn_right().setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        AppHolder.getInstance().getSettingHost().titleBar.getBtn_right().setVisibility(View.INVISIBLE);
                    }
                } else {
                    ToastUtils.showToast(R.string.alertMsg72);
                }
            }
        }
    }
}
