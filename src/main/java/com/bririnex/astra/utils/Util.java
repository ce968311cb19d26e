/*
 * Static helpers for an Android app: popups built by one DialogFragment, input and location
 * checks, network probes, bitmap and Base64 conversion, number parsing and compass naming. Each
 * show helper opens a transaction, looks up any fragment tagged with the dialog class name,
 * usually removes it, then creates a new dialog through newInstance and shows it under that same
 * tag. newInstance must run before the dialog's view is built, because onCreateView reads the
 * static popup type that newInstance sets. The manual-position popup feeds its fields through
 * parseDouble and isValidLocation before saving coordinates to the active installation.
 */
package com.bririnex.astra.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotor.installationparabole.R;
import com.bririnex.astra.gui.IAppGlobalFacade;
import com.bririnex.phonetools.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * Chooses which layout onCreateView inflates and which buttons it wires; CALIBRATION wires
	 * none, so that popup is closed from outside by hideCalibrationPopup.
	 */
	public enum PopupType {
		OK,
		CONFIRM,
		CALIBRATION,
		MANUAL_POSITION,
		RATE
	}
	
	/**
	 * A frameless, non-cancelable popup, so back presses and outside taps do not close it; only
	 * its own buttons or a removal by tag do.
	 */
	@SuppressLint("WrongConstant")
    public static class AstraDialogFragment extends DialogFragment {
		
		/**
		 * The popup type and facade are static, so each newInstance call replaces them for every
		 * instance; the listeners belong to each popup, so one opened over another leaves the
		 * other's listeners in place.
		 */
		static PopupType mPopupType;
		DialogInterface.OnClickListener mPositiveButtonClick;
		DialogInterface.OnClickListener mNegativeButtonClick;
		DialogInterface.OnClickListener mOtherButtonClick;
		static IAppGlobalFacade mAppGlobalFacade;
		
		/**
		 * Bundle key for the message text shown by the OK and CONFIRM layouts; the manual-position
		 * popup also uses it to pass its error messages to a nested OK popup.
		 */
		public static final String INFO_OK_ARGUMENT = "INFO_OK_ARGUMENT";
		
	    /**
	     * Create a new instance of AstraDialogFragment for the given popup type,
	     * storing the listeners and using the bundle as arguments.
	     */
	    static AstraDialogFragment newInstance(PopupType popupType, IAppGlobalFacade appGlobalFacade, DialogInterface.OnClickListener positiveButtonClick, DialogInterface.OnClickListener negativeButtonClick, Bundle bundle) {
	    	// Returns an unshown fragment; the caller shows it, and the bundle is attached only
	    	// when non-null, so getArguments() later returns null.
	    	AstraDialogFragment f = new AstraDialogFragment();

			mPopupType				= popupType;
			f.mPositiveButtonClick	= positiveButtonClick;
			f.mNegativeButtonClick	= negativeButtonClick;
			mAppGlobalFacade		= appGlobalFacade;

			if (bundle != null) {
				f.setArguments(bundle);
			}

	        return f;
	    }

	    /**
	     * Same as the five-argument form, plus mOtherButtonClick; it does not assign
	     * mAppGlobalFacade, so the value from the previous newInstance call stays in place.
	     */
	    static AstraDialogFragment newInstance(PopupType popupType, IAppGlobalFacade appGlobalFacade, DialogInterface.OnClickListener positiveButtonClick, DialogInterface.OnClickListener negativeButtonClick, DialogInterface.OnClickListener otherButtonClick, Bundle bundle ) {
	    	AstraDialogFragment f = new AstraDialogFragment();

			mPopupType				= popupType;
			f.mPositiveButtonClick	= positiveButtonClick;
			f.mNegativeButtonClick	= negativeButtonClick;
			f.mOtherButtonClick		= otherButtonClick;

			if (bundle != null) {
				f.setArguments(bundle);
			}

	        return f;
	    }

	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // The theme is applied here, before onCreateView, because the style must be set before
	        // the dialog is created.
	        setStyle(STYLE_NO_FRAME, R.style.PopupDialogTheme);
	        this.setCancelable(false);
	    }

		/**
		 * Kept as a field so the touch listener in the manual-position case can pass the inflated
		 * view to hideKeyboard.
		 */
		View thisView = null;

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	
	    	// One bold typeface loaded from assets is applied to every label and button of
	    	// whichever layout is inflated.
	    	Typeface tf = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.FONT_BOLD));

			final Bundle arguments = getArguments();

			// Reads the static type, so the layout follows the most recent newInstance call and
			// not necessarily the one that made this fragment.
			switch (mPopupType) {
				case OK:
					thisView = inflater.inflate(R.layout.popup_ok_layout, container, false);

					String infoText = "";
					if (arguments != null)
						infoText = arguments.getString(INFO_OK_ARGUMENT);

					((TextView)thisView.findViewById(R.id.popopOkTxt)).setText(infoText);

					((TextView)thisView.findViewById(R.id.popupAlTitle)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popopOkTxt)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupOkBtn)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popopOkTxt)).setTypeface(tf);

					// The listener runs before dismiss(), so it still sees a live dialog; a null
					// listener just closes the popup.
					thisView.findViewById(R.id.popupOkBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPositiveButtonClick != null) {
								mPositiveButtonClick.onClick(getDialog(), getId());
							}
							dismiss();
						}
					});

					break;
				case CONFIRM:
					thisView = inflater.inflate(R.layout.popup_confirm_layout, container, false);

					String confirmInfoText = "";
					if (arguments != null)
						confirmInfoText = arguments.getString(INFO_OK_ARGUMENT);

					((TextView)thisView.findViewById(R.id.popupConfirmTxt)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupConfirmTxt)).setText(confirmInfoText);

					((TextView)thisView.findViewById(R.id.popupAlTitle)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupYesBtn)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupNoBtn)).setTypeface(tf);

					thisView.findViewById(R.id.popupYesBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPositiveButtonClick != null) {
								mPositiveButtonClick.onClick(getDialog(), getId());
							}
							dismiss();
						}
					});

					thisView.findViewById(R.id.popupNoBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNegativeButtonClick != null) {
								mNegativeButtonClick.onClick(getDialog(), getId());
							}
							dismiss();
						}
					});

					break;
				case CALIBRATION:
					thisView = inflater.inflate(R.layout.popup_calibration_layout, container, false);
					break;
				case MANUAL_POSITION:
					thisView = inflater.inflate(R.layout.popup_manual_position_layout, container, false);

					((TextView)thisView.findViewById(R.id.popupValiderBtn)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupManualTitle)).setTypeface(tf);
					// Declared final so the click and text-change listeners below can read both
					// fields.
					final EditText latitudeEditText = (EditText)thisView.findViewById(R.id.editManualLat);
					final EditText longitudeEditText = (EditText)thisView.findViewById(R.id.editManualLong);
					latitudeEditText.setTypeface(tf);
					longitudeEditText.setTypeface(tf);

					thisView.findViewById(R.id.popupValiderBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Empty fields open an error popup with keepPreviousPopup true, so
							// this popup stays open underneath for correction.
							if (TextUtils.isEmpty(latitudeEditText.getText()) || TextUtils.isEmpty(longitudeEditText.getText())) {
								Bundle bundle = new Bundle();
								bundle.putString(INFO_OK_ARGUMENT,getString(R.string.loc_missing_text));
								showOkPopup(getActivity(), mAppGlobalFacade, null, null, bundle, true);
							}
							else {
								// parseDouble accepts either decimal separator: "45,5" and "45.5"
								// both give 45.5.
								// A lone "-" or decimal mark passes the field's pattern but is no
								// number; it is refused like an out-of-range value.
								double latitude = Double.NaN;
								double longitude = Double.NaN;
								try {
									latitude = parseDouble(latitudeEditText.getText().toString());
									longitude = parseDouble(longitudeEditText.getText().toString());
								} catch (NumberFormatException e) {
									Log.e("Not a number. " + e.getMessage());
								}
								// isValidLocation fails on NaN, so a field that threw during
								// parsing takes the same error path as an out-of-range value, e.g.
								// latitude 95.
								if (Util.isValidLocation(latitude, longitude)) {

									// The flag and both coordinates are written to the active
									// installation before dismiss, and only when both values are
									// in range.
									AppPreferenceManager.getInstance(getActivity()).getActiveInstallation().setLocationManual(true);
									AppPreferenceManager.getInstance(getActivity()).getActiveInstallation().setUserTemporalManualLatitude(latitude);
									AppPreferenceManager.getInstance(getActivity()).getActiveInstallation().setUserTemporalManualLongitude(longitude);

									dismiss();
								}
								else {
									Bundle bundle = new Bundle();
									bundle.putString(INFO_OK_ARGUMENT,getString(R.string.loc_no_valid_text));
									showOkPopup(getActivity(), mAppGlobalFacade, null, null, bundle, true);
								}
							}

							// Runs after every press, whether the values were saved or refused,
							// and without closing the popup itself.
							if (mPositiveButtonClick != null) {
								mPositiveButtonClick.onClick(getDialog(), getId());
							}
						}
					});

					thisView.findViewById(R.id.popupNoBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNegativeButtonClick != null) {
								mNegativeButtonClick.onClick(getDialog(), getId());
							}
							dismiss();
						}
					});

					// Rejects edits as they happen: each change that breaks the pattern or leaves
					// [-90, 90] is replaced by the text held before that edit.
					latitudeEditText.addTextChangedListener(new TextWatcher() {
	
			            // Optional minus, up to three integer digits, then an optional comma or
			            // dot with up to four decimals: "-45,1234" matches, while "1234" and
			            // "45,12345" do not. The possessive quantifier stops backtracking into the
			            // integer digits.
			            private final Pattern sPattern = Pattern.compile("^(-)?([0-9]{1,3}+)?([\\,\\.]([0-9]{1,4})?)?$");
			            private CharSequence mText;

						@Override
						public void afterTextChanged(Editable s) {
			                try {
	
			                    // "" and "-" are checked as 0, so a field being cleared or
			                    // starting a negative value is kept; a comma picks French parsing,
			                    // anything else English, e.g. "95" gives 95, which is out of
			                    // range, so the earlier text returns.
			                    if (!isValid(s)) latitudeEditText.setText(mText);
			                    else if (!IsInRange(-90.0f, 90, Float.parseFloat((s.toString().compareTo("") != 0 && s.toString().compareTo("-") != 0) ? s.toString().contains(",") ? NumberFormat.getNumberInstance(Locale.FRANCE).parse(s.toString()).toString() : NumberFormat.getNumberInstance(Locale.ENGLISH).parse(s.toString()).toString() : "0"))) latitudeEditText.setText(mText);
	
			                    // Calling setText from this watcher starts it again on the
			                    // restored text, which is checked the same way before this call
			                    // returns.
			                    mText = null;
	
			                } catch (Exception e){
			                    // Any parse failure of text that matched the pattern also restores
			                    // the snapshot.
			                    latitudeEditText.setText(mText);
			                }
			            }
	
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				            // Snapshot taken before each edit; text that already fails the pattern
				            // is saved as "", so a later restore empties the field.
				            mText = isValid(s) ? new String(s.toString()) : "";
						}
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						
						private boolean isValid(CharSequence s){ return sPattern.matcher(s).matches(); }
				
						});
					
					// Same scheme as the latitude watcher, with the range widened to [-180, 180].
					longitudeEditText.addTextChangedListener(new TextWatcher() {
	
			            private final Pattern sPattern = Pattern.compile("^(-)?([0-9]{1,3}+)?([\\,\\.]([0-9]{1,4})?)?$");
			            private CharSequence mText;

						@Override
						public void afterTextChanged(Editable s) {
			                try {
	
			                    // Example: "-181" matches the pattern but parses to -181, below
			                    // -180, so the prior text is restored.
			                    if (!isValid(s)) longitudeEditText.setText(mText);
			                    else if (!IsInRange(-180.0f, 180, Float.parseFloat((s.toString().compareTo("") != 0 && s.toString().compareTo("-") != 0) ? s.toString().contains(",") ? NumberFormat.getNumberInstance(Locale.FRANCE).parse(s.toString()).toString() : NumberFormat.getNumberInstance(Locale.ENGLISH).parse(s.toString()).toString() : "0"))) longitudeEditText.setText(mText);
	
			                    mText = null;
	
			                } catch (Exception e){
			                    longitudeEditText.setText(mText);
			                }
			            }
	
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				            mText = isValid(s) ? new String(s.toString()) : "";
						}
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						
						private boolean isValid(CharSequence s){ return sPattern.matcher(s).matches(); }
				
				});
					
					// Hide the keyboard when the popup is touched.
					thisView.setOnTouchListener(new View.OnTouchListener() {
	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returns false so the touch still reaches the child views after the
							// keyboard is hidden.
							hideKeyboard(getActivity(), thisView);
					        return false;
						}});
					break;

				case RATE:
					thisView = inflater.inflate(R.layout.popup_rate_layout, container, false);

					((TextView)thisView.findViewById(R.id.popupRateTxt)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupRateTitle)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupYesBtn)).setTypeface(tf);
					((TextView)thisView.findViewById(R.id.popupNoBtn)).setTypeface(tf);

					thisView.findViewById(R.id.popupYesBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPositiveButtonClick != null) {
								mPositiveButtonClick.onClick(getDialog(), getId());
							}
							dismiss();
						}
					});

					thisView.findViewById(R.id.popupNoBtn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNegativeButtonClick != null) {
								mNegativeButtonClick.onClick(getDialog(), getId());
							}
							dismiss();
						}
					});
					break;
				default:
					break;
			}

	        return thisView;
	    }
	}

	private static final Pattern	EMAIL_ADDRESS_PATTERN	= Pattern
																.compile("[a-zA-Z0-9+._%-+]{1,256}" + "@" + "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" + ")+");

	//
	// Test if mail is valid
	//
	public static boolean isEmailValid(final String email) {
		// matches() needs the whole string to fit; a null email throws inside the try and yields
		// false.
		try {
			Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
	
			return matcher.matches();
		}
		catch (Exception e) {
			Log.e("Error validating email in form.");
			return false;
		}
	}

	//
	// Test if device is online
	//
	public static boolean isDeviceOnline(final Context context) {

		// Get the connectivity manager.
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Get the active network.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// Test if exist an active network connected or connecting.
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	//
	// Test if link is online
	//
	public static boolean isHostReachable(final String address) {

		// Stays false unless the first connect succeeds, and that path returns early, so every
		// later return of this value is false.
		boolean canConnect = false;
		InetAddress host;
		int port;

		Socket socket = null;

		InetSocketAddress endPoint = null;

		Exception firstError;

		try {
			URL url = new URL(address);

			port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();

			host = InetAddress.getByName(url.getHost());

			endPoint = new InetSocketAddress(host, port);
			socket = new Socket();

			// Two-second timeout; a resolve or connect failure drops to the single retry below.
			socket.connect(endPoint, 2000);
			canConnect = true;
			socket.close();
			return true;
		}
		catch (Exception e) {
			firstError = e;
		}

		Log.e("Error connecting socket first time. " + firstError.getMessage());

		try {
			// Wait half second before retry.
			SystemClock.sleep(500);

			// No socket means the address could not even be resolved.
			if (socket == null) {
				// The socket is only created after the host resolves, so a null socket here means
				// the first try failed earlier and the retry is skipped.
				throw new IOException("No socket to connect");
			}

			// A socket whose connect failed cannot connect again, so the retry uses a new one.
			socket.close();
			socket = new Socket();
			socket.connect(endPoint, 2000);
		}
		catch (IOException ex) {
			Log.e("Error connecting socket second time. " + firstError.getMessage());
			try {
				if (socket != null)
					socket.close();
			}
			catch (IOException closeError) {
				Log.e("Error closing socket. " + closeError.getMessage());
			}
			// Both attempts failed, so this returns false after closing whatever socket is left.
			return canConnect;
		}

		try {
			socket.close();
		}
		catch (IOException ex) {
			Log.e("Error connecting socket second time. " + firstError.getMessage());
		}

		// Reached only when the retry connected.
		return true;
	}

	//
	// retrieveStream from URL
	//
	public static InputStream retrieveStream(final String url) {

		URL newUrl;

		try {
			newUrl = new URL(url);

			URLConnection connection = newUrl.openConnection();

			// Only HTTP and HTTPS connections pass, since HttpsURLConnection extends
			// HttpURLConnection; other schemes are logged and give null.
			if (!(connection instanceof HttpURLConnection)) {
				throw new IOException("URL is not an Http URL");
			}
			HttpURLConnection httpConnection = (HttpURLConnection) connection;

			httpConnection.setAllowUserInteraction(false);
			httpConnection.setInstanceFollowRedirects(true);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			int response = httpConnection.getResponseCode();
			// Only 200 returns a stream, which the caller must close; any other code, even 204,
			// disconnects and returns null.
			if (response == HttpURLConnection.HTTP_OK) {

				return httpConnection.getInputStream();
			}
			else {
				httpConnection.disconnect();
				return null;
			}

		}
		catch (MalformedURLException e) {
			Log.e("Error : " + e.getMessage());
			return null;
		}
		catch (IOException e) {
			Log.e(e.getMessage());
			return null;
		}
	}

	//
	// getHtlmContent
	//
	public static String getHtlmContent(final int resourceId, final Resources resources) {

		try {
			// The buffer is sized from available() and filled by one read, then decoded with the
			// platform default charset; an IOException gives null.
			InputStream inputStream = resources.openRawResource(resourceId);

			byte[] buffer = new byte[inputStream.available()];

			inputStream.read(buffer);
			inputStream.close();

			return new String(buffer);
		}
		catch (IOException ex) {
			Log.e(ex.getMessage());
			return null;
		}
	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {

		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Month is zero-based, as it is compared against Calendar.MONTH. The current date is read
	 * before set() overwrites the calendar, and the lenient calendar normalizes odd input, e.g.
	 * day 32 rolls into the next month.
	 */
	public static int calculateAgeByDate(int iYear, int iMonth, int iDay) {

		int iResult = 0;

		GregorianCalendar gcNow = new GregorianCalendar();

		int iYearNow = gcNow.get(Calendar.YEAR);
		int iMonthNow = gcNow.get(Calendar.MONTH);
		int iDayNow = gcNow.get(Calendar.DAY_OF_MONTH);

		gcNow.set(iYear, iMonth, iDay);

		iResult = iYearNow - gcNow.get(Calendar.YEAR);

		// Subtracts a year when this year's birthday is still ahead: born in month 5 day 10, with
		// today month 5 day 9, the raw year difference drops by one.
		if (iMonthNow < gcNow.get(Calendar.MONTH) || iMonthNow == gcNow.get(Calendar.MONTH) && iDayNow < gcNow.get(Calendar.DAY_OF_MONTH)) {
			iResult--;
		}

		// A future birth date makes the age negative and is refused.
		if (iResult < 0) {
			throw new IllegalArgumentException("Age < 0");
		}

		return iResult;
	}

	public static String getRealPathFromURI(final Context context, final Uri contentUri) {

		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Reads the first row's file path column; the cursor is closed in finally even when
			// reading throws.
			cursor.moveToFirst();
			return cursor.getString(column_index);

		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static Bitmap screenShot(final View v) {
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	public static String encodeBitmapToBase64(final Bitmap bitmap) {

		String encodeImage = null;
		try {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Quality 100 JPEG; any alpha channel is lost. A null bitmap throws inside the try and
			// gives null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

			// Base64.DEFAULT wraps its output with line breaks; decodeBase64ToBitmap uses the same
			// flag, so the two round-trip.
			encodeImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		}
		catch (Exception ex) {
			Log.e("Error decode bitmap to string base64. " + ex.getMessage());
		}

		return encodeImage;
	}

	public static Bitmap decodeBase64ToBitmap(final String encodedString) {

		// Malformed Base64 throws IllegalArgumentException; bytes that are not an image make
		// decodeByteArray return null.
		final byte[] decodedString = Base64.decode(encodedString, Base64.DEFAULT);

		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}

	public static int convertDensityIndependentPixelsToPixel(final int px, final Context context) {

		// Takes a dp value despite the parameter name: at density 1.5, 5 dp gives 7.5, rounded to
		// 8 pixels.
		return Math.round(px * context.getResources().getDisplayMetrics().density);
	}

	@SuppressLint("WrongConstant")
	public static void hideKeyboard(final Activity activity, final View view) {

		// Null inputs are ignored so callers can pass getActivity() from a detached fragment.
		if (view == null || activity == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showOkPopup(final FragmentActivity activity){

    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		// The single tag shared by every popup type means this finds whichever popup is showing,
		// whatever its type.
		@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
		if (prev != null) {
			ft.remove(prev);
		}

		// Create and show the dialog.
		DialogFragment newFragment = AstraDialogFragment.newInstance(PopupType.OK,
																	 null,
																	 null,
																	 null, null);

		// show() adds the fragment to the transaction that already holds the removal and commits
		// both together.
		newFragment.show(ft, AstraDialogFragment.class.getName());
    }

	public static boolean orientationNeedsCalibration(float x, float y, float z) {
		boolean bNeedCalibration;
		// Example: x=30, y=40, z=0 gives 50, inside the accepted 25 to 200 range, so no
		// calibration is needed.
		float g = (float) Math.sqrt(x*x+y*y+z*z);
		if ((g<25 || g>200)) {
			bNeedCalibration = true;
			Log.d("======== CALIBRATION REQUIRED:" + Float.toString(g));

		} else {
			Log.d("======== CALIBRATION NOT REQUIRED:" + Float.toString(g));
			bNeedCalibration = false;
		}
		return bNeedCalibration;
	}

    public static void showRatePopup(final FragmentActivity activity, final IAppGlobalFacade appGlobalFacade, final DialogInterface.OnClickListener okButtonFunc, final DialogInterface.OnClickListener cancelButtonFunc, Bundle bundle){

    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
		if (prev != null) {
			ft.remove(prev);
		}

		// Create and show the dialog.
		DialogFragment newFragment = AstraDialogFragment.newInstance(PopupType.RATE,
																	 appGlobalFacade,
																	 okButtonFunc,
																	 cancelButtonFunc, bundle);

		newFragment.show(ft, AstraDialogFragment.class.getName());
    }

	public static void showManualPositionPopup(final FragmentActivity activity, final IAppGlobalFacade appGlobalFacade, final DialogInterface.OnClickListener okButtonFunc, final DialogInterface.OnClickListener cancelButtonFunc, Bundle bundle){

    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
		if (prev != null) {
			ft.remove(prev);
		}

		// Create and show the dialog.
		DialogFragment newFragment = AstraDialogFragment.newInstance(PopupType.MANUAL_POSITION,
																	 appGlobalFacade,
																	 okButtonFunc,
																	 cancelButtonFunc, bundle);

		newFragment.show(ft, AstraDialogFragment.class.getName());
    }

    public static void showOkPopup(final FragmentActivity activity, final IAppGlobalFacade appGlobalFacade, final DialogInterface.OnClickListener okButtonFunc, final DialogInterface.OnClickListener cancelButtonFunc, Bundle bundle){

    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
		if (prev != null) {
			ft.remove(prev);
		}

		// Create and show the dialog.
		DialogFragment newFragment = AstraDialogFragment.newInstance(PopupType.OK,
																	 appGlobalFacade,
																	 okButtonFunc,
																	 cancelButtonFunc, bundle);

		newFragment.show(ft, AstraDialogFragment.class.getName());
    }

	/**
	 * Like the five-argument showOkPopup, but with keepPreviousPopup true the current popup stays
	 * and the new one opens over it; the argument must not be null.
	 */
	public static void showOkPopup(final FragmentActivity activity, final IAppGlobalFacade appGlobalFacade, final DialogInterface.OnClickListener okButtonFunc, final DialogInterface.OnClickListener cancelButtonFunc, Bundle bundle, Boolean keepPreviousPopup){

    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
		if (prev != null) {

			if (!keepPreviousPopup.booleanValue())
				ft.remove(prev);
		}

		// Create and show the dialog.
		DialogFragment newFragment = AstraDialogFragment.newInstance(PopupType.OK,
				appGlobalFacade,
				okButtonFunc,
				cancelButtonFunc, bundle);

		newFragment.show(ft, AstraDialogFragment.class.getName());
    }

    public static void showConfirmPopup(final FragmentActivity activity, final IAppGlobalFacade appGlobalFacade, final DialogInterface.OnClickListener yesButtonFunc, final DialogInterface.OnClickListener noButtonFunc, Bundle bundle){

    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
		if (prev != null) {
			ft.remove(prev);
		}

		// Create and show the dialog.
		DialogFragment newFragment = AstraDialogFragment.newInstance(PopupType.CONFIRM,
																	 appGlobalFacade,
																	 yesButtonFunc,
																	 noButtonFunc, bundle);

		newFragment.show(ft, AstraDialogFragment.class.getName());
    }

    public static void showCalibrationPopup(final FragmentActivity activity, final IAppGlobalFacade appGlobalFacade, final DialogInterface.OnClickListener yesButtonFunc, final DialogInterface.OnClickListener noButtonFunc, Bundle bundle){

    	if (activity != null) {

    		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

			@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
    		// Any popup already showing, of any type, stops this call: the empty transaction is
    		// committed and no calibration popup opens.
    		if (prev != null ) {
    			ft.commit();
    			return;
    		}

    		// Create and show the dialog.
    		DialogFragment newFragment = AstraDialogFragment.newInstance(PopupType.CALIBRATION,
																		 appGlobalFacade,
																		 yesButtonFunc,
																		 noButtonFunc, bundle);

    		newFragment.show(ft, AstraDialogFragment.class.getName());
    	}
    }

    public static void hideCalibrationPopup(final FragmentActivity activity, final IAppGlobalFacade appGlobalFacade){
    	
    	if (activity != null) {

    		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        	
			@SuppressLint("WrongConstant") Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(AstraDialogFragment.class.getName());
        	// Removes whatever popup holds the shared tag, not only a calibration one.
        	if (prev != null) {
        		ft.remove(prev);
        	}

        	ft.commit();
    	}
    }

	static public double parseDouble(final String text)
	throws NumberFormatException {

		if (TextUtils.isEmpty(text))
			throw new NumberFormatException("Number string can't be empty or null");

		double value = 0;

		// A comma selects French parsing, anything else US, so "45,5" and "45.5" both give 45.5.
		NumberFormat format = (text.contains(",")) ? NumberFormat.getInstance(Locale.FRANCE)
                								 : NumberFormat.getInstance(Locale.US);

		try {
            // parse stops at the first character it cannot use, so trailing text after a number is
            // dropped, e.g. "12abc" gives 12.
            Number number = format.parse(text);
            value = number.doubleValue();
        }
        catch (ParseException e) {
            throw new NumberFormatException(e.getMessage());
        }
		return value;
	}

	public static boolean hasNavBar (Resources resources) {
	    // getIdentifier returns 0 when the system resource is missing, which counts as no
	    // navigation bar.
	    int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
	    return id > 0 && resources.getBoolean(id);
	}

	/**
	 * Inclusive at both ends and independent of argument order: start -90 and end 90 accept
	 * exactly the values from -90 to 90.
	 */
	public static boolean IsInRange(float start, int end, float val) {

		if(end > start)
            return val >= start && val <= end;
        else
            return val >= end && val <= start;
	}

	/**
	 * Maps degrees to eight 45-degree sectors centred on each direction. Checks run in order and
	 * the last match wins, so 337 gives "NW", 22 gives "N" and 22.5 gives "NE"; values outside 0
	 * to 360 such as -10 or 400 fall into "N".
	 */
	public static String getCardinal(double a) {

		String ret = "N";

		if (a >= 337 || a <= 22) {
			ret = "N";
		}

		if (a > 22 && a <= 67) {
			ret = "NE";
		}

		if (a > 67 && a <= 112) {
			ret = "E";
		}

		if (a > 112 && a <= 157) {
			ret = "SE";
		}

		if (a > 157 && a <= 202) {
			ret = "S";
		}

		if (a > 202 && a <= 247) {
			ret = "SW";
		}

		if (a > 247 && a <= 292) {
			ret = "W";
		}

		if (a > 292 && a <= 337) {
			ret = "NW";
		}

		return ret;
	}
	
	public static String getDeviceId(Context context) {
        // Always returns null, whatever context is passed.
        return null;
    }

    public static boolean isValidLocation(double latitude, double longitude) {
        // Inclusive bounds; NaN fails every comparison, so an unparsed coordinate is refused.
        return (latitude >= -90.0 && latitude <= 90) &&
                (longitude >= -180 && longitude <= 180);
    }
}
