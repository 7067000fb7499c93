/*
 * Shows a brand list that a background thread loads with the stored token. Each brand is indexed
 * by the upper-cased first letter of its icon path, so the side bar can jump to that letter.
 * ImageThread downloads any brand icons not yet cached into the files directory, and mHandler
 * pushes them into rows already on screen. Tapping a brand loads its cars on another thread into a
 * right-hand drawer, and tapping a car opens ModelListActivity with that car's content value and
 * name. Static fields outlive an instance and are shared with the static handler, so onCreate
 * resets them. Reported failures show a dialog leading to LoginActivity, except one brand-list
 * error text that ends the application instead.
 */
package com.selrenix.car;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrenix.car.Manager.TokenManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class MainActivity extends ListActivity{

    /**
     * Action of the system connectivity-change broadcast; registerDateTransReceiver filters on it.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * The only message code mHandler acts on; ImageThread sends it after an icon file is fully
     * written.
     */
    private static final int MSG_SUCCESS = 0;

    /**
     * Result of the brand request made on the loader thread in onCreate; its Status and Error
     * decide on the UI thread whether the list is shown at all.
     */
    private static BrandList brandList;
    /**
     * Replaced on each brand tap; the drawer's click listener reads carMap from whichever list is
     * current when a car is tapped, not the one current when the listener was set.
     */
    private CarList carList;
    /**
     * Set in onCreate before ImageThread starts or any getView runs, since both build icon file
     * paths from it.
     */
    private static String cachePath;

    private DrawerLayout mDrawerLayout;

    /**
     * Letter of the previous brand during the indexing loop. It starts at '#', so the first brand
     * always counts as a new letter unless its key itself begins with '#'.
     */
    private static char firstLater = '#';
    /**
     * Maps a one-letter string to the decimal text of the first index of a run of brands with that
     * letter; e.g. icon paths starting A, A, B give {"A":"0","B":"2"}. A letter that comes back
     * after another letter is overwritten with the later run's index.
     */
    private static Map<String,String> firstLeterLocation;

    private static long backCount;
    /**
     * One slot per brand position, holding the row view currently bound there or null; written by
     * the loader thread, getView and read by mHandler.
     */
    private static List<View> rowViews;

    private SideBar sideBar;
    private TextView dialog;
    private ListView listView;
    private ListView modelListView;

    private TextView titleTextView;

    /**
     * Receives one message per downloaded icon from ImageThread, where arg1 is the brand position
     * and obj is the cached PNG path. It updates only rows that getView has already bound
     * (non-null slot). Other rows pick up the file from the cache the next time they are bound.
     * A message from an earlier screen's thread for a slot the new list lacks yet is skipped.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The size check also covers a message sent while the loader thread is still adding
            // slots.
            if(msg.what == MSG_SUCCESS && msg.arg1 < rowViews.size() && rowViews.get(msg.arg1) != null) {
                System.out.println("get"+msg.arg1+msg.obj);
                Bitmap bitmap = BitmapFactory.decodeFile((String)msg.obj);
                rowViews.get(msg.arg1).findViewById(R.id.imageView).setVisibility(View.VISIBLE);
                ((ImageView)(rowViews.get(msg.arg1).findViewById(R.id.imageView))).setImageBitmap(bitmap);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics survive a finished activity, so without this reset a second launch would
        // append slots to the old rowViews and keep the previous list's letters and last letter.
        backCount = 0;
        rowViews = new ArrayList<>();
        firstLeterLocation = new HashMap<>();
        firstLater = '#';

        //注册类
        DnaApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_main);
        registerDateTransReceiver();

        // The drawer is locked closed just below so a swipe cannot open it; onListItemClick opens
        // it in code and the back key closes it.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //set up navigation view
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        titleTextView = (TextView)findViewById(R.id.title);
        // The toggle is used only as a drawer listener here, not to draw a home button.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.icon,  /* nav drawer image to replace 'Up' caret */
                R.string.app_name,  /* "open drawer" description for accessibility */
                R.string.app_name  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                // Restores the fixed title after onListItemClick replaced it with the tapped
                // brand's name.
                titleTextView.setText("机动车DNA");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        //初始化图片缓存文件夹
        cachePath = this.getFilesDir().getAbsolutePath();
        // Icons are cached as <files dir>/icons/<brand name>.png. ImageThread and
        // BrandAdapter.getView build this same path and must stay in step.
        File file = new File(cachePath + "/icons");
        // mkdir creates only the last directory level, which is enough because getFilesDir has
        // already made the files directory.
        if(!file.exists()){
            file.mkdir();
        }

        // Network work runs here, off the UI thread; every view change is posted back with
        // runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                // Blocks this thread until the brand request returns.
                brandList = new BrandList(TokenManager.getManager().getToken());
                for (int i=0;i<brandList.brandList.size();i++){
                    // One null slot per brand, so rowViews.set(i, v) in getView always has a
                    // valid index.
                    rowViews.add(i,null);
                    // The index letter is the first character of the icon path with "BrandIcon/"
                    // removed, upper-cased; e.g. "BrandIcon/audi.png" gives 'A'. A new entry is
                    // stored only when the letter differs from the previous brand's.
                    if (firstLater != brandList.brandImageList.get(i).replace("BrandIcon/","").toUpperCase().charAt(0)){
                        firstLater = brandList.brandImageList.get(i).replace("BrandIcon/","").toUpperCase().charAt(0);
                        firstLeterLocation.put(Character.toString(firstLater),String.valueOf(i));
                    }
                }
                // Started after every slot exists, so rowViews already has its full size when icon
                // messages arrive; cached icons are skipped by the thread.
                new ImageThread().start();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status is compared as text; any value other than "false" goes straight
                        // to showing the list.
                        if (brandList.Status.equals("false")){
                            Log.d(toString(), "run: "+brandList.Error);
                            Log.d(toString(), "run: "+brandList.Error.equals("未提供用户令牌"));
                            // For the one error text tested here the app exits through
                            // DnaApplication; any other error shows a re-login dialog and returns
                            // before the adapter is set.
                            if (!brandList.Error.equals("未提供用户令牌")){
                                View layout = getLayoutInflater().inflate(R.layout.dialog_notice,(ViewGroup) findViewById(R.id.dialog));
                                TextView textView = layout.findViewById(R.id.text);
                                textView.setText(brandList.Error);
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("注意")
                                        .setView(layout)
                                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent=new Intent();
                                                intent.setClass(MainActivity.this,LoginActivity.class);
                                                startActivity(intent);
                                                // Finishing removes this screen, so going back from
                                                // the login screen does not return to the failed
                                                // list.
                                                finish();
                                            }
                                        })
                                        .show();
                                return;
                            }else{
                                DnaApplication.getInstance().exit();
                            }
                        }
                        // Set only after the loader thread has filled brandList and rowViews, so
                        // getView's rowViews.set(i, v) has a slot for every position.
                        setListAdapter(new BrandAdapter());
                        sideBar = findViewById(R.id.sidrbar);
                        dialog = findViewById(R.id.letter);
                        listView = (ListView) findViewById(android.R.id.list);
                        modelListView = (ListView)findViewById(R.id.left_drawer);
                        // The side bar writes the letter being touched into this overlay text
                        // view.
                        sideBar.setTextView(dialog);
                        //设置右侧触摸监听
                        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                            @Override
                            public void onTouchingLetterChanged(String s) {
                                //该字母首次出现的位置
                                if(firstLeterLocation.get(s)!=null){
                                    // The map stores indexes as text, so the index is parsed back
                                    // to an int; letters with no brand are skipped by the null
                                    // check above.
                                    int position = Integer.parseInt(firstLeterLocation.get(s));
                                    if (position != -1) {
                                        // Scrolls the list so the first brand of the touched
                                        // letter is at the top.
                                        listView.setSelection(position);
                                    }
                                }
                            }
                        });
                        // Hides the loading overlay only once the list and side bar are wired up.
                        MainActivity.this.findViewById(R.id.loading2).setVisibility(View.GONE);
                    }
                });
            }
        }.start();

        ImageView updateBtn = (ImageView) findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpdate(view);
            }
        });
    }

    /**
     * Listens for connectivity changes through NetChangeReceiver at the highest system priority.
     */
    private void registerDateTransReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        NetChangeReceiver receiver = new NetChangeReceiver();
        registerReceiver(receiver, intentFilter);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item is the brand name from BrandAdapter.getItem, which is also the key into
        // BrandList.brandMap for the car request.
        String carName = (String)l.getItemAtPosition(position);
        // Shows the loading overlay first, then blocks on the car request; the drawer opens at the
        // end of this method without waiting for the load.
        new Thread(){
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView)MainActivity.this.findViewById(R.id.loading)).setImageResource(R.drawable.autohome_loadingpage_bg);
                        MainActivity.this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    }
                });
                // brandMap turns the tapped name into the value the car request needs; a name
                // missing from the map yields null.
                carList = new CarList(TokenManager.getManager().getToken(),BrandList.brandMap.get(carName));
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any car-list failure shows the re-login dialog; unlike the brand load,
                        // there is no exit branch here.
                        if (carList.Status.equals("false")){
                            View layout = getLayoutInflater().inflate(R.layout.dialog_notice,(ViewGroup) findViewById(R.id.dialog));
                            TextView textView = layout.findViewById(R.id.text);
                            textView.setText(carList.Error);
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("注意")
                                    .setView(layout)
                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent=new Intent();
                                            intent.setClass(MainActivity.this,LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                            return;
                        }
                        // An empty result keeps the overlay visible but swaps in the no-data
                        // image, so no model list is attached.
                        if (carList.carList.isEmpty()){
                            ((ImageView)MainActivity.this.findViewById(R.id.loading)).setImageResource(R.drawable.nodata);
                        }else {
                            // A new adapter per tap; it reads the static CarList.carList directly,
                            // not this activity's carList field.
                            ModelAdapter modelAdapter = new ModelAdapter();
                            modelListView.setAdapter(modelAdapter);
                            modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The item is the model name; carMap turns it into the content
                                    // extra, and "" + value makes a missing entry the text "null".
                                    String model = (String)modelListView.getItemAtPosition(i);
                                    Intent intent=new Intent();
                                    intent.setClass(MainActivity.this,ModelListActivity.class);
                                    intent.putExtra("content",""+carList.carMap.get(model));
                                    intent.putExtra("title",model);
                                    // false tells ModelListActivity to look vehicles up by id, not
                                    // by VIN.
                                    intent.putExtra("obd",false);
                                    startActivity(intent);
                                }
                            });
                            MainActivity.this.findViewById(R.id.loading).setVisibility(View.GONE);
                        }
                    }
                });

            }
        }.start();
        // This call is the only place in this class that opens the drawer, since swipes are locked
        // out.
        mDrawerLayout.openDrawer(Gravity.END);

        // The brand name stays as the title until onDrawerClosed resets it.
        titleTextView.setText(carName);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back is intercepted, and only while the right drawer is open. The
        // method closes the drawer and returns without calling super, so the activity's own back
        // handling never sees that release and the screen stays.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawer(Gravity.END);
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void onSetting(View view){
        Intent intent = new Intent();
        intent.setClass(this,SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Wired to update_btn in onCreate; the token travels as an intent extra.
     */
    public void onUpdate(View view){
        Intent intent = new Intent();
        intent.setClass(this,UploadActivity.class);
        intent.putExtra("token",TokenManager.getManager().getToken());
        startActivity(intent);
    }

    /**
     * Downloads every brand icon that is not yet cached, saves it as a PNG and notifies mHandler.
     * A non-200 response or a body that is no image skips only that brand. An encoding error, a
     * timeout or any IOException ends the whole run, so later icons wait for the next start.
     */
    private class ImageThread extends Thread{
        /**
         * A field only so the URL built in the encoding block reaches the request block.
         */
        String encodedUrl;
        @Override
        public void run() {
            // Walks the static brand list by index, so i matches the row position sent to
            // mHandler.
            for (int i=0;i<BrandList.brandList.size();i++){
                // The cache file is named after the brand name, while the download path comes from
                // the icon path at the same index.
                File file= new File(cachePath + "/icons/"+ BrandList.brandList.get(i)+".png");
                if (!file.exists()){
                    try {
                        // URLEncoder does form encoding, so "BrandIcon/Land Rover.png" becomes
                        // "BrandIcon%2FLand+Rover.png"; the two replacements then give
                        // "BrandIcon/Land%20Rover.png", with the space percent-encoded and the
                        // path slash kept.
                        encodedUrl = Address.address + "/" + URLEncoder.encode(BrandList.brandImageList.get(i), "UTF-8");
                        encodedUrl = encodedUrl.replaceAll("\\+", "%20");
                        encodedUrl = encodedUrl.replaceAll("%2F", "/");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    URL url = null;
                    try {
                        url = new URL(encodedUrl);
                        // The cast requires Address.address to be an https URL.
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        // getResponseCode sends the request; any status other than exactly 200
                        // skips just this brand.
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode != 200){
                            urlConnection.disconnect();
                            continue;
                        }
                        try {
                            // Whatever image format the server sends is decoded into a Bitmap and
                            // re-encoded, so the cache always holds PNG.
                            Bitmap bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
                            urlConnection.disconnect();
                            if (bitmap == null) continue;
                            file.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(cachePath + "/icons/"+ BrandList.brandList.get(i)+".png");
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                            // PNG is lossless, so the quality value 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                            bufferedOutputStream.flush();
                            // Closed before the message is sent, so the handler decodes a complete
                            // file.
                            bufferedOutputStream.close();
                            String filePath = cachePath + "/icons/"+ BrandList.brandList.get(i)+".png";
                            mHandler.obtainMessage(MSG_SUCCESS,i,0,filePath).sendToTarget();
                        } catch (SocketTimeoutException e) {
                            // A read timeout ends the run here; the outer IOException catch would
                            // end it the same way.
                            e.printStackTrace();
                            return;
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Lists the tapped brand's car names in the drawer; each item is a name string that is also a
     * key of carMap.
     */
    private class ModelAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return CarList.carList.size();
        }

        @Override
        public String getItem(int i) {
            return CarList.carList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids come from the name's hashCode, so equal names share an id.
            return CarList.carList.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = null;
            if (view == null){
                v= getLayoutInflater().inflate(R.layout.model_list_item,viewGroup,false);
            }else {
                v = view;
            }
            TextView modelName = v.findViewById(R.id.modelName);
            modelName.setText(getItem(i));
            return v;
        }
    }

    /**
     * Rows for the static BrandList lists; index i in brandList, brandImageList and rowViews
     * refers to the same brand.
     */
    private class BrandAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return BrandList.brandList.size();
        }

        @Override
        public String getItem(int i) {
            return BrandList.brandList.get(i);
        }

        public String getImage(int i) {
            return BrandList.brandImageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return BrandList.brandList.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = null;
            if (view == null){
                v= getLayoutInflater().inflate(R.layout.brand,viewGroup,false);
            }else {
                v = view;
            }
            TextView brandName = v.findViewById(R.id.brandName);
            brandName.setText(getItem(i));
            // Records the row view bound at position i so mHandler can put an icon into it later. A
            // recycled view first leaves the slot of the position it showed before.
            int shown = rowViews.indexOf(v);
            if (shown >= 0) rowViews.set(shown, null);
            rowViews.set(i,v);
            // A row shows the letter header only when its index is the one stored for its letter;
            // with {"A":"0","B":"2"}, row 2 shows "B" and row 1 hides the header. The GONE branch
            // matters because a recycled row may still show an earlier position's header.
            if (Integer.parseInt(firstLeterLocation.get(String.valueOf(BrandList.brandImageList.get(i).replace("BrandIcon/","").toUpperCase().charAt(0))))==i){
                ((TextView) v.findViewById(R.id.catalog)).setText(String.valueOf(BrandList.brandImageList.get(i).replace("BrandIcon/","").toUpperCase().charAt(0)));
                v.findViewById(R.id.catalog).setVisibility(View.VISIBLE);
            }else {
                v.findViewById(R.id.catalog).setVisibility(View.GONE);
            }
            // The cached file is decoded on the UI thread; until it exists the placeholder car
            // icon shows, and mHandler swaps in the download later. rowViews.get(i) is v itself
            // after the set above.
            if (new File(cachePath + "/icons/"+ BrandList.brandList.get(i)+".png").exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(cachePath + "/icons/"+ BrandList.brandList.get(i)+".png");
                ((ImageView)(rowViews.get(i).findViewById(R.id.imageView))).setImageBitmap(bitmap);
                rowViews.get(i).findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            }else{
                ((ImageView)(rowViews.get(i).findViewById(R.id.imageView))).setImageResource(R.drawable.nav_meizu_icon_car_c);
            }
            return v;
        }
    }
}
