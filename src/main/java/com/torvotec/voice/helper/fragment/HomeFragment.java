/*
 * Home screen with six buttons. Record and audio open their screens directly, while splicing,
 * crop, text and compress start an audio pick. Those four store the clicked button and then call
 * showInterstitialAd or checkLoginAndVip. When onGatePassed runs, it launches the media picker
 * with a request code chosen from the stored button and then clears it. The picker launcher is
 * registered in onAttach and its results go to PickerResultHandler, and view lookups are cached by
 * id until the view is destroyed.
 */
package com.torvotec.voice.helper.fragment;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.activity.AudioActivity;
import com.torvotec.voice.helper.activity.RecordActivity;
import com.torvotec.voice.helper.ad.BaseViewFragment;

import java.util.HashMap;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class HomeFragment extends BaseViewFragment {
    /**
     * Views looked up by id, kept until onDestroyView clears them.
     */
    private HashMap _$_findViewCache;
    /**
     * Remembers which button started a pick until onGatePassed launches the picker and clears it.
     */
    private View clickedView;
    /**
     * Registered in onAttach, so it exists before any click can use it.
     */
    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

    /**
     * Static access$ helpers through which the listeners and runnables below read and write the
     * private fields and call showInterstitialAd or checkLoginAndVip.
     */
    public static final View access$getClickedView$p(HomeFragment homeFragment) {
        return homeFragment.clickedView;
    }

    public static final ActivityResultLauncher access$getPickerLauncher$p(HomeFragment homeFragment) {
        return homeFragment.pickerLauncher;
    }

    /**
     * Used by the crop and text buttons.
     */
    public static final void access$onAudioMultiPickClick(HomeFragment homeFragment) {
        homeFragment.checkLoginAndVip();
    }

    /**
     * Used by the splicing and compress buttons.
     */
    public static final void access$onAudioPickClick(HomeFragment homeFragment) {
        homeFragment.showInterstitialAd();
    }

    public static final void access$setClickedView$p(HomeFragment homeFragment, View view) {
        homeFragment.clickedView = view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void lazyInit() {
        _$_findCachedViewById(ViewIds.recordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The Pair array is empty, so the record and audio screens open with no extras.
                Pair[] params = new Pair[0];
                FragmentActivity activity = HomeFragment.this.requireActivity();
                AnkoInternals.internalStartActivity(activity, RecordActivity.class, params);
            }
        });
        _$_findCachedViewById(ViewIds.audioButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Pair[] params = new Pair[0];
                FragmentActivity activity = HomeFragment.this.requireActivity();
                AnkoInternals.internalStartActivity(activity, AudioActivity.class, params);
            }
        });
        _$_findCachedViewById(ViewIds.splicingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The clicked button is recorded before the picking path starts, so onGatePassed
                // can choose the picker request.
                HomeFragment.access$setClickedView$p(HomeFragment.this, _$_findCachedViewById(ViewIds.splicingButton));
                HomeFragment.access$onAudioPickClick(HomeFragment.this);
            }
        });
        _$_findCachedViewById(ViewIds.cropButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Crop and text go through checkLoginAndVip instead of the interstitial path used
                // by splicing and compress.
                HomeFragment.access$setClickedView$p(HomeFragment.this, _$_findCachedViewById(ViewIds.cropButton));
                HomeFragment.access$onAudioMultiPickClick(HomeFragment.this);
            }
        });
        _$_findCachedViewById(ViewIds.textButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeFragment.access$setClickedView$p(HomeFragment.this, _$_findCachedViewById(ViewIds.textButton));
                HomeFragment.access$onAudioMultiPickClick(HomeFragment.this);
            }
        });
        _$_findCachedViewById(ViewIds.compressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeFragment.access$setClickedView$p(HomeFragment.this, _$_findCachedViewById(ViewIds.compressButton));
                HomeFragment.access$onAudioPickClick(HomeFragment.this);
            }
        });
    }

    @Override
    protected void onGatePassed() {
        super.onGatePassed();
        // Posting to recordButton's queue defers the launch until the current main-thread work is
        // done.
        _$_findCachedViewById(ViewIds.recordButton).post(new Runnable() {
            @Override
            public final void run() {
                // Opens the audio picker for the button that was clicked last
                View view = HomeFragment.access$getClickedView$p(HomeFragment.this);
                if (view == _$_findCachedViewById(ViewIds.splicingButton)) {
                    // Splicing asks for exactly two audio files (min and max are both 2) with
                    // request code 0. Crop, text and compress pick with codes 1, 2 and 3, and set
                    // no count limits here.
                    HomeFragment.access$getPickerLauncher$p(HomeFragment.this).launch(new MediaPickerParameter().audio().spanCount(1).min(2).max(2).requestCode(0));
                } else if (view == _$_findCachedViewById(ViewIds.cropButton)) {
                    HomeFragment.access$getPickerLauncher$p(HomeFragment.this).launch(new MediaPickerParameter().audio().spanCount(1).requestCode(1));
                } else if (view == _$_findCachedViewById(ViewIds.textButton)) {
                    HomeFragment.access$getPickerLauncher$p(HomeFragment.this).launch(new MediaPickerParameter().audio().spanCount(1).requestCode(2));
                } else if (view == _$_findCachedViewById(ViewIds.compressButton)) {
                    HomeFragment.access$getPickerLauncher$p(HomeFragment.this).launch(new MediaPickerParameter().audio().spanCount(1).requestCode(3));
                }
                // Cleared even when no branch matched, so a later onGatePassed without a new click
                // launches nothing.
                HomeFragment.access$setClickedView$p(HomeFragment.this, null);
            }
        });
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // registerForActivityResult must be called before the fragment is created, which onAttach
        // satisfies; the handler gets the attached context to start the follow-up screens.
        ActivityResultLauncher<MediaPickerParameter> registerForActivityResult = registerForActivityResult(new MediaPickerContract(), new PickerResultHandler(context));
        this.pickerLauncher = registerForActivityResult;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they are dropped rather than
        // returned after a new view is created.
        _$_clearFindViewByIdCache();
    }

    /**
     * Returns the cached view for an id, or else looks it up in the root view and caches it. With
     * no root view it returns null without caching anything.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            // A null from findViewById is stored too, but it reads back as a miss, so the next
            // call looks it up again.
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
