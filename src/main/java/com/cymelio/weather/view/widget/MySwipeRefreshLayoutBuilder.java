/*
 * Finds the SwipeRefreshLayout with id mSwipeRefreshLayout inside the given view and wires in the
 * refresh listener. It also sets four progress colors, the default spinner size and a progress
 * offset. The configured layout is then available through the getter.
 */
package com.cymelio.weather.view.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.cymelio.weather.R;

/**
 * Finds the SwipeRefreshLayout in a view and configures it
 */
public class MySwipeRefreshLayoutBuilder {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public MySwipeRefreshLayoutBuilder(View view, SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(listener);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3, R.color
                        .swipe_color_4);

        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Without scaling, the spinner starts at 0 and rests 100 pixels below the top.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, 100);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }
}
