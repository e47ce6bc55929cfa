/*
 * Inflates a shared question screen and sends every bottom-bar and header click through one
 * listener to hooks that subclasses override. onViewCreated must run first, because it finds the
 * views that every other method here uses. Hooks such as Check, Reset and Answer change the bar
 * through setEnableView, which links the enabled, selected and opacity states. The isPressedCheck
 * flag is cleared on each click and set only for the check button, so code inside Check can see
 * whether the button reached it. The reset dialog picks its layout from the saved locale index or
 * the device language and hands its two buttons to the caller's listener.
 */
package app.review.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import bc.leg.R;

import java.util.Locale;

import app.grammar.util.SettingsPrefs;
import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.learnenglishgrammar.activity.TestModeActivity;
import leg.bc.models.Question;

/**
 * Shared screen for question fragments. It wires the prev, next, check, answer and reset bar and
 * the back and done buttons, and shows the reset dialog. Subclasses override the empty
 * hooks.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    /**
     * Read by setBottomBarState: when false, a played question does not turn the answer button on.
     */
    protected boolean isPractice;
    View mIvNext;
    View mIvPrev;
    View mIvCheck;
    View mIvAns;
    View mIvReset;

    View mViewLayout;

    TextView mTvTotalQuestion;
    TextView mTvCounter;
    TextView mTvTitleFirst;
    TextView mTvTitleSecond;
    ImageView mIvIconInfo;

    FrameLayout mContainer;
    ScrollView mScrollView;

    /**
     * True only while a check-button click is being dispatched; any other click through
     * mClickListener sets it back to false first.
     */
    boolean isPressedCheck;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewLayout = view;
        mContainer = (FrameLayout) view.findViewById(R.id.fragment_container);

        mIvNext = view.findViewById(R.id.bt_next);
        mIvPrev = view.findViewById(R.id.bt_prev);
        mIvAns = view.findViewById(R.id.bt_ans);
        mIvCheck = view.findViewById(R.id.bt_check);
        mIvReset = view.findViewById(R.id.bt_reset);

        mTvTotalQuestion = (TextView) view.findViewById(R.id.tv_total_question);
        mTvCounter = (TextView) view.findViewById(R.id.tv_count);
        mTvTitleFirst = (TextView) view.findViewById(R.id.tv_title_first);
        mTvTitleSecond = (TextView) view.findViewById(R.id.tv_title_second);
        mIvIconInfo = (ImageView) view.findViewById(R.id.icon_info);

        // All five bar buttons share mClickListener, which dispatches on the view id.
        mIvPrev.setOnClickListener(mClickListener);
        mIvNext.setOnClickListener(mClickListener);
        mIvAns.setOnClickListener(mClickListener);
        mIvCheck.setOnClickListener(mClickListener);
        mIvReset.setOnClickListener(mClickListener);

        // Starting state: check, answer and reset are off, and prev and next are on. These calls
        // use setEnabled directly, not setEnableView, so opacity and selection stay as the layout
        // defines them until a later setEnableView call.
        mIvReset.setEnabled(false);
        mIvAns.setEnabled(false);
        mIvCheck.setEnabled(false);
        mIvNext.setEnabled(true);
        mIvPrev.setEnabled(true);

        mIvReset.setSoundEffectsEnabled(false);
        mIvAns.setSoundEffectsEnabled(false);
        mIvCheck.setSoundEffectsEnabled(false);
        mIvNext.setSoundEffectsEnabled(false);
        mIvPrev.setSoundEffectsEnabled(false);

        // for back
        view.findViewById(R.id.imgBack).setOnClickListener(mClickListener);

    /*
        Tip:
        click to iconInfo
     */
        mIvIconInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInstruction();
            }
        });
     /*
        click to labelInfo
     */
        view.findViewById(R.id.tv_label_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInstruction();
            }
        });
        view.findViewById(R.id.tv_top_right).setOnClickListener(mClickListener);
    }

    /**
     * Empty hook reached from both the info icon and the info label.
     */
    protected void ShowInstruction() {
    }

    /**
     * Enabled and selected always change together; a disabled view is drawn at half opacity (0.5)
     * and an enabled one at full opacity (1.0).
     */
    protected void setEnableView(View v, boolean enableView) {
        v.setEnabled(enableView);
        v.setSelected(enableView);

        if (enableView) {
            v.setAlpha(1.0f);

        } else {
            v.setAlpha(0.5f);
        }
    }

    public void Previous() {

    }

    public void Next() {

    }

    /**
     * Default reset turns off reset, answer and check. An override that skips super leaves those
     * buttons as they were.
     */
    public void Reset() {
        setEnableView(mIvReset, false);
        setEnableView(mIvAns, false);
        setEnableView(mIvCheck, false);
    }

    public void Answer() {

    }

    /**
     * The click listener ignores this return value.
     */
    public boolean Check() {
        return false;
    }

    /**
     * After a check, answer and reset become available and check is turned off, so the same
     * attempt cannot be checked twice.
     */
    public void activeViewIfCheck() {
        setEnableView(mIvAns, true);
        setEnableView(mIvReset, true);
        setEnableView(mIvCheck, false);
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared before the switch so that only the bt_check case leaves it true.
            isPressedCheck = false;

            switch (v.getId()) {
                case R.id.bt_prev:
                    Previous();
                    break;
                case R.id.bt_reset:
                    Reset();
                    break;
                case R.id.bt_ans:
                    // Reset is turned off before Answer runs, so once the answer is shown, reset
                    // stays off unless Answer turns it on again.
                    setEnableView(mIvReset, false);
                    Answer();
                    break;
                case R.id.bt_check:
                    isPressedCheck = true;
                    Check();
                    break;
                case R.id.bt_next:
                    Next();
                    break;
                case R.id.imgBack:
                    // Both known host activities get exit type "quit" before the back press; any
                    // other activity only receives onBackPressed.
                    Activity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setExitType("quit");
                    } else if (activity instanceof TestModeActivity) {
                        ((TestModeActivity) activity).setExitType("quit");
                    }
                    activity.onBackPressed();
                    break;
                case R.id.tv_top_right: {
                    // The top-right label acts as a done button through the onPressDone hook.
                    onPressDone();
                    break;
                }
            }
        }
    };

    protected void onPressDone() {
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot close it; it closes only
     * through code such as the caller's listener dismissing mResetAlertDialog.
     */
    protected void showDialogReset(View.OnClickListener onClickListener) {
    /*
                create an alert builder
            */
        AlertDialog.Builder resetBuilder = new AlertDialog.Builder(getActivity());

        //get current language of devices if user didn't change in app else get saving language helper
        String langDevice = Locale.getDefault().getLanguage();
        int langIdx = SettingsPrefs.getLocaleIndex(getActivity());
        View child;
        // -1 means no saved language, so the device language decides: "es" gives reset_dialog_es,
        // "ja" gives reset_dialog_ja, and any other value, for example "fr", gives reset_dialog.
        if (langIdx == -1) {

            if(langDevice.equalsIgnoreCase("es")){

                child = getActivity().getLayoutInflater().inflate(R.layout.reset_dialog_es, null);
            }else {
                if (langDevice.equalsIgnoreCase("ja")) {
                    child = getActivity().getLayoutInflater().inflate(R.layout.reset_dialog_ja, null);
                } else {
                    child = getActivity().getLayoutInflater().inflate(R.layout.reset_dialog, null);
                }
            }
        } else {
            // Saved index 5 selects the reset_dialog_ja layout, 6 selects reset_dialog_es, and any
            // other value uses the default layout.
            if (langIdx == 5) {
                child = getActivity().getLayoutInflater().inflate(R.layout.reset_dialog_ja, null);
            } else if (langIdx == 6) {
                child = getActivity().getLayoutInflater().inflate(R.layout.reset_dialog_es, null);
            } else {
                child = getActivity().getLayoutInflater().inflate(R.layout.reset_dialog, null);
            }
        }

        resetBuilder.setView(child);
        resetBuilder.setCancelable(false);
        mResetAlertDialog = resetBuilder.create();
        mResetAlertDialog.show();

        // The buttons are looked up on the inflated child view, which is the dialog's content.
        Button btnSomeReset = (Button) child.findViewById(R.id.bt_some_reset);
        Button btnWholeReset = (Button) child.findViewById(R.id.bt_whole_reset);
        CheckBox chkRemember = (CheckBox) child.findViewById(R.id.checkBox);

        // The remember setting is saved on each toggle, without waiting for a reset button press.
        chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setRememberSetting(getActivity(), isChecked);
            }
        });

        // Both buttons share one listener, so the caller must tell them apart by view id.
        btnSomeReset.setOnClickListener(onClickListener);
        btnWholeReset.setOnClickListener(onClickListener);
    }

    /**
     * Holds the most recently shown reset dialog; each showDialogReset call replaces it.
     */
    Dialog mResetAlertDialog;

    protected void setBottomBarState(Question question) {
        // Played question: reset on, check off, and answer on only in practice mode. Outside
        // practice, answer keeps whatever state it had. An unplayed question turns all three off.
        if (question.getPlayStatus()) {
            setEnableView(mIvReset, true);
            if (isPractice) {
                setEnableView(mIvAns, true);
            }
            setEnableView(mIvCheck, false);
        } else {
            setEnableView(mIvReset, false);
            setEnableView(mIvAns, false);
            setEnableView(mIvCheck, false);
        }
    }



    /**
     * ---------------------------------------------
     * Hide keyboard when touch background
     * ---------------------------------------------
     */
    public void setupEventHideKeyboard(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false lets the touch still reach the view's own click and scroll handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion covers the whole subtree. Only EditText views are left without the
            // listener, so a tap on a text field does not close its own keyboard.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupEventHideKeyboard(innerView);
            }
        }
    }

    private void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null when nothing has focus; the caught
                // NullPointerException then makes the call do nothing.
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {
                //nothing do here
            }
        }
    }


}
