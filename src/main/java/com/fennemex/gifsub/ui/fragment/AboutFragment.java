/*
 * Shows the about screen: it inflates the layout, binds the version text and gif view once the
 * view exists, and plays a gif from the app cache directory. A gif file already in the cache is
 * reused. Otherwise the gif is first copied there from the assets, and nothing plays if that copy
 * reports failure.
 */
package com.fennemex.gifsub.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennemex.gifsub.R;
import com.fennemex.gifsub.ui.widgets.GifView;
import com.fennemex.gifsub.utils.GifUtils;

import java.io.File;

public class AboutFragment extends Fragment {
    private static final String TAG = AboutFragment.class.getSimpleName();

    @BindView(R.id.gif_view)
    GifView mGifView;
    @BindView(R.id.tv_version)
    TextView mTvVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to follow view creation; until this call, mGifView and mTvVersion are null.
        ButterKnife.bind(this, view);
        mTvVersion.setText("V1.0.1");

        // Use the cached gif, creating it first if it is missing
        final File file = new File(getContext().getCacheDir(), "banana.gif");
        // The || short-circuits, so copyAssets runs only when the cached file is absent, such as
        // on the first visit or after the cache was cleared.
        if (file.exists() || GifUtils.copyAssets(getContext(), "banana.gif", file.getAbsolutePath())) {
            mGifView.setGifPath(file.getAbsolutePath());
            mGifView.play();
        }
    }
}
