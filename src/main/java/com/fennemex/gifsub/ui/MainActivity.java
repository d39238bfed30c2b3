/*
 * Builds the launcher screen: five section fragments become the pages of a ViewPager, and a
 * TabLayout takes its tab titles from that pager. onCreate must set the content view before it
 * looks up the pager and tabs. It asks SyncLauncher for a template sync on every creation,
 * including when the activity is recreated. Each options menu item either hands off to GifUtils or
 * falls through to the superclass.
 */
package com.fennemex.gifsub.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.fennemex.gifsub.R;
import com.fennemex.gifsub.sync.SyncLauncher;
import com.fennemex.gifsub.ui.fragment.AboutFragment;
import com.fennemex.gifsub.ui.fragment.MyGifsFragment;
import com.fennemex.gifsub.ui.fragment.SettingsFragment;
import com.fennemex.gifsub.ui.fragment.ShareGifsFragment;
import com.fennemex.gifsub.ui.fragment.TemplatesFragment;
import com.fennemex.gifsub.utils.GifUtils;

/**
 * Launcher screen: the five sections as tabs over a pager. Templates are synced on create.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragments are built once per onCreate and looked up by position. Their order must
        // match R.array.section_titles, because getPageTitle reads the same index from that array.
        final Fragment[] sections = {new TemplatesFragment(), new MyGifsFragment(),
                new ShareGifsFragment(), new SettingsFragment(), new AboutFragment()};
        final String[] titles = getResources().getStringArray(R.array.section_titles);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager may call this again for a position, and it always gets back the same
                // instance from this array.
                return sections[position];
            }

            @Override
            public int getCount() {
                return sections.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // This runs on every creation, so a rotation queues another sync. MainActivityTest checks
        // that the queued service intent carries sync_type "templates".
        SyncLauncher.requestTemplateSync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_app:
                GifUtils.shareText(this);
                return true;
            case R.id.action_join_qq:
                // openQqShare reports failure by returning false, and the toast is then the only
                // feedback. The item counts as handled either way, so it never reaches the
                // superclass.
                if (!GifUtils.openQqShare(this, getString(R.string.qq_group_key))) {
                    Toast.makeText(this, R.string.qq_unavailable, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
