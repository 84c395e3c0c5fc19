/*
 * Runs a phone-plus-SMS-code screen that either logs in or registers, with the mode chosen by a
 * tips toggle. Two text watchers recolor the main button when the phone has 11 characters and the
 * code has 5. The send button posts sendVcode and starts a self-rescheduling 60-second countdown
 * that blocks resending. The main button rechecks both lengths, resets two stored prefs, then
 * posts loginUser or registerUser through RemoteApi.postCommand. The fields countdown, isBusy and
 * isLoginMode are shared by these handlers, and a successful reply opens HomeActivity and finishes
 * this screen.
 */
package net.dorverio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.dorverio.app.R;
import net.dorverio.app.AppConfig;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.LoginCallback;
import net.dorverio.app.service.RegisterCallback;
import net.dorverio.app.service.SmsCodeCallback;

public class LoginActivity extends AppCompatActivity {

    // 验证码重发倒计时（秒），0 表示可以发送
    int countdown = 0;

    /**
     * Called once per second while a countdown runs. It decrements first, then either shows the
     * remaining seconds on the send button or, at zero or below, restores the resend label and the
     * app_yellow background. Starting from 60, labels 59 down to 1 appear, and the button is
     * restored about 59 seconds after the tap.
     */
    private void tickCountdown(){

        countdown-=1;
        if(countdown > 0) {
            Button sendButton = (Button) findViewById(R.id.login_btn_send);
            sendButton.setText(String.valueOf(countdown));
            // Reschedules itself on the button's queue, so every tick runs on the UI thread and
            // the chain stops by itself once countdown reaches 0.
            sendButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tickCountdown();
                }
            }, 1000);
        }else{
            // Pinning countdown to 0 lets the send button's countdown == 0 check pass again.
            countdown = 0;
            Button sendButton = (Button) findViewById(R.id.login_btn_send);
            sendButton.setText(R.string.login_btn_rsend);
            sendButton.setBackground(getResources().getDrawable(R.color.app_yellow));
        }
    }

    /**
     * Set only by the main button's click while a login or register request is in flight. While
     * set, the send button, the tips toggle and further main clicks do nothing. It is cleared on a
     * failed length check or in onError, and stays set on success because the activity finishes.
     */
    private boolean isBusy = false;
    /**
     * False means register mode, the starting state, with the referral field shown. The tips view
     * flips it, the main button reads it to choose loginUser or registerUser, and the send button
     * reads it for the Send value.
     */
    private boolean isLoginMode = false;
    /**
     * Written together with the main button's color: true with app_redaa when either field fails
     * its length check, false with app_red once the phone has 11 characters and the code has 5.
     */
    private boolean loginBlocked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//此处去除顶部标题栏，一定要在setContentView之前
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions keep the normal
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.login_activity);

        (((EditText) findViewById(R.id.login_phone))).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,final int start,final  int before,final int count) {

                final String phone = s.toString();
                // An 11-character phone hides the hint, but the button turns red only if the code
                // field already holds 5 characters. For example, typing the eleventh digit with
                // 12345 already in the code field unblocks it at once.
                if (phone != null && phone.length() == 11){
                    findViewById(R.id.login_phonetip).setVisibility(View.INVISIBLE);

                    try{
                        final String vcode = ((EditText)findViewById(R.id.login_vcode)).getText().toString();
                        if(vcode != null && vcode.length()==5){
                            loginBlocked = false;
                            findViewById(R.id.login_btn_login).setBackground(getResources().getDrawable(R.color.app_red));
                        }
                    }catch (Exception e){

                    }

                }else{
                    // Any other length shows the hint and blocks again, even if the code is
                    // complete.
                    findViewById(R.id.login_phonetip).setVisibility(View.VISIBLE);
                    loginBlocked = true;
                    findViewById(R.id.login_btn_login).setBackground(getResources().getDrawable(R.color.app_redaa));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((EditText) findViewById(R.id.login_vcode)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,final int start,final  int before,final int count) {

                final String vcode = s.toString();
                // Mirrors the phone watcher without touching the phone hint: a 5-character code
                // unblocks only when the phone is 11 characters long, and any other length blocks.
                if (vcode != null && vcode.length() == 5) {
                    try {
                        final String phone = ((EditText) findViewById(R.id.login_phone)).getText().toString();
                        if (phone != null && phone.length() == 11) {
                            loginBlocked = false;
                            findViewById(R.id.login_btn_login).setBackground(getResources().getDrawable(R.color.app_red));
                        }
                    } catch (Exception e) {
                    }
                } else {
                    loginBlocked = true;
                    findViewById(R.id.login_btn_login).setBackground(getResources().getDrawable(R.color.app_redaa));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        {
            Button button = (Button) findViewById(R.id.login_btn_send);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isBusy) {

                        // A non-zero countdown means a code was sent less than a minute ago, so
                        // the tap is ignored.
                        if (countdown == 0) {

                            final EditText phoneEdit = ((EditText) findViewById(R.id.login_phone));
                            final String phone = phoneEdit.getText().toString();
                            // Uses the same 11-character check as the watchers; on failure nothing
                            // is sent and focus returns to the phone field.
                            if (phone == null || phone.length() != 11) {
                                loginBlocked = true;
                                findViewById(R.id.login_btn_login).setBackground(getResources().getDrawable(R.color.app_redaa));
                                phoneEdit.requestFocus();
                                isBusy = false;
                                return;
                            }
                            // When isLoginMode is true, the main button sends loginUser (see
                            // the tips toggle and the login click), so "login" is sent here. When
                            // it is false, "reg" is sent.
                            String send = isLoginMode ? "login" : "reg";

                            // Both the reply and any error are only shown as a short toast; the
                            // countdown below starts regardless of the outcome.
                            UiCallback uiCallback = new UiCallback(LoginActivity.this) {
                                @Override
                                public void onResult(String result) {
                                    Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String error) {
                                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                                }
                            };
                            SmsCodeCallback connectCallback = new SmsCodeCallback(uiCallback);

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("Command", "sendVcode");
                            requestParams.put("Phone", phone);
                            requestParams.put("Send", send);
                            RemoteApi.postCommand("GetCommand", requestParams, connectCallback);


                            // Focus moves to the code field right after the request is posted, and
                            // the yellowaa background marks the button as waiting until
                            // tickCountdown restores it.
                            findViewById(R.id.login_vcode).requestFocus();

                            ((Button) v).setBackground(getResources().getDrawable(R.color.app_yellowaa));
                            // The countdown is 60 seconds. Because tickCountdown() decrements first, the
                            // first label shown is 59.
                            countdown = 60 * 1;
                            tickCountdown();
                        }
                    }

                }
            });
        }
       {
           TextView textView = (TextView) findViewById(R.id.login_tips);
           textView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   // Ignored while a request is in flight, so the mode cannot change between
                   // posting and the reset of the button label in onError.
                   if (!isBusy) {
                       TextView tipView = ((TextView) v);
                       Button button = (Button) findViewById(R.id.login_btn_login);
                       EditText editText = (EditText) findViewById(R.id.login_tuijiancode);
                       // Login mode hides the referral field with GONE so it takes no space;
                       // register mode shows it again.
                       if (!isLoginMode) {
                           isLoginMode = true;
                           tipView.setText(R.string.login_tip_login);
                           button.setText(R.string.login_btn_login);
                           editText.setVisibility(View.GONE);
                       } else {
                           isLoginMode = false;
                           tipView.setText(R.string.login_tip_reg);
                           button.setText(R.string.login_btn_reg);
                           editText.setVisibility(View.VISIBLE);
                       }
                   }


               }
           });
       }



       {
           Button button = (Button)findViewById(R.id.login_btn_login);
           button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(final View v) {
                   if (!isBusy) {

                       // Set before any check, so a second tap during validation or the request is
                       // ignored; every early return clears it again.
                       isBusy = true;

                       final EditText phoneEdit = ((EditText) findViewById(R.id.login_phone));
                       final String phone = phoneEdit.getText().toString();
                       if (phone == null || phone.length() != 11) {
                           loginBlocked = true;
                           findViewById(R.id.login_btn_login).setBackground(getResources().getDrawable(R.color.app_redaa));
                           phoneEdit.requestFocus();
                           isBusy = false;
                           return;
                       }

                       final EditText vcodeEdit = ((EditText) findViewById(R.id.login_vcode));
                       final String vcode = vcodeEdit.getText().toString();
                       // Codes must be exactly 5 characters, matching the watchers.
                       if (vcode == null || vcode.length() != 5) {
                           loginBlocked = true;
                           findViewById(R.id.login_btn_login).setBackground(getResources().getDrawable(R.color.app_redaa));
                           vcodeEdit.requestFocus();
                           isBusy = false;
                           return;
                       }
                       final EditText tuijianEdit = ((EditText) findViewById(R.id.login_tuijiancode));
                       // An empty field yields an empty string, which is sent as TuiJian as is.
                       String tuijian = tuijianEdit.getText().toString();
                       if (tuijian == null) {
                           tuijian = "";
                       }


                       // The button shows Loading... and the faded color until onError restores
                       // it; on success it is never restored because the activity finishes.
                       final Button loginButton = ((Button) v);
                       loginButton.setBackground(getResources().getDrawable(R.color.app_redaa));
                       loginButton.setText("Loading...");


                       // Both prefs are reset to 0 before either request is posted, even if the
                       // request then fails.
                       AppConfig.getPrefs().put("Last", "0");
                       AppConfig.getPrefs().put("LastPushLog", "0");

                       // Login sends only Phone and Vcode; registration also sends the TuiJian
                       // field text and RegInfo from AppConfig.getDriveId().
                       if (isLoginMode) {
                           UiCallback uiCallback = new UiCallback(LoginActivity.this) {
                               @Override
                               public void onResult(String result) {
                                   // Success opens HomeActivity and finishes this activity, so
                                   // back does not return to the login screen.
                                   Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                   startActivity(intent);
                                   finish();

                               }

                               @Override
                               public void onError(String error) {
                                   Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                                   // Errors restore the red background and the login label and
                                   // clear isBusy so the user can retry.
                                   Button button = (Button) findViewById(R.id.login_btn_login);
                                   button.setBackground(getResources().getDrawable(R.color.app_red));
                                   button.setText(R.string.login_btn_login);
                                   isBusy = false;
                               }
                           };
                           LoginCallback connectCallback = new LoginCallback(uiCallback);

                           RequestParams requestParams = new RequestParams();
                           requestParams.put("Command", "loginUser");
                           requestParams.put("Phone", phone);
                           requestParams.put("Vcode", vcode);
                           RemoteApi.postCommand("GetCommand", requestParams, connectCallback);

                       } else {
                           String regInfo = AppConfig.getDriveId();

                           UiCallback uiCallback = new UiCallback(LoginActivity.this) {
                               @Override
                               public void onResult(String result) {
                                   Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                   startActivity(intent);
                                   finish();
                               }

                               @Override
                               public void onError(String error) {
                                   Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                                   // Same recovery as in login mode, but the label returns to the
                                   // register text.
                                   Button button = (Button) findViewById(R.id.login_btn_login);
                                   button.setBackground(getResources().getDrawable(R.color.app_red));
                                   button.setText(R.string.login_btn_reg);
                                   isBusy = false;
                               }
                           };
                           RegisterCallback connectCallback = new RegisterCallback(uiCallback);

                           RequestParams requestParams = new RequestParams();
                           requestParams.put("Command", "registerUser");
                           requestParams.put("Phone", phone);
                           requestParams.put("Vcode", vcode);
                           requestParams.put("TuiJian", tuijian);
                           requestParams.put("RegInfo", regInfo);
                           RemoteApi.postCommand("GetCommand", requestParams, connectCallback);

                       }
                   }
               }
           });
       }

    }





}
