/*
 * Shows one day's activity totals (steps, distance, minutes, calories) over a background the user
 * picks, ready for sharing. The background is either an endless-scrolling ViewPager of six images,
 * whose current page also picks the tag image and the filled indicator dot, or a photo that
 * onActivityResult gets back from the camera, crop or gallery. Switching to a photo hides the
 * pager, dots and photo button and turns the text white. Closing the photo restores them and black
 * text. init runs from onCreateView and looks up every view that the click, key and page handlers
 * later use. Back, by button or key, replaces this fragment with an ActivityFragment.
 */
package com.teldalia.zeround2.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FileChooser;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.Utility.Utils;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.json.ProfileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShareFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView date_tv;
    private ImageView img_tag, img_close, img_share_bg;
    private ImageView take_photo;

    private Calendar calendar;
    TextView step_tv;
    TextView dis_tv;
    TextView time_tv;
    TextView cal_tv;

    TextView step_unit_tv;
    TextView dis_unit_tv;
    TextView time_unit_tv;
    TextView cal_unit_tv;


    /**
     * The step count and active seconds come from the arguments in init and stay 0 when no
     * arguments are given.
     */
    private int currentPedo = 0;
    private int sportSeconds = 0;
    private LinearLayout ll_share;
    /**
     * Six indicator dots in page order. The selected page's dot shows circle_shape and the others
     * circle_white.
     */
    private List<ImageView> img_list = new ArrayList<>();

    private ViewPager viewPager;
    /**
     * Pager pages: pics.length + 2 image views, where index 0 and the last index show copies of
     * the last and first real images.
     */
    private List<ImageView> listviews;

    /**
     * Path of the cropped photo, read back when request code 112 returns.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/share_bg.jpg";

    // Images for the view pager and their matching tags
    private int[] pics = {R.drawable.share_boy1,
            R.drawable.share_boy2,
            R.drawable.share_boy3,
            R.drawable.share_boy4,
            R.drawable.share_boy5,
            R.drawable.share_boy6};
    /**
     * Indexed in step with pics, so tag[i] belongs to pics[i]. The gender check in init replaces
     * only pics, never tag.
     */
    private int[] tag = {R.drawable.share_tag1,
            R.drawable.share_tag2,
            R.drawable.share_tag3,
            R.drawable.share_tag4,
            R.drawable.share_tag5,
            R.drawable.share_tag6};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = inflater.inflate(R.layout.fragment_share, container, false);
        init(newLayout);
        return newLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus before the key listener below receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is consumed. The press returns false and passes on, so one
                // back press navigates once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onClickBackButton();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on RESULT_OK and only for three request codes: 111 shows the camera file after
     * RotateFile, 112 shows the cropped file and deletes the camera file, and 114 copies the
     * gallery image into TEMP_PATH and shows it. Any other code or result leaves the screen
     * unchanged.
     */
    private void imageResult(int requestCode, int resultCode, Intent data) {
        File pickFile;
        // TEMP_PATH is an absolute path: from N on it is opened as is; earlier versions resolve it
        // through FileChooser.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            pickFile = new File(TEMP_PATH);
        } else {
            pickFile = FileChooser.createFileObjFromPath(TEMP_PATH);
        }

        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                // camera
                RotateFile(pickFile);
                changeBackground(pickFile);
            } else if (requestCode == 112) {
                // crop
                changeBackground(cropFile);
                if (pickFile.exists()) {
                    pickFile.delete();
                }
                if (cropFile.exists()) {
                }
            } else if (requestCode == 114) {
                // gallery
                Uri selectedimg = data.getData();
                FileOutputStream out = null;
                try {
                    // The gallery image is re-encoded as a JPEG at quality 100 into TEMP_PATH, so
                    // it loads by path the same way as a camera file. On any exception the method
                    // returns before the background changes.
                    Bitmap bit = Utils.getBitmapFromUri(getActivity(), selectedimg);
                    out = new FileOutputStream(TEMP_PATH);
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    bit.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The file is opened through FileChooser here on every SDK level, unlike the
                // version check at the top.
                pickFile = FileChooser.createFileObjFromPath(TEMP_PATH);
                changeBackground(pickFile);

                //delete temp image
                File tempFile = new File(TEMP_PATH);
                tempFile.delete();

            }
        }
    }

    //change background image
    private void changeBackground(File file) {
        // The image is decoded from the file's absolute path. The pager, photo button and dots are
        // then hidden and the text turns white to stand out over the photo.
        Drawable _drawable = Drawable.createFromPath(file.getAbsolutePath());
        img_close.setVisibility(View.VISIBLE);
        img_share_bg.setImageDrawable(_drawable);
        viewPager.setVisibility(View.GONE);
        take_photo.setVisibility(View.GONE);

        resetCircle(false);
        initTextColor(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onClickBackButton();
                break;
            case R.id.btn_next:
                // Hands ll_share, the layout looked up in init, to the inherited shareView.
                shareView(ll_share);
                break;
            case R.id.take_photo:
                onClickTakePhoto();
                break;
            case R.id.img_close:
                closePhotoBg();
                break;
            default:
                break;
        }
    }

    //close photo background
    private void closePhotoBg() {
        // Reverses changeBackground. Dot colours are not reset here, so the dot selected before
        // the photo still marks the pager's current page.
        img_share_bg.setImageDrawable(null);
        img_close.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        take_photo.setVisibility(View.VISIBLE);

        resetCircle(true);
        initTextColor(true);
    }

    private void onClickBackButton() {
        // Each back press builds a new ActivityFragment and changeFragment swaps it in with
        // replace, so this fragment's screen state is dropped.
        ActivityFragment activityFragment = new ActivityFragment();
        changeFragment(activityFragment);
    }

    private void onClickTakePhoto() {
        onClickThumnailImageView();
    }

    private void init(View newLayout) {
        // For viewPager image
        String strProfileInfo = MySharedPreferences.GetProfile();
        // With no stored profile the boy images in pics stay in place.
        if (strProfileInfo != null) {
            ProfileInfo mProfileInfo = ProfileInfo.parse(strProfileInfo);
            // pics must be final before initViewPager runs, because the page count and each page's
            // image are read from it.
            if (mProfileInfo.gender.equals("FEMALE")) {
                pics = new int[]{R.drawable.share_girl1, R.drawable.share_girl2, R.drawable.share_girl3, R.drawable.share_girl4,
                        R.drawable.share_girl5, R.drawable.share_girl6};
            }
        }
        calendar = Calendar.getInstance();
        // KEY_DATA must hold a Date. The two counts default to 0. Without arguments the calendar
        // keeps the current time and all stats show 0.
        if (getArguments() != null) {
            Date date = (Date) getArguments().get("KEY_DATA");
            calendar.setTime(date);
            currentPedo = getArguments().getInt("KEY_DATA2", 0);
            sportSeconds = getArguments().getInt("KEY_DATA3", 0);
            Log.e("TAG", "currentPedo:" + currentPedo);
            Log.e("TAG", "sportSeconds:" + sportSeconds);
        }
        img_tag = (ImageView) newLayout.findViewById(R.id.img_tag);
        img_close = (ImageView) newLayout.findViewById(R.id.img_close);
        ll_share = (LinearLayout) newLayout.findViewById(R.id.ll_share);
        img_share_bg = (ImageView) newLayout.findViewById(R.id.iv_share_bg);
        ImageButton btn_back = (ImageButton) newLayout.findViewById(R.id.btn_back);
        ImageView btn_next = (ImageView) newLayout.findViewById(R.id.btn_next);
        date_tv = (TextView) newLayout.findViewById(R.id.date_tv);
        // getDateString reads calendar, so the arguments must be applied before this line.
        date_tv.setText(getDateString());
        take_photo = (ImageView) newLayout.findViewById(R.id.take_photo);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        take_photo.setOnClickListener(this);
        img_close.setOnClickListener(this);

        // The dots and tag view must exist before initViewPager, because selecting page 1 there
        // can reach onPageSelected, which writes to both. initData must finish before any call to
        // initTextColor, because that method sets colours on the text views it looks up.
        initCircleImg(newLayout);

        initData(newLayout);
        initViewPager(newLayout);
    }

    private void initCircleImg(View newLayout) {
        ImageView img_1 = (ImageView) newLayout.findViewById(R.id.img_1);
        ImageView img_2 = (ImageView) newLayout.findViewById(R.id.img_2);
        ImageView img_3 = (ImageView) newLayout.findViewById(R.id.img_3);
        ImageView img_4 = (ImageView) newLayout.findViewById(R.id.img_4);
        ImageView img_5 = (ImageView) newLayout.findViewById(R.id.img_5);
        ImageView img_6 = (ImageView) newLayout.findViewById(R.id.img_6);
        img_list.add(img_1);
        img_list.add(img_2);
        img_list.add(img_3);
        img_list.add(img_4);
        img_list.add(img_5);
        img_list.add(img_6);

        // The first dot starts filled, matching page 1, the first real image.
        img_list.get(0).setImageResource(R.drawable.circle_shape);
    }

    private void initData(View newLayout) {
        //data
        step_tv = (TextView) newLayout.findViewById(R.id.step_tv);
        dis_tv = (TextView) newLayout.findViewById(R.id.dis_tv);
        time_tv = (TextView) newLayout.findViewById(R.id.time_tv);
        cal_tv = (TextView) newLayout.findViewById(R.id.cal_tv);


        step_unit_tv = (TextView) newLayout.findViewById(R.id.step_unit_tv);
        dis_unit_tv = (TextView) newLayout.findViewById(R.id.dis_unit_tv);
        time_unit_tv = (TextView) newLayout.findViewById(R.id.time_unit_tv);
        cal_unit_tv = (TextView) newLayout.findViewById(R.id.cal_unit_tv);

        // Starts with black text because the pager, not a photo, is shown first.
        initTextColor(true);

        step_tv.setText("" + currentPedo);
        float dis = UnitChangeUtils.stepToDistance(currentPedo, ZeApplication.getInstance().getApplicationContext());

        // "%.01f" rounds to one decimal, for example 3.456 becomes "3.5". It uses the default
        // locale, so the separator may be a comma.
        dis_tv.setText(String.format("%.01f", dis));

        // Integer division truncates to whole minutes: 125 seconds shows "2" and 59 seconds shows
        // "0".
        time_tv.setText("" + (sportSeconds / 60));

        float cal = UnitChangeUtils.stepToCalories(currentPedo, ZeApplication.getInstance().getApplicationContext());
        cal_tv.setText(String.format("%.01f", cal));
    }

    private void initTextColor(boolean isViewPagerShow) {

        int textColor;

        // Black text goes over the pager images and white text over a user photo.
        if (isViewPagerShow) {
            textColor = getResources().getColor(R.color.text_black);
        } else {
            textColor = getResources().getColor(R.color.white);
        }
        step_tv.setTextColor(textColor);
        dis_tv.setTextColor(textColor);
        time_tv.setTextColor(textColor);
        cal_tv.setTextColor(textColor);
        step_unit_tv.setTextColor(textColor);
        dis_unit_tv.setTextColor(textColor);
        time_unit_tv.setTextColor(textColor);
        cal_unit_tv.setTextColor(textColor);
    }

    private String getDateString() {
        String strDay;
        SimpleDateFormat df;
        // getDateFormatType is inherited. The Asia pattern embeds CJK year and day characters, and
        // any type other than Asia or Europe puts the day before the month. Month and weekday
        // names follow the device's default locale.
        switch (getDateFormatType()) {
            case DATE_FORMAT_ASIA:
                df = new SimpleDateFormat("yyyy年 MMMM d日 EEEE");
                break;
            case DATE_FORMAT_EUROPE:
                df = new SimpleDateFormat("EEEE MMMM d yyyy");
                break;
            default:
                df = new SimpleDateFormat("EEEE d MMMM yyyy");
                break;
        }
        strDay = df.format(calendar.getTime());
        return strDay;
    }

    private void initViewPager(View newLayout) {
        viewPager = (ViewPager) newLayout.findViewById(R.id.view_pager);

        listviews = new ArrayList<>();

        // one extra page at each end for endless scrolling
        int length = pics.length + 2;
        for (int i = 0; i < length; i++) {
            ImageView iv = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);

            // Expand image view to pager screen
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            listviews.add(iv);
        }

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new ViewPagerAdapter());
        // Starting on page 1 leaves page 0 to the left, so the user can scroll left from the first
        // image into the wrap.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();// 开启碎片事务
        // 使用replace方法替换Fragment
        fragmentTransaction.setCustomAnimations(0, 0, 0, 0);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Jump from the extra end pages to the matching real page
        int pageIndex;
        if (position == 0) {
            pageIndex = pics.length;
        } else if (position == pics.length + 1) {
            pageIndex = 1;
        } else {
            pageIndex = position;
        }

        if (position != pageIndex) {
            // Passing false skips the smooth scroll, so the jump from a copy to its real page is
            // not visible.
            viewPager.setCurrentItem(pageIndex, false);
        }

        // The tag is chosen from the original position, so it matches the page shown after the
        // jump. Position 0 gives tag[5], position 7 gives tag[0] and position 3 gives tag[2].
        if (position == 0) {
            img_tag.setImageResource(tag[tag.length - 1]);
        } else if (position == tag.length + 1) {
            img_tag.setImageResource(tag[0]);
        } else {
            img_tag.setImageResource(tag[position - 1]);
        }

        // All dots are cleared first, so exactly one ends up filled.
        resetCircleColor();

        // Uses the same mapping as the tag: position 0 fills the sixth dot, position 7 fills the
        // first and position 3 fills the third.
        if (position == 0) {
            img_list.get(img_list.size() - 1).setImageResource(R.drawable.circle_shape);
        } else if (position == tag.length + 1) {
            img_list.get(0).setImageResource(R.drawable.circle_shape);
        } else {
            img_list.get(position - 1).setImageResource(R.drawable.circle_shape);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the prebuilt views in listviews instead of creating new ones, and sets each page's
     * image only when the page is attached.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the bitmap frees the image of a detached page. instantiateItem sets it
            // again when the page comes back.
            ImageView view = listviews.get(position);
            container.removeView(view);
            view.setImageBitmap(null);
        }

        /**
         * The image index is shifted by one to allow for the leading copy. With six images, page 0
         * shows pics[5], the last page (7) shows pics[0] and page 3 shows pics[2].
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For viewPager image
            if (position == 0) {
                listviews.get(position).setImageResource(pics[pics.length - 1]);
            } else if (position == listviews.size() - 1) {
                listviews.get(position).setImageResource(pics[0]);
            } else {
                listviews.get(position).setImageResource(pics[position - 1]);
            }

            container.addView(listviews.get(position));
            return listviews.get(position);
        }

        @Override
        public int getCount() {
            return listviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches its key by identity.
            return view == object;
        }
    }

    private void resetCircleColor() {
        for (ImageView iv : img_list) {
            iv.setImageResource(R.drawable.circle_white);
        }
    }

    /**
     * true shows all six dots, for the pager, and false hides them, for a photo background.
     */
    private void resetCircle(Boolean isTrue) {
        if (isTrue) {
            for (ImageView iv : img_list) {
                iv.setVisibility(View.VISIBLE);
            }
        } else {
            for (ImageView iv : img_list) {
                iv.setVisibility(View.GONE);
            }
        }

    }
}
