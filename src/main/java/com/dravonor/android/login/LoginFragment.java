/*
 * Login screen offering email/password login, Facebook login, a registration shortcut and password
 * recovery, each shown or hidden by boolean resources. Email login first checks that both fields
 * are non-empty. In multi-fair mode selectFair asks the server which fairs the username belongs to
 * and, when several match, lets the user pick one; its filter name then goes to doLogin. A
 * successful login saves the user, posts navigation and login events on EventBus, and finishes the
 * activity. Progress is shown and hidden by posting EventShowProgress events rather than by
 * touching a dialog directly. Password recovery reuses the same fair selection before calling the
 * reset endpoint.
 */
package com.dravonor.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Fair;
import com.dravonor.android.database.bean.User;
import com.dravonor.android.login.EventBus.EventShowProgress;
import com.dravonor.android.login.EventBus.EventTransactToRegisterFragment;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.utils.UI;
import com.dravonor.android.views.dialog.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    // UI references.
    private EditText mUserMailView;
    private EditText mUserPasswordView;
    /**
     * Created in initFacebookButton during onCreateView; onActivityResult forwards to it, so a
     * result arriving before the view is created would find it null.
     */
    private CallbackManager mCallbackManager;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.button_facebook_login)
    LoginButton mFacebookLoginButton;

    @BindView(R.id.button_password_recovery)
    View mButtonPasswordRecovery;

    @BindView(R.id.register_divider)
    View mRegisterDivider;

    @BindView(R.id.social_login_divider)
    View mSocialLoginDivider;

    @BindView(R.id.button_register)
    View mRegisterButton;

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Binds the annotated fields and the @OnClick handler for password recovery; every bound
        // view below is null until this runs.
        ButterKnife.bind(this, rootView);

        // Register and login clicks both go through this fragment's onClick, which dispatches on
        // the view id.
        mRegisterButton.setOnClickListener(this);

        TextView loginButton = rootView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        mUserMailView = rootView.findViewById(R.id.user_email);
        mUserPasswordView = rootView.findViewById(R.id.user_password);

        // Boolean resources decide which sections this build shows; the register button and its
        // divider share one flag so they appear or vanish together.
        mButtonPasswordRecovery.setVisibility(getResources().getBoolean(R.bool.has_password_recovery) ? View.VISIBLE : View.GONE);
        mRegisterButton.setVisibility(getResources().getBoolean(R.bool.section_register_enabled) ? View.VISIBLE : View.GONE);
        mRegisterDivider.setVisibility(getResources().getBoolean(R.bool.section_register_enabled) ? View.VISIBLE : View.GONE);
        initCustomText();

        initFacebookButton();

        mFacebookLoginButton.setVisibility(getResources().getBoolean(R.bool.login_facebook_enabled) ? View.VISIBLE : View.GONE);
        mSocialLoginDivider.setVisibility(getResources().getBoolean(R.bool.login_facebook_enabled) ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result so the Facebook SDK can deliver the login outcome to the
        // callback registered in initFacebookButton.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initFacebookButton() {
        mCallbackManager = CallbackManager.Factory.create();
        // Requests the email permission. The success branch below checks that it was actually
        // granted before using the token.
        mFacebookLoginButton.setReadPermissions("email");
        mFacebookLoginButton.setFragment(this);
        mFacebookLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // If the user declined email access, a dialog explains it and the SDK session is
                // logged out, so the next tap starts a fresh permission request.
                if(loginResult.getRecentlyGrantedPermissions().contains("email")) {
                    Log.d(TAG, "SUCCESS");
                    attempFacebookLogin(loginResult.getAccessToken().getToken());
                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity(),
                            getString(R.string.signin_facebook_mail_declined_title),
                            getString(R.string.signin_facebook_mail_declined_text),
                            CustomDialog.DIALOG_TYPE.INFO);
                    customDialog.show();
                    LoginManager.getInstance().logOut();
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "CANCEL");
            }

            @Override
            public void onError(FacebookException error) {
                // The two strings are joined with CRLF into the dialog title, and the message is
                // left empty.
                CustomDialog customDialog = new CustomDialog(getActivity(),
                        getString(R.string.login_failed_facebook_title) + "\r\n" +
                                getString(R.string.login_failed_check_connection),
                        "",
                        CustomDialog.DIALOG_TYPE.ERROR);
                customDialog.show();
                Log.d(TAG, "ERROR");
            }
        });
    }

    /**
     * Builds the two-part title by passing UI.fontifyTokens two parallel two-entry lists: the text
     * pieces and the font files in matching order (light then bold). The result is set as a
     * SPANNABLE buffer.
     */
    private void initCustomText() {
        List<String> titleStringList = new ArrayList<String>();
        titleStringList.add(getContext().getString(R.string.do_label_uc));
        titleStringList.add(getContext().getString(R.string.login_label_uc));
        List<String> titleTypefaces = new ArrayList<String>();
        titleTypefaces.add(getContext().getString(R.string.font_light_file));
        titleTypefaces.add(getContext().getString(R.string.font_bold_file));
        mTitle.setText(UI.fontifyTokens(getContext(), titleStringList, titleTypefaces), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View view) {
        // Ids other than login and register fall through and do nothing.
        switch (view.getId()) {
            case R.id.button_login:
                onLoginClicked(view);
                break;
            case R.id.button_register:
                onRegisterClicked(view);
                break;
        }
    }

    private void onLoginClicked(View view) {
        attempLogin();
    }

    /**
     * Only posts an event; the actual switch to the registration screen is left to whoever
     * subscribes to it.
     */
    public void onRegisterClicked(View view) {
        EventBus.getDefault().post(new EventTransactToRegisterFragment());
    }

    /**
     * Sends the Facebook access token to the backend. On success the user is stored with source
     * "facebook" and no password, unlike doLogin, which stores the typed password.
     */
    private void attempFacebookLogin(String facebookAccessToken) {
        EventBus.getDefault().post(new EventShowProgress(true, R.string.status_loggingin));
        ViOroNetworkManager loginManager =
                ViOroNetworkManager.getInstance(getActivity());
        loginManager.loginWithFacebook(facebookAccessToken, new ResultCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // LoginFragment is a Fragment, so the callback may be called when Fragment is
                // in background, so this onSuccess code will be executed (calling back the Fragment)
                // It shouldn't be a problem, but let's put some protection and return if Fragment
                // is not properly currently added to Activity
                if(!isAdded()) {
                    return;
                }

                EventBus.getDefault().post(new EventShowProgress(false));
                Log.i(TAG, "Login successfull");
                user.setSource("facebook");
                saveUser(user);
                // Both events are posted before finish(), so subscribers receive them while this
                // activity is still running.
                EventBus.getDefault().post(new MainActivity.EventTransactToMyArea());
                EventBus.getDefault().post(new MainActivity.EventLogin());
                getActivity().finish();
            }

            @Override
            public void onError(int error) {
                // LoginFragment is a Fragment, so the callback may be called when Fragment is
                // in background, so this onError code will be executed (calling back the Fragment)
                // It shouldn't be a problem, but let's put some protection and return if Fragment
                // is not properly currently added to Activity
                if(!isAdded()) {
                    return;
                }
                EventBus.getDefault().post(new EventShowProgress(false));
                CustomDialog customDialog = new CustomDialog(getActivity(),
                        getString(R.string.login_failed),
                        getString(R.string.check_user_and_password),
                        CustomDialog.DIALOG_TYPE.ERROR);
                customDialog.show();
                Log.w(TAG, "Login error");
            }
        });

    }

    /**
     * Both checks always run, so both fields can show errors at once. Because the email check runs
     * second, it decides the focus: with both fields empty, focusView ends up as the email field.
     */
    private void attempLogin() {
        // Reset errors.
        mUserMailView.setError(null);
        mUserPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = this.mUserMailView.getText().toString();
        final String password = mUserPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;


        //Check password
        if (TextUtils.isEmpty(password)) {
            mUserPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mUserPasswordView;
            cancel = true;
        }

        //Check for a valid username address.
        if (TextUtils.isEmpty(email)) {
            mUserMailView.setError(getString(R.string.error_field_required));
            focusView = mUserMailView;
            cancel = true;
        }

        if (cancel) {
            //There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
        } else if (getResources().getBoolean(R.bool.has_multifair_login)) {
            selectFair(email, new SelectFairCallback() {
                @Override
                public void onFairSelected(String mail, String filter) {
                    doLogin(mail, password, filter);
                }
            });
        } else {
            doLogin(email, password, getString(R.string.api_sigla_login));
        }
    }

    /**
     * The server returns the filter names under which the username exists, and these are matched
     * against the fairs stored locally. For example, filters [A, B] against local fairs A, B and C
     * leave two matches, so a chooser appears. With no match only a debug log is written, and the
     * callback is never called.
     */
    private void selectFair(final String username,
                            final SelectFairCallback callback) {
        EventBus.getDefault().post(new EventShowProgress(true, R.string.loading));
        ViOroNetworkManager
                .getInstance(getActivity()).checkUserExists(username,
                new ResultCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> filters) {
                        if(!isAdded()) return;
                        EventBus.getDefault().post(new EventShowProgress(false));
                        final List<Fair> fairs = new ArrayList<>();
                        // Matches by each local fair's filter name, keeping the database order.
                        // The chooser relies on this order, since it maps the picked index back
                        // into fairs.
                        for(Fair fair : DatabaseManager.getInstance(getContext()).getFairs()) {
                            if(filters.contains(fair.getFilterName())) {
                                fairs.add(fair);
                            }
                        }
                        if(fairs.size() == 0) {
                            Log.d(TAG, "No fair found from provided result: " + filters);
                        } else if(fairs.size() == 1) {
                            callback.onFairSelected(username, fairs.get(0).getFilterName());
                        } else {
                            List<String> stringFairs = new ArrayList<>();
                            for (Fair fair : fairs) {
                                // Looks up the string resource whose name is stored in the fair,
                                // in the package named literally here, so names must exist under
                                // that package.
                                stringFairs.add(getContext().getString(
                                        getContext().getResources().getIdentifier(
                                                fair.getNameRes(),
                                                "string",
                                                "it.iegexpo.sig")));
                            }
                            new MaterialDialog.Builder(getContext())
                                    .title(R.string.login_multi_fairs_title)
                                    .content(R.string.login_multi_fairs_content)
                                    .items(stringFairs)
                                    .itemsCallbackSingleChoice(-1,
                                            new MaterialDialog.ListCallbackSingleChoice() {
                                                @Override
                                                public boolean onSelection(
                                                        MaterialDialog dialog,
                                                        View itemView, int which,
                                                        CharSequence text) {
                                                    // which indexes stringFairs, which was built from
                                                    // fairs in the same order, so fairs.get(which) is
                                                    // the fair the user picked.
                                                    Fair selectedFair = fairs.get(which);
                                                    callback.onFairSelected(username, selectedFair.getFilterName());
                                                    // Returning true accepts the selection in the
                                                    // single-choice callback.
                                                    return true;
                                                }
                                            }).show();
                        }
                    }

                    @Override
                    public void onError(int error) {
                        // LoginFragment is a Fragment, so the callback may be called when Fragment is
                        // in background, so this onError code will be executed (calling back the Fragment)
                        // It shouldn't be a problem, but let's put some protection and return if Fragment
                        // is not properly currently added to Activity
                        if(!isAdded()) {
                            return;
                        }
                        EventBus.getDefault().post(new EventShowProgress(false));
                        // -999: network error
                        if(error == ViOroNetworkManager.NO_CONNECTION) {
                            CustomDialog customDialog = new CustomDialog(getActivity(),
                                    getString(R.string.login_failed_network),
                                    getString(R.string.check_network_connection),
                                    CustomDialog.DIALOG_TYPE.ERROR);
                            customDialog.show();
                        } else {
                            CustomDialog customDialog = new CustomDialog(getActivity(),
                                    getString(R.string.login_failed),
                                    getString(R.string.check_user_and_password),
                                    CustomDialog.DIALOG_TYPE.ERROR);
                            customDialog.show();
                        }
                        Log.w(TAG, "Login error");
                    }
                });
    }

    /**
     * Performs the credential login for a given fair filter. On success the typed password is
     * attached to the returned user before saving, and source is set to "local".
     */
    private void doLogin(String username, final String password, String filter) {
        EventBus.getDefault().post(new EventShowProgress(true, R.string.status_loggingin));
        ViOroNetworkManager
                .getInstance(getActivity()).login(username, password, filter,
                new ResultCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // LoginFragment is a Fragment, so the callback may be called when Fragment is
                        // in background, so this onSuccess code will be executed (calling back the Fragment)
                        // It shouldn't be a problem, but let's put some protection and return if Fragment
                        // is not properly currently added to Activity
                        if(!isAdded()) {
                            return;
                        }
                        EventBus.getDefault().post(new EventShowProgress(false));
                        Log.i(TAG, "Login successfull");
                        user.setPassword(password);
                        user.setSource("local");
                        saveUser(user);
                        EventBus.getDefault().post(new MainActivity.EventTransactToMyArea());
                        EventBus.getDefault().post(new MainActivity.EventLogin());
                        getActivity().finish();
                    }

                    @Override
                    public void onError(int error) {
                        // LoginFragment is a Fragment, so the callback may be called when Fragment is
                        // in background, so this onError code will be executed (calling back the Fragment)
                        // It shouldn't be a problem, but let's put some protection and return if Fragment
                        // is not properly currently added to Activity
                        if(!isAdded()) {
                            return;
                        }
                        EventBus.getDefault().post(new EventShowProgress(false));
                        // -999: network error
                        if(error == ViOroNetworkManager.NO_CONNECTION) {
                            CustomDialog customDialog = new CustomDialog(getActivity(),
                                    getString(R.string.login_failed_network),
                                    getString(R.string.check_network_connection),
                                    CustomDialog.DIALOG_TYPE.ERROR);
                            customDialog.show();
                        } else {
                            CustomDialog customDialog = new CustomDialog(getActivity(),
                                    getString(R.string.login_failed),
                                    getString(R.string.check_user_and_password),
                                    CustomDialog.DIALOG_TYPE.ERROR);
                            customDialog.show();
                        }

                        Log.w(TAG, "Login error");
                    }
                });
    }

    /**
     * Persists the user through UserDataManager, using the activity as the context.
     */
    private void saveUser(User user) {
        //Save user in user preferences.
        UserDataManager.saveUser(user, getActivity());
    }

    @OnClick(R.id.button_password_recovery)
    public void onPasswordRecoveryClicked() {
        // The input dialog uses the mail hint with no prefill, and false rejects empty input. A
        // submitted value closes the dialog and starts the reset.
        new MaterialDialog.Builder(getContext())
                .title(R.string.password_recovery_title)
                .content(R.string.password_recovery_message)
                .input(R.string.hint_mail, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        dialog.dismiss();
                        requestPasswordReset(input.toString());
                    }
                })
                .positiveText(R.string.ok_upper)
                .negativeText(R.string.cancel_upper)
                .show();
    }

    /**
     * Single-fair resets use api_sigla, while single-fair logins use api_sigla_login, so the two
     * paths send different filters.
     */
    private void requestPasswordReset(String username) {
        if (getResources().getBoolean(R.bool.has_multifair_login)) {
            selectFair(username, new SelectFairCallback() {
                @Override
                public void onFairSelected(String username, String filter) {
                    doPasswordReset(username, filter);
                }
            });
        } else {
            doPasswordReset(username, getString(R.string.api_sigla));
        }
    }

    private void doPasswordReset(String username, String filter) {
        // The loading dialog is built from the activity and kept final so both result callbacks
        // can close it.
        final CustomDialog loadingDialog = new CustomDialog(getActivity(),
                getString(R.string.password_recovery_loading_title),
                getString(R.string.password_recovery_loading_message),
                CustomDialog.DIALOG_TYPE.LOADING);
        loadingDialog.show();
        ViOroNetworkManager.getInstance(getContext())
                .resetUserPassword(username, filter, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // The dialog is dismissed before the isAdded check, so it is closed even
                        // when the fragment has since been detached; only the follow-up dialog is
                        // skipped.
                        loadingDialog.dismiss();
                        if (!isAdded()) return;
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.password_recovery_success_title)
                                .content(R.string.password_recovery_success_message)
                                .positiveText(R.string.ok_upper)
                                .show();
                    }

                    @Override
                    public void onError(int error) {
                        loadingDialog.dismiss();
                        if (!isAdded()) return;
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.password_recovery_error_title)
                                .content(R.string.password_recovery_error_message)
                                .positiveText(R.string.ok_upper)
                                .show();
                    }
                });
    }

    /**
     * Continuation for selectFair, receiving the username and the chosen fair's filter name. It is
     * not called when no fair matches or the lookup fails.
     */
    private interface SelectFairCallback {
        void onFairSelected(String username, String filter);
    }

}
