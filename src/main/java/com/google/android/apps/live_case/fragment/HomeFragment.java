/*
 * Fragment for one case style that lists its cards in a RecyclerView through HomeCardAdapter and
 * plays that case's audio through BackgroundAudioService. Card events arrive through
 * HomeCardListener and go to the hosting activity's HomeFragmentCallbacks, except audio toggles
 * and transcript requests, which are handled here. audioPlaying is shared with
 * AudioCompleteReceiver, and audioService and audioBound with AudioServiceConnection, which update
 * them as broadcasts and binding arrive. Lifecycle order matters: onCreate reads the case style,
 * onCreateView builds the adapter and may start audio, onResume attaches the listener, and onPause
 * detaches it and unbinds when a service is held.
 */
package com.google.android.apps.live_case.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.activity.HomeActivity;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.audio.BackgroundAudioService;
import com.google.android.apps.live_case.cards.HomeCardAdapter;

/** Home screen listing the case cards and controlling the audio playback. */
public class HomeFragment extends Fragment implements HomeCardAdapter.HomeCardListener {

    public interface HomeFragmentCallbacks {
        void onNfcSettingsRequested(ArtistId caseStyle);

        void onWallpaperRequested(ArtistId caseStyle);

        void onKeyboardSetupRequested(ArtistId caseStyle);

        void onAboutRequested(ArtistId caseStyle, boolean withoutTransition);
    }

    /**
     * Set in onAttach and cleared in onDetach, so each forwarding method checks it for null.
     */
    private HomeFragmentCallbacks callbacks;

    /* package */HomeCardAdapter adapter;

    /* package */boolean audioBound = false;

    /* package */Boolean audioPlaying;

    /* package */BackgroundAudioService audioService;

    /**
     * Must be supplied through newInstance's arguments: onCreateView, onPause and startAudio index
     * the registry by its ordinal.
     */
    private ArtistId caseStyle;

    /**
     * Forward the completion event to the adapter to update the card state.
     */
    private BroadcastReceiver completeReceiver = new AudioCompleteReceiver(this);

    /**
     * One connection object per fragment, so bindService and unbindService receive the same
     * instance.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection(this);

    public static HomeFragment newInstance(ArtistId caseStyle) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        // Stored by name and mapped back with valueOf in onCreate.
        args.putString("case style", caseStyle.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android auto-instantiates fragments.
     */
    public HomeFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Set the preferred case via information in the bundle
            caseStyle = ArtistId.valueOf(getArguments().getString("case style"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.setTag("HomeFragment");
        // Initialize the views
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.scrollToPosition(0);

        // The cast requires the host to be a HomeActivity, beyond the HomeFragmentCallbacks check
        // in onAttach.
        HomeActivity activity = (HomeActivity) getActivity();
        if (savedInstanceState == null) {
            // Take the initial playback state from the activity; only an artist with the audio
            // card (type 6) plays it, as every tab reads the same flag.
            audioPlaying = activity.shouldPlayAudio() && ArtistRegistry.artists.get(caseStyle.ordinal()).hasAudio();
        } else {
            // Otherwise restore state
            audioPlaying = savedInstanceState.getBoolean("audio_playing");
        }
        // A restored true also starts and binds the service again, so playback resumes after
        // re-creation.
        if (audioPlaying) {
            startAudio(caseStyle);
        }
        // The adapter gets the same playback flag the fragment just settled on.
        adapter = new HomeCardAdapter(caseStyle, audioPlaying);
        recyclerView.setAdapter(adapter);
        // Unregistered in onDestroyView(), so a completion while another screen is in front still
        // resets the card.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(completeReceiver,
                new IntentFilter("com.google.android.apps.live_case.AudioComplete"));

        int transcriptArtistOrdinal = activity.getTranscriptArtistOrdinal();
        // NONE's ordinal means no transcript was requested; any other ordinal opens that case's
        // transcript dialog, from that case's tab only.
        if (transcriptArtistOrdinal == caseStyle.ordinal()) {
            onViewTranscriptSelected(caseStyle);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the cards and make this fragment their listener.
        adapter.notifyDataSetChanged();
        adapter.setListener(this);
    }

    @Override
    public void onDestroyView() {
        // getContext() is null once detached, and then no unregister call is made.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(completeReceiver);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached before unbinding so card events stop reaching the fragment while it is paused.
        adapter.setListener(null);
        // audioService is set only in onServiceConnected, so pausing before binding completes
        // skips the unbind.
        if (audioService != null) {
            Intent intent = new Intent(getActivity(), BackgroundAudioService.class);
            int audio = ArtistRegistry.artists.get(caseStyle.ordinal()).getArrayResourceId(
                    getActivity(), "home_audio_file");
            intent.putExtra("audioResource", audio);
            // Unbinding does not stop the service, because startAudio also started it with
            // startService.
            getActivity().unbindService(serviceConnection);
            audioService = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time rather than at the first card event.
            callbacks = (HomeFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement HomeFragmentCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onEditNfcSettings(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onNfcSettingsRequested(caseStyle);
        }
    }

    @Override
    public void onKeyboardClicked(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onKeyboardSetupRequested(caseStyle);
        }
    }

    @Override
    public void onWallpaperViewClicked(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onWallpaperRequested(caseStyle);
        }
    }

    /**
     * Card-driven changes always report withoutTransition as false.
     */
    @Override
    public void onArtistAboutClicked(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onAboutRequested(caseStyle, false);
        }
    }

    @Override
    public boolean onAudioToggled(ArtistId caseStyle) {
        // Reports the state after the toggle: true for play or a fresh start, false only for a
        // pause.
        boolean playing = true;
        // Bound with audioPlaying true pauses and returns false; bound with false plays and
        // returns true; not yet bound goes to startAudio, which sets audioPlaying true.
        if (audioBound && audioService != null) {
            if (!audioPlaying) {
                audioService.play();
                audioPlaying = true;
                Analytics.trackAudioTourPlay(getActivity(), caseStyle);
            } else {
                audioService.pause();
                audioPlaying = false;
                playing = false;
                Analytics.trackAudioTourPause(getActivity(), caseStyle);
            }
        } else {
            startAudio(caseStyle);
            Analytics.trackAudioTourPlay(getActivity(), caseStyle);
        }
        return playing;
    }

    @Override
    public void onViewTranscriptSelected(ArtistId caseStyle) {
        CaseDialogFragment dialog = CaseDialogFragment.newInstance(caseStyle);
        dialog.show(getFragmentManager(), "audioTranscript");
        Analytics.trackArtistScreenView(getActivity(), R.string.analytics_screen_audio_transcript, caseStyle);
    }

    /**
     * startService keeps the service running beyond the binding, bindService with BIND_AUTO_CREATE
     * delivers the binder to serviceConnection, and audioPlaying is set at once rather than on
     * connection.
     */
    private void startAudio(ArtistId caseStyle) {
        Context context = getActivity();
        Intent intent = new Intent(context, BackgroundAudioService.class);
        // The audio comes from the case's home_audio_file entry, found by ordinal in the registry.
        int audio = ArtistRegistry.artists.get(caseStyle.ordinal()).getArrayResourceId(context,
                "home_audio_file");
        intent.putExtra("audioResource", audio);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        audioPlaying = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back by onCreateView when the fragment is re-created.
        outState.putBoolean("audio_playing", audioPlaying);
        super.onSaveInstanceState(outState);
    }
}
