/*
 * Declares what each keyboard behind the input method must provide: one-time setup from a context,
 * building its view from an inflater, exposing that view, and binding the client uid.
 */
package com.google.android.apps.live_case.keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/* Base for keyboard implementations. */
public abstract class BaseKeyboardService extends InputMethodService {

    public abstract View createKeyboardView(LayoutInflater inflater);

    public abstract void initialize(Context context);

    public abstract LinearLayout getKeyboardView();

    public abstract void bindUid(int uid);


}
