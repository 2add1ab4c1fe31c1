/*
 * Lets the user pick a profile avatar, either one of twelve built-in drawables shown in two grids
 * or a camera shot or gallery image that goes through RotateFile and doCropImage, and shows it as
 * a rounded thumbnail. Activity results arrive in imageResult, which chains camera and gallery
 * results into a crop request and reads the cropped image back from PHOTO_PATH. Grid taps and crop
 * results set selectedBitmap and bChange, and the save button then writes selectedBitmap to
 * PHOTO_PATH and stores a rounded copy as the application-wide photo. The isFromNickname argument
 * read in init decides whether back and save return to the nickname screen or the profile screen.
 */
package com.teldalia.zeround2.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FileChooser;
import com.teldalia.zeround2.ZeApplication;
import com.teldalia.zeround2.client.json.ProfileInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AvatarFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = AvatarFragment.class.getSimpleName();

    /**
     * Request codes that imageResult compares against to tell camera, crop and gallery results
     * apart.
     */
    public static final int REQUEST_CODE_CAMERA = 111;
    public static final int REQUEST_CODE_CROP_IMAGE = 112;
    public static final int REQUEST_CODE_PHOTO = 114;

    /**
     * Shared file for the crop output and the saved avatar; the crop result, saveAvatarLocal and
     * the initAvatar fallback all read this same path.
     */
    protected String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/Download/photo.jpg";

    private ImageView img_head;

    private GridView femaleGridview;
    private GridView maleGridview;

    /**
     * Drawable ids for the female grid; listChoice holds a 0 or 1 flag at the same index for each
     * of them.
     */
    private ArrayList<Integer> femaleFlag;
    private ArrayList<Integer> listChoice;


    /**
     * Same pairing for the male grid: maleChoice marks which maleFlag entry is checked.
     */
    private ArrayList<Integer> maleFlag;
    private ArrayList<Integer> maleChoice;

    private FemaleAdapter femaleAdapter;
    private MaleAdapter maleAdapter;


    /**
     * Set by grid taps and by a decoded crop result; save writes nothing while it is false.
     */
    private boolean bChange = false;
    private ProgressDialog dialog = null;


    /**
     * Unrounded bitmap that save writes to disk. Every path that sets bChange also sets this, so
     * it is non-null whenever save writes.
     */
    private Bitmap selectedBitmap;

    /**
     * Taken from the arguments and handed back unchanged to NickNameFragment.
     */
    private ProfileInfo profileInfo;


    /**
     * Read from the "KEY_DATA" argument; picks the nickname screen or the profile screen as the
     * target of back and save.
     */
    private boolean isFromNickname = false;



    /**
     * init must run here, since img_head, the grids and both adapters it creates are used by every
     * later handler.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newLayout = null;

        newLayout = inflater.inflate(R.layout.fragment_avatar, container, false);

        init(newLayout);


        return newLayout;
    }



    /**
     * Registers only while started, so onEventMainThread is delivered between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }


    /**
     * Focus is requested again on each resume so the key listener keeps getting keys. Only the
     * release of the back key is consumed, and it always goes to ProfileFragment, whatever
     * isFromNickname says. Every other key event returns false and passes on.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean result = true;

                if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ){

                    changeFragment(new ProfileFragment());

                }else{
                    result =  false;
                }

                return result;
            }
        });
    }


    /**
     * Called for MessageEvent posts from the event bus while the fragment is registered.
     */
    public void onEventMainThread( MessageEvent event ){

        event.getMessageId();
    }




    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.btn_back:
                onClickBackButton();
                break;

            case R.id.btn_save:
                onClickSaveButton();
                break;

            case R.id.img_head:
                onClickThumnailImageView();
                break;

        }

    }

    private void onClickBackButton(){
        if ( isFromNickname ){
            toNickName();
        }else{
            changeFragment(new ProfileFragment());
        }
    }


    /**
     * Passes profileInfo under the "profileInfo" key. It is null when the fragment was created
     * without arguments.
     */
    private void toNickName(){

        Bundle bundle = new Bundle();
        bundle.putSerializable("profileInfo", profileInfo );

        NickNameFragment fragment = new NickNameFragment();
        fragment.setArguments(bundle);
        changeFragment(fragment);
    }


    private void onClickSaveButton(){

        // Coming from the nickname flow, save writes only if an avatar was picked or cropped, and
        // always returns there. From the profile flow, nothing happens unless an avatar was picked
        // or cropped.
        if ( isFromNickname ){
            if ( bChange ) {
                saveAvatarLocal();
            }
            toNickName();
        }else{
            if ( bChange ) {
                saveAvatarLocal();
                changeFragment(new ProfileFragment());
            }
        }

    }

    /**
     * Deletes any old file, writes selectedBitmap through BitmapToFile, then decodes the written
     * file again and stores its rounded form as the application-wide photo. If the file cannot be
     * decoded, the application-wide photo keeps its previous value.
     */
    private void saveAvatarLocal(){

        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
        if (cropFile.exists()){
            cropFile.delete();
        }
        BitmapToFile(cropFile, selectedBitmap);


        Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());
        if ( drawable != null ){
            Bitmap cropImage = ((BitmapDrawable) drawable).getBitmap();
            ZeApplication.getInstance().setBitmapPhoto(getRoundedShape(cropImage));
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageResult(requestCode, resultCode, data);
    }


    /**
     * For a camera result (111), the temp file is rotated and cropped into PHOTO_PATH. That crop
     * comes back as 112, whose decoded image becomes selectedBitmap. A gallery result (114) is
     * first written as a JPEG to TEMP_PATH and then follows the same rotate and crop path.
     */
    private void imageResult( int requestCode, int resultCode, Intent data ){


        File imageFile = null;
        // TEMP_PATH is an absolute path: on API 24 and above the temp file is opened as is; below
        // that, FileChooser resolves TEMP_PATH directly.
        if (Build.VERSION.SDK_INT >= 24) {
            imageFile = new File(TEMP_PATH);
        }else {
            imageFile = FileChooser.createFileObjFromPath(TEMP_PATH);
        }

        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);

        // Results that are not RESULT_OK leave every field and file untouched.
        if (resultCode == Activity.RESULT_OK  ){
            if (requestCode == REQUEST_CODE_CAMERA) {

                RotateFile(imageFile);

                doCropImage(imageFile, cropFile );

            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {


                // If the crop left no decodable file, this returns before bChange is set, so save
                // still does nothing.
                Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());
                if ( drawable == null ){
                    return;
                }

                // Marks an unsaved change. The save button persists only when this is true.
                bChange = true;

                Bitmap cropImage = ((BitmapDrawable) drawable).getBitmap();


                selectedBitmap = cropImage;
                img_head.setImageBitmap(getRoundedShape(cropImage));


                // The application-wide photo is replaced now, before save is pressed, so other
                // screens see the new crop even if the user backs out.
                ZeApplication.getInstance().setBitmapPhoto(getRoundedShape(cropImage));

                // The temporary source is only removed once the crop has been decoded.
                if (imageFile.exists())
                    imageFile.delete();


                if ( cropFile.exists()){
                }

            }else if (requestCode == REQUEST_CODE_PHOTO) {        // result of gallery

                // Gallery results carry the picked image as a content URI in the result intent.
                Uri selectedimg = data.getData();
                Bitmap photo;
                try {
                    photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedimg);
                    String patch = TEMP_PATH;
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(patch);
                        // JPEG at quality 80. A failed decode or write is logged, and the
                        // rotate and crop below are skipped.
                        photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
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
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }


                // A file object is rebuilt for TEMP_PATH after the JPEG is written, so rotate and
                // crop act on the file just produced.
                imageFile = FileChooser.createFileObjFromPath(TEMP_PATH);


                RotateFile(imageFile);

                doCropImage(imageFile, cropFile);

            }
        }

    }







    /**
     * The arguments must be read before navigation can pick its target, and prepareList must run
     * before the adapters are built because they keep references to its lists.
     */
    private void init( View newLayout ){


        if ( getArguments() != null ){
            isFromNickname = getArguments().getBoolean("KEY_DATA");
            profileInfo = (ProfileInfo)getArguments().getSerializable("profileInfo");
        }

        prepareList();

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("");
        dialog.setMessage(getResources().getString(R.string.uploading));
        dialog.setIndeterminate(true);

        Button mTextSet = (Button) newLayout.findViewById(R.id.btn_save);
        ImageButton btn_back = (ImageButton)newLayout.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        mTextSet.setOnClickListener(this);


        img_head = (ImageView) newLayout.findViewById(R.id.img_head);
        img_head.setOnClickListener(this);


        // Each adapter stores the same list objects that the click handlers below change, so
        // notifyDataSetChanged redraws the new check marks.
        femaleAdapter = new FemaleAdapter(getActivity(), femaleFlag, listChoice);
        femaleGridview = (GridView) newLayout.findViewById(R.id.femaleGrid);
        femaleGridview.setAdapter(femaleAdapter);

        maleAdapter = new MaleAdapter(getActivity(), maleFlag, maleChoice);
        maleGridview = (GridView) newLayout.findViewById(R.id.maleGrid);
        maleGridview.setAdapter(maleAdapter);


        // Tapping position 2 gives listChoice [0,0,1,0,0,0] and sets every maleChoice entry to 0,
        // so at most one avatar across both grids is checked.
        femaleGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                bChange = true;


                for ( int ii = 0; ii < listChoice.size(); ii++ ){
                    if ( ii == position ){
                        listChoice.set(ii, 1  );
                    }else{
                        listChoice.set(ii, 0  );
                    }
                }


                for ( int ii = 0; ii < maleChoice.size(); ii++ ){
                        maleChoice.set(ii, 0  );
                }


                femaleAdapter.notifyDataSetChanged();
                maleAdapter.notifyDataSetChanged();

                selectDefAvatar( position, femaleFlag );

            }
        });


        // Mirror of the female handler: it clears every female flag and checks only the tapped
        // male index.
        maleGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                bChange = true;

                for ( int ii = 0; ii < listChoice.size(); ii++ ){

                    listChoice.set(ii, 0  );

                }


                for ( int ii = 0; ii < maleChoice.size(); ii++ ){
                    if ( ii == position ){
                        maleChoice.set(ii, 1  );
                    }else{
                        maleChoice.set(ii, 0  );
                    }
                }


                femaleAdapter.notifyDataSetChanged();
                maleAdapter.notifyDataSetChanged();


                selectDefAvatar(position, maleFlag);

            }
        });


        // Runs last, after img_head is bound, so the current avatar replaces the layout's default
        // image.
        initAvatar();

    }




    /**
     * Decodes the drawable at the tapped index and shows it rounded. Nothing is written to disk or
     * stored app-wide until save.
     */
    private void selectDefAvatar( int position, ArrayList<Integer> flag ){

        selectedBitmap = BitmapFactory.decodeResource(this.getActivity().getResources(), flag.get(position));

        img_head.setImageBitmap(getRoundedShape(selectedBitmap));
    }




    /**
     * Unlike selectDefAvatar, this writes the drawable to PHOTO_PATH and sets the application-wide
     * photo at once. It sets neither selectedBitmap nor bChange.
     */
    private void selectDefAvatarBak( int position, ArrayList<Integer> flag ){


        Bitmap  genderBitmap = BitmapFactory.decodeResource(this.getActivity().getResources(), flag.get(position));

        File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
        if (cropFile.exists()){
            cropFile.delete();
        }
        BitmapToFile(cropFile, genderBitmap);


        Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());
        Bitmap cropImage = ((BitmapDrawable) drawable).getBitmap();

        img_head.setImageBitmap(getRoundedShape(cropImage));

        ZeApplication.getInstance().setBitmapPhoto(getRoundedShape(cropImage));


    }




    /**
     * Each choice list must stay as long as its flag list, because getView indexes both by the
     * same position. Because init calls this on every view creation, the selections start empty
     * each time.
     */
    public void prepareList() {

        femaleFlag = new ArrayList<Integer>();
        femaleFlag.add(R.drawable.icon_female1);
        femaleFlag.add(R.drawable.icon_female2);
        femaleFlag.add(R.drawable.icon_female3);
        femaleFlag.add(R.drawable.icon_female4);
        femaleFlag.add(R.drawable.icon_female5);
        femaleFlag.add(R.drawable.icon_female6);


        listChoice = new ArrayList<Integer>();
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);
        listChoice.add(0);


        maleFlag = new ArrayList<Integer>();
        maleFlag.add(R.drawable.icon_male1);
        maleFlag.add(R.drawable.icon_male2);
        maleFlag.add(R.drawable.icon_male3);
        maleFlag.add(R.drawable.icon_male4);
        maleFlag.add(R.drawable.icon_male5);
        maleFlag.add(R.drawable.icon_male6);

        maleChoice = new ArrayList<Integer>();
        maleChoice.add(0);
        maleChoice.add(0);
        maleChoice.add(0);
        maleChoice.add(0);
        maleChoice.add(0);
        maleChoice.add(0);
    }






    /**
     * Prefers the application-wide bitmap. If there is none, it falls back to a decodable file at
     * PHOTO_PATH. Otherwise the layout's own image stays.
     */
    private void initAvatar(){

        if ( ZeApplication.getInstance().getBitmapPhoto() != null ){
            img_head.setImageBitmap(getRoundedShape( ZeApplication.getInstance().getBitmapPhoto()));
        }else{

            File cropFile = FileChooser.createFileObjFromPath(PHOTO_PATH);
            if ( cropFile.exists() ) {

                Drawable drawable = Drawable.createFromPath(cropFile.getAbsolutePath());

                if ( drawable != null && ((BitmapDrawable) drawable).getBitmap() != null ){
                    Bitmap cropImage = ((BitmapDrawable) drawable).getBitmap();
                    img_head.setImageBitmap(getRoundedShape(cropImage));
                }
            }
        }


    }



    /**
     * Replaces whatever sits in content_frame, with all four animations set to 0 so there is no
     * transition. A transaction commit is scheduled, not run synchronously.
     */
    @Override
    protected void changeFragment(Fragment targetFragment) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.content_frame, targetFragment);

        // Commit the transaction
        transaction.commit();
    }




    // Adapter
    class FemaleAdapter extends BaseAdapter{

        /**
         * References to the fragment's femaleFlag and listChoice lists, so changes made by the
         * click handlers are seen here.
         */
        private ArrayList<Integer> listFlag;
        private ArrayList<Integer> listChoice;
        private Activity activity;

        public FemaleAdapter(Activity activity, ArrayList<Integer> listFlag, ArrayList<Integer>listChoice ) {
            super();
            this.listFlag = listFlag;
            this.listChoice = listChoice;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return listFlag.size();
        }

        /**
         * The click handlers work from the position alone, so these placeholder item and id values
         * are never looked up.
         */
        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are reused through the ViewHolder kept in the view tag. The background shows
         * checkbox when the choice flag is 0 and checked for any other value.
         */
        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {

            ViewHolder view;
            LayoutInflater inflator = activity.getLayoutInflater();
            if (convertView == null) {
                view = new ViewHolder();
                // Inflated with a null parent, so the row's layout parameters are not taken from
                // the grid.
                convertView = inflator.inflate(R.layout.gender_row, null);
                view.imgViewFlag = (ImageView) convertView.findViewById(R.id.img);
                view.imageViewBg = (ImageView) convertView.findViewById(R.id.img_bg);

                convertView.setTag(view);
            } else {
                view = (ViewHolder) convertView.getTag();
            }
            view.imgViewFlag.setImageResource(listFlag.get(position));

            if(listChoice.get(position) == 0){
                view.imageViewBg.setImageResource(R.drawable.checkbox);
            }else{
                view.imageViewBg.setImageResource(R.drawable.checked);
            }


            return convertView;
        }

        public class ViewHolder{
            public ImageView imgViewFlag;
            public ImageView imageViewBg;
        }
    }




    // Adapter
    class MaleAdapter extends BaseAdapter{

        /**
         * References to maleFlag and maleChoice, shared with the male click handler.
         */
        private ArrayList<Integer> listFlag;
        private ArrayList<Integer> listChoice;
        private Activity activity;

        public MaleAdapter(Activity activity, ArrayList<Integer> listFlag, ArrayList<Integer>listChoice ) {
            super();
            this.listFlag = listFlag;
            this.listChoice = listChoice;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return listFlag.size();
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Same recycling and check drawing as FemaleAdapter, driven by the male lists.
         */
        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {

            ViewHolder view;
            LayoutInflater inflator = activity.getLayoutInflater();
            if (convertView == null) {
                view = new ViewHolder();
                convertView = inflator.inflate(R.layout.gender_row, null);
                view.imgViewFlag = (ImageView) convertView.findViewById(R.id.img);
                view.imageViewBg = (ImageView) convertView.findViewById(R.id.img_bg);

                convertView.setTag(view);
            } else {
                view = (ViewHolder) convertView.getTag();
            }
            view.imgViewFlag.setImageResource(listFlag.get(position));

            if(listChoice.get(position) == 0){
                view.imageViewBg.setImageResource(R.drawable.checkbox);
            }else{
                view.imageViewBg.setImageResource(R.drawable.checked);
            }


            return convertView;
        }

        public class ViewHolder{
            public ImageView imgViewFlag;
            public ImageView imageViewBg;
        }
    }
}
