/*
 * Sizes an ImageView from its drawable's intrinsic aspect ratio. Bits in one flags attribute
 * choose whether height follows width, width follows height, or both; with both, the image is
 * scaled to fit the available box. Before sizing, onMeasure can lower the available width and
 * height to a fraction of an ancestor's size, finding that ancestor by id as it walks up the
 * parent chain. Each sized case passes EXACTLY specs to ImageView.onMeasure, and when no case
 * applies the incoming specs pass through unchanged.
 */
package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    /**
     * Set by bit 1 of the flags, so the height is derived from the width.
     */
    private final boolean heightFollowsWidth;
    /**
     * Set by bit 2, so the width is derived from the height; with both bits set the image must fit
     * inside both limits.
     */
    private final boolean widthFollowsHeight;
    private final double widthRatio;
    private final double heightRatio;
    private final int parentViewId;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

        // Default flags 0 means neither dimension follows, so measuring falls through to ImageView.
        heightFollowsWidth = (styledAttrs.getInt(R.styleable.AspectRatioImageView_aspectRatioFlags, 0  /* default value */) & 1) == 1;
        widthFollowsHeight = (styledAttrs.getInt(R.styleable.AspectRatioImageView_aspectRatioFlags, 0  /* default value */) & 2) == 2;
        // -1 when the attribute is absent, which turns off the ancestor lookup.
        parentViewId = styledAttrs.getResourceId(R.styleable.AspectRatioImageView_parentViewId, -1);
        // Fraction of the ancestor's width used as a cap; 1 by default.
        widthRatio = styledAttrs.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
        heightRatio = styledAttrs.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);
        styledAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int pLeft = this.getPaddingLeft();
        final int pRight = this.getPaddingRight();
        final int pTop = this.getPaddingTop();
        final int pBottom = this.getPaddingBottom();

        final int hPadding = pLeft+pRight;
        final int vPadding = pTop+pBottom;

        // Space left for the image inside the padding; the steps below may lower it but never
        // raise it.
        double maxW = widthSize - hPadding;
        double maxH = heightSize - vPadding;

        // The ancestor is not searched when both ratios are 1, even if an id is set.
        if ((parentViewId != -1) && (widthRatio != 1 || heightRatio != 1)) {
            View view = (View) this.getParent();
            while (view != null) {
                if (view.getId() == parentViewId) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams != null) {
                        // A positive layout width wins over the measured width, because
                        // MATCH_PARENT and WRAP_CONTENT are negative. Example: measured 800, ratio
                        // 0.5 and padding 20 give 380.
                        double newMaxW = ((layoutParams.width > 0) ? layoutParams.width : (view.getMeasuredWidth())) * widthRatio - hPadding;
                        double newMaxH;
                        if (layoutParams.height > 0) {
                            newMaxH = layoutParams.height * heightRatio - vPadding;
                        } else {
                            newMaxH = (view.getMeasuredHeight()) * heightRatio - vPadding;
                        }
                        // Caps can only lower the limits, and a cap that is not positive is
                        // ignored.
                        if (newMaxW > 0 && maxW > newMaxW) {
                            maxW = newMaxW;
                        }
                        if (newMaxH > 0 && maxH > newMaxH) {
                            maxH = newMaxH;
                        }
                    }
                    break;
                }
                // The window's root has a parent that is no View, and ends the walk uncapped.
                view = (view.getParent() instanceof View) ? (View) view.getParent() : null;
            }
        }

        Drawable image = this.getDrawable();
        if (image != null) {
            if (heightFollowsWidth && widthFollowsHeight) {
                final double imageW = image.getIntrinsicWidth();
                final double imageH = image.getIntrinsicHeight();
                if (imageW > 0 && imageH > 0) {
                    // The smaller scale factor keeps the image inside both limits. Example: limits
                    // 300 by 400 and an image 600 by 400 give factors 0.5 and 1.0, so 0.5 yields
                    // 300 by 200 plus padding.
                    final double factor = Math.min(
                            Math.abs(maxW / imageW),
                            Math.abs(maxH / imageH)
                    );
                    // Adding 0.5 before the int cast rounds to the nearest pixel.
                    final int width = (int) (factor * imageW + 0.5) + hPadding;
                    final int height = (int) (factor * imageH + 0.5) + vPadding;
                    final int msW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    final int msH = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    super.onMeasure(msW, msH);
                    return;
                }
            } else {
                if (heightFollowsWidth) {
                    final double imgWidth = image.getIntrinsicWidth();
                    if (imgWidth > 0) {
                        final double imgHeight = image.getIntrinsicHeight();
                        // The width spec passes through unchanged and only the height is forced.
                        // Example: maxW 300 and an image 600 by 400 give a height of 200 plus
                        // vertical padding.
                        final int msW = widthMeasureSpec;
                        final int msH = MeasureSpec.makeMeasureSpec(
                                vPadding + (int) (0.5 + maxW*imgHeight/imgWidth), MeasureSpec.EXACTLY);
                        super.onMeasure(msW, msH);
                        return;
                    }
                } else if (widthFollowsHeight) {
                    final double imgHeight = image.getIntrinsicHeight();
                    // A drawable with no intrinsic height reports -1, so it falls through to
                    // default measuring.
                    if (imgHeight > 0) {
                        final double imgWidth = image.getIntrinsicWidth();
                        final int msW = MeasureSpec.makeMeasureSpec(
                                hPadding + (int) (0.5 + maxH*imgWidth/imgHeight), MeasureSpec.EXACTLY);
                        final int msH = heightMeasureSpec;
                        super.onMeasure(msW, msH);
                        return;
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
