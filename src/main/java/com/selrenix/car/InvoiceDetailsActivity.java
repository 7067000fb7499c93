/*
 * Shows the images of an invoice for the record whose id comes in the intent extra "id". A
 * two-page ViewPager holds the old layout at index 0 and the new layout at index 1. Tapping a
 * child of either page's button group hides the pager, shows the image panel and calls
 * getImageInfo with that page's version flag and a position name from getStringById. getImageInfo
 * queries /Services/GetInvoice on a new thread; when the reply's Status is true, the callback
 * starts an ImageLoader whose bytes go to loaderListener, and hdUrl keeps the matching
 * high-resolution address for the HD button. The click handlers and onBackPressed all share
 * showImage, version and hdUrl, and every view change made from a worker-thread callback is posted
 * through runOnUiThread.
 */
package com.selrenix.car;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Adapter.InvoicePageAdapter;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.Navigation.InvoiceDetail;
import com.selrenix.car.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceDetailsActivity extends AppCompatActivity {
    private static final String TAG = "InvoiceDetailsActivity";

    /**
     * Result callback for getImageInfo. Both methods run on the worker thread that made the
     * request, so implementations post view changes with runOnUiThread. OnSuccess receives the
     * parsed reply even when its Status is false. OnFail receives the exception message when the
     * request or parsing fails.
     */
    public interface OnImageInfoLoaded{
        void OnSuccess(InvoiceDetail detail);
        void OnFail(String error) ;
    }

    private TextView oldVersion ;
    private TextView newVersion;
    private TextView back ;
    private ViewPager pager ;
    private ImageView detailImageView ;
    private ImageView loading ;
    private View btnClose;
    private FrameLayout imageView ;
    /**
     * True while the image panel covers the pager. While it is set, the tab clicks are ignored and
     * back closes the panel instead of the screen.
     */
    private boolean showImage = false ;
    /**
     * Record id taken from the intent extra "id", or -1 when the extra is absent. It is sent as
     * customId with every invoice request.
     */
    private int customId = -1 ;
    /**
     * True when page 0 (the old layout) is selected and false for page 1. Only the SealUv request
     * reads it, because the page buttons pass their own fixed flag. It starts true to match the
     * pager's first page.
     */
    private boolean version = true ;
    private FrameLayout btnGroupOld ;
    private FrameLayout btnGroupNew ;
    private View btnHd ;

    private TextView btnSealUv ;

    /**
     * High-resolution address derived from the last successful info reply. It is set to "" after a
     * reply that fails or has a false Status, and on close or back.
     */
    private String hdUrl ;

    /**
     * Shared by every standard-resolution load. It decodes the bytes on the loader's thread, then
     * on the UI thread it sizes the image view, shows the bitmap, hides the spinner and reveals
     * the HD button. OnFail only swaps the spinner for the no-data image.
     */
    private ImageLoader.LoaderListener loaderListener = new ImageLoader.LoaderListener(){
        @Override
        public void OnSuccess(byte[] bytes) {

            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the panel's height differs from the image view's width, the view takes
                    // the panel's height as its width and the panel's width as its height. For
                    // example, a 1080×1920 panel gives a 1920×1080 view.
                    if(imageView.getHeight()!=detailImageView.getWidth()){
                        ViewGroup.LayoutParams layoutParams = detailImageView.getLayoutParams();
                        layoutParams.width = imageView.getHeight() ;
                        layoutParams.height = imageView.getWidth() ;
                        detailImageView.setLayoutParams(layoutParams);
                    }
                    detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    detailImageView.setImageBitmap(bitmap);
                    loading.setVisibility(View.GONE);
                    // A new touch listener is built around the new bitmap and replaces the one
                    // tied to the previous image.
                    detailImageView.setOnTouchListener(null);
                    detailImageView.setOnTouchListener(new ImageViewTouchListener(bitmap,detailImageView));

                    btnHd.setVisibility(View.VISIBLE);
                }
            });


        }

        @Override
        public void OnFail(String s) {
            InvoiceDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.setImageResource(R.drawable.nodata);
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);

        customId = getIntent().getIntExtra("id",-1);
        oldVersion = (TextView) findViewById(R.id.invoice_old);
        newVersion = (TextView) findViewById(R.id.invoice_new);
        back = (TextView) findViewById(R.id.invoice_back);
        pager = (ViewPager) findViewById(R.id.invoices);
        imageView = (FrameLayout)findViewById(R.id.imageView);
        loading = (ImageView) findViewById(R.id.loading);
        btnClose = findViewById(R.id.btn_view_close) ;
        btnHd = findViewById(R.id.btn_hd) ;
        detailImageView = (ImageView)imageView.findViewById(R.id.view) ;
        btnSealUv = (TextView) findViewById(R.id.SealUv);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });

        // Pages are added old first, so index 0 is the old layout and index 1 is the new one.
        // onPageSelected and the tab clicks depend on this order.
        List<View> viewList = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        View newInvoice = layoutInflater.inflate(R.layout.invoice_page_new,null);
        View oldInvoice = layoutInflater.inflate(R.layout.invoice_page_old,null);
        viewList.add(oldInvoice);
        viewList.add(newInvoice);

        InvoicePageAdapter adapter = new InvoicePageAdapter(viewList);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                newVersion.setBackgroundResource(position==1?R.drawable.tab_checked:R.drawable.tab_unchecked);
                oldVersion.setBackgroundResource(position==1?R.drawable.tab_unchecked:R.drawable.tab_checked);
                // Keeps version in step with swipes as well as tab clicks, so the SealUv request
                // asks for the layout that is on screen.
                version = position == 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each child of the old page's button group opens the image panel for its own position
        // with version true. A child id that getStringById does not know sends a null position.
        btnGroupOld = (FrameLayout)oldInvoice.findViewById(R.id.btnGroupOld);
        for (int i = 0; i < btnGroupOld.getChildCount(); i++) {
            View v = btnGroupOld.getChildAt(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    InvoiceDetailsActivity.this.imageView.setVisibility(View.VISIBLE);
                    InvoiceDetailsActivity.this.pager.setVisibility(View.GONE);
                    InvoiceDetailsActivity.this.showImage = true;

                    // The spinner image is reset because an earlier failure may have left the
                    // no-data image in it.
                    loading.setImageResource(R.drawable.autohome_loadingpage_bg);
                    getImageInfo(customId, true, getStringById(v.getId()), new OnImageInfoLoaded() {
                        @Override
                        public void OnSuccess(InvoiceDetail detail) {
                            if(detail.Status) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The UV-seal button is offered only after a plain seal
                                        // image has been found.
                                        btnSealUv.setVisibility(v.getId() == R.id.Seal ?View.VISIBLE:View.GONE);
                                    }
                                });

                                ImageLoader loader = new ImageLoader(Address.address + detail.Url);
                                // The HD address inserts "hd/" after every "Invoices/" in the
                                // reply's Url, so "/Invoices/12/a.jpg" becomes
                                // "/Invoices/hd/12/a.jpg". It is kept for a later HD tap.
                                hdUrl = Address.address + detail.Url.replace("Invoices/", "Invoices/hd/");
                                loader.setLoaderListener(loaderListener);
                                loader.start();

                            }
                            else{
                                // A false Status clears hdUrl, so the HD button cannot load the
                                // address of an earlier image.
                                hdUrl = "" ;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setImageResource(R.drawable.nodata);
                                    }
                                });
                            }

                        }

                        @Override
                        public void OnFail(String error) {
                            hdUrl = "" ;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setImageResource(R.drawable.nodata);
                                }
                            });
                        }
                    });
                }
            });
        }

        // Same flow as the old page, except that requests go out with version false.
        btnGroupNew = (FrameLayout)newInvoice.findViewById(R.id.btnGroupNew);
        for (int i = 0; i < btnGroupNew.getChildCount(); i++) {
            View v = btnGroupNew.getChildAt(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v){
                    InvoiceDetailsActivity.this.imageView.setVisibility(View.VISIBLE);
                    InvoiceDetailsActivity.this.pager.setVisibility(View.GONE);
                    InvoiceDetailsActivity.this.showImage = true;

                    loading.setImageResource(R.drawable.autohome_loadingpage_bg);
                    getImageInfo(customId, false, getStringById(v.getId()), new OnImageInfoLoaded() {
                        @Override
                        public void OnSuccess(InvoiceDetail detail) {
                            if(detail.Status) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnSealUv.setVisibility(v.getId() == R.id.Seal ?View.VISIBLE:View.GONE);
                                    }
                                });
                                ImageLoader loader = new ImageLoader(Address.address + detail.Url);
                                hdUrl = Address.address + detail.Url.replace("Invoices/", "Invoices/hd/");
                                loader.setLoaderListener(loaderListener);
                                loader.start();

                            }
                            else{
                                hdUrl = "" ;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setImageResource(R.drawable.nodata);
                                    }
                                });
                            }
                        }

                        @Override
                        public void OnFail(String error) {
                            hdUrl = "" ;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setImageResource(R.drawable.nodata);
                                }
                            });

                        }
                    });
                }
            });
        }

        oldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Page switching is blocked while the image panel is open, because the pager is
                // hidden then.
                if(showImage)
                    return ;
                pager.setCurrentItem(0);
            }
        });
        newVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(showImage)
                    return ;

                pager.setCurrentItem(1);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Closing resets the panel so the next open starts with a blank image and a
                // visible spinner, and hdUrl is cleared.
                InvoiceDetailsActivity.this.imageView.setVisibility(View.GONE);
                InvoiceDetailsActivity.this.pager.setVisibility(View.VISIBLE);
                InvoiceDetailsActivity.this.showImage = false;
                detailImageView.setImageBitmap(null);
                loading.setVisibility(View.VISIBLE);
                hdUrl = "" ;
            }
        });
        // Replaces the current seal image with its UV version for the selected tab's layout. The
        // button hides itself, the image is cleared and the spinner restarted, and then
        // getImageInfo is called with the position "SealUv".
        btnSealUv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v){
                btnSealUv.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                detailImageView.setImageBitmap(null);
                loading.setImageResource(R.drawable.autohome_loadingpage_bg);
                InvoiceDetailsActivity.this.showImage = true;
                loading.setImageResource(R.drawable.autohome_loadingpage_bg);
                getImageInfo(customId, version, getStringById(v.getId()), new OnImageInfoLoaded() {
                    @Override
                    public void OnSuccess(InvoiceDetail detail) {
                        if(detail.Status) {

                            ImageLoader loader = new ImageLoader(Address.address + detail.Url);
                            hdUrl = Address.address + detail.Url.replace("Invoices/", "Invoices/hd/");
                            loader.setLoaderListener(loaderListener);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The HD button is shown as soon as the info arrives, before
                                    // the image load starts.
                                    btnHd.setVisibility(View.VISIBLE);
                                }
                            });
                            loader.start();

                        }
                        else{
                            hdUrl = "" ;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setImageResource(R.drawable.nodata);
                                    // With a false Status there is no HD address, so the HD button
                                    // is hidden along with showing the no-data image.
                                    btnHd.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void OnFail(String error) {
                        hdUrl = "" ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setImageResource(R.drawable.nodata);
                            }
                        });

                    }
                });
            }
        });
        // Loads the high-resolution image into the open panel. The HD button is hidden while the
        // load runs and comes back only if the load fails.
        btnHd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(""!=hdUrl){
                    detailImageView.setImageBitmap(null);
                    ImageLoader loader = new ImageLoader(hdUrl);
                    loader.setLoaderListener(new ImageLoader.LoaderListener() {
                        @Override
                        public void OnSuccess(byte[] bytes) {
                            BitmapFactory.Options option = new BitmapFactory.Options();
                            option.inJustDecodeBounds = true ;

                            // With inJustDecodeBounds set, only the dimensions are read into
                            // outWidth and outHeight, so the size check allocates no pixels.
                            BitmapFactory.decodeByteArray(bytes,0,bytes.length,option);
                            final Bitmap bitmap ;

                            // downsample images wider than 1536 px
                            if(option.outWidth>1536){
                                int width = option.outWidth ;
                                // Worked case: a 3072×2048 image gives h = 2048*1536/3072 = 1024
                                // and inSampleSize = 3072/1024 = 3. The second decode then reads
                                // the pixels with that sample size.
                                int h = option.outHeight*1536/width;
                                option.outWidth = 1536 ;
                                option.outHeight = h ;
                                option.inSampleSize = width/1024 ;
                                option.inJustDecodeBounds = false ;
                                bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length,option);

                            }
                            else{
                                // Images up to 1536 px wide are decoded at full size.
                                bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                            }



                            InvoiceDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    detailImageView.setImageBitmap(bitmap);
                                    detailImageView.setOnTouchListener(null);
                                    detailImageView.setOnTouchListener(new ImageViewTouchListener(bitmap,detailImageView));
                                    loading.setVisibility(View.GONE);
                                }
                            });

                        }

                        @Override
                        public void OnFail(String s) {
                            InvoiceDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnHd.setVisibility(View.VISIBLE);
                                    loading.setImageResource(R.drawable.nodata);
                                }
                            });

                        }
                    });
                    // The HD button stays hidden and the spinner stays up until one of the
                    // callbacks changes them.
                    btnHd.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    loading.setImageResource(R.drawable.autohome_loadingpage_bg);
                    loader.start();

                }
            }
        });
    }

    /**
     * Sends customId, the current token, the version flag and the position as a GET to
     * /Services/GetInvoice on a new thread, then parses the reply into InvoiceDetail. Any
     * exception from the request, the parsing or the callback's own OnSuccess reaches OnFail with
     * its message. With a null loader the result is dropped.
     */
    private void getImageInfo(final int customId, final boolean version, final String position, final OnImageInfoLoaded loader) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url   = Address.address+ "/Services/GetInvoice";
                    Map<String, Object> params = new HashMap<>();
                    params.put("customId", customId);
                    params.put("Token", TokenManager.getManager().getToken());
                    params.put("version", version);
                    params.put("position", position);
                    String result = HttpClient.net(url, params, "GET");
                    if(loader!=null)
                        loader.OnSuccess(JSON.parseObject(result,InvoiceDetail.class));
                }
                catch (Exception e){
                    e.printStackTrace();
                    if(loader!=null)
                        loader.OnFail(e.getMessage());
                }
            }
        }).start();


    }

    @Override
    public void onBackPressed() {
        // With the image panel open, back closes it using the same steps as the close button, and
        // the screen stays open.
        if(showImage){
            InvoiceDetailsActivity.this.imageView.setVisibility(View.GONE);
            InvoiceDetailsActivity.this.pager.setVisibility(View.VISIBLE);
            InvoiceDetailsActivity.this.showImage = false;
            detailImageView.setImageBitmap(null);
            loading.setVisibility(View.VISIBLE);
            hdUrl = "" ;
            return ;
        }
        super.onBackPressed();
    }

    /**
     * Maps a button's view id to the position name sent to the server. SealUv is reached only from
     * the UV button, and any other unknown id returns null.
     */
    private String getStringById(int id){
        switch (id){

            case R.id.HS_Code:
                return "HS_Code" ;

            case R.id.JP:
                return "JP" ;

            case R.id.Seal:
                return "Seal" ;

            case R.id.V_Info:
                return "V_Info" ;

            case R.id.Value:
                return "Value" ;

            case R.id.M_Num:
                return "M_Num" ;

            case R.id.N_S_E:
                return "N_S_E" ;

            case R.id.Water:
                return "Water" ;

            case R.id.P_Num:
                return "P_Num" ;

            case R.id.Number:
                return "Number" ;

            case R.id.SealUv:
                return "SealUv" ;

            case R.id.Remark:
                return "Remark" ;

            case R.id.Quantity:
                return "Quantity" ;

            default:
                return null ;
        }
    }
}
