/*
 * Shows the final screen of the dish adjustment: it reads the selected emplacement's elevation,
 * azimuth and polarization from the active installation and displays them with two decimals. When
 * the view is built, it starts a background task that writes the same three values into a PDF
 * template. On success the task stores the file in mPdfGeneratedFile, and the email link attaches
 * that file; until then a tap on the link only sends the analytics event. onResume schedules a
 * rating popup ten seconds later, and onPause cancels it. onDestroy cancels the task and deletes
 * the generated file.
 */
package com.bririnex.astra.gui.fm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.controls.AstraWebView;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astra.utils.Util;
import com.bririnex.astrabl.entities.Emplacement;
import com.bririnex.phonetools.Log;
import com.google.android.gms.analytics.HitBuilders;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AdjustSuccessFragment extends BaseFragment {

	private View mView;
	private Timer mRateTimer;
	/**
	 * Set by the timer thread just before the popup is shown, so later onResume calls schedule no
	 * new popup for this instance, which survives rotation as a retained fragment.
	 */
	private boolean isRatePopupShow = false;
	/**
	 * Stays null until GeneratePdfAsyncTask succeeds and is not cancelled, so the email click does
	 * nothing before then or after a failed generation.
	 */
	private File mPdfGeneratedFile = null;
	private GeneratePdfAsyncTask mPdfTask;

	// UI
	private TextView mElevationValue;
	private TextView mAzimuthValue;
	private TextView mInclinationValue;

	private TextView mEmail;
	private TextView mLink;
	private TextView mLinkAnnuarie;
	private AstraWebView mInfoWebView;

	/**
	 * Static, so it is shared by every instance in the process and PDFBox is initialized at most
	 * once; the flag is set before init runs, so an init that throws is not retried.
	 */
	private static boolean PDFBoxInitialized = false;

	// EVENTS
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.adjust_success, container, false);

		// Set fonts
		Typeface typeFaceHelvetiaBold = Typeface.createFromAsset(
				getResources().getAssets(),
				getString(R.string.FONT_HELVETICA_BOLD));

		((TextView) mView.findViewById(R.id.successElevTxt))
				.setTypeface(typeFaceHelvetiaBold);
		((TextView) mView.findViewById(R.id.successAzimTxt))
				.setTypeface(typeFaceHelvetiaBold);
		((TextView) mView.findViewById(R.id.successInclTxt))
				.setTypeface(typeFaceHelvetiaBold);
		((TextView) mView.findViewById(R.id.headerTitle))
				.setTypeface(typeFaceHelvetiaBold);
		((TextView) mView.findViewById(R.id.leftBtn))
				.setTypeface(typeFaceHelvetiaBold);
		((TextView) mView.findViewById(R.id.rightBtn))
				.setTypeface(typeFaceHelvetiaBold);
		((TextView) mView.findViewById(R.id.felicitationLineTxt))
				.setTypeface(typeFaceHelvetiaBold);

		mElevationValue = (TextView) mView
				.findViewById(R.id.successElevValueTxt);
		mAzimuthValue = (TextView) mView.findViewById(R.id.successAzimValueTxt);
		mInclinationValue = (TextView) mView
				.findViewById(R.id.successInclValueTxt);

		mElevationValue.setTypeface(typeFaceHelvetiaBold);
		mAzimuthValue.setTypeface(typeFaceHelvetiaBold);
		mInclinationValue.setTypeface(typeFaceHelvetiaBold);

		// Load saved data
		Emplacement emplacement = AppPreferenceManager.getInstance(
				getActivity()).getActiveInstallation().getSelectedEmplacement();

		// With no selected emplacement the three value views keep whatever text the layout gives
		// them.
		if (emplacement != null) {
			// Formatting uses the default locale, so 32.456 shows as "32.46" followed by the grade
			// sign, or with a comma separator in some locales.
			mElevationValue.setText(String.format("%.2f", emplacement.elevation)
					+ getString(R.string.grade_sign));
			mAzimuthValue.setText(String.format("%.2f", emplacement.azimuth)
					+ getString(R.string.grade_sign));
			mInclinationValue.setText(String.format("%.2f", emplacement.polarization)
					+ getString(R.string.grade_sign));
		}

		// Left button
		mView.findViewById(R.id.leftBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes back to the inclination info screen, the same target as a swipe
						// back, passing this screen as the second argument.
						mCallback.navigateTo(
								NavigationItem.ADJUST_INCLINATION_INFO,
								NavigationItem.ADJUST_SUCCESS);
					}
				});

		// Right button
		mView.findViewById(R.id.rightBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallback.navigateTo(NavigationItem.HELP,
								NavigationItem.ADJUST_SUCCESS);
					}
				});

		// Set footer font
		Typeface typeFaceRobotoRegular = Typeface.createFromAsset(
				getResources().getAssets(), getString(R.string.FONT_REGULAR));
		((TextView) mView.findViewById(R.id.successEmailPrevTxt))
				.setTypeface(typeFaceRobotoRegular);
		mEmail = ((TextView) mView.findViewById(R.id.successEmailTxt));
		mEmail.setTypeface(typeFaceRobotoRegular);
		mLink = ((TextView) mView.findViewById(R.id.successLinkTxt));
		mLink.setTypeface(typeFaceRobotoRegular);
		mLinkAnnuarie = ((TextView) mView.findViewById(R.id.installLinksLinkText));
		mLinkAnnuarie.setTypeface(typeFaceRobotoRegular);

		mEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAstraApplication().getDefaultTracker().send(
						new HitBuilders.EventBuilder()
								.setCategory(
										getString(R.string.google_analitics_category))
								.setAction(
										getString(R.string.google_analitics_action))
								.setLabel(getString(R.string.ga_email)).build());

				// The mail intent is built only once a PDF exists.
				if (mPdfGeneratedFile != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// MIME type for the send intent; the chooser below lists apps that accept it.
					intent.setType("vnd.android.cursor.dir/email");

					// FileProvider turns the file into a content URI that the receiving app can
					// read, and the authority string must match a provider declared for this app.
					Uri uri = FileProvider.getUriForFile(getActivity(), "com.cyrotor.installationparabole.provider",
							mPdfGeneratedFile);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.putExtra(
							Intent.EXTRA_SUBJECT,
							getString(R.string.pdf_mail_subject));
					// Shows a chooser so the user picks the mail app instead of a default being
					// used.
					startActivity(Intent.createChooser(intent, "Send email..."));
				}
			}
		});

		mLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAstraApplication().getDefaultTracker().send(
						new HitBuilders.EventBuilder()
								.setCategory(
										getString(R.string.google_analitics_category))
								.setAction(
										getString(R.string.google_analitics_action))
								.setLabel(
										getString(R.string.ga_success_savoir_plus))
								.build());

				// Opens the site URL from resources in whatever app handles ACTION_VIEW for it.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url_list_tv_radio)));
				startActivity(myIntent);
			}
		});

		mLinkAnnuarie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAstraApplication().getDefaultTracker().send(
						new HitBuilders.EventBuilder()
								.setCategory(
										getString(R.string.google_analitics_category))
								.setAction(
										getString(R.string.google_analitics_action))
								.setLabel(
										getString(R.string.ga_annuarie_installation))
								.build());

				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.site_url_contact_professional)));
				startActivity(myIntent);
			}
		});

		((TextView) mView.findViewById(R.id.felicitationLine1Txt))
				.setTypeface(typeFaceRobotoRegular);
		((TextView) mView.findViewById(R.id.successEmailPrevTxt))
				.setTypeface(typeFaceRobotoRegular);
		((TextView) mView.findViewById(R.id.successEmialPrevTxt2))
				.setTypeface(typeFaceRobotoRegular);
		((TextView) mView.findViewById(R.id.successLinkPrevTxt1))
				.setTypeface(typeFaceRobotoRegular);
		((TextView) mView.findViewById(R.id.successLinkTxt))
				.setTypeface(typeFaceRobotoRegular);
		((TextView) mView.findViewById(R.id.installLinksText))
		.setTypeface(typeFaceRobotoRegular);
		((TextView) mView.findViewById(R.id.installLinksText2))
		.setTypeface(typeFaceRobotoRegular);
		((TextView) mView.findViewById(R.id.installLinksLinkText))
		.setTypeface(typeFaceRobotoRegular);

		// Set bold font
		Typeface typeFaceBold = Typeface.createFromAsset(
				getResources().getAssets(), getString(R.string.FONT_BOLD));
		((TextView) mView.findViewById(R.id.felicitationLine2Txt))
				.setTypeface(typeFaceBold);

		(mPdfTask = new GeneratePdfAsyncTask()).execute((Void) null, (Void) null);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		getAstraApplication().getDefaultTracker().setScreenName(
				getString(R.string.ga_success));
		getAstraApplication().getDefaultTracker().send(
				new HitBuilders.ScreenViewBuilder().build());

		// A popup that has not been shown yet is scheduled again on each resume, and onPause
		// cancels it, so the user must stay 10000 ms on the screen in one go to see it.
		if (!isRatePopupShow) {
			mRateTimer = new Timer();
			mRateTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Marked before the popup call, so it counts as shown even if the user never
					// answers it.
					isRatePopupShow = true;
					Util.showRatePopup(
							getActivity(),
							mCallback,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("market://details?id="
													+ getActivity()
															.getPackageName()));
									// Tries the store app through the market scheme first, then
									// the web store page, and shows a toast only if no app handles
									// either one.
									if (!myStartActivity(intent)) {
										intent.setData(Uri
												.parse("https://play.google.com/store/apps/details?id="
														+ getActivity()
																.getPackageName()));
										if (!myStartActivity(intent)) {
											Toast.makeText(
													getActivity(),
													"Could not open Android market, please install the market app.",
													Toast.LENGTH_SHORT).show();
										}
									}

									// The rating screen view is tracked after the user taps the
									// popup's positive button.
									getAstraApplication()
											.getDefaultTracker()
											.setScreenName(
													getString(R.string.ga_notez));
									getAstraApplication()
											.getDefaultTracker()
											.send(new HitBuilders.ScreenViewBuilder()
													.build());
								}
							}, null, null);
				}
			}, 10000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancelling stops the pending popup; isRatePopupShow stays false then, so the next
		// onResume starts a fresh ten-second wait.
		if (mRateTimer != null)
			mRateTimer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs only when the fragment is really destroyed. A retained instance skips this on
		// rotation, so the PDF survives configuration changes. A task still running deletes its
		// file when it ends.
		if (mPdfTask != null)
			mPdfTask.cancel(false);
		try {
			if (mPdfGeneratedFile != null && mPdfGeneratedFile.exists()) {
				mPdfGeneratedFile.delete();
			}
		}
		catch(Exception ex) {
			Log.e("Error deleting generated pdf file. " + ex.getMessage());
		}
	}

	@Override
	public void onSwipeToBack() {
		mCallback.navigateTo(
				BaseFragment.NavigationItem.ADJUST_INCLINATION_INFO,
				BaseFragment.NavigationItem.ADJUST_SUCCESS);
	}

	@Override
	public void onSwipeToNext() {
	}

	/**
	 * Returns false only when no activity can handle the intent, which lets the caller try a
	 * fallback.
	 */
	private boolean myStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Loads the template PDF, writes elevation, azimuth and polarization onto its first page, and
	 * saves it. Exceptions are logged, and null is returned then.
	 */
	private File generatePdfBasePDFA() {
		Log.d("Start generate PDF.");

		File file = null;
		InputStream is = null;
		PDDocument document = null;
		InputStream fontStream = null;

		try {
			// PDFBox needs its resources loaded from an Android context before any document is
			// loaded.
			if(!PDFBoxInitialized) {
				PDFBoxInitialized = true;
				PDFBoxResourceLoader.init(getAstraApplication().getApplicationContext());
			}

			// The file name is fixed and the file sits in the app's external files directory, so
			// each generation overwrites the previous file.
			file = new File(getAstraApplication().getExternalFilesDir(null),
					getString(R.string.pdf_file_name));

			is = getResources().openRawResource(
					R.raw.recap_installation);
			// The template is a raw resource, and the three values are drawn on its first page.
			document = PDDocument.load(is);
			PDPage page = document.getPage(0);
			// Append mode without compression keeps the template's own page content and adds the
			// new text after it.
			PDPageContentStream contentStream = new PDPageContentStream(
					document, page, true, false);

			Emplacement emplacement = AppPreferenceManager.getInstance(
					getActivity()).getActiveInstallation()
					.getSelectedEmplacement();
			String gradeSign = getString(R.string.grade_sign);

			fontStream = getAstraApplication().getAssets().open(
					"Fonts/Calibri-Bold.ttf");
			// The font is loaded from the app's assets and tied to this document, so it must be
			// loaded before any setFont call.
			PDType0Font font = PDType0Font.load(document, fontStream);
			// First value
			contentStream.beginText();
			// The colour is given as three 0–255 RGB components and is set again in each text
			// block.
			contentStream.setNonStrokingColor(9, 53, 184);
			contentStream.setFont(font, 11);
			// PDF coordinates are in points from the page's bottom-left, so all three values share
			// x = 170 and sit 64 and then 62 points lower.
			contentStream.newLineAtOffset(170, 658);
			contentStream.showText(String.format("%.2f", emplacement.elevation) + gradeSign);
			contentStream.endText();

			// Seconde value
			contentStream.beginText();
			contentStream.setNonStrokingColor(9, 53, 184);
			contentStream.setFont(font, 11);
			contentStream.newLineAtOffset(170, 594);
			contentStream.showText(String.format("%.2f",  emplacement.azimuth) + gradeSign);
			contentStream.endText();

			// Thrid value
			contentStream.beginText();
			contentStream.setNonStrokingColor(9, 53, 184);
			contentStream.setFont(font, 11);
			contentStream.newLineAtOffset(170, 532);
			contentStream.showText(String.format("%.2f", emplacement.polarization) + gradeSign);
			contentStream.endText();

			// The content stream must be closed before the document is saved, or the appended text
			// is not written out.
			contentStream.close();

			document.save(file);
			document.close();
			// Cleared so the finally block does not close the document a second time.
			document = null;

			Log.d("Finish generate PDF.");
		}
		catch (Exception ex) {
			Log.e("Error generating PDF. " + ex.getMessage());
			// A null return tells the task that no usable file exists.
			file = null;
		}
		finally {
			// Closes the two streams, and the document when a failure left it open.
			try {
				if (document != null)
					document.close();
				if (is != null)
					is.close();
				if (fontStream != null)
					fontStream.close();
			}
			catch (Exception ex) {
				Log.e("Error closing PDF streams. " + ex.getMessage());
			}
		}

		return file;
	}

	/**
	 * Runs generatePdfBasePDFA off the UI thread and hands the file to the fragment only when the
	 * task was not cancelled.
	 */
	private class GeneratePdfAsyncTask extends AsyncTask<Void, Void, File> {

		@Override
		protected void onCancelled(File generatedFile) {
			// Cancelled by onDestroy, so the file written after its cleanup is deleted here.
			if (generatedFile != null)
				generatedFile.delete();
		}

		@Override
		protected File doInBackground(Void... params) {
			// Runs on a background thread; the method still calls getActivity and getResources, so
			// it depends on the fragment staying attached.
			return generatePdfBasePDFA();
		}

		@Override
		protected void onPostExecute(final File generatedFile) {
			if (!isCancelled()) {
				// A failed generation leaves mPdfGeneratedFile unchanged.
				if(generatedFile != null) {
					mPdfGeneratedFile = generatedFile;
				}
			}
		}
	}
}
