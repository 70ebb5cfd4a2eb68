/*
 * Runs a map-capable Android activity whose pages, values and commands are driven by the native
 * "midclient" library, through the native methods declared below and the public callbacks defined
 * here. createView and startAsyncLoader work on the page held in root, keyed by editor id in
 * editors. showView or cacheView then consume root and set it to null, so a page must be fully
 * built before it is shown. Worker threads reach the UI thread either by posting to uiHandler or
 * through runOnUiThread followed by a wait on a lock until the UI work has run. User events go
 * back as command strings queued by tryRunCommand and as variable writes through updateValue.
 * Beside the page stack the activity keeps a bitmap cache, one shared map view with annotations,
 * location polling, media playback, alerts, contact and image pickers, and SMS sending.
 */
package com.garvavex.appever;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CacheManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.garvavex.wchat.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Extends MapActivity so the shared MapViewBase can live inside it. As a Runnable, run() starts
 * the native client on a background thread at launch and, when posted by showView, shows the page
 * built in root.
 */
public class MIDClient extends MapActivity implements MediaPlayer.OnCompletionListener, Runnable, SurfaceHolder.Callback {

    static {
        // Runs once when the class is first loaded, so the native methods below are linked before
        // onCreate calls any of them.
        System.loadLibrary("midclient");
    }

    /**
     * Called once from run() on the launch thread. screenWidth is always the shorter side of the
     * visible frame, and properties is a flat array of alternating keys and values built from the
     * properties table.
     */
    public native String initClient(String apkDir, String tmpDir, String appDir, int screenWidth, int screenHeight,
                                    String initUrl, String publicDir, String[] properties, String primaryDir);
    public native byte[] getBytes(String apk, String fileName);
    public native Object[] apkfiles(String path);
    public native String readFullyFromFile(String apkFile, String fileName);
    public native Object[] readProperties(String folder);
    public native void handleData(byte[] result, int code);
    public native void cachePutBytes(byte[] imageData, int code, String name);
    public native String objectGetValue(long objPtr, int varTag);
    public native void objectSetValue(long objPtr, int varTag, String string);
    public native void releaseObject(long objPtr);
    public native void inAppSuccess();
    public native void inAppFailed();
    public native void releaseClient();
    public native byte[] loadAsyncImage(String url);
    public native void setState(String key, String order, boolean value);
    public native String getState(String stateName);
    public native String pushTree(String objectName, String value);
    public native void exitApp();
    public native byte[] loaderLoad(String url);
    public native void removeCachedImage(String url);
    public native String updateValue2(String string, long value);
    /**
     * Writes a named native variable; this file uses it for the device token, location results,
     * contact picker results and SMS status.
     */
    public native String updateValue(String string, String answer);
    public native String getValue(String name);
    /**
     * Synchronized on the activity, so two threads calling it run one after the other.
     */
    public synchronized native String runCommand(String command);

    public static final String MAPKEY = "YOUR_MAPS_API_KEY";
    /**
     * When true, onStop finishes the activity and the native app unless an external activity was
     * opened shortly before.
     */
    public static final boolean EXIT_WHEN_LOSES_FOCUS = true;

    public static final String appPackage = "com.garvavex.wchat";
    private Handler handler;
    ProgressBar progress;
    private ProgressDialog pDialog;
    private ProgressDialog progressDialog;
    /**
     * Views whose run() performs deferred setup. createView queues text editors and map views
     * here, and run() or doUpdateView drain the list from the front, running and removing each
     * one.
     */
    Vector<Runnable> kludgeViews;
    public ViewAnimator viewAnimator;
    public RelativeLayout progressLayout;
    /**
     * Created in onCreate with JavaScript enabled and UTF-8 as the default text encoding;
     * webViewBack steps back through its history.
     */
    public WebView wv;
    public ViewGroup wvParent;

    /**
     * Type codes switched on in createView. They are grouped rather than listed in numeric order,
     * and a code without a case there only appends a notice to tv and creates nothing.
     */
    public static final int UI_VBOX = 0;
    public static final int UI_HBOX = 1;
    public static final int UI_TF = 3;
    public static final int UI_TFD = 2;
    public static final int UI_TFE = 4;
    public static final int UI_TFN = 5;
    public static final int UI_TFP = 6;
    public static final int UI_TFT = 7;
    public static final int UI_TFU = 8;
    public static final int UI_TFS = 9;
    public static final int UI_IM = 10;
    public static final int UI_TE = 11;
    public static final int UI_TEM = 12;
    public static final int UI_TEN = 13;
    public static final int UI_ST = 14;
    public static final int UI_STN = 15;
    public static final int UI_SCR = 16;
    public static final int UI_NAVI = 17;
    public static final int UI_VFILLI = 18;
    public static final int UI_HFILLI = 19;
    public static final int UI_VFILL = 20;
    public static final int UI_HFILL = 21;
    public static final int UI_SPC = 22;
    public static final int UI_IMG = 23;
    public static final int UI_IL = 24;
    public static final int UI_TICK = 25;
    public static final int UI_GRID = 26;
    public static final int UI_EQ = 27;
    public static final int UI_LAYER = 30;
    public static final int UI_VID = 29;
    public static final int UI_DUMMY = 31;
    public static final int UI_BU = 32;
    public static final int UI_TRANS = 33;
    public static final int UI_VIEW = 34;
    public static final int UI_IS = 35;
    public static final int UI_ABSO = 36;
    public static final int UI_COUNTR = 37;
    public static final int UI_DIABAR = 38;
    public static final int UI_WEBVIEW = 39;
    public static final int IOS_BUTTON = 42;
    public static final int UI_MAPVIEW = 43;
    public static final int UI_SLIDER = 44;
    public static final int UI_VOLSLIDR = 45;
    //datepicker
    public static final int UI_DATEPICK = 46;
    public static final int UI_SWITCH = 47;
    public static final int UI_PICKER = 48;
    public static final int UI_TIMEPICK = 49;

    public static final int UI_AIM = 40;
    public static final int UI_AIMG = 41;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on the first two.
     */
    public static final int ACTIVITY_SELECTED_IMAGE = 1;
    public static final int ACTIVITY_SELECTED_CONTACT = 2;
    public static final int ACTIVITY_SENT_SMS = 3;

    /**
     * The content view. It stacks viewAnimator, which holds the pages, under progressLayout, the
     * spinner overlay.
     */
    FrameLayout mainLayout;
    private SurfaceView mPreview;
    private SurfaceHolder holder;
    /**
     * One map view shared by all pages, created in onCreate. run() saves its centre and spans into
     * the current page's UIMapViewView before another page is shown.
     */
    public MapViewBase mapview;
    public VideoView videoView;

    /**
     * Overlay list of mapview. addAnnotation adds itemizedoverlay to it on first use, and
     * MapAnnotationClearer takes it out and replaces it with an empty one.
     */
    public List<Overlay> mapOverlays;
    public Drawable pin;
    public Drawable multipin;
    public OItemizedOverlay itemizedoverlay;
    /**
     * Annotation groups created while no map view was passed. The next UI_MAPVIEW built by
     * createView takes all of them into its items and empties this list.
     */
    public Vector<OOverlayGroup> newAnnotationItems;
    public MyLocationOverlay myLocationOverlay;
    /**
     * Transition code and target name for the next page. showView writes them and run() passes
     * them to doShowView, so a second showView before the post runs overwrites the first call's
     * values.
     */
    public int fx;
    public String fxp;
    private LocationManager lm;
    private LocationListener locationListener;

    /**
     * Target design size. When nonzero at onCreate, the static scale factors sx and sy become the
     * screen size divided by it; otherwise both stay at 1.0.
     */
    public int trgx = 0;
    public int trgy = 0;

    public static double sx = 1.0;
    public static double sy = 1.0;

    /**
     * Command queued by onCompletion when playback ends. playAudio sets it from its action, and
     * surfaceCreated copies endAction into it.
     */
    public String mediaEndAction;
    private String videoURL;
    private String endAction;

    private MediaPlayer mMediaPlayer;
    /**
     * Static player shared by playAudio, stopMedia and onCompletion. It is released and set to
     * null when playback completes or is stopped, and playAudio creates it again when needed.
     */
    public static MediaPlayer player;

    /**
     * Command queue. tryRunCommand and tryRunTask add strings to it, and onCreate starts it before
     * any command can be queued.
     */
    CommandManager comManager;

    /**
     * Time of the last external activity launch. onStop keeps the app running while this stamp is
     * at most 3000 ms old; pickImage sets it 5000 ms into the future.
     */
    public long lastLinkOpenTime = 0;
    /**
     * Set in onCreate. Receivers, runnables and worker threads reach the activity through this
     * static.
     */
    public static MIDClient client;

    /**
     * Native key that the picked image is stored under, and the command run once it is stored.
     * pickImage sets both and onActivityResult reads them.
     */
    String imagePickerAction;
    String imagePickerURL;
    public boolean clearAnnotations = false;
    /**
     * Widget that createView built with focused true. doShowView focuses it after the page appears
     * and then clears it.
     */
    private UIObject focusObject;
    /**
     * Start page handed to initClient. It stays null unless the launch intent carried a "badge"
     * extra.
     */
    private String initUrl = null;
    /**
     * Set by showNetworkIndicator and cleared by the hide calls. The queued show runnable checks
     * it, so a hide that arrives first wins.
     */
    private boolean shouldShowProgress = false;
    /**
     * root is the page being built, curr the page on screen and prev the one before it. doShowView
     * moves curr into prev and root into curr, then sets root to null.
     */
    UIRoot root = null;
    UIRoot curr = null;
    UIRoot prev = null;
    /**
     * Created in onCreate on the main thread, so everything posted to it runs on the UI thread.
     */
    Handler uiHandler;
    /**
     * Maps a URL to its decoded bitmap. cachedImages holds the same URLs in insertion order, which
     * addCachedImage uses to evict the oldest first.
     */
    Hashtable<String, Bitmap> imageCache;
    Vector<String> cachedImages;
    /**
     * asyncLoaders maps a loader key to its loader. asyncImageReqs maps an image URL to the
     * UIAsyncImage views waiting for it.
     */
    Hashtable<String, AsyncLoader> asyncLoaders;
    Hashtable<String, Vector<UIAsyncImage>> asyncImageReqs;
    /**
     * Estimated bytes held by imageCache at 4 bytes per pixel, compared against maxImageCacheSize.
     */
    int imageCacheSize = 0;
    int maxImageCacheSize;
    /**
     * Styles and borders by numeric id; setStyle and setBorder replace any entry with the same id.
     */
    Hashtable<Integer, Style> styles;
    Hashtable<Integer, Border> borders;
    /**
     * Maps an editor id to its page root. createView and startAsyncLoader add entries; doBack
     * removes the entries of the pages it pops.
     */
    Hashtable<Integer, UIRoot> editors;
    /**
     * Prebuilt pages by name. cacheView fills it and useCachedView reads from it.
     */
    Hashtable<String, UIRoot> pageCache;
    /**
     * Passed to initClient as a flat array. onCreate seeds it with three feature flags set to "0".
     */
    Hashtable<String, String> properties;

    /**
     * Set to true on the first window focus. Each alert resets it, so the focus regained after
     * that alert closes does not queue "_unfreeze_".
     */
    boolean hasBeenDisplayed = false;

    /**
     * Commands for the open alert's positive, negative and cancel actions. Because they are
     * static, a newer alert overwrites them for any alert that is still open.
     */
    public static String eventa;
    public static String eventb;
    public static String eventc;
    /**
     * Command run on the back key. Null or an empty string leaves the back key doing nothing.
     */
    String backButtonAction;
    /**
     * Degrees from the last location update. Both stay 0 until LocatListener receives one.
     */
    public double latitude = 0;
    public double longitude = 0;
    int width = 0;
    int height = 0;
    /**
     * Starting centre, in microdegrees, for a map view created without coordinates; addAnnotation
     * and showUserLocation can move it.
     */
    int mapDefaultLatitude = 63962972;
    int mapDefaultLongitude = 25748444;
    ImageView splashView;
    ScrollView sv;
    /**
     * Time the splash was shown. run() uses it to keep the splash up for at least 2000 ms.
     */
    private long startTime;
    public static final int MIN_PRIORITY = 0;
    public static final int MAX_PRIORITY = 2;

    /**
     * Names of the native variables and commands that the contact picker result goes to;
     * showContactPicker sets them and onActivityResult reads them.
     */
    String contactPickerAction;
    String contactPickerNumber;
    String contactPickerDisplayNameVar;
    String contactPickerButtonPressed;
    String contactPickerSearchKey;
    String contactPickerFirstname;
    String contactPickerLastname;
    String contactPickercancelAction;
    /**
     * Blocks a second picker launch until onActivityResult clears it.
     */
    private boolean contactPickerDisplayed = false;
    /**
     * False until the first connectivity broadcast has been handled, so that first broadcast never
     * queues "_nonetwork_".
     */
    private boolean networkStatusChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime rt = Runtime.getRuntime();
        // A third of the heap limit. With a 96 MB limit, the image cache may hold about 32 MB of
        // estimated pixel data.
        maxImageCacheSize = (int)(rt.maxMemory() / 3);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // onConfigurationChanged requests portrait again after every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        properties = new Hashtable<String, String>();
        handler = new Handler();

        properties.put("midc-billingSupported","0");
        properties.put("midc-subscriptionSupported","0");
        properties.put("midc-inAppSupported","0");

        Rect rect = new Rect();Window window = getWindow();
        // The local width and height hide the fields of the same name, which stay 0 until
        // doShowView measures them. These locals only drive the scale factors and the splash file
        // name.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);int width = rect.width();int height = rect.height();

        backButtonAction = null;
        newAnnotationItems = new Vector<OOverlayGroup>();

        // Example: a 480-pixel frame with trgx 320 gives sx = sy = 1.5. A nonzero trgy then
        // replaces sy with height / trgy.
        if (trgx != 0) {
            sx = (double) width / (double) trgx;
            sy = sx;
        }
        if (trgy != 0) {sy = (double) height / (double) trgy;}
        uiHandler = new Handler();
        comManager = new CommandManager();comManager.start();

        // Disables the WebView disk cache through a hidden static method found by reflection. Any
        // Throwable, such as the method not existing, is ignored.
        try {
            Method method = CacheManager.class.getDeclaredMethod("setCacheDisabled",boolean.class);
            method.setAccessible(true);
            method.invoke(null, true);
        } catch (Throwable t) {}

        wv = new WebView(this);
        wv.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = wv.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        mapview = new MapViewBase(this, MAPKEY);
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocatListener();
        mapOverlays = mapview.getOverlays();
        pin = getResources().getDrawable(R.drawable.pin);
        multipin = getResources().getDrawable(R.drawable.multipin);
        // Starts with the multipin marker; MapAnnotationClearer later replaces the overlay with
        // one that uses pin.
        itemizedoverlay = new OItemizedOverlay(multipin,this);
        myLocationOverlay = new MyLocationOverlay(this, mapview);
        kludgeViews = new Vector<Runnable>();
        client = this;
        // FrameLayout draws later children on top, so progressLayout, added after viewAnimator,
        // covers the pages whenever it is visible.
        mainLayout = new FrameLayout(this);
        viewAnimator = new ViewAnimator(this);
        mainLayout.addView(viewAnimator);
        progressLayout = new RelativeLayout(this);
        progress = new ProgressBar(this);
        progressLayout.setBackgroundColor(2130706432);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setVisibility(View.INVISIBLE);
        progressLayout.addView(progress);
        mainLayout.addView(progressLayout);
        setContentView(mainLayout);
        sv = new ScrollView(this);
        tv = new TextView(this);
        splashView = new ImageView(this);
        styles = new Hashtable<Integer, Style>();
        borders = new Hashtable<Integer, Border>();
        editors = new Hashtable<Integer, UIRoot>();
        pageCache = new Hashtable<String, UIRoot>();
        imageCache = new Hashtable<String, Bitmap>();
        cachedImages = new Vector<String>();
        asyncLoaders = new Hashtable<String, AsyncLoader>();
        asyncImageReqs = new Hashtable<String, Vector<UIAsyncImage>>();
        tv.setScrollContainer(true);
        byte[] imageData = null;

        PackageManager pm = getPackageManager();
        try {imageData = getBytes(pm.getApplicationInfo(appPackage, 0).sourceDir, "assets/midc_res/Default@" + width + ".png");}
        catch (NameNotFoundException e) {}

        if (imageData == null) {
            try {imageData = getBytes(pm.getApplicationInfo(appPackage, 0).sourceDir, "assets/midc_res/midc.logo.png");}
            catch (NameNotFoundException e) {}
        }

        try {
            if (imageData == null) {imageData = getBytes(pm.getApplicationInfo(appPackage, 0).sourceDir, "assets/midc_res/Default.png");}

            Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            splashView.setImageBitmap(bm);
            viewAnimator.addView(splashView);
            startTime = System.currentTimeMillis();
            Bundle extras = getIntent().getExtras();

            // A launch carrying a "badge" string makes the native client start at "pushinit.xml"
            // instead of with a null start page.
            if (extras != null){
                String badge = extras.getString("badge");
                if(badge != null) {initUrl = "pushinit.xml";}
            }

            // Connectivity changes go to networkReceiver for as long as the activity lives.
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, networkFilter);
            // Registration broadcasts are routed to onReceive, which stores the registration
            // token.
            registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {MIDClient.this.onReceive(context, intent);}
            }, new IntentFilter("com.google.android.c2dm.intent.REGISTRATION"));
            // Starts run() on a new thread. With root null and the splash present, it takes the
            // launch path and calls initClient.
            new Thread(this).start();
        } catch (NameNotFoundException e) {e.printStackTrace();}
    }

    /**
     * back() posts this at the front of the UI queue, so the pop runs before other pending UI
     * work.
     */
    class DoBackRunnable implements Runnable {
        int targetEditorId;
        public DoBackRunnable(int targetEditorId) {this.targetEditorId = targetEditorId;}
        public void run() {doBack(targetEditorId);
        }
    }
    /**
     * Treats a missing active network and a disconnected one alike. It shows a toast while the
     * window has focus, and queues "_nonetwork_" for every broadcast after the first.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (!networkInfo.isConnected()) {
                    if (client.hasWindowFocus()) {
                        client.showAlert(1000, "Your network connection is lost - please connect to the internet and try again.");
                    }
                    if (client.networkStatusChecked) {client.tryRunCommand("_nonetwork_");}
                }
            } else {
                if (client.hasWindowFocus()) {
                    client.showAlert(1000, "Your network connection is lost - please connect to the internet and try again.");
                }
                if (client.networkStatusChecked) {client.tryRunCommand("_nonetwork_");}
            }
            client.networkStatusChecked = true;
        }
    };

    public void registerForMessaging() {
        AccountManager.get(this).getAccounts();
    }

  /**
   * Only the registration action is handled; other intents reaching this method are ignored.
   */
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
      handleRegistration(context, intent);
    }
  }

  /**
   * Stores the registration id in the native variable "$midc-deviceToken" only when the intent has
   * no "error" extra and carries an id.
   */
  public void handleRegistration(final Context context, Intent intent) {
    String registration = intent.getStringExtra("registration_id");
    if (intent.getStringExtra("error") == null && registration != null) {
      this.updateValue("$midc-deviceToken", registration);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Example: a link opened at time t stamps t, so an onStop at t+2000 keeps the app, while one at
   * t+4000 finishes it and calls exitApp. After pickImage the stamp is t+5000, so the app survives
   * stops up to t+8000.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (EXIT_WHEN_LOSES_FOCUS) {
      if (System.currentTimeMillis() - lastLinkOpenTime > 3000) {
        finish();
        this.exitApp();
      }
    }
  }

  /**
   * Runs on the UI thread 100 ms after setViewCenterObject. It climbs the parent chain to the
   * nearest UIHScrollBox and scrolls it to the view's left edge; with no such ancestor it does
   * nothing. The view must be a UIObject.
   */
  class ViewCenteringHandler implements Runnable {
    View view;
    public ViewCenteringHandler(View view) {this.view = view;}
    public void run() {
      UIObject pv = ((UIObject)this.view).getParentView();
      while (pv != null && !(pv instanceof UIHScrollBox)) pv = pv.getParentView();
      if (pv != null) {
        ((UIHScrollBox)pv).scrollTo(view.getLeft(), 0);
      }

    }
  }

  public void showViewController() {
  }

  /**
   * Only records the transition and posts this activity's run(); the page in root is shown when
   * the UI thread gets to it.
   */
  public void showView(int fx, String fxp) {
    this.fx = fx;
    this.fxp = fxp;uiHandler.post(this);
  }

  /**
   * Runs on the UI thread. Width and height are measured on the first call and reused for every
   * later page. When root is null the call does nothing.
   */
  public void doShowView(int fx, String fxp) {
    if (width == 0) {
      Rect rect = new Rect();
      Window window = getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rect);
      width = rect.width();
      height = rect.height();
    }

    viewAnimator.setInAnimation(null);
    viewAnimator.setOutAnimation(null);
    // Pages rotate: the page on screen becomes prev, the new page becomes curr, and root is
    // emptied for the next build.
    if (root != null) {
      prev = curr;
      curr = root;
      root = null;

      if (curr == null || curr.mapViewView == null) clearAnnotations = true;
      curr.pack(0, 0, width, height);
      curr.unpack(width, height);
      curr.fx = fx;
      curr.fxp = fxp;
      // A cached page can still be attached from an earlier showing. It is detached first, because
      // a view can have only one parent.
      if (curr.getParent() != null) viewAnimator.removeView(curr);
      if (curr != null) {
        viewAnimator.addView(curr);
        prepareAnimations();
      }
      // Advances the animator by one child; a single child is already the one displayed.
      if (viewAnimator.getChildCount() > 1) viewAnimator.showNext();
      // The splash is removed when the first page is shown, and the field is nulled. This also
      // makes later run() calls take the display path.
      if (splashView != null) {
        viewAnimator.removeView(splashView);
        splashView = null;
      }
      // Only the page on screen keeps its loaders running: the previous page's loaders are stopped
      // and the new page's loaders are started.
      if(prev != null){
        Enumeration<String> k = prev.asyncLoaders.keys();
        while (k.hasMoreElements()) {
          String key = k.nextElement();
          AsyncLoader loader = prev.asyncLoaders.get(key);
          loader.stopLoader();
        }
      }
      if(curr != null){
        Enumeration<String> k = curr.asyncLoaders.keys();
        while (k.hasMoreElements()) {
          String key = k.nextElement();
          AsyncLoader loader = curr.asyncLoaders.get(key);
          loader.startLoader();
        }
      }

      shouldShowProgress = false;
      progressLayout.setVisibility(View.INVISIBLE);

      // focusObject was set by createView for a widget built with focused true.
      if (focusObject != null) {
        this.focusSet((View) focusObject);focusObject = null;
      }
    }
  }

  TextView tv;
  /**
   * Lays out the page in root and files it under viewName instead of showing it. useCachedView
   * later puts it back into root so that showView can display it. Width and height are 0 until
   * doShowView has measured them.
   */
  public void cacheView(int fx, String fxp, String viewName) {
    root.pack(0, 0, width, height);
    root.unpack(width, height);
    root.fx = fx;
    root.fxp = fxp;
    UIRoot old = pageCache.get(viewName);
    if (old != null) {
      int editorId = root.editorId;
      // A page replacing a cached one takes over the old page's loaders, with each lastUpdateTime
      // set to 0. The old page's editor id is dropped from editors if it differs from the new one.
      root.asyncLoaders = old.asyncLoaders;
      Enumeration<String> k = root.asyncLoaders.keys();
      while (k.hasMoreElements()) {
        String key = k.nextElement();
        AsyncLoader loader = root.asyncLoaders.get(key);
        loader.lastUpdateTime = 0;
      }
      if (old.editorId != root.editorId) {
        editors.remove(new Integer(old.editorId));
      }
    }
    pageCache.put(viewName, root);
    // Cleared so that the next build starts a new page.
    root = null;
  }

  public void deleteCachedView(String viewName) {
    pageCache.remove(viewName);
  }

  public void useCachedView(String viewName) {
    // Sets root to the cached page, or to null for an unknown name; the page stays in the cache.
    root = pageCache.get(viewName);
  }

  /**
   * Builds the transition for curr from its fx code: the sign picks the direction and the absolute
   * value picks the edge. 2 or 7 uses the left edge, 3 or 8 the right, 4 or 9 the top, and 5 or 10
   * the bottom. Positive codes slide the target in from that edge to its place; negative codes
   * slide it out to the edge. A code of 0 does nothing.
   */
  public void prepareAnimations() {
    if (curr != null && curr.fx != 0) {
      UIObject obj = curr;
      if (curr != null && curr.fxp != null && curr.ntv != null) {
        // When fxp names a widget in the page, only that widget moves; otherwise the whole page
        // moves. An unknown name makes obj null, and no animation runs.
        obj = curr.ntv.get(curr.fxp);
      }
      Animation animation = null;
      if (obj != null) {
        float begX = 0;
        float begY = 0;
        // Example: with width 480 and a target at x 100, code 3 gives begX = 480 - 100 = 380, just
        // off the right edge. Code 2 with x 0 and w 200 gives begX = -200, just off the left edge.
        switch (Math.abs(curr.fx)) {
          case 2:
          case 7:
            begX = -(obj.x() + obj.w());
            break;
          case 3:
          case 8:
            begX = width - obj.x();
            break;
          case 4:
          case 9:
            begY = -(obj.y() + obj.h());
            break;
          case 5:
          case 10:
            begY = height - obj.y();
            break;
        }
        if (curr.fx > 0) {
          animation = new TranslateAnimation(begX, 0, begY, 0);
        } else if (curr.fx < 0) {
          animation = new TranslateAnimation(0, begX, 0, begY);
        }
        if (animation != null) {
          animation.setInterpolator(new AccelerateDecelerateInterpolator());
          animation.setDuration(500);
          // Codes 7 to 10, when a previous page is present, animate the page switch itself: the
          // new page comes in from the edge while the outgoing one moves the opposite way by the
          // same offset. The range check is on the signed value, so negative codes only animate
          // the target view.
          if (viewAnimator.getChildCount() > 1 && curr.fx > 6 && curr.fx < 11) {
            viewAnimator.setInAnimation(animation);
            Animation outAnimation = new TranslateAnimation(0, -begX, 0, -begY);
            outAnimation.setDuration(500);
            viewAnimator.setOutAnimation(outAnimation);
          } else {
            ((View) obj).startAnimation(animation);
          }
        }
      }

    }
  }

  public UIObject initBoxContents(int editorId, UIObject par, String name, int type, int x, int y, int w, int h, int num, int minW, int maxW, int param, byte[] data, String value, String action, String focusAction) {
    return null;
  }

  /**
   * Runs par.appendChild on the UI thread and blocks the caller until it has run. On the UI
   * thread, runOnUiThread executes at once, so isFinish is already true and there is no wait.
   * Checking isFinish inside the synchronized block keeps a worker from waiting forever when the
   * UI work finished before the wait began. An interrupt ends the wait early. The other blocking
   * helpers below use the same pattern.
   */
  public void appendChildToParent(final UIObject par, final UIObject obj) {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        par.appendChild(obj);
        isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Clears obj's children on the UI thread and blocks like appendChildToParent.
   */
  public void removeChilds(UIObject obj) {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {obj.removeChilds();isFinish[0] = true;synchronized(threadLock) { threadLock.notifyAll(); }}
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {try {threadLock.wait();} catch (InterruptedException e) {}}
    }
  }

  /**
   * Builds a UIDatePicker on the UI thread and returns it once it is built; mask is createView's
   * value3.
   */
  public UIObject createDatePicker(final Context context, final String value, final String name, final String mask) {
    final UIObject[] returnElement = new UIObject[1];
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        //%Y-%m-%d
        final UIDatePicker sv = new UIDatePicker(context ,value ,name ,mask);
        // Example: a month field of "03" selects month index 2, and "00" is clamped to 0. A null
        // value, or one shorter than 10 characters, leaves the picker as UIDatePicker set it up.
        // Non-numeric fields throw NumberFormatException.
        if(value != null && value.length() >= 10) { // expects YYYY-MM-DD
          String[] values = value.split("-");
          int year = Integer.parseInt(values[0]);
          int month = Integer.parseInt(values[1]) - 1; // -1 off because java starts counting months from 0
          if(month < 0) { month = 0; }
          int day = Integer.parseInt(values[2]);
          sv.updateDate(year,month,day);
        }

        returnElement[0] = sv;isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {try {threadLock.wait();} catch (InterruptedException e) {}}
    }
    return returnElement[0];
  }

  /**
   * Builds a UITimePicker on the UI thread and returns it once it is built; the value is not
   * parsed here.
   */
  public UIObject createTimePicker(final Context context, final String value, final String name, final String mask) {
    final UIObject[] returnElement = new UIObject[1];
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {@Override
    public void run() {returnElement[0] = new UITimePicker(context ,value ,name ,mask);isFinish[0] = true;synchronized(threadLock) { threadLock.notifyAll(); }}});
    synchronized(threadLock) {if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {try {threadLock.wait();} catch (InterruptedException e) {}}}
    return returnElement[0];
  }

  /**
   * Creates one widget of the given type, attaches it to par and registers it under name in
   * root.ntv. With init set, widgets go into a detached holder page stored in the editor's init
   * table under that name, and doUpdateView later moves them into the named box; without init they
   * go into the editor's own page. Returns the widget, or null for an unknown type.
   */
  public UIObject createView(final long objptr, UIViewController vc, String init, int editorId, UIObject par, String name, int type, int x, int y, int w, int h, int num, int minW, int maxW, int param, int param2, byte[] data, String value, String value2, String value3, String action, String focusAction, String doneAction, int colU, int colS, int colEU, int colES, boolean focused) {
    UIObject obj = null; 

    // init names a box in an existing editor. A holder page already stored for that name is reused
    // after a reset; otherwise a new one is created below.
    if (init != null) {UIRoot editor = editors.get(new Integer(editorId));
      root = null; 
      if (editor != null) { 
        root = editor.init.get(init); 
      }
      if (root != null) {root.reset();}

      if (curr != null) {curr.reset();}

      // A new holder page gets one UIVBox. doUpdateView later takes that first child and moves its
      // children into the target box.
      if (root == null) {
        root = new UIRoot(this, -1, Integer.MAX_VALUE, null, false, null, false, false); 
        root.ntv = new Hashtable<String, UIObject>(); 
        if (editor != null) {editor.init.put(init, root);}
        UIObject tmpobj = new UIVBox(this, 0, null, null ,null);
        this.appendChildToParent(root, tmpobj); 
        tmpobj.setParent(root); 
      }
    } else {
      // Without init, root is the editor's own page. It may still be null here and is created
      // below when par is null.
      root = editors.get(new Integer(editorId));
      if (root != null && root.ntv == null) {
        root.ntv = new Hashtable<String, UIObject>();
      }
    }
    // A null parent means a top-level widget. A page for editorId is created and registered on
    // first use and bound to objptr.
    if (par == null) {
      if (curr != null) {curr.reset();}

      if (root == null) {
        root = new UIRoot(this, -1, Integer.MAX_VALUE, null, false, null, false, false);
        root.ntv = new Hashtable<String, UIObject>();
        editors.put(new Integer(editorId), root);
        root.editorId = editorId;
        root.setObjPtr(objptr);
      }

      // In init mode, top-level widgets go into the holder VBox rather than the page itself.
      if (init != null && root.inputs != null && root.inputs.size() > 0) {
        par = root.inputs.firstElement();
      } else {
        par = root;
      }
    }

    if (root == null) {System.out.println("root = null par = " + par.toString());}

    switch (type) {
      case UI_LAYER:
        obj = this.createLayer(this, param, name);
        break;

      case UI_VBOX:
        obj = this.createVBox(this, param, name, action, focusAction);
        break;

      case UI_HBOX:
        obj = this.createHBox(this, param, name, action, focusAction);
        break;

      case UI_IL:
        Bitmap bm = imageCache.get(value);
        // param packs two values: the low 8 bits and the next 24 bits. Example: param 0x0503 gives
        // 3 and 5.
        obj = new UIImage(this, type, param & 0xff, (param >> 8) & 0xffffff, bm, action, focusAction, name);
        break;

      case UI_IMG:
        bm = imageCache.get(value);
        obj = new UIImage(this, type, 2, 0, bm, action, focusAction, name);
        break;

      case UI_AIM:
        bm = imageCache.get(value);
        // The second argument is 1 here and 2 for UI_AIMG, matching the values passed to UIImage
        // for UI_IM and UI_IMG. The view starts with whatever bitmap is already cached under
        // value.
        obj = new UIAsyncImage(this, 1, 0, bm, action, focusAction, name, value2, w, h);
        break;

      case UI_AIMG:
        bm = imageCache.get(value);
        obj = new UIAsyncImage(this, 2, 0, bm, action, focusAction, name, value2, w, h);
        break;

      case UI_BU:
        bm = imageCache.get(value);
        obj = new UIImage(this, type, 1, 0, bm, action, focusAction, name);
        break;

      // A text button with its image from value2 and, when value3 is given, a second image stored
      // with image id 1.
      case IOS_BUTTON:
        obj = new UIText(this, type, param, minW, maxW, value, "", null, action, focusAction, name, colU, colS, colEU, colES);
        bm = imageCache.get(value2);
        obj.setImageData(0, bm, 1, 0, 0);
        if (value3 != null) {
          bm = imageCache.get(value3);
          obj.setImageData(0, bm, 1, 0, 1);
        }

        break;
      // Every text input type parses value3 as an integer, so value3 must be a decimal number or
      // createView throws NumberFormatException. Each editor is queued in kludgeViews for its
      // deferred setup.
      case UI_TF:
      case UI_TFE:
      case UI_TFN:
      case UI_TFP:
      case UI_TFS:
      case UI_TFT:
        obj = new UITextEditView(this, type, param, minW, maxW, value, value2, null, action, focusAction, doneAction, name, Integer.parseInt(value3), objptr);
        kludgeViews.add((Runnable)obj);
        break;

      case UI_TFD:
        obj = new UITextEditView(this, type, param, minW, maxW, value, value2, null, action, focusAction, doneAction, name, Integer.parseInt(value3), objptr);
        kludgeViews.add((Runnable)obj);
        break;

      case UI_TE:
        obj = new UITextEditView(this, type, param, minW, maxW, value, value2, null, action, focusAction, doneAction, name, Integer.parseInt(value3), objptr);
        kludgeViews.add((Runnable)obj);
        break;

      case UI_TFU:
        obj = new UITextEditView(this, type, param, minW, maxW, value, value2, null, action, focusAction, doneAction, name, Integer.parseInt(value3), objptr);
        kludgeViews.add((Runnable)obj);
        break;

      case UI_TEM:
        obj = new UITextEditView(this, type, param, minW, maxW, value, value2, null, action, focusAction, doneAction, name, Integer.parseInt(value3), objptr);
        kludgeViews.add((Runnable)obj);
        break;

      case UI_TEN:
        obj = new UITextEditView(this, type, param, minW, maxW, value, value2, null, action, focusAction, doneAction, name, Integer.parseInt(value3), objptr);
        kludgeViews.add((Runnable)obj);
        break;

      case UI_STN:
        obj = new UIText(this, type, param, minW, maxW, value, "", null, action, focusAction, name, colU, colS, colEU, colES);
        break;

      case UI_ST:
        obj = new UIText(this, type, param, minW, maxW, value, "", null, action, focusAction, name, colU, colS, colEU, colES);
        break;

      // The scroll box is horizontal when param is 1 and vertical otherwise. param2 bits 1, 2 and
      // 4 become three boolean options, so param2 5 sets the first and third.
      case UI_SCR:if (par != null) {
        if (param == 1) {
          obj = new UIHScrollBox(this, minW, maxW, name, (param2 & 1) != 0, value2, (param2 & 2) != 0, (param2 & 4) != 0);
        } else {
          obj = new UIScrollBox(this, minW, maxW, name);
        }
      } else {
          obj = new UIScrollBox(this, minW, maxW, name);
        }
        break;

      case UI_IM:
        bm = imageCache.get(value);
        obj = new UIImage(this, type, 1, 0, bm, action, focusAction, name);
        break;
      case UI_WEBVIEW:
        obj = this.createWebView(this, value, w, h);
        break;

      case UI_SPC:obj = new UISpace(this, w, h, name);
        break;

      case UI_VFILLI:obj = new UIFill(this, true, true, name);
        break;

      case UI_HFILLI:obj = new UIFill(this, false, true, name);
        break;

      case UI_VFILL:obj = new UIFill(this, true, false, name);
        break;

      case UI_HFILL:obj = new UIFill(this, false, false, name);
        break;

      case UI_GRID:obj = new UIGrid(this, param, name, action, focusAction);
        break;

      case UI_TIMEPICK:
        obj = this.createTimePicker(this, value, name, value3);
        break;

      case UI_TICK:obj = new UITicker(this, type, param, minW, maxW, value, action, focusAction, name);
        break;

      case UI_DATEPICK:
        obj = this.createDatePicker(this, value, name, value3);
        break;

      // videoView keeps the most recently built video widget.
      case UI_VID:
        obj = new UIVideo(this, name);
        videoView = (VideoView)obj;
        break;

      case UI_COUNTR:obj = new UICounter(this, name, value);
        break;

      case UI_DIABAR:obj = new UIDiaBar(this, w, h, value, param, name, action);
        break;
      // value2 and value3 are decimal degrees, turned into truncated microdegrees: "60.5" and
      // "24.25" give 60500000 and 24250000. Unless both are given, the defaults are used.
      case UI_MAPVIEW:
        int lat = mapDefaultLatitude;
        int lon = mapDefaultLongitude;
        if (value2 != null && value3 != null) {
          lat = (int)(1e6 * Double.parseDouble(value2));
          lon = (int)(1e6 * Double.parseDouble(value3));
        }
        obj = new UIMapViewView(this, w, h, lat, lon, minW, maxW, objptr);
        kludgeViews.add((Runnable)obj);
        // The page remembers its map view, and the annotation groups waiting in newAnnotationItems
        // move into it.
        root.mapViewView = (UIMapViewView)obj;
        if (newAnnotationItems.size() > 0) {
          ((UIMapViewView)obj).items.addAll(newAnnotationItems);
          newAnnotationItems.clear();
        }
        break;

      case UI_SLIDER:obj = new UISlider(this);
        break;

      case UI_VOLSLIDR:obj = new UIVolumeSlider(this);
        break;

      // The switch images are read from the cache under fixed keys; an absent key gives a null
      // bitmap.
      case UI_SWITCH:
        Bitmap bm1 = imageCache.get("/swtch_1.png");
        Bitmap bm2 = imageCache.get("/swtch_2.png");
        Bitmap bm3 = imageCache.get("/swtch_3.png");
        obj = new UISwitch(this, bm1, bm2, bm3, value);
        break;

      case UI_PICKER:
        obj = new UIPicker(this, doneAction, param, maxW, value, value2, value3, action, focusAction, name, colU, colS, colEU, colES, w, h);
        break;

      // An unknown type creates nothing: the notice goes to tv and obj stays null.
      default:
        tv.append("UI object type: " + type + " not implemented");
        break;
    }

    if (par == obj) {System.out.println("ERROR!!!");}

    // The widget is bound to its native object and style number before it is attached on the UI
    // thread.
    if (obj != null) {
      obj.setObjPtr(objptr);
      obj.setLnf(num);
      this.appendChildToParent(par, obj);
      obj.setParent(par);
      // A later widget with the same name replaces the earlier entry in the lookup table.
      if (name != null && root != null) {root.ntv.put(name, obj);}
    } else {
      System.out.println("ERROR!!");
    }

    // Recorded even when obj is null.
    if (focused) {focusObject = obj;}

    return obj;
  }

  /**
   * Builds a UIWebView of w by h on the UI thread and returns it once it is built, blocking like
   * appendChildToParent.
   */
  public UIObject createWebView(final Context context,final String value, final int w,final int h) {
    final UIObject[] returnElement = new UIObject[1];
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        returnElement[0] = new UIWebView(context,value,w,h);

        isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
    return returnElement[0];
  }


  /**
   * Builds a UIHBox on the UI thread and returns it once it is built.
   */
  public UIObject createHBox(final Context context,final int param,final String name,final String action,final String focusAction) {
    final UIObject[] returnElement = new UIObject[1];
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {@Override
    public void run() {returnElement[0] = new UIHBox(context, param, name, action, focusAction);isFinish[0] = true;synchronized(threadLock) { threadLock.notifyAll(); }}});
    synchronized(threadLock) {if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {try {threadLock.wait();} catch (InterruptedException e) {}}
    }
    return returnElement[0];
  }

  /**
   * Builds a UIVBox on the UI thread and returns it once it is built.
   */
  public UIObject createVBox(final Context context,final int param,final String name, final String action,final String focusAction) {
    final UIObject[] returnElement = new UIObject[1];
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        returnElement[0] = new UIVBox(context, param, name, action, focusAction);

        isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
    return returnElement[0];
  }

  /**
   * Builds a UILayer on the UI thread and returns it once it is built.
   */
  public UIObject createLayer(final Context context,final int param,final String name) {
    final UIObject[] returnElement = new UIObject[1];
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        returnElement[0] = new UILayer(context, param, name);

        isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
    return returnElement[0];
  }

  /**
   * Empties the named box in an editor and moves into it the widgets collected at the top of root.
   * root is always cleared and 1 is returned, even when the editor or the box does not exist.
   */
  public int initBox(int editorId, String boxName) {
    UIRoot editor = editors.get(new Integer(editorId)); 
    if (editor != null) {
      UIObject box = editor.ntv.get(boxName);

      if (box != null) {
        this.removeChilds(box);

        if (root != null && root.inputs != null) {
          // The inputs leave the root they were built in, since a view can have only one parent.
          root.removeAllViews();
          for (int i = 0; i < root.inputs.size(); i++) {
            this.appendChildToParent(box, root.inputs.elementAt(i));
          }
        }
      }
    }

    root = null;
    return 1;
  }

  /**
   * Stores a style under num, replacing any earlier style with that number, and returns 1.
   */
  public int setStyle(int num,String font,int fx,int colU,int colS,int colEU,int colES) {
    Style style = new Style(font, fx, colU, colS, colEU, colES); 
    this.styles.put(new Integer(num), style);
    return 1;
  }

  /**
   * Stores a border under id, replacing any earlier border with that id, and returns 1.
   */
  public int setBorder(int id, byte[] imU, byte[] imS, int[] brd_whs, int[] brd_whAlts, int[] brd_whMargins, int brd_colOUs, int brd_colOU2s, int brd_colOSs, int brd_colOS2s, int brd_colIUs, int brd_colISs, int border_type) {
    Border border = new Border(imU, imS, brd_whs, brd_whAlts, brd_whMargins, brd_colOUs, brd_colOU2s, brd_colOSs, brd_colOS2s, brd_colIUs, brd_colISs, border_type); 
    this.borders.put(new Integer(id), border);
    return 1;
  }

  /**
   * Sets the object's value on the UI thread and lays out the editor's page again. It returns 1 at
   * once, without waiting for the UI work. Nothing changes when the editor id is unknown or the
   * object is null.
   */
  public int setItemValue(final int editorId,final String objName,final String value,final Object object) {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final UIRoot ed = editors.get(new Integer(editorId));

        if (ed != null) {
          final UIObject obj = (UIObject)object;
          if (obj != null) {
            obj.setValue(value);
            ((View)obj).invalidate();
            ((View)obj).forceLayout();
            if (ed != null) {
              ed.pack(0, 0, width, height);
              ed.unpack(width, height);
              ed.invalidate();
              ed.requestLayout();
            }
            shouldShowProgress = false;
            progressLayout.setVisibility(View.INVISIBLE);
            isFinish[0] = true;
            synchronized(threadLock) { threadLock.notifyAll(); }
          }
        }
      }
    });
    return 1;
  }

  /**
   * Applies the same update as setItemValue to a given widget, using the screen size captured when
   * the runnable was built.
   */
  class TxtUpdateRunnable implements Runnable {
    String value;UIObject obj;int width;int height;int editorId;

    public TxtUpdateRunnable(UIObject obj, String value, int width, int height, int editorId) {this.value = value;this.obj = obj;this.width = width;this.height = height;this.editorId = editorId;}
    public void run() {obj.setValue(value);((View)obj).invalidate();((View)obj).forceLayout();UIRoot ed = editors.get(new Integer(editorId));if (ed != null) {ed.pack(0, 0, width, height);ed.unpack(width, height);ed.invalidate();ed.requestLayout();}shouldShowProgress = false;progressLayout.setVisibility(View.INVISIBLE);}
  }

  /**
   * Sets the image and repaints. The editor's page is laid out again only when the widget's width
   * or height changed, so swapping one 40x40 image for another only repaints.
   */
  class ImgUpdateRunnable implements Runnable {
    int params;Bitmap image;UIObject obj;int editorId;int width;int height;int count;int interval;int imageId;

    public ImgUpdateRunnable(UIObject obj, int params, Bitmap image, int editorId, int width, int height, int count, int interval, int imageId) {this.params = params;this.image = image;this.obj = obj;this.editorId = editorId;this.width = width;this.height = height;this.count = count;this.interval = interval;this.imageId = imageId;}
    public void run() {int w = obj.w();int h = obj.h();obj.setImageData(params, image, count, interval, imageId);((View)obj).invalidate();if (obj.w() != w || obj.h() != h) {UIRoot ed = editors.get(new Integer(editorId));if (ed != null) {ed.pack(0, 0, width, height);ed.unpack(width, height);ed.invalidate();}}}
  }

  /**
   * Looks the widget up by name in the editor's table and posts the image change. Returns 0 for a
   * null name or an unknown editor, and 1 otherwise, including when no widget has that name.
   */
  public int setItemImageData(final int editorId,final String objName,final int params,final String imageName,final int count,final int interval,final int imageId
  ) {
    if (objName == null) {
      return 0;
    }
    final UIRoot editor = editors.get(new Integer(editorId));
    if (editor == null || editor.ntv == null) {
      return 0;
    }
    final UIObject obj = editor.ntv.get(objName);

    if (obj != null) {
      // The bitmap and the screen size are read now. The size is 0 until the first page has been
      // shown.
      uiHandler.post(new ImgUpdateRunnable(obj, params, imageCache.get(imageName), editorId, width, height, count, interval, imageId));
    }

    return 1;
  }
  //update view
  class UiUpdateRunnable implements Runnable {
    /**
     * Carries out the same steps as doUpdateView, with the screen size fixed when the runnable is
     * built.
     */
    String init;
    int editorId;
    int screenW;
    int screenH;
    public UiUpdateRunnable(String init,int editorId,int screenW,int screenH) {this.init = init;this.editorId = editorId;this.screenW = screenW;this.screenH=screenH;
    }
    public void run() {
      final UIRoot tmproot = editors.get(new Integer(editorId));
      if (tmproot != null) {
        final UIObject obj = tmproot.ntv.get(init);
        if (obj != null) {
          final UIRoot contents = editors.get(new Integer(editorId)).init.remove(init);
          removeChilds(obj);
          while (kludgeViews.size() > 0) {
            Runnable tev = kludgeViews.firstElement();
            if (tev instanceof UIMapViewView) {
              UIMapViewView mvv = (UIMapViewView)tev;
              UIRoot editor = editors.get(new Integer(editorId));
              if (mvv != null) editor.mapViewView = mvv;
            }
            tev.run();
            kludgeViews.remove(tev);
          }
          if (contents != null) {
            UIVBox rc = (UIVBox)contents.inputs.elementAt(0);
            for (int i = 0; rc != null && i < rc.inputs.size(); i++) {
              UIObject child = rc.inputs.elementAt(i);
              rc.removeView((View)child);
              appendChildToParent(obj, child);
              child.setParent(obj);
            }
            if (rc != null) {
              rc.inputs.removeAllElements();
            }

            UIRoot editor = editors.get(new Integer(editorId));
            editor.ntv.putAll(contents.ntv); 
            removeChilds(contents); 
            removeChilds(rc);
            editor.pack(0, 0, screenW, screenH);
            editor.unpack(screenW, screenH);
          }
        }
        shouldShowProgress = false;
        client.progressLayout.setVisibility(View.INVISIBLE);
      }
    }
  }
  //update view
  private void doUpdateView(String init,int editorId,int screenW,int screenH) {
    // Replaces the children of the box named init with the widgets built for it in init mode by
    // createView. The holder page is removed from the editor's init table, so its content moves
    // once; a later createView with that init name builds a new holder. Pending deferred setups
    // run first. If the box is unknown nothing moves, but the progress overlay is still hidden
    // while the editor exists.
    UIRoot tmproot = editors.get(new Integer(editorId));
    if(tmproot != null) {
      UIObject obj = tmproot.ntv.get(init);
      if (obj != null) {
        UIRoot contents = editors.get(new Integer(editorId)).init.remove(init);
        removeChilds(obj);
        while (kludgeViews.size() > 0) {
          // run pending deferred view setup, remembering any map view on the editor
          Runnable tev = kludgeViews.firstElement();
          if (tev instanceof UIMapViewView) {
            UIMapViewView mvv = (UIMapViewView) tev;
            UIRoot editor = editors.get(new Integer(editorId));
            if (mvv != null)  editor.mapViewView = mvv;
          }
          tev.run();
          kludgeViews.remove(tev);
        }
        if (contents != null) {
          // The holder's first child is the UIVBox created in createView. Children are detached
          // from it before being attached to the box, since a view can have one parent.
          UIVBox rc = (UIVBox)contents.inputs.elementAt(0);
          for (int i = 0; rc != null && i < rc.inputs.size(); i++) {
            UIObject child = rc.inputs.elementAt(i);
            rc.removeView((View)child);
            appendChildToParent(obj, child);
            child.setParent(obj);
          }
          if (rc != null) {rc.removeAllViews();rc.inputs.removeAllElements();}
          UIRoot editor = editors.get(new Integer(editorId));
          // The holder's names merge into the editor's table so later lookups find the moved
          // widgets; where names clash, the holder's widget wins.
          editor.ntv.putAll(contents.ntv);
          removeChilds(contents);
          removeChilds(rc);
          editor.pack(0, 0, screenW, screenH);
          editor.unpack(screenW, screenH);
        }
      }
      shouldShowProgress = false;client.progressLayout.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Clears root and runs doUpdateView on the UI thread with the measured screen size, blocking the
   * caller until it is done.
   */
  public void updateView(final int editorId,final String init) {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {root = null; doUpdateView(init,editorId,width,height);isFinish[0] = true;synchronized(threadLock) { threadLock.notifyAll(); }}});
    synchronized(threadLock) {if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {try {threadLock.wait();} catch (InterruptedException e) {}}
    }
  }

  void setStateman(String stateVar, String stateTim) {
    comManager.setStateman(stateVar, stateTim);
  }

  /**
   * Opens the system image picker on internal storage; the result comes back to onActivityResult
   * as ACTIVITY_SELECTED_IMAGE. The stamp is set 5000 ms ahead so that the onStop while the picker
   * is open keeps the app.
   */
  public void pickImage(String imagePickerURL, String imagePickerAction) {
    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    startActivityForResult(i, ACTIVITY_SELECTED_IMAGE);
    lastLinkOpenTime = System.currentTimeMillis() + 5000;
    this.imagePickerURL = imagePickerURL;
    this.imagePickerAction = imagePickerAction;
  }

  /**
   * Decodes and caches a bitmap under url; data of 10 bytes or fewer, or data that does not
   * decode, is ignored. Each bitmap counts as width × height × 4 bytes, so 200 × 100 adds 80000.
   * Synchronized with asyncGetImage so the cache and the request table change under one lock.
   * Always returns 1.
   */
  public synchronized int addCachedImage(String url, byte[] imageData) {
    if (imageData != null && imageData.length > 10) {
      Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
      if (bm != null) {
        imageCacheSize += bm.getWidth() * bm.getHeight() * 4;
        imageCache.put(url, bm);
        cachedImages.add(url);

        // While the total is over the limit, the oldest URL is evicted along with its native cache
        // entry and any waiting requests. The image just added can itself be evicted.
        while (imageCacheSize > maxImageCacheSize && cachedImages.size() > 0) {
          String image = cachedImages.firstElement();
          asyncImageReqs.remove(image);
          removeCachedImage(image);
          cachedImages.removeElement(image);
          Bitmap tmpbm = imageCache.get(image);
          if (tmpbm != null) {
            imageCacheSize -= tmpbm.getWidth() * tmpbm.getHeight() * 4;
          }
          imageCache.remove(image);
        }
      }
    }
    return 1;
  }

  /**
   * Stops and forgets the loader under url, and drops it from root's loader table if it is there.
   * Hashtable.contains checks values, and removing through values() drops one entry that holds it.
   */
  public void stopAsyncLoader(String url) {
    AsyncLoader loader = asyncLoaders.get(url);
    if (loader != null) {
      loader.stopLoader();
      asyncLoaders.remove(url);
      if(root != null && root.asyncLoaders.contains(loader)) { root.asyncLoaders.values().remove(loader); }
    }
  }

  /**
   * One thread per image URL. It fetches through the native loader and, when data comes back,
   * caches it and posts an AsyncImageUpdater.
   */
  class AsyncImageLoader extends Thread {
    String url;
    AsyncImageLoader(String url) { this.url = url;}
    public void run() {byte[] data = loadAsyncImage(url);if (data != null) {MIDClient.client.addCachedImage(url, data);AsyncImageUpdater updater = new AsyncImageUpdater(url);MIDClient.client.uiHandler.post(updater);}}
  }

  /**
   * On the UI thread, gives the cached bitmap to every view waiting for url. If the bitmap was
   * evicted meanwhile, or no list exists, nothing happens; the list stays registered otherwise.
   */
  class AsyncImageUpdater implements Runnable {
    String url;
    public AsyncImageUpdater(String url) {
      this.url = url;
    }
    public void run() {
      Vector<UIAsyncImage> reqs = MIDClient.client.asyncImageReqs.get(url);
      Bitmap bm = MIDClient.client.imageCache.get(url);
      if(reqs == null || bm == null) {
        return;
      }
      for (int i = 0; i <reqs.size(); i++) {
        UIAsyncImage aimg = reqs.elementAt(i);
        aimg.setImageData(0, bm, -1, -1, 0);
        aimg.invalidate();
      }
    }
  }

  /**
   * Returns the cached bitmap at once, or null after registering reqSrc to be filled in later.
   * Only the first request for an uncached URL creates the list and starts a download; later
   * requests join that list instead of starting their own.
   */
  public synchronized Bitmap asyncGetImage(String url, UIAsyncImage reqSrc) {
    AsyncImageLoader loader = null;
    Bitmap bm = imageCache.get(url);
    if (bm == null) {
      Vector<UIAsyncImage> reqs = asyncImageReqs.get(url);
      if (reqs == null) {
        reqs = new Vector<UIAsyncImage>();
        asyncImageReqs.put(url, reqs);
        loader = new AsyncImageLoader(url);
      }
      reqs.add(reqSrc);
      if (loader != null) {
        loader.start();
      }
    }
    return bm;
  }

  /**
   * Finds or makes the loader for one data source and attaches it to an editor's page under
   * initTarget. The key joins the three URLs, with a null turning into the text "null": url1 "a"
   * with url2 and url3 null gives "anullnull". A uniqueURL replaces that key. root is left
   * pointing at the editor's page, which is created and registered if it does not exist.
   */
  public int startAsyncLoader(String initTarget, int interval, String stateVar, String url1, String url2, String url3, int editorId, String readyCommand, String requestReadyCommand, String uniqueURL) {
    String key = url1 + url2 + url3;
    if (uniqueURL != null) {
      key = uniqueURL;
    }
    AsyncLoader loader = asyncLoaders.get(key);
    if (loader != null) {
      // A loader found under the key whose first URL differs from url1 is stopped and replaced.
      // url1 must not be null here.
      if (!url1.equals(loader.urls.elementAt(0))) { 
        loader.stopLoader();
        asyncLoaders.remove(key);

        if(root != null && root.asyncLoaders.contains(loader)) { root.asyncLoaders.values().remove(loader); }
        loader = null;
      }
    }
    if (loader == null) {
      loader = new AsyncLoader(stateVar, url1, url2, url3, readyCommand, requestReadyCommand, key);
      asyncLoaders.put(key, loader);
    }

    root = editors.get(new Integer(editorId));

    if (root == null) {
      root = new UIRoot(this, -1, Integer.MAX_VALUE, null, false, null, false, false);
      root.ntv = new Hashtable<String, UIObject>();
      editors.put(new Integer(editorId), root);
      root.editorId = editorId;
    }

    if(root != null) {
      if (!root.asyncLoaders.contains(loader)) {
        root.asyncLoaders.put(initTarget, loader);  
      }
    }

    // Every call adds initTarget with its interval to the loader, whether the loader is new or
    // reused.
    loader.addInitTarget(initTarget, interval);
    return 1;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Keeps the screen in portrait after any configuration change.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Mixes two RGB colours channel by channel, weighting col1 by ratio/max and col2 by the rest;
   * alpha is dropped. Example: 0xFF0000 and 0x0000FF with ratio 1 and max 4 give red 255/4 = 63
   * and blue 765/4 = 191, so 0x3F00BF. max must be nonzero, or the division throws.
   */
  public static int blend(int col1, int col2, int ratio, int max) {
    int red1 = (col1 >> 16) & 0xff,green1 = (col1 >> 8) & 0xff,blue1 = (col1 >> 0) & 0xff;
    int red2 = (col2 >> 16) & 0xff,green2 = (col2 >> 8) & 0xff,blue2 = (col2 >> 0) & 0xff;

    int red = ((red1 * ratio + red2 * (max - ratio)) / max) & 0xff,green = ((green1 * ratio + green2 * (max - ratio)) / max) & 0xff,blue = ((blue1 * ratio + blue2 * (max - ratio)) / max) & 0xff;
    return (red << 16) | (green << 8) | (blue << 0);
  }

  /**
   * Returns 1 once playback has started and 0 if any step throws; in both cases the network
   * overlay is hidden before returning. mediaEndAction is stored first, and onCompletion runs it
   * when playback ends.
   */
  public int playAudio(String url, String action) {
    mediaEndAction = action;
    // http, https and rtsp URLs stream, and prepare blocks the calling thread. Anything else opens
    // an asset under midc_res, so the URL is expected to begin with a slash: "/a.mp3" opens
    // "midc_res/a.mp3". The shared player is reset first, since it may still play or have failed.
    if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")) {

      if (player == null) {
        player = new MediaPlayer();
      }
      player.reset();
      player.setOnCompletionListener(this);

      try {
        player.setDataSource(url);
        // The overlay stays up during the blocking prepare of a stream.
        showNetworkIndicator();
        player.prepare();
        player.start();
        hideNetworkIndicator();
      } catch (Exception e) {
        hideNetworkIndicator();
        return 0;
      }
    } else {
      AssetManager am = getAssets();

      try {
        AssetFileDescriptor afd = am.openFd("midc_res" + url);

        if (player == null) {
          player = new MediaPlayer();
        }
        player.reset();
        player.setOnCompletionListener(this);
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        player.prepare();
        player.start();
        hideNetworkIndicator();
      } catch (Exception e) {
        hideNetworkIndicator();
        return 0;
      }
    }
    return 1;
  }

  /**
   * Hands the URL to any app that can view it and returns 1. videoURL is kept for surfaceCreated.
   * A URL that no app handles makes startActivity throw.
   */
  public int playVideo(String url, String action) {
    videoURL = url;
    Uri uri = Uri.parse(videoURL);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
    // Stamped so the onStop that follows opening the player does not finish the activity.
    lastLinkOpenTime = System.currentTimeMillis();
    return 1;
  }

  /**
   * Posts the pop at the front of the UI queue and clears root, so a half-built page is dropped.
   * It always returns 0; the real result comes from doBack.
   */
  public int back(int targetEditorId) {
    uiHandler.postAtFrontOfQueue(new DoBackRunnable(targetEditorId));
    root = null;
    return 0;
  }

  /**
   * Pops pages until the one for targetEditorId is on screen. Returns 1 after popping; returns 0
   * when the target editor is unknown, nothing is shown, or the target is already current.
   * Example: with children A, B, C for ids 1, 2, 3 and target 1, C is removed and released in the
   * loop, then B is removed as old, leaving A as curr and prev null.
   */
  public int doBack(int targetEditorId) {
    final UIRoot target = editors.get(new Integer(targetEditorId));
    int res = 0;

    if (target != null && curr != null && curr.editorId != targetEditorId) {
      viewAnimator.setInAnimation(null);
      viewAnimator.setOutAnimation(null);
      // A single page becomes curr only if it is the target; otherwise curr, prev and root are
      // cleared and 0 is returned.
      if (viewAnimator.getChildCount() == 1) {
        curr = (UIRoot)viewAnimator.getChildAt(0);
        if (curr == null || curr.editorId != targetEditorId) {
          curr = null;
          prev = null;
          root = null;
        }
      } else {
        UIRoot tmpCurr = (UIRoot)viewAnimator.getChildAt(viewAnimator.getChildCount() - 2);

        if (tmpCurr != null) {
          curr = tmpCurr;

          while (curr != null && curr.editorId != targetEditorId) {
            editors.remove(new Integer(curr.editorId));
            UIRoot obj = (UIRoot)viewAnimator.getChildAt(viewAnimator.getChildCount() - 1);
            this.removeChilds(obj);
            if (editors.containsKey(obj.editorId)) {
              editors.remove(obj.editorId);
            }
            viewAnimator.removeViewAt(viewAnimator.getChildCount() - 1);
            releaseObject(obj.getObjPtr());
            curr = (UIRoot)viewAnimator.getChildAt(viewAnimator.getChildCount() - 2);
          }
          // The returning page's map view is run again on the UI thread.
          if (curr != null && curr.mapViewView != null) {uiHandler.post(curr.mapViewView);}
          // The returning page replays the transition code it was shown with.
          prepareAnimations();
          UIRoot old = (UIRoot)viewAnimator.getChildAt(viewAnimator.getChildCount() - 1);
          if (old != null) {
            if (editors.containsKey(old.editorId)) {
              editors.remove(old.editorId);
            }
            viewAnimator.removeView(old);
            old.reset();
            removeChilds(old);
            releaseObject(old.getObjPtr());
            old.ntv.clear();
            old.ntv = null;
          }
          if (viewAnimator.getChildCount() > 1) {
            prev = (UIRoot)viewAnimator.getChildAt(viewAnimator.getChildCount() - 2);
          } else {
            prev = null;
          }
          res = 1;
        }
      }
    }
    return res;
  }

  /**
   * Stops only a player that is currently playing; a paused or merely prepared player is left as
   * it is.
   */
  public void stopMedia() {
    if (player != null && player.isPlaying()) {
      player.stop();
      player.release();
      player = null;
    }
  }

  /**
   * Also receives completion from the video player set up in surfaceCreated. It releases the
   * shared audio player and queues mediaEndAction; a null action is ignored.
   */
  public void onCompletion(MediaPlayer mp) {
    if (player != null) {
      player.release();
      player = null;
    }
    tryRunCommand(mediaEndAction);
  }

  /**
   * Has two paths. At launch, on the background thread with root null and the splash still up, it
   * starts the native client. When posted by showView, or once the splash is gone, it shows the
   * page.
   */
  public void run() {
    if (root != null || splashView == null) {
      // Saves the current page's map center and spans in microdegrees before the new page's map
      // view moves the map, so the map can be put back when that page returns.
      if (root != null && curr != null && curr.mapViewView != null) {
        GeoPoint gp = mapview.getMapCenter();
        curr.mapViewView.latitude = gp.getLatitudeE6();
        curr.mapViewView.longitude = gp.getLongitudeE6();
        curr.mapViewView.latitudeDelta = mapview.getLatitudeSpan();
        curr.mapViewView.longitudeDelta = mapview.getLongitudeSpan();
      }
      // Deferred setups queued by createView run before the page is laid out.
      while (kludgeViews.size() > 0) {
        Runnable tev = kludgeViews.firstElement();
        tev.run();
        kludgeViews.remove(tev);
      }
      // Keeps the splash for at least 2000 ms after onCreate. A page ready after 1200 ms waits 800
      // ms more, on the UI thread; after that the delay is negative and nothing waits.
      long delay = startTime + 2000 - System.currentTimeMillis();
      if (delay > 0) {  try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}}

      doShowView(fx, fxp);
      return;
    }

    // Launch clears every notification this app has posted.
    NotificationManager mNotificationManager = (NotificationManager) client.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.cancelAll();

    PackageManager pm = getPackageManager();
    try {

      Rect rect = new Rect();
      Window window = getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rect);
      rect.left = 0;
      rect.top = 0;
      int width = rect.width();
      int height = rect.height();
      // The native client always gets portrait dimensions: an 800x480 frame is passed as 480x800.
      if (width > height) {int swap = width;width = height;height = swap;}

      String[] tmpProperties = null;
      // Flattened as key and value pairs at indexes 2i and 2i+1, so three entries give an array of
      // 6. The order follows Hashtable enumeration.
      if (properties.size() > 0) {
        tmpProperties = new String[properties.size() * 2];
        Enumeration<String> e = properties.keys();
        int i = 0;
        while (e.hasMoreElements()) {
          String key = e.nextElement();
          String value = properties.get(key); tmpProperties[i << 1] = key; tmpProperties[(i << 1) + 1] = value;
          i++;
        }
      }

      this.initClient(pm.getApplicationInfo(appPackage, 0).sourceDir, getExternalFilesDir(null).getAbsolutePath(), getResources().getString(R.string.app_name), width, height, initUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), tmpProperties, Environment.getExternalStorageDirectory().getAbsolutePath());

      this.registerForMessaging();

    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Releases the native client, then ends the whole process.
   */
  @Override
  protected void onDestroy() {
    releaseClient();
    super.onDestroy();
    System.exit(0);
  }

  /**
   * Required by MapActivity; no routes are shown.
   */
  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  /**
   * Shows a non-cancellable progress dialog with alertText, and starts a worker that waits up to
   * timeout ms for a location before running actionReady or actionTimeout.
   */
  public void initLocationManager(final String latTarget, final String longTarget, final int timeout, final String alertText, final String actionReady, final String actionTimeout) {
    uiHandler.postAtFrontOfQueue(new ProgressDialogDisplayer(alertText));

    new Thread(new LocationManagerInitializator(latTarget, longTarget, timeout, actionReady, actionTimeout)).start();
  }
  /**
   * Null actions are dropped; the rest go to the command manager.
   */
  public void tryRunCommand(String action) {
    if (action != null) {
      comManager.addCommand(action);
    }
  }

  /**
   * Prefixes the task with "task:", so "sync" is queued as "task:sync".
   */
  public void tryRunTask(String task) {
    if (task != null) {
      comManager.addCommand("task:" + task);
    }
  }

  /**
   * Opens url in any app that views it, stamps lastLinkOpenTime so onStop keeps the app, and
   * returns 1; a new Intent is never null.
   */
  public int showContentURL(final String url) {
    Uri uri = Uri.parse(url); 
    Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
    int res = 0;
    if (intent != null) {
      startActivity(intent);
      lastLinkOpenTime = System.currentTimeMillis(); 
      res = 1;
    }
    return res;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  /**
   * Plays videoURL on this surface, with endAction as the command queued on completion. Any
   * earlier video player is released first, and failures are only logged.
   */
  public void surfaceCreated(SurfaceHolder holder) {
    // start the video
    mediaEndAction = endAction;

    try {
      if (mMediaPlayer != null) mMediaPlayer.release();
      mMediaPlayer = new MediaPlayer();
      mMediaPlayer.setOnCompletionListener(this);
      mMediaPlayer.setDataSource(videoURL);
      mMediaPlayer.setDisplay(holder);
      // Playback starts once the asynchronous preparation has finished.
      mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {public void onPrepared(MediaPlayer mp) {mp.start();}});
      mMediaPlayer.prepareAsync();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {}

  /**
   * Detaches the annotation overlay, empties it and replaces it with a new one using the
   * single-pin marker; addAnnotation reattaches it on next use.
   */
  class MapAnnotationClearer implements Runnable {
    public MapAnnotationClearer() {}
    public void run() {
      mapOverlays.remove(itemizedoverlay);itemizedoverlay.clearOverlays();itemizedoverlay = new OItemizedOverlay(pin, MIDClient.client);
      mapview.invalidate();
    }
  }

  /**
   * Empties the map view's own list at once and clears the shared overlay at the front of the UI
   * queue. Annotation adds still waiting in the queue therefore run after the clear and are kept.
   */
  public void clearAnnotations(final UIMapViewView map) {
    if (map != null) map.items.clear();

    uiHandler.postAtFrontOfQueue(new MapAnnotationClearer());
  }

  /**
   * Adds one place to the shared overlay, comparing points in rounded microdegrees. With a map
   * view, a place at an existing point joins that group; otherwise a new group is made. Without a
   * map view a new group is always made, kept in newAnnotationItems for the next map view, and
   * also added to the map view of the page being built, if it has one.
   */
  class MapAnnotationAdder implements Runnable {
    double latitude;
    double longitude;
    String title;
    String subtitle;
    String action;
    boolean center;
    UIMapViewView map;

    public MapAnnotationAdder(UIMapViewView map, double latitude, double longitude, String title, String subtitle, String action, boolean center) {
      this.latitude = latitude;this.longitude = longitude;this.title = title;this.subtitle = subtitle;this.action = action;this.center = center;this.map = map;
    }
    public void run() {
      // Adding 0.5 rounds positive values to the nearest microdegree: 60.1234567 gives 60123456.7
      // + 0.5, truncated to 60123457.
      GeoPoint pt = new GeoPoint((int)(latitude * 1E6 + 0.5), (int)(longitude * 1E6 + 0.5));

      OOverlayGroup overlayitem;
      boolean found = false;int i = 0;
      while (i < itemizedoverlay.size()) {
        overlayitem = (OOverlayGroup)itemizedoverlay.getItem(i);
        if (overlayitem.getPoint().getLatitudeE6() == pt.getLatitudeE6() && overlayitem.getPoint().getLongitudeE6() == pt.getLongitudeE6()) {
          if (map != null) {
            found = true;
            overlayitem.addPlace(title, subtitle, action);
          }
        }
        i++;
      }
      if (!found) {
        overlayitem = new OOverlayGroup(pt, title, subtitle);
        overlayitem.addPlace(title, subtitle, action);

        itemizedoverlay.addOverlay(overlayitem);
        if (map != null) {map.items.add(overlayitem);} else {
          newAnnotationItems.add(overlayitem);
          if (root != null && root.mapViewView != null) {
            root.mapViewView.items.add(overlayitem);
          }
        }
      }
      mapview.invalidate();
    }
  }

  /**
   * Adds the overlay to the map on first use and posts the place. With center, the centre is
   * stored in truncated microdegrees on the map view, or as the default for new maps when map is
   * null, and the map is moved there on the UI thread.
   */
  public void addAnnotation(UIMapViewView map, String temp, double latitude, double longitude, String title, String subtitle, String action, boolean center) {
    if (!mapOverlays.contains(itemizedoverlay)) {mapOverlays.add(itemizedoverlay);}

    uiHandler.post(new MapAnnotationAdder(map, latitude, longitude, title, subtitle, action, center));

    if (center) {
      if (map != null) { 
        map.latitude = (int)(latitude * 1E6); 
        map.longitude = (int)(longitude * 1E6);
      } else { 
        mapDefaultLatitude = (int)(latitude * 1E6); 
        mapDefaultLongitude = (int)(longitude * 1E6);
      }
      uiHandler.post(new MapLocationUpdater(map, latitude, longitude));
    }
  }

  /**
   * Returns {lower latitude, lower longitude, upper latitude, upper longitude} in microdegrees,
   * using the current spans. The centre is the stored one while a move is pending, and the map's
   * current centre otherwise. Example: centre 60000000 with a latitude span of 1000000 gives
   * 59500000 and 60500000. map must not be null.
   */
  public int[] mapGetVisibleRegion(UIMapViewView map, String temp) {
    int[] res = new int[4];
    int lat1;
    int long1;
    int lat2;
    int long2;

    int latD = mapview.getLatitudeSpan();
    int longD = mapview.getLongitudeSpan();

    if (map.mapLocationDirty) {
      lat1 = map.latitude - latD / 2;
      long1 = map.longitude - longD / 2;
      lat2 = map.latitude + latD / 2;
      long2 = map.longitude + longD / 2;
    } else {
      GeoPoint center = mapview.getMapCenter();
      lat1 = center.getLatitudeE6() - latD / 2;
      long1 = center.getLongitudeE6() - longD / 2;
      lat2 = center.getLatitudeE6() + latD / 2;
      long2 = center.getLongitudeE6() + longD / 2;
    }
    res[0] = lat1;res[1] = long1;res[2] = lat2;res[3] = long2;
    return res;
  }

  /**
   * Centres the map, sets zoom level 15, and marks the map view's stored location as applied.
   */
  class MapShowLocationUpdater implements Runnable {
    UIRoot editor;
    UIMapViewView map;
    int latitude;
    int longitude;
    int latSpan;
    int longSpan;

    public MapShowLocationUpdater(UIMapViewView map, UIRoot editor, int latitude, int longitude, int latSpan, int longSpan) {
      this.latitude = latitude;this.longitude = longitude;this.latSpan = latSpan;this.longSpan = longSpan;this.editor = editor;this.map = map;
    }
    public void run() {
      mapview.getController().setCenter(new GeoPoint(latitude, longitude));
      mapview.getController().setZoom(15);
      map.mapLocationDirty = false;
    }
  }

  /**
   * Stores the region's midpoint and spans on the map view, marks the move pending, and posts the
   * move and the zoom. Example: latitudes 59000000 and 61000000 give centre 60000000 and span
   * 2000000.
   */
  public void mapSetVisibleRegion(UIMapViewView map, int editorId, String temp,int lat1,int long1,int lat2,int long2) {
    UIRoot editor = editors.get(new Integer(editorId));
    int latitude = (lat1 + lat2) / 2;
    int longitude = (long1 + long2) / 2;
    map.latitude = latitude;
    map.longitude = longitude;
    map.latitudeDelta = lat2 - lat1;
    map.longitudeDelta = long2 - long1;
    map.mapLocationDirty = true;
    uiHandler.post(new MapShowLocationUpdater(map, editor, latitude, longitude, map.latitudeDelta, map.longitudeDelta));

    uiHandler.post(new MapZoomLevelUpdater(map.latitudeDelta, map.longitudeDelta));
  }

  /**
   * Records the span for both directions and posts the zoom ahead of other UI work.
   */
  public void mapSetZoomLevel(UIMapViewView map, String temp, int latlongdelta) {
    if (map != null) {
      map.latitudeDelta = latlongdelta;
      map.longitudeDelta = latlongdelta;
    }

    uiHandler.postAtFrontOfQueue(new MapZoomLevelUpdater(latlongdelta, latlongdelta));
  }

  /**
   * Sets zoom level 15 and repaints.
   */
  class MapZoomLevelUpdater implements Runnable {
    int latSpan;
    int longSpan;

    public MapZoomLevelUpdater(int latSpan, int longSpan) {
      this.latSpan = latSpan;
      this.longSpan = longSpan;
    }
    public void run() {
      mapview.getController().setZoom(15);
      mapview.invalidate();
    }
  }

  /**
   * Centres on the given degrees, truncated to microdegrees, clears the pending flag when a map is
   * given, and sets zoom level 15.
   */
  class MapLocationUpdater implements Runnable {
    double latitude;
    double longitude;
    UIMapViewView map;

    public MapLocationUpdater(UIMapViewView map, double latitude, double longitude) {
      this.latitude = latitude;this.longitude = longitude; this.map = map;
    }
    public void run() {
      mapview.getController().setCenter(new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6)));
      if(map != null) map.mapLocationDirty = false;
      mapview.getController().setZoom(15);
    }
  }

  /**
   * Turns on the my-location overlay at the front of the UI queue and centres on the last known
   * location, which is 0,0 before any update. Each call adds the overlay to the list again.
   */
  public void showUserLocation(UIMapViewView map, String temp) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {

        myLocationOverlay.enableMyLocation();
        mapOverlays.add(myLocationOverlay);
      }
    };
    uiHandler.postAtFrontOfQueue(runnable);
    if (map != null) {
      map.latitude = (int)(1E6 * latitude);
      map.longitude = (int)(1E6 * longitude);
      map.mapLocationDirty = true;
    }
    mapDefaultLatitude = (int)(1E6 * latitude);
    mapDefaultLongitude = (int)(1E6 * longitude);
    uiHandler.post(new MapLocationUpdater(map, latitude, longitude));
  }

  /**
   * Last location in truncated microdegrees; 0 before any update.
   */
  public int getLatitude() {return (int)(latitude * 1E6);}
  public int getLongitude() {return (int)(longitude * 1E6);}

  /**
   * Runs on its own thread, started by initLocationManager.
   */
  class LocationManagerInitializator implements Runnable {
    String latTarget;
    String longTarget;
    int timeout;
    String actionReady;
    String actionTimeout;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    long startTime;
    public LocationManagerInitializator(String latTarget, String longTarget, int timeout, String actionReady, String actionTimeout) {
      this.latTarget = latTarget;
      this.longTarget = longTarget;
      this.timeout = timeout;
      this.actionReady = actionReady;
      this.actionTimeout = actionTimeout;
    }
    public void run() {
      try {
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
      } catch (Exception e) {}

      try {
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      } catch (Exception e) {}

      // This thread has no Looper, so the fixes are delivered on the main one.
      if (network_enabled) {
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, getMainLooper());
      }
      if (gps_enabled) {
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, getMainLooper());
      }
      startTime = System.currentTimeMillis();

      // Polls every 100 ms until timeout ms have passed, or until a location has arrived while a
      // provider is enabled; a timeout of 5000 allows about 50 polls. An interrupt ends the wait.
      while (System.currentTimeMillis() - startTime < timeout) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {break;}
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          if (((LocatListener)locationListener).hasStarted()) {break;}
        }
      }
      // The dialog shown by ProgressDialogDisplayer is dismissed on the UI thread whatever the
      // outcome.
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          if (pDialog != null) {
            pDialog.dismiss();
          }
        }
      };
      uiHandler.post(runnable);


      // Success needs an enabled network or GPS provider and a delivered fix.
      if ((lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) && ((LocatListener)locationListener).hasStarted()) {
        // Coordinates go to the native variables as decimal text, such as "60.5". The listener's
        // started flag stays true after the first update, so later calls succeed at once with the
        // last location. Updates keep arriving until stopUpdatingLocation.
        updateValue(latTarget, latitude + "");
        updateValue(longTarget, longitude + "");
        tryRunCommand(actionReady);
      } else {
        tryRunCommand(actionTimeout);
      }
    }
  }

  /**
   * Registers for network and GPS updates on the UI thread, where the listener uses that thread's
   * Looper. Providers that are disabled or throw are skipped.
   */
  public void startUpdatingLocation() {

    Runnable runnable = new Runnable() {
      boolean gps_enabled = false;
      boolean network_enabled = false;
      public void run() {

        try {
          gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {}

        try {
          network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {}

        if (network_enabled) {
          lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
        if (gps_enabled) {
          lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
      }
    };
    uiHandler.postAtFrontOfQueue(runnable);
  }

  public void stopUpdatingLocation() {
    lm.removeUpdates(locationListener);
  }

  /**
   * Each fix sets latitude and longitude; hasStarted is true once a fix has come.
   */
  class LocatListener implements LocationListener {
    boolean started = false;
    public void onLocationChanged(Location location) {
      latitude = location.getLatitude();
      longitude = location.getLongitude();
      started = true;
    }
    public boolean hasStarted() {return started;}
  }

  /**
   * Stores the dialog in pDialog so the location worker can dismiss it; the user cannot cancel it.
   */
  class ProgressDialogDisplayer implements Runnable {
    String alertText;
    public ProgressDialogDisplayer(String alertText) {this.alertText = alertText;}
    public void run() {pDialog = ProgressDialog.show(MIDClient.client, alertText, alertText, true, false);}
  }

  /**
   * Before SDK 5, a first back-key press is routed by hand to onBackPressed when an action is set;
   * from SDK 5 on, super.onKeyDown calls onBackPressed itself.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean res;
    if ((Build.VERSION.SDK_INT < 5) && keyCode == KeyEvent.KEYCODE_BACK
        && event.getRepeatCount() == 0
        && this.backButtonAction != null && this.backButtonAction.compareTo("") != 0) {
      onBackPressed();
      res = true;
    } else {
      res = super.onKeyDown(keyCode, event);
    }
    return res;
  }

  /**
   * Replaces the default behaviour, so the back key never finishes the activity. It only queues
   * backButtonAction when that is set and non-empty.
   */
  public void onBackPressed() {
    if (backButtonAction != null && backButtonAction.compareTo("") != 0) {
      tryRunCommand(backButtonAction);
    }
  }

  /**
   * Only the selector "b" is handled. It sets the back action, and null or "" disables it.
   */
  public void setBu(String selector, String action) {
    if ("b".compareTo(selector) == 0) {
      backButtonAction = action;
    }
  }

  /**
   * With focus true, focuses the view and 100 ms later sends it a tap at (0,0), so it reacts as if
   * touched. With focus false, hides the soft keyboard using the window of the page on screen.
   */
  class FocusHandler implements Runnable {
    View view;
    boolean focus;

    public FocusHandler(View view, boolean focus) {
      this.view = view;
      this.focus = focus;
    }
    public void run() {
      if (focus) {
        if (view != null) {
          view.requestFocus();
          new Handler().postDelayed(new Runnable() {
            public void run() {view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));}
          }, 100);
        }
      } else {
        if (curr != null) {
          InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(curr.getWindowToken(), 0);
        }
      }
    }
  }

  public void focusSet(final View view) {
    if (view != null) {
      uiHandler.postAtFrontOfQueue(new FocusHandler(view, true));
    }
  }

  /**
   * Delayed 100 ms so the view has a position before the scroll box moves.
   */
  public void setViewCenterObject(final View view) {
    uiHandler.postDelayed(new ViewCenteringHandler(view), 100);
  }

  /**
   * Posted normally, so it runs after any UI work already queued.
   */
  public void focusResign() {
    uiHandler.post(new FocusHandler(null, false));
  }

  public void webViewBack() {
    wv.goBack();
  }

  /**
   * Opens a PDF, named by filename in the public downloads folder, with a viewer app.
   */
  class PDFHandler implements Runnable {
    String filename;

    public PDFHandler(String filename) {
      this.filename = filename; 
    }

    public void run() {
      File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

      // A missing PDF viewer is logged and rethrown out of the handler; other failures are only
      // logged.
      // Stamped so the onStop that follows opening the viewer does not finish the activity.
      try {Intent intent = new Intent();intent.setDataAndType(Uri.fromFile(file), "application/pdf");startActivity(intent);lastLinkOpenTime = System.currentTimeMillis();
      } catch (ActivityNotFoundException activityNotFoundException) {activityNotFoundException.printStackTrace();throw activityNotFoundException;
      } catch (Exception otherException) {otherException.printStackTrace();}
    }
  }

  public void showPDF(String filename) {
    uiHandler.post(new PDFHandler(filename));
  }

  public String getItemValue(View view) {
    return ((UIObject)view).getValue();
  }

  /**
   * Cursor over all contacts; the caller must close it with closeContactCursor.
   */
  public Cursor getContactCursor() {
    return getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
  }

  public void closeContactCursor(Cursor cursor) {
    cursor.close();
  }

  /**
   * Advances cur to the next contact that has a phone number and returns {display name, number,
   * first name, last name}, or null when no such contact remains. Repeated calls on one cursor
   * therefore walk through the contacts. When there are several rows, the last name row and the
   * last phone row win.
   */
  public String[] getContact(Cursor cur) {
    String id;
    String name;
    String phoneNum = null;
    String firstname = null;
    String lastname = null;

    ContentResolver cr = getContentResolver();
    if (cur.getCount() > 0) {
      while (cur.moveToNext()) {
        id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
        name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        firstname = null;
        lastname = null;

        String nameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] nameWhereParams = new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null, nameWhere, nameWhereParams, null);

        while (nameCur.moveToNext()) {
          firstname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
          lastname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
        }
        nameCur.close();

        // HAS_PHONE_NUMBER is read as text and parsed as an integer.
        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
          Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
          while (pCur.moveToNext()) {phoneNum = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));}
          pCur.close();
          return new String[]{name, phoneNum, firstname, lastname};
        }
      }
    }
    return null;
  }

  /**
   * Shows a one- or two-button alert whose buttons and cancel run the commands held in the static
   * event fields.
   */
  class ShowAlertRunnable implements Runnable {
    String title;
    String text;
    String button1;
    String button2;
    String event1;
    String event2;
    String event3;
    Context context;

    public ShowAlertRunnable(Context context, String title, String text, String button1, String button2, String event1, String event2, String event3) {
      this.title = title;
      this.text = text;
      this.button1 = button1;
      this.button2 = button2;
      this.event1 = event1;
      this.event2 = event2;
      this.event3 = event3;
      this.context = context;
    }

    public void run() {
      eventa = event1;
      eventb = event2;
      // Cancel uses event3 when it is non-empty, and event2 otherwise.
      eventc = event2;
      hasBeenDisplayed = false;
      if (event3 != null && event3.length() > 0) {
        eventc = event3;
      }

      AlertDialog.Builder dialogBuilder;

      // Two buttons when button2 is given. With one button, cancelling runs the same command as
      // the button.
      if (button2 != null) {

        dialogBuilder = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
          .setPositiveButton(button1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              tryRunCommand(eventa);
            }
          })
          .setNegativeButton(button2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              tryRunCommand(eventb);
            }
          }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              tryRunCommand(eventc);
            }
          });
      } else {

        dialogBuilder = new AlertDialog.Builder(context)
          .setTitle(title)
          .setMessage(text)
          .setPositiveButton(button1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              tryRunCommand(eventa);
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              tryRunCommand(eventa);
            }
          });
      }

      AlertDialog alertDialog = dialogBuilder.create();
      alertDialog.show();
    }
  }

  /**
   * Sets the event fields at call time, and again when the posted alert is built.
   */
  void showAlert(String title, String text, String button1, String button2, String event1, String event2, String event3) {
    eventa = event1;
    eventb = event2;
    eventc = event2;
    if (event3 != null && event3.length() > 0) {
      eventc = event3;
    }
    uiHandler.post(new ShowAlertRunnable(this, title, text, button1, button2, event1, event2, event3));
  }

  /**
   * Shows a toast on the UI thread; delay is passed as the duration argument of Toast.makeText.
   */
  public void showAlert(final int delay, final String text) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, text, delay);
        toast.show();
      }
    });
  }

  /**
   * Shows a progress dialog with text and blocks until it is shown. A second call replaces the
   * reference, so only the newest dialog can be retitled or hidden.
   */
  public void showIndicator(String command, String text) {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        progressDialog = new ProgressDialog(MIDClient.client);
        progressDialog.setMessage(text);
        progressDialog.show();

        isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Changes the indicator text and blocks until done; without an indicator it does nothing.
   */
  public void setIndicatorText(String text) {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progressDialog != null) {
          progressDialog.setMessage(text);
        }

        isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Sleeps delay ms on a new thread and then hides the indicator, so the caller is never blocked.
   */
  public void hideIndicator(final int delay) {
    Runnable delayRunnable = new Runnable() {
      @Override
      public void run() {
        if (delay > 0) {
          try {
            Thread.sleep(delay);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        doHideIndicator(delay);
      }
    };
    new Thread(delayRunnable).start();
  }

  /**
   * Hides and forgets the indicator on the UI thread, blocking the caller until done.
   */
  public void doHideIndicator(final int delay) {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progressDialog != null) {
          progressDialog.hide();
          progressDialog = null;
        }

        isFinish[0] = true;
        synchronized(threadLock) { threadLock.notifyAll(); }
      }
    });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Queues the editor and field, so editor 3 and field "f" give "hide_kb:3,f".
   */
  public void hideKeyboard(int editorId, String name) {
    this.tryRunCommand("hide_kb:" + editorId + "," + name);
  }

  /**
   * Opens the contact picker unless one is already open. It records the native variables and
   * commands for the result and stamps lastLinkOpenTime so onStop keeps the app.
   */
  public void showContactPicker(String contactPickerAction, String contactPickerNumber, String contactPickerDisplayNameVar, String contactPickerButtonPressed, String contactPickerSearchKey, String contactPickerFirstname, String contactPickerLastname, String contactPickerSearchText, String cancelAction, boolean newButton) {
    if (!contactPickerDisplayed) {
      contactPickerDisplayed = true;
      this.contactPickerAction = contactPickerAction;
      this.contactPickerNumber = contactPickerNumber;
      this.contactPickerDisplayNameVar = contactPickerDisplayNameVar;
      this.contactPickerButtonPressed = contactPickerButtonPressed;
      this.contactPickerSearchKey = contactPickerSearchKey;
      this.contactPickerFirstname = contactPickerFirstname;
      this.contactPickerLastname = contactPickerLastname;
      this.contactPickercancelAction = cancelAction;
      Intent i = new Intent(MIDClient.this, AndroidContactsSelector.class);
      i.putExtra(AndroidContactsSelector.KEY_SEARCH_TEXT, contactPickerSearchText);
      i.putExtra(AndroidContactsSelector.KEY_SHOW_NEW, newButton);
      startActivityForResult(i, ACTIVITY_SELECTED_CONTACT);
      lastLinkOpenTime = System.currentTimeMillis();
    }
  }

  /**
   * Each focus gain after the first queues "_unfreeze_", except the first one after an alert.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      if (hasBeenDisplayed) {
        tryRunCommand("_unfreeze_");
      }
      hasBeenDisplayed = true;
    }
  }

  /**
   * Clears the picker guard for every request code, then dispatches on it.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    contactPickerDisplayed = false;

    switch (requestCode) {
      case (ACTIVITY_SELECTED_CONTACT):
        // An OK result with a display name writes each requested variable and runs the action;
        // without a display name nothing happens.
        if (resultCode == Activity.RESULT_OK) {
          String phonenumber = intent.getStringExtra(AndroidContactsSelector.KEY_PHONE_NUMBER);
          String displayname = intent.getStringExtra(AndroidContactsSelector.KEY_CONTACT_NAME);
          String firstname = intent.getStringExtra(AndroidContactsSelector.KEY_FIRSTNAME);
          String lastname = intent.getStringExtra(AndroidContactsSelector.KEY_LASTNAME);

          if (displayname != null) {

            if (contactPickerDisplayNameVar != null) {this.updateValue(contactPickerDisplayNameVar, displayname);}
            if (contactPickerNumber != null) {this.updateValue(contactPickerNumber, phonenumber);}
            if (contactPickerFirstname != null) {this.updateValue(contactPickerFirstname, firstname);}
            if (contactPickerLastname != null) {this.updateValue(contactPickerLastname, lastname);}
            if (contactPickerAction != null) {this.tryRunCommand(contactPickerAction);}

          }
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
          // A RESULT_FIRST_USER result sets the button variable to "1", stores the search key (""
          // when absent), and runs the same action.
          String searchkey = intent.getStringExtra(AndroidContactsSelector.KEY_SEARCH_KEY);
          if (searchkey == null) {searchkey = "";}

          if (contactPickerButtonPressed != null) {this.updateValue(contactPickerButtonPressed, "1");}
          if (contactPickerSearchKey != null) {this.updateValue(contactPickerSearchKey, searchkey);}
          if (contactPickerAction != null) {this.tryRunCommand(contactPickerAction);}
        } else {
          if (contactPickercancelAction != null) {this.tryRunCommand(contactPickercancelAction);}
        }
        break;
      case (ACTIVITY_SELECTED_IMAGE):
        if (resultCode == Activity.RESULT_OK) {
          Uri selectedImage = intent.getData();
          String[] filePathColumn = {MediaStore.Images.Media.DATA};

          // Resolves the picked image to a file path through the DATA column.
          Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
          cursor.moveToFirst();

          int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
          String filePath = cursor.getString(columnIndex);
          cursor.close();

          byte[] data = null;
          File src = new File(filePath);

          if (src != null) {
            FileInputStream fis = null;
            try {
              fis = new FileInputStream(src);
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
            if (fis != null) {
              try {
                // Reads the file in 10240-byte chunks, growing the array each time: a 25000-byte
                // file gives arrays of 10240, then 20480, then 25000 bytes.
                while (true) {
                  byte[] tmpdata = new byte[10240];
                  int len = fis.read(tmpdata);
                  if (len <= 0) break;
                  if (data == null) {
                    data = new byte[len];System.arraycopy(tmpdata, 0, data, 0, len);
                  } else {
                    byte[] tmp = new byte[data.length + len];
                    System.arraycopy(data, 0, tmp, 0, data.length);
                    System.arraycopy(tmpdata, 0, tmp, data.length, len);
                    data = tmp;
                  }
                }
                fis.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
          // An unreadable or empty file stores nothing and runs no action.
          if (data == null) break;
          // The bytes go to the native cache under imagePickerURL before the action runs.
          this.cachePutBytes(data, data.length, imagePickerURL);
          if (imagePickerAction != null) {
            this.tryRunCommand(imagePickerAction);
          }
        }
        break;
    }
  }

  /**
   * Posts at the front of the UI queue. The flag is checked when the runnable runs, so a hide
   * called in between keeps the overlay hidden.
   */
  public void showNetworkIndicator() {
    shouldShowProgress = true;Runnable runnable = new Runnable() {@Override
    public void run() {if (shouldShowProgress) { progressLayout.setVisibility(View.VISIBLE); }}};uiHandler.postAtFrontOfQueue(runnable);
  }

  /**
   * Clears the flag and hides the overlay, also ahead of other UI work.
   */
  public void hideNetworkIndicator() {
    shouldShowProgress = false; Runnable runnable = new Runnable() {@Override
    public void run() {progressLayout.setVisibility(View.INVISIBLE);}};uiHandler.postAtFrontOfQueue(runnable);
  }

  /**
   * Shows the lost-connection toast if the window has focus, blocking until done.
   */
  public void networkError() {
    final Object threadLock = new Object();
    final boolean[] isFinish = new boolean[1];

    runOnUiThread(
      new Runnable() {
        @Override
        public void run() {

          if (client.hasWindowFocus()) {client.showAlert(1000, "Your network connection is lost - please connect to the internet and try again.");}

          isFinish[0] = true;
          synchronized(threadLock) { threadLock.notifyAll(); }
        }
      });
    synchronized(threadLock) {
      if(Thread.currentThread() != getMainLooper().getThread() && !isFinish[0]) {
        try {
          threadLock.wait();
        } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * True only when an active network exists and is connected.
   */
  public boolean networkStatus() {
    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null) {if (networkInfo.isConnected()) { return true; }}
    return false;
  }

  /**
   * Sends displaytext to number, then reports the outcome through the cStatus variable and the
   * success or failure command.
   */
  public void sendSMS(String number, String displaytext, final String cStatus, final String cSuccess, final String cFailed) {
    SmsManager smsManagerInstance = SmsManager.getDefault();

    String SENT = "SMS_SENT";

    // Every call uses request code 0 and the action "SMS_SENT", so all sends report through the
    // same broadcast action.
    PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
      new Intent(SENT), 0);

    // Maps the send result to a status text in cStatus and runs the success or failure command.
    // Each call registers a receiver for "SMS_SENT", which unregisters itself after its result.
    registerReceiver(new BroadcastReceiver(){
      @Override
      public void onReceive(Context context, Intent intent) {
        unregisterReceiver(this);
        // Result codes not listed here change nothing and run no command.
        switch (getResultCode())
        {
          case Activity.RESULT_OK:
            if (cStatus != null) { MIDClient.client.updateValue(cStatus, "Success") ;}
            if (cSuccess != null) { MIDClient.client.tryRunCommand(cSuccess); }
            break;
          case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            if (cStatus != null) { MIDClient.client.updateValue(cStatus, "Generic failure") ;}
            if (cFailed != null) { MIDClient.client.tryRunCommand(cFailed); }
            break;
          case SmsManager.RESULT_ERROR_NO_SERVICE:
            if (cStatus != null) { MIDClient.client.updateValue(cStatus, "No service") ;}
            if (cFailed != null) { MIDClient.client.tryRunCommand(cFailed); }
            break;
          case SmsManager.RESULT_ERROR_NULL_PDU:
            if (cStatus != null) { MIDClient.client.updateValue(cStatus, "Null PDU") ;}
            if (cFailed != null) { MIDClient.client.tryRunCommand(cFailed); }
            break;
          case SmsManager.RESULT_ERROR_RADIO_OFF:
            if (cStatus != null) { MIDClient.client.updateValue(cStatus, "Radio off") ;}
            if (cFailed != null) { MIDClient.client.tryRunCommand(cFailed); }
            break;
        }

      }
    }, new IntentFilter(SENT));

    // Up to 160 characters go as one message; longer text is split by divideMessage, and each
    // part carries sentPI.
    if(displaytext.length() <= 160) {
      smsManagerInstance.sendTextMessage(number, null, displaytext, sentPI, null);
    } else {
      ArrayList<String> msgStringArray = smsManagerInstance.divideMessage(displaytext);
      smsManagerInstance.sendMultipartTextMessage(number, null, msgStringArray, new ArrayList<PendingIntent>(Collections.nCopies(msgStringArray.size(), sentPI)), null);
    }
  }
}
