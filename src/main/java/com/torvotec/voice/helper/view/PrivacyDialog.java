package com.torvotec.voice.helper.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvotec.voice.helper.activity.PrivacyActivity;

/**
 * First-start consent dialog for the privacy policy and user agreement. Its views are built in
 * code, so it needs no layout or style resources.
 */
public class PrivacyDialog extends Dialog {

    /**
     * Renaming the file or the key loses every stored consent, and the dialog shows again for all
     * users.
     */
    private static final String PREFS = "privacyShared";
    private static final String KEY_AGREED = "agreed";

    /**
     * The message must contain both names exactly as written here. buildMessage finds the link
     * ranges with indexOf.
     */
    private static final String POLICY = "《隐私政策》";
    private static final String AGREEMENT = "《用户协议》";
    private static final int LINK_COLOR = Color.parseColor("#3F7BFF");

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private final OnClickBottomListener listener;

    /**
     * Private, so the dialog is only created through showPrivacy, after the agreed check.
     */
    private PrivacyDialog(Context context, OnClickBottomListener listener) {
        super(context);
        this.listener = listener;
        // Must run before setContentView. The window rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the buttons close it: back presses and outside touches are ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The dialog is 300 dp wide and as tall as its content.
        setContentView(buildContent(context), new ViewGroup.LayoutParams(
                dp(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            // A transparent window lets the root's rounded white background show in place of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Returns false and shows nothing when the user has already agreed; otherwise shows the dialog
     * and returns true (the buttons then call the listener).
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener listener) {
        if (isAgreed(context)) {
            return false;
        }
        // show() returns at once. The user's choice arrives later through the listener.
        new PrivacyDialog(context, listener).show();
        return true;
    }

    private static boolean isAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    private static void setAgreed(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_AGREED, true);
        // commit() writes synchronously, so the flag is on disk before onAgree goes on to the
        // listener.
        editor.commit();
    }

    private void onAgree() {
        // The flag is saved before the callback, so code the listener starts already sees consent
        // given.
        setAgreed(getContext());
        dismiss();
        if (listener != null) {
            listener.onPositiveClick();
        }
    }

    private void onDecline() {
        // Declining stores nothing, so the next showPrivacy call shows the dialog again.
        dismiss();
        if (listener != null) {
            listener.onNegtiveClick();
        }
    }

    private View buildContent(final Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 12));
        root.setBackground(background);
        int padding = dp(context, 20);
        root.setPadding(padding, padding, padding, dp(context, 12));

        TextView title = new TextView(context);
        title.setText("用户协议与隐私政策");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(context);
        message.setText(buildMessage(context));
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setLineSpacing(dp(context, 3), 1.0f);
        // Without LinkMovementMethod, the ClickableSpans never receive taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the box drawn over a link while it is pressed.
        message.setHighlightColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(context, 14);
        root.addView(message, messageParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView decline = buildButton(context, "不同意", Color.GRAY);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDecline();
            }
        });
        TextView agree = buildButton(context, "同意", LINK_COLOR);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgree();
            }
        });
        // Width 0 with weight 1 gives each button exactly half the row.
        buttons.addView(decline, new LinearLayout.LayoutParams(0, dp(context, 44), 1f));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, dp(context, 44), 1f));
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(context, 16);
        root.addView(buttons, buttonsParams);
        return root;
    }

    private static TextView buildButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /** The two document names in the text open PrivacyActivity: 0 is the policy, 1 the agreement. */
    private static CharSequence buildMessage(final Context context) {
        String text = "感谢您使用本应用！我们非常重视您的个人信息和隐私保护。使用前请仔细阅读"
                + POLICY + "和" + AGREEMENT
                + "，了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述条款。";
        SpannableString spannable = new SpannableString(text);
        // If a name is missing from the text, indexOf returns -1 and setSpan throws. Both names
        // must stay in the message.
        addLink(spannable, text.indexOf(POLICY), POLICY.length(), new Runnable() {
            @Override
            public void run() {
                // Launched with the dialog's context.
                PrivacyActivity.launch(context, 0);
            }
        });
        addLink(spannable, text.indexOf(AGREEMENT), AGREEMENT.length(), new Runnable() {
            @Override
            public void run() {
                PrivacyActivity.launch(context, 1);
            }
        });
        return spannable;
    }

    private static void addLink(SpannableString spannable, int start, int length, final Runnable action) {
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // These settings replace the default link look (theme link colour plus underline).
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static int dp(Context context, float value) {
        // Rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5 + 0.5, which
        // becomes 5 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
