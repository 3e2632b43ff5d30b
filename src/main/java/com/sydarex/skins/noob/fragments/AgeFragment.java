/*
 * Runs a dialog that cannot be cancelled. It asks the user for an age on a seek bar and for
 * agreement to the privacy policy, then stores both answers and an ad-personalisation consent flag
 * in the app's shared preferences. The stored age, policy and consent values prefill the controls
 * when the view is built. setSeekBar uses the age and the consent library's EEA-or-unknown check
 * to decide whether one OK button or a personalised/non-personalised pair is shown. Every button
 * validates the same way and ends in accept(), which saves, reconfigures ads, dismisses and
 * notifies the host activity through AgeDialogListener.
 */
package com.sydarex.skins.noob.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.sydarex.skins.noob.App;
import com.sydarex.skins.noob.R;
import com.sydarex.skins.noob.utils.AdsInit;
import com.google.ads.consent.ConsentInformation;

public class AgeFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SharedPreferences preferences;
    SeekBar seekBar = null;
    Button buttonOk, buttonPersonal, buttonNoPersonal;
    LinearLayout linearLayout;
    ImageView ageImage;
    TextView textViewPolicy, textViewAge, privatePol, agecount;
    CheckBox checkBox;
    AppCompatButton next;
    RadioGroup radioGroup;
    boolean ppchecked;
    /**
     * Mirrors the seek bar progress; 0 means no age has been chosen yet.
     */
    int userAge = 0;
    /**
     * True when personalised ads are allowed; each button sets it just before accept() writes it
     * to preferences.
     */
    boolean consent;
    /**
     * Filled in onCreate from the consent library and only logged there.
     */
    boolean inEEA = false;
    private String mParam1;
    private String mParam2;
    AgeDialogListener mListener;


    public AgeFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments bundle, which the fragment framework keeps when it recreates
     * the fragment.
     */
    public static AgeFragment newInstance(String param1, String param2) {
        AgeFragment fragment = new AgeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelling off, back and outside touches do nothing, so the dialog only closes
        // through accept().
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog_Alert);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // True when the consent library places the request in the EEA or cannot tell where it
        // comes from.
        inEEA = ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown();
        Log.d("ddd", "inEEA " + inEEA);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_age, container, false);
        // On first run the defaults are 0 and false, so the seek bar starts at 0 and the box is
        // unchecked, and the user must choose both.
        userAge = App.getSharedPreferences().getInt("age", 0);
        consent = App.getSharedPreferences().getBoolean("consent", false);
        Log.d("consent", " " + consent);
        ppchecked = App.getSharedPreferences().getBoolean("policy", false);
        checkBox = view.findViewById(R.id.checkbox);
        seekBar = view.findViewById(R.id.seekBar);
        textViewPolicy = view.findViewById(R.id.textViewPolicy);
        textViewAge = view.findViewById(R.id.textViewAge);
        buttonOk = view.findViewById(R.id.buttonOk);
        buttonPersonal = view.findViewById(R.id.buttonPersonal);
        buttonNoPersonal = view.findViewById(R.id.buttonNoPersonal);


        textViewPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy URL in whichever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy_url))));

            }
        });
        checkBox.setChecked(ppchecked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ppchecked = isChecked;
            }
        });
        // The change listener is attached only below, so setSeekBar is called directly to bring
        // the label and buttons in line with the stored age.
        seekBar.setProgress(userAge);
        setSeekBar(userAge);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

                // Runs for user drags and programmatic changes alike, keeping userAge, label and
                // buttons current.
                setSeekBar(value);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order: an age of 0 shakes the seek bar with the brr animation, then
                // an unchecked policy box shakes the checkbox, and only after both pass is consent
                // decided.
                if (seekBar.getProgress() == 0) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.brr);
                    seekBar.startAnimation(animation);
                } else if (!checkBox.isChecked()) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.brr);
                    checkBox.startAnimation(animation);
                } else {
                    // The OK path derives consent from age. For example, 10 gives false. 16 gives
                    // true, which happens when the location is outside the EEA, since setSeekBar
                    // then shows OK for ages above 12.
                    if (seekBar.getProgress() <= 12) {
                        consent = false;
                        accept();


                    } else {
                        consent = true;
                        accept();

                    }
                }
            }
        });

        // This button is visible only for ages above 12 in the EEA or an unknown location; it runs
        // the same checks but records an explicit refusal.
        buttonNoPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seekBar.getProgress() == 0) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.brr);
                    seekBar.startAnimation(animation);
                } else if (!checkBox.isChecked()) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.brr);
                    checkBox.startAnimation(animation);
                } else {
                    consent = false;
                    accept();
                }
            }
        });

        // Counterpart of the no-personal button: the same checks, recording explicit consent.
        buttonPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seekBar.getProgress() == 0) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.brr);
                    seekBar.startAnimation(animation);
                } else if (!checkBox.isChecked()) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.brr);
                    checkBox.startAnimation(animation);
                } else {
                    consent = true;
                    accept();
                }
            }
        });


        return view;
    }

    /**
     * Persists the choices, applies the ad and tracking setup, closes the dialog and tells the
     * host. It is reached only after age and policy validation pass.
     */
    private void accept() {
        int age = seekBar.getProgress();
        // The policy flag is always stored as true because a checked box is required to get here.
        // apply() updates the in-memory values at once and writes to disk in the background.
        App.getSharedPreferences().edit().putInt("age", age).putBoolean("policy", true).putBoolean("consent", consent).apply();
        AdsInit.setAdsAndTrackingConfig(getActivity());
        dismiss();

        // mListener was set in onAttach, so the host is notified after the dialog is dismissed.
        mListener.onDialogPositiveClick(this);
    }

    /**
     * Keeps userAge, the label and the button set in line with the seek bar. A value of 18 shows
     * "18+".
     */
    private void setSeekBar(int value) {
        userAge = value;

        // Example: 15 in the EEA or unknown shows the personal/non-personal pair. 15 elsewhere
        // shows OK. 12 or below always shows OK.
        if (value > 12 && ConsentInformation.getInstance(getContext()).isRequestLocationInEeaOrUnknown()) {
            buttonNoPersonal.setVisibility(View.VISIBLE);
            buttonPersonal.setVisibility(View.VISIBLE);
            buttonOk.setVisibility(View.GONE);
        } else {
            buttonNoPersonal.setVisibility(View.GONE);
            buttonPersonal.setVisibility(View.GONE);
            buttonOk.setVisibility(View.VISIBLE);
        }
        // Other values show as a plain number, e.g. 7 shows "7".
        textViewAge.setText(value == 18 ? "18+" : value + "");
    }

    @Override
    public void onAttach(Context context) {
        // The cast happens at attach time, so a host without AgeDialogListener fails here and not
        // later inside accept().
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (AgeDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before the dialog's content is set, so it is done right
        // after creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * The host activity implements this to learn that the age and consent choices have been saved.
     */
    public interface AgeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }


}
