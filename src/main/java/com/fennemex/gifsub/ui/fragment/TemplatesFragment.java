/*
 * Lists all stored templates in a justified grid and opens a tapped template in the editor.
 * onCreate opens a Realm, runs a live query over every Template and builds the adapter;
 * onViewCreated then wires that adapter into the RecyclerView. Realm change events redraw the
 * whole list. The Realm is closed in onDestroy, so the results are usable only until then.
 */
package com.fennemex.gifsub.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.fennemex.gifsub.R;
import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.ui.EditorActivity;
import com.fennemex.gifsub.ui.adapter.TemplateAdapter;
import com.fennemex.gifsub.utils.DensityUtils;
import com.fennemex.gifsub.utils.ImageLoader;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class TemplatesFragment extends Fragment implements TemplateAdapter.TemplateClickListener, RealmChangeListener<RealmResults<Template>> {
    private static final String TAG = TemplatesFragment.class.getSimpleName();

    @BindView(R.id.lv_templates)
    RecyclerView mLvTemplates;
    private RealmResults<Template> results;
    private TemplateAdapter adapter;
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_templates, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
        // No filter or sort is applied, unlike the gif lists.
        results = realm.where(Template.class).findAll();
        results.addChangeListener(this);
        // Unlike the gif adapters, this one receives only the results and not the Realm.
        adapter = new TemplateAdapter(getContext(), results, this);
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
    public void onChange(RealmResults<Template> element) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTemplateClick(String tempId) {
        Intent intent = new Intent(getActivity(), EditorActivity.class);
        // Templates go under the template_id extra rather than the gif_id extra the gif lists use.
        intent.putExtra("template_id", tempId);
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
        // Paired with onResume, so each attach is matched by a detach.
        adapter.onDetachedFromRecyclerView(mLvTemplates);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the Realm ends the results the adapter reads, matching the open in onCreate.
        realm.close();
    }
}
