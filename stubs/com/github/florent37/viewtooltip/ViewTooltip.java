// Stand-in for com.github.florent37:viewtooltip (not served here): the builder calls the app makes.
// The app never calls show(), so this shows nothing and stores none of the settings; each
// builder method only returns this tooltip.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.view.View;

public class ViewTooltip {

    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    public interface TooltipAnimation { }

    public static class FadeTooltipAnimation implements TooltipAnimation {
        public FadeTooltipAnimation(long fadeDuration) { }
    }

    public interface ListenerDisplay {
        void onDisplay(View view);
    }

    public interface ListenerHide {
        void onHide(View view);
    }

    private ViewTooltip() { }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip();
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip();
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) { return this; }

    public ViewTooltip corner(int corner) { return this; }

    public ViewTooltip padding(int left, int top, int right, int bottom) { return this; }

    public ViewTooltip position(Position position) { return this; }

    public ViewTooltip clickToHide(boolean clickToHide) { return this; }

    public ViewTooltip textSize(int unit, float textSize) { return this; }

    public ViewTooltip animation(TooltipAnimation animation) { return this; }

    public ViewTooltip onDisplay(ListenerDisplay listener) { return this; }

    public ViewTooltip onHide(ListenerHide listener) { return this; }

    public ViewTooltip text(String text) { return this; }

    public ViewTooltip arrowSourceMargin(int margin) { return this; }

    public ViewTooltip arrowTargetMargin(int margin) { return this; }
}
