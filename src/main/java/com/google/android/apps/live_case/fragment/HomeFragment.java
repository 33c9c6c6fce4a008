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
import com.google.android.apps.live_case.adapter.CardAdapter;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.artists.ArtistRegistry.ArtistId;
import com.google.android.apps.live_case.audio.BackgroundAudioService;

/** Home screen listing the case cards and controlling the audio playback. */
public class HomeFragment extends Fragment implements CardAdapter.Listener {

    /**
     * Must be implemented by the hosting activity; attaching to any other activity throws.
     */
    public interface HomeFragmentCallbacks {
        void onCaseStarted(ArtistId caseStyle);

        void onCaseSelected(ArtistId caseStyle);

        void onCaseStopped(ArtistId caseStyle);

        void onCasePlaybackChanged(ArtistId caseStyle, boolean finished);
    }

    /**
     * Null while detached, so every forward checks it first.
     */
    private HomeFragmentCallbacks callbacks;

    /* package */CardAdapter adapter;

    /* package */boolean audioBound = false;

    /* package */Boolean audioPlaying;

    /* package */BackgroundAudioService audioService;

    private ArtistId caseStyle;

    /**
     * Forward the completion event to the adapter to update the card state.
     */
    private BroadcastReceiver completeReceiver = new AudioCompleteReceiver(this);

    private ServiceConnection serviceConnection = new AudioServiceConnection(this);

    /**
     * The case travels by enum name. valueOf throws on recreation if that name no longer exists.
     */
    public static HomeFragment newInstance(ArtistId caseStyle) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("case style", caseStyle.toString());
        fragment.g(args);
        return fragment;
    }

    /**
     * Android auto-instantiates fragments.
     */
    public HomeFragment() {
        super();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // caseStyle stays null without arguments, yet startAudio and the unbinding step both use
        // its ordinal.
        if (i() != null) {
            // Set the preferred case via information in the bundle
            String caseId = i().getString("case style");
            caseStyle = ArtistId.valueOf(caseId);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.setTag("HomeFragment");
        // Initialize the views
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(k()));
        recyclerView.a(0);

        HomeActivity activity = (HomeActivity) k();
        // audioPlaying is a Boolean and is unboxed below, so both paths must set it.
        if (savedInstanceState == null) {
            // Take the initial playback state from the activity.
            audioPlaying = activity.showGatekeeper();
        } else {
            // Otherwise restore state
            audioPlaying = savedInstanceState.getBoolean("audio_playing");
        }
        if (audioPlaying) {
            startAudio(caseStyle);
        }
        // The adapter starts from the playback state settled above, so the card matches whether
        // audio resumed.
        adapter = new CardAdapter(caseStyle, audioPlaying);
        recyclerView.setAdapter(adapter);

        int transcriptMode = activity.getTranscriptMode();
        // NONE's ordinal means no transcript was requested; any other ordinal reopens that case's
        // transcript dialog.
        if (transcriptMode != ArtistId.NONE.ordinal()) {
            onViewTranscriptSelected(ArtistId.values()[transcriptMode]);
        }

        return view;
    }

    @Override
    public void t() {
        super.t();
        // Unregistered in v(), so completion broadcasts arrive only between the two.
        LocalBroadcastManager.getInstance(k()).registerReceiver(completeReceiver,
                new IntentFilter("com.google.android.apps.live_case.AudioComplete"));

        // Refresh the cards and make this fragment their listener.
        adapter.refresh();
        adapter.setListener(this);
    }

    @Override
    public void v() {
        if (j() != null) {
            LocalBroadcastManager.getInstance(j()).unregisterReceiver(completeReceiver);
        }

        super.v();
    }

    @Override
    public void u() {
        super.u();
        // Cleared before unbinding so card events stop reaching this fragment.
        adapter.setListener(null);
        // Only unbinds when AudioServiceConnection has delivered a service.
        if (audioService != null) {
            Intent intent = new Intent(k(), BackgroundAudioService.class);
            int audio = ArtistRegistry.artists.get(caseStyle.ordinal()).getAudioFile(
                    k(), "home_audio_file");
            intent.putExtra("audioResource", audio);
            k().unbindService(serviceConnection);
            // Cleared so the next toggle calls startAudio rather than reaching this instance.
            audioService = null;
        }
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);

        // Fails on attach with a clear message when the host lacks the callbacks.
        try {
            callbacks = (HomeFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement HomeFragmentCallbacks.");
        }
    }

    @Override
    public void c() {
        super.c();
        callbacks = null;
    }

    @Override
    public void onCaseStarted(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onCaseStarted(caseStyle);
        }
    }

    @Override
    public void onCaseStopped(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onCaseStopped(caseStyle);
        }
    }

    @Override
    public void onCaseSelected(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onCaseSelected(caseStyle);
        }
    }

    /**
     * Card-driven changes always report finished as false.
     */
    @Override
    public void onCasePlaybackChanged(ArtistId caseStyle) {
        if (callbacks != null) {
            callbacks.onCasePlaybackChanged(caseStyle, false);
        }
    }

    @Override
    public boolean onCasePlayToggled(ArtistId caseStyle) {
        boolean playing = true;
        if (audioBound && audioService != null) {
            if (!audioPlaying) {
                audioService.play();
                audioPlaying = true;
                Analytics.trackAudioTourPlay(k(), caseStyle);
            } else {
                audioService.pause();
                audioPlaying = false;
                playing = false;
                Analytics.trackAudioTourPause(k(), caseStyle);
            }
        } else {
            startAudio(caseStyle);
            Analytics.trackAudioTourPlay(k(), caseStyle);
        }
        return playing;
    }

    @Override
    public void onViewTranscriptSelected(ArtistId caseStyle) {
        CaseDialogFragment dialog = CaseDialogFragment.newInstance(caseStyle);
        dialog.a(m(), "audioTranscript");
        Analytics.trackArtistScreenView(k(), R.string.analytics_screen_audio_transcript, caseStyle);
    }

    /**
     * startService keeps playback alive apart from the binding, and bindService delivers the
     * service to AudioServiceConnection. audioPlaying becomes true before that connection arrives.
     */
    private void startAudio(ArtistId caseStyle) {
        Context context = k();
        Intent intent = new Intent(context, BackgroundAudioService.class);
        int audio = ArtistRegistry.artists.get(caseStyle.ordinal()).getAudioFile(context,
                "home_audio_file");
        intent.putExtra("audioResource", audio);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        audioPlaying = true;
    }

    @Override
    public void e(Bundle outState) {
        // putBoolean unboxes audioPlaying, so it must be set by now.
        outState.putBoolean("audio_playing", audioPlaying);
        super.e(outState);
    }
}
