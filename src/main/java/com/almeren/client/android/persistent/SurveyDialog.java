package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Consent dialog; OK and Cancel both record that the dialog was shown.
 */
class SurveyDialog {
	private static final Integer defaultTheme = android.R.style.Theme_Dialog;
	private static final Integer textColor = android.graphics.Color.WHITE;

	public static void showDialog(final Activity activity, final String appId, Integer theme) {

		final Context appContext = activity.getApplicationContext();

		// 5dp in pixels, rounded: density 2.0 gives (int)(10 + 0.5) = 10 px. Used for all padding
		// and margins.
		final int scale = (int) (activity.getResources().getDisplayMetrics().density*5 + 0.5f);
		// Fall back to the default dialog theme
		if (theme == null) {
			theme = defaultTheme;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, theme));
		
		//setTitle
		alertDialogBuilder.setTitle("Market Research");
		
		//set layout
		LinearLayout llay = new LinearLayout(new ContextThemeWrapper(activity, theme));
		llay.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		llay.setOrientation(LinearLayout.VERTICAL);
		llay.setPadding(scale, scale, scale, scale);
		
		// add disclosure text
		TextView tv = new TextView(activity);
		tv.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText("Aggregated device data, including location and apps, is measured for the purposes of market research by Acme Metrics, Inc.");
		
		//add links 
		TextView privacy = new TextView(activity);
		privacy.setText(Html.fromHtml("<u><a href=\"http://www.acmemetrics.example/privacy-policy\">Privacy Policy</a></u>"));
		privacy.setMovementMethod(LinkMovementMethod.getInstance());
		privacy.setPadding(0, scale, 0, 0);
		privacy.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		final TextView TOS = new TextView(activity);
		TOS.setText(Html.fromHtml("<u><a href=\"http://www.acmemetrics.example/terms-of-service-panelist\">Terms of Service</a></u>"));
		TOS.setMovementMethod(LinkMovementMethod.getInstance());
		TOS.setPadding(0, scale, 0, 0);
		TOS.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		
		llay.addView(tv);
		llay.addView(TOS);
		llay.addView(privacy);
		
		//set buttons
		LinearLayout btllay = new LinearLayout(new ContextThemeWrapper(activity, theme));
		btllay.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		btllay.setOrientation(LinearLayout.VERTICAL);
		
		// Built with the application context, so it is not styled through the dialog's theme
		// wrapper.
		final Button okBtn = new Button(appContext);
		okBtn.setText("OK");
		LinearLayout.LayoutParams layAP = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layAP.setMargins(0, scale, 0, scale);
		okBtn.setLayoutParams(layAP);
		
		btllay.addView(okBtn);
		
		final TextView cancelBtn = new TextView(activity);
		cancelBtn.setText(Html.fromHtml("<u>Cancel</u>"));
		cancelBtn.setPadding(0, scale, 0, scale);
		// FrameLayout params because the parent is the FrameLayout below, which centres it.
		cancelBtn.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		cancelBtn.setGravity(Gravity.CENTER);
		
		FrameLayout flay = new FrameLayout(new ContextThemeWrapper(activity, theme));
		flay.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		flay.addView(cancelBtn);
		
		btllay.addView(flay);
		
		llay.addView(btllay);
		
		// Back and outside taps do not dismiss the dialog, so the user must pick OK or Cancel.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(llay);

		// Forced white text applies only with the default theme; a caller's theme keeps its
		// colours. Compared with equals because theme is a boxed Integer.
		if (defaultTheme.equals(theme)) {
			tv.setTextColor(textColor);
			cancelBtn.setTextColor(textColor);
			okBtn.setTextColor(textColor);
		}
		
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				PlacedPrefs.setDialogShown(appContext, true);
				PlacedAgent.registerApp(appContext, appId);
				PlacedPrefs.setDialogShown(appContext, true);
			}
		});

		// Shown before the listeners are set because they capture the returned dialog to dismiss
		// it.
		final AlertDialog dialog = alertDialogBuilder.show();
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opt-in is stored before registering, and the shown flag is set last.
				PlacedPrefs.setOptedIn(appContext, true);
				PlacedAgent.registerApp(appContext, appId);
				PlacedPrefs.setDialogShown(appContext, true);
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel stores the opt-out and never registers the app.
				PlacedPrefs.setOptedIn(appContext, false);
				PlacedPrefs.setDialogShown(appContext, true);
				dialog.dismiss();
			}
		});
		
	}
}
