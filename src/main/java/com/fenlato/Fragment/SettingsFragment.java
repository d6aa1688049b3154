/*
 * Shows and edits three settings: the alternate look is held only in AppHelper.alternateMode and
 * is not saved here, while the extension-decoder switch and the ABR spinner read their values
 * through AppUtils.loadSetting and write each change through AppUtils.saveSetting as strings. Each
 * control is first set to the current value and only then given its listener, so loading the
 * screen does not overwrite stored values.
 */
package com.fenlato.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.fenlato.Util.AppUtils;

import java.util.Arrays;

import app.config.PlayerDefaults;

/**
 * The settings that the app reads: the alternate (dark) look of the author and category lists
 * (AppHelper.alternateMode), and the video player's "KEY_PREFER_EXTENSION_DECODER" and
 * "KEY_ABR_ALGORITHM", which VideosFragment and FeaturedVideoAdapter read with AppUtils.loadSetting.
 */
public class SettingsFragment extends Fragment {

    /** The values of "KEY_ABR_ALGORITHM", in the order of R.array.settings_abr_algorithm_labels. */
    private static final String[] ABR_ALGORITHMS = {"default", "random"};

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The greeting views belong to the host activity's layout, not the fragment's, so this
        // needs the fragment attached to an activity whose layout has these ids.
        TextView greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText(getResources().getString(R.string.settings_greet_name));
        TextView greetTitle = getActivity().findViewById(R.id.greet_title);
        greetTitle.setText(getResources().getString(R.string.settings_greet_title));

        Switch alternateModeSwitch = view.findViewById(R.id.switch_alternate_mode_settings);
        Switch decoderSwitch = view.findViewById(R.id.switch_extension_decoder_settings);
        TextView abrTitle = view.findViewById(R.id.text_abr_algorithm_settings);
        Spinner abrSpinner = view.findViewById(R.id.spinner_abr_algorithm_settings);

        alternateModeSwitch.setTypeface(AppHelper.typeface);
        decoderSwitch.setTypeface(AppHelper.typeface);
        abrTitle.setTypeface(AppHelper.typeface);

        // Setting the state before the listener exists keeps the initial value from being reported
        // as a change.
        alternateModeSwitch.setChecked(AppHelper.alternateMode);
        alternateModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppHelper.alternateMode = isChecked;
            }
        });

        // Boolean.parseBoolean gives true only for "true" in any case, so any other stored string,
        // or null, shows the switch off.
        decoderSwitch.setChecked(Boolean.parseBoolean(AppUtils.loadSetting(getActivity(),
                "KEY_PREFER_EXTENSION_DECODER", PlayerDefaults.PREFER_EXTENSION_DECODER_DEFAULT)));
        decoderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "true" or "false", the strings that the read above parses back.
                AppUtils.saveSetting(buttonView.getContext(), "KEY_PREFER_EXTENSION_DECODER", String.valueOf(isChecked));
            }
        });

        // indexOf gives -1 for a stored value not in ABR_ALGORITHMS; for example "random" gives 1,
        // and an unknown string gives -1, which Math.max turns into 0, "default".
        int selected = Arrays.asList(ABR_ALGORITHMS).indexOf(AppUtils.loadSetting(getActivity(), "KEY_ABR_ALGORITHM", "default"));
        abrSpinner.setSelection(Math.max(selected, 0));
        abrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes ABR_ALGORITHMS directly, so the spinner's entries must
                // match the array in count and order.
                AppUtils.saveSetting(parent.getContext(), "KEY_ABR_ALGORITHM", ABR_ALGORITHMS[position]);
            }

            // Nothing selected leaves the stored value as it is.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }
}
