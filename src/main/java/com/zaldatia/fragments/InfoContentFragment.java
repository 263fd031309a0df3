/*
 * Shows one of several info screens in a shared fragment, chosen by an integer content id kept in
 * its arguments bundle. getInstance hands out one static instance and rewrites that id;
 * onCreateView inflates the container, binds the container and progress bar, then calls
 * showContent. That method either inflates a local layout (imprint links, how-to pager, feedback
 * form) or adds a WebView that posts to the server's info-content endpoint. Feedback replies
 * arrive as event-bus messages handled by showResult between onResume and onPause. The host must
 * be a MainActivity, captured in onAttach.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.HowToAdapter;
import com.zaldatia.obj.YErrorMessageResponse;
import com.zaldatia.obj.YHowToView;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.ArrayList;

public class InfoContentFragment extends Fragment {

	private static final String TAG = InfoContentFragment.class.getName();
	
	public static final int INFO_CONTENT_ID_IMPRINT = 1;
	public static final int INFO_CONTENT_ID_ABOUTUS = 2;
	public static final int INFO_CONTENT_ID_HOWTO = 3;
	public static final int INFO_CONTENT_ID_FAQ = 4;
	public static final int INFO_CONTENT_ID_RATE = 5;
	public static final int INFO_CONTENT_ID_FEEDBACK = 6;
	public static final int INFO_CONTENT_ID_TERMS = 7;
	public static final int INFO_CONTENT_ID_TERMS_REWARDS = 8;
	public static final int INFO_CONTENT_ID_DATA_PRIVACY = 9;

	/**
	 * Built once per instance; the two %d slots take the timestamp and then the server-side
	 * content id, so both arguments must be integral or String.format throws.
	 */
	private final String URL_INFO_CONTENT = ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?ts=%d&id=%d";
	
	/**
	 * Bundle key under which getInstance stores the content id that showContent reads.
	 */
	private static final String INFO_CONTENT_ID = "info_content_id";
	private int mActContentType;
	
	@Bind(R.id.infocontent_container)
	ViewGroup vgInfoContent;
	@Bind(R.id.infocontent_loading)
	ProgressBar pbLoading;
	
	/**
	 * Static, so the inflated view outlives a single onCreateView call; it is detached from any
	 * previous parent before a new view is inflated.
	 */
	private static View sView;
	private ProgressDialog progress;
	private MainActivity mMainActivity;
	/**
	 * The one fragment returned by getInstance; every call after the first reuses it and only
	 * replaces the content id.
	 */
	private static InfoContentFragment sInstance;
	
	public InfoContentFragment() {
	}
	
	/**
	 * Creates the shared fragment on first use; later calls write the new id into the existing
	 * arguments bundle, or into a fresh bundle if none is set, so the next onCreateView shows that
	 * content.
	 */
	public static InfoContentFragment getInstance(int contentType) {
		if (sInstance == null) {
			sInstance = new InfoContentFragment();
			
			final Bundle bundle = new Bundle();
			bundle.putInt(INFO_CONTENT_ID, contentType);
			sInstance.setArguments(bundle);
		}
		else {
			if (sInstance.getArguments() != null) {
				sInstance.getArguments().putInt(INFO_CONTENT_ID, contentType);
			}
			else {
				final Bundle bundle = new Bundle();
				bundle.putInt(INFO_CONTENT_ID, contentType);
				sInstance.setArguments(bundle);
			}
		}
		
		
		return sInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the old view is removed from its container first.
		if (sView != null) {
			ViewGroup parent = (ViewGroup) sView.getParent();
			if (parent != null)
				parent.removeView(sView);
		}
      	try {
      		sView = inflater.inflate(R.layout.fragment_info_content, container, false);
		} catch (InflateException e) {
		}
      	// Binding against sView makes vgInfoContent and pbLoading point into the layout just
      	// inflated before showContent adds children to it.
      	ButterKnife.bind(this, sView);
      	
      	showContent(inflater);
		
		return sView;
	}
	
	public void showContent(LayoutInflater inflater) {
		// Precondition: arguments must be set, as getInstance does. An id with no case here,
		// including INFO_CONTENT_ID_RATE, falls to default and adds nothing.
		mActContentType = getArguments().getInt(INFO_CONTENT_ID);
		switch (mActContentType) {
		case INFO_CONTENT_ID_IMPRINT:
			View imprint = inflater.inflate(R.layout.fragment_info_impressum, null);
			vgInfoContent.addView(imprint);
			
			
			// Each social icon opens its profile page through a browsable ACTION_VIEW intent;
			// startActivity throws if no installed app can handle it.
			ImageView btnFacebook = ButterKnife.findById(imprint, R.id.info_link_facebook);
			btnFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse("https://www.facebook.com/exampleapp"));
					startActivity(intent);
				}
			});
			
			ImageView btnTwitter = ButterKnife.findById(imprint, R.id.info_link_twitter);
			btnTwitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse("http://twitter.com/exampleapp"));
					startActivity(intent);
				}
			});
			
			ImageView btnInstagram = ButterKnife.findById(imprint, R.id.info_link_instagram);
			btnInstagram.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse("https://instagram.com/exampleapp"));
					startActivity(intent);
				}
			});
			
			ImageView btnYoutube = ButterKnife.findById(imprint, R.id.info_link_youtube);
			btnYoutube.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse("https://www.youtube.com/user/exampleapp"));
					startActivity(intent);
				}
			});

			// Each content branch except feedback and the default records a screen view plus an
			// event token; the token strings are passed through unchanged.
			Helper.trackView(mMainActivity, getString(R.string.screen_info_imprint));
			Helper.trackAdjustEvent("pd57pk");
			
			break;
		case INFO_CONTENT_ID_ABOUTUS:
			// The id sent to the server is not always the local constant: about-us sends 2, FAQ 5,
			// terms 6, terms-rewards 7 and data privacy 4.
			loadHTMLFromUrl(String.format(URL_INFO_CONTENT,
		    		Helper.getTimestamp(), 
					INFO_CONTENT_ID_ABOUTUS));
			Helper.trackView(mMainActivity, getString(R.string.screen_info_aboutus));
			Helper.trackAdjustEvent("8op3xc");
			
			break;
		case INFO_CONTENT_ID_HOWTO:
			
			View howto = inflater.inflate(R.layout.fragment_info_howto, null);
			vgInfoContent.addView(howto);
			
			// Colours and the top offset go to the custom flipper; 15 dp is converted to pixels
			// first.
			final CustomAdapterViewFlipper vf = ButterKnife.findById(howto, R.id.info_howto_viewflipper);
			vf.setActiveColor(getResources().getColor(R.color.orange));
			vf.setInactiveColor(Color.WHITE);
			vf.setDistanceToTop(Helper.convertDpToPixel(15));
			
			// Pages appear in list order, using tour images 1, 6, 5, 4, 3, 2; the second page uses
			// R.drawable.trans as its icon.
			ArrayList<YHowToView> items = new ArrayList<YHowToView>();
			items.add(new YHowToView(R.drawable.img_tour1,
					R.drawable.icon_tour1,
					getResources().getString(R.string.info_howto_1_header),
					getResources().getString(R.string.info_howto_1)));
			
			items.add(new YHowToView(R.drawable.img_tour6,
					R.drawable.trans,
					getResources().getString(R.string.info_howto_6_header),
					getResources().getString(R.string.info_howto_6)));
			
			items.add(new YHowToView(R.drawable.img_tour5,
					R.drawable.icon_tour5,
					getResources().getString(R.string.info_howto_5_header),
					getResources().getString(R.string.info_howto_5)));
			
			items.add(new YHowToView(R.drawable.img_tour4,
					R.drawable.icon_tour4,
					getResources().getString(R.string.info_howto_4_header),
					getResources().getString(R.string.info_howto_4)));
			
			items.add(new YHowToView(R.drawable.img_tour3,
					R.drawable.icon_tour3,
					getResources().getString(R.string.info_howto_3_header),
					getResources().getString(R.string.info_howto_3)));
			
			items.add(new YHowToView(R.drawable.img_tour2,
					R.drawable.icon_tour2,
					getResources().getString(R.string.info_howto_2_header),
					getResources().getString(R.string.info_howto_2)));
			
			vf.setAdapter(new HowToAdapter(mMainActivity, items));
			
			// A horizontal move of more than 45 pixels between down and up flips the page.
			// Example: down at x=100, up at x=160 gives 60 > 45, a rightward swipe, so showNext
			// runs with slide-in-from-left animations unless child 0 is displayed.
			howto.setOnTouchListener(new OnTouchListener() {
				private float lastX;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// ACTION_DOWN must be consumed, otherwise this view gets no ACTION_UP for the
					// gesture.
					case MotionEvent.ACTION_DOWN: 
						lastX = event.getX();
						return true;
					case MotionEvent.ACTION_UP: 
						float currentX = event.getX();
						if (lastX < currentX) {
							if (Math.abs(Math.abs(lastX) 
									- Math.abs(currentX)) > 45) {
								if (vf.getDisplayedChild() != 0) {
									vf.setInAnimation(mMainActivity, R.animator.slide_in_from_left);
									vf.setOutAnimation(mMainActivity, R.animator.slide_out_right);
									vf.showNext();
								}
							}
						}
						else if (lastX > currentX) {
							// A leftward swipe of the same size calls showPrevious unless child 1
							// is displayed; moves of 45 pixels or less, or equal x values, change
							// nothing but the event is still consumed.
							if (Math.abs(Math.abs(lastX) 
									- Math.abs(currentX)) > 45) {
								if (vf.getDisplayedChild() != 1) {
									vf.setInAnimation(mMainActivity, R.animator.slide_in_from_right);
									vf.setOutAnimation(mMainActivity, R.animator.slide_out_left);
									vf.showPrevious();
								}
							}
						}
						
						return true;
					}
						
					// Other actions such as ACTION_MOVE are left unconsumed.
					return false;
				}
			});
			Helper.trackView(mMainActivity, getString(R.string.screen_info_howto));
			Helper.trackAdjustEvent("c3irlu");
			
			break;
		case INFO_CONTENT_ID_FAQ:
			loadHTMLFromUrl(String.format(URL_INFO_CONTENT,
		    		Helper.getTimestamp(), 
					5));
			
			Helper.trackView(mMainActivity, getString(R.string.screen_info_faq));
			Helper.trackAdjustEvent("w8azhw");
			
			break;
		
		case INFO_CONTENT_ID_FEEDBACK:
			View feedback = inflater.inflate(R.layout.fragment_info_feedback, null);
			vgInfoContent.addView(feedback);

			final TextView tvEmail = ButterKnife.findById(feedback, R.id.form_feedback_email);

			// With stored user data the email comes from the account and the field is locked;
			// otherwise the user types it.
			if (mMainActivity.existUserdata()) {
				tvEmail.setText(mMainActivity.getUserdata().getEmail());
				tvEmail.setEnabled(false);
			}
			
	        // Create an ArrayAdapter using the string array and a custom spinner layout
	        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mMainActivity,
	        											R.array.feedback, 
	                                                    R.layout.custom_spinner_item);

			final Spinner feedback_spinner = ButterKnife.findById(feedback, R.id.form_feedback_subject);
			feedback_spinner.setAdapter(adapter);
	        
			final EditText feedback_message = ButterKnife.findById(feedback, R.id.form_feedback_message);
			feedback_message.setTypeface(Helper.getRegularTypeface(mMainActivity));
			
			
			TextView btnSubmit = ButterKnife.findById(feedback, R.id.info_feedback_submit);
			// Online, the handler shows a cancellable dialog and sends the form, using the
			// account's id and token when user data exists and 0 with an empty token otherwise;
			// offline it only shows a warning. The result arrives later through showResult.
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Click on Submit");
					if (Helper.isDeviceOnline(mMainActivity)) {
						progress = new ProgressDialog(mMainActivity);
						progress.setCancelable(true);
						progress.show();
						// setContentView runs after show because ProgressDialog installs its own
						// layout when first shown, which would replace a layout set earlier.
						progress.setContentView(R.layout.loading_feedback);
						
						if (mMainActivity.existUserdata())
							ZaldatiaRequest.getInstance().mailFeedback(mMainActivity, 
								Helper.getTimestamp(), 
								mMainActivity.getUserdata().getUserId(), 
								mMainActivity.getUserdata().getToken(), 
								mMainActivity.getUserdata().getEmail(), 
								feedback_spinner.getSelectedItem().toString(), 
								feedback_message.getText().toString(),
								Build.VERSION.RELEASE);
						else
							ZaldatiaRequest.getInstance().mailFeedback(mMainActivity, 
									Helper.getTimestamp(), 
									0, 
									"",
									tvEmail.getText().toString(),
									feedback_spinner.getSelectedItem().toString(), 
									feedback_message.getText().toString(),
									Build.VERSION.RELEASE);

					}
					else {
						Helper.showMessage(mMainActivity, getResources().getString(R.string.send_feedback_offline), "warn");
					}
				}
			});
			break;
		case INFO_CONTENT_ID_TERMS:
			loadHTMLFromUrl(String.format(URL_INFO_CONTENT,
		    		Helper.getTimestamp(), 
					6));
			
			Helper.trackView(mMainActivity, getString(R.string.screen_info_terms));
			Helper.trackAdjustEvent("2i2294");
			
			break;
		case INFO_CONTENT_ID_TERMS_REWARDS:
			loadHTMLFromUrl(String.format(URL_INFO_CONTENT,
		    		Helper.getTimestamp(), 
					7));
			
			Helper.trackView(mMainActivity, getString(R.string.screen_info_terms_rewards));
			Helper.trackAdjustEvent("ruqppr");
			
			break;
		case INFO_CONTENT_ID_DATA_PRIVACY:
			loadHTMLFromUrl(String.format(URL_INFO_CONTENT,
		    		Helper.getTimestamp(), 
					4));
			
			Helper.trackView(mMainActivity, getString(R.string.screen_info_data_privacy));
			Helper.trackAdjustEvent("biseib");
			
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a content id to its title string; RATE has a title even though showContent builds
	 * nothing for it, and any other id gets the generic info title. Resources come from the passed
	 * context, not the fragment.
	 */
	public String getTitleForContentType(Context context, int contentType) {
		String title = "";
		switch (contentType) {
		case INFO_CONTENT_ID_IMPRINT:
			title = context.getResources().getString(R.string.screen_info_imprint);
			break;
		case INFO_CONTENT_ID_ABOUTUS:
			title = context.getResources().getString(R.string.screen_info_aboutus);
			break;
		case INFO_CONTENT_ID_HOWTO:
			title = context.getResources().getString(R.string.screen_info_howto);
			break;
		case INFO_CONTENT_ID_FAQ:
			title = context.getResources().getString(R.string.screen_info_faq);
			break;
		case INFO_CONTENT_ID_RATE: 
			title = context.getResources().getString(R.string.screen_info_rate);
			break;
		case INFO_CONTENT_ID_FEEDBACK: 
			title = context.getResources().getString(R.string.screen_info_feedback);
			break;
		case INFO_CONTENT_ID_TERMS:
			title = context.getResources().getString(R.string.screen_info_terms);
			break;
		case INFO_CONTENT_ID_TERMS_REWARDS:
			title = context.getResources().getString(R.string.screen_info_terms_rewards);
			break;
		case INFO_CONTENT_ID_DATA_PRIVACY:
			title = context.getResources().getString(R.string.screen_info_data_privacy);
			break;
		default:
			title = context.getResources().getString(R.string.screen_info);
			break;
		}
		
		return title;
	}
	
	@SuppressWarnings("deprecation")
	private void loadHTMLFromUrl(String urlstring) {
		// A new WebView is created on every call and added to the container whether or not the
		// device is online.
		WebView webview = new WebView(mMainActivity);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		if(Helper.isDeviceOnline(mMainActivity)) {
			// The client is set only on the online path; offline the fallback string is rendered
			// as HTML without it.
			webview.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// pbLoading can be null once onDestroyView has unbound it while a page is
					// still loading.
					if (pbLoading != null)
						pbLoading.setVisibility(View.VISIBLE);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {			
					// mailto links open an email intent built from the parsed address, subject,
					// body and cc, then reload the page; every other link loads in this same
					// WebView. Returning true marks the URL as handled here.
					if (url.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(url);
						Intent i = Helper.newEmailIntent(mMainActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
						startActivity(i);
						view.reload();
					} else {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (pbLoading != null)
						pbLoading.setVisibility(View.GONE);
				}
				
				@Override
				public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
					Log.d(TAG, "ERROR -> " + error.toString());
					
					view.loadData(getResources().getString(R.string.info_not_loaded), 
							"text/html", "UTF-8");
				}
			});
			
			try {
				// The URL is sent as a POST: the part before '?' is the target and the query
				// string becomes the body, encoded with the default charset. Example:
				// 'base/getInfoContent.php?ts=123&id=5' posts 'ts=123&id=5'. Without a '?',
				// data[1] throws, and the catch only logs it.
				String[] data = urlstring.split("\\?");
				
				webview.postUrl(data[0], data[1].getBytes());
				
			} catch (Exception ex) {
				Log.d(TAG, "loadHTMLFromUrl POST error " + ex.getMessage());
			}
		}
		else {
			webview.loadData(getResources().getString(R.string.info_not_loaded), 
					"text/html", "UTF-8");
		}
		
		vgInfoContent.addView(webview);
	}
	
	/**
	 * Otto subscriber for request results, delivered only while registered; the work is moved to
	 * the UI thread because dialogs and messages must be touched there.
	 */
	@Subscribe public void showResult(final YErrorMessageResponse response) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					// Only the 'info6' tag is acted on: an errorMessage of 0 shows success and
					// returns to the info screen, any other value warns. Other tags show nothing,
					// but the progress dialog is still dismissed below, as it is for a null
					// response.
					if (response.getTag().equals("info6")) {
						if (response.getErrorMessage() == 0) {
							Helper.showMessage(mMainActivity, getResources().getString(R.string.info_send_feedback_success));
							mMainActivity.showInfo();
						}
						else {
							Helper.showMessage(mMainActivity, getResources().getString(R.string.info_send_feedback_failure), "warn");
						}
								
					}
				}
				else {
					Helper.showMessage(mMainActivity, getResources().getString(R.string.info_failure), "warn");
				}
				
				if (progress != null && progress.isShowing())
					progress.dismiss();
			}
		});
						
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregister in onPause, so showResult gets events only while the fragment is
		// resumed.
		EventBus.getInstance().register(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast throws ClassCastException if the host is not a MainActivity; every use of
		// mMainActivity relies on this running first.
		mMainActivity = (MainActivity)activity;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getInstance().unregister(this);
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Unbinding nulls vgInfoContent and pbLoading, which is why the WebView callbacks check
	    // pbLoading for null.
	    ButterKnife.unbind(this);
	}
	
}
