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

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Lists saved gifs, newest "time" first, and opens the clicked one in the editor.
 */
public class MyGifsFragment extends Fragment implements GifAdapter.GifClickListener, RealmChangeListener<RealmResults<Gif>> {
    private static final String TAG = MyGifsFragment.class.getSimpleName();

    @BindView(R.id.lv_templates)
    RecyclerView mLvTemplates;
    private RealmResults<Gif> results;
    private GifAdapter adapter;
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        realm = Realm.k();
        // "temp_edit_gif" is the fixed id ShareGifsFragment writes its editor copy under. Keep the
        // two strings in step.
        results = realm.a(Gif.class)
                .b("id", "temp_edit_gif")
                .b().sort("time", Sort.DESCENDING);
        // This fragment implements RealmChangeListener for these results, so onChange below is
        // what keeps the list current.
        results.a(this);
        // The adapter must exist before onViewCreated runs, because GreedoLayoutManager takes it
        // in its constructor there.
        adapter = new GifAdapter(k(), realm, results, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // GreedoLayoutManager reads item sizes from the adapter, so the same adapter instance must
        // also be set on the list.
        GreedoLayoutManager layoutManager = new GreedoLayoutManager(adapter);
        mLvTemplates.setLayoutManager(layoutManager);
        mLvTemplates.setAdapter(adapter);
        // 2 dp converted to pixels, passed as the spacing of the item decoration.
        int desiredRowHeight = DensityUtils.dpToPx(k(), 2);
        mLvTemplates.a(new GreedoSpacingItemDecoration(desiredRowHeight));
    }

    @Override
    public void onChange(RealmResults<Gif> element) {
        adapter.f();
    }

    @Override
    public void onGifClick(String gifId) {
        Log.d(TAG, "onItemClick() called with: gifId = [" + gifId + "]");
        Intent intent = new Intent(m(), EditorActivity.class);
        // Passes the saved gif's own id. ShareGifsFragment instead passes the id of its temporary
        // copy.
        intent.putExtra("gif_id", gifId);
        m().startActivity(intent);
    }

    @Override
    public void s() {
        super.s();
        adapter.d(mLvTemplates);
    }

    @Override
    public void t() {
        super.t();
        adapter.c(mLvTemplates);
    }

    @Override
    public void u() {
        super.u();
        // Closing this Realm instance makes results from it unusable, so nothing may touch results
        // or adapter after this.
        realm.close();
    }
}
