/*
 * Shows one of several information screens: terms of use, a read-only "about" view of the same
 * terms, the privacy policy, a list of third-party notices, or a summary of which licensed
 * features are enabled. onCreate turns boolean intent extras into flags, and setupScreen adds
 * flags from a deep-link URI. setupScreen then calls the matching show methods, each of which
 * inflates its own layout and rebinds the shared view fields. Last, it attaches one button handler
 * whose action depends on the same flags. In terms mode the accept button stays greyed until the
 * text is scrolled to the end, and accepting stores the choice before moving on.
 */
package com.ericsson.mbbmeasurement.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.x.LegalNoticeAdapter;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.util.AccountUtils;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.LicenseNotices;

import java.util.List;

public class Main2Activity extends SuperActivity {
	/**
	 * Shared view references, reassigned by each show method after its setContentView, so they
	 * point into the most recently inflated layout; every show method sets acceptButton, which
	 * setupScreen needs before it attaches the click listener.
	 */
	private TextView headlineView;
	private TextView bodyView;
	private Button acceptButton;
	private ScrollView scrollView;
	/**
	 * Stays true until the first scroll callback of the terms screen has posted the jump back to
	 * the top; scrollToTop sets it again, so the jump happens once per display.
	 */
	private boolean scrollOnLayout = Boolean.valueOf(true);
	/**
	 * Screen-selection flags; readExtras and handleDeepLink only ever set them to true, several
	 * may be set at once, and setupScreen and the button handler test each one independently.
	 */
	private boolean showTermsFlag = Boolean.valueOf(false);
	private boolean showAboutFlag = Boolean.valueOf(false);
	private boolean showLegalFlag = Boolean.valueOf(false);
	private boolean showPrivacyFlag = Boolean.valueOf(false);
	private boolean showLicenseFlag = Boolean.valueOf(false);
	/**
	 * Names given to the legal notice adapter, kept in a field so the item click listener can read
	 * the list size.
	 */
	private List<String> licenseNames;

	/**
	 * Reuses the terms layout for the privacy policy: privacy_policy.html is read from assets and
	 * rendered as HTML, LinkMovementMethod makes its links clickable, and the button becomes an
	 * enabled close button drawn in the normal text colour with a 1-pixel border of the same
	 * colour.
	 */
	private void showPrivacyPolicy() {
		this.setContentView(R.layout.terms_of_use_screen);
		this.headlineView = (TextView) this.findViewById(R.id.TermsOfUseTextHeadline);
		this.bodyView = (TextView) this.findViewById(R.id.TermsOfUseText);
		this.scrollView = (ScrollView) this.findViewById(R.id.TermsOfUseScrollview);
		this.acceptButton = (Button) this.findViewById(R.id.acceptTermsOfUseButton);
		this.acceptButton.setText(this.getString(R.string.close));
		this.acceptButton.setEnabled(true);
		this.acceptButton.setTextColor(this.getResources().getColor(R.color.Dark_theme_palette_Text));
		GradientDrawable gradientDrawable2 = (GradientDrawable) this.acceptButton.getBackground();
		gradientDrawable2.setStroke(1, this.getResources().getColor(R.color.Dark_theme_palette_Text));
		this.headlineView.setText(R.string.privacy_policy_use);
		this.bodyView.setText(Html.fromHtml(AppSetupHelper.readAssetText(this, "privacy_policy.html")));
		this.bodyView.setMovementMethod(LinkMovementMethod.getInstance());
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.default_font));
		this.bodyView.setTypeface(typeface);
		this.acceptButton.setTypeface(typeface);
		typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.EricssonHildaBold));
		this.headlineView.setTypeface(typeface);
	}

	/**
	 * The data URI is handled after onCreate has read the extras, so deep-link flags add to any
	 * flags set by extras. The show methods run in a fixed order: legal, terms or about, privacy,
	 * then license. Each one calls setContentView, so when several flags are set, the last layout
	 * is the one left on screen and acceptButton refers to its button.
	 */
	private void setupScreen() {
		Intent intent = this.getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			this.handleDeepLink(uri);
		}
		if (this.showLegalFlag) {
			this.showLegalNotice();
		}
		if (this.showAboutFlag || this.showTermsFlag) {
			this.showTermsOfUse();
		}
		if (this.showPrivacyFlag) {
			this.showPrivacyPolicy();
		}
		if (this.showLicenseFlag) {
			this.showLicenseInfo();
		}
		// The three checks are not exclusive and run in order. With the privacy flag set and the
		// terms not yet accepted, a new instance opens in terms mode, and the privacy flag then
		// also finishes this one, so the user moves on from the policy to the terms. In terms
		// mode, acceptTerms stores the acceptance and finishes.
		this.acceptButton.setOnClickListener((view) -> {
            // Terms not yet accepted: continue with the terms of use screen after the privacy policy
            if (!AppSetupHelper.isTermsAccepted(this) && Main2Activity.this.showPrivacyFlag) {
                Intent intent1 = new Intent(Main2Activity.this
                        .getApplicationContext(), Main2Activity.class );
                intent1.putExtra("TOU_SCREEN", true);
                Main2Activity.this.startActivity(intent1);
            }
            if (Main2Activity.this.showTermsFlag) {
                Main2Activity.this.acceptTerms();
            }
            // Every read-only mode simply closes; the terms flag is left out here because
            // acceptTerms already calls finish.
            if (Main2Activity.this.showAboutFlag || Main2Activity.this.showLegalFlag
					|| Main2Activity.this.showPrivacyFlag || Main2Activity.this.showLicenseFlag) {
                Main2Activity.this.closeScreen();
            }
        });
	}

	/**
	 * Serves both the about and terms modes with tou.html. In about mode the button is enabled as
	 * a close button straight away. In terms mode the button keeps its layout state until the
	 * scroll listener below decides whether it is enabled.
	 */
	private void showTermsOfUse() {
		this.setContentView(R.layout.terms_of_use_screen);
		this.headlineView = (TextView) this.findViewById(R.id.TermsOfUseTextHeadline);
		this.bodyView = (TextView) this.findViewById(R.id.TermsOfUseText);
		this.scrollView = (ScrollView) this.findViewById(R.id.TermsOfUseScrollview);
		this.acceptButton = (Button) this.findViewById(R.id.acceptTermsOfUseButton);
		if (this.showAboutFlag) {
			this.acceptButton.setText(this.getString(R.string.close));
			this.acceptButton.setEnabled(true);
			this.acceptButton.setTextColor(this.getResources().getColor(R.color.Dark_theme_palette_Text));
			GradientDrawable gradientDrawable = (GradientDrawable) this.acceptButton.getBackground();
			gradientDrawable.setStroke(1, this.getResources().getColor(R.color.Dark_theme_palette_Text));
		}
		this.headlineView.setText(R.string.terms_of_use);
		this.bodyView.setText(Html.fromHtml(AppSetupHelper.readAssetText(this, "tou.html")));
		this.bodyView.setMovementMethod(LinkMovementMethod.getInstance());
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.default_font));
		this.bodyView.setTypeface(typeface);
		this.acceptButton.setTypeface(typeface);
		typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.EricssonHildaBold));
		this.headlineView.setTypeface(typeface);
		// Only the terms mode forces scrolling and gates the button; the about mode can be closed
		// at any scroll position.
		if (this.showTermsFlag) {
			this.scrollToTop();
			// The accept button is only enabled once the text has been scrolled to the end
			this.scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                // Example: with a scroll view 800 px high and a body 2000 px high, scrollY 1200
                // gives 2000 ≥ 2000 and enables the button, while scrollY 1000 gives 1800 and
                // greys it; a body shorter than the view counts as read at any position.
                boolean reachedBottom = Main2Activity.this.scrollView.getScrollY() + Main2Activity.this.scrollView
						.getHeight() >= Main2Activity.this.bodyView.getHeight();
                GradientDrawable background = (GradientDrawable) Main2Activity.this
						.acceptButton.getBackground();
                if (reachedBottom) {
                    Main2Activity.this.acceptButton.setEnabled(true);
                    Main2Activity.this.acceptButton.setTextColor(Main2Activity.this.getResources().getColor
							(R.color.Dark_theme_palette_Text));
                    background.setStroke(1, Main2Activity.this.getResources()
							.getColor(R.color.Dark_theme_palette_Text));
                } else {
                    Main2Activity.this.acceptButton.setEnabled(Boolean.valueOf(false));
                    Main2Activity.this.acceptButton.setTextColor(Main2Activity.this.getResources()
							.getColor(R.color.Dark_theme_palette_Grey));
                    background.setStroke(1, Main2Activity.this.getResources()
							.getColor(R.color.Dark_theme_palette_Grey));
                }
                // The first callback, caused by the downward fullScroll that scrollToTop posted,
                // posts fullScroll(33), which is View.FOCUS_UP, and clears the flag so that later
                // scrolls by the user are not overridden; the move back up fires this listener
                // again and greys the button unless the whole text fits.
                if (Main2Activity.this.scrollOnLayout) {
                    Main2Activity.this.scrollView.post(() -> Main2Activity.this.scrollView.fullScroll(33));
                    Main2Activity.this.scrollOnLayout = Boolean.valueOf(false);
                }
            });
		}
	}

	/**
	 * For each media feature the icon gets a tick when the license grants it; otherwise both the
	 * icon and its label are set to View.GONE (8), so only granted entries stay listed. It is
	 * reached only through setLicenseIcons, for external licenses.
	 */
	private void setMediaIcons(LicenseInfo licenseInfo) {
		ImageView imageView = (ImageView) this.findViewById(R.id.ivMediaYoutubeIFrame);
		TextView textView = (TextView) this.findViewById(R.id.youtubeIFrameLicenseFlag);
		if (licenseInfo.isMediaYoutubeIframeFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivMediaYoutube);
		textView = (TextView) this.findViewById(R.id.youtubeExoPlayerLicenseFlag);
		if (licenseInfo.isMediaYoutubeExoplayerFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivMediaYoutubeNative);
		textView = (TextView) this.findViewById(R.id.youtubeAppLicenseFlag);
		if (licenseInfo.isMediaYoutubeNativeFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivMediaFacebook);
		TextView textView2 = (TextView) this.findViewById(R.id.facebookLicenseFlag);
		if (licenseInfo.isMediaFacebookExoplayerFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView2.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivYouku);
		TextView textView3 = (TextView) this.findViewById(R.id.youkuLicenseFlag);
		if (licenseInfo.isMediaYoukuExoplayerFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView3.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivVideoStreaming);
		TextView textView4 = (TextView) this.findViewById(R.id.ericssonVideoLicenseFlag);
		if (licenseInfo.isMediaEricssonVideoFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView4.setVisibility(8);
		}
	}

	/**
	 * Same tick-or-hide rule for the video-event and PCAP entries, again reached only through
	 * setLicenseIcons.
	 */
	private void setVideoEventIcons(LicenseInfo licenseInfo) {
		ImageView imageView = (ImageView) this.findViewById(R.id.ivVideoEventDetails);
		TextView textView = (TextView) this.findViewById(R.id.videoEventsLicenseFlag);
		if (licenseInfo.isMediaVideoEventsFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivPCAP);
		textView = (TextView) this.findViewById(R.id.pcapCapturingLicenseFlag);
		if (licenseInfo.isPcapCapturingFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
	}

	/**
	 * Sets a tick or a cross on each media icon. Only the image changes, not the visibility, so
	 * icons that setMediaIcons already hid stay hidden and just carry the new image.
	 */
	private void setStreamingIcons(LicenseInfo licenseInfo) {
		ImageView imageView = (ImageView) this.findViewById(R.id.ivMediaNetflix);
		imageView.setImageResource(licenseInfo.isMediaNetflixFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		ImageView ImageView = (ImageView) this.findViewById(R.id.ivMediaYoutubeIFrame);
		ImageView.setImageResource(licenseInfo.isMediaYoutubeIframeFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		ImageView = (ImageView) this.findViewById(R.id.ivMediaYoutube);
		ImageView.setImageResource(
				licenseInfo.isMediaYoutubeExoplayerFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		ImageView = (ImageView) this.findViewById(R.id.ivMediaYoutubeNative);
		ImageView.setImageResource(
				licenseInfo.isMediaYoutubeNativeFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		ImageView imageView2 = (ImageView) this.findViewById(R.id.ivMediaFacebook);
		imageView2.setImageResource(
				licenseInfo.isMediaFacebookExoplayerFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		imageView2 = (ImageView) this.findViewById(R.id.ivYouku);
		imageView2.setImageResource(licenseInfo.isMediaYoukuExoplayerFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		imageView = (ImageView) this.findViewById(R.id.ivVideoStreaming);
		imageView.setImageResource(
				licenseInfo.isMediaEricssonVideoFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
	}

	/**
	 * Tick or cross for the four network test icons; like the other image-only passes, it does not
	 * undo any hiding done by setLicenseIcons.
	 */
	private void setSpeedIcons(LicenseInfo licenseInfo) {
		ImageView imageView = (ImageView) this.findViewById(R.id.ivOoklaSpeed);
		imageView.setImageResource(
				licenseInfo.isNetworkOoklaSpeedTestFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		ImageView imageView2 = (ImageView) this.findViewById(R.id.ivNetworkSpeed);
		imageView2.setImageResource(licenseInfo.isNetworkSpeedTestFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		imageView2 = (ImageView) this.findViewById(R.id.ivNetworkTraceroute);
		imageView2.setImageResource(licenseInfo.isNetworkTracerouteFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		imageView = (ImageView) this.findViewById(R.id.ivNetworkVoiceCall);
		imageView.setImageResource(licenseInfo.isNetworkCallFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
	}

	/**
	 * Tick or cross for the video-event, PCAP and automotive icons; no method in this class hides
	 * the automotive icon, so it is shown for both license types.
	 */
	private void setCapabilityIcons(LicenseInfo licenseInfo) {
		ImageView imageView = (ImageView) this.findViewById(R.id.ivVideoEventDetails);
		imageView.setImageResource(
				licenseInfo.isMediaVideoEventsFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		ImageView imageView2 = (ImageView) this.findViewById(R.id.ivPCAP);
		imageView2.setImageResource(licenseInfo.isPcapCapturingFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		imageView = (ImageView) this.findViewById(R.id.ivAutomotive);
		imageView.setImageResource(
				licenseInfo.isAutomotiveFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
	}

	/**
	 * Tick or cross for the three web API icons, each driven by its own flag on LicenseInfo.
	 */
	private void setWebIcons(LicenseInfo licenseInfo) {
		ImageView imageView = (ImageView) this.findViewById(R.id.ivWebBasicNT);
		imageView.setImageResource(licenseInfo.isWebW3cNtApiBasicFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		ImageView imageView2 = (ImageView) this.findViewById(R.id.ivWebExtNT);
		imageView2.setImageResource(
				licenseInfo.isWebW3cNtApiExtendedFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
		imageView2 = (ImageView) this.findViewById(R.id.ivWebRT);
		imageView2.setImageResource(licenseInfo.isWebW3cRtApiFlag() ? R.drawable.ic_tick : R.drawable.ic_cross);
	}

	/**
	 * Registers each third-party notice in LicenseNotices, one call per library, in the order they
	 * are listed. Each entry has a name, a year or year range, one or more license types and a
	 * holder. showLegalNotice reads the registered list right after this and calls clearLicenses
	 * once the adapter has been built.
	 */
	private void loadLicenseList() {
		LicenseNotices.addLicense(this, new LicenseNotices("Paranamer", "2007", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.BSD}, "Sam Porter"));
		LicenseNotices.addLicense(this, new LicenseNotices("Cloning", "2009", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, " Chris Lang"));
		LicenseNotices.addLicense(this, new LicenseNotices("Jsoup", "2009-2013", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.MIT}, "Robin Hale (robin@mail.example)"));
		LicenseNotices.addLicense(this, new LicenseNotices("AWS Kinesis API", "2014", new LicenseNotices
				.LicenseType[]{LicenseNotices.LicenseType.AMAZON, LicenseNotices.LicenseType.APACHE,
				LicenseNotices.LicenseType.EPL}, "Amazon.com, Inc."));
		LicenseNotices.addLicense(this, new LicenseNotices("Avro", "2010-2015", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "The Apache Software Foundation"));
		LicenseNotices.addLicense(this, new LicenseNotices("Apache Commons Net", "2001-2016", new LicenseNotices
				.LicenseType[]{LicenseNotices.LicenseType.APACHE}, "The Apache Software Foundation "));
		LicenseNotices.addLicense(this, new LicenseNotices("MPAndroid Chart", "2018", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "Dana Reed"));
		LicenseNotices.addLicense(this, new LicenseNotices("ExoPlayer", "2018", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "The Android Open Source Project"));
		LicenseNotices.addLicense(this, new LicenseNotices("Gson", "2008-2011", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "Google Inc."));
		LicenseNotices.addLicense(this, new LicenseNotices("AChartEngine", "2009-2013", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "SC 4ViewSoft SRL "));
		LicenseNotices.addLicense(this, new LicenseNotices("HTTPComponents HttpClient", "1999-2018", new LicenseNotices
				.LicenseType[]{LicenseNotices.LicenseType.APACHE}, "The Apache Software Foundation "));
		LicenseNotices.addLicense(this, new LicenseNotices("Android Support Libraries", "2018", new LicenseNotices
				.LicenseType[]{LicenseNotices.LicenseType.APACHE}, "The Android Open Source Project"));
		LicenseNotices.addLicense(this, new LicenseNotices("Constraint-Layout", "2015", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "The Android Open Source Project"));
		LicenseNotices.addLicense(this, new LicenseNotices("Play-services-location", "2005-2008", new LicenseNotices
				.LicenseType[]{LicenseNotices.LicenseType.APACHE}, "The Android Open Source Project"));
		LicenseNotices.addLicense(this, new LicenseNotices("Joda Time", "2004", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "Joda Org"));
		LicenseNotices.addLicense(this, new LicenseNotices("Spring Framework (includes LGPL)", "2000-2013", new LicenseNotices
				.LicenseType[]{LicenseNotices.LicenseType.APACHE,LicenseNotices.LicenseType.LGPL_V21,
				LicenseNotices.LicenseType.BSD}, "Pivotal Software, Inc."));
		LicenseNotices.addLicense(this, new LicenseNotices("Commons Lang", "2004", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "The Apache Software Foundation"));
		LicenseNotices.addLicense(this, new LicenseNotices("Rx Android", "2004", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "ReactiveX"));
		LicenseNotices.addLicense(this, new LicenseNotices("Rx Java", "2004", new LicenseNotices.LicenseType[]{
				LicenseNotices.LicenseType.APACHE}, "ReactiveX"));
	}

	/**
	 * The order matters here: the notices are registered, the list is read into licenseNames, the
	 * adapter is built from it, and only then is the store cleared. The button is set up as an
	 * enabled close button, like the other read-only screens.
	 */
	private void showLegalNotice() {
		this.setContentView(R.layout.legal_notice);
		this.headlineView = (TextView) this.findViewById(R.id.LegalNoticeHeadline);
		ListView listView = (ListView) this.findViewById(R.id.legal_notice_list_view);
		this.acceptButton = (Button) this.findViewById(R.id.acceptLegalNoticeButton);
		this.acceptButton.setText(R.string.cancel);
		this.loadLicenseList();
		this.licenseNames = LicenseNotices.getLicenses();
		LegalNoticeAdapter legalNoticeAdapter = new LegalNoticeAdapter(this, this.licenseNames);
		LicenseNotices.clearLicenses();
		listView.setAdapter(legalNoticeAdapter);
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.default_font));
		this.acceptButton.setTypeface(typeface);
		typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.EricssonHildaBold));
		this.headlineView.setTypeface(typeface);
		this.acceptButton.setEnabled(true);
		this.acceptButton.setText(this.getString(R.string.close));
		this.acceptButton.setTextColor(this.getResources().getColor(R.color.Dark_theme_palette_Text));
		GradientDrawable gradientDrawable = (GradientDrawable) this.acceptButton.getBackground();
		gradientDrawable.setStroke(1, this.getResources().getColor(R.color.Dark_theme_palette_Text));
		// An entry in the first half of the list jumps to its counterpart in the second half
		listView.setOnItemClickListener((parent, view, swapTo, id) -> {
            if (swapTo > 0 && swapTo <= Main2Activity.this.licenseNames.size() / 2) {
                swapTo += Main2Activity.this.licenseNames.size() / 2;
                parent.setSelection(swapTo);
            }
        });
	}

	/**
	 * Reads the stored LicenseInfo from AppPreferences. For an external license, setLicenseIcons
	 * first hides the rows that are not granted; the four image passes that follow then set a tick
	 * or a cross on every icon without changing visibility.
	 */
	private void showLicenseInfo() {
		this.setContentView(R.layout.license_info);
		this.headlineView = (TextView) this.findViewById(R.id.LicenseInfoHeadline);
		this.acceptButton = (Button) this.findViewById(R.id.closeLicenseButton);
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.default_font));
		this.acceptButton.setTypeface(typeface);
		typeface = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.EricssonHildaBold));
		this.headlineView.setTypeface(typeface);
		this.acceptButton.setEnabled(true);
		this.acceptButton.setTextColor(this.getResources().getColor(R.color.Dark_theme_palette_Text));
		GradientDrawable gradientDrawable = (GradientDrawable) this.acceptButton.getBackground();
		gradientDrawable.setStroke(1, this.getResources().getColor(R.color.Dark_theme_palette_Text));
		LicenseInfo licenseInfo = AppPreferences.getInstance(this).getLicense();
		// Calling equals on the literal means a null license type simply counts as not external.
		if ("External".equals(licenseInfo.getLicenseType())) {
			this.setLicenseIcons(licenseInfo);
		}
		this.setSpeedIcons(licenseInfo);
		this.setWebIcons(licenseInfo);
		this.setStreamingIcons(licenseInfo);
		this.setCapabilityIcons(licenseInfo);
	}

	/**
	 * Extras are read before setupScreen because setupScreen chooses the screens from the flags;
	 * without extras, only a deep link can set a flag.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Bundle bundle2 = this.getIntent().getExtras();
		if (bundle2 != null) {
			this.readExtras(bundle2);
		}
		this.setupScreen();
	}

	/**
	 * Arms scrollOnLayout for the one-time jump back up. 130 is View.FOCUS_DOWN. Because post
	 * defers the scroll until this call has returned, the scroll listener that showTermsOfUse adds
	 * next is already registered when the scroll happens.
	 */
	public void scrollToTop() {
		this.scrollOnLayout = true;
		// Scrolls down first; the scroll listener then returns to the top once
		this.scrollView.post(() -> Main2Activity.this.scrollView.fullScroll(130));
	}

	/**
	 * Finishes without storing anything; used by every read-only mode.
	 */
	public void closeScreen() {
		this.finish();
	}

	/**
	 * Acceptance is stored first, so it is kept whichever branch follows. Going straight to
	 * MainPagerActivity needs both the inherited hasAccount and AccountUtils.hasAccount to report
	 * an account. Otherwise the AccountManager is asked to add an account, with
	 * R.string.account_type as both the account type and the auth token type, and this activity is
	 * passed so that any account UI can be started from it. The screen finishes in both cases.
	 */
	public void acceptTerms() {
		AppSetupHelper.setTermsAccepted(this, true);
		if (this.hasAccount() && AccountUtils.hasAccount(this)) {
			Intent intent = new Intent(Main2Activity.this, MainPagerActivity.class);
			Main2Activity.this.startActivity(intent);
		} else {
			this.accountManager.addAccount(this.getString(R.string.account_type), this.getString(R.string.account_type), null, null, this, null, null);
		}
		this.finish();
	}

	private void handleDeepLink(Uri uri) {
		if (AppSetupHelper.isTermsAccepted(this)) {
			if ("open://privacy".equalsIgnoreCase(uri.toString())) {
				this.showPrivacyFlag = true;
			} else {
				this.showAboutFlag = true;
			}
		} else if ("open://privacy".equalsIgnoreCase(uri.toString())) {
			this.showPrivacyFlag = true;
		} else {
			this.showTermsFlag = true;
		}
	}

	/**
	 * getBoolean returns false for a missing key, so only extras that are explicitly true set a
	 * flag, and no flag is ever cleared here.
	 */
	private void readExtras(Bundle bundle) {
		if (bundle.getBoolean("TOU_SCREEN")) {
			this.showTermsFlag = true;
		}
		if (bundle.getBoolean("ABOUT_SCREEN")) {
			this.showAboutFlag = true;
		}
		if (bundle.getBoolean("PRIVACY")) {
			this.showPrivacyFlag = true;
		}
		if (bundle.getBoolean("LEGAL_NOTICE")) {
			this.showLegalFlag = true;
		}
		if (bundle.getBoolean("LICENSE_INFO")) {
			this.showLicenseFlag = true;
		}
	}

	/**
	 * For external licenses it applies the tick-or-hide rule to the network and web rows, then
	 * delegates the media and video-event rows to setMediaIcons and setVideoEventIcons, so every
	 * row that is not granted is removed from the list.
	 */
	private void setLicenseIcons(LicenseInfo licenseInfo) {
		ImageView imageView = (ImageView) this.findViewById(R.id.ivOoklaSpeed);
		TextView textView = (TextView) this.findViewById(R.id.ooklaSpeedLicenseFlag);
		if (licenseInfo.isNetworkOoklaSpeedTestFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivNetworkSpeed);
		textView = (TextView) this.findViewById(R.id.networkSpeedLicenseFlag);
		if (licenseInfo.isNetworkSpeedTestFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivNetworkTraceroute);
		textView = (TextView) this.findViewById(R.id.networkTracerouteLicenseFlag);
		if (licenseInfo.isNetworkTracerouteFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivNetworkVoiceCall);
		textView = (TextView) this.findViewById(R.id.networkVoiceCallLicenseFlag);
		if (licenseInfo.isNetworkCallFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivWebBasicNT);
		textView = (TextView) this.findViewById(R.id.w3cBasicNTLicenseFlag);
		if (licenseInfo.isWebW3cNtApiBasicFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivWebExtNT);
		textView = (TextView) this.findViewById(R.id.w3cExtNTLicenseFlag);
		if (licenseInfo.isWebW3cNtApiExtendedFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		imageView = (ImageView) this.findViewById(R.id.ivWebRT);
		textView = (TextView) this.findViewById(R.id.w3cRTLicenseFlag);
		if (licenseInfo.isWebW3cRtApiFlag()) {
			imageView.setImageResource(R.drawable.ic_tick);
		} else {
			imageView.setVisibility(8);
			textView.setVisibility(8);
		}
		this.setMediaIcons(licenseInfo);
		this.setVideoEventIcons(licenseInfo);
	}
}
