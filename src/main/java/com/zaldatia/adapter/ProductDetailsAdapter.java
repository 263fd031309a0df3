/*
 * Fills one slider page per product with its name, HTML description, image and a scan control.
 * getView reuses a recycled item view through its tagged ViewHolder and reads the product at that
 * position from the list given to the constructor. It then asks the local database whether that
 * product was already scanned today under its scan frequency. The answer picks one of two states:
 * a done state with a tick circle and clicks turned off, or a scan state. In the scan state, four
 * views share one listener that either asks to turn on location services or hands the product to
 * the parent fragment's scanProduct. The product image loads through Picasso, and tapping it zooms
 * into the holder's zoom view.
 */
package com.zaldatia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.fragments.LocationProductDetailsFragment;
import com.zaldatia.obj.YProduct;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsAdapter extends ArrayAdapter<YProduct> {

	private static final String TAG = ProductDetailsAdapter.class.getSimpleName();

	private final Activity mContext;
	/**
	 * getView indexes this list directly by position instead of calling getItem.
	 */
	private final List mItems;
	private final LocationProductDetailsFragment mParentFragment;
	/**
	 * Passed to getImageUrl for both the slider image and the zoomed image, so both ask for the
	 * same URL.
	 */
	private final int mPartnerId; 

	public ProductDetailsAdapter(Activity context, LocationProductDetailsFragment parentFragment, ArrayList items, int partnerId) {
		super(context, R.layout.item_product_slider, items);
		mContext = context;
		mParentFragment = parentFragment;
		mItems = items;
		mPartnerId = partnerId;
	}

	/**
	 * ButterKnife fills these fields in the constructor, so each id must exist in
	 * item_product_slider.
	 */
	static class ViewHolder {
		@Bind(R.id.slider_product_image_loading)
		ProgressBar pbProductLoading;
		@Bind(R.id.slider_product_image)
		ImageView ivProductImage;
		@Bind(R.id.slider_product_header)
		TextView tvHeader;
		@Bind(R.id.slider_product_description)
		TextView tvDescription;
		@Bind(R.id.slider_product_yointsforscan)
		TextView tvZaldatiaForScan;
		@Bind(R.id.slider_product_textscan)
		TextView tvScan;
		@Bind(R.id.slider_product_zaldatia_circle)
		ImageView ivZaldatiaCircle;
		@Bind(R.id.slider_product_scan)
		ImageView ivScan;
		@Bind(R.id.product_image_zoom)
		ImageView ivZoom;
		@Bind(R.id.slider_product_container)
		ViewGroup vgContainer;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (itemView == null) {
			// Get a new instance of the item_product_slider layout
			itemView = mContext.getLayoutInflater().inflate(R.layout.item_product_slider, parent, false);

			// Create a new ViewHolder and extract the Views
			viewHolder = new ViewHolder(itemView);
			// Storing the holder in the tag lets a recycled view handed back later return it
			// through getTag, without a second lookup.
			itemView.setTag(viewHolder);
		} else {
			// The ViewHolder already exists, so there is no need to
			// re-inflate the View or lookup its subviews
			viewHolder = (ViewHolder) itemView.getTag();
		}

		final YProduct product = (YProduct) mItems.get(position);

		boolean existScanToday;
		final DBControl db = DBControl.getInstance(mContext);
		// The database is opened and closed around this single query on every getView call, so
		// each page drawn costs one open, query and close.
		db.open();

		existScanToday = db.existScanForProductInLocationToday(product, product.getScanFrequency());
		db.close();

		// Turning clickable off matters because a recycled view may still carry the scan listener
		// it got while showing an earlier product.
		if (existScanToday) {
			// Cleared because a recycled view may still show the previous product's zaldatia count.
			viewHolder.tvZaldatiaForScan.setText("");
			viewHolder.tvScan.setText(mContext.getResources().getString(R.string.scan_products_done));
			viewHolder.tvScan.setClickable(false);
		
			viewHolder.tvZaldatiaForScan.setClickable(false);
			
			Picasso.with(mContext).load(R.drawable.zaldatia_circle_tick).noPlaceholder().fit().into(viewHolder.ivZaldatiaCircle);
			viewHolder.ivZaldatiaCircle.setClickable(false);
			
			viewHolder.ivScan.setClickable(false);
		} 
		else {
			// One listener serves the count, the text, the circle and the scan icon. It captures
			// this bind's final product, so each page scans its own product. scanProduct runs only
			// while location services are active. Otherwise a dialog offers to open the system
			// location settings.
			View.OnClickListener scanListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Helper.isLocationServiceActive(mContext)) {
						new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.icon)
						.setTitle(" ")
						.setMessage(mContext.getResources().getString(R.string.activate_location_service))
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							// Yes opens the location source settings screen, and No just closes
							// the dialog because its listener is null. Nothing retries the scan
							// afterwards, so the user has to tap again.
							public void onClick(DialogInterface arg0, int arg1) {
								Intent myIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mContext.startActivity(myIntent);
							}
						}).create().show();
					} 
					else {
						mParentFragment.scanProduct(product);
					}
				}
			};
			
			// Concatenating with "" passes a String. setText(int) would treat the number as a
			// string resource id. For example, 25 zaldatia shows "25".
			viewHolder.tvZaldatiaForScan.setText("" + product.getZaldatiaForScan());
			// Turning clickable back on undoes the done state, which a recycled view may still
			// hold.
			viewHolder.tvZaldatiaForScan.setClickable(true);
			viewHolder.tvZaldatiaForScan.setOnClickListener(scanListener);

			viewHolder.tvScan.setText(mContext.getResources().getString(R.string.scan_products_now));
			viewHolder.tvScan.setClickable(true);
			viewHolder.tvScan.setOnClickListener(scanListener);
			
			Picasso.with(mContext).load(R.drawable.zaldatia_circle).noPlaceholder().fit().into(viewHolder.ivZaldatiaCircle);
			viewHolder.ivZaldatiaCircle.setClickable(true);
			viewHolder.ivZaldatiaCircle.setOnClickListener(scanListener);
			
			viewHolder.ivScan.setClickable(true);
			viewHolder.ivScan.setOnClickListener(scanListener);
		}

		viewHolder.tvHeader.setText(product.getProductName());
		// The description is parsed as HTML into styled text, while the name is set as plain text.
		viewHolder.tvDescription.setText(Html.fromHtml(product.getProductDescription()));

		// The spinner is shown before every load because a recycled view may have hidden it
		// earlier. Both callbacks hide it, so it goes away whether the image arrives or the
		// no_image drawable is shown on error.
		viewHolder.pbProductLoading.setVisibility(View.VISIBLE);
			
		Picasso.with(mContext)
			.load(product.getImageUrl(mPartnerId))
			.placeholder(R.drawable.trans)
			.error(R.drawable.no_image)
			.fit().centerInside()
			.into(viewHolder.ivProductImage, new Callback() {

			@Override
			public void onSuccess() {
				viewHolder.pbProductLoading.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				viewHolder.pbProductLoading.setVisibility(View.GONE);
			}
		});

		// The zoom listener is reset on each bind so that a recycled view zooms the current
		// product's image rather than the previous one.
		viewHolder.ivProductImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationHelper.zoomImageFromThumb(mContext, viewHolder.ivProductImage, viewHolder.ivZoom, viewHolder.vgContainer, product.getImageUrl(mPartnerId));
			}
		});
		
		return itemView;
	}
}
