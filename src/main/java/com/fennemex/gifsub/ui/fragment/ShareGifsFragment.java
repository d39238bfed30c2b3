/*
 * Lists shared gifs in a justified grid, ordered by the share field, and opens a tapped one in the
 * editor as an editable copy. onCreate opens a Realm, runs a live query, builds the adapter and
 * requests a sync of shared gifs; onViewCreated wires the adapter into the RecyclerView. Realm
 * change events redraw the whole list. Every query and write here uses the one Realm that lives
 * from onCreate to onDestroy.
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
import com.fennemex.gifsub.model.SharedGif;
import com.fennemex.gifsub.sync.SyncLauncher;
import com.fennemex.gifsub.ui.EditorActivity;
import com.fennemex.gifsub.ui.adapter.SharedGifAdapter;
import com.fennemex.gifsub.utils.DensityUtils;
import com.fennemex.gifsub.utils.ImageLoader;
import com.fennemex.gifsub.utils.GifUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

public class ShareGifsFragment extends Fragment implements SharedGifAdapter.SharedGifClickListener, RealmChangeListener<RealmResults<SharedGif>> {
    private static final String TAG = ShareGifsFragment.class.getSimpleName();

    @BindView(R.id.lv_templates)
    RecyclerView mLvTemplates;
    private RealmResults<SharedGif> results;
    private SharedGifAdapter adapter;
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
        results = realm.where(SharedGif.class)
                .findAll().sort(new String[]{"share", "time"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING});
        results.addChangeListener(this);
        adapter = new SharedGifAdapter(getContext(), realm, results, this);

        // A sync is requested each time the fragment is created, not only on first launch.
        SyncLauncher.requestShareGifSync(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        GreedoLayoutManager layoutManager = new GreedoLayoutManager(adapter);
        mLvTemplates.setLayoutManager(layoutManager);
        mLvTemplates.setAdapter(adapter);
        mLvTemplates.addOnScrollListener(ImageLoader.getScrollListener(getContext()));
        int desiredRowHeight = DensityUtils.dpToPx(getContext(), 2);
        mLvTemplates.addItemDecoration(new GreedoSpacingItemDecoration(desiredRowHeight));
    }

    @Override
    public void onChange(RealmResults<SharedGif> element) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSharedGifClick(String sharedGifId) {
        Log.d(TAG, "onItemClick() called with: sharedGifId = [" + sharedGifId + "]");

        // Store a copy of the shared gif under a fixed id and open that copy in the editor
        SharedGif sharedGif = realm.where(SharedGif.class).equalTo("id", sharedGifId).findFirst();
        // Converting to a Gif lets the editor open it through the same gif_id extra that saved
        // gifs use.
        Gif gif = GifUtils.fromSharedGif(sharedGif);
        // One fixed id means each tap overwrites the previous scratch copy instead of adding a
        // record, and MyGifsFragment filters this id out of its list.
        gif.realmSet$id("temp_edit_gif");
        realm.beginTransaction();
        // copyToRealmOrUpdate replaces any object that already has this id, and it must run inside
        // the transaction opened above.
        realm.copyToRealmOrUpdate(gif);
        realm.commitTransaction();

        Intent intent = new Intent(getActivity(), EditorActivity.class);
        // The commit has finished before this intent is sent, so the copy is already stored.
        intent.putExtra("gif_id", "temp_edit_gif");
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
