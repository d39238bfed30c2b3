/*
 * Lists the user's saved gifs in a justified grid, newest first, and opens a tapped gif in the
 * editor. onCreate opens a Realm, runs a live query and builds the adapter over it; onViewCreated
 * then wires that adapter into the RecyclerView. Realm change events redraw the whole list. The
 * Realm opened in onCreate is closed in onDestroy, so the query and adapter are valid only between
 * those calls.
 */
package com.fennemex.gifsub.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.fennemex.gifsub.R;
import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.ui.EditorActivity;
import com.fennemex.gifsub.ui.adapter.GifAdapter;
import com.fennemex.gifsub.utils.DensityUtils;
import com.fennemex.gifsub.utils.ImageLoader;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

public class MyGifsFragment extends Fragment implements GifAdapter.GifClickListener, RealmChangeListener<RealmResults<Gif>> {
    private static final String TAG = MyGifsFragment.class.getSimpleName();

    @BindView(R.id.lv_templates)
    RecyclerView mLvTemplates;
    /**
     * Live query results shared by the adapter and the change listener; they stay tied to realm.
     */
    private RealmResults<Gif> results;
    private GifAdapter adapter;
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
        // The record with id temp_edit_gif is left out because ShareGifsFragment writes that id as
        // a scratch copy for editing, so it never appears here as a saved gif.
        results = realm.where(Gif.class)
                .notEqualTo("id", "temp_edit_gif")
                .findAll().sort("time", Sort.DESCENDING);
        results.addChangeListener(this);
        adapter = new GifAdapter(getContext(), realm, results, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        GreedoLayoutManager layoutManager = new GreedoLayoutManager(adapter);
        mLvTemplates.setLayoutManager(layoutManager);
        mLvTemplates.setAdapter(adapter);
        mLvTemplates.addOnScrollListener(ImageLoader.getScrollListener(getContext()));
        // 2 dp converted to pixels and passed to GreedoSpacingItemDecoration as the gap between
        // items.
        int desiredRowHeight = DensityUtils.dpToPx(getContext(), 2);
        mLvTemplates.addItemDecoration(new GreedoSpacingItemDecoration(desiredRowHeight));
    }

    @Override
    public void onChange(RealmResults<Gif> element) {
        // Any change to the query, whether an insert, delete or edit, redraws every item rather
        // than only the changed ones.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGifClick(String gifId) {
        Log.d(TAG, "onItemClick() called with: gifId = [" + gifId + "]");
        Intent intent = new Intent(getActivity(), EditorActivity.class);
        // The gif is passed by its id under gif_id, not as an object.
        intent.putExtra("gif_id", gifId);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.onAttachedToRecyclerView(mLvTemplates);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.onDetachedFromRecyclerView(mLvTemplates);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
