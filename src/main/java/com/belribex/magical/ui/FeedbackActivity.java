/*
 * Feedback screen that lets a premium user type a message and post it, together with a device
 * profile, to a feedback endpoint. initViews gives the text box and submit button rounded
 * backgrounds and routes both buttons to onClick. Submit validates the text, builds a signed
 * parameter map, disables the button and shows loading until a response callback re-enables it. A
 * response with code 0 closes the screen, and a network failure shows a toast. The static instance
 * field points at the live activity between onCreate and onDestroy.
 */
package com.belribex.magical.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.BaseActivity;
import com.belribex.magical.AppConstants;
import com.belribex.magical.ContentEncoder;
import com.belribex.magical.DensityUtils;
import com.belribex.magical.DrawableBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.belribex.magical.LocaleUtils;
import com.belribex.magical.MagicalApplication;
import com.belribex.magical.ResponseCallback;
import com.belribex.magical.TimeUtils;
import com.belribex.magical.entity.DeviceInfo;
import com.belribex.magical.entity.ErrorResult;
import com.belribex.magical.entity.FeedbackInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only while this screen
     * exists.
     */
    public static FeedbackActivity instance = null;
    private EditText contentInput;
    private ImageView closeButton;
    /**
     * Disabled while a request is in flight; both response callbacks turn it back on.
     */
    Button submitButton;

    /**
     * Starts the screen and replaces the default enter transition with the given animation pair.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
        activity.overridePendingTransition(R.anim.aa, R.anim.ab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.a3);
        instance = this;
        // initData is not called; its body is empty.
        initViews();

    }

    @Override
    protected final void initViews() {
        contentInput = (EditText) findViewById(R.id.ew);
        // The sb variable is reused: this builder styles the text box, then sb is replaced by a
        // new gradient builder for the submit button.
        DrawableBuilder.ShapeBuilder sb = DrawableBuilder.shape();
        // The corner radius is an integer resource in dp, converted to pixels for this screen's
        // density.
        sb.cornerRadius = DensityUtils.dpToPx(this, getResources().getInteger(R.integer.m));
        sb.solidColorRes(this, R.color.c6).applyTo(contentInput);
        closeButton = (ImageView) findViewById(R.id.eu);
        submitButton = (Button) findViewById(R.id.ev);
        // The submit background is a gradient running top-left to bottom-right from color c5 to
        // c4.
        sb = DrawableBuilder.shape().gradient(GradientDrawable.Orientation.TL_BR,
                getResources().getColor(R.color.c5),
                getResources().getColor(R.color.c4));
        sb.cornerRadius = DensityUtils.dpToPx(this, getResources().getInteger(R.integer.l));
        sb.applyTo(submitButton);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected final void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the close and submit buttons are handled; close leaves through onBackPressed.
        switch (v.getId()) {
            case R.id.eu:
                onBackPressed();
                break;
            case R.id.ev:
                // Non-premium users only see a toast; nothing is validated or sent.
                if (MagicalApplication.isPremium()) {
                    // Concatenating with "" turns the Editable into a plain String.
                    String content = "" + contentInput.getText();
                    // Empty and whitespace-only input get different messages: "   " passes this
                    // check and is stopped by the trim check below.
                    if (content.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.ch), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.trim().length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.ci), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The button is disabled before the request so repeated taps cannot post
                    // twice.
                    submitButton.setEnabled(false);
                    FeedbackInfo info = new FeedbackInfo();
                    info.setContent(content);
                    showLoading(true);
                    // The same timestamp goes into the ts param and into addSignature, so the
                    // signed value matches the one sent.
                    String timeSeconds = TimeUtils.currentTimeSeconds();

                    // Only the encoded text is sent; the raw text stays on the FeedbackInfo
                    // object.
                    String encodedContent = ContentEncoder.encode(info.getContent());
                    Map<String, String> params = new HashMap<>();
                    params.put("ts", timeSeconds);
                    params.put("appId", AppConstants.appName);
                    params.put("content", encodedContent);
                    DeviceInfo deviceInfo = MagicalApplication.getDeviceInfo();
                    // deviceInfo is sent as a hand-built JSON object string: text fields are
                    // quoted and passed through jsonEscape, while numeric and boolean fields are
                    // appended bare. For example, a brand of a"b becomes "brand":"a\"b".
                    StringBuilder deviceInfoBuilder = new StringBuilder();
                    deviceInfoBuilder.append("{");
                    deviceInfoBuilder.append("\"userDeviceId\":\"").append(jsonEscape(deviceInfo.uuid)).append("\",");
                    deviceInfoBuilder.append("\"brand\":\"").append(jsonEscape(deviceInfo.brand)).append("\",");
                    deviceInfoBuilder.append("\"model\":\"").append(jsonEscape(deviceInfo.model)).append("\",");
                    deviceInfoBuilder.append("\"manufacturer\":\"").append(jsonEscape(deviceInfo.manufacturer)).append("\",");
                    deviceInfoBuilder.append("\"platformVersion\":\"").append(jsonEscape(deviceInfo.platformVersion)).append("\",");
                    deviceInfoBuilder.append("\"apiLevel\":").append(deviceInfo.apiLevel).append(",");
                    deviceInfoBuilder.append("\"abi\":\"").append(jsonEscape(deviceInfo.abi)).append("\",");
                    deviceInfoBuilder.append("\"supportedAbis\":\"").append(jsonEscape(deviceInfo.supportedAbis)).append("\",");
                    deviceInfoBuilder.append("\"glesVersion\":\"").append(jsonEscape(deviceInfo.glesVersion)).append("\",");
                    deviceInfoBuilder.append("\"maxMemory\":").append(deviceInfo.maxMemory).append(",");
                    deviceInfoBuilder.append("\"largeMemory\":").append(deviceInfo.largeMemory).append(",");
                    deviceInfoBuilder.append("\"width\":").append(deviceInfo.width).append(",");
                    deviceInfoBuilder.append("\"height\":").append(deviceInfo.height).append(",");
                    deviceInfoBuilder.append("\"wxh\":\"").append(jsonEscape(deviceInfo.wxh)).append("\",");
                    deviceInfoBuilder.append("\"density\":").append(deviceInfo.density).append(",");
                    deviceInfoBuilder.append("\"densityDpi\":").append(deviceInfo.densityDpi).append(",");
                    deviceInfoBuilder.append("\"screenSizeFlag\":").append(deviceInfo.screenSizeFlag).append(",");
                    deviceInfoBuilder.append("\"screenSizeDesc\":\"").append(jsonEscape(deviceInfo.screenSizeDesc)).append("\",");
                    deviceInfoBuilder.append("\"screenAspectFlag\":").append(deviceInfo.screenAspectFlag).append(",");
                    deviceInfoBuilder.append("\"screenAspectDesc\":\"").append(jsonEscape(deviceInfo.screenAspectDesc)).append("\",");
                    deviceInfoBuilder.append("\"memory\":").append(deviceInfo.memory).append(",");
                    deviceInfoBuilder.append("\"cpuCores\":").append(deviceInfo.cpuCores).append(",");
                    deviceInfoBuilder.append("\"language\":\"").append(jsonEscape(deviceInfo.language)).append("\",");
                    deviceInfoBuilder.append("\"region\":\"").append(jsonEscape(deviceInfo.region)).append("\",");
                    deviceInfoBuilder.append("\"appVersion\":\"").append(jsonEscape(deviceInfo.appVersion)).append("\",");
                    deviceInfoBuilder.append("\"appChannel\":\"").append(jsonEscape(deviceInfo.appChannel)).append("\",");
                    deviceInfoBuilder.append("\"userId\":\"").append(jsonEscape(deviceInfo.uid)).append("\",");
                    // The last field has no trailing comma, so the closing brace keeps the object
                    // valid JSON.
                    deviceInfoBuilder.append("\"userName\":\"").append(jsonEscape(deviceInfo.uname)).append("\"");
                    deviceInfoBuilder.append("}");
                    params.put("deviceInfo", deviceInfoBuilder.toString());
                    params.put("locale", LocaleUtils.getLocale((Context) this).toString());
                    // Signing runs after every field is in the map and before addCommonParams. A
                    // param put after this line is not in the map that addSignature sees.
                    AppConstants.addSignature(params, timeSeconds);
                    AppConstants.addCommonParams(params);
                    AppConstants.post("https://api.example/other/feedback.php", params, new ResponseCallback() {
                        @Override
                        public final void onSuccess(Object response) {
                            // The response is cast to String and parsed as an ErrorResult to read
                            // its code and message.
                            String content = (String) response;
                            hideLoading();
                            submitButton.setEnabled(true);

                            ErrorResult errorResult;
                            try {
                                // A body that is not valid JSON gives null here, and an empty body
                                // also parses to null. Either way nothing below runs: the button
                                // is already re-enabled and the screen stays open with no toast.
                                errorResult = new Gson().fromJson(content, ErrorResult.class);
                            } catch (JsonParseException e) {
                                errorResult = null;
                            }
                            if (errorResult != null && errorResult.getCode() == 0) {
                                // The toast text comes from resources, not from the server; the
                                // server message only decides whether it is shown.
                                if (errorResult.getMsg() != null && !errorResult.getMsg().equals("")) {
                                    showToast(getResources().getString(R.string.cm));
                                }

                                // Code 0 closes the screen whether or not a message came back.
                                onBackPressed();
                            }
                        }

                        @Override
                        public final void onFailure() {
                            hideLoading();
                            submitButton.setEnabled(true);
                            Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.cl), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The close button and a successful submit both leave through here, so both use transition
        // type 2.
        setTransitionType(2);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference stops it from pointing at a destroyed activity.
        instance = null;
    }

    /** The value as the inside of a JSON string, escaped by Gson; null gives the text null. */
    private static String jsonEscape(Object value) {
        String quoted = new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }
}
