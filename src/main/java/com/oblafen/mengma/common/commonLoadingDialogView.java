/*
 * A RelativeLayout filled from common_loading_view by the AndroidAnnotations generated subclass,
 * which binds the three wheels and the text. init gives each wheel an endless turn about its own
 * centre with a different period: 1, 1.4 and 1.8 seconds. Because the periods differ, the wheels
 * drift against each other.
 */
package com.oblafen.mengma.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Loading indicator: three wheel images that keep turning above a "loading" text.
 */
@EViewGroup(R.layout.common_loading_view)
public class commonLoadingDialogView extends RelativeLayout {

    @ViewById
    ImageView ivLogoWheel1;
    @ViewById
    ImageView ivLogoWheel2;
    @ViewById
    ImageView ivLogoWheel3;
    @ViewById
    TextView tvLoading;

    public commonLoadingDialogView(Context context) {
        super(context);
    }

    public commonLoadingDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public commonLoadingDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public commonLoadingDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The wheel fields are only set once the layout is bound, so this must run after that or the
     * fields are null.
     */
    void init() {
        ivLogoWheel1.startAnimation(rotate(1000));
        ivLogoWheel2.startAnimation(rotate(1400));
        ivLogoWheel3.startAnimation(rotate(1800));
    }

    /**
     * One full turn about the image's centre per duration, repeated without end. The linear
     * interpolator keeps the speed even across repeats.
     */
    private Animation rotate(long duration) {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
