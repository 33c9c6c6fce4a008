/*
 * Renders a live-wallpaper scene in two stages: drawFrame paints the scene model and a stripe
 * overlay onto a portrait-sized software Bitmap, and onDrawFrame uploads that bitmap as tiled GL
 * textures and draws them as textured quads. The scene is an earth image by day, a constellation
 * scene by night, or a default scene until the case is confirmed. Day or night comes from
 * SkyCalculator and the current location, which is the last known fix, a fused-location update or
 * a fixed default. A wake-up alarm, time changes and the confirmation broadcast all lead to
 * refreshForTimeChange, which picks the next image and starts a frame-by-frame transition. The
 * frameBitmap field links the two stages, and requestRender triggers the GL stage. Lifecycle
 * order: the constructor builds the scene and API client, onSurfaceCreated connects, registers the
 * receiver and compiles shaders, and onSurfaceChanged sets the viewport and matrix.
 */
package com.google.android.apps.live_case.artists.skrillex.wallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.imagedownload.DayImageDownloadTask;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.sky.SkyCalculator;
import com.google.android.apps.live_case.artists.skrillex.wallpaper.widget.StaticTextureWidget;
import com.google.android.apps.live_case.util.image.FloatData;
import com.google.android.apps.live_case.util.image.GlUtils;
import com.google.android.apps.live_case.util.image.IntMath;
import com.google.android.apps.live_case.util.image.ShaderProgram;
import com.google.android.apps.live_case.wallpaper.engine.BaseRenderer;
import com.google.android.apps.live_case.wallpaper.engine.EngineCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implementation of a class to draw the Glitch using a home screen wallpaper.
 */
@SuppressWarnings("unused") public class SkrillexWallpaperEngine extends BaseRenderer
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

  /**
   * These handles belong to this engine's GL context. initShaders overwrites them whenever a
   * surface is created.
   */
  private int shaderProgram;
  /**
   * Attribute and uniform locations in shaderProgram, looked up in initShaders; onDrawFrame binds
   * the vertex buffers, matrix, texture unit and alpha through them.
   */
  private int positionHandle;
  private int texCoordHandle;
  private int alphaHandle;
  private int textureHandle;
  private int mvpMatrixHandle;
  /**
   * One (s, t) pair per vertex of quadVertices, in the same six-vertex order, so t = 0 pairs with
   * each tile quad's upper edge (larger y) and t = 1 with its lower edge.
   */
  private static final float[] textureCoords = {
      0f, 0f, // coord 0.
      0f, 1f, // coord 1.
      1f, 1f, // coord 2.
      0f, 0f, // coord 0.
      1f, 1f, // coord 2.
      1f, 0f, // coord 3.
  };
  /**
   * Only wrapped into quad when a surface is created.
   */
  private static final float[] vertexCoords =
      new float[]{ 0f, 0f, 0.5f, 0.5f, -1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f };

  /**
   * Gates drawFrame, onDrawFrame and scheduleFrame; set by setVisible and cleared when the surface
   * is destroyed.
   */
  private boolean visible;
  /**
   * Tile grid and bitmap size, recomputed on each onDrawFrame from the current frameBitmap.
   */
  private int tilesX = 1;
  private int tilesY = 1;
  private int imageWidth = 0;
  private int imageHeight = 0;
  /**
   * Six vertices of x, y, z forming two triangles per tile; onDrawFrame rewrites only x and y, so
   * z stays at its initial 0.
   */
  private float[] quadVertices = new float[6 * 3];

  private int frameCount = 0;
  /**
   * Built in onSurfaceChanged and uploaded to uMVPMatrix on every drawn frame.
   */
  private float[] mvpMatrix = new float[16];

  /**
   * frameRunnable is posted through this handler; scheduleFrame removes any pending copy before
   * posting, while onOffsetsChanged posts without removing.
   */
  private final Handler handler = new Handler();
  private final Runnable frameRunnable = new EngineTicker(this);

  /**
   * transitioning marks an alarm or time-change transition, which reloads the scene at frame 2;
   * manualTransition marks a tap or visibility replay, which does not. animStep counts frames
   * since either started and is reset to 0 on each start.
   */
  private boolean transitioning;
  private boolean manualTransition;
  private int animStep = 0;

  /**
   * Position in the current day or night image sequence; refreshForTimeChange increments it or
   * resets it to 0 when day and night flip.
   */
  private int dayIndex = 0;
  /**
   * Registered in onSurfaceCreated and unregistered in onSurfaceDestroyed, so the two calls must
   * stay paired.
   */
  private final TimeChangeReceiver timeReceiver = new TimeChangeReceiver();
  private Context context;
  private boolean previewMode;
  private EngineCallback engineCallback;

  /**
   * Taken from the default display in the constructor and replaced by the surface size in
   * onSurfaceChanged.
   */
  private int screenWidth, screenHeight;
  private Paint paint;
  private TextPaint textPaint;
  /**
   * The constructor, onConnected and onLocationChanged all fall back to defaultLocation, so the
   * methods that read lastLocation's latitude never see null after construction.
   */
  private Location lastLocation;
  private Location defaultLocation;
  /**
   * The most recent Canvas rendering, written by drawFrame and uploaded by onDrawFrame; null means
   * nothing is drawn on the GL side.
   */
  private Bitmap frameBitmap;
  private SkrillexScene model;

  /**
   * caseConfirmed starts from preferences and can be set by the confirmation broadcast; isDaytime
   * selects earth versus constellation scenes and animation order.
   */
  private boolean caseConfirmed;
  private boolean isDaytime;

  private GoogleApiClient googleApiClient;
  private LocationRequest locationRequest;
  /**
   * Visible constellation names for the current location, or the zodiac defaults; its size is the
   * number of night images used for timing and indexing.
   */
  private List<String> imageNames;
  private StaticTextureWidget stripeWidget;
  /**
   * Queried from GL in initShaders; caps tileSize so every tile fits in one texture.
   */
  private int maxTextureSize;
  /**
   * Allocated, filled, drawn and deleted within a single onDrawFrame call.
   */
  private int[] tileTextures;
  /**
   * When set, the stripe overlay from stripeWidget is drawn over the scene.
   */
  private boolean hudActive;
  /**
   * min(512, maxTextureSize), recomputed on each drawn frame.
   */
  private int tileSize;
  private FloatData quad;
  private FloatBuffer vertexBuffer;
  private FloatBuffer texCoordBuffer;

  /**
   * Sets the download flag, measures the display, prepares paints, resolves a location, then
   * builds the initial scene before the GL surface exists.
   */
  public SkrillexWallpaperEngine(Context context, EngineCallback engineNotifier, SurfaceHolder surfaceHolder,
      boolean previewMode) {
    this.context = context;
    this.previewMode = previewMode;
    engineCallback = engineNotifier;
    SharedPreferences sharedPrefs =
        PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
    SharedPreferences.Editor editor = sharedPrefs.edit();
    // Setting this flag on every construction lets the first later maybeDownloadImages call start
    // one download task and clear it again.
    editor.putBoolean(this.context.getString(R.string.skrillex_day_image_download_key), true);
    editor.apply();
    // Display size seeds screenWidth and screenHeight until onSurfaceChanged reports the surface
    // size.
    WindowManager wm = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    screenWidth = size.x;
    screenHeight = size.y;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeCap(Paint.Cap.BUTT);
    // The HUD font is loaded from the app's assets and used by textPaint at 28 px, the same size
    // passed to the scene loaders.
    Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/RetroComputer.ttf");
    Log.d("GlitchEngine", "typeface: " + typeface);
    textPaint = new TextPaint();
    textPaint.setTypeface(typeface);
    textPaint.setTextSize(28.0f);
    textPaint.setColor(this.context.getResources().getColor(R.color.wallpaper_hud_text));
    textPaint.setTextAlign(Paint.Align.LEFT);
    // Fallback coordinates used whenever no location fix is available.
    defaultLocation = new Location("");
    defaultLocation.setLatitude(37.389444);
    defaultLocation.setLongitude(-122.081944);
    LocationManager locationManager =
        (LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      // On API 23 and later the last known network location is read only when fine location
      // permission has been granted; otherwise lastLocation stays null and the default is used
      // below.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED) {
          Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          if (loc != null) {
            lastLocation = loc;
            Log.d("GlitchEngine", "lastKnownLocation Null");
          }
        }
      } else {
        Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (loc != null) {
          lastLocation = loc;
          Log.d("GlitchEngine", "lastKnownLocation Null");
        }
      }
    }
    // Every later latitude and longitude read dereferences lastLocation, so it must be non-null
    // from here on.
    if (lastLocation == null) {
      Log.d("GlitchEngine", "mLastLocation Null in oncreate");
      lastLocation = defaultLocation;
    }
    // Must run before computeDayIndex, whose night branch divides the night by imageNames.size().
    loadImageNames();
    model = new SkrillexScene();
    Date now = new Date();
    dayIndex = computeDayIndex(now, (float) lastLocation.getLatitude(), (float) lastLocation.getLongitude());
    // A negative index from computeDayIndex is mirrored, so -2 becomes 2.
    if (dayIndex < 0) {
      dayIndex = Math.abs(dayIndex);
    }
    // Unconfirmed cases only get the default scene and no alarm; confirmed cases get the day or
    // night scene for the current sun position.
    caseConfirmed = sharedPrefs.getBoolean(this.context.getString(R.string.pref_nfc_case_confirmed), false);
    if (caseConfirmed) {
      if (SkyCalculator.isDaytime(now, (float) lastLocation.getLatitude(),
          (float) lastLocation.getLongitude())) {
        isDaytime = true;
        WallpaperHudManager.loadEarthScene(this.context.getApplicationContext(), model, dayIndex,
            screenWidth, screenHeight, 28.0f, isPreview());
      } else {
        isDaytime = false;
        WallpaperHudManager
            .loadConstellationScene(this.context.getResources(), model, imageNames, dayIndex, screenWidth,
                screenHeight, 28.0f, isPreview());
      }
      // Preview engines never schedule the image-change alarm; scheduleAlarm repeats this check
      // for other callers.
      if (!isPreview()) {
        scheduleAlarm(computeNextDelay());
      }
    } else {
      WallpaperHudManager.loadDefaultScene(this.context.getApplicationContext(), model, screenWidth, screenHeight, 28);
    }
    stripeWidget = new StaticTextureWidget(this.context.getResources());
    // Needs stripeWidget from the line above, because it calls setBounds on it.
    updateViewport();
    // The client is only built here; it connects in onSurfaceCreated.
    buildApiClient();
    if (!isPreview()) {
      // Preview engines leave the download flag set, so a later non-preview call can still consume
      // it.
      maybeDownloadImages();
    }
  }

  /**
   * Receives the actions registered in onSurfaceCreated and routes each into refreshForTimeChange,
   * on whatever thread delivers the broadcast.
   */
  private class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent i) {
      // Time changes and the "UpdateImage" alarm both only refresh; the case-confirmation action
      // first sets caseConfirmed, so swapScene and setVisible afterwards treat the case as
      // confirmed. Actions are compared ignoring case.
      if (i.getAction().equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {
        Log.d("GlitchEngine", "ACTION_TIME_CHANGED");
        refreshForTimeChange();
      } else if (i.getAction().equalsIgnoreCase("UpdateImage")) {
        Log.d("GlitchEngine", "Transition alarm fired");
        refreshForTimeChange();
      } else if (i.getAction().equalsIgnoreCase(
          ArtistRegistry.artists.get(ArtistRegistry.ArtistId.SKRILLEX.ordinal())
          .getActionPrefix() + " 2131231118")) {
        Log.d("GlitchEngine", "skrillex case confirmed");
        caseConfirmed = true;
        refreshForTimeChange();
      }
    }
  }

  /**
   * Requires a current GL context, so it is called from onSurfaceCreated; each new surface gets a
   * fresh program and fresh handles.
   */
  public void initShaders() {
    shaderProgram = ShaderProgram.createProgram(
        "uniform mat4 uMVPMatrix;" +
            "attribute vec4 aPosition;" +
            "attribute vec2 aTexCoords;" +
            "varying vec2 vTexCoords;" +
            "void main(){" +
            "  vTexCoords = aTexCoords;" +
            "  gl_Position = uMVPMatrix * aPosition;" +
            "}",
        "precision mediump float;" +
            "uniform sampler2D uTexture;" +
            "uniform float uAlpha;" +
            "varying vec2 vTexCoords;" +
            "void main(){" +
            "  gl_FragColor = texture2D(uTexture, vTexCoords);" +
            "  gl_FragColor.a = uAlpha;" +
            "}");
    // The fragment shader samples the tile texture but replaces its alpha with uAlpha, which
    // onDrawFrame sets to 1, so bitmap transparency does not reach the screen.
    GlUtils.checkGlError("createProgram");

    positionHandle = GLES20.glGetAttribLocation(shaderProgram, "aPosition");
    texCoordHandle = GLES20.glGetAttribLocation(shaderProgram, "aTexCoords");
    mvpMatrixHandle = GLES20.glGetUniformLocation(shaderProgram, "uMVPMatrix");
    textureHandle = GLES20.glGetUniformLocation(shaderProgram, "uTexture");
    alphaHandle = GLES20.glGetUniformLocation(shaderProgram, "uAlpha");

    // The device's texture size limit decides how the frame bitmap is split into tiles.
    int[] params = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, params, 0);
    maxTextureSize = params[0];
  }

  public boolean isPreview() {
    return previewMode;
  }

  /**
   * Passes the scroll step and pixel offset to the scene and redraws at once, without waiting for
   * the animation timer.
   */
  @Override
  public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixels,
      int yPixels) {
    if (model != null) {
      model.updateScale(xOffsetStep, xPixels);
      handler.post(frameRunnable);
    }
  }

  /**
   * Location updates are stopped before disconnecting because removal is only attempted while the
   * client is still connected.
   */
  @Override
  public void release() {
    if (frameBitmap != null) {
      frameBitmap.recycle();
    }
    frameBitmap = null;
    if (model != null) {
      model.release();
    }
    stopLocationUpdates();
    googleApiClient.disconnect();
  }

  /**
   * Becoming visible with a confirmed case cancels any animation and replays the intro glitch;
   * unconfirmed cases just redraw. Hiding cancels the animation and any pending frame.
   */
  @Override public void setVisible(boolean visible) {
    this.visible = visible;
    if (visible) {
      if (caseConfirmed) {
        cancelAnimation();
        // Dropping the last bitmap keeps onDrawFrame from uploading a stale frame before the
        // replay produces a new one.
        frameBitmap = null;
        // cancelAnimation cleared transitioning first, so startTransition does not bail out here.
        startTransition();
      } else {
        scheduleFrame();
      }
    } else {
      cancelAnimation();
    }
  }

  /**
   * Steps the animation, renders the whole scene into a new bitmap, then hands it to the GL side
   * by storing it in frameBitmap and requesting a render.
   */
  public void drawFrame() {
    if (!visible) {
      return;
    }
    advanceAnimation();

    Bitmap bitmap = null;
    Canvas canvas = null;
    try {
      // Set up bitmap to be able to draw everything using portrait metrics
      if (screenWidth > screenHeight) {
        // Landscape sizes are swapped, so a 1920x1080 surface gets a 1080x1920 bitmap that matches
        // the portrait layout from layoutHud.
        bitmap = Bitmap.createBitmap(screenHeight, screenWidth, Bitmap.Config.ARGB_8888);
      } else {
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
      }
      canvas = new Canvas(bitmap);

      canvas.save();
      if (model != null) {
        model.draw(canvas, paint, textPaint);
      }
      if (hudActive) {
        if (stripeWidget != null) {
          stripeWidget.draw(canvas);
        }
      }
      canvas.restore();
    } finally {
      // The handoff also happens when drawing throws after the bitmap and canvas exist, so a
      // partly drawn frame can still be shown.
      if (canvas != null && bitmap != null) {
        frameBitmap = bitmap;
        engineCallback.requestRender();
      }
    }
  }

  /**
   * Advances one frame of a fixed timeline and returns true while it runs. Day order: stripes, 74
   * steps of scene time, 4 stripe frames, then the text reveal. Night order: stripes, text reveal,
   * 4 stripe frames, 74 steps of scene time, 4 stripe frames. An alarm transition starts with 6
   * stripe frames, a manual one with 4. With text length 20, a night alarm transition lasts 6 + 20
   * + 4 + 74 + 4 = 108 frames, about 4.5 seconds.
   */
  private boolean advanceAnimation() {
    if (!transitioning && !manualTransition) {
      return false;
    }

    // The next frame is requested before any work, so the timeline keeps ticking until the
    // finishing branch below stops requesting.
    scheduleFrame();

    // Each phase subtracts its length from animFrame, so the value always counts from the start of
    // the current phase.
    int animFrame = animStep++;
    // Update parameters if we are in daytime
    if (isDaytime) {
      // Animation part one
      if (transitioning) {
        // Alarm transition, day: frames 0 to 5 show stripes, and the new earth scene is loaded at
        // frame 2 while the stripes hide the swap.
        if (animFrame < 6) {
          hudActive = true;
          stripeWidget.generateStripes();
          if (animFrame == 2) {
            WallpaperHudManager.loadEarthScene(context.getApplicationContext(), model, dayIndex,
                screenWidth, screenHeight, 28.0f, isPreview());
          }
          return true;
        }
        animFrame = animFrame - 6;
      } else {
        if (animFrame < 4) {
          hudActive = true;
          stripeWidget.generateStripes();
          return true;
        }
        animFrame = animFrame - 4;
      }
      // Day timeline from here: with an alarm start, frame 6 reveals the elements and frames 6 to
      // 79 drive setTime(0) to setTime(73).
      if (animFrame == 0) {
        model.showElements();
      }
      if (animFrame < 74) {
        hudActive = false;
        model.setTime(animFrame);
        return true;
      }
      animFrame = animFrame - 74;
      // Four stripe frames separate the scene-time phase from the text reveal.
      if (animFrame < 4) {
        hudActive = true;
        stripeWidget.generateStripes();
        return true;
      }
      animFrame = animFrame - 4;
      // Text grows one character per frame until it reaches the scene's text length; the frame
      // after that finishes the animation.
      if (animFrame < model.getTextLength()) {
        hudActive = false;
        model.setTextLength(animFrame);
        return true;
      }
    } else {
      // Animation part one
      if (transitioning) {
        // Alarm transition, night: the constellation scene replaces the old one at frame 2, hidden
        // under the stripes.
        if (animFrame < 6) {
          hudActive = true;
          stripeWidget.generateStripes();
          if (animFrame == 2) {
            WallpaperHudManager.loadConstellationScene(context.getResources(), model, imageNames,
                dayIndex, screenWidth, screenHeight, 28.0f, isPreview());
          }
          return true;
        }
        animFrame = animFrame - 6;
      } else {
        if (animFrame < 4) {
          hudActive = true;
          stripeWidget.generateStripes();
          return true;
        }
        animFrame = animFrame - 4;
      }
      // At night the text is revealed first, starting on the first frame after the stripes.
      if (animFrame == 0) {
        model.showText();
      }
      if (animFrame < model.getTextLength()) {
        hudActive = false;
        model.setTextLength(animFrame);
        return true;
      }
      // The text phase lasts getTextLength() frames, so the later phases start after a variable
      // number of frames.
      animFrame = animFrame - model.getTextLength();
      if (animFrame < 4) {
        hudActive = true;
        stripeWidget.generateStripes();
        return true;
      }
      animFrame = animFrame - 4;
      if (animFrame == 0) {
        model.showElements();
      }
      if (animFrame < 74) {
        hudActive = false;
        model.setTime(animFrame);
        return true;
      }
      animFrame = animFrame - 74;
      if (animFrame < 4) {
        hudActive = true;
        stripeWidget.generateStripes();
        return true;
      }
    }
    // Reached once every phase has passed; both transition flags are cleared, so the next
    // drawFrame renders the final state without scheduling another frame.
    Log.d("GlitchEngine", "animation finished");
    hudActive = false;
    transitioning = false;
    manualTransition = false;

    return false;
  }

  /**
   * Stripes cover the full screen during an alarm transition or when there is no scene, and only
   * the scene's bounds otherwise, including manual replays.
   */
  private void updateViewport() {
    if (model == null || transitioning) {
      stripeWidget.setBounds(0, 0, screenWidth, screenHeight);
    } else {
      stripeWidget.setBounds(model.boundLeft, model.boundTop, model.boundRight, model.boundBottom);
    }
  }

  /**
   * Stops frame scheduling and unregisters the receiver added in onSurfaceCreated.
   */
  @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
    visible = false;
    cancelAnimation();
    context.unregisterReceiver(timeReceiver);
  }

  /**
   * Only wallpaper tap commands are handled; a tap that lands on the overlay replays the intro
   * animation.
   */
  @Override
  public void onCommand(String action, int xPos, int yPos, int zPos, Bundle extras, boolean done) {
    if (action.equals(WallpaperManager.COMMAND_TAP)) {
      if (isLogoTapped(xPos, yPos)) {
        startTransition();
      }
    }
  }

  private boolean isLogoTapped(int x, int y) {
    if (model == null || model.overlay == null) {
      return false;
    }
    // Taps within 24 pixels of the overlay also count. With the overlay at x = 100, width 200 and
    // contentShiftX 0, taps with 76 < x < 324 are accepted. The overlay is drawn shifted by
    // contentShiftX.
    final int PAD = 24;
    int ix = model.overlay.getX() + model.contentShiftX;
    int iy = model.overlay.getY();
    int iw = model.overlay.getScaledWidth();
    int ih = model.overlay.getScaledHeight();

    if (x > ix - PAD && x < (ix + iw + PAD) && y > iy - PAD && y < iy + ih + PAD) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Loads the target scene at once with no animation; used when the engine is hidden or a
   * transition was cancelled before its scene load.
   */
  private void swapScene(boolean daytime) {
    isDaytime = daytime;
    if (caseConfirmed) {
      if (isDaytime) {
        WallpaperHudManager.loadEarthScene(context.getApplicationContext(), model, dayIndex,
            screenWidth, screenHeight, 28.0f, isPreview());
      } else {
        WallpaperHudManager
            .loadConstellationScene(context.getResources(), model, imageNames, dayIndex, screenWidth,
                screenHeight, 28.0f, isPreview());
      }
    } else {
      WallpaperHudManager.loadDefaultScene(context.getApplicationContext(), model, screenWidth, screenHeight, 28);
    }
  }

  /**
   * Re-evaluates day or night, chooses the next image index, then swaps the scene directly when
   * hidden or animates it in when visible, and always reschedules the alarm.
   */
  private void refreshForTimeChange() {
    // start transition to current state
    Date now = new Date();
    isDaytime = SkyCalculator.isDaytime(now, (float) lastLocation.getLatitude(),
        (float) lastLocation.getLongitude());
    // If the background state is equal to the current state,
    // we continue on to the next image; otherwise we start from the first one.
    if (model.drawBackground != isDaytime) {
      dayIndex = 0;
    } else {
      dayIndex++;
    }
    if (!visible) {
      swapScene(isDaytime);
    } else {
      // An alarm transition loads its scene at frame 2 of the timeline, so only counters, model
      // state and stripe bounds are reset here.
      animStep = 0;
      transitioning = true;
      model.reset();
      updateViewport();
      scheduleFrame();
    }
    // scheduleAlarm ignores this in preview; otherwise each refresh replaces the pending alarm.
    scheduleAlarm(computeNextDelay());
  }

  /**
   * Replays the animation for the current scene without loading a new one.
   */
  private void startTransition() {
    // A running alarm transition is never interrupted by a tap or visibility replay.
    if (model == null || transitioning) {
      return;
    }
    animStep = 0;
    manualTransition = true;
    model.reset();
    updateViewport();
    scheduleFrame();
  }

  /**
   * Stops pending frames, resets the scene, and makes sure an interrupted alarm transition still
   * ends on its new scene.
   */
  private void cancelAnimation() {
    handler.removeCallbacks(frameRunnable);
    if (model != null) {
      model.reset();
    }
    // if we didn't draw the updated background, make sure we do
    if (transitioning && animStep <= 2) {
      // animStep is incremented after each frame reads it, so after frame 2 it is 3; a value of 2
      // or less means the frame-2 scene load never ran and must happen now.
      swapScene(isDaytime);
    }
    transitioning = false;
    manualTransition = false;
    hudActive = false;
  }

  /**
   * Returns milliseconds until the image should next change, with daytime split across the day
   * images and night across the constellation images.
   */
  private long computeNextDelay() {
    Date now = new Date();
    long delay;
    float lat = (lastLocation != null) ? (float) lastLocation.getLatitude()
        : (float) defaultLocation.getLatitude();
    float lng = (lastLocation != null) ? (float) lastLocation.getLongitude()
        : (float) defaultLocation.getLongitude();

    if (SkyCalculator.isDaytime(now, lat, lng)) {
      int count = DayImages.countDayImages(context.getApplicationContext());
      // With no downloaded day images, the built-in earth wallpaper count sets the day slots
      // instead.
      boolean needToUseDefaultImages = (count == 0);
      if (needToUseDefaultImages) {
        count = WallpaperHudManager.EARTH_WALLPAPER_COUNT;
      }
      // Today's sunrise and sunset bound the day, and DayImages works out the delay from now and
      // the image count.
      delay = DayImages.getTimeUntilNextChange(new Date().getTime(),
          SkyCalculator.getSunrise(lat, lng, now).getTime(),
          SkyCalculator.getSunset(lat, lng, now).getTime(),
          count);
    } else {
      maybeDownloadImages();
      // The night runs from a sunset to the following sunrise: in the evening the
      // sunrise is taken from the next day, in the morning the sunset from the previous day.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(now);
      Date nextSunSetDate = now;
      Date nextSunRiseDate = now;
      // Calendar.getInstance uses the default time zone, so AM or PM is local: at 22:00 the
      // sunrise comes from tomorrow, at 03:00 the sunset from yesterday.
      if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
        nextSunRiseDate = new Date(now.getTime() + TimeUnit.DAYS.toMillis(1));
      }
      if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
        nextSunSetDate = new Date(now.getTime() - TimeUnit.DAYS.toMillis(1));
      }
      // The night window is passed with sunset as its start and sunrise as its end, with one slot
      // per constellation name.
      delay = DayImages.getTimeUntilNextChange(new Date().getTime(),
          SkyCalculator.getSunset(lat, lng, nextSunSetDate).getTime(),
          SkyCalculator.getSunrise(lat, lng, nextSunRiseDate).getTime(), imageNames.size());
    }
    return delay;
  }

  /**
   * Uses the same day and night windows as computeNextDelay to find which image slot the given
   * time falls in; it also writes the dayIndex field as a side effect.
   */
  private int computeDayIndex(Date now, float lat, float lng) {
    long nextSunrise, nextSunset;
    if (SkyCalculator.isDaytime(now, lat, lng)) {
      nextSunrise = SkyCalculator.getSunrise(lat, lng, now).getTime();
      nextSunset = SkyCalculator.getSunset(lat, lng, now).getTime();
      int count = DayImages.countDayImages(context.getApplicationContext());
      boolean needToUseDefaultImages = (count == 0);
      if (needToUseDefaultImages) {
        count = WallpaperHudManager.EARTH_WALLPAPER_COUNT;
      }
      // Daytime index over count images between today's sunrise and sunset.
      dayIndex = DayImages.getImageIndex(now.getTime(), nextSunrise, nextSunset, count);
    } else {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(now);
      Date nextSunRiseDate = now;
      if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
        nextSunRiseDate = new Date(now.getTime() + TimeUnit.DAYS.toMillis(1));
      }
      Date nextSunSetDate = now;
      if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
        nextSunSetDate = new Date(now.getTime() - TimeUnit.DAYS.toMillis(1));
      }
      // Same evening and morning choice of dates as computeNextDelay, so the index and the alarm
      // delay refer to the same night window.
      nextSunset = SkyCalculator.getSunset(lat, lng, nextSunSetDate).getTime();
      nextSunrise = SkyCalculator.getSunrise(lat, lng, nextSunRiseDate).getTime();
      int numberOfImages = imageNames.size();
      dayIndex = DayImages.getImageIndex(now.getTime(), nextSunset, nextSunrise, numberOfImages);
    }
    return dayIndex;
  }

  /**
   * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the LocationServices API.
   */
  synchronized void buildApiClient() {
    googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API).build();
  }

  /**
   * Removes location updates from the FusedLocationApi.
   */
  void stopLocationUpdates() {
    // Removal is skipped when the client has never connected or has disconnected.
    Log.d("GlitchEngine", "stopLocationUpdates");
    if (googleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }
  }

  /**
   * Runs after googleApiClient.connect in onSurfaceCreated succeeds and replaces the location with
   * the fused provider's most recent fix when it has one.
   */
  @Override public void onConnected(Bundle bundle) {
    // Gets the most recent location currently available, which may be null.
    Location loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    if (loc != null) {
      lastLocation = loc;
    }
    if (lastLocation == null) {
      lastLocation = defaultLocation;
    }
    // The request must exist before startLocationUpdates passes it to the fused API.
    createLocationRequest();
    startLocationUpdates();
    // A new location can change which constellations are visible, so the night image list is
    // rebuilt.
    loadImageNames();
    // A refresh starts only when the sun-based state disagrees with the scene on screen, so a fix
    // received within the same day or night keeps the current image.
    if (caseConfirmed && model != null) {
      boolean isTimeBasedDaytime = SkyCalculator.isDaytime(new Date(), (float) lastLocation.getLatitude(),
          (float) lastLocation.getLongitude());
      // If the value that was set for isDaytime changed, we need to start the transition.
      if (isTimeBasedDaytime != model.drawBackground) {
        refreshForTimeChange();
      }
    }
  }

  /**
   * Updates arrive at the hourly interval set in createLocationRequest; each one rebuilds the
   * constellation list and starts a refresh only if day and night flipped.
   */
  @Override public void onLocationChanged(Location location) {
    if (location != null) {
      lastLocation = location;
    }
    if (lastLocation == null) {
      Log.d("GlitchEngine", "mLastLocation is null");
      lastLocation = defaultLocation;
    }
    loadImageNames();
    if (caseConfirmed) {
      boolean isTimeBasedDaytime = SkyCalculator.isDaytime(new Date(), (float) lastLocation.getLatitude(),
          (float) lastLocation.getLongitude());
      // Unlike onConnected, model is not null-checked here.
      if (isTimeBasedDaytime != model.drawBackground) {
        refreshForTimeChange();
      }
    }
  }

  /**
   * Only logged; the engine keeps its current or default location.
   */
  @Override public void onConnectionSuspended(int i) {
    Log.e("GlitchEngine", "Google API Client onConnectionSuspended");
  }

  @Override public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.e("GlitchEngine", "Google API Client onConnectionFailed");
  }

  /**
   * Requests location updates from the FusedLocationApi.
   */
  void startLocationUpdates() {
    // Needs a connected client and a request from createLocationRequest; updates go to
    // onLocationChanged.
    Log.d("GlitchEngine", "startLocationUpdates");
    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
  }

  /**
   * Sets up the location request: hourly updates, at most every 45 minutes, with low power priority.
   */
  void createLocationRequest() {
    locationRequest = new LocationRequest();
    // Set the desired interval for active location updates.
    locationRequest.setInterval(TimeUnit.HOURS.toMillis(1));
    // Explicitly set the fastest interval for location updates.
    locationRequest.setFastestInterval(TimeUnit.MINUTES.toMillis(45));
    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
  }

  /**
   * Downloads images if required.
   */
  @SuppressLint("CommitPrefEdits") private void maybeDownloadImages() {
    // The constructor sets this key, and this method removes it after starting one task, so later
    // calls do nothing until an engine is constructed again.
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    boolean isTimeToDownloadImages =
        settings.getBoolean(context.getString(R.string.skrillex_day_image_download_key), false);
    Log.d("GlitchEngine", isTimeToDownloadImages + " is the value of day download");
    if (isTimeToDownloadImages) {
      new DayImageDownloadTask(context.getApplicationContext())
          .execute();
      // Using commit to remove the download key synchronously.
      SharedPreferences.Editor editor = settings.edit();
      editor.remove(context.getString(R.string.skrillex_day_image_download_key));
      editor.commit();
    }
  }

  /**
   * Needs a non-null lastLocation; an empty or null result falls back to the fixed zodiac list
   * from WallpaperHudManager.
   */
  private void loadImageNames() {
    imageNames = SkyCalculator.getVisibleConstellations(context.getApplicationContext(),
        (float) lastLocation.getLatitude(), (float) lastLocation.getLongitude());
    // The fallback list from Arrays.asList is fixed-size, so it must not be added to or removed
    // from.
    if (imageNames == null || imageNames.size() == 0) {
      // Load default asset image names.
      imageNames = Arrays.asList(WallpaperHudManager.ZODIAC_NAMES);
    }
  }

  /**
   * Sets an alarm for the given delay.
   *
   * @param delay delay in milliseconds to set the alarm.
   */
  private void scheduleAlarm(long delay) {
    // Preview engines never set alarms, whichever caller asks.
    if (isPreview()) {
      return;
    }
    Log.d("GlitchEngine", "setAlarm for " + delay);
    Intent intent = new Intent("UpdateImage");
    // The same action and request code with FLAG_CANCEL_CURRENT replace any earlier pending
    // broadcast, so at most one image-change alarm is pending.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context.getApplicationContext(), 33, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager alarmManager =
        (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    Date alarmTime = new Date();
    alarmTime.setTime(alarmTime.getTime() + delay);
    // RTC_WAKEUP uses wall-clock time and wakes the device; a delay of 600000 fires ten minutes
    // from now, delivered to timeReceiver while it is registered.
    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), pendingIntent);
    Log.d("GlitchEngine", "next alarm: " + alarmTime);
  }

  private void scheduleFrame() {
    // Removing first keeps at most one scheduled frame pending, however often this is called.
    handler.removeCallbacks(frameRunnable);
    if (visible) {
      // to run at ~24fps
      handler.postDelayed(frameRunnable, 1_000 / 24);
    }
  }

  @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Connecting triggers onConnected, which starts location updates.
    googleApiClient.connect();
    IntentFilter i = new IntentFilter();
    i.addAction(Intent.ACTION_TIME_CHANGED);
    i.addAction("UpdateImage");
    // The receiver listens for time changes, the "UpdateImage" alarm and the artist's
    // case-confirmation action.
    i.addAction(ArtistRegistry.artists.get(ArtistRegistry.ArtistId.SKRILLEX.ordinal()).getActionPrefix() + " "
        + R.string.nfc_case_confirmed);
    context.registerReceiver(timeReceiver, i);
    // Shader handles and the texture size limit depend on the new GL context, so they are fetched
    // again for each surface.
    initShaders();
    quad = new FloatData(vertexCoords);
    scheduleFrame();
  }

  /**
   * Lays out the scene in portrait metrics, matching the bitmap orientation in drawFrame, and sets
   * the GL viewport and projection.
   */
  @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
    screenWidth = width;
    screenHeight = height;
    if (model != null) {
      if (screenWidth > screenHeight) {
        WallpaperHudManager.layoutHud(model, screenHeight, screenWidth, 28.0f);
      } else {
        WallpaperHudManager.layoutHud(model, screenWidth, screenHeight, 28.0f);
      }
    }
    if (stripeWidget != null) {
      updateViewport();
    }
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    // Always at least 1: the longer side over the shorter one.
    float ratio = width > height ? (float) width / height : (float) height / width;
    // Set the OpenGL viewport MVP matrix for landscape devices
    GLES20.glViewport(0, 0, screenWidth, screenHeight);
    // The ortho box -1 to 1 on every axis gives an identity projection; in landscape y is also
    // scaled by 1 + ratio, so 1920x1080 gives a y scale of about 2.78.
    if (width > height) {
      Matrix.orthoM(mvpMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
      Matrix.scaleM(mvpMatrix, 0, 1.0f, 1.0f + ratio, 1.0f);
    } else {
      Matrix.orthoM(mvpMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
    }
  }

  /**
   * Each call uploads the whole frameBitmap as textures, draws one quad per tile, then deletes the
   * textures, so no GL texture survives between frames.
   */
  @Override public void onDrawFrame(GL10 gl) {
    if (!visible) {
      return;
    }

    if (frameBitmap != null) {
      vertexBuffer = GlUtils.allocateFloatBuffer(quadVertices.length);
      texCoordBuffer = GlUtils.createFloatBuffer(textureCoords);
      // Tiles are at most 512 pixels, or the max texture size if that is smaller
      tileSize = Math.min(512, maxTextureSize);
      imageWidth = frameBitmap.getWidth();
      imageHeight = frameBitmap.getHeight();
      // The leftover rows of the last tile row, such as 1920 % 512 = 384 for a 1080x1920 bitmap.
      int tileModulo = imageHeight % tileSize;
      // Rounded-up tile counts: 1080x1920 with 512-pixel tiles gives 3 by 4 tiles.
      tilesX = IntMath.ceilDiv(imageWidth, tileSize);
      tilesY = IntMath.ceilDiv(imageHeight, tileSize);
      tileTextures = new int[tilesX * tilesY];
      // the atlas is not necessary if it fits in a single texture
      if (tilesX == 1 && tilesY == 1) {
        // make a texture
        tileTextures[0] = GlUtils.loadTexture(frameBitmap);
      } else {
        Rect source = new Rect();
        // iterate over rows from top to bottom (invert y)
        for (int y = 0; y < tilesY; ++y) {
          for (int x = 0; x < tilesX; ++x) {
            // Row y = 0 reads from the bitmap's bottom, since GL y grows upward; with tilesY 4 it
            // starts at 1536 before the offset below.
            source.set(x * tileSize, (tilesY - y - 1) * tileSize, (x + 1) * tileSize, (tilesY - y) * tileSize);
            // With a remainder, every source rect moves up by tileSize - remainder (128 in the
            // example), so full tiles end exactly at the bottom edge and only the top row is
            // partial.
            if (tileModulo > 0) {
              source.offset(0, -tileSize + tileModulo);
            }
            // Clips to the bitmap: the top row in the example becomes 0 to 384, and the right
            // column x 1024 to 1080.
            source.intersect(0, 0, imageWidth, imageHeight);
            if (frameBitmap != null) {
              Bitmap tile =
                  Bitmap.createBitmap(frameBitmap, source.left, source.top, source.width(), source.height());
              tileTextures[x + y * tilesX] = GlUtils.loadTexture(tile);
              tile.recycle();
            }
          }
        }
      }

      GLES20.glUseProgram(shaderProgram);
      GlUtils.checkGlError("glUseProgram");

      // Apply the projection and view transformation
      GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
      GlUtils.checkGlError("glUniformMatrix4fv");

      // Enable the "aPosition" vertex attribute.
      GLES20.glEnableVertexAttribArray(positionHandle);
      // Connect vertexBuffer to "aPosition".
      int coordsPerVertex = 3;
      // Three floats of 4 bytes each per vertex.
      int vertexStride = coordsPerVertex * 4;
      GLES20.glVertexAttribPointer(positionHandle, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

      // Set the active texture unit to texture unit 0.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
      GLES20.glUniform1i(textureHandle, 0);

      // Connect texCoordBuffer to "aTexCoords".
      int coordsPerTex = 2;
      int texStride = coordsPerTex * 4;
      GLES20.glVertexAttribPointer(texCoordHandle, coordsPerTex, GLES20.GL_FLOAT, false, texStride, texCoordBuffer);
      GlUtils.checkGlError("glVertexAttribPointer sAttribTextureCoordsHandle");
      // Enable the "aTexCoords" attribute.
      GLES20.glEnableVertexAttribArray(texCoordHandle);
      GlUtils.checkGlError("glEnableVertexAttribArray sAttribTextureCoordsHandle");

      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glUniform1i(textureHandle, 0);
      GlUtils.checkGlError("sUniformTextureHandle");

      // Tiles are drawn fully opaque whatever the bitmap's alpha.
      GLES20.glUniform1f(alphaHandle, 1f);
      GlUtils.checkGlError("sUniformAlphaHandle");

      // Each tile's quad spans its share of clip space, min-clamped at 1; in the example, tile (2,
      // 3) covers x 0.896 to 1 and y 0.6 to 1, the 56x384 pixels of that partial tile.
      for (int y = 0; y < tilesY; y++) {
        for (int x = 0; x < tilesX; x++) {
          // Lower x (left) goes to vertices 0, 1 and 3; lower y to vertices 1, 2 and 4; upper y to
          // vertices 0, 3 and 5; upper x to vertices 2, 4 and 5.
          quadVertices[0] = quadVertices[3] = quadVertices[9] =  Math.min((-1f + 2f * x * tileSize / imageWidth), 1f);
          quadVertices[4] = quadVertices[7] = quadVertices[13] = Math.min((-1f + 2f * y * tileSize / imageHeight), 1f);
          quadVertices[1] = quadVertices[10] = quadVertices[16] = Math.min((-1f + 2f * (y + 1) * tileSize / imageHeight), 1f);
          quadVertices[6] = quadVertices[12] = quadVertices[15] = Math.min((-1f + 2f * (x + 1) * tileSize / imageWidth), 1f);

          // The attribute pointer was set before the loop at position 0, so each tile overwrites
          // the same 18 floats it reads from.
          vertexBuffer.put(quadVertices);
          // put advanced the position by 18; resetting it makes the next tile's put write from the
          // start again.
          vertexBuffer.position(0);

          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tileTextures[x + y * tilesX]);
          GlUtils.checkGlError("glBindTexture");

          // Six vertices, two triangles per tile.
          GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, quadVertices.length / 3);
        }
      }

      GLES20.glDisableVertexAttribArray(positionHandle);
      GLES20.glDisableVertexAttribArray(texCoordHandle);

      // delete the tile textures
      if (tileTextures != null) {
        // Textures are deleted right after drawing because the next frame recreates them from
        // frameBitmap.
        GLES20.glDeleteTextures(tileTextures.length, tileTextures, 0);
        GLES20.glFlush();
      }
    }
  }

  /**
   * Hands a NoOpTicker built on this engine to engineCallback and reports the double tap as
   * consumed.
   */
  @Override public boolean onDoubleTap(MotionEvent e) {
    engineCallback.post(new NoOpTicker(this));
    return true;
  }
}
