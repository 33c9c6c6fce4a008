/*
 * Runs the Artist3 image keyboard as an input method view. initialize must run before
 * createKeyboardView, because the context is read from contextRef there. createKeyboardView shows
 * the two-tab pager only when the Artist3 case is confirmed, and otherwise shows just the
 * no-keyboard text. When the pager adapter reports a key, onKeyShared stamps its last-used date,
 * saves it, sends its image to the app bound through bindUid with an ACTION_SEND intent, and
 * refreshes the recent page. Static helpers check whether this app's keyboard is the default or an
 * enabled input method, and KeyboardScreenReceiver uses the default check to decide when to clear
 * keys.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.artists.artist3.db.Artist3KeyboardTable;
import com.google.android.apps.live_case.artists.artist3.keyboard.KeyboardPagerAdapter;
import com.google.android.apps.live_case.artists.artist3.model.Artist3KeyboardImageKey;
import com.google.android.apps.live_case.helpers.CaseConfirmationPrefs;
import com.google.android.apps.live_case.keyboard.BaseKeyboardService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class Artist3KeyboardView extends BaseKeyboardService implements KeyboardPagerAdapter.KeyboardHost {

    /**
     * Set only by initialize, and read directly by the listener and receiver classes in this
     * package.
     */
    WeakReference<Context> contextRef;
    private LinearLayout rootView;
    private TabLayout tabs;
    private ImageView switchButton;
    private TextView noKeyboardText;
    /**
     * Non-null while registered; KeyboardScreenReceiver unregisters it and resets the field to
     * null, which lets registerScreenReceiver register a new one.
     */
    BroadcastReceiver screenReceiver = null;
    ViewPager pager;
    KeyboardPagerAdapter pagerAdapter;

    /**
     * The value -1 means no caller is bound yet, and onKeyShared ignores every key until bindUid
     * stores a real uid.
     */
    private int callerUid = -1;

    @Override
    public View createKeyboardView(LayoutInflater layoutInflater) {
        // Inflate the keyboard view
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.keyboard_livecase, null);
        pager = rootView.findViewById(R.id.viewpager);
        tabs = rootView.findViewById(R.id.sliding_tabs);
        switchButton = rootView.findViewById(R.id.switch_input_method);
        switchButton.setImageResource(R.drawable.ic_language_white);
        noKeyboardText = rootView.findViewById(R.id.livecase_editions_no_keyboard);

        // Keys are only shown once the Artist3 case is confirmed; otherwise show the no-keyboard text
        if (CaseConfirmationPrefs.isConfirmed(contextRef.get(), ArtistId.ARTIST3)) {
            noKeyboardText.setVisibility(View.GONE);
            pagerAdapter = new KeyboardPagerAdapter(contextRef.get(), this);
            pager.setAdapter(pagerAdapter);
            tabs.setupWithViewPager(pager);

            pager.addOnPageChangeListener(new TabPageChangeListener(this));

            switchButton.setOnClickListener(new InputMethodButtonListener(this));
            switchButton.setContentDescription(contextRef.get().getString(R.string.switch_input_method_button_content_description));

            // Tab 0 gets the recent icon and its description, and each tab is looked up again
            // because setupWithViewPager created it from the adapter.
            if (tabs != null && tabs.getTabAt(0) != null) {
                tabs.getTabAt(0).setIcon(R.drawable.ic_query_builder_white);
                tabs.getTabAt(0).setContentDescription(contextRef.get().getString(R.string.recent_characters_button_content_description));
            }
            if (tabs != null && tabs.getTabAt(1) != null) {
                tabs.getTabAt(1).setIcon(R.drawable.js_tab_image);
                // Tab 1 is selected here, but loadKeys for page 0 calls selectTab(0) whenever the
                // recent list is non-empty.
                tabs.getTabAt(1).select();
                tabs.getTabAt(1).setContentDescription(contextRef.get().getString(R.string.artist3_keyboard_button_content_description));
            }

            // Registered only in the confirmed branch, so the screen and input-method handling
            // applies only when the pager and its adapter exist.
            registerScreenReceiver();
        } else {
            pager.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            noKeyboardText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public LinearLayout getKeyboardView() {
        return rootView;
    }


    @Override
    public void bindUid(int uid) {
        callerUid = uid;
    }

    @Override
    public void initialize(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Builds a content URI under the app's file provider authority from the relative image path,
     * finds the caller's package, and sends the image only to that package. If no activity there
     * accepts an image ACTION_SEND, a toast is shown on the given context instead.
     */
    public void shareKeyImage(String localImageUri, int uid, Context context) {
        Uri contentUri = Uri.parse("content://com.google.android.apps.live_case.artist3.fileprovider/key_images/" + localImageUri);

        // Get the name of the calling package
        String packageName = "";
        ActivityManager am = (ActivityManager) contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
        // Above KITKAT_WATCH the package name comes from the uid; on older versions it is taken
        // from the top activity of the single running task that getRunningTasks(1) returns.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            packageName = contextRef.get().getPackageManager().getNameForUid(uid);
        }
        else {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            ComponentName componentInfo = taskList.get(0).topActivity;
            packageName = componentInfo.getPackageName();
        }

        // Send the image to the calling app
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a context that
        // is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Start implicit intent only if there is an activity to receive it
        if (intent.resolveActivity(contextRef.get().getPackageManager()) != null) {
            if (contextRef.get() != null) {
                contextRef.get().startActivity(intent);
            }
        } else {
            if (context != null) {
                Toast.makeText(context, context.getResources().getString(R.string.no_share), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void selectTab(int position) {
        if (tabs != null && tabs.getTabAt(position) != null) {
            tabs.getTabAt(position).select();
        }
    }

    /**
     * Logs each key code and event, then leaves the handling to the base service.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("keyboard", "keycode " + keyCode + " event " + event);
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onKeyShared(Artist3KeyboardImageKey key, KeyboardPagerAdapter adapter, Context context) {
        // Does nothing until a caller uid is bound, and does nothing when the key is null.
        if (callerUid != -1 && key != null) {

            // The new last-used date is saved before the refresh, so refreshPage(0) sees it when
            // it queries the recent keys again.
            key.setDateLastUsed(new Date());
            Artist3KeyboardTable.updateKey(contextRef.get().getContentResolver(), key);

            // Strips the files directory plus "Artist3_Keys" from the full-size path, leaving the
            // tail that is appended to the provider URI; for example, filesDir/Artist3_Keys/a.png
            // becomes /a.png.
            shareKeyImage(key.getLocalFullSizeUri().replace(contextRef.get().getFilesDir().getPath() + File.separator + "" + "Artist3_Keys", ""), callerUid, context);

            adapter.refreshPage(0);

            if (contextRef.get() != null) {
                Analytics.trackKeyboardKeyPress(contextRef.get(), key.getKeyId());
            }
        }

    }


    /**
     * One receiver instance is created and registered on the application context, once until it
     * unregisters itself. Screen off/on toggles the pager; an input method change may clear the
     * keys.
     */
    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);

        if (screenReceiver == null) {
            screenReceiver = new KeyboardScreenReceiver(this);
            contextRef.get().getApplicationContext().registerReceiver(screenReceiver, screenFilter);
        }


    }


    /**
     * Reads the system's default input method setting, which is a flattened component name, and
     * checks whether that component belongs to this app's package.
     */
    public static boolean isDefaultInputMethod(Context context) {

        String defaultImeComponent = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        return isComponentInPackage(defaultImeComponent, context.getPackageName());
    }

    /**
     * Returns false for a null or empty component; otherwise it unflattens the component and
     * compares its package, so pkg.a/.Ime matches pkg.a.
     */
    public static boolean isComponentInPackage(String component, String packageName) {
        return (!TextUtils.isEmpty(component) &&
                ComponentName.unflattenFromString(component)

                        .getPackageName().equals(packageName));
    }

    /**
     * Returns true if the service class name of any enabled input method equals the
     * LiveCaseKeyboardService class name; only that name is compared, not the package.
     */
    public static boolean isLiveCaseKeyboardEnabled(Context c) {
        InputMethodManager imeManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeList = imeManager.getEnabledInputMethodList();

        for (int i = 0; i < imeList.size(); ++i) {
            InputMethodInfo ime = imeList.get(i);

            String componentName = ime.getServiceName(); //package.class
            if (componentName.equals("com.google.android.apps.live_case.keyboard.LiveCaseKeyboardService")) {
                return true;
            }
        }
        return false;
    }


}
