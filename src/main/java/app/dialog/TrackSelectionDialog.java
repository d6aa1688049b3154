/*
 * Builds a dialog that holds one titled TrackSelectionView for each video, audio or text renderer
 * that has track groups. Each view starts from the selector's current override and disabled flag
 * for that renderer. OK writes every view's choice back into the selector's parameters in a single
 * setParameters call, and Cancel changes nothing. Callers check hasSelectableTracks first and
 * build the dialog with create. The selector and the dismiss listener live only in fields that
 * create sets, and onCreateDialog and onDismiss read them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlato.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the video, audio and text tracks of the player's current media; OK applies
 * the choice to the track selector.
 */
public class TrackSelectionDialog extends DialogFragment {

    /**
     * Set only by create. onCreateDialog reads its current mapping and parameters, and the OK
     * handler updates it.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * True when the current media has a video, audio or text renderer with tracks to choose from.
     */
    public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
        // A null selector, or media that has not been mapped yet, gives false instead of an
        // exception.
        MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        return mappedTrackInfo != null && !selectableRenderers(mappedTrackInfo).isEmpty();
    }

    public static TrackSelectionDialog create(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /**
     * Collects renderer indices in renderer order. For example, with renderers video 0, audio 1,
     * text 2 and metadata 3, each with groups, the result is [0, 1, 2].
     */
    private static List<Integer> selectableRenderers(MappedTrackInfo mappedTrackInfo) {
        List<Integer> renderers = new ArrayList<>();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int type = mappedTrackInfo.getRendererType(i);
            // Renderers of other types are skipped, and so are renderers with no track groups,
            // because they offer nothing to choose.
            if ((type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT)
                    && mappedTrackInfo.getTrackGroups(i).length > 0) {
                renderers.add(i);
            }
        }
        return renderers;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // This assumes the media is already mapped, which a true result from hasSelectableTracks
        // confirmed beforehand.
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        List<Integer> renderers = selectableRenderers(mappedTrackInfo);
        List<TrackSelectionView> views = new ArrayList<>();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int rendererIndex : renderers) {
            TextView title = new TextView(context);
            int type = mappedTrackInfo.getRendererType(rendererIndex);
            // Only video, audio and text renderers reach this point, so a type that is neither
            // video nor audio is text.
            title.setText(type == C.TRACK_TYPE_VIDEO ? R.string.exo_track_selection_title_video
                    : type == C.TRACK_TYPE_AUDIO ? R.string.exo_track_selection_title_audio
                    : R.string.exo_track_selection_title_text);
            content.addView(title);

            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
            // Looks up the override stored for this renderer and these exact track groups. When
            // there is none, the view starts with an empty override list, which means the
            // selector's default choice.
            DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(rendererIndex, trackGroups);
            if (override != null) {
                overrides.add(override);
            }
            TrackSelectionView view = new TrackSelectionView(context);
            view.init(mappedTrackInfo, rendererIndex, parameters.getRendererDisabled(rendererIndex), overrides, null, null);
            content.addView(view);
            // views runs parallel to renderers: index i in both lists refers to the same renderer,
            // and the OK handler depends on that.
            views.add(view);
        }
        // The ScrollView lets long track lists fit on small screens.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);

        return new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                    for (int i = 0; i < renderers.size(); i++) {
                        int rendererIndex = renderers.get(i);
                        TrackSelectionView view = views.get(i);
                        // Clearing first means that a view left without an override returns its
                        // renderer to the default selection. The disabled flag is always taken
                        // from the view.
                        builder.clearSelectionOverrides(rendererIndex)
                                .setRendererDisabled(rendererIndex, view.getIsDisabled());
                        // Only the first override is applied, because a renderer and track group
                        // pair holds a single override.
                        if (!view.getOverrides().isEmpty()) {
                            builder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex),
                                    view.getOverrides().get(0));
                        }
                    }
                    // All renderers are committed together, so the player reselects tracks once.
                    trackSelector.setParameters(builder);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after OK, after Cancel, or after any other dismissal, and forwards the dismiss to
        // the listener given to create.
        onDismissListener.onDismiss(dialog);
    }
}
