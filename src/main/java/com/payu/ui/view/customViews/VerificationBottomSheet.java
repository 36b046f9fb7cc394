/*
 * Builds and drives a bottom sheet in which the user confirms a phone number or UPI id before
 * moving on. The builder collects texts, image sources and listeners; build() creates the sheet
 * and registers the builder as its listener, and getInflatedView then binds the views, picks the
 * starting mode and wires the listeners. A verify tap hands off to
 * BottomSheetVerificationListener, and the outcome comes back through onResult, which switches
 * between the entry, verified and error views. A shared MutableLiveData flag enables or disables
 * the proceed button, and the builder finds the shown sheet fragment by the same tag that show()
 * passes to the FragmentManager.
 */
package com.payu.ui.view.customViews;

import android.annotation.SuppressLint;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.ImageDetails;
import com.payu.base.models.ImageParam;
import com.payu.ui.R;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.listeners.BottomSheetVerificationListener;
import com.payu.ui.model.listeners.VerificationResultListener;
import com.payu.ui.model.models.VerificationResult;
import com.payu.ui.model.utils.ImageViewUtils;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.model.widgets.RoundedCornerBottomSheet;

import java.util.regex.Pattern;


/**
 * Thin wrapper that pairs a built sheet with the manager and tag needed to display it; instances
 * come from PhoneUpiVerificationBuilder.build().
 */
public final class VerificationBottomSheet {

    @NonNull
    public final FragmentManager fragmentManager;

    @NonNull
    public final String tag;

    @NonNull
    public final RoundedCornerBottomSheet bottomSheet;

    public VerificationBottomSheet(@NonNull FragmentManager fragmentManager, @NonNull String tag, @NonNull RoundedCornerBottomSheet bottomSheet) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.bottomSheet = bottomSheet;
    }

    /**
     * The tag given here is the one the builder later passes to findFragmentByTag for contexts,
     * activities and the lifecycle owner, so both must come from the same builder.
     */
    public void show() {
        bottomSheet.show(fragmentManager, tag);
    }

    /**
     * Acts as the sheet's inflation listener, the receiver of verification results and the focus
     * listener of the input field, so one object owns all view references and state.
     */
    public static final class PhoneUpiVerificationBuilder implements RoundedCornerBottomSheet.OnBottomSheetListener, VerificationResultListener, View.OnFocusChangeListener {

        public final @NonNull FragmentManager fragmentManager;

        /**
         * Key under which the sheet fragment is shown and later looked up; snackbars and the
         * proceed-button observer depend on finding it.
         */
        public final @NonNull String tag;

        public String title;
        public String hintText;
        public BottomSheetVerificationListener verificationListener;
        public View.OnClickListener proceedClickListener;

        public String imageUrl;
        public ImageParam imageParam;
        public String infoMessage;
        /**
         * Written by callers and also by the text watcher whenever isPhoneMode is true, so it
         * tracks what the user typed.
         */
        public String savedPhoneNumber;
        /**
         * Besides the caller's value, the text watcher overwrites it with the field's text
         * whenever isPhoneMode is false; a non-null value makes the inflated sheet open in UPI
         * mode.
         */
        public String upiId;
        /**
         * Text returned by a successful non-empty verification result, shown under the UPI id;
         * showUpiSuccess needs it non-null.
         */
        public String resultText;
        public Drawable imageDrawable;

        public ConstraintLayout phoneAndUpiLayout;
        public ConstraintLayout phoneAndUpiEditLayout;
        public ConstraintLayout upiSuccessLayout;

        public ProgressBar progressBar;
        public TextView verifyTextView;
        public TextView numberLabel;

        public TextView phoneAndUpiText;
        public TextView upiNameText;
        public ImageView tooltipIcon;
        public EditText phoneInput;
        public ImageView bnplIcon;
        public TextView messageText;

        public ImageView editIcon;
        public TextView bnplTitle;
        public TextView errorText;
        public TextView offerText;

        public Button proceedButton;
        public View greenTickView;

        /**
         * Chooses which of savedPhoneNumber or upiId receives typed text; the input type set in
         * showPhoneEntry does not affect that choice.
         */
        public boolean isPhoneMode;
        public boolean showEditIcon = true;
        /**
         * Drives the proceed button through the observer in setupListeners: true enables it and
         * false disables it. It starts with no value, which showVerifiedPhone and showUpiSuccess
         * treat like true.
         */
        public MutableLiveData<Boolean> verificationState = new MutableLiveData<>();


        // Format a UPI id has to match before the verify button is enabled
        public final Pattern upiPattern = Pattern.compile("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}");

        public PhoneUpiVerificationBuilder(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
            this.fragmentManager = fragmentManager;
            this.tag = tag;
        }

        /**
         * Builds the verification bottom sheet
         *
         * @return the verification bottom sheet object
         */
        @NonNull
        public VerificationBottomSheet build() {
            // Registering the builder as listener means the view fields below stay null until
            // getInflatedView runs, so the show and result methods must not be called before the
            // sheet is inflated.
            RoundedCornerBottomSheet bottomSheet = RoundedCornerBottomSheet.Companion.newInstance(R.layout.bnpl_bottom_sheet_layout);
            bottomSheet.setListener(this);
            return new VerificationBottomSheet(fragmentManager, tag, bottomSheet);
        }

        /**
         * Applies tint to a drawable
         *
         * @param background   - Drawable
         * @param primaryColor - color
         */
        public final void applyTint(Drawable background, int primaryColor) {
            // BlendModeColorFilter exists only from API 29; older devices fall back to the
            // PorterDuff overload, which gives the same SRC_ATOP tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                background.setColorFilter(new BlendModeColorFilter(primaryColor, BlendMode.SRC_ATOP));
            } else {
                background.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }


        /**
         * Closing needs no cleanup here; all state stays in the builder's fields.
         */
        @Override
        public void handleBottomSheetClose() {

        }

        @Override
        public void getInflatedView(View view, RoundedCornerBottomSheet bottomSheet) {

            //Initialise View with resources
            phoneAndUpiLayout = view.findViewById(R.id.clPhoneAndUPIView);
            numberLabel = view.findViewById(R.id.tvNumberLabel);
            progressBar = view.findViewById(R.id.pbPhoneAndUPI);
            verifyTextView = view.findViewById(R.id.tvVerifyBtn);
            tooltipIcon = view.findViewById(R.id.ivToolTipPhoneAndUPI);
            phoneInput = view.findViewById(R.id.etPhoneAndUPI);
            bnplIcon = view.findViewById(R.id.ivBnpl);
            messageText = view.findViewById(R.id.tvMessage);
            editIcon = view.findViewById(R.id.ivEditPhoneAndUPI);
            bnplTitle = view.findViewById(R.id.tvBnplTitle);
            errorText = view.findViewById(R.id.tvErrorPhoneNumber);
            upiNameText = view.findViewById(R.id.tvUpiName);
            offerText = view.findViewById(R.id.tvOfferView);
            proceedButton = view.findViewById(R.id.btnProceedToPay);
            upiSuccessLayout = view.findViewById(R.id.clUPISuccessView);
            view.findViewById(R.id.clEditAndView);
            phoneAndUpiEditLayout = view.findViewById(R.id.clPhoneAndUPIEditView);
            phoneAndUpiText = view.findViewById(R.id.tvPhoneAndUPI);
            greenTickView = view.findViewById(R.id.viewGreenTickPhone);

            // The builder itself handles focus, recolouring the edit frame and toggling the verify
            // button in onFocusChange.
            phoneInput.setOnFocusChangeListener(this);
            if (title != null)
                bnplTitle.setText(title);
            if (hintText != null)
                phoneInput.setHint(hintText);

            if (imageUrl != null) {
                BaseApiLayer baseApiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
                if (baseApiLayer != null) {
                    baseApiLayer.getBitmapImageFormURL(imageUrl, new OnFetchImageListener() {
                        @Override
                        public void onImageGenerated(@NonNull ImageDetails imageDetails) {
                            ImageViewUtils.INSTANCE.setImage(bnplIcon, imageDetails);
                        }
                    });
                }
            }

            if (imageParam != null) {
                BaseApiLayer baseApiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
                if (baseApiLayer != null) {

                    baseApiLayer.getImageForPaymentOption(imageParam, new OnFetchImageListener() {
                        @Override
                        public void onImageGenerated(@NonNull ImageDetails imageDetails) {
                            ImageViewUtils.INSTANCE.setImage(bnplIcon, imageDetails);
                        }
                    });

                }
            }
            // The drawable is set at once, while the two fetches above report through callbacks;
            // if a fetch delivers its image after this point, it replaces the drawable.
            if (imageDrawable != null) {
                bnplIcon.setImageDrawable(imageDrawable);
            }

            //Update UI Changes
            ViewUtils.INSTANCE.updateBackgroundColor(proceedButton.getContext(), proceedButton, SdkUiInitializer.INSTANCE.getApiLayer() == null || SdkUiInitializer.INSTANCE.getApiLayer().getConfig() == null ? null :
                    SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor(), R.color.one_payu_colorPrimary);
            //updating drawable tint color
            if ((SdkUiInitializer.INSTANCE.getApiLayer() != null
                    && SdkUiInitializer.INSTANCE.getApiLayer().getConfig() != null
                    && SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor() != null)) {

                // The configured primary colour must be in a form Color.parseColor accepts, or
                // this call throws.
                applyTint(progressBar.getIndeterminateDrawable(), Color.parseColor(SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor()));
            } else {
                applyTint(progressBar.getIndeterminateDrawable(), progressBar.getContext().getResources().getColor(R.color.one_payu_colorPrimary));
            }

            ViewUtils.INSTANCE.updateButtonTextColor(proceedButton, SdkUiInitializer.INSTANCE.getApiLayer() != null && SdkUiInitializer.INSTANCE.getApiLayer().getConfig() != null ? SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getBaseTextColor() : null);

            // An info message switches the sheet to a message-only mode: every entry and
            // verification view is hidden and the flag is set true so that proceeding is allowed
            // at once.
            if (infoMessage != null) {
                phoneAndUpiEditLayout.setVisibility(View.GONE);
                verifyTextView.setVisibility(View.GONE);
                phoneAndUpiLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                upiSuccessLayout.setVisibility(View.GONE);
                offerText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                numberLabel.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                // This is set before setupListeners registers the observer; LiveData hands the
                // latest value to a new observer once its owner is active, so the button still
                // gets enabled.
                verificationState.setValue(true);
                messageText.setText(infoMessage);
            } else {
                // A known UPI id takes priority over the phone path; showVerifiedPhone itself
                // falls back to entry mode when no phone number is saved.
                if (upiId != null) {
                    showUpiSuccess();
                } else {
                    showVerifiedPhone();
                }
            }

            setupListeners(view, bottomSheet);
        }

        /**
         * Sets up Listeners
         */
        public final void setupListeners(View view, RoundedCornerBottomSheet bottomSheet) {

            // Needs connectivity first; without it only a snackbar appears and nothing else
            // changes.
            verifyTextView.setOnClickListener(v -> {
                if (ViewUtils.INSTANCE.isInternetAvailable(proceedButton.getContext())) {
                    // showPhoneEntry runs first because it makes the verify button visible, hides
                    // the progress bar and sets the flag false; the lines after it then hide
                    // verify and show the spinner while the check is in progress.
                    showPhoneEntry();
                    verifyTextView.setVisibility(View.GONE);
                    tooltipIcon.setVisibility(View.GONE);

                    //Update Progress BarColor
                    if (SdkUiInitializer.INSTANCE.getApiLayer() != null
                            && SdkUiInitializer.INSTANCE.getApiLayer().getConfig() != null
                            && SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor() != null
                            && SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor().length() != 0) {
                        ViewUtils.INSTANCE.changeProgressBarColor(progressBar, SdkUiInitializer.INSTANCE.getApiLayer() != null && SdkUiInitializer.INSTANCE.getApiLayer().getConfig() != null ?
                                SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor() : null);

                    }
                    progressBar.setVisibility(View.VISIBLE);
                    // The listener receives the sheet's root view and this builder, which lets it
                    // report back through onResult.
                    if (verificationListener != null)
                        this.verificationListener.onClick(view, PhoneUpiVerificationBuilder.this);
                } else {
                    // The message and activity come from the sheet fragment found by tag; either
                    // becomes null when that fragment or its context is absent.
                    ViewUtils.INSTANCE.showSnackBar(fragmentManager.findFragmentByTag(tag) == null || fragmentManager.findFragmentByTag(tag).getContext() == null ? null : fragmentManager.findFragmentByTag(tag).getContext().getResources().getString(R.string.payu_no_internet_connection), R.drawable.payu_no_internet, fragmentManager.findFragmentByTag(tag) == null ? null : fragmentManager.findFragmentByTag(tag).getActivity());
                }

            });
            //Listener For Text Change
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Numeric input under 10 characters disables verify, text/email input must
                    // match upiPattern, and every other case enables it. For example "98765"
                    // disables, while ten digits (the most the length filter allows) fall through
                    // to the final branch and enable.
                    if (phoneInput.getInputType() == InputType.TYPE_CLASS_NUMBER && String.valueOf(s).length() < 10) {
                        ViewUtils.INSTANCE.disableView(verifyTextView);
                    } else if (phoneInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                        if (!upiPattern.matcher(phoneInput.getText().toString()).matches()) {
                            ViewUtils.INSTANCE.disableView(verifyTextView);
                        } else {
                            ViewUtils.INSTANCE.enableView(verifyTextView);
                        }

                    } else {
                        ViewUtils.INSTANCE.enableView(verifyTextView);
                    }
                    // isPhoneMode, not the input type, picks the destination, so text typed into
                    // the UPI-configured field still lands in savedPhoneNumber when isPhoneMode is
                    // true.
                    if (isPhoneMode) {
                        savedPhoneNumber = phoneInput.getText().toString();
                    } else {
                        upiId = phoneInput.getText().toString();
                    }
                }
            });

            proceedButton.setOnClickListener(
                    v -> {
                        // The sheet is dismissed before the connectivity check, so it closes even
                        // when the snackbar is shown instead of proceeding.
                        bottomSheet.dismissAllowingStateLoss();
                        //  internet check at button level
                        if (ViewUtils.INSTANCE.isInternetAvailable(proceedButton.getContext())) {
                            if (proceedClickListener != null)
                                proceedClickListener.onClick(v);
                        } else {
                            ViewUtils.INSTANCE.showSnackBar(fragmentManager.findFragmentByTag(tag) == null || fragmentManager.findFragmentByTag(tag).getContext() == null ? null : fragmentManager.findFragmentByTag(tag).getContext().getResources().getString(R.string.payu_no_internet_connection), R.drawable.payu_no_internet, fragmentManager.findFragmentByTag(tag) == null ? null : fragmentManager.findFragmentByTag(tag).getActivity());
                        }

                    }
            );
            editIcon.setOnClickListener(v -> {
                this.showPhoneEntry();
            });
            // The observer uses the sheet fragment's view lifecycle, so it stops receiving updates
            // when that view is destroyed; if the fragment is not found, no observer is attached
            // and the proceed button is never toggled by the flag.
            if (fragmentManager.findFragmentByTag(tag) != null && fragmentManager.findFragmentByTag(tag).getViewLifecycleOwner() != null)
                verificationState.observe(fragmentManager.findFragmentByTag(tag).getViewLifecycleOwner(), verified -> {
                    if (verified) {
                        ViewUtils.INSTANCE.enableView(proceedButton);
                    } else {
                        ViewUtils.INSTANCE.disableView(proceedButton);
                    }
                });
        }

        /**
         * Sets the title of the Bottom Sheet
         *
         * @param title - title String
         * @return the builder class
         */
        @NonNull
        public PhoneUpiVerificationBuilder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }


        /**
         * Switches to editable entry and resets the flag to false, disabling proceed until a new
         * successful result arrives. The field is set up for a phone number when one is saved and
         * then for a UPI id when one exists; if both are set, the UPI settings win because they
         * are applied last.
         */
        public final void showPhoneEntry() {
            numberLabel.setVisibility(View.VISIBLE);
            phoneAndUpiEditLayout.setVisibility(View.VISIBLE);
            verifyTextView.setVisibility(View.VISIBLE);
            phoneAndUpiLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            upiSuccessLayout.setVisibility(View.GONE);
            offerText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            verificationState.setValue(false);
            if (savedPhoneNumber != null) {
                numberLabel.setText(numberLabel.getContext().getString(R.string.payu_registered_mobile_number));
                // The filter allows at most 10 characters; the text watcher, once registered, also
                // requires 10 numeric characters before enabling verify.
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // After setupListeners has run, this setText fires the text watcher, which copies
                // the text into savedPhoneNumber or upiId according to isPhoneMode.
                phoneInput.setText(savedPhoneNumber);
                if (savedPhoneNumber.length() == 0) {
                    ViewUtils.INSTANCE.disableView(verifyTextView);
                } else {
                    ViewUtils.INSTANCE.enableView(verifyTextView);
                }
            }
            // For UPI Entry
            String previousUpiId = upiId;
            if (previousUpiId != null) {
                phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                numberLabel.setText(numberLabel.getContext().getString(R.string.payu_upi_id));
                // UPI ids may be up to 50 characters in this field, while upiPattern checks the
                // part before "@" for 2 to 256 characters, so the filter is the tighter limit.
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                // The field shows upiId; previousUpiId, the value from before, decides the
                // empty-versus-pattern check below.
                phoneInput.setText(upiId);
                if (previousUpiId.length() == 0) {
                    ViewUtils.INSTANCE.disableView(verifyTextView);
                } else {
                    if (upiPattern.matcher(phoneInput.getText().toString()).matches()) {
                        ViewUtils.INSTANCE.enableView(verifyTextView);
                    } else {
                        ViewUtils.INSTANCE.disableView(verifyTextView);
                    }
                }
                // The keyboard is raised only for UPI entry; phone entry leaves focus as it is.
                ViewUtils.INSTANCE.showSoftKeyboard$one_payu_ui_sdk_android_release(phoneInput);
            }
        }

        /**
         * Shows the verified-phone row with the green tick, or drops into entry mode when the flag
         * is explicitly false or no number is saved.
         */
        public final void showVerifiedPhone() {
            phoneAndUpiEditLayout.setVisibility(View.GONE);
            numberLabel.setVisibility(View.GONE);
            phoneAndUpiLayout.setVisibility(View.VISIBLE);
            greenTickView.setVisibility(View.VISIBLE);
            upiSuccessLayout.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            // && binds tighter than ||, so this reads (flag is false) or (no saved number); a flag
            // that was never set still allows the verified view.
            if (verificationState.getValue() != null && verificationState.getValue() == false || savedPhoneNumber == null) {
                showPhoneEntry();
            } else {
                // Numbers longer than six characters get a hyphen after the fifth: "9876543210"
                // becomes "98765-43210" and "9876543" becomes "98765-43"; "987654" is shown
                // unchanged.
                phoneAndUpiText.setText(savedPhoneNumber != null ? (savedPhoneNumber.length() > 6 ? savedPhoneNumber.substring(0, 5) + "-" + savedPhoneNumber.substring(5, savedPhoneNumber.length()) : savedPhoneNumber) : null);
            }
        }

        /**
         * Shows the verified UPI id with the name from resultText; the edit icon, hidden when
         * showEditIcon is false, is what leads back to entry mode.
         */
        public final void showUpiSuccess() {
            phoneAndUpiEditLayout.setVisibility(View.GONE);
            numberLabel.setVisibility(View.GONE);
            phoneAndUpiLayout.setVisibility(View.VISIBLE);
            greenTickView.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            upiSuccessLayout.setVisibility(View.VISIBLE);
            if (showEditIcon) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }

            // Entry mode is used when the flag is explicitly false or when either the UPI id or
            // the resultText name is still missing.
            if (verificationState.getValue() != null && verificationState.getValue() == false || upiId == null || resultText == null) {
                showPhoneEntry();
            } else {
                phoneAndUpiText.setText(upiId);
                upiNameText.setText(resultText);
            }
        }


        @NonNull
        public PhoneUpiVerificationBuilder setProceedClickListener(@NonNull android.view.View.OnClickListener proceedClickListener) {
            this.proceedClickListener = proceedClickListener;
            return this;
        }


        @SuppressLint("NonConstantResourceId")
        @Override
        public void onFocusChange(@Nullable View v, boolean hasFocus) {
            // Only the phone/UPI field is handled; focus changes reported for any other view are
            // ignored.
            if (v != null && v.getId() == R.id.etPhoneAndUPI) {
                if (hasFocus) {
                    // Gaining focus marks the frame in the configured primary colour (or the
                    // default resource), clears any error and tooltip left by onResult, and brings
                    // verify back.
                    ViewUtils.INSTANCE.updateStrokeColor(v.getContext(), phoneAndUpiEditLayout, SdkUiInitializer.INSTANCE.getApiLayer() != null && SdkUiInitializer.INSTANCE.getApiLayer().getConfig() != null ?
                            SdkUiInitializer.INSTANCE.getApiLayer().getConfig().getPrimaryColor() : null, R.color.one_payu_colorPrimary);
                    errorText.setVisibility(View.GONE);
                    tooltipIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    verifyTextView.setVisibility(View.VISIBLE);
                } else {
                    ViewUtils.INSTANCE.updateStrokeColor(v.getContext(), phoneAndUpiEditLayout, R.color.payu_color_338f9dbd);
                }
            }
        }

        @Override
        public void onResult(@NonNull VerificationResult result) {
            // Success sets the flag true, which enables proceed through the observer. An empty
            // result string marks a phone verification; otherwise the text is kept as the UPI
            // holder's name for showUpiSuccess.
            if (result.getStatus()) {
                verificationState.setValue(true);
                if (result.getResult().length() == 0) {
                    showVerifiedPhone();
                } else {
                    resultText = result.getResult();
                    showUpiSuccess();
                }
            } else {
                // The flag is left as it is; when the check started from the verify tap,
                // showPhoneEntry already set it false, so proceed stays disabled.
                String errorMessage = result.getErrorMessage();

                phoneAndUpiLayout.setVisibility(View.GONE);
                upiSuccessLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                verifyTextView.setVisibility(View.GONE);
                errorText.setText(errorMessage);
                // The tooltip carries the error text as its content description, so accessibility
                // services read the reason next to the icon.
                tooltipIcon.setContentDescription(errorMessage);
                ViewUtils.INSTANCE.updateStrokeColor(phoneAndUpiEditLayout.getContext(), phoneAndUpiEditLayout, R.color.payu_color_de350b);
                numberLabel.setVisibility(View.VISIBLE);
                phoneAndUpiEditLayout.setVisibility(View.VISIBLE);
                tooltipIcon.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                // Focus is cleared and the keyboard hidden so the error is visible; the next focus
                // on the field runs onFocusChange, which hides the error and shows verify again.
                phoneInput.clearFocus();
                ViewUtils.INSTANCE.hideSoftKeyboard(phoneInput);
            }
        }

        @NonNull
        public PhoneUpiVerificationBuilder setInfoMessage(String message) {
            // A non-null message makes getInflatedView show only this text and allow proceeding
            // without verification; it is read only at inflation time.
            this.infoMessage = message;
            return this;
        }
    }
}
