/*
 * Shows the header of a pull-to-refresh list: a label, an arrow and a progress spinner, inflated
 * from a layout. The caller moves it through states. reset and pullToRefresh show the pull label,
 * releaseToRefresh flips the arrow and shows the release label, and setRefreshing swaps the arrow
 * for the spinner with the refreshing label. The two rotations are built once and reused. The
 * labels can be replaced at any time and appear on the next state change.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PullToRefreshHeader extends FrameLayout {
    private final TextView text;
    private final ImageView arrow;
    private final ProgressBar progress;
    private final Animation flipAnimation;
    private final Animation reverseFlipAnimation;
    private String releaseLabel;
    private String pullLabel;
    private String refreshingLabel;

    public PullToRefreshHeader(Context context, int direction, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context);
        // Inflating with this header as the root attaches the layout to it, so the child views are
        // looked up through the returned group.
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        this.text = (TextView) inflate.findViewById(R.id.pull_to_refresh_text);
        this.arrow = (ImageView) inflate.findViewById(R.id.pull_to_refresh_image);
        this.progress = (ProgressBar) inflate.findViewById(R.id.pull_to_refresh_progress);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Turns the arrow about its own center from 0 to -180 degrees in 150 ms; setFillAfter
        // keeps it turned after the animation ends.
        this.flipAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.flipAnimation.setInterpolator(linearInterpolator);
        this.flipAnimation.setDuration(150);
        this.flipAnimation.setFillAfter(true);
        // Turns the arrow from -180 back to 0, undoing the flip when the user pulls back after a
        // release.
        this.reverseFlipAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.reverseFlipAnimation.setInterpolator(linearInterpolator);
        this.reverseFlipAnimation.setDuration(150);
        this.reverseFlipAnimation.setFillAfter(true);
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
        // Direction 2 shows an up arrow; any other value shows the down arrow.
        switch (direction) {
            case 2:
                this.arrow.setImageResource(R.drawable.pulltorefresh_up_arrow);
                return;
            default:
                this.arrow.setImageResource(R.drawable.pulltorefresh_down_arrow);
                return;
        }
    }

    public final void reset() {
        this.text.setText(this.pullLabel);
        this.arrow.setVisibility(View.VISIBLE);
        this.progress.setVisibility(View.GONE);
    }

    public final void releaseToRefresh() {
        this.text.setText(this.releaseLabel);
        // Clearing first stops a running rotation so the new one starts from its own starting
        // angle.
        this.arrow.clearAnimation();
        this.arrow.startAnimation(this.flipAnimation);
    }

    public final void setRefreshing() {
        this.text.setText(this.refreshingLabel);
        this.arrow.clearAnimation();
        // INVISIBLE, unlike GONE, keeps the arrow's space in the layout while the spinner is
        // shown.
        this.arrow.setVisibility(View.INVISIBLE);
        this.progress.setVisibility(View.VISIBLE);
    }

    public final void pullToRefresh() {
        this.text.setText(this.pullLabel);
        this.arrow.clearAnimation();
        this.arrow.startAnimation(this.reverseFlipAnimation);
    }

    /**
     * Label setters only store the text; it appears on the next reset or state call.
     */
    public final void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public final void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public final void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public final void setTextColor(int color) {
        this.text.setTextColor(color);
    }
}
