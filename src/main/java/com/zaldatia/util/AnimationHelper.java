/*
 * Draws two overlay effects with views and property animations. showZaldatiaBubble builds a
 * circular view on the UI thread, places it in the activity's content frame, grows it in, and
 * after a delay or a tap fades and removes it, optionally opening a link afterwards.
 * zoomImageFromThumb moves and scales an expanded ImageView from the thumbnail's on-screen bounds
 * to its container's bounds, and a tap runs the same animation back. Both effects share the zoom
 * animator and dp conversion helpers.
 */
package com.zaldatia.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.obj.YLocation;

/**
 * The earned-points bubble and the zoom of a product or reward image.
 */
public class AnimationHelper {

    /**
     * Measured from when the bubble is added. The 400 ms grow-in falls inside it, and the 300 ms
     * fade-out comes after it.
     */
    private static final long BUBBLE_DURATION = 2500;
    /**
     * Used for both directions of the image zoom.
     */
    private static final long ZOOM_DURATION = 300;

    /**
     * Each public overload passes nulls for the parts it lacks, so showBubble draws only a header,
     * logo or link that is non-null.
     */
    public static void showZaldatiaBubble(Activity activity, int zaldatia) {
        showBubble(activity, null, null, null, zaldatia);
    }

    public static void showZaldatiaBubble(Activity activity, String header, int zaldatia) {
        showBubble(activity, header, null, null, zaldatia);
    }

    /**
     * After the bubble ends (or is tapped away) the link is opened.
     */
    public static void showZaldatiaBubble(Activity activity, Uri link, int zaldatia) {
        showBubble(activity, null, null, link, zaldatia);
    }

    /**
     * The bubble shows the location's logo above the points.
     */
    public static void showZaldatiaBubble(Activity activity, YLocation location, int zaldatia) {
        // location is dereferenced here, so it must be non-null.
        showBubble(activity, null, location.getImageUrl(), null, zaldatia);
    }

    private static void showBubble(final Activity activity, final String header, final String logoUrl, final Uri link, final int zaldatia) {
        // Views may only be changed on the UI thread, so callers on other threads can use these
        // methods too.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // android.R.id.content is the activity's content frame. Without a content view
                // there is nothing to draw on, so the call does nothing.
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                // 160 dp is used for both width and height, which keeps the oval a circle.
                int size = dp(activity, 160);
                final LinearLayout bubble = new LinearLayout(activity);
                bubble.setOrientation(LinearLayout.VERTICAL);
                bubble.setGravity(Gravity.CENTER);
                bubble.setPadding(dp(activity, 16), dp(activity, 16), dp(activity, 16), dp(activity, 16));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(activity.getResources().getColor(R.color.zaldatia));
                circle.setStroke(dp(activity, 3), Color.WHITE);
                bubble.setBackground(circle);
                // Elevation lifts the bubble above the other views in the content frame.
                bubble.setElevation(dp(activity, 16));

                if (logoUrl != null) {
                    ImageView logo = new ImageView(activity);
                    bubble.addView(logo, new LinearLayout.LayoutParams(dp(activity, 56), dp(activity, 56)));
                    // Picasso loads the logo asynchronously, so the bubble appears before the
                    // image has arrived.
                    Picasso.with(activity).load(logoUrl).fit().centerInside().into(logo);
                }
                if (!TextUtils.isEmpty(header)) {
                    TextView tvHeader = new TextView(activity);
                    tvHeader.setText(header);
                    tvHeader.setTextColor(Color.WHITE);
                    tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tvHeader.setGravity(Gravity.CENTER);
                    tvHeader.setMaxLines(3);
                    tvHeader.setEllipsize(TextUtils.TruncateAt.END);
                    bubble.addView(tvHeader);
                }
                TextView tvZaldatia = new TextView(activity);
                // The text is "+" joined to the number; for example, 25 shows as "+25".
                tvZaldatia.setText("+" + zaldatia);
                tvZaldatia.setTextColor(Color.WHITE);
                tvZaldatia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                tvZaldatia.setGravity(Gravity.CENTER);
                bubble.addView(tvZaldatia);

                // FrameLayout parameters with Gravity.CENTER put the bubble in the middle of the
                // content frame.
                content.addView(bubble, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

                // A one-element array gives the final, captured runnable a flag it can change.
                // Without it, a tap followed by the timer would run the fade twice and open the
                // link twice.
                final boolean[] ended = new boolean[1];
                final Runnable end = new Runnable() {
                    @Override
                    public void run() {
                        if (ended[0]) {
                            return;
                        }
                        ended[0] = true;
                        bubble.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(300).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view is removed only after the fade ends. The link then
                                // opens as a browsable VIEW intent.
                                content.removeView(bubble);
                                if (link != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, link);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                    }
                };
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        end.run();
                    }
                });
                // Starting invisible at scale 0 lets the overshoot animation grow the bubble
                // slightly past full size and settle back.
                bubble.setAlpha(0f);
                bubble.setScaleX(0f);
                bubble.setScaleY(0f);
                bubble.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(400).setInterpolator(new OvershootInterpolator());
                // end also runs on a tap, and the flag makes the later timed call do nothing.
                bubble.postDelayed(end, BUBBLE_DURATION);
            }
        });
    }

    /**
     * Loads imageUrl into expanded and zooms it from the thumb's bounds to the container's bounds
     * (expanded is expected to fill the container). A tap on the expanded image zooms it back and
     * hides it.
     */
    public static void zoomImageFromThumb(Activity activity, final ImageView thumb, final ImageView expanded, ViewGroup container, String imageUrl) {
        // Without a URL the thumb's drawable is shown as it is. Otherwise that drawable stays as a
        // placeholder until Picasso delivers the image.
        if (TextUtils.isEmpty(imageUrl)) {
            expanded.setImageDrawable(thumb.getDrawable());
        } else {
            Picasso.with(activity).load(imageUrl).placeholder(thumb.getDrawable()).fit().centerInside().into(expanded);
        }

        // Both bounds relative to the container.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        android.graphics.Point offset = new android.graphics.Point();
        // Both rects are in screen coordinates. Subtracting the container's offset makes them
        // relative to the container, which is the frame expanded's X and Y use.
        thumb.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds, offset);
        startBounds.offset(-offset.x, -offset.y);
        finalBounds.offset(-offset.x, -offset.y);

        // Keep the thumb's aspect: widen the start bounds to the final aspect ratio.
        final float startScale;
        // A view that is not laid out or not visible gives an empty rect. Then the image simply
        // appears at the final bounds at scale 1.
        if (startBounds.isEmpty() || finalBounds.isEmpty()) {
            // not laid out: no zoom, just show it
            startBounds.set(finalBounds);
            startScale = 1f;
        } else if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            // Rect fields are ints, so the compound assignment truncates the float result toward
            // zero.
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Example: final 500x1000 and thumb 100x100 give startScale 100/500 = 0.2 and
            // startHeight 200. deltaHeight is then 50, so the start bounds grow to 100x200.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumb is hidden while the expanded copy is shown, so only the moving image is seen.
        thumb.setAlpha(0f);
        expanded.setVisibility(View.VISIBLE);
        // With the pivot at the top-left, scaling keeps that corner in place, which matches
        // animating X and Y to the bounds' left and top.
        expanded.setPivotX(0f);
        expanded.setPivotY(0f);
        zoom(expanded, startBounds.left, startBounds.top, startScale, finalBounds.left, finalBounds.top, 1f, null);

        expanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is cleared first so that taps during the zoom back start no second
                // animation.
                expanded.setOnClickListener(null);
                // Starts from the current X, Y and scale, so a tap during the zoom-in reverses
                // smoothly from wherever the image is.
                zoom(expanded, expanded.getX(), expanded.getY(), expanded.getScaleX(), startBounds.left, startBounds.top, startScale, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only after the zoom back ends are the thumb shown again and the expanded
                        // view hidden.
                        thumb.setAlpha(1f);
                        expanded.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private static void zoom(View view, float fromX, float fromY, float fromScale, float toX, float toY, float toScale, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        // All four animators in the set start together and share the duration and interpolator set
        // below.
        set.play(ObjectAnimator.ofFloat(view, View.X, fromX, toX))
                .with(ObjectAnimator.ofFloat(view, View.Y, fromY, toY))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale));
        set.setDuration(ZOOM_DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    private static int dp(Activity activity, float dp) {
        // Converts dp to pixels with the screen density and rounds. For example, 160 dp at density
        // 2.0 gives 320 px, and 3 dp at 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
