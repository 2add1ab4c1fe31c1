/*
 * Base fragment that inflates the layout from getLayoutId, binds ButterKnife views, and then calls
 * initView and initData in that order. It also offers date and time helpers whose field order
 * follows the locale's country. Year/month/day is used for CN and TW, month/day/year for a fixed
 * list of countries, and day/month/year for all others.
 */
package com.teldalia.zeround2.base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.interf.BaseFragmentInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyBaseFragment extends Fragment implements View.OnClickListener,
        BaseFragmentInterface {
    private Unbinder unbinder;
    public Bundle args;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once in onCreate; it is null when no arguments were set.
        args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses need to override getLayoutId, since the default 0 names no layout.
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens before initView so that subclass hooks see bound fields; the unbinder is
        // kept for onDestroy.
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        initData();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no view was ever created, for example if onViewCreated never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onClick(View view) {

    }

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {

    }

    /**
     * Replaces the host's content_frame without animations and without adding to the back stack.
     */
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction transaction =
                getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }
    public static final int DATE_FORMAT_ASIA = 1;
    public static final int DATE_FORMAT_EUROPE = 2;
    public static final int DATE_FORMAT_OTHER = 3;

    /**
     * month is zero-based and gets +1; for example (2024, 0, 5) gives "2024/01/05" in the ASIA
     * order, "01/05/2024" in the EUROPE order and "05/01/2024" otherwise. %02d pads to at least
     * two digits and does not shorten the year.
     */
    public String jointDate(int year, int month, int day){
        String strResult = "";
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                strResult = String.format("%02d", year) + "/" +
                        String.format("%02d", month + 1) + "/" +
                        String.format("%02d", day);
                break;
            case DATE_FORMAT_EUROPE:
                strResult = String.format("%02d", month + 1) + "/" +
                        String.format("%02d", day) + "/" +
                        String.format("%02d", year);
                break;
            default:
                strResult = String.format("%02d", day) + "/" +
                        String.format("%02d", month + 1) + "/" +
                        String.format("%02d", year);
                break;
        }
        return strResult;

    }
    /**
     * Zero-pads both parts, so (9, 5) gives "09:05".
     */
    public String jointTime(int hour, int min){
        String strResult = "";
        strResult = String.format("%02d", hour) + ":" +
                    String.format("%02d", min);
        return strResult;
    }

    /**
     * Only the country code of the current configuration locale is checked; an empty or unlisted
     * country gives DATE_FORMAT_OTHER.
     */
    public int getDateFormatType() {
        String strLocal = getResources().getConfiguration().locale.getCountry();
        if (strLocal.equals("CN") || strLocal.equals("TW"))
            return DATE_FORMAT_ASIA;
        else if (strLocal.equals("US") || strLocal.equals("GB") ||
                 strLocal.equals("AU") || strLocal.equals("CA") ||
                 strLocal.equals("IE") || strLocal.equals("IN") ||
                 strLocal.equals("NZ") || strLocal.equals("SG") ||
                 strLocal.equals("ZA"))
            return DATE_FORMAT_EUROPE;
        return DATE_FORMAT_OTHER;
    }  
    /**
     * Expects the same order as jointDate followed by " HH:mm" and returns null, after printing
     * the stack trace, when parsing fails.
     */
    public Date StringToDate(String strDate) {
        SimpleDateFormat format;
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                break;
            case DATE_FORMAT_EUROPE:
                format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                break;
            default:
                format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                break;
        }
        format.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
    public  String DateToTime(Date date){
        // Always 24-hour hours and minutes in the default time zone, whatever the locale.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String dateString = format.format(date);
        return dateString;

    }
    /**
     * Same field order as jointDate and StringToDate, without the time part.
     */
    public  String DateToDay(Date date){
        SimpleDateFormat format;
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                format = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case DATE_FORMAT_EUROPE:
                format = new SimpleDateFormat("MM/dd/yyyy");
                break;
            default:
                format = new SimpleDateFormat("dd/MM/yyyy");
                break;
        }
        String dateString = format.format(date);
        return dateString;
    }
}
