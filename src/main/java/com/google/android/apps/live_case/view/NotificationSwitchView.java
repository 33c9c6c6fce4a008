/*
 * Binds a labelled switch to one artist's notification flag. setCaseStyle reads the stored flag
 * and must run before the user toggles the switch, because each toggle starts a PushRegisterTask
 * for artistType and logs the change to analytics. The task calls back into this view: success
 * only drops the task reference, while failure resets the switch without starting a new task.
 */
package com.google.android.apps.live_case.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.pushnotification.PushRegisterTask;
import com.google.android.apps.live_case.pushnotification.PushRegisterTask.RegisterCallback;
import com.google.android.apps.live_case.utility.ArtistPreferences;

public class NotificationSwitchView extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener, RegisterCallback {

	private SwitchCompat switchView;
	private TextView label;
	private ArtistId artistType;
	private PushRegisterTask task;

	public NotificationSwitchView(Context context) {
		super(context);
		initViews();
	}

	public NotificationSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NotificationSwitchView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.switch_notifications, this);
		label = (TextView) findViewById(R.id.switch_label);
		switchView = (SwitchCompat) findViewById(R.id.notification_switch);
	}

	public void setCaseStyle(ArtistId type) {
		artistType = type;
		boolean isArtistFlagSet =
				ArtistPreferences.isArtistFlagSet(getContext(), type);
		label.setText(
				ArtistPreferences.getArtistFlagKey(getContext(), artistType));
		switchView.setChecked(isArtistFlagSet);
		// The listener is attached after setChecked, so showing the stored state does not itself
		// start a registration task.
		switchView.setOnCheckedChangeListener(this);
		switchView.setContentDescription(
				ArtistRegistry.artists.get(artistType.ordinal()).getStringResource(
						getContext(), "content_description_preferences_switch"));
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {

		// The two branches differ only in the boolean passed to the task and to the tracker, which
		// equals isChecked.
		if (isChecked) {
			task = new PushRegisterTask(getContext(), artistType, true, false);
			task.setListener(this);
			task.execute();
			Analytics.trackNotificationToggle(getContext(), true,
					ArtistPreferences.getAnalyticsCheckpointLabel(getContext(),
							artistType));
		} else {
			task = new PushRegisterTask(getContext(), artistType, false, false);
			task.setListener(this);
			task.execute();
			Analytics.trackNotificationToggle(getContext(), false,
					ArtistPreferences.getAnalyticsCheckpointLabel(getContext(),
							artistType));
		}
	}

	@Override
	public void onSuccess(boolean userInitiated) {
		task = null;
	}

	@Override
	public void onFailure(boolean userInitiated) {
		task = null;
		// Removing the listener first keeps the setChecked call from reaching onCheckedChanged and
		// starting another task. A userInitiated of true leaves the switch unchecked, and false
		// leaves it checked.
		switchView.setOnCheckedChangeListener(null);
		switchView.setChecked(!userInitiated);
		switchView.setOnCheckedChangeListener(this);
	}
}
